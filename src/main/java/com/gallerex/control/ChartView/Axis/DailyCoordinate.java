/*
 * Builds the x and y label lists for an intraday chart from ChartData and hands them to the x and
 * y axes. setData first places time labels at candle indexes for each session, with the layout
 * chosen by market and sub-market. It then scans the candles for the price or volume range and
 * widens that range to take in the reference close and to avoid a zero span. Last, it splits the
 * range into evenly spaced y labels, centred on the reference close for markets other than HK, US
 * and FX, and stores max, min, step and digits in inherited fields.
 */
package com.gallerex.control.ChartView.Axis;

import com.gallerex.common.AppSettings;
import com.gallerex.common.CommonUtils;
import com.gallerex.control.ChartView.Layer.Layer;
import com.gallerex.core.manager.data.quote.ChartCandle;
import com.gallerex.core.manager.data.quote.ChartData;
import com.gallerex.core.manager.data.quote.QuoteSymbol;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DailyCoordinate extends Coordinate
{
	/**
	 * Holds the session times from the last setData; each call replaces the reference instead of
	 * refilling the list.
	 */
	private List<Integer> 	m_listSession = new ArrayList<Integer>(); // 交易时间段
	
	/**
	 * 获取交易时间段
	 */
	public List<Integer> getSession()
	{
		return m_listSession;
	}
	
	@Override
	public void setData(ChartData data)
	{
		// Both lists start empty and are still pushed to the axes when data is null, so a null
		// call clears earlier labels.
		List<Point> xPointList = new ArrayList<Point>();		// x轴坐标值
		List<Point> yPointList = new ArrayList<Point>();		// y轴坐标值
		
		if (data != null)
		{
			tSymBol = data.getQuoteSession();	// 报价管家的相关数据
			data.getPeriod();
			
			Layer.ChartTypeEnum charTypeEnum = m_callback.getCharTypeEnum();// 根据不同的charTypeEnum值，得到不同的m_fCoordinateMaxValue
			int nCoordinateCount = m_callback.getYTagCount();	// 坐标上刻度的数量
			AppSettings.Market market = data.getQuoteSession().getProvider().getMarket();//得到市场
			AppSettings.SubMarket subMarket = data.getQuoteSession().getSubMarket();//得到子市场
			List<Map<String, Integer>> sessionRanges = data.getSessionRanges();// 得到交易时间拆分
			List<ChartCandle> charCandle = data.getCandles();// 得到蜡烛关系
			m_listSession = data.getSessionTimes();
			
			boolean bIsShowYesterClose = false;// 是否显示昨日收盘价坐标
			if (m_callback != null&& m_callback.isShowYesterClose())
			{
					bIsShowYesterClose = true;
			}
			
			m_callback.getYesterClose();
			QuoteSymbol quoteSymbol = data.getQuoteSession();
			// The value used as yesterday's close in the range and centring steps below is the
			// symbol's last price.
			float m_fCoordinateYesterClose = (float)quoteSymbol.getLastPrice();
			
			int nCount = sessionRanges.size();
			// Running candle count; each label gets index nxNumber + 1, so indexes are 1-based.
			// Two sessions of 330 candles put labels at 1, 331 and 661.
			int nxNumber = 0;//当前刻度时间
			
			for (int nNum = 0; nNum < nCount; nNum++)
			{	
				if (market == AppSettings.Market.FX
						|| (market == AppSettings.Market.SC && subMarket == AppSettings.SubMarket.HK))
				{//香港正股和外汇
					if (nNum == 0)
						xPointList.add(new Point(0, 0, 0, 0, true, String.format("%02d",
								CommonUtils.getMonthPart(sessionRanges.get(nNum).get("open")))+":"+String.format("%02d",
								CommonUtils.getDayPart(sessionRanges.get(nNum).get("open"))),
										nxNumber+1));
					
					nxNumber += sessionRanges.get(nNum).get("count");
					
					xPointList.add(new Point(0, 0, 0, 0, true, String.format("%02d",
							CommonUtils.getMonthPart(sessionRanges.get(nNum).get("close")))+":"+String.format("%02d",
							CommonUtils.getDayPart(sessionRanges.get(nNum).get("close"))),
									nxNumber+1));
				}
				
				
				else if (subMarket == AppSettings.SubMarket.US)
				{//美股
					if (nNum == 0)
						xPointList.add(new Point(0, 0, 0, 0, true, String.format("%02d",
								CommonUtils.getMonthPart(sessionRanges.get(nNum).get("open")))+":"+String.format("%02d",
								CommonUtils.getDayPart(sessionRanges.get(nNum).get("open"))),
										nxNumber+1));
					
					// The session is split 6/13 and 7/13 with integer division, and the middle
					// label's first field is the open's plus 3. A count of 390 gives 180 then 210,
					// while 100 gives 46 then 53, so the total can end one short of the count.
					nxNumber += 6*sessionRanges.get(nNum).get("count")/13;
					
					// 开盘后三小时的刻度
					xPointList.add(new Point(0, 0, 0, 0, true, String.format("%02d",
							CommonUtils.getMonthPart(sessionRanges.get(nNum).get("open")) + 3)+":"+String.format("%02d",
							CommonUtils.getDayPart(sessionRanges.get(nNum).get("open"))),
									nxNumber+1));
					
					nxNumber += 7*sessionRanges.get(nNum).get("count")/13;
					xPointList.add(new Point(0, 0, 0, 0, true, String.format("%02d",
							CommonUtils.getMonthPart(sessionRanges.get(nNum).get("close")))+":"+String.format("%02d",
							CommonUtils.getDayPart(sessionRanges.get(nNum).get("close"))),
									nxNumber+1));
				}
				
				
				else if (market == AppSettings.Market.SC)
				{//A股
					if (nNum == 0)
						xPointList.add(new Point(0, 0, 0, 0, true, String.format("%02d",
								CommonUtils.getMonthPart(sessionRanges.get(nNum).get("open")))+":"+String.format("%02d",
								CommonUtils.getDayPart(sessionRanges.get(nNum).get("open"))),
										nxNumber+1));
					
					// Half of count is added, then the remainder. An odd count such as 241 adds
					// 120 and then 121 to the running total.
					nxNumber += sessionRanges.get(nNum).get("count")/2;
					
					// 开盘后一小时的刻度
					xPointList.add(new Point(0, 0, 0, 0, true, String.format("%02d",
							CommonUtils.getMonthPart(sessionRanges.get(nNum).get("open")) + 1)+":"+String.format("%02d",
							CommonUtils.getDayPart(sessionRanges.get(nNum).get("open"))),
									nxNumber+1));
					
					nxNumber += sessionRanges.get(nNum).get("count") - sessionRanges.get(nNum).get("count")/2;
					xPointList.add(new Point(0, 0, 0, 0, true, String.format("%02d",
							CommonUtils.getMonthPart(sessionRanges.get(nNum).get("close")))+":"+String.format("%02d",
							CommonUtils.getDayPart(sessionRanges.get(nNum).get("close"))),
									nxNumber+1));
				}
				
				else if(market == AppSettings.Market.FC){
					// Only the first and last sessions get open and close labels, and with night
					// trading session 1 also gets its close label; the others only advance the
					// count. Sessions of 60, 150 and 120 with night trading give labels at 1, 61,
					// 211, 211 and 331.
					if (nNum == 0 || nNum == (nCount -1))
						xPointList.add(new Point(0, 0, 0, 0, true, String.format("%02d",
								CommonUtils.getMonthPart(sessionRanges.get(nNum).get("open")))+":"+String.format("%02d",
								CommonUtils.getDayPart(sessionRanges.get(nNum).get("open"))),nxNumber+1));
					
					nxNumber +=(sessionRanges.get(nNum).get("count"));
					
					if(quoteSymbol.isNightTrade() && (nNum == 1))
						xPointList.add(new Point(0, 0, 0, 0, true, String.format("%02d",
								CommonUtils.getMonthPart(sessionRanges.get(nNum).get("close")))+":"+String.format("%02d",
								CommonUtils.getDayPart(sessionRanges.get(nNum).get("close"))),nxNumber+1));
					if (nNum == 0 || nNum == (nCount -1))
						xPointList.add(new Point(0, 0, 0, 0, true, String.format("%02d",
								CommonUtils.getMonthPart(sessionRanges.get(nNum).get("close")))+":"+String.format("%02d",
								CommonUtils.getDayPart(sessionRanges.get(nNum).get("close"))),nxNumber+1));
					
				}
				
			}
			
			m_nQueryCount = m_listSession.size();//下标坐标个数
			
			float fMaxValue = 0;// 最大
			float fMinVlaue = 0;// 最小值
			// With no candles both bounds stay 0, and the zero-range handling below replaces them.
			int nLength = charCandle.size();// 蜡烛线的长度就是多条线的长度
			float value = 0;// 值
			
			//默认坐标线最大的，最小的值
			for (int nPos = 0; nPos < nLength; nPos++)
			{
				ChartCandle candle = charCandle.get(nPos);
				// Volume feeds the bar chart, close feeds the line and average charts; any other
				// type reuses the previous value.
				if (charTypeEnum == Layer.ChartTypeEnum.DAILYBAR)
				{
					
					value = candle.volume;
				} 
				else if (charTypeEnum == Layer.ChartTypeEnum.DAILY)
				{
					value = (float) candle.getClose();
				}
				else if (charTypeEnum == Layer.ChartTypeEnum.AVG)
				{
					value = (float) candle.getClose();
				}
				// The first candle seeds both bounds, so values are never compared against the
				// initial 0.
				if (nPos == 0)
				{
					fMaxValue = value;
					fMinVlaue = value;
				}
				else
				{
					if (value > fMaxValue)
						fMaxValue = value;
					if (value < fMinVlaue)
						fMinVlaue = value;
				}
			}
			
			// 显示昨收时，把昨收纳入最大最小值范围
			if (fMaxValue != 0 || fMinVlaue != 0)
			{//最大最小值不全为0时
				// Volume charts skip this. The min is tested only when the close is not above the
				// max, which is enough because min never exceeds max.
				if (bIsShowYesterClose && charTypeEnum != Layer.ChartTypeEnum.DAILYBAR )
				{
					if (m_fCoordinateYesterClose > fMaxValue )
					{
						fMaxValue = m_fCoordinateYesterClose;
					}
						
					else if (m_fCoordinateYesterClose < fMinVlaue )
						fMinVlaue = m_fCoordinateYesterClose;
				}
			}
			
			m_bDigit = 2;// 默认为2位小数
			
			if (quoteSymbol != null)
			{
				m_bDigit = quoteSymbol.getDecimal();// 小数点
			}
			if (charTypeEnum == Layer.ChartTypeEnum.DAILY || charTypeEnum == Layer.ChartTypeEnum.AVG)
			{
				//最大最小值都为0
				if (fMaxValue == 0 && fMinVlaue == 0)
				{
					// The fallback step is 0.02. For a close of 10, HK, US and FX get 10.00 to
					// 10.04, and other markets get 9.98 to 10.02.
					float m_fCoordinateChangFix = 2 / ((float) Math.pow(10, 2));
					if (subMarket == AppSettings.SubMarket.HK || subMarket == AppSettings.SubMarket.US 
							|| market ==  AppSettings.Market.FX)
					{//港股、美股和外汇，以昨收为最小值
						fMaxValue = 2 * m_fCoordinateChangFix + m_fCoordinateYesterClose;
						fMinVlaue = m_fCoordinateYesterClose;
					}
					else
					{//其他市场，以昨收为中心上下浮动
						fMaxValue = m_fCoordinateYesterClose + m_fCoordinateChangFix;
						fMinVlaue = m_fCoordinateYesterClose - m_fCoordinateChangFix;
					}
				}
				
				//最大最小值一样
				if( fMaxValue == fMinVlaue)
				{
					// A flat series with every close at 10 becomes 10 to 10.02, so the interval
					// step below is not zero.
					fMaxValue += 2 / ((float) Math.pow(10, 2));
				}
				
			}
			else if (charTypeEnum == Layer.ChartTypeEnum.DAILYBAR)
			{
				//如果都为0
				if (fMaxValue == 0 && fMinVlaue == 0)
				{
					// An empty volume series gets 0 to 2; equal volumes of 500 would set the low
					// bound to 250.
					fMaxValue = 2;
					fMinVlaue = 0;
				}
				//如果最大最小成交量一样
				if (fMaxValue == fMinVlaue)
				{
					fMinVlaue = fMaxValue / 2;
				}
			}
			
			if (charTypeEnum == Layer.ChartTypeEnum.DAILY || charTypeEnum == Layer.ChartTypeEnum.AVG)
			{
				if (subMarket == AppSettings.SubMarket.HK || subMarket == AppSettings.SubMarket.US 
						|| market ==  AppSettings.Market.FX)
				{//港股、美股和外汇
					// A nonzero tag count from the callback overrides the default of 3 intervals.
					// Labels run upward from the min, one more than the interval count: min 10,
					// max 10.3 and 2 digits give 10.00, 10.10, 10.20 and 10.30.
					m_nYIntervalCount = 3;// 总共三个区间
					if(nCoordinateCount != 0)
					{
						m_nYIntervalCount = nCoordinateCount;
					}
					
					m_nYIntervalStandard = (fMaxValue - fMinVlaue)// 一个间隔
							/ m_nYIntervalCount;
					
					for (int nNum = 0; nNum <= m_nYIntervalCount; nNum++)
					{
						String strValue = CommonUtils.formatFixed(m_nYIntervalStandard * nNum+ fMinVlaue, m_bDigit);

						yPointList.add(new Point(0, 0, 0, 0, true,strValue,nNum + 1));
					}// 循环,构建Y轴上的文字集合

					m_fMaxValue = fMaxValue;
					m_fMinValue = fMinVlaue;
					
				}
				else
				{
					// The bound farther from the reference close is mirrored to the other side.
					// With a close of 10, max 10.5 and min 9.8, the min becomes 9.5, and four
					// steps of 0.25 put 10.00 on the middle label.
					if (Math.abs(fMaxValue - m_fCoordinateYesterClose) > Math
							.abs(fMinVlaue - m_fCoordinateYesterClose))
					{
						fMinVlaue = m_fCoordinateYesterClose
								- Math.abs(fMaxValue-m_fCoordinateYesterClose);
					}
					else
					{
						fMaxValue =m_fCoordinateYesterClose + Math.abs(fMinVlaue - m_fCoordinateYesterClose);
					}
					m_nYIntervalCount = 4;
					if(nCoordinateCount != 0)
					{
						m_nYIntervalCount = nCoordinateCount;
					}
					m_nYIntervalStandard = (fMaxValue - fMinVlaue) / m_nYIntervalCount;
					for (int nNum = 0; nNum <= m_nYIntervalCount; nNum++)
					{
						String strValue = CommonUtils.formatFixed(m_nYIntervalStandard * nNum+ fMinVlaue, m_bDigit);

						yPointList.add(new Point(0, 0, 0, 0, true,strValue,nNum + 1));
					}
					
					m_fMaxValue = fMaxValue;
					m_fMinValue = fMinVlaue;
				}
			}
			else if (charTypeEnum == Layer.ChartTypeEnum.DAILYBAR)
			{//成交量的情况
				// Volume always uses two intervals from zero and ignores the tag count. Its labels
				// are the unit at 1, a blank at 2 and the formatted max at 3, and the stored
				// minimum is forced to 0.
				m_nYIntervalCount = 2;
				m_nYIntervalStandard = (fMaxValue - 0) / m_nYIntervalCount;
				String strPositionUnit = data.getQuoteSession().getMarketUnit().getOrder()
						.getPositionUnit();
				// A股成交量单位为“手”
				String strVolume = quoteSymbol != null
						&& quoteSymbol.getProvider().getMarket() == AppSettings.Market.SC
						&& quoteSymbol.getSubMarket() != AppSettings.SubMarket.US
						&& quoteSymbol.getSubMarket() != AppSettings.SubMarket.HK
						? "\u624b" : strPositionUnit;
				String strMax = CommonUtils.formatVolume((long) fMaxValue, 2);
				yPointList.add(new Point(0, 0, 0, 0, true,strVolume, 1));
				yPointList.add(new Point(0, 0, 0, 0, true,"", 2));
				yPointList.add(new Point(0, 0, 0, 0, true,strMax, 3));
				m_fMaxValue = fMaxValue;
				m_fMinValue = 0;
			}
			
		}
		m_xAxis.setPointList(xPointList);
		m_yAxis.setPointList(yPointList);
	}
	
	/**
	 * Stores the inherited start index; setData does not read it.
	 */
	public void setStartIndex(int nStartIndex)
	{
		m_nStartIndex = nStartIndex;
	}
}
