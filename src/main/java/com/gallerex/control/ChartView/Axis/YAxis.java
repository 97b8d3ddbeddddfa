/*
 * Draws the vertical value axis of a chart from the inherited point list, where each entry carries
 * a label and the start and end coordinates of one horizontal grid line. drawAxis paints a solid
 * line at the entry labelled "0k" or "0" and stores its Y in m_fy0Value. It also paints dashed
 * grid lines clipped away from the chart's top and bottom edges. drawAxisText places each label,
 * optional percent-change text and an optional title, using the chart rectangle, origin location
 * and text-strip width read from m_callback. Both drawing methods reset the shared Paint as they
 * go, so the caller's paint settings do not survive a call.
 */
package com.gallerex.control.ChartView.Axis;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.RectF;

import com.gallerex.common.CommonUtils;
import com.gallerex.control.ChartView.FDTChart;

import java.util.List;

/**
 * Y axis that keeps a min/max value pair, draws horizontal grid lines and draws their labels to
 * the left or right of the chart.
 */
public class YAxis extends Axis {
    /**
     * Upper bound of the axis range, read through getMaxValue. In this class it is only set by its
     * initializer.
     */
    protected float m_fMaxValue = 0.0F;
    /**
     * Lower bound of the axis range, read through getMinValue, starting at zero like the maximum.
     */
    protected float m_fMinValue = 0.0F;
    /**
     * Opaque mid-gray used for every label, percent text and the title.
     */
    private static final int TEXT_COLOR = Color.argb(255, 128, 128, 128);

    public float getMinValue() {
        return this.m_fMinValue;
    }

    public float getMaxValue() {
        return this.m_fMaxValue;
    }

    @Override
    public void drawAxis(Canvas canvas, Paint paint) {

        // The chart rectangle is needed below to keep dashed lines off the top and bottom borders.
        RectF chartRectF = m_callback.getChartRectF();
        m_callback.getOriginPointLocation();

        List<Point> arrPointList = m_arrPointList;
        m_callback.isOnlyShowSquareNum();
        // With a null point list no lines are drawn, but the paint is still reset at the end.
        if (arrPointList != null) {

            int count = arrPointList.size();
            for (int i = 0; i < count; ++i) {
                Point point = arrPointList.get(i);

                // The solid zero line is drawn only when lines are enabled and the label text is
                // exactly "0k" or "0". Its Y is stored in m_fy0Value, and with several matching
                // entries the last one wins.
                if (m_bIsShowLine) {
                    if (point.getText().equals("0k") || point.getText().equals("0")) {
                        // A fixed opaque color, no dash effect and 1dp stroke, so the zero line
                        // stands out from the dashed grid.
                        paint.setColor(0xFFD3D8DE);
                        paint.setPathEffect(null);
                        paint.setStrokeWidth(CommonUtils.dpToPx(1.0F));
                        canvas.drawLine(point.getEndX(), point.getEndY(),
                                        point.getStartX(), point.getStartY(), paint);
                        m_fy0Value = point.getEndY();
                    }
                }
                // 画虚线
                if (m_bIsShowCoordinate) {
                    // The paint is reset on every pass because the zero-line branch may have
                    // changed its color, stroke and path effect.
                    paint.reset();
                    paint.setColor(Color.LTGRAY);
                    paint.setStyle(Paint.Style.STROKE);
                    paint.setStrokeWidth(2.0F);
                    paint.setAntiAlias(true);
                    // Dash pattern of 5px on and 5px off, started 5px into the pattern.
                    float[] f = new float[] { 5.0F, 5.0F, 5.0F, 5.0F };
                    PathEffect ef = new DashPathEffect(f, 5);
                    paint.setPathEffect(ef);

                    // Lines lying within one pixel of the top or bottom edge are skipped, so the
                    // border is not overdrawn with dashes. With top 0, a line at Y 0.5 gives 0.5,
                    // which is not greater than 1, so it is skipped.
                    if ((point.getStartY() - chartRectF.top) > 1
                                    && (chartRectF.bottom - point.getStartY()) > 1) {
                        Path path = new Path();
                        path.moveTo(point.getStartX(), point.getStartY());
                        path.lineTo(point.getEndX(), point.getEndY());
                        canvas.drawPath(path, paint);
                    }
                }
            }

        }
        
        // Clears the dash effect and colors set above before the paint goes back to the caller.
        paint.reset();
        paint.setAntiAlias(true);
    }

    /**
     * The selection-aware overload draws nothing for the Y axis.
     */
    @Override
    public void drawAxis(Canvas canvas, int selectIndex, int lineColor, Paint paint) {

    }

