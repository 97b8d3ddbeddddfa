/*
 * Shows a ten-level order book: twenty price and twenty volume text views, one bid and one ask per
 * level, which updateLevel fills and which can be clicked to start an order. bindViews looks up
 * every FDTTextView in the layout named by getLayoutId and gives each row title the bid or ask
 * background. Until bindViews runs, the fields are null and updateLevel silently skips them.
 * bindListeners attaches one shared click listener to all twenty row containers. That listener
 * maps the clicked container to a side and that row's price field code, then passes both to
 * placeOrder. Codes 20101–20120 cover levels 1 to 5, and 20121–20140 repeat the same layout for
 * levels 6 to 10.
 */
package com.gallerex.views.quote.detail.trade;

import android.view.View;
import android.view.ViewGroup;

import com.gallerex.common.AppDefine;
import com.gallerex.control.TextView.FDTTextView;
import com.gallerex.core.manager.data.order.OrderInfo.OrderSide;
import com.gallerex.forex.R;

/**
 * Relies on OrderBookPanel for checkLogin, getQuote, placeOrder, findView, getBidBackground and
 * getAskBackground, and supplies the four overridden hooks updateLevel, getLayoutId, bindViews and
 * bindListeners.
 */
public class OrderBookLevel10View extends OrderBookPanel {

