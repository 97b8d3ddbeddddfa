/*
 * Plots a simple moving average of the closes by handing LineLayer an averaged series in place of
 * the raw candles, and starts drawing at the first full averaging window.
 */
package com.gallerex.control.ChartView.Layer;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.gallerex.control.ChartView.Axis.Coordinate;
import com.gallerex.core.manager.data.quote.ChartCandle;

import java.util.ArrayList;
import java.util.List;

class MALayer extends LineLayer
{
	public MALayer()
	{
		super();
	}

	@Override
	public List<ChartCandle> convertDate(List<ChartCandle> candles)
	{
		// Keeps a running sum, adding each close and dropping the one ma_count back; the first
		// ma_count - 1 points average only the closes so far. With ma_count 3 and closes 1, 2, 3,
		// 4 the series is 1, 1.5, 2, 3.
		if (candles == null)
			return null;

		int ma_count = m_callback.getMACount();
		int count = candles.size();
		int digit = 0;

		Coordinate coordinate = m_callback.getCoordinate();
		digit = coordinate.getDigit();
		List<ChartCandle> list = new ArrayList<ChartCandle>();
		double temp = 0;
		for (int i = 0; i < count; i++)
		{
			ChartCandle candle;
			double d;
			if (i == 0)
			{
				d = candles.get(i).getClose();
				temp = d;
			}
			else if (i < ma_count)
			{
				temp += candles.get(i).getClose();
				d = temp / (i + 1);
			}
			else
			{
				temp -= candles.get(i - ma_count).getClose();
				temp += candles.get(i).getClose();
				d = temp / ma_count;
			}
			candle = new ChartCandle(0, 0, d, 0, 0);
			list.add(candle);
		}
		return list;
	}

	@Override
	public void drawYesterClose(Canvas canvas, Paint paint)
	{
		// do nothing
	}

	@Override
	public Layer.ChartTypeEnum getLayerTypeEnum()
	{
		return Layer.ChartTypeEnum.MA;
	}

	@Override
	protected int getStartIndex()
	{
		// Skips the first getMACount() - 1 points, which average fewer closes than the window.
		return m_callback != null ? m_callback.getMACount() - 1 : 0;
	}
}
