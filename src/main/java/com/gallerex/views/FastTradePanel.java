/*
 * Drives a quick buy/sell panel for one symbol: a host calls bindQuote with a QuoteSymbol, then
 * pushes changed quote fields through onQuoteUpdate, max-quantity results through onMaxOrderQty,
 * and position or order changes through updateCloseAllState, updateCancelAllState and
 * updatePositionInfo. One on-screen keypad edits either the quantity or the price depending on
 * isQuantityMode; in price mode its four extra keys pick a price type instead of a fraction of
 * maxTradeQuantity. The priceType field decides which quote fields are copied into the buy, sell
 * and close price labels, and a pressed trade button reads its order price back from its label.
 * Orders go straight to the order manager when the persisted fast-trade toggle is on, otherwise
 * through a confirmation popup. Most paths dereference quote, so bindQuote has to run before
 * clicks or updates reach the panel.
 */
package com.gallerex.views;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.gallerex.alert.ToastTask;
import com.gallerex.app.BaseApplication;
import com.gallerex.common.AppSettings;
import com.gallerex.common.CommonUtils;
import com.gallerex.common.preference.PrefCache;
import com.gallerex.common.preference.PrefConstants;
import com.gallerex.control.TextView.FDTTextView;
import com.gallerex.core.manager.data.DataManager;
import com.gallerex.core.manager.data.account.Account;
import com.gallerex.core.manager.data.order.OrderInfo;
import com.gallerex.core.manager.data.order.OrderRecord;
import com.gallerex.core.manager.data.order.PositionManager;
import com.gallerex.core.manager.data.order.TradeCenter;
import com.gallerex.core.manager.data.quote.QuoteSymbol;
import com.gallerex.util.OrderHelper;
import com.gallerex.forex.ForexApplication;
import com.gallerex.forex.MainActivity;
import com.gallerex.forex.R;
import com.gallerex.popup.Popup_Fast_Trade_Confirm;
import com.gallerex.popup.Popup_InfoAlert;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * 快速买卖面板，管理行情刷新、下单、键盘以及 UI 更新。
 */
public class FastTradePanel {

    /**
     * When true, buy, sell, close and cancel-all act at once instead of through a confirmation
     * popup; loaded from preferences in the constructor and flipped by fastToggleListener.
     */
    private boolean fastTradeEnabled;
    private QuoteSymbol quote;
    /**
     * Stays -1 from bindQuote until a successful MaxOrderQtyEvent arrives; while it is not
     * positive, clampQuantity applies no upper cap and getStep falls back to the lot size.
     */
    private long maxTradeQuantity = -1;
    /**
     * LIMIT means the price came from typing or stepping; any other value makes the price labels
     * follow quote fields in updateQuoteLabels and applyQuoteText.
     */
    private OrderInfo.ExtraOrderType priceType;
    /**
     * Set in bindQuote; when false, the MARKET type shows the "last" label and fills the price
     * labels from field 31 instead of sending market orders.
     */
    private boolean marketOrderAllowed;
    private boolean isQuantityMode = true;
    /**
     * Set by bindQuote when the symbol had no last or previous-close price, so the next quote
     * update for the same symbol binds it again.
     */
    private boolean pendingRefresh = false;
    /**
     * Time of the last max-quantity query, limiting sendLimitPreview to one query per second.
     */
    private long lastRefreshMillis;
    /**
     * False until the first setQuantityMode call, so that first call relabels the keypad even
     * though isQuantityMode already starts as true.
     */
    private boolean priceModeChanged;

    private Context context;
    private Resources resources;

    private View container;
    private View quantityContainer;
    private View keyboardContainer;
    private TextView clickButton;
    private FDTTextView quantityText;
    private FDTTextView priceText;
    private View quantityBg;
    private View priceBg;
    private View clickArea;
    private View hideKeyboardButton;
    private TextView buyPriceText;
    private TextView sellPriceText;
    private TextView closePriceText;
    private View closeLine;
    private View closeAllButton;
    private TextView closeAllDesc;
    private View cancelAllButton;
    private TextView cancelAllDesc;
    private TextView maxQuantity;
    private TextView availableCashTitle;
    private TextView availableCash;
    private TextView posSide;
    private FDTTextView avgPrice;
    private FDTTextView posAvg;
    private FDTTextView unrealizePl;
    private TextView kbAll;
    private TextView kbHalf;
    private TextView kbThird;
    private TextView kbQuarter;
    private TextView kb00;

    /**
     * Java runs the listener field initializers before this body, so the three listeners are
     * non-null when the bind methods attach them. findViews must come before updateFastToggle,
     * which draws on clickButton; quote stays null until bindQuote.
     */
    public FastTradePanel(View rootView) {
        context = rootView.getContext();
        resources = context.getResources();
        findViews(rootView);
        bindFastClick(rootView);
        bindKeypad(rootView);
        bindTradeClicks(rootView);
        setSideBackgrounds(rootView);
        fastTradeEnabled = PrefCache.getInstance().getPrefBool("SYMBOL_DETAIL_TRADE_FAST_CLICK", PrefConstants.cacheName, false);
        updateFastToggle();
    }