    /**
     * Hands the container to OrderBookPanel; this constructor assigns no fields itself.
     */
    public OrderBookLevel10View(ViewGroup container) {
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

    // (20121)
    private FDTTextView bidPrice6;
    // (20122)
    private FDTTextView askPrice6;
    // (20123)
    private FDTTextView bidPrice7;

    // (20124)
    private FDTTextView askPrice7;
    // (20125)
    private FDTTextView bidPrice8;
    // (20126)
    private FDTTextView askPrice8;
    // (20127)
    private FDTTextView bidPrice9;
    // (20128)
    private FDTTextView askPrice9;
    // (20129)
    private FDTTextView bidPrice10;
    // (20130)
    private FDTTextView askPrice10;
    // (20131)
    private FDTTextView bidVolume6;
    // (20132)
    private FDTTextView askVolume6;
    // (20133)
    private FDTTextView bidVolume7;
    // (20134)
    private FDTTextView askVolume7;
    // (20135)
    private FDTTextView bidVolume8;
    // (20136)
    private FDTTextView askVolume8;
    // (20137)
    private FDTTextView bidVolume9;
    // (20138)
    private FDTTextView askVolume9;
    // (20139)
    private FDTTextView bidVolume10;
    // (20140)
    private FDTTextView askVolume10;

    /**
     * Builds the single listener that bindListeners attaches to all twenty bid and ask containers,
     * so the listener can tell rows apart only by the clicked view's id.
     */
    private View.OnClickListener initPanel() {
        return new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Ignores the click unless checkLogin() returns true and the current quote reports
                // tradable and not halted. Because of short-circuit evaluation, getQuote() is not
                // called at all when checkLogin() fails, and a blocked click never reaches the id
                // lookup or placeOrder.
                if (!checkLogin() || !getQuote().isTradable() || getQuote().isHalted()) {
                    return;
                }
                // a bid row places a buy order, an ask row a sell order, at that row's price field
                OrderSide side = OrderSide.BUY;
                // These defaults never reach placeOrder: every matched branch overwrites both
                // values, and an unknown id returns in the final else.
                int field = 20101;
                int id = v.getId();
                // For levels 1 to 5, bid level n sends code 20101 + 2*(n-1) and the matching ask
                // sends that code plus one. For example, bid3 gives 20101 + 4 = 20105 and ask3
                // gives 20106.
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
                } else if (id == R.id.quote_detial_order_book_bid6_container) {
                    side = OrderSide.BUY;
                    field = 20121;
                } else if (id == R.id.quote_detial_order_book_bid7_container) {
                    side = OrderSide.BUY;
                    field = 20123;
                } else if (id == R.id.quote_detial_order_book_bid8_container) {
                    side = OrderSide.BUY;
                    field = 20125;
                } else if (id == R.id.quote_detial_order_book_bid9_container) {
                    side = OrderSide.BUY;
                    field = 20127;
                } else if (id == R.id.quote_detial_order_book_bid10_container) {
                    side = OrderSide.BUY;
                    field = 20129;
                } else if (id == R.id.quote_detial_order_book_ask6_container) {
                    side = OrderSide.SELL;
                    field = 20122;
                } else if (id == R.id.quote_detial_order_book_ask7_container) {
                    side = OrderSide.SELL;
                    field = 20124;
                } else if (id == R.id.quote_detial_order_book_ask8_container) {
                    side = OrderSide.SELL;
                    field = 20126;
                } else if (id == R.id.quote_detial_order_book_ask9_container) {
                    side = OrderSide.SELL;
                    field = 20128;
                } else if (id == R.id.quote_detial_order_book_ask10_container) {
                    side = OrderSide.SELL;
                    field = 20130;
                } else {
                    return;
                }

                // Only price codes reach placeOrder; the volume codes 20111–20120 and 20131–20140
                // are never passed, whichever part of a row was clicked.
                placeOrder(side, field);
            }
        };
    }

    /**
     * Routes one quote field update to its text view: the switch picks the view whose code
     * matches, then the value and optional colours are applied. Example: 20133 selects bidVolume7,
     * because volume codes for levels 6–10 start at 20131, with bid level n at 20131 + 2*(n-6) and
     * the ask one higher.
     */
    @Override
    public void updateLevel(int quoteField, String value, AppDefine.ColorDef textColor, AppDefine.ColorDef bgColor) {
        FDTTextView view = null;
        // The switch has no default, so a code outside 20101–20140 keeps view null.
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
            case 20121:
                view = bidPrice6;
                break;
            case 20122:
                view = askPrice6;
                break;
            case 20123:
                view = bidPrice7;
                break;
            case 20124:
                view = askPrice7;
                break;
            case 20125:
                view = bidPrice8;
                break;
            case 20126:
                view = askPrice8;
                break;
            case 20127:
                view = bidPrice9;
                break;
            case 20128:
                view = askPrice9;
                break;
            case 20129:
                view = bidPrice10;
                break;
            case 20130:
                view = askPrice10;
                break;
            case 20131:
                view = bidVolume6;
                break;
            case 20132:
                view = askVolume6;
                break;
            case 20133:
                view = bidVolume7;
                break;
            case 20134:
                view = askVolume7;
                break;
            case 20135:
                view = bidVolume8;
                break;
            case 20136:
                view = askVolume8;
                break;
            case 20137:
                view = bidVolume9;
                break;
            case 20138:
                view = askVolume9;
                break;
            case 20139:
                view = bidVolume10;
                break;
            case 20140:
                view = askVolume10;
                break;
        }

        // Drops the whole update when no view matched, and also when the matching field has not
        // yet been assigned by bindViews.
        if (view != null) {
            view.setFDTText(value);
            // A null textColor keeps the view's current text colour, so a caller can change just
            // the text.
            if (textColor != null) {
                view.setTextColor(textColor.getColor());
            }
            // Replaces the background only when bgColor is not the NONE constant; passing NONE
            // keeps whatever background an earlier update set.
            if (bgColor != AppDefine.ColorDef.NONE) {
                view.setBackgroundColor(bgColor.getColor());
            }
        }
    }

    /**
     * bindViews and bindListeners look up forty text views, twenty titles and twenty containers by
     * id, so this layout has to provide every one of them.
     */
    @Override
    public int getLayoutId() {
        return R.layout.quote_sale_level10;
    }

    /**
     * Caches the forty FDTTextViews that updateLevel writes to, then tints the title of each row.
     * Each cast requires the view under that id to be an FDTTextView, otherwise a
     * ClassCastException is thrown.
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

        // Volume views for levels 1–5 back codes 20111–20120 in updateLevel.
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

        // These views for levels 6 to 10 back codes 20121–20140 in updateLevel.
        this.askPrice6 = (FDTTextView) findView(R.id.quote_detail_order_book_askp6);
        this.askPrice7 = (FDTTextView) findView(R.id.quote_detail_order_book_askp7);
        this.askPrice8 = (FDTTextView) findView(R.id.quote_detail_order_book_askp8);
        this.askPrice9 = (FDTTextView) findView(R.id.quote_detail_order_book_askp9);
        this.askPrice10 = (FDTTextView) findView(R.id.quote_detail_order_book_askp10);
        this.bidPrice6 = (FDTTextView) findView(R.id.quote_detail_order_book_bidp6);
        this.bidPrice7 = (FDTTextView) findView(R.id.quote_detail_order_book_bidp7);
        this.bidPrice8 = (FDTTextView) findView(R.id.quote_detail_order_book_bidp8);
        this.bidPrice9 = (FDTTextView) findView(R.id.quote_detail_order_book_bidp9);
        this.bidPrice10 = (FDTTextView) findView(R.id.quote_detail_order_book_bidp10);

        this.askVolume6 = (FDTTextView) findView(R.id.quote_detail_order_book_askv6);
        this.askVolume7 = (FDTTextView) findView(R.id.quote_detail_order_book_askv7);
        this.askVolume8 = (FDTTextView) findView(R.id.quote_detail_order_book_askv8);
        this.askVolume9 = (FDTTextView) findView(R.id.quote_detail_order_book_askv9);
        this.askVolume10 = (FDTTextView) findView(R.id.quote_detail_order_book_askv10);
        this.bidVolume6 = (FDTTextView) findView(R.id.quote_detail_order_book_bidv6);
        this.bidVolume7 = (FDTTextView) findView(R.id.quote_detail_order_book_bidv7);
        this.bidVolume8 = (FDTTextView) findView(R.id.quote_detail_order_book_bidv8);
        this.bidVolume9 = (FDTTextView) findView(R.id.quote_detail_order_book_bidv9);
        this.bidVolume10 = (FDTTextView) findView(R.id.quote_detail_order_book_bidv10);

        // getBidBackground() is called once per title, so each bid row gets the resource id it
        // returns at bind time; this class does not re-tint the titles later.
        findView(R.id.quote_detail_order_book_bid1_title).setBackgroundResource(getBidBackground());
        findView(R.id.quote_detail_order_book_bid2_title).setBackgroundResource(getBidBackground());
        findView(R.id.quote_detail_order_book_bid3_title).setBackgroundResource(getBidBackground());
        findView(R.id.quote_detail_order_book_bid4_title).setBackgroundResource(getBidBackground());
        findView(R.id.quote_detail_order_book_bid5_title).setBackgroundResource(getBidBackground());
        findView(R.id.quote_detail_order_book_bid6_title).setBackgroundResource(getBidBackground());
        findView(R.id.quote_detail_order_book_bid7_title).setBackgroundResource(getBidBackground());
        findView(R.id.quote_detail_order_book_bid8_title).setBackgroundResource(getBidBackground());
        findView(R.id.quote_detail_order_book_bid9_title).setBackgroundResource(getBidBackground());
        findView(R.id.quote_detail_order_book_bid10_title).setBackgroundResource(getBidBackground());

        // The ask titles receive getAskBackground() in the same way, which keeps the bid and ask
        // sides visually distinct per row.
        findView(R.id.quote_detail_order_book_ask1_title).setBackgroundResource(getAskBackground());
        findView(R.id.quote_detail_order_book_ask2_title).setBackgroundResource(getAskBackground());
        findView(R.id.quote_detail_order_book_ask3_title).setBackgroundResource(getAskBackground());
        findView(R.id.quote_detail_order_book_ask4_title).setBackgroundResource(getAskBackground());
        findView(R.id.quote_detail_order_book_ask5_title).setBackgroundResource(getAskBackground());
        findView(R.id.quote_detail_order_book_ask6_title).setBackgroundResource(getAskBackground());
        findView(R.id.quote_detail_order_book_ask7_title).setBackgroundResource(getAskBackground());
        findView(R.id.quote_detail_order_book_ask8_title).setBackgroundResource(getAskBackground());
        findView(R.id.quote_detail_order_book_ask9_title).setBackgroundResource(getAskBackground());
        findView(R.id.quote_detail_order_book_ask10_title).setBackgroundResource(getAskBackground());

    }

    /**
     * Builds one listener through initPanel and shares it across all twenty row containers; the
     * titles and text views get no listener here.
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

        findView(R.id.quote_detial_order_book_bid6_container).setOnClickListener(listener);
        findView(R.id.quote_detial_order_book_bid7_container).setOnClickListener(listener);
        findView(R.id.quote_detial_order_book_bid8_container).setOnClickListener(listener);
        findView(R.id.quote_detial_order_book_bid9_container).setOnClickListener(listener);
        findView(R.id.quote_detial_order_book_bid10_container).setOnClickListener(listener);

        findView(R.id.quote_detial_order_book_ask6_container).setOnClickListener(listener);
        findView(R.id.quote_detial_order_book_ask7_container).setOnClickListener(listener);
        findView(R.id.quote_detial_order_book_ask8_container).setOnClickListener(listener);
        findView(R.id.quote_detial_order_book_ask9_container).setOnClickListener(listener);
        findView(R.id.quote_detial_order_book_ask10_container).setOnClickListener(listener);

    }
}
