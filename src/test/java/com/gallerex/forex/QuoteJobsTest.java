/*
 * Drives the quote board, watchlist and groups, symbol search, ranks, charts, posts and price
 * alerts through the app's real screens and managers in Robolectric, against local stub servers.
 * Most tests log a user in with loginUser, which registers QuoteEvents on the quote manager's bus
 * and usually opens the trade tab's board. The tests then act by clicking or touching views found
 * in the activity or in shown dialogs, or by calling managers directly, and wait until an event
 * list or a manager's or view's state reaches the expected value. Main.state() issues tokens for
 * web posts and takes over price notices. Two tests only build widgets and need no login.
 */
package com.gallerex.forex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.gallerex.app.BaseApplication;
import com.gallerex.common.AppDefine;
import com.gallerex.common.deeplink.ViewManager;
import com.gallerex.common.stocktab.RankItem;
import com.gallerex.core.manager.connect.ConnectCenter;
import com.gallerex.core.manager.data.DataManager;
import com.gallerex.core.manager.data.alert.AlertEntry;
import com.gallerex.core.manager.data.alert.AlertList;
import com.gallerex.core.manager.data.alert.AlertRequest;
import com.gallerex.core.manager.data.alert.PriceAlertManager;
import com.gallerex.core.manager.data.quote.ChartCandle;
import com.gallerex.core.manager.data.quote.ChartData;
import com.gallerex.core.manager.data.quote.FavoriteSymbolManager;
import com.gallerex.core.manager.data.quote.MarketQuotes;
import com.gallerex.core.manager.data.quote.QuoteDataManager;
import com.gallerex.core.manager.data.quote.QuoteRankList;
import com.gallerex.core.manager.data.quote.QuoteSubscription;
import com.gallerex.core.manager.data.quote.QuoteSymbol;
import com.gallerex.fragments.Fragment_Main;
import com.gallerex.fragments.Fragment_Quote;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;

import stubs.server.Main;
import stubs.server.ServerState;

/**
 * The quote, watchlist, chart and alert jobs through the app's screens and managers
 * against the local servers.
 */
public class QuoteJobsTest extends ServerTestBase {

    /** Collects what the quote manager's bus carries (EventBus needs a public class with public onEvent). */
    public static class QuoteEvents {
        /**
         * Search replies; tests clear this list before a request, so get(0) is the reply to that
         * request.
         */
        public final List<FavoriteSymbolManager.SearchResultEvent> searches = new CopyOnWriteArrayList<FavoriteSymbolManager.SearchResultEvent>();
        public final List<QuoteDataManager.RankHolder> ranks = new CopyOnWriteArrayList<QuoteDataManager.RankHolder>();
        /**
         * Every quote update seen on the bus since the last clear; quotesOf and scPushes count
         * over it.
         */
        public final List<QuoteDataManager.QuoteUpdateData> quotes = new CopyOnWriteArrayList<QuoteDataManager.QuoteUpdateData>();
        public final List<QuoteDataManager.TransactionBatch> trades = new CopyOnWriteArrayList<QuoteDataManager.TransactionBatch>();

        /**
         * EventBus dispatches by parameter type, so each overload collects only its own event
         * class into its own list.
         */
        public void onEvent(FavoriteSymbolManager.SearchResultEvent e) {
            searches.add(e);
        }

        public void onEvent(QuoteDataManager.RankHolder e) {
            ranks.add(e);
        }

        public void onEvent(QuoteDataManager.QuoteUpdateData e) {
            quotes.add(e);
        }

        public void onEvent(QuoteDataManager.TransactionBatch e) {
            trades.add(e);
        }

        /**
         * Counts the updates whose symbol code equals sym exactly; with three AAPL updates and one
         * MSFT update it returns 3 for "AAPL.US.SC", and a cleared list gives 0.
         */
        int quotesOf(String sym) {
            int n = 0;
            for (QuoteDataManager.QuoteUpdateData q : quotes) {
                n += q.symbol.getSymbolCode().equals(sym) ? 1 : 0;
            }
            return n;
        }
    }

    /** The notices the servers hand to the IM server (which still gets them). */
    static class Notices implements ServerState.NoticeSink {
        /**
         * Only alice's notices of kind "price" are recorded here; every other notice is only
         * forwarded.
         */
        final List<Map<String, Object>> price = new CopyOnWriteArrayList<Map<String, Object>>();
        /**
         * Read when a Notices object is built, so this holds the sink that was in place before;
         * alertFiresWhenWalkCrossesIt builds the object first and installs it afterwards, so this
         * does not point back at itself.
         */
        final ServerState.NoticeSink im = Main.state().notices;

        /**
         * Records first, then forwards every notice, alice's included, to the earlier sink; with
         * no earlier sink the forwarding is skipped.
         */
        public void notice(String userId, String kind, Map<String, Object> data) {
            if ("alice".equals(userId) && "price".equals(kind)) {
                price.add(data);
            }
            if (im != null) {
                im.notice(userId, kind, data);
            }
        }
    }

    /**
     * Registered on the quote bus in loginUser, after the login, so events from before that point
     * are not collected.
     */
    private final QuoteEvents events = new QuoteEvents();

    /**
     * Every screen change in these tests goes through this ViewManager: showView,
     * selectTabByViewId, goHome and getCurrentFragment.
     */
    private ViewManager views() {
        return BaseApplication.getInstance().getNetworkManager();
    }

    private QuoteDataManager quotes() {
        return DataManager.getInstance().getQuoteManager();
    }

    /**
     * The usual login: alice, with the board opened.
     */
    private void loginUser() throws Exception {
        loginUser(true);
    }

    /** Logs alice in (her markets: SC, FC, FX); board: then the trade tab's quote board is opened (it subscribes the watchlist's quotes). */
    private void loginUser(boolean board) throws Exception {
        assertTrue(login("alice", "alice123").isLoginSuccess());
        // Login success alone does not mean the main page is shown yet; later clicks need its
        // views.
        waitFor("main page", new Condition() {
            public boolean met() {
                return views().getCurrentFragment() instanceof Fragment_Main;
            }
        });
        // Registered before the board opens, so the quote updates from the board's subscriptions
        // are counted.
        quotes().getEventBus().register(events);
        // Tests that subscribe by themselves or do not need the board stop here, so the board adds
        // no quote traffic of its own.
        if (!board) {
            return;
        }
        // showView alone does not switch tabs; selecting the tab by the same view id brings the
        // trade tab's board to the front.
        views().showView(99995, new Bundle(), false);
        views().selectTabByViewId(99995);
        idle(500);
    }

    /** The watchlist of the market once the login server's FavoriteSymbolUpdate is in. */
    private FavoriteSymbolManager watchlist(final String market, final int count) throws Exception {
        // The watchlist counts as loaded once its first group holds count symbols. After an edit,
        // for example removeSymbol followed by watchlist("SC", 6), this is also how a test waits
        // for the server's reply to land.
        final FavoriteSymbolManager fav = quotes().getMarketQuotes(market);
        waitFor(market + " watchlist of " + count, new Condition() {
            public boolean met() {
                return !fav.getGroups().isEmpty() && fav.getGroups().get(0).getSymbolCount() == count;
            }
        });
        return fav;
    }

    /**
     * The quote field the tests treat as the current price; a value above 0 means a quote has
     * arrived.
     */
    private static double price(QuoteSymbol q) {
        return q.getDoubleValue(31);
    }

    /** The SC board loads the user's watchlist; subscribed prices move, HK ones get a snapshot. */
    @Test
    public void quoteBoardShowsMovingWatchlist() throws Exception {
        loginUser();
        ConnectCenter cc = ForexApplication.getInstance2().getConnectManager();
        // After alice's login the active quote connection is on SC.
        assertEquals("SC", cc.getActiveQuoteKey().getMarketCode());
        FavoriteSymbolManager fav = watchlist("SC", 7);
        final QuoteSymbol aapl = quotes().getSymbol("AAPL.US.SC");
        final QuoteSymbol tencent = quotes().getSymbol("00700.HK.SC");
        // Both a US and an HK symbol must get a price; the HK one arrives as a snapshot and is not
        // pushed.
        waitFor("quotes", new Condition() {
            public boolean met() {
                return price(aapl) > 0 && price(tencent) > 0;
            }
        });
        // Three or more AAPL updates show that prices keep coming after the first quote.
        waitFor("AAPL pushes", new Condition() {
            public boolean met() {
                return events.quotesOf("AAPL.US.SC") >= 3;
            }
        });
        // the start requests: tick tables (symbol tick 0.01), start cash, last trade date quotes
        MarketQuotes sc = MarketQuotes.getInstance("SC");
        // 1e-9 is the tolerance for the double comparison of the tick step.
        assertEquals(0.01, quotes().getTickTable("SC").getTickTable(aapl).m_delta1, 1e-9);
        assertEquals(1000000, sc.getInitAccount(), 0.001);
        // Besides the first group, the watchlist must have come back with at least three more
        // groups.
        assertTrue(fav.getGroups().size() >= 4);
    }

