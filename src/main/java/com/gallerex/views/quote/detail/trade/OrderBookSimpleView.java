package com.gallerex.views.quote.detail.trade;

import android.view.ViewGroup;

import com.gallerex.common.AppDefine;
import com.gallerex.control.TextView.FDTTextView;
import com.gallerex.forex.R;

/**
 * Level-1 panel for SC quotes with 1 to 4 levels outside trader mode. It shows the best bid and
 * ask from keys 132 to 135 in the level-1 layout and places no orders.
 */
public class OrderBookSimpleView extends OrderBookPanel {

    private FDTTextView askVolumeText;
    private FDTTextView bidVolumeText;

    private FDTTextView askPriceText;
    private FDTTextView bidPriceText;

    public OrderBookSimpleView(ViewGroup parent) {
        super(parent);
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

    }
}
