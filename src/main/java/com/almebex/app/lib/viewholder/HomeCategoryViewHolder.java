package com.almebex.app.lib.viewholder;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.almebex.app.lib.R;

/**
 * Home row with a heading over a nested list (categories, products, testimonials or gallery).
 */
public class HomeCategoryViewHolder extends RecyclerView.ViewHolder {
    public TextView txtHeading;
    public RecyclerView childRecyclerView;

    public HomeCategoryViewHolder(@NonNull View itemView) {
        super(itemView);
        txtHeading = itemView.findViewById(R.id.txtHeading);
        childRecyclerView = itemView.findViewById(R.id.childRecyclerView);
    }
}
