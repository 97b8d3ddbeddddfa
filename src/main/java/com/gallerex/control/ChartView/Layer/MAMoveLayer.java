/*
 * Computes 5-, 10- and 20-period simple moving averages of the candle closes with TA-Lib and draws
 * them as three colored polylines over the visible candle window, plus a row of MA5/MA10/MA20
 * labels. onCalculateData must run before onDrawLayer, because it fills tMAList and the begin
 * indexes that the drawing reads. Each ChartCandle in tMAList is reused as a holder for three
 * values: open carries the 5-period average, high the 10-period one and close the 20-period one.
 * onDrawLayer stores the averages under the crosshair and at the last visible candle in string
 * fields, which drawFloatIndicatorText later shows.
 */
package com.gallerex.control.ChartView.Layer;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.text.TextUtils;

import com.tictactec.ta.lib.MInteger;
import com.tictactec.ta.lib.RetCode;
import com.tictactec.ta.lib.Core;
import com.gallerex.app.BaseApplication;
import com.gallerex.common.CommonUtils;
import com.gallerex.control.ChartView.Axis.Coordinate;
import com.gallerex.control.ChartView.Axis.MoveCoordinate;
import com.gallerex.control.ChartView.FDTChart;
import com.gallerex.core.manager.data.quote.ChartCandle;
import com.gallerex.core.manager.resource.ResourceCache;

import java.util.ArrayList;
import java.util.List;
import com.gallerex.control.ChartView.Layer.Layer.ChartTypeEnum;

class MAMoveLayer extends BasicLayer {

    /**
     * Averages at the crosshair column, set in onDrawLayer when the pointer falls within half an
     * interval of a candle; they are shown when drawFloatIndicatorText gets isCross true.
     */
    private String m_ma1, m_ma2, m_ma3;
    /**
     * ARGB line and label colors for the 5-, 10- and 20-period averages, in that order.
     */
    private int m_color1 = 0xffff72a5, m_color2 = 0xffffa200, m_color3 = 0xff4a86ea;
    /**
     * Averages of the last candle in the visible window, shown when no crosshair is active.
     */
    private String m_lastMa1, m_lastMa2, m_lastMa3;
    /**
     * Marker compared against candle fields to skip missing values; Double.MIN_VALUE is the
     * smallest positive double, not a negative number.
     */
    protected final double m_dbNone = Double.MIN_VALUE;
    /**
     * One entry per input candle at the same index; entries before an average's first computed
     * index hold 0 in that field. Null until onCalculateData runs.
     */
    List<ChartCandle> tMAList;
    private final int mPeriod1 = 5, mPeriod2 = 10, mPeriod3 = 20;
    /**
     * First candle index with a computed average for each period, as reported by TA-Lib; each
     * line's segments start only after its index.
     */
    private int beginIdx1, beginIdx2, beginIdx3;

    public MAMoveLayer() {

    }

    @Override
    public ChartTypeEnum getLayerTypeEnum() {
        return ChartTypeEnum.MAMoveLine;
    }

    /**
     * Used only as a guard that stops drawing when it exceeds the list size; with 0 the guard
     * never trips for a non-empty list.
     */
    protected int getDataStartIndex() {
        return 0;
    }

    @Override
    public Coordinate createCoordinate() {
        return new MoveCoordinate();
    }

