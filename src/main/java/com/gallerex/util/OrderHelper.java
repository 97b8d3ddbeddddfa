/*
 * Static helpers that take a quote symbol from a buy or sell action through login and account
 * checks to an order popup, and report order results back to the user. Entry points such as
 * buyAtMarket, sellAtMarket, placeRivalOrder and the limit helpers build an OrderInfo, set its
 * symbol, type, side and price through prepareOrder and fillOrderPrice, then pass it to
 * showOrderChecked. That method gates on checkTradeEligible, which chains checkTradeAllowed (app
 * and market login, settlement notice) and checkVendorSession (broker login redirect), and only
 * then picks a confirm, quick or full popup by market kind and live-trade mode. Much of the
 * branching reads global state from DataManager and ForexApplication: live trade, trader mode,
 * demo mode, login state and per-market accounts. Results go through showOrderMessage, which moves
 * work onto the UI thread before choosing a head toast, plain toast or alert.
 */
package com.gallerex.util;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;

import com.gallerex.alert.ToastTask;
import com.gallerex.app.BaseApplication;
import com.gallerex.common.AppSettings;
import com.gallerex.common.AppSettings.Market;
import com.gallerex.common.AppSettings.MarketKind;
import com.gallerex.common.AppSettings.SubMarket;
import com.gallerex.common.CommonUtils.StringChecks;
import com.gallerex.common.dialog.PopupDialog;
import com.gallerex.common.dialog.PopupDialog.DismissListener;
import com.gallerex.common.log.LogUtils;
import com.gallerex.common.preference.PrefCache;
import com.gallerex.common.deeplink.ViewManager;
import com.gallerex.core.manager.connect.ConnectManager;
import com.gallerex.core.manager.data.DataManager;
import com.gallerex.core.manager.data.account.Account;
import com.gallerex.core.manager.data.account.SettlementInfo;
import com.gallerex.core.manager.data.login.LoginCenter;
import com.gallerex.core.manager.data.login.LoginCenter.LoginState;
import com.gallerex.core.manager.data.order.BrokerLoginManager;
import com.gallerex.core.manager.data.order.BrokerLoginManager.BrokerBinding;
import com.gallerex.core.manager.data.order.OrderInfo;
import com.gallerex.core.manager.data.order.OrderInfo.OrderAction;
import com.gallerex.core.manager.data.order.OrderInfo.OrderOperation;
import com.gallerex.core.manager.data.order.OrderInfo.OrderSide;
import com.gallerex.core.manager.data.order.OrderInfo.OrderStatus;
import com.gallerex.core.manager.data.order.OrderInfo.OrderStrategy;
import com.gallerex.core.manager.data.order.OrderInfo.OrderType;
import com.gallerex.core.manager.data.order.OrderRecord;
import com.gallerex.core.manager.data.order.PositionManager.PositionSide;
import com.gallerex.core.manager.data.order.ScTraderManager;
import com.gallerex.core.manager.data.quote.MarketQuotes;
import com.gallerex.core.manager.data.quote.QuoteSymbol;
import com.gallerex.core.manager.data.social.manager.BrokerManager;
import com.gallerex.core.manager.resource.ResourceCache;
import com.gallerex.forex.ForexApplication;
import com.gallerex.forex.R;
import com.gallerex.fragments.BaseFragment;
import com.gallerex.fragments.Fragment_Vendor_Bind;
import com.gallerex.fragments.Fragment_Vendor_Login;
import com.gallerex.fragments.Fragment_multiBroker;
import com.gallerex.popup.Popup_Alert;
import com.gallerex.popup.Popup_Order;
import com.gallerex.popup.Popup_Order_Confirm_Future;
import com.gallerex.popup.Popup_Order_Future_Pwd;
import com.gallerex.popup.Popup_Order_Kind_Future;
import com.gallerex.popup.Popup_Order_Kind_Stock;
import com.gallerex.popup.Popup_Order_Quick;
import com.gallerex.popup.Popup_Order_Quick.Order_Quick_Delegate;
import com.gallerex.popup.Popup_Order_Quick_Kind_Future;
import com.gallerex.popup.Popup_Order_Quick_Kind_Stock;
import com.gallerex.popup.Popup_Order_Status;
import com.gallerex.popup.Popup_Order_Status_Kind_Future;
import com.gallerex.popup.Popup_Order_Status_Kind_Stock;
import com.gallerex.web.manager.data.BrokerItem;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds only static methods and no fields, so every call reads the current global state instead of
 * anything cached here.
 */
public class OrderHelper { 

