/*
 * Shows one of three dated history lists for the default trading account: orders, executed trades,
 * or closed positions with profit. The list is chosen by the type that a static show method stores
 * in the arguments bundle, and onViewCreated builds the matching adapter and column header. Every
 * query, whether from onResume, the refresh button or an accepted date pick, goes through
 * startQueryHistory, which packs the trader id and both dates into a bundle for the adapter's
 * query method. Results come back as events on the order manager's bus; onResume registers the
 * adapter on that bus and the quote bus, and registers the fragment on the default bus, and
 * onPause undoes all three. Each result handler posts an Event_History_Refresh marker so the
 * fragment can swap the spinner back to the refresh button, then hands the rows to the adapter on
 * the UI thread. Quote tick events redraw the single row whose key matches the ticked symbol.
 */
package com.gallerex.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import de.greenrobot.event.EventBus;

import com.bigkoo.pickerview.TimePickerView;
import com.gallerex.common.AppSettings;
import com.gallerex.common.CommonUtils;
import com.gallerex.common.log.LogUtils;
import com.gallerex.control.TextView.FDTTextView;
import com.gallerex.core.manager.data.DataManager;
import com.gallerex.core.manager.data.account.Account;
import com.gallerex.core.manager.data.order.OrderDraft;
import com.gallerex.core.manager.data.order.OrderRequestInfo;
import com.gallerex.core.manager.data.order.OrderSummary;
import com.gallerex.core.manager.data.order.TradeCenter;
import com.gallerex.core.manager.data.quote.QuoteSymbol;
import com.gallerex.forex.ForexApplication;
import com.gallerex.forex.R;
import com.gallerex.views.RecyclerviewSupportEmptyView;
import com.gallerex.views.SimpleItemAdapter;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class Fragment_Trade_History extends BaseFragment {
    private RecyclerviewSupportEmptyView mRecyclerView;
    private SimpleItemAdapter mAdapter;
    /**
     * Values stored under KEY_TYPE by the static show methods; onViewCreated switches on them to
     * pick the adapter, title and column header.
     */
    private static final int TYPE_WORKING_ORDER = 1;
    private static final int TYPE_CONTRACT = 2;
    private static final int TYPE_PROFIT = 3;
    private static final String KEY_TYPE = "key_type";

    private TextView mTvStartDate;
    private TextView mTvEndDate;
    private TextView mTvStartDateTitle;
    private TextView mTvEndDateTitle;
    /**
     * mStartDate and mEndDate are the query range; the pickers change them in place with setTime
     * only after checkTimeRange accepts the new value, so they hold the range of the last accepted
     * query.
     */
    private Date mEndDate;
    private Date mStartDate;
    /**
     * Taken once in onViewCreated, so it marks the latest end date the end picker accepts for as
     * long as this view exists.
     */
    private Date mToday;
    private ImageView m_refreshBtn;
    private ProgressBar m_refreshIngProgress;

    /**
     * Holds whichever picker was opened last, so onBackPress can dismiss it; each click on a date
     * builds a new picker.
     */
    private TimePickerView pvTime;

    private View.OnClickListener mStartDateListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            pvTime = new TimePickerView(getActivity(), TimePickerView.Type.YEAR_MONTH_DAY);

            // Non-cyclic wheels stop at the ends of the year range, and setCancelable(true) lets
            // the picker be dismissed without choosing a date.
            pvTime.setCyclic(false);
            pvTime.setCancelable(true);
            // Date.getYear counts from 1900, so adding 1900 gives the calendar year; the wheels
            // run from 2000 to the year of the current end date.
            pvTime.setRange(2000, mEndDate.getYear() + 1900);

            pvTime.setTime(mStartDate);
            pvTime.setOnTimeSelectListener(new TimePickerView.OnTimeSelectListener() {
                @Override
                public void onTimeSelect(Date date) {
                    // The picked start is checked against the current end; on success
                    // checkTimeRange has already started the query with the picked date, and only
                    // then are the field and its label updated.
                    if (checkTimeRange(date, mEndDate)) {
                        mStartDate.setTime(date.getTime());
                        mTvStartDate.setText(getDate(mStartDate));
                    }
                }
            });
            pvTime.show();
        }
    };

    private boolean checkTimeRange(Date start, Date end) {
        boolean isSuccess = false;
        // Returns false when end is before start, or when the span is over 90 days; in that case it
        // shows a toast and skips the query, so the caller keeps the previous date.
        final long rt = end.getTime() - start.getTime();
        if (rt < 0) {
            Toast.makeText(getContext(), getString(R.string.history_beginTime_greaterthan_endtime), Toast.LENGTH_SHORT).show();
        } else {
            // DAYS.convert truncates, so a span of 90 days and 23 hours converts to 90 and passes,
            // while a span of exactly 91 days converts to 91 and is rejected.
            final long convert = TimeUnit.DAYS.convert(rt, TimeUnit.MILLISECONDS);
            if (convert > 90) {
                Toast.makeText(getContext(), getString(R.string.history_maxquery_day), Toast.LENGTH_SHORT).show();
            } else {
                startQueryHistory(start, end);
                isSuccess = true;
            }
        }
        return isSuccess;
    }

    private View.OnClickListener mEndDateListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            pvTime = new TimePickerView(getActivity(), TimePickerView.Type.YEAR_MONTH_DAY);

            pvTime.setCyclic(false);
            pvTime.setCancelable(true);
            pvTime.setRange(2000, mEndDate.getYear() + 1900);

            // The end picker opens on the current end date, where the start picker opens on the
            // current start.
            pvTime.setTime(mEndDate);
            pvTime.setOnTimeSelectListener(new TimePickerView.OnTimeSelectListener() {
                @Override
                public void onTimeSelect(Date date) {
                    // A date strictly after mToday is refused before any range check, so no query
                    // runs; a date equal to mToday passes on to checkTimeRange.
                    if (date.compareTo(mToday) > 0) {
                        Toast.makeText(getContext(), R.string.history_endtime_greaterthan_today, Toast.LENGTH_SHORT).show();
                    } else {
                        // Here the current start stays fixed and the picked date is the candidate
                        // end.
                        if (checkTimeRange(mStartDate, date)) {
                            mEndDate.setTime(date.getTime());
                            mTvEndDate.setText(getDate(mEndDate));
                        }
                    }
                }
            });
            pvTime.show();
        }
    };

    /**
     * Label format with dots; a new SimpleDateFormat per call uses the default locale and time
     * zone, and no formatter instance is shared between calls.
     */
    public static String getDate(Date date) {
        DateFormat format = new SimpleDateFormat("yyyy.MM.dd");
        return format.format(date);
    }

    /**
     * Dash-separated form that startQueryHistory stores under start_date and end_date for the
     * adapters' queries.
     */
    public static String getRequestDate(Date date) {
        DateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        return format.format(date);
    }

    /**
     * Hands the bundle to the network manager's showView; the three show methods below fill it
     * with KEY_TYPE so onViewCreated can pick the list.
     */
    public static void show(Bundle bundle) {
        ForexApplication.getInstance2().getNetworkManager().showView(99987, bundle, false);
    }

    public static void showWorkingOrderHistory() {
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_TYPE, TYPE_WORKING_ORDER);
        show(bundle);
    }

    public static void showContractHistory() {
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_TYPE, TYPE_CONTRACT);
        show(bundle);
    }

    public static void showProfitHistory() {
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_TYPE, TYPE_PROFIT);
        show(bundle);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_trade_history, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        mRecyclerView = (RecyclerviewSupportEmptyView) find(R.id.recyclerview);
        mRecyclerView.setEmptyView(view.findViewById(R.id.container_history_empty));
        m_refreshBtn = (ImageView) find(R.id.iv_refresh);
        m_refreshIngProgress = (ProgressBar) find(R.id.pb_refresh);
        m_refreshBtn.setVisibility(View.VISIBLE);
        mTvStartDate = (TextView) find(R.id.tv_start_date);
        mTvEndDate = (TextView) find(R.id.tv_end_date);
        mTvStartDateTitle = (TextView) find(R.id.tv_start_title);
        mTvEndDateTitle = (TextView) find(R.id.tv_end_title);
        mToday = new Date();
        mEndDate = new Date();
        // The long literal 1000l makes the product long: 30*24*60*60 is 2,592,000 as an int, and
        // times 1000 it becomes 2,592,000,000 ms, above the int maximum of 2,147,483,647, so it
        // would wrap if the whole product were computed in int.
        mStartDate = new Date(mEndDate.getTime() - 30 * 24 * 60 * 60 * 1000l);
        mTvStartDate.setText(getDate(mStartDate));
        mTvEndDate.setText(getDate(mEndDate));
        // The title and the value text open the same picker, so a tap on either one works.
        mTvStartDateTitle.setOnClickListener(mStartDateListener);
        mTvStartDate.setOnClickListener(mStartDateListener);
        mTvEndDateTitle.setOnClickListener(mEndDateListener);
        mTvEndDate.setOnClickListener(mEndDateListener);


        // Without arguments none of the setup below runs, so no adapter, layout manager or refresh
        // handler is installed.
        final Bundle arguments = getArguments();
        if (arguments != null) {
            if (arguments.containsKey(KEY_TYPE)) {
                // Both stay -1 when the stored type matches no case, which skips the title and
                // header blocks below; mAdapter then also stays unset.
                int title = -1;
                int headerResId = -1;
                switch (arguments.getInt(KEY_TYPE)) {
                    case TYPE_WORKING_ORDER:
                        title = R.string.history_order;
                        mAdapter = new OrderHistoryAdapter(getContext(), null);
                        headerResId = R.layout.me_account_order_header;
                        break;
                    case TYPE_CONTRACT:
                        title = R.string.history_trader;
                        mAdapter = new ContractHistoryAdapter(getContext(), null);
                        headerResId = R.layout.me_account_contract_header;
                        break;
                    case TYPE_PROFIT:
                        title = R.string.history_closedposition;
                        mAdapter = new ProfitHistoryAdapter(getContext(), null);
                        headerResId = R.layout.me_account_closereport_title;
                        break;
                }
                // When a known type was given, the title gets the bee icon on its left, and
                // leftBtn navigates back through the network manager.
                if (title != -1) {
                    final TextView titleView = (TextView) find(R.id.titleView);
                    titleView.setText(title);
                    titleView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.bee_icon, 0, 0, 0);
                    find(R.id.leftBtn).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ForexApplication.getInstance2().getNetworkManager().navigateBack();
                        }
                    });
                }
                if (headerResId != -1) {
                    final ViewGroup container = (ViewGroup) find(R.id.container_header);
                    // The header is inflated with attachToRoot false and then added by hand, so it
                    // takes its layout params from container.
                    container.addView(LayoutInflater.from(getContext()).inflate(headerResId, container, false));
                }
            }

            mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

            mRecyclerView.setAdapter(mAdapter);
            m_refreshBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The button hides and the spinner shows until an Event_History_Refresh
                    // reaches onEvent below and reverses them.
                    m_refreshBtn.setVisibility(View.GONE);
                    m_refreshIngProgress.setVisibility(View.VISIBLE);
                    startQueryHistory(mStartDate, mEndDate);
                }
            });
        }
    }

    /**
     * Packs trader_id, start_date and end_date, the three keys each adapter's query reads, then
     * asks mAdapter to query. Nothing is sent when there is no default account or its id is empty.
     */
    private void startQueryHistory(Date startDate, Date endDate) {
        final Bundle bundle = new Bundle();
        final Account account = DataManager.getInstance().getOrderManager().getDefaultAccount();
        if (account != null) {
            final String traderId = account.getAccountId();
            if (!TextUtils.isEmpty(traderId)) {
                bundle.putString("trader_id",
                        traderId);
                bundle.putString("start_date",
                        getRequestDate(startDate));
                bundle.putString("end_date",
                        getRequestDate(endDate));
                mAdapter.query(bundle);
            }
        }
    }

    /**
     * Empty marker posted on the default EventBus by each adapter's result handler; EventBus
     * delivers it by type to this fragment's onEvent.
     */
    private static final class Event_History_Refresh {

    }

    @Override
    public void loginOK() {

    }

    @Override
    public void onResume() {
        super.onResume();
        // Both manager buses get the adapter, so it receives history results and quote ticks only
        // while the fragment is resumed. Registering before the query means a result posted in
        // reply finds the adapter already subscribed.
        DataManager.getInstance().getOrderManager().getEventBus().register(mAdapter);
        DataManager.getInstance().getQuoteManager().getEventBus().register(mAdapter);
        EventBus.getDefault().register(this);
        startQueryHistory(mStartDate, mEndDate);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Unregisters the same three subscribers that onResume registered. EventBus throws when an
        // object registers twice, so without these calls the register calls in the next onResume
        // would fail.
        DataManager.getInstance().getOrderManager().getEventBus().unregister(mAdapter);
        DataManager.getInstance().getQuoteManager().getEventBus().unregister(mAdapter);
        EventBus.getDefault().unregister(this);
    }


    @Override
    public boolean onBackPress() {
        // pvTime.dismiss() runs only when pvTime.isShowing() is true. The back press is passed to super in
        // either case.
        if (pvTime != null && pvTime.isShowing()) {
            pvTime.dismiss();
        }
        return super.onBackPress();
    }

    /**
     * greenrobot EventBus runs onEvent methods on the posting thread, which may not be the main
     * thread, so the view changes are posted to the UI thread; isAdded skips them once the
     * fragment is detached.
     */
    public void onEvent(Event_History_Refresh event_history_refresh) {
        if (isAdded()) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    m_refreshBtn.setVisibility(View.VISIBLE);
                    m_refreshIngProgress.setVisibility(View.GONE);
                }
            });
        }
    }

    /**
     * Lists orders as OrderRequestInfo rows; its query goes to queryClosedPositionHistory, and its
     * rows come from TradeCenter.OrderHistoryResult events.
     */
    public static class OrderHistoryAdapter extends SimpleItemAdapter<OrderRequestInfo> {

        public OrderHistoryAdapter(Context context, SimpleItemAdapter.OnItemClickListener<OrderRequestInfo> mListener) {
            super(context, mListener);
        }

        @Override
        protected void bindView(OrderRequestInfo orderRequestInfo, SimpleItemAdapter<OrderRequestInfo>.ItemViewHolder holder) {
            if (orderRequestInfo != null) {
                final FDTTextView quoteSymbolName = (FDTTextView) holder.findCachedView(R.id.symbol_name);
                final TextView symbolCode = (TextView) holder.findCachedView(R.id.symbol_code);
                final FDTTextView price = (FDTTextView) holder.findCachedView(R.id.price);
                final ImageView orderStatus = (ImageView) holder.findCachedView(R.id.order_status);
                final TextView orderTime = (TextView) holder.findCachedView(R.id.order_time);
                final TextView orderBSType = (TextView) holder.findCachedView(R.id.order_bsside);
                final FDTTextView finishSize = (FDTTextView) holder.findCachedView(R.id.order_finish_size);
                final FDTTextView totalSize = (FDTTextView) holder.findCachedView(R.id.order_total_size);
                final View orderOptionContainer = holder.findCachedView(R.id.order_option_container);
                final View orderReasonText = holder.findCachedView(R.id.order_reason);
                final View view = holder.findCachedView(R.id.order_item);

                orderReasonText.setVisibility(View.GONE);
                final QuoteSymbol quoteSymbol = orderRequestInfo.quote;
                finishSize.setFormat(FDTTextView.FORMAT.NONE);
                totalSize.setFormat(FDTTextView.FORMAT.NONE);
                orderOptionContainer.setVisibility(View.GONE);
                // Rows are display-only: the item is disabled, and the option container and reason
                // text are hidden.
                view.setEnabled(false);
                // Defaults suit a working order: entrust tag, dark text and the side's own colour.
                // Any order whose status is not working gets the revoke tag, and both its side
                // label and its other text turn grey.
                int statusImageResId = R.drawable.tag_entrust;
                int textColor = getContext().getResources().getColor(R.color.color_FF333333);
                int bsTypeColor = orderRequestInfo.side.getColorBSSide();
                // The tag icon depends on whether the status is canceled, which is a separate
                // check from the working test below.
                int tagIcon = orderRequestInfo.quote.getTagIcon(orderRequestInfo.status.isCanceled());
                if (!orderRequestInfo.status.isWorking()) {
                    statusImageResId = R.drawable.tag_revoke;
                    bsTypeColor = getContext().getResources().getColor(R.color.color_FF999999);

                    textColor = bsTypeColor;
                }
                quoteSymbolName.setText(quoteSymbol.getName());
                symbolCode.setText(quoteSymbol.getDisplayCode());
                symbolCode.setCompoundDrawablesWithIntrinsicBounds(tagIcon, 0, 0, 0);
                final String priceValue = String.valueOf(orderRequestInfo.price);

                price.setFormat(FDTTextView.FORMAT.NONE);
                price.setFDTText(priceValue);

                orderBSType.setText(orderRequestInfo.side.ToShowString(true));
                // The quantity is cast to long, so fractions are dropped: 1500.7 becomes 1500.
                // When the market disables human-readable format, the formatted text is passed
                // through formatNumberString.
                String stopSize = CommonUtils.formatVolume((long) orderRequestInfo.quantity, 0);
                String finishSizeText = CommonUtils.formatVolume((long) orderRequestInfo.filledQuantity, 0);
                if (!AppSettings.Market.getAppMarket().isHumanReadableFormatEnabled()) {
                    stopSize = CommonUtils.formatNumberString(stopSize);
                    finishSizeText = CommonUtils.formatNumberString(finishSizeText);
                }
                finishSize.setFDTText(finishSizeText);
                totalSize.setFDTText(stopSize);

                orderStatus.setImageResource(statusImageResId);

                // remark goes through formatDateTime with '\n' as the separator argument, so the
                // time can span two lines in the row.
                orderTime.setText(CommonUtils.formatDateTime(orderRequestInfo.remark, '\n'));
                orderBSType.setTextColor(bsTypeColor);
                quoteSymbolName.setTextColor(textColor);
                finishSize.setTextColor(textColor);
                totalSize.setTextColor(textColor);
                symbolCode.setTextColor(textColor);
                price.setTextColor(textColor);
            }
        }

        @Override
        protected View createView(Context context, ViewGroup parent, int viewType) {
            return LayoutInflater.from(context).inflate(R.layout.me_account_order_item, parent, false);
        }

        @Override
        public void query(Bundle bundle) {
            // Reads the three keys set by startQueryHistory; a null bundle sends nothing. Results
            // arrive later as events on the order manager's bus.
            if (bundle != null) {
                final String traderId = bundle.getString("trader_id");
                final String startDate = bundle.getString("start_date");
                final String endDate = bundle.getString("end_date");
                DataManager.getInstance().getOrderManager().queryClosedPositionHistory(traderId, startDate, endDate);
            }
        }

        /**
         * Posts the refresh-finished marker first, then replaces the items on the UI thread. This
         * adapter calls addAll without reset, as addAll clears the old rows itself.
         */
        public void onEvent(final TradeCenter.OrderHistoryResult result) {
            EventBus.getDefault().post(new Event_History_Refresh());
            LogUtils.debug("dana", "update working order history");
            // addAll changes the adapter's list, which the RecyclerView reads on the main thread,
            // so it is posted there.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    addAll(result.items);
                }
            });
        }

        /**
         * Scans for the first row whose symbol equals the ticked symbol's code, swaps in the new
         * quote and redraws only that row; because of the break, later rows with the same symbol
         * keep their old quote. The index is copied into a final local so the posted runnable can
         * use it.
         */
        public void onEvent(final QuoteSymbol.SymbolEvent tickChangedEvent) {
            List<OrderRequestInfo> orderDraftList = getList();
            final int size = orderDraftList.size();
            for (int i = 0; i < size; i++) {
                OrderRequestInfo draft = orderDraftList.get(i);
                if (draft.symbol.equals(tickChangedEvent.symbol.getSymbolCode())) {
                    draft.quote = tickChangedEvent.symbol;
                    final int index = i;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            notifyItemChanged(index);
                        }
                    });
                    break;
                }
            }
        }
    }

    /**
     * Lists executed trades as OrderDraft rows, filled from TradeHistoryResult events after
     * queryTradeHistory.
     */
    public static class ContractHistoryAdapter extends SimpleItemAdapter<OrderDraft> {

        public ContractHistoryAdapter(Context context, SimpleItemAdapter.OnItemClickListener<OrderDraft> mListener) {
            super(context, mListener);
        }

        @Override
        protected void bindView(OrderDraft orderDraft, SimpleItemAdapter<OrderDraft>.ItemViewHolder holder) {
            if (orderDraft != null) {
                final FDTTextView quoteSymbolName = (FDTTextView) holder.findCachedView(R.id.symbol_name);
                final TextView symbolCode = (TextView) holder.findCachedView(R.id.symbol_code);
                final FDTTextView price = (FDTTextView) holder.findCachedView(R.id.price);
                final TextView orderTime = (TextView) holder.findCachedView(R.id.order_time);
                final TextView orderBSType = (TextView) holder.findCachedView(R.id.order_bsside);
                final FDTTextView finishSize = (FDTTextView) holder.findCachedView(R.id.order_finish_size);
                final View orderReasonText = holder.findCachedView(R.id.order_reason);

                orderReasonText.setVisibility(View.GONE);
                final QuoteSymbol quoteSymbol = orderDraft.quote;

                finishSize.setFormat(FDTTextView.FORMAT.NONE);
                price.setFormat(FDTTextView.FORMAT.NONE);
                int textColor = getContext().getResources().getColor(R.color.color_FF333333);
                int bsTypeColor = orderDraft.side.getColorBSSide();
                // The side colour is used only for the buy/sell label; price, name and size use
                // the dark text colour, and symbolCode keeps the colour from its layout.
                final int priceColor = bsTypeColor;
                int tagIcon = quoteSymbol.getTagIconDefault();

                quoteSymbolName.setText(quoteSymbol.getName());
                symbolCode.setText(quoteSymbol.getDisplayCode());
                symbolCode.setCompoundDrawablesWithIntrinsicBounds(tagIcon, 0, 0, 0);
                price.setFDTText(String.valueOf(orderDraft.price));
                orderBSType.setText(orderDraft.side.ToShowString(true));
                String finishSizeText = CommonUtils.formatVolume((long) orderDraft.quantity, 0);
                if (!AppSettings.Market.getAppMarket().isHumanReadableFormatEnabled()) {
                    finishSizeText = CommonUtils.formatNumberString(finishSizeText);
                }
                finishSize.setFDTText(finishSizeText);
                // orderDraft.account is shown as received, with no formatting, unlike orderTime in the
                // order adapter.
                orderTime.setText(orderDraft.account);
                orderBSType.setTextColor(priceColor);
                finishSize.setTextColor(textColor);
                quoteSymbolName.setTextColor(textColor);
                price.setTextColor(textColor);
            }
        }

        @Override
        protected View createView(Context context, ViewGroup parent, int viewType) {
            return LayoutInflater.from(context).inflate(R.layout.me_account_contract_item, parent, false);
        }

        @Override
        public void query(Bundle bundle) {
            // Forwards the three bundle values to queryTradeHistory; a null bundle sends nothing.
            if (bundle != null) {
                final String traderId = bundle.getString("trader_id");
                final String startDate = bundle.getString("start_date");
                final String endDate = bundle.getString("end_date");
                DataManager.getInstance().getOrderManager().queryTradeHistory(traderId, startDate, endDate);
            }
        }

        public void onEvent(final TradeCenter.TradeHistoryResult result) {
            // The marker is posted before the rows are added, so the spinner can hide before the
            // new rows appear.
            EventBus.getDefault().post(new Event_History_Refresh());
            LogUtils.debug("dana", "update contact order history");
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // reset, addAll and notifyDataSetChanged run together on the UI thread, so the
                    // list is cleared and refilled before the RecyclerView redraws.
                    reset();
                    addAll(result.items);
                    notifyDataSetChanged();
                }
            });
        }

        /**
         * Same first-match update as the order adapter, keyed on draft.symbol.
         */
        public void onEvent(final QuoteSymbol.SymbolEvent tickChangedEvent) {
            List<OrderDraft> orderDraftList = getList();
            final int size = orderDraftList.size();
            for (int i = 0; i < size; i++) {
                OrderDraft draft = orderDraftList.get(i);
                if (draft.symbol.equals(tickChangedEvent.symbol.getSymbolCode())) {
                    draft.quote = tickChangedEvent.symbol;
                    final int index = i;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            notifyItemChanged(index);
                        }
                    });
                    break;
                }
            }

        }
    }

    /**
     * Lists closed positions as OrderSummary rows, with the profit shown behind the currency sign
     * held in m_dollar.
     */
    public static class ProfitHistoryAdapter extends SimpleItemAdapter<OrderSummary> {
        private String m_dollar;

        public ProfitHistoryAdapter(Context context, SimpleItemAdapter.OnItemClickListener<OrderSummary> mListener) {
            super(context, mListener);
            // The sign chosen here is chosen again in each bindView from the current default
            // account, so a change of account shows up on the next bind.
            final Account account = DataManager.getInstance().getOrderManager().getDefaultAccount();
            if (account != null && "CNH".equals(account.getCurrency())) {
                m_dollar = "￥";
            } else {
                m_dollar = "$";
            }
        }

        @Override
        protected void bindView(OrderSummary orderDraft, SimpleItemAdapter<OrderSummary>.ItemViewHolder holder) {
            if (orderDraft != null) {
                final FDTTextView closeTime = (FDTTextView) holder.findCachedView(R.id.textView1);
                final FDTTextView quoteSymbolName = (FDTTextView) holder.findCachedView(R.id.symbol_name);
                final TextView symbolCode = (TextView) holder.findCachedView(R.id.symbol_code);
                final FDTTextView size = (FDTTextView) holder.findCachedView(R.id.textView3);
                final FDTTextView price = (FDTTextView) holder.findCachedView(R.id.textView51);
                final FDTTextView quantity = (FDTTextView) holder.findCachedView(R.id.textView52);
                final FDTTextView profit = (FDTTextView) holder.findCachedView(R.id.textView6);
                final QuoteSymbol quoteSymbol = orderDraft.quote;
                int tagIcon = quoteSymbol.getTagIconDefault();

                quoteSymbolName.setText(quoteSymbol.getName());
                symbolCode.setText(quoteSymbol.getDisplayCode());
                symbolCode.setCompoundDrawablesWithIntrinsicBounds(tagIcon, 0, 0, 0);
                price.setFormat(FDTTextView.FORMAT.NONE);
                quantity.setFormat(FDTTextView.FORMAT.NONE);
                price.setFDTText(orderDraft.getPriceText());
                quantity.setFDTText(orderDraft.getQuantityText());
                // The size column uses the whole quantity, cast to long as in the other adapters,
                // while the quantity column uses getQuantityText.
                String total = CommonUtils.formatVolume((long) orderDraft.quantity, 0);
                if (!AppSettings.Market.getAppMarket().isHumanReadableFormatEnabled()) {
                    total = CommonUtils.formatNumberString(total);
                }
                size.setText(total);
                closeTime.setText(orderDraft.getWrappedMessage());
                double profitValue = 0;
                final Account account = DataManager.getInstance().getOrderManager().getDefaultAccount();
                // A CNH account shows ￥ and orderDraft.last. Any other account, or no account at
                // all, shows $ and orderDraft.bid.
                if (account != null && "CNH".equals(account.getCurrency())) {
                    m_dollar = "￥";
                    profitValue = orderDraft.last;
                } else {
                    m_dollar = "$";
                    profitValue = orderDraft.bid;
                }
                final int color = CommonUtils.getPriceColor(profitValue);
                profit.setDollar(m_dollar);
                profit.setTextColor(color);
                profit.setDigit(2);
                // The threshold is tested on the signed value: 1234.5 gets LONGVALUE, while a loss
                // of -1500 is below 1000 and uses NONE.
                if (profitValue >= 1000) {
                    profit.setFormat(FDTTextView.FORMAT.LONGVALUE);
                } else {
                    profit.setFormat(FDTTextView.FORMAT.NONE);
                }
                // %.2f formats with the default locale and two places, so 7.5 becomes "7.50" and
                // -0.126 becomes "-0.13".
                profit.setFDTText(String.format("%.2f", profitValue));
            }
        }

        @Override
        protected View createView(Context context, ViewGroup parent, int viewType) {
            return LayoutInflater.from(context).inflate(R.layout.me_account_closereport_row, parent, false);
        }

        @Override
        public void query(Bundle bundle) {
            // Forwards the three bundle values to queryClosedPositions, whose results come back as
            // ClosedPositionHistoryResult events.
            if (bundle != null) {
                final String traderId = bundle.getString("trader_id");
                final String startDate = bundle.getString("start_date");
                final String endDate = bundle.getString("end_date");
                DataManager.getInstance().getOrderManager().queryClosedPositions(traderId, startDate, endDate);
            }
        }

        public void onEvent(final TradeCenter.ClosedPositionHistoryResult result) {
            EventBus.getDefault().post(new Event_History_Refresh());
            LogUtils.debug("dana", "update working profit history");
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Cleared and refilled on the UI thread in the same order as the trade
                    // adapter.
                    reset();
                    addAll(result.items);
                    notifyDataSetChanged();
                }
            });
        }

        /**
         * Matches rows on draft.currency against the ticked symbol's code; only the first matching
         * row gets the new quote and is redrawn.
         */
        public void onEvent(final QuoteSymbol.SymbolEvent tickChangedEvent) {
            List<OrderSummary> orderDraftList = getList();
            final int size = orderDraftList.size();
            for (int i = 0; i < size; i++) {
                OrderSummary draft = orderDraftList.get(i);
                if (draft.currency.equals(tickChangedEvent.symbol.getSymbolCode())) {
                    draft.quote = tickChangedEvent.symbol;
                    final int index = i;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            notifyItemChanged(index);
                        }
                    });
                    break;
                }
            }

        }
    }
}
