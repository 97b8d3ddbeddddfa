/*
 * Draws a price series as a connected line of close values inside the chart layer and reports the
 * candle under the touch point. onDrawLayer first passes the callback's candles through
 * convertDate, a hook that returns them unchanged here. It then walks them from the coordinate's
 * start index plus getStartIndex, maps each close to a pixel, clips segments at the layer's top
 * and bottom edges, and picks the candle whose segment holds the touch x. After the loop it draws
 * the crosshair at the snapped x. When that point lies inside the layer, it sends the chosen
 * candle's formatted values through pointFeedback.
 */
package com.gallerex.control.ChartView.Layer;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.text.TextUtils;

import com.gallerex.app.BaseApplication;
import com.gallerex.common.CommonUtils;
import com.gallerex.control.ChartView.Axis.Coordinate;
import com.gallerex.core.manager.data.quote.ChartCandle;
import com.gallerex.core.manager.data.quote.ChartData;
import com.gallerex.core.manager.resource.ResourceCache;

import java.util.HashMap;
import java.util.List;

class LineLayer extends BasicLayer
{
	/**
	 * Sentinel close value that marks a missing point. Candles whose close equals it get no point,
	 * no segment and no touch match.
	 */
	protected final double m_dbNone = Double.MIN_VALUE;

	public LineLayer()
	{
		super();
	}

	/**
	 * Formats a numeric string to the given number of decimals. Null or empty input gives an empty
	 * string, and text that does not parse comes back unchanged.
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

	/**
	 * Gives the fraction of the way from top to cur over the span from top to bottom; with top 50,
	 * bottom 150 and cur 100 it returns 0.5. It is used to find where a segment crosses a layer
	 * border.
	 */
	private float getScale(float top, float bottom, float cur)
	{
		return (top - cur) / (top - bottom);
	}

	@Override
	public Layer.ChartTypeEnum getLayerTypeEnum()
	{
		return Layer.ChartTypeEnum.LINE;
	}

	/**
	 * Hook for subclasses that derive the plotted series from the raw candles; here the list is
	 * drawn as given.
	 */
	public List<ChartCandle> convertDate(List<ChartCandle> candles)
	{
		return candles;
	}

	/**
	 * Offset added to the coordinate's start index before drawing begins, so a subclass can skip
	 * leading candles that have no full value.
	 */
	protected int getStartIndex()
	{
		return 0;
	}

