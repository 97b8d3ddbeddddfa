/*
 * Fills a ListView with a running list of trades for one quote symbol. The constructor installs a
 * TradeDetailAdapter, seeds it from the quote, adds a header holding a loading spinner and watches
 * scrolling. onQuoteUpdate appends single live trades, and onTransactionUpdate takes batches.
 * Scrolling to the top with more than 20 rows requests another batch. New trades pull the list to
 * the bottom only when the user was already near it.
 */
package com.gallerex.views;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.gallerex.common.CommonUtils;
import com.gallerex.core.manager.data.DataManager;
import com.gallerex.core.manager.data.quote.QuoteSymbol;
import com.gallerex.forex.ForexApplication;
import com.gallerex.forex.R;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import pkts.QuoteUpdatePacket;
import pkts.TransactionUpdatePacket;

public class TradeDetailView {

    /**
     * Holds the rows plus a parallel list of ids that addItem uses to skip trades already shown.
     * The mutating methods are synchronized on the adapter.
     */
    public static class TradeDetailAdapter extends BaseAdapter {

        private List<TransactionUpdatePacket.Item> items = new ArrayList<TransactionUpdatePacket
            .Item>();

        private List<String> ids = new LinkedList<String>();

        private LayoutInflater inflater = LayoutInflater.from(ForexApplication.getInstance2());

        public TransactionUpdatePacket.Item getTransactionItem(int position) {
            return items.get(position);
        }

        public void updateFromQuote(QuoteSymbol quote) {
            // An isSc quote that is not isHkOrUs uses at least 100 per lot; any other quote uses
            // at least 1. So a lot size of 0 becomes 100 or 1. Zero decimals or a zero last price
            // keep the previous values.
            int size = Math.max(quote.getLotSize(), quote.isSc() && !quote.isHkOrUs() ? 100 : 1);
            if (size != 0) {
                lotSize = size;
            }
            int decimals = quote.getDecimal();
            if (decimals != 0) {
                priceDecimals = decimals;
            }
            double lastPrice = quote.getLastPrice();
            if (lastPrice != 0) {
                referencePrice = lastPrice;
            }
        }

        private int lotSize;

        private int priceDecimals;

        private double referencePrice;

        /**
         * Refills in reverse order, so [a, b, c] is stored as [c, b, a]. A null list leaves the
         * rows as they are.
         */
        public synchronized void replaceAll(List<TransactionUpdatePacket.Item> list) {
            if (list != null) {
                items.clear();
                ids.clear();
                for (int i = list.size() - 1; i >= 0; --i) {
                    TransactionUpdatePacket.Item item = list.get(i);
                    items.add(item);
                    ids.add(item.m_id);
                }
                notifyDataSetChanged();
            }
        }

        public synchronized void addItem(TransactionUpdatePacket.Item item) {
            // Appends to the end unless the id is already stored. ids is a linked list, so this
            // check scans every stored id.
            if (!ids.contains(item.m_id)) {
                ids.add(item.m_id);
                items.add(item);
                notifyDataSetChanged();
            }
        }

        /**
         * Inserts each item at the front in turn, which reverses the batch: prepending [x, y] to
         * [a] gives [y, x, a].
         */
        public synchronized void prependAll(List<TransactionUpdatePacket.Item> list) {
            if (list != null) {
                int size = list.size();
                for (int i = 0; i < size; ++i) {
                    TransactionUpdatePacket.Item item = list.get(i);
                    items.add(0, item);
                    ids.add(item.m_id);
                }
                notifyDataSetChanged();
            }
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return getTransactionItem(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TradeItemHolder holder;
            // A recycled row reuses the holder kept in its tag. A fresh row gets a new
            // TradeItemHolder stored as its tag.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.trade_detail_view_item, parent, false);
                holder = new TradeItemHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (TradeItemHolder) convertView.getTag();
            }
            TransactionUpdatePacket.Item item = getTransactionItem(position);
            holder.timeView.setText(item.m_time);
            holder.priceView.setText(CommonUtils.formatFixed(item.m_price, priceDecimals));
            // The cast applies to the quantity before dividing, so this is integer division: 250
            // with a lot size of 100 shows as 2. updateFromQuote, called from the constructor,
            // always leaves lotSize at 1 or more.
            holder.quantityView.setText(String.valueOf(
                (int) item.m_quantity / lotSize));
            // The price color follows the difference to the reference price. The quantity color
            // gets -1.0 for a positive side flag, 0 for a negative one and 1 for zero.
            holder.priceView.setTextColor(CommonUtils.getPriceColor(item.m_price - referencePrice));
            holder.quantityView.setTextColor(CommonUtils.getPriceColor(item.m_buySellFlag > 0 ?
                -1.0 : item.m_buySellFlag < 0 ? 0 : 1));
            return convertView;
        }
    }

    public static class TradeItemHolder {
        public TextView timeView;
        public TextView priceView;
        public TextView quantityView;

        public TradeItemHolder(View view) {
            this.timeView = (TextView) view.findViewById(R.id.time);
            this.priceView = (TextView) view.findViewById(R.id.price);
            this.quantityView = (TextView) view.findViewById(R.id.quantity);
        }
    }

    private LayoutInflater inflater;

