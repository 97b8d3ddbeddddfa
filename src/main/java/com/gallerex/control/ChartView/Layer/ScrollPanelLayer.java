/*
 * Draws candlestick bars for the candles from the coordinate's start index to the end of the list,
 * and reports the bar under the touch point. Each candle's high, low, open and close are mapped to
 * screen y from the coordinate's min and max. A touch within half an interval of a bar's centre
 * selects that bar, snaps the crosshair x to it and reads the price at the touch height. The
 * selection goes to setCrossData and, as a map of price strings, previous close and volume, to the
 * callback's pointFeedback.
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

public class ScrollPanelLayer extends BasicLayer
{
	@Override
	public ChartTypeEnum getLayerTypeEnum()
	{
		return ChartTypeEnum.KBAR;
	}

	@Override
	public void onDrawLayer(Canvas canvas, Paint paint, Point touchPoint)
	{
		List<ChartCandle> candleList = m_callback.getCandleDataList();
		Coordinate coord = m_callback.getCoordinate();

		String mainStr = null;
		String curX = null;
        String beforeClose = "";
		String closeStr = null;
		String openStr = null;
		String highStr = null;
		String lowStr = null;
		long volume = 0;
		int convertedX = touchPoint.x;

		if (candleList != null && candleList.size() > 0)
		{
			int size = candleList.size();

			// 先确定哪些点在这一屏当中
			int startIndex = coord.getStartIndex();
			// The loop runs to the end of the list and is not limited to one page's count.
			int pointCount = size;
			float x1 = coord.getXFirstPosition(); // x方向第一个点的位置
			float xInterval = coord.getXInterval(); // x方向的间距
			float layerHeight = coord.getLayerRectF().bottom;
			float maxValue = coord.getMaxValue();
			float minValue = coord.getMinValue();
			float histRange = maxValue - minValue;
			float height = coord.getLayerRectF().bottom - coord.getLayerRectF().top;
			// Half the body width: a third of the interval, capped at 5 px; e.g. an interval of 12
			// gives 4 and an interval of 30 gives 5.
			float shw = Math.min(xInterval / 3, 5);
			
			int sysUpColor = m_callback.getSysUpColor();
			int sysDownColor = m_callback.getSysDownColor();
			int sysEvenColor = m_callback.getSysEvenColor();

			paint.setAntiAlias(true);
			paint.setStrokeWidth(2.0f);
			
			for (int index = startIndex; index < pointCount; index++)
			{
				ChartCandle canlde = null;
				try
				{
					// A null entry, or a get that throws, skips the candle.
					canlde = candleList.get(index);
					if (canlde == null)
					{
						continue;
					}
				}
				catch (Exception e)
				{
					continue;
				}
				
				float high = (float) canlde.getHigh();
				float low = (float) canlde.getLow();
				float open = (float) canlde.getOpen();
				float close = (float) canlde.getClose();
				long date = canlde.volume;	//取出点的成交量
				
				//算该点多个参数关于canvas的具体位置
				float hPortion = layerHeight - (high - minValue) * height / histRange;
				// Uses the same mapping for each price, with larger prices drawn higher: y =
				// bottom - (price - min) * height / (max - min).
				float lPortion = layerHeight - (low - minValue) * height / histRange;
				float oPortion = layerHeight - (open - minValue) * height / histRange;
				float cPortion = layerHeight - (close - minValue) * height / histRange;
				float midPortion = x1 + (index - startIndex) * xInterval;
				
				// Each bar's hit zone runs from half an interval left of its centre up to, but not
				// including, half an interval right, so neighbouring zones meet without
				// overlapping.
				if((touchPoint.x >= (midPortion - xInterval / 2)) && (touchPoint.x < (xInterval / 2 + midPortion)))
				{
					int digit = m_callback.getDigit();
					// Inverts the y mapping to get the price at the touch height for the crosshair
					// label; e.g. bottom 200, height 200 and a range of 0 to 100 turn a touch y of
					// 150 into 25.
					double d = (layerHeight - touchPoint.y) * histRange / height + minValue;
					curX = CommonUtils.formatFixed(d, digit);

					convertedX = (int)midPortion;
					ChartData.ChartPeriod cpt = m_callback.getChartType();
					volume = date;
					closeStr = String.valueOf((float)canlde.getClose());
					openStr = String.valueOf((float)canlde.getOpen());
					highStr = String.valueOf((float)canlde.getHigh());
					lowStr = String.valueOf((float)canlde.getLow());
					mainStr = getDisplayX(cpt, candleList.get(index));
					// BeforeClose stays "" for the first candle in the list.
					if(index > 0)
					{
						try
                        {
							beforeClose = String.valueOf((float)candleList.get(index - 1).getClose());
				        }
                       catch(Exception e)
                       {
                           e.printStackTrace();
                       }
					}
				}

				//画k棒的线，分三种情况， 中间最宽线的颜色由开收定
				if (open > close) //开与收
				{
					// For a falling bar, the open and close y values are swapped so that cPortion
					// is always the upper edge (smaller y) and oPortion the lower; the rect and
					// wick drawing below rely on this.
					paint.setColor(sysDownColor);	//跌
					float temp = cPortion;
					cPortion = oPortion;
					oPortion = temp;
				}
				else if (open == close) //开与收
				{
					paint.setColor(sysEvenColor);
				}
				else
				{
					paint.setColor(sysUpColor);	//涨
				}

				// A flat body, where open equals close, is drawn as a horizontal line rather than
				// a zero-height rect.
				if(cPortion == oPortion)
				{
					canvas.drawLine(midPortion - shw, cPortion, midPortion + shw, oPortion, paint);
				}
				else
				{
					canvas.drawRect(midPortion - shw, cPortion, midPortion + shw, oPortion, paint);
				}
				// The upper wick runs from the body's top to the high, and the lower wick from the
				// body's bottom to the low.
				canvas.drawLine(midPortion, cPortion, midPortion, hPortion, paint);
				canvas.drawLine(midPortion, oPortion, midPortion, lPortion, paint);
			}
		}

		RectF clientRect = coord.getLayerRectF();
		setCrossData(canvas, paint, mainStr, curX, new Point(convertedX, touchPoint.y));
		if (clientRect.contains(convertedX, touchPoint.y))
		{
			if (m_callback != null)
			{
				// Prices that were never selected are sent as empty strings.
				closeStr = null == closeStr ? "" : closeStr;
				openStr = null == openStr ? "" : openStr;
				highStr = null == highStr ? "" : highStr;
				lowStr = null == lowStr ? "" : lowStr;

				HashMap<String, String> map = new HashMap<String, String>();
				map.put("Close", closeStr);
				map.put("Open", openStr);
				map.put("High", highStr);
				map.put("Low", lowStr);
                map.put("BeforeClose",beforeClose);
				map.put("Volumn", 0 == volume ? "" : CommonUtils.formatVolume(volume, 2));

				m_callback.pointFeedback(map);
			}
		}
	}
}
