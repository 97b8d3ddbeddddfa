/*
 * Draws Bollinger Bands over the candlesticks and shows their values as text labels above the
 * layer. onCalculateData computes the bands from closing prices with TA-Lib and packs them into
 * one ChartCandle per input candle: middle band in open, lower band in close, upper band in high.
 * It stores that list in tMAList and hands it to the callback. drawBoll reads tMAList back to draw
 * three colored polylines and to format the band values at the press point and at the last visible
 * candle. drawFloatIndicatorText prints those strings, so onCalculateData must run before drawing,
 * and drawBoll must run before the labels for them to be current.
 */
package com.gallerex.control.ChartView.Layer;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;

import com.tictactec.ta.lib.MInteger;
import com.tictactec.ta.lib.MAType;
import com.tictactec.ta.lib.Core;
import com.gallerex.app.BaseApplication;
import com.gallerex.common.CommonUtils;
import com.gallerex.common.AppSettings;
import com.gallerex.common.preference.PrefCache;
import com.gallerex.control.ChartView.Axis.Coordinate;
import com.gallerex.control.ChartView.FDTChart;
import com.gallerex.core.manager.data.quote.ChartCandle;
import com.gallerex.core.manager.data.quote.QuoteSymbol;
import com.gallerex.core.manager.resource.ResourceCache;

import java.util.ArrayList;
import java.util.List;

class KBarBollMoveLayer extends KBarMoveLayer {
    /**
     * Band period and standard-deviation multiplier; onCalculateData replaces both from the
     * "bollparam" preference list when that list exists.
     */
    private int mPeriod = 20;
    private int mDev = 2;
    /**
     * Band values formatted at the pressed candle, set by drawBoll and shown by drawIndicator when
     * picMove is true.
     */
    private String m_mid = "";
    private String m_up = "";
    private String m_down = "";
    /**
     * Band values of the last visible candle, shown by drawIndicator when picMove is false.
     */
    private String m_lastMid = "";
    private String m_lastUp = "";
    private String m_lastDown = "";
    /**
     * Running x of the next label: drawFloatIndicatorText resets it to the layer's left edge, and
     * each drawIndicator call moves it right.
     */
    private float mTxtXLocation;
    /**
     * Line and label colors for the middle, upper and lower bands, in that order.
     */
    private int m_color1 = 0xffffb100;
    private int m_color2 = 0xfff05d47;
    private int m_color3 = 0xff5897ff;
    /**
     * Input index of the first candle that has band values, as returned by TA-Lib; drawBoll only
     * draws segments that end past it.
     */
    private int beginIdx1;
    private int mNeedDrawIndex;

    public KBarBollMoveLayer() {}

    @Override
    public void onDrawLayer(Canvas canvas, Paint paint, Point press) {
        // The candles are drawn first so the band lines are painted on top of them.
        drawKbar(canvas, paint, press);
        drawBoll(canvas, paint, press);
    }

