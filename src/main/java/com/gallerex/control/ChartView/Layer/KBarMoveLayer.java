/*
 * Draws a scrolling candlestick layer on a MoveCoordinate, mapping each ChartCandle's high, low,
 * open and close to y positions between the coordinate's minimum and maximum values. onDrawLayer
 * hands off to drawKbar, which draws the average-price line, per-candle max/min marks and a "q"
 * mark on candles with ex-right dates, then either bodies with wicks or, when zoomed far out, a
 * line through the closes. While looping it picks the candle under the touch point, passes its
 * time and the touched price to setCrossData, and, if the point lies inside the layer rectangle,
 * sends that candle's formatted values through pointFeedback. Data, coordinate, colours and
 * display count all come from m_callback.
 */
package com.gallerex.control.ChartView.Layer;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;

import com.gallerex.common.CommonUtils;
import com.gallerex.control.ChartView.Axis.Coordinate;
import com.gallerex.control.ChartView.Axis.MoveCoordinate;
import com.gallerex.core.manager.data.quote.ChartCandle;

import java.util.HashMap;
import java.util.List;
import com.gallerex.control.ChartView.Layer.Layer.ChartTypeEnum;

class KBarMoveLayer extends BasicLayer {

    protected final double m_dbNone = Double.MIN_VALUE;
    List<ChartCandle> tMAList;

    /**
     * getDataStartIndex:(数据的起始下标)
     *
     * @return
     */
    protected int getDataStartIndex() {
        return 0;
    }

    @Override
    public void drawFloatIndicatorText(boolean load, Canvas canvas, Paint paint) {
    }

    @Override
    public Coordinate createCoordinate() {
        return new MoveCoordinate();
    }

    @Override
    public void onDrawLayer(Canvas canvas, Paint paint, Point mousePoint) {
        drawKbar(canvas, paint, mousePoint);
    }

    public void drawQ(Canvas canvas, Paint paint, Point start) {
        // draw q
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(2.0f);
        paint.setColor(Color.parseColor("#CE3F2C"));
        paint.setTextSize(CommonUtils.dpToPxRounded(14));
        // The x offset of a third of the text size pulls the glyph left, and the y offset pushes
        // its baseline down, so the letter sits roughly centred on the given point.
        canvas.drawText("q", start.x - paint.getTextSize() / 3.5f, start.y + paint.getTextSize()
                / 3.0f, paint);
    }

