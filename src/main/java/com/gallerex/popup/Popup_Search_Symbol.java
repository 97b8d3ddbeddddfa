/*
 * Shows a full-screen dialog for finding a symbol in one market, by category tab or by typed
 * query, and hands the tapped row to a listener. Searches go through the selected market's
 * MarketQuotes.searchSymbols with a Pager kept per category. Results arrive later as
 * SearchResultEvent on the quote manager's event bus; the dialog registers in show and unregisters
 * on dismiss. Each event is applied on the UI thread. A success changes the rows only if its
 * category and keyword still match the current ones, so answers to outdated queries do not replace
 * them. A market bubble popup calls back through IPopupBubbleSelect to switch markets.
 */
package com.gallerex.popup;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.gallerex.app.BaseApplication;
import com.gallerex.common.AppSettings;
import com.gallerex.common.CommonUtils;
import com.gallerex.common.Pager;
import com.gallerex.common.dialog.PopupDialog;
import com.gallerex.control.InputField.InputFieldQueryItem;
import com.gallerex.control.InputField.PopupQueryList;
import com.gallerex.control.TabControl.FDTTabControl;
import com.gallerex.core.manager.data.DataManager;
import com.gallerex.core.manager.data.quote.FavoriteSymbolManager;
import com.gallerex.core.manager.data.quote.MarketQuotes;
import com.gallerex.forex.ForexApplication;
import com.gallerex.forex.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class Popup_Search_Symbol implements Popup_Bubble_Select.IPopupBubbleSelect
{

    /**
     * List adapter over m_ListData; each row view is inflated once and reused through the
     * ViewHolder kept in its tag.
     */
    private final class AddAdapter extends ArrayAdapter<InputFieldQueryItem>
    {
        class ViewHolder
        {
            TextView m_tvSymbolName;
            TextView m_tvSymbolDescription;
            ImageView m_ImgSelect;
        }

        public AddAdapter(Context context, ArrayList<InputFieldQueryItem> objects)
        {
            super(context, 0, objects);
        }

        /**
         * Binds a position to a row that already carries a holder, so the view must come from
         * getView. The select image is always hidden. The description line is hidden when the
         * item's detail is null or empty. Otherwise it shows the detail with the default tag icon
         * of the symbol looked up by the item's key.
         */
        public void fill(View parent, int position)
        {
            ViewHolder holder = (ViewHolder) parent.getTag();
            holder.m_ImgSelect.setVisibility(View.INVISIBLE);
            holder.m_tvSymbolName.setText(getItem(position).getTitle());
            holder.m_tvSymbolName.setTextColor(Color.BLACK);
            String strCNName = getItem(position).getDetail();
            String strSymbolCode = getItem(position).getKey();
            if (strCNName == null || strCNName.equals("")){
                holder.m_tvSymbolDescription.setVisibility(View.GONE);
            } else {
                holder.m_tvSymbolDescription.setVisibility(View.VISIBLE);
                holder.m_tvSymbolDescription.setText(strCNName);
                int iResId = DataManager.getInstance().getQuoteManager().getSymbol(strSymbolCode).getTagIconDefault();
                holder.m_tvSymbolDescription.setCompoundDrawablesWithIntrinsicBounds(iResId, 0, 0, 0);
            }
        }

        /**
         * The second parameter is the recycled row, or null when there is none, and the third is
         * the list. A row and its holder are created only when nothing is recycled; the row is
         * filled in both cases.
         */
        @Override
        public View getView(int position, View parent, ViewGroup parent2)
        {
            if (parent == null)
            {
                ViewHolder holder = new ViewHolder();
                LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                parent = inflater.inflate(R.layout.add_contract_row, parent2, false);

                holder.m_tvSymbolName = (TextView) parent.findViewById(R.id.search_symbol_tv_name);
                holder.m_tvSymbolDescription = (TextView) parent.findViewById(R.id.search_symbol_tv_description);
                holder.m_ImgSelect = (ImageView) parent.findViewById(R.id.search_symbol_img_select);
                parent.setTag(holder);
            }

            fill(parent, position);

            return parent;
        }
    }

    private PopupDialog m_popup;
    
    private AddAdapter m_Adapter = null;
    /**
     * Shared with the adapter and only changed in place, so notifyDataSetChanged is enough for the
     * list to see new contents.
     */
    private ArrayList<InputFieldQueryItem> m_ListData = null;

    /**
     * Latest scroll position from onScroll; the idle check uses it to tell that the final row is
     * fully on screen.
     */
    private int m_nFirst;
    private int m_nVisibleCount;
    private int m_nTotalCount;

    private ListView m_ListView = null;
    /**
     * Results gathered for the current search across pages, with no two equal items. search clears
     * it, and each matching event adds to it.
     */
    private ArrayList<FavoriteSymbolManager.SearchSymbolItem> m_SearchSymbols = new ArrayList<FavoriteSymbolManager.SearchSymbolItem>();
    /**
     * One Pager per category, created by the first search in that category and reset by later
     * fresh searches.
     */
    private Map<FavoriteSymbolManager.SearchCategory, Pager> m_pageInfoCache = new HashMap<FavoriteSymbolManager.SearchCategory, Pager>();
    protected FavoriteSymbolManager.SearchCategory m_enCurrent;

    private PopupQueryList.OnSelectedListener m_listener;
    private TextView m_TvSelectMarket;
    protected EditText m_EdSearch;
    /**
     * Text of the last search. Events are matched against its upper-cased form, and next-page
     * requests reuse it rather than the field's current text.
     */
    private String m_query = "";
    private AppSettings.Market m_SelectMarket = AppSettings.Market.FX;
    private FDTTabControl m_tabControl;
    protected View m_vTabPanel;
    private View m_Progress;
    
    public Popup_Search_Symbol()
    {
        m_popup = new PopupDialog(BaseApplication.getInstance().getCurrentActivity(), android.R.style.Theme_Translucent_NoTitleBar);
        m_popup.initWindow();
        
        FrameLayout layout = new FrameLayout(BaseApplication.getInstance().getCurrentActivity());

        m_popup.setContent(layout, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT), Window.FEATURE_NO_TITLE);
        // Keeps the soft keyboard hidden when the window appears; show opens it on the search
        // field afterwards.
        m_popup.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        
        m_popup.setOnDismissListener(new DialogInterface.OnDismissListener()
        {

            @Override
            public void onDismiss(DialogInterface dialog)
            {
                // Stops event delivery once the dialog closes; both show methods register again
                // before displaying.
                DataManager.getInstance().getQuoteManager().getEventBus().unregister(Popup_Search_Symbol.this);
            }
        });
        
        LayoutInflater inflater = LayoutInflater.from(BaseApplication.getInstance().getCurrentActivity());

        m_enCurrent = FavoriteSymbolManager.SearchCategory.Popular;

        View content = inflater.inflate(R.layout.popup_search_symbol, layout);

        content.findViewById(R.id.title_bar_search_img_back).setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                m_popup.dismiss();
            }
        });

        m_Progress = content.findViewById(R.id.search_symbol_progress_panel);
        // Consumes every touch, so the rows underneath cannot be used while the loading panel is
        // visible.
        m_Progress.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        m_ListView = (ListView) content.findViewById(R.id.portfolio_add_search_list);
        m_ListView.setEmptyView(content.findViewById(R.id.search_symbol_empty_view));
        m_ListView.setVerticalScrollBarEnabled(false);
        m_ListView.setDividerHeight(0);
        m_ListView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        m_ListData = new ArrayList<InputFieldQueryItem>();
        m_Adapter = new AddAdapter(BaseApplication.getInstance().getCurrentActivity(), m_ListData);
        m_ListView.setAdapter(m_Adapter);

        m_ListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {

            @Override
            public void onItemClick(AdapterView<?> arg0, View View, int arg2, long arg3)
            {
                InputFieldQueryItem item = m_Adapter.getItem(arg2);
              
                if (m_listener != null)
                    m_listener.onSelected(item);
                
                m_popup.dismiss();
            }
        });

        m_ListView.setOnScrollListener(new AbsListView.OnScrollListener()
        {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState)
            {
                if (scrollState == SCROLL_STATE_IDLE)
                {
                    // load the next page once the list is scrolled to its end
                    View last = m_ListView.getChildAt(m_nVisibleCount - 1);
                    // A missing child gives -1, which never equals the list height. Example: first
                    // 10, 8 visible, 18 total, and the final row's bottom at the list height means
                    // the end is reached.
                    int bottom = (last == null ? -1 : last.getBottom());
                    if (m_nVisibleCount + m_nFirst == m_nTotalCount && bottom == view.getHeight())
                    {
                        Pager page = m_pageInfoCache.get(m_enCurrent);
                        // A further page is requested only when the category's pager reports more;
                        // paging is passed as true with the stored query.
                        if (page != null && page.hasMore())
                        {
                            showLoading();
                            ForexApplication.getInstance2().getDataManager().getQuoteManager().getMarketQuotes(m_SelectMarket.name()).searchSymbols(m_enCurrent, m_query.toUpperCase(Locale.ENGLISH), true, page);
                        }
                    }
                }else if (scrollState == SCROLL_STATE_TOUCH_SCROLL)
                {
                    // Starting a drag on the list hides the keyboard.
                    ForexApplication.getInstance2().getMainActivity().hideKeyboard(m_EdSearch);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
            {
                m_nFirst = firstVisibleItem;
                m_nVisibleCount = visibleItemCount;
                m_nTotalCount = totalItemCount;
            }
        });

        m_TvSelectMarket = (TextView) content.findViewById(R.id.title_bar_search_select_mkt);
        // The market selector is hidden when AppSettings.isStockPro is true.
        m_TvSelectMarket.setVisibility(AppSettings.isStockPro() ? View.GONE : View.VISIBLE);
        m_TvSelectMarket.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                showSelectMarket();
            }
        });
        
        m_EdSearch = (EditText) content.findViewById(R.id.title_bar_search_edt_search);
        m_EdSearch.setOnKeyListener(new View.OnKeyListener()
        {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event)
            {
                boolean bHandle = false;
                // Only the key-down of Enter is consumed. It searches the All category with the
                // loading panel, after moving the tab strip to index 2.
                if ((keyCode == KeyEvent.KEYCODE_ENTER) && (event.getAction() == KeyEvent.ACTION_DOWN))
                {
                    bHandle = true;
                    m_enCurrent = FavoriteSymbolManager.SearchCategory.ALL;
                    m_tabControl.setSelected(2, true);
                    search(true);
                }
                return bHandle;
            }
        });

        m_EdSearch.addTextChangedListener(new TextWatcher()
        {

            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3)
            {

            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3)
            {

            }

            @Override
            public void afterTextChanged(Editable arg0)
            {
                // Text that is not empty schedules a search without the loading panel 100 ms
                // later. The search reads the field when it runs, so it uses the text current at
                // that moment. Empty text clears the rows and sends nothing.
                String s = arg0.toString();
                if (!TextUtils.isEmpty(s))
                {
                    m_popup.postDelayed(2, new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            search(false);
                        }
                    }, 100);
                }
                else
                {
                    clear();
                }
            }
        });

        m_tabControl = (FDTTabControl) content.findViewById(R.id.search_symbol_tab_panel);
        m_tabControl.setTitleSize((int) CommonUtils.dpToPx(14.f));
        // Tab order defines the indexes used by selectMarketCategory: 0 Popular, 1 Volatile, 2 All.
        m_tabControl.setData(BaseApplication.getInstance().getCurrentActivity().getString(R.string.add_contract_popular), BaseApplication.getInstance().getCurrentActivity().getString(R.string.add_contract_volatile), BaseApplication.getInstance().getCurrentActivity().getString(R.string.add_contract_all));
        // A tab change picks the category and empties the field, which makes the text watcher
        // clear the rows. It then runs a search with the loading panel.
        m_tabControl.setCallback(new FDTTabControl.ITabControl()
        {
            @Override
            public void onTabChange(int index, FDTTabControl.TabItem tabItem, boolean isSelect)
            {
                selectMarketCategory(index);
                m_EdSearch.setText("");
                search(true);
            }

            @Override
            public void onSameTabClick(int index, FDTTabControl.TabItem tabItem, boolean isSelect)
            {

            }
        });

        m_vTabPanel = content.findViewById(R.id.search_symbol_tab);
    }

    /**
     * Empties only the rows; m_SearchSymbols and the pagers keep their state.
     */
    private void clear()
    {
        m_ListData.clear();
        m_Adapter.notifyDataSetChanged();
    }

    /**
     * Starts a first-page search for the current category and field text. It stores the raw text
     * as m_query and gets or creates the category's Pager, resetting one that already exists. It
     * drops gathered results and sends the upper-cased text with paging false. The visible rows
     * stay until the matching event rebuilds them.
     */
    private void search(boolean showProgress)
    {
        if (showProgress)
        {
            BaseApplication.getInstance().getCurrentActivity().hideKeyboard(m_EdSearch);
            showLoading();
        }

        String s = m_EdSearch.getText().toString();

        m_query = s;

        Pager pageInfo = m_pageInfoCache.get(m_enCurrent);
        if (pageInfo == null)
        {
            pageInfo = new Pager();
            m_pageInfoCache.put(m_enCurrent, pageInfo);
            m_SearchSymbols.clear();
        }
        else
        {
            pageInfo.reset();
            m_SearchSymbols.clear();
        }

        ForexApplication.getInstance2().getDataManager().getQuoteManager().getMarketQuotes(m_SelectMarket.name()).searchSymbols(m_enCurrent, s.toUpperCase(Locale.ENGLISH), false, pageInfo);
    }

    /**
     * Maps tab index to category; any other index leaves m_enCurrent as it is.
     */
    private void selectMarketCategory(int index)
    {
        if (index == 0)
            m_enCurrent = FavoriteSymbolManager.SearchCategory.Popular;
        else if (index == 1)
            m_enCurrent = FavoriteSymbolManager.SearchCategory.Volatile;
        else if (index == 2)
            m_enCurrent = FavoriteSymbolManager.SearchCategory.ALL;
    }

    public void dismiss()
    {
        if (m_popup.isShowing())
            m_popup.dismiss();
    }

    private void showLoading()
    {
        m_Progress.setVisibility(View.VISIBLE);
    }

    private void hideLoading()
    {
        m_Progress.setVisibility(View.INVISIBLE);
    }

    /**
     * Appends one item per search result without clearing results first, so callers clear it
     * beforehand. Nothing is added if either list is null. For the SC market in the China region
     * the short name is used instead of the name.
     */
    private void convertData(ArrayList<FavoriteSymbolManager.SearchSymbolItem> items, ArrayList<InputFieldQueryItem> results)
    {
        if (items == null || results == null)
            return;

        int nSize = items.size();
        for (int i = 0; i < nSize; i++)
        {
            String symbol = items.get(i).m_strName;
            if (m_SelectMarket == AppSettings.Market.SC && AppSettings.getRegion2().isChina())
            {
                symbol = items.get(i).m_strShortName;
            }

            results.add(new InputFieldQueryItem("$", items.get(i).m_strCode, items.get(i).m_strCode, symbol, "", items.get(i).m_strCode));
        }
    }

    /**
     * The arrow points up while the bubble is open. This instance is the bubble's listener, so
     * onDismiss or onFocusChange points it down again.
     */
    private void showSelectMarket()
    {
        m_TvSelectMarket.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.nav_bar_arrow_upward, 0);

        Popup_Market_Select popup_Market_Select = new Popup_Market_Select();
        popup_Market_Select.setListener(this);
        popup_Market_Select.showDefault(m_TvSelectMarket, m_SelectMarket);
    }

    private void hideSelectMarket()
    {
        m_TvSelectMarket.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.nav_bar_arrow_downward, 0);
    }

    @Override
    public void onDismiss()
    {
        hideSelectMarket();
    }

    /**
     * Picking the market already selected only restores the arrow; a different one goes through
     * updateMartket, which also clears the rows.
     */
    @Override
    public void onFocusChange(Popup_Bubble_Select.BubbleSelectItem item)
    {
        AppSettings.Market selectMarket = AppSettings.Market.getAppMarket(item.getCode());
        if (m_SelectMarket != selectMarket)
        {
            updateMartket(selectMarket);
        }

        hideSelectMarket();
    }

    /**
     * Switches market and returns the dialog to an empty state. The category is forced to All, the
     * first tab is retitled and the tab strip hidden. Emptying the field makes the text watcher
     * clear the rows. The All pager is reset. No search is sent until the user types, presses
     * Enter or changes tab.
     */
    private void updateMartket(AppSettings.Market market)
    {
        m_SelectMarket = market;
        // the market is linked (connected, logged in) when it is not the active one: a standby
        // connection drops the search written to it
        ForexApplication.getInstance2().getConnectManager().linkMarket(MarketQuotes.getInstance(market.name()));
        m_enCurrent = FavoriteSymbolManager.SearchCategory.ALL;
        m_tabControl.getTabItem(0).setTitle(R.string.main_contracts);
        m_vTabPanel.setVisibility(View.GONE);

        m_EdSearch.setText("");
        setMarketSearchHint(m_SelectMarket.name());
        Pager pageInfo = m_pageInfoCache.get(m_enCurrent);
        if (pageInfo != null)
            pageInfo.reset();

        m_ListData.clear();
        m_Adapter.notifyDataSetChanged();
    }

    public void show(AppSettings.Market market)
    {
        show(market, false);
    }

    /**
     * Registers for search events before anything else so no answer is missed. It hides a loading
     * panel left from an earlier use and sets the selector's visibility. The market switch then
     * clears the rows, and the dialog is shown with the keyboard opened on the field.
     */
    public void show(AppSettings.Market market, boolean bHideSelectMarket)
    {
        DataManager.getInstance().getQuoteManager().getEventBus().register(this);

        hideLoading();
        
        m_TvSelectMarket.setVisibility(bHideSelectMarket || AppSettings.isStockPro() ? View.GONE : View.VISIBLE);
        
        updateMartket(market);
        
        m_popup.show();
        
        ForexApplication.getInstance2().getMainActivity().showKeyboard(m_EdSearch);
    }

    /**
     * Same steps as show(market, false), except that the selector's visibility is left as the
     * constructor set it.
     */
    public void show()
    {
        DataManager.getInstance().getQuoteManager().getEventBus().register(this);
        
        hideLoading();
        
        // the active market: its quote connection is the open one the search goes out on
        updateMartket(ForexApplication.getInstance2().getConnectManager().getActiveQuoteKey().getMarket());
        
        m_popup.show();
        
        ForexApplication.getInstance2().getMainActivity().showKeyboard(m_EdSearch);
    }
    
    /**
     * Events may come from another thread, so all list and view work is posted to the current
     * activity's UI thread; the lock covers only that posting.
     */
    public synchronized void onEvent(FavoriteSymbolManager.SearchResultEvent pEvent)
    {
        final FavoriteSymbolManager.SearchResultEvent result = pEvent;
        
        BaseApplication.getInstance().getCurrentActivity().runOnUiThread(new Runnable() {
            
            @Override
            public void run()
            {
                if (result.mResult)
                {
                    // Example: a late answer for "EU" that arrives after the field became "eur"
                    // and searched again is ignored, but the loading panel is still hidden below.
                    if (result.mSearchCategory == m_enCurrent && m_query.toUpperCase(Locale.ENGLISH).equals(result.mSearchKeyword))
                    {
                        Pager pager = m_pageInfoCache.get(m_enCurrent);
                        if (pager == null)
                            return;
                        // Storing the current and total page lets hasMore decide whether scrolling
                        // to the end loads another page.
                        pager.setRange(result.cur_page, result.total_page);

                        // Rows are rebuilt from the whole gathered list, so a next page appears
                        // below earlier ones; items already gathered are skipped by contains.
                        m_ListData.clear();
                        for (FavoriteSymbolManager.SearchSymbolItem item : result.mSearchResultItems)
                        {
                            if (!m_SearchSymbols.contains(item))
                                m_SearchSymbols.add(item);
                        }
                        convertData(m_SearchSymbols, m_ListData);
                        m_Adapter.notifyDataSetChanged();
                    }
                }
                else
                {
                    // Any failure, even one for an outdated query, resets the current category's
                    // pager and empties the rows.
                    Pager pager = m_pageInfoCache.get(m_enCurrent);
                    if (pager != null)
                        pager.reset();
                    m_ListData.clear();
                    m_Adapter.notifyDataSetChanged();
                }
                hideLoading();
            }
        }); 
    }
    
    /**
     * Case-insensitive: FX gets the forex hint and label, FC or FT the futures ones, and any other
     * code the stock ones.
     */
    private void setMarketSearchHint(String marketType)
    {
        int hintResId = R.string.search_stock_symbol_hint;
        int marketResId = R.string.sys_stock;
        if (marketType.equalsIgnoreCase("FX"))
        {
            hintResId = R.string.search_forex_symbol_hint;
            marketResId = R.string.sys_forex;
        }
        else if (marketType.equalsIgnoreCase("FC") || marketType.equalsIgnoreCase("FT"))
        {
            hintResId = R.string.search_future_symbol_hint;
            marketResId = R.string.sys_futures;
        }

        m_EdSearch.setHint(hintResId);
        m_TvSelectMarket.setText(marketResId);
    }

    /**
     * Generic holder pairing a value with a public selection flag.
     */
    public class AddData<V>
    {
        public boolean m_IsSelect = false;

        private V m_Data;

        public AddData(V v)
        {
            m_Data = v;
        }

        public V getData()
        {
            return m_Data;
        }
    }

    public boolean isShowing()
    {
        return m_popup.isShowing();
    }

    /**
     * Only one listener is kept; it receives the tapped row just before the dialog dismisses
     * itself.
     */
    public void setOnSelectedListener(PopupQueryList.OnSelectedListener listener)
    {
        m_listener = listener;
    }
}