    /**
     * Chooses the full order popup subclass by the instrument's market kind: Stock and Futures get
     * their own kinds, and any other kind falls back to the base Popup_Order. isEnterOrder is
     * passed through unchanged to the popup.
     */
    protected static Popup_Order createOrderPopup(BaseFragment parent, OrderInfo orderInfo, boolean isEnterOrder) {
        Popup_Order popup;
        QuoteSymbol quote = orderInfo.getInstrument();
        if (quote.getMarketKind() == MarketKind.Stock) {
            popup = new Popup_Order_Kind_Stock(parent, orderInfo, isEnterOrder);
        } else if (quote.getMarketKind() == MarketKind.Futures) {
            popup = new Popup_Order_Kind_Future(parent, orderInfo, isEnterOrder);
        } else {
            popup = new Popup_Order(parent, orderInfo, isEnterOrder);
        }
        return popup;
    }

    /**
     * Same market-kind dispatch as createOrderPopup, but for the status popup of an existing
     * OrderRecord; the kind is read from the quote argument, not from the order.
     */
    protected static Popup_Order_Status createOrderStatusPopup(BaseFragment parent, QuoteSymbol quote, OrderRecord order) {
        Popup_Order_Status popup;
        if (quote.getMarketKind() == MarketKind.Stock) {
            popup = new Popup_Order_Status_Kind_Stock(parent, order);
        } else if (quote.getMarketKind() == MarketKind.Futures) {
            popup = new Popup_Order_Status_Kind_Future(parent, order);
        } else {
            popup = new Popup_Order_Status(parent, order);
        }
        return popup;
    }

    /**
     * MARKET and Compete orders have no fixed price, so they show the localized market label; any
     * other type prints the raw price field, for example 12.5 becomes "12.5".
     */
    private static String priceText(OrderRecord order) {
        String price;
        if (order.orderType == OrderType.MARKET || order.orderType == OrderType.Compete) {
            price = ForexApplication.getInstance2().getResources().getString(R.string.order_type_market);
        } else {
            price = String.valueOf(order.price);
        }
        return price;
    }

    /**
     * fieldID selects which quote field supplies the price; callers pass getBuyActionCode or
     * getSellActionCode.
     */
    public static String formatPrice(QuoteSymbol quote, int fieldID, OrderSide side) {
        String priceStr;
        try {
            // A field value that is empty or "--" is replaced by the quote's price for the given
            // side before rounding.
            String price = quote.getFieldValue(fieldID);
            if (TextUtils.isEmpty(price) || price.equals("--")) {
                price = String.valueOf(quote.getPriceForSide(side));
            }
            // The parse result is thrown away; it only makes a non-numeric value such as "abc"
            // throw, so the catch below rounds field 31 instead. Example: "--" falls back to the
            // side price, for example 1.2345, which parses and is rounded by roundPriceText.
            Double.parseDouble(price);
            priceStr = quote.roundPriceText(price, side);
        } catch (Exception e) {
            // This fallback runs outside the try, so anything it throws reaches the caller;
            // buyAtMarket, sellAtMarket and placeRivalOrder catch such exceptions around
            // fillOrderPrice and abort.
            priceStr = quote.roundPriceText(quote.getFieldValue(31), side);
        }
        return priceStr;
    }

    /**
     * Builds a relative path with the code appended as-is, without URL encoding; "HK" yields
     * "/jsocial/waitingList?target_market=HK", and a null code appends the text null.
     */
    public static String waitingListPath(String bdCode) {
        StringBuilder builder = new StringBuilder();

        builder.append("/jsocial/waitingList");
        builder.append("?");
        builder.append("target_market=");
        builder.append(bdCode);

        return builder.toString();
    }

    /**
     * Opens the vendor bind screen with no user ID (showVendorBind skips an empty ID) and with
     * account-number filling turned on.
     */
    public static void showVendorLoginDefault() {
        showVendorBind("", true);
    }

