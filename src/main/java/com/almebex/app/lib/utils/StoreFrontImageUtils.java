package com.almebex.app.lib.utils;

import android.media.ExifInterface;
import android.util.Log;

import java.io.IOException;

/**
 * Image helpers for photos the user picks.
 */
public class StoreFrontImageUtils {

    private static final String TAG = StoreFrontImageUtils.class.getSimpleName();

    /**
     * Returns the clockwise rotation in degrees (0, 90, 180 or 270) that the EXIF orientation of
     * the image file at path asks for. A file that cannot be read gives 0.
     */
    public static int getRotation(String path) {
        try {
            ExifInterface exif = new ExifInterface(path);
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            Log.e(TAG, "Cannot read EXIF of " + path, e);
            return 0;
        }
    }
}
