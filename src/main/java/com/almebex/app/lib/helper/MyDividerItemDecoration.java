/*
 * Reserves a gap after each item of a linear RecyclerView and paints the theme divider into that
 * gap. getItemOffsets adds dividerSize() pixels below each item in a VERTICAL list, or to its
 * right otherwise. onDraw places the line at the same edge, trimmed at both ends by the pixel
 * margin worked out once in the constructor. Both methods read the same orientation and thickness,
 * so the painted line and the reserved gap have the same thickness.
 */
package com.almebex.app.lib.helper;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Draws the theme's list divider between the items of a linear list, inset by margin dp at both
 * ends: vertical lines between the items of a HORIZONTAL list, horizontal lines in a VERTICAL one.
 */
public class MyDividerItemDecoration extends RecyclerView.ItemDecoration {

    /**
     * Attribute list for obtainStyledAttributes; index 0 of the returned TypedArray is the theme's
     * listDivider drawable.
     */
    private static final int[] ATTRS = new int[]{android.R.attr.listDivider};

    private final Drawable mDivider;
    private final int mOrientation;
    private final int mMargin;

    public MyDividerItemDecoration(Context context, int orientation, int margin) {
        TypedArray a = context.obtainStyledAttributes(ATTRS);
        mDivider = a.getDrawable(0);
        // The TypedArray is recycled as soon as the drawable has been read out of it.
        a.recycle();
        mOrientation = orientation;
        // margin arrives in dp and is converted to pixels once; e.g. 16 dp at density 2.0 becomes
        // 32 px, rounded to the nearest pixel.
        mMargin = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, margin,
                context.getResources().getDisplayMetrics()));
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // Any orientation value other than VERTICAL takes the else branch and is drawn as a
        // horizontal list.
        if (mOrientation == LinearLayoutManager.VERTICAL) {
            int left = parent.getPaddingLeft() + mMargin;
            int right = parent.getWidth() - parent.getPaddingRight() - mMargin;
            for (int i = 0; i < parent.getChildCount(); i++) {
                View child = parent.getChildAt(i);
                RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
                // Every laid-out child gets a line, the last one included, measured from the
                // child's bottom edge plus its bottom margin.
                int top = child.getBottom() + params.bottomMargin;
                mDivider.setBounds(left, top, right, top + dividerSize());
                mDivider.draw(c);
            }
        } else {
            // Here each line spans the parent's height less padding and margin, and sits just
            // right of its child.
            int top = parent.getPaddingTop() + mMargin;
            int bottom = parent.getHeight() - parent.getPaddingBottom() - mMargin;
            for (int i = 0; i < parent.getChildCount(); i++) {
                View child = parent.getChildAt(i);
                RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
                int left = child.getRight() + params.rightMargin;
                mDivider.setBounds(left, top, left + dividerSize(), bottom);
                mDivider.draw(c);
            }
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (mOrientation == LinearLayoutManager.VERTICAL) {
            // The thickness is reserved after every item, the last included, matching the lines
            // onDraw paints.
            outRect.set(0, 0, 0, dividerSize());
        } else {
            outRect.set(0, 0, dividerSize(), 0);
        }
    }

    /**
     * The divider's thickness: its intrinsic size across the line, at least 1 px.
     */
    private int dividerSize() {
        // Thickness is measured across the line: the height for the horizontal lines of a VERTICAL
        // list, the width otherwise. A drawable with no intrinsic size reports -1, which the max
        // lifts to 1 px.
        int size = mOrientation == LinearLayoutManager.VERTICAL ? mDivider.getIntrinsicHeight() : mDivider.getIntrinsicWidth();
        return Math.max(size, 1);
    }
}