    private void drawBoll(Canvas canvas, Paint paint, Point pressPoint) {
        Coordinate tCoordinate = m_callback.getCoordinate();
        List<ChartCandle> tList = tMAList;
        float scaleFactor = tCoordinate.getScaleFactor();

        if (tList != null && tList.size() > 0) {
            int tListSize = tList.size();
            float xFirstPosition = tCoordinate.getXFirstPosition();
            float xInterval = tCoordinate.getXInterval();
            float yFirstPosition = tCoordinate.getYFirstPosition();
            float mY_max = tCoordinate.getMaxValue();
            float mY_min = tCoordinate.getMinValue();
            // mm is the value range and hh the pixel height. A value v maps to yFirstPosition - (v
            // - min) * hh / mm, so with yFirst 500, min 100, max 200 and hh 400 the value 150
            // lands at y 300.
            float mm = mY_max - mY_min;
            float hh = tCoordinate.getValueHeight();
            float Up1, Down1 = 0, Up2 = 0, Down2 = 0, Up3 = 0, Down3 = 0;
            float preX = 0;
            boolean preDraw = false;
            paint.setAntiAlias(true);

            int digit = m_callback.getDigit();
            QuoteSymbol tSymbol = m_callback.getCoordinate().tSymBol;
            // Symbols of the FC market show two decimals, whatever digit the callback gives.
            if (tSymbol != null && tSymbol.getProvider().getMarket() == AppSettings.Market.FC)
                digit = 2;

            ResourceCache.getTypeface(BaseApplication.getInstance(), "sys_even");

            int startIndex = getDataStartIndex();
            int beginIndex = getMoveStartIndex();
            // The visible window is the display count from the move start, cut at the list end;
            // drawing all data widens it to the whole list.
            int endIndex = Math.min(beginIndex + m_callback.getDisplayCount(), tListSize);
            if (m_callback.isDrawAllData()) {
                startIndex = beginIndex = 0;
                endIndex = tListSize;
            }

            if (startIndex <= tListSize) {
                for (int i = beginIndex; i < endIndex; i++) {
                    paint.setStrokeWidth(2.0f);

                    ChartCandle candle = tList.get(i);

                    // open, close and high carry the middle, lower and upper bands
                    float bottomValue1 = (float) candle.getOpen();
                    float bottomValue2 = (float) candle.getClose();
                    float bottomValue3 = (float) candle.getHigh();
                    float x = xFirstPosition + (i - beginIndex) * xInterval;

                    // Warm-up candles hold zeros. For them the previous y values are carried
                    // forward, so no segment is drawn to or from a zero value.
                    if (bottomValue1 != 0) {
                        Up1 = yFirstPosition - (bottomValue1 - mY_min) * hh / mm;
                        Up2 = yFirstPosition - (bottomValue3 - mY_min) * hh / mm;
                        Up3 = yFirstPosition - (bottomValue2 - mY_min) * hh / mm;
                        // preDraw becomes true at the first candle with band values, so that point
                        // only starts the lines and the next one draws the first segment.
                        if (preDraw) {
                            if (scaleFactor > 0.25) {
                                RectF tLayerRectF = tCoordinate.getLayerRectF();
                                // Requiring i > beginIdx1 keeps each segment's left end on a
                                // candle that has band values; at scale factors of 0.25 or below
                                // no band lines are drawn at all.
                                if (i > beginIdx1) {
                                    paint.setColor(m_color1);
                                    drawLine(canvas, paint, Up1, Down1, x, preX, tLayerRectF);
                                    paint.setColor(m_color2);
                                    drawLine(canvas, paint, Up2, Down2, x, preX, tLayerRectF);
                                    paint.setColor(m_color3);
                                    drawLine(canvas, paint, Up3, Down3, x, preX, tLayerRectF);
                                }
                            }

                        } else {
                            preDraw = true;
                        }
                    } else {
                        Up1 = Down1;
                        Up2 = Down2;
                        Up3 = Down3;
                    }
                    // A press matches a candle within half an interval either side of its x. A
                    // press right of the last visible candle or left of the first one picks that
                    // edge candle. Upper comes from high and lower from close, matching how
                    // onCalculateData packs them.
                    if ((x - xInterval / 2.0f <= pressPoint.x && pressPoint.x < xInterval / 2.0f + x) || (i == endIndex - 1 && pressPoint.x > xInterval / 2.0f + x) || (i == beginIndex && pressPoint.x < x - xInterval / 2.0f)) {
                        m_mid = CommonUtils.formatFixed(bottomValue1, digit);
                        m_up = CommonUtils.formatFixed(bottomValue3, digit);
                        m_down = CommonUtils.formatFixed(bottomValue2, digit);
                    }
                    // The current points become the left ends of the next segments.
                    Down1 = Up1;
                    Down2 = Up2;
                    Down3 = Up3;
                    preX = x;
                }
                // The last visible candle feeds the labels shown while not pressing; for a warm-up
                // candle these are formatted zeros.
                ChartCandle candle = tList.get(endIndex - 1);
                if (candle != null) {
                    m_lastMid = CommonUtils.formatFixed(candle.getOpen(), digit);
                    m_lastUp = CommonUtils.formatFixed(candle.getHigh(), digit);
                    m_lastDown = CommonUtils.formatFixed(candle.getClose(), digit);
                }
            }
        } else {
            resetIndicatorData();
        }
    }

