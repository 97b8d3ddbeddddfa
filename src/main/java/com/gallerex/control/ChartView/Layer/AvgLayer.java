/*
 * Average-price line for an intraday chart. convertDate aligns raw candles to the trading
 * session's time slots, keeping each candle's average price as its value and inserting placeholder
 * candles for missing slots. Drawing is left to LineLayer. convertDate casts the callback's
 * coordinate to DailyCoordinate, which createCoordinate supplies.
 */
package com.gallerex.control.ChartView.Layer;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;

import com.gallerex.control.ChartView.Axis.Coordinate;
import com.gallerex.control.ChartView.Axis.DailyCoordinate;
import com.gallerex.core.manager.data.quote.ChartCandle;

import java.util.ArrayList;
import java.util.List;
import com.gallerex.control.ChartView.Layer.Layer.ChartTypeEnum;

/**
 * Line layer whose values are candle average prices placed on session time slots.
 */
public class AvgLayer extends LineLayer {
    @Override
    public Coordinate createCoordinate() {
        // convertDate relies on this coordinate type for the session list and the cast.
        return new DailyCoordinate();
    }

    @Override
    public List<ChartCandle> convertDate(List<ChartCandle> arrAllDataList) {
        // A null list is passed through as null.
        if (arrAllDataList == null) {
            return null;
        } else {
            int iAllDataSize = arrAllDataList.size();
            DailyCoordinate dailyCoordinate = (DailyCoordinate) (m_callback.getCoordinate());
            // 时间集合
            List<Integer> arrTimes = dailyCoordinate.getSession();
            // Index of the last session slot filled, or -1 before any.
            int iUnadjustedIndex = -1;
            List<ChartCandle> arrConvertDataList = new ArrayList<ChartCandle>();

            // 补齐时间集合中缺失的时间点
            for (int i = 0; i < iAllDataSize; ++i) {
                // Position of the candle's time in the session, or -1 when the time is not a slot.
                int index = arrTimes.indexOf(arrAllDataList.get(i).time);
                // Candles not in the session, repeated, or earlier than an already filled slot are
                // dropped.
                if (index > iUnadjustedIndex) {
                    double dbZeroValue = 0;
                    // Gap slots before the first candle get Double.MIN_VALUE, and gaps between
                    // candles take the current candle's average. For session 930..933 with candles
                    // at 931 and 933, 930 gets MIN_VALUE and 932 copies 933's average.
                    if (iUnadjustedIndex == -1 && index > 0) {
                        dbZeroValue = Double.MIN_VALUE; // 时间在第一个点之前
                    } else {
                        dbZeroValue = arrAllDataList.get(i).avgPrice; // 时间在历史点之间
                    }
                    for (int j = iUnadjustedIndex + 1; j < index; ++j) {
                        arrConvertDataList.add(new ChartCandle(0, arrTimes.get(j), dbZeroValue, 0, 0));
                    }

                    // Only positive averages inside the coordinate's min/max range are kept;
                    // others are stored as Double.MIN_VALUE with the candle's date, volume and
                    // trade date.
                    if (arrAllDataList.get(i).avgPrice > 0 && arrAllDataList.get(i).avgPrice >= m_callback.getCoordinate().getMinValue() && arrAllDataList.get(i).avgPrice <= m_callback.getCoordinate().getMaxValue()) {
                        arrConvertDataList.add(new ChartCandle(arrAllDataList.get(i).date, arrAllDataList.get(i).time, arrAllDataList.get(i).avgPrice, arrAllDataList.get(i).volume, arrAllDataList.get(i).tradeDate));
                    } else {
                        arrConvertDataList.add(new ChartCandle(arrAllDataList.get(i).date, arrAllDataList.get(i).time, Double.MIN_VALUE, arrAllDataList.get(i).volume, arrAllDataList.get(i).tradeDate));
                    }

                    if (index == -1)
                        dailyCoordinate.setStartIndex(arrConvertDataList.size() - 1); // 设置起始位置
                    iUnadjustedIndex = index;
                }
            }
            return arrConvertDataList;
        }
    }

    @Override
    public ChartTypeEnum getLayerTypeEnum() {
        return ChartTypeEnum.AVG;
    }

	@Override
	public void onDrawLayer(Canvas canvas, Paint paint, Point crossPoint) {
		// Drawing is entirely the inherited line drawing, working on the converted list.
		super.onDrawLayer(canvas, paint, crossPoint);
	}

}
