/*
 * Shows one market's trading account as a header with cash, margin use, floating profit and a
 * paused-trading notice, a list of open positions per symbol, and a footer grid of menu buttons.
 * Data arrives as events from the order, quote, store and profile event buses, which resume
 * registers and pause unregisters. Handlers hand work to the main thread, where runnables edit the
 * LvData cells of rows in m_SortTable and then redraw single rows or the whole list. Each symbol
 * has a primary row keyed by its code and, while its secondary side is open, a second row keyed
 * with a "_sec" suffix. Quote subscriptions are added as rows are inserted and dropped as rows are
 * deleted or cleared.
 */
package com.gallerex.fragments;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.TextView;

import com.gallerex.analytics.Statistics;
import com.gallerex.app.BaseApplication;
import com.gallerex.common.AppDefine;
import com.gallerex.common.AppSettings;
import com.gallerex.common.CommonUtils;
import com.gallerex.common.SortedCache;
import com.gallerex.common.UpdateState;
import com.gallerex.control.ImageView.FDTImageView;
import com.gallerex.control.ListView.FDTListView;
import com.gallerex.control.ListView.FDTListView.ListViewNoDataCallBack;
import com.gallerex.control.ListView.LvData;
import com.gallerex.control.TextView.FDTTextView;
import com.gallerex.core.manager.data.DataManager;
import com.gallerex.core.manager.data.account.Account;
import com.gallerex.core.manager.data.order.BrokerLoginManager.BrokerBinding;
import com.gallerex.core.manager.data.order.OrderInfo;
import com.gallerex.core.manager.data.order.PositionManager.PositionChangeEvent;
import com.gallerex.core.manager.data.order.PositionManager.PositionSide;
import com.gallerex.core.manager.data.order.PositionManager.PositionUpdateType;
import com.gallerex.core.manager.data.order.TradeCenter;
import com.gallerex.core.manager.data.quote.MarketQuotes;
import com.gallerex.core.manager.data.quote.QuoteDataManager.QuoteUpdateData;
import com.gallerex.core.manager.data.quote.QuoteDataManager.SymbolReference;
import com.gallerex.core.manager.data.quote.QuoteSubscription;
import com.gallerex.core.manager.data.quote.QuoteSymbol;
import com.gallerex.core.manager.data.quote.QuoteSymbol.SymbolEvent;
import com.gallerex.core.manager.data.social.manager.BrokerManager;
import com.gallerex.fragments.Fragment_Me_Account.onMarketChange;
import com.gallerex.util.OrderHelper;
import com.gallerex.forex.ForexApplication;
import com.gallerex.forex.R;
import com.gallerex.popup.Popup_Choose_Vendor_Account;
import com.gallerex.web.manager.data.BrokerItem;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public class Fragment_Me_Account_Trader_Future extends BaseFragment implements OnClickListener, ListViewNoDataCallBack, onMarketChange {

    /**
     * Caches the header widgets looked up in initHeaderView, so the update methods can write to
     * them without repeated findViewById calls.
     */
    static class AccountHeaderView {
        FDTImageView m_IvVendorIcon;
        TextView m_TvVendorFakeLogin, m_TvAccount;
        View m_EmptyView, m_ChooseAccountView, m_lineShow;
        FDTTextView m_TvProfit, m_TvAvailableCash, m_TvMoneyOccupancy, m_TvAccountValue;
        ImageView m_IvArrow;
        TextView m_tv_vendor_trader;
        LinearLayout m_LlOrderRecorder, m_LlMoneySettle, m_LlTransferm;
    }

    /**
     * Posted by onEvent(Account.RefreshEvent) to the main handler; weak references keep a queued
     * task from holding the account or a closed fragment, and it does nothing once either has been
     * collected.
     */
    private static class AccountReportRunnable implements Runnable {
        WeakReference<Account> m_AccountReport;
        WeakReference<Fragment_Me_Account_Trader_Future> mFragmet;

        public AccountReportRunnable(Account account, Fragment_Me_Account_Trader_Future f) {
            m_AccountReport = new WeakReference<Account>(account);
            mFragmet = new WeakReference<Fragment_Me_Account_Trader_Future>(f);
        }

        @Override
        public void run() {
            Account account = m_AccountReport.get();
            Fragment_Me_Account_Trader_Future f = mFragmet.get();
            // onEvent checked the fragment's market; this compares against the current app market
            // when the task actually runs.
            if (account != null && f != null && account.getMarket() == AppSettings.Market.getAppMarket()) {
                f.updateCash(account);
                f.updatePL(account);
                f.updateVendorFakeLogin(account);
            }
        }
    }

    /**
     * Copies fresh quote field values into the cells of a symbol's primary and "_sec" rows, then
     * refreshes that symbol's position columns; the fragment is held weakly, the symbol and field
     * set strongly.
     */
    private static class QuoteRunnable implements Runnable {
        QuoteSymbol m_Symbol;
        Set<Integer> m_FieldIDs;
        WeakReference<Fragment_Me_Account_Trader_Future> mFragment;

        public QuoteRunnable(QuoteSymbol s, Set<Integer> l, Fragment_Me_Account_Trader_Future F) {
            m_Symbol = s;
            m_FieldIDs = l;
            mFragment = new WeakReference<Fragment_Me_Account_Trader_Future>(F);
        }

        /**
         * Writes each changed field into the row's cell with the same key; keys the row has no
         * cell for are skipped. Text color is overwritten only when the symbol supplies one,
         * background color every time.
         */
        private void update(HashMap<Integer, LvData> row) {
            if (row == null) {
                return;
            }
            LvData data;
            for (Integer key : m_FieldIDs) {
                data = row.get(key);
                if (data != null) {
                    data.m_FDT_TV_text = m_Symbol.getFieldValue(key);
                    if (m_Symbol.getColorFor(key) != null)
                        data.m_FDT_TV_text_color = m_Symbol.getColorFor(key).getColor();
                    data.m_FDT_TV_Bgcolor = m_Symbol.getBgColorFor(key).getColor();
                }
            }
        }

        @Override
        public void run() {
            Fragment_Me_Account_Trader_Future f = mFragment.get();
            if (f == null) {
                return;
            }
            String symbolCode = m_Symbol.getSymbolCode();
            HashMap<Integer, LvData> table = f.getSortTable().get(symbolCode);
            update(table);
            // The secondary row carries the same quote columns, so it is updated too; get returns
            // null when there is no such row and update ignores null.
            table = f.getSortTable().get(getSecondPositionKey(symbolCode));
            update(table);
            // The quote text changes become visible through the updateRow calls made inside
            // updateSymbolPosition.
            f.updateSymbolPosition(m_Symbol);
        }
    }

    /**
     * Applies a batched UpdateState from an Account.QuoteEvent on the UI thread; as an inner class
     * it reaches the table and list view directly.
     */
    private class PositionRunnable implements Runnable {
        UpdateState<QuoteSymbol> m_status;

        public PositionRunnable(UpdateState<QuoteSymbol> status) {
            m_status = status;
        }

        @Override
        public void run() {
            switch (m_status.updateMode) {
            // REFRESH rebuilds the whole table from this market's account; a null account leaves
            // the current rows untouched.
            case REFRESH:
                Account account = ForexApplication.getInstance2().getDataManager().getOrderManager().getAccountOf(m_market);
                if (account != null) {
                    clearAllPosition();
                    initPosition(account);
                    sort();
                }
                break;
            // INSERT has no break and falls into UPDATE, so a newly inserted row gets its position
            // columns filled in the same pass.
            case INSERT:
                insertSymbolPosition(m_status.data);
            case UPDATE:
                updateSymbolPosition(m_status.data);
                break;
            // Deleting changes the row count, so the whole list is refreshed instead of single
            // rows.
            case DELETE:
                deleteSymbolPosition(m_status.data);
                m_FDTListView.notifyDataSetChanged();
                break;
            case CLEAR:
                clearAllPosition();
                m_FDTListView.notifyDataSetChanged();
                break;
            default:
                break;
            }
        }
    }

    /**
     * Pull-to-refresh wrapper; the scroll listener in initView enables it only while the list sits
     * at its very top.
     */
    private SwipeRefreshLayout m_RefreshLayout;
    /**
     * Negative keys for cells computed here, kept in the same row map as quote field keys such as
     * 31 that QuoteRunnable fills from the symbol.
     */
    private static final int SYMBLO_ID_FIELD_ID = -1000;
    private static final int SYMBLO_NAME_FIELD_ID = -1111;
    private static final int OPEN_URLZ_PL_FIELD_ID = -8888;
    private static final int URLZ_PL_FIELD_ID = -8887;
    private static final int SYMBOL_POSITION_CAN_USE = -9998;
    private static final int SYMBOL_CODE_FIELD_ID = -1234;
    private static final int POSITION_FIELD_ID = -9999;
    private static final int MARGIN_FIELD_ID = -2222;
    private static final int AVGPRICE_FIELD_ID = -7777;
    /**
     * Market shown here, set to FC in onCreate and used for account lookups and for filtering
     * refresh events.
     */
    private MarketQuotes m_market;
    private AccountHeaderView m_Header;
    private ArrayList<Integer> m_ListAccountKeyCodes;
    /**
     * Passed to every subscribeQuotes call here, so adds and removals go through the same
     * subscription object.
     */
    protected QuoteSubscription m_SubscribeQuoteObject;
    /**
     * Orders rows by the display-code cell, ascending; null rows or null texts compare as equal.
     */
    private Comparator<HashMap<Integer, LvData>> m_SortNormal;
    /**
     * Rows of the position list, keyed by symbol code for the primary side and code plus "_sec"
     * for the secondary side. The list view shows this table directly (setAllData), so table index
     * equals list position minus one for the header.
     */
    private SortedCache<String, HashMap<Integer, LvData>> m_SortTable;
    protected FDTListView m_FDTListView;
    /**
     * Bound to the main looper in onCreate; its pending posts are dropped in onDestroyView.
     */
    private Handler m_handler;

    /**
     * Number of menu buttons per footer row.
     */
    private int menu_num = 4;

    /**
     * The three menu arrays run in parallel by index (icon, label, view id), and their shared
     * length of five sets how many buttons the footer gets; the first and last entries share icon
     * and label but carry different ids.
     */
    private int[] menuResId = { R.drawable.order_commission_icon, R.drawable.transfer_records_icon, R.drawable.bank_transfer_icon,
            R.drawable.fast_line_icon, R.drawable.order_commission_icon };
    private int[] menuStringId = { R.string.live_account_order_record, R.string.live_account_money_and_settle, R.string.live_account_bank_transfer,
            R.string.live_account_short_trade, R.string.live_account_order_record };
    private int[] menuIds = { R.id.ll_order_record, R.id.ll_money_settle, R.id.ll_bank_transfer, R.id.ll_short_trade, R.id.ll_account_detail };

    /**
     * Holds the container and label of one inflated menu item.
     */
    public static class ViewHolder {
        public LinearLayout llayout_account_menu_item;
        public TextView tv_account_menu_item;

        public ViewHolder(View view) {
            llayout_account_menu_item = (LinearLayout) view.findViewById(R.id.llayout_account_menu_item);
            tv_account_menu_item = (TextView) view.findViewById(R.id.tv_account_menu_item);
        }
    }

    /**
     * Unsubscribing must come first, since unSubscribeAllSymbol reads the codes from the table's
     * keys before it is cleared.
     */
    private void clearAllPosition() {
        unSubscribeAllSymbol();
        if (m_SortTable != null) {
            unRegisterAllSymbolPosition();
            m_SortTable.clear();
        }
    }

    /**
     * Passes the code in the second list of subscribeQuotes, the slot unSubscribeAllSymbol also
     * uses for removal, then drops both rows; redrawing is left to the caller.
     */
    private void deleteSymbolPosition(QuoteSymbol symbol) {
        String symbolCode = symbol.getSymbolCode();
        ArrayList<String> listSymblo = new ArrayList<String>();
        listSymblo.add(symbolCode);
        ForexApplication.getInstance2().getDataManager().getQuoteManager().subscribeQuotes(null, listSymblo, this.m_SubscribeQuoteObject);
        m_SortTable.remove(symbolCode);
        m_SortTable.remove(getSecondPositionKey(symbolCode));
    }

    /**
     * Converts dp to pixels with the display density and truncates; 75 dp at density 2.0 gives
     * 150.
     */
    public static int dpToPx(int dp, Context context) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    /**
     * Builds a fresh row holding every cell key that updatePositionColumns and QuoteRunnable read,
     * so rows made here never lack a cell they look up. Only name, display code, symbol code and
     * field 31 get text now; the rest stay empty until updatePositionColumns fills them. The name
     * cell gets a fixed text color.
     */
    private HashMap<Integer, LvData> getPositionColumns(QuoteSymbol symbol) {
        HashMap<Integer, LvData> row = new HashMap<Integer, LvData>();
        LvData data = new LvData();
        data.m_FDT_TV_text = symbol.getName();
        data.m_FDT_TV_text_color = 0xFF1E1E1E;
        row.put(SYMBLO_NAME_FIELD_ID, data);
        data = new LvData();
        data.m_FDT_TV_text = symbol.getDisplayCode();
        row.put(SYMBLO_ID_FIELD_ID, data);
        data = new LvData();
        row.put(MARGIN_FIELD_ID, data);
        data = new LvData();
        data.m_FDT_TV_text = symbol.getSymbolCode();
        row.put(SYMBOL_CODE_FIELD_ID, data);
        data = new LvData();
        data.m_FDT_TV_text = symbol.getFieldValue(31);
        row.put(31, data);
        data = new LvData();
        row.put(AVGPRICE_FIELD_ID, data);// AVGPrice
        row.put(POSITION_FIELD_ID, new LvData());// position
        row.put(OPEN_URLZ_PL_FIELD_ID, new LvData());// open_urlz_pl
        row.put(SYMBOL_POSITION_CAN_USE, new LvData());
        row.put(URLZ_PL_FIELD_ID, new LvData());
        return row;
    }

    /**
     * Key of the secondary-side row, e.g. "ABC" becomes "ABC_sec".
     */
    private static String getSecondPositionKey(String key) {
        return key + "_sec";
    }

    /**
     * Inverse of getSecondPositionKey: strips the four-character "_sec" suffix, so "ABC_sec" gives
     * "ABC"; other keys and null come back unchanged.
     */
    private static String getSymbolCode(String posKey) {
        if (posKey != null && posKey.endsWith("_sec")) {
            return posKey.substring(0, posKey.length() - 4);
        }
        return posKey;
    }

    /**
     * Looks up the header widgets once; the trader label is made visible only in trader mode and
     * otherwise keeps its layout default, and taps on the account chooser go to onClick.
     */
    private View initHeaderView(View header) {
        m_Header = new AccountHeaderView();
        m_Header.m_lineShow = header.findViewById(R.id.line_show_pop);
        m_Header.m_ChooseAccountView = header.findViewById(R.id.rl_vendor_manager);
        m_Header.m_TvAccountValue = (FDTTextView) header.findViewById(R.id.tv_account_value);
        m_Header.m_TvAvailableCash = (FDTTextView) header.findViewById(R.id.tv_available_cash);
        m_Header.m_TvMoneyOccupancy = (FDTTextView) header.findViewById(R.id.tv_money_occupancy);
        m_Header.m_TvProfit = (FDTTextView) header.findViewById(R.id.tv_profit);
        m_Header.m_TvAccount = (TextView) header.findViewById(R.id.tv_vendor_name_account);
        m_Header.m_EmptyView = header.findViewById(R.id.ll_empty_view);
        m_Header.m_TvVendorFakeLogin = (TextView) header.findViewById(R.id.tv_vendor_fake_login_msg);
        m_Header.m_IvVendorIcon = (FDTImageView) header.findViewById(R.id.iv_vendor_logo);
        m_Header.m_IvArrow = (ImageView) header.findViewById(R.id.iv_item_arrow);
        m_Header.m_tv_vendor_trader = (TextView) header.findViewById(R.id.tv_vendor_trader);

        if (DataManager.getInstance().getStore().isTraderMode()) {
            m_Header.m_tv_vendor_trader.setVisibility(View.VISIBLE);
        }

        m_Header.m_ChooseAccountView.setOnClickListener(this);

        return header;
    }

    /**
     * Places the menu buttons in rows of menu_num inside the list footer, starting a new
     * horizontal row at each index that is a multiple of menu_num. Each button has weight 1 and a
     * 75 dp height, so a row splits its width evenly; with five entries, indices 0 to 3 fill row
     * one and index 4 starts row two.
     */
    private void initMenuView(LayoutInflater inflater, FDTListView listview) {
        // init Footer.
        LinearLayout llayoutAccountMenuArea = (LinearLayout) listview.getFooterView();
        // Clearing first keeps a repeated onCreateView from stacking a second set of buttons.
        llayoutAccountMenuArea.removeAllViews();

        // Replaced at i == 0, since 0 % menu_num is 0, so this first layout is never added itself.
        LinearLayout llAccountArea = new LinearLayout(getActivity());
        LinearLayout.LayoutParams areaParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, dpToPx(75, getActivity()));
        params.weight = 1.0f;
        for (int i = 0; i < menuStringId.length; i++) {
            LinearLayout llayoutAccountMenu = (LinearLayout) inflater.inflate(R.layout.layout_account_menu_item, null, false);
            if (i % menu_num == 0) {
                llAccountArea = new LinearLayout(getActivity());
                llayoutAccountMenuArea.addView(llAccountArea, areaParams);
            }
            ViewHolder holder = new ViewHolder(llayoutAccountMenu);
            holder.tv_account_menu_item.setVisibility(View.VISIBLE);
            holder.tv_account_menu_item.setText(menuStringId[i]);
            holder.llayout_account_menu_item.setId(menuIds[i]);
            holder.llayout_account_menu_item.setOnClickListener(this);
            Drawable drawable = getResources().getDrawable(menuResId[i]);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            holder.tv_account_menu_item.setCompoundDrawables(null, drawable, null, null);
            llAccountArea.addView(llayoutAccountMenu, params);

            // After the last real button the final row is padded with blank items so its buttons
            // keep the width of a full row: last index 4, 4 % 4 is 0, so 4 - 1 - 0 = 3 blanks. The
            // blanks get no id and no click listener.
            if (i == menuStringId.length - 1) {// 补位
                for (int j = 0; j < menu_num - 1 - (i % 4); j++) {
                    LinearLayout llayoutAccountMenuTmp = (LinearLayout) inflater.inflate(R.layout.layout_account_menu_item, null, false);
                    ViewHolder tmpHolder = new ViewHolder(llayoutAccountMenuTmp);
                    llAccountArea.addView(llayoutAccountMenuTmp, params);
                }
            }
        }
    }

    /**
     * Walks the account's subscribed quotes from last to first, inserting a row for each that
     * passes the checks in insertSymbolPosition and then filling its columns, which may also add a
     * "_sec" row.
     */
    private void initPosition(Account account) {
        if (account != null) {
            SortedCache<String, QuoteSymbol> position = account.getSubscribedQuotes();
            if (position != null && position.size() > 0) {
                for (int i = position.size() - 1; i >= 0; i--) {
                    QuoteSymbol symbol = position.getAt(i);
                    insertSymbolPosition(symbol);
                    updateSymbolPosition(symbol);
                }
            }
        }
    }

    /**
     * Wires the refresh gesture, list header and footer, data and click handling; it runs after
     * onCreate, which must already have created m_SortTable for setAllData.
     */
    private void initView(LayoutInflater inflater, View v) {
        m_RefreshLayout = (SwipeRefreshLayout) v.findViewById(R.id.swipe_refresh_layout);
        m_RefreshLayout.setColorSchemeResources(R.color.live_account_backgroud);
        m_RefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh always targets the "FC" market, and the spinner is hidden at once
                // instead of waiting for the result.
                DataManager.getInstance().getOrderManager().refreshAccountsFor(MarketQuotes.getInstance("FC"), true);
                m_RefreshLayout.setRefreshing(false);
            }
        });
        m_FDTListView = (FDTListView) v.findViewById(R.id.lv_user_position);
        initHeaderView(m_FDTListView.setHeaderView(R.layout.layout_header_live_account));
        initMenuView(inflater, m_FDTListView);
        m_FDTListView.setCallback(this);
        m_FDTListView.setAllData(m_SortTable);
        final ListView pListView = m_FDTListView.getListView();

        // Keeps the latest scroll numbers so that, when scrolling stops, pull-to-refresh is
        // enabled only if the first item is visible with its top at 0; with no children top is -1,
        // which keeps refresh disabled.
        m_FDTListView.getListView().setOnScrollListener(new OnScrollListener() {
            private int nfirst = 0;
            private int nvisibleCount = 0;
            private int ntotalCount = 0;

            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                this.nfirst = firstVisibleItem;
                this.nvisibleCount = visibleItemCount;
                this.ntotalCount = totalItemCount;
            }

            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
                    // only allow pull-to-refresh when the list is at the top
                    View firstChildView = pListView.getChildAt(0);
                    int top = (firstChildView == null) ? -1 : firstChildView.getTop();
                    View lastChildView = pListView.getChildAt(nvisibleCount - 1);
                    int bottom = (lastChildView == null) ? 0 : lastChildView.getBottom();
                    if (nfirst == 0 && top == 0) {
                        m_RefreshLayout.setEnabled(true);
                    } else {
                        m_RefreshLayout.setEnabled(false);
                    }
                }
            }
        });

        m_FDTListView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
                // Position 0 is the list header, so the table index is position minus one.
                if (position == 0) {// header
                    return;
                }
                // A tap on a "_sec" row opens the same symbol as its primary row.
                String strSymbolID = getSymbolCode(m_SortTable.keyAt(position - 1));
                if (strSymbolID != null) {
                    // Collects each symbol code once, in current table order, for the detail view;
                    // a symbol with both rows contributes one entry.
                    ArrayList<String> listSymblo = new ArrayList<String>();
                    for (int i = 0, nCount = m_SortTable.size(); i < nCount; i++) {
                        String symblo = m_SortTable.keyAt(i);
                        symblo = getSymbolCode(symblo);
                        if (!listSymblo.contains(symblo)) {
                            listSymblo.add(symblo);
                        }
                    }
                    Bundle args = new Bundle();
                    args.putString("symbolid", strSymbolID);
                    args.putStringArrayList("Symbol Code Array", listSymblo);
                    BaseApplication.getInstance().getNetworkManager().showView(80005, args, false);
                    Statistics.logEvent("ViewDetail", "Account_Position", strSymbolID);
                }
            }
        });

    }

    /**
     * Adds a primary row only when the primary side has open quantity, the display code, name and
     * code are all present and the fragment is attached, then sorts and subscribes that symbol.
     * The empty-view check at the end runs even when nothing was added or the symbol is null.
     */
    private void insertSymbolPosition(QuoteSymbol symbol) {
        if (symbol != null) {
            String strName = symbol.getDisplayCode();
            String strSymbolName = symbol.getName();
            String symbolCode = symbol.getSymbolCode();
            if (symbol.getUpdater().getPrimarySide().hasOpenQuantity() && strName != null && strSymbolName != null && symbolCode != null && getActivity() != null) {
                ArrayList<String> listSymblo = new ArrayList<String>();
                listSymblo.add(symbolCode);
                m_SortTable.put(symbolCode, getPositionColumns(symbol));
                // Same set, sort, clear pattern as sort(), but with no redraw and no scroll to the
                // top.
                m_SortTable.setComparator(m_SortNormal);// pre-sort by the symbol id
                m_SortTable.sort();
                m_SortTable.setComparator(null);
                ForexApplication.getInstance2().getDataManager().getQuoteManager().subscribeQuotes(listSymblo, null, this.m_SubscribeQuoteObject);
            }
        }
        notifyDataChangeCallBack(m_SortTable.size());
    }

    /**
     * True only when this market's account exists and its trading is paused; onClick skips the
     * menu actions then.
     */
    private boolean isFakeLogin() {
        Account account = ForexApplication.getInstance2().getDataManager().getOrderManager().getAccountOf(m_market);
        return account != null && account.isTradingPaused();
    }

    /**
     * reload the whole position
     */
    private void reload() {
        Account account = ForexApplication.getInstance2().getDataManager().getOrderManager().getAccountOf(m_market);

        // With no account the header values reset to "0" and the rows stay as they are; otherwise
        // the header is refreshed and the rows are cleared, rebuilt and sorted.
        if (account == null) {
            m_Header.m_TvAccountValue.setFDTText("0");
            m_Header.m_TvProfit.setFDTText("0");
            m_Header.m_TvAvailableCash.setFDTText("0");
            m_Header.m_TvMoneyOccupancy.setFDTText("0");
        } else {
            updateCash(account);
            updatePL(account);
            updateVendorFakeLogin(account);
            clearAllPosition();
            if (account != null) {
                SortedCache<String, QuoteSymbol> position = account.getSubscribedQuotes();
                if (position != null && position.size() > 0) {
                    for (int i = position.size() - 1; i >= 0; i--) {
                        QuoteSymbol symbol = position.getAt(i);
                        if (symbol != null) {
                            // These QuoteRunnable tasks are only posted; when reload runs on the
                            // main thread they execute after initPosition has rebuilt the rows, so
                            // they find cells to fill.
                            updateQuote(symbol, symbol.getFieldKeys());
                        }
                    }
                }
            }
            initPosition(account);
            sort();
        }
    }

    /**
     * Registers on the four event buses before reloading; pause unregisters from the same four.
     */
    private void resume() {
        ForexApplication.getInstance2().getSocialManager().getProfileManager().getEventBus().register(this);
        ForexApplication.getInstance2().getDataManager().getOrderManager().getEventBus().register(this);
        ForexApplication.getInstance2().getDataManager().getStore().getEventBus().register(this);
        ForexApplication.getInstance2().getDataManager().getQuoteManager().getEventBus().register(this);
        reload();
        BaseApplication.getInstance().trackScreen(this);
    }

    /**
     * Sorts by display code, clears the comparator as the inline note requires, redraws the whole
     * list and scrolls to the top, so each reorder resets the user's scroll position.
     */
    private void sort() {
        m_SortTable.setComparator(m_SortNormal);
        m_SortTable.sort();
        // important, make the table un-ordered.
        m_SortTable.setComparator(null);
        m_FDTListView.notifyDataSetChanged();
        m_FDTListView.setSelection(0);
    }

    private void unRegisterAllSymbolPosition() {

    }

    /**
     * Collects one code per row, so a symbol with a "_sec" row is listed twice for removal; the
     * call is skipped when the table is empty.
     */
    private void unSubscribeAllSymbol() {
        if (m_SortTable != null) {
            ArrayList<String> symbols = new ArrayList<String>();
            for (int i = 0; i < m_SortTable.size(); i++) {
                symbols.add(getSymbolCode(m_SortTable.keyAt(i)));
            }
            if (symbols.size() > 0) {
                ForexApplication.getInstance2().getDataManager().getQuoteManager().subscribeQuotes(null, symbols, this.m_SubscribeQuoteObject);
            }
        }
    }

    /**
     * Occupancy is formatPercent(total - available, total) computed by parsing the formatted
     * strings back with Double.valueOf: total "1000" and available "750" pass 250 and 1000. A
     * formatted value that is not a plain number makes Double.valueOf throw NumberFormatException.
     */
    private void updateCash(Account account) {
        if (account != null) {
            m_Header.m_TvAccountValue.setFDTText(account.getFormattedTotalCash());
            m_Header.m_TvAvailableCash.setFDTText(account.getFormattedAvailable());
            m_Header.m_TvMoneyOccupancy.setText(CommonUtils.formatPercent(Double.valueOf(account.getFormattedTotalCash()) - Double.valueOf(account.getFormattedAvailable()), Double.valueOf(account.getFormattedTotalCash())));
        }
    }

    /**
     * Colors the profit text by the sign of the floating P/L, sets it, and rewrites the account
     * value as updateCash does; nothing happens while detached.
     */
    private void updatePL(Account account) {
        if (account != null && getActivity() != null) {

            int colorId = CommonUtils.getPriceColorKey(account.getFloatingPL());

            m_Header.m_TvProfit.setTextColor(colorId);
            m_Header.m_TvProfit.setFDTText(account.getFormattedFloatingPL());
            m_Header.m_TvAccountValue.setFDTText(account.getFormattedTotalCash());
        }
    }

    /**
     * Fills one row's position cells from one side; a side with no open quantity changes nothing,
     * so earlier values stay. Sell quantities get a leading "-", and available quantity only when
     * above zero, so zero shows "0": sell quantity "3" with 2 available gives "-3" and "-2", each
     * followed by the position unit.
     */
    private void updatePositionColumns(HashMap<Integer, LvData> columns, PositionSide side) {
        if (columns != null) {
            if (side.hasOpenQuantity()) {
                int sideColor = side.getSide().getColorFromPositionBSSide();
                LvData openpositionData = columns.get(POSITION_FIELD_ID);
                LvData openurlz_pl = columns.get(OPEN_URLZ_PL_FIELD_ID);
                LvData avgprice = columns.get(AVGPRICE_FIELD_ID);
                LvData symbolAvailablePosition = columns.get(SYMBOL_POSITION_CAN_USE);
                LvData urlz_pl = columns.get(URLZ_PL_FIELD_ID);
                LvData margin = columns.get(MARGIN_FIELD_ID);

                if (side.getSide() == OrderInfo.OrderSide.BUY) {
                    openpositionData.m_FDT_TV_text = side.getQuantityText();
                    symbolAvailablePosition.m_FDT_TV_text = side.getAvailableQuantity() + "";
                } else {
                    openpositionData.m_FDT_TV_text = "-" + side.getQuantityText();
                    if (side.getAvailableQuantity() > 0) {
                        symbolAvailablePosition.m_FDT_TV_text = "-" + side.getAvailableQuantity();
                    } else {
                        symbolAvailablePosition.m_FDT_TV_text = side.getAvailableQuantity() + "";
                    }
                }

                openpositionData.m_FDT_TV_text += side.getQuote().getMarketUnit().getOrder().getPositionUnit();
                symbolAvailablePosition.m_FDT_TV_text += side.getQuote().getMarketUnit().getOrder().getPositionUnit();

                openpositionData.m_FDT_TV_text_color = sideColor;
                symbolAvailablePosition.m_FDT_TV_text_color = sideColor;

                // Open P/L, average price and field 31 all take the floating P/L color; realized
                // P/L gets its own color from the profit.
                int plColor = CommonUtils.getPriceColor(side.getFloating());// pl
                openurlz_pl.m_FDT_TV_text = side.getFloatingText();
                openurlz_pl.m_FDT_TV_text_color = plColor;
                urlz_pl.m_FDT_TV_text = side.getProfitText();
                urlz_pl.m_FDT_TV_text_color = CommonUtils.getPriceColor(side.getProfit());

                avgprice.m_FDT_TV_text = side.getOpenPriceText();
                avgprice.m_FDT_TV_text_color = plColor;
                // Cell 31 is created by getPositionColumns, so it exists on every row built there.
                columns.get(31).m_FDT_TV_text_color = plColor;

                margin.m_FDT_TV_text = String.valueOf(side.getMarginText());
                margin.m_FDT_TV_text_color = 0xff808080;
            }
        }
    }

    /**
     * Ignored when symbol or fields are null or the fragment is detached; otherwise QuoteRunnable
     * runs on the main looper regardless of the calling thread.
     */
    private void updateQuote(QuoteSymbol symbol, Set<Integer> fields) {
        if (symbol != null && fields != null && getActivity() != null) {
            m_handler.post(new QuoteRunnable(symbol, fields, this));
        }
    }

    /**
     * Acts only for symbols that already have a primary row. It creates the "_sec" row when the
     * secondary side opens and removes it when it closes, then fills both rows and redraws each by
     * its current index.
     */
    private void updateSymbolPosition(QuoteSymbol symbol) {
        if (getActivity() != null && symbol != null) {
            String symbolCode = symbol.getSymbolCode();
            HashMap<Integer, LvData> row = m_SortTable.get(symbolCode);
            if (row != null) {
                PositionSide primary = symbol.getUpdater().getPrimarySide();
                PositionSide secondary = symbol.getUpdater().getSecondarySide();
                String secKey = getSecondPositionKey(symbolCode);
                HashMap<Integer, LvData> rowSecondary = m_SortTable.get(secKey);

                if (secondary.hasOpenQuantity()) {
                    if (rowSecondary == null) {
                        rowSecondary = getPositionColumns(symbol);
                        // Put while the comparator is null, so the new row stays wherever put
                        // places it until the next sort().
                        m_SortTable.put(secKey, rowSecondary);
                    }
                } else if (rowSecondary != null) {
                    rowSecondary = null;
                    m_SortTable.remove(secKey);
                    // Removal shifts the indices of later rows, so the whole list is refreshed.
                    m_FDTListView.notifyDataSetChanged();// can not use
                                                         // UpdateRow here.
                }

                updatePositionColumns(row, primary);
                m_FDTListView.updateRow(m_SortTable.indexOf(symbolCode));

                if (rowSecondary != null) {
                    updatePositionColumns(rowSecondary, secondary);
                    m_FDTListView.updateRow(m_SortTable.indexOf(secKey));
                }
            }
        }
    }

    /**
     * Shows the freeze reason only while trading is paused, setting text only when it differs from
     * what is shown; otherwise hidden, and a null account changes nothing.
     */
    private void updateVendorFakeLogin(Account account) {
        if (account != null) {
            if (account.isTradingPaused()) {
                m_Header.m_TvVendorFakeLogin.setVisibility(View.VISIBLE);
                if (!m_Header.m_TvVendorFakeLogin.getText().toString().equals(account.getFreezeReason())) {
                    m_Header.m_TvVendorFakeLogin.setText(account.getFreezeReason());
                }
            } else {
                m_Header.m_TvVendorFakeLogin.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Loads the current vendor binding, which onClick also hands to the popup; the icon and
     * account label change only when a broker with a matching id is found.
     */
    private void updateVendorInfo() {
        mVendorInfo = OrderHelper.loadCurrentVendor();
        if (mVendorInfo != null) {
            BrokerItem item = BrokerManager.findBroker(mVendorInfo.brokerId);
            if (item != null) {
                m_Header.m_IvVendorIcon.setImageUrl(item.getIcon(), ForexApplication.dpToPx(20));
                m_Header.m_TvAccount.setText(getResources().getString(R.string.vendor_account_name, item.getBrokername(), mVendorInfo.account));
            }
        }
    }

    /**
     * Lets the static QuoteRunnable reach the rows through its weak fragment reference.
     */
    public SortedCache<String, HashMap<Integer, LvData>> getSortTable() {
        return m_SortTable;
    }

    @Override
    public void loginOK() {
        // Skipped until the view exists, since reload writes to the header widgets.
        if (getView() != null) {
            reload();
        }
    }

    @Override
    public void notifyDataChangeCallBack(int size) {
        // The empty placeholder in the header shows exactly when the table has no rows.
        if (size == 0) {
            m_Header.m_EmptyView.setVisibility(View.VISIBLE);
        } else {
            m_Header.m_EmptyView.setVisibility(View.GONE);
        }
    }

    /**
     * Dispatches on view id. Each of the four menu actions is ignored while trading is paused; the
     * account chooser popup is built once, lazily, and reused, with its arrow pointing up while
     * shown and back down on dismiss.
     */
    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.ll_order_record) {
            boolean isFakeLogin = isFakeLogin();
            if (!isFakeLogin) {
                Bundle args = new Bundle();
                args.putString("show_type", "order");
                BaseApplication.getInstance().getNetworkManager().showView(99970, args, false);
                BaseApplication.getInstance().trackObjectEvent(this, "Account", "Click", "TradeLog");
            }

        } else if (i == R.id.ll_money_settle) {
            boolean isFakeLogin = isFakeLogin();
            if (!isFakeLogin) {
                BaseApplication.getInstance().getNetworkManager().showView(87211, null, false);
                BaseApplication.getInstance().trackObjectEvent(this, "Account", "Click", "Balance");
            }

        } else if (i == R.id.ll_bank_transfer) {
            boolean isFakeLogin = isFakeLogin();
            if (!isFakeLogin) {
                BaseApplication.getInstance().getNetworkManager().showView(87111, null, false);
                BaseApplication.getInstance().trackObjectEvent(this, "Account", "Click", "Transfer");
            }
        } else if (i == R.id.ll_short_trade) {
            boolean isFakeLogin = isFakeLogin();
            if (!isFakeLogin) {
                BaseApplication.getInstance().openQuickTradeInfo();
            }
        } else if (i == R.id.rl_vendor_manager) {
            if (mPopup == null) {
                mPopup = new Popup_Choose_Vendor_Account(getActivity());
                mPopup.setOnVendorSelected(new Popup_Choose_Vendor_Account.OnVendorSelected() {

                    @Override
                    public void onVendorSelected(BrokerBinding info) {
                        // Choosing a vendor refreshes the header's icon and account label.
                        updateVendorInfo();
                    }
                });
                mPopup.setOnDismissListener(new Popup_Choose_Vendor_Account.onDissmissListener() {

                    @Override
                    public void onDismiss() {
                        m_Header.m_IvArrow.setImageResource(R.drawable.more_brokerage_choose_arrow);
                    }
                });
            }
            m_Header.m_IvArrow.setImageResource(R.drawable.more_brokerage_choose_arrow_up);
            mPopup.show(m_Header.m_lineShow, mVendorInfo);

        }
    }

    /**
     * Sets up state that initView and the event handlers use: the main handler, the FC market, the
     * subscription at the quote level active at creation, the row table and the display-code
     * comparator.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        isAlone = true;
        m_handler = new Handler(Looper.getMainLooper());
        super.onCreate(savedInstanceState);
        m_market = MarketQuotes.getInstance(AppSettings.Market.FC.name());
        m_SubscribeQuoteObject = new QuoteSubscription(AppDefine.SubscribeQuoteType.ORDER).setLevel(ForexApplication.getInstance2().getConnectManager().getActiveQuoteKey());
        m_SortTable = new SortedCache<String, HashMap<Integer, LvData>>();
        m_SortNormal = new Comparator<HashMap<Integer, LvData>>() {
            @Override
            public int compare(HashMap<Integer, LvData> lhs, HashMap<Integer, LvData> rhs) {
                int nRet = 0;
                if (lhs == null || rhs == null) {
                    return nRet;
                }
                String strLeft = lhs.get(SYMBLO_ID_FIELD_ID).m_FDT_TV_text;
                String strRight = rhs.get(SYMBLO_ID_FIELD_ID).m_FDT_TV_text;
                if (strLeft != null && strRight != null) {
                    nRet = strLeft.compareTo(strRight);
                }
                return nRet;
            }
        };
        m_ListAccountKeyCodes = new ArrayList<Integer>();
        m_ListAccountKeyCodes.add(31);
        m_ListAccountKeyCodes.add(20004);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_me_account_live_future, null, false);
        initView(inflater, v);
        return v;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (m_FDTListView != null) {
            // Detaches this fragment as the list's no-data callback.
            m_FDTListView.setCallback((ListViewNoDataCallBack) null);
        }
    }

    @Override
    public void onDestroyView() {
        // Drops pending quote and account tasks before the view goes away, since they write to the
        // header and list.
        m_handler.removeCallbacksAndMessages(null);
        super.onDestroyView();
    }

    // handle the status update.
    public void onEvent(Account.RefreshEvent status) {
        // Only events for this fragment's market are handled, and the header update is posted to
        // the main handler.
        if (m_Header.m_TvAccountValue != null && status.account.getMarket() == m_market.getMarket()) {
            m_handler.post(new AccountReportRunnable(status.account, this));
        }
    }

    // handle a complete account quote update.
    public void onEvent(Account.QuoteEvent event) {
        // Hands the batched update to PositionRunnable on the UI thread; ignored while detached.
        Activity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(new PositionRunnable(event.update));
        }
    }

    // handle position update.
    public void onEvent(final PositionChangeEvent pEvent) {
        // Price-only updates are skipped here. Other events refresh the symbol's rows; a row is
        // inserted only for a changed FC-market symbol that can close, and changed events also
        // re-sort, scrolling to the top.
        if (pEvent.updateType != PositionUpdateType.PRICE_UPDATE) {
            Activity activity = getActivity();
            if (activity != null) {
                activity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {

                        QuoteSymbol quote = pEvent.quote;
                        if (pEvent.changed && (quote.getProvider().getMarket() == AppSettings.Market.FC) && quote.getUpdater().canClose()) {
                            insertSymbolPosition(quote);
                        }

                        updateSymbolPosition(quote);

                        if (pEvent.changed) {// for new order, new position, re-order.
                            sort();
                        }
                    }
                });
            }
        }
    }

    public void onEvent(TradeCenter.AccountChangeEvent event) {
        // Any account change for the app market rebuilds everything on the UI thread.
        if (event.market.getMarket() == AppSettings.Market.getAppMarket()) {
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    reload();
                }
            });
        }
    }

    // Handle the quote update event.For each specified symbol.
    public void onEvent(QuoteUpdateData event) {
        // Null or empty field sets, and symbols from other markets, are ignored.
        if (event.fields != null && event.fields.size() != 0) {
            if (event.symbol.getProvider().getMarket() == AppSettings.Market.getAppMarket()) {
                updateQuote(event.symbol, event.fields);
            }
        }
    }

    public void onEvent(SymbolReference evt) {
        if (evt.symbol.getProvider().getMarket() == AppSettings.Market.getAppMarket()) {
            // Refreshes only field 31 for that symbol.
            updateQuote(evt.symbol, new HashSet<Integer>(Collections.singletonList(31)));
        }
    }

    public void onEventMainThread(SymbolEvent event) {
        // Unlike the other handlers it posts nothing, relying on the main-thread delivery that the
        // onEventMainThread name requests from the event bus. Only the primary row's name cell is
        // updated, and only when the name changed.
        String symbolName = event.symbol.getSymbolCode();
        HashMap<Integer, LvData> item = m_SortTable.get(symbolName);
        if (item != null) {
            LvData data = item.get(SYMBLO_NAME_FIELD_ID);
            if (data != null && !data.m_FDT_TV_text.equals(event.symbol.getName())) {
                data.m_FDT_TV_text = event.symbol.getName();
                m_FDTListView.updateRow(m_SortTable.indexOf(symbolName));
            }
        }
    }

    @Override
    public void onMarketChange(String name, boolean closed, boolean marketOpen) {

    }

    @Override
    public void onPause() {
        // Dismissing the popup first, then pause clears the rows, so the list stays empty until
        // resume rebuilds it.
        super.onPause();
        if (mPopup != null) {
            mPopup.dismiss();
        }
        pause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // resume rebuilds the rows before the vendor header is refreshed.
        resume();
        updateVendorInfo();
    }

    /**
     * Created on the first tap of the account chooser and reused.
     */
    private Popup_Choose_Vendor_Account mPopup;

    /**
     * Current vendor binding from updateVendorInfo, passed to the popup when shown.
     */
    private BrokerBinding mVendorInfo;

    /**
     * Undoes resume: unregisters from the four buses, unsubscribes and clears all rows, then
     * redraws the list if it exists.
     */
    protected void pause() {
        ForexApplication.getInstance2().getSocialManager().getProfileManager().getEventBus().unregister(this);
        ForexApplication.getInstance2().getDataManager().getOrderManager().getEventBus().unregister(this);
        ForexApplication.getInstance2().getDataManager().getStore().getEventBus().unregister(this);
        ForexApplication.getInstance2().getDataManager().getQuoteManager().getEventBus().unregister(this);
        clearAllPosition();
        if (m_FDTListView != null) {
            m_FDTListView.notifyDataSetChanged();
        }
    }

}
