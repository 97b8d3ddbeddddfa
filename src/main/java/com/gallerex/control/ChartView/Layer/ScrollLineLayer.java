/*
 * Draws a scrolling line chart of candle close prices against a horizontal axis at the
 * coordinate's y0 value, and reports the candle under the touch point. onDrawLayer makes two
 * passes over the visible window of the candle list. The first pass fills the area between the
 * line and the axis, closing the filled path and starting a new one wherever the close changes
 * sign; it also picks the touched candle. The second pass strokes the line in up, down or zero
 * colours, and uses line to split any segment that crosses the axis. The selected values then go
 * to setCrossData and, as a string map, to the callback's pointFeedback.
 */
package com.gallerex.control.ChartView.Layer;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.RectF;
import android.text.TextUtils;

import com.gallerex.common.CommonUtils;
import com.gallerex.control.ChartView.Axis.Coordinate;
import com.gallerex.core.manager.data.quote.ChartCandle;
import com.gallerex.core.manager.data.quote.ChartData;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import com.gallerex.control.ChartView.Layer.Layer.ChartTypeEnum;

public class ScrollLineLayer extends BasicLayer
{
	/**
	 * Sentinel close marking a candle with no data. Both passes skip such candles without updating
	 * the previous x and y, so the line and the fill run straight across the gap.
	 */
	protected final double m_dbNone = Double.MIN_VALUE;
	/**
	 * Line width in pixels, recomputed from lineWidth (in dp) at the start of each draw; it also
	 * scales the radius of the touch marker.
	 */
	float tLineWidth;
	private SimpleDateFormat	m_DateFormat	= new SimpleDateFormat("yyyyMMdd");												// 用于解析
	private SimpleDateFormat	m_Format		= new SimpleDateFormat("yyyy/MM/dd");												// 用于显示
	
	int						lineUpColor		= 0xFFE25958;
	int						lineDownColor	= 0xFF4EB965;
	int						line0Color		= 0xFF1D94F1;
	int						areaUpColor		= 0xF3FFF7F7;
	int						areaDownColor	= 0xF3DEF3E2;
	int						lineWidth			= 1;



	/**
	 * Offset added to the coordinate's start index to get the first drawn candle; it is 0 here, so
	 * drawing begins at the coordinate's start index.
	 */
	protected int getStartIndex()
	{
		return 0;
	}

