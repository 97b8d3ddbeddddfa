/*
 * Shows a five-level order book: ten price and ten volume text views, one bid and one ask per
 * level, which updateLevel fills and which can be clicked to start an order. bindViews looks up
 * each FDTTextView in the layout from getLayoutId and tints the row titles with the bid or ask
 * background. bindListeners attaches one shared listener to the ten row containers, and a click
 * passes the row's side and price field code to placeOrder. Codes 20101–20110 are prices and
 * 20111–20120 are volumes, with bid and ask alternating.
 */
package com.gallerex.views.quote.detail.trade;

import android.view.View;
import android.view.ViewGroup;

import com.gallerex.common.AppDefine;
import com.gallerex.control.TextView.FDTTextView;
import com.gallerex.core.manager.data.order.OrderInfo.OrderSide;
import com.gallerex.forex.R;

/**
 * Uses the same codes, 20101–20120, as the first five levels of OrderBookLevel10View, so those
 * updates land on matching views in both panels; codes 20121–20140 have no view here.
 */
public class OrderBookLevel5View extends OrderBookPanel {

    public OrderBookLevel5View(ViewGroup container) {
        super(container);
    }

    // (20101)
    private FDTTextView bidPrice1;
    // (20102)
    private FDTTextView askPrice1;
    // (20103)
    private FDTTextView bidPrice2;

    // (20104)
    private FDTTextView askPrice2;
    // (20105)
    private FDTTextView bidPrice3;
    // (20106)
    private FDTTextView askPrice3;
    // (20107)
    private FDTTextView bidPrice4;
    // (20108)
    private FDTTextView askPrice4;
    // (20109)
    private FDTTextView bidPrice5;
    // (20110)
    private FDTTextView askPrice5;
    // (20111)
    private FDTTextView bidVolume1;
    // (20112)
    private FDTTextView askVolume1;
    // (20113)
    private FDTTextView bidVolume2;
    // (20114)
    private FDTTextView askVolume2;
    // (20115)
    private FDTTextView bidVolume3;
    // (20116)
    private FDTTextView askVolume3;
    // (20117)
    private FDTTextView bidVolume4;
    // (20118)
    private FDTTextView askVolume4;
    // (20119)
    private FDTTextView bidVolume5;
    // (20120)
    private FDTTextView askVolume5;

