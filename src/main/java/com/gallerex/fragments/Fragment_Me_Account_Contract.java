/*
 * Lists cancelled orders gathered from the accounts that getAccountReports supplies, sorted with
 * OrderCompator, in rows laid out by ContractSubViewHolder. The list is built lazily on first
 * request and rebuilt as a whole when order-list events arrive. Quote symbol events only redraw
 * the rows.
 */
package com.gallerex.fragments;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.gallerex.common.AppSettings;
import com.gallerex.common.SortedCache;
import com.gallerex.control.TextView.FDTTextView;
import com.gallerex.core.manager.data.account.Account;
import com.gallerex.core.manager.data.order.OrderRecord;
import com.gallerex.core.manager.data.quote.QuoteSymbol;
import com.gallerex.forex.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Fragment_Me_Account_Contract extends Fragment_Me_Account_SubBase {
    /**
     * Null until getAdapterList first runs. Afterwards it is only ever replaced by a freshly built
     * list.
     */
    private List<OrderRecord> m_OrderList;

    @Override
    public int getLayoutID() {
        return R.layout.me_account_contract;
    }

    public void onEvent(final Account.OrderListEvent orderEvent) {
        // IGNORE drops the event. UPDATE rebuilds only when the changed record is already listed,
        // and every other mode rebuilds and redraws on the UI thread.
        switch (orderEvent.update.updateMode) {
            case IGNORE:
                return;
            case UPDATE:
                updateOrderRecord(orderEvent.update.data);
                break;
            default:
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        updateAdapterList();
                        notifyDataSetChanged();
                    }
                });
        }
    }

    public void onEvent(QuoteSymbol.SymbolEvent symbolEvent) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Rows are re-bound without rebuilding the list, so shown symbol names and codes
                // follow quote changes.
                notifyDataSetChanged();
            }
        });
    }

    @Override
    protected List<OrderRecord> getAdapterList() {
        if (m_OrderList == null) {
            updateAdapterList();
        }
        return m_OrderList;
    }

    @Override
    protected void updateAdapterList() {

        // Collects every non-null cancelled order from each non-null account, skipping accounts
        // without a cancelled-order cache. Two accounts holding 3 and 2 cancelled orders give 5
        // rows. The new list is assigned only once it is complete, so a reader never sees a
        // half-built list.
        List<OrderRecord> clearlist = new ArrayList<OrderRecord>();

        List<Account> reports = getAccountReports();

        for (int i = 0; i < reports.size(); ++i) {
            Account cBean = reports.get(i);
            if (cBean != null) {
                SortedCache<String, OrderRecord> pData = cBean.getCancelledOrders();
                if (pData != null) {
                    int dataSize = pData.size();
                    for (int j = 0; j < dataSize; j++) {
                        OrderRecord order = pData.getAt(j);
                        if (order != null) {
                            clearlist.add(order);
                        }
                    }
                }
            }
        }
        if (clearlist.size() > 1) {
            Collections.sort(clearlist, new OrderCompator());
        }
        m_OrderList = clearlist;
    }

    private void updateOrderRecord(OrderRecord order) {
        // indexOf relies on OrderRecord equality. A record not already in the list is ignored
        // here.
        if (order != null && getAdapterList().indexOf(order) >= 0) {
            runOnUiThreadDelay(new Runnable() {
                @Override
                public void run() {
                    updateAdapterList();
                    notifyDataSetChanged();
                }
            });
        }
    }

    @Override
    protected SubViewHolder getViewHolder(View view, int type) {
        return new ContractSubViewHolder(view, type);
    }

    @Override
    protected int getItemLayoutID() {
        return R.layout.me_account_contract_item;
    }

    @Override
    protected int getEmptyLayoutID() {
        return R.layout.me_account_empty_view;
    }


    public class ContractSubViewHolder extends SubViewHolder<OrderRecord> {

        private TextView m_Time;
        private FDTTextView m_Name;
        private TextView m_OrderBSSide;
        private FDTTextView m_FinishSize;
        private TextView m_Code;
        private FDTTextView m_Price;
        private TextView m_OrderReason;

        public ContractSubViewHolder(View view, int type) {
            super(view, type);
            // Type 1 binds no views, type 2 sets the footer using isShowLogout, and any other type
            // is an order row.
            switch (type) {
                case 1:
                    break;
                case 2:
                    setFootView(isShowLogout());
                    break;
                default:
                    findViews(view);
                    break;
            }
        }

        protected void findViews(View view) {
            m_Name = (FDTTextView) view.findViewById(R.id.symbol_name);
            m_Code = (TextView) view.findViewById(R.id.symbol_code);
            m_Price = (FDTTextView) view.findViewById(R.id.price);
            m_Time = (TextView) view.findViewById(R.id.order_time);
            m_OrderBSSide = (TextView) view.findViewById(R.id.order_bsside);
            m_FinishSize = (FDTTextView) view.findViewById(R.id.order_finish_size);
            m_OrderReason = (TextView) view.findViewById(R.id.order_reason);
        }

        @Override
        public void setData(OrderRecord data) {
            QuoteSymbol symbol = data.quote;
            // FX shows the filled size as a long value with 2 digits and the price in forex
            // format. Other markets show both values unformatted.
            if (symbol.getProvider().getMarket() == AppSettings.Market.FX) {
                m_FinishSize.setDigit(2);
                m_FinishSize.setFormat(FDTTextView.FORMAT.LONGVALUE);
                m_Price.setFormat(FDTTextView.FORMAT.FOREXPRICE);
            } else {
                m_FinishSize.setFormat(FDTTextView.FORMAT.NONE);
                m_Price.setFormat(FDTTextView.FORMAT.NONE);
            }
            String reason = null;
            // The reason line is shown only when the note yields non-empty text, otherwise it is
            // removed from the layout.
            if (data.note != null) {
                reason = data.note.ToShowString();
            }
            if (!TextUtils.isEmpty(reason)) {
                m_OrderReason.setText(reason);
                m_OrderReason.setVisibility(View.VISIBLE);
            } else {
                m_OrderReason.setVisibility(View.GONE);
            }

            int colorBlack333 = getResources().getColor(R.color.color_FF333333);
            int sideColor = data.getSideColor();
            int icon = symbol.getTagIconDefault();

            m_Name.setText(symbol.getName());
            m_Code.setText(symbol.getDisplayCode());
            m_Code.setCompoundDrawablesWithIntrinsicBounds(icon, 0, 0, 0);

            m_Price.setFDTText(data.avgPrice);

            m_OrderBSSide.setText(data.getSideText(false));
            m_FinishSize.setFDTText(data.filledQuantityText);
            m_Time.setText(data.formattedTime);

            // Only the buy/sell text takes the order's side colour; the size, name and price use
            // the fixed color_FF333333 resource.
            m_OrderBSSide.setTextColor(sideColor);
            m_FinishSize.setTextColor(colorBlack333);
            m_Name.setTextColor(colorBlack333);
            m_Price.setTextColor(colorBlack333);
        }
    }
}
