/*
 * Draws quick-trade price guides over a chart layer. When lines are shown, onDrawLayer reads the
 * newest candle from the callback's candle list, passed through convertDate, and draws a gray
 * horizontal line at its close with a price tag beside the Y axis. When an open price has been
 * set, it first draws a line at that price in a color chosen by the price's sign, and marks a dot
 * on the last candle whose time is at or before the open time. drawYesterClose uses the same tag
 * layout for the previous close. Both pick one of four tag layouts from the origin location and
 * whether axis text sits outside the plot.
 */
package com.gallerex.control.ChartView.Layer;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.text.TextUtils;

import com.gallerex.common.CommonUtils;
import com.gallerex.control.ChartView.Axis.Coordinate;
import com.gallerex.control.ChartView.FDTChart;
import com.gallerex.core.manager.data.quote.ChartCandle;

import java.util.List;

public class QuickBuyLineLayer extends BasicLayer {

    /**
     * Sentinel meaning no open price is set. onDrawLayer compares against it with exact equality.
     * Double.MIN_VALUE is the smallest positive double, not a negative number.
     */
    protected final double m_dbNone = Double.MIN_VALUE;
    /**
     * Gates all of onDrawLayer. While false, nothing is drawn. It changes only through
     * setshowLines.
     */
    protected boolean m_showLines = false;
    /**
     * The sign carries the side: a positive value draws red and any other value draws green. The
     * absolute value is the price that gets plotted and printed.
     */
    protected double m_OpenPrice = m_dbNone; // open price
    /**
     * Compared directly with ChartCandle.time, so it must use the same units as the candle times.
     */
    protected long m_OpenTime = 0; // open time

    // Hook for subclasses; returns the list unchanged
    public List<ChartCandle> convertDate(List<ChartCandle> dataList) {
        // onDrawLayer runs the callback's list through this on every draw. An override changes
        // which candle supplies the current price, and which indices the open marker uses.
        return dataList;
    }

