/*
 * Computes up to seven simple moving averages of candle closes, draws them as coloured polylines
 * over the candle chart, and draws a row of "MA<period> value" labels above the plot.
 * onCalculateData reads an on/off flag and the seven periods from PrefCache, runs TA-Lib SMA for
 * each usable period, and builds a parallel ChartCandle list in tMAList that it also hands to the
 * callback. onDrawLayer calls drawKbar and then drawMa, which walks the visible slice of tMAList,
 * joins successive non-zero values of each average, and stores formatted values for the touched
 * candle and the last visible candle. drawFloatIndicatorText lays those strings out in one or two
 * rows, so it shows whatever the latest drawMa pass stored.
 */
package com.gallerex.control.ChartView.Layer;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;

import com.gallerex.app.BaseApplication;
import com.gallerex.common.CommonUtils;
import com.gallerex.common.AppSettings;
import com.gallerex.common.preference.PrefCache;
import com.gallerex.control.ChartView.Axis.Coordinate;
import com.gallerex.control.ChartView.FDTChart;
import com.gallerex.core.manager.data.quote.ChartCandle;
import com.gallerex.core.manager.data.quote.QuoteSymbol;
import com.gallerex.core.manager.resource.ResourceCache;
import com.gallerex.forex.ForexApplication;
import com.tictactec.ta.lib.MInteger;
import com.tictactec.ta.lib.Core;

import java.util.ArrayList;
import java.util.List;

/**
 * Adds moving-average lines on top of the drawing inherited from KBarMoveLayer. Each average keeps
 * its state in its own set of fields, numbered 1 to 7 in the field names.
 */
class KBarMaMoveLayer extends KBarMoveLayer {

    /**
     * Periods of the seven averages, where 0 switches a slot off. onCalculateData overwrites all
     * seven from the "maparam" preference list whenever that list exists.
     */
    private int mPeriod1 = 5;
    private int mPeriod2 = 10;
    private int mPeriod3 = 20;
    private int mPeriod4 = 0;
    private int mPeriod5 = 0;
    private int mPeriod6 = 0;
    private int mPeriod7 = 0;
    /**
     * Candle index of each average's first value, as returned by doMaCalculate. Integer.MAX_VALUE
     * marks a slot that was not computed, so the i >= beginIdx and i > beginIdx tests never pass
     * for it.
     */
    private int beginIdx1;
    private int beginIdx2;
    private int beginIdx3;
    private int beginIdx4;
    private int beginIdx5;
    private int beginIdx6;
    private int beginIdx7;

    /**
     * Formatted values of each average at the touched candle, shown when clickState is true.
     * drawMa fills them and resetIndicatorData clears them.
     */
    private String m_ma1 = "";
    private String m_ma2 = "";
    private String m_ma3 = "";
    private String m_ma4 = "";
    private String m_ma5 = "";
    private String m_ma6 = "";
    private String m_ma7 = "";
    /**
     * Formatted values of each average at the last visible candle, shown when nothing is touched.
     */
    private String m_lastMa1 = "";
    private String m_lastMa2 = "";
    private String m_lastMa3 = "";
    private String m_lastMa4 = "";
    private String m_lastMa5 = "";
    private String m_lastMa6 = "";
    private String m_lastMa7 = "";

    /**
     * ARGB colour of each average, used for both its line in drawMa and its label in
     * drawIndicator.
     */
    private int m_color1 = 0xFF3898FF;
    private int m_color2 = 0xFFFF72A5;
    private int m_color3 = 0xFFFFA200;
    private int m_color4 = 0xFF5634FF;
    private int m_color5 = 0xFF2CB9E9;
    private int m_color6 = 0xFF3CD693;
    private int m_color7 = 0xFFFF424A;

    /**
     * Cursor for one label pass. mNeedDrawIndex counts the labels already drawn, with zero-period
     * slots not counted, and mTxtXLocation is the x where the next label starts.
     */
    private int mNeedDrawIndex;
    private float mTxtXLocation;
    /**
     * Orientation read once at the start of each label pass, so every label in that pass uses the
     * same layout.
     */
    private boolean mIsPortrait;
    /**
     * Number of non-zero periods, set in onCalculateData. More than four in portrait puts the
     * labels on two rows.
     */
    private int validPeriodCount;

