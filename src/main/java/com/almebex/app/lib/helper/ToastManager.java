package com.almebex.app.lib.helper;

import android.content.Context;

import com.valdesekamdem.library.mdtoast.MDToast;

/**
 * ToastManager is a utility class for showing toast messages.
 * It provides various methods to display error, warning, informational, and success messages
 * using the MDToast library for a consistent and visually appealing toast design.
 */
public class ToastManager {

    /**
     * TAG for logging purposes.
     */
    public static final String TAG = "ToastManager";

    /**
     * Context for accessing resources and creating toasts.
     */
    private Context mContext;

    /**
     * Constructor for ToastManager.
     *
     * @param mContext Context for accessing resources and creating toasts.
     */
    public ToastManager(Context mContext) {
        // The context is kept for as long as this manager lives. If an Activity context is passed,
        // that Activity is held in memory for as long as the manager is.
        this.mContext = mContext;
    }

    /**
     * Shows an error message with a red background.
     *
     * @param message The message to be displayed.
     */
    public void showErrorMessage(String message) {

        // Use MDToast to display an error message with a red background
        MDToast toast = MDToast.makeText(mContext, message, MDToast.LENGTH_LONG, MDToast.TYPE_ERROR);

        // Show the toast message
        toast.show();
    }

    /**
     * Shows a warning message with an orange background.
     *
     * @param message The message to be displayed.
     */
    public void showWarningMessage(String message) {

        // Use MDToast to display a warning message with an orange background
        MDToast toast = MDToast.makeText(mContext, message, MDToast.LENGTH_LONG, MDToast.TYPE_WARNING);

        // Show the toast message
        toast.show();
    }

    /**
     * Shows an informational message with a blue background.
     *
     * @param message The message to be displayed.
     */
    public void showInfoMessage(String message) {

        // Use MDToast to display an informational message with a blue background
        MDToast toast = MDToast.makeText(mContext, message, MDToast.LENGTH_LONG, MDToast.TYPE_INFO);

        // Show the toast message
        toast.show();
    }

    /**
     * Shows a success message with a green background.
     *
     * @param message The message to be displayed.
     */
    public void showSuccessMessage(String message) {

        // Use MDToast to display a success message with a green background
        MDToast toast = MDToast.makeText(mContext, message, MDToast.LENGTH_LONG, MDToast.TYPE_SUCCESS);

        // Show the toast message
        toast.show();
    }

}
