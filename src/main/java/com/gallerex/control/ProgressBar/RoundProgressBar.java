/*
 * Draws a stroked circle whose colour setTitleColor sets, centred in the view and inset by the
 * stroke width.
 */
package com.gallerex.control.ProgressBar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring drawn in the title colour, centred in the view.
 */
public class RoundProgressBar extends View {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public RoundProgressBar(Context context) {
        this(context, null);
    }

    public RoundProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setStyle(Paint.Style.STROKE);
        // About 4dp, scaled to pixels by the screen density.
        mPaint.setStrokeWidth(getResources().getDisplayMetrics().density * 4);
        mPaint.setColor(Color.GRAY);
    }

    public void setTitleColor(int color) {
        mPaint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Subtracting the full stroke width keeps the ring inside the view. A 100x80 view at
        // density 2 has an 8px stroke and radius 40 - 8 = 32. A view too small for the stroke
        // draws nothing.
        float radius = Math.min(getWidth(), getHeight()) / 2f - mPaint.getStrokeWidth();
        if (radius > 0) {
            canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius, mPaint);
        }
    }
}