    /**
     * Can be called from any thread. Off the main looper, the result UI is posted to the main
     * activity's UI thread; if there is no main activity at that moment, the message is dropped
     * and nothing is shown.
     */
    public static void showOrderMessage(final OrderRecord order, final String errMsg, final boolean isSuccess) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            Activity activity = ForexApplication.getInstance2().getMainActivity();
            if (activity != null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showOrderResult(order, errMsg, isSuccess);
                    }
                });
            }
        } else {
            showOrderResult(order, errMsg, isSuccess);
        }
    }

    /**
     * Sets symbol, order type and NEW operation on an order that is still empty. Only an SC non-US
     * quote in trader mode that already has an account for its provider becomes LIMIT; every other
     * case, including that quote with no account, becomes MARKET.
     */
    public static void prepareOrder(QuoteSymbol symbol, OrderInfo order) {
        if (OrderHelper.isScStockQuote(symbol)) {
            Account account = DataManager.getInstance().getOrderManager().getAccountOf(symbol.getProvider());
            if (account == null) {
                order.setSymbol(symbol.getSymbolCode()).setOrderType(OrderType.MARKET).setOperation(OrderOperation.NEW);
            } else {
                order.setSymbol(symbol.getSymbolCode()).setOrderType(OrderType.LIMIT).setOperation(OrderOperation.NEW);
            }
        } else {
            order.setSymbol(symbol.getSymbolCode()).setOrderType(OrderType.MARKET).setOperation(OrderOperation.NEW);
        }
    }

    /**
     * A null parent shows nothing. Both branches pass showConfirm true, and in that path
     * showOrderChecked never attaches the dismiss listener, so the listener only matters through
     * the other entry points.
     */
    public static void showOrder(BaseFragment parent, DismissListener dismissListener, OrderInfo order, boolean isEnter) {
        if (parent != null) {
            if (dismissListener == null)
                showOrderPopup(parent, order, isEnter, true);
            else
                showOrderChecked(parent, order, isEnter, true, dismissListener);
        }
    }

    public static void showOrderPopup(BaseFragment parent, OrderInfo order, boolean isEnterOrder, boolean showConfirm) {
        showOrderChecked(parent, order, isEnterOrder, showConfirm, null);
    }

    /**
     * Main gate before any order UI. Nothing is shown unless checkTradeEligible passes; that check
     * can itself open a login view, settlement view or toast.
     */
    public static void showOrderChecked(BaseFragment parent, OrderInfo order, boolean isEnterOrder, boolean showConfirm,
            DismissListener dismissListener) {
        QuoteSymbol symbol = order.getInstrument();
        if (checkTradeEligible(order.getInstrument())) {
            MarketQuotes marketQuotes = symbol.getProvider();
            // The resolved account number is copied onto the order; with no account the order
            // keeps whatever account number it already had.
            Account account = ForexApplication.getInstance2().getDataManager().getOrderManager().resolveAccount(marketQuotes, symbol.getSubMarket());
            if (null != account) {
                order.setAccountNo(account.getAccountId());
            }

            boolean isScTrade = DataManager.getInstance().getStore().isLiveTrade();
            // In live trade, a vendor-session redirect (true) stops here, because
            // checkVendorAccess has already opened its own login UI.
            if (!isScTrade || !checkVendorSession(marketQuotes.getMarketCode())) {
                if (showConfirm) {
                    // Live trade shows the futures confirm popup for Futures and the quick popup
                    // for Stock; any other market kind shows nothing. Outside live trade every
                    // kind gets the quick popup.
                    if (isScTrade) {
                        QuoteSymbol quote = order.getInstrument();
                        if (quote.getMarketKind() == MarketKind.Futures) {
                            new Popup_Order_Confirm_Future(parent.getActivity()).show(order, isEnterOrder, true);
                        } else if (quote.getMarketKind() == MarketKind.Stock) {
                            createQuickOrderPopup(parent, order, isEnterOrder).show();
                        }
                    } else {
                        createQuickOrderPopup(parent, order, isEnterOrder).show();
                    }
                } else {
                    // The full ticket is the only branch that takes the dismiss listener, so the
                    // caller learns when it closes.
                    Popup_Order popup = createOrderPopup(parent, order, isEnterOrder);
                    popup.setOnDismissListener(dismissListener);
                    popup.show();
                }
            }
        }
    }

    /**
     * The side must be set before fillOrderPrice, because the price is chosen by side.
     */
    public static void buyAtMarket(BaseFragment parent, QuoteSymbol symbol, DismissListener dismissListener) {
        OrderInfo order = new OrderInfo();
        prepareOrder(symbol, order);
        order.setSide(OrderSide.BUY);
        // Copies the OrderInfo's own order quantity into its quantity field.
        order.setQuantity(order.getOrderQty());
        order.setStrategy(OrderStrategy.SDMA);

        // Reads the SELL position side for a buy and stores its today-available value in both the
        // fee and tax fields.
        PositionSide ask = symbol.getUpdater().getPositionSide(OrderSide.SELL);
        order.setFee(ask.getTodayAvailable()).setTax(ask.getTodayAvailable());

        // A pricing failure only prints the stack trace and returns, so no popup appears.
        try {
            fillOrderPrice(symbol, order);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        showOrder(parent, dismissListener, order, false);
    }

    /**
     * Shares checkTradeEligible with order entry, so a status popup also waits on login,
     * settlement and account checks.
     */
    public static void showOrderStatus(BaseFragment parent, QuoteSymbol quote, OrderRecord order, DismissListener dismissListener) {
        if (checkTradeEligible(quote)) {
            Popup_Order_Status popup = createOrderStatusPopup(parent, quote, order);
            popup.setOnDismissListener(dismissListener);
            popup.show();
        }
    }

    /**
     * The user-ID key is added only when the ID is non-empty. Fragment_Vendor_Bind.show receives
     * the bundle.
     */
    public static void showVendorBind(String vendorUserID, boolean isFillAccountNo) {
        Bundle args = new Bundle();
        args.putBoolean("sc_vendor_login", true);
        args.putBoolean("key_sc_vendor_login_fill_account\u00a8", isFillAccountNo);
        if (!TextUtils.isEmpty(vendorUserID)) {
            args.putString("key_sc_vendor_user_id", vendorUserID);
        }
        Fragment_Vendor_Bind.show(args);
    }

    /**
     * Returns true only when the app and this market are both logged in and no blocking notice is
     * shown. If popupToDismiss is not null and is showing, it is closed before the settlement view
     * opens.
     */
    public static boolean checkTradeAllowed(MarketQuotes marketQuotes, PopupDialog popupToDismiss) {
        boolean result = false;
        if (ForexApplication.getInstance2().getDataManager().getStore().getLoginState() == LoginState.LOGIN_OK
                && ForexApplication.getInstance2().getConnectManager().isMarketLoggedIn(marketQuotes)) {
            boolean isScTrade = DataManager.getInstance().getStore().isLiveTrade();
            // Live trade on an FX or FC market shows a not-tradable message and returns false.
            if (isScTrade && (Market.FX == marketQuotes.getMarket() || Market.FC == marketQuotes.getMarket())) {
                ForexApplication application = ForexApplication.getInstance2();
                application.getMainActivity().showMessage(application.getString(R.string.trade_not_tip_title),
                        application.getString(R.string.trade_not_tip_desp), Gravity.CENTER);
            } else {
                if (isScTrade) {
                    Account account = DataManager.getInstance().getOrderManager().getAccountOf(marketQuotes);
                    if (account != null) {
                        SettlementInfo settlementInfo = account.getSettlementInfo();
                        // An account with settlement info opens view 80007 carrying that info and
                        // returns false; the user has to deal with it before trading.
                        if (settlementInfo != null) {
                            if (popupToDismiss != null && popupToDismiss.isShowing()) {
                                popupToDismiss.dismiss();
                            }
                            Bundle args = new Bundle();
                            args.putParcelable("SETTLEMENTINFO", settlementInfo);
                            ForexApplication.getInstance2().getNetworkManager()
                                    .showView(80007, args, false);
                        } else {
                            result = true;
                        }
                    } else {
                        result = true;
                    }
                } else {
                    result = true;
                }
            }
        } else if (ForexApplication.getInstance2().getDataManager().getStore().isLoginInProgress()
                || ForexApplication.getInstance2().getConnectManager().isMarketLoggingIn(marketQuotes)) {
            new ToastTask().execute(BaseApplication.getInstance().getResources().getString(R.string.login_msg));
        } else {
            BaseApplication.getInstance().getNetworkManager().showView(70001, null, false);
        }
        return result;
    }

    /**
     * Adds two checks on top of checkTradeAllowed: in live trade no vendor-session redirect may
     * occur, and an account must resolve for the provider and sub-market. A missing account shows
     * the login toast and returns false.
     */
    public static boolean checkTradeEligible(QuoteSymbol quote) {
        boolean result = false;
        boolean login = checkTradeAllowed(quote.getProvider(), null);
        if (login) {
            boolean isScTrade = DataManager.getInstance().getStore().isLiveTrade();
            if (isScTrade && checkVendorSession(quote.getProvider().getMarketCode())) {
                return result;
            }
            Account account = ForexApplication.getInstance2().getDataManager().getOrderManager()
                    .resolveAccount(quote.getProvider(), quote.getSubMarket());
            if (account == null) {
                new ToastTask().execute(BaseApplication.getInstance().getResources().getString(R.string.login_msg));
            } else {
                result = true;
            }
        }
        return result;
    }

    /**
     * Returns true when it has taken over the flow by opening a login or password UI, and callers
     * then stop. isVendorSwitchEnabled returns false here, so the call always takes the
     * trader-mode branch further down.
     */
    public static boolean checkVendorAccess(String vendorLabel, PopupDialog popupToDismiss) {
        boolean match = false;
        if (isVendorSwitchEnabled(vendorLabel)) {
            BrokerLoginManager loginState = DataManager.getInstance().getOrderManager().getMarketState(vendorLabel);
            boolean canAutoLogin = loginState.canAutoLogin();
            // Without auto-login, the broker chooser opens when there is no current vendor binding
            // or its broker id is not found; otherwise the vendor login opens, titled with the
            // broker name. Both open through view 87113.
            if (!canAutoLogin) {
                ViewManager networkManager = ForexApplication.getInstance2().getNetworkManager();
                BrokerBinding brokerBinding = loadCurrentVendor();
                Bundle arguments = new Bundle();
                if (brokerBinding == null) {
                    arguments.putString("fragment_container_class", Fragment_multiBroker.class.getSimpleName());
                    arguments.putString("fragment_container_title", "选择券商");
                } else {
                    BrokerItem broker = BrokerManager.findBroker(brokerBinding.brokerId);
                    if (broker == null) {
                        arguments.putString("fragment_container_class", Fragment_multiBroker.class.getSimpleName());
                        arguments.putString("fragment_container_title", "选择券商");
                    } else {
                        arguments.putString("fragment_container_class", Fragment_Vendor_Login.class.getSimpleName());
                        arguments.putString("fragment_container_title", broker.getBrokername());
                    }
                }
                networkManager.showView(87113, arguments, false);

                if (popupToDismiss != null && popupToDismiss.isShowing()) {
                    popupToDismiss.dismiss();
                }
                match = true;
            } else {
                // Auto-login is possible but the session needs re-entry, so the password popup
                // opens and the caller is stopped.
                if (loginState.needsRelogin()) {
                    new Popup_Order_Future_Pwd(BaseApplication.getInstance().getCurrentActivity()).show();
                    match = true;
                }
            }
        } else {
            // Only trader mode and the SC label qualify. Missing saved credentials and a needed
            // re-login both open the default vendor login and return true.
            if (DataManager.getInstance().getStore().isTraderMode()) {
                if (AppSettings.Market.SC.name().equals(vendorLabel)) {
                    if (!ScTraderManager.hasSavedCredentials()) {
                        match = true;
                        Bundle arguments = new Bundle();
                        showVendorLoginDefault();

                    } else if (ScTraderManager.needsRelogin()) {
                        match = true;
                        showVendorLoginDefault();
                        LogUtils.debug("SCVendorManager", "clear password in trader helper clear");
                    }
                }
            }
        }
        return match;
    }

    /**
     * Constant false; it selects the trader-mode path in checkVendorAccess.
     */
    private static boolean isVendorSwitchEnabled(String vendorLabel) {
        return false;
    }

    /**
     * Builds the quick-entry popup and supplies a delegate for its layout, hint and unit labels,
     * which differ by market kind and quick flags.
     */
    private static Popup_Order_Quick createQuickOrderPopup(BaseFragment parent, OrderInfo order, boolean isEnterOrder) {
        Popup_Order_Quick popup;
        QuoteSymbol quote = order.getInstrument();
        if (quote.getMarketKind() == MarketKind.Stock) {
            SubMarket subM = quote.getSubMarket();

            Account account = ForexApplication.getInstance2().getDataManager().getOrderManager()
                    .resolveAccount(quote.getProvider(), quote.getSubMarket());

            // The condition groups as trader mode AND (HK with the HK quick flag 1, or US with the
            // US flag 1, or None with the None flag 1). It reads accountConfig from the account
            // resolved here for the provider and sub-market.
            if (DataManager.getInstance().getStore().isTraderMode() && (subM == SubMarket.HK
                    && account.accountConfig.getHkQuickFlag() == 1 || (subM == SubMarket.US
                    && account.accountConfig.getUsQuickFlag() == 1) || (subM == SubMarket.None && account.accountConfig.getNoneQuickFlag() == 1))) {
                popup = new Popup_Order_Quick(parent, order, isEnterOrder, new Order_Quick_Delegate() {

                    @Override
                    public int getViewResId() {
                        return R.layout.order_quick_new;
                    }

                    @Override
                    public String hintText() {
                        return "";
                    }

                    @Override
                    public boolean showHint() {
                        return true;
                    }

                    // Resolves the symbol again by the order's symbol code and shows its lot size.
                    // For lot size 100 the label joins the trade-unit title, "100", the share
                    // unit, "/" and the hand unit.
                    @Override
                    public String tradeUnit() {
                        QuoteSymbol symbol = ForexApplication.getInstance2().getDataManager().getQuoteManager()
                                .getSymbol(order.getSymbol());
                        int lotSize = symbol.getLotSize();
                        return BaseApplication.getInstance().getString(R.string.popup_order_quick_trade_unit_title) + lotSize
                                + BaseApplication.getInstance().getString(R.string.stock_unit) + "/"
                                + BaseApplication.getInstance().getString(R.string.stock_hand_unit);
                    }

                    @Override
                    public String quantityUnit() {
                        return BaseApplication.getInstance().getString(R.string.stock_hand_unit);
                    }

                });
            } else {
                // Stock without a matching quick flag or outside trader mode: the trade-unit label
                // is empty and quantity is counted in shares, not hands.
                popup = new Popup_Order_Quick_Kind_Stock(parent, order, isEnterOrder, new Order_Quick_Delegate() {

                    @Override
                    public int getViewResId() {
                        return R.layout.order_quick_new;
                    }

                    @Override
                    public String hintText() {
                        return "";
                    }

                    @Override
                    public boolean showHint() {
                        return true;
                    }

                    @Override
                    public String tradeUnit() {
                        return "";
                    }

                    @Override
                    public String quantityUnit() {
                        return BaseApplication.getInstance().getString(R.string.stock_unit);
                    }

                });
            }
        } else if (quote.getMarketKind() == MarketKind.Futures) {
            // For futures the trade unit comes from the symbol's own trade-unit text, and quantity
            // is counted in the futures unit.
            popup = new Popup_Order_Quick_Kind_Future(parent, order, isEnterOrder, new Order_Quick_Delegate() {

                @Override
                public int getViewResId() {
                    return R.layout.order_quick_new;
                }

                @Override
                public String hintText() {
                    return "";
                }

                @Override
                public boolean showHint() {
                    return true;
                }

                @Override
                public String tradeUnit() {
                    QuoteSymbol symbol = ForexApplication.getInstance2().getDataManager().getQuoteManager()
                            .getSymbol(order.getSymbol());
                    return BaseApplication.getInstance().getString(R.string.popup_order_quick_trade_unit_title) + symbol.getTradeUnit();
                }

                @Override
                public String quantityUnit() {
                    return BaseApplication.getInstance().getString(R.string.future_unit);
                }

            });
        } else {
            // Other market kinds get the base quick popup with no delegate.
            popup = new Popup_Order_Quick(parent, order, isEnterOrder, null);
        }
        return popup;
    }

    /**
     * Reads a JSON array of bindings from the account preference, using the key for the current
     * trade mode. A null or empty string and an empty array both return null.
     */
    public static ArrayList<BrokerBinding> loadBrokerBindings() {
        ArrayList<BrokerBinding> resultList = null;
        try {
            String bindStr = PrefCache.getInstance().getAccountPref(ConnectManager.TradeMode.getTradeMode().getTradeModeKey("KEY_BROKER_BIND_INFO"));
            if (!StringChecks.isNullOrEmpty(bindStr)) {
                JSONArray holder = new JSONArray(bindStr);
                if (holder.length() > 0) {
                    resultList = new ArrayList<BrokerBinding>();
                    for (int i = 0; i < holder.length(); ++i) {
                        JSONObject info = holder.getJSONObject(i);
                        resultList.add(new BrokerBinding(info));
                    }
                } else {
                    resultList = null;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return resultList;
    }

    /**
     * The explicit vendor type and account preferences win when both are non-empty; otherwise the
     * first stored broker binding is used, and null when there is none.
     */
    public static BrokerBinding loadCurrentVendor() {
        BrokerBinding info;
        String type = PrefCache.getInstance().getAccountPref(ConnectManager.TradeMode.getTradeMode().getTradeModeKey("key_vendor_type"));
        String account = PrefCache.getInstance().getAccountPref(ConnectManager.TradeMode.getTradeMode().getTradeModeKey("key_vendor_account"));
        if (!StringChecks.isNullOrEmpty(type) && !StringChecks.isNullOrEmpty(account)) {
            info = new BrokerBinding(account, "", type);
        } else {
            ArrayList<BrokerBinding> list = loadBrokerBindings();
            if (list == null || list.size() == 0) {
                info = null;
            } else {
                info = list.get(0);
            }
        }
        return info;
    }

    /**
     * Takes the rival side of the position's dominant side and the total available quantity, and
     * allows partial fills. Side and quantity are set before fillOrderPrice, which reads the side.
     */
    public static void placeRivalOrder(BaseFragment parent, QuoteSymbol quote, DismissListener dismissListener) {
        OrderInfo order = new OrderInfo();
        prepareOrder(quote, order);

        order.setAllowPartial(true);
        order.setSide(quote.getUpdater().getDominantSide().getRivalBSSide());
        order.setQuantity(quote.getUpdater().getTotalAvailable());

        try {
            fillOrderPrice(quote, order);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        // parent is checked here and again in showOrder; when it is null the order is built and
        // priced but never shown.
        if ((parent) != null) {
            showOrder(parent, dismissListener, order, true);
        }
    }

    /**
     * FC is always open; SC needs trader or demo mode; FX needs demo mode; any other market
     * returns false.
     */
    public static boolean checkTradeOpenForMarket(String marketCode) {
        Market market = AppSettings.Market.getAppMarket(marketCode);
        LoginCenter store = DataManager.getInstance().getStore();

        switch (market) {
        case FC:
            return true;
        case SC:
            if (store.isTraderMode() || store.isDemoMode()) {
                return true;
            }
            break;
        case FX:
            if (store.isDemoMode()) {
                return true;
            }
            break;
        default:
            return false;
        }
        return false;
    }

    /**
     * FC qualifies only when the server mode is live, FT always does, and SC only for Stock
     * quotes. The SC case has no break and falls into default, which only breaks.
     */
    public static boolean isTradeableProduct(QuoteSymbol quote) {
        boolean result = false;
        switch (quote.getProvider().getMarket()) {
        case FC:
            if (AppSettings.ServerMode.isLive())
                result = true;
            break;
        case FT:
            result = true;
            break;
        case SC:
            if (quote.getMarketKind() == AppSettings.MarketKind.Stock)
                result = true;
        default:
            break;
        }
        return result;
    }

    /**
     * The returned number is used as the fieldID for formatPrice: 20102 for tradeable products,
     * 133 otherwise.
     */
    protected static int getBuyActionCode(QuoteSymbol quote) {
        return isTradeableProduct(quote) ? 20102 : 133;
    }

    /**
     * Sell counterpart of getBuyActionCode: field 20101 for tradeable products, 132 otherwise.
     */
    protected static int getSellActionCode(QuoteSymbol quote) {
        return isTradeableProduct(quote) ? 20101 : 132;
    }

    /**
     * Sets the order price from the quote, choosing the field by mode, market and side; the side
     * must already be set.
     */
    public static void fillOrderPrice(QuoteSymbol symbol, OrderInfo order) {
        String priceTxt = "0";
        OrderSide side = order.getSide();

        // In trader mode, SC non-US quotes take side-specific fields, and any other quote takes
        // field 31.
        if (DataManager.getInstance().getStore().isTraderMode()) {

            if (requiresVendorLogin(symbol)) {

                Account account = DataManager.getInstance().getOrderManager().getAccountOf(symbol.getProvider());
                // With no account for the provider, the order's price is left unchanged.
                if (null != account) {
                    // Sub-market None with the None quick flag 1 uses display strings 1149 for BUY
                    // and 1148 otherwise; any other case goes through formatPrice with the buy or
                    // sell field. Every non-BUY side takes the sell field.
                    if (symbol.getSubMarket() == SubMarket.None && account.accountConfig.getNoneQuickFlag() == 1) {
                        if (side == OrderSide.BUY) {

                            priceTxt = symbol.getDisplayString(1149);
                            order.setPrice(priceTxt);
                        } else {
                            priceTxt = symbol.getDisplayString(1148);
                            order.setPrice(priceTxt);
                        }
                    } else {
                        if (side == OrderSide.BUY) {
                            priceTxt = formatPrice(symbol, getBuyActionCode(symbol), side);
                            order.setPrice(priceTxt);
                        } else {
                            priceTxt = formatPrice(symbol, getSellActionCode(symbol), side);
                            order.setPrice(priceTxt);
                        }
                    }
                }
            } else {
                priceTxt = symbol.getFieldValue(31);
                order.setPrice(priceTxt);
            }
        } else {
            priceTxt = symbol.getFieldValue(31);
            order.setPrice(priceTxt);
        }

    }

    /**
     * Mirror of buyAtMarket: the SELL side is priced from the BUY position side, whose
     * today-available value fills both fee and tax.
     */
    public static void sellAtMarket(BaseFragment parent, QuoteSymbol symbol, DismissListener dismissListener) {

        OrderInfo order = new OrderInfo();
        prepareOrder(symbol, order);
        order.setSide(OrderSide.SELL);
        order.setQuantity(order.getOrderQty());
        order.setStrategy(OrderStrategy.SDMA);

        PositionSide ask = symbol.getUpdater().getPositionSide(OrderSide.BUY);
        order.setFee(ask.getTodayAvailable()).setTax(ask.getTodayAvailable());

        try {
            fillOrderPrice(symbol, order);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        showOrder(parent, dismissListener, order, false);
    }

    /**
     * Builds a LIMIT buy directly without prepareOrder. Tax gets the SELL side's today-available
     * value and fee its yesterday-available value, and the price comes from formatPrice.
     * showConfirm is false, so the full ticket opens with the listener.
     */
    public static void placeLimitBuy(BaseFragment parent, QuoteSymbol symbol, DismissListener dismissListener) {
        OrderInfo order = new OrderInfo();
        PositionSide ask = symbol.getUpdater().getPositionSide(OrderSide.SELL);
        order.setSymbol(symbol.getSymbolCode()).setOperation(OrderOperation.NEW).setOrderType(OrderType.LIMIT).setSide(OrderSide.BUY)
                .setTax(ask.getTodayAvailable()).setFee(ask.getYesterdayAvailable());
        order.setPrice(formatPrice(symbol, getBuyActionCode(symbol), OrderSide.BUY));
        showOrderChecked(parent, order, false, false, dismissListener);
    }

    /**
     * True only in trader mode for an SC market quote whose sub-market is not US;
     * requiresVendorLogin checks the same condition.
     */
    public static boolean isScStockQuote(QuoteSymbol quote) {
        return DataManager.getInstance().getStore().isTraderMode() && quote.getProvider().getMarket() == Market.SC
                && quote.getSubMarket() != SubMarket.US;
    }

    public static boolean requiresVendorLogin(QuoteSymbol quote) {
        return DataManager.getInstance().getStore().isTraderMode() && quote.getProvider().getMarket() == Market.SC
                && quote.getSubMarket() != SubMarket.US;
    }

    /**
     * Calls checkVendorAccess with no popup to dismiss, so a true result means a login UI has
     * already been opened.
     */
    public static boolean checkVendorSession(String vendorLabel) {
        return checkVendorAccess(vendorLabel, null);
    }

    private static void showOrderResult(OrderRecord order, String errMsg, boolean isSuccess) {

        // A successful new-order entry with no error shows the built confirmation as a head toast.
        // errMsg is empty here, so buildOrderMessage takes its ENTER-success branch.
        if (isSuccess && TextUtils.isEmpty(errMsg) && order.requestType == OrderAction.ENTER) {
            SpannableString message = buildOrderMessage(order, errMsg, isSuccess);
            if (null != message) {
                PromptToast.showHeadToast(message.toString(), isSuccess);
            }
            return;
        } else if (!DataManager.getInstance().getStore().isLiveTrade()) {
            if (!TextUtils.isEmpty(errMsg)) {
                new ToastTask().execute(errMsg);
            } else {
                SpannableString message = buildOrderMessage(order, errMsg, isSuccess);
                if (null != message) {
                    int iconId = ResourceCache.getDrawableId(BaseApplication.getInstance(), "post_delete");
                    int titleResId = ResourceCache.getStringId(BaseApplication.getInstance(), "sys_rejected_msg");
                    int btnResId = ResourceCache.getStringId(BaseApplication.getInstance(), "sys_ok");
                    new Popup_Alert(BaseApplication.getInstance().getCurrentActivity()).setImage(iconId).setTitle(titleResId)
                            .setMessage(message).setButton(btnResId, null).show(true);
                }
            }
        } else {
            if (!TextUtils.isEmpty(errMsg)) {
                // In live trade, errors on FC-market orders get a titled message for REJECT or
                // CANCEL_REJECT status; any other error shows as a head toast.
                if (null != order && null != order.quote && order.quote.getProvider().getMarket() == Market.FC) {
                    if (order.status == OrderStatus.REJECT) {
                        String titleTip = ForexApplication.getInstance2().getString(R.string.popup_sys_order_reject);
                        ForexApplication.getInstance2().getMainActivity().showMessage2(titleTip, errMsg);
                    } else if (order.status == OrderStatus.CANCEL_REJECT) {
                        String titleTip = ForexApplication.getInstance2().getString(R.string.popup_sys_order_cancel_reject);
                        ForexApplication.getInstance2().getMainActivity().showMessage2(titleTip, errMsg);
                    } else {
                        PromptToast.showHeadToast(errMsg, isSuccess);
                    }
                } else {
                    PromptToast.showHeadToast(errMsg, isSuccess);
                }
            } else {
                // Live trade with no error text: success shows a head toast and failure the
                // rejected alert, both from the built message.
                SpannableString message = buildOrderMessage(order, errMsg, isSuccess);
                if (null != message) {
                    if (isSuccess) {
                        PromptToast.showHeadToast(message.toString(), isSuccess);
                    } else {
                        int iconId = ResourceCache.getDrawableId(BaseApplication.getInstance(), "post_delete");
                        int titleResId = ResourceCache.getStringId(BaseApplication.getInstance(), "sys_rejected_msg");
                        int btnResId = ResourceCache.getStringId(BaseApplication.getInstance(), "sys_ok");
                        new Popup_Alert(BaseApplication.getInstance().getCurrentActivity()).setImage(iconId).setTitle(titleResId)
                                .setMessage(message).setButton(btnResId, null).show(true);
                    }
                }
            }
        }
    }

    /**
     * Mirror of placeLimitBuy: tax and fee come from the BUY position side's today and yesterday
     * available values, and the price from the sell field.
     */
    public static void placeLimitSell(BaseFragment parent, QuoteSymbol symbol, DismissListener dismissListener) {
        OrderInfo order = new OrderInfo();
        PositionSide bid = symbol.getUpdater().getPositionSide(OrderSide.BUY);
        order.setSymbol(symbol.getSymbolCode()).setOperation(OrderOperation.NEW).setOrderType(OrderType.LIMIT).setSide(OrderSide.SELL)
                .setTax(bid.getTodayAvailable()).setFee(bid.getYesterdayAvailable());
        order.setPrice(formatPrice(symbol, getSellActionCode(symbol), OrderSide.SELL));
        showOrderChecked(parent, order, false, false, dismissListener);
    }

    /**
     * A non-empty error text always wins and is used as-is. Otherwise a failed order gives two
     * lines, side and name, then price and quantity, for example "side | name\nMarket | 100". A
     * successful ENTER uses the formatted success resource; other combinations return null.
     */
    private static SpannableString buildOrderMessage(OrderRecord order, String errMsg, boolean isSuccess) {
        SpannableString message = null;
        if (!TextUtils.isEmpty(errMsg)) {
            message = new SpannableString(errMsg);
        } else if (order != null && !isSuccess) {
            String side = order.getSideText(true);
            message = new SpannableString(side + " | " + order.quote.getName() + "\n" + priceText(order) + " | " + order.quantityText);
            // Only the side text is colored. For a side text of length 3 the span covers
            // characters 0 to 3, and EXCLUSIVE_INCLUSIVE lets text inserted at its end take the
            // color.
            message.setSpan(new ForegroundColorSpan(order.getSideColor()), 0, side.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        } else if (order.requestType == OrderAction.ENTER && isSuccess) {
            String side = order.getSideText(true);
            String txtMsg = ForexApplication
                    .getInstance2()
                    .getResources()
                    .getString(R.string.order_enter_success_tips, order.quote.getName(), priceText(order), side,
                            order.quantityText);
            message = new SpannableString(txtMsg);
        }
        return message;
    }
}