    /**
     * Every view except container is looked up under container, so the layout has to nest them
     * inside fast_buy_sell_container. clickButton and clickArea resolve to the same view id.
     */
    private void findViews(View rootView) {
        container = rootView.findViewById(R.id.fast_buy_sell_container);
        quantityContainer = container.findViewById(R.id.fast_buy_sell_quantity_container);
        keyboardContainer = container.findViewById(R.id.fast_buy_sell_keyboard_container);
        clickButton = container.findViewById(R.id.fast_buy_sell_click);
        quantityText = container.findViewById(R.id.fast_buy_sell_quantity);
        priceText = container.findViewById(R.id.fast_buy_sell_price);
        quantityBg = container.findViewById(R.id.fast_buy_sell_quantity_bg);
        priceBg = container.findViewById(R.id.fast_buy_sell_price_bg);
        clickArea = container.findViewById(R.id.fast_buy_sell_click);
        hideKeyboardButton = container.findViewById(R.id.fast_buy_sell_kb_hide_kb);
        buyPriceText = container.findViewById(R.id.fast_buy_sell_buy_price);
        sellPriceText = container.findViewById(R.id.fast_buy_sell_sell_price);
        closeAllButton = container.findViewById(R.id.fast_buy_sell_close_all);
        closeAllDesc = container.findViewById(R.id.fast_buy_sell_close_all_desc);
        closePriceText = container.findViewById(R.id.fast_buy_sell_close_price);
        closeLine = container.findViewById(R.id.fast_buy_sell_close_line);
        cancelAllButton = container.findViewById(R.id.fast_buy_sell_cancel_all);
        cancelAllDesc = container.findViewById(R.id.fast_buy_sell_cancel_all_desc);
        maxQuantity = container.findViewById(R.id.order_layout_max_quantity);
        availableCashTitle = container.findViewById(R.id.tv_available_cash_title);
        availableCash = container.findViewById(R.id.tv_available_cash);
        posSide = container.findViewById(R.id.tv_pos_side);
        posAvg = container.findViewById(R.id.tv_pos_avg);
        avgPrice = container.findViewById(R.id.tv_avg_price);
        unrealizePl = container.findViewById(R.id.tv_unrealize_pl);
        kbAll = container.findViewById(R.id.fast_buy_sell_kb_all);
        kbHalf = container.findViewById(R.id.fast_buy_sell_kb_half);
        kbThird = container.findViewById(R.id.fast_buy_sell_kb_third);
        kbQuarter = container.findViewById(R.id.fast_buy_sell_kb_quarter);
        kb00 = container.findViewById(R.id.fast_buy_sell_kb_00);
    }

    /**
     * By default buy gets the down selector and sell the up selector; the REDUP_GREENDOWN colour
     * scheme swaps the two.
     */
    private void setSideBackgrounds(View rootView) {
        int buyBg = R.drawable.sys_down_selector;
        int sellBg = R.drawable.sys_up_selector;
        if (ForexApplication.getInstance2().getColorSetting() == AppSettings.ColorScheme.REDUP_GREENDOWN) {
            buyBg = R.drawable.sys_up_selector;
            sellBg = R.drawable.sys_down_selector;
        }
        rootView.findViewById(R.id.fast_buy_sell_buy).setBackgroundResource(buyBg);
        rootView.findViewById(R.id.fast_buy_sell_sell).setBackgroundResource(sellBg);
    }

    /**
     * Each id must exist under rootView, because findViewById returns null for a missing id and
     * setOnClickListener would then throw.
     */
    private void bindClicks(View rootView, int[] ids, View.OnClickListener listener) {
        for (int id : ids) {
            rootView.findViewById(id).setOnClickListener(listener);
        }
    }

    private void bindFastClick(View rootView) {
        bindClicks(rootView,
                new int[]{R.id.fast_buy_sell_click},
                fastToggleListener);
    }

    private void bindTradeClicks(View rootView) {
        bindClicks(rootView,
                new int[]{
                        R.id.fast_buy_sell_buy,
                        R.id.fast_buy_sell_sell,
                        R.id.fast_buy_sell_close_all,
                        R.id.fast_buy_sell_cancel_all
                },
                tradeClickListener);
    }

    /**
     * The quantity and price text views and their +/- buttons share keypadListener with the keys,
     * which tells them apart by view id.
     */
    private void bindKeypad(View rootView) {
        bindClicks(rootView,
                new int[]{
                        R.id.fast_buy_sell_kb_1,
                        R.id.fast_buy_sell_kb_2,
                        R.id.fast_buy_sell_kb_3,
                        R.id.fast_buy_sell_kb_4,
                        R.id.fast_buy_sell_kb_5,
                        R.id.fast_buy_sell_kb_6,
                        R.id.fast_buy_sell_kb_7,
                        R.id.fast_buy_sell_kb_8,
                        R.id.fast_buy_sell_kb_9,
                        R.id.fast_buy_sell_kb_0,
                        R.id.fast_buy_sell_kb_00,
                        R.id.fast_buy_sell_kb_back_kb,
                        R.id.fast_buy_sell_kb_hide_kb,
                        R.id.fast_buy_sell_kb_all,
                        R.id.fast_buy_sell_kb_half,
                        R.id.fast_buy_sell_kb_quarter,
                        R.id.fast_buy_sell_kb_third,
                        R.id.fast_buy_sell_quantity_reduce,
                        R.id.fast_buy_sell_quantity_add,
                        R.id.fast_buy_sell_quantity,
                        R.id.fast_buy_sell_price_reduce,
                        R.id.fast_buy_sell_price_add,
                        R.id.fast_buy_sell_price
                },
                keypadListener);
    }

    /**
     * The enum's numeric value is stored as a string and read back by loadPriceType under the same
     * key.
     */
    private void savePriceType(OrderInfo.ExtraOrderType priceType) {
        PrefCache.getInstance().putCache("detail_fast_trade_price_type", priceType.getValue() + "");
    }

    /**
     * Keeps the field, the stored preference and the labels in step; updatePriceLabel also
     * refreshes the quote-driven price labels.
     */
    private void setPriceType(OrderInfo.ExtraOrderType priceType) {
        this.priceType = priceType;
        savePriceType(priceType);
        updatePriceLabel(priceType);
    }

    private OrderInfo.ExtraOrderType loadPriceType() {
        // The "3" default is used when nothing has been stored yet and is mapped by
        // getOrderTypeExtra.
        String priceTypeString = PrefCache.getInstance().getCache("detail_fast_trade_price_type", "3");
        return OrderInfo.ExtraOrderType.getOrderTypeExtra(priceTypeString);
    }

    /**
     * LIMIT and any unlisted type leave labelRes at 0, so priceText keeps a typed price;
     * updateQuoteLabels runs in every case.
     */
    private void updatePriceLabel(OrderInfo.ExtraOrderType priceType) {
        int labelRes = 0;
        if (priceType == OrderInfo.ExtraOrderType.Queue) {
            labelRes = R.string.sys_order_type_queue;
        } else if (priceType == OrderInfo.ExtraOrderType.Rival) {
            labelRes = R.string.sys_order_type_rival;
        } else if (priceType == OrderInfo.ExtraOrderType.Over) {
            labelRes = R.string.sys_order_type_over;
        } else if (priceType == OrderInfo.ExtraOrderType.MARKET) {
            // MARKET shows the market label only when market orders are allowed for this symbol,
            // otherwise the "last" label.
            labelRes = marketOrderAllowed ? R.string.order_type_market : R.string.sys_order_type_last;
        }
        if (labelRes != 0) {
            priceText.setText(labelRes);
        }
        updateQuoteLabels();
    }

