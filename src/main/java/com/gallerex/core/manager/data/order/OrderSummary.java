/*
 * Display data for an order summary: symbol, currency, message, price, quantity and bid, ask and
 * last quotes, with helpers that return them as text.
 */
package com.gallerex.core.manager.data.order;

import com.gallerex.common.CommonUtils;
import com.gallerex.core.manager.data.quote.QuoteSymbol;

public class OrderSummary {
	public QuoteSymbol quote;
	public String symbolName;
	public String currency;

	public String message;
	public double price;
	public double quantity;
	public double bid;
	public double ask;
	public double last;

	public String getPriceText() {
		return String.valueOf(price);
	}

    public String getQuantityText() {
        return String.valueOf(quantity);
    }

	/**
	 * Passes message through CommonUtils.formatDateTime with a newline separator, the same call
	 * OrderRecord uses for its formatted time.
	 */
	public String getWrappedMessage() {
		return CommonUtils.formatDateTime(message, '\n');
	}
}
