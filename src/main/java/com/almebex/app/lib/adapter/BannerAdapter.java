/*
 * Loads each banner's image URL into a full-width row with Picasso, showing a spinner until the
 * load ends. Taps are not handled here.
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

import java.util.ArrayList;

/**
 * Home page banners, one full-width image each; the host handles taps.
 */
public class BannerAdapter extends RecyclerView.Adapter<BannerAdapter.MyViewHolder> {

    /**
     * The caller's list, read by position on each bind.
     */
    private ArrayList<Masters> bannerList;
    private Context mContext;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public ImageView imgBanner;
        public ProgressBar progressBar;

        public MyViewHolder(View view) {
            super(view);
            imgBanner = (ImageView) view.findViewById(R.id.imgBanner);
            progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        }
    }

    /**
     * Keeps the caller's context and list as given.
     */
    public BannerAdapter(Context mContext, ArrayList<Masters> bannerList) {
        this.mContext = mContext;
        this.bannerList = bannerList;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_banner, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        // Shown again on every bind because holders are recycled and may still carry a hidden
        // spinner.
        holder.progressBar.setVisibility(View.VISIBLE);
        // Picasso.get() returns the shared instance. Loading into the same ImageView replaces any
        // earlier load still pending for that view.
        Picasso.get().load(bannerList.get(position).getImgUrl()).into(holder.imgBanner, new Callback() {
            @Override
            public void onSuccess() {
                // The spinner is hidden once the image is shown.
                holder.progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onError(Exception e) {
                // Also hidden on failure, so a bad URL does not leave it spinning.
                holder.progressBar.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public int getItemCount() {
        // One row per banner in the list.
        return bannerList.size();
    }
}
