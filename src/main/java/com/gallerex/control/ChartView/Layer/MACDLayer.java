/*
 * Computes MACD with TA-Lib and draws it in a movable sub-chart as a histogram plus two lines.
 * onCalculateData reads the three periods from stored preferences and runs the calculation over
 * the closes. It writes the results back into the callback's candles: open holds DIF, close holds
 * DEA and high holds the histogram. onDrawLayer reads those fields for the visible window, draws
 * bars from the zero line and the DIF and DEA lines, and stores the values of the touched candle
 * and of the last visible candle as text. drawFloatIndicatorText shows one of those two sets in
 * the layer's header, so it depends on a prior draw pass to fill them.
 */
package com.gallerex.control.ChartView.Layer;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.text.TextUtils;

import com.tictactec.ta.lib.MInteger;
import com.tictactec.ta.lib.RetCode;
import com.gallerex.app.BaseApplication;
import com.gallerex.common.AppSettings;
import com.gallerex.common.CommonUtils;
import com.gallerex.common.preference.PrefCache;
import com.gallerex.control.ChartView.Axis.Coordinate;
import com.gallerex.control.ChartView.Axis.MoveCoordinate;
import com.gallerex.control.ChartView.FDTChart;
import com.gallerex.core.manager.data.quote.ChartCandle;
import com.gallerex.core.manager.data.quote.ChartData;
import com.gallerex.core.manager.data.quote.QuoteSymbol;
import com.gallerex.core.manager.resource.ResourceCache;

import java.util.ArrayList;
import java.util.List;

class MACDLayer extends BasicLayer
{
	/**
	 * Earliest candle index with calculated values. onCalculateData sets it to 0 after a
	 * successful run, and getDataStartIndex never starts drawing before it.
	 */
	private int beginIdx;
	/**
	 * Formatted DIF, histogram and DEA of the touched candle, set by onDrawLayer when the touch
	 * matches a candle.
	 */
	private String m_macd;
	private String m_hist;
	private String m_signal;
	/**
	 * The same three values for the last visible candle, shown when the layer is not selected.
	 */
	private String m_lastMacd;
	private String m_lastHist;
	private String m_lastSignal;
	/**
	 * m_color1 draws DIF, m_color2 draws DEA, m_color3 draws the histogram label and m_color0
	 * draws the MACD title.
	 */
	private int m_color1;
	private int m_color2;
	private int m_color3;
	private int m_color0;
	/**
	 * Fast, slow and signal periods. The constructor's 12, 26 and 9 hold until onCalculateData
	 * reads stored values.
	 */
	private int m_fastPeriod;
	private int m_slowPeriod;
	private int m_signalPeriod;
	/**
	 * Sentinel for a missing value; a candle holding it in close, open or high is skipped when
	 * drawing.
	 */
	protected final double m_dbNone = Double.MIN_VALUE;

	public MACDLayer()
	{
		super();
		m_macd = "";
		m_hist = "";
		m_signal = "";
		m_lastMacd = "";
		m_lastHist = "";
		m_lastSignal = "";
		m_color1 = 0xff4A86EA;
		m_color2 = 0xffFF72A5;
		m_color3 = 0xffFFA200;
		m_color0 = 0xff808080;
		m_fastPeriod = 12;
		m_slowPeriod = 26;
		m_signalPeriod = 9;
	}

	private void drawLine(Canvas canvas, Paint paint, float yCur, float yPre, float xCur, float xPre, int lineIndex, RectF r)
	{
		canvas.drawLine(xPre, yPre, xCur, yCur, paint);
	}

	/**
	 * Formats a numeric string to digit decimals. Empty or null input yields an empty string, and
	 * unparsable text comes back unchanged.
	 */
	private String getDigitString(String str, int digit)
	{
		String closeStr = "";
		if (!TextUtils.isEmpty(str))
		{
			closeStr = str;
			try
			{
				double lClose = Double.parseDouble(str);
				closeStr = CommonUtils.formatFixed(lClose, digit);
			}
			catch (Exception e)
			{
			}

		}
		return closeStr;
	}

	private float getScale(float top, float bottom, float cur)
	{
		return (top - cur) / (top - bottom);
	}

	// runs the MACD calculation on a fixed sample series
	private void testMacd()
	{
		double[] closes = {16.39, 16.4999, 16.45, 16.43, 16.52, 16.51, 16.423, 16.41, 16.47, 16.45, 16.32, 16.36, 16.34,
				16.59, 16.54, 16.52, 16.44, 16.47, 16.5, 16.45, 16.28, 16.07, 16.08, 16.1, 16.1, 16.09, 16.43, 16.4899,
				16.59, 16.65, 16.78, 16.86, 16.86, 16.76};
		double[] outMACD = new double[closes.length];
		double[] outMACDSignal = new double[closes.length];
		double[] outMACDHist = new double[closes.length];
		MInteger begIdx = new MInteger();
		MInteger nbElement = new MInteger();
		FDTChart.getTaLib().macd(0, closes.length - 1, closes, 5, 13, 6, begIdx, nbElement, outMACD, outMACDSignal, outMACDHist);
		StringBuilder builder = new StringBuilder("");
		int length = outMACD.length;
		for (int i = 0; i < length; i++)
		{
			builder.append(outMACD[i] + " ");
		}
		builder.toString();
	}

