/*
 * Lists the working and canceled open orders of the account reports as expandable rows.
 * updateAdapterList collects and sorts the records into m_OrderList, which getAdapterList builds
 * lazily on first use. OrderSubViewHolder binds each record to a row; tapping a row toggles a
 * cancel/modify panel whose open state is kept by order id in m_ExpandIDs. Cancelling asks for
 * confirmation, then sends an OrderInfo rebuilt from the record by getOrder. Order events rebuild
 * the list, and symbol events redraw the rows that use the changed quote.
 */
package com.gallerex.fragments;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.gallerex.common.AppSettings;
import com.gallerex.common.SortedCache;
import com.gallerex.control.TextView.FDTTextView;
import com.gallerex.core.manager.data.DataManager;
import com.gallerex.core.manager.data.account.Account;
import com.gallerex.core.manager.data.order.OrderInfo;
import com.gallerex.core.manager.data.order.OrderRecord;
import com.gallerex.core.manager.data.quote.QuoteSymbol;
import com.gallerex.forex.R;
import com.gallerex.popup.Popup_InfoAlert;
import com.gallerex.util.OrderHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Fragment_Me_Account_Order extends Fragment_Me_Account_SubBase {
    /**
     * Null until the first build, then replaced whole by each updateAdapterList call.
     */
    private List<OrderRecord> m_OrderList;
    /**
     * Order ids, as strings, whose option panels are open. The list outlives holder rebinding, so
     * recycled rows restore each order's state, and it is emptied on pause and view destruction so
     * panels reopen closed.
     */
    private List<String> m_ExpandIDs = new ArrayList<>();

    @Override
    protected int getEmptyLayoutID() {
        return R.layout.me_account_empty_view;
    }

    @Override
    protected int getItemLayoutID() {
        return R.layout.me_account_order_item;
    }

    @Override
    public int getLayoutID() {
        return R.layout.me_account_order;
    }

    @Override
    protected SubViewHolder getViewHolder(View view, int viewType) {
        return new OrderSubViewHolder(view, viewType);
    }

    @Override
    protected List<OrderRecord> getAdapterList() {
        if (m_OrderList == null) {
            updateAdapterList();
        }
        return m_OrderList;
    }

    public class OrderSubViewHolder extends SubViewHolder<OrderRecord> {
        private TextView m_Code;
        private FDTTextView m_Name;

        private FDTTextView m_Price;
        private ImageView m_OrderStatus;
        private TextView m_Time;
        private TextView m_OrderBSSide;
        private FDTTextView m_FinishSize;
        private FDTTextView m_TotalSize;

        private View m_OptionContainer;
        private View m_OrderItem;
        private TextView m_OrderReason;

        private OrderRecord m_OrderRecord;

        public OrderSubViewHolder(View view, int viewType) {
            super(view, viewType);

            // View type 2 is the footer, given the logout state from isShowLogout; type 1 binds
            // nothing further; any other type is an order row whose child views and click targets
            // are looked up.
            switch (viewType) {
                case 2:
                    setFootView(isShowLogout());
                    break;
                case 1:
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
            m_OrderStatus = (ImageView) view.findViewById(R.id.order_status);
            m_Time = (TextView) view.findViewById(R.id.order_time);
            m_OrderBSSide = (TextView) view.findViewById(R.id.order_bsside);
            m_FinishSize = (FDTTextView) view.findViewById(R.id.order_finish_size);
            m_TotalSize = (FDTTextView) view.findViewById(R.id.order_total_size);

            m_OptionContainer = view.findViewById(R.id.order_option_container);
            m_OrderItem = view.findViewById(R.id.order_item);
            m_OrderItem.setOnClickListener(this);
            m_OrderReason = (TextView) view.findViewById(R.id.order_reason);
            view.findViewById(R.id.cancel_order_btn).setOnClickListener(this);
            view.findViewById(R.id.modify_order_btn).setOnClickListener(this);
        }


        @Override
        public void onClick(View v) {
            super.onClick(v);

            int id = v.getId();
            // Tapping the row toggles its option panel.
            if (id == R.id.order_item) {
                m_OrderRecord.quote.getSymbolCode();
                if (m_OptionContainer.getVisibility() == View.VISIBLE) {
                    hideOption();
                } else {
                    showOption();
                }
            } else if (id == R.id.cancel_order_btn) {
                hideOption();
                final OrderRecord chosenRecord = m_OrderRecord;
                Popup_InfoAlert m_PopAlert = new Popup_InfoAlert(getActivity());
                m_PopAlert.setContent(R.string.popup_order_confirm_cancel_title, 0, R.string.cancel, R.string.order_cancel_btn_title);
                m_PopAlert.setOnClick(null, new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        // The record is taken when the popup opens, so a holder rebound before
                        // confirm still cancels the order the user chose.
                        DataManager.getInstance().getOrderManager().cancelOrder(getOrder(chosenRecord));
                    }
                });
                m_PopAlert.show();
            } else if (id == R.id.modify_order_btn) {
                // Opens the order status screen for this record, then collapses the panel.
                OrderHelper.showOrderStatus(Fragment_Me_Account_Order.this, m_OrderRecord.quote, m_OrderRecord, null);
                hideOption();
            }
        }

        private void hideOption() {
            // Expansion is tracked by order id, so each order keeps its own open or closed state.
            m_ExpandIDs.remove(String.valueOf(m_OrderRecord.orderId));
            m_OptionContainer.setVisibility(View.GONE);
        }

        /**
         * Adds the id that setData checks when the row is rebound.
         */
        private void showOption() {
            m_ExpandIDs.add(String.valueOf(m_OrderRecord.orderId));
            m_OptionContainer.setVisibility(View.VISIBLE);
        }

        @Override
        public void setData(OrderRecord data) {
            OrderRecord order = data;
            m_OrderRecord = order;
            QuoteSymbol quote = order.quote;

            // FX sizes are shown as long values with 3 digits; other markets show the raw text.
            if (quote.getProvider().getMarket() == AppSettings.Market.FX) {
                m_FinishSize.setDigit(3);
                m_FinishSize.setFormat(FDTTextView.FORMAT.LONGVALUE);
                m_TotalSize.setDigit(3);
                m_TotalSize.setFormat(FDTTextView.FORMAT.LONGVALUE);
            } else {
                m_FinishSize.setFormat(FDTTextView.FORMAT.NONE);
                m_TotalSize.setFormat(FDTTextView.FORMAT.NONE);
            }

            String symbolCode = quote.getSymbolCode();
            // The panel reopens only for expanded, non-canceled orders; canceled rows are also
            // disabled, so a tap cannot expand them.
            m_OptionContainer.setVisibility(!order.isCanceled() && m_ExpandIDs.contains(String.valueOf(order.orderId)) ? View.VISIBLE : View.GONE);
            m_OrderItem.setEnabled(!order.isCanceled());
            String reason = null;
            // The reason row is shown only when the note yields non-empty text.
            if (order.note != null)
                reason = order.note.ToShowString();
            if (!TextUtils.isEmpty(reason)) {
                m_OrderReason.setText(reason);
                m_OrderReason.setVisibility(View.VISIBLE);
            } else {
                m_OrderReason.setVisibility(View.GONE);
            }

            int orderStatusIcon = R.drawable.tag_entrust;
            int nameColor = getResources().getColor(R.color.color_FF333333);
            int sideColor = order.getSideColor();

            int symbolIconId = quote.getTagIcon(order.isCanceled());

            // Canceled orders get the revoke tag and grey text, and the side color is greyed too,
            // replacing the side's own color.
            if (order.isCanceled()) {
                orderStatusIcon = R.drawable.tag_revoke;
                nameColor = getResources().getColor(R.color.color_FF999999);
                sideColor = nameColor;
            }
            m_Name.setText(quote.getName());
            m_Code.setText(quote.getDisplayCode());
            m_Code.setCompoundDrawablesWithIntrinsicBounds(symbolIconId, 0, 0, 0);

            String price;
            // Stop orders display their stop price, LIMIT and Compete_Limit orders display their
            // limit price, and any other type displays the MARKET display text instead of a
            // number.
            if (order.strategy == OrderInfo.OrderStrategy.STOP) {
                price = order.stopPrice;
            } else if (order.orderType == OrderInfo.OrderType.LIMIT || order.orderType == OrderInfo.OrderType.Compete_Limit) {
                price = order.price;
            } else {
                price = OrderInfo.OrderType.MARKET.ToShowString();
            }
            if (quote.getProvider().getMarket() == AppSettings.Market.FX) {
                m_Price.setFormat(FDTTextView.FORMAT.FOREXPRICE);
            } else {
                m_Price.setFormat(FDTTextView.FORMAT.NONE);
            }
            m_Price.setFDTText(price);

            m_OrderBSSide.setText(order.getSideText(true));
            m_FinishSize.setFDTText(order.filledQuantityText);
            m_TotalSize.setFDTText(order.quantityText);
            m_OrderStatus.setImageResource(orderStatusIcon);
            m_Time.setText(order.formattedTime);

            m_OrderBSSide.setTextColor(sideColor);
            m_Name.setTextColor(nameColor);
            m_FinishSize.setTextColor(nameColor);
            m_TotalSize.setTextColor(nameColor);
            m_Code.setTextColor(nameColor);
            m_Price.setTextColor(nameColor);
        }
    }

    /**
     * Rebuilds an OrderInfo for a cancel request, using the record's order id as the client ref.
     * Long.parseLong throws NumberFormatException if quantityText is not a plain integer, for
     * example text with digit grouping.
     */
    private OrderInfo getOrder(OrderRecord orderInfo) {
        OrderInfo order = new OrderInfo();
        // setSymbol must run before the price lines below, because roundPriceText goes through the
        // instrument reached from the order.
        order.setSymbol(orderInfo.symbolId)
                .setClientRef(orderInfo.orderId)
                .setOrderType(orderInfo.orderType)
                .setSide(orderInfo.side)
                .setQuantity(Long.parseLong(orderInfo.quantityText))
                .setAccountNo(orderInfo.account)
                .setStrategy(orderInfo.strategy);

        // Stop orders send their stop price as the trigger price and others send the limit price;
        // each is rounded by the instrument for the order side.
        if (orderInfo.strategy == OrderInfo.OrderStrategy.STOP) {
            order.setTriggerPrice(order.getInstrument().roundPriceText(orderInfo.stopPrice, orderInfo.side));
        } else {
            order.setPrice(order.getInstrument().roundPriceText(orderInfo.price, orderInfo.side));
        }

        return order;
    }

    @Override
    protected void updateAdapterList() {
        List<OrderRecord> list = new ArrayList<>();
        List<Account> reports = getAccountReports();
        for (int i = 0; i < reports.size(); i++) {
            Account report = reports.get(i);
            if (report == null) {
                continue;
            }
            SortedCache<String, OrderRecord> orderRecords = report.getOpenOrders();
            if (orderRecords == null) {
                continue;
            }

            int cnt = orderRecords.size();
            for (int k = 0; k < cnt; k++) {
                OrderRecord order = orderRecords.getAt(k);

                if (order == null) {
                    continue;
                }
                // Records that are neither working nor canceled are left out of the list.
                if (!order.isWorking() && !order.isCanceled()) {
                    continue;
                }
                list.add(order);
            }
        }

        if (list.size() > 1) {
            Collections.sort(list, new OrderCompator());
        }
        m_OrderList = list;
    }

    public void onEvent(Account.OrderEvent arg) {
        // IGNORE drops the event, and UPDATE refreshes only if the record is already listed. Any
        // other mode rebuilds the list and redraws all rows on the UI thread.
        switch (arg.update.updateMode) {
            case IGNORE:
                break;
            case UPDATE:
                updateOrderRecord(arg.update.data);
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

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        m_ExpandIDs.clear();
    }

    /**
     * indexOf matches with OrderRecord.equals, and calling getAdapterList builds the list first if
     * it is still null. A record not already in the list is ignored, so it shows up only after a
     * later full rebuild. For a listed record the whole list is rebuilt and redrawn, posted
     * through runOnUiThreadDelay instead of run at once.
     */
    private void updateOrderRecord(OrderRecord record) {
        if (record == null) {
            return;
        }
        int position = getAdapterList().indexOf(record);
        if (position < 0) {
            return;
        }

        runOnUiThreadDelay(new Runnable() {

            @Override
            public void run() {
                updateAdapterList();
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        m_ExpandIDs.clear();
    }

    /**
     * Rows are matched by reference to the event's QuoteSymbol, so only rows holding that same
     * instance are redrawn, each by its position; for example, if rows 0 and 3 share the symbol,
     * both get notifyItemChanged.
     */
    public void onEvent(QuoteSymbol.SymbolEvent pEvent) {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                List<OrderRecord> mOrderList = getAdapterList();
                QuoteSymbol quote = pEvent.symbol;
                for (int i = 0; i < mOrderList.size(); i++) {
                    if (mOrderList.get(i).quote == quote) {
                        getAdapter().notifyItemChanged(i);
                    }
                }
            }
        });
    }
}
