/*
 * Draws a pie chart whose slices are sized in proportion to the integer values given to setData,
 * each drawn as an outlined arc in its own color, with one selected slice pushed outward from the
 * center. setData turns the values into sweep angles stored next to the data, and onDraw combines
 * those angles with the titles, colors, start offset and selection set through the other setters.
 * Missing titles become empty strings, and slices without a supplied color take one from a
 * built-in three-color cycle. Setters only store state, so reload must be called to redraw.
 * setTitle and setColor need arrays before data is drawn, since onDraw reads their lengths.
 */
package com.gallerex.control.PieChart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import com.gallerex.core.manager.resource.ResourceCache;

public class FDTPieChart extends View {

    private Paint m_paint;

    /**
     * Start angle of the first slice in degrees, kept within 0..360 by setCircleOffset.
     */
    private int m_nCircleOffset = 0;

    private int[] m_arrData = null;

    /**
     * Sweep of each slice in degrees, parallel to m_arrData, together covering 360.
     */
    private float[] m_arrAngle = null;

    /**
     * Index of the slice drawn shifted outward.
     */
    private int m_nSelected = 0;

    private String[] m_arrTitle = null;

    private int[] m_arrColor = null;

    /**
     * Colors used by index, cycling, for slices beyond the end of m_arrColor.
     */
    private int[] m_arrDefaultColor = { 0xFFFF3B30, 0xFF4AB133, 0xFF007AFF };

    private float m_fValueSize = 40.0f;

    private float m_fTitleSize = 25.0f;

    /**
     * Fraction of a full circle a slice must exceed to get labels; 0.2 means more than 72 degrees.
     */
    private float m_fHideTextScale = 0.2f;

