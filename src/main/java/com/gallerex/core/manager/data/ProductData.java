package com.gallerex.core.manager.data;

import com.gallerex.common.AppSettings;
import com.gallerex.common.CommonUtils;
import com.gallerex.core.manager.data.order.OrderValueCalculator;
import com.gallerex.core.manager.data.quote.QuoteNameResolver;

/**
 * Holds the market-specific order and symbol helpers, loaded by class name.
 */
public class ProductData {

    protected OrderValueCalculator order;
    protected QuoteNameResolver symbol;

    /**
     * A kind whose toString is K loads OrderK and SymbolK from com.gallerex.market. On failure the
     * error is printed and both fields stay null.
     */
    public ProductData(AppSettings.MarketKind market) {
        try {
            order = (OrderValueCalculator) CommonUtils.newInstanceByName("com.gallerex.market", "Order" + market.toString());
            symbol = (QuoteNameResolver) CommonUtils.newInstanceByName("com.gallerex.market", "Symbol" + market.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public OrderValueCalculator getOrder() {
        return order;
    }

    public QuoteNameResolver getSymbol() {
        return symbol;
    }
}
