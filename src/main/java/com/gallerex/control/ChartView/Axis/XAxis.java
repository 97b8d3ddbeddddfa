/*
 * Draws a chart's X axis from its list of Point ticks onto an Android Canvas. For each tick it can
 * draw a dashed gridline from the start to the end coordinates, then a label centered on the
 * tick's start X. Labels are clamped inside the chart rectangle and skipped when they would
 * overlap the label drawn before them. They sit above or below the chart depending on where the
 * callback places the origin. One drawAxis draws a window of ticks in black; the other draws all
 * ticks in gray and hides the outer gridlines for daily charts.
 */
package com.gallerex.control.ChartView.Axis;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.RectF;

import com.gallerex.control.ChartView.FDTChart;
import com.gallerex.control.ChartView.Layer.Layer.ChartTypeEnum;

import java.util.List;

public class XAxis extends Axis {
    /**
     * This is the opaque gray used for labels by the drawAxis that draws every tick.
     */
    private static final int TEXT_COLOR = 0xFF808080;

    public XAxis() {
        super();

    }

    /**
     * Only ticks from start up to start plus count are drawn, clipped to the list size, so a count
     * past the end stops at the last tick.
     */
    @Override
    public void drawAxis(Canvas f_soCanvas, int start, int count, Paint f_soPaint) {

        RectF f_fChartRect = m_callback.getChartRectF();


        FDTChart.PointLocation originPointLocation = m_callback.getOriginPointLocation();
        if (m_arrPointList != null) {
            Point f_soPoint = null;

            int f_nTempLength = Math.min(start + count, m_arrPointList.size());
            // This holds the right edge of the last drawn label; it starts far left of the chart
            // so the first label passes the overlap test.
            float f_fLastTextStartPointX = -1000.0f;
            for (int i = start; i < f_nTempLength; ++i) {
                f_soPoint = m_arrPointList.get(i);
                if (this.m_bIsShowCoordinate) {
                    // The shared paint is reset before each use because the gridline's dash effect
                    // and stroke style would otherwise carry into the text.
                    f_soPaint.reset();
                    f_soPaint.setColor(Color.LTGRAY);
                    f_soPaint.setStyle(Style.STROKE);
                    f_soPaint.setStrokeWidth(2);
                    f_soPaint.setAntiAlias(true);
                    f_soPaint.setPathEffect(new DashPathEffect(new float[]{5, 5, 5, 5}, 5));
                    Path f_soPath = new Path();
                    f_soPath.moveTo(f_soPoint.getStartX(), f_soPoint.getStartY());
                    f_soPath.lineTo(f_soPoint.getEndX(), f_soPoint.getEndY());

                    f_soCanvas.drawPath(f_soPath, f_soPaint);
                }

                f_soPaint.reset();
                if (m_bIsShowAxis) {
                    f_soPaint.setAntiAlias(true);
                    f_soPaint.setColor(Color.BLACK);
                    f_soPaint.setTextSize(m_fTextSize);
                    float f_nTextWidth = f_soPaint.measureText(f_soPoint.getText());


                    // The label is centered on the tick, then clamped. A tick at x 10 with width
                    // 40 and left edge 0 starts at -10, moved to 0; a label passing the right edge
                    // is shifted left to end on it.
                    float f_fTextStartPointX = f_soPoint.getStartX() - f_nTextWidth / 2.0f;
                    f_fTextStartPointX = f_fTextStartPointX >= m_callback.getChartRectF().left ? f_fTextStartPointX : m_callback.getChartRectF().left;
                    if ((f_fTextStartPointX + f_nTextWidth) > (m_callback
                            .getChartRectF().right))
                        f_fTextStartPointX = m_callback.getChartRectF().right
                                - f_nTextWidth;
                    // skip labels that would overlap the previously drawn one
                    if (f_fTextStartPointX > f_fLastTextStartPointX) {
                        // Storing the right edge means a later label must start strictly after it;
                        // a label ending at 120 hides the next one starting at 110.
                        f_fLastTextStartPointX = f_fTextStartPointX + f_nTextWidth;
                        // The baseline centers the text in the X text band. Above the chart, a
                        // band of 30 and size 20 put the baseline 5 above the top. Below, when the
                        // origin is at the bottom, the baseline goes at bottom plus 25.
                        if ((originPointLocation != FDTChart.PointLocation.BOTTOMLEFT) &&
                                (originPointLocation != FDTChart.PointLocation.BOTTOMRIGHT))
                            f_soCanvas.drawText(f_soPoint.getText(), f_fTextStartPointX, f_fChartRect.top - (m_callback.getXTextSpace() - m_fTextSize) / 2.0f, f_soPaint);
                        else
                            f_soCanvas.drawText(f_soPoint.getText(), f_fTextStartPointX, f_fChartRect.bottom + (m_callback.getXTextSpace() + m_fTextSize) / 2.0f, f_soPaint);

                    }
                }
            }
        }

    }