	@Override
	public void onDrawLayer(Canvas canvas, Paint paint, Point touchPoint)
	{
		Coordinate coord = m_callback.getCoordinate();
		float y0Value = coord.getY0Value();
		List<ChartCandle> candleDataList = m_callback.getCandleDataList();
		RectF rect = coord.getLayerRectF();
		String mainStr = null;
		String zClose = null;
		String zOpen = null;
		String zHigh = null;
		String zLow = null;
		long zDate = 0;
		// Left border of the layer rect, drawn even when there are no candles.
		paint.setColor(0xFFD3D8DE);
		paint.setStrokeWidth(CommonUtils.dpToPx(1.0f));
		canvas.drawLine(rect.left, rect.top, rect.left, rect.bottom, paint);
		String curX = null;
		// Starts as the raw touch x and is snapped to a candle's x only when a candle is selected
		// below.
		int convertedX = touchPoint.x;

		tLineWidth = CommonUtils.dpToPx((float) lineWidth);

		if (candleDataList != null && candleDataList.size() > 0)
		{
			// 先确定哪些点在这一屏当中
			int size = candleDataList.size();
			int startIndex = coord.getStartIndex();
			int onePageXCount = coord.getOnePageXCount();
			float xFirstPostion = coord.getXFirstPosition();	// x方向第一个点的位置
			float xInterval = coord.getXInterval(); // x方向的间距
			float layerHeight = coord.getLayerRectF().bottom;
			float maxValue = coord.getMaxValue();
			float minValue = coord.getMinValue();
			float histRange = maxValue - minValue;
			float height = coord.getLayerRectF().bottom - coord.getLayerRectF().top;
			RectF lineLayerRect = coord.getLayerRectF();
			float x1 = 0; // 初始的x1 = 0
			float x2 = 0;
			float y2 = 0;

			float cx = 0; // 用于画十字虚线的tag点
			float cy = 0; // 用于画十字虚线的tag点
			paint.setAntiAlias(true);
			
			int from = startIndex + getStartIndex();
			
			Path path = new Path();
			paint.setStyle(Paint.Style.FILL);
			paint.setAntiAlias(true);
			// 填充颜色
			paint.setColor(m_callback.getSysBgColor());

			// The x where the current fill path starts on the axis; it moves to each axis crossing
			// so every filled piece is closed back along the axis.
			float sx = 0;	// 填充区域起点X
			float z2 = 0;

			// Exclusive end of the visible window, capped by the list size; e.g. from 40, 30 per
			// page and 55 candles gives 55, not 70.
			int pointCount = Math.min(from + onePageXCount, size);
			
			for (int index = from; index < pointCount; ++index)
			{
				if(candleDataList.get(index).getClose() == m_dbNone)
				{
					continue;
				}
				paint.setColor(m_callback.getColor());	/*画笔所画的颜色*/

				float v = (float) candleDataList.get(index).getClose();
				float midx = xFirstPostion + (index - startIndex) * xInterval;
				float midy;
				if (histRange == 0)
				{
					midy = y0Value; // 中心轴的portion
				}
				else
				{
					// Maps a close to screen y, with larger values drawn higher; e.g. min 0, max
					// 100 and a rect from top 0 to bottom 200 put a close of 25 at 200 -
					// 25*200/100 = 150. When the range is flat, every point is placed on the axis
					// instead, which avoids dividing by zero.
					midy = layerHeight - (v - minValue) * height / histRange;
					
				}

				// The first candle opens the path with a vertical edge from the axis to the point.
				if (index == startIndex)	//如果其点是起始点
				{
					path.moveTo(xFirstPostion, y0Value);		// 从中心点开始画
					path.lineTo(xFirstPostion, midy);	
					sx = xFirstPostion;
				}
				
				if (index > startIndex)
				{
					// 颜色转变的点
					float v1 = (float) candleDataList.get(index - 1).getClose();
					float v2 = (float) candleDataList.get(index).getClose();

					// A negative product means the previous and current closes lie on opposite
					// sides of zero, so the fill must be cut where the line crosses the axis.
					if (v2 * v1 < 0)
					{
						// The crossing x splits the segment in the ratio of each end's distance
						// from the axis. E.g. a previous point at x 0 lying 10 px from the axis
						// and a current point at x 30 lying 30 px away give a ratio of 1/3, so the
						// crossing is at (0 + 10) / (4/3) = 7.5, a quarter of the way along. x2
						// holds the previous drawn point's x here because every branch further
						// down updates it.
						float tempPercent = Math.abs(y2 - y0Value) / Math.abs(midy - y0Value);
						z2 = ((x2 + tempPercent * midx) / (1 + tempPercent));
						
						// 当v2的起点终点在中轴的两侧，所填充
						path.lineTo(z2, y0Value);
						path.lineTo(sx, y0Value);

						paint.setStrokeWidth(0);
						paint.setStyle(Paint.Style.FILL);
						paint.setAntiAlias(true);
						
						if (v1 > 0)
						{
							paint.setColor(areaUpColor);
						}
						else
						{
							paint.setColor(areaDownColor);
						}
						// The finished piece is filled in the colour of the previous value's side;
						// the paint is then reset and a new path starts at the crossing.
						canvas.drawPath(path, paint);		
						paint.reset();
				
						path = new Path();
						path.moveTo(z2, y0Value);
						path.lineTo(midx, midy);
						
						sx = z2;
					}
					else if (v2 == 0 )//处理面积为0 
					{
						// A close of exactly zero closes the current piece on the axis at this
						// point; if the previous close was also zero, there is nothing to close
						// and the path just continues.
						if(v1 != 0)
						{
							path.lineTo(midx, y0Value);
							path.lineTo(sx, y0Value);
	
							paint.setStyle(Paint.Style.FILL);
							paint.setAntiAlias(true);
	
							if (v1 > 0)
							{
								paint.setColor(areaUpColor);
							}
							else
							{
								paint.setColor(areaDownColor);
							}
	
							canvas.drawPath(path, paint);
							paint.reset();
	
							path = new Path();
							path.moveTo(midx, y0Value);
							z2 = midx;
							sx = z2;
						
						}
						path.lineTo(midx, midy);
					}
					else
					{
						path.lineTo(midx, midy);  // 先画v1的最后一点,到中轴的投影点.然后v2点和中轴的投影点.这样的封闭图形所填充面积.
					}
				}

				// 如果该点是界面显示的最后一个点
				if (index == size - 1 || index == (from + onePageXCount - 1))
				{
					// At the last visible candle, the open path is closed back to the axis and
					// filled in the colour of this candle's sign, with zero counting as down.
					float v2 = (float) candleDataList.get(index).getClose();
					path.lineTo(midx, y0Value);
					path.lineTo(sx, y0Value);
					
					paint.setStyle(Paint.Style.FILL);
					paint.setAntiAlias(true);
					
					// 根据现在的v值画颜色
					if (v2 > 0)
					{
						paint.setColor(areaUpColor);
					}
					else
					{
						paint.setColor(areaDownColor);
					}
					
					canvas.drawPath(path, paint);
				}

				// The touch lies between the previous drawn x (x2, which starts at 0) and this
				// candle's x. The first candle selects itself; later candles select the previous
				// one, so the selection snaps left to the candle at or before the touch.
				if (x2 <= touchPoint.x && touchPoint.x < midx) // TouchPoint在两个点间
				{
					ChartData.ChartPeriod cpt = m_callback.getChartType();

					if (index == startIndex) // 如果是第一个点
					{
						zDate = candleDataList.get(index).volume;
						zClose = String.valueOf((float) candleDataList.get(index).getClose());
						zOpen = String.valueOf((float) candleDataList.get(index).getOpen());
						zHigh = String.valueOf((float) candleDataList.get(index).getHigh());
						zLow = String.valueOf((float) candleDataList.get(index).getLow());
						mainStr = getDateStr(cpt, candleDataList.get(index));
            convertedX = (int)midx;
						cx = convertedX;
						curX = String.valueOf(candleDataList.get(index).getClose());
						cy = midy;
					}
					else if (index <= from && !(touchPoint.x >= midx - xInterval / 2))
					{
						// This branch only sets the axis label and moves the marker to the
						// previous point; the price strings stay unset, so the feedback map gets
						// empty values.
						mainStr = getDisplayX(cpt, candleDataList.get(index - 1));
						convertedX = (int)x2;
						curX = String.valueOf(candleDataList.get(index - 1).getClose());
						cy = (y2);
						cx = convertedX;
					}
					else
					{
						zDate = candleDataList.get(index - 1).volume;
						zClose = String.valueOf((float) candleDataList.get(index - 1).getClose());
						zOpen = String.valueOf((float) candleDataList.get(index - 1).getOpen());
						zHigh = String.valueOf((float) candleDataList.get(index - 1).getHigh());
						zLow = String.valueOf((float) candleDataList.get(index - 1).getLow());
						mainStr = getDateStr(cpt, candleDataList.get(index - 1));
            convertedX = (int)x2;
						curX = String.valueOf(candleDataList.get(index - 1).getClose());
						cx = convertedX;
						cy = y2;
					}

					// x2 and y2 are updated in every branch, so they always hold the previous
					// drawn point for the crossing calculation and the next hit test.
					x2 = (midx);
					y2 = (midy);
				}
				else if (touchPoint.x >= midx && (index == size - 1 || index == (from + onePageXCount - 1)))
				{
					// A touch at or to the right of the last visible candle selects that candle.
					curX = String.valueOf(candleDataList.get(index).getClose());
					ChartData.ChartPeriod cpt = m_callback.getChartType();
					zDate = candleDataList.get(index).volume;
					zClose = String.valueOf((float) candleDataList.get(index).getClose());
					zOpen = String.valueOf((float) candleDataList.get(index).getOpen());
					zHigh = String.valueOf((float) candleDataList.get(index).getHigh());
					zLow = String.valueOf((float) candleDataList.get(index).getLow());
					mainStr = getDateStr(cpt, candleDataList.get(index));
					convertedX = (int)midx;
					x2 = midx;
					y2 = midy;
					cx = convertedX;
					cy = midy;
				}
				else
				{
					x2 = midx;
					y2 = midy;
				}
			}
			// The second pass strokes the line after the fill, so the line is drawn on top of it;
			// x1 and y2 carry the previous drawn point.
			for (int index = from ; index < pointCount; ++index)
			{
				if(candleDataList.get(index).getClose() == m_dbNone)
				{
					continue;
				}
				paint.setColor(m_callback.getColor());	/*画笔所画的颜色*/

				float v = (float) candleDataList.get(index).getClose();
				float midx = xFirstPostion + (index - startIndex) * xInterval;
				float midy;
				if (histRange == 0)
				{
					midy = y0Value; // 中心轴的portion
				}
				else
				{
					midy = layerHeight - (v - minValue) * height / histRange;
					
				}

				if (index > startIndex)	//设置画笔颜色
				{
					// 颜色转变的点
					float v1 = (float) candleDataList.get(index - 1).getClose(); //前一个节点的值
					float v2 = (float) candleDataList.get(index).getClose();	//后一个节点的值
					
					if (v2 * v1 < 0)
					{
						
						float tempPercent = Math.abs(y2 - y0Value) / Math.abs(midy - y0Value);
						// The same crossing split as in the fill pass, using x1 as the previous x.
						z2 = ((x1 + tempPercent * midx) / (1 + tempPercent));
						// 当v2的起点终点在中轴的两侧，分两段画线
						line(canvas, paint, y0Value, startIndex, midy, y2, midx, x1, z2, index, v1, v2);
					}
					else if(v2 == 0)
					{
						if (v1 != 0)
						{
							// When the line reaches zero from a non-zero value, the crossing is
							// taken at the point's own x, so the segment coloured by the previous
							// value runs from the previous point to this x on the axis.
							z2 = midx;
						}
						line(canvas, paint, y0Value, startIndex, midy, y2, midx, x1, z2, index, v1, v2);

					}
					else
					{
						if (v2 > 0)
						{
							paint.setColor(lineUpColor);
						}
						else if (v2 < 0)
						{
							paint.setColor(lineDownColor);
						}
						else
						{
							paint.setColor(line0Color);
						}
						
						paint.setStyle(Paint.Style.FILL);
						paint.setStrokeWidth(tLineWidth);
						canvas.drawLine(x1, y2, midx, midy, paint);
					}
				}
				x1 = midx;
				y2 = midy;
			}
			// The touch marker is a white disc of radius four line widths under a blue disc of
			// radius two; it is skipped while no candle is selected, since cx stays 0.
			if (cx != 0)//用于画tag点的
			{
				paint.setColor(0xFFFFFFFF);
				paint.setStyle(Paint.Style.FILL);
				canvas.drawCircle(cx, cy, tLineWidth * 4, paint);

				paint.setColor(0xFF407ADA);
				paint.setStyle(Paint.Style.FILL);
				canvas.drawCircle(cx, cy, tLineWidth * 2, paint);
			}
		}
		
		RectF ro = coord.getLayerRectF();
		setCrossData(canvas, paint, mainStr, curX, new Point(convertedX, touchPoint.y));

		// Feedback is sent only when the snapped x and the touch y lie inside the layer rect.
		if (ro.contains(convertedX, touchPoint.y))
		{
			if((m_callback != null))
			{
				// Prices are shown with at least one decimal place, even if the coordinate reports
				// 0 digits.
				int digit = Math.max(coord.getDigit(), 1);
				String closeDecimal = getDigitString(zClose, digit);
				String openDecimal = getDigitString(zOpen, digit);
				String highDecimal = getDigitString(zHigh, digit);
				String lowDecimal = getDigitString(zLow, digit);
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("Close", closeDecimal);
				map.put("Open", openDecimal);
				map.put("High", highDecimal);
				map.put("Low", lowDecimal);
				// Volume comes from the selected candle's volume field; a value of 0, which
				// includes the no-selection case, is sent as an empty string.
				map.put("Volumn", 0 == zDate ? "" : CommonUtils.formatVolume(zDate, 2));
				
				m_callback.pointFeedback(map);	//监听对象调用点击监听器
			}
		}
	}

