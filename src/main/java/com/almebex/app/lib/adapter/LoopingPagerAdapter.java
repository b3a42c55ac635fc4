package com.almebex.app.lib.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the pagers shown in com.almebex.app.lib.view.LoopingViewPager: one page per item.
 * Subclasses inflate a page in inflateView and fill it in bindView. Pages that leave the pager
 * are kept and handed to bindView again for later items. With isInfinite set, a LoopingViewPager
 * wraps from the last page to the first (and back) when swiped past the end.
 */
public abstract class LoopingPagerAdapter<T> extends PagerAdapter {

    /**
     * All pages share this one view type.
     */
    private static final int VIEW_TYPE = 0;

    protected Context context;
    protected List<T> itemList;
    protected boolean isInfinite;

    private final ArrayList<View> recycledViews = new ArrayList<>();

    public LoopingPagerAdapter(Context context, ArrayList<T> itemList, boolean isInfinite) {
        this.context = context;
        this.itemList = itemList;
        this.isInfinite = isInfinite;
    }

    /**
     * Creates the page view for an item, without attaching it to container.
     */
    protected abstract View inflateView(int viewType, ViewGroup container, int listPosition);

    /**
     * Fills a new or reused page view with the item at listPosition.
     */
    protected abstract void bindView(View convertView, int listPosition, int viewType);

    public boolean isInfinite() {
        return isInfinite;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        View convertView;
        if (recycledViews.isEmpty()) {
            convertView = inflateView(VIEW_TYPE, container, position);
        } else {
            convertView = recycledViews.remove(recycledViews.size() - 1);
            // Fresh pager layout params, so the pager sizes and places the reused page anew.
            convertView.setLayoutParams(new ViewPager.LayoutParams());
        }
        bindView(convertView, position, VIEW_TYPE);
        container.addView(convertView);
        return convertView;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        View view = (View) object;
        container.removeView(view);
        recycledViews.add(view);
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    @Override
    public int getCount() {
        return itemList == null ? 0 : itemList.size();
    }
}
