/*
 * Builds a dialog with no title and a transparent window, holding a dark grey vertical box with
 * the platform's spinning ProgressBar above a white label. Callers chain the configuration setters
 * from create and then call show. setStyle and setAnimationSpeed accept their arguments but change
 * nothing, so chains written for a richer HUD still compile. The other setters pass straight
 * through to the dialog or the label.
 */
package com.almebex.app.lib.progresshud;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A dimmed, centred spinner with an optional label, shown over the current screen.
 */
public class KProgressHUD {

    public enum Style {
        SPIN_INDETERMINATE
    }

    private final Dialog mDialog;
    private final TextView mLabel;

    private KProgressHUD(Context context) {
        mDialog = new Dialog(context);
        // Must come before setContentView, because the platform rejects window feature requests
        // once content is set.
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        // setPadding takes raw pixels, so the margin around the spinner shrinks on denser screens.
        layout.setPadding(48, 48, 48, 48);
        layout.setBackgroundColor(Color.DKGRAY);
        layout.addView(new ProgressBar(context));
        mLabel = new TextView(context);
        mLabel.setTextColor(Color.WHITE);
        layout.addView(mLabel);
        mDialog.setContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        // The window background is cleared so only the grey box shows, not the dialog's default
        // frame.
        mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    public static KProgressHUD create(Context context) {
        return new KProgressHUD(context);
    }

    /** SPIN_INDETERMINATE is the only style: an endless spinner. */
    public KProgressHUD setStyle(Style style) {
        return this;
    }

    public KProgressHUD setCancellable(boolean cancellable) {
        mDialog.setCancelable(cancellable);
        return this;
    }

    /** The platform spinner turns at its own speed. */
    public KProgressHUD setAnimationSpeed(int scale) {
        return this;
    }

    public KProgressHUD setDimAmount(float dimAmount) {
        // The value is a fraction: 0 leaves the screen behind undimmed and 1 makes it fully dark.
        mDialog.getWindow().setDimAmount(dimAmount);
        return this;
    }

    public KProgressHUD setLabel(String label) {
        mLabel.setText(label);
        return this;
    }

    public KProgressHUD show() {
        mDialog.show();
        return this;
    }

    public boolean isShowing() {
        return mDialog.isShowing();
    }

    public void dismiss() {
        // Guarded so dismissing a HUD that was never shown, or was already closed, does nothing.
        if (mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }
}