    /**
     * A typed limit price is shown as the buy, sell and close price alike.
     */
    private void setPriceTexts(String value) {
        buyPriceText.setText(value);
        sellPriceText.setText(value);
        closePriceText.setText(value);
    }

    /**
     * Returns the input unless the symbol is halted, where field 31 is used even over a valid
     * value, or the input is empty or "--". In that case field 31 is tried and, if it is empty or
     * "--" too, "1" is returned; e.g. not halted, input "--", field 31 "--" gives "1".
     */
    private String applyQuantityFallback(String value) {
        if (quote.isHalted()) {
            value = quote.getDisplayString(31);
        } else if (TextUtils.isEmpty(value) || "--".equals(value)) {
            value = quote.getDisplayString(31);
            if (TextUtils.isEmpty(value) || "--".equals(value)) {
                value = "1";
            }
        }
        return value;
    }

    private String getSteppedPrice(double price, boolean isReduce) {
        return getSteppedPriceBy(price, isReduce, 1);
    }

    /**
     * Rounds the price to a tick with roundToTick, then moves it by ticks times the tick size only
     * if rounding did not already move it that way. Example with tick 0.05: if 10.03 rounds to
     * 10.05, reducing gives 10.05 >= 10.03 so 10.00, printed "10"; adding leaves 10.05 because
     * 10.03 < 10.05.
     */
    private String getSteppedPriceBy(double price, boolean isReduce, int ticks) {
        String result;
        // Building from the double's string keeps its printed decimal digits, so later add and
        // subtract do not carry binary fractions such as 0.1000000000000000055.
        BigDecimal source = new BigDecimal(price + "");
        double deposite = quote.roundToTick(price, OrderInfo.OrderSide.BUY);

        // Tick size is looked up at the last price, falling back to the price itself when the last
        // price is 0.
        double refPrice = quote.getLastPrice();
        if (refPrice == 0) {
            refPrice = price;
        }
        double unit = quote.getTickSize(refPrice) * ticks;
        BigDecimal deBig = new BigDecimal(deposite + "");
        BigDecimal uBig = new BigDecimal(unit + "");
        if (isReduce) {
            if (deBig.doubleValue() >= source.doubleValue()) {
                deBig = deBig.subtract(uBig);
            }
        } else {
            if (source.doubleValue() >= deBig.doubleValue())
                deBig = deBig.add(uBig);
        }
        // Results of 0 or below become "0"; toPlainString after stripTrailingZeros turns 10.50
        // into "10.5" and 10.0 into "10" instead of "1E+1".
        if (deBig.doubleValue() > 0) {
            deBig = deBig.stripTrailingZeros();
            result = deBig.toPlainString();
        } else {
            result = "0";
        }
        return result;
    }

    /**
     * Above 1,000,000 tradable units each +/- press moves 100000; otherwise it moves one lot.
     */
    private long getStep() {
        return maxTradeQuantity > 1000_000 ? 100000 : quote.getLotSize();
    }

    /**
     * Adds the delta, truncates toward zero to a lot multiple, caps at maxTradeQuantity when that
     * is positive and turns negatives into 0. Example with lot 100: "250" plus 100 is 350, cut to
     * 300, and with a max of 200 the result is "200"; "50" minus 100 is -50, which truncates to 0.
     */
    private String clampQuantity(String inputTxt, long quantityOfUnit) {
        long value = CommonUtils.parseLongSafe(inputTxt);
        long ret = value + quantityOfUnit;
        int loSize = quote.getLotSize();
        if (loSize > 0) {
            ret = (ret / loSize) * loSize;
        }

        if (ret >= 0) {
            // 不超過最大量
            long maxLimit = maxTradeQuantity;
            ret = maxLimit > 0 && ret > maxLimit ? maxLimit : ret;
        } else {
            ret = 0;
        }

        return String.valueOf(ret);
    }

    private void updateFastToggle() {
        int icon = fastTradeEnabled ? R.drawable.fast_buy_selected : R.drawable.fast_buy_grey;
        clickButton.setCompoundDrawablesWithIntrinsicBounds(icon, 0, 0, 0);
    }

