/*
 * Shows one level of the book, with price and volume on both the bid and ask side, in the same
 * layout as the depth panel, and places limit orders on taps. updateLevel maps keys 132 and 133 to
 * the bid and ask prices and 134 and 135 to the bid and ask volumes. A tap on the bid side calls
 * placeOrder with BUY and key 20101, and a tap on the ask side calls it with SELL and key 20102.
 * placeOrder looks up that key in the quote to price the order.
 */
package com.gallerex.views.quote.detail.trade;

import android.view.View;
import android.view.ViewGroup;

import com.gallerex.common.AppDefine;
import com.gallerex.control.TextView.FDTTextView;
import com.gallerex.core.manager.data.order.OrderInfo.OrderSide;
import com.gallerex.forex.R;

public class Level1OrderBookPanel extends OrderBookPanel {

    /**
     * All four text fields are assigned by bindViews, which the superclass constructor calls
     * before this constructor body. They must therefore stay without initializers, or they would
     * be reset to null.
     */
    private FDTTextView askVolumeText;
    private FDTTextView bidVolumeText;
    
    private FDTTextView askPriceText;
    private FDTTextView bidPriceText;
    
    
    public Level1OrderBookPanel(ViewGroup parent) {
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

                    // bindListeners registers the same listener instance on both containers, so
                    // the clicked view's id picks the side.
                    int id = v.getId();
                    if (id == R.id.quote_detial_order_book_bid1_container) {
                        orderSide = OrderSide.BUY;
                        resultField = 20101;
                    } else if (id == R.id.quote_detial_order_book_ask1_container) {
                        orderSide = OrderSide.SELL;
                        resultField = 20102;
                    } else {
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
                
            case 134:
                view = bidVolumeText;
                break;
            case 135:
                view = askVolumeText;
                break;
        }

        // Keys not in the switch leave view null, so only these four fields react to the full key
        // set that QuoteTrade pushes. Color changes apply only when a color is given: a null text
        // color or a NONE background keeps what the view already shows.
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
        return R.layout.quote_sale_level1;
    }

    @Override
    public void bindViews() {
        askPriceText = (FDTTextView) findView(R.id.quote_detail_order_book_askp1);
        bidPriceText = (FDTTextView) findView(R.id.quote_detail_order_book_bidp1);
        askVolumeText = (FDTTextView) findView(R.id.quote_detail_order_book_askv1);
        bidVolumeText = (FDTTextView) findView(R.id.quote_detail_order_book_bidv1);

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
