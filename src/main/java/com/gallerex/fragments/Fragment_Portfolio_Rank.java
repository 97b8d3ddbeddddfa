/*
 * Shows the ranking lists of one market tab as collapsible groups under sticky headers, with an
 * index strip above them. A TabConfig from newInstance supplies the categories; onCreate turns
 * them into CategoryState entries, and resume requests the ranks, registers for events and,
 * outside HK non-trader mode, starts a 10 s refresh timer. Each rank response is stored per
 * category key in m_tempData, and an UPDATE_RANK message then runs updateRank, which rebuilds the
 * adapter's flat row list from the expanded categories. Header clicks flip a category's isShow and
 * rebuild the list the same way. resume and pause must alternate, because each registers or
 * unregisters this fragment on three event buses.
 */
package com.gallerex.fragments;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import de.greenrobot.event.EventBus;

import com.gallerex.app.BaseApplication;
import com.gallerex.common.AppDefine;
import com.gallerex.common.AppSettings;
import com.gallerex.common.CommonUtils;
import com.gallerex.common.log.LogUtils;
import com.gallerex.common.stocktab.RankItem;
import com.gallerex.common.stocktab.TabConfig;
import com.gallerex.analytics.Statistics;
import com.gallerex.control.TextView.FDTFontText;
import com.gallerex.control.TextView.FDTTextView;
import com.gallerex.core.manager.connect.ConnectManager;
import com.gallerex.core.manager.data.DataManager;
import com.gallerex.core.manager.data.quote.MarketQuotes;
import com.gallerex.core.manager.data.quote.QuoteDataManager;
import com.gallerex.core.manager.data.quote.QuoteRankList;
import com.gallerex.forex.ForexApplication;
import com.gallerex.forex.R;
import com.gallerex.views.sticky.StickyHeaderAdapter;
import com.gallerex.views.sticky.StickyHeaderDecoration;
import com.gallerex.views.sticky.StickyHeaderTouchListener;
import com.gallerex.views.quote.portfolio.QuoteOutperform;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Shows one tab's rank categories as collapsible groups under sticky headers. Each category is
 * keyed by Math.abs(name.hashCode()) of its tab RankItem, and that key is used as the header id,
 * the SparseArray key and CategoryState.rankName. Every place that derives it must use the same
 * formula, or lookups by key fail.
 */
public class Fragment_Portfolio_Rank extends BaseFragment implements StickyHeaderTouchListener.OnHeaderClickListener {
    /**
     * Refresh period in milliseconds, used by both startTimer and updateTask.
     */
    private static final int AUTO_REFRESH_INTERNAL = 10000;
    public static final String KEY_TAB = "key_tab";
    /**
     * Message code for a list rebuild. InternalHandler ignores the code and rebuilds on any
     * message, but updateRank uses it to drop pending rebuilds.
     */
    public static final int UPDATE_RANK = 3;
    /**
     * Key of the application-wide row cache. It stays empty until onCreate sets it to the tab id,
     * so each tab keeps its own cached rows.
     */
    protected String KEY_CACHE_DATA = "";
    /**
     * True while the page is the visible one. It starts true so that a fragment that never gets
     * visibility hints still pauses and resumes with the normal lifecycle.
     */
    private boolean m_bInViewPager = true;
    /**
     * Latest non-empty row list per category key. Collapsing a group leaves it here, so expanding
     * the group again rebuilds from it without a new request.
     */
    private SparseArray<ArrayList<QuoteRankList.RankItem>> m_tempData = new SparseArray<>();
    /**
     * One entry per tab RankItem, in settings order, built in initHandler. Display order, header
     * lookups and expand state all follow this list.
     */
    private List<CategoryState> mCategoryStateList = new ArrayList<>();
    private TabConfig tradeTab = null;
    private RecyclerView m_recyclerView;
    private StickyHeadersAdapter m_Adapter;
    private InternalHandler m_Handler;
    private QuoteOutperform quoteOutperform;
    private StickyHeaderDecoration headersDecor;

    /**
     * Callers must create the fragment through this method: onCreate reads the TabConfig from
     * these arguments, and most methods dereference tradeTab.
     */
    public static Fragment_Portfolio_Rank newInstance(TabConfig tab) {
        Bundle bundle = new Bundle();
        Fragment_Portfolio_Rank rank = new Fragment_Portfolio_Rank();
        bundle.putSerializable(KEY_TAB, tab);
        rank.setArguments(bundle);
        return rank;
    }

    /**
     * Mutable display state for one category, shared by the handler code, the header callbacks and
     * the adapter.
     */
    private static class CategoryState {

        public CategoryState(int rankName, boolean isEmpty, boolean isShow) {
            this.rankName = rankName;
            this.isEmpty = isEmpty;
            this.isShow = isShow;
        }

        /**
         * Holds the category key (Math.abs of the rank name's hashCode), not a name. For example,
         * the header id and the SparseArray key both compare against it.
         */
        public int rankName;
        /**
         * True when the group is expanded. It starts true for every category, and onHeaderClick
         * flips it.
         */
        public boolean isShow;
        /**
         * Set from the latest response for this category: true when that response had no items. It
         * selects the EMPTY row type over INIT for the category's placeholder row.
         */
        public boolean isEmpty;
    }

