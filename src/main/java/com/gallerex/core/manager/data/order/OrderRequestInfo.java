/*
 * Plain holder for an order request's symbol, type, status and side, with price and quantities as
 * doubles and remark defaulting to an empty string.
 */
package com.gallerex.core.manager.data.order;

import com.gallerex.core.manager.data.quote.QuoteSymbol;

public class OrderRequestInfo {
    public QuoteSymbol quote;
    public OrderInfo.OrderType orderType;
    public OrderInfo.OrderStatus status;
    public OrderInfo.OrderSide side;
    public String symbol;
    public double price;
    public double stopPrice;
    public double quantity;
    public double filledQuantity;
    public String remark = "";
}
