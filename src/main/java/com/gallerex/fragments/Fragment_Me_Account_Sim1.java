/*
 * Shows the trading account screen for the current app market: a pager of account summary pages on
 * top and a tabbed pager of position, order, contract and profit sub-pages below. While the
 * fragment counts as visible (tracked through setUserVisibleHint and the onResume/onPause pair),
 * resume registers on four event buses and reloads the alert count, the account pager and the
 * quote subscriptions for every symbol held by the market's accounts; pause undoes all of that.
 * Event bus callbacks filter by market and post runnables to the UI thread that either reload
 * everything or apply one position change. onCreate must run first, because it creates the
 * subscription object and the symbol list that the later methods use.
 */
package com.gallerex.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gallerex.analytics.Statistics;
import com.gallerex.app.BaseApplication;
import com.gallerex.common.AppDefine;
import com.gallerex.common.AppSettings;
import com.gallerex.common.CommonUtils;
import com.gallerex.common.SortedCache;
import com.gallerex.common.UpdateState;
import com.gallerex.common.log.LogUtils;
import com.gallerex.common.preference.PrefCache;
import com.gallerex.common.preference.PrefConstants;
import com.gallerex.common.view.LoginCheckView;
import com.gallerex.control.TabControl.FDTTabControl;
import com.gallerex.core.manager.connect.ConnectManager;
import com.gallerex.core.manager.data.account.Account;
import com.gallerex.core.manager.data.alert.AlertList;
import com.gallerex.core.manager.data.DataManager;
import com.gallerex.core.manager.data.order.PositionManager;
import com.gallerex.core.manager.data.order.TradeCenter;
import com.gallerex.core.manager.data.quote.MarketQuotes;
import com.gallerex.core.manager.data.quote.QuoteSubscription;
import com.gallerex.core.manager.data.quote.QuoteSymbol;
import com.gallerex.core.manager.data.social.manager.SocialManager;
import com.gallerex.forex.ForexApplication;
import com.gallerex.forex.R;
import com.gallerex.views.ViewPagerIndicator.CirclePageIndicator;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Fragment_Me_Account_Sim1 extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, Fragment_Me_Account.onMarketChange {


    /**
     * Holds the fragment through a weak reference, so a runnable still queued on the UI thread
     * does not keep a discarded fragment reachable. run only compares the refreshed account's name
     * with the current market name.
     */
    private static class AccountReportRunnable implements Runnable{
        private Account m_AccountReport;

        private WeakReference<Fragment_Me_Account_Sim1> mFragment ;

        public AccountReportRunnable(Account report, Fragment_Me_Account_Sim1 fragment) {
            m_AccountReport = report;
            mFragment = new WeakReference<Fragment_Me_Account_Sim1>(fragment);
        }

        @Override
        public void run() {
            Fragment_Me_Account_Sim1 fragment_Me_Account_sim = mFragment.get();
            if(fragment_Me_Account_sim != null){
                if(m_AccountReport.getAccountName().equals(fragment_Me_Account_sim.getSubMarket()))
                    return;
            }
        }
    }

    /**
     * Inner (non-static) so it works directly on the fragment's m_PositionSymbols. It applies one
     * UpdateState on the UI thread: REFRESH and CLEAR rebuild the whole subscription set from the
     * current accounts, while INSERT and DELETE change a single symbol.
     */
    private class PositionRunnable implements Runnable {
        UpdateState<QuoteSymbol> m_status;

        public PositionRunnable(UpdateState<QuoteSymbol> status) {
            m_status = status;
        }

        @Override
        public void run() {
            switch (m_status.updateMode) {
                // CLEAR falls through to the REFRESH branch: refreshPosition diffs against what
                // the accounts hold now, so symbols from a cleared account are simply no longer
                // found and are unsubscribed.
                case REFRESH:
                case CLEAR: {
                    List<Account> reports = getAccountReports();
                    refreshPosition(reports);
                }
                break;
                case INSERT:
                    insertSymbolPosition(m_status.data);
                    break;
                case DELETE:
                    deleteSymbolPosition(m_status.data);
                    break;
            }
        }
    }

    /**
     * Created in onCreate with type ORDER, and its level follows the active quote key (reset in
     * onMarketChange). Every subscribe and unsubscribe call here passes this object.
     */
    private QuoteSubscription m_SubscribeQuoteObject;
    /**
     * Symbols whose quotes are currently subscribed for positions. refreshPosition replaces the
     * contents, insert and delete change one entry, and pause empties it.
     */
    private List<QuoteSymbol> m_PositionSymbols;
    /**
     * Mirrors the last setUserVisibleHint value. The default of true lets a fragment that is not
     * hosted in a pager pause and resume with the normal lifecycle.
     */
    private boolean m_bInViewPager = true;
    private TextView m_AlertsCount;
    private CirclePageIndicator m_SubAccountViewPagerIndicator;
    private ViewPager m_SubAccountViewPager;
    private AccountPagerAdapter m_SubAccountAdapter;
    private ViewPager m_ViewPager;
    private FDTTabControl m_tab;
    private SubFragmentPagerAdapter m_Adapter;
    private View m_Root;

    /**
     * Unsubscribes before clearing. In the other order unSubscribeSymbols would see an empty list,
     * skip the call, and leave the subscriptions active.
     */
    private void clearAllPosition() {
        unSubscribeSymbols(m_PositionSymbols);
        m_PositionSymbols.clear();

    }

    /**
     * The single code goes in the second argument of subscribeQuotes, the same slot
     * unSubscribeSymbols uses for removals. List.remove then drops only the first equal entry.
     */
    private void deleteSymbolPosition(QuoteSymbol symbol) {
        String symbolCode = symbol.getSymbolCode();
        ArrayList<String> codeList = new ArrayList<String>();
        codeList.add(symbolCode);
        ForexApplication.getInstance2().getDataManager().getQuoteManager().subscribeQuotes(null, codeList, m_SubscribeQuoteObject);
        m_PositionSymbols.remove(symbol);
    }

    private void findViews(View rootView) {
        m_SubAccountViewPager = (ViewPager) rootView.findViewById(R.id.account_container);
        m_SubAccountViewPagerIndicator = (CirclePageIndicator) rootView.findViewById(R.id.account_container_indicator);
        m_ViewPager = (ViewPager) rootView.findViewById(R.id.container);
        m_AlertsCount = (TextView) rootView.findViewById(R.id.alerts_count);
        rootView.findViewById(R.id.account_ll_performance).setOnClickListener(this);
    }

    /**
     * Copies the values of the current market's account map into a new list. A null map gives an
     * empty list, and refreshPosition then unsubscribes every position symbol. Order follows
     * HashMap iteration, which is unspecified.
     */
    private List<Account> getAccountReports() {
        List<Account> result = new ArrayList<Account>();

        String currentMarket = AppSettings.Market.getAppMarket().name();
        HashMap<String, Account> reportsMap = ForexApplication.getInstance2().getDataManager().getOrderManager().getAccountsByMarket(currentMarket);
        if (reportsMap != null) {
            Set<Map.Entry<String, Account>> entrySet = reportsMap.entrySet();
            for (Map.Entry<String, Account> entry : entrySet) {
                result.add(entry.getValue());
            }
        }

        return result;
    }

    /**
     * Converts a fixed height of 90 dp to pixels through CommonUtils.
     */
    private int getAccountViewPagerHeight(AppSettings.Market market) {
        int height = 90;
        return (int) CommonUtils.dpToPx(height);
    }

    /**
     * Sends a one-off quote request through the MarketQuotes singleton instead of a subscription.
     * An empty list returns early, so no request is made.
     */
    private void getQuote(List<QuoteSymbol> symbolList) {

        List<QuoteSymbol> quoteSymbolList = symbolList;

        if (quoteSymbolList.size() == 0) return;

        ForexApplication.getInstance2().getDataManager().getQuoteManager().requestQuotes(quoteSymbolList, MarketQuotes.getInstance());

    }

    private String getSubMarket() {
        return AppSettings.Market.getAppMarket().name();
    }


    /**
     * Both adapters are created before updateSubAccountViewPager, which reads m_SubAccountAdapter,
     * and before initTabControl, which reads the sub pager's adapter for its tab count and titles.
     */
    private void initAccountView(View rootView) {
        findViews(rootView);
        rootView.findViewById(R.id.account_ll_Configuration).setOnClickListener(this);
        rootView.findViewById(R.id.account_ll_Alerts).setOnClickListener(this);
        rootView.findViewById(R.id.account_ll_Configuration).setOnClickListener(this);
        m_SubAccountAdapter = new AccountPagerAdapter(getChildFragmentManager());
        m_Adapter = new SubFragmentPagerAdapter(getChildFragmentManager());
        updateSubAccountViewPager();
        m_SubAccountViewPager.setAdapter(m_SubAccountAdapter);
        m_ViewPager.setAdapter(m_Adapter);
        m_SubAccountViewPagerIndicator.setViewPager(m_SubAccountViewPager);

        initTabControl(rootView, m_ViewPager);
    }

    /**
     * Keeps the tab strip and the pager in step both ways: a page swipe selects the tab and a tab
     * click moves the pager. Tab texts come from the adapter's page titles, with null turned into
     * an empty string; the four sub pages give four tabs.
     */
    private void initTabControl(View rootView, final ViewPager pager) {


        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i2) {
            }

            @Override
            public void onPageSelected(int position) {
                m_tab.setSelected(position);
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });

        // m_tab is assigned only after the page listener is set. The listener reads the field when
        // a page is selected, not when it is registered.
        m_tab = (FDTTabControl) rootView.findViewById(R.id.tab_container);
        PagerAdapter adatper = pager.getAdapter();
        int size = adatper.getCount();
        String[] texts = new String[size];
        for (int i = 0; i < size; i++) {
            CharSequence txt = adatper.getPageTitle(i);
            texts[i] = txt == null ? "" : txt.toString();
        }
        m_tab.setFocusColor(getResources().getColor(R.color.selected_blue));
        m_tab.setTitleSize((int) CommonUtils.dpToPx(14));
        m_tab.setData(texts);
        m_tab.setBackgroundColor(getResources().getColor(R.color.sys_white));
        m_tab.setSelected(0);
        m_tab.setCallback(new FDTTabControl.ITabControl() {
            @Override
            public void onTabChange(int selectedID, FDTTabControl.TabItem selectedItem, boolean isFromController) {
                pager.setCurrentItem(selectedID);
                String event = "";
                // Only tabs 0 to 2 map to an analytics event. Tab 3 leaves event empty, so the
                // TextUtils.isEmpty check skips logging.
                switch (selectedID) {
                    case 0:
                        event = "Account_Position";
                        break;
                    case 1:
                        event = "Account_Order";
                        break;
                    case 2:
                        event = "Account_TradeLog";
                        break;
                    default:
                        break;
                }

                if (!TextUtils.isEmpty(event)) {
                    Statistics.logEvent("Switch_TabA", event, AppSettings.Market.getAppMarket().name());
                }
            }

            @Override
            public void onSameTabClick(int selectedID, FDTTabControl.TabItem selectedItem, boolean isFromController) {
            }
        });
    }

    /**
     * A null symbol is ignored. The symbol is always added to the list. A tradable symbol is
     * subscribed for live quotes; any other symbol only gets a one-time refreshQuote.
     */
    private void insertSymbolPosition(QuoteSymbol symbol) {
        if (symbol != null) {
            m_PositionSymbols.add(symbol);
            if (symbol.isTradeAllowed()) {
                ArrayList<String> codeList = new ArrayList<String>();
                codeList.add(symbol.getSymbolCode());
                ForexApplication.getInstance2().getDataManager().getQuoteManager().subscribeQuotes(codeList, null, m_SubscribeQuoteObject);
            } else {
                symbol.refreshQuote();
            }
        }
    }

    /**
     * Unregisters from the same four buses resume registers on, then drops all position
     * subscriptions.
     */
    private void pause() {
        ForexApplication.getInstance2().getConnectManager().getEventBus().unregister(this);
        ForexApplication.getInstance2().getDataManager().getOrderManager().getEventBus().unregister(this);
        ForexApplication.getInstance2().getDataManager().getStore().getEventBus().unregister(this);
        ForexApplication.getInstance2().getDataManager().getQuoteManager().getEventBus().unregister(this);
        clearAllPosition();
    }

    /**
     * Diffs the accounts' subscribed quotes against m_PositionSymbols. Every current symbol starts
     * as a deletion candidate and is struck off when an account still holds it. Example in trader
     * mode: current [A, B], one account holding [B, C] gives the list [C, B] (reverse index
     * order), subscribes C and B, and unsubscribes A.
     */
    private void refreshPosition(List<Account> reports) {

        List<QuoteSymbol> toDeletedPositions = new ArrayList<QuoteSymbol>(m_PositionSymbols);
        List<QuoteSymbol> toAddedPositions = new ArrayList<QuoteSymbol>();
        List<QuoteSymbol> toGetQuotePositions = new ArrayList<QuoteSymbol>();

        for (Account report : reports) {

            SortedCache<String, QuoteSymbol> positions = report.getSubscribedQuotes();
            if (positions == null || positions.size() <= 0) continue;

            // Read inside the loop, but the value is the same for every account during one call.
            boolean isTraderMode = ConnectManager.TradeMode.getTradeMode() == ConnectManager.TradeMode.TraderMode;
            if (isTraderMode) {
                for (int i = positions.size() - 1; i >= 0; i--) {
                    QuoteSymbol symbol = positions.getAt(i);
                    toAddedPositions.add(symbol);
                    // removeAll with a singleton list removes every equal occurrence, not just the
                    // first. This matters when the symbol list holds duplicates.
                    toDeletedPositions.removeAll(Collections.singletonList(symbol));
                }
            } else {

                // Outside trader mode, HK symbols get a one-off quote request instead of a subscription
                for (int i = positions.size() - 1; i >= 0; i--) {
                    QuoteSymbol symbol = positions.getAt(i);
                    // An HK symbol is never added to toAddedPositions. If it was subscribed
                    // earlier it stays in toDeletedPositions and is unsubscribed below.
                    if (symbol.getSubMarket() == AppSettings.SubMarket.HK) {
                        toGetQuotePositions.add(symbol);
                        continue;
                    }

                    toAddedPositions.add(symbol);
                    toDeletedPositions.removeAll(Collections.singletonList(symbol));
                }
            }
        }

        // A symbol held by two accounts is added twice, so its code is sent twice in the subscribe
        // request.
        m_PositionSymbols.clear();
        m_PositionSymbols.addAll(toAddedPositions);
        // The whole new list is resubscribed, including symbols that were already subscribed. Only
        // symbols no longer held are unsubscribed.
        subscribeSymbols(m_PositionSymbols);
        unSubscribeSymbols(toDeletedPositions);

        // The HK symbols collected outside trader mode get their one-off quote request here. An
        // empty list sends nothing.
        getQuote(toGetQuotePositions);

    }

    /**
     * Called from resume, loginOK, account change events and successful account resets. The alert
     * count uses the active quote key's market code, with a null list counted as 0. The account
     * pager is refreshed before positions so a changed app market gets new pages.
     */
    private void reload() {
        AlertList alerts = DataManager.getInstance().getAlertManager()
                .getNoSendAlerts(ForexApplication.getInstance2().getConnectManager().getActiveQuoteKey().getMarketCode());
        int alertCount = (alerts == null ? 0 : alerts.getCount());
        updateAlertsCount(alertCount);

        List<Account> reports = getAccountReports();
        updateSubAccountViewPager();
        this.refreshPosition(reports);
    }

    /**
     * Registers on the buses before reload, so events raised while the snapshot is being rebuilt
     * are still delivered afterwards.
     */
    private void resume() {
        ForexApplication.getInstance2().getConnectManager().getEventBus().register(this);
        ForexApplication.getInstance2().getDataManager().getOrderManager().getEventBus().register(this);
        ForexApplication.getInstance2().getDataManager().getStore().getEventBus().register(this);
        ForexApplication.getInstance2().getDataManager().getQuoteManager().getEventBus().register(this);
        reload();
        BaseApplication.getInstance().trackScreen(this);
    }

    /**
     * Codes go in the first argument of subscribeQuotes, with null for removals. An empty list
     * makes no call.
     */
    private void subscribeSymbols(List<QuoteSymbol> symbols) {
        if (symbols.size() != 0) {
            ArrayList<String> codes = new ArrayList<String>();
            for (int i = 0; i < symbols.size(); i++) {
                codes.add(symbols.get(i).getSymbolCode());
            }
            ForexApplication.getInstance2().getDataManager().getQuoteManager().subscribeQuotes(codes, null, m_SubscribeQuoteObject);
        }
    }

    /**
     * Mirror of subscribeSymbols: the codes go in the second argument and null in the first.
     */
    private void unSubscribeSymbols(final List<QuoteSymbol> symbols) {
        if (symbols.size() != 0) {
            ArrayList<String> codes = new ArrayList<String>();
            for (int i = 0; i < symbols.size(); i++) {
                codes.add(symbols.get(i).getSymbolCode());
            }
            ForexApplication.getInstance2().getDataManager().getQuoteManager().subscribeQuotes(null, codes, m_SubscribeQuoteObject);
        }
    }

    private void updateAlertsCount(int alertCount) {
        // Example: a count of 3 shows the alert title followed by "(3)". A count of 0 shows the
        // title alone.
        String alertDesc = alertCount == 0 ? "" : "(" + alertCount + ")";
        m_AlertsCount.setText(getString(R.string.price_alert_title) + alertDesc);
    }

    /**
     * The account adapter takes its market and page count when constructed, so it is replaced only
     * when the app market has changed. The indicator is hidden for a single page and shown for the
     * three SC pages.
     */
    private void updateSubAccountViewPager() {
        AppSettings.Market appMarket = AppSettings.Market.getAppMarket();
        if (m_SubAccountAdapter.getAppMarket() != appMarket) {
            m_SubAccountAdapter = new AccountPagerAdapter(getChildFragmentManager());
            m_SubAccountViewPager.setAdapter(m_SubAccountAdapter);
        }
        int count = m_SubAccountAdapter.getCount();
        m_SubAccountViewPagerIndicator.setVisibility(count == 1 ? View.INVISIBLE : View.VISIBLE);
    }

    /**
     * Chooses the analytics class from the active quote key's market. Markets not listed in the
     * switch give null. Only a null key falls back to the superclass.
     */
    @Override
    public AppDefine.AnalyticsClass getAnalyticsClass() {
        AppDefine.AnalyticsClass analyticsClass = null;
        MarketQuotes market = ForexApplication.getInstance2().getConnectManager().getActiveQuoteKey();

        if (market != null) {
            switch (market.getMarket()) {
                case FX:
                    analyticsClass = AppDefine.AnalyticsClass.Fragment_Me_FX_Account;
                    break;
                case FC:
                    analyticsClass = AppDefine.AnalyticsClass.Fragment_Me_FC_Account;
                    break;
                case FT:
                    analyticsClass = AppDefine.AnalyticsClass.Fragment_Me_FT_Account;
                    break;
                case SC:
                    analyticsClass = AppDefine.AnalyticsClass.Fragment_Me_SC_Account;
                    break;
            }
        } else {
            analyticsClass = super.getAnalyticsClass();
        }
        return analyticsClass;
    }

    @Override
    public int getStatusBarColor() {
        LogUtils.debug("tag", "getStatusBarColor");
        // Returns a colour resource id, not a colour: the title background in SimMode and the live
        // account colour in any other mode.
        return ConnectManager.TradeMode.getTradeMode() == ConnectManager.TradeMode.SimMode ? R.color.sys_title_bg : R.color.live_account_backgroud;
    }

    @Override
    public void loginOK() {
        // reload writes to m_AlertsCount and the pagers, so it runs only once the view exists.
        if (getView() != null) {
            reload();
        }
    }

    @Override
    public void onClick(View v) {
        // The active market is read once, and the tracking calls below are skipped when it is
        // null.
        MarketQuotes market = ForexApplication.getInstance2().getConnectManager().getActiveQuoteKey();
        switch (v.getId()) {
            case R.id.account_ll_Configuration:
                if (AppSettings.isStockPro()) {
                    // The numeric argument selects the screen that the network manager's showView
                    // opens. Stock-pro builds get one screen and other builds another.
                    BaseApplication.getInstance().getNetworkManager().showView(85010, null, false);
                    if (market != null) {
                        BaseApplication.getInstance().trackObjectEvent(this, "Account", "Click", "TradingAssistant_" + market.getMarketCode());
                        Statistics.logEvent("TradingAssistant", "Account", market.getMarketCode());
                    }

                } else {
                    BaseApplication.getInstance().getNetworkManager().showView(70001, null, false);
                }
                break;
            case R.id.account_ll_Alerts:
                Bundle b = new Bundle();
                b.putString("MarketKey", ForexApplication.getInstance2().getConnectManager().getActiveQuoteKey().getMarketCode());

                BaseApplication.getInstance().getNetworkManager().showView(86006, b, false);

                if (market != null) {
                    Statistics.logEvent("PriceAlert", "Account", market.getMarketCode());
                }
                break;
            case R.id.account_ll_performance:
                ForexApplication.getInstance2().openPerformanceDetail(AppSettings.Market.getAppMarket(), SocialManager.getCurrentUserId());
                if(market != null) {
                    BaseApplication.getInstance().trackObjectEvent(this, "Account", "Click", "Performance_" + market.getMarketCode());
                    Statistics.logEvent("Performance", "Account", market.getMarketCode());
                }
                break;
            // Marks the live-futures prompt as seen in the preference cache and hides the count
            // badge found inside the clicked view.
            case R.id.account_ll_fc_live:
                Bundle bBundle = new Bundle();
                bBundle.putBoolean("isFromRegister", false);
                BaseApplication.getInstance().getNetworkManager().showView(70020, bBundle, false);
                PrefCache.getInstance().putPref("tradingLiveFutureNew", "false", PrefConstants.cacheName);
                v.findViewById(R.id.account_tv_fc_live_count).setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The subscription level is taken from the active quote key at creation time. The symbol
        // list is created here, so every later method assumes onCreate has run.
        m_SubscribeQuoteObject = new QuoteSubscription(AppDefine.SubscribeQuoteType.ORDER)
                .setLevel(ForexApplication.getInstance2().getConnectManager().getActiveQuoteKey());
        m_PositionSymbols = new ArrayList<QuoteSymbol>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The root view is cached. A later onCreateView returns it without inflating again, so the
        // adapters and listeners set up the first time are kept.
        if (m_Root != null) {
            return m_Root;
        }

        // Inflates through a StyledIndicators-themed context so the page indicator is styled from
        // that theme.
        LayoutInflater styledInflate = inflater.cloneInContext(new ContextThemeWrapper(getActivity(), R.style.StyledIndicators));
        m_Root = styledInflate.inflate(R.layout.fragment_me_account_sim1, container, false);
        initAccountView(m_Root);
        return m_Root;

    }

    /**
     * Bus callbacks may arrive off the UI thread, so each one posts its work through
     * runOnUiThread. Events for another market are ignored.
     */
    public void onEvent(Account.RefreshEvent event) {
        if (event.account.getMarket() == AppSettings.Market.getAppMarket()) {
            runOnUiThread(new AccountReportRunnable(event.account, this));
        }
    }

    /**
     * The event's UpdateState is applied by PositionRunnable, which either rebuilds all positions
     * or inserts or deletes one symbol.
     */
    public void onEvent(Account.QuoteEvent event) {
        if (event.account.getMarket() == AppSettings.Market.getAppMarket()) {
            runOnUiThread(new PositionRunnable(event.update));
        }
    }

    public void onEvent(PositionManager.PositionChangeEvent event) {
        if (event.quote.getProvider().getMarket() == AppSettings.Market.getAppMarket()) {
            if (event.updateType == PositionManager.PositionUpdateType.PRICE_UPDATE) {

            } else {

            }
        }
    }

    /**
     * An account change for the current market triggers a full reload on the UI thread.
     */
    public void onEvent(TradeCenter.AccountChangeEvent event) {
        if (event.market.getMarket() == AppSettings.Market.getAppMarket()) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    reload();
                }
            });
        }
    }

    /**
     * Not filtered by market. The reload happens only when the reset reported success.
     */
    public void onEvent(final TradeCenter.AccountResetEvent pEvent) {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (pEvent.success)
                    reload();
            }
        });
    }

    @Override
    public void onMarketChange(String marketName, boolean hasOrder, boolean hasAsset) {
        // A null subscription object means onCreate has not run yet, so the call does nothing.
        if (m_SubscribeQuoteObject == null) return;
        String currentMarketName = ForexApplication.getInstance2().getConnectManager().getActiveQuoteKey().getMarketCode();
        // A switch happens when assets exist or when the requested market differs from the active
        // one. It goes through onPause so the old market's buses and subscriptions are released
        // while the fragment is marked visible, and any exception there is only printed.
        if (hasAsset || (marketName != null && !marketName.equals(currentMarketName))) {
            try {
                this.onPause();
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The active quote and the subscription level both move to the new market before
            // resume, so the resubscribe in reload uses the new level.
            ForexApplication.getInstance2().getConnectManager().switchActiveQuote(DataManager.getInstance().getQuoteManager().getMarket(marketName));
            m_SubscribeQuoteObject.setLevel(DataManager.getInstance().getQuoteManager().getMarket(marketName));
            // Recreate the sub page adapter, keeping the current page
            int currentItem = m_ViewPager.getCurrentItem();
            m_Adapter = new SubFragmentPagerAdapter(getChildFragmentManager());
            m_ViewPager.setAdapter(m_Adapter);
            m_ViewPager.setCurrentItem(currentItem);

            // resume registers and reloads without checking m_bInViewPager, unlike onResume.
            this.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Gated so a pager page the user cannot see neither holds nor releases subscriptions with
        // the activity lifecycle.
        if (m_bInViewPager) {
            this.pause();
        }
    }

    @Override
    public void onRefresh() {


        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {}
        }, 1000);

    }

    @Override
    public void onResume() {
        super.onResume();
        // The login check view is updated on every resume, whether or not the page is visible.
        LoginCheckView.updateVisibility(this.m_Root);
        if (m_bInViewPager) {
            this.resume();
        }
    }

    /**
     * Rebuilds position subscriptions only. The alert count and account pager are left unchanged.
     */
    public void refresh() {
        refreshPosition(getAccountReports());
    }

    /**
     * This can be called before the view exists. The flag is still recorded, and onResume acts on
     * it later.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        m_bInViewPager = isVisibleToUser;
        if (isVisibleToUser) {
            if (getView() != null) {
                resume();
            }
        } else {
            if (getView() != null) {
                pause();
            }
        }
    }

    /**
     * The market is fixed in the constructor. updateSubAccountViewPager replaces the whole adapter
     * rather than changing this one's market.
     */
    class AccountPagerAdapter extends FragmentStatePagerAdapter {


        private AppSettings.Market m_AppMarket;
        private int m_Size;

        public AccountPagerAdapter(FragmentManager fm) {
            super(fm);
            setAppMarket(AppSettings.Market.getAppMarket());
        }

        public AppSettings.Market getAppMarket() {
            return m_AppMarket;
        }

        @Override
        public int getCount() {
            return m_Size;
        }

        /**
         * Each page gets a market and subMarket argument. For SC, page 0 is the summary, page 1 a
         * sub-account page for SC and page 2 one for "SG". Any other market gets a single
         * sub-account page with its own name.
         */
        @Override
        public Fragment getItem(final int i) {
            BaseFragment ret;
            Bundle b = new Bundle();
            b.putString("market", m_AppMarket.name());
            if (m_AppMarket == AppSettings.Market.SC) {
                if (i == 0) {
                    ret = new Fragment_Me_Account_SubAccount_Stock_Summary();
                    b.putString("subMarket", m_AppMarket.name());
                } else {
                    ret = new Fragment_Me_Account_SubAccount_Stock();
                    if (i == 1) {
                        b.putString("subMarket", m_AppMarket.name());
                    } else {
                        b.putString("subMarket", "SG");
                    }
                }
            } else {
                b.putString("subMarket", m_AppMarket.name());
                ret = new Fragment_Me_Account_SubAccount_Stock();
            }
            ret.setArguments(b);
            return ret;

        }

        // The SC market shows a summary page plus two sub-account pages
        private void setAppMarket(AppSettings.Market appMarket) {
            m_AppMarket = appMarket;
            m_Size = m_AppMarket == AppSettings.Market.SC ? 3 : 1;
        }
    }

    /**
     * The four sub fragments are created eagerly in the constructor, and getItem hands back those
     * same instances. List order must match the getPageTitle switch and the tab events in
     * initTabControl.
     */
    class SubFragmentPagerAdapter extends FragmentStatePagerAdapter {
        List<Fragment_Me_Account_SubBase> m_SubList = new ArrayList<Fragment_Me_Account_SubBase>();

        public SubFragmentPagerAdapter(FragmentManager fm) {
            super(fm);
            m_SubList.add(new Fragment_Me_Account_Position());
            m_SubList.add(new Fragment_Me_Account_Order());
            m_SubList.add(new Fragment_Me_Account_Contract());
            m_SubList.add(new Fragment_Me_Account_Profit());
        }


        @Override
        public int getCount() {
            return m_SubList.size();
        }

        @Override
        public Fragment getItem(int position) {
            return m_SubList.get(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Positions outside 0 to 3 would keep titleId at 0. getCount is 4, so the pager never
            // asks for them.
            int titleId = 0;
            switch (position) {
                case 0:
                    titleId = R.string.me_account_position;
                    break;
                case 1:
                    titleId = R.string.me_account_order;
                    break;
                case 2:
                    titleId = R.string.me_account_contract;
                    break;
                case 3:
                    titleId = R.string.me_account_profit_and_loss;
                    break;
            }
            return getString(titleId);
        }
    }

}
