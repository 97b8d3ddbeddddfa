/*
 * Draws the close price as a single line across the visible candle window, with an optional
 * gradient-filled shadow under it, and reports the candle under the pointer back to the chart.
 * onDrawLayer maps each close to screen coordinates, clips segments at the layer's top and bottom
 * edges, and builds the shadow path in the same pass. It then passes the snapped crosshair point
 * to setCrossData and a map of the hovered candle's formatted values to pointFeedback. The visible
 * range comes from the coordinate's start index and the callback's display count, unless the
 * callback asks for all data.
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
import com.gallerex.control.ChartView.Axis.MoveCoordinate;
import com.gallerex.core.manager.data.quote.ChartCandle;
import com.gallerex.core.manager.data.quote.ChartData;
import com.gallerex.core.manager.resource.ResourceCache;

import java.util.HashMap;
import java.util.List;
import com.gallerex.control.ChartView.Layer.Layer.ChartTypeEnum;

class MoveLineLayer extends BasicLayer {

    /**
     * Closes equal to this marker are skipped; Double.MIN_VALUE is the smallest positive double.
     */
    protected final double m_dbNone = Double.MIN_VALUE;

    public MoveLineLayer() {
    }

    @Override
    public ChartTypeEnum getLayerTypeEnum() {
        return ChartTypeEnum.MoveLine;
    }

    /**
     * The draw loop starts at this index; because it equals the window start, only visible candles
     * are visited.
     */
    protected int getDataStartIndex() {
        return getMoveStartIndex();
    }

    @Override
    public Coordinate createCoordinate() {
        return new MoveCoordinate();
    }

    /**
     * Runs even when the list is null or empty; then the loop is skipped and setCrossData receives
     * a null time and price.
     */
    @Override
    public void onDrawLayer(Canvas canvas, Paint paint, Point point) {
        Coordinate axis = m_callback.getCoordinate();
        List<ChartCandle> list = convertDate(m_callback.getCandleDataList());

        String priceY = null, priceTime = null;
        long volume = 0;
        int drawPointX = point.x;
        String Close = null, Open = null, High = null, Low = null, beforeClose = "", Avg = null;
        if (list != null && list.size() > 0) {
            int size = list.size();
            float xStartPos = axis.getXFirstPosition();
            float xInterval = axis.getXInterval();
            float yStartPos = axis.getYFirstPosition();

            float maxValue = axis.getMaxValue();
            float minValue = axis.getMinValue();
            float coeyValue = maxValue - minValue;
            // Screen y of a value is yStartPos - (value - min) * valueHeight / (max - min). With
            // yStartPos 400, valueHeight 300 and range 10..20, a close of 12 maps to 340.
            float valueHeight = axis.getValueHeight();

            // Drawn first, so the price line and shadow are painted over it.
            drawAvgLine(canvas, paint, axis, yStartPos, minValue, maxValue, coeyValue, valueHeight);

            float startX = 0.0f;
            float startY = 0.0f;
            paint.setAntiAlias(true);
            boolean isFirst = false;

            ResourceCache.getColor(BaseApplication.getInstance(), "sys_even");
            boolean isShader = m_callback.isShowShadow();
            Path path = new Path();
            RectF axisRectF = axis.getLayerRectF();
            RectF rect = axis.getLayerRectF();
            // Starts at the bottom edge and moves up to the smallest y reached, which becomes the
            // top of the gradient.
            float yMinPos = axisRectF.bottom;
            int dataStartIndex = getDataStartIndex();
            int moveStartIndex = getMoveStartIndex();
            int endIndex = Math.min(moveStartIndex + m_callback.getDisplayCount(), size);
            if (m_callback.isDrawAllData()) {
                dataStartIndex = 0;
                endIndex = size;
                moveStartIndex = 0;
            }
            if (dataStartIndex > size) {
                return;
            }
            // Skipped closes leave no point, so the next segment joins across the gap from the
            // last kept point.
            for (int i = dataStartIndex; i < endIndex; i++) {
                if (list.get(i).getClose() == m_dbNone) {
                    continue;
                }
                if (isShader) {
                    paint.setColor(m_callback.getSysBgColor());
                } else {
                    paint.setColor(m_callback.getSysBgColor());
                }
                paint.setStrokeWidth(2);
                float now_startX = xStartPos + ((float) (i - moveStartIndex)) * xInterval;
                float valueY = (float) list.get(i).getClose();
                float now_startY = (yStartPos - (valueY - minValue) * valueHeight
                        / coeyValue);
                // keeps the highest point of the line for the shadow gradient
                if (!(yMinPos < now_startY)) {
                    yMinPos = now_startY;
                }

                int evenColor = ResourceCache.getColor(BaseApplication.getInstance(), "sys_even");
                // A candle is hovered when point.x lies within half an interval of its x; a
                // pointer to the right of the last visible column snaps to the last candle.
                if (now_startX - xInterval / 2 <= point.x
                        && point.x < now_startX + xInterval / 2 || i == endIndex - 1
                        && point.x > now_startX + xInterval / 2) {
                    // Inverse of the y mapping, giving the price at the pointer's height rather
                    // than the candle's close. With the numbers above, y 340 gives back 12.
                    float highlightValue = minValue + (yStartPos - point.y) * coeyValue
                            / valueHeight;
                    priceY = CommonUtils.formatFixed(highlightValue, m_callback.getDigit());
                    ChartData.ChartPeriod chartType = m_callback.getChartType();
                    volume = list.get(i).volume;
                    Close = String.valueOf((float) list.get(i).getClose());
                    Open = String.valueOf((float) list.get(i).getOpen());
                    High = String.valueOf((float) list.get(i).getHigh());
                    Low = String.valueOf((float) list.get(i).getLow());
                    Avg = String.valueOf((float) list.get(i).avgPrice);
                    priceTime = getDisplayX(chartType, list.get(i));
                    // Previous close for the hovered candle; the first candle in the list has
                    // none, so "0" is used.
                    if (i > 0) {
                        beforeClose = String.valueOf((float) list.get(i - 1).getClose());
                    } else {
                        beforeClose = "0";
                    }
                    // The crosshair x snaps to the hovered candle's column.
                    drawPointX = (int) now_startX;
                }

                // The shadow outline starts at the bottom-left corner, rises to the first point
                // and follows the line. It is closed down to the bottom only when index size - 1,
                // the list's last candle, falls in the window.
                if (isShader) {
                    if (path.isEmpty()) {
                        path.moveTo(xStartPos, rect.bottom);
                        path.lineTo(xStartPos, now_startY);
                    }
                    path.lineTo(now_startX, now_startY);
                    if (i == size - 1) {
                        path.lineTo(now_startX, rect.bottom);
                        path.lineTo(xStartPos, rect.bottom);
                    }
                }

                if (isFirst) {
                    // the segment is cut at the layer's edge when one end lies outside
                    RectF rectF = axis.getLayerRectF();
                    // Each flag is true when a point is more than 1 pixel outside the layer; when
                    // both ends are outside, nothing is drawn.
                    boolean isPreInTop = (rectF.top - 1 <= startY) ? false : true;
                    boolean isPreInBottom = (rectF.bottom + 1 >= startY) ? false : true;
                    boolean isAfterInTop = (rectF.top - 1 <= now_startY) ? false : true;
                    boolean isAfterInBottom = (rectF.bottom + 1 >= now_startY) ? false : true;

                    if (!isPreInTop && !isPreInBottom && !isAfterInTop && !isAfterInBottom) {
                        canvas.drawLine(startX, startY, now_startX, now_startY, paint);
                    } else {
                        if ((!isPreInTop && !isPreInBottom) && (isAfterInTop || isAfterInBottom)) {
                            float y = isAfterInTop ? rectF.top : rectF.bottom;
                            float x = startX
                                    + (now_startX - startX) * getScale(startY, now_startY, y);
                            canvas.drawLine(startX, startY, x, y, paint);
                        } else if ((isPreInTop || isPreInBottom)
                                && (!isAfterInTop && !isAfterInBottom)) {
                            float y = isPreInTop ? rectF.top : rectF.bottom;
                            float x = startX
                                    + (now_startX - startX) * getScale(startY, now_startY, y);
                            canvas.drawLine(x, y, now_startX, now_startY, paint);
                        }
                    }
                } else {
                    isFirst = true;
                }

                if (list.get(i).forwardAdjusted) {
                    paint.setColor(evenColor);
                    canvas.drawCircle(now_startX, now_startY, 2 * 2, paint);
                }

                startX = now_startX;
                startY = now_startY;
            }
            // The gradient runs vertically from the line's highest point to the bottom, fading
            // from a third to a fifteenth of the background alpha. With alpha 255 that is 85 down
            // to 17, clamped beyond that span.
            if (isShader) {
                int red = Color.red(m_callback.getSysBgColor());
                int blue = Color.blue(m_callback.getSysBgColor());
                int green = Color.green(m_callback.getSysBgColor());
                int top = Color.argb(Color.alpha(m_callback.getSysBgColor()) / 3, red, green, blue);
                int middle = Color.argb(Color.alpha(m_callback.getSysBgColor()) / 15, red, green,
                        blue);
                LinearGradient linearGradient = new LinearGradient(0, yMinPos, 0,
                        rect.bottom, top, middle,
                        Shader.TileMode.CLAMP);
                paint.setShader(linearGradient);
                canvas.drawPath(path, paint);
                // reset clears the shader along with every other setting, so anti-aliasing is
                // turned back on for later drawing.
                paint.reset();
                paint.setAntiAlias(true);

            }
        }
        RectF rect = axis.getLayerRectF();
        setCrossData(canvas, paint, priceTime, priceY,
                new Point(drawPointX, point.y));
        // Feedback is sent only while the snapped point lies inside the layer; when no candle was
        // hovered, the price fields come through as empty strings.
        if (rect.contains(drawPointX, point.y)) {
            if (m_callback != null) {
                // At least one decimal place is used, even when the axis reports 0.
                int digit = Math.max(axis.getDigit(), 1);
                if (TextUtils.isEmpty(Avg)) {
                    Avg = "";
                }

                String close = getDigitString(Close, digit);
                String open = getDigitString(Open, digit);
                String high = getDigitString(High, digit);
                String low = getDigitString(Low, digit);
                String nowValue = "";
                // A volume of 0 is shown as an empty string rather than a formatted zero.
                if (volume == 0) {
                    nowValue = "";
                } else {
                    nowValue = CommonUtils.formatVolume(volume, 2);
                }
                // The keys are passed exactly as spelled here, including "Volumn"; Time may be
                // null when no candle was hovered.
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("Close", close);
                map.put("Open", open);
                map.put("High", high);
                map.put("Low", low);
                map.put("BeforeClose", beforeClose);
                map.put("Volumn", nowValue);
                map.put("Time", priceTime);
                map.put("Avg", Avg);
                m_callback.pointFeedback(map);

            }
        }
    }

    @Override
    public boolean isDrawAvgText() {
        return true;
    }

    /**
     * Fraction from endY toward startY at which the segment meets lineY. It is only reached when
     * one end is inside and one outside, so the divisor is not zero.
     */
    private float getScale(float endY, float startY, float lineY) {
        return (endY - lineY) / (endY - startY);
    }

    /**
     * Start of the visible window, or 0 when there is no coordinate.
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
     * Returns the list unchanged; onDrawLayer draws whatever this method returns.
     */
    public List<ChartCandle> convertDate(List<ChartCandle> list) {

        return list;
    }

    /**
     * Returns "" for null or empty text, the parsed number re-formatted to digit places, or the
     * text unchanged when it is not a number.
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