	public List<ChartCandle> convertDate(List<ChartCandle> candles)
	{
		return candles;
	}

	@Override
	public Coordinate createCoordinate()
	{
		return new MoveCoordinate();
	}

	@Override
	public void drawFloatIndicatorText(boolean isLayerSelected, Canvas canvas, Paint paint)
	{
		// The header text is drawn only when the callback asks for it.
		if (!m_callback.needFloatIndicatorText())
		{
			return;
		}
		List<ChartCandle> candles = m_callback.getCandleDataList();
		// With no candles the stored values are cleared, so only the bare labels appear.
		if (candles == null || candles.size() == 0)
		{
			resetIndicatorData();
		}
		Coordinate coordinate = m_callback.getCoordinate();
		RectF rect = coordinate.getLayerRectF();
		// Labels sit just above the layer's top edge, raised 1 dp plus one pixel, and start at its
		// left edge.
		float macdX = BaseApplication.dpToPx(0);
		float macdY = BaseApplication.dpToPx(1) + 1;
		float textLen = BaseApplication.dpToPx(10);
		// The title shows the periods in use, for example MACD(12,26,9) with the defaults.
		String macdText = String.format("MACD(%s,%s,%s)", m_fastPeriod, m_slowPeriod, m_signalPeriod);
		String macd;
		String hist;
		String signal;
		// A selected layer shows the touched candle's values; otherwise the last visible candle's
		// values are shown.
		if (isLayerSelected)
		{
			macd = "DIF:" + m_macd;
			signal = "DEA:" + m_signal;
			hist = "MACD:" + m_hist;
		}
		else
		{
			macd = "DIF:" + m_lastMacd;
			signal = "DEA:" + m_lastSignal;
			hist = "MACD:" + m_lastHist;
		}

		paint.setAntiAlias(true);
		paint.setTextSize(BaseApplication.getInstance().toPixels(BaseApplication.getInstance(), 10));

		// Measured widths place each label after the earlier ones with a 10 dp gap between them;
		// the histogram label starts after the title, DIF and DEA widths plus three gaps.
		float calcX = paint.measureText(macdText);
		float calcY = paint.measureText(macd);
		float calcZ = paint.measureText(signal);

		paint.setColor(m_color0);
		canvas.drawText(macdText, rect.left + macdX, rect.top - macdY, paint);
		paint.setColor(m_color1);
		canvas.drawText(macd, rect.left + macdX + textLen + calcX, rect.top - macdY, paint);
		paint.setColor(m_color2);
		canvas.drawText(signal, rect.left + macdX + 2 * textLen + calcX + calcY, rect.top - macdY, paint);
		paint.setColor(m_color3);
		canvas.drawText(hist, rect.left + macdX + 3 * textLen + calcX + calcY + calcZ, rect.top - macdY, paint);
	}

	@Override
	public void drawYesterClose(Canvas canvas, Paint paint)
	{
		// do nothing
	}

	protected int getDataStartIndex()
	{
		// Drawing starts at the later of the visible window's start and the first calculated
		// index.
		return getMoveStartIndex() > beginIdx ? getMoveStartIndex() : beginIdx;
	}

	@Override
	public Layer.ChartTypeEnum getLayerTypeEnum()
	{
		return Layer.ChartTypeEnum.MACD;
	}

	protected int getMoveStartIndex()
	{
		// Move layer
		Coordinate coor = m_callback.getCoordinate();
		// Without a coordinate, the window is taken to start at candle 0.
		return coor != null ? coor.getStartIndex() : 0;
	}

	private void resetIndicatorData()
	{
		m_macd = "";
		m_signal = "";
		m_hist = "";
		m_lastMacd = "";
		m_lastSignal = "";
		m_lastHist = "";
	}

