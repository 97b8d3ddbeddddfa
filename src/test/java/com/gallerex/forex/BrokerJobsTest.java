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

import org.junit.Test;

/**
 * Broker and live-futures jobs (J49, J50, J55) through the app's managers against the local servers.
 */
public class BrokerJobsTest extends ServerTestBase {

    /** Collects the broker manager's events (EventBus needs a public class with public onEvent). */
    public static class Events {
        public final List<Object> events = new CopyOnWriteArrayList<Object>();

        public void onEvent(BrokerLoginManager.LoginEvent e) {
            events.add(e);
        }

        public void onEvent(BrokerLoginManager.BindQueryEvent e) {
            events.add(e);
        }

        public void onEvent(BrokerLoginManager.UnbindEvent e) {
            events.add(e);
        }

        public void onEvent(TradeCenter.TradeAccountsEvent e) {
            events.add(e);
        }

        public void onEvent(TradeCenter.OrderHistoryResult e) {
            events.add(e);
        }

        public void onEvent(TradeCenter.ClosedPositionHistoryResult e) {
            events.add(e);
        }

        @SuppressWarnings("unchecked")
        <T> T last(Class<T> type) {
            for (int i = events.size() - 1; i >= 0; i--) {
                if (type.isInstance(events.get(i))) {
                    return (T) events.get(i);
                }
            }
            return null;
        }
    }

    private final Events mEvents = new Events();

    /** Logs demo in, shows the live market as the search keyword does, switches to trader mode and loads the brokers. */
    private BrokerLoginManager enterTraderMode() throws Exception {
        assertTrue(login("demo", "demo123").isLoginSuccess());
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
        enterTraderMode();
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
        mEvents.events.clear();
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
        mEvents.events.clear();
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
        BrokerLoginManager fc = enterTraderMode();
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
        BrokerLoginManager fc = enterTraderMode();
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
}
