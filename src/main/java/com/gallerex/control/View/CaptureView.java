/*
 * Draws a capture frame: a white 1dp outline around a central rectangle and a translucent black
 * mask over the area outside it. onDraw rebuilds the rectangle from the current view size before
 * drawing. As a result, getCenterRect returns null until the first draw and otherwise returns the
 * rectangle for the last size drawn.
 */
package com.gallerex.control.View;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.gallerex.app.BaseApplication;

public class CaptureView extends View
{
    private float ratio = 1.5833334f;
    private int m_leftMargin;
    private int m_topMargin;
    private Rect m_centerRect;

    public CaptureView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }

    public CaptureView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public CaptureView(Context context)
    {
        super(context);
    }

    private void initCenterRect()
    {
        m_topMargin = BaseApplication.dpToPx(50);
        // The result is used as the rectangle's width, so the frame is taller than it is wide by
        // the ratio; e.g. a 720x1000 view with a 150px margin gives (1000-300)/1.5833334 = 442, a
        // left margin of (720-442)/2 = 139, and a 442x700 frame.
        int height = (int)((getHeight() - m_topMargin * 2) / ratio);
        m_leftMargin = (getWidth() - height) / 2;
        m_centerRect = new Rect(m_leftMargin, m_topMargin, getWidth() - m_leftMargin, getHeight() - m_topMargin);
    }

    public Rect getCenterRect()
    {
        return m_centerRect;
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        initCenterRect();
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(Color.WHITE);
        paint.setStyle(Style.STROKE);
        paint.setStrokeWidth(BaseApplication.dpToPx(1));
        canvas.drawRect(m_centerRect, paint);

        paint.setStyle(Style.FILL);
        paint.setColor(Color.BLACK);
        paint.setAlpha(160);
        // The four bands (full-width top, left and right between the margins, full-width bottom)
        // cover everything outside the frame without overlapping, so the alpha of 160 is applied
        // once everywhere.
        canvas.drawRect(new Rect(0, 0, getWidth(), m_topMargin), paint);
        canvas.drawRect(new Rect(0, m_topMargin, m_leftMargin, getHeight() - m_topMargin), paint);
        canvas.drawRect(new Rect(getWidth() - m_leftMargin, m_topMargin, getWidth(), getHeight() - m_topMargin), paint);
        canvas.drawRect(new Rect(0, getHeight() - m_topMargin, getWidth(), getHeight()), paint);
    }
}