    public KBarMaMoveLayer() {
    }

    /**
     * Draws the segment from the previous point (x0, y0) to the current point (x1, y1). Callers
     * pass the current coordinates before the previous ones.
     */
    private void drawLine(Canvas canvas, Paint pnt, float y1, float y0, float x1, float x0, RectF rectF) {
        canvas.drawLine(x0, y0, x1, y1, pnt);
    }

    /**
     * For each candle in [begin, end) this maps every non-zero average value to a y, and joins it
     * to that average's previous point once one exists. A zero value leaves the last y in place,
     * so the next non-zero value is joined from that old y but from the previous candle's x.
     */
    private void drawMa(Canvas canvas, Paint pnt, Point ptCross) {

        Coordinate axis = m_callback.getCoordinate();
        List<ChartCandle> dataList = tMAList;
        float scaleFactor = axis.getScaleFactor();

        // No computed averages: the switch being off leaves tMAList null. The label strings are
        // cleared in that case so no old values are shown.
        if (dataList == null || dataList.size() <= 0) {
            resetIndicatorData();
            return;
        }

        final int dataCount = dataList.size();

        final float fXLocation = axis.getXFirstPosition();
        final float fCandleWidth = axis.getXInterval();
        final float yRaw = axis.getYFirstPosition();
        final float fMaxPrice = axis.getMaxValue();
        final float fMinPrice = axis.getMinValue();
        // Price span of the axis, which maps a price onto the pixel height fPriceHeightPerPixel.
        final float fPriceAura = fMaxPrice - fMinPrice;
        final float fPriceHeightPerPixel = axis.getValueHeight();

        // last drawn y of each average line
        float y1 = 0, y2 = 0, y3 = 0, y4 = 0, y5 = 0, y6 = 0, y7 = 0;

        boolean y1Init = false;
        boolean y2Init = false;
        boolean y3Init = false;
        boolean y4Init = false;
        boolean y5Init = false;
        boolean y6Init = false;
        boolean y7Init = false;

        pnt.setAntiAlias(true);

        int nDigit = m_callback.getDigit();

        // If the symbol's provider market is AppSettings.Market.FC, values are shown with two
        // decimals instead of the callback's digit count.
        QuoteSymbol symbol = m_callback.getCoordinate().tSymBol;
        if (symbol != null) {
            if (symbol.getProvider().getMarket() == AppSettings.Market.FC) {
                nDigit = 2;
            }
        }

        // Colour of the dots that mark candles flagged forwardAdjusted.
        int evenColor = ResourceCache.getColor(BaseApplication.getInstance(), "sys_even");

        // get index & count
        int nDataStartIndex = getDataStartIndex();
        // The visible slice starts at the move start index and covers at most getDisplayCount
        // candles, clamped to the list size. isDrawAllData widens it to the whole list.
        int nBeginDataIndex = getMoveStartIndex();
        int nEndDataIndex = Math.min(m_callback.getDisplayCount() + nBeginDataIndex, dataCount);
        if (m_callback.isDrawAllData()) {
            nDataStartIndex = 0;
            nBeginDataIndex = 0;
            nEndDataIndex = dataCount;
        }

        // nDataStartIndex only decides whether the loop runs at all; the loop bounds come from
        // nBeginDataIndex and nEndDataIndex.
        if (nDataStartIndex <= dataCount) {
            float x0 = 0.0f;
            for (int i = nBeginDataIndex; i < nEndDataIndex; i++) {
                pnt.setStrokeWidth(2.0f);

                ChartCandle ma = dataList.get(i);

                float ma1Price = (float) ma.getMa1();
                // the second average is kept in the close slot
                float ma2Price = (float) ma.getClose();
                float ma3Price = (float) ma.getMa3();
                float ma4Price = (float) ma.getMa4();
                float ma5Price = (float) ma.getMa5();
                float ma6Price = (float) ma.getMa6();
                float ma7Price = (float) ma.getMa7();

                // x of candle i relative to the first visible candle. Example: first x 10 and
                // width 8 with i = begin + 3 give 10 + 3 * 8 = 34.
                float x1 = fXLocation + (i - nBeginDataIndex) * fCandleWidth;

                // A zero value means the average has no value here, because the candle is before
                // beginIdx or the slot is off. Such a value is neither drawn nor used as a line
                // start.
                if (ma1Price != 0) {
                    // Example: yRaw 500, min 1.0, max 1.2 and height 400 map a price of 1.1 to y =
                    // 500 - 0.1 * 400 / 0.2 = 300.
                    float y = yRaw - (ma1Price - fMinPrice) * fPriceHeightPerPixel / fPriceAura;
                    // The first non-zero value of the pass only sets the start point, since a
                    // segment needs an earlier point.
                    if (y1Init) {
                        // At a scale factor of 0.25 or below no segments are drawn, but the last y
                        // is still updated.
                        if (scaleFactor > 0.25) {
                            RectF cycleRectF = axis.getLayerRectF();
                            // Segments are drawn only for candles after the average's first
                            // computed index.
                            if (i > beginIdx1) {
                                pnt.setColor(m_color1);
                                drawLine(canvas, pnt, y, y1, x1, x0, cycleRectF);
                            }
                        }
                    } else {
                        y1Init = true;
                    }
                    y1 = y;
                }

                // The remaining six averages repeat these steps, each with its own y, init flag,
                // beginIdx and colour. This one reads its value from the close slot.
                if (ma2Price != 0) {
                    float y = yRaw - (ma2Price - fMinPrice) * fPriceHeightPerPixel / fPriceAura;
                    if (y2Init) {
                        if (scaleFactor > 0.25) {
                            RectF cycleRectF = axis.getLayerRectF();
                            if (i > beginIdx2) {
                                pnt.setColor(m_color2);
                                drawLine(canvas, pnt, y, y2, x1, x0, cycleRectF);
                            }
                            y2 = y;
                        } else {
                            y2 = y;
                        }
                    } else {
                        y2Init = true;
                        y2 = y;
                    }
                }

                if (ma3Price != 0) {
                    float y = yRaw - (ma3Price - fMinPrice) * fPriceHeightPerPixel / fPriceAura;
                    if (y3Init) {
                        if (scaleFactor > 0.25) {
                            RectF cycleRectF = axis.getLayerRectF();
                            if (i > beginIdx3) {
                                pnt.setColor(m_color3);
                                drawLine(canvas, pnt, y, y3, x1, x0, cycleRectF);
                            }
                            y3 = y;
                        } else {
                            y3 = y;
                        }
                    } else {
                        y3Init = true;
                        y3 = y;
                    }
                }

                if (ma4Price != 0) {
                    float y = yRaw - (ma4Price - fMinPrice) * fPriceHeightPerPixel / fPriceAura;
                    if (y4Init) {
                        if (scaleFactor > 0.25) {
                            RectF cycleRectF = axis.getLayerRectF();
                            if (i > beginIdx4) {
                                pnt.setColor(m_color4);
                                drawLine(canvas, pnt, y, y4, x1, x0, cycleRectF);
                            }
                            y4 = y;
                        } else {
                            y4 = y;
                        }
                    } else {
                        y4Init = true;
                        y4 = y;
                    }
                }

                if (ma5Price != 0) {
                    float y = yRaw - (ma5Price - fMinPrice) * fPriceHeightPerPixel / fPriceAura;
                    if (y5Init) {
                        if (scaleFactor > 0.25) {
                            RectF cycleRectF = axis.getLayerRectF();
                            if (i > beginIdx5) {
                                pnt.setColor(m_color5);
                                drawLine(canvas, pnt, y, y5, x1, x0, cycleRectF);
                            }
                            y5 = y;
                        } else {
                            y5 = y;
                        }
                    } else {
                        y5Init = true;
                        y5 = y;
                    }
                }

                if (ma6Price != 0) {
                    float y = yRaw - (ma6Price - fMinPrice) * fPriceHeightPerPixel / fPriceAura;
                    if (y6Init) {
                        if (scaleFactor > 0.25) {
                            RectF cycleRectF = axis.getLayerRectF();
                            if (i > beginIdx6) {
                                pnt.setColor(m_color6);
                                drawLine(canvas, pnt, y, y6, x1, x0, cycleRectF);
                            }
                            y6 = y;
                        } else {
                            y6 = y;
                        }
                    } else {
                        y6Init = true;
                        y6 = y;
                    }
                }

                if (ma7Price != 0) {
                    float y = yRaw - (ma7Price - fMinPrice) * fPriceHeightPerPixel / fPriceAura;
                    if (y7Init) {
                        if (scaleFactor > 0.25) {
                            RectF cycleRectF = axis.getLayerRectF();
                            if (i > beginIdx7) {
                                pnt.setColor(m_color7);
                                drawLine(canvas, pnt, y, y7, x1, x0, cycleRectF);
                            }
                            y7 = y;
                        } else {
                            y7 = y;
                        }
                    } else {
                        y7Init = true;
                        y7 = y;
                    }
                }

                // check touch point
                if ((x1 - fCandleWidth / 2.0f) <= ptCross.x && ptCross.x < fCandleWidth / 2.0f + x1
                        || i == nEndDataIndex - 1 && ptCross.x > fCandleWidth / 2.0f + x1
                        || i == nBeginDataIndex && ptCross.x < x1 - fCandleWidth / 2.0f) {
                    float clickPrice = (yRaw - ptCross.y) * fPriceAura / fPriceHeightPerPixel + fMinPrice;
                    // The touched candle is the one whose half-candle band contains ptCross.x. A
                    // touch right of the last visible candle picks that candle, and a touch left
                    // of the first picks the first. Averages with no value at that candle are
                    // formatted from 0.
                    m_ma1 = CommonUtils.formatFixed(ma1Price, nDigit);
                    m_ma2 = CommonUtils.formatFixed(ma2Price, nDigit);
                    m_ma3 = CommonUtils.formatFixed(ma3Price, nDigit);
                    m_ma4 = CommonUtils.formatFixed(ma4Price, nDigit);
                    m_ma5 = CommonUtils.formatFixed(ma5Price, nDigit);
                    m_ma6 = CommonUtils.formatFixed(ma6Price, nDigit);
                    m_ma7 = CommonUtils.formatFixed(ma7Price, nDigit);
                }

                // A dot of radius 4 marks a forwardAdjusted candle, at x1 and the first average's
                // latest y.
                if (tMAList.get(i).forwardAdjusted) {
                    pnt.setColor(evenColor);
                    canvas.drawCircle(x1, y1, 2.0f * 2.0f, pnt);
                }
                // x0 moves on every candle, even when some averages had no value at it.
                x0 = x1;
            }
            // set last data
            ChartCandle lastMa = dataList.get(nEndDataIndex - 1);
            // Last-visible strings come from nEndDataIndex - 1. That is the last candle of the
            // list only when the slice reaches the end of the list.
            if (lastMa != null) {
                m_lastMa1 = CommonUtils.formatFixed(lastMa.getMa1(), nDigit);
                m_lastMa2 = CommonUtils.formatFixed(lastMa.getClose(), nDigit);
                m_lastMa3 = CommonUtils.formatFixed(lastMa.getMa3(), nDigit);
                m_lastMa4 = CommonUtils.formatFixed(lastMa.getMa4(), nDigit);
                m_lastMa5 = CommonUtils.formatFixed(lastMa.getMa5(), nDigit);
                m_lastMa6 = CommonUtils.formatFixed(lastMa.getMa6(), nDigit);
                m_lastMa7 = CommonUtils.formatFixed(lastMa.getMa7(), nDigit);
            }
        }
    }

