/*
 * Base for each market's rules on order quantities and values. Subclasses supply default, minimum
 * and maximum quantities and the value formulas. The base class derives a lot-rounded order
 * quantity, a position margin from the symbol's margin rate and the value of an order's leaves
 * quantity. It also finds, through the order manager, the account and the connection for an
 * instrument's provider and sub-market.
 */
package com.gallerex.core.manager.data.order;

import com.gallerex.core.manager.connect.ConnectManager;
import com.gallerex.core.manager.data.DataManager;
import com.gallerex.core.manager.data.account.Account;
import com.gallerex.core.manager.data.quote.QuoteSymbol;

public abstract class OrderValueCalculator {
    public abstract void setDefaultQty(OrderInfo orderInfo, String qty);
    public abstract long getDefaultQty(OrderInfo orderInfo);

    public abstract long getMinimumQty(OrderInfo orderInfo);
    public abstract long getMaxQty(OrderInfo orderInfo);
    public abstract String getPositionUnit();
    public abstract double getPositionValue(PositionManager position);
    public abstract double getOrderValue(final OrderRecord orderRecord, final long qty);

    /**
     * Rounds the default quantity down to a whole lot; for example, a default of 250 with lot size
     * 100 gives 200. A lot size of 0 skips the rounding, which avoids division by zero.
     */
    public long getOrderQty(OrderInfo orderInfo) {
        long qty = getDefaultQty(orderInfo);

        int lotSize = orderInfo.getInstrument().getLotSize();
        if (lotSize != 0) {
            qty = qty / lotSize * lotSize;
        }
        return qty;
    }

    /**
     * Position value times the symbol's margin rate; for example, a value of 10000 at a rate of
     * 0.05 gives 500.
     */
    public double getPositionMargin(PositionManager position) {
        double margin = getPositionValue(position) * position.getQuote().getMarginRate();
        return margin;
    }

    /**
     * Values only what is still open by passing leavesQuantity as the quantity.
     */
    public double getOrderValue(final OrderRecord orderRecord) {
        return getOrderValue(orderRecord, orderRecord.leavesQuantity);
    }

    public Account getAccountReport(OrderInfo orderInfo) {
        QuoteSymbol symbol = orderInfo.getInstrument();
        return DataManager.getInstance().getOrderManager().resolveAccount(symbol.getProvider(), symbol.getSubMarket());
    }

    public ConnectManager getConnectManager(OrderInfo orderInfo) {
        QuoteSymbol symbol = orderInfo.getInstrument();
        return DataManager.getInstance().getOrderManager().resolveConnection(symbol.getProvider(), symbol.getSubMarket());
    }
}
