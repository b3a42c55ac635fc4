/*
 * Shows a gallery of images whose URLs come in the launching intent, opening at a requested
 * position. Every URL is requested at once through a queue owned by the activity. The results are
 * then added to MediaGalleryView strictly in list order, whatever order the downloads finish in.
 * mLoaded and mDone are indexed like imageList. mNextToAdd is a cursor that addLoadedInOrder
 * advances past each finished entry, so failed images are skipped without blocking later ones.
 */
package com.almebex.app.lib.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.Volley;
import com.almebex.app.lib.R;
import com.almebex.app.lib.mediagallery.MediaGalleryView;
import com.almebex.app.lib.mediagallery.MediaInfo;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.ArrayList;

public class PhotoGalleryActivity extends AppCompatActivity {
    private MediaGalleryView mMediaGalleryView;
    private ArrayList<String> imageList = new ArrayList<String>();
    /**
     * Index into imageList of the image to show first, 0 when the extra is absent.
     */
    int position = 0;
    private RequestQueue mRequestQueue;
    /**
     * mLoaded holds each decoded bitmap, or null for failures and pending entries. mDone marks
     * entries that finished either way. mAddedCount counts images actually in the gallery.
     */
    private Bitmap[] mLoaded;
    private boolean[] mDone;
    private int mNextToAdd = 0;
    private int mAddedCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_gallery);

        // Requires extras carrying an "imageList" string list; without it the array sizing below
        // throws NullPointerException.
        imageList = getIntent().getExtras().getStringArrayList("imageList");
        position = getIntent().getIntExtra("position", 0);

        mMediaGalleryView = findViewById(R.id.scroll_gallery_view);
        mMediaGalleryView.setThumbnailSize(100);
        mMediaGalleryView.setZoom(true);
        mMediaGalleryView.setFragmentManager(getSupportFragmentManager());

        // All images go through one request queue, and loaded images are added to the gallery
        // in the order of imageList.
        mRequestQueue = Volley.newRequestQueue(PhotoGalleryActivity.this);
        mLoaded = new Bitmap[imageList.size()];
        mDone = new boolean[imageList.size()];
        for (int i = 0; i < imageList.size(); i++) {
            final int index = i;
            String url1 = imageList.get(i);
            // Each image is decoded to fit within 1024 by 1024 pixels.
            ImageRequest imgRequest = new ImageRequest(
                    url1,
                    new Response.Listener<Bitmap>() {
                        @Override
                        public void onResponse(Bitmap bitmap) {
                            // Volley delivers callbacks on the main thread, so these arrays and
                            // cursors are updated without locking.
                            mLoaded[index] = bitmap;
                            mDone[index] = true;
                            addLoadedInOrder();
                        }
                    },
                    1024, 1024,
                    null,
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // A failure is marked done with no bitmap, so the cursor can move past
                            // it.
                            mDone[index] = true;
                            addLoadedInOrder();
                        }
                    }
            );
            mRequestQueue.add(imgRequest);
        }
    }

    /**
     * Example with three URLs: if image 2 arrives first, nothing is added because entry 0 is
     * unfinished. When entry 0 arrives, it is added and the cursor stops at 1. If entry 1 then
     * fails, it is skipped and entry 2 is added. A requested position of 2 then becomes gallery
     * item 1.
     */
    private void addLoadedInOrder() {
        while (mNextToAdd < mDone.length && mDone[mNextToAdd]) {
            if (mLoaded[mNextToAdd] != null) {
                MediaInfo m = MediaInfo.imageLoader(mLoaded[mNextToAdd]);
                mMediaGalleryView.addMedia(m);
                mAddedCount++;
                // The requested position is applied once its image is in the gallery.
                if (mNextToAdd == position) {
                    mMediaGalleryView.setCurrentItem(mAddedCount - 1);
                }
            }
            mNextToAdd++;
        }
    }

    @Override
    protected void onDestroy() {
        if (mRequestQueue != null) {
            // Stopping the queue halts its dispatcher threads, so no further downloads run after
            // the screen closes.
            mRequestQueue.stop();
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }
}
