package com.gallerex.forex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.gallerex.common.preference.PrefCache;
import com.gallerex.common.preference.PrefConstants;
import com.gallerex.core.manager.connect.ConnectManager;
import com.gallerex.core.manager.data.DataManager;
import com.gallerex.core.manager.data.order.BrokerLoginManager;
import com.gallerex.core.manager.data.order.ScTraderManager;
import com.gallerex.core.manager.data.order.TradeCenter;
import com.gallerex.core.manager.data.quote.MarketQuotes;
import com.gallerex.core.manager.data.social.manager.BrokerManager;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import android.support.v4.app.Fragment;

import com.gallerex.app.BaseActivity;
import com.gallerex.fragments.Fragment_Main;
import com.gallerex.fragments.Fragment_Discover_Contests_Web;
import com.gallerex.fragments.Fragment_Vendor_Bind;
import com.gallerex.fragments.Fragment_transfer2future;
import com.gallerex.control.ImageView.FDTImageView;
import com.gallerex.fragments.Fragment_Me_Account_Trader;
import com.gallerex.fragments.Fragment_Trade_History;
import com.gallerex.fragments.Fragment_WebView_Without_TitleBar;
import com.gallerex.common.view.FDTWebContainer;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/**
 * Broker and live-futures jobs (J49, J50, J55) through the app's managers against the local servers.
 */
public class BrokerJobsTest extends ServerTestBase {

    /** Collects the broker manager's events (EventBus needs a public class with public onEvent). */
    public static class Events extends EventLog {

        public void onEvent(BrokerLoginManager.LoginEvent e) {
            all.add(e);
        }

        public void onEvent(BrokerLoginManager.BindQueryEvent e) {
            all.add(e);
        }

        public void onEvent(BrokerLoginManager.UnbindEvent e) {
            all.add(e);
        }

        public void onEvent(TradeCenter.TradeAccountsEvent e) {
            all.add(e);
        }

        public void onEvent(TradeCenter.OrderHistoryResult e) {
            all.add(e);
        }

        public void onEvent(TradeCenter.ClosedPositionHistoryResult e) {
            all.add(e);
        }

        public void onEvent(TradeCenter.BankToFutureEvent e) {
            all.add(e);
        }

        public void onEvent(TradeCenter.BankBalanceEvent e) {
            all.add(e);
        }
    }

    private final Events mEvents = new Events();

    /** Logs the user in, shows the live market as the search keyword does, switches to trader mode and loads the brokers. */
    private BrokerLoginManager enterTraderMode(String user, String password) throws Exception {
        assertTrue(login(user, password).isLoginSuccess());
        PrefCache.getInstance().putPref("showLiveMarket", "1", PrefConstants.cacheName);
        // the trade-mode page: trader mode, then back (its onDestroyView restarts the connections)
        ForexApplication.getInstance2().getNetworkManager().showView(70020, null, false);
        idle(300);
        activity.findViewById(R.id.rlayout_trader_mode).performClick();
        idle(300);
        assertEquals(ConnectManager.TradeMode.TraderMode, ConnectManager.TradeMode.getTradeMode());
        final boolean[] loaded = new boolean[1];
        BrokerManager.notifyAllModes(new BrokerManager.BrokerCallback() {
            public void onSuccess() {
                loaded[0] = true;
            }

            public void onFail() {
            }
        });
        waitFor("broker list", new Condition() {
            public boolean met() {
                return loaded[0] && BrokerManager.getBrokers2() != null;
            }
        });
        ForexApplication.getInstance2().getConnectManager().getEventBus().register(mEvents);
        DataManager.getInstance().getOrderManager().getEventBus().register(mEvents);
        // the futures broker works on the FC connection: FC becomes the active market, as the market switch does
        final MarketQuotes fc = MarketQuotes.getInstance("FC");
        ForexApplication.getInstance2().getConnectManager().switchActiveQuote(fc);
        waitFor("FC login", new Condition() {
            public boolean met() {
                return ForexApplication.getInstance2().getConnectManager().isMarketLoggedIn(fc);
            }
        });
        return DataManager.getInstance().getOrderManager().getMarketState("FC");
    }