    private QuoteSymbol quote;

    private View headerView;

    private View loadingView;

    private TradeDetailAdapter adapter;

    private ListView listView;

    public TradeDetailView(final QuoteSymbol quote, final ListView view) {
        this.quote = quote;
        this.listView = view;
        adapter = new TradeDetailAdapter();
        view.setAdapter(adapter);
        adapter.updateFromQuote(quote);
        inflater = LayoutInflater.from(view.getContext());
        view.setOnScrollListener(scrollListener);
        initHeader(view);
    }

    private void initHeader(ListView listView) {
        headerView = inflater.inflate(R.layout.trade_detail_view_head, listView, false);
        loadingView = headerView.findViewById(R.id.small_loading);
        listView.addHeaderView(headerView);
    }

    private void hideLoading() {
        loadingView.setVisibility(View.GONE);
    }

    private void loadMore() {
        // While the spinner is visible no further load starts, because the scroll listener
        // requires it to be GONE; hideLoading clears it when a batch arrives.
        loadingView.setVisibility(View.VISIBLE);
        loadingView.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Runs after 200 ms and uses the id of the current first row in the request. The
                // scroll check required more than 20 rows, so index 0 exists.
                TransactionUpdatePacket.Item firstItem = adapter.getTransactionItem(0);
                DataManager.getInstance().getQuoteManager().requestTransactions(quote, firstItem.m_id);
            }
        }, 200);
    }

    private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // Loads only when scrolling stops with position 0, the header, visible, more than 20
            // rows, and no load in progress.
            if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                && listView.getFirstVisiblePosition() == 0
                && adapter.getCount() > 20
                && loadingView.getVisibility() == View.GONE) {
                loadMore();
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int
            totalItemCount) {
        }
    };

    private boolean isNearBottom() {
        int count = adapter.getCount();
        // With 10 or fewer rows the list always counts as near the bottom. Otherwise the last
        // visible position must be at least count - 2, for example 48 out of 50. These positions
        // include the header row.
        if (count > 10) {
            return listView.getLastVisiblePosition() >= count - 2;
        } else {
            return true;
        }
    }

    private void scrollToBottom() {
        // Posted so the selection runs after the list has laid out the changed rows.
        listView.post(new Runnable() {
            @Override
            public void run() {
                if (adapter.getCount() > 0) {
                    listView.setSelection(adapter.getCount() - 1);
                }
            }
        });
    }

    public int getTransactionCount() {
        return adapter.getCount();
    }

    // Quote fields: 20150 transaction id, 20151 price, 20152 quantity, 20153 buy/sell side, 20154 time
    public void onQuoteUpdate(QuoteSymbol quote, QuoteUpdatePacket packet, Set<Integer>
        fieldIds) {
        // Reference comparison: only the exact QuoteSymbol this view was built with is handled.
        if (quote == this.quote) {
            adapter.updateFromQuote(quote);
            // Checked before the new row is added, so it reflects where the user was looking.
            boolean shouldScrollToBottom = isNearBottom();
            // A packet carries the trade in its field map. Without one, the trade is read from the
            // quote itself, and only when the id field changed.
            if (packet != null) {
                String transid = packet.m_d.get(20150);
                // An empty id or the placeholder "--" adds nothing.
                if (!TextUtils.isEmpty(transid) && !"--".equals
                    (transid)) {
                    TransactionUpdatePacket.Item item = new TransactionUpdatePacket.Item();
                    item.m_id = transid;
                    item.m_buySellFlag = (int) CommonUtils.parseLongSafe(packet.m_d.get
                        (20153));
                    item.m_price = CommonUtils.parseDoubleSafe(packet.m_d.get
                        (20151));
                    item.m_quantity = CommonUtils.parseDoubleSafe(packet.m_d.get
                        (20152));
                    item.m_time = packet.m_d.get(20154);
                    adapter.addItem(item);
                    if (shouldScrollToBottom) {
                        scrollToBottom();
                    }
                }
            } else if (fieldIds.contains(20150)) {
                String transid = quote.getFieldValue(20150);
                if (!TextUtils.isEmpty(transid) && !"--".equals
                    (transid)) {
                    TransactionUpdatePacket.Item item = new TransactionUpdatePacket.Item();
                    item.m_id = transid;
                    item.m_buySellFlag = quote.getIntValue(20153);
                    item.m_price = quote.getDoubleValue(20151);
                    item.m_quantity = quote.getDoubleValue(20152);
                    item.m_time = quote.getFieldValue(20154);
                    adapter.addItem(item);
                    if (shouldScrollToBottom) {
                        scrollToBottom();
                    }
                }
            }
        }
    }

    public void onTransactionUpdate(String symbolCode, List<TransactionUpdatePacket.Item> items,
        boolean replace) {
        if (quote.getSymbolCode().equals(symbolCode)) {
            boolean shouldScrollToBottom = isNearBottom();
            // With replace the rows are swapped for the full list; otherwise the batch goes before
            // the existing rows.
            if (replace) {
                adapter.replaceAll(items);
            } else {
                adapter.prependAll(items);
            }
            if (shouldScrollToBottom) {
                scrollToBottom();
            }
            hideLoading();
        }
    }
}
