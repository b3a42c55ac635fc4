/*
 * Keeps one app-wide progress dialog in a static field that the user cannot dismiss, so any code
 * can close it later with cancelLoading.
 */
package com.almebex.app.lib.payment.ccavenue.Utility;

import android.app.ProgressDialog;
import android.content.Context;

public class LoadingDialog {

//    This is the loading dialog
    static ProgressDialog progressDialog;

    public static void showLoadingDialog(Context context, String message) {
        // A new dialog is built only when none is showing, so a second call keeps the first dialog
        // and its message.
        if (progressDialog == null || !progressDialog.isShowing()) {
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage(message);
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
        }
    }

    public static void cancelLoading() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.cancel();
            progressDialog = null;
        }
    }

}
