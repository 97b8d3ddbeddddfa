/*
 * Computes three relative-strength-index lines of increasing period over the chart's candles and
 * draws them as colored polylines, with a legend and a crosshair readout. onCalculateData must run
 * before onDrawLayer, because it writes the shortest-, middle- and longest-period RSI into each
 * candle's open, close and high fields, which onDrawLayer reads back as y values. onDrawLayer also
 * stores, as strings, the values under the touch point and at the last visible candle.
 * drawFloatIndicatorText shows those strings in the legend, so the legend reflects the most recent
 * draw pass.
 */
package com.gallerex.control.ChartView.Layer;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.text.TextUtils;

import com.tictactec.ta.lib.MInteger;
import com.tictactec.ta.lib.Core;
import com.gallerex.app.BaseApplication;
import com.gallerex.common.AppSettings;
import com.gallerex.common.CommonUtils;
import com.gallerex.common.preference.PrefCache;
import com.gallerex.control.ChartView.Axis.Coordinate;
import com.gallerex.control.ChartView.Axis.MoveCoordinate;
import com.gallerex.control.ChartView.FDTChart;
import com.gallerex.core.manager.data.quote.ChartData;
import com.gallerex.core.manager.data.quote.ChartCandle;
import com.gallerex.core.manager.data.quote.QuoteSymbol;
import com.gallerex.core.manager.resource.ResourceCache;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import com.gallerex.control.ChartView.Layer.Layer.ChartTypeEnum;

class RSILayer extends BasicLayer{
	private int beginIdx;
	// 无效数据常量定义
    protected final double m_dbNone = Double.MIN_VALUE;
	// 摸出各元素值
	private String m_rsi1 = "", m_rsi2 = "", m_rsi3 = "";
	/**
	 * Formatted RSI values of the last visible candle, shown by the legend when nothing is
	 * touched.
	 */
	private String m_lastrsi1 = "", m_lastrsi2 = "", m_lastrsi3 = "";
	private int m_color1 = 0xff4a86ea;
	private int m_color2 = 0xffff72a5;
	private int m_color3 = 0xffffa200;
	private int m_color0 = 0xff808080;//灰色
	/**
	 * Defaults only; onCalculateData replaces them with the saved parameters sorted ascending, so
	 * period1 <= period2 <= period3 after it runs.
	 */
	private int m_period1 = 6;
	private int m_period2 = 12;
	private int m_period3 = 24;
	/**
	 * Draws one straight segment from the previous point (lastx, lasty) to the current point (x,
	 * y), using the painter's current color and stroke width.
	 */
	private void drawLine(Canvas canvas, Paint painter, float y, float lasty, float x, float lastx,
			int lineWidth, RectF r) {
            canvas.drawLine(lastx, lasty, x, y, painter);
    }
    /**
     * Reformats a numeric string to digit decimal places; null or empty input gives an empty
     * string, and a string that fails to parse is returned unchanged because the exception is
     * swallowed.
     */
    private String getDigitString(String value, int digit) {
        if (!TextUtils.isEmpty(value)) {
            try {
                value = CommonUtils.formatFixed(Double.parseDouble(value), digit);
            } catch (Exception e) {
            }
        } else {
            value = "";
        }
        return value;
    }
    
    /**
     * Fraction of the range lying between topValue and y, measured downward: top 100, bottom 0 and
     * y 70 give 0.3; equal top and bottom make the float division yield infinity or NaN rather
     * than throw.
     */
    private float getScale(float topValue, float bottomValue, float y) {
        float dValue = (topValue - y) / (topValue - bottomValue); 
        return dValue;
    }
    // 重装指标值
	private void resetIndicatorData() {
		// Clearing both sets makes the legend show its labels with no numbers after them.
		m_rsi1 = "";
        m_rsi2 = "";
        m_rsi3 = "";
        m_lastrsi1 = "";
        m_lastrsi2 = "";
        m_lastrsi3 = "";
	}
    /**
     * Returns the list unchanged; onDrawLayer passes its candles through it before plotting.
     */
    public List<ChartCandle> convertDate(List<ChartCandle> candacedates) {
        return candacedates;
    }
	@Override
	public Coordinate createCoordinate() {
		return new MoveCoordinate();
	}

