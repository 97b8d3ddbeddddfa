/*
 * Shows one market's symbol list for one search category as a scrolling quote list. The list has a
 * header row that can sort by change percentage or volume, and a copy of that header floats over
 * the list once it scrolls away. Rows arrive as SearchResultEvent posts after initSymbolData or a
 * bottom-of-list scroll asks the market quotes to search, and each successful page is turned into
 * QuoteSymbol objects appended to the list view and to a static cache. Three static maps keyed by
 * market and category keep the symbol list, pager and chosen sort across fragment instances, so a
 * recreated page can show its earlier rows. The visibility hint and view creation together decide
 * when resume registers on the two event buses and when pause unregisters, keeping the pair
 * balanced.
 */
package com.gallerex.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import de.greenrobot.event.EventBus;
import com.gallerex.app.BaseApplication;
import com.gallerex.common.AppDefine;
import com.gallerex.common.AppSettings;
import com.gallerex.common.CommonUtils;
import com.gallerex.common.Pager;
import com.gallerex.control.TextView.FDTTextView;
import com.gallerex.core.manager.connect.ConnectManager;
import com.gallerex.core.manager.data.DataManager;
import com.gallerex.core.manager.data.quote.FavoriteSymbolManager;
import com.gallerex.core.manager.data.quote.MarketQuotes;
import com.gallerex.core.manager.data.quote.QuoteSymbol;
import com.gallerex.forex.ForexApplication;
import com.gallerex.forex.R;
import com.gallerex.views.QuoteListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class Fragment_Portfolio_Symbols extends BaseFragment {
    /**
     * Search category this page lists; set once in onCreate from the "category" argument and used
     * as the second half of the cache key.
     */
    protected FavoriteSymbolManager.SearchCategory m_enCurrent;
    protected QuoteListView m_ListView;
    protected AppSettings.Market m_DefaultMarket;
    /**
     * Shared by every instance of this fragment and keyed by getKey(), e.g. "FX_Popular". The list
     * stored here is the same object as m_listData, so rows appended by onEvent stay cached after
     * the view is gone.
     */
    private static Map<String, ArrayList<QuoteSymbol>> m_listCache = new HashMap<String, ArrayList<QuoteSymbol>>();
    /**
     * Paging state per key. initSymbolData replaces an entry on each new first request, the
     * bottom-of-list check reads it, and a failed result that leaves the list empty drops it.
     */
    private static Map<String, Pager> m_pageInfoCache = new HashMap<String, Pager>();
    /**
     * Last sort chosen per key, restored by resume. A missing entry reads as null, which
     * setSortStatus turns into Default.
     */
    private static Map<String, QuoteListView.SortType> m_CategorySortType = new HashMap<String, QuoteListView.SortType>();
    private ArrayList<QuoteSymbol> m_listData;
    private View mRootView;
    /**
     * Two title bars from the page layout. The sortable one is used for every category except
     * NightTrade, which uses the plain one; the bar in use becomes m_hoverTitlebar and the other
     * is hidden.
     */
    private LinearLayout m_nosortTitlebar;
    private LinearLayout m_sortTitlebar;
    /**
     * Controls inside the header row that scrolls with the list; the m_hover_ fields below are
     * their twins in the floating bar and are changed in step with them.
     */
    private ImageView m_list_title_volume_sort;
    private ImageView m_list_title_chg_percentage_sort;
    private View m_list_title_volume_container;
    private View m_list_title_chg_percentage_container;
    private View m_list_title_chg;

    // hover title
    private LinearLayout m_hoverTitlebar;

    private ImageView m_hover_title_volume_sort;
    private ImageView m_hover_title_chg_percentage_sort;
    private View m_hover_title_volume_container;
    private View m_hover_title_chg_percentage_container;
    private View m_hover_title_chg;

    private Bundle m_Bundle;
    /**
     * Main-thread handler used only for the delayed first hover-title check; its pending runnables
     * are cleared in onDestroyView.
     */
    private Handler m_handler;
    /**
     * Last visibility hint; decides whether view creation calls resume and whether view
     * destruction calls pause.
     */
    private boolean m_isViewShown = false;
    private Toast m_toast;
    private FDTTextView m_list_title_symbol;
    private FDTTextView m_hover_title_symbol;

    private AppSettings.Market m_market;
    /**
     * Latest position figures from onScroll, read when scrolling stops to detect the list bottom.
     */
    private int m_nFirst;
    private int m_nVisibleCount;
    private int m_nTotalCount;
    private int m_iListSymbolCodeVisible = View.VISIBLE;

    private int mheadViewHeight = 0;
    /**
     * Time of the last first-page request in milliseconds, reset to 0 once a successful result
     * arrives. Together with mtime_out it blocks a second request within one second while the list
     * is still empty.
     */
    private long get_time = 0;
    private final int mtime_out = 1000;

    /**
     * Cache key built from the market and category names, e.g. FX and HOT give "FX_HOT". Both
     * fields must be set first, which onCreate does before its first call.
     */
    private String getKey() {
        return m_market.name() + "_" + m_enCurrent.name();
    }

    @Override
    public void loginOK() {

    }

    @Override
    public boolean isEnableChangeStatusBarColor() {
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        m_Bundle = getArguments();
        if (m_Bundle == null) {
            m_Bundle = new Bundle();
        }

        m_enCurrent = FavoriteSymbolManager.SearchCategory.Popular;
        // the page lists the symbols of the market whose board holds it (the active one)
        m_market = ForexApplication.getInstance2().getConnectManager().getActiveQuoteKey().getMarket();
        // Argument values 1 to 4 map to HOT, Popular, NightTrade and ALL. Any other number, or no
        // argument, leaves Popular; e.g. 7 gives Popular.
        if (m_Bundle.containsKey("category")) {
            int category = m_Bundle.getInt("category", 0);
            switch (category) {
                case 1:
                    m_enCurrent = FavoriteSymbolManager.SearchCategory.HOT;
                    break;
                case 2:
                    m_enCurrent = FavoriteSymbolManager.SearchCategory.Popular;
                    break;
                case 3:
                    m_enCurrent = FavoriteSymbolManager.SearchCategory.NightTrade;
                    break;
                case 4:
                    m_enCurrent = FavoriteSymbolManager.SearchCategory.ALL;
                    break;
                default:
                    m_enCurrent = FavoriteSymbolManager.SearchCategory.Popular;
                    break;
            }
        }

        // Reuses the cached list for this key, or stores a fresh empty one so that later appends
        // land in the cache too.
        m_listData = m_listCache.get(getKey());
        if (m_listData == null) {
            m_listData = new ArrayList<QuoteSymbol>();
            m_listCache.put(getKey(), m_listData);
        }

        m_handler = new Handler(Looper.getMainLooper());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initView must run before resume, which uses the list view and the hover bar it binds.
        mRootView = inflater.inflate(getPortfolioRowResId(), null);
        initView(mRootView, inflater);

        // If the page was marked visible before its view existed, setUserVisibleHint could not
        // resume it, so that is done here.
        if (m_isViewShown) resume();
        return mRootView;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Picks an analytics class from the market of the active quote connection. Only FX, FC, FT and
     * SC are mapped, and without an active connection the base class's choice is used.
     */
    @Override
    public AppDefine.AnalyticsClass getAnalyticsClass() {
        AppDefine.AnalyticsClass enClass;
        MarketQuotes marketQuotes = ForexApplication.getInstance2().getConnectManager().getActiveQuoteKey();
        if (marketQuotes != null) {
            enClass = null;
            switch (marketQuotes.getMarket()) {
                case FX:
                    enClass = AppDefine.AnalyticsClass.Fragment_FX_Portfolio;
                    break;
                case FC:
                    enClass = AppDefine.AnalyticsClass.Fragment_FC_Portfolio;
                    break;
                case FT:
                    enClass = AppDefine.AnalyticsClass.Fragment_FT_Portfolio;
                    break;
                case SC:
                    enClass = AppDefine.AnalyticsClass.Fragment_SC_Portfolio;
                    break;
            }
        } else {
            enClass = super.getAnalyticsClass();
        }

        return enClass;
    }

    protected int getPortfolioRowResId() {
        return R.layout.portfolio_main_symbollist;
    }

    /**
     * Fills the list from the cache, restores the key's sort, registers for quote and connection
     * events and asks for data. pause undoes the registration, so the two must alternate.
     */
    protected void resume() {
        setSortStatus(m_CategorySortType.get(getKey()));
        m_ListView.setQuoteSymbols(m_listData);
        mheadViewHeight = (int) CommonUtils.dpToPx(m_hoverTitlebar.getHeight());
        // Registration on both buses lets the onEvent methods receive search results and
        // connection openings until pause.
        DataManager.getInstance().getQuoteManager().getEventBus().register(this);
        ForexApplication.getInstance2().getConnectManager().getEventBus().register(this);

        EventBus.getDefault().post(new Fragment_Trades_MultiMarket.AddContractEvent("hide"));
        // The request is sent only after both registrations, so its SearchResultEvent cannot
        // arrive before the page listens.
        initSymbolData();

        BaseApplication.getInstance().trackScreen(this);
    }

    protected void pause() {
        m_ListView.flushSubscriptions();
        unregister();
    }

    private void unregister() {
        DataManager.getInstance().getQuoteManager().getEventBus().unregister(this);
        ForexApplication.getInstance2().getConnectManager().getEventBus().unregister(this);
    }

    /**
     * Starts a first-page search only when the list view is empty and no request was sent in the
     * last second (mtime_out is 1000 ms). For example, a request at t=5000 blocks a retry at 5600
     * but not one at 6200.
     */
    private void initSymbolData() {
        Pager pager = m_pageInfoCache.get(getKey());
        long timeTemp = System.currentTimeMillis();

        // only request when the list is empty and the last request is older than the timeout
        if (m_ListView.getCount() == 0 && (get_time == 0 || (timeTemp - get_time) > mtime_out)) {
            // NightTrade asks with a count of 0, the other categories with 999.
            int count = m_enCurrent == FavoriteSymbolManager.SearchCategory.NightTrade ? 0 : 999;
            // A fresh pager replaces any cached one, so paging restarts from the first result for
            // this key.
            pager = new Pager();
            m_pageInfoCache.put(getKey(), pager);
            ForexApplication.getInstance2().getDataManager().getQuoteManager().getMarketQuotes(m_market.name()).searchSymbols(m_enCurrent, null, "", count, false, pager);
            get_time = timeTemp;
        }
    }

    /**
     * Binds the list, its header row and the floating title bar, and wires the sort taps and the
     * scroll listener; it relies on m_enCurrent and m_market from onCreate.
     */
    private void initView(View view, LayoutInflater inflater) {
        m_iListSymbolCodeVisible = AppSettings.getLanguage2() == AppSettings.Language.EN ? View.GONE : View.VISIBLE;
        m_ListView = (QuoteListView) view.findViewById(R.id.fDTListView1);
        m_nosortTitlebar = (LinearLayout) view.findViewById(R.id.nosort_titlebar);
        m_sortTitlebar = (LinearLayout) view.findViewById(R.id.sort_titlebar);

        // NightTrade gets a plain header and uses the no-sort bar as its floating title. None of
        // the sort views are bound here, which is why setSortStatus does nothing for this
        // category.
        if (m_enCurrent == FavoriteSymbolManager.SearchCategory.NightTrade) {
            m_sortTitlebar.setVisibility(View.GONE);
            m_hoverTitlebar = m_nosortTitlebar;
            LinearLayout titleLayout = (LinearLayout) inflater.inflate(R.layout.quote_list_head_fc, m_ListView, false);
            titleLayout.findViewById(R.id.gray_diliver).setVisibility(View.VISIBLE);
            m_ListView.addHeaderView(titleLayout);
        } else {
            // Other categories add a sortable header row to the list and use the sort bar as its
            // floating copy. Both carry the same view ids, so the same lookups fill both sets of
            // fields.
            m_nosortTitlebar.setVisibility(View.GONE);
            m_hoverTitlebar = m_sortTitlebar;
            LinearLayout titleLayout = (LinearLayout) inflater.inflate(R.layout.portfolio_list_onlytitle, m_ListView, false);
            titleLayout.findViewById(R.id.gray_diliver).setVisibility(View.VISIBLE);
            m_ListView.addHeaderView(titleLayout);
            m_hover_title_symbol = (FDTTextView) m_hoverTitlebar.findViewById(R.id.list_title_symbol);
            m_hover_title_symbol.setText(R.string.portfolio_list_title_symbol);

            m_hover_title_chg = m_hoverTitlebar.findViewById(R.id.list_title_chg);
            m_hover_title_chg_percentage_container = m_hoverTitlebar.findViewById(R.id.list_title_chg_percentage_container);
            m_hover_title_chg_percentage_sort = (ImageView) m_hoverTitlebar.findViewById(R.id.list_title_chg_percentage_sort);
            m_hover_title_volume_container = m_hoverTitlebar.findViewById(R.id.list_title_volume_container);
            m_hover_title_volume_sort = (ImageView) m_hoverTitlebar.findViewById(R.id.list_title_volume_sort);

            m_list_title_symbol = (FDTTextView) titleLayout.findViewById(R.id.list_title_symbol);
            m_list_title_symbol.setText(R.string.portfolio_list_title_symbol);

            m_list_title_chg = titleLayout.findViewById(R.id.list_title_chg);
            m_list_title_chg_percentage_container = titleLayout.findViewById(R.id.list_title_chg_percentage_container);
            m_list_title_volume_container = titleLayout.findViewById(R.id.list_title_volume_container);
            m_list_title_chg_percentage_sort = (ImageView) titleLayout.findViewById(R.id.list_title_chg_percentage_sort);
            m_list_title_volume_sort = (ImageView) titleLayout.findViewById(R.id.list_title_volume_sort);

            // Each tap on the change-percentage header moves from Default or any volume sort to
            // Ratio_Down, then to Ratio_Up, then back to Default.
            m_list_title_chg_percentage_container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (m_ListView.getSortType() == QuoteListView.SortType.Ratio_Up) {
                        setSortStatus(QuoteListView.SortType.Default);
                    } else if (m_ListView.getSortType() == QuoteListView.SortType.Ratio_Down) {
                        setSortStatus(QuoteListView.SortType.Ratio_Up);
                    } else {
                        setSortStatus(QuoteListView.SortType.Ratio_Down);
                    }
                }
            });

            // Same three-step cycle for volume: Volume_Down, Volume_Up, Default. A ratio sort in
            // force is replaced by Volume_Down.
            m_list_title_volume_container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (m_ListView.getSortType() == QuoteListView.SortType.Volume_Up) {
                        setSortStatus(QuoteListView.SortType.Default);
                    } else if (m_ListView.getSortType() == QuoteListView.SortType.Volume_Down) {
                        setSortStatus(QuoteListView.SortType.Volume_Up);
                    } else {
                        setSortStatus(QuoteListView.SortType.Volume_Down);
                    }
                }
            });

            // For FX the volume column is hidden in both bars and the change column is shown
            // instead.
            if (m_market == AppSettings.Market.FX) {
                m_list_title_volume_container.setVisibility(View.GONE);
                m_hover_title_volume_container.setVisibility(View.GONE);

                m_list_title_chg.setVisibility(View.VISIBLE);
                m_hover_title_chg.setVisibility(View.VISIBLE);
            }

            // The floating bar forwards its taps to the header row, so both share one cycle and
            // one sort state.
            m_hover_title_chg_percentage_container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    m_list_title_chg_percentage_container.performClick();
                }
            });

            m_hover_title_volume_container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    m_list_title_volume_container.performClick();
                }
            });
        }

        m_ListView.attachAdapter();

        // Other categories start unsorted and subscribe to every row; resume later applies any
        // cached sort.
        if (m_enCurrent != FavoriteSymbolManager.SearchCategory.NightTrade) {
            m_ListView.setSortType(QuoteListView.SortType.Default);
            m_ListView.setSubscribeAll(true);
        }

        // 10 dp converted to pixels; this is the scroll offset past which the floating title
        // shows.
        final int indexHeight = (int) CommonUtils.dpToPx(10);
        // The 200 ms delay lets the list lay out its children before the first check, which reads
        // child 0.
        m_handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                showHideHoverTitle(m_ListView, indexHeight, false);
            }
        }, 200);

        m_ListView.setQuoteScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

                // The bottom is reached when the last visible item is the last item and its bottom
                // edge meets the list's height, e.g. first 42 plus 8 visible equals a total of 50.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    // Index of the last visible child, since getChildAt counts from the first
                    // visible row. A null child leaves nImgBottom at -1, so no page is requested.
                    int nPosition = m_nVisibleCount - 1;
                    View lastView = m_ListView.getChildAt(nPosition);
                    int nImgBottom = -1;
                    if ( lastView != null)
                        nImgBottom = lastView.getBottom();

                    // scrolled to the very bottom: load the next page
                    if ((m_nVisibleCount + m_nFirst == m_nTotalCount)
                            && (nImgBottom == view.getHeight())) {
                        // The next page uses this key's pager. None exists after a failed empty
                        // result, and hasMore reflects the range set by the last success.
                        Pager pager = m_pageInfoCache.get(getKey());
                        if (pager != null && pager.hasMore()) {
                            ForexApplication.getInstance2().getDataManager().getQuoteManager().getCurrentMarketQuotes().searchSymbols(
                                    m_enCurrent, "", true, pager);
                        }
                    }
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                // Stored for the idle check above, which gets no position arguments of its own.
                m_nFirst = firstVisibleItem;
                m_nVisibleCount = visibleItemCount;
                m_nTotalCount = totalItemCount;

                // With true, the bar changes only while position 0 is first: it shows past the
                // offset and hides below it. Once a later row is first, this path leaves the bar
                // as it is.
                showHideHoverTitle(absListView, indexHeight, true);
            }
        });

    }

    /**
     * Stores the sort for this key and applies it to the list view. It then sets arrows in both
     * bars: the active column gets high-to-low or low-to-high, and the other gets the neutral
     * icon. A null sort counts as Default.
     */
    private void setSortStatus(QuoteListView.SortType sortType) {
        if (m_enCurrent != FavoriteSymbolManager.SearchCategory.NightTrade) {
            if (sortType == null) {
                sortType = QuoteListView.SortType.Default;
            }

            m_CategorySortType.put(getKey(), sortType);
            m_ListView.setSortType(sortType);
            switch (sortType) {
                case Ratio_Down:
                    m_list_title_chg_percentage_sort.setImageResource(R.drawable.icon_subtitle_sort_high2low);
                    m_hover_title_chg_percentage_sort.setImageResource(R.drawable.icon_subtitle_sort_high2low);
                    m_list_title_volume_sort.setImageResource(R.drawable.icon_subtitle_sort);
                    m_hover_title_volume_sort.setImageResource(R.drawable.icon_subtitle_sort);
                    break;
                case Ratio_Up:
                    m_list_title_chg_percentage_sort.setImageResource(R.drawable.icon_subtitle_sort_low2high);
                    m_hover_title_chg_percentage_sort.setImageResource(R.drawable.icon_subtitle_sort_low2high);
                    m_list_title_volume_sort.setImageResource(R.drawable.icon_subtitle_sort);
                    m_hover_title_volume_sort.setImageResource(R.drawable.icon_subtitle_sort);
                    break;
                case Default:
                    m_list_title_chg_percentage_sort.setImageResource(R.drawable.icon_subtitle_sort);
                    m_hover_title_chg_percentage_sort.setImageResource(R.drawable.icon_subtitle_sort);
                    m_list_title_volume_sort.setImageResource(R.drawable.icon_subtitle_sort);
                    m_hover_title_volume_sort.setImageResource(R.drawable.icon_subtitle_sort);
                    break;
                case Volume_Down:
                    m_list_title_chg_percentage_sort.setImageResource(R.drawable.icon_subtitle_sort);
                    m_hover_title_chg_percentage_sort.setImageResource(R.drawable.icon_subtitle_sort);
                    m_list_title_volume_sort.setImageResource(R.drawable.icon_subtitle_sort_high2low);
                    m_hover_title_volume_sort.setImageResource(R.drawable.icon_subtitle_sort_high2low);
                    break;
                case Volume_Up:
                    m_list_title_chg_percentage_sort.setImageResource(R.drawable.icon_subtitle_sort);
                    m_hover_title_chg_percentage_sort.setImageResource(R.drawable.icon_subtitle_sort);
                    m_list_title_volume_sort.setImageResource(R.drawable.icon_subtitle_sort_low2high);
                    m_hover_title_volume_sort.setImageResource(R.drawable.icon_subtitle_sort_low2high);
                    break;
            }
        }
    }

    /**
     * Shows the floating title once the list has scrolled past indexHeight and hides it near the
     * top. An offset exactly equal to indexHeight changes nothing, and an empty list is skipped.
     */
    private void showHideHoverTitle(AbsListView absListView, int indexHeight, boolean isInitScroll) {
        View firstChild = absListView.getChildAt(0);
        if (firstChild != null) {
            // A child's top is zero or negative when scrolled, so negating it gives the pixels of
            // the first row above the list's edge.
            int scrolledOffset = -firstChild.getTop();
            if (isInitScroll) {
                if (absListView.getFirstVisiblePosition() == 0 && scrolledOffset > indexHeight) {
                    if (!m_hoverTitlebar.isShown()) {
                        m_hoverTitlebar.setVisibility(View.VISIBLE);
                        m_hoverTitlebar.setFocusable(true);
                        m_hoverTitlebar.setClickable(true);
                    }
                } else if (absListView.getFirstVisiblePosition() == 0 && scrolledOffset < indexHeight) {
                    if (m_hoverTitlebar.isShown()) {
                        m_hoverTitlebar.setVisibility(View.GONE);
                    }
                }
            } else {
                // The first check (false) also shows the bar when any later row is at the top,
                // e.g. for a page restored mid-list.
                if (absListView.getFirstVisiblePosition() > 0 || scrolledOffset > indexHeight) {
                    if (!m_hoverTitlebar.isShown()) {
                        m_hoverTitlebar.setVisibility(View.VISIBLE);
                        m_hoverTitlebar.setFocusable(true);
                        m_hoverTitlebar.setClickable(true);
                    }
                } else if (absListView.getFirstVisiblePosition() == 0 && scrolledOffset < indexHeight) {
                    if (m_hoverTitlebar.isShown()) {
                        m_hoverTitlebar.setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pending delayed checks are cleared so none run against a destroyed view; event handling
        // stops through pause if the page was showing.
        m_handler.removeCallbacksAndMessages(null);

        if (m_isViewShown) pause();
        m_isViewShown = false;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // resume or pause run right away when the view exists; otherwise onCreateView or
        // onDestroyView act on the m_isViewShown stored here.
        m_isViewShown = isVisibleToUser;
        if (isVisibleToUser) {
            if (getView() != null) resume();
        } else {
            if (getView() != null) pause();
        }
    }

    /**
     * Handles search results for this page's market: successes of its own category and failures of
     * any category. The work runs on the current activity's UI thread because it changes the list
     * view.
     */
    public void onEvent(final FavoriteSymbolManager.SearchResultEvent eventArgs) {
        if (eventArgs.mMarketQuotes != null && (eventArgs.mSearchCategory == m_enCurrent || !eventArgs.mResult) && eventArgs.mMarketQuotes.getMarket() == m_market) {
            BaseApplication.getInstance().getCurrentActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (eventArgs.mResult) {
                        Pager pager = m_pageInfoCache.get(getKey());
                        if (pager != null) {
                            // Zeroing get_time lets initSymbolData ask again without waiting for
                            // the timeout.
                            get_time = 0;
                            pager.setRange(eventArgs.cur_page, eventArgs.total_page);
                            ArrayList<FavoriteSymbolManager.SearchSymbolItem> listItems = eventArgs.mSearchResultItems;
                            if (listItems != null && listItems.size() != 0) {
                                // Each result code is resolved to a QuoteSymbol through the active
                                // market quotes. The new rows go both to the cached list and to
                                // the view.
                                MarketQuotes marketQuotes = ForexApplication.getInstance2().getConnectManager().getActiveQuoteKey();
                                ArrayList<QuoteSymbol> listSymbols = new ArrayList<QuoteSymbol>();
                                for (int i = 0; i < listItems.size(); i++) {
                                    listSymbols.add(marketQuotes.getSymbol(listItems.get(i).m_strCode));
                                }
                                m_listData.addAll(listSymbols);
                                m_ListView.appendQuotes(listSymbols);
                            }
                        }
                    } else if (m_listData.size() == 0) {
                        // A failure with nothing loaded drops the pager, so bottom scrolls request
                        // no pages until initSymbolData makes a new one.
                        m_pageInfoCache.remove(getKey());
                    }
                }
            });
        }
    }

    public void onEvent(ConnectManager.ConnectOpenEvent eventArgs) {
        MarketQuotes marketQuotes = ForexApplication.getInstance2().getConnectManager().getActiveQuoteKey();
        // When a connection for the active market opens, the first-page request is retried under
        // the same empty-list and timeout rules.
        if (marketQuotes.isSameMarket(eventArgs.quoteInfo)) {
            initSymbolData();
        }
    }

    /**
     * Builds one toast on first use, replacing its default content with the custom layout on a
     * transparent background. Later calls reuse it and change only the text and the success or
     * failure icon.
     */
    protected void showToast(String toastTxt, boolean bSuccess) {
        if (m_toast == null) {
            LayoutInflater inflater = LayoutInflater.from(BaseApplication.getInstance());
            View toastView = inflater.inflate(R.layout.toast_delete_post, null);
            m_toast = Toast.makeText(BaseApplication.getInstance(), "", Toast.LENGTH_SHORT);
            // Created as short but then set to the long duration.
            m_toast.setDuration(Toast.LENGTH_LONG);
            m_toast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 0,
                    0);
            ViewGroup group = (ViewGroup) m_toast.getView();
            group.setBackgroundColor(Color.TRANSPARENT);
            group.removeAllViews();
            group.addView(toastView);
        }

        TextView textView = (TextView) m_toast.getView().findViewById(
                R.id.toast_delete_post_tv);
        textView.setText(toastTxt);

        ImageView imgIcon = (ImageView) m_toast.getView().findViewById(
                R.id.toast_delete_post_img);

        if (bSuccess) {
            imgIcon.setImageResource(R.drawable.message_success);
        } else {
            imgIcon.setImageResource(R.drawable.message_failed);
        }

        m_toast.show();
    }
}