	@Override
	public void onDrawLayer(Canvas canvas, Paint paint, Point touchPoint)
	{
		// virtual draw method
		String openStr = null;
		String highStr = null;
		String lowStr = null;
		String closeStr = null;
		long volume = 0;
		String crossTextX = null;
		String crossTextY = null;
		String averagePrice = null;

		List<ChartCandle> candleList = null;
		int curX = touchPoint.x;

		Coordinate coordinate = m_callback.getCoordinate();
		candleList = convertDate(m_callback.getCandleDataList());

		if (candleList != null && candleList.size() > 0)
		{
			int count = candleList.size();
			int newStartIndex = coordinate.getStartIndex();
			float startX = coordinate.getXFirstPosition();
			float xStep = coordinate.getXInterval();
			float bottomY = coordinate.getYFirstPosition();
			float maxValue = coordinate.getMaxValue();
			float minValue = coordinate.getMinValue();
			float fDeltaY = maxValue - minValue;
			float fHeightValue = coordinate.getValueHeight();

			// Previous drawn point and its index. Because xOld starts at 0, the first valid
			// candle's gap test covers everything to its left.
			float xOld = 0;
			float yOld = 0;
			boolean hasOld = false;
			int oldIndex = 0;

			paint.setAntiAlias(true);
			int evenColor = ResourceCache.getColor(BaseApplication.getInstance(), "sys_even");
			int firstIndex = newStartIndex + getStartIndex();

			for (int index = firstIndex; index < count; index++)
			{
				float y = 0;
				float x = 0;
				if (candleList.get(index).getClose() != m_dbNone)
				{
					paint.setColor(m_callback.getColor());
					paint.setStrokeWidth(2);
					float fClose = (float) candleList.get(index).getClose();
					x = startX + (index - newStartIndex) * xStep;
					// Maps the close into the value band: with min 10, max 20, value height 100
					// and bottom 200, a close of 15 lands at y 150.
					y = bottomY - (float) ((fClose - minValue) * fHeightValue / fDeltaY);
					evenColor = ResourceCache.getColor(BaseApplication.getInstance(), "sys_even");
					// The touch falls in the gap between the previous drawn point and this one.
					if (xOld <= touchPoint.x && touchPoint.x < x)
					{
						crossTextY = CommonUtils.formatFixed(minValue + fDeltaY * (bottomY - touchPoint.y) / fHeightValue, m_callback.getDigit());
						ChartData.ChartPeriod type = m_callback.getChartType();
						// Touch on the first visible candle: its own values, average price
						// included, are reported and the cross snaps to its x.
						if (index == newStartIndex)
						{
							volume = candleList.get(index).volume;
							closeStr = String.valueOf((float) candleList.get(index).getClose());
							openStr = String.valueOf((float) candleList.get(index).getOpen());
							highStr = String.valueOf((float) candleList.get(index).getHigh());
							lowStr = String.valueOf((float) candleList.get(index).getLow());
							averagePrice = String.valueOf((float) candleList.get(index).avgPrice);
							crossTextX = getDisplayX(type, candleList.get(index));
							curX = (int) x;
						}
						else
						{
							// Otherwise the left-hand point of the segment, the previous drawn
							// candle, is reported and the cross snaps to it. The average price is
							// not set on this path.
							if (index > firstIndex || touchPoint.x >= (x - xStep / 2))
							{
								// oldIndex is preferred because candles skipped as missing can sit
								// between the previous drawn point and index.
								int prevIndex = hasOld ? oldIndex : index - 1;
								volume = candleList.get(prevIndex).volume;
								closeStr = String.valueOf((float) candleList.get(prevIndex).getClose());
								openStr = String.valueOf((float) candleList.get(prevIndex).getOpen());
								highStr = String.valueOf((float) candleList.get(prevIndex).getHigh());
								lowStr = String.valueOf((float) candleList.get(prevIndex).getLow());
								crossTextX = getDisplayX(type, candleList.get(prevIndex));
								curX = (int) xOld;
							}
							else
							{
								crossTextX = getDisplayX(type, candleList.get(index - 1));
								curX = (int) xOld;
							}
						}
					}
					else if (index == (count - 1) && touchPoint.x > x)
					{
						// Touch lies right of the last candle, so the last candle is reported and
						// the cross snaps to it.
						ChartData.ChartPeriod type = m_callback.getChartType();
						volume = candleList.get(index).volume;
						closeStr = String.valueOf((float) candleList.get(index).getClose());
						openStr = String.valueOf((float) candleList.get(index).getOpen());
						highStr = String.valueOf((float) candleList.get(index).getHigh());
						lowStr = String.valueOf((float) candleList.get(index).getLow());
						averagePrice = String.valueOf((float) candleList.get(index).avgPrice);
						crossTextX = getDisplayX(type, candleList.get(index));
						curX = (int) x;
					}

					// A segment needs two points, so the first drawn candle only seeds xOld and
					// yOld.
					if (hasOld)
					{
						RectF rect = coordinate.getLayerRectF();
						// true when the point lies above the top or below the bottom of the layer
						boolean oldHigh = rect.top - 1 > yOld;
						boolean oldLow = rect.bottom + 1 < yOld;
						boolean nowHigh = rect.top - 1 > y;
						boolean nowLow = rect.bottom + 1 < y;
						// Both ends lie inside the layer, with one pixel of slack, so the whole
						// segment is drawn; when both ends are outside, nothing is drawn.
						if (!oldHigh && !oldLow && !nowHigh && !nowLow)
						{
							canvas.drawLine(xOld, yOld, x, y, paint);
						}
						else if (!oldHigh && !oldLow && (nowHigh || nowLow))
						{
							// Only the new end is outside. The line runs from the old point to the
							// crossed border, at the getScale fraction of the x distance; for
							// example, yOld 50, y 150 and a border at 100 give the halfway point.
							float yScale = nowHigh ? rect.top : rect.bottom;
							float fFarL = x - xOld;
							float xScale = fFarL * getScale(yOld, y, yScale);
							canvas.drawLine(xOld, yOld, xOld + xScale, yScale, paint);
						}
						else if ((oldHigh || oldLow) && !(nowHigh || nowLow))
						{
							// Only the old end is outside, so the line starts where it enters
							// through the crossed border and runs to the new point.
							float yScale = oldHigh ? rect.top : rect.bottom;
							float fFarL = x - xOld;
							float xScale = fFarL * getScale(yOld, y, yScale);
							canvas.drawLine(xOld + xScale, yScale, x, y, paint);
						}
					}
					else
					{
						hasOld = true;
					}
					// Forward-adjusted candles get a dot of radius 4 in the even color.
					if (candleList.get(index).forwardAdjusted)
					{
						paint.setColor(evenColor);
						float radius = 2 * 2;
						canvas.drawCircle(x, y, radius, paint);
					}

					// Stored only for drawn candles, so the next segment bridges any missing
					// closes.
					xOld = x;
					yOld = y;
					oldIndex = index;
				}
			}
		}

		RectF rect = coordinate.getLayerRectF();
		// The crosshair uses the snapped x, not the raw touch x.
		setCrossData(canvas, paint, crossTextX, crossTextY, new Point(curX, touchPoint.y));
		// 显示 收，开，高低，日期值

		if (rect.contains(curX, touchPoint.y) && m_callback != null)
		{
			int digit = coordinate.getDigit();
			// At least one decimal is shown even when the coordinate asks for none.
			if (digit < 1)
			{
				digit = 1;
			}
			closeStr = getDigitString(closeStr, digit);
			openStr = getDigitString(openStr, digit);
			highStr = getDigitString(highStr, digit);
			lowStr = getDigitString(lowStr, digit);
			if (averagePrice == null)
			{
				averagePrice = "";
			}
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("Close", closeStr);
			map.put("Open", openStr);
			map.put("High", highStr);
			map.put("Low", lowStr);
			// A volume of 0 is shown as an empty string rather than a formatted number.
			map.put("Volumn", volume == 0 ? "" : CommonUtils.formatVolume(volume, 2));
			map.put("Avg", averagePrice);
			map.put("Time", crossTextX);
			m_callback.pointFeedback(map);
		}
	}
}
