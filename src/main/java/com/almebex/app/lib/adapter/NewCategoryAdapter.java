/*
 * Binds categories to one item layout that shows either the category image or a text block,
 * depending on a mode flag fixed at construction. An optional width and height can force each
 * item's size. A size of zero or less leaves the size from the inflated layout in place.
 */
package com.almebex.app.lib.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.almebex.app.lib.R;
import com.almebex.app.lib.model.Category;
import com.squareup.picasso.Picasso;

import java.util.List;

public class NewCategoryAdapter extends RecyclerView.Adapter<NewCategoryAdapter.MyViewHolder> {
    private List<Category> categoryList;
    private Context mContext;
    private boolean isTextOnly = false;
    private int itemWidth = 0, itemHeight = 0;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView txtCategoryName;
        private ImageView imgCategory;
        private RelativeLayout relativeLayout;

        public MyViewHolder(View itemView) {
            super(itemView);
            txtCategoryName = itemView.findViewById(R.id.txtCategoryName);
            imgCategory = itemView.findViewById(R.id.imgCategory);
            relativeLayout = itemView.findViewById(R.id.relativeLayout);
        }
    }

    public NewCategoryAdapter(Context mContext, List<Category> categoryList, boolean isTextOnly, int itemHeight, int itemWidth) {
        this.categoryList = categoryList;
        this.mContext = mContext;
        this.isTextOnly = isTextOnly;
        this.itemHeight = itemHeight;
        this.itemWidth = itemWidth;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_new_category, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        // The overrides are written straight into the view's layout params, in pixels, on every
        // bind. Because the values are fixed per adapter, every row gets the same size; for
        // example, itemWidth 300 makes every row 300 px wide.
        if (itemHeight > 0)
            holder.itemView.getLayoutParams().height = itemHeight;
        if (itemWidth > 0)
            holder.itemView.getLayoutParams().width = itemWidth;
        Category category = categoryList.get(position);
        // Text-only mode hides the image and shows the relativeLayout block, and the other mode
        // does the reverse. Both branches set both views, so a recycled row keeps no visibility
        // from an earlier bind.
        if (isTextOnly) {
            holder.imgCategory.setVisibility(View.GONE);
            holder.relativeLayout.setVisibility(View.VISIBLE);
        } else {
            holder.imgCategory.setVisibility(View.VISIBLE);
            holder.relativeLayout.setVisibility(View.GONE);
        }
        // The name is set and Picasso loads the image URL into imgCategory in both modes. In
        // text-only mode that target view is hidden.
        holder.txtCategoryName.setText(category.getName());
        Picasso.get().load(category.getImgUrl()).into(holder.imgCategory);
    }

    @Override
    public int getItemCount() {
        return categoryList.size();
    }
}
