/*
 * Computes the KDJ indicator and draws K, D and J as three lines on a MoveCoordinate.
 * onCalculateData reads the period and two smoothing parameters from PrefCache, runs
 * KDJIndicator.computeKDJ, and writes K, D and J back into each ChartCandle's open, close and high
 * fields, replacing the prices in the callback's list. onDrawLayer then reads those fields to plot
 * the lines, so calculation must run before drawing. While drawing it stores formatted values for
 * the candle under the touch point (m_k, m_d, m_j) and for the last visible candle (m_lastk,
 * m_lastd, m_lastj). drawFloatIndicatorText then shows one set or the other in the header.
 */
package com.gallerex.control.ChartView.Layer;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.text.TextUtils;

import com.gallerex.app.BaseApplication;
import com.gallerex.common.AppSettings;
import com.gallerex.common.CommonUtils;
import com.gallerex.common.preference.PrefCache;
import com.gallerex.control.ChartView.Axis.Coordinate;
import com.gallerex.control.ChartView.Axis.MoveCoordinate;
import com.gallerex.control.ChartView.Tools.KDJIndicator;
import com.gallerex.control.ChartView.Tools.KdjData;
import com.gallerex.core.manager.data.quote.ChartCandle;
import com.gallerex.core.manager.data.quote.ChartData;
import com.gallerex.core.manager.data.quote.QuoteSymbol;
import com.gallerex.core.manager.resource.ResourceCache;

import java.util.ArrayList;
import java.util.List;
import com.gallerex.control.ChartView.Layer.Layer.ChartTypeEnum;

class KDJLayer extends BasicLayer {

    protected final double m_dbNone = Double.MIN_VALUE;

    /**
     * Defaults of 5, 3, 3 hold until onCalculateData reads saved parameters.
     */
    private int mPeriod = 5, m1 = 3, m2 = 3, beginIdx;
    /**
     * Values under the touch point; the m_last fields hold the last visible candle's values, shown
     * when there is no touch.
     */
    private String m_k = "", m_d = "", m_j = "";
    private String m_lastk = "", m_lastd = "", m_lastj = "";

    private int m_color0 = 0xff808080;
    private int m_color1 = 0xff4a86ea; // 蓝
    private int m_color2 = 0xffff72a5;
    private int m_color3 = 0xffffa200;

    /**
     * Arguments arrive end before start (endY, startY, endX, startX), while the canvas call draws
     * from start to end.
     */
    private void drawLine(Canvas canvas, Paint paint, float endY, float startY, float endX, float startX, int beginIdx, RectF layerRect) {
        canvas.drawLine(startX, startY, endX, endY, paint);
    }

    @Override
    public void drawFloatIndicatorText(boolean isTouchLE, Canvas canvas, Paint paint) {
        if (m_callback.needFloatIndicatorText()) {
            List<ChartCandle> dataList = m_callback.getCandleDataList();
            // With no data the cached strings are cleared, so the header still draws its labels
            // but with empty values.
            if (null == dataList || 0 == dataList.size()) {
                resetIndicatorData();
            }

            Coordinate coord = m_callback.getCoordinate();

            RectF layerRect = coord.getLayerRectF();
            float left = BaseApplication.dpToPx(0);
            float top = BaseApplication.dpToPx(1);
            float interval = BaseApplication.dpToPx(10);

            // Title reflects the current parameters, e.g. "KDJ(9,3,3)" after settings change the
            // period to 9.
            String title = String.format("KDJ(%s,%s,%s)", mPeriod, m1, m2);
            String k;
            String d;
            String j;
            if (isTouchLE) {
                k = "K:" + m_k;
                d = "D:" + m_d;
                j = "J:" + m_j;
            }
            else {
                k = "K:" + m_lastk;
                d = "D:" + m_lastd;
                j = "J:" + m_lastj;
            }

            paint.setAntiAlias(true);
            paint.setTextSize(BaseApplication.getInstance().toPixels(BaseApplication.getInstance(), 10));
            float tWidth = paint.measureText(title);
            float tWidth1 = paint.measureText(k);
            float tWidth2 = paint.measureText(d);
            paint.setColor(m_color0);
            // Baseline sits 1 dp above the layer's top, so the header text is drawn just above the
            // plotting area.
            canvas.drawText(title, layerRect.left + left, layerRect.top - top, paint);

            paint.setColor(m_color1);
            // Each label starts after all earlier texts plus one interval per gap: with a 60 px
            // title and a 10 px interval, K starts 70 px right of the left edge.
            canvas.drawText(k, layerRect.left + left + interval + tWidth, layerRect.top - top, paint);
            paint.setColor(m_color2);
            canvas.drawText(d, layerRect.left + left + interval * 2 + tWidth + tWidth1, layerRect.top - top, paint);
            paint.setColor(m_color3);
            canvas.drawText(j, layerRect.left + left + interval * 3 + tWidth + tWidth1 + tWidth2, layerRect.top - top, paint);
        }
    }