    /** Logs the SC trader account in as the trader bind page does (TradeCenter.setAccountNickname(user, password)). */
    private void traderLogin(String account, String password) throws Exception {
        ForexApplication.getInstance2().getConnectManager().switchActiveQuote(MarketQuotes.getInstance("SC"));
        // the mode page restarts the market connections but not SC's trade connection, which still
        // runs in the mode it opened in: reconnect all, as the app does on a network change
        ForexApplication.getInstance2().getConnectManager().refreshAll();
        waitFor("SC trade connection", new Condition() {
            public boolean met() {
                ConnectManager trade = ForexApplication.getInstance2().getConnectManager()
                        .getConnectionFor(MarketQuotes.getInstance("SC")).getBackupConnect();
                return trade.isReady() && trade.getLastTradeMode() == ConnectManager.TradeMode.TraderMode;
            }
        });
        DataManager.getInstance().getOrderManager().setAccountNickname(account, password);
    }

    @Test
    public void traderAccountLogsInListsAndAnswersHistory() throws Exception {
        enterTraderMode("alice", "alice123");
        traderLogin("70001", "wrong");
        idle(500);
        assertFalse(BrokerLoginManager.LoginState.LOGIN_OK == ScTraderManager.getLoginStatus());
        traderLogin("70001", "sec123");
        waitFor("trader login", new Condition() {
            public boolean met() {
                return ScTraderManager.getLoginStatus() == BrokerLoginManager.LoginState.LOGIN_OK;
            }
        });
        assertEquals("70001", ScTraderManager.getTraderId());
        mEvents.all.clear();
        DataManager.getInstance().getOrderManager().getTradeAccounts();
        waitFor("trader accounts", new Condition() {
            public boolean met() {
                TradeCenter.TradeAccountsEvent e = mEvents.last(TradeCenter.TradeAccountsEvent.class);
                return e != null && e.accounts.size() == 1 && "70001".equals(e.accounts.get(0).getAccountName());
            }
        });
        // trader history (J52): the order-history page's query and the profit page's query, as
        // Fragment_Trade_History sends them
        String today = new java.text.SimpleDateFormat("yyyyMMdd").format(new java.util.Date());
        assertTrue(DataManager.getInstance().getOrderManager().queryClosedPositionHistory("70001", today, today));
        assertTrue(DataManager.getInstance().getOrderManager().queryClosedPositions("70001", today, today));
        waitFor("order and closed-position history", new Condition() {
            public boolean met() {
                TradeCenter.OrderHistoryResult o = mEvents.last(TradeCenter.OrderHistoryResult.class);
                TradeCenter.ClosedPositionHistoryResult c = mEvents.last(TradeCenter.ClosedPositionHistoryResult.class);
                return o != null && !o.hasError && "70001".equals(o.account) && c != null && !c.hasError;
            }
        });
    }

    private BrokerLoginManager.LoginEvent brokerLogin(BrokerLoginManager fc, String account, String password) throws Exception {
        mEvents.all.clear();
        assertTrue(fc.login(account, password, BrokerManager.findBroker("9999")));
        waitFor("broker login reply", new Condition() {
            public boolean met() {
                return mEvents.last(BrokerLoginManager.LoginEvent.class) != null;
            }
        });
        return mEvents.last(BrokerLoginManager.LoginEvent.class);
    }

