/*
 * Holds one closed position row, built with chained setters. Several setters derive display
 * values: side and whole-number text from the quantity, two-decimal text from the price, a quote
 * from the code, and formatted text from the raw time. ClosedPositionCache reads code and
 * rawRemark directly, since they share a package.
 */
package com.gallerex.core.manager.data.account;

import com.gallerex.common.CommonUtils;
import com.gallerex.core.manager.data.DataManager;
import com.gallerex.core.manager.data.order.OrderInfo;
import com.gallerex.core.manager.data.quote.QuoteSymbol;

public class Order {
	protected String code;
	protected QuoteSymbol quote;
	protected OrderInfo.OrderSide side;
	protected String rawRemark;
	protected String remark;
	protected String channel;
	protected String date;
	protected String quantity;
	protected double price;
	protected String priceText;
	protected String orderId;

	public Order setQuantity(double quantity) {
		// Zero counts as SELL. The text keeps the sign and drops any fraction, so -5.9 gives SELL
		// and "-5".
		side = quantity > 0 ? OrderInfo.OrderSide.BUY : OrderInfo.OrderSide.SELL;

		this.quantity = String.valueOf((long) quantity);

		return this;
	}

	public Order setOrderId(String orderId) {
		this.orderId = orderId;
		return this;
	}

	public String getRemark() {
		return remark;
	}

	public Order setPrice(double price) {
		this.price = price;
		// Rounds to two places in the default locale, so 3.456 gives "3.46", or "3,46" where the
		// locale uses a comma.
		priceText = String.format("%.2f", price);
		return this;
	}

	public Order setCode(String code) {
		this.code = code;
		quote = DataManager.getInstance().getQuoteManager().getSymbol(code);
		return this;
	}

	public OrderInfo.OrderSide getSide() {
		return side;
	}

	public Order setChannel(String channel) {
		this.channel = channel;
		return this;
	}

	public String getOrderId() {
		return orderId;
	}

	public QuoteSymbol getQuote() {
		return quote;
	}

	public Order setDate(String date) {
		this.date = date;
		return this;
	}

	public String getChannel() {
		return channel;
	}

	/**
	 * The unformatted value is kept because ClosedPositionComparator sorts on rawRemark. The
	 * display form goes through formatDateTime with a newline separator.
	 */
	public Order setRemark(String remark) {
		this.rawRemark = remark;
		remark = CommonUtils.formatDateTime(remark, '\n');
		this.remark = remark;
		return this;
	}

	public String getDate() {
		return date;
	}

	public String getRawRemark() {
		return rawRemark;
	}

	public String getQuantity() {
		return quantity;
	}

	public String getPriceText() {
		return priceText;
	}

	public double getPrice() {
		return price;
	}

}
