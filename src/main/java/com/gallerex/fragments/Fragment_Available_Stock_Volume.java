/*
 * Lists the instruments an account may trade today, each with its sell and buy limits, grouped
 * under pool headings. loadData picks an account of the active quote market whose pool is enabled,
 * and updateData rebuilds the row list from it. That list holds the ungrouped pool entries first,
 * then, for each pool, a head row followed by that pool's entries. The adapter and every symbol
 * view holder keep the same mData reference, so the list is refilled in place rather than
 * replaced. Event bus registration lasts from onResume to onPause: pool change events rebuild the
 * rows, and symbol events patch names in place.
 */
package com.gallerex.fragments;

import com.gallerex.common.AppSettings;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gallerex.app.BaseApplication;
import com.gallerex.control.TextView.FDTTextView;
import com.gallerex.core.manager.data.DataManager;
import com.gallerex.core.manager.data.account.Account;
import com.gallerex.core.manager.data.quote.QuoteNameResolver;
import com.gallerex.core.manager.data.quote.QuotePriceHolder;
import com.gallerex.core.manager.data.quote.QuoteRankList;
import com.gallerex.core.manager.data.quote.QuoteSymbol;
import com.gallerex.util.TitleBarHelper;
import com.gallerex.forex.ForexApplication;
import com.gallerex.forex.R;
import com.gallerex.views.RecyclerviewSupportEmptyView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Fragment_Available_Stock_Volume extends BaseFragment {

    /**
     * Mixes Item and ItemHead rows in display order. It is created in onViewCreated, before any
     * onResume can call loadData, and afterwards it is only cleared and refilled, because the
     * adapter and the view holders read this same list object.
     */
    private List<ListItem> mData;

    private RecyclerviewSupportEmptyView mRecyclerView;
    private AvailableStockAdapter adapter;

    /**
     * Converts holders one by one and keeps their order; a null holder becomes a blank Item
     * instead of being skipped, so the result always has as many rows as the input, and an empty
     * input gives an empty list.
     */
    static ArrayList<Item> convertSymbolTraderT0List(List<QuotePriceHolder> datas) {
        ArrayList<Item> list = new ArrayList<>();
        for (QuotePriceHolder data : datas) {
            list.add(convertSymbolTraderT0(data));
        }
        return list;
    }

    /**
     * Combines the holder's prices and enabled flag with the quote manager's symbol data for the
     * same symbol. A null holder yields an Item with the field defaults: empty strings, limits 0
     * and enabled true.
     */
    static Item convertSymbolTraderT0(QuotePriceHolder holder) {
        if (holder == null) {
            return new Item();
        }

        QuoteSymbol symbol = ForexApplication.getInstance2().getDataManager().getQuoteManager().getSymbol(holder.getSymbol());
        String symbolCode = holder.getSymbol();
        String name = symbol.getName();
        String code = symbol.getSymbolCode();
        // The int cast drops the fraction toward zero, so a sell price of 12.9 is shown as 12.
        int limitSell = (int) holder.getSellPrice();
        int limitBuy = (int) holder.getBuyPrice();
        boolean isHkConnect = symbol.isHkConnect();
        int tagIcon;
        // Enabled holders use the symbol's default tag icon; disabled ones ask getTagIcon with
        // true instead.
        if (holder.isEnabled()) {
            tagIcon = symbol.getTagIconDefault();
        } else {
            tagIcon = symbol.getTagIcon(true);
        }

        QuoteNameResolver resolver = symbol.getMarketUnit().getSymbol();
        // With no resolver for the market unit, the subtitle line is left as an empty string
        // rather than null.
        String subTitle = (resolver != null) ? resolver.getInfoName(symbol) : "";
        boolean isEnable = holder.isEnabled();

        return new Item(symbolCode, name, code, limitSell, limitBuy, isHkConnect, tagIcon, subTitle, isEnable);
    }

    /**
     * Opens this page through the network manager with no arguments bundle.
     */
    public static void show() {
        BaseApplication.getInstance().getNetworkManager().showView(70023, null, false);
    }

    /**
     * A null account leaves the rows already shown untouched, so when no account qualifies the
     * previous content stays visible. Otherwise the whole list is rebuilt and the adapter is
     * notified once at the end.
     */
    private void updateData(final Account account) {
        if (account != null) {
            mData.clear();
            mData.addAll(convertSymbolTraderT0List(account.getInstrumentPoolList()));
            for (Account.PoolGroup pool : account.getInstrumentPools()) {
                ItemHead head = new ItemHead();
                head.name = pool.poolName;
                mData.add(head);
                mData.addAll(convertSymbolTraderT0List(pool.holders));
            }
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_avaiable_stock_volume, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TitleBarHelper.setupTitleBar(view.findViewById(R.id.top_head), R.string.today_available_stock);
        mRecyclerView = (RecyclerviewSupportEmptyView) view.findViewById(R.id.recyclerview);
        mRecyclerView.setEmptyView(view.findViewById(R.id.empty_view));
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mData = new ArrayList<>();
        adapter = new AvailableStockAdapter(mData);
        mRecyclerView.setAdapter(adapter);
    }

    @Override
    public void loginOK() {
    }

    public void loadData() {
        // the stock market's accounts: the active market, which the account tab (this page's entry)
        // makes SC (the app market, FX in this build, holds no stock account)
        String market = ForexApplication.getInstance2().getConnectManager().getActiveQuoteKey().getMarketCode();
        // The map is a HashMap, whose iteration order does not follow insertion, so when several
        // accounts have enabled pools, which one counts as first depends on hash order.
        HashMap<String, Account> marketAccountList = ForexApplication.getInstance2().getDataManager().getOrderManager().getAccountsByMarket(market);
        Account account = null;
        if (marketAccountList != null) {
            // first account of the market with an enabled instrument pool
            for (Map.Entry<String, Account> entry : marketAccountList.entrySet()) {
                if (entry.getValue().isPoolEnabled()) {
                    account = entry.getValue();
                    break;
                }
            }
        }
        updateData(account);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Both buses are registered only while the page is resumed, and onPause unregisters them.
        // The loadData that follows catches up on any changes that arrived while the page was
        // paused.
        DataManager.getInstance().getOrderManager().getEventBus().register(this);
        DataManager.getInstance().getQuoteManager().getEventBus().register(this);
        // 刷新数据
        loadData();
    }

    @Override
    public void onPause() {
        super.onPause();
        DataManager.getInstance().getOrderManager().getEventBus().unregister(this);
        DataManager.getInstance().getQuoteManager().getEventBus().unregister(this);
    }

    /**
     * Events with null holders are ignored even when an account is set. updateData
     * changes the adapter's list and notifies it, so it is posted to the UI thread.
     */
    public void onEvent(final Account.InstrumentPoolChangedEvent event) {
        if (event.holders != null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Rebuilds from the event's account rather than its holders, and updateData
                    // ignores the event if that account is null.
                    updateData(event.account);
                }
            });
        }
    }

    /**
     * Matches rows by symbol code, ignoring case, and updates only the first matching row because
     * of the break. The fields are changed directly on the row object, and the redraw is then
     * posted even when no row matched.
     */
    public void onEvent(QuoteSymbol.SymbolEvent event) {
        for (int i = 0; i < mData.size(); i++) {
            ListItem item = mData.get(i);
            if (item instanceof Item) {
                Item symbolItem = (Item) item;
                if (event.symbol.getSymbolCode().equalsIgnoreCase(symbolItem.code)) {
                    symbolItem.name = event.symbol.getName();
                    symbolItem.isHkConnect = event.symbol.isHkConnect();
                    break;
                }
            }
        }
        runOnUiThreadDelay(new Runnable() {
            @Override
            public void run() {
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * The values returned by getListItemType also serve as RecyclerView view types, and
     * onCreateViewHolder switches on them to choose a layout.
     */
    public interface ListItem {

        int TYPE_SYMBOL = 1;
        int TYPE_HEAD = 2;

        int getListItemType();
    }

    /**
     * symbolId keeps the holder's symbol key, while code keeps the symbol code that clicks and
     * symbol events use.
     */
    static class Item implements ListItem {
        String symbolId = "";
        String name = "";
        String subTitle = "";

        String code = "";
        boolean isHkConnect = false;
        int tagDrawable = 0;
        boolean isEnable = true;

        int limitSell;
        int limitBuy;

        public Item() {
        }

        public Item(String symbolId, String name, String code, int limitSell, int limitBuy, boolean isConnect, int tagDrawable, String subTitle, boolean isEnable) {
            this.symbolId = symbolId;
            this.name = name;
            this.code = code;
            this.limitSell = limitSell;
            this.limitBuy = limitBuy;
            this.isHkConnect = isConnect;
            this.tagDrawable = tagDrawable;
            this.subTitle = subTitle;
            this.isEnable = isEnable;
        }

        @Override
        public int getListItemType() {
            return TYPE_SYMBOL;
        }
    }

    static class ItemHead implements ListItem {
        String name;

        @Override
        public int getListItemType() {
            return TYPE_HEAD;
        }
    }


    /**
     * Subclasses cast the row they are given, so each holder must only receive rows of the type it
     * was created for, which getItemViewType ensures.
     */
    abstract static class ViewHolder extends RecyclerView.ViewHolder {
        public abstract void bind(ListItem item);

        public ViewHolder(View view) {
            super(view);
        }
    }

    static class ViewHolderSymbol extends ViewHolder {
        FDTTextView name;
        TextView code;
        TextView limitSell;
        TextView limitBuy;
        private List<ListItem> mData;

        /**
         * Keeps the adapter's row list so that a click can build the list of symbols for the
         * detail view.
         */
        public ViewHolderSymbol(View itemView, List<ListItem> mData) {
            super(itemView);
            this.mData = mData;
            name = (FDTTextView) itemView.findViewById(R.id.symbol_name);
            code = (TextView) itemView.findViewById(R.id.symbol_code);
            limitSell = (TextView) itemView.findViewById(R.id.tv_sell_limit);
            limitBuy = (TextView) itemView.findViewById(R.id.tv_buy_limit);
        }

        /**
         * Collects the codes of enabled symbol rows in list order, skipping head rows and repeated
         * codes. For example, rows A (enabled), a head, B (disabled) and A (enabled) give [A]. The
         * clicked code goes under the "symbolid" key.
         */
        private void showSymbolDetail(String symbolid) {

            ArrayList<String> symbolCodeArray = new ArrayList<>();
            List<ListItem> items = this.mData;
            for (int i = 0, len = items.size(); i < len; i++) {
                if (!(items.get(i) instanceof Item)) {
                    continue;
                }
                if (!((Item) items.get(i)).isEnable) {
                    continue;
                }
                String code = ((Item) items.get(i)).code;
                if (!symbolCodeArray.contains(code)) {
                    symbolCodeArray.add(code);
                }
            }

            Bundle bundle = new Bundle();
            bundle.putString("symbolid", symbolid);
            bundle.putStringArrayList("Symbol Code Array", symbolCodeArray);
            BaseApplication.getInstance().getNetworkManager().showView(80005, bundle, false);
        }

        @Override
        public void bind(ListItem item) {
            Item symbolItem = (Item) item;
            setData(symbolItem);
        }

        /**
         * Holders are recycled, so every visual property, including the colour and tag drawable of
         * both states, is set here on each bind, so that nothing is carried over from a previous
         * row.
         */
        public void setData(final Item item) {
            name.setText(item.name);
            name.setCompoundDrawablesWithIntrinsicBounds(item.tagDrawable, 0, 0, 0);
            code.setText(item.subTitle);
            QuoteRankList.setTagIcon(item.isHkConnect, code);
            limitBuy.setText(String.valueOf(item.limitBuy));
            limitSell.setText(String.valueOf(item.limitSell));
            itemView.setEnabled(item.isEnable);
            Resources resources = itemView.getContext().getResources();
            int color;
            if (item.isEnable) {
                color = resources.getColor(R.color.color_FF333333);
                code.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_tag_tong, 0, 0, 0);
            } else {
                color = resources.getColor(R.color.color_FF999999);
                code.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_tag_tong_grey, 0, 0, 0);
            }
            name.setTextColor(color);
            code.setTextColor(color);
            limitBuy.setTextColor(color);
            limitSell.setTextColor(color);
            // The listener is replaced on every bind so that a click always refers to the row
            // currently bound, not an earlier one.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showSymbolDetail(item.code);
                }
            });
        }
    }

    static class ViewHolderHead extends ViewHolder {
        TextView title;

        public ViewHolderHead(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.tv_title);
        }

        @Override
        public void bind(ListItem item) {
            ItemHead itemHead = (ItemHead) item;
            title.setText(itemHead.name);
        }
    }


    /**
     * Reads the shared row list directly, so the fragment must call notifyDataSetChanged after
     * each change to it. Head and symbol rows get different layouts through their view types.
     */
    static class AvailableStockAdapter extends RecyclerView.Adapter<ViewHolder> {
        private List<ListItem> mData;

        public AvailableStockAdapter(List<ListItem> datas) {
            mData = datas;
        }

        @Override
        public int getItemViewType(int position) {
            return mData.get(position).getListItemType();
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            ViewHolder holder = null;
            View itemView;
            switch (viewType) {
                case ListItem.TYPE_SYMBOL:
                    itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.me_account_avaiable_stock_item, parent, false);
                    holder = new ViewHolderSymbol(itemView, mData);
                    break;
                case ListItem.TYPE_HEAD:
                    itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.me_account_avaiable_stock_item_head, parent, false);
                    holder = new ViewHolderHead(itemView);
                    break;
            }
            return holder;
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            ListItem item = mData.get(position);
            holder.bind(item);
        }

        @Override
        public int getItemCount() {
            return mData.size();
        }
    }

}
