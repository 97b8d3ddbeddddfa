/*
 * Mutable holder for an order being composed, keeping quantity and price both as numbers and as
 * text, with remark defaulting to an empty string.
 */
package com.gallerex.core.manager.data.order;

import com.gallerex.core.manager.data.quote.QuoteSymbol;

public class OrderDraft {
    public String account;
    public String symbol;
    public QuoteSymbol quote;

    public double quantity;
    public String quantityText;
    public double price;
    public String priceText;
    public String remark = "";
    public OrderInfo.OrderSide side;
}
