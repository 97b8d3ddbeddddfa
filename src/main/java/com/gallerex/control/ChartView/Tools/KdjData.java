/*
 * Holds one KDJ result per candle: K, D, J, the previous K and D, and an optional date label.
 */
package com.gallerex.control.ChartView.Tools;

public class KdjData
{
	private String date;
	private double k;
	private double d;
	private double j;
	private double lastK;
	private double lastD;
	public double getD()
	{
		return d;
	}
	public String getDate()
	{
		return date;
	}
	public double getJ()
	{
		return j;
	}
	public double getK()
	{
		return k;
	}
	public double getLastD()
	{
		return lastD;
	}
	public double getLastK()
	{
		return lastK;
	}
	public void setD(double d)
	{
		this.d = d;
	}
	public void setDate(String date)
	{
		this.date = date;
	}
	public void setJ(double j)
	{
		this.j = j;
	}
	public void setK(double k)
	{
		this.k = k;
	}
	public void setLastD(double lastD)
	{
		this.lastD = lastD;
	}
	public void setLastK(double lastK)
	{
		this.lastK = lastK;
	}
	@Override
	public String toString()
	{
		// Prints the fields comma-separated in declaration order. computeKDJ leaves date unset, so
		// it prints as null unless a caller sets it.
		return date + "," + k + "," + d + "," + j + "," + lastK + "," + lastD;
	}
}
