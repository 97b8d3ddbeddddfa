/*
 * Turns a window of chart candles into the tick lists for both axes of a chart. setData picks the
 * visible range from the data's start index and the callback's display count, or all candles. It
 * scans that range for the value extremes the chart type cares about, adding X labels at period
 * boundaries as it goes. It then widens the extremes for special cases and chooses Y labels and an
 * interval size per chart type. Results go into inherited fields (extremes, extreme indices,
 * interval count and size, decimals) and into the point lists given to m_xAxis and m_yAxis, whose
 * coordinates are all zero here.
 */
package com.gallerex.control.ChartView.Axis;

import com.gallerex.common.AppSettings;
import com.gallerex.common.CommonUtils;
import com.gallerex.control.ChartView.Layer.Layer.ChartTypeEnum;
import com.gallerex.core.manager.data.quote.ChartCandle;
import com.gallerex.core.manager.data.quote.ChartData;

import java.math.BigDecimal;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class MoveCoordinate extends Coordinate {

    @Override
    public void setData(ChartData f_soChartData) {
        List<Point> f_arrXPoints = new ArrayList<Point>();
        List<Point> f_arrYPoints = new ArrayList<Point>();

        if (f_soChartData != null) {
            ChartData.ChartPeriod f_soPeriod = f_soChartData.getPeriod();
            ChartTypeEnum f_enuType = m_callback.getCharTypeEnum();

            // calculate y value max min
            m_ScaleFactor = m_callback.getScaleFactor();
            int f_nYTagCount = m_callback.getYTagCount();
            float f_fMaxV = 0.0f;
            float f_fMinV = 0.0f;

            List<ChartCandle> f_lsCandles = f_soChartData.getCandles();
            // m_nQueryCount records how many candles the chart asked for; it becomes the full
            // candle count when everything is drawn.
            m_nQueryCount = m_callback.getDisplayCount();
            
            // f_nTempStart keeps the scan start locally while m_nStartIndex publishes it, and the
            // draw-all branch resets both together.
            int f_nTempStart = f_soChartData.dataIndex;
            m_nStartIndex = f_soChartData.dataIndex;

            int f_nXTagCount = m_callback.getXTagCount();

            // f_strLastDate holds the next X-label boundary in m_forDateFormat form, and
            // f_nLastTagIndex holds the absolute index of the last label. Because f_nLastTagIndex
            // starts at 0, no label can appear before index 6.
            String f_strLastDate = null;
            int f_nLastTagIndex = 0;
            tSymBol = f_soChartData.getQuoteSession();
            boolean isSimpleMode = m_callback.isSimpleMode();
            // The window ends at start plus display count, clipped to the candle count; for
            // example start 90, count 60 and 120 candles give end 120.
            int f_nEndIndex = Math.min(m_nStartIndex + m_callback.getDisplayCount(), f_soChartData.getCandles().size());
            
            // Drawing all data widens the window to every candle, which also changes the extremes
            // and the label positions.
            if (m_callback.isDrawAllData()) {
                f_nTempStart = 0;
                m_nStartIndex = 0;
                f_nEndIndex = f_soChartData.getCandles().size();
                m_nQueryCount = f_soChartData.getCandles().size();
            }
            
            int i;
            float f_fTempMaxV = 0.0f;
            float f_fTempMinV = 0.0f;
            for (i = f_nTempStart; i < f_nEndIndex; ++i) {
                try {
                    String f_strTime;
                    ChartCandle f_soTempCandle = f_lsCandles.get(i);
                    // A zero time becomes six zeros; otherwise the time is zero-padded to six
                    // digits (93000 becomes 093000), so f_strTime is the date digits followed by a
                    // fixed six-digit time for m_forDateFormat to parse.
                    if (f_soTempCandle.time == 0)
                        f_strTime = Integer.toString(f_soTempCandle.date) + "000000";
                    else
                        f_strTime = Integer.toString(f_soTempCandle.date) + String.format("%06d", f_soTempCandle.time);
                    // Each candle gives one high and one low candidate chosen by type: close in
                    // simple mode or for area charts, volume for MoveBar, the extremes of high,
                    // open and close for MACD, KDJ and RSI, and high/low otherwise.
                    if (isSimpleMode) {
                        f_fTempMaxV = (float) f_soTempCandle.getClose();
                        f_fTempMinV = (float) f_soTempCandle.getClose();
                    } else if (f_enuType == ChartTypeEnum.AREA) {
                        f_fTempMaxV = (float) f_soTempCandle.getClose();
                        f_fTempMinV = (float) f_soTempCandle.getClose();
                    } else if (f_enuType == ChartTypeEnum.MoveBar) {
                    	f_fTempMaxV = f_soTempCandle.volume;
                        f_fTempMinV = f_soTempCandle.volume;
                	} else if(f_enuType == ChartTypeEnum.MACD||f_enuType == ChartTypeEnum.KDJ || f_enuType == ChartTypeEnum.RSI) {
                        f_fTempMaxV = Math.max(
                                Math.max((float)f_soTempCandle.getHigh(), (float)f_soTempCandle.getOpen()),
                                (float)f_soTempCandle.getClose()
                        );

                        f_fTempMinV = Math.min(
                                Math.min((float)f_soTempCandle.getHigh(), (float)f_soTempCandle.getOpen()),
                                (float)f_soTempCandle.getClose()
                        );
                    } else {
                        f_fTempMaxV = (float) f_soTempCandle.getHigh();
                        f_fTempMinV = (float) f_soTempCandle.getLow();
                    }

                    // The first candle seeds the extremes and the first label boundary. Later
                    // candles replace an extreme on ties too (>= and <=), so the stored indices
                    // point to the last candle holding each extreme.
                    if (i == f_nTempStart) {
                        f_fMaxV = f_fTempMaxV;
                        f_fMinV = f_fTempMinV;
                        f_strLastDate = m_forDateFormat.format(getFirstDate(f_soPeriod, m_forDateFormat.parse(f_strTime)));
                        m_KMaxValueIndex = i;
                        m_KMinValueIndex = i;
                    } else {
                        if (f_fTempMaxV >= f_fMaxV) {
                            f_fMaxV = f_fTempMaxV;
                            m_KMaxValueIndex = i;
                        }

                        if (f_fTempMinV <= f_fMinV) {
                            f_fMinV = f_fTempMinV;
                            m_KMinValueIndex = i;
                        }
                    }

                    // The comparison is lexicographic, so a label is considered once the candle's
                    // time string reaches the boundary; this matches time order only while both
                    // strings share the same digit layout.
                    if (f_strTime.compareTo(f_strLastDate) >= 0) {
                        Date f_soLastDate = m_forDateFormat.parse(f_strLastDate);

                        Date f_soTempDate = m_forDateFormat.parse(f_strTime);
                        // Labels need more than five candles between them; otherwise the boundary
                        // is kept and later candles retry.
                        if (f_nLastTagIndex < i - 5) {
                            Calendar f_soCalendar = Calendar.getInstance();
                            f_soCalendar.setTime(f_soLastDate);

                            String strTemp = "";
                            // The label format follows the period. For 1H and 1D it depends on
                            // whether the previous boundary falls at hour 0, 1M uses m_YearFormat,
                            // 3M, 1Y and 5Y share m_5YearFormat, and others use m_Format. The text
                            // itself comes from the candle's own date.
                            if (f_soPeriod == ChartData.ChartPeriod.CP_1H) {
                                if (f_soCalendar.get(Calendar.HOUR_OF_DAY) == 0) {
                                    strTemp = m_Format.format(f_soTempDate);
                                } else {
                                    strTemp = m_DateTimeFormat.format(f_soTempDate);
                                }
                            } else if (f_soPeriod == ChartData.ChartPeriod.CP_1D) {
                                if (f_soCalendar.get(Calendar.HOUR_OF_DAY) == 0) {
                                    strTemp = m_Format.format(f_soTempDate);
                                } else {
                                    strTemp = m_DateTimeFormat.format(f_soTempDate);
                                }
                            } else if (f_soPeriod == ChartData.ChartPeriod.CP_1M) {
                                strTemp = m_YearFormat.format(f_soTempDate);
                            } else if (f_soPeriod == ChartData.ChartPeriod.CP_3M) {
                                strTemp = m_5YearFormat.format(f_soTempDate);
                            } else if (f_soPeriod == ChartData.ChartPeriod.CP_1Y) {
                                strTemp = m_5YearFormat.format(f_soTempDate);
                            } else if (f_soPeriod == ChartData.ChartPeriod.CP_5Y) {
                                strTemp = m_5YearFormat.format(f_soTempDate);
                            } else {
                                strTemp = m_Format.format(f_soTempDate);
                            }
                            // The interval count is the 1-based position within the window; for
                            // example i 97 with start 90 gives 8.
                            f_arrXPoints.add(new Point(0.0f, 0.0f, 0.0f, 0.0f, true, strTemp, (i + 1 - f_nTempStart)));
                            // The next boundary is derived from the previous boundary and this
                            // candle's date, and the label index moves to this candle.
                            f_strLastDate = m_forDateFormat.format(getNextDate(f_soPeriod, f_soLastDate, f_soTempDate));
                            f_nLastTagIndex = i;
                        }

                    }
                } catch (ParseException e) {
                    // A parse failure stops the scan, and the tags and extremes from earlier
                    // candles are kept.
                    e.printStackTrace();
                    break;
                }


            }

            // The previous close stretches the range only when the extremes are not both zero and
            // the type is a price chart. It raises the max or, failing that, lowers the min; for
            // example max 10.5, min 10.1 and close 10.8 give max 10.8.
            if(f_fMaxV != 0.0f || f_fMinV != 0.0f) {
            	if (m_callback != null && m_callback.isShowYesterClose() 
            			&& f_enuType != ChartTypeEnum.MoveBar
                			&& f_enuType != ChartTypeEnum.MACD
                			&& f_enuType != ChartTypeEnum.RSI
                			&& f_enuType != ChartTypeEnum.KDJ) {
            		float f_fYesterClose = m_callback.getYesterClose();
            		if(f_fYesterClose > f_fMaxV) {
            			f_fMaxV = f_fYesterClose;
            		}else if(f_fYesterClose < f_fMinV) {
            			f_fMinV = f_fYesterClose;
            		}
            	}
            }
            // want set string format and Decimal Digits depend on the symbol

            m_bDigit = 2;
            // Decimals default to two and follow the quote session when one exists. f_fm is 10 to
            // that power, e.g. 100 for two digits, and scales Y values into integer units below.
            if (tSymBol != null)
                m_bDigit = tSymBol.getDecimal();

            float f_fm = (float) Math.pow(10, m_bDigit);
            float f_fFloatFix = (5.0f / f_fm);
            // A flat or empty range would give zero-sized intervals. Price-like types get a 0.02
            // span above the min; MoveBar, RSI and KDJ get 0..2, or a min at half the max, so a
            // constant volume of 800 gives 400..800.
            if(f_enuType != ChartTypeEnum.MoveBar && f_enuType != ChartTypeEnum.RSI && f_enuType != ChartTypeEnum.KDJ) {
            	if (f_fMaxV == 0.0f && f_fMinV == 0.0f) {
                    f_fMaxV = 2.0f / (float) Math.pow(10.0, 2);
                    f_fMinV = 0.0f;
                }
                if (f_fMaxV == f_fMinV)
                    f_fMaxV = f_fMinV + 2.0f / (float) Math.pow(10.0, 2);
            } else {
            	if (f_fMaxV == 0.0f && f_fMinV == 0.0f) {
                    f_fMaxV = 2.0f;
                    f_fMinV = 0.0f;
                }
                if (f_fMaxV == f_fMinV)
                    f_fMinV = f_fMaxV / 2;
            }
            

            float f_fMax = (f_fMaxV);
            float f_fMin = (f_fMinV);
            
            // KMaMoveBar also widens the range with the high/low of the callback's extra candle
            // list over the same window, but only if that list reaches the window end. The merged
            // max is rounded up and the min down to m_bDigit decimals, so 12.341 becomes 12.35 and
            // 11.987 becomes 11.98. Float.toString makes BigDecimal start from the printed value.
            if(f_enuType == ChartTypeEnum.KMaMoveBar) {
            	float f_fTempKAllMax = Float.MIN_VALUE;
            	float f_fTempKAllMin = Float.MAX_VALUE;
            	List<ChartCandle> f_listCandle = m_callback.getAdditionMinMax();
            	if(f_listCandle!=null&&f_listCandle.size()>= f_nEndIndex ) {
	            	for (i = f_nTempStart; i < f_nEndIndex; ++i) {
	            		ChartCandle f_tempCandle = f_listCandle.get(i);
	            		float f_fK30MaxV = (float)f_tempCandle.getHigh();
	            		float f_fK30MinV = (float)f_tempCandle.getLow();
	            		
	                    if (i == f_nTempStart) {
	                        f_fTempKAllMax = f_fK30MaxV;
	                        f_fTempKAllMin = f_fK30MinV;
	                    } else {
	                    	if(f_fK30MaxV > f_fTempKAllMax) {
	            				f_fTempKAllMax = f_fK30MaxV;
	            			}
	                    	
	                    	if(f_fK30MinV < f_fTempKAllMin) {
	                    		f_fTempKAllMin = f_fK30MinV;
	                    	}
	                    }
	            	}
	            	
	            	float f_fOldMax = Math.max(f_fMax, f_fTempKAllMax);
	            	float f_fOldMin = Math.min(f_fMin, f_fTempKAllMin);
	            	f_fMax = (float) (new BigDecimal(Float.toString(f_fOldMax)).setScale(m_bDigit, BigDecimal.ROUND_UP).floatValue());
	            	f_fMin = (float) (new BigDecimal(Float.toString(f_fOldMin)).setScale(m_bDigit, BigDecimal.ROUND_DOWN).floatValue());
            	}
            }
            
            // Padding adds a tenth of the range to each side, so 10..20 becomes 9..21.
            if (m_callback.isNeedUpDownSpace()) {
                float f_fSpace = (f_fMax - f_fMin) / 10.0f;
                f_fMin = f_fMin - f_fSpace;
                f_fMax = f_fMax + f_fSpace;
            }
            
            // Volume bars use two intervals and three label slots. Slot 1 carries the unit text
            // only when no Y tag count is set, slot 2 is blank, and slot 3 shows the formatted
            // maximum volume. No Y labels are added when the max is not positive.
            if (f_enuType == ChartTypeEnum.MoveBar) {
            	m_nYIntervalCount = 2;
                m_nYIntervalStandard = (f_fMax - f_fMin) / m_nYIntervalCount;
                if (f_fMax > 0) {
                    long f_nMax = (long) (f_fMax);
                    long f_nHalfMax = f_nMax >> 1;
                    // The unit text comes from the quote session's order position unit, replaced
                    // by the literal 手 for SC-market symbols outside the US and HK sub-markets.
                    String f_strType = f_soChartData.getQuoteSession() == null ? "" : f_soChartData.getQuoteSession().getMarketUnit().getOrder()
                            .getPositionUnit();
                    if (tSymBol != null && (tSymBol.getProvider().getMarket() == AppSettings.Market.SC) && (tSymBol.getSubMarket() != AppSettings.SubMarket.US && tSymBol.getSubMarket() != AppSettings.SubMarket.HK)) {
                        f_strType = "手";
                    }

                    String strVolume = CommonUtils.formatVolume(f_nMax, 2);
                    
                    if(f_nYTagCount != 0) {
                        f_arrYPoints.add(new Point(0.0f, 0.0f, 0.0f, 0.0f, true, "", 1));
                    } else {
                    	f_arrYPoints.add(new Point(0.0f, 0.0f, 0.0f, 0.0f, true, f_strType, 1));
                    }
                    f_arrYPoints.add(new Point(0.0f, 0.0f, 0.0f, 0.0f, true, "", 2));
                    f_arrYPoints.add(new Point(0.0f, 0.0f, 0.0f, 0.0f, true, strVolume, 3));
                    
                   
                }
            
            } else if(f_enuType == ChartTypeEnum.MACD ||f_enuType == ChartTypeEnum.RSI || f_enuType == ChartTypeEnum.KDJ) {
            	// Oscillators are mirrored around a median: 0 for MACD, and 50 for KDJ and RSI,
            	// which also drop to zero decimals. The farther extreme sets both sides, so KDJ
            	// 30..80 becomes 20..80 with labels 20, 50 and 80.
            	m_nYIntervalCount = 2;
            	
            	float median = 0.0f;
            	
            	if(f_enuType == ChartTypeEnum.KDJ || f_enuType == ChartTypeEnum.RSI) {
            		median = 50.0f;
            		m_bDigit = 0;
            	}
            	
            	boolean bigger = Math.abs(f_fMax - median) > Math.abs(f_fMin - median);
            	
            	if(bigger) {
            		f_fMin = median - Math.abs(f_fMax - median);
            	} else {
            		f_fMax = median + Math.abs(f_fMin - median);
            	}
            	m_nYIntervalStandard = (f_fMax - f_fMin) / m_nYIntervalCount;
            	
            	String f_strMax = CommonUtils.formatFixed(f_fMax, m_bDigit);
            	String f_strMin= CommonUtils.formatFixed(f_fMin, m_bDigit);
            	String f_strMed = CommonUtils.formatFixed(median, m_bDigit);
            	
            	// Labels run bottom to top (min, median, max) with indices 1 to 3.
            	f_arrYPoints.add(new Point(0.0f, 0.0f, 0.0f, 0.0f, true, f_strMin, 1));
            	f_arrYPoints.add(new Point(0.0f, 0.0f, 0.0f, 0.0f, true, f_strMed, 2));
            	f_arrYPoints.add(new Point(0.0f, 0.0f, 0.0f, 0.0f, true, f_strMax, 3));
            	
            } else {
            	// Price charts use three intervals unless the callback gives a Y tag count. The
            	// extremes are scaled to integer units, the max rounded up and the min down, and
            	// the max grows until the span divides evenly. With two decimals and three
            	// intervals, 9.801..10.237 becomes 980..1024; span 44 grows to 45, giving
            	// 9.80..10.25 with interval 0.15.
            	m_nYIntervalCount = 3;
            	if(f_nYTagCount != 0) {
            		m_nYIntervalCount = f_nYTagCount;
            	}
                int f_nIntMax = (int) Math.ceil(f_fMax * f_fm);
                int f_nIntMin = (int) Math.floor(f_fMin * f_fm);

                // The divide, modulo and multiply by 1 steps leave f_nMax equal to f_nIntMax and
                // f_nMin equal to f_nIntMin.
                int f_nNum = f_nIntMax / 1;
                int f_nMax = f_nNum + (f_nIntMax % 1 == 0 ? 0 : 1);
                f_nMax = f_nMax * 1;

                f_nNum = f_nIntMin / 1;
                int f_nMin = f_nNum * 1;

                f_nNum = f_nMax - f_nMin;
                // grow the range until it splits evenly into the interval count
                while((f_nNum/1)%(m_nYIntervalCount) != 0) {
                	f_nMax += 1;
                	f_nNum += 1;
                }
                
                f_fMax = f_nMax / f_fm;
                f_fMin = f_nMin / f_fm;
                
                // The interval uses integer division, which is exact because the loop made the
                // span a multiple of the count.
                m_nYIntervalStandard = (f_nNum/m_nYIntervalCount)/f_fm ;
                
                // Count plus one labels are produced, one per gridline from the min upward, each
                // formatted to m_bDigit decimals; the example above gives 9.80, 9.95, 10.10 and
                // 10.25.
                for (i = 0; i <= m_nYIntervalCount; ++i) {
                	String f_strTemp = CommonUtils.formatFixed((i * m_nYIntervalStandard + f_fMin), m_bDigit);
                	f_arrYPoints.add(new Point(0.0f, 0.0f, 0.0f, 0.0f, true, f_strTemp, (i + 1)));
                }
            }

            // These are stored only when data exists, so null data leaves the previous extremes in
            // place.
            m_fMaxValue = f_fMax;
            m_fMinValue = f_fMin;
        }

        // Both axes are replaced even for null data, which leaves them with empty lists.
        m_xAxis.setPointList(f_arrXPoints);
        m_yAxis.setPointList(f_arrYPoints);
    }
    
    

}
