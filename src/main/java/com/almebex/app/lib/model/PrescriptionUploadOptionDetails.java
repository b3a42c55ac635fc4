/*
 * Groups an upload option's heading and description text, whether it is an image, the Uri of the
 * chosen file and a preview path, each read through its own getter with no further logic.
 */
package com.almebex.app.lib.model;

import android.net.Uri;

/**
 * A prescription upload option: its texts and the file chosen for it.
 */
public class PrescriptionUploadOptionDetails {
    private String optionHeadingText;
    private String optionDescText;
    private boolean image;
    private Uri selectedFileURI;
    private String previewPath;

    public String getOptionHeadingText() {
        return optionHeadingText;
    }

    public String getOptionDescText() {
        return optionDescText;
    }

    public boolean isImage() {
        return image;
    }

    public Uri getSelectedFileURI() {
        return selectedFileURI;
    }

    public String getPreviewPath() {
        return previewPath;
    }
}