    /**
     * Counts the non-zero arguments. Example: (5, 10, 20, 0, 0, 0, 0) gives 3.
     */
    private int getValidCount(int... period) {
        int count = 0;
        for (int i = 0; i < period.length; i++) {
            if (period[i] != 0) {
                count++;
            }
        }
        return count;

    }

    /**
     * Clears both the touched strings and the last-visible strings, so the labels show periods
     * without values.
     */
    private void resetIndicatorData() {
        m_ma1 = "";
        m_ma2 = "";
        m_ma3 = "";
        m_ma4 = "";
        m_ma5 = "";
        m_ma6 = "";
        m_ma7 = "";
        m_lastMa1 = "";
        m_lastMa2 = "";
        m_lastMa3 = "";
        m_lastMa4 = "";
        m_lastMa5 = "";
        m_lastMa6 = "";
        m_lastMa7 = "";
    }

    /**
     * Fills result with the simple moving average of closePrice and returns the input index that
     * result[0] belongs to. TA-Lib's sma puts the value for input period - 1 at result[0].
     * Example: 20 closes with period 5 give 16 values in result[0..15] and return 4, and the
     * freshly allocated array keeps 0 after them. Period 1 copies the closes and returns 0; that
     * loop runs to result.length, so closePrice must be no shorter than result.
     */
    public int doMaCalculate(double[] closePrice, Core ta, int periodCount, double[] result) {
        MInteger nBgn = new MInteger();
        MInteger nCount = new MInteger();
        if (periodCount == 1) {
            nBgn.value = 0;
            for (int i = 0; i < result.length; i++) {
                result[i] = closePrice[i];
            }
        } else {
            // Runs over the whole input. The output count in nCount is not read, because
            // onCalculateData steps through the outputs with its own offsets.
            ta.sma(0, closePrice.length - 1, closePrice, periodCount, nBgn, nCount, result);
        }
        return nBgn.value;
    }

