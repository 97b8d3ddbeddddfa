/*
 * Holds the buy and sell prices of one symbol as long values, along with an enabled flag that
 * starts out true.
 */
package com.gallerex.core.manager.data.quote;

import com.gallerex.core.manager.data.order.OrderInfo.OrderSide;

public class QuotePriceHolder {
	private long buyPrice;
	private long sellPrice;
	private String symbol;
	private boolean enabled = true;

	/**
	 * Any side other than SELL, null included, gets the buy price.
	 */
	public long getPriceBySide(OrderSide side) {
		return side == OrderSide.SELL ? sellPrice : buyPrice;
	}
	
	public void setBuyPrice(long buyPrice) {
		this.buyPrice = buyPrice;
	}
	
	public void setSymbol(String market) {
		this.symbol = market;
	}
	
	public void setEnabled(boolean canUpdate) {
		this.enabled = canUpdate;
	}
	
	public boolean isEnabled() {
		return this.enabled;
	}

	public String getSymbol() {
		return symbol;
	}
	
	public void setSellPrice(long sellPrice) {
		this.sellPrice = sellPrice;
	}

	public long getBuyPrice() {
		return buyPrice;
	}

	public long getSellPrice() {
		return sellPrice;
	}
}