    @Override
    public void drawYesterClose(Canvas canvas, Paint p) {
        // Drawn only when the base layer's m_bShowYesterClose flag is set. The tag leaves the
        // paint colored white when it returns.
        if (m_bShowYesterClose) {
            Coordinate coordinate = m_callback.getCoordinate();
            boolean isCoordinateTextOuterY = coordinate.isCoordinateTextOuterY();
            FDTChart.PointLocation ePointLoc = coordinate.getOriginPointLocation();
            float maxValue = coordinate.getMaxValue();
            float minValue = coordinate.getMinValue();

            p.setColor(Color.parseColor("#CCCCCC"));
            float startX = coordinate.getLayerRectF().left;
            float stopX = coordinate.getLayerRectF().right;
            // Maps a price to a y pixel by linear scaling between the layer bottom (minValue) and
            // top (maxValue). For example, bottom 400, top 100, min 10, max 20 and price 15 give
            // 400 - 5*300/10 = 250. Equal max and min divide by zero and give a non-finite y.
            float startY = coordinate.getLayerRectF().bottom - (m_fYesterClose - minValue) * (coordinate.getLayerRectF().bottom - coordinate.getLayerRectF().top) / (maxValue - minValue);

            canvas.drawLine(startX, startY, stopX, startY, p);

            // draw number
            float fYText_size = coordinate.getYTextSize();
            p.setTextSize(fYText_size);
            float textwidth = coordinate.getYTextSpace();
            String yealseCloseStr = CommonUtils.formatFixed(m_fYesterClose, coordinate.getDigit());
            float YText_width = p.measureText(yealseCloseStr);
            // The arrow width is 3/8 of the space left after the text, with a floor of 1. The
            // floor keeps the scaled bitmap at least one pixel wide.
            float titlewidth = ((float) 3 / (float) 8 * (textwidth - YText_width) > 1) ? (float) 3 / (float) 8 * (textwidth - YText_width) : 1;
            // The remaining gap makes gap + 2 arrow widths + text fill the axis text space. For
            // example, space 80 and text 40 give an arrow width of 15 and a gap of 80 - 40 - 30 =
            // 10.
            float left_top_gap = textwidth - YText_width - 2 * titlewidth;

            // For right-side origins the tag hangs off the right edge of the layer. Outer text
            // points outward and inner text points back into the plot.
            if (ePointLoc != FDTChart.PointLocation.BOTTOMLEFT && ePointLoc != FDTChart.PointLocation.TOPLEFT) {
                if (isCoordinateTextOuterY) {
                    // The arrow is scaled to the computed width and to the text size plus 10 in
                    // height. bitWidth is half that height and is used to center the tag on the
                    // line.
                    Bitmap bitmap = Bitmap.createScaledBitmap(m_callback.getArrowLeft(), (int) titlewidth,
                            (int) (10 + fYText_size), false);
                    int bitWidth = bitmap.getHeight() / 2;
                    float radius = bitWidth / 4.0f; // 设置圆角弧度
                    canvas.drawBitmap(bitmap, coordinate.getLayerRectF().right + left_top_gap, startY - bitWidth, p);
                    // The box starts one radius before the arrow's end so its rounded corner sits
                    // under the arrow. It spans the text width plus one gap.
                    RectF rect = new RectF(coordinate.getLayerRectF().right + left_top_gap + bitmap.getWidth() - radius, startY - bitWidth,
                            coordinate.getLayerRectF().right + left_top_gap + bitmap.getWidth() + YText_width + left_top_gap, startY + bitWidth);
                    canvas.drawRoundRect(rect, radius, radius, p);

                    // The text is drawn white after the gray shapes. The baseline at y +
                    // textSize/2 roughly centers it on the line.
                    p.setColor(Color.WHITE);
                    canvas.drawText(yealseCloseStr, coordinate.getLayerRectF().right + left_top_gap
                            + bitmap.getWidth(), startY + fYText_size / 2, p);
                } else {
                    // Inner right layout: the arrow sits just inside the right edge and a
                    // square-cornered box extends further left for the text.
                    Bitmap bitmap = Bitmap.createScaledBitmap(m_callback.getArrowRight(), (int) titlewidth,
                            (int) (10 + fYText_size), false);
                    int bitWidth = bitmap.getHeight() / 2;
                    canvas.drawBitmap(bitmap, coordinate.getLayerRectF().right - left_top_gap - bitmap.getWidth(), startY - bitWidth,
                            p);
                    RectF rect = new RectF(coordinate.getLayerRectF().right - left_top_gap - bitmap.getWidth() - YText_width - left_top_gap, startY - bitWidth,
                            coordinate.getLayerRectF().right - left_top_gap - bitmap.getWidth(), startY + bitWidth);
                    canvas.drawRoundRect(rect, 0, 0, p);

                    p.setColor(Color.WHITE);
                    canvas.drawText(yealseCloseStr, coordinate.getLayerRectF().right - left_top_gap
                            - bitmap.getWidth() - YText_width, startY + fYText_size / 2, p);
                }
            } else { // X轴在左侧
                String yealseCloseStr1 = yealseCloseStr;
                if (isCoordinateTextOuterY) {
                    // Outer left layout: the arrow sits left of the layer's left edge. The rounded
                    // box reaches one radius past the arrow's start so the two overlap.
                    Bitmap bitmap = Bitmap.createScaledBitmap(m_callback.getArrowRight(), (int) titlewidth,
                            (int) (10 + fYText_size), false);
                    int bitWidth = bitmap.getHeight() / 2;
                    float radius = bitWidth / 4.0f; // 设置圆角弧度
                    canvas.drawBitmap(bitmap, coordinate.getLayerRectF().left - left_top_gap - bitmap.getWidth(), startY - bitWidth,
                            p);
                    RectF rect = new RectF(coordinate.getLayerRectF().left - left_top_gap - bitmap.getWidth() - YText_width - left_top_gap, startY - bitWidth,
                            coordinate.getLayerRectF().left - left_top_gap - bitmap.getWidth() + radius, startY + bitWidth);
                    canvas.drawRoundRect(rect, radius, radius, p);

                    p.setColor(Color.WHITE);
                    canvas.drawText(yealseCloseStr1, coordinate.getLayerRectF().left - left_top_gap
                            - bitmap.getWidth() - YText_width, startY + fYText_size / 2, p);
                } else {
                    // Inner left layout mirrors the inner right one. The arrow and box run
                    // rightward from the left edge plus the gap.
                    Bitmap bitmap = Bitmap.createScaledBitmap(m_callback.getArrowLeft(), (int) titlewidth,
                            (int) (10 + fYText_size), false);
                    int bitWidth = bitmap.getHeight() / 2;
                    canvas.drawBitmap(bitmap, coordinate.getLayerRectF().left + left_top_gap + 0, startY - bitWidth, p);
                    RectF rect = new RectF(coordinate.getLayerRectF().left + left_top_gap
                            + bitmap.getWidth(), startY - bitWidth, coordinate.getLayerRectF().left + left_top_gap
                            + bitmap.getWidth() + YText_width + left_top_gap + 0, startY + bitWidth);
                    canvas.drawRoundRect(rect, 0, 0, p);

                    p.setColor(Color.WHITE);
                    canvas.drawText(yealseCloseStr1, coordinate.getLayerRectF().left + left_top_gap + 0, startY
                            + fYText_size / 2, p);
                }
            }
        }
    }

