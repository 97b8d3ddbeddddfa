/*
 * Shows the default account's orders in a sortable list, and lets the user open an order's status
 * popup or cancel it. m_SortTable maps each orderId to a map of column values keyed by the
 * negative field IDs. The list view is bound to that same table, so a list position is read back
 * as an index into it with keyAt. onResume rebuilds the table from the account's filled orders and
 * registers for order events, onPause unregisters, and onEvent patches rows on the UI thread in
 * between. Clicking the time or symbol header picks a SortType, re-sorts the table with a
 * comparator built from it, and refreshes the list.
 */
package com.gallerex.fragments;

import android.app.Service;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gallerex.app.BaseApplication;
import com.gallerex.alert.ToastTask;
import com.gallerex.common.AppSettings;
import com.gallerex.common.CommonUtils;
import com.gallerex.common.SortedCache;
import com.gallerex.control.ListView.FDTListView;
import com.gallerex.control.ListView.LvData;
import com.gallerex.control.TextView.FDTTextView;
import com.gallerex.core.manager.data.DataManager;
import com.gallerex.core.manager.data.account.Account;
import com.gallerex.core.manager.data.order.OrderInfo;
import com.gallerex.core.manager.data.order.OrderRecord;
import com.gallerex.util.OrderHelper;
import com.gallerex.forex.ForexApplication;
import com.gallerex.forex.R;

import java.util.Comparator;
import java.util.HashMap;

public class Fragment_Me_Orders extends BaseFragment {
    private FDTListView listView;

    /**
     * additional row
     */
    private int m_nAppendIndex = -1;

    /**
     * all data
     */
    SortedCache<String, HashMap<Integer, LvData>> m_SortTable;

    /**
     * Builds the four header captions once, as the localized title plus a marker glyph. The click
     * handlers later tell the current direction by testing the header text for UP or DOWN, so
     * these captions must keep those glyphs. The live-trade flag is read only here, so the time
     * column format is fixed for this fragment instance.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        m_SortTable = new SortedCache<String, HashMap<Integer, LvData>>();
        gTimeDown = BaseApplication.getInstance().getResources()
                .getString(R.string.me_sub_form_title_time)
                + " " + DOWN;
        gTimeUp = BaseApplication.getInstance().getResources()
                .getString(R.string.me_sub_form_title_time)
                + " " + UP;
        gSymbolDown = BaseApplication.getInstance().getResources()
                .getString(R.string.me_sub_form_title_symbol)
                + " " + DOWN;
        gSymbolUp = BaseApplication.getInstance().getResources()
                .getString(R.string.me_sub_form_title_symbol)
                + " " + UP;
        m_bLiveMode = DataManager.getInstance().getStore().isLiveTrade();
    }

    /**
     * When true, the time column shows the time only; otherwise it shows date and time split by a
     * line break.
     */
    private boolean m_bLiveMode;

