/*
 * Shows a list of Picasso-loaded images taken from each Masters item's URL, each cell with a
 * progress bar that is hidden once its load ends. A positive itemWidth forces every cell to that
 * pixel width, while zero or less keeps the layout's own width.
 */
package com.almebex.app.lib.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.RecyclerView;

import com.almebex.app.lib.R;
import com.almebex.app.lib.model.Masters;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.List;

public class GalleryAdapter extends RecyclerView.Adapter<GalleryAdapter.MyViewHolder> {

    private List<Masters> galleryList;
    private Context mContext;
    private int itemWidth;

    public class MyViewHolder extends RecyclerView.ViewHolder {

        public ImageView imgCategory;
        public ProgressBar progressBar;

        public MyViewHolder(View view) {
            super(view);
            
            imgCategory = (ImageView) view.findViewById(R.id.imgCategory);
            progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        }
    }


    public GalleryAdapter(Context mContext, List<Masters> categoryList, int itemWidth) {
        this.galleryList = categoryList;
        this.mContext = mContext;
        this.itemWidth = itemWidth;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_gallery, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {

        if (itemWidth > 0) {
            holder.itemView.getLayoutParams().width = itemWidth;
        }

        final Masters category = galleryList.get(position);

        // An empty URL cancels any request still pending on this recycled ImageView and clears its
        // image, so a previous item's picture cannot show or arrive late; getImgUrl must not
        // return null here.
        if (!category.getImgUrl().isEmpty()) {
            // Both callbacks hide the progress bar, so a failed load leaves an empty image rather
            // than an endless spinner.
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
            Picasso.get().cancelRequest(holder.imgCategory);
            holder.imgCategory.setImageDrawable(null);
        }
    }

    @Override
    public int getItemCount() {
        return galleryList.size();
    }

}
