/*
 * Provides a symbol search screen for adding contracts to the favorites list of the current
 * market. The outer fragment owns the search box, its clear icon and the back button, and a view
 * pager hosts one AddContractSub page. The box forwards key events, focus changes, clearing and
 * delayed searches to that page. The page reads and clears the box only through a
 * SearchEditControlListener. Search results and favorites changes arrive later as events on the
 * quote manager's event bus, which the page listens to only between onResume and onPause. When the
 * box is empty, the page can show a per-user history of tapped symbols, stored as JSON strings.
 */
package com.gallerex.fragments;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.gallerex.app.BaseApplication;
import com.gallerex.common.AppDefine;
import com.gallerex.common.AppSettings;
import com.gallerex.common.CommonUtils;
import com.gallerex.common.Pager;
import com.gallerex.common.preference.PrefCache;
import com.gallerex.control.TabControl.FDTTabControl;
import com.gallerex.control.TabControl.FDTTabControl.TabItem;
import com.gallerex.control.ViewPager.FDTViewPager;
import com.gallerex.analytics.Statistics;
import com.gallerex.core.manager.data.DataManager;
import com.gallerex.core.manager.data.quote.FavoriteSymbolManager;
import com.gallerex.core.manager.data.quote.FavoriteSymbolManager.SearchCategory;
import com.gallerex.core.manager.data.quote.MarketQuotes;
import com.gallerex.core.manager.data.quote.QuoteDataManager;
import com.gallerex.core.manager.data.quote.QuoteRankList;
import com.gallerex.util.PromptToast;
import com.gallerex.forex.ForexApplication;
import com.gallerex.forex.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Outer host fragment. Every box listener set in initEdtSearch dereferences m_subFragment, so the
 * pager must have created or restored the page before the user interacts with the box.
 */
public class Fragment_Portfolio_AddContract extends BaseFragment {
    public static final String AddContract_GroupID = "AddContract_GroupID";

    /**
     * Arguments read in onCreate and handed unchanged to the page when the pager adapter creates
     * it.
     */
    Bundle tBundle;
    private EditText m_edtSearch = null;
    private ImageView m_imgClear = null;
    private Button m_btnEdit = null;
    /**
     * Market read once in onCreate; here it only chooses the search hint, while the page reads its
     * own copy.
     */
    AppSettings.Market m_AppMarket;

