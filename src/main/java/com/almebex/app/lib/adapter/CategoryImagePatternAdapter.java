/*
 * Shows each category as an image tile in a RecyclerView. Each tile loads the category's mobile
 * menu image with Picasso and hides its progress spinner once the load succeeds or fails. When the
 * adapter is built with isChild true, tapping a tile opens productListActivity for that category;
 * otherwise taps do nothing.
 */
package com.almebex.app.lib.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.almebex.app.lib.R;
import com.almebex.app.lib.model.Category;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.List;

public class CategoryImagePatternAdapter extends RecyclerView.Adapter<CategoryImagePatternAdapter.MyViewHolder> {

    private final List<Category> categoryList;
    private final Context mContext;
    private final boolean isChild;
    /**
     * Activity opened when a tile is tapped; used only when isChild is true.
     */
    private final Class productListActivity;

    public CategoryImagePatternAdapter(Context mContext, List<Category> categoryList, boolean isChild, Class productListActivity) {
        this.categoryList = categoryList;
        this.mContext = mContext;
        this.isChild = isChild;
        this.productListActivity = productListActivity;
    }

    static class MyViewHolder extends RecyclerView.ViewHolder {
        private final RelativeLayout relativeLayout;
        private final ImageView image;
        private final ProgressBar progressBar;

        public MyViewHolder(View view) {
            super(view);
            relativeLayout = view.findViewById(R.id.relativeLayout);
            image = view.findViewById(R.id.cat_img);
            progressBar = view.findViewById(R.id.progressBar);
        }
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row view itself.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_image_pattern_category, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        final Category category = categoryList.get(position);

        String mobileMenuImageUrl = category.getMobileMenuImageUrl();
        // A null or blank URL skips the load entirely.
        if (mobileMenuImageUrl != null && !mobileMenuImageUrl.trim().isEmpty()) {

            Picasso.get().load(mobileMenuImageUrl).into(holder.image, new Callback() {

                @Override
                public void onSuccess() {
                    // The spinner is hidden on both success and error, so a failed image does not
                    // leave it spinning.
                    holder.progressBar.setVisibility(View.GONE);
                }

                @Override
                public void onError(Exception e) {
                    holder.progressBar.setVisibility(View.GONE);
                }
            });
        } else {
            // Cancels any load still pending from the category this recycled holder showed before,
            // so an old image cannot arrive late, and clears the picture.
            Picasso.get().cancelRequest(holder.image);
            holder.image.setImageDrawable(null);
        }

        holder.relativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is attached to every tile but acts only for child categories.
                if (isChild) {
                    Intent intent = new Intent(mContext, productListActivity);
                    // The category id and name are passed under the keys "catId" and "catName",
                    // and the screen slides in from the right.
                    intent.putExtra("catId", category.getId());
                    intent.putExtra("catName", category.getName());
                    mContext.startActivity(intent);
                    ((Activity) mContext).overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
                }
            }
        });

    }

    @Override
    public int getItemCount() {
        return categoryList.size();
    }
}
