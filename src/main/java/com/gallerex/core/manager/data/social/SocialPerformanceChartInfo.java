/*
 * One performance chart series for a user and trading account, with its points held as a list of
 * candles.
 */
package com.gallerex.core.manager.data.social;

import java.util.List;

public class SocialPerformanceChartInfo
{
    public String type;
    public String userid;  
    public String trading_acc;
    
    public List<SocialPerformanceChartCandle> data;
}
