/*
 * Lists a symbol's orders that are working or canceled, one row each, under a column header.
 * initRowData rebuilds the list from the symbol's order cache and toggles the empty placeholder.
 * updateData runs it and notifies the adapter, and is triggered by onResume, a matching
 * PositionChangeEvent or a RefreshSymbolEvent. Each row shows a status icon, side, time, order
 * type, filled and total quantity and the order price. Canceled orders are grayed and not
 * clickable; tapping an open order posts a RecordEvent for the quote screen.
 */
package com.gallerex.fragments;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import de.greenrobot.event.EventBus;

import com.gallerex.common.AppSettings;
import com.gallerex.common.SortedCache;
import com.gallerex.control.TextView.FDTTextView;
import com.gallerex.core.manager.data.order.OrderInfo;
import com.gallerex.core.manager.data.order.OrderRecord;
import com.gallerex.core.manager.data.order.PositionManager;
import com.gallerex.util.ButtonThrottle;
import com.gallerex.forex.ForexApplication;
import com.gallerex.forex.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Fragment_Order_Commission extends Fragment_Order {

    /**
     * Backing list for CommissionAdapter; its contents are replaced on every initRowData, so it
     * holds only rows from the latest rebuild.
     */
    private List<OrderRecord> orderRecordList = new ArrayList<>();



    /**
     * Relies on mSymbol being set. It scans the cache from the last index down, keeps working or
     * canceled orders, then reverses, so rows end up in cache order: a cache of [A working, B
     * filled, C canceled] collects C, A and reverses to A, C.
     */
    private void initRowData() {


        orderRecordList.clear();
        SortedCache<String, OrderRecord> orders = mSymbol.getUpdater().getOrders();
        int cz = orders.size();
        if (cz != 0) {
            for (int i = cz - 1; i >= 0; i--) {
                OrderRecord rd = orders.getAt(i);
                if (rd != null && (rd.isWorking() || rd.isCanceled()))
                    orderRecordList.add(rd);
            }
        }
        Collections.reverse(orderRecordList);
        // An empty result inserts the placeholder; otherwise the placeholder is removed.
        if (orderRecordList.size() == 0) {
            showEmptyView();
        } else {
            hideEmptyView();
        }
    }



    public static Fragment_Order_Commission newInstance(String symbolCode) {
        Fragment_Order_Commission fragment = new Fragment_Order_Commission();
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
     * Handles only events whose symbol code equals the current one. The event's quote replaces
     * mSymbol, so the rebuild reads its updated order cache. The rebuild is posted to the UI
     * thread because it touches views, and is skipped when the fragment has no activity.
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
     * Takes the new symbol without checking its code and rebuilds on the posting thread.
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
        // The header is inflated without attaching and inserted at index 0, so the empty
        // placeholder, added at index 1, falls below it.
        View v = LayoutInflater.from(getContext()).inflate(R.layout.quote_order_commission_item_title, getRootView(), false);
        getRootView().addView(v, 0);
    }

    /**
     * The rebuild must come before notifyDataSetChanged so the adapter reads the new list.
     */
    public void updateData() {
        initRowData();
        getRecyclerView().getAdapter().notifyDataSetChanged();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView imgStatus;
        public TextView state;
        public TextView time;
        public TextView type;
        public FDTTextView fill;
        public FDTTextView count;
        public FDTTextView commissionPrice;
        public TextView tvReason;
        /**
         * Gray is used for canceled orders and the dark color for all others.
         */
        public int colorFF999999 = Color.parseColor("#FF999999");
        public int colorFF333333 = Color.parseColor("#FF333333");


        public ViewHolder(View itemView) {
            super(itemView);

            imgStatus = (ImageView) itemView.findViewById(R.id.order_status);
            time = (TextView) itemView.findViewById(R.id.tv_time);
            state = (TextView) itemView.findViewById(R.id.tv_state);

            tvReason = (TextView) itemView.findViewById(R.id.tv_reason);

            type = (TextView) itemView.findViewById(R.id.tv_type);

            fill = (FDTTextView) itemView.findViewById(R.id.tv_fill);
            count = (FDTTextView) itemView.findViewById(R.id.tv_count);
            commissionPrice = (FDTTextView) itemView.findViewById(R.id.tv_price);
        }


        /**
         * Stop orders show stopPrice, and limit and Compete_Limit orders show price; anything else
         * shows the market order label instead of a number.
         */
        private void setCommissionPrice(OrderRecord order) {
            String st;
            if (order.strategy == OrderInfo.OrderStrategy.STOP) {
                st = order.stopPrice;
            } else if (order.orderType == OrderInfo.OrderType.LIMIT
                    || order.orderType == OrderInfo.OrderType.Compete_Limit) {
                st = order.price;
            } else {
                st = OrderInfo.OrderType.MARKET.ToShowString();
            }
            commissionPrice.setFDTText(st);
        }

        // fill count price
        private void setFillAndCountAndPrice(OrderRecord order) {


            // Formats are set on every bind because holders are reused across rows from different
            // markets. FX rows show quantities with 3 digits as long values and the price in forex
            // format; other markets use no formatting. Formats are applied before the text is set.
            final AppSettings.Market market = order.quote.getProvider().getMarket();
            if (market == AppSettings.Market.FX) {
                fill.setDigit(3);
                fill.setFormat(FDTTextView.FORMAT.LONGVALUE);
                count.setDigit(3);
                count.setFormat(FDTTextView.FORMAT.LONGVALUE);
                commissionPrice.setFormat(FDTTextView.FORMAT.FOREXPRICE);
            } else {
                fill.setFormat(FDTTextView.FORMAT.NONE);
                count.setFormat(FDTTextView.FORMAT.NONE);
                commissionPrice.setFormat(FDTTextView.FORMAT.NONE);
            }
            fill.setFDTText(order.filledQuantityText);
            count.setFDTText(order.quantityText);

            setCommissionPrice(order);
        }

        /**
         * A canceled order turns both the side color and the general font color gray. Otherwise
         * the side text keeps the order's side color and the other fields use the dark color.
         */
        private void setState(OrderRecord order) {
            int currentFontColor = colorFF333333;


            int sideColor = order.getSideColor();
            int sideColorTemp = sideColor;
            if (order.isCanceled()) {
                sideColorTemp = currentFontColor = colorFF999999;
            }
            state.setTextColor(sideColorTemp);
            String pos = order.getSideText(true);
            state.setText(pos);

            time.setTextColor(currentFontColor);
            fill.setTextColor(currentFontColor);
            type.setTextColor(currentFontColor);
            count.setTextColor(currentFontColor);
            commissionPrice.setTextColor(currentFontColor);

            String noteStr = null;
            if (order.note != null) {
                noteStr = order.note.ToShowString();
            }

            // The reason line is hidden when there is no note or its text is empty, so a recycled
            // row never keeps an old note.
            if (!TextUtils.isEmpty(noteStr)) {
                tvReason.setText(noteStr);
                tvReason.setVisibility(View.VISIBLE);
            } else {
                tvReason.setVisibility(View.GONE);
            }
        }

        public void bindData(OrderRecord order) {
            setStatus(order);
            time.setText(order.formattedTime);
            setState(order);

            // Stop orders get the fixed stop-order label regardless of orderType.
            if (order.strategy == OrderInfo.OrderStrategy.STOP) {
                type.setText(R.string.sys_ordernote_stopOrder);
            } else {
                type.setText(order.orderType.ToShowString());
            }

            setFillAndCountAndPrice(order);
            // A disabled view does not fire clicks, so canceled rows ignore taps even though a
            // listener is set.
            itemView.setEnabled(!order.isCanceled());
            setOnclick(order);
        }

        public void setOnclick(final OrderRecord tOrderRecord) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {


                    // Briefly disables the row to absorb repeated taps; when the order's provider
                    // is not logged in, the tap is dropped silently.
                    ButtonThrottle.disableBriefly(v);
                    if (!ForexApplication.getInstance2().getConnectManager().isMarketLoggedIn(tOrderRecord.quote.getProvider())) // 未登录
                        return;

                    // New, partially filled and replaced orders all post a RecordEvent carrying
                    // this order; any other status does nothing.
                    switch (tOrderRecord.status) {
                        case NEW:
                            EventBus.getDefault().post(new Fragment_Quote.RecordEvent(tOrderRecord));
                            break;
                        case PARTIAL_FILL:
                        case REPLACE:
                            EventBus.getDefault().post(
                                    new Fragment_Quote.RecordEvent(tOrderRecord));
                            break;
                    }
                }
            });
        }

        /**
         * Canceled orders get the revoke tag and every other order gets the entrust tag.
         */
        public void setStatus(OrderRecord order) {

            imgStatus.setVisibility(View.VISIBLE);
            int tag_entrust = R.drawable.tag_entrust;
            int tag_revoke = R.drawable.tag_revoke;
            int resId = tag_entrust;
            if (order.isCanceled()) {
                resId = tag_revoke;
            }

            imgStatus.setImageResource(resId);
        }
    }

    /**
     * An inner class, so it reads the fragment's current orderRecordList; getAdapter creates a new
     * instance on each call.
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
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.quote_order_commission_item, parent, false);
            return new ViewHolder(view);
        }
    }
}
