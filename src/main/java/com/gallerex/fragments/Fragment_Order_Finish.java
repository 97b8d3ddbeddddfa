/*
 * Lists a symbol's orders that have any filled quantity, showing side, time, filled quantity,
 * average price and any note under a column header. It follows the same refresh path as the
 * working-order list: onResume, a matching PositionChangeEvent or a RefreshSymbolEvent calls
 * updateData. updateData rebuilds the list from the symbol's order cache, toggles the empty
 * placeholder and notifies the adapter.
 */
package com.gallerex.fragments;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gallerex.common.AppSettings;
import com.gallerex.common.SortedCache;
import com.gallerex.control.TextView.FDTTextView;
import com.gallerex.core.manager.data.order.OrderRecord;
import com.gallerex.core.manager.data.order.PositionManager;
import com.gallerex.forex.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Fragment_Order_Finish extends Fragment_Order {
    private List<OrderRecord> orderRecordList = new ArrayList<>();

    /**
     * Appends without clearing, so callers must clear orderRecordList first, as updateData does;
     * calling it alone would duplicate rows. Walking from the last index and reversing afterwards
     * leaves the rows in cache order.
     */
    private void initRowData() {


        SortedCache<String, OrderRecord> orders = mSymbol.getUpdater().getOrders();
        int cz = orders.size();
        if (cz != 0) {
            for (int i = cz - 1; i >= 0; i--) {
                OrderRecord rd = orders.getAt(i);
                // Partly filled orders pass the first test and fully filled ones the second;
                // orders with nothing filled are left out.
                if (rd != null && (rd.hasFilledQuantity() || rd.isFullyFilled()))
                    orderRecordList.add(rd);
            }
        }
        Collections.reverse(orderRecordList);
        if (orderRecordList.size() == 0) {
            showEmptyView();
        } else {
            hideEmptyView();
        }
    }


    public static Fragment_Order_Finish newInstance(String symbolCode) {
        Fragment_Order_Finish fragment = new Fragment_Order_Finish();
        fragment.setArguments(buildArgs(symbolCode));
        return fragment;
    }

    @Override
    public RecyclerView.Adapter getAdapter() {
        return new CommissionAdapter();
    }

    @Override
    public void loginOK() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Handles only events for the current symbol code, swaps in the event's quote and posts the
     * rebuild to the UI thread; nothing happens once the fragment has no activity.
     */
    public void onEvent(PositionManager.PositionChangeEvent event) {
        // 检查当前更新的和自己的是否匹配
        if (event.quote.getSymbolCode().compareTo(mSymbol.getSymbolCode()) == 0) {
            mSymbol = event.quote;
            Activity activity = getActivity();
            if (activity != null)
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        updateData();
                    }
                });
        }
    }

    /**
     * The new symbol is taken without checking its code, and the rebuild runs on the posting
     * thread.
     */
    public void onEvent(Fragment_Quote.RefreshSymbolEvent event) {
        mSymbol = event.symbol;
        updateData();
    }

    @Override
    public void onResume() {
        super.onResume();
        updateData();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The header goes in at index 0 of the root view, ahead of the empty placeholder at index
        // 1.
        View v = LayoutInflater.from(getContext()).inflate(R.layout.quote_order_finish_item_title, getRootView(), false);
        getRootView().addView(v, 0);
    }

    public void updateData() {
        // Clearing here is required because initRowData only appends.
        orderRecordList.clear();
        initRowData();
        getRecyclerView().getAdapter().notifyDataSetChanged();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView state;
        public TextView time;
        public FDTTextView count;
        public FDTTextView averagePrice;
        public TextView reason;
        public int colorFF999999 = Color.parseColor("#FF999999");
        public int colorFF333333 = Color.parseColor("#FF333333");

        public ViewHolder(View itemView) {
            super(itemView);
            time = (TextView) itemView.findViewById(R.id.tv_time);
            state = (TextView) itemView.findViewById(R.id.tv_state);

            reason = (TextView) itemView.findViewById(R.id.tv_reason);
            count = (FDTTextView) itemView.findViewById(R.id.tv_count);
            averagePrice = (FDTTextView) itemView.findViewById(R.id.tv_average_price);
        }

        public void bindData(OrderRecord order) {

            // The text size is reset on every bind because holders are reused.
            state.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            int sideColor = order.getSideColor();
            int sideColorTemp = sideColor;
            // Only the side text turns gray for canceled orders; count and average price stay
            // dark.
            if (order.isCanceled()) {
                sideColorTemp = colorFF999999;
            }
            state.setTextColor(sideColorTemp);


            final AppSettings.Market market = order.quote.getProvider().getMarket();
            // FX rows show the average price in forex format and the count with 3 digits as a long
            // value; other markets show only the count, unformatted.
            if (market == AppSettings.Market.FX) {

                averagePrice.setFormat(FDTTextView.FORMAT.FOREXPRICE);
                count.setDigit(3);
                count.setFormat(FDTTextView.FORMAT.LONGVALUE);
            } else {
                count.setFormat(FDTTextView.FORMAT.NONE);
            }

            String noteStr = null;
            if (order.note != null) {
                noteStr = order.note.ToShowString();
            }

            // Hides the reason line when the note is absent or empty, so a reused row shows no
            // stale note.
            if (!TextUtils.isEmpty(noteStr)) {
                reason.setText(noteStr);
                reason.setVisibility(View.VISIBLE);
            } else {
                reason.setVisibility(View.GONE);
            }


            count.setTextColor(colorFF333333);
            averagePrice.setTextColor(colorFF333333);


            time.setText(order.formattedTime);
            state.setText(order.getSideText(false));

            // Shows the filled quantity rather than the ordered total.
            count.setFDTText(order.filledQuantityText);
            averagePrice.setFDTText(order.avgPrice);
        }
    }

    /**
     * An inner class reading the fragment's list; a new instance is made on each getAdapter call.
     */
    private class CommissionAdapter extends RecyclerView.Adapter<ViewHolder> {
        @Override
        public int getItemCount() {
            return orderRecordList.size();
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            holder.bindData(orderRecordList.get(position));
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.quote_order_finish_item, parent, false);
            return new ViewHolder(view);
        }
    }
}
