/*
 * Base for the order book panels: holds the container, the current quote and the side backgrounds,
 * and turns a tap on a book side into a new limit order event. The constructor picks the bid and
 * ask backgrounds, inflates the subclass layout into the parent, and then calls bindViews and
 * bindListeners. setQuote must be called before any tap, because the checks and the pricing read
 * getQuote. placeOrder builds an OrderInfo, filters it and posts it on the default EventBus at
 * most once per second.
 */
package com.gallerex.views.quote.detail.trade;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.gallerex.alert.ToastTask;
import com.gallerex.analytics.Statistics;
import com.gallerex.app.BaseApplication;
import com.gallerex.common.AppDefine;
import com.gallerex.common.AppSettings;
import com.gallerex.common.CommonUtils;
import com.gallerex.common.preference.PrefCache;
import com.gallerex.common.preference.PrefConstants;
import com.gallerex.core.manager.data.login.LoginCenter;
import com.gallerex.core.manager.data.order.OrderInfo;
import com.gallerex.core.manager.data.order.OrderInfo.OrderOperation;
import com.gallerex.core.manager.data.order.OrderInfo.OrderSide;
import com.gallerex.core.manager.data.order.OrderInfo.OrderType;
import com.gallerex.core.manager.data.quote.QuoteSymbol;
import com.gallerex.forex.ForexApplication;
import com.gallerex.forex.R;
import com.gallerex.fragments.Fragment_Quote;

public abstract class OrderBookPanel {

    private ViewGroup parent;
    
    private int bidBackground;
    private int askBackground;
    
    
    private QuoteSymbol quote;

    private long lastOrderTime = 0;
    
    public OrderBookPanel(ViewGroup parent) {
        this.parent = parent;
        initPanel();
    }

    /**
     * Under the red-up, green-down scheme the bid side gets the buy drawable and the ask side gets
     * the sell drawable; any other scheme swaps them.
     */
    private void initPanel() {
        if (ForexApplication.getInstance2().getColorSetting() == AppSettings.ColorScheme.REDUP_GREENDOWN) {
            bidBackground = R.drawable.book_level_buy;
            askBackground = R.drawable.book_level_sell;
        } else {
            bidBackground = R.drawable.book_level_sell;
            askBackground = R.drawable.book_level_buy;
        }
        
        // Inflating with parent as root attaches the layout directly, so findView can find the
        // subclass ids right after this call.
        LayoutInflater.from(parent.getContext()).inflate(getLayoutId(), parent);

        bindViews();
        bindListeners();
    }

    protected View findView(int id) {
        return parent.findViewById(id);
    }

    public QuoteSymbol getQuote() {
        return quote;
    }

    public abstract void updateLevel(int fieldKey, String value, AppDefine.ColorDef valueColor, AppDefine.ColorDef bgColor);

    public abstract int getLayoutId();

    public abstract void bindViews();

    public abstract void bindListeners();

    public boolean checkLogin() {
        LoginCenter.LoginState state = ForexApplication.getInstance2().getDataManager().getStore().getLoginState();
        if (state == LoginCenter.LoginState.LOGIN_OK) {
            return true;
        } else {
            // The login prompt is posted to the view's message queue instead of shown inline.
            // False is returned at once so the caller stops.
            parent.post(new Runnable() {

                @Override
                public void run() {
                    BaseApplication.getInstance().getNetworkManager().showView(70001, null, false);
                }
            });
            return false;
        }
    }

    public void placeOrder(OrderSide orderSide, int resultField) {
        Statistics.logEvent("Trade", "SymbolPosition", getQuote().getSymbolCode());
        OrderInfo orderInfo = new OrderInfo();
        orderInfo.setSymbol(getQuote().getSymbolCode());
        orderInfo.setOperation(OrderOperation.NEW);
        orderInfo.setOrderType(OrderType.LIMIT);
        orderInfo.setSide(orderSide);
        String formattedPrice = getFormattedPrice(resultField);
        orderInfo.setPrice(formattedPrice);
        orderInfo.setQuantity(orderInfo.getOrderQty());

        QuoteSymbol quoteSymbol = getQuote();
        // A sell is refused with a toast only when all of these hold: the quick mode preference is
        // off (default false), the symbol has no holding, the symbol is a stock, and the updater
        // reports no quantity.
        if (PrefCache.getInstance().getPrefBool("DetailQuickBuySellModeNew", PrefConstants.cacheName,false)
                == false && orderInfo.getSide() == OrderSide.SELL && !quoteSymbol.hasHolding()
                && quoteSymbol.getMarketKind() == AppSettings.MarketKind.Stock && !quoteSymbol.getUpdater().hasQuantity()) {
            new ToastTask().execute(BaseApplication.getInstance().getResources().getString(R.string.order_book_pos_error_msg));
            return;
        }

        // A zero price stops the order with no message. getFormattedPrice builds its text from 0
        // whenever the lookup or the parse fails.
        if (orderInfo.getPrice() == 0.0) {
            return;
        }
        long now = System.currentTimeMillis();

        // Ignore repeated taps within one second
        if (now - lastOrderTime > 1000) {
            lastOrderTime = now;
            de.greenrobot.event.EventBus.getDefault().post(new Fragment_Quote.OrderEvent(orderInfo));
        }
    }

    public void setQuote(QuoteSymbol quote) {
        this.quote = quote;
    }
    
    protected int getBidBackground(){
        return bidBackground;
    }

    protected int getAskBackground(){
        return askBackground;
    }

    /**
     * Any exception, such as a null quote or text that is not a number, is printed and leaves
     * priceValue at 0. The text comes from Java's double formatting, so "1.2500" becomes "1.25"
     * before trimming, while values under 0.001 come out in E notation, such as "1.0E-4".
     */
    public String getFormattedPrice(int priceKey) {
        double priceValue = 0;
        try {
            QuoteSymbol quote = getQuote();
            String priceText = quote.getDisplayString(Integer.valueOf(priceKey));
            priceValue = Double.parseDouble(priceText);
        } catch (Exception e) {
            e.printStackTrace();
        }

        String priceStr = "" + priceValue;
        priceStr = CommonUtils.trimTrailingZeros(priceStr);
        return priceStr;
    }
}
