/*
 * Lays out categories as cells with a name and a Picasso-loaded image, hiding each cell's progress
 * bar when its load ends in success or error. imageStyle 1 crops the image through
 * CircleTransform, while 2 and any other value load it unchanged. A positive itemWidth fixes each
 * cell's width in pixels, and zero leaves the width from list_grid_category.
 */
package com.almebex.app.lib.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.almebex.app.lib.R;
import com.almebex.app.lib.model.Category;
import com.almebex.app.lib.utils.CircleTransform;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.List;

public class GridCategoryAdapter extends RecyclerView.Adapter<GridCategoryAdapter.MyViewHolder> {

    private List<Category> categoryList;
    private Context mContext;
    private int itemWidth;
    /**
     * Only the value 1 changes the output by adding the circular crop; 2 and every other value
     * take the plain request.
     */
    private int imageStyle;

    public class MyViewHolder extends RecyclerView.ViewHolder {

        public TextView txtCategoryName;
        public ImageView imgCategory;
        public ProgressBar progressBar;

        public MyViewHolder(View view) {
            super(view);
            txtCategoryName = (TextView) view.findViewById(R.id.txtCategoryName);
            imgCategory = (ImageView) view.findViewById(R.id.imgCategory);
            progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        }
    }


    public GridCategoryAdapter(Context mContext, List<Category> categoryList, int itemWidth,
                               int imageStyle) {
        this.categoryList = categoryList;
        this.mContext = mContext;
        this.itemWidth = itemWidth;
        this.imageStyle = imageStyle;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_grid_category, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {

        // Zero, as passed by the nested grids of GridExpandCategoryAdapter, skips this override
        // and keeps the inflated width.
        if (itemWidth > 0) {
            holder.itemView.getLayoutParams().width = itemWidth;
        }

        final Category category = categoryList.get(position);
        // The name is set on every bind, so a recycled cell never keeps its previous category's
        // title.
        holder.txtCategoryName.setText(category.getName());

        if (imageStyle == 1) {
            // The transform runs on the decoded bitmap before it reaches the view, so the circle
            // is cut from the downloaded image itself.
            Picasso.get().load(category.getImgUrl()).transform(new CircleTransform())
                    .into(holder.imgCategory, new Callback() {
                @Override
                public void onSuccess() {
                    holder.progressBar.setVisibility(View.GONE);
                }

                @Override
                public void onError(Exception e) {
                    holder.progressBar.setVisibility(View.GONE);
                }
            });
        } else if (imageStyle == 2) {
            // Style 2 and the fallback branch issue the same uncropped request with the same
            // callbacks.
            Picasso.get().load(category.getImgUrl()).into(holder.imgCategory, new Callback() {
                @Override
                public void onSuccess() {
                    holder.progressBar.setVisibility(View.GONE);
                }

                @Override
                public void onError(Exception e) {
                    holder.progressBar.setVisibility(View.GONE);
                }
            });
        } else {
            Picasso.get().load(category.getImgUrl()).into(holder.imgCategory, new Callback() {
                @Override
                public void onSuccess() {
                    holder.progressBar.setVisibility(View.GONE);
                }

                @Override
                public void onError(Exception e) {
                    holder.progressBar.setVisibility(View.GONE);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return categoryList.size();
    }

}
