/*
 * Drives broker, trader-account and futures-transfer flows against local servers, mostly by
 * clicking the app's own views and polling until the expected screen or event appears. traderMode
 * and enterTraderMode switch the app to trader mode and register one Events collector on three
 * event buses. Later helpers clear mEvents.all before an action and then wait for the latest event
 * of one type, so each answer is matched to the action that caused it. Pages are reached through
 * the network manager's current fragment or Fragment_Main's child fragments, so tests chain the
 * helpers in the order the screens appear. Some checks also read the stub server's state or fetch
 * URLs the app loads.
 */
package com.gallerex.forex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.gallerex.common.preference.PrefCache;
import com.gallerex.common.preference.PrefConstants;
import com.gallerex.core.manager.connect.ConnectManager;
import com.gallerex.core.manager.data.DataManager;
import com.gallerex.core.manager.data.account.TraderInfo;
import com.gallerex.core.manager.data.login.LoginCenter;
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
import com.gallerex.fragments.Fragment_Manage_Trader_Account;
import com.gallerex.fragments.Fragment_Me_Setting_Vendor_Manager;
import com.gallerex.fragments.Fragment_transfer2future;
import com.gallerex.control.ImageView.FDTImageView;
import com.gallerex.fragments.Fragment_Me_Account_Trader;
import com.gallerex.fragments.Fragment_Trade_History;
import com.gallerex.fragments.Fragment_WebView_Without_TitleBar;
import com.gallerex.common.view.FDTWebContainer;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/**
 * Broker, trader and live-futures jobs through the app's pages (and managers where no page leads) against the local servers.
 */
public class BrokerJobsTest extends ServerTestBase {

    /** Collects the broker manager's events (EventBus needs a public class with public onEvent). */
    public static class Events extends EventLog {

        /**
         * Each overload takes exactly one event type and appends it to the shared all list, so a
         * registered bus delivers that type here in the order it is posted; an event type with no
         * overload below never appears in all.
         */
        public void onEvent(BrokerLoginManager.LoginEvent e) {
            all.add(e);
        }

        public void onEvent(BrokerLoginManager.BindQueryEvent e) {
            all.add(e);
        }

        public void onEvent(BrokerLoginManager.UnbindEvent e) {
            all.add(e);
        }

        public void onEvent(BrokerLoginManager.ChangePwdEvent e) {
            all.add(e);
        }

        public void onEvent(TradeCenter.UnbindTradeAccountEvent e) {
            all.add(e);
        }

        public void onEvent(TradeCenter.TradeAccountsEvent e) {
            all.add(e);
        }

        public void onEvent(ConnectManager.LoginEventWrapper e) {
            all.add(e);
        }

