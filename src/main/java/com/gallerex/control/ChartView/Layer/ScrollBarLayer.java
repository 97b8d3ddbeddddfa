/*
 * Draws the visible candles as vertical bars whose signed height comes from each candle's open
 * value relative to a baseline, plus a 1dp divider on the layer's left edge. While drawing, it
 * finds the candle under the touch x and passes that candle's date and close to the shared
 * crosshair. If the crosshair point lies inside the layer, it also reports that candle's close,
 * open, high, low and volume to the callback as strings.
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

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import com.gallerex.control.ChartView.Layer.Layer.ChartTypeEnum;

public class ScrollBarLayer extends BasicLayer {
	private SimpleDateFormat m_DateFormat = new SimpleDateFormat("yyyyMMdd");
	private SimpleDateFormat m_Format = new SimpleDateFormat("yyyy/MM/dd");

	/**
	 * Zero-pads the integer date to 8 digits, parses it as yyyyMMdd and reformats it with slashes;
	 * a parse failure prints the stack trace and returns an empty string.
	 */
	public String getDateStr(ChartData.ChartPeriod kind, ChartCandle chart) {
		String date = "";
		int dateInt = chart.date;
		try {
			Date result = m_DateFormat.parse(String.format("%08d", dateInt));
			date = m_Format.format(result);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return date;
	}

	@Override
	public ChartTypeEnum getLayerTypeEnum() {
		return ChartTypeEnum.ScrollBar;
	}

	@Override
	public void onDrawLayer(Canvas canvas, Paint painter, Point touchPoint) {
		Coordinate coor = m_callback.getCoordinate();
		List<ChartCandle> candacedates = m_callback.getCandleDataList();
		float xStart = coor.getXFirstPosition();
		float xNextIncre = coor.getXInterval();
		float y0TailPrice = coor.getY0Value();
		float xStartTime = 0;
		float curXTime = 0;
		String dealPrice = null, yValue = null, chartDate = null;
		String price = null, aver = null, lastpirce = null;
		float curYPrice = 0, volume = 0;

		int iX = touchPoint.x;
		int iY = touchPoint.y;
		long bar_volume = 0;
		RectF r = coor.getLayerRectF();
		painter.setColor(-2893602);
		painter.setStrokeWidth(CommonUtils.dpToPx(1f));
		canvas.drawLine(r.left, r.top, r.left, r.bottom, painter);

		if (null != candacedates && candacedates.size() > 0) {
			int iSize = candacedates.size();
			int iStart = coor.getStartIndex();
			int xShowCount = coor.getOnePageXCount();
			float yPxPerYellow = 0;
			float yScaleArea = 0;
			float xbarwidth = 0;
			float xptwidth = 0;
			m_callback.getSysUpColor();
			m_callback.getSysDownColor();
			m_callback.getSysEvenColor();
			yPxPerYellow = (coor.getMaxValue() - coor.getMinValue());
			// Pixel scale is the full layer height over the value range.
			yScaleArea = coor.getLayerRectF().bottom - coor.getLayerRectF().top;
			xStartTime = 0;
			painter.setAntiAlias(true);
			painter.setColor(m_callback.getColor());
			painter.setStrokeWidth(2);
			// Each bar is 2*xbarwidth wide and ends at its candle's x; xbarwidth is a third of the
			// interval, capped at 25. A 30px interval gives a 20px bar from x-20 to x; a 90px
			// interval gives a 50px bar.
			xbarwidth = xNextIncre / 3;
			xbarwidth = Math.min(xbarwidth, 25f);
			xptwidth = xbarwidth;
			int end = Math.min(iStart + xShowCount, iSize);

			ChartCandle c = null;

			// Each candle owns the touch span from the previous candle's x up to but excluding its
			// own, with the first starting at 0. A touch at or right of the last visible candle's
			// x selects that candle. iX snaps to the bar centre at x - xbarwidth.
			for (int i = iStart; i < end; i++) {
				c = candacedates.get(i);
				volume = (float) c.getOpen();
				curXTime = xStart + (i - iStart) * xNextIncre;
				// An equal max and min would divide by zero, so every bar collapses onto the
				// baseline. Otherwise a value of 50 with a range of 200 over 100px rises 25px
				// above the baseline.
				if (yPxPerYellow == 0) {
					curYPrice = y0TailPrice;
				} else {
					curYPrice = y0TailPrice - volume * yScaleArea / (yPxPerYellow);
				}

				// ////////////////////浮動哟條
				if ((xStartTime <= touchPoint.x && touchPoint.x < curXTime)) {
					ChartData.ChartPeriod kind = m_callback.getChartType();
					bar_volume = candacedates.get(i).volume;
					dealPrice = String.valueOf((float) candacedates.get(i).getClose());
					lastpirce = String.valueOf((float) candacedates.get(i).getOpen());
					price = String.valueOf((float) candacedates.get(i).getHigh());
					aver = String.valueOf((float) candacedates.get(i).getLow());
					chartDate = getDateStr(kind, candacedates.get(i));
					yValue = String.valueOf(candacedates.get(i).getClose());
					iX = (int) (curXTime - xptwidth);
				} else if (touchPoint.x >= curXTime && (i == iSize - 1 || i == iStart + xShowCount - 1)) {
					yValue = String.valueOf(candacedates.get(i).getClose());
					ChartData.ChartPeriod kind = m_callback.getChartType();
					bar_volume = candacedates.get(i).volume;
					dealPrice = String.valueOf((float) candacedates.get(i).getClose());
					lastpirce = String.valueOf((float) candacedates.get(i).getOpen());
					price = String.valueOf((float) candacedates.get(i).getHigh());
					aver = String.valueOf((float) candacedates.get(i).getLow());
					chartDate = getDateStr(kind, candacedates.get(i));
					iX = (int) (curXTime - xptwidth);
				}
				// /////////////////////// 浮動哟條--end
				if (volume >= 0) {
					// Non-negative values rise from the baseline in one color; negative values
					// hang below it in another.
					painter.setColor(-2014144);
					canvas.drawRect(curXTime - 2 * xbarwidth, curYPrice, curXTime,
							y0TailPrice, painter);
				} else {
					painter.setColor(-14767042);
					canvas.drawRect(curXTime - 2 * xbarwidth, y0TailPrice, curXTime,
							curYPrice, painter);
				}
				// This x becomes the left edge of the next candle's touch span.
				xStartTime = curXTime;
			}
		}
		RectF rect = coor.getLayerRectF();
		setCrossData(canvas, painter, chartDate, yValue, new Point(iX, iY));
		// Values are reported only when the possibly snapped crosshair point lies inside the
		// layer; fields never set become empty strings, and so does a zero volume.
		if (rect.contains(iX, iY)) {
			if (m_callback != null) {
				dealPrice = dealPrice == null ? "" : dealPrice;
				lastpirce = lastpirce == null ? "" : lastpirce;
				price = price == null ? "" : price;
				aver = aver == null ? "" : aver;
				// 价、开，高，低，量
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("Close", dealPrice);
				map.put("Open", lastpirce);
				map.put("High", price);
				map.put("Low", aver);
				map.put("Volumn", bar_volume == 0 ? "" : CommonUtils.formatVolume(
						bar_volume, 2));
				m_callback.pointFeedback(map);
			}
		}
	}

}