    /**
     * Wires the box, clear icon and edit button; it runs from onCreateView after the three views
     * are looked up, since each listener needs them.
     */
    private void initEdtSearch() {
        setMarketSearchHint();
        m_edtSearch.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // The page consumes only Enter key-down, which runs a search at once; other keys
                // return false so the EditText handles them itself.
                return m_subFragment.onKeyEvent(v, keyCode, event);
            }
        });
        m_edtSearch.setOnFocusChangeListener(new OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Focus changes are forwarded only while the fragment is resumed, so events raised
                // during view setup or teardown never reach the page.
                if (isResumed())
                    m_subFragment.onFocusChangeEvent(v, hasFocus);
            }
        });
        m_edtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(final CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(final CharSequence s, final int start, final int before,
                                      final int count) {
            }

            @Override
            public void afterTextChanged(final Editable s) {
                // An empty box hides the clear icon and empties the page's list; the history is
                // not rebuilt here but only in the page's onResume.
                if (s.toString().equals("")) {
                    m_imgClear.setVisibility(View.GONE);
                    m_subFragment.clear();
                }
                else {
                    m_imgClear.setVisibility(View.VISIBLE);
                    // Each non-empty edit posts a search 100 ms later. The page reads the box's
                    // text when the runnable runs, not s, so a quick burst of typing searches the
                    // latest text.
                    runOnUiThreadDelay(2, new Runnable() {

                        @Override
                        public void run() {
                            m_subFragment.search();
                        }
                    }, 100L);
                }
            }
        });
        // The edit button is hidden, but it still gets its label and a handler that opens view
        // 99979 through the network manager.
        m_btnEdit.setVisibility(View.GONE);
        m_btnEdit.setText(R.string.sys_edit);
        m_btnEdit.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                BaseApplication.getInstance().getNetworkManager().showView(
                        99979, null, false);
            }

        });
        // The clear icon starts hidden and the TextWatcher shows it once text exists. Tapping it
        // sets empty text, which fires afterTextChanged and so clear() on the page, and then
        // forwards a focus-gained event.
        m_imgClear.setVisibility(View.GONE);
        m_imgClear.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                m_edtSearch.setText("");
                m_subFragment.onFocusChangeEvent(m_edtSearch, true);
            }

        });
    }

    /**
     * Maps the market to a hint: FX gives the forex hint, FC or FT the futures hint, and SC the
     * stock hint. Any other market, including null, leaves resourceId at 0, which marks that no
     * hint was chosen, and the hint is set to an empty string.
     */
    private void setMarketSearchHint() {
        int resourceId = 0;
        if (m_AppMarket == AppSettings.Market.FX) {
            resourceId = R.string.search_forex_symbol_hint;
        }
        else if (m_AppMarket == AppSettings.Market.FC || m_AppMarket == AppSettings.Market.FT) {
            resourceId = R.string.search_future_symbol_hint;
        }
        else if (m_AppMarket == AppSettings.Market.SC) {
            resourceId = R.string.search_stock_symbol_hint;
        }
        if (resourceId != 0) {
            m_edtSearch.setHint(resourceId);
        }
        else {
            m_edtSearch.setHint("");
        }
    }

    /**
     * The pager's single page. It is assigned in PagerAdapter.getItem, or in onCreateView when a
     * restored child fragment is found.
     */
    private AddContractSub m_subFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        m_AppMarket = ForexApplication.getInstance2().getDataManager().getQuoteManager()
                .getCurrentMarket().getMarket();
        tBundle = getArguments();
    }

    /**
     * Factory for the page. It attaches the box listener before returning, so the page can read
     * the box as soon as it resumes.
     */
    protected BaseFragment createAddContractSubFragment() {
        AddContractSub sub = new AddContractSub();
        setSearchEditControl(sub);
        return sub;
    }

    /**
     * The anonymous listener reads the outer fragment's m_edtSearch field when called, so it
     * tracks the current EditText. A restored page has lost it, though, and must be re-attached,
     * as onCreateView does.
     */
    private void setSearchEditControl(AddContractSub sub) {
        sub.setSearchEditControlListener(new SearchEditControlListener() {

            @Override
            public void clearText() {
                m_edtSearch.setText("");
            }

            @Override
            public String getText() {
                return m_edtSearch.getText().toString();
            }
        });
    }

    /**
     * Lets the page read and clear the search text without holding the EditText.
     */
    public interface SearchEditControlListener {
        String getText();

        void clearText();
    }

    /**
     * The list page. m_SearchSymbols collects the raw results of the current query across pages.
     * m_ListData is the wrapped and market-filtered list the adapter shows, rebuilt from either
     * those results or the history.
     */
    public static class AddContractSub extends BaseFragment {

        /**
         * Wraps one item with two flags: m_IsSelect says the symbol was in favorites when wrapped,
         * and m_isLoading says an add or remove is in flight. convertData always makes new
         * wrappers, so a list rebuild resets m_isLoading to false.
         */
        public class AddData<V> {
            public boolean m_IsSelect = false;
            public boolean m_isLoading = false;
            private V m_Data = null;

            public AddData(V pData) {
                m_Data = pData;
            }

            public V getData() {
                return m_Data;
            }

        }

        /**
         * The adapter is built over m_ListData itself, so clearing or refilling that list and then
         * calling notifyDataSetChanged is how every view update happens.
         */
        private AddAdapter m_Adapter = null;
        private ArrayList<AddData<FavoriteSymbolManager.SearchSymbolItem>> m_ListData = null;
        private ListView m_ListView = null;
        private ArrayList<FavoriteSymbolManager.SearchSymbolItem> m_SearchSymbols = new ArrayList<FavoriteSymbolManager.SearchSymbolItem>();

        /**
         * Scroll positions recorded by onScroll and read when scrolling stops, to detect that the
         * list sits at its very bottom.
         */
        private int m_nFirst;
        private int m_nVisibleCount;
        private int m_nTotalCount;
        /**
         * One Pager per search category. A new query reuses the category's pager after reset, and
         * loading the next page passes the same pager again.
         */
        private Map<SearchCategory, Pager> m_pageInfoCache = new HashMap<SearchCategory, Pager>();

        /**
         * Favorites of the current market, captured in onCreate; convertData uses it to mark which
         * rows are already added.
         */
        private FavoriteSymbolManager portfolio;

        /**
         * The resource id 0 passed to super is never used to inflate anything, because getView
         * inflates its own row layout.
         */
        private class AddAdapter extends ArrayAdapter<AddData<FavoriteSymbolManager.SearchSymbolItem>> {

            public AddAdapter(Context context,
                    ArrayList<AddData<FavoriteSymbolManager.SearchSymbolItem>> pListData) {
                super(context, 0, pListData);
            }

            /**
             * Binds one row from the item at pIndex. Both click listeners are created again on
             * every bind and look the item up by pIndex when clicked, so they follow the row's
             * current position.
             */
            public void fill(View pRoot, final int pIndex) {

                final ViewHolder holder = (ViewHolder) pRoot.getTag();

                FavoriteSymbolManager.SearchSymbolItem searchSymbol = getItem(pIndex).getData();
                String symbolCode = searchSymbol.m_strCode;
                holder.m_tvSymbolName.setText(searchSymbol.m_strName);
                holder.m_tvSymbolName.setTextColor(Color.BLACK);

                /**
                 * Set connect tag if symbol is HKConnect
                 */
                QuoteRankList.setTagIcon(searchSymbol.m_bHkConnect, holder.m_tvSymbolDescription);
                // A non-empty description shows the description line and the symbol's tag icon at
                // the left of the name. This path calls getSymbol(symbolCode) on the quote manager
                // and uses its result directly. Otherwise the line is hidden and the name has no
                // left drawable.
                String symbolDescription = getSymbolDescription(searchSymbol);
                if (symbolDescription != null && !symbolDescription.equals("")) {
                    holder.m_tvSymbolDescription.setVisibility(View.VISIBLE);
                    holder.m_tvSymbolDescription.setText(symbolDescription);
                    int iconRes = DataManager.getInstance().getQuoteManager().getSymbol(symbolCode)
                            .getTagIconDefault();
                    holder.m_tvSymbolName.setCompoundDrawablesWithIntrinsicBounds(iconRes, 0, 0, 0);
                }
                else {
                    holder.m_tvSymbolDescription.setVisibility(View.GONE);
                    holder.m_tvSymbolName.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                }
                // Loading takes precedence over selection: a row with both flags shows only the
                // progress bar. Otherwise the icon shows the added or the add image.
                if (getItem(pIndex).m_isLoading) {
                    holder.m_ImgSelect.setVisibility(View.INVISIBLE);
                    holder.m_pbSelect.setVisibility(View.VISIBLE);
                }
                else if (getItem(pIndex).m_IsSelect) {
                    holder.m_ImgSelect.setImageResource(R.drawable.selector_added_contract);
                    holder.m_ImgSelect.setVisibility(View.VISIBLE);
                    holder.m_pbSelect.setVisibility(View.INVISIBLE);
                }
                else {
                    holder.m_ImgSelect.setImageResource(R.drawable.selector_add_contract);
                    holder.m_ImgSelect.setVisibility(View.VISIBLE);
                    holder.m_pbSelect.setVisibility(View.INVISIBLE);
                }
                holder.m_Root.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // A row tap first records history. The item is serialized with Gson, and
                        // the check compares whole JSON strings, so the same code with any field
                        // that differs counts as a new entry. New entries go to the front of the
                        // list, which is saved under the saved user id.
                        AddData<FavoriteSymbolManager.SearchSymbolItem> data = getItem(pIndex);
                        // Add History
                        Gson gson = new Gson();
                        String symbol = gson.toJson(data.getData());
                        ArrayList<String> symbols = getHistorylist();
                        if (!symbols.contains(symbol)) {
                            symbols.add(0, symbol);
                            PrefCache.getInstance().putStringList(
                                    "SREACH_SYMBOL_HISTORY",
                                    symbols,
                                    ForexApplication.getInstance2().getDataManager().getStore()
                                            .getSavedUserId());
                        }
                        // go detail page
                        Bundle bundle = new Bundle();
                        bundle.putString("symbolid",
                                data.getData().m_strCode);
                        bundle.putString("QuoteDetail Name",
                                data.getData().m_strName);
                        bundle.putString("QuoteDetail Sub Name",
                                data.getData().m_strSubName);
                        bundle.putString("QuoteDetail Short Name",
                                data.getData().m_strShortName);
                        bundle.putBoolean("QuoteDetail Can Change Symbol", false);
                        BaseApplication.getInstance().getNetworkManager()
                                .showView(80005, bundle, false);
                        Statistics.logEvent("ViewDetail", "Market_Search", data
                                .getData().m_strCode);
                    }
                });
                holder.m_ImgSelectContainer.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Taps are ignored while a request is in flight, so a double tap sends one
                        // request. The spinner is shown at once, and on success it stays until a
                        // FavoriteSymbolsEvent rebuilds the list.
                        AddData<FavoriteSymbolManager.SearchSymbolItem> data = getItem(pIndex);
                        if (!data.m_isLoading) {
                            data.m_isLoading = true;
                            holder.m_ImgSelect.setVisibility(View.INVISIBLE);
                            holder.m_pbSelect.setVisibility(View.VISIBLE);
                            FavoriteSymbolManager favorites = ForexApplication.getInstance2()
                                    .getDataManager().getQuoteManager().getCurrentMarketQuotes();
                            // Removal sets m_IsAdd false, so the FavoriteSymbolsEvent that follows
                            // shows no added toast.
                            if (data.m_IsSelect) {
                                favorites.removeSymbol(data.getData().m_strCode);
                                m_IsAdd = false;
                                MarketQuotes market = ForexApplication.getInstance2().getConnectManager().getActiveQuoteKey();
                                BaseApplication.getInstance().trackScreenEvent(AppDefine.AnalyticsClass.Fragment_Portfolio_AddContract,
                                        AppDefine.AnalyticsCategory.Portfolio.getName(), "RemoveContract",
                                        "Market_" + market.getMarketCode());
                                Statistics.logEvent("RemoveContract", "Market_Search", data
                                        .getData().m_strCode);
                            }
                            else {
                                boolean add = favorites.addSymbol(data.getData().m_strCode);
                                // addSymbol returns false when the favorites limit is reached. No
                                // event follows, so the row goes back to the add icon and the
                                // loading flag is cleared here.
                                if (!add) {
                                    PromptToast.showToast(getString(R.string.portfolio_symbol_reach_limit_message), Toast.LENGTH_SHORT);
                                    holder.m_ImgSelect.setImageResource(R.drawable.selector_add_contract);
                                    holder.m_ImgSelect.setVisibility(View.VISIBLE);
                                    holder.m_pbSelect.setVisibility(View.INVISIBLE);
                                    data.m_isLoading = false;
                                }
                                else {
                                    // A successful add sets m_IsAdd, which lets the
                                    // FavoriteSymbolsEvent handler show the added toast.
                                    m_IsAdd = true;
                                    MarketQuotes market = ForexApplication.getInstance2().getConnectManager().getActiveQuoteKey();
                                    BaseApplication.getInstance().trackScreenEvent(AppDefine.AnalyticsClass.Fragment_Portfolio_AddContract,
                                            AppDefine.AnalyticsCategory.Profile.getName(), "AddContract",
                                            "Market_" + market.getMarketCode());
                                    Statistics.logEvent("AddContract", "Market_Search", data
                                            .getData().m_strCode);
                                }
                            }
                        }
                    }
                });
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Standard view-holder reuse: views are inflated and looked up only for a new row
                // and kept in the tag, and fill reads them back from that tag.
                if (convertView == null) {
                    ViewHolder holder = new ViewHolder();
                    LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(
                            Context.LAYOUT_INFLATER_SERVICE);
                    convertView = inflater.inflate(R.layout.add_contract_row, parent, false);
                    holder.m_tvSymbolName = (TextView) convertView
                            .findViewById(R.id.search_symbol_tv_name);
                    holder.m_tvSymbolDescription = (TextView) convertView
                            .findViewById(R.id.search_symbol_tv_description);
                    holder.m_ImgNight = (ImageView) convertView
                            .findViewById(R.id.search_symbol_night_trade);
                    holder.m_ImgSelect = (ImageView) convertView
                            .findViewById(R.id.search_symbol_img_select);
                    holder.m_ImgSelectContainer = convertView
                            .findViewById(R.id.search_symbol_img_select_container);
                    holder.m_pbSelect = (ProgressBar) convertView
                            .findViewById(R.id.search_symbol_pb_select);
                    holder.m_Root = convertView;
                    convertView.setTag(holder);
                }
                fill(convertView, position);
                return convertView;
            }

            class ViewHolder {
                TextView m_tvSymbolName;
                TextView m_tvSymbolDescription;
                ImageView m_ImgSelect;
                View m_ImgSelectContainer;
                ProgressBar m_pbSelect;
                ImageView m_ImgNight;
                View m_Root;
            }

        }

        private View m_containerTitleHistory;
        private View m_containerClearHistory;
        private FDTTabControl m_tabControl;
        private CurrentTabItem m_CurrentTabItem;

        /**
         * Holds the current search category. Null means the list shows history, and ALL means it
         * shows search results. Paging and the FavoriteSymbolsEvent rebuild both branch on this.
         */
        protected class CurrentTabItem {
            private SearchCategory m_enCurrent;

            public SearchCategory getCategory() {
                return m_enCurrent;
            }

            public void setCategory(SearchCategory pCategory) {
                m_enCurrent = pCategory;
            }
        }

        /**
         * m_IsAdd records whether the last icon action was an add. m_query holds the text of the
         * last search and is used both for paging and to match incoming results.
         */
        private boolean m_IsAdd = false;
        private boolean m_CanChangeMainView = true;
        private String m_query = "";
        private AppSettings.Market m_AppMarket;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            portfolio = ForexApplication.getInstance2().getDataManager().getQuoteManager()
                    .getCurrentMarketQuotes();
            m_AppMarket = ForexApplication.getInstance2().getDataManager().getQuoteManager()
                    .getCurrentMarket().getMarket();

            m_ListData = new ArrayList<AddData<FavoriteSymbolManager.SearchSymbolItem>>();
            isAlone = true;
            if (m_CurrentTabItem == null) {
                m_CurrentTabItem = new CurrentTabItem();
            }
        }

        /**
         * Only the SC market yields a code, its short name, with an empty string for a null item;
         * every other market gets an empty string.
         */
        protected String getSymbolCode(FavoriteSymbolManager.SearchSymbolItem pItem) {
            String s = "";
            if (m_AppMarket == AppSettings.Market.SC) {
                s = pItem != null ? pItem.m_strShortName : "";
            }
            return s;
        }

        /**
         * Futures and FX markets show the type description; every other market shows the short
         * name. pItem must not be null.
         */
        protected String getSymbolDescription(FavoriteSymbolManager.SearchSymbolItem pItem) {
            if (m_AppMarket == AppSettings.Market.FT || m_AppMarket == AppSettings.Market.FC
                    || m_AppMarket == AppSettings.Market.FX) {
                return pItem.m_strTypeDesc;
            }
            return pItem.m_strShortName;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                Bundle savedInstanceState) {
            super.onCreateView(inflater, container, savedInstanceState);
            View layout = inflater.inflate(R.layout.add_contract, container, false);
            m_ListView = (ListView) layout.findViewById(R.id.portfolio_add_search_list);
            m_ListView.setEmptyView(layout.findViewById(R.id.search_symbol_empty_view));
            m_ListView.setFooterDividersEnabled(false);
            m_ListView.setDividerHeight(0);
            m_ListView.setSelector(new ColorDrawable(Color.TRANSPARENT));
            m_Adapter = new AddAdapter(getActivity(), m_ListData);
            m_ListView.setAdapter(m_Adapter);
            // onScroll only records positions. When scrolling stops, the next page loads if the
            // last visible row is the final row and its bottom equals the list height. For
            // example, first 10, visible 8, total 18 gives 18 == 18, and getChildAt(7), counted
            // from the first visible row, must end exactly at the list bottom. A list shorter than
            // its view never fetches. The search uses m_query rather than the box text, with
            // append true and the category's pager.
            m_ListView.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScroll(AbsListView view, int first, int visible, int total) {
                    m_nFirst = first;
                    m_nVisibleCount = visible;
                    m_nTotalCount = total;
                }

                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                    if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                            && m_CurrentTabItem.getCategory() != null) {
                        View item = m_ListView.getChildAt(m_nVisibleCount - 1);
                        int bottom = item == null ? -1 : item.getBottom();
                        if (m_nVisibleCount + m_nFirst == m_nTotalCount
                                && bottom == view.getHeight()) {
                            SearchCategory category = m_CurrentTabItem.getCategory();
                            Pager pageInfo = m_pageInfoCache.get(category);
                            if (pageInfo != null && pageInfo.hasMore()) {
                                ForexApplication.getInstance2().getNetworkManager().hideTransition();
                                ForexApplication
                                        .getInstance2()
                                        .getDataManager()
                                        .getQuoteManager()
                                        .getCurrentMarketQuotes()
                                        .searchSymbols(category,
                                                m_query.toUpperCase(Locale.ENGLISH), true, pageInfo);
                            }
                        }
                    }
                }
            });
            m_containerTitleHistory = layout.findViewById(R.id.portfolio_add_history_title_container);
            m_containerClearHistory = layout
                    .findViewById(R.id.portfolio_add_clear_history_container);
            // Clearing history writes an empty list for the user and switches to ALL, so a later
            // FavoriteSymbolsEvent rebuilds from search results rather than history. It then
            // empties the displayed rows.
            m_containerClearHistory.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    PrefCache.getInstance().putStringList(
                            "SREACH_SYMBOL_HISTORY",
                            new ArrayList<String>(),
                            ForexApplication.getInstance2().getDataManager().getStore()
                                    .getSavedUserId());
                    hideHistory();
                    m_CurrentTabItem.setCategory(SearchCategory.ALL);
                    m_ListData.clear();
                    m_Adapter.notifyDataSetChanged();
                }
            });

            // The tab control is styled and filled with the main and all tabs but kept hidden; the
            // category is driven by code, not by tab taps.
            m_tabControl = (FDTTabControl) layout.findViewById(R.id.add_contract_tab);
            m_tabControl.setFocusColor(BaseApplication.getInstance().getResources().getColor(R.color.sys_tab_text_focus));
            m_tabControl.setTitleSize((int)CommonUtils.dpToPx(14.0F));

            m_tabControl.new TabItem(getString(R.string.add_contract_volatile));
            TabItem allTab = m_tabControl.new TabItem(getString(R.string.add_contract_all));
            TabItem mainTab = m_tabControl.new TabItem(getString(R.string.main_contracts));

            m_tabControl.setVisibility(View.GONE);
            m_tabControl.setData(mainTab, allTab);
            // setTabSelected runs only when the list and the displayable history are both empty.
            if (m_ListData.size() == 0 && getDisplaygHistorylist().size() == 0) {
                setTabSelected(SearchCategory.Popular.ordinal());
            }

            m_tabControl.setFocusableInTouchMode(true);
            m_tabControl.setCallback(new FDTTabControl.ITabControl() {

                @Override
                public void onTabChange(int aIndex, TabItem aTab, boolean aIsSaveIndex) {
                }

                @Override
                public void onSameTabClick(int aIndex, TabItem aTab, boolean aIsSaveIndex) {
                }
            });
            return layout;
        }

        @Override
        public void onStart() {
            super.onStart();
            View view = getView();
            if (view != null) {
                view.getViewTreeObserver().addOnGlobalLayoutListener(m_listenerGlobal);
            }
        }

        @Override
        public void onStop() {
            super.onStop();
            View view = getView();
            if (view != null) {
                view.getViewTreeObserver().removeGlobalOnLayoutListener(m_listenerGlobal);
            }
        }

        /**
         * Compares the screen bottom of the page's root with that of the data container. When they
         * line up, the line above the clear button is shown; otherwise it is made invisible, which
         * keeps its space in the layout.
         */
        private ViewTreeObserver.OnGlobalLayoutListener m_listenerGlobal = new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                int[] location = new int[2];
                getView().getLocationOnScreen(location);
                Rect viewRect = new Rect(location[0], location[1], location[0]
                        + getView().getWidth(), location[1] + getView().getHeight());

                int[] location2 = new int[2];
                View dataContainerView = getView().findViewById(R.id.portfolio_add_data_container);
                dataContainerView.getLocationOnScreen(location2);
                Rect dataRect = new Rect(location2[0], location2[1], location2[0]
                        + dataContainerView.getWidth(), location2[1] + dataContainerView.getHeight());
                if (viewRect.bottom == dataRect.bottom) {
                    getView().findViewById(R.id.portfolio_add_btn_clear_upper_line).setVisibility(
                            View.VISIBLE);
                }
                else {
                    getView().findViewById(R.id.portfolio_add_btn_clear_upper_line).setVisibility(
                            View.INVISIBLE);
                }
            }
        };

        private void setTabSelected(int pIndex) {
            m_tabControl.setSelected(1);
        }

        /**
         * Appends to pOutArray without clearing it, so callers clear it first. It keeps only items
         * whose code suffix equals the active quote market code, and marks each as selected if the
         * favorites hold it. Any exception stops the loop, and the items added so far remain.
         */
        private void convertData(
                ArrayList<FavoriteSymbolManager.SearchSymbolItem> pInArray,
                ArrayList<AddData<FavoriteSymbolManager.SearchSymbolItem>> pOutArray) {
            try {
                String currentMarket = ForexApplication.getInstance2().getConnectManager()
                        .getActiveQuoteKey().getMarketCode();
                if (pInArray != null && pOutArray != null) {
                    for (int i = 0, size = pInArray.size(); i < size; ++i) {
                        FavoriteSymbolManager.SearchSymbolItem symbol = pInArray.get(i);
                        if (QuoteDataManager.getSuffix(symbol.m_strCode).equals(currentMarket)) {
                            AddData data = new AddData(symbol);
                            data.m_IsSelect = portfolio.containsSymbol(symbol.m_strCode);
                            pOutArray.add(data);
                        }
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        /**
         * Registers for events, paired with the unregister in onPause. History mode applies only
         * while the category is null and the box is empty. With no history, it falls back to ALL;
         * otherwise it shows the history with no tab selected. The category is set to null only
         * here, so once a search or a history clear sets ALL, later resumes take the else branch.
         */
        @Override
        public void onResume() {
            super.onResume();
            DataManager.getInstance().getQuoteManager().getEventBus().register(this);
            if ((m_CurrentTabItem.getCategory() == null)
                    && (searchEditControlListener.getText().equals(""))) {
                m_ListData.clear();
                ArrayList<FavoriteSymbolManager.SearchSymbolItem> symbols = getDisplaygHistorylist();
                if (symbols.size() == 0) {
                    searchEditControlListener.clearText();
                    m_CurrentTabItem.setCategory(SearchCategory.ALL);
                    hideHistory();
                }
                else {
                    m_CurrentTabItem.setCategory(null);
                    m_tabControl.clearSelected();
                    convertData(symbols, m_ListData);
                    m_Adapter.notifyDataSetChanged();
                }
            }
            else {
                hideHistory();
            }
        }

        /**
         * Forces ALL, hides the history headers and stores the query. It then creates or resets
         * the category's pager and clears the gathered results before a non-append search. The
         * text is upper-cased with Locale.ENGLISH, matching the keyword check in the
         * SearchResultEvent handler.
         */
        private void search() {
            m_CurrentTabItem.setCategory(SearchCategory.ALL);
            m_containerTitleHistory.setVisibility(View.GONE);
            m_containerClearHistory.setVisibility(View.GONE);
            String filter = searchEditControlListener.getText();
            m_query = filter;
            SearchCategory category = m_CurrentTabItem.getCategory();
            Pager pageInfo = m_pageInfoCache.get(category);
            if (pageInfo == null) {
                pageInfo = new Pager();
                m_pageInfoCache.put(category, pageInfo);
                m_SearchSymbols.clear();
            }
            else {
                pageInfo.reset();
                m_SearchSymbols.clear();
            }
            ForexApplication
                    .getInstance2()
                    .getDataManager()
                    .getQuoteManager()
                    .getCurrentMarketQuotes()
                    .searchSymbols(category, filter.toUpperCase(Locale.ENGLISH), false, pageInfo);

            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) m_ListView
                    .getLayoutParams();
            layoutParams.bottomMargin = 0;
            m_ListView.setLayoutParams(layoutParams);
        }

        /**
         * Hides both history containers and sets the list's bottom margin to 0, the same margin
         * search() sets.
         */
        private void hideHistory() {
            m_containerClearHistory.setVisibility(View.GONE);
            m_containerTitleHistory.setVisibility(View.GONE);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) m_ListView
                    .getLayoutParams();
            layoutParams.bottomMargin = 0;
            m_ListView.setLayoutParams(layoutParams);
        }

        /**
         * Paired with onResume, so bus events published while paused are not delivered to this
         * page.
         */
        @Override
        public void onPause() {
            super.onPause();
            DataManager.getInstance().getQuoteManager().getEventBus().unregister(this);
        }

        /**
         * A missing stored list becomes a new empty list, so the row tap can call contains and add
         * and then write the list back without a null check.
         */
        private ArrayList<String> getHistorylist() {
            ArrayList<String> symbols = PrefCache.getInstance().getStringList(
                    "SREACH_SYMBOL_HISTORY",
                    ForexApplication.getInstance2().getDataManager().getStore().getSavedUserId());
            if (symbols == null) {
                symbols = new ArrayList<String>();
            }
            return symbols;
        }

        /**
         * Parses each stored JSON string into an item and keeps only items of the active quote
         * market, in stored order, newest first.
         */
        private ArrayList<FavoriteSymbolManager.SearchSymbolItem> getDisplaygHistorylist() {
            String currentMarket = ForexApplication.getInstance2().getConnectManager()
                    .getActiveQuoteKey().getMarketCode();
            ArrayList<String> symbols = getHistorylist();
            ArrayList<FavoriteSymbolManager.SearchSymbolItem> array2 = new ArrayList<FavoriteSymbolManager.SearchSymbolItem>();
            try {
                Gson gson = new Gson();
                for (String str : symbols) {
                    TypeToken<FavoriteSymbolManager.SearchSymbolItem> tok = new TypeToken<FavoriteSymbolManager.SearchSymbolItem>() {
                    };
                    FavoriteSymbolManager.SearchSymbolItem obj = gson.fromJson(str,
                            tok.getType());
                    if (QuoteDataManager.getSuffix(obj.m_strCode).equals(currentMarket)) {
                        array2.add(obj);
                    }
                }
            } catch (Exception e1) {
                // unreadable history entries end the list here
            }
            return array2;
        }


        /**
         * Enter key-down searches at once and hides the soft keyboard, returning true to consume
         * the key; every other key returns false.
         */
        public boolean onKeyEvent(View v, int keyCode, KeyEvent event) {
            boolean result = false;
            if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                search();
                BaseApplication.getInstance().getCurrentActivity()
                        .hideSoftKeyboard();
                result = true;
            }
            return (result);
        }

        public void onFocusChangeEvent(View v, boolean hasFocus) {

        }

        /**
         * Applies results on the UI thread. Success is used only when the category and the
         * upper-cased m_query match the event, so results for an older query are dropped. For
         * example, a reply for "EU" that arrives after typing "EUR" is ignored, though the
         * transition is still hidden. New items merge into m_SearchSymbols without duplicates, by
         * equals, and the whole list is then rebuilt. A failed result empties the list whatever
         * its category or keyword.
         */
        public synchronized void onEvent(final FavoriteSymbolManager.SearchResultEvent pEvent) {
            Activity activity = getActivity();
            if (activity != null) {
                activity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        if (pEvent.mResult) {
                            if (pEvent.mSearchCategory == m_CurrentTabItem.getCategory())
                                if (m_query.toUpperCase(Locale.ENGLISH).equals(pEvent.mSearchKeyword)) {
                                    Pager pageInfo = m_pageInfoCache.get(m_CurrentTabItem
                                            .getCategory());
                                    // This return leaves the runnable early, so hideTransition below
                                    // is not reached on this path.
                                    if (pageInfo == null)
                                        return;
                                    // The pager's range comes from the event, so the next
                                    // bottom-scroll check on hasMore sees whether further pages
                                    // remain.
                                    pageInfo.setRange(pEvent.cur_page, pEvent.total_page);
                                    m_ListData.clear();
                                    for (FavoriteSymbolManager.SearchSymbolItem item : pEvent.mSearchResultItems) {
                                        if (!m_SearchSymbols.contains(item))
                                            m_SearchSymbols.add(item);
                                    }
                                    convertData(m_SearchSymbols, m_ListData);
                                    m_Adapter.notifyDataSetChanged();
                                }
                        } else {
                            m_ListData.clear();
                            m_Adapter.notifyDataSetChanged();
                        }
                        ForexApplication.getInstance2().getNetworkManager().hideTransition();
                    }
                });
            }
        }

        /**
         * A favorites change rebuilds the list from the history or the search results, so
         * m_IsSelect shows the new favorites and every spinner clears. The added toast needs both
         * m_IsAdd and updated. A failure shows its toast only when updated is set.
         */
        public void onEvent(final FavoriteSymbolManager.FavoriteSymbolsEvent pEvent) {
            Activity activity = getActivity();
            if (activity != null) {
                activity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        if (pEvent.result) {
                            m_ListData.clear();
                            if (m_CurrentTabItem.getCategory() == null) {
                                ArrayList<FavoriteSymbolManager.SearchSymbolItem> symbols = getDisplaygHistorylist();
                                convertData(symbols, m_ListData);
                            }
                            else {
                                convertData(m_SearchSymbols, m_ListData);
                            }
                            m_Adapter.notifyDataSetChanged();
                            if (m_IsAdd && pEvent.updated)
                                showToast(BaseApplication.getInstance().getResources()
                                        .getString(R.string.add_contract_added), true);
                        }
                        else {
                            if (pEvent.updated)
                                showToast(BaseApplication.getInstance().getResources()
                                        .getString(R.string.add_contract_added_fail), false);
                        }
                    }
                });
            }
        }

        /**
         * One toast, created on the first call with a custom layout and reused; later calls only
         * replace its text and icon. Its duration is changed to long after it is created as short.
         */
        private Toast m_Toast;

        private void showToast(String pContent, boolean pSuccess) {
            if (m_Toast == null) {
                LayoutInflater inflater = LayoutInflater.from(BaseApplication.getInstance());
                View LayoutView = inflater.inflate(R.layout.toast_delete_post, null);
                m_Toast = Toast.makeText(BaseApplication.getInstance(), "", Toast.LENGTH_SHORT);
                m_Toast.setDuration(Toast.LENGTH_LONG);
                m_Toast.setGravity(Gravity.CENTER, 0, 0);
                // a text toast has no view of its own to fill (Android 11+ targets, Robolectric)
                m_Toast.setView(LayoutView);
            }
            ((TextView) m_Toast.getView().findViewById(R.id.toast_delete_post_tv))
                    .setText(pContent);
            if (pSuccess)
                ((ImageView) m_Toast.getView().findViewById(R.id.toast_delete_post_img))
                        .setImageResource(R.drawable.message_success);
            else
                ((ImageView) m_Toast.getView().findViewById(R.id.toast_delete_post_img))
                        .setImageResource(R.drawable.message_failed);
            m_Toast.show();
        }

        /**
         * Set by the outer fragment before the page resumes; onResume and search use it without a
         * null check.
         */
        private SearchEditControlListener searchEditControlListener = null;

        public void setSearchEditControlListener(
                SearchEditControlListener searchEditControlListener) {
            this.searchEditControlListener = searchEditControlListener;
        }

        @Override
        public void loginOK() {
        }

        /**
         * Empties only the displayed rows; gathered results and pagers stay until the next search
         * resets them.
         */
        public void clear() {
            m_ListData.clear();
            m_Adapter.notifyDataSetChanged();
        }

    }

    @Override
    public boolean onBackPress() {
        ForexApplication.getInstance2().getNetworkManager()
                .showView(99995, null, false);
        return true;
    }

    @Override
    public void loginOK() {

    }

    /**
     * Finds the box views, makes the back icon navigate back, wires the box and sets up the pager.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.add_contract_main, container, false);
        m_edtSearch = (EditText) layout.findViewById(R.id.title_bar_search_edt_search);
        m_imgClear = (ImageView) layout.findViewById(R.id.title_bar_search_img_clear);
        m_btnEdit = (Button) layout.findViewById(R.id.title_bar_search_btn_right);
        layout.findViewById(R.id.title_bar_search_img_back).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                BaseApplication.getInstance().getNetworkManager().navigateBack();
            }
        });
        initEdtSearch();

        m_viewPager = (FDTViewPager) layout.findViewById(R.id.portfolio_add_pager);
        m_viewPager.setAdapter(new PagerAdapter(getChildFragmentManager()));
        // After a state restore, FragmentPagerAdapter reuses the existing child fragment instead
        // of calling getItem. The child is therefore found under the pager's id and given a new
        // listener tied to this view's search box.
        Fragment restored = getChildFragmentManager().findFragmentById(R.id.portfolio_add_pager);
        if (restored instanceof AddContractSub) {
            m_subFragment = (AddContractSub) restored;
            setSearchEditControl(m_subFragment);
        }

        return layout;
    }

    private FDTViewPager m_viewPager;

    /**
     * Serves exactly one page. getItem builds it through the factory, stores it as m_subFragment
     * and gives it the outer fragment's arguments.
     */
    private class PagerAdapter extends FragmentPagerAdapter {

        private PagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return 1;
        }

        @Override
        public Fragment getItem(int position) {
            m_subFragment = (AddContractSub) createAddContractSubFragment();
            m_subFragment.setArguments(tBundle);
            return m_subFragment;
        }
    }
}
