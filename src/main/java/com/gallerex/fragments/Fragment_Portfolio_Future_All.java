/*
 * Shows the futures exchanges as a list, where each row holds a grid of that exchange's symbol
 * categories, and opens a category view when a grid cell is tapped. The exchange list is requested
 * from the current market quotes and comes back as an ExchangeListEvent on the quote event bus.
 * Bus registration follows the pager's visibility hint: the buses are joined on the change to
 * visible and left when the page is hidden or destroyed. A connection-open event for the active
 * market triggers loadData, which requests the list only while the page is visible and nothing is
 * cached.
 */
package com.gallerex.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import de.greenrobot.event.EventBus;

import com.gallerex.app.BaseApplication;
import com.gallerex.analytics.Statistics;
import com.gallerex.core.manager.connect.ConnectManager;
import com.gallerex.core.manager.data.DataManager;
import com.gallerex.core.manager.data.quote.QuoteDataManager;
import com.gallerex.core.manager.data.quote.SymbolCategory;
import com.gallerex.core.manager.data.quote.SymbolExchange;
import com.gallerex.forex.ForexApplication;
import com.gallerex.forex.R;
import com.gallerex.util.PromptToast;

import java.util.List;

public class Fragment_Portfolio_Future_All extends BaseFragment {

    @Override
    public boolean isEnableChangeStatusBarColor() {
        return false;
    }

    private LayoutInflater mInflater;
    /**
     * Static, so fetched exchanges outlive this fragment instance and the next instance binds them
     * without a new request; null or empty means nothing has been loaded yet.
     */
    private static List<SymbolExchange> mExchanges;
    /**
     * The last value given to setUserVisibleHint; it gates loadData and tells setUserVisibleHint
     * whether the page was already shown, so the buses are not joined twice.
     */
    private boolean mIsVisibleToUser;
    private FutureAllAdapter mFutureAdapter;
    private ListView mListView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        mInflater = inflater;
        // Inflated without a parent, so the layout's root parameters are not resolved against a
        // container.
        View v = inflater.inflate(R.layout.fragment_portfolio_future_all, null);

        mFutureAdapter = new FutureAllAdapter();
        // Binds whatever an earlier instance cached; a null list gives a count of 0 until the
        // event arrives.
        mFutureAdapter.setData(mExchanges);

        mListView = (ListView) v.findViewById(R.id.listview);
        mListView.setAdapter(mFutureAdapter);

