package com.almebex.app.lib.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

/**
 * File helpers for documents the user picks.
 */
public class StoreFrontFileUtils {

    /**
     * Returns the display name of a picked document. Content URIs are asked for their display
     * name; other URIs (or a content URI without one) give their last path segment.
     */
    public static String getFileNameFromURI(Context context, Uri uri) {
        String fileName = null;
        if ("content".equals(uri.getScheme())) {
            Cursor cursor = context.getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME},
                    null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    fileName = cursor.getString(0);
                }
                cursor.close();
            }
        }
        if (fileName == null) {
            fileName = uri.getLastPathSegment();
        }
        return fileName;
    }
}
