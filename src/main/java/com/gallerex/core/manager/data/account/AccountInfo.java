/*
 * Holds one account's trading codes, currency, and per-market stock code and quantity pairs, with
 * short JSON names for Gson. Primary code, secondary code and currency are not fixed fields. Their
 * getters and setters resolve the market through getMarket on every call and then choose a field
 * by market kind. Market kinds other than Forex, Futures and Stock read as "" and ignore writes.
 * Each A, HK and US stock code or quantity setter also sets that market's scale to 0 or 1.
 */
package com.gallerex.core.manager.data.account;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.gallerex.common.AppSettings.Market;
import com.gallerex.core.manager.data.DataManager;

public class AccountInfo {

	/**
	 * Also serves as the market code that getMarket resolves. With Gson's Expose filtering
	 * enabled, serialize = false leaves it out of the output but still lets it be read in.
	 */
	@Expose(serialize = false)
	public String accountId;

	@Expose
	@SerializedName(value = "FX")
	private String forexCode;

	@Expose
	@SerializedName(value = "FI")
	private String futuresCode;

	@Expose
	@SerializedName(value = "S")
	private String stockCode;

	@Expose
	@SerializedName(value = "FC")
	private String currency;

	@Expose
	@SerializedName(value = "F")
	private String stockCodeAlt;

	@Expose
	@SerializedName(value = "S_A")
	private String aStockCode;

	@Expose
	@SerializedName(value = "S_HK")
	private String hkStockCode;

	@Expose
	@SerializedName(value = "S_US")
	private String usStockCode;

	@Expose
	@SerializedName(value = "S_A_Q")
	private String aStockQty;

	@Expose
	@SerializedName(value = "S_HK_Q")
	private String hkStockQty;

	@Expose
	@SerializedName(value = "S_US_Q")
	private String usStockQty;

	/**
	 * The three scale fields record which of code or quantity was written last: 0 after a code
	 * setter and 1 after a quantity setter. The setXStockScale methods can overwrite that
	 * afterwards.
	 */
	@Expose
	@SerializedName(value = "S_A_S")
	private int aStockScale;

	@Expose
	@SerializedName(value = "S_HK_S")
	private int hkStockScale;

	@Expose
	@SerializedName(value = "S_US_S")
	private int usStockScale;

	// Trader quick-order settings per sub-market (1 = on); no packet in the app fills them yet.
	private int hkQuickFlag;
	private int usQuickFlag;
	private int noneQuickFlag;
	private int traderOrderType;
	private int hkOrderType;

	public int getHkQuickFlag() {
		return hkQuickFlag;
	}

	public int getUsQuickFlag() {
		return usQuickFlag;
	}

	public int getNoneQuickFlag() {
		return noneQuickFlag;
	}

	/** 1 = market-price quick order for the None sub-market in trader mode. */
	public int getTraderOrderType() {
		return traderOrderType;
	}

	/** 1 = market-price quick order for HK. */
	public int getHkOrderType() {
		return hkOrderType;
	}

	/**
	 * The result goes straight into getMarketKind in every caller here, with no null check. An
	 * accountId of null or "" resolves through the current quote market. Any other accountId is
	 * passed to getAppMarket as the market code.
	 */
	private Market getMarket() {
		// Falls back to the quote manager's market when none is set
		String market = (this.accountId == null || this.accountId.isEmpty()) ? DataManager.getInstance()
				.getQuoteManager().getCurrentMarket().getMarketCode() : this.accountId;
		return Market.getAppMarket(market);
	}

	public AccountInfo setAStockScale(int aStockScale) {
		this.aStockScale = aStockScale;
		return this;
	}

	public AccountInfo setAccountId(String accountId) {
		this.accountId = accountId;
		return this;
	}

	/**
	 * For Stock this returns stockCodeAlt (JSON "F"), while getSecondaryCode returns stockCode
	 * (JSON "S"). For Forex and Futures, primary and secondary share one field, so setting either
	 * one overwrites both.
	 */
	public String getPrimaryCode() {
		String primaryCode = "";

		Market market = getMarket();

		switch (market.getMarketKind()) {
		case Forex:
			primaryCode = forexCode;
			break;
		case Futures:
			primaryCode = futuresCode;
			break;
		case Stock:
			primaryCode = stockCodeAlt;
			break;
		default:
			break;
		}

		return primaryCode;
	}

