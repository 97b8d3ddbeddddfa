/*
 * Draws a pulsing bubble: a filled circle of fixed relative size, plus a same-colored circle that
 * grows from the center while fading out as progress goes from 0 to 1. A CountDownTimer started on
 * attach ticks every 300 ms over 3 seconds, stores the elapsed fraction in m_Percentage and
 * requests a redraw. When it finishes it starts a new timer, and detaching from the window cancels
 * it. onDraw only reads m_Percentage, m_scale and m_Color.
 */
package com.gallerex.control.ProgressBar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.view.View;

import java.math.RoundingMode;
import java.text.NumberFormat;
import java.util.Locale;

public class BubbleProgress extends View {

    private long m_MillisInFuture = 3 * 1000;

    private long m_CountdownInterval = 300;

    private CountDownTimer m_CountDownTimer;

    /**
     * Elapsed fraction of the current cycle, from 0 to 1, rounded to two decimals.
     */
    private double m_Percentage = 0f;

    /**
     * Radius of the fixed circle as a fraction of half the view's shorter side.
     */
    private float m_scale = 0.5f;

    private Paint m_paint;

    private int m_Color = Color.parseColor("#007AFF");

    public BubbleProgress(Context context) {
        super(context);
        initializePaint();
    }

    public BubbleProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        initializePaint();
    }

    public BubbleProgress(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initializePaint();
    }

    private void cancelTimer() {
        if (this.m_CountDownTimer != null) {
            this.m_CountDownTimer.cancel();
            this.m_CountDownTimer = null;
        }
    }

    private void initTimer() {
        // Cancelling first ensures that only one timer drives the animation.
        cancelTimer();

        // Restarts itself when finished, so the bubble animation loops
        this.m_CountDownTimer = new CountDownTimer(this.m_MillisInFuture, this.m_CountdownInterval) {
            @Override
            public void onTick(long millisUntilFinished) {
                // With m_MillisInFuture at 3000 the total is 3000; for example, 1800 ms remaining
                // gives percent(1200, 3000) = 0.40.
                long time = (BubbleProgress.this.m_MillisInFuture == 0) ? millisUntilFinished
                        : BubbleProgress.this.m_MillisInFuture;
                BubbleProgress.this.m_Percentage = percent(time - millisUntilFinished, time);
                postInvalidate();
            }

            @Override
            public void onFinish() {
                initTimer();
            }
        }.start();
    }

    private void initializePaint() {
        // The Paint is reused, and reset when it already exists.
        if (this.m_paint == null) {
            this.m_paint = new Paint();
        } else {
            this.m_paint.reset();
            this.m_paint.setShader(null);
        }

        this.m_paint.setAntiAlias(true);
    }

    private double percent(long value, long total) {
        // Rounds the ratio half-up to two decimals; the English locale gives a dot decimal
        // separator, which Double.valueOf can parse.
        NumberFormat format = NumberFormat.getNumberInstance(Locale.ENGLISH);
        format.setMaximumFractionDigits(2);
        format.setMinimumFractionDigits(2);
        format.setRoundingMode(RoundingMode.HALF_UP);
        return Double.valueOf(format.format(value * 1.0 / total));
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        initTimer();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        cancelTimer();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Color and style are set again on each draw, because the second circle leaves the paint
        // with a faded color.
        this.m_paint.setColor(this.m_Color);
        this.m_paint.setAntiAlias(true);
        int center_x = getWidth() / 2;
        int center_y = getHeight() / 2;
        this.m_paint.setStyle(Paint.Style.FILL_AND_STROKE);
        canvas.drawCircle(center_x, center_y,
                Math.min(m_scale * center_x, m_scale * center_y), this.m_paint);

        // The fading alpha scales the color's own alpha by the remaining fraction: alpha 255 at
        // 0.4 progress gives 153.
        int alpha = (int) (Color.alpha(this.m_Color) * (1 - this.m_Percentage));
        int red = Color.red(this.m_Color);
        int green = Color.green(this.m_Color);
        int blue = Color.blue(this.m_Color);

        int color = Color.argb(alpha, red, green, blue);
        this.m_paint.setColor(color);
        // The growing circle's radius is the progress fraction of half the shorter side, so at 1.0
        // it reaches the view's shorter edge.
        canvas.drawCircle(center_x, center_y,
                (float) Math.min(center_x * this.m_Percentage, center_y * this.m_Percentage),
                this.m_paint);

    }

    /**
     * No redraw is requested here; the new scale shows on the timer's next tick.
     */
    public void setScale(float scale) {
        this.m_scale = scale;
    }

}
