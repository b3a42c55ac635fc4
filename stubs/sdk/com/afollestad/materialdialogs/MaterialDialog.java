// Stand-in for material-dialogs' MaterialDialog (the served 0.9.6.0 drags the old support library):
// a plain AlertDialog with the button callback type the code uses.
package com.afollestad.materialdialogs;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

public class MaterialDialog extends AlertDialog {

    public interface SingleButtonCallback {
        void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which);
    }

    public MaterialDialog(Context context) {
        super(context);
    }
}