    @Override
    public void drawAxisText(Canvas canvas, Paint paint) {

        RectF chartRectF = m_callback.getChartRectF();
        FDTChart.PointLocation mPointLocation = m_callback.getOriginPointLocation();

        List<Point> arrPointList = m_arrPointList;
        boolean bIsOnlyShowSquareNum = m_callback.isOnlyShowSquareNum();
        boolean bIsNeedUpDownSpace = m_callback.isNeedUpDownSpace();

        if (arrPointList != null) {
            int count = arrPointList.size();

            // Every percent slot starts as an empty string, so the drawing loop never hits null
            // even when no percentages are computed.
            String[] percentNum = new String[count];
            for (int i = 0; i < percentNum.length; i++) {
                percentNum[i] = "";
            }
            if (count > 0) {
                // MIDDLEPERCENT fills percentages only for an odd number of labels and a positive
                // previous close. In this mode and BOTTOMPERCENT every label must parse as a
                // float. For example, label "10.5" with close 10 gives 0.5*100/10 = 5, shown as
                // "5.00%".
                if (m_bIsShowPercent == FDTChart.AxisPercentType.MIDDLEPERCENT) {
                    if (count % 2 == 1) {
                        float fYesterdayClosePrice = m_callback.getYesterdayClose();
                        if (fYesterdayClosePrice > 0) {
                            for (int i = 0; i < count; i++) {
                                float num = (Float.parseFloat(m_arrPointList.get(i).getText())
                                                - fYesterdayClosePrice)
                                                * 100 / fYesterdayClosePrice;
                                percentNum[i] = String.format("%.2f", num) + "%";
                            }
                        }
                    }
                } else if (m_bIsShowPercent == FDTChart.AxisPercentType.BOTTOMPERCENT) {
                    float fYesterdayClosePrice = m_callback.getYesterdayClose();
                    if (fYesterdayClosePrice > 0) {
                        for (int i = 0; i < count; i++) {
                            float num = (Float.parseFloat(m_arrPointList.get(i).getText())
                                            - fYesterdayClosePrice)
                                            * 100 / fYesterdayClosePrice;
                            percentNum[i] = String.format("%.2f", num) + "%";
                        }
                    }
                }
            }
            for (int i = 0; i < count; ++i) {
                Point point = arrPointList.get(i);
                paint.reset();

                // When only the square numbers are shown, just the first and last labels are
                // drawn.
                boolean bAxisShow =
                                m_bIsShowAxis && (!bIsOnlyShowSquareNum || i == 0 || i == (count - 1));
                if (bAxisShow) {
                    paint.setAntiAlias(true);
                    paint.setColor(TEXT_COLOR);

                    paint.setTextSize(m_fTextSize);

                    float basePoint = point.getStartY();
                    // Baseline sits below the grid line by half the text size, or by the full size
                    // for the last label. With text size 20 and line Y 100 that gives 110, or 120
                    // for the last label.
                    float tmpHeight = i == (count - 1) ? m_fTextSize : m_fTextSize / 2;
                    basePoint += tmpHeight;

                    // Keeps the baseline inside the chart: too high moves it to top + size + 5,
                    // and below the bottom moves it to bottom - 5.
                    if (basePoint + m_fTextSize < chartRectF.top) {
                        basePoint = chartRectF.top + m_fTextSize + 5;
                    } else if (basePoint > chartRectF.bottom) {
                        basePoint = chartRectF.bottom - 5;
                    }

                    // These placements override the clamp above. In square-number mode the first
                    // label sits 6px above its line and the last sits textSize + 6 below it.
                    if (bIsOnlyShowSquareNum) {
                        if (i == 0) {
                            basePoint = point.getStartY() - 6;
                        } else {
                            if (i == count - 1) {
                                basePoint = point.getStartY() + m_fTextSize + 6;
                            }
                        }
                    } else {
                        // With up/down spacing, both end labels are centred half a text size below
                        // their lines.
                        if (bIsNeedUpDownSpace) {
                            if (i == 0) {
                                basePoint = point.getStartY() + m_fTextSize / 2;
                            } else {
                                if (i == count - 1) {
                                    basePoint = point.getStartY() + m_fTextSize / 2;
                                }
                            }
                        }
                    }

                    // Outer text is centred in the YTextSpace strip beside the chart. On the right
                    // with right 300, space 60 and text width 20, x = 30 - 10 + 300 = 320.
                    if (m_callback.isCoordinateTextOuterY()) {
                        if (mPointLocation == FDTChart.PointLocation.TOPRIGHT) {
                            canvas.drawText(
                                            point.getText(),
                                            m_callback.getYTextSpace()
                                                            / 2f
                                                            - paint.measureText(point.getText())
                                                            / 2f + chartRectF.right, basePoint,
                                            paint);
                        } else if (mPointLocation == FDTChart.PointLocation.BOTTOMRIGHT) {
                            canvas.drawText(
                                            point.getText(),
                                            m_callback.getYTextSpace()
                                                            / 2f
                                                            - paint.measureText(point.getText())
                                                            / 2f + chartRectF.right, basePoint,
                                            paint);
                        } else if (mPointLocation == FDTChart.PointLocation.TOPLEFT) {
                            canvas.drawText(point.getText(), chartRectF.left
                                            - (m_callback.getYTextSpace() + paint.measureText(point
                                                            .getText())) / 2f, basePoint, paint);
                        } else if (mPointLocation == FDTChart.PointLocation.BOTTOMLEFT) {

                            // At bottom-left, text at least as wide as the strip is shrunk to 8dp.
                            // That size also applies to this entry's percent text, since the paint
                            // is only reset at the next entry.
                            if (paint.measureText(point.getText()) >= m_callback.getYTextSpace()) {
                                paint.setTextSize(CommonUtils.dpToPx(8.0F));
                            }
                            canvas.drawText(point.getText(), chartRectF.left
                                            - (m_callback.getYTextSpace() + paint.measureText(point
                                                            .getText())) / 2f, basePoint, paint);
                        }

                    }
                    else {
                        // Inner text is inset from the chart edge by a sixth of the strip width,
                        // or a quarter at bottom-left, and right-aligned on the right side.
                        if (mPointLocation == FDTChart.PointLocation.TOPRIGHT) {
                            canvas.drawText(point.getText(), chartRectF.right
                                            - m_callback.getYTextSpace() / 6f
                                            - paint.measureText(point.getText()), basePoint, paint);
                        } else if (mPointLocation == FDTChart.PointLocation.BOTTOMRIGHT) {
                            canvas.drawText(point.getText(), chartRectF.right
                                            - m_callback.getYTextSpace() / 6f
                                            - paint.measureText(point.getText()), basePoint, paint);
                        } else if (mPointLocation == FDTChart.PointLocation.TOPLEFT) {
                            canvas.drawText(point.getText(),
                                            chartRectF.left + m_callback.getYTextSpace() / 6f,
                                            basePoint, paint);
                        } else if (mPointLocation == FDTChart.PointLocation.BOTTOMLEFT) {

                            canvas.drawText(point.getText(),
                                            chartRectF.left + m_callback.getYTextSpace() / 4f,
                                            basePoint, paint);
                        }
                    }

                    // Percent text is always placed on the right side, whatever the origin
                    // location.
                    if (m_bIsShowPercent != FDTChart.AxisPercentType.NOPERCENT) {
                        if (m_callback.isCoordinateTextOuterY()) {
                            canvas.drawText(
                                            percentNum[i],
                                            chartRectF.right
                                                            + m_callback.getYTextSpace()
                                                            / 2f
                                                            - paint.measureText(percentNum[i])
                                                            / 2f, basePoint, paint);

                        } else {
                            // Inside the chart, the percent text is right-aligned a quarter strip
                            // width in from the right edge.
                            canvas.drawText(percentNum[i], chartRectF.right
                                            - paint.measureText(percentNum[i])
                                            - m_callback.getYTextSpace() / 4f, basePoint, paint);
                        }
                    }

                }
            }
        }

        // 显示标题
        if (m_bShowTitle) {
            // The title is fitted to 90% of the strip width, and its baseline sits one text height
            // below the chart top.
            float fTextSize =
                            CommonUtils.fitTextSize(m_strTitle,
                                            m_callback.getYTextSpace() * 9 / 10f);
            paint.setTextSize(fTextSize);
            paint.setAntiAlias(true);
            paint.setColor(TEXT_COLOR);
            // Title goes in the right strip for right-side origins and the left strip otherwise.
            if (mPointLocation == FDTChart.PointLocation.TOPRIGHT
                            || mPointLocation == FDTChart.PointLocation.BOTTOMRIGHT) {
                canvas.drawText(m_strTitle, chartRectF.right + m_callback.getYTextSpace()
                                / 2f - paint.measureText(m_strTitle) / 2f, fTextSize
                                + chartRectF.top, paint);
            } else {
                canvas.drawText(m_strTitle, chartRectF.left - (m_callback.getYTextSpace() + paint
                                .measureText(m_strTitle)) / 2f, fTextSize + chartRectF.top, paint);
            }
        }
    }

}