    /** The view of the latest shown dialog holding it. */
    private static View inDialog(int id) {
        // Every shown dialog is scanned and the last showing one that holds the id wins, so a
        // newer dialog shadows an older one still open; null if none holds it.
        View found = null;
        for (android.app.Dialog d : org.robolectric.shadows.ShadowDialog.getShownDialogs()) {
            found = d.isShowing() && d.findViewById(id) != null ? d.findViewById(id) : found;
        }
        return found;
    }

    /** A frame as a screen draws it (Robolectric draws none): drawers slide, decorations draw. */
    private void drawFrame() {
        // A 320x470 ARGB bitmap is only a surface to draw on; drawing the decor view makes item
        // decorations and drawer slides run, which tapMore and slide depend on.
        activity.getWindow().getDecorView().draw(new android.graphics.Canvas(
                android.graphics.Bitmap.createBitmap(320, 470, android.graphics.Bitmap.Config.ARGB_8888)));
    }

    /** The trade tab's quote board once its rows are bound. */
    private com.gallerex.views.QuoteRecyclerView board(final int rows) throws Exception {
        // A one-element array lets the anonymous Condition hand the found view back out.
        final com.gallerex.views.QuoteRecyclerView[] list = new com.gallerex.views.QuoteRecyclerView[1];
        waitFor(rows + " board rows", new Condition() {
            public boolean met() {
                list[0] = find(activity.getWindow().getDecorView(), com.gallerex.views.QuoteRecyclerView.class);
                // Needs the adapter to hold exactly rows items and at least one row view bound, so
                // a board whose data came in but whose rows are not laid out yet keeps waiting.
                return list[0] != null && list[0].getAdapter() != null && list[0].getAdapter().getItemCount() == rows
                        && list[0].getChildCount() > 0;
            }
        });
        return list[0];
    }

    /** Several rows of the board show at once; tapping an SC row opens it with its trade buttons. */
    @Test
    public void tapOnStockRowExpandsIt() throws Exception {
        loginUser();
        watchlist("SC", 7);
        com.gallerex.views.QuoteRecyclerView list = board(7);
        // At least two rows must be on screen together, and the first must be shorter than the
        // list, so the rows are not stretched to the full height.
        assertTrue("rows in view: " + list.getChildCount(), list.getChildCount() >= 2 && list.getChildAt(0).getHeight() < list.getHeight());
        idle(2000);
        // Taps whatever row is first on screen; the expanded content is then read from that same
        // row.
        list.getChildAt(0).performClick();
        idle(500);
        View row = list.getChildAt(0);
        // Once expanded, the row's chart container holds one child, which carries the trade area
        // and the buy button.
        android.view.ViewGroup expanded = (android.view.ViewGroup) row.findViewById(R.id.ll_chart_container);
        assertEquals(1, expanded.getChildCount());
        assertNotNull(expanded.findViewById(R.id.expand_container_trade));
        assertNotNull(expanded.findViewById(R.id.rl_buy));
    }

    /** A position bought on the detail page shows on its position tab, then on the FX board's row. */
    @Test
    public void boardShowsHeldPosition() throws Exception {
        loginUser();
        watchlist("SC", 7);
        // Stores sim trade mode in the account preferences, and the reload makes the app use it;
        // buying below needs an FX account in that mode.
        com.gallerex.common.preference.PrefCache.getInstance().putAccountPref("KEY_TRADE_MODE_NEW", com.gallerex.core.manager.connect.ConnectManager.TradeMode.SimMode.getMode());
        ForexApplication.getInstance2().reloadTradeMode();
        // The market bar's buttons are tagged with their market codes, so a market is picked by
        // tag.
        activity.findViewById(R.id.change_market_view).findViewWithTag("FX").performClick();
        watchlist("FX", 5);
        final QuoteSymbol gold = quotes().getSymbol("XAUUSD.FX");
        // The FX account must exist and have a non-zero start value before a market buy can be
        // confirmed.
        waitFor("gold quote and FX account", new Condition() {
            public boolean met() {
                return price(gold) > 0 && DataManager.getInstance().getOrderManager().getAccountOf(MarketQuotes.getInstance("FX")) != null
                        && DataManager.getInstance().getOrderManager().getAccountOf(MarketQuotes.getInstance("FX")).startValue != 0;
            }
        });
        // bought from the symbol's detail page: its position tab lists it
        final Fragment_Quote page = openDetail("XAUUSD.FX");
        // buyAtMarket only opens the quick order dialog; the confirm button in that dialog sends
        // the order.
        com.gallerex.util.OrderHelper.buyAtMarket(page, gold, null);
        idle(200);
        inDialog(R.id.order_quick_btn_confirm).performClick();
        final ListView rows = (ListView) page.getView().findViewById(R.id.listview);
        waitFor("position row on the detail page", new Condition() {
            public boolean met() {
                // Each poll selects item 1, so the row holding the position text is scrolled in
                // and bound before its text is checked.
                rows.setSelection(1);
                for (int i = 0; i < rows.getChildCount(); i++) {
                    View pos = rows.getChildAt(i).findViewById(R.id.quote_detail_position);
                    if (pos != null && pos.isShown() && ((android.widget.TextView) pos).getText().length() > 0) {
                        return true;
                    }
                }
                return false;
            }
        });
        // and the board on the symbol's row
        views().showView(99995, new Bundle(), false);
        views().selectTabByViewId(99995);
        idle(1000);
        final com.gallerex.views.QuoteRecyclerView list = board(5);
        waitFor("position on the gold row", new Condition() {
            public boolean met() {
                // Position 4 is the last of the five rows, so the gold row gets bound; the first
                // row whose name equals gold's decides the result.
                list.scrollToPosition(4);
                for (int i = 0; i < list.getChildCount(); i++) {
                    View row = list.getChildAt(i);
                    com.gallerex.control.TextView.FDTTextView name = (com.gallerex.control.TextView.FDTTextView) row.findViewById(R.id.list_symbol_name);
                    View pos = row.findViewById(R.id.list_first_position);
                    if (gold.getName().contentEquals(name.getText()) && pos.getVisibility() == View.VISIBLE) {
                        // Only the gold row's position block matters: it must be visible and show
                        // an average price.
                        return ((android.widget.TextView) pos.findViewById(R.id.tv_pos_avg)).getText().length() > 0;
                    }
                }
                return false;
            }
        });
    }

    /** Switching the current market to FX shows the FX watchlist. */
    @Test
    public void switchingMarketLoadsItsBoard() throws Exception {
        loginUser();
        watchlist("SC", 7);
        // The click switches the active quote market at once, so the next line checks it with no
        // wait.
        activity.findViewById(R.id.change_market_view).findViewWithTag("FX").performClick();
        assertEquals("FX", ForexApplication.getInstance2().getConnectManager().getActiveQuoteKey().getMarketCode());
        watchlist("FX", 5);
        final QuoteSymbol eur = quotes().getSymbol("EURUSD.FX");
        waitFor("EURUSD quote", new Condition() {
            public boolean met() {
                return price(eur) > 1;
            }
        });
    }