	@Override
	public void drawFloatIndicatorText(boolean bTouched, Canvas canvas,
			Paint painter) {
		 if (m_callback.needFloatIndicatorText()) {
	            List<ChartCandle> candacedates = m_callback.getCandleDataList();
	            // An empty data set clears the stored values, but the labels below are still
	            // drawn.
	            if (candacedates == null || candacedates.size() == 0) {
	                resetIndicatorData();
	            }
	            Coordinate coordinate = m_callback.getCoordinate();
	            RectF r = coordinate.getLayerRectF();
	            final float INDICATOR_TEXT_MARGIN_LEFT = (float) BaseApplication.dpToPx(0);
	            final float INDICATOR_TEXT_MARGIN_TOP = (float) BaseApplication.dpToPx(1);
	            final float INDICATOR_TEXT_BLANK = (float) BaseApplication.dpToPx(10);
	            float fltVolumnStartX = r.left + INDICATOR_TEXT_MARGIN_LEFT;
	            // The text baseline sits 1dp above the layer's top edge, so the legend is drawn
	            // just outside the plotted area.
	            float fltVolumnStartY = r.top - INDICATOR_TEXT_MARGIN_TOP;
	            float baseVolumnTextWidth = 0;
	            String vTextBase = String.format("RSI(%s,%s,%s)", m_period1,m_period2,m_period3);
	            String vTextMa5 = "RSI" +m_period1+":"+m_rsi1;
	            String vTextMa10 = "RSI" +m_period2+":"+m_rsi2;
	            String vTextMa20 = "RSI" +m_period3+":"+m_rsi3;
	            // While touched, the legend shows the touched candle's values; otherwise it falls
	            // back to the last visible candle's values.
	            if (!bTouched) {
	            	vTextMa5 = "RSI" +m_period1+":"+m_lastrsi1;
	                vTextMa10 = "RSI" +m_period2+":"+m_lastrsi2;
	                vTextMa20 = "RSI" +m_period3+":"+m_lastrsi3;
	            }
	            painter.setAntiAlias(true);
	            painter.setTextSize(BaseApplication.getInstance().toPixels(BaseApplication.getInstance(), 10f));
	            baseVolumnTextWidth = painter.measureText(vTextBase);
	            float Ma5TextWidth = painter.measureText(vTextMa5);
	            float Ma10TextWidth = painter.measureText(vTextMa10);
	            painter.setColor(m_color0);
	            canvas.drawText(vTextBase, fltVolumnStartX, fltVolumnStartY, painter);
	            painter.setColor(m_color1);
	            // Each value text starts after the header and all earlier texts, plus one 10dp gap
	            // per text already placed; for example, with a 60px header and a 50px first value,
	            // the second value starts at left + 2 gaps + 110px.
	            canvas.drawText(vTextMa5, fltVolumnStartX + INDICATOR_TEXT_BLANK + baseVolumnTextWidth, fltVolumnStartY, painter);
	            painter.setColor(m_color2);
	            canvas.drawText(vTextMa10, fltVolumnStartX + 2 * INDICATOR_TEXT_BLANK + baseVolumnTextWidth + Ma5TextWidth, fltVolumnStartY, painter);
	            painter.setColor(m_color3);
	            canvas.drawText(vTextMa20, fltVolumnStartX + 3 * INDICATOR_TEXT_BLANK + baseVolumnTextWidth + Ma5TextWidth+Ma10TextWidth, fltVolumnStartY, painter);
	        }
	}

	@Override
	public void drawYesterClose(Canvas canvas, Paint painter) {
	}

