/*
 * Draws volume bars for the visible candles and resolves which candle lies under the crosshair.
 * Each bar rises from the layer bottom in proportion to volume over the coordinate's max and is
 * colored by comparing open and close. The same loop snaps the crosshair x to a candle and records
 * that candle's prices, volume and formatted x text. setCrossData then draws the crosshair, and
 * pointFeedback receives a map of the candle's OHLC and volume when the snapped point is inside
 * the layer.
 */
package com.gallerex.control.ChartView.Layer;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;

import com.gallerex.common.CommonUtils;
import com.gallerex.control.ChartView.Axis.Coordinate;
import com.gallerex.core.manager.data.quote.ChartCandle;
import com.gallerex.core.manager.data.quote.ChartData;

import java.util.HashMap;
import java.util.List;
import com.gallerex.control.ChartView.Layer.Layer.ChartTypeEnum;

/**
 * Volume bar layer, identified as ChartTypeEnum.BAR.
 */
class BarLayer extends BasicLayer {

    public BarLayer() {
        super();
    }

    @Override
    public ChartTypeEnum getLayerTypeEnum() {
        return ChartTypeEnum.BAR;
    }

    @Override
    public void onDrawLayer(Canvas canvas, Paint paint, Point crossPoint) {
        final Coordinate coordinate = m_callback.getCoordinate();
        final List<ChartCandle> arrDataList = m_callback.getCandleDataList();

        RectF layerRectF = coordinate.getLayerRectF();
        // These stay null or 0 when no candle matches the crosshair, and curX then keeps the
        // crosshair's own x.
        String curYValue = null;
        String curDate = null;
        long curVolume = 0;
        String curHighPrice = null;
        String curLowPrice = null;
        String curOpenPrice = null;
        String curClosePrice = null;
        int curX = crossPoint.x;

        if (arrDataList != null && arrDataList.size() > 0) {
            final int iDataSize = arrDataList.size();
            final int iStartIndex = coordinate.getStartIndex();

            final float fXFirstPos = coordinate.getXFirstPosition();
            final float fXInterval = coordinate.getXInterval();
            // Bars grow up from the layer bottom, with volume zero at the bottom and the
            // coordinate max at the top.
            final float fYFirstPos = coordinate.getLayerRectF().bottom;
            final float dbYOriginValue = 0;
            final float dbMaxValue = coordinate.getMaxValue();

            final float dbYDefaultParam = (dbMaxValue - dbYOriginValue);

            final float totalHeight =
                            coordinate.getLayerRectF().bottom - coordinate.getLayerRectF().top;

            paint.setAntiAlias(true);
            paint.setColor(m_callback.getColor());

            // Half-width of a bar: a third of the interval, capped at 5px. An interval of 12 gives
            // 4, an 8px bar, and an interval of 30 gives 5.
            float fBarWidth = Math.min(fXInterval / 3, 5);

            final int sysUpColor = m_callback.getSysUpColor();
            final int sysDownColor = m_callback.getSysDownColor();
            final int sysEvenColor = m_callback.getSysEvenColor();

            paint.setStrokeWidth(2);
            float preX = 0.0f;
            for (int i = iStartIndex; i < iDataSize; ++i) {

                ChartCandle entity = arrDataList.get(i);
                final float dbVolume = entity.volume;
                final float dbOpenValue = (float) entity.getOpen();
                final float dbCloseValue = (float) entity.getClose();

                final float xValue = fXFirstPos + (i - iStartIndex) * fXInterval;
                // Example: bottom 500, height 100, max 1000 and volume 250 give 500 - 250*100/1000
                // = 475.
                final float yValue =
                                fYFirstPos - (dbVolume - dbYOriginValue) * totalHeight
                                                / dbYDefaultParam;
                final float yOpenValue =
                                fYFirstPos - (dbOpenValue - dbYOriginValue) * totalHeight
                                                / dbYDefaultParam;
                final float yCloseValue =
                                fYFirstPos - (dbCloseValue - dbYOriginValue) * totalHeight
                                                / dbYDefaultParam;
                // Matches when the crosshair lies from the previous bar's x up to this bar's x,
                // with preX starting at 0. The previous candle is reported, except at the start
                // index. With bars at 10, 20 and 30 and the crosshair at 25, the candle at 20 is
                // chosen.
                if (preX <= crossPoint.x && crossPoint.x < xValue) {
                    // Inverts the bar scale to turn the crosshair's y back into a value, formatted
                    // to the callback's digit count.
                    final float fCurYValue =
                                    dbYOriginValue + (fYFirstPos - crossPoint.y) * dbYDefaultParam
                                                    / totalHeight;
                    curYValue = CommonUtils.formatFixed(fCurYValue, m_callback.getDigit());

                    ChartData.ChartPeriod period = m_callback.getChartType();
                    if (i == iStartIndex) {
                        curVolume = arrDataList.get(i).volume;
                        curClosePrice = String.valueOf((float) arrDataList.get(i).getClose());
                        curOpenPrice = String.valueOf((float) arrDataList.get(i).getOpen());
                        curHighPrice = String.valueOf((float) arrDataList.get(i).getHigh());
                        curLowPrice = String.valueOf((float) arrDataList.get(i).getLow());
                        curDate = getDisplayX(period, arrDataList.get(i));
                        curX = (int) xValue;
                    } else {
                        curVolume = arrDataList.get(i - 1).volume;
                        curClosePrice = String.valueOf((float) arrDataList.get(i - 1).getClose());
                        curOpenPrice = String.valueOf((float) arrDataList.get(i - 1).getOpen());
                        curHighPrice = String.valueOf((float) arrDataList.get(i - 1).getHigh());
                        curLowPrice = String.valueOf((float) arrDataList.get(i - 1).getLow());
                        curDate = getDisplayX(period, arrDataList.get(i - 1));
                        curX = (int) preX;
                    }
                }
                // Down color when open is above close, even color when they are equal, and up
                // color otherwise.
                if (dbOpenValue > dbCloseValue) {
                    paint.setColor(sysDownColor);
                } else if (dbOpenValue == dbCloseValue) {
                    paint.setColor(sysEvenColor);
                } else {
                    paint.setColor(sysUpColor);
                }
                canvas.drawRect(xValue - fBarWidth, yValue, xValue + fBarWidth, fYFirstPos,
                                paint);

                preX = xValue;
            }

        }

        layerRectF = coordinate.getLayerRectF();
        // The crosshair is drawn at the snapped candle x, keeping the original y.
        Point p = new Point(curX, crossPoint.y);

        // 画十字线
        setCrossData(canvas, paint, curDate, curYValue, p);
        
        // Feedback is sent only when the snapped point falls inside the layer. Missing prices
        // become empty strings, and a zero volume is sent as empty text.
        if (layerRectF.contains(curX, crossPoint.y) && this.m_callback != null)
        {
        	String curCloseValue = (curClosePrice == null) ? "" : curClosePrice;
        	String curOpenValue = (curOpenPrice == null) ? "" : curOpenPrice;
        	String curHighValue = (curHighPrice == null) ? "" : curHighPrice;
        	String curLowValue = (curLowPrice == null) ? "" : curLowPrice;
        	HashMap<String, String> map = new HashMap<String, String>();
        	map.put("Close", curCloseValue);
        	map.put("Open", curOpenValue);
        	map.put("High", curHighValue);
        	map.put("Low", curLowValue);
        	// Volume is formatted by CommonUtils.formatVolume with 2 as its second argument, under
        	// the key "Volumn".
        	map.put("Volumn", (curVolume == 0) ? "" : CommonUtils.formatVolume(curVolume, 2));
	        m_callback.pointFeedback(map);
        }
    }

    /**
     * Bars draw no previous-close line.
     */
    @Override
    public void drawYesterClose(Canvas canvas, Paint paint) {

    }
}