    /**
     * Draws from the previous point (X2, Y2) to the current one (X1, Y1) with the paint's current
     * color.
     */
    private void drawLine(Canvas canvas, Paint paint, float Y1, float Y2, float X1, float X2, RectF tLayerRectF) {
        canvas.drawLine(X2, Y2, X1, Y1, paint);
    }

    /**
     * Empties both the pressed and the last-candle strings, so the labels show only their names.
     */
    private void resetIndicatorData() {
        String tDash = "";
        m_mid = tDash;
        m_up = tDash;
        m_down = tDash;
        m_lastMid = tDash;
        m_lastUp = tDash;
        m_lastDown = tDash;

    }

    /**
     * Runs TA-Lib bbands over the whole input with a simple moving average and the same multiplier
     * above and below. Results are written from index 0 of each output array and line up with
     * input indexes from the returned begin index; with period 20 and 100 closes the begin index
     * is 19 and 81 values are written.
     */
    public int doBollCalculate(double[] inReal, Core instance, int optInTimePeriod, double optInNbDevUp, double[] outRealMiddleBand, double[] outRealUpperBand, double[] outRealLowerBand) {
        MInteger outBegIdx = new MInteger();
        MInteger outNbElement = new MInteger();
        instance.bbands(0, inReal.length - 1, inReal, optInTimePeriod, optInNbDevUp, optInNbDevUp, MAType.Sma, outBegIdx, outNbElement, outRealUpperBand, outRealMiddleBand, outRealLowerBand);
        return outBegIdx.value;
    }

    @Override
    public void drawFloatIndicatorText(boolean picMove, Canvas c, Paint paint) {
        // draw float text for the BOLL lines
        if (!m_callback.needFloatIndicatorText()) {
            return;
        }

        // The labels show only while the "bollon" preference is 1, which is also its default.
        boolean enable = PrefCache.getInstance().getPrefInt("bollon", "CHART_INDICATOR_PARAM", 1) == 1;
        if (!enable) {
            return;
        }

        List<ChartCandle> tList = m_callback.getCandleDataList();
        // With no candles the strings are emptied, but the labels are still drawn with their names
        // alone.
        if (tList == null || tList.size() == 0) {
            resetIndicatorData();
        }

        Coordinate tCoordinate = m_callback.getCoordinate();
        RectF tempRecF = tCoordinate.getLayerRectF();
        RectF tChartRectF = tCoordinate.getChartRectF();

        float left = BaseApplication.dpToPx(0);
        float top = BaseApplication.dpToPx(2);
        float span = BaseApplication.dpToPx(10);

        paint.reset();
        paint.setTextSize(BaseApplication.getInstance().toPixels(BaseApplication.getInstance(), 10.0f));
        paint.setAntiAlias(true);
        float mTxtSize = BaseApplication.getInstance().toPixels(BaseApplication.getInstance(), 10.0f);
        mTxtXLocation = left + tempRecF.left;
        // dy centers the text in the gap between the chart top and the layer top; when the gap is
        // smaller than the text, dy is clamped to 0 so the text sits just above the layer.
        float space = tempRecF.top - tChartRectF.top - mTxtSize;
        float dy = space / 2;
        if (dy < 0) {
            dy = 0;
        }

        // The order matters: each call draws at mTxtXLocation and then moves it right by the text
        // width plus the 10 dp span.
        drawIndicator("MID", m_mid, m_lastMid, m_color1, picMove, c, paint, tempRecF, span, dy);
        drawIndicator("UP", m_up, m_lastUp, m_color2, picMove, c, paint, tempRecF, span, dy);
        drawIndicator("DOWN", m_down, m_lastDown, m_color3, picMove, c, paint, tempRecF, span, dy);
    }