    /**
     * Rebuilds tMAList from the callback's current candles on each call and always returns true,
     * even when a TA-Lib call fails; in that case tMAList stays empty and the begin indexes keep
     * their previous values.
     */
    @Override
    public boolean onCalculateData() {
        List<ChartCandle> candles = m_callback.getCandleDataList();
        int length = candles.size();
        tMAList = new ArrayList<ChartCandle>();
        // TA-Lib takes a primitive array, so the closes are copied out first.
        double[] closeArr = new double[length];
        for (int i = 0; i < length; i++) {
            closeArr[i] = candles.get(i).getClose();
        }
        // Output arrays are sized to the full input, but TA-Lib writes results packed from index
        // 0, not aligned with the input candles.
        double[] m5OutRealArray = new double[length];
        double[] m10OutRealArray = new double[length];
        double[] m20OutRealArray = new double[length];
        MInteger outBeginIdx5 = new MInteger();
        MInteger outNBElement5 = new MInteger();
        MInteger outBeginIdx10 = new MInteger();
        MInteger outNBElement10 = new MInteger();
        MInteger outBeginIdx20 = new MInteger();
        MInteger outNBElement20 = new MInteger();
        Core taLib = FDTChart.getTaLib();
        // Each call covers the whole range 0..length-1. For a 5-period SMA over 30 closes, TA-Lib
        // reports begin index 4 and 26 values, since the first average needs five closes.
        RetCode c5 = taLib.sma(0, closeArr.length - 1, closeArr, mPeriod1, outBeginIdx5,
                outNBElement5, m5OutRealArray);
        RetCode c10 = taLib.sma(0, closeArr.length - 1, closeArr, mPeriod2, outBeginIdx10,
                outNBElement10, m10OutRealArray);
        RetCode c20 = taLib.sma(0, closeArr.length - 1, closeArr, mPeriod3, outBeginIdx20,
                outNBElement20, m20OutRealArray);
        if (c5 == RetCode.Success && c10 == RetCode.Success && c20 == RetCode.Success) {
            if (length > 0) {
                // Separate cursors walk the packed outputs: with begin index 4, candle 4 reads
                // output 0, candle 5 reads output 1, and so on.
                int m10idx = 0, m20idx = 0, m5idx = 0;
                for (int i = 0; i < length; i++) {
                    ChartCandle can = new ChartCandle();
                    // Before the begin index there is no average, so 0 is stored; onDrawLayer
                    // treats open == 0 as a candle to skip.
                    if (i >= outBeginIdx5.value) {
                        can.setOpen(m5OutRealArray[m5idx]);
                        m5idx++;
                    } else {
                        can.setOpen(0);
                    }
                    if (i >= outBeginIdx10.value) {
                        can.setHigh(m10OutRealArray[m10idx]);
                        m10idx++;
                    } else {
                        can.setHigh(0);
                    }
                    if (i >= outBeginIdx20.value) {
                        can.setClose(m20OutRealArray[m20idx]);
                        m20idx++;
                    } else {
                        can.setClose(0);
                    }
                    tMAList.add(can);
                }
                beginIdx1 = outBeginIdx5.value;
                beginIdx2 = outBeginIdx10.value;
                beginIdx3 = outBeginIdx20.value;
            }
        }
        return true;
    }