	/**
	 * Reformats a numeric string to the given number of digits through CommonUtils.formatFixed;
	 * null or empty input becomes "", and a string that fails to parse is returned unchanged.
	 */
	private String getDigitString(String closeStr, int digit)
	{
		if (!TextUtils.isEmpty(closeStr))
		{
			try
			{
				double closeValue = Double.parseDouble(closeStr);
				return CommonUtils.formatFixed(closeValue, digit);
			}
			catch (Exception e)
			{

			}
		}
		else
		{
			closeStr = "";
		}
		return closeStr;

	}

	// 跨过中轴时分两段画线，前段颜色依v1，后段颜色依v2
	private void line(Canvas canvas, Paint paint, float y0Value, int startIndex, float midy, float prevY,
			float midx, float prevX, float crossX, int index, float v1, float v2)
	{
		// Does nothing for the window's first candle, which has no previous point.
		if (index != startIndex)
		{
			paint.setStyle(Paint.Style.FILL);
			paint.setAntiAlias(true);
			paint.setStrokeWidth(tLineWidth);
			// When both ends are zero, one straight segment is drawn in the zero colour; otherwise
			// the first half takes v1's colour and the second half v2's, and they meet at (crossX,
			// y0Value).
			if (v1 == 0 && v2 == 0)
			{
				paint.setColor(line0Color);
				canvas.drawLine(prevX, prevY, midx, midy, paint);
			}
			else
			{
				if (v1 > 0)
				{
					paint.setColor(lineUpColor);
				}
				else if (v1 < 0)
				{
					paint.setColor(lineDownColor);
				}
				else
				{
					paint.setColor(line0Color);
				}
				canvas.drawLine(prevX, prevY, crossX, y0Value, paint);

				if (v2 > 0)
				{
					paint.setColor(lineUpColor);
				}
				else if (v2 < 0)
				{
					paint.setColor(lineDownColor);
				}
				else
				{
					paint.setColor(line0Color);
				}
				canvas.drawLine(crossX, y0Value, midx, midy, paint);
			}
		}
	}

	// 日期显示
	public String getDateStr(ChartData.ChartPeriod cpt, ChartCandle data)
	{
		String strDate = "";
		try
		{
			// The date int is zero-padded to eight digits, parsed as yyyyMMdd and reformatted as
			// yyyy/MM/dd; a parse failure is printed and yields "".
			int date = data.date;

			Date aDate = m_DateFormat.parse(String.format("%08d", date));
			strDate = m_Format.format(aDate);
		}
		catch (ParseException e)
		{
			e.printStackTrace();
		}
		return strDate;
	}

	
	@Override
	public ChartTypeEnum getLayerTypeEnum()
	{
		return ChartTypeEnum.ScrollLine;
	}

}
