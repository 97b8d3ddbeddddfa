/*
 * Base for account list fragments that show items of type Y in a RecyclerView through holders of
 * type T, with an optional empty row and footer row. Subclasses supply the layouts, the holder
 * factory, the list through getAdapterList and a refresh step through updateAdapterList.
 * onCreateView builds the adapter and decides once whether the empty and footer rows exist;
 * onResume registers on the order and quote event buses, refreshes the data and rebinds the list,
 * and onPause unregisters. The footer carries a logout entry shown only for a logged-in SC trader,
 * and two comparators order orders and symbols.
 */
package com.gallerex.fragments;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.gallerex.common.AppSettings;
import com.gallerex.core.manager.data.DataManager;
import com.gallerex.core.manager.data.account.Account;
import com.gallerex.core.manager.data.order.OrderRecord;
import com.gallerex.core.manager.data.order.ScTraderManager;
import com.gallerex.core.manager.data.order.TradeCenter;
import com.gallerex.core.manager.data.quote.MarketQuotes;
import com.gallerex.core.manager.data.quote.QuoteSymbol;
import com.gallerex.forex.ForexApplication;
import com.gallerex.forex.R;
import com.gallerex.popup.Popup_Logout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public abstract class Fragment_Me_Account_SubBase<T extends Fragment_Me_Account_SubBase.SubViewHolder, Y> extends BaseFragment {
    protected static final int VIEW_TYPE_DEFAULT = 0;
    protected static final int VIEW_TYPE_EMPTY = 1;
    protected static final int VIEW_TYPE_FOOTER = 2;

    protected RecyclerView mRecyclerView;
    protected RecyclerViewAdapter mRecyclerAdapter;
    /**
     * Set to true as a side effect of getFooterLayoutID when an SC trader is logged in; nothing in
     * this class sets it back to false.
     */
    private boolean isShowLogout = false;



    /**
     * Holder that remembers its view type; data rows bind through setData(Y), while empty and
     * footer rows get setData(int) with their position.
     */
    public static abstract class SubViewHolder<Y> extends RecyclerView.ViewHolder implements View.OnClickListener {
        private int m_ViewType;

        public SubViewHolder(View itemView, int viewType) {
            super(itemView);

            m_ViewType = viewType;
        }

        protected int getViewType() {
            return m_ViewType;
        }

        public abstract void setData(Y data);

        public void setData(int position) { };

        /**
         * Shows the logout container and wires its button to this holder's onClick, or hides the
         * container.
         */
        public void setFootView(boolean isShowLogout){
            if(isShowLogout){
                itemView.findViewById(R.id.container_trader_logout).setVisibility(View.VISIBLE);
                itemView.findViewById(R.id.tv_logout).setOnClickListener(this);
            }else{
                itemView.findViewById(R.id.container_trader_logout).setVisibility(View.GONE);
            }
        }


        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.tv_logout:
                    // Logout asks for confirmation first, then logs out of the trader manager and
                    // the order manager.
                    Popup_Logout logOut = new Popup_Logout(ForexApplication.getInstance2().getMainActivity(), new Popup_Logout.PopupLogoutListener() {
                        @Override
                        public void didClickLogout() {
                            ScTraderManager.logout();
                            ForexApplication.getInstance2().getDataManager().getOrderManager().logout();
                        }
                    });
                    logOut.show();
                    break;
            }
        }

    }

    /**
     * Adapter that appends an empty row when the list is empty and enabled, and a footer row when
     * enabled.
     */
    class RecyclerViewAdapter extends RecyclerView.Adapter<T> {
        private List<Y> mList;
        private boolean m_HasEmpty;
        private boolean m_HasFooter;

        /**
         * A null list becomes an empty list, so size checks never fail.
         */
        public RecyclerViewAdapter(List<Y> list) {
            if (list == null) {
                mList = Collections.emptyList();
            } else {
                mList = list;
            }
        }

        public void setHasEmpty(boolean hasEmpty) {
            m_HasEmpty = hasEmpty;
        }

        public void setHasFooter(boolean hasFooter) {
            m_HasFooter = hasFooter;
        }

        public void setData(List<Y> list) {
            if (list == null) {
                mList = Collections.emptyList();
            } else {
                mList = list;
            }

            notifyDataSetChanged();
        }

        @Override
        public T onCreateViewHolder(ViewGroup parent, int viewType) {
            int layoutId = getItemLayoutID();

            if (viewType == VIEW_TYPE_EMPTY) {
                layoutId = getEmptyLayoutID();
            } else if (viewType == VIEW_TYPE_FOOTER) {
                layoutId = getFooterLayoutID();
            }

            View v = LayoutInflater.from(getContext()).inflate(layoutId, parent, false);

            return getViewHolder(v, viewType);
        }

        @Override
        public void onBindViewHolder(T holder, int position) {
            // Positions past the data list belong to the empty or footer row, which receive only
            // their position.
            if (position >= 0 && position < mList.size()) {
                holder.setData(mList.get(position));
            } else {
                holder.setData(position);
            }
        }

        /**
         * An empty list with no empty row enabled makes position 0 the footer; e.g. with 3 items
         * plus a footer, positions 0 to 2 are data and 3 is the footer.
         */
        @Override
        public int getItemViewType(int position) {
            int total = mList.size();

            // 空白
            if (position == 0 && total == 0 && m_HasEmpty) {
                return VIEW_TYPE_EMPTY;
            } else if (position >= total) {
                //页底脚
                return VIEW_TYPE_FOOTER;
            }

            return VIEW_TYPE_DEFAULT;
        }

        /**
         * Counts the data plus the extra rows; e.g. an empty list with both rows enabled gives 2,
         * 3 items with only a footer give 4.
         */
        @Override
        public int getItemCount() {
            int total = mList.size();

            if (m_HasEmpty && total == 0) {
                ++total;
            }

            if (m_HasFooter) {
                ++total;
            }

            return total;
        }
    }

    protected abstract int getLayoutID();

    protected abstract int getItemLayoutID();

    /**
     * Returns 0, meaning no footer, unless the market is SC and the trader login is OK; in that
     * case it also sets isShowLogout.
     */
    protected int getFooterLayoutID() {
        String isTrader="0";
        AppSettings.Market market = AppSettings.Market.getAppMarket();
        if (market == AppSettings.Market.SC && ScTraderManager.getLoginStatus() == com.gallerex.core.manager.data.order.BrokerLoginManager.LoginState.LOGIN_OK) {
            isTrader="1";
            isShowLogout = true;
        }

        return "0".equals(isTrader) ? 0 : R.layout.me_account_footer;
    }

    /**
     * Subclasses return a nonzero layout here to enable the empty row.
     */
    protected int getEmptyLayoutID() {
        return 0;
    }

    protected abstract T getViewHolder(View itemView, int viewType);

    public RecyclerViewAdapter getAdapter() {
        return mRecyclerAdapter;
    }

    protected abstract List<Y> getAdapterList();

    @Override
    public void loginOK() {

    }

    /**
     * Reloads the subclass list into the adapter; valid only after onCreateView created the
     * adapter.
     */
    public void notifyDataSetChanged() {
        mRecyclerAdapter.setData(getAdapterList());
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutID(), null);

        mRecyclerAdapter = new RecyclerViewAdapter(getAdapterList());
        mRecyclerAdapter.setHasEmpty(getEmptyLayoutID() != 0);
        mRecyclerAdapter.setHasFooter(getFooterLayoutID() != 0);

        mRecyclerView = (RecyclerView) view.findViewById(R.id.recyclerview);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mRecyclerView.setItemAnimator(null);
        mRecyclerView.setAdapter(mRecyclerAdapter);

        return view;
    }

    @Override
    public void onPause() {
        super.onPause();

        unregister();
    }

    /**
     * Registers before refreshing so updates raised during the refresh are not missed, then
     * rebinds the list.
     */
    @Override
    public void onResume() {
        super.onResume();

        register();

        updateAdapterList();
        notifyDataSetChanged();
    }

    protected void register() {
        DataManager dataManager = DataManager.getInstance();

        dataManager.getOrderManager().getEventBus().register(this);
        dataManager.getQuoteManager().getEventBus().register(this);
    }

    /**
     * Same reload as notifyDataSetChanged, but skipped while the adapter does not exist yet.
     */
    public void relead() {
        if(mRecyclerAdapter != null) {
            mRecyclerAdapter.setData(getAdapterList());
        }
    }

    protected abstract void updateAdapterList();

    /**
     * For SC, the US account comes first and the SubMarket.None account is added only when it is
     * not already in the list; other markets use only the SubMarket.None account, and null results
     * are skipped.
     */
    protected List<Account> getAccountReports() {
        List<Account> reports = new ArrayList<>();
        TradeCenter tradeCenter = DataManager.getInstance().getOrderManager();
        AppSettings.Market market = AppSettings.Market.getAppMarket();
        MarketQuotes quotes = MarketQuotes.getInstance(market.name());

        if (market == AppSettings.Market.SC) {
            Account report_US = tradeCenter.resolveAccount(quotes, AppSettings.SubMarket.US);
            if (report_US != null) {
                reports.add(report_US);
            }

            Account report = tradeCenter.resolveAccount(quotes, AppSettings.SubMarket.None);
            if (report != null && !reports.contains(report)) {
                reports.add(report);
            }
        } else {
            Account report = tradeCenter.resolveAccount(quotes, AppSettings.SubMarket.None);
            if (report != null) {
                reports.add(report);
            }
        }

        return reports;
    }

    protected boolean isShowLogout(){
        return isShowLogout;
    }

    protected void unregister() {
        DataManager dataManager = DataManager.getInstance();

        dataManager.getOrderManager().getEventBus().unregister(this);
        dataManager.getQuoteManager().getEventBus().unregister(this);
    }

    /**
     * Records with an empty transaction time sort first; all others sort in reverse string order
     * of their time.
     */
    public class OrderCompator implements Comparator<OrderRecord> {
        @Override
        public int compare(OrderRecord lhs, OrderRecord rhs) {
            if (TextUtils.isEmpty(lhs.transactionTime)) {
                return TextUtils.isEmpty(rhs.transactionTime) ? 0 : -1;
            } else if (TextUtils.isEmpty(rhs.transactionTime)) {
                return 1;
            }
            return rhs.transactionTime.compareTo(lhs.transactionTime);
        }
    }

    /**
     * Orders symbols by ascending symbol code string.
     */
    public class SymbolComparator implements Comparator<QuoteSymbol> {
        @Override
        public int compare(QuoteSymbol lhs, QuoteSymbol rhs) {
            return lhs.getSymbolCode().compareTo(rhs.getSymbolCode());
        }
    }
}
