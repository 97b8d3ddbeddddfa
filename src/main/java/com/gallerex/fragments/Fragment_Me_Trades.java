/*
 * Shows a sortable list of order records for the default account, one row per order id, held in
 * m_SortTable, where each row maps negative field ids to LvData cells that the list view renders.
 * onResume clears the table, registers on the order event bus and rebuilds every row from the
 * account, and onPause unregisters. Order list events reach onEvent and are applied on the UI
 * thread as refresh, insert, update, delete or clear, each followed by a list refresh. Tapping the
 * time or symbol header flips the arrow in its label and re-sorts the table with a comparator
 * chosen from m_sortType.
 */
package com.gallerex.fragments;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.gallerex.app.BaseApplication;
import com.gallerex.common.AppSettings;
import com.gallerex.common.CommonUtils;
import com.gallerex.common.SortedCache;
import com.gallerex.control.ListView.FDTListView;
import com.gallerex.control.ListView.LvData;
import com.gallerex.control.TextView.FDTTextView;
import com.gallerex.core.manager.connect.ConnectManager;
import com.gallerex.core.manager.data.DataManager;
import com.gallerex.core.manager.data.account.Account;
import com.gallerex.core.manager.data.order.OrderRecord;
import com.gallerex.forex.ForexApplication;
import com.gallerex.forex.R;

import java.util.Comparator;
import java.util.HashMap;

public class Fragment_Me_Trades extends BaseFragment {
    /**
     * Negative keys into each row map, one per cell. TIME_COMPARE_FIELD_ID holds the raw
     * transaction time used for sorting, while TIME_FIELD_ID holds the formatted display text, so
     * the sort order does not depend on the display format.
     */
    private static final int SYMBOL_FIELD_ID = -2222;
    private static final int ID_FIELD_ID = -7777;
    private static final int ACTION_FIELD_ID = -3333;
    private static final int QTY_FIELD_ID = -5555;
    private static final int PRICE_FIELD_ID = -6666;
    private static final int STOP_FIELD_ID = -8888;
    private static final int TEXT_FIELD_ID = -555;
    private static final int TIME_FIELD_ID = -1111;
    private static final int TIME_COMPARE_FIELD_ID = -111;

    /**
     * Arrow glyphs appended to the header labels. The click handlers read the current direction
     * back from the label by checking which arrow it contains.
     */
    private static final String DOWN = "▼";
    private static final String UP = "▲";
    private FDTListView listView;

    private FDTTextView gFDTTvTime;
    private FDTTextView gFDTTvSymbol;

    private String gTimeUp;
    private String gTimeDown;
    private String gSymbolUp;
    private String gSymbolDown;
    private Bitmap m_StopBitmap;

    /**
     * Both flags are read once in onCreate and not re-read anywhere else in this class.
     * m_bLiveMode picks time-only versus date-and-time display in updateOrderRecord.
     */
    private boolean m_bLiveMode;
    private boolean m_bTraderMode;
    /**
     * Contains all current Trading records
     */
    SortedCache<String, HashMap<Integer, LvData>> m_SortTable;
    /**
     * Starts as TIME_DOWN to match the header label set at the end of onCreateView.
     * sort(m_sortType) reapplies this value after inserts, updates and reloads.
     */
    private SortType m_sortType = SortType.TIME_DOWN;

    private enum SortType {
        DEFAULT, TIME_DOWN, TIME_UP, SYMBOL_DOWN, SYMBOL_UP
    }

    private void clearAllOrderRecord() {
        m_SortTable.clear();
    }

    /**
     * Returns true when either row, or either row's time-compare or symbol cell, is missing. The
     * comparators then treat the pair as equal instead of throwing. For example, the empty map
     * that insertOrderRecord adds is sorted before updateOrderRecord fills it.
     */
    private boolean containsNull(HashMap<Integer, LvData> hash, HashMap<Integer, LvData> hash2) {
        if (hash == null || hash2 == null) {
            return true;
        }
        if (hash.get(TIME_COMPARE_FIELD_ID) == null) {
            return true;
        }
        if (hash2.get(TIME_COMPARE_FIELD_ID) == null) {
            return true;
        }

        if (hash.get(SYMBOL_FIELD_ID) == null) {
            return true;
        }
        return hash2.get(SYMBOL_FIELD_ID) == null;
    }

    private void deleteOrderRecord(OrderRecord pOrder) {
        m_SortTable.remove(pOrder.orderId);
    }