    @Override
    public void onDrawLayer(Canvas canvas, Paint p, Point drawPoint) {

        // Nothing is drawn unless lines are enabled and the converted list is non-empty.
        if (m_showLines) {
            float now_price = 0;//最新价格
            long now_time = 0;//最新价格时间
            Coordinate coordinate = m_callback.getCoordinate();
            List<ChartCandle> dataList = convertDate(m_callback.getCandleDataList());
            boolean isCoordinateTextOuterY = coordinate.isCoordinateTextOuterY();
            FDTChart.PointLocation ePointLoc = coordinate.getOriginPointLocation();
            if (dataList != null && dataList.size() > 0) {
                int startIndex = coordinate.getStartIndex();
                float startXPosition = coordinate.getXFirstPosition();
                float intervalX = coordinate.getXInterval();

                float bottomY = coordinate.getLayerRectF().bottom;
                float maxValue = coordinate.getMaxValue();
                float minValue = coordinate.getMinValue();
                float layer_height = coordinate.getLayerRectF().bottom - coordinate.getLayerRectF().top;
                float layer_width = coordinate.getLayerRectF().right - coordinate.getLayerRectF().left;
                float radiusRatio = 2.0f;// 圆弧率
                float ptX = 0;
                float ptY = 0;
                p.setAntiAlias(true);
                float fYText_size = coordinate.getYTextSize();
                float textwidth = coordinate.getYTextSpace();
                // The last list element is treated as the newest candle. Its close and time drive
                // both the current-price line and its tag.
                now_price = (float) dataList.get(dataList.size() - 1).getClose();
                now_time = dataList.get(dataList.size() - 1).time;
                String closeStr = CommonUtils.formatFixed(now_price, coordinate.getDigit());
                // The width is measured before any text size is set here, so it uses whatever size
                // the paint already carries.
                float YText_width = p.measureText(closeStr);
                float titlewidth = ((float) 3 / (float) 8 * (textwidth - YText_width) > 1) ? (float) 3 / (float) 8 * (textwidth - YText_width) : 1;
                float left_top_gap = textwidth - YText_width - 2 * titlewidth;

                // Entered only when an open price differs from the sentinel. Otherwise only the
                // current-price line is drawn.
                if (getOpenPrice() != m_dbNone) {//已经购买
                    if (getOpenPrice() > 0)
                        p.setColor(0xFFE14440);//购买价格 红色
                    else
                        p.setColor(0xFF1EAC3E);//卖出价格 绿色

                    float startX = coordinate.getLayerRectF().left;
                    float stopX = coordinate.getLayerRectF().right;
                    // Uses the same price-to-pixel mapping as the current-price line, applied to
                    // the absolute open price.
                    float startY = bottomY - (float) (Math.abs(getOpenPrice()) - minValue) * layer_height / (maxValue - minValue);

                    canvas.drawLine(startX, startY, stopX, startY, p);
                    // String.valueOf does not round to coordinate.getDigit(), unlike the
                    // current-price tag. The open-price label is plain text with no arrow or box.
                    String openPriceStr = String.valueOf(Math.abs(getOpenPrice()));
                    if (ePointLoc == FDTChart.PointLocation.BOTTOMLEFT || ePointLoc == FDTChart.PointLocation.TOPLEFT) { // X轴在左侧
                        if (isCoordinateTextOuterY) {
                            canvas.drawText(openPriceStr, coordinate.getLayerRectF().left - left_top_gap
                                    - YText_width, startY + fYText_size / 2, p);
                        } else { // 坐标轴刻度文字在内
                            canvas.drawText(openPriceStr, coordinate.getLayerRectF().left + left_top_gap + 0,
                                    startY + fYText_size / 2, p);
                        }
                    } else {
                        String openPriceStr1 = openPriceStr;
                        if (isCoordinateTextOuterY) {
                            canvas.drawText(openPriceStr1, coordinate.getLayerRectF().right + left_top_gap + 0,
                                    startY + fYText_size / 2, p);
                        } else { // 坐标轴刻度文字在内
                            canvas.drawText(openPriceStr1, coordinate.getLayerRectF().right - left_top_gap
                                    - YText_width, startY + fYText_size / 2, p);
                        }
                    }
                    // mark the last candle opened at or before the open time
                    long openTime = getOpenTime();
                    // Scans from newest to oldest and stops at the first candle whose time is at
                    // or before the open time. x = (i - startIndex) * intervalX + startXPosition.
                    // For example, i 12, start 10, interval 8 and first position 5 give x = 21.
                    for (int i = dataList.size() - 1; i >= 0; i--) {
                        if (openTime >= dataList.get(i).time) {
                            ptX = (i - startIndex) * intervalX + startXPosition;
                            ptY = startY;
                            break;
                        }
                    }
                    // An x of 0 doubles as "no candle found", so a marker landing exactly at x 0
                    // is skipped as well.
                    if (ptX != 0) {
                        // Draws a filled dot of radius 4 in the line color. It then draws a ring
                        // of radius 8 in black at alpha 0x80; the shift builds the color
                        // 0x80000000.
                        float lineW = radiusRatio * 2;
                        p.setStyle(Paint.Style.FILL);
                        canvas.drawCircle(ptX, ptY, lineW, p);

                        int alpha = 0x80;
                        p.setColor(alpha << 24);
                        p.setStyle(Paint.Style.STROKE);
                        canvas.drawCircle(ptX, ptY, (float) (radiusRatio * 4), p);
                    }
                }

                // Resets color, stroke width and style. The open marker may have left the paint in
                // STROKE style with a translucent color.
                p.setColor(Color.parseColor("#CCCCCC"));
                p.setStrokeWidth(2);
                p.setStyle(Paint.Style.FILL);
                String closeStr1 = CommonUtils.formatFixed(now_price, coordinate.getDigit());

                // Same linear mapping as the open line, applied to the newest close.
                float yBottomY = bottomY - (now_price - minValue) * layer_height / (maxValue - minValue);

                float startX = coordinate.getLayerRectF().left;
                float stopX = coordinate.getLayerRectF().right;
                float startY = yBottomY;
                canvas.drawLine(startX, startY, stopX, startY, p);

                // Repeats drawYesterClose's four tag layouts, but labels them with the newest
                // close.
                if (ePointLoc == FDTChart.PointLocation.BOTTOMLEFT || ePointLoc == FDTChart.PointLocation.TOPLEFT) { // X轴在左侧

                    if (isCoordinateTextOuterY) {
                        // Outer left: the right-pointing arrow sits outside the left edge, with a
                        // rounded box further left.
                        Bitmap bitmap = Bitmap.createScaledBitmap(m_callback.getArrowRight(), (int) titlewidth,
                                (int) (10 + fYText_size), false);
                        int bitWidth = bitmap.getHeight() / 2;
                        float radius = bitWidth / 4.0f; // 设置圆角弧度
                        canvas.drawBitmap(bitmap, coordinate.getLayerRectF().left - left_top_gap - bitmap.getWidth(), startY - bitWidth,
                                p);
                        RectF rect = new RectF(coordinate.getLayerRectF().left - left_top_gap - bitmap.getWidth() - YText_width - left_top_gap, startY - bitWidth,
                                coordinate.getLayerRectF().left - left_top_gap - bitmap.getWidth() + radius, startY + bitWidth);
                        canvas.drawRoundRect(rect, radius, radius, p);

                        p.setColor(Color.WHITE);
                        canvas.drawText(closeStr1, coordinate.getLayerRectF().left - left_top_gap
                                - bitmap.getWidth() - YText_width, startY + fYText_size / 2, p);
                    } else {
                        // Inner left: the arrow and a square box start one gap inside the left
                        // edge.
                        Bitmap bitmap = Bitmap.createScaledBitmap(m_callback.getArrowLeft(), (int) titlewidth,
                                (int) (10 + fYText_size), false);
                        int bitWidth = bitmap.getHeight() / 2;
                        canvas.drawBitmap(bitmap, coordinate.getLayerRectF().left + left_top_gap + 0, startY - bitWidth, p);
                        RectF rect = new RectF(coordinate.getLayerRectF().left + left_top_gap
                                + bitmap.getWidth(), startY - bitWidth, coordinate.getLayerRectF().left + left_top_gap
                                + bitmap.getWidth() + YText_width + left_top_gap + 0, startY + bitWidth);
                        canvas.drawRoundRect(rect, 0, 0, p);

                        p.setColor(Color.WHITE);
                        canvas.drawText(closeStr1, coordinate.getLayerRectF().left + left_top_gap + 0, startY
                                + fYText_size / 2, p);
                    }
                } else {
                    String closeStr2 = closeStr1;
                    if (isCoordinateTextOuterY) {
                        // Outer right: the left-pointing arrow sits outside the right edge,
                        // followed by a rounded box.
                        Bitmap bitmap = Bitmap.createScaledBitmap(m_callback.getArrowLeft(), (int) titlewidth,
                                (int) (10 + fYText_size), false);
                        int bitWidth = bitmap.getHeight() / 2;
                        float radius = bitWidth / 4.0f; // 设置圆角弧度
                        canvas.drawBitmap(bitmap, coordinate.getLayerRectF().right + left_top_gap, startY - bitWidth, p);
                        RectF rect = new RectF(coordinate.getLayerRectF().right + left_top_gap + bitmap.getWidth()
                                - radius, startY - bitWidth, coordinate.getLayerRectF().right + left_top_gap
                                + bitmap.getWidth() + YText_width + left_top_gap, startY + bitWidth);
                        canvas.drawRoundRect(rect, radius, radius, p);

                        p.setColor(Color.WHITE);
                        canvas.drawText(closeStr2, coordinate.getLayerRectF().right + left_top_gap
                                + bitmap.getWidth(), startY + fYText_size / 2, p);
                    } else {
                        // Inner right: the arrow sits inside the right edge, with a square box to
                        // its left.
                        Bitmap bitmap = Bitmap.createScaledBitmap(m_callback.getArrowRight(), (int) titlewidth,
                                (int) (10 + fYText_size), false);
                        int bitWidth = bitmap.getHeight() / 2;
                        canvas.drawBitmap(bitmap, coordinate.getLayerRectF().right - left_top_gap - bitmap.getWidth(), startY - bitWidth,
                                p);
                        RectF rect = new RectF(coordinate.getLayerRectF().right - left_top_gap - bitmap.getWidth() - YText_width - left_top_gap, startY - bitWidth,
                                coordinate.getLayerRectF().right - left_top_gap - bitmap.getWidth(), startY + bitWidth);
                        canvas.drawRoundRect(rect, 0, 0, p);

                        p.setColor(Color.WHITE);
                        canvas.drawText(closeStr2, coordinate.getLayerRectF().right - left_top_gap
                                - bitmap.getWidth() - YText_width, startY + fYText_size / 2, p);
                    }
                }

            }
        }
    }

