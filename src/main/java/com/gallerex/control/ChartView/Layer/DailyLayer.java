/*
 * Draws the daily price chart: a line through each session slot's close, a filled gradient area
 * under it, an average line, and a dot on the candle flagged as last. convertDate runs first on
 * every draw. It lays the callback's candles onto the DailyCoordinate's session slots, fills gaps
 * with filler candles, and records the first real slot in m_StartIndex. Drawing, the fill path and
 * the closing edge all start from that slot. The slot under the touch point supplies the crosshair
 * time and price. When the snapped point is inside the layer rectangle, its prices go to the
 * callback.
 */
package com.gallerex.control.ChartView.Layer;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.RectF;
import android.graphics.Shader;
import android.text.TextUtils;

import com.gallerex.app.BaseApplication;
import com.gallerex.common.CommonUtils;
import com.gallerex.control.ChartView.Axis.Coordinate;
import com.gallerex.control.ChartView.Axis.DailyCoordinate;
import com.gallerex.core.manager.data.quote.ChartCandle;
import com.gallerex.core.manager.data.quote.ChartData;
import com.gallerex.core.manager.resource.ResourceCache;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import com.gallerex.control.ChartView.Layer.Layer.ChartTypeEnum;

public class DailyLayer extends BasicLayer {

    /**
     * Slot index of the first real candle, written by convertDate and read in the same draw as the
     * loop start and the fill path's left edge.
     */
    private int             m_StartIndex;
    /**
     * Closes equal to this sentinel are skipped by the drawing loop.
     */
    protected final double        m_dbNone = Double.MIN_VALUE;

