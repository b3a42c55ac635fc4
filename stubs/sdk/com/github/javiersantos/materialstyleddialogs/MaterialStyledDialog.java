// Stand-in for the MaterialStyledDialogs library, which the registry doesn't serve: a builder over a
// plain AlertDialog (an icon header above a custom view, one positive button), called members only.
package com.github.javiersantos.materialstyleddialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

/**
 * Unlike the library's dialog, no header colour from the theme is painted behind the icon, so the
 * optional icon and the custom view sit one above the other on the dialog's plain background.
 */
public class MaterialStyledDialog {

    private final MaterialDialog dialog;

    private MaterialStyledDialog(MaterialDialog dialog) {
        this.dialog = dialog;
    }

    public void show() {
        dialog.show();
    }

    public static class Builder {
        private final Context context;
        private Drawable icon;
        private boolean animate;
        private View customView;
        private int[] customViewPadding = new int[4];
        private CharSequence positiveText;
        private MaterialDialog.SingleButtonCallback positiveCallback;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setIcon(Drawable icon) {
            this.icon = icon;
            return this;
        }

        /** When on, the header icon fades in as the dialog shows. */
        public Builder withDialogAnimation(boolean animate) {
            this.animate = animate;
            return this;
        }

        /** Paddings are in dp. */
        public Builder setCustomView(View customView, int left, int top, int right, int bottom) {
            this.customView = customView;
            this.customViewPadding = new int[]{left, top, right, bottom};
            return this;
        }

        public Builder setPositiveText(CharSequence positiveText) {
            this.positiveText = positiveText;
            return this;
        }

        public Builder onPositive(MaterialDialog.SingleButtonCallback callback) {
            this.positiveCallback = callback;
            return this;
        }

        public MaterialStyledDialog build() {
            final MaterialDialog dialog = new MaterialDialog(context);
            float density = context.getResources().getDisplayMetrics().density;

            LinearLayout content = new LinearLayout(context);
            content.setOrientation(LinearLayout.VERTICAL);
            if (icon != null) {
                ImageView iconView = new ImageView(context);
                iconView.setImageDrawable(icon);
                int padding = (int) (16 * density);
                iconView.setPadding(padding, padding, padding, padding);
                content.addView(iconView, new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, (int) (96 * density)));
                if (animate) {
                    iconView.setAlpha(0f);
                    iconView.animate().alpha(1f).setDuration(400).start();
                }
            }
            if (customView != null) {
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.setMargins((int) (customViewPadding[0] * density), (int) (customViewPadding[1] * density),
                        (int) (customViewPadding[2] * density), (int) (customViewPadding[3] * density));
                content.addView(customView, params);
            }
            dialog.setView(content);

            if (positiveText != null) {
                dialog.setButton(DialogInterface.BUTTON_POSITIVE, positiveText, (d, which) -> {
                    if (positiveCallback != null) {
                        positiveCallback.onClick(dialog, DialogAction.POSITIVE);
                    }
                });
            }
            return new MaterialStyledDialog(dialog);
        }
    }
}