    @Test
    public void bindsBrokerByLoginAndListsIt() throws Exception {
        BrokerLoginManager fc = enterTraderMode("demo", "demo123");
        assertEquals("Local Futures", BrokerManager.findBroker("9999").getBrokername());
        BrokerLoginManager.LoginEvent wrong = brokerLogin(fc, "80001", "not-the-password");
        assertFalse(wrong.success);
        assertFalse(fc.isLoggedIn());
        assertTrue(brokerLogin(fc, "80001", "fut123").success);
        assertTrue(fc.isLoggedIn());
        // the login binds the account; the bind query the login sends lists it
        waitFor("bound brokers", new Condition() {
            public boolean met() {
                BrokerLoginManager.BindQueryEvent q = mEvents.last(BrokerLoginManager.BindQueryEvent.class);
                return q != null && q.success && q.bindings.size() == 1 && "80001".equals(q.bindings.get(0).account);
            }
        });
    }

    @Test
    public void unbindsBoundBroker() throws Exception {
        BrokerLoginManager fc = enterTraderMode("demo", "demo123");
        assertTrue(brokerLogin(fc, "80002", "fut456").success);
        assertTrue(fc.unbindBroker("9999", "80002"));
        waitFor("unbind reply", new Condition() {
            public boolean met() {
                BrokerLoginManager.UnbindEvent u = mEvents.last(BrokerLoginManager.UnbindEvent.class);
                return u != null && u.success && "80002".equals(u.binding.account);
            }
        });
        assertNotNull(mEvents.last(BrokerLoginManager.UnbindEvent.class));
    }

    @Test
    public void transfersFromBankToFutures() throws Exception {
        BrokerLoginManager fc = enterTraderMode("demo", "demo123");
        assertTrue(brokerLogin(fc, "80001", "fut123").success);
        MarketQuotes quote = MarketQuotes.getInstance("FC");
        TradeCenter trade = DataManager.getInstance().getOrderManager();
        mEvents.all.clear();
        trade.requestBankToFutureTransfer(quote, "not-the-password", 1000, null);
        waitFor("refused transfer", new Condition() {
            public boolean met() {
                return mEvents.last(TradeCenter.BankToFutureEvent.class) != null;
            }
        });
        assertFalse(mEvents.last(TradeCenter.BankToFutureEvent.class).success);
        mEvents.all.clear();
        trade.requestBankToFutureTransfer(quote, "fut123", 1000, null);
        waitFor("transfer", new Condition() {
            public boolean met() {
                return mEvents.last(TradeCenter.BankToFutureEvent.class) != null;
            }
        });
        assertTrue(mEvents.last(TradeCenter.BankToFutureEvent.class).success);
        trade.queryBankBalance(quote, "fut123", null);
        waitFor("bank balance", new Condition() {
            public boolean met() {
                return mEvents.last(TradeCenter.BankBalanceEvent.class) != null;
            }
        });
        assertEquals(499000, mEvents.last(TradeCenter.BankBalanceEvent.class).amount, 0.001);
    }

    /** J54: the broker page's account-opening link starts the account-opening activity. */
    @Test
    public void vendorOpenLinkStartsAccountOpening() throws Exception {
        assertTrue(login("demo", "demo123").isLoginSuccess());
        Bundle args = new Bundle();
        args.putString("url", BaseActivity.getSocialUrl() + "brokerInit?target_market=FC");
        ForexApplication.getInstance2().getNetworkManager().showView(86011, args, false);
        idle(300);
        FDTWebContainer web = find(activity.getWindow().getDecorView(), FDTWebContainer.class);
        assertNotNull("no web page", web);
        String link = ForexApplication.getInstance2().getClientVersion()
                + "://fdt/request/vendoropen?mobile=13800000001&brokerid=9999&channel=app";
        web.getWebView().getWebViewClient().shouldOverrideUrlLoading(web.getWebView(), link);
        Intent started = org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("nothing started", started);
        assertEquals("com.cfmmc.app.sjkh.MainActivity", started.getComponent().getClassName());
        assertEquals("9999", started.getStringExtra("brokerId"));
    }

