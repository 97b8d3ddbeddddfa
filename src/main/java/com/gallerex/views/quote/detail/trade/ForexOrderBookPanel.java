/*
 * Shows only the best bid and ask prices of a forex quote in its own layout and turns a tap on
 * either side into a limit order through OrderBookPanel. Field key 132 updates the bid price text
 * and 133 the ask price text. Taps send those same keys to placeOrder, so an order is priced from
 * the value currently displayed on the tapped side.
 */
package com.gallerex.views.quote.detail.trade;

import android.view.View;
import android.view.ViewGroup;

import com.gallerex.common.AppDefine;
import com.gallerex.control.TextView.FDTTextView;
import com.gallerex.core.manager.data.order.OrderInfo.OrderSide;
import com.gallerex.forex.R;

public class ForexOrderBookPanel extends OrderBookPanel {

    /**
     * Both are set in bindViews during the superclass constructor, before this class's constructor
     * body runs. Adding field initializers here would overwrite them with null.
     */
    private FDTTextView askPriceText;
    private FDTTextView bidPriceText;

    public ForexOrderBookPanel(ViewGroup parent) {
        super(parent);
    }

    private View.OnClickListener createClickListener() {
        return new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Check the symbol, if on hold or halted, don't allow new
                // orders!
                if (checkLogin() && getQuote().isTradable() && !getQuote().isHalted()) {
                    OrderSide orderSide;
                    int resultField;

                    int id = v.getId();
                    if (id == R.id.quote_detial_order_book_bid1_container) {
                        orderSide = OrderSide.BUY;
                        resultField = 132;
                    } else if (id == R.id.quote_detial_order_book_ask1_container) {
                        orderSide = OrderSide.SELL;
                        resultField = 133;
                    } else {
                        // Only the two containers get this listener, so this branch stops any
                        // other id without placing anything.
                        return;
                    }

                    placeOrder(orderSide, resultField);
                }
            }
        };
    }

    @Override
    public void updateLevel(int fieldKey, String value, AppDefine.ColorDef valueColor, AppDefine.ColorDef bgColor) {
        FDTTextView view = null;

        switch (fieldKey) {
        case 132:
            view = bidPriceText;
            break;
        case 133:
            view = askPriceText;
            break;
        }

        // Any other key finds no view and is dropped. A null valueColor or a NONE background
        // leaves the existing styling in place.
        if (view != null) {
            view.setFDTText(value);

            if (valueColor != null) {
                view.setTextColor(valueColor.getColor());
            }

            if (bgColor != AppDefine.ColorDef.NONE) {
                view.setBackgroundColor(bgColor.getColor());
            }

        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.quote_sale_forex;
    }

    @Override
    public void bindViews() {
        askPriceText = (FDTTextView) findView(R.id.quote_detail_order_book_askp1);
        bidPriceText = (FDTTextView) findView(R.id.quote_detail_order_book_bidp1);

        findView(R.id.quote_detail_order_book_bid1_title).setBackgroundResource(getBidBackground());
        findView(R.id.quote_detail_order_book_ask1_title).setBackgroundResource(getAskBackground());
    }

    @Override
    public void bindListeners() {
        View.OnClickListener listener = createClickListener();
        findView(R.id.quote_detial_order_book_bid1_container).setOnClickListener(listener);
        findView(R.id.quote_detial_order_book_ask1_container).setOnClickListener(listener);
    }
}
