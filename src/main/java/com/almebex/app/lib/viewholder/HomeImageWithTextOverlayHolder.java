/*
 * Holds the three views of a home row with an image background, looked up once here so binding
 * code can set them directly.
 */
package com.almebex.app.lib.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.almebex.app.lib.R;

/**
 * Home row with a background image, a coloured overlay and a heading on top.
 */
public class HomeImageWithTextOverlayHolder extends RecyclerView.ViewHolder {
    public ImageView bg_image;
    public View bgLayout;
    public TextView txtHeading;

    public HomeImageWithTextOverlayHolder(@NonNull View itemView) {
        super(itemView);
        // findViewById gives null if the row's layout lacks this id.
        bg_image = itemView.findViewById(R.id.bg_image);
        bgLayout = itemView.findViewById(R.id.bgLayout);
        txtHeading = itemView.findViewById(R.id.txtHeading);
    }
}