    /**
     * Draws the labels in the band between the chart top and the plot top. clickState chooses the
     * touched values over the last-visible ones. Labels run left to right in slot order.
     */
    @Override
    public void drawFloatIndicatorText(boolean clickState, Canvas canvas, Paint pnt) {
        if (!m_callback.needFloatIndicatorText()) {
            return;
        }

        // Same "maon" switch as onCalculateData: any value other than 1 hides the labels.
        int prefType = PrefCache.getInstance().getPrefInt("maon", "CHART_INDICATOR_PARAM", 1);

        boolean isNeedDrawText = prefType == 1;
        if (!isNeedDrawText) {
            return;
        }

        List<ChartCandle> dataList = m_callback.getCandleDataList();
        // Empty candle data clears the strings, but drawing continues, so each active period is
        // shown with an empty value.
        if (dataList == null || dataList.size() == 0) {
            resetIndicatorData();
        }

        Coordinate axis = m_callback.getCoordinate();
        RectF sqMainPointsViewPort = axis.getLayerRectF();
        RectF sqview = axis.getChartRectF();

        // Labels start flush with the plot's left edge, with a 0 dp margin, and are spaced 10 dp
        // apart.
        float desiredTextMargin = BaseApplication.dpToPx(0);
        float top = BaseApplication.dpToPx(2);
        float desiredSingleWidth = BaseApplication.dpToPx(10);

        pnt.reset();
        pnt.setTextSize(BaseApplication.getInstance().toPixels(BaseApplication.getInstance(), 10.0f));
        pnt.setAntiAlias(true);

        // The 10-unit text size doubles as the text height when dividing the band into gaps.
        float textHeight = BaseApplication.getInstance().toPixels(BaseApplication.getInstance(), 10.0f);

        // The cursor is reset on every pass; drawIndicator advances it.
        mTxtXLocation = sqMainPointsViewPort.left + desiredTextMargin;

        mNeedDrawIndex = 0;

        mIsPortrait = ForexApplication.isPortrait();

        // sumSpace is the band above the plot. Two rows split it into three equal gaps: sumSpace
        // 60 with text 15 gives (60 - 30) / 3 = 10. One row gives (60 - 15) / 2 = 22.5.
        float sumSpace = sqMainPointsViewPort.top - sqview.top;
        float space;
        if (validPeriodCount > 4 && mIsPortrait) {
            space = (sumSpace - 2 * textHeight) / 3.0f;
        } else {
            space = (sumSpace - textHeight) / 2.0f;
        }

        // A band shorter than the text gives a negative gap, which is clamped to 0.
        if (space < 0) {
            space = 0;
        }

        // The call order fixes the left-to-right order. A zero period draws nothing and takes no
        // slot.
        drawIndicator(mPeriod1, m_ma1, m_lastMa1, m_color1, clickState, canvas, pnt, sqMainPointsViewPort, sqview,
                desiredTextMargin, top, desiredSingleWidth, textHeight, space);

        drawIndicator(mPeriod2, m_ma2, m_lastMa2, m_color2, clickState, canvas, pnt, sqMainPointsViewPort, sqview,
                desiredTextMargin, top, desiredSingleWidth, textHeight, space);

        drawIndicator(mPeriod3, m_ma3, m_lastMa3, m_color3, clickState, canvas, pnt, sqMainPointsViewPort, sqview,
                desiredTextMargin, top, desiredSingleWidth, textHeight, space);

        drawIndicator(mPeriod4, m_ma4, m_lastMa4, m_color4, clickState, canvas, pnt, sqMainPointsViewPort, sqview,
                desiredTextMargin, top, desiredSingleWidth, textHeight, space);

        drawIndicator(mPeriod5, m_ma5, m_lastMa5, m_color5, clickState, canvas, pnt, sqMainPointsViewPort, sqview,
                desiredTextMargin, top, desiredSingleWidth, textHeight, space);

        drawIndicator(mPeriod6, m_ma6, m_lastMa6, m_color6, clickState, canvas, pnt, sqMainPointsViewPort, sqview,
                desiredTextMargin, top, desiredSingleWidth, textHeight, space);

        drawIndicator(mPeriod7, m_ma7, m_lastMa7, m_color7, clickState, canvas, pnt, sqMainPointsViewPort, sqview,
                desiredTextMargin, top, desiredSingleWidth, textHeight, space);

    }