    @Override
    public void drawYesterClose(Canvas canvas, Paint paint) {
    }

    protected int getMoveStartIndex() {
        Coordinate coord = m_callback.getCoordinate();
        int moveStartIdx = coord != null ? coord.getStartIndex() : 0;
        return moveStartIdx;
    }

    /*
     * 获取的数据开始的下标（这里是相对下标）
     */
    protected int getDataStartIndex() {
        // Equals the move start, so only the visible range is iterated.
        return getMoveStartIndex();
    }

    @Override
    public void onDrawLayer(Canvas canvas, Paint paint, Point mousePoint) {
        Coordinate coord = m_callback.getCoordinate();

        String xDate = null;
        String yData = null;
        float tYValue = 0;

        // 鼠标 处 的值
        int x = mousePoint.x;
        // Hook that returns the list unchanged here; subclasses can override it to supply other
        // data.
        List<ChartCandle> dataList = convertDate(m_callback.getCandleDataList());

        if (dataList != null && dataList.size() > 0)
        {

            int tCount = dataList.size(); // 总数值

            float xStart = coord.getXFirstPosition(); // x轴的第一个点 最左侧
            float xInv = coord.getXInterval(); // x 相邻的两个数据点的间隔
            float yStart = coord.getYFirstPosition(); // y轴的第一个点 最下侧
            float maxValue = coord.getMaxValue(); // 此布局的最大值
            float minValue = coord.getMinValue(); // 此布局的最小值
            float diff = maxValue - minValue; // 两者差
            float diffYInv = coord.getValueHeight(); // y轴相应的实际高度 即轴长度

            // 前一点坐标
            float preKX = 0;
            float preKY = 0;
            float preDX = 0;
            float preDY = 0;
            float preJX = 0;
            float preJY = 0;
            float tValue1 = 0, tValue2 = 0, tValue3 = 0;
            int digit = m_callback.getDigit();
            // FC 市场固定使用两位小数
            QuoteSymbol tSymBol = m_callback.getCoordinate().tSymBol;
            // FC market uses two decimals; the K, D and J values are then shown with digit + 1,
            // i.e. three.
            if (tSymBol != null && tSymBol.getProvider().getMarket() == AppSettings.Market.FC) {
                digit = 2;
            }
            paint.setAntiAlias(true);

            boolean first = true;
            int tColor = ResourceCache.getColor(BaseApplication.getInstance(), "sys_even");

            // 获取的数据开始的下标（这里是相对下标）
            int start = getDataStartIndex();

            // 移动界面后开始绘制的起始下标
            int moveStartIndex = getMoveStartIndex();
            int KbarCount = tCount;

            // 绘制的结束下标
            int end = Math.min(m_callback.getDisplayCount() + moveStartIndex, KbarCount);

            // Returns before setCrossData, so the crosshair is not updated when the start lies
            // past the data; a start equal to the count just skips the loop.
            if (start > KbarCount) {
                return;
            }

            for (int i = start; i < end; i++) {

                ChartCandle tData = dataList.get(i);

                // Candles holding the Double.MIN_VALUE marker are skipped without updating the
                // previous points, so the next segment joins from the last drawn candle.
                if (tData.getClose() == m_dbNone
                        || tData.getHigh() == m_dbNone
                        || tData.getOpen() == m_dbNone)
                {
                    continue;
                }

                paint.setColor(m_callback.getColor());
                paint.setStrokeWidth(2.0f);

                // K 存于 open, D 存于 close, J 存于 high
                tValue3 = (float) tData.getClose();
                tValue2 = (float) tData.getOpen();
                tValue1 = (float) tData.getHigh();

                float kX = xStart + (i - moveStartIndex) * xInv;
                // Same mapping as the candles: with min 0, max 100, height 200 and yStart 250, K =
                // 80 maps to 250 - 80 * 200 / 100 = 90.
                float kY = yStart - (tValue2 - minValue) * diffYInv / diff;
                float dX = xStart + (i - moveStartIndex) * xInv;
                float dY = yStart - (tValue3 - minValue) * diffYInv / diff;
                float jX = xStart + (i - moveStartIndex) * xInv;
                float jY = yStart - (tValue1 - minValue) * diffYInv / diff;

                // 当前 当前=>动态的数值
                if ((kX - xInv / 2 <= mousePoint.x && mousePoint.x < kX + xInv / 2)
                        || (i == end - 1 && mousePoint.x > kX + xInv / 2))
                {
                    // Selected when the touch x lies within half an interval of this point or
                    // right of the last one; unlike the candle layer, a touch left of the first
                    // point picks nothing.
                    tYValue = minValue + ((yStart - mousePoint.y) * diff / diffYInv);
                    m_k = CommonUtils.formatFixed(tValue2, digit + 1);
                    m_d = CommonUtils.formatFixed(tValue3, digit + 1);
                    m_j = CommonUtils.formatFixed(tValue1, digit + 1);

                    ChartData.ChartPeriod type = m_callback.getChartType();
                    yData = CommonUtils.formatFixed(tYValue, digit);
                    xDate = getDisplayX(type, dataList.get(i));
                    x = (int) kX;
                }

                // The first point has no predecessor, so it only seeds the previous coordinates.
                if (!first) {
                    RectF layerRect = coord.getLayerRectF();
                    paint.setColor(m_color1);
                    drawLine(canvas, paint, kY, preKY, kX, preKX, 1, layerRect); // K

                    paint.setColor(m_color2);
                    drawLine(canvas, paint, dY, preDY, dX, preDX, 1, layerRect); // D

                    paint.setColor(m_color3);
                    drawLine(canvas, paint, jY, preJY, jX, preJX, 1, layerRect); // J
                } else {
                    first = false;
                }

                // 如果是前复权 画个点
                if (dataList.get(i).forwardAdjusted) {
                    // Forward-adjusted candles get a dot of radius 4 px on the K line.
                    paint.setColor(tColor);
                    canvas.drawCircle(kX, kY, 2.0f * 2, paint);
                }

                // 是当前所在的位置
                if (i == end - 1 && tData != null) {
                    // Stored for the last visible candle, for the header to show when there is no
                    // touch.
                    m_lastk = CommonUtils.formatFixed(tData.getOpen(), digit + 1);
                    m_lastj = CommonUtils.formatFixed(tData.getHigh(), digit + 1);
                    m_lastd = CommonUtils.formatFixed(tData.getClose(), digit + 1);
                }
                preJX = jX;
                preJY = jY;
                preDX = dX;
                preDY = dY;
                preKX = kX;
                preKY = kY;
            }
        }

        // Date and price stay null when no point was selected.
        setCrossData(canvas, paint, xDate, yData, new Point(x, mousePoint.y));
    }

