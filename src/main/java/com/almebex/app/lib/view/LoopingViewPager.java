package com.almebex.app.lib.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.almebex.app.lib.adapter.LoopingPagerAdapter;

/**
 * A ViewPager that turns its pages by itself every interval (5 s unless setInterval says
 * otherwise), going back to the first page after the last. Auto scroll stops while the pager is
 * touched, paused or off screen. With an infinite LoopingPagerAdapter, swiping past the last
 * page goes to the first and swiping before the first goes to the last.
 */
public class LoopingViewPager extends ViewPager {

    private int interval = 5000;
    private boolean isPaused = false;
    private boolean isTouching = false;
    private float downX;
    private int downItem;
    private final int touchSlop;

    private final Handler autoScrollHandler = new Handler(Looper.getMainLooper());
    private final Runnable autoScrollRunnable = new Runnable() {
        @Override
        public void run() {
            PagerAdapter adapter = getAdapter();
            if (adapter != null && adapter.getCount() > 1) {
                int next = getCurrentItem() + 1;
                setCurrentItem(next < adapter.getCount() ? next : 0, true);
            }
            scheduleAutoScroll();
        }
    };

    public LoopingViewPager(Context context) {
        this(context, null);
    }

    public LoopingViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /**
     * Sets the time between automatic page turns, in milliseconds.
     */
    public void setInterval(int interval) {
        this.interval = interval;
        scheduleAutoScroll();
    }

    public void pauseAutoScroll() {
        isPaused = true;
        autoScrollHandler.removeCallbacks(autoScrollRunnable);
    }

    public void resumeAutoScroll() {
        isPaused = false;
        scheduleAutoScroll();
    }

    /**
     * Restarts the countdown to the next page turn, unless paused, touched or detached.
     */
    private void scheduleAutoScroll() {
        autoScrollHandler.removeCallbacks(autoScrollRunnable);
        if (!isPaused && !isTouching && isAttachedToWindow()) {
            autoScrollHandler.postDelayed(autoScrollRunnable, interval);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        scheduleAutoScroll();
    }

    @Override
    protected void onDetachedFromWindow() {
        autoScrollHandler.removeCallbacks(autoScrollRunnable);
        super.onDetachedFromWindow();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downItem = getCurrentItem();
                isTouching = true;
                autoScrollHandler.removeCallbacks(autoScrollRunnable);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                boolean handled = super.dispatchTouchEvent(ev);
                isTouching = false;
                if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
                    wrapAround(ev.getX() - downX);
                }
                scheduleAutoScroll();
                return handled;
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * A swipe that starts on the last page and pulls left goes to the first page; one that starts
     * on the first page and pulls right goes to the last. Only for infinite adapters.
     */
    private void wrapAround(float dx) {
        PagerAdapter adapter = getAdapter();
        if (!(adapter instanceof LoopingPagerAdapter) || !((LoopingPagerAdapter<?>) adapter).isInfinite()
                || adapter.getCount() < 2 || getCurrentItem() != downItem) {
            return;
        }
        int last = adapter.getCount() - 1;
        if (downItem == last && dx < -touchSlop) {
            setCurrentItem(0, true);
        } else if (downItem == 0 && dx > touchSlop) {
            setCurrentItem(last, true);
        }
    }
}