    /** J53: a logged-in user with SC sees the live-account waiting list in the account tab. */
    @Test
    public void accountTabShowsWaitingListToScUser() throws Exception {
        assertTrue(login("alice", "alice123").isLoginSuccess());
        ForexApplication.getInstance2().getNetworkManager().selectTabByViewId(99980); // as the deep links do
        final Fragment[] page = new Fragment[1];
        waitFor("waiting list page", new Condition() {
            public boolean met() {
                Object main = ForexApplication.getInstance2().getNetworkManager().getCurrentFragment();
                if (!(main instanceof Fragment_Main) || ((Fragment_Main) main).getCurrentFragment() == null) {
                    return false;
                }
                for (Fragment f : ((Fragment_Main) main).getCurrentFragment().getChildFragmentManager().getFragments()) {
                    if (f instanceof Fragment_WebView_Without_TitleBar && "SC".equals(f.getArguments().getString("market"))) {
                        page[0] = f;
                        return true;
                    }
                }
                return false;
            }
        });
        // the page the container loads, as the web server serves it to alice
        String url = org.robolectric.Shadows.shadowOf(find(page[0].getView(), android.webkit.WebView.class)).getLastLoadedUrl();
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(url).openConnection();
        assertEquals(200, c.getResponseCode());
        String html = new String(c.getInputStream().readAllBytes(), "UTF-8");
        assertTrue(html, html.contains("Live SC account") && html.contains("Alice is on the waiting list"));
    }


