package com.gallerex.forex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.gallerex.app.BaseApplication;
import com.gallerex.common.preference.PrefCache;
import com.gallerex.common.preference.PrefConstants;
import com.gallerex.core.manager.connect.ConnectManager;
import com.gallerex.core.manager.data.DataManager;
import com.gallerex.core.manager.data.account.Account;
import com.gallerex.core.manager.data.order.OrderInfo;
import com.gallerex.core.manager.data.order.OrderRecord;
import com.gallerex.core.manager.data.order.PositionManager;
import com.gallerex.core.manager.data.order.TradeCenter;
import com.gallerex.core.manager.data.quote.MarketQuotes;
import com.gallerex.core.manager.data.quote.QuoteSymbol;
import com.gallerex.core.manager.data.social.manager.CoinManager;
import com.gallerex.fragments.BaseFragment;
import com.gallerex.popup.Popup_Order_RiskControl;
import com.gallerex.util.OrderHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import stubs.server.Main;
import stubs.server.ServerState;

/**
 * The trading and account jobs through the app's own order helpers and screens against the
 * simulation accounts of the local market servers: orders fill on the price walk and show in the
 * app's account.
 */
public class TradingJobsTest extends ServerTestBase {

    /** Collects the events of the order manager's and the connection center's buses. */
    public static class Events extends EventLog {

        public void onEvent(TradeCenter.AccountResetEvent e) {
            all.add(e);
        }

        public void onEvent(TradeCenter.PositionRiskControlEvent e) {
            all.add(e);
        }

        public void onEvent(TradeCenter.SettlementInfoEvent e) {
            all.add(e);
        }

        public void onEvent(TradeCenter.SettlementConfirmEvent e) {
            all.add(e);
        }

        public void onEvent(TradeCenter.MaxOrderVolumeEvent e) {
            all.add(e);
        }

        public void onEvent(CoinManager.CoinStatusEvent e) {
            all.add(e);
        }

        public void onEvent(CoinManager.AccountResetEvent e) {
            all.add(e);
        }

        public void onEvent(ConnectManager.UseCoinEvent e) {
            all.add(e);
        }

        public void onEvent(ConnectManager.AccountEvent e) {
            all.add(e);
        }
    }

    private final Events mEvents = new Events();

    @After
    public void unregister() {
        DataManager.getInstance().getOrderManager().getEventBus().unregister(mEvents);
        ForexApplication.getInstance2().getConnectManager().getEventBus().unregister(mEvents);
    }

    /** Logs demo in and makes the market the active one, as the market switch does; its account. */
    private Account enterMarket(String user, String password, String market) throws Exception {
        // the order manager outlives the test's app: its accounts go as on a logout
        TradeCenter orders = DataManager.getInstance().getOrderManager();
        for (TradeCenter.AccountGroup group : orders.getAccountGroups().values()) {
            for (Account account : group.getAccounts().values()) {
                account.clearAndRefresh();
            }
        }
        orders.getAccountGroups().clear();
        assertTrue(login(user, password).isLoginSuccess());
        // the simulation accounts: the trade mode preference outlives other tests too
        com.gallerex.common.preference.PrefCache.getInstance().putAccountPref("KEY_TRADE_MODE_NEW", ConnectManager.TradeMode.SimMode.getMode());
        ForexApplication.getInstance2().reloadTradeMode();
        final MarketQuotes quotes = MarketQuotes.getInstance(market);
        ForexApplication.getInstance2().getConnectManager().switchActiveQuote(quotes);
        waitFor(market + " account and its P&L", new Condition() {
            public boolean met() {
                Account account = DataManager.getInstance().getOrderManager().getAccountOf(quotes);
                return ForexApplication.getInstance2().getConnectManager().isMarketLoggedIn(quotes)
                        && account != null && account.startValue != 0;
            }
        });
        DataManager.getInstance().getOrderManager().getEventBus().register(mEvents);
        ForexApplication.getInstance2().getConnectManager().getEventBus().register(mEvents);
        return DataManager.getInstance().getOrderManager().getAccountOf(quotes);
    }

    /** The symbol once its quote has come (asked for as the detail page does when none has). */
    private static QuoteSymbol symbol(final String code) throws Exception {
        final int[] polls = new int[1];
        waitFor("quote of " + code, new Condition() {
            public boolean met() {
                QuoteSymbol s = DataManager.getInstance().getQuoteManager().getSymbol(code);
                if (s != null && price(s) == 0 && polls[0]++ % 20 == 0) {
                    DataManager.getInstance().getQuoteManager().requestQuotes(java.util.Collections.singletonList(s), s.getProvider());
                }
                return s != null && price(s) > 0;
            }
        });
        return DataManager.getInstance().getQuoteManager().getSymbol(code);
    }

    /** The last price as the quote shows it, 0 when there is none yet. */
    private static double price(QuoteSymbol s) {
        String text = s.getFieldValue(31);
        return text == null || !text.replace(",", "").matches("[0-9]+(\\.[0-9]+)?") ? 0 : Double.parseDouble(text.replace(",", ""));
    }

    private static BaseFragment page() {
        return BaseApplication.getInstance().getNetworkManager().getCurrentFragment();
    }

    private static ServerState.Account serverAccount(String user, String market) {
        return Main.state().user(user).accounts.get(market);
    }

