/*
 * Builds the pages of a looping home slideshow, where each Masters entry shows an image or a
 * YouTube or Vimeo video. An empty video code makes the page an image that, on a tap, opens a
 * category, product or web page. A video code with type "0" cues a YouTube video, and with type
 * "1" starts a Vimeo player from the code read as a number. Every page first resets the three
 * views, because pages are reused.
 */
package com.almebex.app.lib.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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
import com.almebex.app.lib.activity.NewProductDetailsActivity;
import com.almebex.app.lib.activity.WebViewActivity;
import com.almebex.app.lib.helper.SessionManager;
import com.almebex.app.lib.model.Masters;
import com.almebex.app.lib.view.AspectRatioImageView;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class HomeSliderAdapter extends LoopingPagerAdapter<Masters> {

    /**
     * Used to start screens from a page tap, so it must be an Activity for the transition cast.
     */
    Context mContext;

    public HomeSliderAdapter(Context mContext, ArrayList<Masters> itemList, boolean isInfinite) {
        super(mContext, itemList, isInfinite);
        this.mContext = mContext;
    }

    @Override
    protected View inflateView(int viewType, ViewGroup container, int listPosition) {
        // Every page uses the same layout, which holds the image, progress bar and both video
        // players.
        return LayoutInflater.from(context).inflate(R.layout.image_slider_product, container, false);
    }

    @Override
    protected void bindView(View convertView, int listPosition, int viewType) {
        Masters image = itemList.get(listPosition);
        AspectRatioImageView featuredImageView = (AspectRatioImageView) convertView.findViewById(R.id.img_pager_item);
        ProgressBar progressBar = (ProgressBar) convertView.findViewById(R.id.progressBar);
        YouTubePlayerView youTubePlayerView = (YouTubePlayerView) convertView.findViewById(R.id.youtube_player_view);
        VimeoPlayerView vimeoPlayerView = (VimeoPlayerView) convertView.findViewById(R.id.vimeoPlayer);
        // Resets to the image view first, since a reused page may still show a player; a video
        // code with any other type keeps the image view up without loading anything.
        youTubePlayerView.setVisibility(View.GONE);
        featuredImageView.setVisibility(View.VISIBLE);
        vimeoPlayerView.setVisibility(View.GONE);
        if (image.getVideoCode().isEmpty()) {
            // The progress bar hides once loading ends, whether it worked or failed.
            Picasso.get().load(image.getImgUrl())
                    .into(featuredImageView, new Callback() {
                        @Override
                        public void onSuccess() {
                            progressBar.setVisibility(View.GONE);
                        }

                        @Override
                        public void onError(Exception e) {
                            progressBar.setVisibility(View.GONE);
                        }
                    });

            convertView.setOnClickListener(v -> {
                Intent intent = null;
                // Same order as the home rows: category, then product, then page slug, each
                // skipped when null, "0" or empty.
                if (image.getCategoryId() != null && !image.getCategoryId().equals("0")) {
                    String className = mContext.getPackageName() + ".activity.ProductListActivity";
                    Class<?> aClass = null;
                    try {
                        aClass = Class.forName(className);
                        intent = new Intent(mContext, aClass);
                        intent.putExtra("catId", image.getCategoryId());
                        intent.putExtra("catName", "");
                    } catch (ClassNotFoundException e) {
                        e.printStackTrace();
                    }
                } else if (image.getProductId() != null && !image.getProductId().equals("0")) {
                    intent = new Intent(mContext, NewProductDetailsActivity.class);
                    intent.putExtra("productId", image.getProductId());
                } else if (image.getPageSlug() != null && !image.getPageSlug().isEmpty()) {
                    intent = new Intent(mContext, WebViewActivity.class);
                    intent.putExtra("pageSlug", image.getPageSlug());
                    intent.putExtra("webUrl", SessionManager.getWebUrl());
                }

                if (intent != null) {
                    mContext.startActivity(intent);
                    ((Activity) mContext).overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
                }
            });
        } else if (image.getType().equals("0")) {

            youTubePlayerView.setVisibility(View.VISIBLE);
            featuredImageView.setVisibility(View.GONE);
            vimeoPlayerView.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
            // Runs at once when a reused view's player is already ready, else once it gets ready.
            youTubePlayerView.getYouTubePlayerWhenReady(new YouTubePlayerCallback() {
                @Override
                public void onYouTubePlayer(YouTubePlayer youTubePlayer) {
                    // Cues the video from 0 seconds, so it loads without playing until the user
                    // starts it.
                    youTubePlayer.cueVideo(image.getVideoCode(), 0);
                }
            });
        } else if (image.getType().equals("1")) {
            youTubePlayerView.setVisibility(View.GONE);
            featuredImageView.setVisibility(View.GONE);
            vimeoPlayerView.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
            Log.d("videothis", image.getVideoCode());
            // The Vimeo code must be a plain integer; any other text makes parseInt throw
            // NumberFormatException.
            vimeoPlayerView.initialize(Integer.parseInt(image.getVideoCode()));
        }
    }
}
