/*
 * One chart point: a date and its profit percentage, both kept as strings.
 */
package com.gallerex.core.manager.data.social;

public class SocialPerformanceChartCandle
{
    public String date;
    public String pl_per;
}