	@Override
	public ChartTypeEnum getLayerTypeEnum() {
		return ChartTypeEnum.RSI;
	}
	protected int getDataStartIndex() {
		// Drawing starts at the later of the visible start index and beginIdx, so candles before
		// either index are never plotted.
		return getMoveStartIndex() > beginIdx ? getMoveStartIndex() : beginIdx;
	}
	protected int getMoveStartIndex() {
        // Falls back to 0 when the callback has no coordinate.
        int iMoveStartIndex = 0;
        Coordinate coor = m_callback.getCoordinate();
        if (null != coor) {
            iMoveStartIndex = coor.getStartIndex();
        }
        return iMoveStartIndex;
    }
	@Override
	public boolean onCalculateData() {
		// Saved parameters arrive as strings, and an empty entry keeps that slot's default of 6,
		// 12 or 24.
		ArrayList<String> param = PrefCache.getInstance().getStringList("rsiparam", "CHART_INDICATOR_PARAM");
		if(param!=null){
			int p1 = !TextUtils.isEmpty(param.get(0)) ? Integer.parseInt(param.get(0)) : 6;
			int p2 = !TextUtils.isEmpty(param.get(1)) ? Integer.parseInt(param.get(1)) : 12;
			int p3 = !TextUtils.isEmpty(param.get(2)) ? Integer.parseInt(param.get(2)) : 24;
			final int[] period_array = new int[] {p1,p2,p3};
			// Sorting makes the shortest period m_period1 whatever order the parameters were saved
			// in, which keeps every i - period index in the fill loop non-negative.
			Arrays.sort(period_array);
			m_period1 = period_array[0];
			m_period2 = period_array[1];
			m_period3 = period_array[2];
		}
		List<ChartCandle> candacedates = m_callback.getCandleDataList();
		int iSize = candacedates.size();
		ArrayList<Date> datearray = new ArrayList<Date>();
		double[] close = new double[iSize];
		for (int i = 0; i < close.length; i++) {
			close[i] = (candacedates.get(i)).getClose();
		}
		double[] out1 = new double[close.length];
		double[] out2 = new double[close.length];
		double[] out3 = new double[close.length];
		// TA-Lib writes the output begin index and element count here; each of the three calls
		// overwrites them.
		MInteger startIndex = new MInteger();
		MInteger endCount = new MInteger();
		Core dealer = FDTChart.getTaLib();
		// TA-Lib writes the first RSI value, for input index period, into out[0], so the value for
		// candle i sits at out[i - period].
		dealer.rsi(0, close.length - 1, close, m_period1, startIndex, endCount, out1);
		dealer.rsi(0, close.length - 1, close, m_period2, startIndex, endCount, out2);
		dealer.rsi(0, close.length - 1, close, m_period3, startIndex, endCount, out3);
		// 三条RSI分别存入开、收、高字段，数据不足时填100
		for (int i = 0; i < iSize; i++) {
			final ChartCandle bar = candacedates.get(i);
			// The branch depends on which periods have data at index i; with periods 6, 12 and 24
			// and i = 15, the second branch sets open = out1[9] and close = out2[3], and high is
			// set to 100.
			if(i>=m_period3){
				bar.setOpen(out1[i-m_period1]);
				bar.setClose(out2[i-m_period2]);
				bar.setHigh(out3[i-m_period3]);
			}
			else if(i>=m_period2){
				bar.setOpen(out1[i-m_period1]);
				bar.setClose(out2[i-m_period2]);
				bar.setHigh(100);
			}
			else if(i>=m_period1){
				bar.setOpen(out1[i-m_period1]);
				bar.setClose(100);
				bar.setHigh(100);
			}
			else{
				bar.setOpen(100);
				bar.setClose(100);
				bar.setHigh(100);
			}
		}

		return true;
	}

