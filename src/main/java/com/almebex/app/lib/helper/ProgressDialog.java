/*
 * Wraps a KProgressHUD behind a small dialog-style API. The constructor sets it up once as a
 * spinning indeterminate indicator that the user cannot cancel, with animation speed 2 and dim
 * amount 0.5, and the other methods pass the label, show, dismiss and showing state through to it.
 */
package com.almebex.app.lib.helper;

import android.content.Context;

import com.almebex.app.lib.progresshud.KProgressHUD;

public class ProgressDialog {

    private KProgressHUD kProgressHUD;

    private static final String TAG = ProgressDialog.class.getSimpleName();

    public ProgressDialog(Context context){
        this.kProgressHUD = KProgressHUD.create(context);
        this.kProgressHUD.setStyle(KProgressHUD.Style.SPIN_INDETERMINATE);
        this.kProgressHUD.setCancellable(false);
        this.kProgressHUD.setAnimationSpeed(2);
        this.kProgressHUD.setDimAmount(0.5f);
    }

    public void setMessage(String message){
        kProgressHUD.setLabel(message);
    }

    public void show(){
        this.kProgressHUD.show();
    }

    public boolean isShowing(){
        return kProgressHUD.isShowing();
    }

    public void dismiss(){
        kProgressHUD.dismiss();
    }
}
