/*
 * Draws bars for a daily session chart whose height comes from each candle's volume field.
 * convertDate first lays the callback's candles onto the session slots of a DailyCoordinate and
 * fills the gaps. It also stores the first real candle's slot as the coordinate's start index,
 * which the drawing loop then reads. Each bar is coloured against the close of the slot before it,
 * or against getYesterClose for slot 0. The bar under the touch point supplies the crosshair time
 * and volume label. If the snapped point lies in the layer rectangle, its prices go to the
 * callback, formatted to at least one decimal.
 */
package com.gallerex.control.ChartView.Layer;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.text.TextUtils;

import com.gallerex.common.CommonUtils;
import com.gallerex.control.ChartView.Axis.Coordinate;
import com.gallerex.control.ChartView.Axis.DailyCoordinate;
import com.gallerex.core.manager.data.quote.ChartCandle;
import com.gallerex.core.manager.data.quote.ChartData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

class DailyBarLayer extends BasicLayer {

    protected final double        m_dbNone = Double.MIN_VALUE;

    public DailyBarLayer() {
    }

    @Override
    public Layer.ChartTypeEnum getLayerTypeEnum() {
        return Layer.ChartTypeEnum.DAILYBAR;
    }

    /**
     * Reformats a numeric string to the given number of decimals. Null or empty input gives an
     * empty string, and text that does not parse is returned unchanged.
     */
    private String getDigitString (String value, int digit) {
        String s = "";
        if (!TextUtils.isEmpty(value)) {
            try {
                double d = Double.parseDouble(value);
                s = CommonUtils.formatFixed(d, digit);
            } catch (Exception e) {
                s = value;
            }
        }

        return  s;
    }

    @Override
    public void onDrawLayer(Canvas canvas, Paint paint, Point point) {
        Coordinate coor = m_callback.getCoordinate();
        List<ChartCandle> daliyCandleList = m_callback.getCandleDataList();
        // convertDate must run before the coordinate is read: it sets the start index read below,
        // and from here on a list index is a session slot.
        List<ChartCandle> daliyList = convertDate(daliyCandleList);

        List<ChartCandle> list = daliyList;

        coor.getLayerRectF();
        String p_open = null, p_close = null, p_high = null, p_low = null, p_avg = null;
        long p_volume = 0L;
        float value = 0;
        ChartCandle candle = null;
        int p_x = point.x;
        int color, color2;

        if (list != null && list.size() > 0) {

            int len = list.size();
            int start = coor.getStartIndex();
            float x = coor.getXFirstPosition();
            float divX = coor.getXInterval();
            float zeroY = coor.getYFirstPosition();
            float maxVolumn = coor.getMaxValue() -0;
            float valForYAxis = coor.getValueHeight();

            paint.setAntiAlias(true);
            paint.setColor(m_callback.getColor());
            paint.setStrokeWidth(2);
            float divBar = divX / 3;
            // Half the bar width: a third of the slot spacing, capped at 5, so bars stay narrow on
            // a dense daily axis.
            float barWidthRate = Math.min(divBar, 5);
            color = m_callback.getSysUpColor();
            color2 = m_callback.getSysDownColor();
            m_callback.getSysEvenColor();

            // The loop runs from the first real candle to the end of the list; the filler slots
            // before start are never drawn.
            for (int i = start; i < len; i++) {
                if (list.get(i).volume == m_dbNone) {
                    continue;
                }
                long count = list.get(i).volume;
                float open = (float) list.get(i).getOpen();
                float close = (float) list.get(i).getClose();

                // x comes from the absolute slot index, not from i - start, so each slot keeps a
                // fixed column: with x 20 and divX 4, slot 10 is drawn at 60.
                float vx = x + i * divX;
                float vy = zeroY - (count - 0) * valForYAxis / maxVolumn;

                // A slot owns half an interval on each side of its centre. The last slot also
                // takes touches to its right and the first drawn slot takes touches to its left.
                if (vx - divX / 2 <= point.x && point.x < divX / 2 + vx
                        || (i == (len - 1) && (point.x > divX / 2 + vx))
                        || (i == start && point.x < vx - divX / 2)) {
                    value = (zeroY - point.y) * maxVolumn / valForYAxis + 0;

                    m_callback.getChartType();
                    candle = list.get(i);
                    p_volume = count;
                    // Prices are stored as text of their float value and reformatted to the
                    // coordinate's digits only when the feedback map is built.
                    p_close = String.valueOf((float) list.get(i).getClose());
                    p_open = String.valueOf((float) list.get(i).getOpen());
                    p_high = String.valueOf((float) list.get(i).getHigh());
                    p_low = String.valueOf((float) list.get(i).getLow());
                    p_avg = String.valueOf((float) list.get(i).avgPrice);

                    p_x = (int) vx;
                }
                // Slot 0 compares with the previous session's close from getYesterClose; other
                // slots compare with the slot before, which for a filler is the next real candle's
                // close. The down colour is used only when that reference is strictly higher, so
                // an equal close draws in the up colour.
                double yesterdayClose = 0;
                if(i==0){
                    yesterdayClose = getYesterClose();
                }else{
                    ChartCandle tempChart = list.get(i-1);
                    yesterdayClose = tempChart.getClose();
                }
                if(yesterdayClose > close){
                    paint.setColor(color2);
                }else{
                    paint.setColor(color);
                }
                canvas.drawRect(vx - barWidthRate, vy, vx + barWidthRate, zeroY,
                        paint);
            }
        }

        ChartData.ChartPeriod period = m_callback.getChartType();
        String coordText = "";
        if (candle != null) {
            coordText = getDisplayX(period, candle);
        }
        // The crosshair label is the volume at the touch height, truncated to a long and formatted
        // with two decimals.
        String cross = CommonUtils.formatVolume((long) value, 2);
        RectF rect = coor.getLayerRectF();
        setCrossData(canvas, paint, coordText, cross, new Point(p_x, point.y));
        if (rect.contains(p_x, point.y) && m_callback != null) {
            // At least one decimal is used, so a coordinate reporting 0 digits still shows a
            // fractional price.
            int digit = Math.max(coor.getDigit(), 1);
            p_close = getDigitString(p_close, digit);
            p_open = getDigitString(p_open, digit);
            p_high = getDigitString(p_high, digit);
            p_low = getDigitString(p_low, digit);
            p_avg = getDigitString(p_avg, digit);
            p_avg = (p_avg == null) ? "" : p_avg;

            HashMap<String, String> map = new HashMap<String, String>();
            map.put("Close", p_close);
            map.put("Open", p_open);
            map.put("High", p_high);
            map.put("Low", p_low);
            map.put("Volumn",
                    p_volume == 0L ? "" : CommonUtils.formatVolume(p_volume, 2));
            map.put("Avg", p_avg);
            map.put("Time", coordText);
            m_callback.pointFeedback(map);
        }
    }

