/*
 * Runs as an AsyncTask. The constructor copies its inputs and calls execute, and onPreExecute
 * shows the dialog on the main thread. doInBackground then fetches each URL in turn and saves the
 * decoded bitmap to MediaStore. onPostExecute dismisses the dialog and sends the saved image URIs
 * in one ACTION_SEND_MULTIPLE intent. A URL that fails or does not decode is skipped, so the share
 * can carry fewer images than were given; if none was saved, a toast is shown instead.
 */
package com.almebex.app.lib.helper;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import androidx.core.text.HtmlCompat;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

/**
 * Downloads the given product images into the device gallery and opens WhatsApp to share them,
 * with the product name, the extra text and the description (HTML, shown as plain text) as the
 * message; empty texts are left out. It starts as soon as it is constructed and shows a progress
 * HUD while downloading.
 */
public class WhatsAppImageDownloadTask extends AsyncTask<Void, Void, ArrayList<Uri>> {

    private static final String TAG = WhatsAppImageDownloadTask.class.getSimpleName();
    /**
     * The share intent is pinned to this package, so no chooser appears; if the package is absent,
     * startActivity throws ActivityNotFoundException.
     */
    private static final String WHATSAPP_PACKAGE = "com.whatsapp";

    private final Context mContext;
    private final ArrayList<String> mImageUrls;
    private final String mProductName;
    private final String mExtraText;
    private final String mDescription;
    private final ProgressDialog mProgressDialog;

    public WhatsAppImageDownloadTask(Context context, ArrayList<String> imageUrls, String productName,
                                     String extraText, String description) {
        mContext = context;
        // A copy, because the caller clears and refills its list for the next share.
        mImageUrls = new ArrayList<>(imageUrls);
        mProductName = productName;
        mExtraText = extraText;
        mDescription = description;
        mProgressDialog = new ProgressDialog(context);
        mProgressDialog.setMessage("Preparing images...");
        // execute comes last, after every field is set. An AsyncTask runs only once, so each share
        // needs a new instance.
        execute();
    }

    @Override
    protected void onPreExecute() {
        mProgressDialog.show();
    }

    @Override
    protected ArrayList<Uri> doInBackground(Void... voids) {
        ArrayList<Uri> imageUris = new ArrayList<>();
        // Images are fetched one after another on the background thread, in list order.
        for (int i = 0; i < mImageUrls.size(); i++) {
            HttpURLConnection connection = null;
            try {
                connection = (HttpURLConnection) new URL(mImageUrls.get(i)).openConnection();
                InputStream input = connection.getInputStream();
                Bitmap bitmap = BitmapFactory.decodeStream(input);
                input.close();
                // decodeStream returns null for data it cannot decode as an image, and that URL is
                // skipped without saving.
                if (bitmap == null) {
                    continue;
                }
                // The title combines the current time and the loop index, so two images in one run
                // get different titles, and the product name becomes the description. insertImage
                // returns the new content URI as a string, or null when saving fails.
                String saved = MediaStore.Images.Media.insertImage(mContext.getContentResolver(), bitmap,
                        "product_" + System.currentTimeMillis() + "_" + i, mProductName);
                if (saved != null) {
                    imageUris.add(Uri.parse(saved));
                }
            } catch (IOException e) {
                // Bad URLs, HTTP error responses and broken streams end up here; the URL is logged
                // and the loop goes on to the next one.
                Log.e(TAG, "Image download failed: " + mImageUrls.get(i), e);
            } finally {
                if (connection != null) {
                    // disconnect runs for every URL that opened a connection, whether the download
                    // succeeded or failed.
                    connection.disconnect();
                }
            }
        }
        return imageUris;
    }

    @Override
    protected void onPostExecute(ArrayList<Uri> imageUris) {
        mProgressDialog.dismiss();
        // Runs on the main thread, so the dialog and toasts can be used here.
        if (imageUris.isEmpty()) {
            Toast.makeText(mContext, "Unable to download images.", Toast.LENGTH_SHORT).show();
            return;
        }

        Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        intent.setType("image/*");
        intent.setPackage(WHATSAPP_PACKAGE);
        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, imageUris);
        // The receiving app opens the content URIs itself, so read permission is granted with the
        // intent.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        String message = shareText();
        // EXTRA_TEXT is set only when at least one text is present.
        if (!message.isEmpty()) {
            intent.putExtra(Intent.EXTRA_TEXT, message);
        }
        try {
            mContext.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(mContext, "WhatsApp is not installed.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Joins the non-empty texts, one per line.
     */
    private String shareText() {
        ArrayList<String> parts = new ArrayList<>();
        if (!TextUtils.isEmpty(mProductName)) {
            parts.add(mProductName);
        }
        if (!TextUtils.isEmpty(mExtraText)) {
            parts.add(mExtraText);
        }
        if (!TextUtils.isEmpty(mDescription)) {
            // The HTML is rendered to text, and trim drops the blank lines that block tags leave
            // at the ends, e.g. "<p>Cotton</p>" becomes "Cotton".
            parts.add(HtmlCompat.fromHtml(mDescription, HtmlCompat.FROM_HTML_MODE_LEGACY).toString().trim());
        }
        // With only a name and a description this gives them on two lines; with no texts at all it
        // gives an empty string.
        return TextUtils.join("\n", parts);
    }
}
