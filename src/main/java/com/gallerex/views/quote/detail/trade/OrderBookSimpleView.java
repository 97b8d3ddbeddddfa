package com.gallerex.views.quote.detail.trade;

import android.view.ViewGroup;

/**
 * Level-1 panel for SC quotes with 1 to 4 levels outside trader mode: the level-1 panel's best bid
 * and ask, without its tap-to-order listeners.
 */
public class OrderBookSimpleView extends Level1OrderBookPanel {

    public OrderBookSimpleView(ViewGroup parent) {
        super(parent);
    }

    @Override
    public void bindListeners() {
    }
}
