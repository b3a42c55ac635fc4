/*
 * Binds testimonial entries to cards that show a name, a description and an image loaded with
 * Picasso. An optional fixed width given at construction overrides each card's layout width. Each
 * card's progress bar is hidden once its image load ends, whether it succeeds or fails.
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
import com.almebex.app.lib.model.Masters;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.List;

public class TestimonialAdapter extends RecyclerView.Adapter<TestimonialAdapter.MyViewHolder> {

    private Context mContext;
    private List<Masters> testimonialList;
    /**
     * Card width in pixels; zero or a negative value leaves the width from the layout file.
     */
    private int itemWidth;

    public TestimonialAdapter(Context mContext, List<Masters> testimonialList, int itemWidth) {
        this.testimonialList = testimonialList;
        this.mContext = mContext;
        this.itemWidth = itemWidth;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_testimonial, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(TestimonialAdapter.MyViewHolder holder, int position) {
        if (itemWidth > 0) {
            // The width is written into the card's existing layout params on every bind, so
            // recycled cards keep it too.
            holder.itemView.getLayoutParams().width = itemWidth;
        }
        Masters master = testimonialList.get(position);
        holder.txtName.setText(master.getName());
        holder.txtDescription.setText(master.getDescription());
        // With an empty image URL no load is started; any pending load is cancelled, the image view
        // is cleared and the progress bar is hidden.
        if (!master.getImgUrl().isEmpty()) {
            // Picasso replaces any load still pending on this recycled image view; both callbacks
            // hide the progress bar, so a failed load also removes the spinner.
            Picasso.get().load(master.getImgUrl()).into(holder.imgCategory, new Callback() {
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
            holder.progressBar.setVisibility(View.GONE);
        }
    }
    @Override
    public int getItemCount() {
        return testimonialList.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public ImageView imgCategory;
        public ProgressBar progressBar;
        public TextView txtDescription, txtName;

        public MyViewHolder(View view) {
            super(view);
            imgCategory = view.findViewById(R.id.imgCategory);
            progressBar = view.findViewById(R.id.progressBar);
            txtDescription = view.findViewById(R.id.txtDescription);
            txtName = view.findViewById(R.id.txtName);
        }
    }
}