        public void onEvent(LoginCenter.ChangePasswordFailEvent e) {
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

    /**
     * JUnit builds a new test instance per test method, so each test gets its own collector. It
     * receives nothing until traderMode registers it, and the tests that skip trader mode check
     * screens and intents instead of events.
     */
    private final Events mEvents = new Events();

    /** Logs the user in, shows the live market as the search keyword does and switches to trader mode on the mode page. */
    private void traderMode(String user, String password) throws Exception {
        ScTraderManager.setLoggedIn(false); // as a new process starts (the class's statics outlive a test)
        // A failed app login stops the test here, before the mode page is opened.
        assertTrue(login(user, password).isLoginSuccess());
        // showLiveMarket is "1" before the mode page is shown; identity04ShowsTheTradeModeRow
        // writes "0" to test the other case.
        PrefCache.getInstance().putPref("showLiveMarket", "1", PrefConstants.cacheName);
        // the trade-mode page: trader mode, then back (its onDestroyView restarts the connections)
        ForexApplication.getInstance2().getNetworkManager().showView(70020, null, false);
        // The wait lets the shown page lay out, so findViewById on the activity can reach its
        // trader-mode row.
        idle(300);
        activity.findViewById(R.id.rlayout_trader_mode).performClick();
        idle(300);
        // Reading the mode back through the static getTradeMode makes a click that did not take
        // fail here, not in a later connection wait.
        assertEquals(ConnectManager.TradeMode.TraderMode, ConnectManager.TradeMode.getTradeMode());
        // Registration follows the mode switch, so events from the app login and the switch never
        // reach mEvents.all. The same collector goes on the connection, order and store buses,
        // covering every type Events handles.
        ForexApplication.getInstance2().getConnectManager().getEventBus().register(mEvents);
        DataManager.getInstance().getOrderManager().getEventBus().register(mEvents);
        DataManager.getInstance().getStore().getEventBus().register(mEvents);
    }

    /** Trader mode, the brokers loaded, and FC, the futures broker's market, active as the market switch makes it. */
    private BrokerLoginManager enterTraderMode(String user, String password) throws Exception {
        traderMode(user, password);
        // A one-element array lets the anonymous callback set a flag the condition reads later,
        // since a captured local must be effectively final.
        final boolean[] loaded = new boolean[1];
        BrokerManager.notifyAllModes(new BrokerManager.BrokerCallback() {
            public void onSuccess() {
                loaded[0] = true;
            }

            // A failure leaves loaded false, so the broker-list wait below never ends through this
            // path.
            public void onFail() {
            }
        });
        waitFor("broker list", new Condition() {
            public boolean met() {
                // Both the success flag and a non-null broker list are required;
                // findBroker("9999") in the tests relies on that list being filled.
                return loaded[0] && BrokerManager.getBrokers() != null;
            }
        });
        // the futures broker works on the FC connection: FC becomes the active market, as the market switch does
        final MarketQuotes fc = MarketQuotes.getInstance("FC");
        ForexApplication.getInstance2().getConnectManager().switchActiveQuote(fc);
        // Waiting for isMarketLoggedIn on FC keeps broker calls from being sent before the FC
        // connection has logged in after the switch.
        waitFor("FC login", new Condition() {
            public boolean met() {
                return ForexApplication.getInstance2().getConnectManager().isMarketLoggedIn(fc);
            }
        });
        // The order manager's state for FC is returned; the tests call login and isLoggedIn on it.
        return DataManager.getInstance().getOrderManager().getMarketState("FC");
    }

    /** The resumed page of the given type in the account tab (99980). */
    private <T extends Fragment> T accountTabPage(final Class<T> type) throws Exception {
        // Selecting the tab by view id changes the page asynchronously, so the condition below
        // re-reads the current fragment on every poll.
        ForexApplication.getInstance2().getNetworkManager().selectTabByViewId(99980);
        final Fragment[] page = new Fragment[1];
        waitFor(type.getSimpleName() + " in the account tab", new Condition() {
            public boolean met() {
                Object main = ForexApplication.getInstance2().getNetworkManager().getCurrentFragment();
                if (main instanceof Fragment_Main && ((Fragment_Main) main).getCurrentFragment() != null) {
                    // Only one level of child fragments under Fragment_Main's current fragment is
                    // searched. Every resumed child of the wanted type that has a view is taken,
                    // and when several match, the last in the list wins.
                    for (Fragment f : ((Fragment_Main) main).getCurrentFragment().getChildFragmentManager().getFragments()) {
                        if (type.isInstance(f) && f.isResumed() && f.getView() != null) {
                            page[0] = f;
                        }
                    }
                }
                return page[0] != null;
            }
        });
        // page[0] is set once the condition has held, and type.cast returns it as the caller's
        // type.
        return type.cast(page[0]);
    }

    /** Logs the SC trader account in on the account tab's trader login page (Fragment_Vendor_Bind, nested); waits for the answer. */
    private boolean traderLogin(String account, String password) throws Exception {
        // The bind page must be resumed first. The wait below then checks SC's backup connection,
        // which must be ready and last in trader mode before the form is filled.
        View page = accountTabPage(Fragment_Vendor_Bind.class).getView();
        waitFor("SC trade connection in trader mode", new Condition() {
            public boolean met() {
                ConnectManager trade = ForexApplication.getInstance2().getConnectManager()
                        .getConnectionFor(MarketQuotes.getInstance("SC")).getBackupConnect();
                // Both checks must hold; a ready connection whose last trade mode is not
                // TraderMode keeps the wait going.
                return trade.isReady() && trade.getLastTradeMode() == ConnectManager.TradeMode.TraderMode;
            }
        });
        ((TextView) page.findViewById(R.id.et_gtja_account)).setText(account);
        ((TextView) page.findViewById(R.id.et_gtja_password)).setText(password);
        // Clearing before the click means last(LoginEventWrapper) can only be this login's answer,
        // not one left over from an earlier attempt such as the refused 70001 login in the test.
        mEvents.all.clear();
        page.findViewById(R.id.btn_login).performClick();
        waitFor("trader login answer", new Condition() {
            public boolean met() {
                return mEvents.last(ConnectManager.LoginEventWrapper.class) != null;
            }
        });
        // The success flag is returned, not asserted, so callers can expect both refused and
        // accepted logins.
        return mEvents.last(ConnectManager.LoginEventWrapper.class).result.success;
    }

    /** The trader page's footer link (change password, log out). */
    private void traderFooter(int id) throws Exception {
        // The footer id is looked up inside a resumed Fragment_Me_Account_Trader's view. The idle
        // after the click lets the page or dialog the link opens appear.
        View link = accountTabPage(Fragment_Me_Account_Trader.class).getView().findViewById(id);
        link.performClick();
        idle(100);
    }

    /** Types the trader password change on 70036 and waits for the SC server's answer. */
    private boolean changeTraderPassword(String oldPassword, String newPassword) throws Exception {
        // The password page is the network manager's current fragment, not a child of the account
        // tab.
        waitFor("password page", new Condition() {
            public boolean met() {
                return ForexApplication.getInstance2().getNetworkManager().getCurrentFragment() instanceof com.gallerex.fragments.Fragment_Reset_Password;
            }
        });
        View page = ForexApplication.getInstance2().getNetworkManager().getCurrentFragment().getView();
        // Each id's view goes through find to get its EditText. The new and repeat fields both
        // receive the new password, so only the old password can decide the answer.
        find(page.findViewById(R.id.et_old_pwd), android.widget.EditText.class).setText(oldPassword);
        find(page.findViewById(R.id.et_new_pwd), android.widget.EditText.class).setText(newPassword);
        find(page.findViewById(R.id.et_repeat_pwd), android.widget.EditText.class).setText(newPassword);
        mEvents.all.clear();
        page.findViewById(R.id.resetPassword_btn_save).performClick();
        waitFor("password change answer", new Condition() {
            public boolean met() {
                // The same event type carries both outcomes here: its result.success is false for
                // the wrong old password and true for the right one, as changeTraderPassword's
                // callers expect.
                return mEvents.last(LoginCenter.ChangePasswordFailEvent.class) != null;
            }
        });
        return mEvents.last(LoginCenter.ChangePasswordFailEvent.class).result.success;
    }

    /**
     * Clicks the logout link, confirms in the latest dialog, then waits for the bind page to be
     * back in the account tab, which shows the logout took effect.
     */
    private void traderLogout() throws Exception {
        traderFooter(R.id.tv_logout);
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.logout_btn_logout).performClick();
        accountTabPage(Fragment_Vendor_Bind.class);
    }

