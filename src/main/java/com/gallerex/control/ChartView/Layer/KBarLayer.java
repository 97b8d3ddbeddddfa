/*
 * Draws the candlestick chart and reports the candle under the press point. onDrawLayer takes the
 * candle list and coordinate from m_callback and maps each candle's prices to y within the layer
 * rectangle. It draws a body and two wicks for each candle and notes the candle whose x slot holds
 * the press x. It then passes that candle's time and the price at the press height to
 * setCrossData. When the snapped point lies inside the layer, it sends an OHLC map through
 * pointFeedback.
 */
package com.gallerex.control.ChartView.Layer;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;

import com.gallerex.common.CommonUtils;
import com.gallerex.control.ChartView.Axis.Coordinate;
import com.gallerex.core.manager.data.quote.ChartCandle;

import java.util.HashMap;
import java.util.List;
import com.gallerex.control.ChartView.Layer.Layer.ChartTypeEnum;

class KBarLayer extends BasicLayer {

    public KBarLayer() {}

    @Override
    public ChartTypeEnum getLayerTypeEnum() {
        return Layer.ChartTypeEnum.KBAR;
    }

    @Override
    public void onDrawLayer(Canvas canvas, Paint paint, Point press) {
        List<ChartCandle> tList = m_callback.getCandleDataList();
        Coordinate tCoordinate = m_callback.getCoordinate();

        float tOpen = 0, tClose = 0, tHigh = 0, tLow = 0, tClosePrice = 0, tPreClose = 0;
        long tVolumn = 0;
        ChartCandle tCandle = null;

        // Starts as the raw press x and snaps to the matched candle's x.
        int tDrawX = press.x;
        if (tList != null && tList.size() > 0) {
            int tListSize = tList.size();
            int beginIndex = tCoordinate.getStartIndex();

            float xFirstPosition = tCoordinate.getXFirstPosition();
            float xInterval = tCoordinate.getXInterval();

            // Prices map linearly into the layer rectangle, with the minimum at its bottom and the
            // maximum at its top.
            float yFirstPosition = tCoordinate.getLayerRectF().bottom;

            float mY_max = tCoordinate.getMaxValue();
            float mY_min = tCoordinate.getMinValue();
            float mm = mY_max - mY_min;
            float hh = tCoordinate.getLayerRectF().bottom - tCoordinate.getLayerRectF().top;

            // A body is two thirds of the slot wide but at most 10 px: an interval of 12 gives a
            // half-width of 4, and an interval of 30 gives 5.
            float halfWidth = Math.min(xInterval / 3.0f, 5.0f);
            int sysUpColor = m_callback.getSysUpColor();
            int sysDownColor = m_callback.getSysDownColor();
            int sysEvenColor = m_callback.getSysEvenColor();

            paint.setAntiAlias(true);
            paint.setStrokeWidth(2);
            // Stops at the first candle that lies wholly past the layer's right edge. Null entries
            // and failed reads are skipped.
            float xRightEdge = tCoordinate.getLayerRectF().right;
            for (int i = beginIndex; i < tListSize; i++) {
                if (xFirstPosition + (i - beginIndex) * xInterval - halfWidth > xRightEdge) {
                    break;
                }

                ChartCandle tTempCandle;
                try {
                    tTempCandle = tList.get(i);
                    if (tTempCandle == null) {
                        continue;
                    }
                } catch (Exception e) {
                    continue;
                }

                float tempHigth = (float) tTempCandle.getHigh();
                float tempLow = (float) tTempCandle.getLow();
                float tempOpen = (float) tTempCandle.getOpen();
                float tempClose = (float) tTempCandle.getClose();
                long tTempVolumn = tTempCandle.volume;

                float Y_coord_high = yFirstPosition - (tempHigth - mY_min) * hh / mm;
                float Y_coord_low = yFirstPosition - (tempLow - mY_min) * hh / mm;
                float Y_coord_open = yFirstPosition - (tempOpen - mY_min) * hh / mm;
                float Y_coord_close = yFirstPosition - (tempClose - mY_min) * hh / mm;

                float x = xFirstPosition + (i - beginIndex) * xInterval;
                if (x - xInterval / 2.0f <= press.x && press.x < xInterval / 2.0f + x) {
                    // Converts the press y back to a price, the inverse of the y mapping; with
                    // bottom 500, min 100, max 200 and height 400, a press at y 300 gives 150.
                    tClosePrice = yFirstPosition - press.y;
                    tClosePrice = tClosePrice * mm / hh + mY_min;
                    tCandle = tList.get(i);
                    tDrawX = (int) x;
                    // The first candle has no previous close, so it stays 0 and is reported as
                    // empty.
                    if (i > 0) {
                        try {
                            ChartCandle tBeforeCandle = tList.get(i - 1);
                            tPreClose = (float) tBeforeCandle.getClose();
                        } catch (Exception e) {
                            // the previous close stays unset
                        }
                    }
                    tOpen = tempOpen;
                    tClose = tempClose;
                    tHigh = tempHigth;
                    tLow = tempLow;
                    tVolumn = tTempVolumn;

                }

                float tStartY;
                float tEndY;
                // tStartY is the y of the higher of open and close, the smaller y, so the upper
                // wick runs from it to the high and the lower wick from tEndY to the low.
                if (tempOpen > tempClose) {
                    paint.setColor(sysDownColor);
                    tStartY = Y_coord_open;
                    tEndY = Y_coord_close;
                } else if (tempOpen == tempClose) {
                    paint.setColor(sysEvenColor);
                    tStartY = Y_coord_close;
                    tEndY = Y_coord_open;
                } else {
                    paint.setColor(sysUpColor);
                    tStartY = Y_coord_close;
                    tEndY = Y_coord_open;
                }
                // A candle with equal open and close has no body height, so it is drawn as a
                // horizontal line instead of a rectangle.
                if (tStartY == tEndY) {
                    canvas.drawLine(x - halfWidth, tStartY, x + halfWidth, tEndY, paint);
                } else {
                    canvas.drawRect(x - halfWidth, tStartY, x + halfWidth, tEndY, paint);
                }
                canvas.drawLine(x, tStartY, x, Y_coord_high, paint);
                canvas.drawLine(x, tEndY, x, Y_coord_low, paint);

            }
        }

        RectF tempRecF = tCoordinate.getLayerRectF();
        int digit = m_callback.getDigit();
        String clostStr = CommonUtils.formatFixed(tClosePrice, digit);
        // With no candle under the press, the time is null and the price is 0 formatted.
        String tTramsctionTime = tCandle != null ? getDisplayX(m_callback.getChartType(), tCandle) : null;
        setCrossData(canvas, paint, tTramsctionTime, clostStr, new Point(tDrawX, press.y));

        // Feedback is sent only when the snapped point lies inside the layer, and any field equal
        // to 0 is sent as an empty string.
        if (tempRecF.contains(tDrawX, press.y)) {
            HashMap<String, String> tOhlccFeedbackMap = new HashMap<String, String>();
            tOhlccFeedbackMap.put("Close", tClose == 0 ? "" : CommonUtils.formatFixed(tClose, digit));
            tOhlccFeedbackMap.put("Open", tOpen == 0 ? "" : CommonUtils.formatFixed(tOpen, digit));
            tOhlccFeedbackMap.put("High", tHigh == 0 ? "" : CommonUtils.formatFixed(tHigh, digit));
            tOhlccFeedbackMap.put("Low", tLow == 0 ? "" : CommonUtils.formatFixed(tLow, digit));
            tOhlccFeedbackMap.put("BeforeClose", tPreClose == 0 ? "" : CommonUtils.formatFixed(tPreClose, digit));
            String tVolumeStr = tVolumn == 0 ? "" : CommonUtils.formatVolume(tVolumn, 2);
            tOhlccFeedbackMap.put("Volumn", tVolumeStr);

            m_callback.pointFeedback(tOhlccFeedbackMap);
        }

    }

}