    /**
     * Builds a comparator for the current m_sortType using plain String comparison of the raw time
     * and symbol texts. For example, under TIME_DOWN, with hash1 time "10:05" and hash2 time
     * "09:30", timeComparator("09:30", "10:05") is negative, so the later time comes first.
     */
    private Comparator<HashMap<Integer, LvData>> getComparator() {
        if (m_sortType == SortType.TIME_DOWN) {
            return new Comparator<HashMap<Integer, LvData>>() {
                public int compare(HashMap<Integer, LvData> hash1, HashMap<Integer, LvData> hash2) {
                    if (containsNull(hash1, hash2)) {
                        return 0;
                    }
                    String v1 = hash1.get(TIME_COMPARE_FIELD_ID).m_FDT_TV_text;
                    String v2 = hash2.get(TIME_COMPARE_FIELD_ID).m_FDT_TV_text;
                    String s1 = hash1.get(SYMBOL_FIELD_ID).m_FDT_TV_text;
                    String s2 = hash2.get(SYMBOL_FIELD_ID).m_FDT_TV_text;
                    // Descending by time; rows with equal time fall back to ascending symbol.
                    int result = timeComparator(v2, v1);

                    if (result == 0)
                        result = symbolComparator(s1, s2);
                    return result;

                }
            };
        } else if (m_sortType == SortType.TIME_UP) {
            return new Comparator<HashMap<Integer, LvData>>() {
                public int compare(HashMap<Integer, LvData> hash1, HashMap<Integer, LvData> hash2) {
                    if (containsNull(hash1, hash2)) {
                        return 0;
                    }
                    String v1 = hash1.get(TIME_COMPARE_FIELD_ID).m_FDT_TV_text;
                    String v2 = hash2.get(TIME_COMPARE_FIELD_ID).m_FDT_TV_text;
                    String s1 = hash1.get(SYMBOL_FIELD_ID).m_FDT_TV_text;
                    String s2 = hash2.get(SYMBOL_FIELD_ID).m_FDT_TV_text;
                    // Ascending by time, with ties broken by ascending symbol.
                    int result = timeComparator(v1, v2);

                    if (result == 0)
                        result = symbolComparator(s1, s2);
                    return result;

                }
            };
        } else if (m_sortType == SortType.SYMBOL_DOWN) {
            return new Comparator<HashMap<Integer, LvData>>() {
                public int compare(HashMap<Integer, LvData> hash1, HashMap<Integer, LvData> hash2) {
                    if (containsNull(hash1, hash2)) {
                        return 0;
                    }
                    String v1 = hash1.get(TIME_COMPARE_FIELD_ID).m_FDT_TV_text;
                    String v2 = hash2.get(TIME_COMPARE_FIELD_ID).m_FDT_TV_text;
                    String s1 = hash1.get(SYMBOL_FIELD_ID).m_FDT_TV_text;
                    String s2 = hash2.get(SYMBOL_FIELD_ID).m_FDT_TV_text;
                    // Arguments are swapped, giving descending symbol; ties put the later time
                    // first.
                    int result = symbolComparator(s2, s1);

                    if (result == 0)
                        result = timeComparator(v2, v1);
                    return result;

                }
            };
        } else if (m_sortType == SortType.SYMBOL_UP) {
            return new Comparator<HashMap<Integer, LvData>>() {
                public int compare(HashMap<Integer, LvData> hash1, HashMap<Integer, LvData> hash2) {
                    if (containsNull(hash1, hash2)) {
                        return 0;
                    }
                    String v1 = hash1.get(TIME_COMPARE_FIELD_ID).m_FDT_TV_text;
                    String v2 = hash2.get(TIME_COMPARE_FIELD_ID).m_FDT_TV_text;
                    String s1 = hash1.get(SYMBOL_FIELD_ID).m_FDT_TV_text;
                    String s2 = hash2.get(SYMBOL_FIELD_ID).m_FDT_TV_text;
                    // Ascending symbol; ties put the later time first.
                    int result = symbolComparator(s1, s2);

                    if (result == 0)
                        result = timeComparator(v2, v1);
                    return result;

                }
            };
        } else {
            // DEFAULT and any other value order rows the same way as TIME_UP: ascending time, then
            // ascending symbol.
            return new Comparator<HashMap<Integer, LvData>>() {
                public int compare(HashMap<Integer, LvData> hash1, HashMap<Integer, LvData> hash2) {
                    if (containsNull(hash1, hash2)) {
                        return 0;
                    }
                    String v1 = hash1.get(TIME_COMPARE_FIELD_ID).m_FDT_TV_text;
                    String v2 = hash2.get(TIME_COMPARE_FIELD_ID).m_FDT_TV_text;
                    String s1 = hash1.get(SYMBOL_FIELD_ID).m_FDT_TV_text;
                    String s2 = hash2.get(SYMBOL_FIELD_ID).m_FDT_TV_text;
                    int result = timeComparator(v1, v2);

                    if (result == 0)
                        result = symbolComparator(s1, s2);
                    return result;

                }
            };
        }
    }