	@Override
	public boolean onCalculateData()
	{
		// Entries 0 to 2 are read, so a stored list must hold at least three of them. An empty
		// entry falls back to that period's default, and non-numeric text makes parseInt throw.
		ArrayList<String> parmStringList = PrefCache.getInstance().getStringList("macdparam", "CHART_INDICATOR_PARAM");
		if (parmStringList != null)
		{
			m_fastPeriod = (!TextUtils.isEmpty(parmStringList.get(0))) ? Integer.parseInt(parmStringList.get(0)) : 12;
			m_slowPeriod = (!TextUtils.isEmpty(parmStringList.get(1))) ? Integer.parseInt(parmStringList.get(1)) : 26;
			m_signalPeriod = (!TextUtils.isEmpty(parmStringList.get(2))) ? Integer.parseInt(parmStringList.get(2)) : 9;
		}
		List<ChartCandle> candles = m_callback.getCandleDataList();
		// shift is the warm-up length of the slow and signal averages. The closes are padded in
		// front with copies of the first close so that the first output lines up with candle 0.
		// With periods 12, 26 and 9 and 100 candles, shift is 33 and sum is 133; list[0..33] holds
		// candle 0's close and list[33 + k] holds candle k's close.
		int shift = m_slowPeriod + m_signalPeriod - 2;
		int sum = candles.size() + shift;
		List<Double> avgList = new ArrayList<Double>();
		double[] list = new double[sum];
		// sum equals shift only when there are no candles, which counts as success with nothing to
		// compute.
		if (sum <= shift)
		{
			return true;
		}
		else
		{
			for (int i = 0; i < sum; i++)
			{
				list[i] = candles.get(Math.max(i - shift, 0)).getClose();
			}

			MInteger begIdx = new MInteger();
			MInteger nbElemen = new MInteger();
			double[] outMACD = new double[sum];
			double[] outMACDSignal = new double[sum];
			double[] outMACDHist = new double[sum];

			// TA-Lib fills each output from position 0, and begIdx reports the input index of that
			// first value, which is the warm-up the padding absorbs.
			RetCode ret = FDTChart.getTaLib().macd(0, list.length - 1, // start/end Idx to calculate
					list, 
					m_fastPeriod, m_slowPeriod, m_signalPeriod, 
					begIdx, nbElemen, 
					outMACD, // Output(DIF), Dif is stored as macd
					outMACDSignal, // Output(DEA), Dea is stored as signal
					outMACDHist); // Output(MACD), Macd is stored as hist

			if (ret == RetCode.Success && sum > shift)
			{
				// Results replace the prices in the shared candles: open gets DIF, close gets DEA
				// and high gets the histogram, which onDrawLayer reads back.
				for (int i = shift; i < sum; i++)
				{
					int candleIndex = i - shift;
					ChartCandle candleTmp = candles.get(candleIndex);
					candleTmp.setOpen(outMACD[candleIndex]);
					candleTmp.setClose(outMACDSignal[candleIndex]);
					candleTmp.setHigh(outMACDHist[candleIndex]);
				}
				beginIdx = 0;
			}
			else
			{
				// A failed calculation writes nothing into the candles and reports false.
				return false;
			}

			return true;
		}
	}

