package com.almebex.app.lib.expand;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

/**
 * A RelativeLayout that opens to the full height of its content and closes to zero height,
 * animating the height when it is on screen. It starts open, as laid out.
 */
public class ExpandableRelativeLayout extends RelativeLayout implements ExpandableLayout {

    private static final int DURATION = 300;

    private boolean expanded = true;
    private ValueAnimator animator;

    public ExpandableRelativeLayout(Context context) {
        super(context);
    }

    public ExpandableRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean isExpanded() {
        return expanded;
    }

    @Override
    public void toggle() {
        if (expanded) {
            collapse();
        } else {
            expand();
        }
    }

    /**
     * Opens to the content's height, then leaves the height to wrap the content.
     */
    public void expand() {
        expanded = true;
        // The content is measured at the current width with a free height.
        int width = getWidth();
        measure(MeasureSpec.makeMeasureSpec(width, width > 0 ? MeasureSpec.EXACTLY : MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        animateHeight(getMeasuredHeight(), ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Closes to zero height.
     */
    public void collapse() {
        expanded = false;
        animateHeight(0, 0);
    }

    /**
     * Animates the height from its current value to target, then sets finalHeight. Without a
     * window (for example while a list row is being bound) the final height is set at once.
     */
    private void animateHeight(int target, final int finalHeight) {
        if (animator != null) {
            animator.cancel();
        }
        final ViewGroup.LayoutParams params = getLayoutParams();
        if (!isAttachedToWindow() || !isLaidOut()) {
            params.height = finalHeight;
            setLayoutParams(params);
            return;
        }
        animator = ValueAnimator.ofInt(getHeight(), target);
        animator.setDuration(DURATION);
        animator.addUpdateListener(animation -> {
            params.height = (int) animation.getAnimatedValue();
            setLayoutParams(params);
        });
        animator.addListener(new AnimatorListenerAdapter() {
            private boolean cancelled;

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!cancelled) {
                    params.height = finalHeight;
                    setLayoutParams(params);
                }
            }
        });
        animator.start();
    }
}