    /**
     * Draws one label at the cursor, then advances the cursor by the text width plus
     * desiredSingleWidth. Period 0 does nothing, so a switched-off slot leaves no gap.
     */
    public void drawIndicator(int period, String ma, String lastMa, int color, boolean clickState, Canvas canvas,
            Paint pnt, RectF sqMainPointsViewPort, RectF sqview, float desiredTextMargin, float top,
            float desiredSingleWidth, float textHeight, float space) {
        if (period != 0) {
            String msg;
            if (clickState) {
                msg = "MA" + period + " " + ma;
            } else {
                msg = "MA" + period + " " + lastMa;
            }
            float singleWidth = pnt.measureText(msg);

            float textX = mTxtXLocation;
            float textY;
            pnt.setColor(color);

            // Portrait: the first four labels share row one, with baseline top + space +
            // textHeight. The fifth and later labels go one space + textHeight lower, and the
            // fifth resets x to the left edge. Both baselines are raised by 5 px.
            if (mIsPortrait) {

                textY = ((mNeedDrawIndex > 3) ? sqview.top + 2 * space + 2 * textHeight
                        : sqview.top + space + textHeight) - 5;

                if (mNeedDrawIndex == 4) {
                    textX = sqMainPointsViewPort.left + desiredTextMargin;
                    mTxtXLocation = textX;
                }

                canvas.drawText(msg, textX, textY, pnt);

            } else {
                // Landscape: all labels share one row, with the baseline one gap above the plot
                // top, raised by 5 px.
                textY = sqMainPointsViewPort.top - space - 5;
                canvas.drawText(msg, textX, textY, pnt);

            }

            mTxtXLocation += singleWidth + desiredSingleWidth;
            mNeedDrawIndex++;
        }
    }

