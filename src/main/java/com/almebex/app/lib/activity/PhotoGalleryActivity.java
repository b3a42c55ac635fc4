package com.almebex.app.lib.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Response;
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
    int position = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_gallery);

        // Without extras, or without an "imageList" extra, this throws or leaves the list null and
        // the loop fails. The position defaults to 0.
        imageList = getIntent().getExtras().getStringArrayList("imageList");
        position = getIntent().getIntExtra("position", 0);

        mMediaGalleryView = findViewById(R.id.scroll_gallery_view);
        mMediaGalleryView.setThumbnailSize(100);
        mMediaGalleryView.setZoom(true);
        mMediaGalleryView.setFragmentManager(getSupportFragmentManager());

        // Each image goes through its own new request queue, and images are added to the gallery
        // as they arrive. The display order follows completion order, not the order of imageList.
        for (int i = 0; i < imageList.size(); i++) {
            String url1 = imageList.get(i);
            ImageRequest imgRequest = new ImageRequest(
                    url1,
                    new Response.Listener<Bitmap>() {
                        @Override
                        public void onResponse(Bitmap bitmap) {
                            MediaInfo m = MediaInfo.imageLoader(bitmap);
                            mMediaGalleryView.addMedia(m);
                        }
                    },
                    1024, 1024,
                    null,
                    null
            );
            Volley.newRequestQueue(PhotoGalleryActivity.this).add(imgRequest);
        }
        // This is called before any image has loaded, so the position points into a gallery that
        // is still empty at that moment.
        mMediaGalleryView.setCurrentItem(position);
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