    @Override
    public void drawAxis(Canvas f_soCanvas, Paint f_soPaint) {

        RectF f_fChartRect = m_callback.getChartRectF();
        FDTChart.PointLocation originPointLocation = m_callback.getOriginPointLocation();

        List<Point> f_arrPointList = this.m_arrPointList;
        ChartTypeEnum charTypeEnum = m_callback.getCharTypeEnum();

        if (m_arrPointList != null) {
            Point f_soPoint = null;

            float f_fLastTextStartPointX = -1000.0f;
            int MaxValue = m_arrPointList.size();
            for (int i = 0; i < MaxValue; ++i) {
                f_soPoint = m_arrPointList.get(i);
                boolean f_bShowCoordinate = this.m_bIsShowCoordinate;
                // Daily charts hide the gridlines of the first and last ticks, while their labels
                // are still drawn.
                if ((charTypeEnum == ChartTypeEnum.DAILY || charTypeEnum == ChartTypeEnum.DAILYBAR)
                        && (i == 0 || i == MaxValue - 1))
                    f_bShowCoordinate = false;

                if (f_bShowCoordinate) {
                    // The paint is reset here as in the windowed variant, so the dash effect set
                    // for the gridline does not reach the label text.
                    f_soPaint.reset();
                    f_soPaint.setColor(Color.LTGRAY);
                    f_soPaint.setStyle(Style.STROKE);
                    f_soPaint.setStrokeWidth(2);
                    f_soPaint.setAntiAlias(true);
                    f_soPaint.setPathEffect(new DashPathEffect(new float[]{5, 5, 5, 5}, 5));
                    Path f_soPath = new Path();
                    f_soPath.moveTo(f_soPoint.getStartX(), f_soPoint.getStartY());
                    f_soPath.lineTo(f_soPoint.getEndX(), f_soPoint.getEndY());
                    f_soCanvas.drawPath(f_soPath, f_soPaint);
                }

                f_soPaint.reset();
                if (m_bIsShowAxis) {
                    f_soPaint.setAntiAlias(true);
                    f_soPaint.setColor(TEXT_COLOR);
                    f_soPaint.setTextSize(m_fTextSize);
                    float f_nTextWidth = f_soPaint.measureText(f_soPoint.getText());


                    float f_fTextStartPointX = f_soPoint.getStartX() - f_nTextWidth / 2.0f;
                    // Clamping and right-edge shifting work as in the windowed variant, keeping
                    // each label inside the chart rectangle when it is narrower than the chart.
                    f_fTextStartPointX = f_fTextStartPointX >= m_callback.getChartRectF().left ? f_fTextStartPointX : m_callback.getChartRectF().left;
                    if ((f_fTextStartPointX + f_nTextWidth) > (m_callback
                            .getChartRectF().right))
                        f_fTextStartPointX = m_callback.getChartRectF().right
                                - f_nTextWidth;
                    // skip labels that would overlap the previously drawn one
                    if (f_fTextStartPointX > f_fLastTextStartPointX) {
                        f_fLastTextStartPointX = f_fTextStartPointX + f_nTextWidth;
                        if ((originPointLocation != FDTChart.PointLocation.BOTTOMLEFT) &&
                                (originPointLocation != FDTChart.PointLocation.BOTTOMRIGHT))
                            f_soCanvas.drawText(f_soPoint.getText(), f_fTextStartPointX, f_fChartRect.top - (m_callback.getXTextSpace() - m_fTextSize) / 2.0f, f_soPaint);
                        else
                            f_soCanvas.drawText(f_soPoint.getText(), f_fTextStartPointX, f_fChartRect.bottom + (m_callback.getXTextSpace() + m_fTextSize) / 2.0f, f_soPaint);

                    }
                }
            }
        }
    }

    @Override
    public void drawAxisText(Canvas f_soCanvas, Paint f_soPaint) {


    }

}