    /** Bob (FC and FX only) logs in while the trade tab is open: a notice, then his first market; the market bar offers his markets. */
    @Test
    public void tradeTabLeavesMarketNotEnabled() throws Exception {
        // The trade tab is brought to the front before anyone logs in, so bob's login arrives
        // while it is open.
        views().selectTabByViewId(99995);
        idle(500);
        assertTrue(login("bob", "bob123").isLoginSuccess());
        // bob has two markets enabled once his login is processed.
        waitFor("bob's markets", new Condition() {
            public boolean met() {
                return ForexApplication.getInstance2().getConnectManager().getEnabledMarkets().size() == 2;
            }
        });
        idle(1000);
        android.widget.TextView title = (android.widget.TextView) inDialog(R.id.tv_title);
        // The notice is recognised by its title text matching the sys_alert string.
        assertTrue("no notice", title != null && activity.getString(R.string.sys_alert).contentEquals(title.getText()));
        android.view.ViewGroup footer = (android.view.ViewGroup) inDialog(R.id.dialog_footer);
        // Taps the last button in the notice's footer, which makes bob's first enabled market the
        // active one.
        footer.getChildAt(footer.getChildCount() - 1).performClick();
        idle(500);
        assertEquals(ForexApplication.getInstance2().getConnectManager().getEnabledMarkets().get(0),
                ForexApplication.getInstance2().getConnectManager().getActiveQuoteKey().getMarketCode());
        // the market bar offers his markets only; a tap on FX switches to it
        View bar = activity.findViewById(R.id.change_market_view);
        // SC may be absent from the bar or only hidden; either way it must not be shown.
        assertTrue(bar.findViewWithTag("SC") == null || !bar.findViewWithTag("SC").isShown());
        assertTrue(bar.findViewWithTag("FC").isShown());
        bar.findViewWithTag("FX").performClick();
        assertEquals("FX", ForexApplication.getInstance2().getConnectManager().getActiveQuoteKey().getMarketCode());
    }

    /**
     * Clears earlier replies, then asks the market's FavoriteSymbolManager to search; the first
     * reply after the clear is returned.
     */
    private FavoriteSymbolManager.SearchResultEvent search(String market, FavoriteSymbolManager.SearchCategory category,
                                                          String keyword) throws Exception {
        events.searches.clear();
        quotes().getMarketQuotes(market).searchSymbols(category, keyword, false, new com.gallerex.common.Pager());
        waitFor("search reply", new Condition() {
            public boolean met() {
                return !events.searches.isEmpty();
            }
        });
        return events.searches.get(0);
    }

    /**
     * Symbol codes in the reply's own order, so callers can compare order as well as content.
     */
    private static List<String> codes(FavoriteSymbolManager.SearchResultEvent e) {
        List<String> codes = new ArrayList<String>();
        for (FavoriteSymbolManager.SearchSymbolItem item : e.mSearchResultItems) {
            codes.add(item.m_strCode);
        }
        return codes;
    }

