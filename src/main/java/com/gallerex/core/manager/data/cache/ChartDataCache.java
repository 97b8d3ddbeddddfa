/*
 * Gson-mapped holder for cached chart data: the integer nCtype, session lists and session maps,
 * and the candle list, each bound to the JSON key in its annotation.
 */
package com.gallerex.core.manager.data.cache;

import com.google.gson.annotations.SerializedName;
import com.gallerex.core.manager.data.quote.ChartCandle;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ChartDataCache {
	@SerializedName("nCtype")
	public int nCtype;
	@SerializedName("listSession")
	public List<Integer> listSession;
	@SerializedName("mapSession")
	public List<Map<String, Integer> > mapSession;
	@SerializedName("arCandles")
	public ArrayList<ChartCandle> arCandles;
}