    public FDTPieChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize();
    }

    public FDTPieChart(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void initialize() {
        m_paint = new Paint();
        m_paint.setAntiAlias(true);
        m_paint.setStyle(Paint.Style.STROKE);
        m_paint.setStrokeWidth(3);
    }

    public float getTitleTextSize() {
        return m_fTitleSize;
    }

    public float getValueTextSize() {
        return m_fValueSize;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (m_arrData != null) {
            float[] arrAngle = m_arrAngle.clone();
            int[] arrData = m_arrData.clone();
            int nAngleSize = arrAngle.length;
            String[] arrTitle = new String[nAngleSize];
            int nTitleSize = m_arrTitle.length;
            int[] arrColor = new int[nAngleSize];
            int nColorSize = m_arrColor.length;

            // An index past the end falls back to the first slice; a negative index is kept and
            // then matches no slice, so nothing is shifted.
            m_nSelected = (m_nSelected < nAngleSize ? m_nSelected : 0);

            for (int i = 0; i < nAngleSize; i++) {
                if (i < nTitleSize) {
                    arrTitle[i] = (m_arrTitle[i] == null ? "" : m_arrTitle[i]);
                } else {
                    arrTitle[i] = "";
                }

                if (i < nColorSize) {
                    arrColor[i] = m_arrColor[i];
                } else {
                    // For example, the fifth slice (index 4) with only two supplied colors takes
                    // default index 4 % 3 = 1.
                    arrColor[i] = m_arrDefaultColor[i % m_arrDefaultColor.length];
                }
            }

            float fCanvasWidth = getWidth();
            float fCanvasHeight = getHeight();

            // The chart fits the shorter side: in a 400x300 view the size is 300, the shift is 15
            // and the radius 127.5, so even the shifted slice stays within 142.5 of the center.
            float fCanvasSize = (fCanvasWidth > fCanvasHeight ? fCanvasHeight : fCanvasWidth);
            float fOffsetRadius = fCanvasSize / 20.0f;
            float fRadius = fCanvasSize * 17.0f / 20.0f / 2.0f;

            float fCircleCenterX = fCanvasWidth / 2.0f;
            float fCircleCenterY = fCanvasHeight / 2.0f;

            // Canvas angles run clockwise from the 3 o'clock direction; this running angle
            // advances by each drawn slice's sweep.
            float fAngle = m_nCircleOffset;

            RectF rectF = new RectF(fCircleCenterX - fRadius, fCircleCenterY - fRadius,
                    fCircleCenterX + fRadius, fCircleCenterY + fRadius);

            float fShowAngle = 360.0f * m_fHideTextScale;

            for (int i = 0; i < nAngleSize; i++) {
                // Zero-sized slices are neither drawn nor allowed to advance the start angle.
                if (m_arrAngle[i] != 0.0f) {

                    m_paint.setColor(arrColor[i]);
                    m_paint.setStyle(Paint.Style.STROKE);

                    // For example, an offset of 300 and a sweep of 120 give a middle of (60 + 300)
                    // % 360 = 0.
                    float fCenterAngle = (m_arrAngle[i] / 2.0f + fAngle) % 360.0f;

                    float fCosTheta = 0.0f;
                    float fSinTheta = 0.0f;

                    // Direction of the slice's middle, used to shift the selected slice and to place its labels
                    if (fCenterAngle >= 0.0f && fCenterAngle <= 90.0f) {
                        float fRadian = (float) (fCenterAngle * Math.PI * 2 / 360);
                        fCosTheta = (float) Math.cos(fRadian);
                        fSinTheta = (float) Math.sin(fRadian);
                    } else if (fCenterAngle <= 180.0f) {
                        float fRadian = (float) ((180.0f - fCenterAngle) * Math.PI * 2 / 360);
                        fCosTheta = 0.0f - (float) Math.cos(fRadian);
                        fSinTheta = (float) Math.sin(fRadian);
                    } else if (fCenterAngle <= 270.0f) {
                        float fRadian = (float) (((fCenterAngle - 180.0f) * Math.PI * 2) / 360);
                        fCosTheta = 0.0f - (float) Math.cos(fRadian);
                        fSinTheta = 0.0f - (float) Math.sin(fRadian);
                    } else {
                        float fRadian = (float) ((360.0f - fCenterAngle) * Math.PI * 2 / 360);
                        fCosTheta = (float) Math.cos(fRadian);
                        fSinTheta = 0.0f - (float) Math.sin(fRadian);
                    }

                    if (i == m_nSelected) {
                        // The selected slice keeps its radius but its bounding box moves
                        // fOffsetRadius along the slice's middle direction.
                        float fNewCircleCenterX = fCosTheta * fOffsetRadius + fCircleCenterX;
                        float fNewCircleCenterY = fSinTheta * fOffsetRadius + fCircleCenterY;
                        RectF rectF2 = new RectF(fNewCircleCenterX - fRadius, fNewCircleCenterY
                                - fRadius, fNewCircleCenterX + fRadius, fNewCircleCenterY
                                + fRadius);
                        canvas.drawArc(rectF2, fAngle, m_arrAngle[i], true, m_paint);
                    } else {
                        canvas.drawArc(rectF, fAngle, m_arrAngle[i], true, m_paint);
                    }

                    if (m_arrAngle[i] > fShowAngle) {
                        m_paint.setStyle(Paint.Style.FILL);

                        String strFontFile = "fonts/Helvetica.ttf";
                        Typeface tf = ResourceCache.getTypeface(getContext(), strFontFile);
                        m_paint.setTypeface(tf);

                        // Labels sit three fifths of the radius out along the middle direction,
                        // measured from the unshifted center.
                        float fShowX = fCircleCenterX + fCosTheta * fRadius * 3.0f / 5.0f;
                        float fShowY = fCircleCenterY + fSinTheta * fRadius * 3.0f / 5.0f;

                        // A single slice covering the whole circle is labelled at the center,
                        // since it has no visible middle direction.
                        if (m_arrAngle[i] == 360.0f) {
                            fShowX = fCircleCenterX;
                            fShowY = fCircleCenterY;
                        }

                        String strTitle = arrTitle[i];
                        String strValue = String.valueOf(arrData[i]) + "%";

                        m_paint.setTextSize(m_fTitleSize);
                        float fTitleTextWidth = m_paint.measureText(strTitle);
                        m_paint.setTextSize(m_fValueSize);
                        float fValueTextWidth = m_paint.measureText(strValue);
                        float fTextWidthOffset = (fTitleTextWidth - fValueTextWidth) / 2.0f;

                        // The percentage is centered on the label point with its baseline there,
                        // and the title is centered below it, its baseline one title height plus 5
                        // pixels lower.
                        canvas.drawText(strValue, fShowX - fValueTextWidth / 2, fShowY, m_paint);

                        m_paint.setTextSize(m_fTitleSize);
                        canvas.drawText(strTitle, fShowX - fTitleTextWidth / 2,
                                fShowY + m_fTitleSize + 5.0f, m_paint);
                    }

                    fAngle += m_arrAngle[i];
                }
            }
        }
    }

    /**
     * postInvalidate can be called from any thread; the redraw happens later on the UI thread.
     */
    public void reload() {
        postInvalidate();
    }

    public void setCircleOffset(int nAngle) {
        // Bring the offset into the range 0..360
        while (nAngle < 0 || nAngle > 360) {
            if (nAngle < 0) {
                nAngle += 360;
            } else {
                nAngle -= 360;
            }
        }

        // Examples: -90 becomes 270, and 720 becomes 360, because the loop stops once the value is
        // no longer above 360.
        m_nCircleOffset = nAngle;
    }

    public void setColor(int[] arrColor) {
        m_arrColor = arrColor;
    }

    /**
     * A null array is ignored and the previous data stays in place.
     */
    public void setData(int[] arrData) {
        if (arrData != null) {
            m_arrData = arrData;
            int nAngleSize = m_arrData.length;
            m_arrAngle = new float[nAngleSize];

            // Angles are proportional to each value's share of the total: values 1, 1 and 2 sum to
            // 4 and give 90, 90 and 180 degrees.
            int nTotal = 0;
            for (int i = 0; i < nAngleSize; i++) {
                nTotal += m_arrData[i];
            }

            for (int i = 0; i < nAngleSize; i++) {
                m_arrAngle[i] = m_arrData[i] * 360.0f / nTotal;
            }
        }
    }

    public void setHideTextScale(float fHideTextScale) {
        m_fHideTextScale = fHideTextScale;
    }

    public void setSelected(int nSelected) {
        // Not range-checked here; onDraw deals with out-of-range indexes.
        m_nSelected = nSelected;
    }

    public void setTitle(String[] arrTitle) {
        m_arrTitle = arrTitle;
    }

    public void setTitleTextSize(float fTitleSize) {
        m_fTitleSize = fTitleSize;
    }

    public void setValueTextSize(float fValueSize) {
        m_fValueSize = fValueSize;
    }
}
