/*
 * Builds the pages of a looping image pager that hands every tap on an image page to a listener
 * with the list position. With withVideo off, each page loads imgUrl as an image. With it on, the
 * type picks the page: "1" is an image, "2" cues a YouTube video and "3" starts a Vimeo player,
 * and for both video types imgUrl holds the video id. isProductDetails only picks which layout is
 * inflated.
 */
package com.almebex.app.lib.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.ct7ct7ct7.androidvimeoplayer.view.VimeoPlayerView;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.YouTubePlayerCallback;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView;
import com.almebex.app.lib.R;
import com.almebex.app.lib.helper.CustomItemClickListener;
import com.almebex.app.lib.model.Masters;
import com.almebex.app.lib.view.AspectRatioImageView;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class ImageViewPagerAdapter extends LoopingPagerAdapter<Masters> {
    /**
     * Chooses the product layout or the plain item layout; read each time a page is inflated.
     */
    public boolean isProductDetails;
    /**
     * Gets every image-page tap; a null listener would fail on the first tap.
     */
    private CustomItemClickListener listener;
    /**
     * Only when true are the type codes read; otherwise every entry is an image.
     */
    boolean withVideo;
    Context mContext;

    public ImageViewPagerAdapter(Context context, ArrayList<Masters> itemList, boolean isInfinite, boolean productDetails,
                                 boolean withVideo, CustomItemClickListener listener) {
        super(context, itemList, isInfinite);
        isProductDetails = productDetails;
        this.listener = listener;
        this.withVideo = withVideo;
        this.mContext = context;
    }

    @Override
    protected View inflateView(int viewType, ViewGroup container, int listPosition) {
        // Both layouts must hold the image, progress bar and both players, since bindView looks
        // all four up.
        if (isProductDetails)
            return LayoutInflater.from(context).inflate(R.layout.image_slider_product, container, false);
        else
            return LayoutInflater.from(context).inflate(R.layout.image_slider_item, container, false);
    }

    @Override
    protected void bindView(View convertView, int listPosition, int viewType) {
        Masters image = itemList.get(listPosition);
        AspectRatioImageView featuredImageView = (AspectRatioImageView) convertView.findViewById(R.id.img_pager_item);
        ProgressBar progressBar = (ProgressBar) convertView.findViewById(R.id.progressBar);
        YouTubePlayerView youTubePlayerView = (YouTubePlayerView) convertView.findViewById(R.id.youtube_player_view);
        VimeoPlayerView vimeoPlayerView = (VimeoPlayerView) convertView.findViewById(R.id.vimeoPlayer);
        // Views are reset to image-only first, since pages are reused across entries.
        if (withVideo) {
            youTubePlayerView.setVisibility(View.GONE);
            featuredImageView.setVisibility(View.VISIBLE);
            vimeoPlayerView.setVisibility(View.GONE);
            // A type outside "1", "2" and "3" keeps the image view shown without loading anything.
            if (image.getType().equals("1")) {
                Picasso.get().load(image.getImgUrl()).into(featuredImageView, new Callback() {
                    @Override
                    public void onSuccess() {
                        progressBar.setVisibility(View.GONE);
                    }

                    @Override
                    public void onError(Exception e) {
                        progressBar.setVisibility(View.GONE);
                    }
                });
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // listPosition is the index in the item list, not the looping pager's page
                        // index.
                        listener.onItemClick(v, listPosition);
                    }
                });
            } else if (image.getType().equals("2")) {
                youTubePlayerView.setVisibility(View.VISIBLE);
                featuredImageView.setVisibility(View.GONE);
                vimeoPlayerView.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
                youTubePlayerView.getYouTubePlayerWhenReady(new YouTubePlayerCallback() {
                    @Override
                    public void onYouTubePlayer(YouTubePlayer youTubePlayer) {
                        // For YouTube pages the video id is held in imgUrl and is cued from 0
                        // seconds without playing.
                        youTubePlayer.cueVideo(image.getImgUrl(), 0);
                    }
                });
            } else if (image.getType().equals("3")) {
                youTubePlayerView.setVisibility(View.GONE);
                featuredImageView.setVisibility(View.GONE);
                vimeoPlayerView.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                Log.d("videothis", image.getImgUrl());
                // The Vimeo id in imgUrl must be a plain integer, or parseInt throws
                // NumberFormatException.
                vimeoPlayerView.initialize(Integer.parseInt(image.getImgUrl()));
            }
        } else {
            // Without video support the type is never read: every entry loads as an image, and the
            // spinner hides on success or failure.
            Picasso.get().load(image.getImgUrl()).into(featuredImageView, new Callback() {
                @Override
                public void onSuccess() {
                    progressBar.setVisibility(View.GONE);
                }

                @Override
                public void onError(Exception e) {
                    progressBar.setVisibility(View.GONE);
                }
            });
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(v, listPosition);
                }
            });
        }
    }
}