    /**
     * Draws "name value" using the pressed value when picMove is true and the last-candle value
     * otherwise, with the baseline at recF.top minus dy minus 5 px.
     */
    public void drawIndicator(String hd, String m, String f, int txtColor, boolean picMove, Canvas c, Paint paint, RectF recF, float delta, float dy) {
        String currentPrefix = String.format("%s %s", hd, m);
        String fixPrefix = String.format("%s %s", hd, f);

        String txt = picMove ? currentPrefix : fixPrefix;
        float wx = paint.measureText(txt);
        paint.setColor(txtColor);
        c.drawText(txt, mTxtXLocation, recF.top - dy - 5, paint);
        mTxtXLocation = mTxtXLocation + wx + delta;
    }

    @Override
    public boolean onCalculateData() {
        // When disabled, the band list is dropped, null is passed to the callback, and true is
        // still returned.
        boolean enable = PrefCache.getInstance().getPrefInt("bollon", "CHART_INDICATOR_PARAM", 1) == 1;
        if (!enable) {
            tMAList = null;
            m_callback.setAdditionData(tMAList);
            return true;
        }

        // The list needs at least two entries: the period first, then the multiplier.
        List<String> paramList = PrefCache.getInstance().getStringList("bollparam", "CHART_INDICATOR_PARAM");
        if (paramList != null) {
            mPeriod = CommonUtils.parseIntSafe(paramList.get(0));
            mDev = CommonUtils.parseIntSafe(paramList.get(1));
        }

        beginIdx1 = Integer.MAX_VALUE;

        List<ChartCandle> tList = m_callback.getCandleDataList();
        final int size = tList.size();
        // Bands are computed from closing prices only.
        double[] closePriceArray = new double[size];
        tMAList = new ArrayList<ChartCandle>();
        for (int i = 0; i < size; i++) {
            closePriceArray[i] = tList.get(i).getClose();
        }

        Core instance = FDTChart.getTaLib();

        double[] outRealMiddle = new double[size];
        double[] outRealUpper = new double[size];
        double[] outRealLower = new double[size];

        beginIdx1 = doBollCalculate(closePriceArray, instance, mPeriod, mDev, outRealMiddle, outRealUpper, outRealLower);

        // Each input candle gets one output candle, so tMAList lines up index for index with the
        // candle list.
        if (size > 0) {
            int tempIdx = 0;
            for (int i = 0; i < size; i++) {
                ChartCandle candle = new ChartCandle();
                // max and min track only the lower and upper bands and become the candle's forward
                // high and low. Warm-up candles keep the starting values Double.MIN_VALUE and
                // Double.MAX_VALUE.
                double max = Double.MIN_VALUE;
                double min = Double.MAX_VALUE;
                // tempIdx walks the TA-Lib outputs from 0, while i walks the candles from
                // beginIdx1 onward.
                if (i >= beginIdx1) {
                    // middle band as open, lower band as close, upper band as high
                    double current = outRealMiddle[tempIdx];
                    candle.setOpen(current);
                    current = outRealLower[tempIdx];
                    candle.setClose(current);
                    if (current > max) {
                        max = current;
                    }
                    if (current < min) {
                        min = current;
                    }
                    current = outRealUpper[tempIdx];
                    candle.setHigh(current);
                    if (current > max) {
                        max = current;
                    }
                    if (current < min) {
                        min = current;
                    }
                    tempIdx = tempIdx + 1;
                } else {
                    // Zero bands mark warm-up candles; drawBoll recognizes them by their zero open
                    // value.
                    candle.setOpen(0);
                    candle.setClose(0);
                    candle.setHigh(0);
                }
                candle.setForwardHigh(max);
                candle.setForwardLow(min);
                tMAList.add(candle);
            }
            // The callback receives the new list only when there is at least one candle.
            m_callback.setAdditionData(tMAList);
        }

        return true;
    }
}
