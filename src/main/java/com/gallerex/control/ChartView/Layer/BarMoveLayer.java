/*
 * Draws one bar per candle, sized by its volume field, across the window set by the coordinate's
 * start index and the display count, or across the whole list when the callback asks for all data.
 * Each bar is coloured by its open and close, checking the previous close when they are equal.
 * While drawing, it also finds the bar under the touch point. The crosshair is then placed on that
 * bar's centre with the time and the volume read off the touch height. If that point lies in the
 * layer rectangle, the candle's values go to the callback as a map. Positions and scales come from
 * the callback's coordinate, and createCoordinate supplies a MoveCoordinate.
 */
package com.gallerex.control.ChartView.Layer;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;

import com.gallerex.common.CommonUtils;
import com.gallerex.control.ChartView.Axis.Coordinate;
import com.gallerex.control.ChartView.Axis.MoveCoordinate;
import com.gallerex.core.manager.data.quote.ChartCandle;
import com.gallerex.core.manager.data.quote.ChartData;

import java.util.HashMap;
import java.util.List;

class BarMoveLayer extends BasicLayer {

    public BarMoveLayer() {
    }

    @Override
    public Layer.ChartTypeEnum  getLayerTypeEnum() {
        return Layer.ChartTypeEnum.MoveBar;
    }
    @Override
    public void onDrawLayer(Canvas canvas, Paint paint, Point point) {
        Coordinate coor = m_callback.getCoordinate();

        List<ChartCandle> list = m_callback.getCandleDataList();

        coor.getLayerRectF();

        // These hold the candle under the touch point; they stay 0 when no bar matches, and any 0
        // is sent as an empty string in the feedback map.
        float p_high = 0, p_low = 0, p_open = 0, p_close = 0, p_avg = 0, p_before = 0;
        long p_volume = 0L;
        float value = 0;

        ChartCandle candle = null;
        // Starts as the raw touch x and is snapped to the matched bar's centre, so the crosshair
        // and the rectangle test use the bar position.
        int p_x = point.x;
        if (list != null && list.size() > 0) {

            int len = list.size();
            int start = coor.getStartIndex();
            float x = coor.getXFirstPosition();
            float divX = coor.getXInterval();
            float zeroY = coor.getYFirstPosition();
            float maxVolumn = coor.getMaxValue() - 0;
            float valForYAxis = coor.getValueHeight();

            paint.setAntiAlias(true);
            paint.setColor(m_callback.getColor());
            paint.setStrokeWidth(2);
            // barWidthRate is half the bar width: a third of the slot spacing, capped at 25; with
            // divX 30 a bar is 20 px wide, with divX 90 it is 50 px.
            float divBar = divX / 3;
            float barWidthRate = Math.min(divBar, 25);

            int color = m_callback.getSysUpColor();
            int color2 = m_callback.getSysDownColor();
            m_callback.getSysEvenColor();

            // The window is clipped to the list end; drawing all data replaces it with the whole
            // list, and bars are then placed from index 0.
            int end = Math.min(m_callback.getDisplayCount() + start, len);
            if (m_callback.isDrawAllData()) {
                start = 0;
                end = len;
            }
            float lastClose = 0;

            for (int i = start; i < end; i++) {

                ChartCandle temp;
                // An index past the list or a null entry skips that bar instead of aborting the
                // whole draw.
                try {
                    temp = list.get(i);
                    if (temp == null) {
                        continue;
                    }
                } catch (Exception e) {
                    continue;
                }
                long count = temp.volume;
                float high = (float) temp.getHigh();
                float low = (float) temp.getLow();
                float open = (float) temp.getOpen();
                float close = (float) temp.getClose();
                float avg = (float) temp.avgPrice;

                // Bars are placed relative to start, and height is linear in volume: zeroY 200,
                // valueHeight 100, max 5000 and volume 2500 give a bar top at 150.
                float move_x = x + (i - start) * divX;
                float move_y = zeroY - (count - 0) * valForYAxis / maxVolumn;
                float move_y_open = zeroY - (open - 0) * valForYAxis / maxVolumn;
                float move_y_close = zeroY - (close - 0) * valForYAxis / maxVolumn;

                // A bar owns the half-interval on each side of its centre; the last bar also takes
                // touches to its right and the first bar touches to its left, so a touch outside
                // the bars still selects the nearest edge bar.
                if (move_x - divX / 2 <= point.x && point.x < divX / 2 + move_x
                        || (i == (end - 1) && (point.x > divX / 2 + move_x))
                        || (i == start && point.x < move_x - divX / 2)) {
                    // This inverts the bar-height mapping. With the numbers above, a touch at y
                    // 150 reads back as a volume of 2500.
                    value = (zeroY - point.y) * maxVolumn / valForYAxis + 0;

                    candle = list.get(i);
                    p_x = (int) move_x;
                    // The previous close is taken from list position i-1 even when i is the first
                    // drawn bar; the first candle in the list gets 0, which is then sent as empty.
                    if (i > 0) {

                        try {
                            ChartCandle candle1 = list.get(i - 1);
                            lastClose = (float) candle1.getClose();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        lastClose = 0;
                    }
                    p_before = lastClose;

                    p_high = high;
                    p_low = low;
                    p_close = close;
                    p_open = open;
                    p_volume = count;
                    p_avg = avg;
                }

                // The down colour is used when the close is below the open, or when they are equal
                // and the close is below the previous candle's close. In every other case,
                // including a flat first candle, the up colour is used. The i != 0 check keeps
                // get(i - 1) in range.
                if (open > close || (open == close && i != 0 && list.get(i - 1) != null
                        && close < (float) list.get(i - 1).getClose())) {
                    paint.setColor(color2);
                } else {
                    paint.setColor(color);
                }

                canvas.drawRect(move_x - barWidthRate, move_y, move_x + barWidthRate, zeroY, paint);

            }
        }

        ChartData.ChartPeriod period = m_callback.getChartType();
        String coordText = "";
        if (candle != null) {
            coordText = getDisplayX(period, candle);
        }
        // The crosshair sits at the snapped x and the raw touch y. Its value label is the volume
        // at that height, truncated to a long.
        setCrossData(canvas, paint, coordText, CommonUtils.formatVolume((long) value, 2), new Point(p_x, point.y));
        RectF rect = coor.getLayerRectF();

        // Feedback is sent only when the snapped point falls inside the layer rectangle, so
        // touches outside this panel report nothing.
        if (rect.contains(p_x, point.y)) {
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("Close", p_close == 0 ? "" : String.valueOf(p_close));
            map.put("Open", p_open == 0 ? "" : String.valueOf(p_open));
            map.put("High", p_high == 0 ? "" : String.valueOf(p_high));
            map.put("Low", p_low == 0 ? "" : String.valueOf(p_low));
            map.put("Volumn", p_volume == 0 ? "" : CommonUtils.formatVolume(p_volume, 2));
            map.put("Avg", p_avg == 0 ? "" : String.valueOf(p_avg));
            map.put("BeforeClose", p_before == 0 ? "" : String.valueOf(p_before));
            map.put("Time", coordText);
            m_callback.pointFeedback(map);
        }

    }

    @Override
    public Coordinate createCoordinate() {
        Coordinate coor = new MoveCoordinate();
        return coor;
    }

/**
 * This layer draws no previous-close line.
 */
@Override
public void drawYesterClose(Canvas canvas, Paint paint) { /*nothing*/
}
}
