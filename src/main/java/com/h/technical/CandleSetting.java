/*
 * Holds one candle classification rule: setting kind, range type, averaging period and factor; the
 * first constructor copies another setting field by field.
 */
package com.h.technical;

public class CandleSetting 
{
	CandleSettingType settingType;
	CandleRangeType rangeType;
	int period;
	double factor;
	
	public CandleSetting (CandleSetting _s)
	{
		settingType = _s.settingType;
		rangeType = _s.rangeType;
		period = _s.period;
		factor = _s.factor;
	}
	
	public CandleSetting (CandleSettingType _settingType, CandleRangeType _rangeType, int _period, double _factor)
	{
		settingType = _settingType;
		rangeType = _rangeType;
		period = _period;
		factor = _factor;
	}
	

}
