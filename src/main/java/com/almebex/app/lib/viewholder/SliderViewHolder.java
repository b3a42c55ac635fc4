/*
 * Holds a home slideshow row: the auto-turning LoopingViewPager and the dots indicator shown with
 * it.
 */
package com.almebex.app.lib.viewholder;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.almebex.app.lib.R;
import com.almebex.app.lib.view.LoopingViewPager;
import com.tbuonomo.viewpagerdotsindicator.WormDotsIndicator;

/**
 * Home row with an auto-scrolling slideshow and its page dots.
 */
public class SliderViewHolder extends RecyclerView.ViewHolder {
    public LoopingViewPager sliderViewPager;
    public WormDotsIndicator wormDotsIndicator;

    public SliderViewHolder(@NonNull View itemView) {
        super(itemView);
        // Both are found by id once per holder, so a recycled row reuses the same pager.
        sliderViewPager = itemView.findViewById(R.id.sliderViewPager);
        wormDotsIndicator = itemView.findViewById(R.id.wormDotsIndicator);
    }
}