    /** Browsing the current market's symbols by category: SC all in table order, hot ones by volume; FC's pages. */
    @Test
    public void browseSymbolsByCategory() throws Exception {
        loginUser();
        // Gives the post-login requests time to settle before searching.
        idle(2000);
        FavoriteSymbolManager.SearchResultEvent all = search("SC", FavoriteSymbolManager.SearchCategory.ALL, "");
        assertTrue(all.mResult);
        // An empty keyword with ALL lists all seven SC symbols in table order.
        assertEquals(Arrays.asList("00700.HK.SC", "00005.HK.SC", "AAPL.US.SC", "MSFT.US.SC", "600000.SH.SC",
                "00939.HK.SC", "601939.SH.SC"), codes(all));
        FavoriteSymbolManager.SearchResultEvent hot = search("SC", FavoriteSymbolManager.SearchCategory.HOT, "");
        assertEquals(FavoriteSymbolManager.SearchCategory.HOT, hot.mSearchCategory);
        List<String> byVolume = codes(hot);
        assertEquals(7, byVolume.size());
        // Only the first and last hot entries are compared, on the quote field the hot list is
        // ordered by, highest first.
        assertTrue(quotes().getSymbol(byVolume.get(0)).getDoubleValue(14) >= quotes().getSymbol(byVolume.get(6)).getDoubleValue(14));

        // FC: the hot tab asks the FC server; the all tab lists the exchanges, one opens its symbols
        activity.findViewById(R.id.change_market_view).findViewWithTag("FC").performClick();
        // FC's watchlist holds four symbols once that market is active.
        watchlist("FC", 4);
        idle(1000);
        events.searches.clear();
        final android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) activity.findViewById(R.id.container);
        // Page 1 of the board's pager is the hot tab; selecting it sends the FC server a hot
        // search without a direct call from the test.
        pager.setCurrentItem(1);
        waitFor("FC hot list", new Condition() {
            public boolean met() {
                return !events.searches.isEmpty();
            }
        });
        assertEquals(FavoriteSymbolManager.SearchCategory.HOT, events.searches.get(0).mSearchCategory);
        assertEquals(4, codes(events.searches.get(0)).size());
        assertTrue(codes(events.searches.get(0)).get(0).endsWith(".FC"));
        // Page 4 lists FC's exchanges; the test waits until its adapter holds two.
        pager.setCurrentItem(4);
        final ListView exchanges = (ListView) pager.findViewById(R.id.listview);
        waitFor("exchange list", new Condition() {
            public boolean met() {
                return exchanges.getAdapter() != null && exchanges.getAdapter().getCount() == 2;
            }
        });
        // getView with a null convertView builds a fresh row for exchange 0 outside the list; its
        // grid of three products is clicked from that standalone copy.
        android.widget.GridView products = (android.widget.GridView) exchanges.getAdapter().getView(0, null, exchanges).findViewById(R.id.gv_sym_categories);
        assertEquals(3, products.getAdapter().getCount());
        events.searches.clear();
        products.performItemClick(null, 0, 0);
        waitFor("the exchange's symbols", new Condition() {
            public boolean met() {
                return !events.searches.isEmpty();
            }
        });
        // Tapping a product opens the category page, whose search reply lists that exchange's
        // three symbols in order.
        assertEquals("Fragment_Portfolio_Future_Category", views().getCurrentFragment().getClass().getSimpleName());
        assertEquals(Arrays.asList("au2406.FC", "rb2405.FC", "cu2404.FC"), codes(events.searches.get(0)));
        // back to the exchanges, whose second row's category opens too
        activity.onBackPressed();
        waitFor("exchange rows again", new Condition() {
            public boolean met() {
                return views().getCurrentFragment() instanceof Fragment_Main && exchanges.getChildCount() == 2;
            }
        });
        events.searches.clear();
        ((android.widget.GridView) exchanges.getChildAt(1).findViewById(R.id.gv_sym_categories)).performItemClick(null, 0, 0);
        waitFor("the second exchange's symbols", new Condition() {
            public boolean met() {
                return !events.searches.isEmpty();
            }
        });
        assertEquals(Arrays.asList("IF2403.FC"), codes(events.searches.get(0)));
    }

    /** The HK rank lists of the rank tab (rose list highest first) and the A/H premium list; their pages from the rank tab's "More". */
    @Test
    public void stockRanksAndAhPremium() throws Exception {
        loginUser();
        idle(3000);
        // downup is 0 for the rise list and 1 for the drop list; both categories go out in one
        // request.
        RankItem up = new RankItem();
        up.category = "MAINUP";
        up.downup = 0;
        RankItem down = new RankItem();
        down.category = "MAINDOWN";
        down.downup = 1;
        quotes().requestCategoryRank(MarketQuotes.getInstance("SC"), "HK", 2, Arrays.asList(up, down));
        waitFor("rank reply", new Condition() {
            public boolean met() {
                return !events.ranks.isEmpty();
            }
        });
        // The reply's rank list is keyed by category, so each list is fetched by the name sent.
        QuoteRankList list = events.ranks.get(0).rankList;
        List<QuoteRankList.RankItem> rose = list.getItems("MAINUP");
        assertEquals(3, rose.size());
        // Ratios must not increase down the rise list, for example 5.2, 3.1, 0.4.
        assertTrue(rose.get(0).symRatio >= rose.get(1).symRatio && rose.get(1).symRatio >= rose.get(2).symRatio);
        List<QuoteRankList.RankItem> drop = list.getItems("MAINDOWN");
        // Only the first and third entries of the drop list are compared: the first has the lower
        // ratio.
        assertTrue(drop.get(0).symRatio <= drop.get(2).symRatio);

        // Cleared so the next wait sees only the A/H reply.
        events.ranks.clear();
        RankItem ah = new RankItem();
        ah.category = "ah";
        ah.downup = 0;
        quotes().requestCategoryRank(MarketQuotes.getInstance("SC"), "HK", 3, Arrays.asList(ah));
        waitFor("A/H reply", new Condition() {
            public boolean met() {
                return !events.ranks.isEmpty();
            }
        });
        List<QuoteRankList.RankItem> pairs = events.ranks.get(0).rankList.getItems("ah");
        assertEquals(1, pairs.size());
        assertEquals("00939.HK.SC", pairs.get(0).symbol);
        // symPremium above zero is the case where A shares are dearer than H shares.
        assertTrue("A shares dearer than H shares here", pairs.get(0).symPremium > 0);

        // the HK tab of the board: the first list's "More" opens the whole list, the A/H list's its page
        tapMore(false);
        assertEquals("Fragment_SymbolRankUpDownList", views().getCurrentFragment().getClass().getSimpleName());
        rankPageRows();
        backToMain();
        // The last header on the page belongs to the A/H list, and its More opens the A/H detail
        // page.
        tapMore(true);
        assertEquals("Fragment_AHStock_Rank_Detail", views().getCurrentFragment().getClass().getSimpleName());
        rankPageRows();
        // the A/H row's prices at the symbols' precision (two decimals)
        View row = ((android.view.ViewGroup) views().getCurrentFragment().getView().findViewById(R.id.symbol_rank_recycler_view)).getChildAt(0);
        for (int id : new int[] {R.id.list_hsymbol_last, R.id.list_asymbol_last}) {
            String last = ((android.widget.TextView) row.findViewById(id)).getText().toString();
            // Each price must be digits, a point and one or two decimals: "12.3" and "12.34" pass,
            // "12" and "12.345" fail.
            assertTrue(last, last.matches("\\d+\\.\\d{1,2}"));
        }
        backToMain();
    }

    /** The back key, and the main page with its tabs shown again. */
    private void backToMain() throws Exception {
        // Goes back a page, waits until the main page is current again, then gives its tabs time
        // to show.
        activity.onBackPressed();
        waitFor("main page", new Condition() {
            public boolean met() {
                return views().getCurrentFragment() instanceof Fragment_Main;
            }
        });
        idle(1000);
    }

    /** Waits for the shown rank page's list to show a symbol's name in its first row. */
    private void rankPageRows() throws Exception {
        // The rank page counts as loaded once its first row's first FDTTextView shows text.
        final android.support.v7.widget.RecyclerView rows = (android.support.v7.widget.RecyclerView)
                views().getCurrentFragment().getView().findViewById(R.id.symbol_rank_recycler_view);
        waitFor("the rank page's rows", new Condition() {
            public boolean met() {
                com.gallerex.control.TextView.FDTTextView name = rows.getChildCount() == 0 ? null
                        : find(rows.getChildAt(0), com.gallerex.control.TextView.FDTTextView.class);
                return name != null && name.getText().length() > 0;
            }
        });
    }

    /** Taps "More" on the first (or the last) rank list header drawn on the board's HK rank page. */
    private void tapMore(boolean last) throws Exception {
        android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) activity.findViewById(R.id.container);
        // Goes to page 3 without smooth scrolling, so the page is in place without further
        // animation.
        pager.setCurrentItem(3, false);
        idle(3000);
        android.support.v7.widget.RecyclerView ranks = null;
        // ViewPager keeps neighbouring pages as children too; the page whose left edge sits at the
        // current scroll offset is the one on screen.
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            if (page.getLeft() - pager.getScrollX() == 0 && page.findViewById(R.id.recyclerview) != null) {
                ranks = (android.support.v7.widget.RecyclerView) page.findViewById(R.id.recyclerview);
            }
        }
        if (last) {
            // With last, the list is scrolled to its final item so the last header comes on
            // screen.
            ranks.scrollToPosition(ranks.getAdapter().getItemCount() - 1);
            idle(300);
        }
        // Header bounds are read after this draw, once the decoration has placed the headers on
        // screen.
        drawFrame();
        // The sticky header decoration is the recycler's first item decoration.
        com.gallerex.views.sticky.StickyHeaderDecoration headers = (com.gallerex.views.sticky.StickyHeaderDecoration) ranks.getItemDecorationAt(0);
        android.graphics.Rect bounds = null;
        int position = -1;
        for (int i = 0; i < ranks.getChildCount(); i++) {
            int p = ranks.getChildAdapterPosition(ranks.getChildAt(i));
            // Without last, the bounds == null guard keeps the first header found; with last, each
            // later header overwrites it, so the last one on screen wins.
            if (headers.getHeaderBounds(p) != null && (bounds == null || last)) {
                bounds = headers.getHeaderBounds(p);
                position = p;
            }
        }
        // The header is drawn by the decoration and is not a child of the recycler, so its More
        // icon cannot be clicked; the tap goes to the recycler at the icon's centre in screen
        // terms, e.g. bounds.left 0, icon left 280, width 40 gives x = 300.
        View more = headers.getHeaderView(ranks, position).findViewById(R.id.iv_more);
        float x = bounds.left + more.getLeft() + more.getWidth() / 2f;
        float y = bounds.top + more.getTop() + more.getHeight() / 2f;
        long t = android.os.SystemClock.uptimeMillis();
        // A DOWN and then an UP 50 ms later at the same point make a tap for the decoration's
        // touch handling.
        ranks.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        ranks.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_UP, x, y, 0));
        idle(1000);
    }

    /** The add-contract page finds a symbol by name and adds it, takes one off, and the board follows; a search for nothing finds nothing. */
    @Test
    public void searchAndAddToWatchlist() throws Exception {
        loginUser();
        FavoriteSymbolManager fav = watchlist("SC", 7);
        // 00700 is removed first and the count waits at 6, so adding it from search must bring the
        // list back to 7.
        fav.removeSymbol("00700.HK.SC");
        watchlist("SC", 6);
        views().showView(99976, new Bundle(), false);
        idle(500);
        EditText edit = (EditText) activity.findViewById(R.id.title_bar_search_edt_search);
        // Typing alone starts the search; exactly one row must match "tenc".
        edit.setText("tenc");
        final ListView list = (ListView) activity.findViewById(R.id.portfolio_add_search_list);
        waitFor("search result row", new Condition() {
            public boolean met() {
                return list.getAdapter() != null && list.getAdapter().getCount() == 1;
            }
        });
        // A row built by the adapter for result 0; tapping its select area adds that symbol to the
        // watchlist.
        View row = list.getAdapter().getView(0, null, list);
        row.findViewById(R.id.search_symbol_img_select_container).performClick();
        watchlist("SC", 7);
        assertTrue(fav.containsSymbol("00700.HK.SC"));
        // and one taken off again there: back on the board, the board shows what the list holds
        edit.setText("apple");
        waitFor("apple row", new Condition() {
            public boolean met() {
                // The row's name may show AAPL, Apple or a localised name; (?s) lets the pattern
                // match across line breaks.
                return list.getAdapter().getCount() == 1 && ((android.widget.TextView) list.getAdapter().getView(0, null, list)
                        .findViewById(R.id.search_symbol_tv_name)).getText().toString().matches("(?s).*(AAPL|Apple|苹果).*");
            }
        });
        // Tapping the select area of an already held symbol takes it off again, so the count drops
        // back to 6.
        list.getAdapter().getView(0, null, list).findViewById(R.id.search_symbol_img_select_container).performClick();
        watchlist("SC", 6);
        activity.onBackPressed();
        idle(1500);
        final com.gallerex.views.QuoteRecyclerView board = board(6);
        List<String> names = new ArrayList<String>();
        // The board is scrolled to each position in turn so every row gets bound; names from all
        // visible rows are collected, repeats included.
        for (int i = 0; i < board.getAdapter().getItemCount(); i++) {
            board.scrollToPosition(i);
            idle(50);
            for (int c = 0; c < board.getChildCount(); c++) {
                names.add(((com.gallerex.control.TextView.FDTTextView) board.getChildAt(c).findViewById(R.id.list_symbol_name)).getText().toString());
            }
        }
        assertTrue(names.toString(), names.contains(quotes().getSymbol("00700.HK.SC").getName()));
        assertFalse(names.toString(), names.contains(quotes().getSymbol("AAPL.US.SC").getName()));

        // A keyword that matches nothing still gives a successful reply, with no items and no more
        // pages.
        FavoriteSymbolManager.SearchResultEvent none = search("SC", FavoriteSymbolManager.SearchCategory.ALL, "ZZZNOTHING");
        assertTrue(none.mResult);
        assertTrue(none.mSearchResultItems.isEmpty());
        assertFalse(none.mIsLoadMore);
    }

    /** Groups created, renamed, reordered and deleted on the group manager are kept by the login server; the group list comes back; a group chosen in the drawer titles the board by its name, the drawer's line chooses none. */
    @Test
    public void manageWatchlistGroups() throws Exception {
        loginUser();
        FavoriteSymbolManager fav = watchlist("SC", 7);
        // The group count before any edits, so the check at the end can expect exactly two groups
        // more.
        final int before = fav.getGroups().size();
        View page = openGroupManager();
        // "new group": an empty name is refused; "tech", "banks" and "cash" are made
        page.findViewById(R.id.portfolio_edit_group_panel_add).performClick();
        idle(300);
        // Confirming with an empty name leaves the popup open with the refusal in its tvExceed
        // line.
        inDialog(R.id.btn_Port_OK).performClick();
        assertEquals(activity.getString(R.string.portfolio_group_name_empty),
                ((android.widget.TextView) inDialog(R.id.tvExceed)).getText().toString());
        // The current first group object; groupBack waits until it has been replaced, which shows
        // the server's reply has been applied.
        FavoriteSymbolManager.SymbolGroup all = fav.getGroups().get(0);
        nameGroup("tech");
        all = groupBack(fav, "tech", all);
        page.findViewById(R.id.portfolio_edit_group_panel_add).performClick();
        nameGroup("banks");
        all = groupBack(fav, "banks", all);
        page.findViewById(R.id.portfolio_edit_group_panel_add).performClick();
        nameGroup("cash");
        groupBack(fav, "cash", all);
        // "edit": "tech" renamed, "banks" deleted, "cash" dragged to the top; "done" keeps it
        page.findViewById(R.id.rightBtn).performClick();
        View edit = groupRow(page, "tech").findViewById(R.id.portfolio_edit_group_item_img_edit);
        // The edit icon reacts to a touch-down, not a click, so a bare ACTION_DOWN opens the
        // rename popup.
        edit.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 1, 1, 0));
        nameGroup("technology");
        // Deleting takes three steps: the delete icon, the delete text it reveals, then the
        // confirmation dialog's OK.
        groupRow(page, "banks").findViewById(R.id.portfolio_edit_group_item_img_delete).performClick();
        groupRow(page, "banks").findViewById(R.id.portfolio_edit_group_item_tv_delete).performClick();
        idle(300);
        inDialog(R.id.btn_Port_OK).performClick();
        View drag = groupRow(page, "cash").findViewById(R.id.portfolio_edit_group_item_img_drag);
        for (int action : new int[] {android.view.MotionEvent.ACTION_DOWN, android.view.MotionEvent.ACTION_MOVE, android.view.MotionEvent.ACTION_UP}) {
            // DOWN at y 1000, then MOVE and UP at y 0, drags "cash" upward past the other rows.
            drag.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, action, 1, action == android.view.MotionEvent.ACTION_DOWN ? 1000 : 0, 0));
        }
        page.findViewById(R.id.rightBtn).performClick();
        idle(500);
        // Reloading from the login server shows what it kept: three groups made, one deleted, so
        // two more, with "cash" first and "technology" after it.
        fav.reload();
        waitFor("groups back", new Condition() {
            public boolean met() {
                return fav.getGroups().size() == before + 2 && "cash".equals(fav.getGroups().get(before).getKey())
                        && "technology".equals(fav.getGroups().get(before + 1).getKey());
            }
        });
        // back on the board, the group chosen in the drawer titles it by name; a tap on the drawer's line leaves it as it was
        activity.onBackPressed();
        final android.widget.TextView title = (android.widget.TextView) activity.findViewById(R.id.list_title_symbol);
        // Three taps in turn: a group by its shown name, "technology", and null for the separator
        // line, after which the title must still read "technology".
        for (final String name : new String[] {activity.getString(R.string.portfolio_tag_us_stock), "technology", null}) {
            tapDrawerRow(name);
            waitFor("title " + name, new Condition() {
                public boolean met() {
                    return (name == null ? "technology" : name).equals(title.getText().toString());
                }
            });
        }
        // The selected group's display name is its key with "c_" in front.
        assertEquals("c_technology", fav.getSelectedGroup().getDisplayName());
    }

    /** Taps the drawer's row of the group named name, or with null its separator line (the row without a group). */
    private void tapDrawerRow(String name) throws Exception {
        ListView groupList = openDrawer();
        for (int i = 0; i < groupList.getChildCount(); i++) {
            View row = groupList.getChildAt(i);
            // A group row's tag is a Fragment_Main.Group; the separator row has no tag.
            if (name == null ? row.getTag() == null : row.getTag() != null && name.equals(((Fragment_Main.Group) row.getTag()).getTag())) {
                for (int action : new int[] {android.view.MotionEvent.ACTION_DOWN, android.view.MotionEvent.ACTION_UP}) {
                    // The touch goes to the list at the row's top and horizontal middle, so the
                    // ListView's own touch handling chooses the row.
                    groupList.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, action, row.getWidth() / 2, row.getTop(), 0));
                }
                slide();
                return;
            }
        }
        // Reached when no visible drawer row matches.
        throw new AssertionError("no drawer row " + name);
    }

    /** Frames for a second: the drawer slides open or shut. */
    private void slide() throws Exception {
        // 40 frames, each followed by a 25 ms wait, add up to about a second of slide.
        for (int i = 0; i < 40; i++) {
            drawFrame();
            idle(25);
        }
    }

    /** The group manager, opened from the trade tab's menu icon: a drawer with the groups and the group manager. */
    private View openGroupManager() throws Exception {
        // The group manager entry sits inside the drawer, so the drawer is opened first.
        openDrawer();
        activity.findViewById(R.id.tv_group_manager).performClick();
        idle(500);
        assertEquals("Fragment_Portfolio_Edit_Group", views().getCurrentFragment().getClass().getSimpleName());
        return views().getCurrentFragment().getView();
    }

    /** The drawer of the watchlist groups, opened from the trade tab's menu icon; its list of group rows. */
    private ListView openDrawer() throws Exception {
        idle(1000);
        // The title bar's left icon opens the groups drawer.
        activity.findViewById(R.id.title_bar_img_left1).performClick();
        android.support.v4.widget.DrawerLayout drawer = (android.support.v4.widget.DrawerLayout) activity.findViewById(R.id.drawer_layout);
        slide();
        assertTrue(drawer.isDrawerOpen(activity.findViewById(R.id.drawer_left)));
        ListView groupList = (ListView) activity.findViewById(R.id.group_list_view);
        // The drawer must be laid out with at least four rows before a test taps any of them.
        assertTrue("drawer rows: " + groupList.getChildCount(), groupList.getChildCount() >= 4 && groupList.getHeight() > 0);
        return groupList;
    }

    /** Types a name into the shown group name popup and confirms it. */
    private void nameGroup(String name) throws Exception {
        idle(300);
        ((EditText) inDialog(R.id.etPort_Group)).setText(name);
        inDialog(R.id.btn_Port_OK).performClick();
        idle(300);
    }

    /** Waits for the login server's answer to a group just made: the watchlist comes back, its groups anew (all: the old "all" group). */
    private static FavoriteSymbolManager.SymbolGroup groupBack(final FavoriteSymbolManager fav, final String key,
                                                               final FavoriteSymbolManager.SymbolGroup all) throws Exception {
        // For key "tech" this waits until the first group is a new object and findGroup("c_tech")
        // has key "tech"; the new first group is returned for the next call's comparison.
        waitFor("group " + key + " back", new Condition() {
            public boolean met() {
                return fav.getGroups().get(0) != all && key.equals(fav.findGroup("c_" + key).getKey());
            }
        });
        idle(300);
        return fav.getGroups().get(0);
    }

    /** The group manager's row of a user's group. */
    private static View groupRow(View page, String key) {
        android.view.ViewGroup rows = (android.view.ViewGroup) page.findViewById(R.id.portfolio_edit_group_panel_group);
        for (int i = 0; i < rows.getChildCount(); i++) {
            Object group = rows.getChildAt(i).getTag();
            // A row matches when its tag is a SymbolGroup with this key; null comes back if no row
            // matches.
            if (group instanceof FavoriteSymbolManager.SymbolGroup && key.equals(((FavoriteSymbolManager.SymbolGroup) group).getKey())) {
                return rows.getChildAt(i);
            }
        }
        return null;
    }

    /** Two symbols of the watchlist moved to a new group on the edit page; swapping and removing one, kept by the login server. */
    @Test
    public void editSymbolsOfGroup() throws Exception {
        loginUser();
        final FavoriteSymbolManager fav = watchlist("SC", 7);
        // the group manager's "all" row opens its symbols; the US ones are moved to a new group "mine"
        android.view.ViewGroup system = (android.view.ViewGroup) openGroupManager().findViewById(R.id.portfolio_edit_group_panel_group_system);
        // The first system row of the group manager opens the edit page with all the watchlist's
        // symbols.
        system.getChildAt(0).findViewById(R.id.mask_view).performClick();
        idle(500);
        ListView rows = (ListView) views().getCurrentFragment().getView().findViewById(android.R.id.list);
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            // Each row is built by the adapter, and its open_delete control is tapped only for the
            // AAPL and MSFT rows, matched by shown name.
            View row = rows.getAdapter().getView(i, null, rows);
            String name = ((android.widget.TextView) row.findViewById(R.id.list_symbol_name)).getText().toString();
            if (name.equals(quotes().getSymbol("AAPL.US.SC").getName()) || name.equals(quotes().getSymbol("MSFT.US.SC").getName())) {
                row.findViewById(R.id.open_delete).performClick();
            }
        }
        // Moving the marked symbols opens a popup of groups, where a new group can be created.
        views().getCurrentFragment().getView().findViewById(R.id.portfolio_edit_new_panel_move).performClick();
        idle(500);
        inDialog(R.id.popup_move_group_panel_create).performClick();
        nameGroup("mine");
        android.view.ViewGroup groups = (android.view.ViewGroup) inDialog(R.id.popup_move_group_contain);
        // The group just made is the last row of the popup's group list.
        View mineRow = groups.getChildAt(groups.getChildCount() - 1);
        assertEquals("mine", ((android.widget.TextView) mineRow.findViewById(R.id.popup_move_group_item_tv_title)).getText().toString());
        mineRow.findViewById(R.id.iv_select).performClick();
        inDialog(R.id.popup_move_group_tv_confirm).performClick();
        idle(300);
        // leftBtn leaves the edit page; the reload after it shows whether the login server kept
        // the move.
        views().getCurrentFragment().getView().findViewById(R.id.leftBtn).performClick();
        idle(500);
        fav.reload();
        waitFor("the new group's two symbols", new Condition() {
            public boolean met() {
                return fav.findGroup("c_mine").getKey().equals("mine") && fav.findGroup("c_mine").getSymbolCount() == 2;
            }
        });
        final FavoriteSymbolManager.SymbolGroup us = fav.findGroup("c_mine");
        // The swap is only local until uploadFavorites sends the watchlist to the server.
        fav.swapSymbols("AAPL.US.SC", "MSFT.US.SC");
        fav.uploadFavorites();
        fav.removeSymbol("600000.SH.SC");
        watchlist("SC", 6);
        fav.reload();
        // Waiting again after the reload shows the server kept the removal, not only the local
        // list.
        watchlist("SC", 6);
        // Looked up again by display name, because the reload replaces the group objects.
        FavoriteSymbolManager.SymbolGroup mine = fav.findGroup(us.getDisplayName());
        List<String> codes = new ArrayList<String>();
        for (FavoriteSymbolManager.FavoriteSymbol s : mine.getSymbols()) {
            codes.add(s.getSymbolCode());
        }
        // After the swap MSFT comes before AAPL in the group.
        assertEquals(Arrays.asList("MSFT.US.SC", "AAPL.US.SC"), codes);
        assertFalse(fav.containsSymbol("600000.SH.SC"));
        // the group's edit page asks before deleting the selected symbols
        Bundle edit = new Bundle();
        // The edit page is told which group to edit by its display name.
        edit.putString("Portfolio_Edit_GroupID", mine.getDisplayName());
        views().showView(99979, edit, false);
        waitFor("the edit page", new Condition() {
            public boolean met() {
                return views().getCurrentFragment() instanceof com.gallerex.fragments.Fragment_Portfolio_Edit_New;
            }
        });
        // Select-all then delete opens a confirmation dialog instead of deleting at once.
        views().getCurrentFragment().getView().findViewById(R.id.portfolio_edit_new_panel_all).performClick();
        views().getCurrentFragment().getView().findViewById(R.id.portfolio_edit_new_panel_delete).performClick();
        idle(100);
        View ask = org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertTrue(hasText(ask, "Delete symbols") && hasText(ask, "Delete the selected symbols?"));
    }

    private Fragment_Quote openDetail(String sym) throws Exception {
        Bundle args = new Bundle();
        args.putString("symbolid", sym);
        // The page also gets a one-symbol code array holding the same symbol.
        args.putStringArrayList("Symbol Code Array", new ArrayList<String>(Arrays.asList(sym)));
        views().showView(80005, args, false);
        idle(1000);
        // The cast fails if the page shown is not Fragment_Quote.
        return (Fragment_Quote) views().getCurrentFragment();
    }

    /** The symbol's chart that has candles, of whatever period the page asked for. */
    private static ChartData chartOf(QuoteSymbol q) {
        // Periods are tried in enum order; the first chart with at least one candle is returned,
        // else null.
        for (ChartData.ChartPeriod p : ChartData.ChartPeriod.values()) {
            ChartData c = q.getChart(p);
            if (c != null && c.getCandles().size() > 0) {
                return c;
            }
        }
        return null;
    }

    /** The detail page of an A share: intraday chart from the walk, order book, trade ticks. */
    @Test
    public void symbolDetailChartBookAndTicks() throws Exception {
        loginUser();
        watchlist("SC", 7);
        idle(2500);
        openDetail("600000.SH.SC");
        final QuoteSymbol spd = quotes().getSymbol("600000.SH.SC");
        waitFor("chart candles", new Condition() {
            public boolean met() {
                return chartOf(spd) != null;
            }
        });
        ChartCandle last = chartOf(spd).getLastCandle();
        // A sane last candle: high not below low and a positive close.
        assertTrue(last.getHigh() >= last.getLow() && last.getClose() > 0);
        waitFor("order book", new Condition() {
            public boolean met() {
                // Both order book fields must be positive, with field 133 above field 132.
                return spd.getDoubleValue(132) > 0 && spd.getDoubleValue(133) > spd.getDoubleValue(132);
            }
        });
        waitFor("a trade of the walk", new Condition() {
            public boolean met() {
                // A second update for the symbol shows trades keep coming after the first quote.
                return events.quotesOf("600000.SH.SC") > 1;
            }
        });
        // With null as second argument the trade ticks are asked for; they come back as a
        // TransactionBatch on the bus.
        quotes().requestTransactions(spd, null);
        waitFor("trade ticks", new Condition() {
            public boolean met() {
                return !events.trades.isEmpty();
            }
        });
        assertFalse(events.trades.get(0).items.isEmpty());
    }

    /** A chart in a wrap_content frame keeps its 300 px default size when the frame measures it again. */
    @Test
    public void chartKeepsDefaultSizeOnSecondMeasure() throws Exception {
        android.widget.FrameLayout frame = new android.widget.FrameLayout(activity);
        com.gallerex.control.ChartView.FDTChart chart = new com.gallerex.control.ChartView.FDTChart(activity);
        frame.addView(chart, new android.widget.FrameLayout.LayoutParams(
                android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT));
        // AT_MOST 1000 lets the chart pick its own size within that limit.
        int spec = View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.AT_MOST);
        frame.measure(spec, spec);
        assertEquals(300, chart.getMeasuredWidth());
        assertEquals(300, chart.getMeasuredHeight());
        // the chart asks for a new layout (as a data change does): the frame measures it with the same specs
        chart.requestLayout();
        // The same specs again after requestLayout must give the same 300 by 300 size.
        frame.measure(spec, spec);
        assertEquals(300, chart.getMeasuredWidth());
        assertEquals(300, chart.getMeasuredHeight());
    }

    /** A tab hidden before the tab row builds its views stays hidden, and so does one hidden before a rebuild. */
    @Test
    public void hiddenTabStaysHiddenWhenViewsAreBuilt() throws Exception {
        com.gallerex.control.TabControl.FDTTabControl tabs = new com.gallerex.control.TabControl.FDTTabControl(activity);
        com.gallerex.control.TabControl.FDTTabControl.TabItem day = tabs.new TabItem("Day");
        com.gallerex.control.TabControl.FDTTabControl.TabItem week = tabs.new TabItem("Week");
        // Hidden before setData builds the row's views; the built view must still be GONE.
        week.setVisible(false);
        tabs.setData(day, week);
        assertEquals(View.VISIBLE, day.getView().getVisibility());
        assertEquals(View.GONE, week.getView().getVisibility());
        // The second setData rebuilds with both tabs now hidden.
        day.setVisible(false);
        tabs.setData(day, week);
        assertEquals(View.GONE, day.getView().getVisibility());
        assertEquals(View.GONE, week.getView().getVisibility());
    }

    /** Posts as a user through the web server, as the new-post page sends it. */
    private static void postAs(String userId, String msg, String symbol) throws Exception {
        // A login-server token issued for the user's SC market is sent as the x-token header.
        String token = Main.state().issueTokens(Main.state().user(userId)).get("SC").value;
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(
                "http://127.0.0.1:" + Main.port("WEB") + "/jsocial/post/posting").openConnection();
        c.setRequestMethod("POST");
        // Connection: close makes each post use its own connection.
        c.setRequestProperty("Connection", "close");
        c.setRequestProperty("x-token", token);
        c.setRequestProperty("Content-Type", "application/json");
        c.setDoOutput(true);
        // The JSON is built by string concatenation, with type 0 and one symbol id.
        c.getOutputStream().write(("{\"msg\":\"" + msg + "\",\"type\":0,\"symbolIds\":[\"" + symbol + "\"]}")
                .getBytes(java.nio.charset.StandardCharsets.UTF_8));
        assertEquals(200, c.getResponseCode());
        c.disconnect();
    }

    /** The new-post page's symbol popup tags a symbol of the active market (SC), then one of Forex. */
    @Test
    public void postSymbolPopupSearchesActiveMarket() throws Exception {
        // The board is not opened; only the new-post page's searches are checked.
        loginUser(false);
        watchlist("SC", 7);
        views().showView(83004, new Bundle(), false);
        idle(1000);
        // The tag button opens the symbol search popup in a dialog.
        views().getCurrentFragment().getView().findViewById(R.id.tag_symble).performClick();
        idle(500);
        events.searches.clear();
        ((EditText) inDialog(R.id.title_bar_search_edt_search)).setText("apple");
        waitFor("symbol search reply", new Condition() {
            public boolean met() {
                return !events.searches.isEmpty();
            }
        });
        // The first search goes to the active market, SC, and finds only AAPL.
        assertEquals("SC", events.searches.get(0).mMarketQuotes.getMarketCode());
        assertEquals(Arrays.asList("AAPL.US.SC"), codes(events.searches.get(0)));
        final ListView results = (ListView) inDialog(R.id.portfolio_add_search_list);
        waitFor("apple row", new Condition() {
            public boolean met() {
                return results.getCount() == 1;
            }
        });
        results.performItemClick(null, 0, 0);
        idle(500);
        // again, switched to Forex: the FX server answers the search
        views().getCurrentFragment().getView().findViewById(R.id.tag_symble).performClick();
        idle(500);
        // The popup's market selector opens a list; the row is found by the Forex string and
        // clicked through its parent.
        inDialog(R.id.title_bar_search_select_mkt).performClick();
        idle(500);
        ArrayList<View> forex = new ArrayList<View>();
        org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView()
                .findViewsWithText(forex, activity.getString(R.string.sys_forex), View.FIND_VIEWS_WITH_TEXT);
        ((View) forex.get(0).getParent()).performClick();
        idle(500);
        events.searches.clear();
        ((EditText) inDialog(R.id.title_bar_search_edt_search)).setText("EURUSD");
        waitFor("FX search reply", new Condition() {
            public boolean met() {
                return !events.searches.isEmpty() && results.getCount() > 0;
            }
        });
        assertEquals("FX", events.searches.get(0).mMarketQuotes.getMarketCode());
        results.performItemClick(null, 0, 0);
        idle(500);
        // Compared as sets, so the order in which the tags were added does not matter.
        assertEquals(new java.util.HashSet<String>(Arrays.asList("AAPL.US.SC", "EURUSD.FX")), new java.util.HashSet<String>(find(
                views().getCurrentFragment().getView(), com.gallerex.control.InputField.FDTInputField.class).getTagKeyData().get("$KEY")));
    }

    /** The detail page's comment tab lists the posts about the symbol. */
    @Test
    public void symbolCommentsOnDetailPage() throws Exception {
        // Two posts about different symbols; only the SPD one may appear on its page.
        postAs("mod", "SPD looks cheap", "600000.SH.SC");
        postAs("mod", "about Apple", "AAPL.US.SC");
        loginUser();
        watchlist("SC", 7);
        final Fragment_Quote page = openDetail("600000.SH.SC");
        com.gallerex.control.TabControl.FDTTabControl tabs =
                (com.gallerex.control.TabControl.FDTTabControl) page.getView().findViewById(R.id.tab_container);
        // Child 3 of the tab row is the comment tab.
        tabs.getChildAt(3).performClick();
        // The page's adapter is private, so it is read by reflection.
        final java.lang.reflect.Field adapter = Fragment_Quote.class.getDeclaredField("m_adapter");
        adapter.setAccessible(true);
        waitFor("the symbol's post", new Condition() {
            public boolean met() throws Exception {
                Object a = adapter.get(page);
                return a instanceof com.gallerex.timeline.TimelineAdapter
                        && ((com.gallerex.timeline.TimelineAdapter) a).getData() != null
                        && ((com.gallerex.timeline.TimelineAdapter) a).getData().size() == 1;
            }
        });
        com.gallerex.core.manager.data.social.SocialPostItem post =
                ((com.gallerex.timeline.TimelineAdapter) adapter.get(page)).getData().get(0);
        assertEquals("SPD looks cheap", post.msg);
    }

    /** The landscape chart page gets its chart, and another period (a day candle) from the same walk. */
    @Test
    public void landscapeChartPeriods() throws Exception {
        loginUser();
        watchlist("SC", 7);
        idle(2500);
        final QuoteSymbol aapl = quotes().getSymbol("AAPL.US.SC");
        // The landscape button on AAPL's detail page opens the landscape chart page.
        openDetail("AAPL.US.SC").getView().findViewById(R.id.img_turn_landscape).performClick();
        waitFor("the page's chart", new Condition() {
            public boolean met() {
                return chartOf(aapl) != null;
            }
        });
        // the indicator controls show their words; MACD and the parameter setting open on a tap
        waitFor("the landscape page", new Condition() {
            public boolean met() {
                return activity.findViewById(R.id.txt_macd_indicator) != null;
            }
        });
        View page = activity.getWindow().getDecorView();
        String[] words = {"MA", "BOLL", "VOL", "MACD", "KDJ", "RSI", activity.getString(R.string.chart_indicator_params_setting)};
        int[] ids = {R.id.txt_ma_indicator, R.id.txt_boll_indicator, R.id.txt_volume_indicator, R.id.txt_macd_indicator,
                R.id.txt_kdj_indicator, R.id.txt_rsi_indicator, R.id.txt_indicator_param_setting};
        for (int i = 0; i < ids.length; i++) {
            assertEquals(words[i], ((android.widget.TextView) page.findViewById(ids[i])).getText().toString());
        }
        page.findViewById(R.id.txt_macd_indicator).performClick();
        // Tapping MACD stores "2" under chart_indicator_index_extra in the preference cache.
        assertEquals("2", com.gallerex.common.preference.PrefCache.getInstance().getCache("chart_indicator_index_extra", ""));
        page.findViewById(R.id.txt_indicator_param_setting).performClick();
        idle(300);
        assertNotNull(inDialog(R.id.rlalayout_param_setting));
        // another period, as the page's period tabs ask for it
        quotes().registerListener("SC", "AAPL.US.SC", ChartData.ChartPeriod.CP_1D);
        waitFor("day candle", new Condition() {
            public boolean met() {
                ChartData day = aapl.getChart(ChartData.ChartPeriod.CP_1D);
                return day != null && day.getCandles().size() == 1;
            }
        });
        ChartCandle c = aapl.getChart(ChartData.ChartPeriod.CP_1D).getLastCandle();
        // The day candle's close must be within 0.05 of the current price.
        assertEquals(price(aapl), c.getClose(), 0.05);
    }

    private AlertList pending(final String market, final int count) throws Exception {
        // Waits until the market's list of alerts not yet sent holds count entries.
        final AlertList list = DataManager.getInstance().getAlertManager().getNoSendAlerts(market);
        waitFor(count + " pending alerts", new Condition() {
            public boolean met() {
                return list.getCount() == count;
            }
        });
        return list;
    }

    /** An FX alert created, edited and deleted while SC is the current market. */
    @Test
    public void createEditDeleteAlert() throws Exception {
        loginUser();
        watchlist("SC", 7);
        // The FX alert is made while SC stays the current market.
        openDetail("EURUSD.FX");
        new AlertRequest("EURUSD.FX", 1).setPrice("1.5").send();
        AlertList list = pending("FX", 1);
        AlertEntry entry = list.getAlerts().get(0);
        assertEquals("EURUSD.FX", entry.getSymbol());
        // An AlertRequest built from the entry and set to MODIFY edits it with the new price.
        new AlertRequest(entry).setType(AlertRequest.AlertRequestType.MODIFY).setPrice("1.6").send();
        idle(500);
        waitFor("edited price", new Condition() {
            public boolean met() {
                AlertList l = DataManager.getInstance().getAlertManager().getNoSendAlerts("FX");
                // The stored price is read fresh from the manager each poll and compared exactly
                // as a double.
                return l.getCount() == 1 && Double.parseDouble(l.getAlerts().get(0).getPrice()) == 1.6;
            }
        });
        new AlertRequest(list.getAlerts().get(0)).setType(AlertRequest.AlertRequestType.DELETE).send();
        pending("FX", 0);
    }

    /** An alert without a valid price is refused by the server; the app says so and lists nothing. */
    @Test
    public void alertWithoutPriceIsRefused() throws Exception {
        loginUser();
        watchlist("SC", 7);
        // A price that is not a number must come back as a refusal dialog with text.
        new AlertRequest("MSFT.US.SC", 1).setPrice("not a price").send();
        waitFor("refusal dialog", new Condition() {
            public boolean met() {
                return org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog() != null;
            }
        });
        CharSequence text = org.robolectric.Shadows.shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).getMessage();
        assertFalse("no refusal text", text == null || text.length() == 0);
        assertEquals(0, DataManager.getInstance().getAlertManager().getNoSendAlerts("SC").getCount());
    }

    /** An alert one tick above the price fires when the walk gets there: a price notice for the IM server. */
    @Test
    public void alertFiresWhenWalkCrossesIt() throws Exception {
        final Notices notices = new Notices();
        // Installed before login, so price notices from the alert below are captured.
        Main.state().notices = notices;
        loginUser();
        watchlist("SC", 7);
        final QuoteSymbol msft = quotes().getSymbol("MSFT.US.SC");
        waitFor("MSFT quote", new Condition() {
            public boolean met() {
                return price(msft) > 0;
            }
        });
        // The price is rounded up by one cent to two decimals: 401.234 gives 401.244, times 100 is
        // 40124.4, rounded 40124, so 401.24.
        double target = Math.round((price(msft) + 0.01) * 100) / 100.0;
        new AlertRequest("MSFT.US.SC", 1).setPrice(String.valueOf(target)).send();
        pending("SC", 1);
        waitFor("price notice", new Condition() {
            public boolean met() {
                return !notices.price.isEmpty();
            }
        });
        // The notice's KeyValue starts with the symbol code and a comma.
        assertTrue(String.valueOf(notices.price.get(0).get("KeyValue")).startsWith("MSFT.US.SC,"));
        PriceAlertManager alerts = DataManager.getInstance().getAlertManager();
        // SEND asks the server for alerts that have fired.
        alerts.sendAlertRequest(PriceAlertManager.AlertAction.SEND, MarketQuotes.getInstance("SC"));
        final AlertList fired = alerts.getSendAlerts("SC");
        waitFor("fired alert listed", new Condition() {
            public boolean met() {
                return fired.getCount() == 1;
            }
        });
        // the message shows the time the alert fired (GMT+8 on the server), whatever the JVM's zone
        java.text.SimpleDateFormat gmt8 = new java.text.SimpleDateFormat("yyyyMMdd-HHmmss");
        gmt8.setTimeZone(java.util.TimeZone.getTimeZone("GMT+08:00"));
        com.gallerex.thridparty.im.Data.Custom.AlertAndTradeMsg msg = new com.gallerex.thridparty.im.Data.Custom.AlertAndTradeMsg();
        msg.parseBody(new org.json.JSONObject(notices.price.get(0)).toString());
        // The fired time is read as GMT+8 and shown as hh:mm in the JVM's zone; 15:30 in GMT+8
        // shows as 07:30 on a UTC JVM, and the message text must contain that.
        String shown = new java.text.SimpleDateFormat("hh:mm").format(gmt8.parse(fired.getAlerts().get(0).getDatetime()));
        assertTrue(msg.getTimeText2() + " / " + shown, msg.getTimeText2().contains(shown));
        // NO_SEND asks for pending alerts again, and none remain since this one fired.
        alerts.sendAlertRequest(PriceAlertManager.AlertAction.NO_SEND, MarketQuotes.getInstance("SC"));
        pending("SC", 0);
    }

    /** Quote events of the SC symbols the board subscribes (HK ones come as snapshots). */
    private int scPushes() {
        // Only the four symbols chooseRefreshMode subscribes; HK rows are left out.
        return events.quotesOf("AAPL.US.SC") + events.quotesOf("MSFT.US.SC") + events.quotesOf("600000.SH.SC")
                + events.quotesOf("601939.SH.SC");
    }

    /**
     * The refresh mode chosen on its settings page goes to the SC quote connection when it
     * connects again: saving holds the pushes back, real time sends every move.
     */
    @Test
    public void refreshModeSetsPushRate() throws Exception {
        // No board, so only the subscriptions from chooseRefreshMode produce updates.
        loginUser(false);
        chooseRefreshMode(R.id.market_net_item_thrift);
        assertEquals(AppDefine.Quote_SnapShot.SAVING.toString(),
                com.gallerex.common.preference.PrefCache.getInstance().getPref("Quote_SnapShot",
                        com.gallerex.common.preference.PrefConstants.cacheName, ""));
        // Waits, then clears, so only updates after the mode has settled are counted.
        idle(2000);
        events.quotes.clear();
        idle(5000);
        // In saving mode no updates may arrive over the five seconds.
        assertEquals(0, scPushes());

        chooseRefreshMode(R.id.market_net_item_timely);
        idle(1000);
        events.quotes.clear();
        idle(4000);
        // In real time, at least three updates must arrive within four seconds.
        assertTrue("pushes in real time: " + scPushes(), scPushes() >= 3);
    }

    /**
     * Picks a row of the refresh mode page; the SC quote connection connects again (as after a
     * dropped line) and the board's rows are subscribed on it.
     */
    private void chooseRefreshMode(int row) throws Exception {
        views().showView(66665, new Bundle(), false);
        idle(500);
        activity.findViewById(row).performClick();
        idle(2000);
        // The reconnect makes the SC connection pick up the new mode, as after a dropped line.
        quotes().getConnectionFor(MarketQuotes.getInstance("SC")).reconnect();
        waitFor("quote connection again", new Condition() {
            public boolean met() {
                return quotes().getConnectionFor(MarketQuotes.getInstance("SC")).isReady();
            }
        });
        idle(2500);
        // Cleared right before subscribing, so the wait below sees only updates from this
        // subscription.
        events.quotes.clear();
        // as the board subscribes its rows
        quotes().subscribeQuotes(new ArrayList<String>(Arrays.asList("AAPL.US.SC", "MSFT.US.SC", "600000.SH.SC", "601939.SH.SC")),
                null, new QuoteSubscription(AppDefine.SubscribeQuoteType.ORDER).setLevel(MarketQuotes.getInstance("SC")));
        // Even in saving mode one update arrives after subscribing, which is why
        // refreshModeSetsPushRate waits and clears again before counting.
        waitFor("quotes again", new Condition() {
            public boolean met() {
                return scPushes() > 0;
            }
        });
    }
}