    /**
     * Maps each average to screen y as bottom - (value - min) * height / (max - min) and joins
     * consecutive kept candles with segments. With bottom 400, top 100 and range 10..20, an
     * average of 15 lands at 400 - 5 * 300 / 10 = 250.
     */
    @Override
    public void onDrawLayer(Canvas canvas, Paint paint, Point point) {
        Coordinate axis = m_callback.getCoordinate();
        List<ChartCandle> list = tMAList;
        // At a scale of 0.25 or below no segments are drawn, but points are still tracked and
        // crosshair values are still updated.
        float dScale = axis.getScaleFactor();
        if (list != null && list.size() > 0) {
            int size = list.size();
            float xStartPos = axis.getXFirstPosition();
            float xInterval = axis.getXInterval();
            float yStartPos = axis.getLayerRectF().bottom;

            float maxValue = axis.getMaxValue();
            float minValue = axis.getMinValue();
            float coeyValue = maxValue - minValue;
            float yValueHeight = axis.getLayerRectF().bottom - axis.getLayerRectF().top;
            float startYData = 0.0f;
            float endYData = 0.0f;
            float startXData = 0.0f;
            float endXData = 0.0f;
            float startAvgY = 0.0f;
            float startAvgX = 0.0f;
            paint.setAntiAlias(true);
            boolean isFirst = false;

            float startPos = yStartPos;

            int evenColor = ResourceCache.getColor(BaseApplication.getInstance(), "sys_even");
            int dataStartIndex = getDataStartIndex();
            int moveStartIndex = getMoveStartIndex();
            // The visible window is [moveStartIndex, endIndex), clipped to the list size; drawing
            // all data widens it to the whole list.
            int displayCount = m_callback.getDisplayCount();
            int endIndex = Math.min(moveStartIndex + displayCount, size);
            if (m_callback.isDrawAllData()) {
                endIndex = size;
                dataStartIndex = 0;
                moveStartIndex = 0;
            }
            if (dataStartIndex > size) {
                return;
            }
            for (int i = moveStartIndex; i < endIndex; i++) {
                ChartCandle data = list.get(i);
                float value1 = (float) data.getOpen();
                float value2 = (float) data.getClose();
                float value3 = (float) data.getHigh();
                // Candles before the 5-period start carry 0 in open and are skipped entirely, so
                // the first drawn point is at beginIdx1 (4 for a 5-period average).
                if (data.getOpen() == 0 || data.getClose() == m_dbNone || data.getHigh() == m_dbNone
                        || data.getOpen() == m_dbNone) {
                    continue;
                }
                paint.setStrokeWidth(2);

                // All three points share one x per candle; subtracting moveStartIndex puts the
                // first visible candle at xStartPos.
                float now_startXData = xStartPos + ((float) (i - moveStartIndex)) * xInterval;
                float now_startYData = (startPos - (value1 - minValue) * yValueHeight
                        / coeyValue);
                float now_endXData = xStartPos + ((float) (i - moveStartIndex)) * xInterval;
                float now_endYData = (startPos - (value2 - minValue) * yValueHeight
                        / coeyValue);
                float now_StartAvgX = xStartPos + ((float) (i - moveStartIndex)) * xInterval;
                float now_StartAvgY = (startPos - (value3 - minValue) * yValueHeight / coeyValue);

                // The pointer picks the candle whose column, half an interval on either side of
                // its x, contains point.x. The labels reorder the fields: open is MA5, high is
                // MA10, close is MA20.
                if (now_startXData - xInterval / 2 <= point.x
                        && point.x < now_startXData + xInterval / 2) {
                    float highlightValue = minValue + (startPos - point.y) * coeyValue
                            / yValueHeight;
                    m_ma1 = String.format("%.2f", value1);
                    m_ma2 = String.format("%.2f", value3);
                    m_ma3 = String.format("%.2f", value2);

                }
                // The first kept candle only seeds the previous-point coordinates; segments start
                // from the second one.
                if (isFirst) {
                    if (dScale > 0.25) {
                        RectF rect = axis.getLayerRectF();
                        // A segment needs both ends computed, so each line starts at the candle
                        // after its begin index. For example, when beginIdx2 is 9, the first
                        // 10-period segment joins candles 9 and 10.
                        if (i > beginIdx1) {
                            paint.setColor(m_color1);
                            drawLine(canvas, paint, now_startYData, startYData, now_startXData,
                                    startXData, 1, rect);
                        }
                        if (i > beginIdx2) {
                            paint.setColor(m_color2);
                            drawLine(canvas, paint, now_StartAvgY, startAvgY, now_StartAvgX,
                                    startAvgX, 1, rect);
                        }
                        if (i > beginIdx3) {
                            paint.setColor(m_color3);
                            drawLine(canvas, paint, now_endYData, endYData, now_endXData, endXData,
                                    1, rect);
                        }
                    }
                } else {
                    isFirst = true;
                }

                // Candles flagged forwardAdjusted get a dot of radius 4 on the 5-period line.
                if (list.get(i).forwardAdjusted) {
                    paint.setColor(evenColor);
                    canvas.drawCircle(now_startXData, now_startYData, 2 * 2, paint);
                }

                // Previous-point values are updated even when no segment was drawn, so the next
                // segment always starts at the last kept candle.
                startXData = now_startXData;
                startYData = now_startYData;
                endXData = now_endXData;
                endYData = now_endYData;
                startAvgX = now_StartAvgX;
                startAvgY = now_StartAvgY;
            }

            // The last window entry supplies the default labels whether or not its averages were
            // computed; a field before its begin index formats as 0.00.
            ChartCandle endItem = list.get(endIndex - 1);
            if (endItem != null) {
                m_lastMa1 = String.format("%.2f", endItem.getOpen());
                m_lastMa2 = String.format("%.2f", endItem.getHigh());
                m_lastMa3 = String.format("%.2f", endItem.getClose());
            }
        }
    }

