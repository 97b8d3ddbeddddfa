/*
 * Draws a half-circle gauge. The value's clamped position between two edges sweeps a coloured arc
 * over the upper half of the view. A white hub and a rotated pointer bitmap sit in the centre,
 * with the percentage and an optional title written below the hub. Setters only store values, so
 * callers set value, edges and title and then call Reload to redraw.
 */
package com.gallerex.control.Dashboard;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.gallerex.app.BaseApplication;
import com.gallerex.common.CommonUtils;
import com.gallerex.core.manager.resource.ResourceCache;

public class Dashboard extends View {

    public Dashboard(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    private void initialize() {
        m_paint = new Paint();
        m_paint.setStyle(Paint.Style.FILL);
        m_paint.setAntiAlias(true);
        m_nValueColor = ResourceCache.getColor(BaseApplication.getInstance(), "sys_bg");
    }

    public void Reload() {
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float _cx = this.getWidth() / 2;
        float _cy = this.getHeight() / 2;
        // The ratio is computed before clamping, so values outside the edges pin the gauge at 0%
        // or 100%. With the default edges 1 and 0 the mapping runs backwards: a value of 0.25
        // gives (0.25 - 1) / (0 - 1) = 0.75.
        float _fRatio = (m_fValue - m_fStart) / (m_fEnd - m_fStart);
        if(_fRatio < 0) {
            _fRatio = 0;
        } else if(_fRatio > 1.0f) {
            _fRatio = 1.0f;
        }
        float _fAngle = 180.0f * _fRatio;
        // The gauge diameter is 90% of the shorter side, so a 400 x 300 view gives 270.
        float dashboard_r = (this.getWidth() > this.getHeight() ? this
                .getHeight() : this.getWidth()) * 9 / 10.0f;
        m_paint.setColor(m_nBackColor);
        // The unfilled part starts where the value arc ends, so the two arcs together always span
        // 180 degrees.
        canvas.drawArc(new RectF(_cx - dashboard_r / 2.0f, _cy - dashboard_r / 2.0f, _cx + dashboard_r / 2.0f, _cy + dashboard_r / 2.0f), 180.0f + _fAngle, 180.0f - _fAngle, true, m_paint);

        m_paint.setColor(m_nValueColor);
        canvas.drawArc(new RectF(_cx - dashboard_r / 2.0f, _cy - dashboard_r / 2.0f, _cx + dashboard_r / 2.0f, _cy + dashboard_r / 2.0f), 180.0f, _fAngle, true, m_paint);

        m_paint.setColor(Color.WHITE);
        canvas.drawArc(new RectF(_cx - m_fCenterScale * dashboard_r / 2.0f,
                _cy - m_fCenterScale * dashboard_r / 2.0f, _cx + m_fCenterScale
                * dashboard_r / 2.0f, _cy + m_fCenterScale * dashboard_r / 2.0f), 0.0f, 360.0f,
                true, m_paint);

        Bitmap _bmpPointer = BitmapFactory.decodeResource(getResources(), ResourceCache.getDrawableId(BaseApplication.getInstance(), "share_control_dashboard_pointer"));
        // The pointer is decoded on every draw and shrunk to a square of the hub radius when
        // either side exceeds it; with a diameter of 270 that is 0.4 * 270 / 2 = 54 px.
        if (_bmpPointer.getWidth() > m_fCenterScale * dashboard_r / 2.0f
                || _bmpPointer.getHeight() > m_fCenterScale * dashboard_r / 2.0f) {
            Bitmap _bmpResizePointer = Bitmap.createScaledBitmap(_bmpPointer,
                    (int) (m_fCenterScale * dashboard_r / 2.0f),
                    (int) (m_fCenterScale * dashboard_r / 2.0f), false);
            _bmpPointer.recycle();
            _bmpPointer = _bmpResizePointer;
        }
        float _fPointerW = _bmpPointer.getWidth();
        float _fPointerH = _bmpPointer.getHeight();

        // Rotating by angle - 90 maps 0% to -90 degrees and 100% to +90. The opposite rotate after
        // drawing restores the canvas, so the text below is drawn upright.
        canvas.rotate(_fAngle - 90.0f, _cx, _cy);
        canvas.drawBitmap(_bmpPointer, _cx - _fPointerW / 2.0f, _cy - _fPointerH / 2.0f, m_paint);
        _bmpPointer.recycle();
        canvas.rotate(90.0f - _fAngle, _cx, _cy);

        // The percentage is truncated, not rounded, so a ratio of 0.457 shows 45%.
        String _strValue = (int) (_fRatio * 100) + "%";
        float _fTextSize = CommonUtils.fitTextSize("99%", m_fCenterScale * dashboard_r * 9.0f / 10.0f);
        m_paint.setTextSize((int) (0.8 * _fTextSize));
        m_paint.setColor(m_nValueColor);
        Rect _rcText = new Rect();
        // Only the first character is measured, to get a line height for placing the baseline
        // below the hub's centre.
        m_paint.getTextBounds(_strValue, 0, 1, _rcText);
        float _fValueTop = _cy + m_fCenterScale * dashboard_r / 4;
        _fValueTop += _rcText.height();
        canvas.drawText(_strValue, _cx- m_paint.measureText(_strValue)/2, _fValueTop, m_paint);

        if(null != m_strTitle && m_strTitle.length() > 0) {
            m_paint.getTextBounds(m_strTitle, 0, 1, _rcText);
            float _fChartNameTop = _fValueTop + (float)_rcText.height() * 1.5f;

            m_paint.setColor(Color.BLACK);
            // Float.MIN_VALUE marks that no title size was set, and the title then uses half the
            // fitted size.
            if(m_fTitleSize == Float.MIN_VALUE) {
                m_paint.setTextSize((int)(0.5 * _fTextSize));
            } else {
                m_paint.setTextSize(m_fTitleSize);
            }
            canvas.drawText(m_strTitle, _cx - m_paint.measureText(m_strTitle) / 2, _fChartNameTop, m_paint);
        }
    }

    public void setValue(float fValue) {
        this.m_fValue = fValue;
    }

    public void setEdge(float fStart, float fEnd) {
        this.m_fStart = fStart;
        this.m_fEnd = fEnd;
    }
    public void setTitle(String strName) {
        this.m_strTitle = strName;
    }

    public void setTitleSize(float fSize) {
        m_fTitleSize = CommonUtils.dpToPx(fSize);
    }

    private float m_fStart = 1f;
    private float m_fEnd = 0f;
    private float m_fValue = 0.5f;

    private Paint m_paint;
    private String m_strTitle = "Title";
    private float m_fCenterScale = 0.4f;
    /**
     * initialize replaces this with the "sys_bg" resource colour.
     */
    private int m_nValueColor = 0xff007aff;
    private int m_nBackColor = 0xffe6e7e8;
    private float m_fTitleSize = Float.MIN_VALUE;
}