    /**
     * Walks the account's getCancelledOrders cache by index and skips null records and null ids.
     * Each record is inserted and then updated, because updateOrderRecord only fills a row that
     * already exists. The table is sorted once at the end rather than after each record.
     */
    private void initOrderRecord(Account pAccount) {
        SortedCache<String, OrderRecord> tradingOrders = pAccount.getCancelledOrders();
        int cnt = tradingOrders.size();
        for (int index = 0; index < cnt; ++index) {
            OrderRecord v = tradingOrders.getAt(index);
            if (v != null && v.orderId != null) {
                insertOrderRecord(v);
                updateOrderRecord(v);
            }
        }
        sort(m_sortType);
    }

    /**
     * Adds an empty row keyed by order id; a null id is never stored. The row has no cells until
     * updateOrderRecord runs for the same order.
     */
    private void insertOrderRecord(OrderRecord pOrder) {
        HashMap<Integer, LvData> elementMap = new HashMap<Integer, LvData>();
        if (pOrder.orderId != null)
            m_SortTable.put(pOrder.orderId, elementMap);
    }

    @Override
    public void loginOK() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The table is created here, before onCreateView hands the same object to the list view,
        // so the fragment and the list share one cache.
        m_SortTable = new SortedCache<String, HashMap<Integer, LvData>>();

        // Header labels are prebuilt as title, a space, then an arrow. They are the strings the
        // click handlers write back into the headers.
        gTimeDown = BaseApplication.getInstance().getResources().getString(R.string.me_sub_form_title_time) + " " + DOWN;
        gTimeUp = BaseApplication.getInstance().getResources().getString(R.string.me_sub_form_title_time) + " " + UP;
        gSymbolDown = BaseApplication.getInstance().getResources().getString(R.string.me_sub_form_title_symbol) + " " + DOWN;
        gSymbolUp = BaseApplication.getInstance().getResources().getString(R.string.me_sub_form_title_symbol) + " " + UP;

        m_StopBitmap = BaseApplication.getInstance().getDrawableBitmap(R.drawable.stop_loss_icon);

