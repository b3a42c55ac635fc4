package com.almebex.app.lib.mediagallery;

import android.graphics.Bitmap;

/**
 * One item of a MediaGalleryView: an image that is already loaded.
 */
public class MediaInfo {

    private final Bitmap bitmap;

    private MediaInfo(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    /**
     * An item that shows the given bitmap.
     */
    public static MediaInfo imageLoader(Bitmap bitmap) {
        return new MediaInfo(bitmap);
    }

    public Bitmap getBitmap() {
        return bitmap;
    }
}