    private String getDigitString(String str, int digit) {
        // Null or empty input returns an empty string. Text that fails to parse as a double comes
        // back unchanged instead of formatted.
        String ret = "";
        if (!TextUtils.isEmpty(str)) {
            try {
                ret = CommonUtils.formatFixed(Double.parseDouble(str), digit);
            } catch (Exception e) {
                ret = str;
            }
        }
        return ret;
    }

    /**
     * 获取价格在Y轴范围的百分比
     *
     * @param maxValue 坐标最大值
     * @param minValue 坐标最小值
     * @param value    当前价格
     */
    private float getScale(float maxValue, float minValue, float value) {
        float result = 0;
        // Gives the fraction of the range measured down from the top. For example, max 20, min 10
        // and value 15 give 0.5, and a value equal to max gives 0.
        result = (maxValue - value) / (maxValue - minValue);
        return result;
    }

    @Override
    public Layer.ChartTypeEnum getLayerTypeEnum() {
        // Identifies this layer as the QUICK chart type.
        return Layer.ChartTypeEnum.QUICK;
    }

    public double getOpenPrice() {
        return m_OpenPrice;
    }

    public long getOpenTime() {
        return m_OpenTime;
    }

    public void setshowLines(boolean showLines) {
        // Takes effect on the next onDrawLayer call. onDrawLayer returns without drawing while
        // this is false.
        this.m_showLines = showLines;
    }

    public boolean isShowLines() {
        return m_showLines;
    }

    public void setOpenTime(long openTime) {
        // Only candles with time at or before this value can receive the open marker.
        this.m_OpenTime = openTime;
    }

    public void setOpenPrice(double openPrice) {
        // Pass a signed price: positive draws red and any other value green. Passing m_dbNone
        // removes the open line.
        this.m_OpenPrice = openPrice;
    }
}
