/*
 * Draws a ring sized to the smaller view dimension, with the value text just above the center in
 * the ring color and the title below it in black at 90% size. Text sizes scale with the radius.
 */
package com.gallerex.control.CountdownTimer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import com.gallerex.app.BaseApplication;
import com.gallerex.core.manager.resource.ResourceCache;

class CountdownItem extends View {

    private Paint m_paint;
    private float m_fPadding = 10.0f;
    private String m_strValue = "";
    private String m_strTitle = "";
    private int m_colorCircle = 0xff0079ff;

    public CountdownItem(Context a_context) {
        super(a_context);

        this.initialize();
    }

    private void initialize() {
        m_paint = new Paint();
        m_paint.setAntiAlias(true);
        m_paint.setStyle(Paint.Style.STROKE);
        m_strValue = "";

        // This color replaces the field's initial value, so the circle and value text use the
        // resource color.
        m_colorCircle = ResourceCache.getColor(BaseApplication.getInstance(), "sys_bg");

    }

    @Override
    protected void onDraw(Canvas canvas) {
        m_paint.setColor(m_colorCircle);
        m_paint.setStrokeWidth(3.0f);
        m_paint.setStyle(Paint.Style.STROKE);

        int nWidth = getWidth();
        int nHeight = getHeight();

        float fRadius = 0.f;
        if (nWidth > nHeight) {
            // The radius is half the smaller dimension minus the 10 px padding. For a 120x100 view
            // this is 40, giving a value text size of 16 and a title size of 14.4.
            fRadius = (float) nHeight / 2.0f - this.m_fPadding;
        } else {
            fRadius = (float) nWidth / 2.0f - this.m_fPadding;
        }

        float fX = (float) getWidth() / 2.0f;
        float fY = (float) getHeight() / 2.0f;
        canvas.drawCircle(fX, fY, fRadius, m_paint);

        m_paint.setStyle(Paint.Style.FILL);
        float fSize = fRadius * 2.0f / 5.0f;
        m_paint.setTextSize(fSize);
        float fLength = m_paint.measureText(m_strValue);
        // The value is centered horizontally, with its baseline raised by one eighth of the text
        // size.
        canvas.drawText(m_strValue, fX - fLength / 2.0f, fY - fSize / 8.0f, m_paint);

        m_paint.setTextSize(9.0f * fSize / 10.0f);
        m_paint.setColor(0xff000000);
        fLength = m_paint.measureText(m_strTitle);
        // The title baseline sits one value-text height below the center.
        canvas.drawText(m_strTitle, fX - fLength / 2.0f, fSize + fY, m_paint);

    }

    /**
     * Neither setter redraws the view, so callers must invalidate afterward, as
     * CountdownTimer.setValue does.
     */
    public void setTitle(String a_strTitle) {
        m_strTitle = a_strTitle;
    }

    public void setValue(String a_strValue) {
        m_strValue = a_strValue;
    }
}