    /**
     * Cancels the symbol's working orders from a snapshot taken now; with none nothing happens and
     * a single order is cancelled directly on the calling thread.
     */
    private void closeAllPositions() {
        final List<OrderRecord> selected = new ArrayList<>();
        for (OrderRecord order : quote.getUpdater().getOrders().values()) {
            if (order.isWorking()) {
                selected.add(order);
            }
        }
        int size = selected.size();
        if (size > 1) {
            // SC symbols under live trade cancel everything in one batch request; juncId is
            // overwritten per order, so the account of the last working order is sent for the
            // batch.
            if (quote.isSc()
                    && DataManager.getInstance().getStore().isLiveTrade()) {
                List<String> idList = new ArrayList<>();
                String juncId = "";
                for (OrderRecord order : selected) {
                    if (order.isWorking()) {
                        idList.add(order.orderId);
                        juncId = order.account;
                    }
                }
                DataManager.getInstance().getOrderManager().cancelBatchOrders(quote, juncId, idList);
            } else {
                // The cancels run on a background thread with 350 ms between them so the pauses do
                // not block the UI thread; an exception on one order is swallowed and the loop
                // goes on to the next.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        final TradeCenter orderManager = DataManager.getInstance().getOrderManager();
                        for (OrderRecord order : selected) {
                            try {
                                orderManager.cancelOrder(order.toOrderRequest());
                                Thread.sleep(350);
                            } catch (Exception e) {
                            }
                        }
                    }
                }).start();
            }

        } else if (size == 1) {
            DataManager.getInstance().getOrderManager().cancelOrder(selected.get(0).toOrderRequest());
        }

    }

    private String getInputText() {
        return isQuantityMode ? quantityText.getText().toString() : priceText.getText().toString();
    }

    /**
     * Only price mode shows the market or "last" label on this key; quantity mode keeps the
     * "third" label set by setQuantityMode.
     */
    private void updateMarketLabel() {
        int labelRes = marketOrderAllowed ? R.string.order_type_market : R.string.sys_order_type_last;
        if (!isQuantityMode) {
            kbThird.setText(labelRes);
        }
    }

    /**
     * The keypad and the fast-trade toggle swap places, so only one of them is visible at a time.
     */
    private void showKeypad() {
        keyboardContainer.setVisibility(View.VISIBLE);
        hideKeyboardButton.setVisibility(View.VISIBLE);
        clickButton.setVisibility(View.GONE);
    }

    private void hideKeypad() {
        keyboardContainer.setVisibility(View.GONE);
        hideKeyboardButton.setVisibility(View.GONE);
        clickButton.setVisibility(View.VISIBLE);
    }

    /**
     * The callback is bound to the confirm button and the cancel button gets no listener; the
     * popup is created on the application's main activity.
     */
    private void showConfirmAlert(String title, String msg, View.OnClickListener callback) {
        MainActivity activity = ForexApplication.getInstance2().getMainActivity();
        Popup_InfoAlert alert = new Popup_InfoAlert(activity);
        alert.setContent(title, msg, resources.getString(R.string.cancel), resources.getString(R.string.new_confirm));
        alert.setOnClick(null, callback);
    }

    /**
     * lastClickMillis lives in this listener, so the debounce is shared by the buy, sell,
     * close-all and cancel-all buttons.
     */
    private View.OnClickListener tradeClickListener = new View.OnClickListener() {
        long lastClickMillis = 0;

        @Override
        public void onClick(View v) {
            // Eligibility and account are checked before the debounce, so a rejected click does
            // not start a new 300 ms window.
            if (!OrderHelper.checkTradeEligible(quote)) {
                return;
            }
            Account account = DataManager.getInstance().getOrderManager().resolveAccount(quote.getProvider(), quote.getSubMarket());
            if (account == null) {
                return;
            }
            long curMillis = System.currentTimeMillis();
            // Clicks within 300 ms of the last accepted one are dropped: accepted at 1000, a click
            // at 1250 is ignored and one at 1320 goes through.
            if (curMillis - lastClickMillis < 300) {
                return;
            } else {
                lastClickMillis = curMillis;
            }
            int id = v.getId();
            OrderInfo orderInfo = new OrderInfo();
            orderInfo.setSymbol(quote.getSymbolCode()).setAccountNo(account.getAccountId());
            OrderInfo.OrderSide side = OrderInfo.OrderSide.BUY;
            OrderInfo.OrderType type = OrderInfo.OrderType.LIMIT;
            OrderInfo.OrderOperation operation = OrderInfo.OrderOperation.NEW;
            long quantity;
            String trigger = null;
            // Buy and sell read the quantity field and take the price from their own label; with
            // MARKET allowed and selected the price stays null and the order type becomes MARKET.
            if (id == R.id.fast_buy_sell_buy) {
                quantity = CommonUtils
                        .parseLongSafe(quantityText.getText().toString());
                if (marketOrderAllowed && priceType == OrderInfo.ExtraOrderType.MARKET) {
                    type = OrderInfo.OrderType.MARKET;
                } else {
                    trigger = buyPriceText.getText().toString();
                }
            } else if (id == R.id.fast_buy_sell_sell) {
                side = OrderInfo.OrderSide.SELL;
                quantity = CommonUtils
                        .parseLongSafe(quantityText.getText().toString());
                if (marketOrderAllowed && priceType == OrderInfo.ExtraOrderType.MARKET) {
                    type = OrderInfo.OrderType.MARKET;
                } else {
                    trigger = sellPriceText.getText().toString();
                }
            } else if (id == R.id.fast_buy_sell_close_all) {
                orderInfo.setAllowPartial(true);
                PositionManager updater = quote.getUpdater();
                if (!updater.hasQuantity()) {
                    return;
                }
                PositionManager.PositionSide activeSide = updater.getActiveSide();
                quantity = activeSide.getAvailableQuantity();
                OrderInfo.OrderSide orederSide = activeSide.getSide();
                side = orederSide == OrderInfo.OrderSide.BUY ? OrderInfo.OrderSide.SELL : OrderInfo.OrderSide.BUY;
                if (marketOrderAllowed && priceType == OrderInfo.ExtraOrderType.MARKET) {
                    type = OrderInfo.OrderType.MARKET;
                } else {
                    trigger = closePriceText.getText().toString();
                }
            } else if (id == R.id.fast_buy_sell_cancel_all) {
                if (fastTradeEnabled) {
                    closeAllPositions();
                } else {
                    String title = "";
                    String msg = resources.getString(R.string.symbol_detail_fast_cancel_all_msg, quote.getName());

                    showConfirmAlert(title, msg, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            closeAllPositions();
                        }
                    });
                }
                return;
            } else {
                return;
            }
            orderInfo.setSide(side).setPrice(trigger)
                    .setOrderType(type).setOperation(operation).setQuantity(quantity);
            // A sell on a stock is refused with a toast when there is neither a holding nor
            // position quantity; other market kinds skip this check.
            if (side == OrderInfo.OrderSide.SELL) {
                QuoteSymbol symbol = quote;
                if (!symbol.hasHolding() && symbol.getMarketKind() == AppSettings.MarketKind.Stock && !symbol.getUpdater().hasQuantity()) {
                    ToastTask toast = new ToastTask();
                    toast.execute(BaseApplication.getInstance().getResources().getString(R.string.order_book_pos_error_msg));
                    return;
                }
            }
            // Only a SUCCESS result goes on; any other result drops the click without a message.
            if (orderInfo.validate(quantity, orderInfo.getPrice(), 0) == OrderInfo.OrderCheckResult.SUCCESS) {
                if (fastTradeEnabled) {
                    DataManager.getInstance().getOrderManager().enterOrder(orderInfo);
                } else {
                    Popup_Fast_Trade_Confirm popup = new Popup_Fast_Trade_Confirm(context);
                    popup.show(orderInfo, trigger);
                }
            }
        }
    };

    /**
     * Turning fast trade on needs confirmation, turning it off does not; the confirm callback
     * flips the flag, and every change is saved as "true" or "false" text.
     */
    private View.OnClickListener fastToggleListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.fast_buy_sell_click) {
                if (!fastTradeEnabled) {
                    String title = resources.getString(R.string.symbol_detail_fast_option_title);
                    String msg = resources.getString(R.string.symbol_detail_fast_option_msg);
                    showConfirmAlert(title, msg, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            fastTradeEnabled = !fastTradeEnabled;
                            PrefCache.getInstance().putPref("SYMBOL_DETAIL_TRADE_FAST_CLICK", String.valueOf(fastTradeEnabled), PrefConstants.cacheName);
                            updateFastToggle();
                        }
                    });
                } else {
                    fastTradeEnabled = !fastTradeEnabled;
                    PrefCache.getInstance().putPref("SYMBOL_DETAIL_TRADE_FAST_CLICK", String.valueOf(fastTradeEnabled), PrefConstants.cacheName);
                    updateFastToggle();
                }
            }
        }
    };

    /**
     * Starts from the text of whichever field is active, works out a new text for it and writes
     * that back at the end; keys that only switch mode or show or hide the keypad return early.
     */
    private View.OnClickListener keypadListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            String number = "";
            String inputText = getInputText();
            if (id == R.id.fast_buy_sell_kb_1) { //1
                number = "1";
            } else if (id == R.id.fast_buy_sell_kb_2) { //2
                number = "2";
            } else if (id == R.id.fast_buy_sell_kb_3) { //3
                number = "3";
            } else if (id == R.id.fast_buy_sell_kb_4) { //4
                number = "4";
            } else if (id == R.id.fast_buy_sell_kb_5) { //5
                number = "5";
            } else if (id == R.id.fast_buy_sell_kb_6) { //6
                number = "6";
            } else if (id == R.id.fast_buy_sell_kb_7) { //7
                number = "7";
            } else if (id == R.id.fast_buy_sell_kb_8) { //8
                number = "8";
            } else if (id == R.id.fast_buy_sell_kb_9) { //9
                number = "9";
            } else if (id == R.id.fast_buy_sell_kb_0) { //0
                number = "0";
            } else if (id == R.id.fast_buy_sell_kb_00) { //00 or .
                if (isQuantityMode) {
                    number = "00";
                } else {
                    number = ".";
                }
            } else if (id == R.id.fast_buy_sell_kb_back_kb) { //backspace
                if (!TextUtils.isEmpty(inputText)) {
                    try {
                        Double.parseDouble(inputText);
                    } catch (Exception e) {
                        return;
                    }
                    inputText = inputText.substring(0, inputText.length() - 1);
                }
            } else if (id == R.id.fast_buy_sell_kb_hide_kb) { //hide_kb
                hideKeypad();
                return;
            } else if (id == R.id.fast_buy_sell_quantity) { //quantityText
                setQuantityMode(true);
                showKeypad();
                return;
            } else if (id == R.id.fast_buy_sell_price) { //priceText
                setQuantityMode(false);
                showKeypad();
                return;
            } else if (id == R.id.fast_buy_sell_quantity_reduce) { //quantity_reduce
                setQuantityMode(true);
                inputText = getInputText();
                inputText = clampQuantity(inputText, -getStep());
            } else if (id == R.id.fast_buy_sell_quantity_add) { //quantity_add
                setQuantityMode(true);
                inputText = getInputText();
                inputText = clampQuantity(inputText, getStep());
            } else if (id == R.id.fast_buy_sell_price_reduce) { //price_reduce
                setQuantityMode(false);
                inputText = getInputText();
                // When a price type other than LIMIT is active, priceText holds a label rather
                // than a number, so stepping starts from the last or previous close; priceType is
                // set directly here and is not saved.
                if (priceType != OrderInfo.ExtraOrderType.LIMIT) {
                    priceType = OrderInfo.ExtraOrderType.LIMIT;
                    inputText = getSteppedPrice(quote.getLastOrPrevClose(), true);
                } else {
                    inputText = getSteppedPrice(CommonUtils.parseDoubleSafe(inputText), true);
                }
            } else if (id == R.id.fast_buy_sell_price_add) { //price_add
                setQuantityMode(false);
                inputText = getInputText();
                if (priceType != OrderInfo.ExtraOrderType.LIMIT) {
                    priceType = OrderInfo.ExtraOrderType.LIMIT;
                    inputText = getSteppedPrice(quote.getLastOrPrevClose(), false);
                } else {
                    inputText = getSteppedPrice(CommonUtils.parseDoubleSafe(inputText), false);
                }
            } else if (id == R.id.fast_buy_sell_kb_all) { //all
                if (!isQuantityMode) {
                    setPriceType(OrderInfo.ExtraOrderType.Queue);
                    return;
                }
                inputText = roundToLot(inputText, maxTradeQuantity);
            } else if (id == R.id.fast_buy_sell_kb_half) { //half
                if (!isQuantityMode) {
                    setPriceType(OrderInfo.ExtraOrderType.Rival);
                    return;
                }
                // With max 1050 and lot 100: half is 525 cut to 500, a quarter is 262 cut to 200
                // and a third is 350 cut to 300.
                inputText = roundToLot(inputText, maxTradeQuantity >> 1);
            } else if (id == R.id.fast_buy_sell_kb_quarter) { //quarter
                if (!isQuantityMode) {
                    setPriceType(OrderInfo.ExtraOrderType.Over);
                    return;
                }
                inputText = roundToLot(inputText, maxTradeQuantity >> 2);
            } else if (id == R.id.fast_buy_sell_kb_third) { //third
                if (!isQuantityMode) {
                    setPriceType(OrderInfo.ExtraOrderType.MARKET);
                    return;
                }
                inputText = roundToLot(inputText, maxTradeQuantity / 3);
            } else {
                return;
            }

            // If the current text parses, "." is added only when none is present, a lone "0" is
            // replaced by the digit, and other digits are appended: "0" then "5" gives "5", "12"
            // then "00" gives "1200". Text that does not parse, such as an empty field or a label,
            // restarts as the digit or as "0.".
            if (!TextUtils.isEmpty(number)) {
                try {
                    Double.parseDouble(inputText);
                    if (".".equals(number)) {
                        if (!inputText.contains(".")) {
                            inputText = inputText + number;
                        }
                    } else if ("0".equals(inputText)) {
                        inputText = number;
                    } else {
                        inputText = inputText + number;
                    }
                } catch (Exception e) {
                    inputText = ".".equals(number) ? "0." : number;
                }
            }
            // A price edit forces LIMIT without saving it and copies the text to all three price
            // labels, showing "0" for an empty field.
            if (isQuantityMode) {
                quantityText.setFDTText(inputText);
            } else {
                priceText.setFDTText(inputText);
                priceType = OrderInfo.ExtraOrderType.LIMIT;
                inputText = TextUtils.isEmpty(inputText) ? "0" : inputText;
                setPriceTexts(inputText);
            }

        }
    };

    /**
     * Returns early only when the mode is unchanged and has been applied before; otherwise it
     * moves the focus background and relabels the fraction keys and the 00 key.
     */
    private void setQuantityMode(boolean quantity) {
        if (quantity == isQuantityMode && priceModeChanged) {
            return;
        }
        priceModeChanged = true;
        this.isQuantityMode = quantity;
        if (quantity) {
            quantityBg.setBackgroundResource(R.drawable.sys_focus_blue);
            priceBg.setBackgroundResource(0);
            kb00.setText("00");
            kbAll.setText(R.string.symbol_detail_fast_all);
            kbHalf.setText(R.string.symbol_detail_fast_half);
            kbQuarter.setText(R.string.symbol_detail_fast_quarter);
            kbThird.setText(R.string.symbol_detail_fast_third);
        } else {
            quantityBg.setBackgroundResource(0);
            priceBg.setBackgroundResource(R.drawable.sys_focus_blue);
            kb00.setText(".");
            kbAll.setText(R.string.sys_order_type_queue);
            kbHalf.setText(R.string.sys_order_type_rival);
            kbThird.setText(marketOrderAllowed ? R.string.order_type_market : R.string.sys_order_type_last);
            kbQuarter.setText(R.string.sys_order_type_over);
        }
    }

    /**
     * Truncates the amount toward zero to a lot multiple; a negative result returns the original
     * text. While maxTradeQuantity is -1, a lot of 100 gives "0" because -1 / 100 truncates to 0,
     * and a lot of 1 keeps the original text.
     */
    private String roundToLot(String orgin, long value) {
        int loSize = quote.getLotSize();
        if (loSize > 0) {
            value = (value / loSize) * loSize;
        }
        return value >= 0 ? String.valueOf(value) : orgin;
    }

    /**
     * Asks for the maximum buy quantity at the last or previous-close price; the answer arrives in
     * onMaxOrderQty. Nothing is sent while the panel is hidden, no quote is bound or less than a
     * second has passed since the last attempt.
     */
    public void sendLimitPreview() {
        if (container.getVisibility() == View.VISIBLE) {
            long now = System.currentTimeMillis();
            if (quote == null || now - lastRefreshMillis < 1000) {
                return;
            }
            // The timestamp is stamped before the login and account check, so an attempt while
            // logged out still uses up the one-second window.
            lastRefreshMillis = now;
            Account sub = DataManager.getInstance().getOrderManager().getDefaultAccount();
            if (DataManager.getInstance().getStore().isLoggedIn() && sub != null) {
                double lstPrice = quote.getLastOrPrevClose();
                OrderInfo orderInfo = new OrderInfo().setSymbol(quote.getSymbolCode()).setSide(OrderInfo.OrderSide.BUY).setOperation(OrderInfo.OrderOperation.NEW).setOrderType(OrderInfo.OrderType.LIMIT).setPrice(lstPrice + "");
                String accountId = sub.getAccountId();
                ForexApplication.getInstance2().getDataManager().getOrderManager().queryMaxOrderQty(orderInfo, lstPrice, quote.getProvider(), accountId);
            }
        }
    }

    /**
     * Showing the panel starts a max-quantity query right away, subject to the one-second limit.
     */
    public void setPanelVisibility(int visibility) {
        container.setVisibility(visibility);
        sendLimitPreview();
    }

    /**
     * Failed events are ignored, leaving the previous figures on screen; the event is applied to
     * whatever quote is bound at the time.
     */
    public void onMaxOrderQty(Account.MaxOrderQtyEvent mEvt) {
        if (mEvt.success) {
            // 可交易数量
            maxTradeQuantity = Double.valueOf(mEvt.quantity).longValue();
            maxTradeQuantity = quote.clampLimit(OrderInfo.OrderSide.BUY, maxTradeQuantity);
            maxQuantity.setText(String.valueOf(maxTradeQuantity));

            // 可用现金
            AppSettings.Market market = quote.getProvider().getMarket();
            // SC symbols under live trade show buying power, with a different currency symbol for
            // a CNH account; other symbols show available cash with the market's currency string.
            // "%.0f" rounds to whole units, e.g. 1234.56 shows as "1235".
            if (market == AppSettings.Market.SC && DataManager.getInstance().getStore().isLiveTrade()) {
                Account subAcc = DataManager.getInstance().getOrderManager().getDefaultAccount();
                String dollar = "$";
                if (subAcc != null) {
                    if ("CNH".equals(subAcc.getCurrency())) {
                        dollar = "\uffe5";
                    }
                }
                availableCash.setText(dollar + String.format("%.0f", mEvt.buyingPower));
            } else {
                String dollar = market.getDollar(quote.getSubMarket());
                availableCash.setText(dollar + String.format("%.0f", mEvt.available));
            }

        }
    }

    /**
     * Resets per-symbol state and repaints the panel; marketOrderAllowed is worked out before
     * updateMarketLabel and updatePriceLabel because both read it.
     */
    public void bindQuote(QuoteSymbol quote) {
        maxTradeQuantity = -1;
        this.quote = quote;
        priceType = loadPriceType();

        AppSettings.Market market = quote.getProvider().getMarket();
        AppSettings.SubMarket subMarket = quote.getSubMarket();
        boolean isScSHWAccount = DataManager.getInstance().getStore().isLiveTrade();

        // Market orders are disallowed only for SC market symbols outside the US sub-market under
        // live trade; e.g. SC with sub-market US stays allowed, and anything without live trade is
        // allowed.
        marketOrderAllowed = !(market == AppSettings.Market.SC
                && subMarket != AppSettings.SubMarket.US
                && isScSHWAccount);
        updateMarketLabel();
        updatePriceLabel(priceType);

        availableCashTitle.setText(isScSHWAccount && quote.isSc() ?
                R.string.me_account_remaining_purchasing_power :
                R.string.me_available_cash);

        OrderInfo orderInfo = new OrderInfo().setSide(OrderInfo.OrderSide.BUY).setSymbol(quote.getSymbolCode());
        double last = quote.getLastOrPrevClose();
        // With no price yet the panel is bound again on the next quote update; this repeats on
        // each update until the price is non-zero.
        if (last == 0) {
            pendingRefresh = true;
        }
        long defaultQty = quote.getMarketUnit().getOrder().getDefaultQty(orderInfo);

        int lotSize = (int) quote.getLotSize();
        // The default quantity is cut down to a lot multiple, e.g. 250 with lot 100 becomes 200.
        if (lotSize > 1) {
            defaultQty = (defaultQty / lotSize) * lotSize;
        }
        quantityText.setText(defaultQty + "");
        maxQuantity.setText("--");
        availableCash.setText("--");
        // Both state updates end in sendLimitPreview, and the one-second limit lets at most one of
        // those calls send a query.
        updateCloseAllState();
        updateCancelAllState();

        updateFormats();
        updatePositionInfo();
    }

    /**
     * Updates for another QuoteSymbol instance are ignored by reference comparison; a pending
     * rebind runs before the changed fields are applied.
     */
    public void onQuoteUpdate(QuoteSymbol quote, Set<Integer> keys) {
        if (quote == this.quote) {
            if (pendingRefresh) {
                pendingRefresh = false;
                bindQuote(quote);
            }
            for (int key : keys) {
                applyQuoteText(key, quote.getFieldValue(key));
            }
        }
    }

    /**
     * Text that does not parse as a number is dropped without feedback; numeric text becomes a
     * LIMIT price, not saved as the preference, on priceText and all three labels.
     */
    public void setPriceFromInput(String inputText) {
        try {
            Double.parseDouble(inputText);
            priceType = OrderInfo.ExtraOrderType.LIMIT;
            priceText.setFDTText(inputText);
            setPriceTexts(inputText);
        } catch (Exception e) {
        }
    }

    /**
     * Repaints the buy, sell and close labels from the current quote for every price type except
     * LIMIT, which keeps the typed price. symbolBs selects which pair of field keys holds the
     * buy-side and sell-side prices.
     */
    private void updateQuoteLabels() {
        String closeValue = null;
        OrderInfo.ExtraOrderType priceType = this.priceType;
        if (priceType != OrderInfo.ExtraOrderType.LIMIT) {
            boolean symbolBs = quote.isSc() && quote.getIdentityType() != 1;
            int positionBuySideType = symbolBs ? 20101 : 132;
            int positionSellSideType = symbolBs ? 20102 : 133;
            String value = applyQuantityFallback(quote.getDisplayString(31));
            String firstLine;
            String secondLine;
            if (priceType == OrderInfo.ExtraOrderType.MARKET) {
                if (marketOrderAllowed) {
                    buyPriceText.setText(R.string.order_type_market);
                    sellPriceText.setText(R.string.order_type_market);
                    closePriceText.setText(R.string.order_type_market);
                    firstLine = null;
                    secondLine = null;
                } else {
                    firstLine = value;
                    secondLine = value;
                }
            } else if (priceType == OrderInfo.ExtraOrderType.Queue) {
                firstLine = applyQuantityFallback(quote.getDisplayString(positionBuySideType));
                secondLine = applyQuantityFallback(quote.getDisplayString(positionSellSideType));
            } else if (priceType == OrderInfo.ExtraOrderType.Rival) {
                firstLine = applyQuantityFallback(quote.getDisplayString(positionSellSideType));
                secondLine = applyQuantityFallback(quote.getDisplayString(positionBuySideType));
            } else if (priceType == OrderInfo.ExtraOrderType.Over) {
                // Parsed as (isSc and not HK/US) or isFc: those symbols read fields 1149 and 1148,
                // the rest take 10 ticks above and below the field 31 value.
                if (quote.isSc() && !quote.isHkOrUs() || quote.isFc()) {
                    firstLine = applyQuantityFallback(quote.getDisplayString(1149));
                    secondLine = applyQuantityFallback(quote.getDisplayString(1148));
                } else {
                    firstLine = getSteppedPriceBy(CommonUtils.parseDoubleSafe(value), false, 10);
                    secondLine = getSteppedPriceBy(CommonUtils.parseDoubleSafe(value), true, 10);
                }
            } else {
                firstLine = null;
                secondLine = null;
            }
            // The close label shows the price on the opposite side of the dominant position: the
            // sell line for a long, otherwise the buy line. Empty lines never overwrite what a
            // label shows.
            boolean hasPosition = quote.getUpdater().hasQuantity();
            OrderInfo.OrderSide positionSide = quote.getUpdater().getDominantSide();
            if (hasPosition) {
                closeValue = positionSide == OrderInfo.OrderSide.BUY ? secondLine : firstLine;
            }
            if (!TextUtils.isEmpty(firstLine)) {
                buyPriceText.setText(firstLine);
            }

            if (!TextUtils.isEmpty(secondLine)) {
                sellPriceText.setText(secondLine);
            }

            if (!TextUtils.isEmpty(closeValue)) {
                closePriceText.setText(closeValue);
            }
        }

    }

    /**
     * Applies one changed field to the labels, following the same per-type rules as
     * updateQuoteLabels.
     */
    private void applyQuoteText(int key, String value) {
        // targetTextView gets the price; mirrorTextView receives the same price
        TextView targetTextView = null;
        TextView mirrorTextView = null;
        switch (key) {
            // Field 31 feeds both labels only for MARKET when market orders are not allowed; for
            // Over on non-SC or HK/US symbols other than FC it recomputes both labels 10 ticks
            // apart and copies the close price from the side opposite the dominant position, with
            // no target left.
            case 31:
                if (priceType == OrderInfo.ExtraOrderType.MARKET && !marketOrderAllowed) {
                    targetTextView = buyPriceText;
                    mirrorTextView = sellPriceText;
                    break;
                }
                if (priceType == OrderInfo.ExtraOrderType.Over && (!quote.isSc() || quote.isHkOrUs())) {
                    if (quote.isFc()) {
                        break;
                    }
                    value = applyQuantityFallback(value);
                    String buyPrice = getSteppedPriceBy(CommonUtils.parseDoubleSafe(value), false, 10);
                    String sellPrice = getSteppedPriceBy(CommonUtils.parseDoubleSafe(value), true, 10);
                    buyPriceText.setText(buyPrice);
                    sellPriceText.setText(sellPrice);
                    OrderInfo.OrderSide positionSide = quote.getUpdater().getDominantSide();
                    closePriceText.setText((positionSide == OrderInfo.OrderSide.BUY ? sellPriceText : buyPriceText).getText());
                }
                break;
            // Buy-side keys fill the buy label under Queue and the sell label under Rival.
            case 132:
            case 20101:
                if (priceType == OrderInfo.ExtraOrderType.Queue) {
                    targetTextView = buyPriceText;
                } else if (priceType == OrderInfo.ExtraOrderType.Rival) {
                    targetTextView = sellPriceText;
                }
                break;
            // Sell-side keys fill the opposite labels; under Over for non-SC or HK/US symbols
            // other than FC, the buy label gets 10 ticks above this value.
            case 133:
            case 20102:
                if (priceType == OrderInfo.ExtraOrderType.Queue) {
                    targetTextView = sellPriceText;
                } else if (priceType == OrderInfo.ExtraOrderType.Rival) {
                    targetTextView = buyPriceText;
                } else if (priceType == OrderInfo.ExtraOrderType.Over && (!quote.isSc() || quote.isHkOrUs())) {
                    if (quote.isFc()) {
                        break;
                    }
                    value = getSteppedPriceBy(CommonUtils.parseDoubleSafe(applyQuantityFallback(value)), false, 10);
                    targetTextView = buyPriceText;
                }
                break;
            default:
                break;
        }

        // The close label follows only the label that closes the dominant position: the buy label
        // for a short and the sell label for a long.
        if (targetTextView != null) {
            OrderInfo.OrderSide positionSide = quote.getUpdater().getDominantSide();
            TextView closePriceTextView1;
            if (targetTextView == buyPriceText) {
                closePriceTextView1 = positionSide == OrderInfo.OrderSide.SELL ? closePriceText : null;
            } else {
                closePriceTextView1 = positionSide == OrderInfo.OrderSide.BUY ? closePriceText : null;
            }
            // The fallback runs again here, so an empty or "--" value still shows field 31 or "1".
            String price = applyQuantityFallback(value);
            targetTextView.setText(price);
            if (mirrorTextView != null) {
                mirrorTextView.setText(price);
            }
            if (closePriceTextView1 != null) {
                closePriceTextView1.setText(price);
            }
        }

    }

    /**
     * The close-all button, close price and close line show only while the position has quantity;
     * the close price starts as a copy of the label opposite the dominant side.
     */
    public void updateCloseAllState() {
        boolean hasQuantity = quote.getUpdater().hasQuantity();
        closeAllButton.setEnabled(hasQuantity);
        closeAllDesc.setTextColor(CommonUtils.getColorRes(hasQuantity ? R.color.sys_white : R.color.color_B2B2B2));
        if (hasQuantity) {
            closePriceText.setVisibility(View.VISIBLE);
            closeLine.setVisibility(View.VISIBLE);
            TextView butPri = quote.getUpdater().getDominantSide() == OrderInfo.OrderSide.BUY ? sellPriceText : buyPriceText;
            closePriceText.setText(butPri.getText());
        } else {
            closePriceText.setVisibility(View.GONE);
            closeLine.setVisibility(View.GONE);
        }
        sendLimitPreview();
    }

    /**
     * Counts working orders to enable the button and add a count suffix, e.g. three working orders
     * show the label followed by "(3)".
     */
    public void updateCancelAllState() {
        int count = 0;
        for (OrderRecord order : quote.getUpdater().getOrders().values()) {
            if (order.isWorking()) {
                ++count;
            }
        }

        if (count > 0) {
            cancelAllButton.setEnabled(true);
            cancelAllDesc.setTextColor(CommonUtils.getColorRes(R.color.sys_white));
        } else {
            cancelAllButton.setEnabled(false);
            cancelAllDesc.setTextColor(CommonUtils.getColorRes(R.color.color_B2B2B2));
        }

        String cancelTxt = resources.getString(R.string.symbol_detail_fast_cancel_all);
        if (count > 0) {
            cancelTxt += "(" + count + ")";
        }
        cancelAllDesc.setText(cancelTxt);

        sendLimitPreview();
    }

    /**
     * Forex, stock and futures symbols each pick their own formats for position, average price and
     * P/L; other market kinds keep NONE for all three.
     */
    public void updateFormats() {
        FDTTextView.FORMAT posFormat = FDTTextView.FORMAT.NONE;
        FDTTextView.FORMAT avgFormat = FDTTextView.FORMAT.NONE;
        FDTTextView.FORMAT plFormat = FDTTextView.FORMAT.NONE;
        AppSettings.MarketKind mk = quote.getMarketKind();
        switch (mk) {
            case Forex:
                posFormat = FDTTextView.FORMAT.LONGVALUE;
                avgFormat = FDTTextView.FORMAT.FOREXPRICE;
                plFormat = FDTTextView.FORMAT.LONGVALUE;
                break;
            case Stock:
                posFormat = FDTTextView.FORMAT.VOLUMEVALUE;
                avgFormat = FDTTextView.FORMAT.NONE;
                plFormat = FDTTextView.FORMAT.NONE;
                break;
            case Futures:
                posFormat = FDTTextView.FORMAT.VOLUMEVALUE;
                avgFormat = FDTTextView.FORMAT.NONE;
                plFormat = FDTTextView.FORMAT.LONGVALUE;
                break;
            default:
                break;
        }

        posAvg.setFormat(posFormat);
        avgPrice.setFormat(avgFormat);
        unrealizePl.setFormat(plFormat);
    }

    /**
     * Position details show only while the position can be closed; the total profit decides the
     * colour of both P/L and average price, and the dominant side decides the position colour.
     * Otherwise all fields show "--" in grey.
     */
    public void updatePositionInfo() {
        PositionManager updater = quote.getUpdater();
        if (updater.canClose()) {
            posSide.setText(updater.getDominantSide() == OrderInfo.OrderSide.BUY ?
                    R.string.pos_long : R.string.pos_short);
            avgPrice.setFDTText(updater.getPriceText());
            posAvg.setFDTText(updater.getSignedQuantityText());
            unrealizePl.setFDTText(updater.getProfitText());
            int plColor = CommonUtils.getPriceColor(updater.getTotalProfit());
            unrealizePl.setTextColor(plColor);
            avgPrice.setTextColor(plColor);
            int posAvgColor = updater.getDominantSide().getColorFromPositionBSSide();
            posAvg.setTextColor(posAvgColor);

        } else {
            posSide.setText("--");
            avgPrice.setText("--");
            posAvg.setText("--");
            unrealizePl.setText("--");
            int posAvgColor = CommonUtils.getColorRes(R.color.color_FF999999);
            unrealizePl.setTextColor(posAvgColor);
            avgPrice.setTextColor(posAvgColor);
            posAvg.setTextColor(posAvgColor);

        }
    }

}