        return v;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // detach from the quote and connection event buses
        DataManager.getInstance().getQuoteManager().getEventBus().unregister(this);
        ForexApplication.getInstance2().getConnectManager().getEventBus().unregister(this);
    }

    @Override
    public void loginOK() {
    }


    /**
     * The outer list adapter has one row per exchange, and each row's grid is backed by its own
     * FutureAllItemAdapter; it also acts as the click listener for every row's grid.
     */
    public class FutureAllAdapter extends BaseAdapter implements ListView.OnItemClickListener {

        private List<SymbolExchange> mData;

        @Override
        public int getCount() {
            return mData == null ? 0 : mData.size();
        }

        @Override
        public SymbolExchange getItem(int position) {
            return mData == null ? null : mData.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        /**
         * The grid and its adapter are created only when a row is first inflated; a recycled row
         * keeps both, and the grid adapter is then rebound to this position's exchange.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            View view = convertView;
            FutureAllItemAdapter adapter = null;
            SymbolExchange exchange = getItem(position);
            if (view == null) {
                view = mInflater.inflate(R.layout.list_future_all_item, parent, false);
                holder = new ViewHolder();

                holder.mExchangeName = (TextView) view.findViewById(R.id.tv_sym_exchange_name);
                holder.mGridView = (GridView) view.findViewById(R.id.gv_sym_categories);
                adapter = new FutureAllItemAdapter();
                holder.mGridView.setAdapter(adapter);
                holder.mGridView.setOnItemClickListener(this);

                view.setTag(holder);
            } else
                holder = (ViewHolder) view.getTag();

            // exchange is null only when mData is null, and then getCount is 0, so no row is
            // requested.
            holder.mExchangeName.setText(exchange.getName());
            adapter = (FutureAllItemAdapter) holder.mGridView.getAdapter();
            adapter.setData(exchange);

            return view;
        }

        public void setData(List<SymbolExchange> d) {
            mData = d;
            notifyDataSetChanged();
        }

        public class ViewHolder {
            TextView mExchangeName;
            GridView mGridView;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // parent is the grid that was tapped, so its adapter holds that row's exchange, and
            // position is the category's index inside that exchange.
            FutureAllItemAdapter adapter = (FutureAllItemAdapter) parent.getAdapter();
            SymbolExchange exchanges = adapter.getSymbolExchange();

            Bundle data = new Bundle();
            // These keys are the ones the category fragment reads from its arguments in onCreate,
            // where the index picks the starting category.
            data.putParcelable(Fragment_Portfolio_Future_Category.CATEGORY_EXCHANGE, exchanges);
            data.putInt(Fragment_Portfolio_Future_Category.CATEGORY_INDEX, position);
            ForexApplication.getInstance2().getNetworkManager().showView(98001, data, false);

            BaseApplication.getInstance().trackObjectEvent(Fragment_Portfolio_Future_All.this, "Portfolio", "Click", "All_Detail_FC");
            Statistics.logEvent("Switch_TabFC", "Click_FC_All", null);
        }
    }

    /**
     * The inner grid adapter serves one exchange: it keeps the exchange so the click handler can
     * recover it, and lists that exchange's categories by name.
     */
    public class FutureAllItemAdapter extends BaseAdapter {

        private List<SymbolCategory> mData;
        private SymbolExchange mSymbolExchange;

        @Override
        public int getCount() {
            return mData == null ? 0 : mData.size();
        }

        @Override
        public SymbolCategory getItem(int position) {
            return mData == null ? null : mData.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        public SymbolExchange getSymbolExchange(){
            return mSymbolExchange;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            if (view == null) {
                view = mInflater.inflate(R.layout.portfolio_future_category_item, null, false);
            }

            SymbolCategory category = getItem(position);
            TextView txtView = (TextView) view.findViewById(R.id.tv_category);
            txtView.setText(category.getName());

            return view;
        }

        /**
         * Replaces both the exchange and its category list and then redraws, so a recycled row
         * shows only the new exchange's categories.
         */
        public void setData(SymbolExchange exchange) {
            mSymbolExchange = exchange;
            mData = exchange.getCategories();
            notifyDataSetChanged();
        }
    }

    /**
     * The onEvent name makes EventBus deliver this on the posting thread. It reloads only when the
     * opened connection is for the active quote market and the fragment is still attached to an
     * activity.
     */
    public void onEvent(ConnectManager.ConnectOpenEvent event) {
        if (ForexApplication.getInstance2().getConnectManager().getActiveQuoteKey().isSameMarket(event.quoteInfo) && getActivity() != null)
            loadData();
    }

    /**
     * Delivered on the main thread, so the adapter is updated directly. On success the list is
     * cached statically and shown; otherwise the event's message appears as a toast.
     */
    public void onEventMainThread(QuoteDataManager.ExchangeListEvent event) {
        if (event.success) {
            mExchanges = event.exchanges;
            mFutureAdapter.setData(mExchanges);
        } else
            PromptToast.showResultMessage(event.message, false);
    }

    /**
     * The result arrives through onEventMainThread, not as a return value.
     */
    private void loadData() {
        if (!mIsVisibleToUser)
            return;

        if (mExchanges == null || mExchanges.size() == 0)
            DataManager.getInstance().getQuoteManager().getCurrentMarketQuotes().requestExchangeList();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // The previous visibility is read before it is overwritten, so registration happens only
        // on a change from hidden to visible.
        boolean shown = mIsVisibleToUser;
        mIsVisibleToUser = isVisibleToUser;
        if (isVisibleToUser) {
            // attach to the connection event bus, unless still attached: the pager hints a shown
            // page again on the way back to it
            if (!shown)
                ForexApplication.getInstance2().getConnectManager().getEventBus().register(this);

            // With nothing cached, the quote bus is joined and the list requested. With a cache
            // present, the quote bus is not joined, and the adapter is refreshed if the view
            // already exists.
            if (mExchanges == null || mExchanges.size() == 0) {
                // attach to the quote event bus until the exchange list arrives
                if (!shown)
                    DataManager.getInstance().getQuoteManager().getEventBus().register(this);
                loadData();
            } else if (mFutureAdapter != null)
                mFutureAdapter.setData(mExchanges);

            // Each time the page becomes visible, an AddContractEvent carrying "hide" is posted on
            // the default bus.
            EventBus.getDefault().post(new Fragment_Trades_MultiMarket.AddContractEvent("hide"));
        } else {
            // detach from the connection and quote event buses
            ForexApplication.getInstance2().getConnectManager().getEventBus().unregister(this);
            DataManager.getInstance().getQuoteManager().getEventBus().unregister(this);
        }
    }

}
