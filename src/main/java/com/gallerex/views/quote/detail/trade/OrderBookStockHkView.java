/*
 * Provides only a layout for another order-book panel. updateLevel, bindViews and bindListeners
 * are empty, so every quote update is ignored and no views are looked up or made clickable.
 */
package com.gallerex.views.quote.detail.trade;

import android.view.ViewGroup;

import com.gallerex.common.AppDefine;
import com.gallerex.forex.R;

public class OrderBookStockHkView extends OrderBookPanel {

    public OrderBookStockHkView(ViewGroup container) {
        super(container);
    }

    @Override
    public void updateLevel(int quoteField, String value, AppDefine.ColorDef textColor, AppDefine.ColorDef bgColor) {

    }

    @Override
    public int getLayoutId() {
        return R.layout.quote_sale_stock_hk;
    }

    @Override
    public void bindViews() {

    }

    @Override
    public void bindListeners() {

    }
}