    @Override
    public View onCreateView(LayoutInflater m_Inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = m_Inflater.inflate(R.layout.quote_content_rank, container,
                false);
        initView(view);
        return view;
    }

    private void initView(View view) {
        m_recyclerView = (RecyclerView) view.findViewById(R.id.recyclerview);
        quoteOutperform = (QuoteOutperform) view.findViewById(R.id.quote_outperform);
        configureRecyclerView();
        initTopIndexParams();
    }

    protected void initTopIndexParams() {
        // Requires tradeTab, so this only works after onCreate has read the arguments.
        quoteOutperform.setRegisters(tradeTab.getIndexCodes());
    }

    /**
     * Restores the rows cached by the last updateRank for this tab. They replace the adapter's
     * placeholder rows, so earlier data shows before the first response arrives.
     */
    protected void addCacheData() {
        Object rankList = ForexApplication.getInstance2().getExtra(KEY_CACHE_DATA);
        if (rankList != null) {
            // The cache holds a mix of Integer placeholder keys and QuoteRankList.RankItem rows,
            // which is why the element type is Object.
            m_Adapter.addAll((ArrayList<Object>) rankList);
        }
    }


    private void configureRecyclerView() {

        // The constructor fills one placeholder per category, and addCacheData may then replace
        // them. Both steps run before setAdapter, so the first layout already sees the final list.
        m_Adapter = new StickyHeadersAdapter();
        addCacheData();
        m_recyclerView.setAdapter(m_Adapter);

        LinearLayoutManager lm = new LinearLayoutManager(getActivity());
        lm.setOrientation(LinearLayoutManager.VERTICAL);
        m_recyclerView.setLayoutManager(lm);

        headersDecor = new StickyHeaderDecoration(m_Adapter);
        m_recyclerView.addItemDecoration(headersDecor);
        // With no animator, the 10 s refresh and group toggles rebind rows in place without change
        // animations.
        m_recyclerView.setItemAnimator(null);
        StickyHeaderTouchListener touchListener = new StickyHeaderTouchListener(m_recyclerView, headersDecor);
        touchListener.setOnHeaderClickListener(this);
        m_recyclerView.addOnItemTouchListener(touchListener);

        // onChanged fires only for full notifyDataSetChanged calls, such as the one in clear().
        // Range notifications do not reach it, which is why updateRank also calls invalidateHeader
        // itself.
        m_Adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                headersDecor.invalidateHeaders();
            }
        });
        m_Adapter.notifyItemChanged(1);
    }

    /**
     * Writes msg to the app log under the "master" tag.
     */
    public static void log(String msg) {
        LogUtils.info("master", msg);
    }

    @Override
    public void loginOK() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // A bundle without KEY_TAB leaves tradeTab null, and initHandler then fails on it.
            tradeTab = (TabConfig) bundle.getSerializable(KEY_TAB);
            KEY_CACHE_DATA = tradeTab.getTab();
        }
        initHandler();
    }


    @Override
    public void onAttach(Activity activity) {
        isAlone = true;
        super.onAttach(activity);
    }

    /**
     * Builds one CategoryState per tab rank, in settings order, with every group expanded and
     * marked non-empty. This must happen before the adapter is created, because the adapter
     * constructor iterates this list.
     */
    protected void initHandler() {
        for (RankItem rank : tradeTab.getRanks()) {
            mCategoryStateList.add(new CategoryState(Math.abs(rank.name.hashCode()), false, true));
        }
        m_Handler = new InternalHandler(this);
    }

    /**
     * Holds the fragment only weakly, so a pending UPDATE_RANK message does not keep a destroyed
     * fragment alive. Runnables posted on this handler, such as updateTask, run directly and never
     * pass through handleMessage.
     */
    private static class InternalHandler extends Handler {

        private final WeakReference<Fragment_Portfolio_Rank> fragmentRank;


        public InternalHandler(Fragment_Portfolio_Rank rank) {
            this.fragmentRank = new WeakReference<Fragment_Portfolio_Rank>(rank);
        }

        @Override
        public void handleMessage(Message msg) {
            // The fragment is read again after the null check. If it is collected in between,
            // updateRank is called on null.
            if (fragmentRank.get() != null)
                fragmentRank.get().updateRank();
        }
    }


    @Override
    public void onPause() {
        super.onPause();
        // Only the visible page pauses here. Pages already hidden by setUserVisibleHint were
        // paused at that time and must not unregister a second time.
        if (m_bInViewPager) {
            pause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Mirrors onPause, so hidden pages in a ViewPager stay idle when the activity resumes.
        if (m_bInViewPager) {
            resume();
        }
    }

    /**
     * Registers this fragment on three event buses, starts the index strip, requests ranks at once
     * and then chooses between the refresh button and the timer. greenrobot EventBus rejects a
     * second registration of the same subscriber, so resume must not run twice without a pause
     * between.
     */
    protected void resume() {
        ForexApplication.getInstance2().getConnectManager().getEventBus().register(this);
        DataManager.getInstance().getQuoteManager().getEventBus().register(this);
        EventBus.getDefault().register(this);
        quoteOutperform.start(tradeTab.getIndexCodes());
        querySymbolRank();
        showRefreshButtonIfStockHK(tradeTab.getTab());
        EventBus.getDefault().post(new Fragment_Trades_MultiMarket.AddContractEvent("hide"));

    }

    /**
     * Undoes resume in reverse: it unregisters the same three buses and stops the strip. It then
     * clears the handler, which drops both the timer runnable and any pending UPDATE_RANK message.
     */
    protected void pause() {
        EventBus.getDefault().unregister(this);
        ForexApplication.getInstance2().getConnectManager().getEventBus().unregister(this);
        DataManager.getInstance().getQuoteManager().getEventBus().unregister(this);
        quoteOutperform.stop();
        stoplTimer();
        // A null token removes every callback and message, so no rebuild runs after pause.
        m_Handler.removeCallbacksAndMessages(null);
    }

    /**
     * Visibility changes drive pause and resume. The getView() check skips calls made before
     * onCreateView, when quoteOutperform and the adapter do not exist yet. A page hinted visible
     * again while shown (the pager does so on the way back to it, after onResume resumed it) is
     * not resumed twice.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        boolean shown = m_bInViewPager;
        m_bInViewPager = isVisibleToUser;
        if (isVisibleToUser) {
            if (getView() != null && !shown) {
                resume();
            }
        } else {
            if (getView() != null) {
                pause();
            }
        }
    }

    // HK outside trader mode gets a manual refresh button; everything else refreshes on a timer
    private void showRefreshButtonIfStockHK(String market) {
        Fragment_Trades_MultiMarket.ShowRefreshEvent event;
        if ("HK".equalsIgnoreCase(market) && ConnectManager.TradeMode.getTradeMode() != ConnectManager.TradeMode.TraderMode) {
            event = new Fragment_Trades_MultiMarket.ShowRefreshEvent(true);
        } else {
            event = new Fragment_Trades_MultiMarket.ShowRefreshEvent(false);
            // The timer runs only in this branch, so HK tabs outside trader mode refresh only when
            // StartRefreshEvent arrives.
            startTimer();
        }
        EventBus.getDefault().post(event);
    }

    /**
     * Removing the runnable before posting it keeps exactly one refresh chain, even when resume
     * runs again.
     */
    private void startTimer() {
        m_Handler.removeCallbacks(updateTask);
        m_Handler.postDelayed(updateTask, AUTO_REFRESH_INTERNAL);
    }


    private void stoplTimer() {
        m_Handler.removeCallbacks(updateTask);
    }

    /**
     * Reposts itself every AUTO_REFRESH_INTERNAL (10000 ms) after each request.
     * It stops only through removeCallbacks in pause or startTimer.
     */
    private Runnable updateTask = new Runnable() {

        @Override
        public void run() {
            querySymbolRank();
            m_Handler.postDelayed(this, AUTO_REFRESH_INTERNAL);
        }
    };

    /**
     * Asks for the ranks of every category in the tab. The answer arrives as a
     * QuoteDataManager.RankHolder event in onEventMainThread.
     */
    protected void querySymbolRank() {
        MarketQuotes currentMarket = MarketQuotes.getInstance(AppSettings.Market.SC.name());
        DataManager.getInstance().getQuoteManager().requestCategoryRank(currentMarket, tradeTab.getTab(), 2, tradeTab.getRanks());
    }

    /**
     * Maps a category id to its category key, ignoring case. It returns 0, not -1, when no rank
     * matches; showStockDetail then finds no list and does nothing.
     */
    private int getRankNameHashCode(String category) {
        int hashCode = 0;
        for (RankItem rank : tradeTab.getRanks()) {
            if (rank.category.equalsIgnoreCase(category)) {
                hashCode = (Math.abs(rank.name.hashCode()));
                break;
            }
        }
        return hashCode;
    }

    /**
     * Accepts only responses for this tab at LEVEL0. It copies each category into m_tempData and
     * updates isEmpty, then schedules one rebuild 400 ms later.
     */
    public void onEventMainThread(QuoteDataManager.RankHolder eventArgs) {
        QuoteRankList rankList = eventArgs.rankList;
        if (rankList != null && rankList.getRankType() != null && rankList.getRankType().equalsIgnoreCase(tradeTab.getTab())
                && rankList.getLevel() == QuoteRankList.RankLevel.LEVEL0.getValue()) {
            for (Map.Entry<String, ArrayList<QuoteRankList.RankItem>> entry : rankList.getItemsByCategory()
                    .entrySet()) {
                // The key has static type String, so this calls the private String overload
                // directly. Category names not in the tab give -1 and are skipped.
                int rankNameHashcode = checkDataType(entry.getKey());
                if (rankNameHashcode != -1) {
                    int keyIndex = getKeyIndex(rankNameHashcode);
                    // An empty list only sets isEmpty; m_tempData keeps whatever list it held for
                    // that key before.
                    if (entry.getValue().size() != 0) {
                        m_tempData.put(rankNameHashcode, entry.getValue());
                        mCategoryStateList.get(keyIndex).isEmpty = false;
                    } else {
                        mCategoryStateList.get(keyIndex).isEmpty = true;
                    }
                }
            }
            // Several responses within 400 ms each queue a message, but the first updateRank
            // removes the rest, so they lead to a single rebuild.
            m_Handler.sendEmptyMessageDelayed(UPDATE_RANK, 400);
        }
    }

    /**
     * Posted by the refresh button. Unlike onEventMainThread, onEvent runs on the thread that
     * posted the event.
     */
    public void onEvent(Fragment_Trades_MultiMarket.StartRefreshEvent event) {
        querySymbolRank();
        log("refresh form refresh button");
    }

    /**
     * headerId is a category key from getHeaderId. Toggling isShow and sending UPDATE_RANK without
     * a delay rebuilds the list at once from m_tempData.
     */
    @Override
    public void onHeaderClick(View header, int position, int headerId) {
        int keyIndex = getKeyIndex(headerId);
        mCategoryStateList.get(keyIndex).isShow = !mCategoryStateList.get(keyIndex).isShow;
        m_Handler.sendEmptyMessage(UPDATE_RANK);
    }

    /**
     * Linear search over the tab ranks by key. It returns null when no rank name gives this key.
     */
    private RankItem getRankNameByHashCode(int HashCode) {
        RankItem rankItem = null;
        for (RankItem rank : tradeTab.getRanks()) {
            if (Math.abs(rank.name.hashCode()) == HashCode) {
                return rank;
            }
        }
        return rankItem;
    }

    /**
     * Opens the full list for one category at level 3. SZAH categories go to their own view, with
     * a fixed UP2DOWN direction and the A/H title; every other category goes to view 66661 and
     * logs tab_category_downup, for example "HK_X_1".
     */
    protected void getMoreSymbolByHeardId(int headerId) {
        RankItem rankItem = getRankNameByHashCode(headerId);
        Bundle bundle = new Bundle();
        bundle.putString("SYMBOL_RANK_TITLE_KEY", rankItem.name);
        bundle.putString("SYMBOL_RANK_TYPE_KEY", tradeTab.getTab());
        bundle.putInt("SYMBOL_RANK_LEVEL_KEY", 3);
        bundle.putInt("SYMBOL_RANK_DESC_KEY", rankItem.downup);
        bundle.putString("SYMBOL_RANK_CATEGORY_KEY", rankItem.category);
        if (rankItem.category.equalsIgnoreCase(QuoteRankList.RankCategory.SZAH.getValue())) {
            bundle.putString("SYMBOL_RANK_REVERSE_TITLE_KEY",
                    BaseApplication.getInstance().getResources().getString(R.string.ah_stock_main));
            bundle.putString("SYMBOL_RANK_CATEGORY_KEY",
                    QuoteRankList.RankCategory.SZAH.getValue());
            bundle.putInt("SYMBOL_RANK_DESC_KEY", QuoteRankList.RankDirection.UP2DOWN.getValue());
            ForexApplication.getInstance2().getNetworkManager().showView(
                    70044, bundle, false);
        } else {
            BaseApplication.getInstance().getNetworkManager().showView(
                    66661, bundle, false);
            Statistics.logEvent("List", "List_Detail", tradeTab.getTab() + "_" + rankItem.category + "_" + rankItem.downup);
        }
    }

    /**
     * Computes the category key of one display row, the value used as its header id. RankItem rows
     * resolve through their categoryId string, Integer placeholders are already a key, and
     * anything else gives -1.
     */
    protected int checkDataType(Object object) {
        int hashCode;
        if (object instanceof QuoteRankList.RankItem) {
            hashCode = checkDataType(((QuoteRankList.RankItem) object).categoryId);
        } else if (object instanceof String) {
            hashCode = checkDataType((String) object);
        } else if (object instanceof Integer) {
            hashCode = (int) object;
        } else {
            hashCode = -1;
        }
        return hashCode;
    }

    /**
     * Resolves through getSymbolRankCategory, so several category strings for the same enum value
     * all give the same key.
     */
    private int checkDataType(QuoteRankList.RankCategory rankCategory) {
        int key = -1;
        for (RankItem rank : tradeTab.getRanks()) {
            if (rankCategory == QuoteRankList.RankCategory.getSymbolRankCategory(rank.category)) {
                key = (Math.abs(rank.name.hashCode()));
                break;
            }
        }
        return key;
    }

    /**
     * Matches case-sensitively, unlike getRankNameHashCode, and gives -1 when nothing matches.
     */
    private int checkDataType(String rankCategory) {
        int key = -1;
        for (RankItem rank : tradeTab.getRanks()) {
            if (rank.category.equals(rankCategory)) {
                key = (Math.abs(rank.name.hashCode()));
                break;
            }
        }
        return key;
    }

    /**
     * Position of a key in mCategoryStateList, or -1. Callers index the list with the result
     * directly, so keys must come from the tab ranks.
     */
    protected int getKeyIndex(int rankNameKey) {
        int index = -1;
        for (int i = 0; i < mCategoryStateList.size(); i++) {
            if ((mCategoryStateList.get(i).rankName == rankNameKey)) {
                index = i;
                break;
            }
        }
        return index;
    }

    /**
     * Rebuilds the whole list: it clears the adapter, copies stored rows only for expanded
     * categories, and rebuilds displayItems in category order. It then caches that list under the
     * tab key and refreshes the rows and headers. A collapsed or data-less category still gets one
     * Integer row, so its header stays visible.
     */
    private void updateRank() {
        m_Adapter.clear();
        for (int i = 0; i < mCategoryStateList.size(); i++) {
            if (mCategoryStateList.get(i).isShow) {
                int rankNameKey = mCategoryStateList.get(i).rankName;
                // addInMap ignores null and empty lists, so categories without data fall back to
                // their placeholder row in createDisplayData.
                m_Adapter.addInMap(rankNameKey, m_tempData.get(rankNameKey));
            }
        }
        m_Adapter.createDisplayData();
        // Stores the adapter's current displayItems object under the tab key, so the next view of
        // this tab can start from it in addCacheData.
        ForexApplication.getInstance2().putExtra(KEY_CACHE_DATA, m_Adapter.displayItems);
        m_Adapter.notifyItemRangeChanged(2, m_Adapter.getItemCount());
        m_Adapter.invalidateHeader();
        // Drops UPDATE_RANK messages queued while this rebuild ran, so repeated responses do not
        // rebuild again.
        m_Handler.removeMessages(UPDATE_RANK);
    }

    /**
     * Flattens the per-category lists into one row list in which every row's header id is its
     * category key. Consecutive rows with the same key share one sticky header.
     */
    public class StickyHeadersAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements
            StickyHeaderAdapter<RecyclerView.ViewHolder> {

        /**
         * Rows per category key for the current build. Only expanded categories with data hold a
         * list.
         */
        private SparseArray<ArrayList<QuoteRankList.RankItem>> itemsMap = new SparseArray<>();
        public static final int HEADER_TYPE = 0;
        public static final int NORMAL_TYPE = 1;
        public static final int INIT = 2;
        public static final int EMPTY = 3;
        public static final int CHART_VIEW = 4;
        public static final int AH_SHARE = 5;
        /**
         * The flat row list: RankItem rows of a category in order, or a single Integer key for a
         * category with nothing to show.
         */
        public ArrayList<Object> displayItems = new ArrayList<>();

        /**
         * A null list leaves the current rows as they are; otherwise the given items replace them.
         */
        public void addAll(ArrayList<Object> items) {
            if (items != null) {
                displayItems.clear();
                displayItems.addAll(items);
            }
        }

        /**
         * Walks the categories in settings order. A category with 3 items adds 3 rows, and an
         * empty or collapsed one adds its key once. The row count is therefore at least the number
         * of categories.
         */
        public void createDisplayData() {
            displayItems.clear();
            for (CategoryState rankItem : mCategoryStateList) {
                if (itemsMap.get(rankItem.rankName) != null && itemsMap.get(rankItem.rankName).size() != 0) {
                    displayItems.addAll(itemsMap.get(rankItem.rankName));
                } else {
                    displayItems.add(Integer.valueOf(rankItem.rankName));
                }
            }
        }

        /**
         * The full change notification also triggers the observer that invalidates the sticky
         * headers.
         */
        public void clear() {
            itemsMap.clear();
            displayItems.clear();
            notifyDataSetChanged();
        }

        /**
         * Runs when mCategoryStateList is already filled. All map entries are null, so
         * createDisplayData produces one placeholder row per category.
         */
        public StickyHeadersAdapter() {
            for (CategoryState category : mCategoryStateList) {
                itemsMap.put(category.rankName, null);
            }
            createDisplayData();
        }

        private int getKeyIndex(int rankNameKey) {
            int index = -1;
            for (int i = 0; i < mCategoryStateList.size(); i++) {
                if (mCategoryStateList.get(i).rankName == rankNameKey) {
                    index = i;
                    break;
                }
            }
            return index;
        }

        /**
         * Boxed key; SparseArray unboxes it. Empty input is skipped so that createDisplayData
         * shows a placeholder instead.
         */
        public void addInMap(Integer key, ArrayList<QuoteRankList.RankItem> values) {
            if (values != null && values.size() != 0) {
                itemsMap.put(key, values);
            }
        }

        public Object getItem(int atPosition) {
            return displayItems.get(atPosition);
        }

        /**
         * Returns only NORMAL_TYPE, AH_SHARE, INIT or EMPTY. SZAH rows use the A/H layout, and
         * placeholder rows choose EMPTY or INIT from their category's isEmpty flag.
         */
        @Override
        public int getItemViewType(int position) {
            Object object = getItem(position);
            if (object instanceof QuoteRankList.RankItem) {
                if (((QuoteRankList.RankItem) object).categoryId.equals(QuoteRankList.RankCategory.SZAH.getValue())) {
                    return AH_SHARE;
                } else {
                    return NORMAL_TYPE;
                }
            } else if (object instanceof Integer) {
                if (mCategoryStateList.get(getKeyIndex(getHeaderId(position))).isEmpty) {
                    return EMPTY;
                } else {
                    return INIT;
                }
            }
            return NORMAL_TYPE;
        }


        /**
         * Derived from the row object's hash. A null row gets 0.
         */
        @Override
        public long getItemId(int position) {
            if (getItem(position) == null) {
                return 0;
            } else {
                return Math.abs(getItem(position).hashCode());
            }
        }

        /**
         * Returns the category key, so rows of one category group under one header. Rows whose
         * category is not in the tab get -1.
         */
        @Override
        public int getHeaderId(int position) {
            Object object = getItem(position);
            return checkDataType(object);
        }

        @Override
        public RecyclerView.ViewHolder onCreateHeaderViewHolder(
                ViewGroup parent) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.portfolio_view_hearder, parent, false);
            return new RecyclerView.ViewHolder(v) {
            };
        }

        /**
         * Fills the header for the category at this position: its name, a more button that opens
         * the full list, an arrow showing expand state, and the A/H column titles for expanded
         * SZAH groups only.
         */
        @Override
        public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {
            final int headerId = getHeaderId(position);
            // A -1 header has no RankItem, so binding is skipped and the view keeps its inflated
            // content.
            if (headerId != -1) {
                FDTFontText headerTextView = (FDTFontText) holder.itemView
                        .findViewById(R.id.tv_rank_type);
                RankItem rankItem = getRankNameByHashCode(headerId);
                headerTextView.setText(rankItem.name);
                View bt = holder.itemView.findViewById(R.id.iv_more);
                bt.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getMoreSymbolByHeardId(headerId);
                    }
                });
                int keyIndex = getKeyIndex(headerId);
                ImageView arrow = (ImageView) holder.itemView
                        .findViewById(R.id.iv_arrow);
                // A down arrow marks an expanded group, a right arrow a collapsed one.
                arrow.setImageResource(
                        mCategoryStateList.get(keyIndex).isShow ? R.drawable.tittle_down_arrow : R.drawable.tittle_right_arrow);
                View ah_title = holder.itemView.findViewById(R.id.ah_title);
                ah_title.setVisibility(View.VISIBLE);
                // The earlier VISIBLE call is overwritten here; only this condition decides the
                // visibility of the titles.
                if (rankItem.category.equals(QuoteRankList.RankCategory.SZAH.getValue()) && mCategoryStateList.get(keyIndex).isShow) {
                    ah_title.setVisibility(View.VISIBLE);
                } else {
                    ah_title.setVisibility(View.GONE);
                }

            }

        }

        @Override
        public int getItemCount() {
            return displayItems.size();
        }

        /**
         * Maps each type to its layout. An unknown type leaves res at 0, which inflate cannot
         * resolve.
         */
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            int res = 0;
            switch (viewType) {
                case HEADER_TYPE:
                    res = R.layout.portfolio_header_wealth;
                    break;
                case NORMAL_TYPE:
                    res = R.layout.portfolio_up_rank;
                    break;
                case CHART_VIEW:
                    res = R.layout.portfolio_top_panel;
                    break;
                case INIT:
                    res = R.layout.separate;
                    break;
                case EMPTY:
                    res = R.layout.portfolio_empty;
                    break;
                case AH_SHARE:
                    res = R.layout.portfolio_up_rank_ah;
                    break;
                default:
                    break;
            }
            View v = LayoutInflater.from(parent.getContext()).inflate(res, parent, false);
            return new RecyclerView.ViewHolder(v) {
            };
        }

        /**
         * Fills one normal rank row. The name comes from the language-specific field unless that
         * field is flagged omitted or is empty, with the code before the first dot as fallback.
         * Which column shows is chosen by the category id suffix, and the price colour follows
         * symRatio unless the symbol's status is 1.
         */
        private void setValue(QuoteRankList.RankItem rankItem, RecyclerView.ViewHolder item) {
            String symbol = rankItem.symbol;
            // The split takes the part before the first dot, so "00700.HK" shows as "00700". A
            // symbol without a dot stays whole.
            String shortSymbol = symbol.split("[.]")[0];

            String name = "";
            final AppSettings.Language language = AppSettings.getLanguage2();
            if (language == AppSettings.Language.CN) {
                if (!rankItem.omitSymCn) {
                    name = rankItem.symCn;
                }
            } else if (language == AppSettings.Language.TW) {
                if (!rankItem.omitSymTw) {
                    name = rankItem.symTw;
                }
            } else {
                if (!rankItem.omitSymEn) {
                    name = rankItem.symEn;
                }
            }
            String showName = shortSymbol;
            if (!TextUtils.isEmpty(name)) {
                showName = name;
            }
            FDTTextView symbolName = (FDTTextView) item.itemView
                    .findViewById(R.id.list_symbol_name);
            FDTTextView symbolLastView = (FDTTextView) item.itemView
                    .findViewById(R.id.list_symbol_last);
            FDTTextView subtitle_txt = (FDTTextView) item.itemView
                    .findViewById(R.id.list_symbol_sub_name);
            FDTTextView symbolChgView = (FDTTextView) item.itemView
                    .findViewById(R.id.list_symbol_chg);
            symbolChgView.setVisibility(View.GONE);
            symbolChgView.setDigit(2);
            symbolChgView.setFormat(FDTTextView.FORMAT.VOLUMEVALUE);
            FDTTextView symbolchgPercentView = (FDTTextView) item.itemView
                    .findViewById(R.id.list_symbol_chg_percentage);
            symbolchgPercentView.setVisibility(View.VISIBLE);

            symbolName.setFDTText(showName);
            symbolName.recoverTextSize();
            int defColor = AppDefine.ColorDef.EVEN.getColor();
            // TURNOVER categories show symTurnover in black in the percentage column, formatted to
            // two places (3.456 shows as 3.46). The last price is still coloured by symRatio.
            if (rankItem.categoryId.endsWith("TURNOVER")) {
                symbolChgView.setVisibility(View.GONE);
                symbolchgPercentView.setVisibility(View.VISIBLE);
                int color = 0;
                color = CommonUtils.getColorRes(R.color.sys_black);
                symbolchgPercentView.setFDTText(String.format("%.2f", rankItem.symTurnover));
                symbolchgPercentView.setTextColor(color);

                color = CommonUtils.getPriceColor(rankItem.symRatio);
                defColor = color;

            } else if (rankItem.categoryId.endsWith("AMT")) {
                symbolChgView.setVisibility(View.VISIBLE);
                symbolchgPercentView.setVisibility(View.GONE);
                int color = CommonUtils.getPriceColor(rankItem.symRatio);
                defColor = color;
            } else {
                symbolChgView.setVisibility(View.GONE);
                symbolchgPercentView.setVisibility(View.VISIBLE);
                int color = CommonUtils.getPriceColor(rankItem.symRatio);
                defColor = color;
                symbolchgPercentView.setFDTText(String.format("%.2f", rankItem.symRatio));
                symbolchgPercentView.setTextColor(color);
            }
            // symStatus 1 paints the last price in the CLOSE colour, both for the value and for
            // the "--" shown when the price is omitted.
            if (rankItem.omitSymPriceStr) {
                symbolLastView.setFDTText("--");
                if (rankItem.symStatus != 1) {
                    symbolLastView.setTextColor(defColor);
                } else {
                    symbolLastView.setTextColor(AppDefine.ColorDef.CLOSE.getColor());
                }
            } else {
                symbolLastView.setFDTText(rankItem.symPriceStr);
                if (rankItem.symStatus != 1) {
                    symbolLastView.setTextColor(defColor);
                } else {
                    symbolLastView.setTextColor(AppDefine.ColorDef.CLOSE.getColor());
                }
            }
            // The amount text is always set, but it shows only when the AMT branch made it
            // visible.
            if (rankItem.omitSymAmount) {
                symbolChgView.setFDTText("--");
                symbolChgView.setTextColor(CommonUtils.getColorRes(R.color.sys_black));
            } else {
                symbolChgView.setFDTText(String.valueOf(rankItem.symAmount));
                symbolChgView.setTextColor(CommonUtils.getColorRes(R.color.sys_black));
            }
            if (rankItem.omitSymShortname) {
                subtitle_txt.setFDTText(shortSymbol);
            } else {
                subtitle_txt.setFDTText(rankItem.symShortname);
            }

            QuoteRankList.RankMarket.setMarketIcon(CommonUtils.getSymbolCountry(symbol), symbolName);
            QuoteRankList.setTagIcon(rankItem.hkConnect, subtitle_txt);
            // A row click opens the detail view with the other symbols of the same category.
            item.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!TextUtils.isEmpty(rankItem.symbol)) {
                        showStockDetail(rankItem.symbol, rankItem.categoryId);
                    }
                }
            });

        }

        /**
         * Sets only the name, the subtitle, the icons and the click action, with the same name
         * rules as setValue. The A/H row uses it before filling its price columns.
         */
        private void setName(QuoteRankList.RankItem rankItem, RecyclerView.ViewHolder item) {
            String symbol = rankItem.symbol;
            String shortSymbol = symbol.split("[.]")[0];
            String name = "";
            final AppSettings.Language language = AppSettings.getLanguage2();
            if (language == AppSettings.Language.CN) {
                if (!rankItem.omitSymCn) {
                    name = rankItem.symCn;
                }
            } else if (language == AppSettings.Language.TW) {
                if (!rankItem.omitSymTw) {
                    name = rankItem.symTw;
                }
            } else {
                if (!rankItem.omitSymEn) {
                    name = rankItem.symEn;
                }
            }
            String showName = shortSymbol;
            if (!TextUtils.isEmpty(name)) {
                showName = name;
            }
            FDTTextView symbolName = (FDTTextView) item.itemView
                    .findViewById(R.id.list_symbol_name);
            FDTTextView subtitle_txt = (FDTTextView) item.itemView
                    .findViewById(R.id.list_symbol_sub_name);
            symbolName.setFDTText(showName);
            symbolName.recoverTextSize();
            if (rankItem.omitSymShortname) {
                subtitle_txt.setFDTText(shortSymbol);
            } else {
                subtitle_txt.setFDTText(rankItem.symShortname);
            }
            QuoteRankList.RankMarket.setMarketIcon(CommonUtils.getSymbolCountry(symbol), symbolName);
            QuoteRankList.setTagIcon(rankItem.hkConnect, subtitle_txt);
            item.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!TextUtils.isEmpty(rankItem.symbol)) {
                        showStockDetail(rankItem.symbol, rankItem.categoryId);
                    }
                }
            });
        }

        /**
         * The H side is coloured by symRatio, the A side by symAratio and the premium by
         * its own sign. Suspension and invalid-change flags are applied last, so they override the
         * colours and texts set before them.
         */
        void setAHValue(QuoteRankList.RankItem rankItem, RecyclerView.ViewHolder item) {
            setName(rankItem, item);

            FDTTextView symbolpremiumView = (FDTTextView) item.itemView
                    .findViewById(R.id.list_ahsymbol_premium);
            FDTTextView symbolACHGView = (FDTTextView) item.itemView
                    .findViewById(R.id.list_asymbol_chg);
            FDTTextView symbolALView = (FDTTextView) item.itemView
                    .findViewById(R.id.list_asymbol_last);

            FDTTextView hsymbolLView = (FDTTextView) item.itemView
                    .findViewById(R.id.list_hsymbol_last);
            FDTTextView hsymbolCHGView = (FDTTextView) item.itemView
                    .findViewById(R.id.list_hsymbol_chg);

            // A NaN ratio matches none of the three tests, so the colour stays 0.
            int color = 0;
            if (rankItem.symRatio > 0) {
                color = AppDefine.ColorDef.UP.getColor();
            } else if (rankItem.symRatio < 0) {
                color = AppDefine.ColorDef.DOWN.getColor();
            } else if (rankItem.symRatio == 0) {
                color = AppDefine.ColorDef.EVEN.getColor();
            }

            hsymbolLView.setTextColor(color);
            hsymbolCHGView.setTextColor(color);
            hsymbolLView.setFDTText(String.valueOf(rankItem.symPrice));
            hsymbolCHGView.setFDTText(String.valueOf(rankItem.symRatio));

            color = 0;
            if (rankItem.symAratio > 0) {
                color = AppDefine.ColorDef.UP.getColor();
            } else if (rankItem.symAratio < 0) {
                color = AppDefine.ColorDef.DOWN.getColor();
            } else if (rankItem.symAratio == 0) {
                color = AppDefine.ColorDef.EVEN.getColor();
            }
            symbolACHGView.setTextColor(color);
            symbolALView.setTextColor(color);
            symbolACHGView.setFDTText(String.valueOf(rankItem.symAratio));
            symbolALView.setFDTText(String.valueOf(rankItem.symAprice));

            color = 0;
            if (rankItem.symPremium > 0) {
                color = AppDefine.ColorDef.UP.getColor();
            } else if (rankItem.symPremium < 0) {
                color = AppDefine.ColorDef.DOWN.getColor();
            } else if (rankItem.symPremium == 0) {
                color = AppDefine.ColorDef.EVEN.getColor();
            }
            symbolpremiumView.setTextColor(color);
            // The premium is multiplied by 100 before formatting; its colour follows the sign of
            // the unscaled value.
            symbolpremiumView.setFDTText(String.valueOf(CommonUtils.formatIntegerRoundDown(rankItem.symPremium * 100)));
            if (rankItem.symStatus == 1) {
                hsymbolLView.setTextColor(Color.parseColor("#999999"));
            }
            if (rankItem.symAstatus == 1) {
                symbolALView.setTextColor(Color.parseColor("#999999"));
            }
            if (rankItem.symStale == 1) {
                hsymbolCHGView.setFDTText("--");

            }
            if (rankItem.symAstale == 1) {
                symbolACHGView.setFDTText("--");
            }
        }


        /**
         * Placeholder rows only toggle the empty message for EMPTY categories: it shows while the
         * group is expanded and hides while collapsed. Normal and A/H rows get their values, and
         * their separator shows only on the last row of a group that has another row after it.
         */
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder item, int position) {
            Object object = getItem(position);
            if (object != null) {
                if (object instanceof Integer) {
                    int keyIndex = getKeyIndex(getHeaderId(position));
                    if (mCategoryStateList.get(keyIndex).isEmpty) {
                        item.itemView.findViewById(R.id.ranking_up_chg_empty_container_china)
                                .setVisibility(mCategoryStateList.get(keyIndex).isShow ? View.VISIBLE : View.GONE);
                    }
                } else if (getItemViewType(position) == NORMAL_TYPE) {
                    setValue((QuoteRankList.RankItem) getItem(position), item);
                    // The last row of the whole list has no separator, and neither do rows
                    // followed by one from the same category.
                    if (position >= getItemCount() - 1) {
                        item.itemView.findViewById(R.id.seperate).setVisibility(View.GONE);
                    } else if (getHeaderId(position) == getHeaderId(position + 1)) {
                        item.itemView.findViewById(R.id.seperate).setVisibility(View.GONE);
                    } else {
                        item.itemView.findViewById(R.id.seperate).setVisibility(View.VISIBLE);
                    }
                } else if (getItemViewType(position) == AH_SHARE) {
                    setAHValue((QuoteRankList.RankItem) getItem(position), item);

                    if (position >= getItemCount() - 1) {
                        item.itemView.findViewById(R.id.seperate).setVisibility(View.GONE);
                    } else if (getHeaderId(position) == getHeaderId(position + 1)) {
                        item.itemView.findViewById(R.id.seperate).setVisibility(View.GONE);
                    } else {
                        item.itemView.findViewById(R.id.seperate).setVisibility(View.VISIBLE);
                    }
                }
            }
        }

        /**
         * Called by updateRank after range notifications, which do not reach the onChanged
         * observer.
         */
        public void invalidateHeader() {
            headersDecor.invalidateHeaders();
        }


        /**
         * Passes the clicked symbol together with every symbol of its category, so the detail view
         * can page through them. If the category has no list in itemsMap, the loop throws, the
         * catch absorbs it, and the empty list cancels navigation.
         */
        protected void showStockDetail(String symbolCode, String RankCat) {
            ArrayList<String> symbolList = new ArrayList<String>();
            try {
                int rankKey = getRankNameHashCode(RankCat);
                // RankCat is the row's categoryId, resolved to a key with case-insensitive
                // matching.
                for (QuoteRankList.RankItem item : itemsMap.get(rankKey)) {
                    symbolList.add(item.symbol);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (symbolList.size() != 0) {
                Bundle bd = new Bundle();
                bd.putString("symbolid", symbolCode);
                bd.putStringArrayList("Symbol Code Array", symbolList);
                BaseApplication.getInstance().getNetworkManager().showView(80005, bd, false);
                Statistics.logEvent("ViewDetail", "Market", symbolCode);
            }
        }
    }

}