    /**
     * Binds m_SortTable to the list view before any rows exist, so later inserts, deletes and
     * sorts appear after notifyDataSetChanged without rebinding.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layMain = inflater.inflate(R.layout.me_order_main, container, false);

        // ////////////////////////////////////////
        // configure lstview

        listView = (FDTListView) layMain.findViewById(R.id.fDTListView1);
        // Shown by the list while m_SortTable has no rows.
        View emptyView = inflater.inflate(R.layout.list_empty_view, null);
        ((ImageView) emptyView.findViewById(R.id.list_empty_view_img))
                .setImageResource(R.drawable.empty_order);
        ((TextView) emptyView.findViewById(R.id.list_empty_view_tv))
                .setText(R.string.list_empty_view_no_data_order);
        listView.setEmptyView(emptyView);
        listView.setAllData(m_SortTable);
        // Tapping a row opens the status popup for the order at that position in the sorted table.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pPosition, long id) {

                showPopupOrderStatus(pPosition);
            }
        });

        // ////////////////////////////////////////
        // click order by time
        gFDTTvTime = (FDTTextView) layMain.findViewById(R.id.textView1);
        gFDTTvTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The action row is dropped first because appendRow's buttons captured a list
                // position, and after a re-sort keyAt would map that position to a different
                // order.
                deleteAppendRow();
                // The other header goes back to its plain title with no glyph, so its next click
                // falls into the else branch below.
                gFDTTvSymbol.setText(R.string.me_sub_form_title_symbol);
                gFDTTvSymbol.setTextColor(Color.BLACK);

                FDTTextView tv = (FDTTextView) v;
                // The caption text drives the cycle: a header showing UP switches to DOWN, one
                // showing DOWN switches to UP, and a plain title (left by the symbol header's
                // reset) starts at the UP caption with the highlight color.
                if (tv.getText().toString().contains(UP)) {
                    tv.setText(gTimeDown);
                    sort(SortType.TIME_DOWN);
                } else if (tv.getText().toString().contains(DOWN)) {
                    tv.setText(gTimeUp);
                    sort(SortType.TIME_UP);
                } else {
                    tv.setText(gTimeUp);
                    tv.setTextColor(BaseApplication.getInstance().getResources()
                            .getColor(R.color.sys_bg));
                    // Shows the time UP caption but sorts with DEFAULT, whose comparator also puts
                    // the oldest first with symbol ties ascending.
                    sort(SortType.DEFAULT);
                }

                listView.notifyDataSetChanged();

            }
        });

        // ////////////////////////////////////////
        // click order by symbol
        gFDTTvSymbol = (FDTTextView) layMain.findViewById(R.id.textView2);
        gFDTTvSymbol.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mirrors the time header: it clears the action row and resets the time caption
                // before cycling its own direction.
                deleteAppendRow();
                gFDTTvTime.setText(R.string.me_sub_form_title_time);
                gFDTTvTime.setTextColor(Color.BLACK);

                FDTTextView tv = (FDTTextView) v;
                if (tv.getText().toString().contains(UP)) {
                    tv.setText(gSymbolDown);
                    sort(SortType.SYMBOL_DOWN);
                } else if (tv.getText().toString().contains(DOWN)) {
                    tv.setText(gSymbolUp);
                    sort(SortType.SYMBOL_UP);
                } else {
                    tv.setText(gSymbolUp);
                    tv.setTextColor(BaseApplication.getInstance().getResources()
                            .getColor(R.color.sys_bg));
                    // Unlike the time header, a first click here sorts with SYMBOL_UP directly.
                    sort(SortType.SYMBOL_UP);
                }
                listView.notifyDataSetChanged();
            }
        });

        // sort by time default
        gFDTTvTime.setText(gTimeDown);
        // The time header starts highlighted with the DOWN caption to match the initial m_sortType
        // of TIME_DOWN. No sort runs here because onResume fills and sorts the table.
        gFDTTvTime.setTextColor(BaseApplication.getInstance().getResources().getColor(R.color.sys_bg));

        return layMain;
    }

    /**
     * No work on login; rows come from onResume and order events.
     */
    @Override
    public void loginOK() {

    }
    /**
     * Inflates the cancel and confirm button row and hands it to the list view at pPosition,
     * recording that position in m_nAppendIndex. Both buttons capture pPosition and resolve the
     * order through keyAt when clicked, so they act on whichever order sits at that index at click
     * time.
     */
    private void appendRow(final int pPosition) {
        // remember the row that carries the action buttons
        m_nAppendIndex = pPosition;

        // get view
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(
                Service.LAYOUT_INFLATER_SERVICE);
        LinearLayout layAppend = (LinearLayout) inflater.inflate(
                R.layout.order_status_action_button, null);

        // cancel button
        Button btnCancel = (Button) layAppend.findViewById(R.id.order_btn_cancel);
        // The buttons are not focusable, so the list row under them keeps taking item clicks.
        btnCancel.setFocusable(false);
        btnCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Reads the raw record again from the default account's filled orders, because
                // getOrder needs fields that the row's column map does not keep.
                String orderId = m_SortTable.keyAt(pPosition);
                OrderRecord orderRecord = ForexApplication.getInstance2().getDataManager()
                        .getOrderManager().getDefaultAccount().getFilledOrders().get(orderId);
                OrderInfo order = getOrder(orderRecord);
                // A cancel request is sent only when checkValid passes, but the row is removed
                // from m_SortTable whenever getOrder built an order, including an order that is
                // already filled or cancelled.
                if (order != null) {
                    if (checkValid(orderRecord)) {
                        doCancelOrder(order);
                    }

                    // remove data
                    m_SortTable.remove(orderRecord.orderId);

                    deleteAppendRow();
                    listView.invalidate();
                }
            }
        });

        // confirm button
        Button btnConfirm = (Button) layAppend.findViewById(R.id.order_btn_confirm);
        btnConfirm.setFocusable(false);
        btnConfirm.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Confirm reopens the status popup for the same position.
                showPopupOrderStatus(pPosition);
            }
        });

        // add row
        listView.setAppendRow(layAppend, pPosition);
    }

    /**
     * Returns false when there is no default account or no record. A record already in CANCEL or
     * FILL status also shows the refusal toast before returning false. Any other status passes.
     */
    private boolean checkValid(OrderRecord order){

        if(ForexApplication.getInstance2().getDataManager().getOrderManager()
                .getDefaultAccount() == null){
            return false;
        }

        if(order == null){
            return false;
        }

        if(order.status == OrderInfo.OrderStatus.CANCEL || order.status == OrderInfo.OrderStatus.FILL){
            new ToastTask().execute(BaseApplication.getInstance().getResources().
                    getString(R.string.order_cancel_refuse_msg));

            return false;
        }

        return true;
    }

    /**
     * Turns a record into an OrderInfo for the cancel request, and returns null if any field the
     * request needs is null or empty. quantityText must parse as a long, because Long.parseLong is
     * not guarded here. STOP orders carry stopPrice as the trigger price; all other orders carry
     * price. Either value is rounded by the instrument for the order's side.
     */
    private OrderInfo getOrder(OrderRecord orderRecord) {

        OrderInfo orderInfo = null;

        if (orderRecord == null || TextUtils.isEmpty(orderRecord.symbolId)
                || TextUtils.isEmpty(orderRecord.orderId)
                || orderRecord.orderType == null
                || orderRecord.side == null
                || TextUtils.isEmpty(orderRecord.quantityText)
                || TextUtils.isEmpty(orderRecord.account)
                || orderRecord.strategy == null) {
            return null;
        }

        orderInfo = new OrderInfo();
        orderInfo.setSymbol(orderRecord.symbolId)
                .setClientRef(orderRecord.orderId)
                .setOrderType(orderRecord.orderType)
                .setSide(orderRecord.side)
                .setQuantity(Long.parseLong(orderRecord.quantityText))
                .setAccountNo(orderRecord.account)
                .setStrategy(orderRecord.strategy);

        if (orderRecord.strategy == OrderInfo.OrderStrategy.STOP) {
            // getInstrument() is read only after the setter chain above has set the symbol.
            orderInfo.setTriggerPrice(orderInfo.getInstrument().roundPriceText(orderRecord.stopPrice, orderRecord.side));
        } else {
            orderInfo.setPrice(orderInfo.getInstrument().roundPriceText(orderRecord.price, orderRecord.side));
        }

        return orderInfo;
    }

    /**
     * The operation is marked CANCEL before the order is handed to the order manager.
     */
    private void doCancelOrder(OrderInfo order) {
        order.setOperation(OrderInfo.OrderOperation.CANCEL);
        ForexApplication.getInstance2().getDataManager().getOrderManager()
                .cancelOrder(order);
    }

    private void deleteAppendRow() {
        // -1 means no action row is shown.
        m_nAppendIndex = -1;
        listView.deleteAppendRow();
    }

    /**
     * This override and the three after it only defer to the base class; event bus registration
     * lives in onResume and onPause.
     */
    @Override
    public void onDestroyView() {

        super.onDestroyView();
    }

    @Override
    public void onDetach() {

        super.onDetach();
    }

    @Override
    public void onDestroy() {

        super.onDestroy();
    }

    @Override
    public void onStop() {

        super.onStop();
    }

    // ////////////////////////////////////////////////////////////////////////////
    //
    // LOGIC BELOW
    //
    // ////////////////////////////////////////////////////////////////////////////

    /**
     * sort type
     *
     */
    private enum SortType {
        /**
         * Used only by the time header's else branch; its comparator puts the oldest first.
         */
        DEFAULT,
        TIME_DOWN,
        TIME_UP,
        SYMBOL_DOWN,
        SYMBOL_UP
    }

    /**
     * constants
     */
    private static final int TIME_COMPARE_FIELD_ID = -111;
    /**
     * Each row map holds the raw transaction time under TIME_COMPARE_FIELD_ID for sorting and the
     * formatted time under TIME_FIELD_ID for display. Each of the other IDs keys one display
     * column.
     */
    private static final int TIME_FIELD_ID = -1111;
    private static final int SYMBOL_FIELD_ID = -2222;
    private static final int ID_FIELD_ID = -7777;
    private static final int ACTION_FIELD_ID = -3333;
    private static final int TYPE_FIELD_ID = -4444;
    private static final int QTY_FIELD_ID = -5555;
    private static final int PRICE_FIELD_ID = -6666;

    /**
     * cache sort type
     */
    private SortType m_sortType = SortType.TIME_DOWN;

    /**
     * gui symbol
     */
    private static final String DOWN = "\u25bc";
    /**
     * Sort direction is stored nowhere but in these glyphs inside the header captions.
     */
    private static final String UP = "\u25b2";

    private FDTTextView gFDTTvTime;
    private FDTTextView gFDTTvSymbol;

    private String gTimeDown;
    private String gTimeUp;
    private String gSymbolDown;
    private String gSymbolUp;

    /**
     * initialize order record
     * @param account account
     */
    private void initOrderRecord(Account account) {
        // Walks the account's filled orders by index, skips null records and records without an
        // orderId, and creates and fills a row for each of the rest. It then sorts once with the
        // current m_sortType, so the row order agrees with the header caption. Callers clear the
        // table first.
        SortedCache<String, OrderRecord> filledOrders = account.getFilledOrders();
        int size = filledOrders.size();
        for (int i = 0; i < size; i++) {
            OrderRecord record = filledOrders.getAt(i);
            if (record != null && record.orderId != null) {
                insertOrderRecord(record);
                updateOrderRecord(record);
            }
        }

        sort(m_sortType);
    }

    /**
     * insert a new order
     * @param order order record
     */
    private void insertOrderRecord(OrderRecord order) {
        // Adds an empty column map under the order's id. updateOrderRecord must then be called
        // with the same record to fill it; until then containsNull makes the row compare equal to
        // every other row.
        HashMap<Integer, LvData> dataMap = new HashMap<Integer, LvData>();
        if (order.orderId != null) {
            m_SortTable.put(order.orderId, dataMap);
        }
    }

    /**
     * update one order record
     *
     * @param order   order info
     */
    private void updateOrderRecord(OrderRecord order) {
        // Rebuilds every column of an existing row in place. A record with no row in m_SortTable,
        // or a call while the fragment has no activity, changes nothing. Any exception is
        // swallowed, so columns put before the failure stay. For example, a null quote throws at
        // getSymbolCode and leaves only the two time entries, and containsNull then treats the row
        // as unsortable.
        try {
            if (this.getActivity() != null) {
                HashMap<Integer, LvData> dataMap = m_SortTable.get(order.orderId);
                if (dataMap != null) {
                    // refresh date_time sort
                    String transactionTime = order.transactionTime;
                    LvData gFDTTvText = new LvData();
                    gFDTTvText.m_FDT_TV_text = transactionTime;
                    // The comparators compare this raw string as text, so times sort in time order
                    // only if their format also sorts as text.
                    dataMap.put(TIME_COMPARE_FIELD_ID, gFDTTvText);

                    // refresh time column
                    gFDTTvText = new LvData();
                    if (m_bLiveMode) {
                        gFDTTvText.m_FDT_TV_text = CommonUtils.formatTimeOnly(transactionTime);
                    } else {
                        gFDTTvText.m_FDT_TV_text = CommonUtils.formatDateTime(transactionTime,
                                '\n');
                    }
                    dataMap.put(TIME_FIELD_ID, gFDTTvText);

                    // refresh symbol column
                    gFDTTvText = new LvData();
                    // The symbol code serves both as the displayed symbol and as the symbol sort
                    // key.
                    gFDTTvText.m_FDT_TV_text = order.quote.getSymbolCode();
                    dataMap.put(SYMBOL_FIELD_ID, gFDTTvText);

                    // refresh id column
                    gFDTTvText = new LvData();
                    gFDTTvText.m_FDT_TV_text = order.orderId;
                    dataMap.put(ID_FIELD_ID, gFDTTvText);

                    // refresh action column
                    gFDTTvText = new LvData();
                    // The side label is uppercased and drawn in the side's own color.
                    gFDTTvText.m_FDT_TV_text = order.getSideText(true).toUpperCase();
                    gFDTTvText.m_FDT_TV_text_color = order.getSideColor();
                    dataMap.put(ACTION_FIELD_ID, gFDTTvText);

                    // refresh type column
                    gFDTTvText = new LvData();
                    gFDTTvText.m_FDT_TV_text = order.orderType.ToShowString().toUpperCase();
                    // For STOP orders the strategy label replaces the order type label.
                    if (order.strategy != null && order.strategy == OrderInfo.OrderStrategy.STOP) {
                        gFDTTvText.m_FDT_TV_text = order.strategy.ToShowString().toUpperCase();
                    }
                    dataMap.put(TYPE_FIELD_ID, gFDTTvText);

                    // refresh qty column
                    gFDTTvText = new LvData();
                    String qty = order.quantityText;
                    // A null or empty quantity counts as "0". A non-numeric one throws
                    // NumberFormatException into the outer catch, which leaves the row without its
                    // qty and price columns.
                    qty = qty == null || qty.equals("") ? "0" : qty;
                    qty = CommonUtils.formatCompactInK(Long.parseLong(qty), 2);

                    String filledQuantityText = order.filledQuantityText;
                    filledQuantityText = filledQuantityText == null || filledQuantityText.equals("") ? "0" : filledQuantityText;
                    filledQuantityText = CommonUtils.formatCompactInK(Long.parseLong(filledQuantityText), 2);

                    // When human-readable format is off, the formatCompactInK output goes through
                    // formatNumberString as well.
                    if (!AppSettings.Market.getAppMarket().isHumanReadableFormatEnabled()) {
                        qty = CommonUtils.formatNumberString(qty);
                        filledQuantityText = CommonUtils.formatNumberString(filledQuantityText);
                    }
                    // Displayed as filled/total, with the market's position unit appended straight
                    // after the total.
                    gFDTTvText.m_FDT_TV_text = filledQuantityText + "/" + qty + order.quote.getMarketUnit().getOrder().getPositionUnit();
                    dataMap.put(QTY_FIELD_ID, gFDTTvText);

                    // refresh price column
                    gFDTTvText = new LvData();
                    // STOP orders show stopPrice, LIMIT and Compete_Limit orders show price, and
                    // every other order type shows its type label in place of a price.
                    if (order.strategy == OrderInfo.OrderStrategy.STOP) {
                        gFDTTvText.m_FDT_TV_text = order.stopPrice;
                    } else {
                        if (order.orderType == OrderInfo.OrderType.LIMIT || order.orderType == OrderInfo.OrderType.Compete_Limit) {
                            gFDTTvText.m_FDT_TV_text = order.price;
                        } else {
                            gFDTTvText.m_FDT_TV_text = order.orderType.ToShowString();
                        }
                    }

                    dataMap.put(PRICE_FIELD_ID, gFDTTvText);
                }
            }
        } catch (Exception e) {}
    }

    /**
     * delete an order record
     *
     * @param order order info
     */
    private void deleteOrderRecord(OrderRecord order) {

        // Removes the whole row for that orderId; the list changes only after the caller notifies
        // it.
        m_SortTable.remove(order.orderId);
    }

    /**
     * clear all data of orders
     */
    private void clearAllOrderRecord() {

        // Empties the table; callers refill it or notify the list themselves.
        m_SortTable.clear();
    }

    /**
     * sort current list
     */
    private void sort(SortType type) {
        // m_sortType must be set first because getComparator reads it. initOrderRecord and INSERT
        // events reuse the stored value.
        m_sortType = type;
        m_SortTable.setComparator(getComparator());
        m_SortTable.sort();
    }

    /**
     * get comparator
     *
     * @return comparator
     */
    private Comparator<HashMap<Integer, LvData>> getComparator() {
        // Returns a comparator for the current m_sortType. Each comparator first checks
        // containsNull and returns 0 for incomplete rows, then compares on one key and breaks ties
        // with the other.
        final Fragment_Me_Orders outterThis = this;
       if (m_sortType == SortType.TIME_DOWN) {
            return new Comparator<HashMap<Integer, LvData>>() {

                @Override
                public int compare(HashMap<Integer, LvData> object1,
                                   HashMap<Integer, LvData> object2) {
                    int compare = 0;
                    if (outterThis.containsNull(object1, object2)) {
                        return compare;
                    }
                    String date1 = object1.get(TIME_COMPARE_FIELD_ID).m_FDT_TV_text;
                    String date2 = object2.get(TIME_COMPARE_FIELD_ID).m_FDT_TV_text;
                    String symbol1 = object1.get(SYMBOL_FIELD_ID).m_FDT_TV_text;
                    String symbol2 = object2.get(SYMBOL_FIELD_ID).m_FDT_TV_text;
                    // Arguments are reversed, so later times come first. For example, rows timed
                    // "B" and "A" order as B then A, and two rows with equal times fall back to
                    // ascending symbol, putting ABC before XYZ.
                    compare = outterThis.timeComparator(date2, date1);
                    if (compare == 0) {
                        compare = outterThis.symbolComparator(symbol1, symbol2);
                    }
                    return compare;
                }

            };
        } else if (m_sortType == SortType.TIME_UP) {
            return new Comparator<HashMap<Integer, LvData>>() {

                @Override
                public int compare(HashMap<Integer, LvData> object1,
                                   HashMap<Integer, LvData> object2) {
                    int compare = 0;
                    if (outterThis.containsNull(object1, object2)) {
                        return compare;
                    }
                    String date1 = object1.get(TIME_COMPARE_FIELD_ID).m_FDT_TV_text;
                    String date2 = object2.get(TIME_COMPARE_FIELD_ID).m_FDT_TV_text;
                    String symbol1 = object1.get(SYMBOL_FIELD_ID).m_FDT_TV_text;
                    String symbol2 = object2.get(SYMBOL_FIELD_ID).m_FDT_TV_text;
                    // Oldest first; equal times are ordered by ascending symbol.
                    compare = outterThis.timeComparator(date1, date2);
                    if (compare == 0) {
                        compare = outterThis.symbolComparator(symbol1, symbol2);
                    }
                    return compare;
                }

            };
        } else if (m_sortType == SortType.SYMBOL_DOWN) {
            return new Comparator<HashMap<Integer, LvData>>() {

                @Override
                public int compare(HashMap<Integer, LvData> object1,
                                   HashMap<Integer, LvData> object2) {
                    int compare = 0;
                    if (outterThis.containsNull(object1, object2)) {
                        return compare;
                    }
                    String date1 = object1.get(TIME_COMPARE_FIELD_ID).m_FDT_TV_text;
                    String date2 = object2.get(TIME_COMPARE_FIELD_ID).m_FDT_TV_text;
                    String symbol1 = object1.get(SYMBOL_FIELD_ID).m_FDT_TV_text;
                    String symbol2 = object2.get(SYMBOL_FIELD_ID).m_FDT_TV_text;
                    // Symbols descending; equal symbols put the newest first.
                    compare = outterThis.symbolComparator(symbol2, symbol1);
                    if (compare == 0) {
                        compare = outterThis.timeComparator(date2, date1);
                    }
                    return compare;
                }

            };
        } else if (m_sortType == SortType.SYMBOL_UP){
            return new Comparator<HashMap<Integer, LvData>>() {

                @Override
                public int compare(HashMap<Integer, LvData> object1,
                                   HashMap<Integer, LvData> object2) {
                    int compare = 0;
                    if (outterThis.containsNull(object1, object2)) {
                        return compare;
                    }
                    String date1 = object1.get(TIME_COMPARE_FIELD_ID).m_FDT_TV_text;
                    String date2 = object2.get(TIME_COMPARE_FIELD_ID).m_FDT_TV_text;
                    String symbol1 = object1.get(SYMBOL_FIELD_ID).m_FDT_TV_text;
                    String symbol2 = object2.get(SYMBOL_FIELD_ID).m_FDT_TV_text;
                    // Symbols ascending; equal symbols put the newest first.
                    compare = outterThis.symbolComparator(symbol1, symbol2);
                    if (compare == 0) {
                        compare = outterThis.timeComparator(date2, date1);
                    }
                    return compare;
                }

            };
        }else{
           return new Comparator<HashMap<Integer, LvData>>() {
               @Override
               public int compare(HashMap<Integer, LvData> object1, HashMap<Integer, LvData> object2) {
                   int compare = 0;
                   if (containsNull(object1, object2)) {
                       return compare;
                   }
                   String time1 = object1.get(TIME_COMPARE_FIELD_ID).m_FDT_TV_text;
                   String time2 = object2.get(TIME_COMPARE_FIELD_ID).m_FDT_TV_text;
                   String symbol1 = object1.get(SYMBOL_FIELD_ID).m_FDT_TV_text;
                   String symbol2 = object2.get(SYMBOL_FIELD_ID).m_FDT_TV_text;
                   // Gives the same ordering as TIME_UP: oldest first, then ascending symbol.
                   compare = timeComparator(time1, time2);
                   if (compare == 0) {
                       compare = symbolComparator(symbol1, symbol2);
                   }
                   return compare;
               }
           };
       }
    }

    /**
     * checks whether either row lacks the fields used for sorting
     *
     * @param object1 value 1
     * @param object2 value 2
     */

    private boolean containsNull(HashMap<Integer, LvData> object1, HashMap<Integer, LvData> object2) {
        // True when either row is missing or lacks the time or symbol entry; the comparators then
        // treat the pair as equal.
        return object1 == null
                || object2 == null
                || object1.get(TIME_COMPARE_FIELD_ID) == null
                || object2.get(TIME_COMPARE_FIELD_ID) == null
                || object1.get(SYMBOL_FIELD_ID) == null
                || object2.get(SYMBOL_FIELD_ID) == null;

    }

    /**
     * date compare
     *
     * @param date1 date1
     * @param date2 date2
     *
     * @return compare value
     */
    private int timeComparator(String date1, String date2) {
        // Plain String.compareTo. A null time text throws inside the try and yields 0, so such
        // rows compare equal.
        int compare = 0;
        try {
            compare = date1.compareTo(date2);
        } catch (Exception e) {}

        return compare;
    }

    /**
     * symbol compare
     *
     * @param symbol1 symbol1
     * @param symbol2 symbol2
     *
     * @return compare value
     */
    private int symbolComparator(String symbol1, String symbol2) {
        // Same as timeComparator, except that the exception is also printed.
        int compare = 0;
        try {
            compare = symbol1.compareTo(symbol2);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return compare;
    }


    // ////////////////////////////////////////////////////////////////////
    //
    // notification coming
    //
    // ////////////////////////////////////////////////////////////////////

    public void onEvent(final Account.OrderEvent pEvent) {
        // Events from an account of a different market than the app's market are ignored.
        if (pEvent.account.getMarket() != AppSettings.Market.getAppMarket()) {
            return;
        }
        // The table and the list are touched only on the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                switch (pEvent.update.updateMode) {
                    case REFRESH:
                    case REPLACE:
                        // REFRESH and REPLACE rebuild the whole table from the current default
                        // account and leave it empty when there is none.
                        Account account = ForexApplication.getInstance2()
                                .getDataManager().getOrderManager()
                                .getDefaultAccount();
                        clearAllOrderRecord();
                        if (account != null) {
                            initOrderRecord(account);
                        }
                        listView.notifyDataSetChanged();
                        break;
                    case INSERT:
                        // The empty map just added gets its columns filled by the same record.
                        insertOrderRecord(pEvent.update.data);
                        updateOrderRecord(pEvent.update.data);
                        // This sort runs after the new row is filled.
                        sort(m_sortType);
                        listView.notifyDataSetChanged();
                        break;
                    case UPDATE:
                        // UPDATE refills the columns without re-sorting, so a row whose time or
                        // symbol changed keeps its place until the next sort.
                        updateOrderRecord(pEvent.update.data);
                        listView.notifyDataSetChanged();
                        break;
                    case DELETE:
                        // DELETE removes the row by orderId; an action row attached to that
                        // position is not cleared here.
                        deleteOrderRecord(pEvent.update.data);
                        listView.notifyDataSetChanged();
                        break;
                    case CLEAR:
                        clearAllOrderRecord();
                        listView.notifyDataSetChanged();
                        break;
                }

                // Runs after every case, including any update mode the switch does not list.
                listView.notifyDataSetChanged();

            }
        });
    }

    @Override
    public void onResume() {
        // The table is rebuilt from scratch on each resume, because no events are received while
        // paused. Listening starts before the rebuild reads the account.
        super.onResume();
        clearAllOrderRecord();
        listView.notifyDataSetChanged();
        DataManager.getInstance().getOrderManager().getEventBus().register(this);
        Account account = ForexApplication.getInstance2().getDataManager()
                .getOrderManager().getDefaultAccount();
        if (account != null) {
            initOrderRecord(account);
        }
        listView.notifyDataSetChanged();
    }

    @Override
    public void onPause() {
        // Unregisters before the base pause so no events reach the fragment once it stops being
        // visible.
        DataManager.getInstance().getOrderManager().getEventBus().unregister(this);
        super.onPause();
    }

    /**
     * Maps the list position to an orderId through keyAt, which relies on list positions matching
     * the table's sorted order. It then reads the current record from the default account, and
     * shows nothing when that record is gone.
     */
    private void showPopupOrderStatus(final int pPosition) {
        String orderId = m_SortTable.keyAt(pPosition);
        OrderRecord record = ForexApplication.getInstance2()
                .getDataManager().getOrderManager().getDefaultAccount()
                .getFilledOrders().get(orderId);
        if (record != null) {
            OrderHelper.showOrderStatus(this, record.quote, record, null);
        }

    }

}