    /**
     * Recomputes every average from the callback's candle list and publishes the result as
     * tMAList. It must run before drawMa, which reads tMAList and the beginIdx fields set here.
     * Every path returns true.
     */
    @Override
    public boolean onCalculateData() {
        int prefType = PrefCache.getInstance().getPrefInt("maon", "CHART_INDICATOR_PARAM", 1);
        boolean isNeedDrawMA = prefType == 1;

        // MA switched off: tMAList and the callback's data both become null, so drawMa clears its
        // strings and draws nothing.
        if (!isNeedDrawMA) {
            tMAList = null;
            m_callback.setAdditionData(tMAList);
            return true;
        }

        ArrayList<String> maparams = PrefCache.getInstance().getStringList("maparam", "CHART_INDICATOR_PARAM");
        // Entries are read by position, so a stored list must hold at least seven. When the
        // preference is absent, the previous periods and validPeriodCount stay.
        if (maparams != null) {

            mPeriod1 = CommonUtils.parseIntSafe(maparams.get(0));
            mPeriod2 = CommonUtils.parseIntSafe(maparams.get(1));
            mPeriod3 = CommonUtils.parseIntSafe(maparams.get(2));
            mPeriod4 = CommonUtils.parseIntSafe(maparams.get(3));
            mPeriod5 = CommonUtils.parseIntSafe(maparams.get(4));
            mPeriod6 = CommonUtils.parseIntSafe(maparams.get(5));
            mPeriod7 = CommonUtils.parseIntSafe(maparams.get(6));
            validPeriodCount = getValidCount(mPeriod1, mPeriod2, mPeriod3, mPeriod4, mPeriod5, mPeriod6, mPeriod7);
        }

        // Marks every slot as not computed. A slot whose period is 0 or longer than the candle
        // count keeps this mark.
        beginIdx1 = Integer.MAX_VALUE;
        beginIdx2 = Integer.MAX_VALUE;
        beginIdx3 = Integer.MAX_VALUE;
        beginIdx4 = Integer.MAX_VALUE;
        beginIdx5 = Integer.MAX_VALUE;
        beginIdx6 = Integer.MAX_VALUE;
        beginIdx7 = Integer.MAX_VALUE;
        List<ChartCandle> dataList = m_callback.getCandleDataList();
        final int kbdpcount = dataList.size();
        tMAList = new ArrayList<ChartCandle>();

        // The averages are computed from close prices only.
        double inReal[] = new double[kbdpcount];
        for (int i = 0; i < kbdpcount; i++) {
            ChartCandle kdp = dataList.get(i);
            inReal[i] = kdp.getClose();
        }
        Core ta = FDTChart.getTaLib();
        double[] out1 = new double[kbdpcount];
        double[] out2 = new double[kbdpcount];
        double[] out3 = new double[kbdpcount];
        double[] out4 = new double[kbdpcount];
        double[] out5 = new double[kbdpcount];
        double[] out6 = new double[kbdpcount];
        double[] out7 = new double[kbdpcount];

        // A period longer than the candle count is skipped, so that average reads 0 at every
        // candle.
        if (mPeriod1 != 0 && mPeriod1 <= kbdpcount) {
            beginIdx1 = doMaCalculate(inReal, ta, mPeriod1, out1);
        }

        if (mPeriod2 != 0 && mPeriod2 <= kbdpcount) {
            beginIdx2 = doMaCalculate(inReal, ta, mPeriod2, out2);
        }

        if (mPeriod3 != 0 && mPeriod3 <= kbdpcount) {
            beginIdx3 = doMaCalculate(inReal, ta, mPeriod3, out3);
        }

        if (mPeriod4 != 0 && mPeriod4 <= kbdpcount) {
            beginIdx4 = doMaCalculate(inReal, ta, mPeriod4, out4);
        }

        if (mPeriod5 != 0 && mPeriod5 <= kbdpcount) {
            beginIdx5 = doMaCalculate(inReal, ta, mPeriod5, out5);
        }

        if (mPeriod6 != 0 && mPeriod6 <= kbdpcount) {
            beginIdx6 = doMaCalculate(inReal, ta, mPeriod6, out6);
        }

        if (mPeriod7 != 0 && mPeriod7 <= kbdpcount) {
            beginIdx7 = doMaCalculate(inReal, ta, mPeriod7, out7);
        }
        // Builds one ChartCandle per input candle, so indices match dataList. With no candles,
        // tMAList stays an empty list and the callback is not updated.
        if (kbdpcount > 0) {
            // Each offset steps through its output array from 0, because output k belongs to
            // candle beginIdx + k.
            int offset1 = 0;
            int offset2 = 0;
            int offset3 = 0;
            int offset4 = 0;
            int offset5 = 0;
            int offset6 = 0;
            int offset7 = 0;

            for (int i = 0; i < kbdpcount; i++) {
                ChartCandle ma = new ChartCandle();
                ma.forwardAdjusted = dataList.get(i).forwardAdjusted;
                // max and min collect the range of the averages present at this candle, which is
                // stored as high and low. max starts at Double.MIN_VALUE, the smallest positive
                // double, and min at Double.MAX_VALUE. A candle with no average keeps those two
                // starting values.
                double max = Double.MIN_VALUE;
                double min = Double.MAX_VALUE;
                if (i >= beginIdx1 && mPeriod1 != 0) {
                    ma.setMa1(out1[offset1]);
                    if (out1[offset1] > max) {
                        max = out1[offset1];
                    }
                    if (out1[offset1] < min) {
                        min = out1[offset1];
                    }
                    offset1++;
                } else {
                    ma.setMa1(0);
                }
                // The second average is stored in the close slot, and drawMa reads it back from
                // there.
                if (i >= beginIdx2 && mPeriod2 != 0) {
                    ma.setClose(out2[offset2]);
                    if (out2[offset2] > max) {
                        max = out2[offset2];
                    }
                    if (out2[offset2] < min) {
                        min = out2[offset2];
                    }
                    offset2++;
                } else {
                    ma.setClose(0);
                }
                if (i >= beginIdx3 && mPeriod3 != 0) {
                    ma.setMa3(out3[offset3]);
                    if (out3[offset3] > max) {
                        max = out3[offset3];
                    }
                    if (out3[offset3] < min) {
                        min = out3[offset3];
                    }
                    offset3++;
                } else {
                    ma.setMa3(0);
                }
                if (i >= beginIdx4 && mPeriod4 != 0) {
                    ma.setMa4(out4[offset4]);
                    if (out4[offset4] > max) {
                        max = out4[offset4];
                    }
                    if (out4[offset4] < min) {
                        min = out4[offset4];
                    }
                    offset4++;
                } else {
                    ma.setMa4(0);
                }
                if (i >= beginIdx5 && mPeriod5 != 0) {
                    ma.setMa5(out5[offset5]);
                    if (out5[offset5] > max) {
                        max = out5[offset5];
                    }
                    if (out5[offset5] < min) {
                        min = out5[offset5];
                    }
                    offset5++;
                } else {
                    ma.setMa5(0);
                }
                if (i >= beginIdx6 && mPeriod6 != 0) {
                    ma.setMa6(out6[offset6]);
                    if (out6[offset6] > max) {
                        max = out6[offset6];
                    }
                    if (out6[offset6] < min) {
                        min = out6[offset6];
                    }
                    offset6++;
                } else {
                    ma.setMa6(0);
                }

                if (i >= beginIdx7 && mPeriod7 != 0) {
                    ma.setMa7(out7[offset7]);
                    if (out7[offset7] > max) {
                        max = out7[offset7];
                    }
                    if (out7[offset7] < min) {
                        min = out7[offset7];
                    }
                    offset7++;
                } else {
                    ma.setMa7(0);
                }

                ma.setHigh(max);
                ma.setLow(min);
                tMAList.add(ma);
            }
            // The callback receives the same list object that this layer keeps in tMAList.
            m_callback.setAdditionData(tMAList);
        }

        return true;
    }

    /**
     * Candles are drawn first so the average lines paint over them. drawMa also refreshes the
     * strings that the labels read.
     */
    @Override
    public void onDrawLayer(Canvas canvas, Paint pnt, Point ptCross) {
        drawKbar(canvas, pnt, ptCross);
        drawMa(canvas, pnt, ptCross);
    }

}