    /** Trader accounts logged in on the account tab, switched in the title's dialog (to one without a saved password through its login page, which waits for its own login; back to a saved one); the trader password changed (a wrong old one refused) and the next login takes it; log out; Delete on the manage page. */
    @Test
    public void traderAccountsSwitchAndChangePassword() throws Exception {
        // Only traderMode is used here, not enterTraderMode: these flows run on the SC trade
        // connection and need no broker list or FC switch.
        traderMode("alice", "alice123");
        // The refused login comes first on the same page, so the accepted one shows that a retry
        // works after an error answer.
        assertFalse(traderLogin("70001", "wrong"));
        assertTrue(traderLogin("70001", "sec123"));
        traderLogout();
        assertTrue(traderLogin("70002", "sec456"));
        // The market title ends with the active trader account in parentheses, e.g. "(70002)". The
        // waits below use it to see which account is logged in.
        final TextView title = (TextView) activity.findViewById(R.id.tv_market);
        waitFor("title of 70002", new Condition() {
            public boolean met() {
                return title.getText().toString().endsWith("(70002)");
            }
        });
        // the title's dialog lists both accounts; 70001 (logged out, so no saved password) opens its login page
        assertEquals(2, pickAccount(title, "70001").getAdapter().getCount());
        waitFor("70001's login page", new Condition() {
            public boolean met() {
                return ForexApplication.getInstance2().getNetworkManager().getCurrentFragment() instanceof Fragment_Vendor_Bind;
            }
        });
        // The page is kept so it can be compared by identity after pause and resume; a rebuilt
        // page would fail the identity check below.
        Fragment page = ForexApplication.getInstance2().getNetworkManager().getCurrentFragment();
        // the user leaves the app and comes back: the connections log the saved trader, 70002, in again; the page waits for its own login
        mEvents.all.clear();
        // Pause and resume run through the activity controller. Because mEvents was cleared just
        // before, the next LoginEventWrapper is the relogin of the saved trader.
        controller.pause().resume();
        waitFor("70002 logged in again", new Condition() {
            public boolean met() {
                return mEvents.last(ConnectManager.LoginEventWrapper.class) != null;
            }
        });
        // The extra idle gives any page change caused by the relogin time to happen before the
        // same page is checked to be current and resumed.
        idle(300);
        assertTrue(page == ForexApplication.getInstance2().getNetworkManager().getCurrentFragment() && page.isResumed());
        View login = page.getView();
        // The account field still holds 70001, so the relogin of 70002 did not refill the form;
        // only the password has to be typed.
        assertEquals("70001", ((TextView) login.findViewById(R.id.et_gtja_account)).getText().toString());
        ((TextView) login.findViewById(R.id.et_gtja_password)).setText("sec123");
        login.findViewById(R.id.btn_login).performClick();
        waitFor("title of 70001", new Condition() {
            public boolean met() {
                // Both the static trader id and the title must show 70001; checking both catches a
                // title still showing the previous account.
                return "70001".equals(ScTraderManager.getTraderId()) && title.getText().toString().endsWith("(70001)");
            }
        });
        // the trader password (70036): a wrong old password is refused, the right one changes it
        traderFooter(R.id.tv_change_pwd);
        // The wrong old password is tried first. The right one then changes sec123 to sec789, and
        // the next two logins show the old password refused and the new one accepted.
        assertFalse(changeTraderPassword("wrong", "sec789"));
        assertTrue(changeTraderPassword("sec123", "sec789"));
        traderLogout();
        assertFalse(traderLogin("70001", "sec123"));
        assertTrue(traderLogin("70001", "sec789"));
        // back to 70002, whose password is saved: logged in from the dialog
        pickAccount(title, "70002");
        waitFor("title of 70002 again", new Condition() {
            public boolean met() {
                return "70002".equals(ScTraderManager.getTraderId()) && title.getText().toString().endsWith("(70002)");
            }
        });
        // the dialog's manage row (70028): Delete on 70001's row unbinds it; the accounts the server lists again are 70002 alone
        title.performClick();
        // The reopened dialog is the latest one, whose manage container is clicked next.
        idle(100);
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.container_manage).performClick();
        waitFor("the manage page", new Condition() {
            public boolean met() {
                return ForexApplication.getInstance2().getNetworkManager().getCurrentFragment() instanceof Fragment_Manage_Trader_Account;
            }
        });
        ViewGroup rows = (ViewGroup) ForexApplication.getInstance2().getNetworkManager().getCurrentFragment().getView().findViewById(R.id.container_account);
        // Row order is not fixed, so the row is chosen by its tag's account name: index 0 if the
        // first row's TraderInfo is 70001, otherwise 1. This assumes exactly two rows.
        View row = rows.getChildAt("70001".equals(((TraderInfo) rows.getChildAt(0).getTag()).getAccountName()) ? 0 : 1);
        // The delete icon is clicked before the log is cleared and the delete button after, so the
        // unbind event awaited below belongs to the confirming click.
        row.findViewById(R.id.iv_delete).performClick();
        mEvents.all.clear();
        row.findViewById(R.id.delete).performClick();
        assertTrue(mEvents.await(TradeCenter.UnbindTradeAccountEvent.class).omitErr);
        waitFor("70002 alone", new Condition() {
            public boolean met() {
                TradeCenter.TradeAccountsEvent e = mEvents.last(TradeCenter.TradeAccountsEvent.class);
                return e != null && e.accounts.size() == 1 && "70002".equals(e.accounts.get(0).getAccountName());
            }
        });
        idle(100);
        // The idle lets the page redraw from the new list: one row is left, and the active trader
        // stays 70002 because only 70001 was removed.
        assertEquals(1, rows.getChildCount());
        assertEquals("70002", ScTraderManager.getTraderId());
    }