	@Override
	public void onDrawLayer(Canvas canvas, Paint paint, Point touchPoint)
	{
		// virtual draw method
		List<ChartCandle> candleList = null;
		String crossTextX = null;
		String crossTextY = null;
		int curX = touchPoint.x;

		Coordinate coordinate = m_callback.getCoordinate();
		candleList = convertDate(m_callback.getCandleDataList());

		if (candleList != null && candleList.size() > 0)
		{
			int count = candleList.size();

			float startX = coordinate.getXFirstPosition();
			float xStep = coordinate.getXInterval();
			float bottomY = coordinate.getYFirstPosition();
			float maxValue = coordinate.getMaxValue();
			float minValue = coordinate.getMinValue();
			float fDeltaY = maxValue - minValue;
			float fHeightValue = coordinate.getValueHeight();

			float yMacdEnd = 0;
			float yDifPreview = 0;
			float xDifPreview = 0;
			float yDeaPreview = 0;
			float xDeaPreview = 0;
			int upColor = m_callback.getSysUpColor();
			int downColor = m_callback.getSysDownColor();
			int evenColor = m_callback.getSysEvenColor();
			// Histogram bars are two thirds of a step wide, capped at 50 px; a 30 px step gives a
			// half width of 10.
			float fLineHalfWidth = Math.min(xStep / 3, 25);
			int digit = m_callback.getDigit();
			// Symbols on the FC market use 2 as the base digit count; displayed values carry one
			// more decimal than that base.
			QuoteSymbol symbol = m_callback.getCoordinate().tSymBol;
			if (symbol != null)
			{
				AppSettings.Market market = symbol.getProvider().getMarket();
				if (market == AppSettings.Market.FC)
				{
					digit = 2;
				}
			}
			paint.setAntiAlias(true);
			boolean hasOld = false;

			evenColor = ResourceCache.getColor(BaseApplication.getInstance(), "sys_even");
			float maxY = 0;
			// maxY is 0, so yZero is the pixel of value 0, the baseline the histogram bars grow
			// from.
			float yZero = bottomY - (float) ((maxY - minValue) * fHeightValue / fDeltaY);
			int index = getDataStartIndex();
			int newStartIndex = getMoveStartIndex();
			int view_count = m_callback.getDisplayCount();

			// c ends the loop at the last visible candle or the end of the list, whichever comes
			// first.
			int c = Math.min(view_count + newStartIndex, count);

			// A start beyond the list returns before the crosshair is drawn; a start equal to the
			// count just skips the loop.
			if (index > count)
			{
				return;
			}

			for (; index < c; index++)
			{
				ChartCandle candleTmp = candleList.get(index);
				if (candleTmp.getClose() != m_dbNone)
				{
					// Candles missing the histogram or DIF value are skipped without updating the
					// previous points.
					if (candleTmp.getHigh() == m_dbNone)
					{
						continue;
					}
					if (candleTmp.getOpen() == m_dbNone)
					{
						continue;
					}
					paint.setColor(m_callback.getColor());
					paint.setStrokeWidth(2);
					float dea = (float) candleTmp.getClose();
					float dif = (float) candleTmp.getOpen();
					float macd = (float) candleTmp.getHigh();
					float fDifY = dif;
					float xDif = startX + (index - newStartIndex) * xStep;
					float yDif = bottomY - (float) ((fDifY - minValue) * fHeightValue / fDeltaY);
					float xDea = startX + (index - newStartIndex) * xStep;
					float yDea = bottomY - (float) ((dea - minValue) * fHeightValue / fDeltaY);
					float xMacd = startX + (index - newStartIndex) * xStep;
					float yMacdStart = bottomY - (float) ((macd - minValue) * fHeightValue / fDeltaY);

					// The touch matches a candle when it lies within half a step of the candle's
					// x, or past the right half of the last visible candle.
					if (xDif - xStep / 2 <= touchPoint.x && touchPoint.x < xDif + xStep / 2 || (index == c - 1 && touchPoint.x > xDif + xStep / 2))
					{
						float crossValue = (float) (minValue + fDeltaY * (bottomY - touchPoint.y) / fHeightValue);
						m_macd = CommonUtils.formatFixed((float) (dif), digit + 1);
						m_hist = CommonUtils.formatFixed((float) (macd), digit + 1);
						m_signal = CommonUtils.formatFixed((float) (dea), digit + 1);
						ChartData.ChartPeriod type = m_callback.getChartType();
						crossTextY = CommonUtils.formatFixed(crossValue, m_callback.getDigit());
						crossTextX = getDisplayX(type, candleList.get(index));
						curX = (int) xDif;
					}
					// The first valid candle only seeds the previous DIF and DEA points, so no bar
					// or line is drawn for it.
					if (hasOld)
					{
						RectF rect = coordinate.getLayerRectF();

						// Positive bars rise from the zero line and others hang below it; in both
						// cases the upper edge is passed first to drawRect.
						if (macd > 0)
						{
							paint.setColor(upColor);
							yMacdEnd = yMacdStart;
							float yBefore = yZero;
							float xPreview = xMacd - fLineHalfWidth;
							float xNow = xMacd + fLineHalfWidth;
							canvas.drawRect(xPreview, yMacdEnd, xNow, yBefore, paint);
						}
						else
						{
							paint.setColor(downColor);
							yMacdEnd = yMacdStart;
							float yBefore = yZero;
							float xPreview = xMacd - fLineHalfWidth;
							float xNow = xMacd + fLineHalfWidth;
							canvas.drawRect(xPreview, yBefore, xNow, yMacdEnd, paint);
						}
						paint.setColor(m_color1);
						drawLine(canvas, paint, yDif, yDifPreview, xDif, xDifPreview, 1, rect);
						paint.setColor(m_color2);
						drawLine(canvas, paint, yDea, yDeaPreview, xDea, xDeaPreview, 1, rect);

					}
					else
					{
						hasOld = true;
					}

					if (candleList.get(index).forwardAdjusted)
					{
						paint.setColor(evenColor);
						float radius = 2 * 2;
						canvas.drawCircle(xDif, yDif, radius, paint);
					}
					// The last visible candle's values feed the header when the layer is not
					// selected.
					int max = c - 1;
					if (index == max)
					{
						if (candleTmp != null)
						{
							m_lastMacd = CommonUtils.formatFixed((float) (dif), digit + 1);
							m_lastHist = CommonUtils.formatFixed((float) (macd), digit + 1);
							m_lastSignal = CommonUtils.formatFixed((float) (dea), digit + 1);
						}
					}

					xDeaPreview = xDea;
					xDifPreview = xDif;
					yDifPreview = yDif;
					yDeaPreview = yDea;
				}

			}
		}
		RectF rect = coordinate.getLayerRectF();
		// The crosshair x snaps to the matched candle, or stays at the touch x when no candle
		// matched.
		setCrossData(canvas, paint, crossTextX, crossTextY, new Point(curX, touchPoint.y));
	}
}