    private static android.widget.ListView listIn(View v) {
        if (v instanceof android.widget.ListView) {
            return (android.widget.ListView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                android.widget.ListView found = listIn(((ViewGroup) v).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The latest shown popup holding the view (start-up notices may pop up over it meanwhile), once one shows. */
    private static Dialog popupWith(final int id) throws Exception {
        final Dialog[] popup = new Dialog[1];
        waitFor("a popup with " + org.robolectric.RuntimeEnvironment.getApplication().getResources().getResourceEntryName(id), new Condition() {
            public boolean met() {
                List<Dialog> shown = ShadowDialog.getShownDialogs();
                for (int i = shown.size() - 1; i >= 0 && popup[0] == null; i--) {
                    if (shown.get(i).isShowing() && shown.get(i).findViewById(id) != null) {
                        popup[0] = shown.get(i);
                    }
                }
                return popup[0] != null;
            }
        });
        return popup[0];
    }

    /** Types stop loss and take profit in the shown risk control popup; the profit field's leaving sends them. */
    private void setRiskControl(String stopLoss, String stopWin) throws Exception {
        Dialog popup = popupWith(R.id.et_stop_position_loss);
        ((EditText) popup.findViewById(R.id.et_stop_position_loss)).setText(stopLoss);
        EditText profit = (EditText) popup.findViewById(R.id.et_stop_position_profit);
        profit.setText(stopWin);
        profit.getOnFocusChangeListener().onFocusChange(profit, false);
        waitFor("risk control set", new Condition() {
            public boolean met() {
                return mEvents.last(TradeCenter.PositionRiskControlEvent.class) != null;
            }
        });
    }

    private static void click(Dialog dialog, int id) throws Exception {
        View v = dialog.findViewById(id);
        assertNotNull("no view " + id + " in the popup", v);
        v.performClick();
        idle(100);
    }

    /** Taps the right (confirm) button of the alert with that title once it shows. */
    private void confirmAlert(int titleRes) throws Exception {
        final ViewGroup[] footer = new ViewGroup[1];
        final String title = activity.getString(titleRes);
        waitFor("alert " + title, new Condition() {
            public boolean met() {
                for (Dialog d : ShadowDialog.getShownDialogs()) {
                    View t = d.findViewById(R.id.tv_title);
                    if (d.isShowing() && t instanceof TextView && title.contentEquals(((TextView) t).getText())) {
                        footer[0] = (ViewGroup) d.findViewById(R.id.dialog_footer);
                    }
                }
                return footer[0] != null;
            }
        });
        footer[0].getChildAt(footer[0].getChildCount() - 1).performClick();
        idle(100);
    }

    /** Buys the default quantity at market through the detail page's quick ticket; the filled position. */
    private PositionManager buyAtMarket(final QuoteSymbol symbol) throws Exception {
        OrderHelper.buyAtMarket(page(), symbol, null);
        idle(100);
        click(popupWith(R.id.order_quick_btn_confirm), R.id.order_quick_btn_confirm);
        waitFor("bought " + symbol.getSymbolCode(), new Condition() {
            public boolean met() {
                return symbol.getUpdater().getTotalQuantity() > 0;
            }
        });
        return symbol.getUpdater();
    }

    /** The order the server numbered last (orders of one second may sort either way). */
    private static OrderRecord lastOrder(Account account) {
        OrderRecord last = null;
        for (OrderRecord o : account.getOpenOrders().values()) {
            if (last == null || seq(o) > seq(last)) {
                last = o;
            }
        }
        return last;
    }

    private static int seq(OrderRecord o) {
        return Integer.parseInt(o.orderId.substring(o.orderId.lastIndexOf('-') + 1));
    }

    /** A market buy from the quick ticket (SC and HK from their detail pages) fills at the walk's price and shows in the account. */
    @Test
    public void marketBuyFillsAndShowsInTheAccount() throws Exception {
        final Account account = enterMarket("demo", "demo123", "FX");
        QuoteSymbol gold = symbol("XAUUSD.FX");
        PositionManager position = buyAtMarket(gold);

        assertEquals(1000, position.getTotalQuantity());
        assertEquals(OrderInfo.OrderSide.BUY, position.getDominantSide());
        assertTrue("position not on the account's list", account.getSubscribedQuotes().containsKey("XAUUSD.FX"));
        OrderRecord order = lastOrder(account);
        assertEquals(OrderInfo.OrderStatus.FILL, order.status);
        assertEquals(1000, order.filledQuantity);
        assertEquals(position.getAveragePrice(), Double.parseDouble(order.avgPrice), 1e-9);
        // the fill's notice shows as a toast naming the symbol and the order
        final String filled = gold.getName() + "\n" + order.avgPrice + " | " + seq(order);
        waitFor("fill toast", new Condition() {
            public boolean met() {
                for (android.widget.Toast t : org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getShownToasts()) {
                    View text = t.getView() == null ? null : t.getView().findViewById(R.id.toast_message);
                    if (text != null && ((TextView) text).getText().toString().contains(filled)) {
                        return true;
                    }
                }
                return false;
            }
        });
        // nothing realised yet: the account's cash is still the start cash, here and on the server
        assertEquals(serverAccount("demo", "FX").startCash, serverAccount("demo", "FX").cash, 1e-9);
        assertEquals(serverAccount("demo", "FX").startCash, account.getTotalAssets() - account.getFloatingPL(), 1e-6);

        // FC: the ticket shows the FC section's default lots; saved as 2, the default shows and fills
        final QuoteSymbol au = symbolIn("FC", "au2406.FC");
        OrderHelper.buyAtMarket(page(), au, null);
        final Dialog fc = popupWith(R.id.order_quick_iv_default_quantity);
        assertEquals("1", quantityOf(fc));
        click(fc, R.id.order_quick_iv_default_quantity);
        ((EditText) fc.findViewById(R.id.order_quick_edit_default_quantity)).setText("2");
        click(fc, R.id.order_quick_btn_save_trade_value);
        waitFor("FC default 2", new Condition() {
            public boolean met() {
                return "2".equals(quantityOf(fc));
            }
        });
        assertEquals(2, buyAtMarket(au).getTotalQuantity());

        // SC: the buy on the detail page (quick mode) opens the quick ticket with the default amount in
        // whole lots and the most the cash buys; it fills
        PrefCache.getInstance().putPref("DetailQuickBuySellModeNew", "true", PrefConstants.cacheName);
        final QuoteSymbol spd = symbolIn("SC", "600000.SH.SC");
        final Dialog sc = quickTicketOnDetail(spd, 100);
        waitFor("SC max", new Condition() {
            public boolean met() {
                return Long.parseLong("0" + ((TextView) sc.findViewById(R.id.tv_max_quantity)).getText().toString().replaceAll("[^0-9]", "0")) > 100000;
            }
        });
        final long shares = Long.parseLong(quantityOf(sc));
        assertTrue(shares + " shares", shares > 0 && shares % 100 == 0);
        click(sc, R.id.order_quick_btn_confirm);
        waitFor("bought SC", new Condition() {
            public boolean met() {
                return spd.getUpdater().getTotalQuantity() == shares;
            }
        });

        // HK: 00005's buy, the same way, fills on the SC group's SG account; 600000 stays on the account under the market code
        final QuoteSymbol hsbc = symbol("00005.HK.SC");
        click(quickTicketOnDetail(hsbc, 400), R.id.order_quick_btn_confirm);
        waitFor("bought HK", new Condition() {
            public boolean met() {
                return hsbc.getUpdater().getTotalQuantity() > 0;
            }
        });
        Account sg = DataManager.getInstance().getOrderManager().resolveAccount(MarketQuotes.getInstance("SC"), hsbc.getSubMarket());
        assertEquals(OrderInfo.OrderStatus.FILL, lastOrder(sg).status);
        assertTrue(sg.getSubscribedQuotes().containsKey("00005.HK.SC") && !sg.getSubscribedQuotes().containsKey("600000.SH.SC"));
    }

    /** Taps buy on the symbol's detail page (in quick mode) once the page has its lot size; the quick ticket it opens. */
    private static Dialog quickTicketOnDetail(final QuoteSymbol symbol, final int lotSize) throws Exception {
        View detail = openDetail(symbol.getSymbolCode()).getView();
        waitFor(symbol.getSymbolCode() + " lot size", new Condition() {
            public boolean met() {
                return symbol.getLotSize() == lotSize;
            }
        });
        detail.findViewById(R.id.container_buy).performClick();
        return popupWith(R.id.order_quick_btn_confirm);
    }

    /** The account tab's header and lists follow each market switch (FX, FC, FX, FC); bob's closed gold trade shows on the P&L tab with its prices and P&L. */
    @Test
    public void accountTabFollowsItsMarketSwitch() throws Exception {
        final Account fx = enterMarket("bob", "bob123", "FX"); // (a user with SC sees its web page there)
        final QuoteSymbol gold = symbol("XAUUSD.FX");
        buyAtMarket(gold);
        final OrderRecord buy = lastOrder(fx);
        final String bought = buy.avgPrice;
        OrderHelper.sellAtMarket(page(), gold, null);
        idle(100);
        click(popupWith(R.id.order_quick_btn_confirm), R.id.order_quick_btn_confirm);
        waitFor("sold back", new Condition() {
            public boolean met() {
                return gold.getUpdater().getTotalQuantity() == 0 && seq(lastOrder(fx)) > seq(buy) && lastOrder(fx).status == OrderInfo.OrderStatus.FILL;
            }
        });
        final String sold = lastOrder(fx).avgPrice;
        ForexApplication.getInstance2().getNetworkManager().selectTabByViewId(99980);
        headerShows("FX", "$");
        accountList(1, "WorkingOrderAdapter");
        final android.widget.ListView contracts = accountList(2, "ContractAdapter");
        waitFor("the buy and the sell", new Condition() {
            public boolean met() {
                return contracts.getAdapter().getCount() >= contracts.getHeaderViewsCount() + contracts.getFooterViewsCount() + 2;
            }
        });
        page().getView().findViewById(R.id.change_market_view).findViewWithTag("FC").performClick();
        symbolIn("FC", "au2406.FC"); // its quotes come: the switch leaves the FC connection's thread alive
        headerShows("FC", "\uffe5");
        page().getView().findViewById(R.id.change_market_view).findViewWithTag("FX").performClick();
        headerShows("FX", "$");
        // the closed trade: its buy and sell prices and the account's realised P&L
        final android.widget.ListView rows = accountList(3, "ProfitAdapter");
        final ServerState.Account account = serverAccount("bob", "FX");
        waitFor("the closed gold row", new Condition() {
            public boolean met() {
                if (rows.getAdapter().getCount() <= rows.getHeaderViewsCount() + rows.getFooterViewsCount()) {
                    return false;
                }
                View row = rows.getAdapter().getView(rows.getHeaderViewsCount(), null, rows);
                return textOf(row, R.id.symbol_code).equals(gold.getDisplayCode()) && textOf(row, R.id.textView51).equals(bought)
                        && textOf(row, R.id.textView52).equals(sold)
                        && textOf(row, R.id.textView6).endsWith(String.format("%.2f", account.cash - account.startCash));
            }
        });
        page().getView().findViewById(R.id.change_market_view).findViewWithTag("FC").performClick();
        headerShows("FC", "\uffe5");
    }

    /** Waits until the account tab's header shows the market's currency and its account's total cash. */
    private static void headerShows(final String market, final String dollar) throws Exception {
        waitFor("the " + market + " header", new Condition() {
            public boolean met() {
                Account account = DataManager.getInstance().getOrderManager().getAccountOf(MarketQuotes.getInstance(market));
                return page().getView() != null && account != null && headerText(R.id.sub_account_left_dollar).equals(dollar)
                        && headerText(R.id.total_account_value).equals(account.getFormattedTotalCash());
            }
        });
    }

    /** Taps the account tab's tab (1 orders, 2 contracts, 3 P&L); its list once it shows the tab's adapter. */
    private static android.widget.ListView accountList(int tab, final String adapter) throws Exception {
        com.gallerex.control.TabControl.FDTTabControl tabs = (com.gallerex.control.TabControl.FDTTabControl) page().getView().findViewById(R.id.tab_container);
        tabs.getTabItem(tab).getView().performClick();
        final android.widget.ListView rows = (android.widget.ListView) page().getView().findViewById(R.id.listview);
        waitFor(adapter, new Condition() {
            public boolean met() {
                return ((android.widget.HeaderViewListAdapter) rows.getAdapter()).getWrappedAdapter().getClass().getSimpleName().equals(adapter);
            }
        });
        return rows;
    }

    /** The text of the row's view. */
    private static String textOf(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** A text of the account tab's header page (the pager's), "" while there is none. */
    private static String headerText(int id) {
        View pager = page().getView().findViewById(R.id.account_container);
        View text = pager == null ? null : pager.findViewById(id);
        return text instanceof TextView ? ((TextView) text).getText().toString() : "";
    }

    /** Opens the symbol's detail page (80005), as a quote row does; the page once it is built. */
    private static BaseFragment openDetail(final String code) throws Exception {
        Bundle args = new Bundle();
        args.putString("symbolid", code);
        args.putStringArrayList("Symbol Code Array", new ArrayList<String>(Arrays.asList(code)));
        BaseApplication.getInstance().getNetworkManager().showView(80005, args, false);
        waitFor("the detail page of " + code, new Condition() {
            public boolean met() {
                return page() instanceof com.gallerex.fragments.Fragment_Quote && page().getView() != null
                        && code.equals(page().getArguments().getString("symbolid"));
            }
        });
        return page();
    }

    /** The quick ticket's quantity, digits only. */
    private static String quantityOf(Dialog quick) {
        return ((TextView) quick.findViewById(R.id.order_quick_FDTtv_quantity)).getText().toString().replaceAll("[^0-9]", "");
    }

    /** Makes the market the active one, as the market switch does, once its account is in; the symbol's quote. */
    private static QuoteSymbol symbolIn(String market, String code) throws Exception {
        final MarketQuotes quotes = MarketQuotes.getInstance(market);
        ForexApplication.getInstance2().getConnectManager().switchActiveQuote(quotes);
        waitFor(market + " account", new Condition() {
            public boolean met() {
                Account account = DataManager.getInstance().getOrderManager().getAccountOf(quotes);
                return ForexApplication.getInstance2().getConnectManager().isMarketLoggedIn(quotes) && account != null && account.startValue != 0;
            }
        });
        return symbol(code);
    }

    /** The detail page's fast mode shows the fast panel (with the most the cash buys); its buy, confirmed, fills at the ask. */
    @Test
    public void fastPanelBuyFillsAndShowsInTheAccount() throws Exception {
        final Account account = enterMarket("demo", "demo123", "FX");
        final QuoteSymbol gold = symbol("XAUUSD.FX");
        // a user who never switched fast mode on (the preferences outlive other tests)
        for (String key : new String[]{"DetailQuickBuySellModeNew", "SYMBOL_DETAIL_TRADE_FAST_STARTED", "SYMBOL_DETAIL_TRADE_FAST_CLICK"}) {
            PrefCache.getInstance().putPref(key, "false", PrefConstants.cacheName);
        }
        final View root = openDetail("XAUUSD.FX").getView();
        assertEquals(View.GONE, root.findViewById(R.id.fast_buy_sell_container).getVisibility());
        root.findViewById(R.id.fast_mode_container).performClick();
        confirmAlert(R.string.symbol_detail_fast_mode);
        assertEquals(View.VISIBLE, root.findViewById(R.id.fast_buy_sell_container).getVisibility());
        waitFor("max quantity", new Condition() {
            public boolean met() {
                return !"--".contentEquals(((TextView) root.findViewById(R.id.order_layout_max_quantity)).getText());
            }
        });
        assertTrue(Long.parseLong(((TextView) root.findViewById(R.id.order_layout_max_quantity)).getText().toString()) > 1000);

        // the panel's own one-tap switch is off: the buy asks first
        root.findViewById(R.id.fast_buy_sell_buy).performClick();
        click(popupWith(R.id.confirm_msg), R.id.confirm);
        waitFor("bought", new Condition() {
            public boolean met() {
                return gold.getUpdater().getTotalQuantity() > 0;
            }
        });
        assertEquals(1000, gold.getUpdater().getTotalQuantity());
        OrderRecord order = lastOrder(account);
        assertEquals(OrderInfo.OrderStatus.FILL, order.status);
        assertEquals(OrderInfo.OrderSide.BUY, order.side);
        assertTrue("position not on the account's list", account.getSubscribedQuotes().containsKey("XAUUSD.FX"));
        // the panel offers to close it (a simulated FX position shows no side there: canClose)
        waitFor("close-all offered", new Condition() {
            public boolean met() {
                return root.findViewById(R.id.fast_buy_sell_close_all).isEnabled();
            }
        });
        assertEquals(View.VISIBLE, root.findViewById(R.id.fast_buy_sell_close_price).getVisibility());
    }

    /** A limit buy far below the walk works and shows in the order records, then the order status popup cancels it. */
    @Test
    public void limitOrderWorksUntilCancelled() throws Exception {
        final Account account = enterMarket("demo", "demo123", "FX");
        final QuoteSymbol gold = symbol("XAUUSD.FX");
        OrderHelper.placeLimitBuy(page(), gold, null);
        idle(100);
        Dialog ticket = popupWith(R.id.order_btn_confirm);
        double far = price(gold) * 0.5;
        ((EditText) ticket.findViewById(R.id.order_number_control_limit_price)).setText(String.format("%.2f", far));
        ((EditText) ticket.findViewById(R.id.order_number_control_quantity)).setText("200");
        click(ticket, R.id.order_btn_confirm);
        waitFor("working order", new Condition() {
            public boolean met() {
                return account.getFilledOrders().size() == 1;
            }
        });
        final OrderRecord working = account.getFilledOrders().values().get(0);
        assertEquals(OrderInfo.OrderStatus.NEW, working.status);
        assertEquals(200, working.quantity);
        assertEquals(0, gold.getUpdater().getTotalQuantity());

        // the order records page lists it
        BaseApplication.getInstance().getNetworkManager().showView(99970, null, false);
        waitFor("order records row", new Condition() {
            public boolean met() {
                View root = page() == null ? null : page().getView();
                android.widget.ListView rows = root == null ? null : listIn(root.findViewById(R.id.fDTListView1));
                return rows != null && rows.getAdapter() != null && rows.getAdapter().getCount() == 1;
            }
        });

        OrderHelper.showOrderStatus(page(), gold, working, null);
        idle(100);
        click(popupWith(R.id.order_btn_cancel), R.id.order_btn_cancel);
        // the "cancel this order?" alert: its right button cancels
        confirmAlert(R.string.popup_order_confirm_cancel_title);
        waitFor("cancelled order", new Condition() {
            public boolean met() {
                OrderRecord o = account.getOpenOrders().get(working.orderId);
                // and no longer among the working ones
                return o != null && o.status == OrderInfo.OrderStatus.CANCEL && account.getFilledOrders().size() == 0;
            }
        });
    }

    /** A working limit order amended from its row on the detail page's order tab shows its new price there. */
    @Test
    public void amendedOrderShowsOnTheDetailPage() throws Exception {
        final Account account = enterMarket("demo", "demo123", "FX");
        final QuoteSymbol gold = symbol("XAUUSD.FX");
        final BaseFragment detail = openDetail("XAUUSD.FX");
        ((ViewGroup) detail.getView().findViewById(R.id.tab_container)).getChildAt(1).performClick();
        final String far = placeFarLimitBuy(detail, gold);
        // its row opens the order status popup, which amends the price
        android.widget.ListView rows = (android.widget.ListView) detail.getView().findViewById(R.id.listview);
        rows.getAdapter().getView(rows.getHeaderViewsCount(), null, rows).performClick();
        idle(100);
        Dialog status = popupWith(R.id.order_status_tv_action);
        final String amended = String.format("%.2f", Double.parseDouble(far) + 50);
        ((EditText) status.findViewById(R.id.order_number_control_limit_price)).setText(amended);
        click(status, R.id.order_btn_confirm);
        waitFor("the amended row", new Condition() {
            public boolean met() {
                return amended.equals(orderTabPrice(detail));
            }
        });
        assertEquals(amended, lastOrder(account).price);
    }

    /** After the app is left and brought back, a new working order still shows on the detail page's order tab. */
    @Test
    public void orderTabFollowsOrdersAfterReturningToTheApp() throws Exception {
        enterMarket("demo", "demo123", "FX");
        final QuoteSymbol gold = symbol("XAUUSD.FX");
        final BaseFragment detail = openDetail("XAUUSD.FX");
        ((ViewGroup) detail.getView().findViewById(R.id.tab_container)).getChildAt(1).performClick();
        controller.pause().resume();
        // back in the app, the market logs in again before a ticket opens
        waitFor("the market logged in again", new Condition() {
            public boolean met() {
                return ForexApplication.getInstance2().getConnectManager().isMarketLoggedIn(gold.getProvider());
            }
        });
        placeFarLimitBuy(detail, gold);
    }

    /** Places a limit buy at half the price from the detail page's order tab; waits for its row there and returns the price. */
    private static String placeFarLimitBuy(final BaseFragment detail, QuoteSymbol gold) throws Exception {
        OrderHelper.placeLimitBuy(detail, gold, null);
        idle(100);
        Dialog ticket = popupWith(R.id.order_btn_confirm);
        final String far = String.format("%.2f", Math.floor(price(gold) * 0.5));
        ((EditText) ticket.findViewById(R.id.order_number_control_limit_price)).setText(far);
        click(ticket, R.id.order_btn_confirm);
        waitFor("the working order's row", new Condition() {
            public boolean met() {
                return far.equals(orderTabPrice(detail));
            }
        });
        return far;
    }

    /** The price the first row of the detail page's order tab shows, null without a row. */
    private static String orderTabPrice(BaseFragment detail) {
        android.widget.ListView rows = (android.widget.ListView) detail.getView().findViewById(R.id.listview);
        android.widget.ListAdapter adapter = rows.getAdapter();
        if (adapter == null || adapter.getCount() <= rows.getHeaderViewsCount()) {
            return null;
        }
        View row = adapter.getView(rows.getHeaderViewsCount(), null, rows);
        View price = row.findViewById(R.id.tv_price);
        return price == null ? null : ((TextView) price).getText().toString().replace(",", "");
    }

    /** The close ticket of a position sells it back, the P&L is realised in the account's cash; a close of nothing is refused. */
    @Test
    public void closeTicketClosesThePosition() throws Exception {
        final Account account = enterMarket("demo", "demo123", "FX");
        final QuoteSymbol gold = symbol("XAUUSD.FX");
        PositionManager position = buyAtMarket(gold);
        double bought = position.getAveragePrice();

        // as the detail page's close button: a LIMIT ticket on the other side at the bid, for what is available
        PositionManager.PositionSide side = position.getPrimarySide();
        OrderInfo close = new OrderInfo();
        close.setAccountNo(account.getAccountId()).setSymbol(gold.getSymbolCode())
                .setOperation(OrderInfo.OrderOperation.NEW).setOrderType(OrderInfo.OrderType.LIMIT)
                .setSide(side.getSide().getRivalBSSide());
        close.setPrice(OrderHelper.formatPrice(gold, 132, OrderInfo.OrderSide.SELL));
        close.setQuantity(side.getAvailableQuantity()).setTax(side.getTodayAvailable()).setFee(side.getYesterdayAvailable());
        OrderHelper.showOrderChecked(page(), close, true, false, null);
        idle(100);
        Dialog ticket = popupWith(R.id.order_btn_confirm);
        // a sell limit well under the walk fills at once
        ((EditText) ticket.findViewById(R.id.order_number_control_limit_price)).setText(
                String.format("%.2f", price(gold) - 50));
        click(ticket, R.id.order_btn_confirm);
        waitFor("closed position", new Condition() {
            public boolean met() {
                return gold.getUpdater().getTotalQuantity() == 0 && account.getClosedPositionManager() != null
                        && !account.getSubscribedQuotes().containsKey("XAUUSD.FX");
            }
        });
        OrderRecord order = lastOrder(account);
        assertEquals(OrderInfo.OrderNote.CLOSE, order.note);
        assertEquals(OrderInfo.OrderStatus.FILL, order.status);
        double sold = Double.parseDouble(order.avgPrice);
        ServerState.Account fx = serverAccount("demo", "FX");
        assertEquals((sold - bought) * 1000, fx.cash - fx.startCash, 1e-6);
        assertEquals(fx.cash - fx.startCash, account.getRealizedPL(), 1e-6);

        // closing again finds no position: the server refuses it and the app shows why
        double cash = fx.cash;
        OrderInfo again = new OrderInfo();
        again.setAccountNo(account.getAccountId()).setSymbol(gold.getSymbolCode())
                .setOperation(OrderInfo.OrderOperation.NEW).setOrderType(OrderInfo.OrderType.MARKET)
                .setSide(OrderInfo.OrderSide.SELL).setStrategy(OrderInfo.OrderStrategy.SDMA);
        again.setQuantity(1000);
        assertTrue(DataManager.getInstance().getOrderManager().closeOrder(again, null, null));
        waitFor("refusal shown", new Condition() {
            public boolean met() {
                android.widget.Toast toast = org.robolectric.shadows.ShadowToast.getLatestToast();
                View text = toast == null || toast.getView() == null ? null : toast.getView().findViewById(R.id.toast_message);
                return text != null && "No position to close".contentEquals(((android.widget.TextView) text).getText());
            }
        });
        assertEquals(cash, fx.cash, 1e-9);
        assertEquals(0, gold.getUpdater().getTotalQuantity());
    }

    /** A stop loss / take profit from the risk control popup closes the position when the walk crosses it. */
    @Test
    public void riskControlClosesThePositionOnTheWalk() throws Exception {
        final Account account = enterMarket("demo", "demo123", "FX");
        final QuoteSymbol gold = symbol("XAUUSD.FX");
        buyAtMarket(gold);

        new Popup_Order_RiskControl(page(), gold).show();
        idle(100);
        // 1000 oz: one tick of the walk is 10 USD either way
        setRiskControl("5", "5");
        PositionManager.RiskSettings risk = gold.getUpdater().getPrimarySide().getRiskControl();
        assertEquals(5, risk.stopLoss, 1e-9);
        assertEquals(5, risk.stopWin, 1e-9);

        waitFor("position closed by the walk", new Condition() {
            public boolean met() {
                return gold.getUpdater().getTotalQuantity() == 0;
            }
        });
        OrderRecord order = lastOrder(account);
        assertEquals(OrderInfo.OrderStatus.FILL, order.status);
        assertEquals(OrderInfo.OrderSide.SELL, order.side);
        ServerState.Account fx = serverAccount("demo", "FX");
        assertTrue("closed within one tick of the limits: " + (fx.cash - fx.startCash),
                Math.abs(fx.cash - fx.startCash) >= 5);
    }

    /** Stop loss / take profit in trader mode: alice's trader account (70001, logged in on the account tab) buys 00700; its position row's "Stop loss" opens the popup, whose SL/TP reach the server. */
    @Test
    public void traderPositionRowSetsRiskControl() throws Exception {
        assertTrue(login("alice", "alice123").isLoginSuccess());
        PrefCache.getInstance().putPref("showLiveMarket", "1", PrefConstants.cacheName);
        BaseApplication.getInstance().getNetworkManager().showView(70020, null, false);
        idle(300);
        activity.findViewById(R.id.rlayout_trader_mode).performClick();
        idle(300);
        final MarketQuotes sc = MarketQuotes.getInstance("SC");
        ForexApplication.getInstance2().getConnectManager().switchActiveQuote(sc);
        waitFor("SC trade connection", new Condition() {
            public boolean met() {
                ConnectManager trade = ForexApplication.getInstance2().getConnectManager().getConnectionFor(sc).getBackupConnect();
                return trade.isReady() && trade.getLastTradeMode() == ConnectManager.TradeMode.TraderMode;
            }
        });
        BaseApplication.getInstance().getNetworkManager().selectTabByViewId(99980);
        waitFor("the trader login", new Condition() {
            public boolean met() {
                return activity.findViewById(R.id.et_gtja_account) != null;
            }
        });
        ((EditText) activity.findViewById(R.id.et_gtja_account)).setText("70001");
        ((EditText) activity.findViewById(R.id.et_gtja_password)).setText("sec123");
        activity.findViewById(R.id.btn_login).performClick();
        final QuoteSymbol tencent = symbol("00700.HK.SC");
        waitFor("the trader account's positions", new Condition() {
            public boolean met() {
                return activity.findViewById(R.id.listview) != null && activity.findViewById(R.id.et_gtja_account) == null;
            }
        });
        DataManager.getInstance().getOrderManager().getEventBus().register(mEvents);
        OrderHelper.placeLimitBuy(page(), tencent, null);
        idle(100);
        Dialog ticket = popupWith(R.id.order_btn_confirm);
        final double last = Double.parseDouble(Main.state().book("SC").get("00700.HK.SC").fields().get(31));
        ((EditText) ticket.findViewById(R.id.order_number_control_limit_price)).setText(String.format("%.2f", last + 1));
        ((EditText) ticket.findViewById(R.id.order_number_control_quantity)).setText("100");
        click(ticket, R.id.order_btn_confirm);
        // trader mode trades live: the order is confirmed once more before it goes
        click(popupWith(R.id.order_btn_confirm), R.id.order_btn_confirm);
        final android.widget.ListView rows = (android.widget.ListView) activity.findViewById(R.id.listview);
        waitFor("the position's row and the header's figures", new Condition() {
            public boolean met() {
                // below the account's header: scrolled to, as the user does
                rows.setSelection(rows.getHeaderViewsCount());
                return rows.getAdapter().getItem(rows.getHeaderViewsCount()) == tencent && rows.getChildCount() > 0
                        && rows.getFirstVisiblePosition() == rows.getHeaderViewsCount()
                        && !"0".equals(((TextView) activity.findViewById(R.id.ftv_position_market_value)).getText().toString());
            }
        });
        rows.getChildAt(0).findViewById(R.id.order_item).performClick();
        idle(100);
        rows.getChildAt(0).findViewById(R.id.riskcontrol_order_btn).performClick();
        idle(100);
        setRiskControl("500", "500");
        // as the row reads it (the server's answer)
        PositionManager.RiskSettings risk = tencent.getUpdater().getPositionSide(tencent.getUpdater().getDominantSide()).getRiskControl();
        assertEquals(500, risk.stopLoss, 1e-9);
        assertEquals(500, risk.stopWin, 1e-9);
    }

    /** An order the ticket's own checks refuse (no quantity) never reaches the server. */
    @Test
    public void ticketRefusesAnOrderWithoutQuantity() throws Exception {
        final Account account = enterMarket("demo", "demo123", "FX");
        QuoteSymbol eur = symbol("EURUSD.FX");
        OrderHelper.placeLimitBuy(page(), eur, null);
        idle(100);
        Dialog ticket = popupWith(R.id.order_btn_confirm);
        ((EditText) ticket.findViewById(R.id.order_number_control_quantity)).setText("0");
        click(ticket, R.id.order_btn_confirm);
        idle(1500);
        assertTrue("the ticket stays open", ticket.isShowing());
        assertEquals(0, account.getOpenOrders().size());
        assertEquals(0, eur.getUpdater().getTotalQuantity());
    }

    /** A reset paid with a coin (web) clears the account (market server) back to its start cash. */
    @Test
    public void resetSpendsACoinAndClearsTheAccount() throws Exception {
        final Account account = enterMarket("demo", "demo123", "FX");
        final QuoteSymbol gold = symbol("XAUUSD.FX");
        buyAtMarket(gold);
        ServerState.User demo = Main.state().user("demo");
        double coins = demo.coins;

        // as the trade assistant's reset: coin status, then the web reset, then the market server's
        CoinManager coinManager = ForexApplication.getInstance2().getSocialManager().getTransactionManager();
        coinManager.getEventBus().register(mEvents);
        try {
            coinManager.fetchCoinStatus(CoinManager.CoinAction.RESETACCOUNT, "FX");
            waitFor("coin status", new Condition() {
                public boolean met() {
                    return mEvents.last(CoinManager.CoinStatusEvent.class) != null;
                }
            });
            assertEquals((int) coins, mEvents.last(CoinManager.CoinStatusEvent.class).coinStatus.coins);
            coinManager.resetAccount("FX");
            waitFor("reset coin", new Condition() {
                public boolean met() {
                    return mEvents.last(CoinManager.AccountResetEvent.class) != null;
                }
            });
        } finally {
            coinManager.getEventBus().unregister(mEvents);
        }
        CoinManager.AccountResetEvent paid = mEvents.last(CoinManager.AccountResetEvent.class);
        assertNotNull(paid.reset);
        DataManager.getInstance().getOrderManager().resetAccount(paid.reset.coin_id, MarketQuotes.getInstance("FX"));
        waitFor("reset", new Condition() {
            public boolean met() {
                return mEvents.last(TradeCenter.AccountResetEvent.class) != null;
            }
        });
        assertTrue(mEvents.last(TradeCenter.AccountResetEvent.class).success);
        assertEquals(coins - 1, demo.coins, 1e-9);
        ServerState.Account fx = serverAccount("demo", "FX");
        assertEquals(fx.startCash, fx.cash, 1e-9);
        waitFor("account cleared", new Condition() {
            public boolean met() {
                return gold.getUpdater().getTotalQuantity() == 0 && account.getOpenOrders().size() == 0;
            }
        });

        // the same coin can't reset twice
        mEvents.all.clear();
        DataManager.getInstance().getOrderManager().resetAccount(paid.reset.coin_id, MarketQuotes.getInstance("FX"));
        waitFor("second reset", new Condition() {
            public boolean met() {
                return mEvents.last(TradeCenter.AccountResetEvent.class) != null;
            }
        });
        assertFalse(mEvents.last(TradeCenter.AccountResetEvent.class).success);
    }

    /** The quick ticket's default quantity and the assistant's settings come back from the market server; a feature bought with coins shows in the coin status. */
    @Test
    public void assistantSettingsAndCoinFeatures() throws Exception {
        final Account account = enterMarket("demo", "demo123", "FX");
        // the quick ticket's default quantity is saved as the account's setting and comes back from the server
        QuoteSymbol gold = symbol("XAUUSD.FX");
        OrderHelper.buyAtMarket(page(), gold, null);
        idle(100);
        Dialog quick = popupWith(R.id.order_quick_iv_default_quantity);
        click(quick, R.id.order_quick_iv_default_quantity);
        ((EditText) quick.findViewById(R.id.order_quick_edit_default_quantity)).setText("2000");
        click(quick, R.id.order_quick_btn_save_trade_value);
        waitFor("default quantity update", new Condition() {
            public boolean met() {
                ConnectManager.AccountEvent e = mEvents.last(ConnectManager.AccountEvent.class);
                return e != null && e.field == ConnectManager.AccountEvent.AccountField.enDefQty;
            }
        });
        assertEquals("2000", account.accountConfig.getPrimaryCode());
        assertEquals("2000", ((android.widget.TextView) quick.findViewById(R.id.order_quick_FDTtv_quantity)).getText().toString().replace(",", ""));
        quick.dismiss();

        ConnectManager fx = ForexApplication.getInstance2().getConnectManager().getConnectionFor(MarketQuotes.getInstance("FX"));
        ConnectManager.AccountSettingParams params = new ConnectManager.AccountSettingParams();
        params.stopLoss = "300";
        params.trailingStop = "2.5";
        fx.sendAccountSetting(account, params);
        waitFor("setting update", new Condition() {
            public boolean met() {
                return "300".equals(account.stopLoss) && account.trailingStop != null;
            }
        });
        assertEquals(2.5, Double.parseDouble(account.trailingStop), 1e-9);

        ServerState.User demo = Main.state().user("demo");
        double coins = demo.coins;
        ConnectManager.CoinUseParams use = new ConnectManager.CoinUseParams();
        use.feature = 1;
        use.quantity = 1;
        use.autoExpand = 0;
        fx.sendUseCoin(use);
        waitFor("coin use", new Condition() {
            public boolean met() {
                return mEvents.last(ConnectManager.UseCoinEvent.class) != null;
            }
        });
        assertEquals(coins - 10, demo.coins, 1e-9);
        CoinManager coinManager = ForexApplication.getInstance2().getSocialManager().getTransactionManager();
        coinManager.getEventBus().register(mEvents);
        try {
            coinManager.fetchCoinStatus(CoinManager.CoinAction.TRADING_ASSISTANT, "FX");
            waitFor("coin status", new Condition() {
                public boolean met() {
                    return mEvents.last(CoinManager.CoinStatusEvent.class) != null;
                }
            });
        } finally {
            coinManager.getEventBus().unregister(mEvents);
        }
        CoinManager.CoinStatusEvent status = mEvents.last(CoinManager.CoinStatusEvent.class);
        assertEquals((int) demo.coins, status.coinStatus.coins);
        assertEquals(1, status.coinStatus.subscriptions.size());
        assertEquals(1, status.coinStatus.subscriptions.get(0).feature);
    }

    /** Bob (no SC) holding a position sees its row and opens the assistant from the account tab's link; its stop loss and its reset reach the server. */
    @Test
    public void assistantFromTheAccountTabSetsStopLossAndResets() throws Exception {
        final Account account = enterMarket("bob", "bob123", "FX");
        final QuoteSymbol gold = symbol("XAUUSD.FX");
        buyAtMarket(gold);
        ForexApplication.getInstance2().getNetworkManager().selectTabByViewId(99980);
        waitFor("the configuration link", new Condition() {
            public boolean met() {
                View root = page() == null ? null : page().getView();
                android.widget.ListView rows = root == null ? null : (android.widget.ListView) root.findViewById(R.id.listview);
                // the position's row is listed
                return rows != null && rows.getAdapter() != null && rows.getAdapter().getCount() > rows.getHeaderViewsCount()
                        && rows.getAdapter().getItem(rows.getHeaderViewsCount()) == gold
                        && root.findViewById(R.id.account_ll_Configuration) != null;
            }
        });
        page().getView().findViewById(R.id.account_ll_Configuration).performClick();
        waitFor("the assistant's coin fees", new Condition() {
            public boolean met() {
                View help = page() instanceof com.gallerex.fragments.Fragment_Me_Trade_Help_Container ? page().getView() : null;
                TextView fee = help == null ? null : (TextView) help.findViewById(R.id.tv_buy_stop_position_loss);
                return fee != null && fee.getText().length() > 0;
            }
        });
        final View help = page().getView();

        // the stop-loss panel offers the feature for coins (its switch is not there until bought); its popup buys it
        double coins = Main.state().user("bob").coins;
        final View stopLossSwitch = help.findViewById(R.id.iv_stop_position_loss);
        View offer = help.findViewById(R.id.configuration_coins_panel_stop_position_loss).findViewById(R.id.configuration_panel_no_subscriptions);
        assertFalse(offer.isShown() || stopLossSwitch.isShown());
        help.findViewById(R.id.rl_panel_position_stop_loss).performClick();
        assertTrue(offer.isShown());
        offer.findViewById(R.id.configuration_panel_no_subscriptions_coins).performClick();
        idle(100);
        click(popupWith(R.id.popup_configuration_coins_tv_confirm), R.id.popup_configuration_coins_tv_confirm);
        mEvents.await(ConnectManager.UseCoinEvent.class);
        assertEquals(coins - 10, Main.state().user("bob").coins, 1e-9);

        // the bought stop-loss switch shows and opens the editor; its value goes to the market server
        waitFor("the stop-loss switch", new Condition() {
            public boolean met() {
                return stopLossSwitch.isShown();
            }
        });
        stopLossSwitch.performClick();
        Dialog editor = popupWith(R.id.popup_edit_btn);
        ((EditText) editor.findViewById(R.id.popup_edit_ed)).setText("300");
        click(editor, R.id.popup_edit_btn);
        waitFor("the stop loss set", new Condition() {
            public boolean met() {
                return "300".equals(account.stopLoss);
            }
        });

        // the reset row: coin status, the popup's reset, then the market server clears the account
        help.findViewById(R.id.configuration_ll_reset_account).performClick();
        assertEquals("Your account will start again with 100000 USD.", ((TextView) popupWith(R.id.popup_reset_account_btn_action)
                .findViewById(R.id.popup_reset_account_detail_tv_description)).getText().toString());
        click(popupWith(R.id.popup_reset_account_btn_action), R.id.popup_reset_account_btn_action);
        waitFor("the account reset", new Condition() {
            public boolean met() {
                TradeCenter.AccountResetEvent e = mEvents.last(TradeCenter.AccountResetEvent.class);
                return e != null && e.success && gold.getUpdater().getTotalQuantity() == 0;
            }
        });
        ServerState.Account fx = serverAccount("bob", "FX");
        assertEquals(fx.startCash, fx.cash, 1e-9);
    }

    /** A stock bought on the SC account shows in today's available (sellable) volume, and on its page. */
    @Test
    public void boughtStockShowsInTheSellableVolume() throws Exception {
        final Account account = enterMarket("alice", "alice123", "SC");
        waitFor("symbol 600000.SH.SC", new Condition() {
            public boolean met() {
                return DataManager.getInstance().getQuoteManager().getSymbol("600000.SH.SC") != null;
            }
        });
        final QuoteSymbol spd = DataManager.getInstance().getQuoteManager().getSymbol("600000.SH.SC");
        OrderHelper.placeLimitBuy(page(), spd, null);
        idle(100);
        Dialog ticket = popupWith(R.id.order_btn_confirm);
        // a buy limit over the walk fills at once (the walk's price as the server has it: the SC
        // quotes come on the linked quote connection, which may not have its quote yet)
        final double last = Double.parseDouble(Main.state().book("SC").get("600000.SH.SC").fields().get(31));
        ((EditText) ticket.findViewById(R.id.order_number_control_limit_price)).setText(String.format("%.2f", last + 0.5));
        ((EditText) ticket.findViewById(R.id.order_number_control_quantity)).setText("1000");
        click(ticket, R.id.order_btn_confirm);
        waitFor("sellable volume", new Condition() {
            public boolean met() {
                return account.getInstrumentPool("600000.SH.SC") != null && account.getInstrumentPool("600000.SH.SC").getSellPrice() == 1000;
            }
        });
        assertEquals(1000, spd.getUpdater().getTotalQuantity());
        // what the rest of the cash still buys, in whole lots
        ServerState.Account sc = serverAccount("alice", "SC");
        long buyable = (long) Math.floor((sc.cash - 1000 * spd.getUpdater().getAveragePrice()) / last / 100) * 100;
        assertEquals(buyable, account.getInstrumentPool("600000.SH.SC").getBuyPrice(), 1000);
        // the page the account tab's "available" row opens (70023) lists it
        com.gallerex.fragments.Fragment_Available_Stock_Volume.show();
        idle(300);
        java.lang.reflect.Field data = page().getClass().getDeclaredField("mData");
        data.setAccessible(true);
        List<String> codes = new ArrayList<String>();
        for (Object row : (List<?>) data.get(page())) {
            if (row.getClass().getSimpleName().equals("Item")) { // a symbol's row (the others: pool headers)
                java.lang.reflect.Field id = row.getClass().getDeclaredField("symbolId");
                id.setAccessible(true);
                codes.add(String.valueOf(id.get(row)));
            }
        }
        assertTrue(codes.toString(), codes.contains("600000.SH.SC"));
    }

    /** A hot symbol tapped on 87121 opens the short-term trade page (99601), whose right button opens the order records (99970); back, 87121 lists the hot symbols again. */
    @Test
    public void hotSymbolOpensTheShortTermTrade() throws Exception {
        enterMarket("demo", "demo123", "FC");
        BaseApplication.getInstance().getNetworkManager().showView(87121, null, false);
        waitFor("hot symbols", new Condition() {
            public boolean met() {
                android.widget.GridView grid = page() == null || page().getView() == null ? null
                        : (android.widget.GridView) page().getView().findViewById(R.id.grid_choosesymbol);
                return grid != null && grid.getAdapter() != null && grid.getAdapter().getCount() > 0;
            }
        });
        android.widget.GridView grid = (android.widget.GridView) page().getView().findViewById(R.id.grid_choosesymbol);
        idle(200);
        // a tap near the right edge of the first cell (the symbol's name is short)
        View cell = grid.getChildAt(0);
        final String code = ((TextView) cell.findViewById(R.id.txt_symbol)).getHint().toString();
        float x = cell.getRight() - 4;
        float y = cell.getTop() + cell.getHeight() / 2f;
        long now = android.os.SystemClock.uptimeMillis();
        grid.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        grid.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 50, android.view.MotionEvent.ACTION_UP, x, y, 0));
        waitFor("the short-term trade page", new Condition() {
            public boolean met() {
                return page() instanceof com.gallerex.fragments.Fragment_Short_Trade && page().getView() != null;
            }
        });
        assertEquals(code, page().getArguments().getString("symbol"));
        page().getView().findViewById(R.id.rightBtn).performClick();
        waitFor("the order records", new Condition() {
            public boolean met() {
                return page() instanceof com.gallerex.fragments.Fragment_ME_Order_Trade && page().getView() != null;
            }
        });
        // back through the trade page to 87121, which lists the hot symbols again
        activity.onBackPressed();
        idle(200);
        activity.onBackPressed();
        waitFor("the hot symbols again", new Condition() {
            public boolean met() {
                android.widget.GridView grid = page() instanceof com.gallerex.fragments.Fragment_Short_ChooseSymbol && page().getView() != null
                        ? (android.widget.GridView) page().getView().findViewById(R.id.grid_choosesymbol) : null;
                return grid != null && grid.getAdapter() != null && grid.getAdapter().getCount() > 0;
            }
        });
    }

    /** The futures server's max volume, and the day's statement that must be confirmed. */
    @Test
    public void futuresMaxVolumeAndSettlementConfirm() throws Exception {
        final Account account = enterMarket("demo", "demo123", "FC");
        QuoteSymbol rebar = symbol("rb2405.FC");
        DataManager.getInstance().getOrderManager().queryMaxOrderVolume(rebar, OrderInfo.OrderSide.BUY, 0);
        waitFor("max volume", new Condition() {
            public boolean met() {
                return mEvents.last(TradeCenter.MaxOrderVolumeEvent.class) != null;
            }
        });
        TradeCenter.MaxOrderVolumeEvent max = mEvents.last(TradeCenter.MaxOrderVolumeEvent.class);
        // 1,000,000 CNY at 10 % margin of 10 t contracts
        double price = price(rebar);
        assertEquals((int) Math.floor(1000000 / (price * 10 * 0.1)), max.volume);

        DataManager.getInstance().getOrderManager().requestSettlementInfo(MarketQuotes.getInstance("FC"), "", null);
        waitFor("statement", new Condition() {
            public boolean met() {
                return account.getSettlementInfo() != null;
            }
        });
        assertTrue(account.getSettlementInfo().getContent().contains(account.getAccountId()));
        assertTrue(DataManager.getInstance().getOrderManager().confirmSettlement(account.getSettlementInfo()));
        waitFor("confirmation", new Condition() {
            public boolean met() {
                return mEvents.last(TradeCenter.SettlementConfirmEvent.class) != null;
            }
        });
        assertTrue(mEvents.last(TradeCenter.SettlementConfirmEvent.class).success);
        assertNull(account.getSettlementInfo());
    }

    /**
     * A stored live mode loads as the simulation mode (ConnectManager.TradeMode.loadTradeMode), so the
     * futures broker login is reached in the trader mode of 70020: its success brings the day's statement,
     * which opens on 80007 and is confirmed there.
     */
    @Test
    public void brokerLoginBringsTheStatementToConfirm() throws Exception {
        assertTrue(login("demo", "demo123").isLoginSuccess());
        PrefCache.getInstance().putPref("showLiveMarket", "1", PrefConstants.cacheName);
        BaseApplication.getInstance().getNetworkManager().showView(70020, null, false);
        idle(300);
        activity.findViewById(R.id.rlayout_real_mode).performClick();
        idle(100);
        click(popupWith(R.id.btn_OK), R.id.btn_OK);
        idle(300);
        assertEquals(ConnectManager.TradeMode.SimMode, ConnectManager.TradeMode.getTradeMode());
        BaseApplication.getInstance().getNetworkManager().showView(70020, null, false);
        idle(300);
        activity.findViewById(R.id.rlayout_trader_mode).performClick();
        idle(300);
        assertEquals(ConnectManager.TradeMode.TraderMode, ConnectManager.TradeMode.getTradeMode());
        final boolean[] loaded = new boolean[1];
        com.gallerex.core.manager.data.social.manager.BrokerManager.notifyAllModes(new com.gallerex.core.manager.data.social.manager.BrokerManager.BrokerCallback() {
            public void onSuccess() {
                loaded[0] = true;
            }

            public void onFail() {
            }
        });
        final MarketQuotes fc = MarketQuotes.getInstance("FC");
        ForexApplication.getInstance2().getConnectManager().switchActiveQuote(fc);
        waitFor("brokers and the FC login", new Condition() {
            public boolean met() {
                return loaded[0] && ForexApplication.getInstance2().getConnectManager().isMarketLoggedIn(fc)
                        && ForexApplication.getInstance2().getConnectManager().getConnectionFor(fc).isReady();
            }
        });
        DataManager.getInstance().getOrderManager().getEventBus().register(mEvents);
        waitFor("the broker login sent", new Condition() { // broker 9999 may come with a later broker list
            public boolean met() {
                return DataManager.getInstance().getOrderManager().getMarketState("FC").login("80001", "fut123",
                        com.gallerex.core.manager.data.social.manager.BrokerManager.findBroker("9999"));
            }
        });
        waitFor("the statement page", new Condition() {
            public boolean met() {
                return page() instanceof com.gallerex.fragments.Fragment_Settlement_Confirm && page().getView() != null;
            }
        });
        String content = ((TextView) page().getView().findViewById(R.id.tv_statement_content)).getText().toString();
        assertTrue(content, content.contains(serverAccount("demo", "FC").id));
        page().getView().findViewById(R.id.rightBtn).performClick();
        waitFor("confirmation", new Condition() {
            public boolean met() {
                TradeCenter.SettlementConfirmEvent e = mEvents.last(TradeCenter.SettlementConfirmEvent.class);
                return e != null && e.success;
            }
        });
    }
}
