/*
 * Gson-mapped record of one symbol's quote for caching: identifiers, digit count, price figures,
 * their colours and tags. Java field names differ from the JSON keys, so the annotations alone
 * decide what is written and read.
 */
package com.gallerex.core.manager.data.cache;

import com.google.gson.annotations.SerializedName;
import com.gallerex.common.AppDefine;

import java.util.List;

public class SymbolCache {
	@SerializedName("code")
	public String strCode;
	@SerializedName("name")
	public String strName;
	@SerializedName("shortName")
	public String strShortName;
	@SerializedName("subName")
	public String strSubName;
	@SerializedName("digit")
	public int nDigit;

	/**
	 * Price, volume and change figures are declared as String, so Gson stores and restores them as
	 * text rather than as numbers.
	 */
	@SerializedName("preClose")
	public String dbPreClose;
	@SerializedName("price")
	public String dbPrice;
	@SerializedName("volume")
	public String dbTotalVolume;
	@SerializedName("upDown")
	public String dbUpDown;
	@SerializedName("upDownRatio")
	public String dbUpDownRatio;
	@SerializedName("priceColor")
	public AppDefine.ColorDef dbPriceColor;
	@SerializedName("upDownColor")
	public AppDefine.ColorDef dbUpDownColor;
	
	@SerializedName("tags")
	public List<String> tags;
}