	public AccountInfo setHkStockScale(int hkStockScale) {
		this.hkStockScale = hkStockScale;
		return this;
	}

	/**
	 * This writes the field that getPrimaryCode reads for the same market. The market is resolved
	 * again on each call, so changing accountId between a set and a get can make the get read a
	 * different field.
	 */
	public AccountInfo setPrimaryCode(String code) {
		Market market = getMarket();
		switch (market.getMarketKind()) {
		case Forex:
			forexCode = code;
			break;
		case Futures:
			futuresCode = code;
			break;
		case Stock:
			stockCodeAlt = code;
			break;
		default:
			break;
		}

		return this;
	}

	/**
	 * Forex, Futures and Stock all return the same currency field. Only other market kinds get "".
	 */
	public String getCurrency() {
		String c = "";

		Market market = getMarket();

		switch (market.getMarketKind()) {
		case Forex:
			c = currency;
			break;
		case Futures:
			c = currency;
			break;
		case Stock:
			c = currency;
			break;
		default:
			break;
		}
		return c;
	}

	public AccountInfo setUsStockScale(int usStockScale) {
		this.usStockScale = usStockScale;
		return this;
	}

	/**
	 * For a market kind outside the three cases, the value is dropped and currency keeps its old
	 * value.
	 */
	public AccountInfo setCurrency(String currency) {
		Market market = getMarket();
		switch (market.getMarketKind()) {
		case Forex:
			this.currency = currency;
			break;
		case Futures:
			this.currency = currency;
			break;
		case Stock:
			this.currency = currency;
			break;
		default:
			break;
		}

		return this;
	}

	public String getAStockCode() {
		return aStockCode;
	}

	/**
	 * For Stock this writes stockCode, which leaves the primary stockCodeAlt untouched. For Forex
	 * and Futures it overwrites the primary code as well.
	 */
	public AccountInfo setSecondaryCode(String code) {
		Market market = getMarket();
		switch (market.getMarketKind()) {
		case Forex:
			forexCode = code;
			break;
		case Futures:
			futuresCode = code;
			break;
		case Stock:
			stockCode = code;
			break;
		default:
			break;
		}
		return this;
	}

	public String getHkStockCode() {
		return hkStockCode;
	}

	/**
	 * The scale is reset to 0 here, so calling setAStockQty and then setAStockCode leaves
	 * aStockScale at 0. The reverse order leaves it at 1.
	 */
	public AccountInfo setAStockCode(String aStockCode) {
		this.aStockCode = aStockCode;
		this.aStockScale = 0;
		return this;
	}

	public String getUsStockCode() {
		return usStockCode;
	}

	public AccountInfo setHkStockCode(String hkStockCode) {
		this.hkStockCode = hkStockCode;
		this.hkStockScale = 0;
		return this;
	}

	public String getAStockQty() {
		return aStockQty;
	}

	public AccountInfo setUsStockCode(String usStockCode) {
		this.usStockCode = usStockCode;
		this.usStockScale = 0;
		return this;
	}

	public String getHkStockQty() {
		return hkStockQty;
	}

	public AccountInfo setAStockQty(String aStockQty) {
		this.aStockQty = aStockQty;
		this.aStockScale = 1;
		return this;
	}

	public String getUsStockQty() {
		return usStockQty;
	}

	public int getAStockScale() {
		return aStockScale;
	}

	public AccountInfo setHkStockQty(String hkStockQty) {
		this.hkStockQty = hkStockQty;
		this.hkStockScale = 1;
		return this;
	}

	public int getHkStockScale() {
		return hkStockScale;
	}

	public AccountInfo setUsStockQty(String usStockQty) {
		this.usStockQty = usStockQty;
		this.usStockScale = 1;
		return this;
	}

	public int getUsStockScale() {
		return usStockScale;
	}

	public String getSecondaryCode() {
		String secCode = "";

		Market market = getMarket();
		switch (market.getMarketKind()) {
		case Forex:
			secCode = forexCode;
			break;
		case Futures:
			secCode = futuresCode;
			break;
		case Stock:
			secCode = stockCode;
			break;
		default:
			break;
		}

		return secCode;
	}
}