    @Override
    public Coordinate createCoordinate() {
        Coordinate coor = new DailyCoordinate();
        return coor;
    }

    /**
     * Maps candles onto the coordinate's session slot list in slot order. For each candle, the
     * slots skipped since the last placed candle are padded with filler candles first, and then a
     * copy of the candle is added. Example: with sessions [a, b, c, d] and candles at b and d, the
     * result is filler(a), copy(b), filler(c), copy(d), the start index becomes 1, and copy(d) is
     * flagged as last. Null input returns null.
     */
    public List<ChartCandle> convertDate(List<ChartCandle> dailyDataList) {
        if(dailyDataList==null){
            return null;
        }
        int dailySize = dailyDataList.size();
        int index = -1;
        int sessionIndex = 0;
        DailyCoordinate coor = (DailyCoordinate)m_callback.getCoordinate();
        List<Integer> sessionList = coor.getSession();
        List<ChartCandle> resultlist = new ArrayList<ChartCandle>();
        for (int i = 0; i < dailySize; i++) {
            ChartCandle candle = dailyDataList.get(i);
            int timestamp = candle.time;
            // A time missing from the session gives -1, which is never greater than index, so that
            // candle is dropped. A slot equal to or earlier than one already placed is also
            // dropped, which keeps the result strictly ordered.
            sessionIndex = sessionList.indexOf(new Integer(timestamp));
            if (sessionIndex > index) {
                // fill the skipped session slots with empty candles at this close price
                for(int j=index+1;j<sessionIndex;j++){
                    double price = dailyDataList.get(i).getClose();
                    resultlist.add(new ChartCandle(0, sessionList.get(j), price, 0,  dailyDataList.get(i).avgPrice, 0));
                }
                resultlist.add(dailyDataList.get(i).copy());
                // The fillers added before the first real candle start at slot 0, so
                // resultlist.size() - 1 equals that candle's slot index.
                if(index==-1){
                    coor.setStartIndex(resultlist.size()-1);
                }
                index = sessionIndex;
            }
        }
        // Fillers are only added just before a real candle, so the flagged last entry is always a
        // real candle.
        if(resultlist.size()>0){
            ChartCandle result = resultlist.get(resultlist.size()-1);
            result.isLast = true;
        }
        return resultlist;
    }
    @Override
    public void drawYesterClose(Canvas canvas, Paint paint) { /*nothing*/
    }
}
