package com.almebex.app.lib.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;

/**
 * Draws the cart count as a red dot with white text in the top-right corner of the cart icon.
 * Callers put it in the icon's ic_badge layer. A count of "0" or an empty count draws nothing.
 */
public class BadgeDrawable extends Drawable {

    private final Paint mBadgePaint;
    private final Paint mTextPaint;
    private final Rect mTxtRect = new Rect();

    private String mCount = "";
    private boolean mWillDraw = false;

    public BadgeDrawable(Context context) {
        float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 10,
                context.getResources().getDisplayMetrics());

        mBadgePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mBadgePaint.setColor(Color.RED);
        mBadgePaint.setStyle(Paint.Style.FILL);

        mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mTextPaint.setColor(Color.WHITE);
        mTextPaint.setTypeface(Typeface.DEFAULT_BOLD);
        mTextPaint.setTextSize(textSize);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
    }

    @Override
    public void draw(Canvas canvas) {
        if (!mWillDraw) {
            return;
        }
        Rect bounds = getBounds();
        float width = bounds.width();
        float height = bounds.height();

        // The dot sits in the top-right quarter of the icon and grows a little for 3+ characters.
        float radius = Math.max(width, height) / 4f;
        float centerX = bounds.right - radius;
        float centerY = bounds.top + radius;
        String text = mCount.length() > 2 ? "99+" : mCount;
        float dotRadius = mCount.length() > 2 ? radius + 6.5f : radius + 5.5f;
        canvas.drawCircle(centerX, centerY, dotRadius, mBadgePaint);

        // The text is centred vertically on the dot from its measured bounds.
        mTextPaint.getTextBounds(text, 0, text.length(), mTxtRect);
        float textY = centerY + (mTxtRect.bottom - mTxtRect.top) / 2f;
        canvas.drawText(text, centerX, textY, mTextPaint);
    }

    /**
     * Sets the count to show and redraws. "0" or an empty string hides the badge.
     */
    public void setCount(String count) {
        mCount = count;
        mWillDraw = !count.isEmpty() && !count.equalsIgnoreCase("0");
        invalidateSelf();
    }

    @Override
    public void setAlpha(int alpha) {
        // The badge is always drawn fully opaque.
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        // Tints are not applied to the badge.
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