    /** J45: a user of identity 04 (alice) has the Me tab's trade-mode row without the search keyword. */
    @Test
    public void identity04ShowsTheTradeModeRow() throws Exception {
        PrefCache.getInstance().putPref("showLiveMarket", "0", PrefConstants.cacheName);
        assertTrue(login("alice", "alice123").isLoginSuccess());
        waitFor("alice's identity", new Condition() {
            public boolean met() {
                return "1".equals(PrefCache.getInstance().getPref("IDENTTFY_SEED", PrefConstants.cacheName, "0"));
            }
        });
        ForexApplication.getInstance2().getNetworkManager().selectTabByViewId(99600);
        idle(300);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rl_trade_mode).getVisibility());
    }

    /** J51, J52: after the trader login the account tab shows the trader page; its history link opens the history page, which queries the trader account. */
    @Test
    public void traderPageShowsAfterLoginAndOpensHistory() throws Exception {
        enterTraderMode("alice", "alice123");
        traderLogin("70001", "sec123");
        waitFor("trader login", new Condition() {
            public boolean met() {
                return ScTraderManager.getLoginStatus() == BrokerLoginManager.LoginState.LOGIN_OK;
            }
        });
        ForexApplication.getInstance2().getNetworkManager().selectTabByViewId(99980);
        final Fragment_Me_Account_Trader[] trader = new Fragment_Me_Account_Trader[1];
        waitFor("trader page", new Condition() {
            public boolean met() {
                Object main = ForexApplication.getInstance2().getNetworkManager().getCurrentFragment();
                if (main instanceof Fragment_Main && ((Fragment_Main) main).getCurrentFragment() != null) {
                    for (Fragment f : ((Fragment_Main) main).getCurrentFragment().getChildFragmentManager().getFragments()) {
                        if (f instanceof Fragment_Me_Account_Trader && f.isResumed()) {
                            trader[0] = (Fragment_Me_Account_Trader) f;
                        }
                    }
                }
                return trader[0] != null;
            }
        });
        mEvents.all.clear();
        // the working-orders tab, whose footer links to the order history
        ((ViewGroup) trader[0].getView().findViewById(R.id.tab_container)).getChildAt(1).performClick();
        idle(100);
        trader[0].getView().findViewById(R.id.tv_show_history).performClick();
        waitFor("history of the trader account", new Condition() {
            public boolean met() {
                TradeCenter.OrderHistoryResult o = mEvents.last(TradeCenter.OrderHistoryResult.class);
                return ForexApplication.getInstance2().getNetworkManager().getCurrentFragment() instanceof Fragment_Trade_History
                        && o != null && !o.hasError && "70001".equals(o.account);
            }
        });
    }

    /** J49, J50: the manager (70019) draws the bound broker's row with the icon the web server serves; its picker opens the bind page (70021) of the broker chosen. */
    @Test
    public void managerDrawsBrokerRowAndPicksBrokerToBind() throws Exception {
        BrokerLoginManager fc = enterTraderMode("demo", "demo123");
        assertTrue(brokerLogin(fc, "80001", "fut123").success);
        ForexApplication.getInstance2().getNetworkManager().showView(70019, null, false);
        waitFor("broker row", new Condition() {
            public boolean met() {
                View label = activity.findViewById(R.id.tv_label_title);
                return label != null && "Local Futures(80001)".equals(((TextView) label).getText().toString());
            }
        });
        String icon = ((FDTImageView) activity.findViewById(R.id.iv_vendor_logo)).getImageUrl();
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(icon).openConnection();
        assertEquals(200, c.getResponseCode());
        assertEquals("image/png", c.getContentType());
        // the manager's bind: the broker picker first, then the chosen broker's bind page
        mEvents.all.clear();
        Fragment manager = ForexApplication.getInstance2().getNetworkManager().getCurrentFragment();
        View bind = new View(activity);
        bind.setId(R.id.btn_bind);
        ((View.OnClickListener) manager).onClick(bind);
        waitFor("broker picker", new Condition() {
            public boolean met() {
                return activity.findViewById(R.id.tv_broker_title) != null;
            }
        });
        ListView brokers = find(ForexApplication.getInstance2().getNetworkManager().getCurrentFragment().getView(), ListView.class);
        brokers.performItemClick(brokers.getChildAt(0), 0, 0);
        waitFor("bind page", new Condition() {
            public boolean met() {
                return ForexApplication.getInstance2().getNetworkManager().getCurrentFragment() instanceof Fragment_Vendor_Bind;
            }
        });
        // J49: the broker login page (the web's brokerlogin link) lists the bound account in its chooser, then the manage row
        Bundle init = new Bundle();
        init.putString("url", BaseActivity.getSocialUrl() + "brokerInit?target_market=FC");
        ForexApplication.getInstance2().getNetworkManager().showView(86011, init, false);
        waitFor("the web page", new Condition() {
            public boolean met() {
                return find(activity.getWindow().getDecorView(), FDTWebContainer.class) != null;
            }
        });
        FDTWebContainer web = find(activity.getWindow().getDecorView(), FDTWebContainer.class);
        web.getWebView().getWebViewClient().shouldOverrideUrlLoading(web.getWebView(),
                ForexApplication.getInstance2().getClientVersion() + "://fdt/request/brokerlogin?brokerid=9999");
        waitFor("broker login page", new Condition() {
            public boolean met() {
                return activity.findViewById(R.id.rl_vendor_manager) != null;
            }
        });
        activity.findViewById(R.id.rl_vendor_manager).performClick();
        ListView rows = null;
        for (View v : ((org.robolectric.shadows.ShadowWindowManagerImpl) org.robolectric.shadow.api.Shadow.extract(activity.getWindowManager())).getViews()) {
            rows = v.findViewById(R.id.lv_bind_infos) != null ? (ListView) v.findViewById(R.id.lv_bind_infos) : rows;
        }
        assertEquals(2, rows.getAdapter().getCount());
        View account = rows.getAdapter().getView(0, null, rows);
        assertTrue(hasText(account, "Local Futures(80001)") && !hasText(account, "Manage account"));
        assertTrue(hasText(rows.getAdapter().getView(1, null, rows), "Manage account"));
    }

    /** J55: the transfer page (87111) of a bound futures account: the bank balance query, and the available figure after a bank-to-futures transfer. */
    @Test
    public void transferPageQueriesBankAndRefreshesAvailable() throws Exception {
        BrokerLoginManager fc = enterTraderMode("demo", "demo123");
        assertTrue(brokerLogin(fc, "80001", "fut123").success);
        ForexApplication.getInstance2().getNetworkManager().showView(87111, null, false);
        final java.text.DecimalFormat money = new java.text.DecimalFormat(",##0.00");
        final double cash = stubs.server.Main.state().user("demo").accounts.get("FC").cash;
        waitFor("available", new Condition() {
            public boolean met() {
                TextView available = (TextView) activity.findViewById(R.id.tv_transfer_account_remainmoneynum);
                return available != null && money.format(cash).contentEquals(available.getText());
            }
        });
        // the bank-to-futures page: the bank balance asks for the password
        View toFutures = null;
        for (Fragment f : ForexApplication.getInstance2().getNetworkManager().getCurrentFragment().getChildFragmentManager().getFragments()) {
            if (f instanceof Fragment_transfer2future) {
                toFutures = f.getView();
            }
        }
        final View query = toFutures.findViewById(R.id.tv_transfer_account_query_remainmoney);
        query.performClick();
        idle(100);
        android.app.Dialog ask = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ((android.widget.EditText) ask.findViewById(R.id.etfuture_secret)).setText("fut123");
        ask.findViewById(R.id.btn_OK).performClick();
        waitFor("bank balance", new Condition() {
            public boolean met() {
                return "500,000.00".contentEquals(((TextView) query).getText());
            }
        });
        ((TextView) toFutures.findViewById(R.id.et_transfer_account_money)).setText("1000");
        ((TextView) toFutures.findViewById(R.id.et_transfer_account_future_secret)).setText("fut123");
        assertTrue(toFutures.findViewById(R.id.btn_transfer2future).isEnabled());
        toFutures.findViewById(R.id.btn_transfer2future).performClick();
        waitFor("available after the transfer", new Condition() {
            public boolean met() {
                return money.format(cash + 1000).contentEquals(((TextView) activity.findViewById(R.id.tv_transfer_account_remainmoneynum)).getText());
            }
        });
    }

    /** J72: with SC active, joining a contest that needs an FX balance loads the FX account and answers with what the join needs. */
    @Test
    public void contestJoinLoadsTheFxAccount() throws Exception {
        assertTrue(login("alice", "alice123").isLoginSuccess());
        assertEquals("SC", ForexApplication.getInstance2().getConnectManager().getActiveQuoteKey().getMarketCode());
        Bundle args = new Bundle();
        args.putString(Fragment_Discover_Contests_Web.CONTESTS_WEB_CONTEST_ID_TAG, "c2");
        ForexApplication.getInstance2().getNetworkManager().showView(66663, args, false);
        waitFor("contest page", new Condition() {
            public boolean met() {
                Fragment page = ForexApplication.getInstance2().getNetworkManager().getCurrentFragment();
                return page instanceof Fragment_Discover_Contests_Web && page.getView() != null;
            }
        });
        FDTWebContainer web = find(ForexApplication.getInstance2().getNetworkManager().getCurrentFragment().getView(), FDTWebContainer.class);
        web.getWebView().getWebViewClient().shouldOverrideUrlLoading(web.getWebView(),
                ForexApplication.getInstance2().getClientVersion() + "://fdt/joinContest?contestid=c2&mkt=FX");
        // c2 needs 1,000,000 on the FX account, which holds its start cash: the join fails, offering a reset
        final String need = activity.getString(R.string.discover_contest_join_fail_title);
        waitFor("the join's answer", new Condition() {
            public boolean met() {
                for (android.app.Dialog d : org.robolectric.shadows.ShadowDialog.getShownDialogs()) {
                    if (d.isShowing() && hasText(d.getWindow().getDecorView(), need)) {
                        return true;
                    }
                }
                return false;
            }
        });
    }

}