	@Override
	public void onDrawLayer(Canvas canvas, Paint painter, Point touchPoint) {
		 Coordinate coor = m_callback.getCoordinate();
	         List<ChartCandle> candacedates = m_callback.getCandleDataList();
	         candacedates = convertDate(candacedates);
	         String chartDate = null;
	         String yValue = null;
	         int iX = touchPoint.x;
	         int iY = touchPoint.y;
	         if (null != candacedates && candacedates.size() > 0) {
	             int iSize = candacedates.size();//总共数据量
	 			 float xStart = coor.getXFirstPosition();//x坐标起始点
	 			 float xNextIncre = coor.getXInterval();//x轴间隔
	 			 float yStart = coor.getYFirstPosition();//y轴数据量位置
	 			 float yMaxtails = coor.getMaxValue();//y轴最大值
	 			 float yMintails = coor.getMinValue();//y轴最小值
	 			 // Value range of the y axis, used to convert values to pixels and back.
	 			 float yPxPerYellow = (yMaxtails - yMintails);//y轴数值范围
	 			 float yScaleArea = coor.getValueHeight();//y区域的所占像素点
	             int digit = m_callback.getDigit();
				 QuoteSymbol symbol = m_callback.getCoordinate().tSymBol;
	             // FC-market symbols force 2 decimals for the crosshair value; the RSI readouts
	             // always use one more decimal than the chosen digit.
	             if(symbol!=null&&symbol.getProvider().getMarket() == AppSettings.Market.FC){
	            	 digit = 2;
	             }
	             painter.setAntiAlias(true);
					final int sys_even = ResourceCache.getColor(BaseApplication.getInstance(), "sys_even");
				float lastRsi1 = 0,lastRsi2 = 0,lastRsi3 = 0;
				float lastXrsi1 = 0,lastXrsi2 = 0,lastXrsi3 = 0;
	             boolean bPrePrice = false;
	 			 int iStart = getDataStartIndex();
	 			 int iStartOfShow = getMoveStartIndex();
	             // Exclusive end of the visible window, clipped to the data size.
	             int iEnd = Math.min(iStartOfShow + m_callback.getDisplayCount(), iSize);
	             // Returning here also skips setCrossData, so no crosshair is drawn on this pass.
	             if (iStart > iSize) {
	                 return;// 如果開始位置大於最大值就不繪製
	             }

	 			for (int i = iStart; i < iEnd; i++) {
	 				ChartCandle c = candacedates.get(i);
					if(c.getClose()==m_dbNone||c.getHigh()==m_dbNone||c.getOpen()==m_dbNone) continue;
					painter.setColor(m_callback.getColor());
					painter.setStrokeWidth(2);
					float volume = (float) c.getOpen();
					float price = (float) c.getClose();
					float aver = (float) c.getHigh();
					// x advances one interval per candle from the first visible slot, and y maps a
					// value linearly: with min 0, max 100, 200px height and yStart 300, an RSI of
					// 70 lands at 300 - 70*200/100 = 160.
					float curXTime = xStart + (i - iStartOfShow) * xNextIncre;
					float curYVolume = yStart - (volume - yMintails)
							* yScaleArea / yPxPerYellow;
					float curYPrice = yStart - (price - yMintails)
							* yScaleArea / yPxPerYellow;
					float curYAve = yStart - (aver - yMintails)
							* yScaleArea / yPxPerYellow;
					// A touch hits this candle if its x lies within half an interval of the
					// candle's x, or right of the last visible candle. A hit records the three
					// values, converts the touch y back to a value for the crosshair label, and
					// snaps the crosshair x to the candle.
					if ((curXTime - xNextIncre / 2 <= touchPoint.x && touchPoint.x < curXTime + xNextIncre / 2)
							|| (i == iEnd - 1 && touchPoint.x > curXTime + xNextIncre / 2)) {
						float touchPriceTemp = ((yStart - touchPoint.y) * yPxPerYellow
								/ yScaleArea + yMintails);
						m_rsi1 = CommonUtils.formatFixed(volume,(digit+1));
						m_rsi2 = CommonUtils.formatFixed(price,(digit+1));
						m_rsi3 = CommonUtils.formatFixed(aver,(digit+1));
						
						ChartData.ChartPeriod periodType = m_callback
								.getChartType();
						yValue = CommonUtils.formatFixed(
								touchPriceTemp, digit);
						chartDate = getDisplayX(periodType,
								candacedates.get(i));
						iX = (int) curXTime;
					}
					// Segments need a previous point, so the first drawn candle only seeds the
					// last-point variables below.
					if (bPrePrice) {
						RectF r = coor.getLayerRectF();
						painter.setColor(m_color1);
						drawLine(canvas, painter, curYVolume, lastRsi1,
								curXTime, lastXrsi1, 1, r);
						painter.setColor(m_color2);
						drawLine(canvas, painter, curYPrice, lastRsi2,
								curXTime, lastXrsi2, 1, r);
						painter.setColor(m_color3);
						drawLine(canvas, painter, curYAve, lastRsi3,
								curXTime, lastXrsi3, 1, r);
					}
					bPrePrice = true;
					// Forward-adjusted candles get a 4px-radius dot on the shortest-period line in
					// the sys_even color.
					if (c.forwardAdjusted) {
						painter.setColor(sys_even);
						canvas.drawCircle(curXTime, curYVolume, 2 * 2, painter);
					}
					if (i == iEnd - 1) {
						if(c==null) continue;
						m_lastrsi1 = CommonUtils.formatFixed(
								c.getOpen(), digit + 1);
						m_lastrsi2 = CommonUtils.formatFixed(
								c.getClose(), digit + 1);
						m_lastrsi3 = CommonUtils.formatFixed(
								c.getHigh(), digit + 1);
					}
					lastRsi2 = curYPrice;
					lastXrsi2 = curXTime;
					lastRsi3 = curYAve;
					lastXrsi3 = curXTime;
					lastRsi1 = curYVolume;
					lastXrsi1 = curXTime;
				}
	         }
	         // Runs even without a hit; chartDate and yValue then stay null and the touch point
	         // passes through unsnapped.
	         setCrossData(canvas, painter, chartDate, yValue, new Point(iX, iY));
	 }
}