        ConnectManager.TradeMode tradeMode = ConnectManager.TradeMode.getTradeMode();
        m_bLiveMode = tradeMode.isLiveMode();
        m_bTraderMode = tradeMode.isTraderMode();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.me_trade_main, container, false);
        listView = (FDTListView) rootView.findViewById(R.id.fDTListView1);
        View emptyView = inflater.inflate(R.layout.list_empty_view, null);
        ImageView imageView = (ImageView) emptyView.findViewById(R.id.list_empty_view_img);
        imageView.setImageResource(R.drawable.empty_closed_position);

        TextView vView = (TextView) emptyView.findViewById(R.id.list_empty_view_tv);
        vView.setText(R.string.list_empty_view_no_data_trade);

        listView.setEmptyView(emptyView);
        // The list view keeps this same table reference, so later changes to m_SortTable show
        // after notifyDataSetChanged.
        listView.setAllData(m_SortTable);

        gFDTTvTime = (FDTTextView) rootView.findViewById(R.id.textView1);
        gFDTTvTime.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Resets the symbol header to its plain title in black with no arrow, so its next
                // tap takes the no-arrow branch.
                gFDTTvSymbol.setText(R.string.me_sub_form_title_symbol);
                gFDTTvSymbol.setTextColor(Color.BLACK);
                FDTTextView vBtn = (FDTTextView) view;
                // A label with ▲ switches to descending and one with ▼ switches to ascending. A
                // label with no arrow, left after the symbol header was tapped, shows ▲, sorts by
                // DEFAULT (ordered like TIME_UP) and takes the highlight color.
                if (vBtn.getText().toString().contains(UP)) {
                    vBtn.setText(gTimeDown);
                    sort(SortType.TIME_DOWN);
                }
                else if (vBtn.getText().toString().contains(DOWN)) {
                    vBtn.setText(gTimeUp);
                    sort(SortType.TIME_UP);
                } else {
                    vBtn.setText(gTimeUp);
                    sort(SortType.DEFAULT);
                    vBtn.setTextColor(BaseApplication.getInstance().getResources().getColor(R.color.sys_bg));
                }
                listView.notifyDataSetChanged();
            }

        });

        gFDTTvSymbol = (FDTTextView) rootView.findViewById(R.id.textView2);
        gFDTTvSymbol.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Resets the time header to its plain title in black, mirroring the time handler.
                gFDTTvTime.setText(R.string.me_sub_form_title_time);
                gFDTTvTime.setTextColor(Color.BLACK);
                FDTTextView vBtn = (FDTTextView) view;
                // Same toggle for symbols. The no-arrow case starts at ascending (SYMBOL_UP) and
                // highlights the label.
                if (vBtn.getText().toString().contains(UP)) {
                    vBtn.setText(gSymbolDown);
                    sort(SortType.SYMBOL_DOWN);
                } else if (vBtn.getText().toString().contains(DOWN)) {
                    vBtn.setText(gSymbolUp);
                    sort(SortType.SYMBOL_UP);
                } else {
                    vBtn.setText(gSymbolUp);
                    sort(SortType.SYMBOL_UP);
                    vBtn.setTextColor(BaseApplication.getInstance().getResources().getColor(R.color.sys_bg));

                }
                listView.notifyDataSetChanged();
            }

        });
        // Initial header state matches the TIME_DOWN default of m_sortType.
        gFDTTvTime.setText(gTimeDown);
        gFDTTvTime.setTextColor(BaseApplication.getInstance().getResources().getColor(R.color.sys_bg));

        return rootView;
    }

    /**
     * The type is stored before getComparator is called because getComparator reads m_sortType.
     * The whole table is then re-sorted.
     */
    private void sort(SortType pType) {
        m_sortType = pType;
        m_SortTable.setComparator(getComparator());
        m_SortTable.sort();
    }


    /**
     * A null s1 or s2 makes compareTo throw NullPointerException. The exception is caught and the
     * pair counts as equal (0).
     */
    private int symbolComparator(String s1, String s2) {
        try {
            return s1.compareTo(s2);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Same as symbolComparator, but the exception is swallowed without logging.
     */
    private int timeComparator(String s1, String s2) {
        try {
            return s1.compareTo(s2);
        } catch (Exception e) {
        }
        return 0;
    }

    /**
     * Fills the cells of an existing row from the order. It returns with no change when the
     * fragment is detached or the row is absent. Any exception, such as a non-numeric filled
     * quantity, is swallowed, leaving the cells already written in place.
     */
    private void updateOrderRecord(final OrderRecord pOrder) {
        try {
            if (getActivity() == null) {
                return;
            }

            HashMap<Integer, LvData> rowElements = m_SortTable.get(pOrder.orderId);
            if (rowElements == null) {
                return;
            }

            String strTime = pOrder.transactionTime;

            {
                // TEXT and STOP cells both start with the time text. When the note's display
                // string is non-empty, TEXT shows the stop bitmap and STOP shows the note text;
                // otherwise both are GONE.
                LvData data = new LvData();
                data.m_FDT_TV_text = strTime;
                rowElements.put(TEXT_FIELD_ID, data);

                data = new LvData();
                data.m_FDT_TV_text = strTime;
                rowElements.put(STOP_FIELD_ID, data);

                if (pOrder.note != null) {
                    if (!pOrder.note.ToShowString().equals("")) {
                        rowElements.get(TEXT_FIELD_ID).m_FDT_IMG_bitmap = m_StopBitmap;
                        rowElements.get(TEXT_FIELD_ID).m_FDT_Visibility = View.VISIBLE;

                        rowElements.get(STOP_FIELD_ID).m_FDT_TV_text = pOrder.note.ToShowString();
                        rowElements.get(STOP_FIELD_ID).m_FDT_Visibility = View.VISIBLE;
                    } else {
                        rowElements.get(TEXT_FIELD_ID).m_FDT_Visibility = View.GONE;
                        rowElements.get(STOP_FIELD_ID).m_FDT_Visibility = View.GONE;
                    }
                } else {
                    rowElements.get(TEXT_FIELD_ID).m_FDT_Visibility = View.GONE;
                    rowElements.get(STOP_FIELD_ID).m_FDT_Visibility = View.GONE;
                }
            }

            {
                // Raw time is stored unformatted here for the comparators, separately from the
                // display cell below.
                LvData data = new LvData();
                data.m_FDT_TV_text = strTime;
                rowElements.put(TIME_COMPARE_FIELD_ID, data);

                data = new LvData();
                // Live mode shows only the time; otherwise date and time are split by a newline.
                if (m_bLiveMode) {
                    data.m_FDT_TV_text = CommonUtils.formatTimeOnly(strTime);
                } else {
                    data.m_FDT_TV_text = CommonUtils.formatDateTime(strTime, '\n');
                }
                rowElements.put(TIME_FIELD_ID, data);
            }

            {
                LvData lvData = new LvData();

                lvData.m_FDT_TV_text = pOrder.quote.getSymbolCode();
                rowElements.put(SYMBOL_FIELD_ID, lvData);

                lvData = new LvData();
                lvData.m_FDT_TV_text = pOrder.orderId;
                rowElements.put(ID_FIELD_ID, lvData);

                lvData = new LvData();
                lvData.m_FDT_TV_text = pOrder.getSideText(false).toUpperCase();
                lvData.m_FDT_TV_text_color = pOrder.side.getColorFromPositionBSSide();
                rowElements.put(ACTION_FIELD_ID, lvData);

                lvData = new LvData();
                // A null or empty filled quantity is parsed as "0". Any other value must parse as
                // a long, or the catch below ends the update before the quantity and price cells
                // are written.
                String filledQuantity = pOrder.filledQuantityText;
                String contractSizeStr = CommonUtils.formatCompactInK(
                        Long.parseLong(filledQuantity == null || filledQuantity.equals("") ? "0" : filledQuantity), 2);
                // When human-readable format is disabled, the compact string is passed through
                // formatNumberString. The market's position unit is then appended.
                if (!AppSettings.Market.getAppMarket().isHumanReadableFormatEnabled()) {
                    contractSizeStr = CommonUtils.formatNumberString(contractSizeStr);
                }
                lvData.m_FDT_TV_text = contractSizeStr + pOrder.quote.getMarketUnit().getOrder().getPositionUnit();
                rowElements.put(QTY_FIELD_ID, lvData);

                lvData = new LvData();
                lvData.m_FDT_TV_text = pOrder.avgPrice;
                rowElements.put(PRICE_FIELD_ID, lvData);
            }

        } catch (Exception e1) {
        }
    }

    /**
     * Events for an account whose market differs from the app's market are dropped. The remaining
     * work runs on the UI thread, where the table and list view are used.
     */
    public void onEvent(final Account.OrderListEvent pEvent) {

        // Ignore events from accounts that do not belong to the current market
        if (pEvent.account.getMarket() != AppSettings.Market.getAppMarket()) {
            return;
        }

        final Fragment_Me_Trades refThis = this;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                switch (pEvent.update.updateMode) {
                    case REFRESH:
                        // REFRESH rebuilds from the default account, not from pEvent.account, and
                        // leaves the table empty when there is none.
                        Account pAccount = ForexApplication.getInstance2().getDataManager().getOrderManager().getDefaultAccount();
                        clearAllOrderRecord();
                        if (pAccount != null) {
                            initOrderRecord(pAccount);
                        }
                        refThis.listView.notifyDataSetChanged();
                        break;

                    // INSERT has no break, so control falls into UPDATE. The new empty row gets
                    // filled there, and the table is sorted and refreshed twice.
                    case INSERT:
                        insertOrderRecord(pEvent.update.data);
                        sort(m_sortType);
                        refThis.listView.notifyDataSetChanged();
                    case UPDATE:
                        updateOrderRecord(pEvent.update.data);
                        sort(m_sortType);
                        refThis.listView.notifyDataSetChanged();
                        break;
                    // Removes the row and refreshes without re-sorting.
                    case DELETE:
                        deleteOrderRecord(pEvent.update.data);
                        refThis.listView.notifyDataSetChanged();
                        break;
                    case CLEAR:
                        clearAllOrderRecord();
                        refThis.listView.notifyDataSetChanged();
                        break;
                    default:
                        break;
                }
                // Runs after every case, including default, so each event ends with one more list
                // refresh.
                refThis.listView.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops event delivery while paused; onResume registers again.
        DataManager.getInstance().getOrderManager().getEventBus().unregister(this);

    }

    @Override
    public void onResume() {
        super.onResume();
        // Stale rows are cleared and shown gone before reloading. Each resume rebuilds the whole
        // table from the default account, and with no default account the list stays empty and
        // shows the empty view.
        clearAllOrderRecord();
        listView.notifyDataSetChanged();
        DataManager.getInstance().getOrderManager().getEventBus().register(this);

        Account pAccount = ForexApplication.getInstance2().getDataManager().getOrderManager().getDefaultAccount();

        if (pAccount != null) {
            initOrderRecord(pAccount);
        }
        listView.notifyDataSetChanged();

    }
}