    /**
     * 绘制K线
     */
    protected void drawKbar(Canvas canvas, Paint paint, Point mousePoint) {
        List<ChartCandle> dataList = m_callback.getCandleDataList();
        Coordinate coord = m_callback.getCoordinate();
        int digit = m_callback.getDigit();

        float scaleFactor = coord.getScaleFactor();

        float prePriceX = 0; // 前一点坐标
        float prePriceY = 0; // 前一点坐标
        boolean first = true;

        float open = 0;
        float close = 0;
        float high = 0;
        float low = 0;
        float avg = 0;
        long volume = 0;
        float preClose = 0;

        float tValue = 0;
        ChartCandle tDate = null;

        // 鼠标 处 的值
        int x = mousePoint.x;

        if (dataList != null && dataList.size() > 0) {

            int tCount = dataList.size();
            int tStart = coord.getStartIndex();

            float xStart = coord.getXFirstPosition();
            float xInv = coord.getXInterval();
            float yStart = coord.getYFirstPosition();
            float maxValue = coord.getMaxValue();
            float minValue = coord.getMinValue();
            float diff = maxValue - minValue;
            float diffYInv = coord.getValueHeight();
            // Body half-width is a third of the x spacing, capped at 25 px: an interval of 30
            // gives 10 (a body 20 wide), while an interval of 90 hits the cap at 25.
            float width = Math.min(xInv / 3, 25);

            int colorUp = m_callback.getSysUpColor();
            int colorDown = m_callback.getSysDownColor();
            m_callback.getSysEvenColor();
            paint.setAntiAlias(true);
            paint.setStrokeWidth(2.0f);
            // Last index to draw is the start plus the visible count, cut to the list size: start
            // 40, count 30, 60 candles gives 60, not 70.
            int end = Math.min(m_callback.getDisplayCount() + tStart, tCount);
            // Drawing all data restarts from index 0 and keeps the full size; otherwise the loop
            // stops at the visible end. x positions use i - tStart, so the first drawn candle
            // always lands on xStart.
            if (m_callback.isDrawAllData()) {
                // 重新绘制所有的数据
                tStart = 0;
            } else {
                tCount = end;
            }

            // 画均价线
            drawAvgLine(canvas, paint, coord, yStart, minValue, maxValue, diff, diffYInv);

            for (int i = tStart; i < tCount; i++) {
                ChartCandle tData;
                // Any failed lookup is skipped rather than ending the draw.
                try {
                    tData = dataList.get(i);
                } catch (Exception e) {
                    continue;
                }
                if (null == tData) {
                    continue;
                }

                float hValue = (float) tData.getHigh(); // 最高值
                float lValue = (float) tData.getLow(); // 最低值
                float oValue = (float) tData.getOpen(); // 开始值
                float cValue = (float) tData.getClose(); // 结束值
                float avgValue = (float) tData.avgPrice;
                long volumeValue = tData.volume;

                // Price-to-pixel mapping with y growing downward from the bottom edge yStart: with
                // min 10, max 20, height 200 and yStart 300, a high of 15 maps to 300 - 5 * 200 /
                // 10 = 200.
                float highYPos = yStart - (hValue - minValue) * diffYInv / diff;
                float lowYPos = yStart - (lValue - minValue) * diffYInv / diff;
                float openYPos = yStart - (oValue - minValue) * diffYInv / diff;
                float closeYPos = yStart - (cValue - minValue) * diffYInv / diff;

                float axisXPos = xStart + (i - tStart) * xInv;

                // 画最大最小值
                drawMaxMin(canvas, paint, coord, digit, axisXPos, i, tData);

                // 如果该天是除权除息日 在 kbar上加一个 q字
                if (tData.hasExrightDates()) {
                    // The "q" is placed 25 px above the bottom edge of the value area, not at the
                    // candle's own price.
                    Point q = new Point((int) axisXPos, (int) (yStart - 25));
                    drawQ(canvas, paint, q);
                }

                // 是不是当前 当前=>动态的数值
                if ((axisXPos - xInv / 2 <= mousePoint.x
                        && mousePoint.x < axisXPos + xInv / 2)
                        || (i == tCount - 1 && mousePoint.x > axisXPos + xInv / 2)
                        || (i == tStart && mousePoint.x < axisXPos - xInv / 2)) {

                    // Reached when the touch x lies within half an interval of this candle's
                    // centre, to the right of the last candle, or to the left of the first. The
                    // touched y is turned back into a price by inverting the mapping above.
                    tValue = minValue + ((yStart - mousePoint.y) * diff / diffYInv);
                    m_callback.getChartType();
                    tDate = tData;

                    // 是当前所在的位置
                    avg = avgValue; // avg
                    high = hValue; // high
                    low = lValue; // low
                    close = cValue; // close
                    open = oValue; // open
                    volume = volumeValue; // volume
                    // Snaps the crosshair x to this candle's centre.
                    x = (int) axisXPos;
                    if (i > 0) {
                        try {
                            // A failed lookup is printed and leaves preClose at whatever an
                            // earlier match set.
                            preClose = (float) dataList.get(i - 1).getClose();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        preClose = 0;
                    }
                }

                // 实体的上下边
                float bodyTopY;
                float bodyBottomY;
                // A candle counts as falling when open exceeds close, or when it is flat but
                // closes below the previous candle's close. For a falling candle the open lies
                // higher on screen, so openYPos is the top of the body.
                if (oValue > cValue
                        || (oValue == cValue && i != 0 && dataList.get(i - 1) != null
                        && cValue < (float) dataList.get(i - 1).getClose())) { // 阴线
                    paint.setColor(colorDown);
                    paint.setStyle(Paint.Style.FILL_AND_STROKE);
                    bodyTopY = openYPos;
                    bodyBottomY = closeYPos;
                } else {
                    paint.setColor(colorUp);
                    paint.setStyle(Paint.Style.FILL_AND_STROKE);
                    bodyTopY = closeYPos;
                    bodyBottomY = openYPos;
                }

                // At a scale of 0.25 or below, only a blue line through the closes is drawn; the
                // first candle just records the starting point.
                if (scaleFactor <= 0.25) {
                    // 太密集 画线就可以了
                    if (!first) {
                        paint.setColor(0xFF4A86EA); // 蓝
                        canvas.drawLine(prePriceX, prePriceY, axisXPos, closeYPos, paint);
                    } else {
                        first = false;
                    }
                } else {
                    // A flat body is drawn as a horizontal line, because a rectangle of zero
                    // height would not show.
                    if (bodyTopY == bodyBottomY) { // 为一字线
                        canvas.drawLine(axisXPos - width, bodyTopY, axisXPos + width, bodyBottomY, paint);
                    } else {
                        canvas.drawRect(axisXPos - width, bodyTopY, axisXPos + width, bodyBottomY, paint);
                    }

                    // 画线
                    canvas.drawLine(axisXPos, bodyTopY, axisXPos, highYPos, paint);
                    canvas.drawLine(axisXPos, bodyBottomY, axisXPos, lowYPos, paint);
                }

                // The previous point is updated in candle mode too, so switching scale never
                // leaves a stale start point.
                prePriceX = axisXPos;
                prePriceY = closeYPos;
            }
        } else {
            // With no data nothing is selected, so the crosshair shows an empty time and a price
            // of 0.
            tDate = null;
            tValue = 0;
        }

        RectF layerRect = coord.getLayerRectF();

        String tDisplayX = (tDate == null) ? "" : getDisplayX(m_callback.getChartType(), tDate);
        String tDisplayY = CommonUtils.formatFixed(tValue,
                m_callback.getDigit());

        setCrossData(canvas, paint, tDisplayX, tDisplayY, new Point(x, mousePoint.y), tDate);

        // 联动 数字
        if (layerRect.contains(x, mousePoint.y)) {
            // A value of zero is sent as an empty string, so a genuine zero price or volume also
            // shows blank.
            HashMap<String, String> point = new HashMap<>();
            point.put("Close", close == 0 ? "" : CommonUtils.formatFixed(close, digit));
            point.put("Open", open == 0 ? "" : CommonUtils.formatFixed(open, digit));
            point.put("High", high == 0 ? "" : CommonUtils.formatFixed(high, digit));
            point.put("Low", low == 0 ? "" : CommonUtils.formatFixed(low, digit));
            point.put("BeforeClose", preClose == 0 ? "" : CommonUtils.formatFixed(preClose, digit));
            point.put("Volumn", volume == 0 ? "" : CommonUtils.formatVolume(volume, 2));
            point.put("Time", tDisplayX);

            // 均价显示
            point.put("Avg", avg == 0 ? "" : CommonUtils.formatFixed(avg, digit));

            m_callback.pointFeedback(point);
        }
    }

    @Override
    public boolean isDrawAvgText() {
        return true;
    }

    /**
     * getMoveStartIndex:(得到移动坐标中的起始点数据, 坐标为空时返回0)
     *
     * @return
     */
    protected int getMoveStartIndex() {
        Coordinate coord = m_callback.getCoordinate();
        int moveStartIndex = coord != null ? coord.getStartIndex() : 0;
        return moveStartIndex;
    }

    @Override
    public ChartTypeEnum getLayerTypeEnum() {
        return ChartTypeEnum.KMaMoveBar;
    }

    @Override
    public boolean onCalculateData() {
        return true;
    }

}