    @Override
    public ChartTypeEnum getLayerTypeEnum() {
        return ChartTypeEnum.DAILY;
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
        // This must run before m_StartIndex is read below, since it sets that field for the
        // current list.
        List<ChartCandle> daliyList = convertDate(daliyCandleList);
        List<ChartCandle> list = daliyList;

        String p_open = null, p_close = null, p_high = null, p_low = null;
        long p_volume = 0L;
        String p_time = null;
        String p_avg = null;
        String priceStr = null;
        int p_x = point.x;
        if (list != null && list.size() > 0) {
            int len = list.size();
            int start = m_StartIndex;
            float x = coor.getXFirstPosition();
            float divX = coor.getXInterval();
            float zeroY = coor.getYFirstPosition();

            float maxPrice = coor.getMaxValue();
            float minPrice = coor.getMinValue();
            float value = maxPrice - minPrice;
            // The price range maps onto yIntervalCount grid intervals. With min 10, max 12, a span
            // of 200 px and zeroY 300, a close of 11 lands at y 200.
            float valForYAxis = (float)coor.getYIntervalCount() * coor.getYInterval();

            RectF rectF_mask = coor.getLayerRectF();
            ResourceCache.getColor(BaseApplication.getInstance(),
                    "sys_even");
            Path path = new Path();
            paint.setStrokeWidth(2);
            paint.setStyle(Paint.Style.FILL);
            paint.setAntiAlias(true);
            paint.setColor(m_callback.getSysBgColor());
            float y = coor.getYFirstPosition();
            float lastx = 0, lasty = 0;

            // The average line is drawn before the price line and the fill, so those paint over
            // it.
            drawAvgLine(canvas, paint, coor, zeroY, minPrice, maxPrice, value, valForYAxis);
            float vy1 = y ;
            // The fill's bottom edge and the gradient's end are the layer rectangle's bottom, not
            // zeroY.
            float vy2 = rectF_mask.bottom;

            for (int i = start; i < len; i++) {
                if (list.get(i).getClose() == m_dbNone) {
                    continue;
                }

                float price = (float) list.get(i).getClose();
                // x comes from the absolute slot index, so a slot keeps its column whatever the
                // start.
                float lx = x + i * divX;
                float ly = zeroY - (price - minPrice) * valForYAxis / value;

                // keep the topmost point as the gradient start
                if (!(vy1 < ly)) {
                    vy1 = ly;
                }

                // A slot owns half an interval on each side of its centre. The last slot also
                // takes touches to its right and the first drawn slot takes touches to its left.
                if (lx - divX / 2 <= point.x && point.x < divX / 2 + lx
                        || (i == (len - 1) && (point.x > divX / 2 + lx))
                        || (i == start && point.x < lx - divX / 2)) {
                    // This inverts the price mapping. With the numbers above, a touch at y 200
                    // reads 11, formatted to the callback's digit count.
                    float price2 = (zeroY - point.y) * value / valForYAxis + minPrice;
                    priceStr = CommonUtils.formatFixed(price2, m_callback.getDigit());
                    ChartData.ChartPeriod period = m_callback.getChartType();
                    p_volume = list.get(i).volume;
                    p_close = String.valueOf((float) list.get(i).getClose());
                    p_open = String.valueOf((float) list.get(i).getOpen());
                    p_high = String.valueOf((float) list.get(i).getHigh());
                    p_low = String.valueOf((float) list.get(i).getLow());
                    p_avg = String.valueOf((float) list.get(i).avgPrice);
                    p_time = getDisplayX(period, list.get(i));
                    p_x = (int) lx;
                }

                // Each segment joins the previous drawn point to this one, so the first drawn slot
                // only starts the line.
                if (i != start) {
                    canvas.drawLine(lastx, lasty, lx, ly, paint);
                }

                // The fill outline starts on the bottom edge under the first slot, runs through
                // every close, drops to the bottom at the last slot and returns to the start
                // column, which closes the area for a FILL draw.
                if (i == start) {
                    path.moveTo(lx, vy2);
                }

                path.lineTo(lx, ly);
                if (i == (len - 1)) {
                    path.lineTo(lx, vy2);
                    path.lineTo(m_StartIndex * divX + x, vy2);
                }

                lastx = lx;
                lasty = ly;

                // mark the last candle
                if (list.get(i).isLast) {
                    // The dot uses the sys_even colour and a 4 px radius. The paint keeps that
                    // colour afterwards, but only the final list entry is flagged, so no later
                    // segment uses it.
                    paint.setColor(ResourceCache.getColor(BaseApplication.getInstance(),
                            "sys_even"));
                    canvas.drawCircle(lx, ly, 2.0F * 2.0F, paint);
                }
            }
            // The gradient uses the background colour's RGB. Its alpha runs from a third at the
            // topmost point down to a fifteenth at the bottom; an opaque 255 gives 85 at the top
            // and 17 at the bottom.
            paint.setShader(new LinearGradient(0, vy1, 0, vy2, Color.argb(
                    (Color.alpha(m_callback.getSysBgColor())) / 3, (Color.red(m_callback.getSysBgColor())),
                    (Color.green(m_callback.getSysBgColor())), (Color.blue(m_callback.getSysBgColor()))), Color.argb(
                    Color.alpha(m_callback.getSysBgColor()) / 15, (Color.red(m_callback.getSysBgColor())),
                    (Color.green(m_callback.getSysBgColor())), (Color.blue(m_callback.getSysBgColor()))), Shader.TileMode.CLAMP));
            canvas.drawPath(path, paint);
            // The reset clears the shader and fill style, so the crosshair drawn next does not use
            // them; anti-aliasing is set again straight after.
            paint.reset();
            paint.setAntiAlias(true);
        }

        RectF rect = coor.getLayerRectF();
        // p_time and priceStr stay null when no slot matched the touch.
        setCrossData(canvas, paint, p_time, priceStr, new Point(p_x, point.y));
        if (rect.contains(p_x, point.y) && m_callback != null) {

            // At least one decimal is used, so a coordinate reporting 0 digits still shows a
            // fractional price.
            int digit = Math.max(coor.getDigit(), 1);
            p_close = getDigitString(p_close, digit);
            p_open = getDigitString(p_open, digit);
            p_high = getDigitString(p_high, digit);
            p_low = getDigitString(p_low, digit);
            p_avg = getDigitString(p_avg, digit);

            HashMap<String, String> map = new HashMap<String, String>();
            map.put("Close", p_close);
            map.put("Open", p_open);
            map.put("High", p_high);
            map.put("Low", p_low);
            map.put("Volumn",
                    p_volume == 0L ? "" : CommonUtils.formatVolume(p_volume, 2));
            map.put("Avg", p_avg);
            map.put("Time", p_time);

            m_callback.pointFeedback(map);

        }
    }

    @Override
    public Coordinate createCoordinate() {
        Coordinate coor = new DailyCoordinate();
        return coor;
    }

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
            // candle is dropped, as is any slot equal to or earlier than one already placed.
            sessionIndex = sessionList.indexOf(timestamp);
            if (sessionIndex > index) {
                if(index == -1){
                    // The fillers added before the first real candle start at slot 0, so the first
                    // real candle sits at list position sessionIndex, which is what the drawing
                    // loop starts from.
                    m_StartIndex = sessionIndex;
                }
                // fill the skipped session slots with empty candles at this close price
                for(int j=index+1;j<sessionIndex;j++){
                    double price = dailyDataList.get(i).getClose();
                    resultlist.add(new ChartCandle(0, sessionList.get(j), price, 0,  dailyDataList.get(i).avgPrice, 0));
                }
                resultlist.add(dailyDataList.get(i).copy());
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
    public boolean isDrawAvgText() {
        return true;
    }

    /**
     * The result is the touch point's height above the rectangle bottom as a fraction of the
     * height from the bottom to the first y position. With bottom 400, first position 300 and a
     * touch at 350, it gives 0.5.
     */
    private float getScale(float rectBottom, float yFirstPosition, float point_Y) {
        return (rectBottom-point_Y)/(rectBottom-yFirstPosition);
    }
}