    /**
     * Creates the listener that bindListeners shares across all ten containers; it tells rows
     * apart only by the clicked view's id.
     */
    private View.OnClickListener initPanel() {
        return new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Nothing happens unless checkLogin() is true and the quote is tradable and not
                // halted. Because of short-circuit evaluation, getQuote() is not consulted when
                // checkLogin() fails.
                if (!checkLogin() || !getQuote().isTradable() || getQuote().isHalted()) {
                    return;
                }
                // a bid row places a buy order, an ask row a sell order, at that row's price field
                OrderSide side = OrderSide.BUY;
                // These defaults never reach placeOrder: every matched id overwrites them, and an
                // unmatched id returns.
                int field = 20101;
                int id = v.getId();
                // Bid level n sends 20101 + 2*(n-1), and the ask at the same level sends one more.
                // For example, ask4 gives 20101 + 6 + 1 = 20108.
                if (id == R.id.quote_detial_order_book_bid1_container) {
                    side = OrderSide.BUY;
                    field = 20101;
                } else if (id == R.id.quote_detial_order_book_bid2_container) {
                    side = OrderSide.BUY;
                    field = 20103;
                } else if (id == R.id.quote_detial_order_book_bid3_container) {
                    side = OrderSide.BUY;
                    field = 20105;
                } else if (id == R.id.quote_detial_order_book_bid4_container) {
                    side = OrderSide.BUY;
                    field = 20107;
                } else if (id == R.id.quote_detial_order_book_bid5_container) {
                    side = OrderSide.BUY;
                    field = 20109;
                } else if (id == R.id.quote_detial_order_book_ask1_container) {
                    side = OrderSide.SELL;
                    field = 20102;
                } else if (id == R.id.quote_detial_order_book_ask2_container) {
                    side = OrderSide.SELL;
                    field = 20104;
                } else if (id == R.id.quote_detial_order_book_ask3_container) {
                    side = OrderSide.SELL;
                    field = 20106;
                } else if (id == R.id.quote_detial_order_book_ask4_container) {
                    side = OrderSide.SELL;
                    field = 20108;
                } else if (id == R.id.quote_detial_order_book_ask5_container) {
                    side = OrderSide.SELL;
                    field = 20110;
                } else {
                    return;
                }

                placeOrder(side, field);

            }
        };
    }

    /**
     * Selects the view for quoteField and writes the value plus optional colours. Any code outside
     * 20101–20120, such as 20125, leaves view null and the update is dropped. Example: 20116 is
     * askVolume3, because bid volume for level n is 20111 + 2*(n-1) = 20115 and the ask is one
     * higher.
     */
    @Override
    public void updateLevel(int quoteField, String value, AppDefine.ColorDef textColor, AppDefine.ColorDef bgColor) {
        FDTTextView view = null;
        switch (quoteField) {
            case 20101:
                view = bidPrice1;
                break;
            case 20102:
                view = askPrice1;
                break;
            case 20103:
                view = bidPrice2;
                break;
            case 20104:
                view = askPrice2;
                break;
            case 20105:
                view = bidPrice3;
                break;
            case 20106:
                view = askPrice3;
                break;
            case 20107:
                view = bidPrice4;
                break;
            case 20108:
                view = askPrice4;
                break;
            case 20109:
                view = bidPrice5;
                break;
            case 20110:
                view = askPrice5;
                break;
            case 20111:
                view = bidVolume1;
                break;
            case 20112:
                view = askVolume1;
                break;
            case 20113:
                view = bidVolume2;
                break;
            case 20114:
                view = askVolume2;
                break;
            case 20115:
                view = bidVolume3;
                break;
            case 20116:
                view = askVolume3;
                break;
            case 20117:
                view = bidVolume4;
                break;
            case 20118:
                view = askVolume4;
                break;
            case 20119:
                view = bidVolume5;
                break;
            case 20120:
                view = askVolume5;
                break;
        }

        // Also drops updates that arrive before bindViews has assigned the fields.
        if (view != null) {
            view.setFDTText(value);
            // A null textColor keeps the existing text colour.
            if (textColor != null) {
                view.setTextColor(textColor.getColor());
            }
            // NONE leaves the background unchanged, so any earlier tint stays.
            if (bgColor != AppDefine.ColorDef.NONE) {
                view.setBackgroundColor(bgColor.getColor());
            }
        }
    }

    /**
     * This layout must contain every id used in bindViews and bindListeners.
     */
    @Override
    public int getLayoutId() {
        return R.layout.quote_sale_level5;
    }

    /**
     * Caches the twenty FDTTextViews for updateLevel, then gives the five bid titles the bid
     * background and the five ask titles the ask background. Each cast needs an FDTTextView under
     * that id.
     */
    @Override
    public void bindViews() {
        this.askPrice1 = (FDTTextView) findView(R.id.quote_detail_order_book_askp1);
        this.askPrice2 = (FDTTextView) findView(R.id.quote_detail_order_book_askp2);
        this.askPrice3 = (FDTTextView) findView(R.id.quote_detail_order_book_askp3);
        this.askPrice4 = (FDTTextView) findView(R.id.quote_detail_order_book_askp4);
        this.askPrice5 = (FDTTextView) findView(R.id.quote_detail_order_book_askp5);
        this.bidPrice1 = (FDTTextView) findView(R.id.quote_detail_order_book_bidp1);
        this.bidPrice2 = (FDTTextView) findView(R.id.quote_detail_order_book_bidp2);
        this.bidPrice3 = (FDTTextView) findView(R.id.quote_detail_order_book_bidp3);
        this.bidPrice4 = (FDTTextView) findView(R.id.quote_detail_order_book_bidp4);
        this.bidPrice5 = (FDTTextView) findView(R.id.quote_detail_order_book_bidp5);

        this.askVolume1 = (FDTTextView) findView(R.id.quote_detail_order_book_askv1);
        this.askVolume2 = (FDTTextView) findView(R.id.quote_detail_order_book_askv2);
        this.askVolume3 = (FDTTextView) findView(R.id.quote_detail_order_book_askv3);
        this.askVolume4 = (FDTTextView) findView(R.id.quote_detail_order_book_askv4);
        this.askVolume5 = (FDTTextView) findView(R.id.quote_detail_order_book_askv5);
        this.bidVolume1 = (FDTTextView) findView(R.id.quote_detail_order_book_bidv1);
        this.bidVolume2 = (FDTTextView) findView(R.id.quote_detail_order_book_bidv2);
        this.bidVolume3 = (FDTTextView) findView(R.id.quote_detail_order_book_bidv3);
        this.bidVolume4 = (FDTTextView) findView(R.id.quote_detail_order_book_bidv4);
        this.bidVolume5 = (FDTTextView) findView(R.id.quote_detail_order_book_bidv5);

        findView(R.id.quote_detail_order_book_bid1_title).setBackgroundResource(getBidBackground());
        findView(R.id.quote_detail_order_book_bid2_title).setBackgroundResource(getBidBackground());
        findView(R.id.quote_detail_order_book_bid3_title).setBackgroundResource(getBidBackground());
        findView(R.id.quote_detail_order_book_bid4_title).setBackgroundResource(getBidBackground());
        findView(R.id.quote_detail_order_book_bid5_title).setBackgroundResource(getBidBackground());

        findView(R.id.quote_detail_order_book_ask1_title).setBackgroundResource(getAskBackground());
        findView(R.id.quote_detail_order_book_ask2_title).setBackgroundResource(getAskBackground());
        findView(R.id.quote_detail_order_book_ask3_title).setBackgroundResource(getAskBackground());
        findView(R.id.quote_detail_order_book_ask4_title).setBackgroundResource(getAskBackground());
        findView(R.id.quote_detail_order_book_ask5_title).setBackgroundResource(getAskBackground());

    }

    /**
     * Attaches the one listener from initPanel to each of the ten row containers.
     */
    @Override
    public void bindListeners() {
        View.OnClickListener listener = initPanel();
        findView(R.id.quote_detial_order_book_bid1_container).setOnClickListener(listener);
        findView(R.id.quote_detial_order_book_bid2_container).setOnClickListener(listener);
        findView(R.id.quote_detial_order_book_bid3_container).setOnClickListener(listener);
        findView(R.id.quote_detial_order_book_bid4_container).setOnClickListener(listener);
        findView(R.id.quote_detial_order_book_bid5_container).setOnClickListener(listener);

        findView(R.id.quote_detial_order_book_ask1_container).setOnClickListener(listener);
        findView(R.id.quote_detial_order_book_ask2_container).setOnClickListener(listener);
        findView(R.id.quote_detial_order_book_ask3_container).setOnClickListener(listener);
        findView(R.id.quote_detial_order_book_ask4_container).setOnClickListener(listener);
        findView(R.id.quote_detial_order_book_ask5_container).setOnClickListener(listener);

    }
}