    /** Opens the title's account dialog and picks the account; returns the dialog's list. */
    private ListView pickAccount(TextView title, String account) throws Exception {
        title.performClick();
        idle(100);
        ListView accounts = (ListView) org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.account_listview);
        // The index is 0 when the first adapter item is the wanted account and 1 otherwise, so the
        // dialog must list exactly two accounts. A null view is passed to performItemClick because
        // only the position is used.
        int i = account.equals(((TraderInfo) accounts.getAdapter().getItem(0)).getAccountName()) ? 0 : 1;
        accounts.performItemClick(null, i, i);
        return accounts;
    }

    /**
     * Clears the log and sends the FC login for broker 9999; login must accept the request, hence
     * the assertTrue. After waiting, it returns the latest LoginEvent and the caller checks its
     * success.
     */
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
        // findBroker can resolve 9999 only because enterTraderMode waited for the broker list.
        assertEquals("Local Futures", BrokerManager.findBroker("9999").getBrokername());
        // A wrong password must give success false and leave the manager logged out. Both logins
        // go through the same FC manager, so the right password then logs it in.
        BrokerLoginManager.LoginEvent wrong = brokerLogin(fc, "80001", "not-the-password");
        assertFalse(wrong.success);
        assertFalse(fc.isLoggedIn());
        assertTrue(brokerLogin(fc, "80001", "fut123").success);
        assertTrue(fc.isLoggedIn());
        // the login binds the account; the bind query the login sends lists it
        waitFor("bound brokers", new Condition() {
            public boolean met() {
                BrokerLoginManager.BindQueryEvent q = mEvents.last(BrokerLoginManager.BindQueryEvent.class);
                // Earlier or partial answers keep the wait polling; it needs a successful query
                // listing exactly one binding, 80001.
                return q != null && q.success && q.bindings.size() == 1 && "80001".equals(q.bindings.get(0).account);
            }
        });
    }

    @Test
    public void transfersFromBankToFutures() throws Exception {
        BrokerLoginManager fc = enterTraderMode("demo", "demo123");
        assertTrue(brokerLogin(fc, "80001", "fut123").success);
        MarketQuotes quote = MarketQuotes.getInstance("FC");
        TradeCenter trade = DataManager.getInstance().getOrderManager();
        mEvents.all.clear();
        // A transfer of 1000 with a wrong password comes first and must return a BankToFutureEvent
        // with success false.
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
        // No clear is needed before the balance query: the log was cleared before the accepted
        // transfer, and no balance event has arrived since.
        trade.queryBankBalance(quote, "fut123", null);
        waitFor("bank balance", new Condition() {
            public boolean met() {
                return mEvents.last(TradeCenter.BankBalanceEvent.class) != null;
            }
        });
        // The bank shows 500,000.00 before any transfer, as
        // transferPageQueriesBankAndRefreshesAvailable checks. After the one accepted transfer,
        // 500000 - 1000 = 499000 is left, and the refused transfer moved nothing.
        assertEquals(499000, mEvents.last(TradeCenter.BankBalanceEvent.class).amount, 0.001);
    }

    /** The broker page's account-opening link starts the account-opening activity. */
    @Test
    public void vendorOpenLinkStartsAccountOpening() throws Exception {
        // No trader mode is set and mEvents is never registered here; this test checks the started
        // intent instead.
        assertTrue(login("demo", "demo123").isLoginSuccess());
        Bundle args = new Bundle();
        // Page 86011 gets a url argument built on the social url; the web container found in the
        // decor view belongs to that page.
        args.putString("url", BaseActivity.getSocialUrl() + "brokerInit?target_market=FC");
        ForexApplication.getInstance2().getNetworkManager().showView(86011, args, false);
        idle(300);
        FDTWebContainer web = find(activity.getWindow().getDecorView(), FDTWebContainer.class);
        assertNotNull("no web page", web);
        // The link's scheme is the client version string, so the app's own WebViewClient handles
        // it. Calling shouldOverrideUrlLoading directly runs that handling without any page load.
        String link = ForexApplication.getInstance2().getClientVersion()
                + "://fdt/request/vendoropen?mobile=13800000001&brokerid=9999&channel=app";
        web.getWebView().getWebViewClient().shouldOverrideUrlLoading(web.getWebView(), link);
        // Robolectric records started activities instead of launching them; getNextStartedActivity
        // returns the one the link started, and its class and brokerId extra are checked.
        Intent started = org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("nothing started", started);
        assertEquals("com.cfmmc.app.sjkh.MainActivity", started.getComponent().getClassName());
        assertEquals("9999", started.getStringExtra("brokerId"));
    }

    /** A logged-in user with SC sees the live-account waiting list in the account tab. */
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
                    // The wanted child is the web page without a title bar whose market argument
                    // is SC; the first match ends the search.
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
        // The last URL the WebView loaded is fetched again over plain HTTP, so the check is on
        // what the server serves for alice. Robolectric renders no HTML.
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(url).openConnection();
        assertEquals(200, c.getResponseCode());
        // The whole page is the assert message, so a failed check prints what was served.
        String html = new String(c.getInputStream().readAllBytes(), "UTF-8");
        assertTrue(html, html.contains("Live SC account") && html.contains("Alice is on the waiting list"));
    }


    /** A user of identity 04 (alice) has the Me tab's trade-mode row without the search keyword. */
    @Test
    public void identity04ShowsTheTradeModeRow() throws Exception {
        // showLiveMarket is "0" before login, so the row can only become visible through the
        // user's identity.
        PrefCache.getInstance().putPref("showLiveMarket", "0", PrefConstants.cacheName);
        assertTrue(login("alice", "alice123").isLoginSuccess());
        // The wait ends when the preference cache holds "1" under IDENTTFY_SEED, read with "0" as
        // the default. The tab is selected only after that.
        waitFor("alice's identity", new Condition() {
            public boolean met() {
                return "1".equals(PrefCache.getInstance().getPref("IDENTTFY_SEED", PrefConstants.cacheName, "0"));
            }
        });
        // Selecting tab 99600 and idling lets its page lay out before the trade-mode row is
        // checked to be VISIBLE.
        ForexApplication.getInstance2().getNetworkManager().selectTabByViewId(99600);
        idle(300);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rl_trade_mode).getVisibility());
    }

    /** After the trader login the account tab shows the trader page; its history link opens the history page, which queries the trader account. */
    @Test
    public void traderPageShowsAfterLoginAndOpensHistory() throws Exception {
        traderMode("alice", "alice123");
        assertTrue(traderLogin("70001", "sec123"));
        // A one-element array lets the anonymous conditions below read the page.
        final Fragment_Me_Account_Trader[] trader = {accountTabPage(Fragment_Me_Account_Trader.class)};
        mEvents.all.clear();
        // the working-orders tab, whose footer links to the order history
        ((ViewGroup) trader[0].getView().findViewById(R.id.tab_container)).getChildAt(1).performClick();
        // The click just before hits index 1 in tab_container, the second tab; this idle lets it
        // show its footer before the history link is clicked.
        idle(100);
        trader[0].getView().findViewById(R.id.tv_show_history).performClick();
        // The wait needs the history page to be current and an error-free OrderHistoryResult for
        // account 70001, so a history of another account does not pass.
        waitFor("history of the trader account", new Condition() {
            public boolean met() {
                TradeCenter.OrderHistoryResult o = mEvents.last(TradeCenter.OrderHistoryResult.class);
                return ForexApplication.getInstance2().getNetworkManager().getCurrentFragment() instanceof Fragment_Trade_History
                        && o != null && !o.hasError && "70001".equals(o.account);
            }
        });
        // back: the account tab shows the trader page again
        activity.onBackPressed();
        waitFor("trader page back in the account tab", new Condition() {
            public boolean met() {
                // The trader page must be resumed, attached to a parent and shown, not just
                // present. getView can be null while the page is torn down, hence the null check.
                View root = trader[0].getView();
                return ForexApplication.getInstance2().getNetworkManager().getCurrentFragment() instanceof Fragment_Main
                        && trader[0].isResumed() && root != null && root.getParent() != null && root.isShown();
            }
        });
    }

    /** The manager (70019) with its rows loaded; returns its list. */
    private ListView vendorManager(final int rows) throws Exception {
        // Shows 70019 and waits until the list has exactly the given number of children. Callers
        // pass 0, 1 and then 2 as accounts are bound, so a list still showing the old count keeps
        // the wait going.
        ForexApplication.getInstance2().getNetworkManager().showView(70019, null, false);
        final ListView[] list = new ListView[1];
        waitFor(rows + " broker rows", new Condition() {
            public boolean met() {
                list[0] = (ListView) activity.findViewById(R.id.lv_vendor_info);
                // getChildCount counts laid-out rows, not adapter items, so the list must have
                // been drawn.
                return list[0] != null && list[0].getAdapter() != null && list[0].getChildCount() == rows;
            }
        });
        return list[0];
    }

    /** The manager's add-account row: the broker picker, then the chosen broker's bind page (70021), where the account logs in. */
    private void bindOnManager(int rows, String account, String password) throws Exception {
        vendorManager(rows);
        // The add-account row opens the broker picker, whose title view marks it as shown. The
        // first broker in its list is the one chosen below.
        activity.findViewById(R.id.rlayout_add_account).performClick();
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
        View page = ForexApplication.getInstance2().getNetworkManager().getCurrentFragment().getView();
        ((TextView) page.findViewById(R.id.et_gtja_account)).setText(account);
        ((TextView) page.findViewById(R.id.et_gtja_password)).setText(password);
        mEvents.all.clear();
        page.findViewById(R.id.btn_login).performClick();
        // The wait needs a successful broker LoginEvent and the app back on Fragment_Main, so the
        // bind page has closed before the next bindOnManager call.
        waitFor("broker login, then the account tab", new Condition() {
            public boolean met() {
                BrokerLoginManager.LoginEvent e = mEvents.last(BrokerLoginManager.LoginEvent.class);
                return e != null && e.success
                        && ForexApplication.getInstance2().getNetworkManager().getCurrentFragment() instanceof Fragment_Main;
            }
        });
    }

    /** The manager (70019) binds two futures accounts through its picker and the bind page, draws their rows with the icon the web server serves, changes the logged-in account's password (70031) and unbinds the other. */
    @Test
    public void managerBindsChangesPasswordAndUnbinds() throws Exception {
        // Two binds in a row: vendorManager must see 0 rows before the first bind, 1 before the
        // second and 2 after.
        enterTraderMode("demo", "demo123");
        bindOnManager(0, "80001", "fut123");
        bindOnManager(1, "80002", "fut456");
        ListView rows = vendorManager(2);
        // The logo's image URL is fetched directly, and the server must answer 200 with image/png.
        String icon = ((FDTImageView) rows.getChildAt(0).findViewById(R.id.iv_vendor_logo)).getImageUrl();
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(icon).openConnection();
        assertEquals(200, c.getResponseCode());
        assertEquals("image/png", c.getContentType());
        View loggedIn = null;
        View other = null;
        // Rows are matched by their title text, not by position. 80002, bound last, is the row the
        // code treats as logged in.
        for (int i = 0; i < rows.getChildCount(); i++) {
            String label = ((TextView) rows.getChildAt(i).findViewById(R.id.tv_label_title)).getText().toString();
            if (label.equals("Local Futures(80002)")) {
                loggedIn = rows.getChildAt(i);
            } else if (label.equals("Local Futures(80001)")) {
                other = rows.getChildAt(i);
            }
        }
        // the logged-in account's password (70031)
        assertEquals(View.VISIBLE, loggedIn.findViewById(R.id.btn_modify_pwd).getVisibility());
        // Only the logged-in row's modify-password button is visible; the other row's is
        // INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, other.findViewById(R.id.btn_modify_pwd).getVisibility());
        loggedIn.findViewById(R.id.btn_modify_pwd).performClick();
        waitFor("password page", new Condition() {
            public boolean met() {
                return activity.findViewById(R.id.et_oldpwd) != null;
            }
        });
        View page = ForexApplication.getInstance2().getNetworkManager().getCurrentFragment().getView();
        // fut456 is 80002's current password; the new and repeat fields both get fut789.
        find(page.findViewById(R.id.et_oldpwd), android.widget.EditText.class).setText("fut456");
        find(page.findViewById(R.id.et_newpwd), android.widget.EditText.class).setText("fut789");
        find(page.findViewById(R.id.et_repeat_pwd), android.widget.EditText.class).setText("fut789");
        mEvents.all.clear();
        page.findViewById(R.id.btn_confirm).performClick();
        waitFor("password changed, then the account tab", new Condition() {
            public boolean met() {
                BrokerLoginManager.ChangePwdEvent e = mEvents.last(BrokerLoginManager.ChangePwdEvent.class);
                return e != null && e.success
                        && ForexApplication.getInstance2().getNetworkManager().getCurrentFragment() instanceof Fragment_Main;
            }
        });
        // unbind 80001, confirmed with "Unlink account"
        rows = vendorManager(2);
        // The unbind button of the row whose title ends in "(80001)" is clicked.
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (((TextView) rows.getChildAt(i).findViewById(R.id.tv_label_title)).getText().toString().endsWith("(80001)")) {
                rows.getChildAt(i).findViewById(R.id.btn_unbind).performClick();
            }
        }
        idle(100);
        android.app.Dialog confirm = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // Footer buttons are matched by the setting_vendor_unbind_account string, not by index,
        // and every button with that text is clicked.
        ViewGroup buttons = (ViewGroup) confirm.findViewById(R.id.dialog_footer);
        String unlink = activity.getString(R.string.setting_vendor_unbind_account);
        for (int i = 0; i < buttons.getChildCount(); i++) {
            if (hasText(buttons.getChildAt(i), unlink)) {
                buttons.getChildAt(i).performClick();
            }
        }
        final ListView list = rows;
        // rows is reassigned later, so a final copy is polled. The same ListView must drop to one
        // row titled for 80002.
        waitFor("80001 unbound", new Condition() {
            public boolean met() {
                return list.getChildCount() == 1 && "Local Futures(80002)".contentEquals(
                        ((TextView) list.getChildAt(0).findViewById(R.id.tv_label_title)).getText());
            }
        });
        // the broker login page (the web's brokerlogin link) lists the account still bound in its chooser, then the manage row
        Bundle init = new Bundle();
        init.putString("url", BaseActivity.getSocialUrl() + "brokerInit?target_market=FC");
        ForexApplication.getInstance2().getNetworkManager().showView(86011, init, false);
        waitFor("the web page", new Condition() {
            public boolean met() {
                return find(activity.getWindow().getDecorView(), FDTWebContainer.class) != null;
            }
        });
        FDTWebContainer web = find(activity.getWindow().getDecorView(), FDTWebContainer.class);
        // The brokerlogin link with brokerid 9999 goes through the WebViewClient, as in
        // vendorOpenLinkStartsAccountOpening.
        web.getWebView().getWebViewClient().shouldOverrideUrlLoading(web.getWebView(),
                ForexApplication.getInstance2().getClientVersion() + "://fdt/request/brokerlogin?brokerid=9999");
        waitFor("broker login page", new Condition() {
            public boolean met() {
                return activity.findViewById(R.id.rl_vendor_manager) != null;
            }
        });
        activity.findViewById(R.id.rl_vendor_manager).performClick();
        rows = null;
        // The chooser is not in the activity's view tree, so every view the shadowed window
        // manager holds is searched, and the last one holding lv_bind_infos is kept.
        for (View v : ((org.robolectric.shadows.ShadowWindowManagerImpl) org.robolectric.shadow.api.Shadow.extract(activity.getWindowManager())).getViews()) {
            rows = v.findViewById(R.id.lv_bind_infos) != null ? (ListView) v.findViewById(R.id.lv_bind_infos) : rows;
        }
        // The adapter holds two items, the remaining account first and the manage row second.
        // getView builds each item so its text can be read without a layout pass.
        assertEquals(2, rows.getAdapter().getCount());
        View account = rows.getAdapter().getView(0, null, rows);
        assertTrue(hasText(account, "Local Futures(80002)") && !hasText(account, "Manage account"));
        View manage = rows.getAdapter().getView(1, null, rows);
        assertTrue(hasText(manage, "Manage account"));
        // the manage row opens the manager (70019), with the account still bound
        manage.findViewById(R.id.rlayout_manage_account).performClick();
        // The manager must be current with one row, because 80001 was unbound above.
        waitFor("the manager with 80002", new Condition() {
            public boolean met() {
                ListView list = (ListView) activity.findViewById(R.id.lv_vendor_info);
                return ForexApplication.getInstance2().getNetworkManager().getCurrentFragment() instanceof Fragment_Me_Setting_Vendor_Manager
                        && list != null && list.getChildCount() == 1;
            }
        });
    }

    /** The transfer page (87111) of a bound futures account: the bank balance query, and the available figure after a bank-to-futures transfer. */
    @Test
    public void transferPageQueriesBankAndRefreshesAvailable() throws Exception {
        BrokerLoginManager fc = enterTraderMode("demo", "demo123");
        assertTrue(brokerLogin(fc, "80001", "fut123").success);
        ForexApplication.getInstance2().getNetworkManager().showView(87111, null, false);
        // The available figure is compared as formatted: ",##0.00" groups by thousands with two
        // decimals, so 12345.5 becomes "12,345.50".
        final java.text.DecimalFormat money = new java.text.DecimalFormat(",##0.00");
        // cash is read from the stub server's state for demo's FC account, so the expected text
        // follows whatever the server holds.
        final double cash = stubs.server.Main.state().user("demo").accounts.get("FC").cash;
        waitFor("available", new Condition() {
            public boolean met() {
                TextView available = (TextView) activity.findViewById(R.id.tv_transfer_account_remainmoneynum);
                return available != null && money.format(cash).contentEquals(available.getText());
            }
        });
        // the bank-to-futures page: the bank balance asks for the password
        View toFutures = null;
        // The to-futures page is a child fragment of the transfer page.
        for (Fragment f : ForexApplication.getInstance2().getNetworkManager().getCurrentFragment().getChildFragmentManager().getFragments()) {
            if (f instanceof Fragment_transfer2future) {
                toFutures = f.getView();
            }
        }
        final View query = toFutures.findViewById(R.id.tv_transfer_account_query_remainmoney);
        query.performClick();
        idle(100);
        // The balance query asks for the futures password in a dialog. After OK, the query view's
        // own text becomes the balance.
        android.app.Dialog ask = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ((android.widget.EditText) ask.findViewById(R.id.etfuture_secret)).setText("fut123");
        ask.findViewById(R.id.btn_OK).performClick();
        waitFor("bank balance", new Condition() {
            public boolean met() {
                // The wait needs the query view itself to read 500,000.00, the bank balance before
                // any transfer.
                return "500,000.00".contentEquals(((TextView) query).getText());
            }
        });
        ((TextView) toFutures.findViewById(R.id.et_transfer_account_money)).setText("1000");
        ((TextView) toFutures.findViewById(R.id.et_transfer_account_future_secret)).setText("fut123");
        // The button must be enabled once both fields are filled, before it is clicked.
        assertTrue(toFutures.findViewById(R.id.btn_transfer2future).isEnabled());
        toFutures.findViewById(R.id.btn_transfer2future).performClick();
        waitFor("available after the transfer", new Condition() {
            public boolean met() {
                // After 1000 moves to futures, the available figure must read cash + 1000 in the
                // same format, so "12,345.50" becomes "13,345.50".
                return money.format(cash + 1000).contentEquals(((TextView) activity.findViewById(R.id.tv_transfer_account_remainmoneynum)).getText());
            }
        });
    }

    /** An amount of only a decimal point is refused on both transfer pages (to futures: the amount prompt; to the bank: the page stays), and no transfer is sent. */
    @Test
    public void transferPagesRefuseAnAmountOfOnlyAPoint() throws Exception {
        BrokerLoginManager fc = enterTraderMode("demo", "demo123");
        assertTrue(brokerLogin(fc, "80001", "fut123").success);
        ForexApplication.getInstance2().getNetworkManager().showView(87111, null, false);
        final double cash = stubs.server.Main.state().user("demo").accounts.get("FC").cash;
        waitFor("transfer page", new Condition() {
            public boolean met() {
                return activity.findViewById(R.id.tv_transfer_account_remainmoneynum) != null;
            }
        });
        Fragment page = ForexApplication.getInstance2().getNetworkManager().getCurrentFragment();
        View toFutures = null;
        View toBank = null;
        for (Fragment f : page.getChildFragmentManager().getFragments()) {
            if (f instanceof Fragment_transfer2future) {
                toFutures = f.getView();
            } else if (f instanceof com.gallerex.fragments.Fragment_transfer2bank) {
                toBank = f.getView();
            }
        }
        ((TextView) toFutures.findViewById(R.id.et_transfer_account_money)).setText(".");
        ((TextView) toFutures.findViewById(R.id.et_transfer_account_future_secret)).setText("fut123");
        // The button is enabled even with "." as the amount, so the refusal must come from the
        // click's own check.
        assertTrue(toFutures.findViewById(R.id.btn_transfer2future).isEnabled());
        toFutures.findViewById(R.id.btn_transfer2future).performClick();
        final String prompt = activity.getString(R.string.transfer_account_moneyisnull);
        waitFor("amount prompt", new Condition() {
            public boolean met() {
                // The refusal is a toast with a custom view; the condition reads its
                // toast_delete_post_tv text and compares it with transfer_account_moneyisnull.
                android.widget.Toast toast = org.robolectric.shadows.ShadowToast.getLatestToast();
                View text = toast == null || toast.getView() == null ? null : toast.getView().findViewById(R.id.toast_delete_post_tv);
                return text != null && prompt.contentEquals(((TextView) text).getText());
            }
        });
        ((TextView) toBank.findViewById(R.id.et_transfer_account_money)).setText(".");
        ((TextView) toBank.findViewById(R.id.et_transfer_account_future_secret)).setText("fut123");
        assertTrue(toBank.findViewById(R.id.btn_transfer2bank).isEnabled());
        toBank.findViewById(R.id.btn_transfer2bank).performClick();
        // The to-bank page has no prompt to wait on, so after a short idle the test checks that
        // the page is still current and the server's FC cash is unchanged within 1e-9.
        idle(300);
        assertTrue(page == ForexApplication.getInstance2().getNetworkManager().getCurrentFragment());
        assertEquals(cash, stubs.server.Main.state().user("demo").accounts.get("FC").cash, 1e-9);
    }

    /** With SC active, joining a contest that needs an FX balance loads the FX account and answers with what the join needs. */
    @Test
    public void contestJoinLoadsTheFxAccount() throws Exception {
        assertTrue(login("alice", "alice123").isLoginSuccess());
        // The active market must be SC, so the FX account the contest needs is not the one already
        // loaded.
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
        // joinContest with contestid c2 and mkt FX goes through the web client's URL handling.
        web.getWebView().getWebViewClient().shouldOverrideUrlLoading(web.getWebView(),
                ForexApplication.getInstance2().getClientVersion() + "://fdt/joinContest?contestid=c2&mkt=FX");
        // c2 needs 1,000,000 on the FX account, which holds its start cash: the join fails, offering a reset
        final String need = activity.getString(R.string.discover_contest_join_fail_title);
        waitFor("the join's answer", new Condition() {
            public boolean met() {
                // Any showing dialog whose decor view holds the join-fail title ends the wait;
                // getShownDialogs also covers dialogs opened before the latest one.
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