    public List<ChartCandle> convertDate(List<ChartCandle> dataList) {
        return dataList;
    }

    @Override
    public Coordinate createCoordinate() {
        return new MoveCoordinate();
    }

    private float getScale(float end, float start, float current) {
        // Fraction of the way from current to end: end 10, start 0, current 4 gives 0.6; equal end
        // and start divide by zero.
        return (end - current) / (end - start);
    }

    private String getDigitString(String value, int digit) {
        String out = value;
        if (!TextUtils.isEmpty(value)) {
            try {
                // Unparsable text is returned unchanged, and null or empty text becomes "".
                out = CommonUtils.formatFixed(Double.parseDouble(value), digit);
            } catch (Exception e) {
            }
        } else {
            out = "";
        }
        return out;
    }

    private void resetIndicatorData() {
        m_k = "";
        m_d = "";
        m_j = "";
        m_lastk = "";
        m_lastd = "";
        m_lastj = "";
    }

    @Override
    public ChartTypeEnum getLayerTypeEnum() {
        return ChartTypeEnum.KDJ;
    }

    @Override
    public boolean onCalculateData() {
        // The saved list must hold at least three entries. Empty entries fall back to the
        // defaults, but non-numeric text throws NumberFormatException from Integer.parseInt.
        ArrayList<String> paramList = PrefCache.getInstance().getStringList("kdjparam", "CHART_INDICATOR_PARAM");
        if (paramList != null) {
            mPeriod = !TextUtils.isEmpty(paramList.get(0)) ? Integer.parseInt(paramList.get(0)) : 5;
            m1 = !TextUtils.isEmpty(paramList.get(1)) ? Integer.parseInt(paramList.get(1)) : 3;
            m2 = !TextUtils.isEmpty(paramList.get(2)) ? Integer.parseInt(paramList.get(2)) : 3;
        }

        List<ChartCandle> dataList = m_callback.getCandleDataList();
        int size = dataList.size();

        beginIdx = mPeriod;
        // The result is read by the same index as the candle list, so it must be at least as long.
        List<KdjData> kdjList = new KDJIndicator().computeKDJ(dataList, mPeriod, m1, m2);

        for (int i = 0; i < size; i++) {
            ChartCandle candle = dataList.get(i);
            KdjData kdjData = kdjList.get(i);

            if (candle != null && kdjData != null) {
                // Overwrites the candle's prices, so after this step the list holds indicator
                // values, not quotes.
                candle.setOpen(kdjData.getK());
                candle.setClose(kdjData.getD());
                candle.setHigh(kdjData.getJ());
            }
        }
        return true;
    }
}