    // Draws a segment between two points; when one end lies outside the layer,
    // the segment is cut at the layer's top or bottom edge.
    private void drawLine(Canvas canvas, Paint paint, float preY, float globalPreY, float preX,
            float globalPreX, int iOffset, RectF rect) {
        // Each flag is true when that end lies more than iOffset pixels above the top or below the
        // bottom. preY and preX are the current point, and globalPreY and globalPreX are the
        // previous one.
        boolean isPreInTop = (rect.top - iOffset <= globalPreY) ? false : true;
        boolean isPreInBottom = (rect.bottom + iOffset >= globalPreY) ? false : true;
        boolean isAfterInTop = (rect.top - iOffset <= preY) ? false : true;
        boolean isAfterInBottom = (rect.bottom + iOffset >= preY) ? false : true;

        if (!isPreInTop && !isPreInBottom && !isAfterInTop && !isAfterInBottom) {
            canvas.drawLine(globalPreX, globalPreY, preX, preY, paint);
        } else {
            // When only one end is outside, the cut x comes from linear interpolation at the
            // crossed edge. With the previous y at 150, the current y at 50 and the top at 100,
            // the fraction is (150 - 100) / (150 - 50) = 0.5, halfway along x. When both ends are
            // outside, no segment is drawn.
            if ((!isPreInTop && !isPreInBottom) && (isAfterInTop || isAfterInBottom)) {
                float y = isAfterInTop ? rect.top : rect.bottom;
                float x = globalPreX + (preX - globalPreX) * getScale(globalPreY, preY, y);
                canvas.drawLine(globalPreX, globalPreY, x, y, paint);
            } else if ((isPreInTop || isPreInBottom)
                    && (!isAfterInTop && !isAfterInBottom)) {
                float y = isPreInTop ? rect.top : rect.bottom;
                float x = globalPreX
                        + (preX - globalPreX) * getScale(globalPreY, preY, y);
                canvas.drawLine(x, y, preX, preY, paint);
            }
        }
    }

    /**
     * Fraction of the way from endY to startY at which the line reaches lineY. It is only called
     * when one end is inside and the other outside, so the two y values differ and the divisor is
     * not zero.
     */
    private float getScale(float endY, float startY, float lineY) {
        return (endY - lineY) / (endY - startY);
    }

    @Override
    public void drawYesterClose(Canvas canvas, Paint paint) {
    }

    /**
     * Lays out the three labels in one row just above the layer, each starting 10 dp after the
     * previous text's measured width; isCross selects crosshair values instead of last-candle
     * values.
     */
    @Override
    public void drawFloatIndicatorText(boolean isCross, Canvas canvas, Paint paint) {
        if (m_callback.needFloatIndicatorText()) {
            String maxMA = "", minMa = "",
                    medianValue = "";
            RectF rect = m_callback.getCoordinate().getLayerRectF();
            float startX = BaseApplication.dpToPx(0);
            float startY = BaseApplication.dpToPx(1);
            float interval = BaseApplication.dpToPx(10);
            if (isCross) {
                maxMA = "MA5:" + m_ma1;
                medianValue = "MA10:" + m_ma2;
                minMa = "MA20:"
                        + m_ma3;
            } else {
                maxMA = "MA5:" + m_lastMa1;
                medianValue = "MA10:" + m_lastMa2;
                minMa = "MA20:" + m_lastMa3;
            }

            // Text size is set before measuring, since measureText depends on it.
            paint.setTextSize(BaseApplication.getInstance().toPixels(BaseApplication.getInstance(), 10));
            float maxVALen = paint.measureText(maxMA);
            float medianVALen = paint.measureText(medianValue);
            paint.setColor(m_color1);
            canvas.drawText(maxMA, rect.left + startX, rect.top - startY, paint);
            paint.setColor(m_color2);
            canvas.drawText(medianValue, rect.left + startX + interval + maxVALen, rect.top
                    - startY, paint);
            paint.setColor(m_color3);
            canvas.drawText(minMa, rect.left + startX + interval + maxVALen + interval
                    + medianVALen, rect.top - startY, paint);

        }
    }

    /**
     * Start of the visible window from the coordinate, or 0 when there is no coordinate.
     */
    protected int getMoveStartIndex() {
        Coordinate axis = m_callback.getCoordinate();
        if (axis != null) {
            return axis.getStartIndex();
        } else {
            return 0;
        }
    }

    /**
     * Returns "" for null or empty text, the number re-formatted to digit places when it parses,
     * and the text unchanged otherwise.
     */
    private String getDigitString(String text, int digit) {
        String result = "";
        if (!TextUtils.isEmpty(text)) {
            result = text;
            try {
                double value = Double.parseDouble(text);
                result = CommonUtils.formatFixed(value, digit);
            } catch (Exception e) {
                // text that is not a number is returned unchanged
            }
        }
        return result;
    }
}
