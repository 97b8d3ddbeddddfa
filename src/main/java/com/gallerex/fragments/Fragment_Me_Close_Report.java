/*
 * Shows the closed positions of the default account as a list the user can sort, one row per
 * order. Rows live in m_SortTable, keyed by order id. Each row is a map from negative field ids to
 * LvData cells, and the list view is bound to that same cache in onCreateView, so any change only
 * needs notifyDataSetChanged. onResume clears the cache, registers for order-manager events and
 * rebuilds it from the account; onPause unregisters. ClosedPositionEvents for the app's market are
 * applied on the UI thread, while taps on the time or symbol header install a comparator and
 * resort the cache.
 */
package com.gallerex.fragments;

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
import com.gallerex.control.TabControl.FDTTabControl;
import com.gallerex.control.TextView.FDTTextView;
import com.gallerex.core.manager.data.DataManager;
import com.gallerex.core.manager.data.account.Account;
import com.gallerex.core.manager.data.account.ClosedPositionCache;
import com.gallerex.core.manager.data.account.Order;
import com.gallerex.forex.ForexApplication;
import com.gallerex.forex.R;

import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

public class Fragment_Me_Close_Report extends BaseFragment
{
    /**
     * Arrow characters appended to the header labels; the header click handlers read the current
     * sort direction back by checking whether the label contains one of them.
     */
    private final static String UP = "\u25B2";
    private final static String DOWN = "\u25BC";

    private FDTTabControl m_tabControl;

    private int m_nColorTabFocus;
    /**
     * Row store shared with listView through setAllData; created in onCreate so it exists before
     * onCreateView binds it.
     */
    private SortedCache<String, HashMap<Integer, LvData>> m_SortTable;
    private FDTListView listView;
    /**
     * Sortable column headers; tapping one resets the other to its plain label in black, so only
     * one header shows an arrow at a time.
     */
    private FDTTextView gFDTTvTime, gFDTTvSymbol;
    /**
     * Header labels with arrows, built once in onCreate from the string resources.
     */
    private String gTimeDown, gTimeUp, gSymbolDown, gSymbolUp;

    /**
     * Keys of the cells inside a row map; the comparators read the TIME_FIELD_ID and
     * SYMBOL_FIELD_ID cells, so a row must have been filled by updateCloseRecord before it can be
     * sorted.
     */
    private static final int TIME_FIELD_ID = -1111;
    private static final int SYMBOL_FIELD_ID = -2222;
    private static final int SYMBOL_DETAIL_FIELD_ID = -2223;
    private static final int ID_FIELD_ID = -7777;
    private static final int QTY_FIELD_ID = -3333;
    private static final int PRICE_FIELD_ID = -4444;
    private static final int PL_FIELD_ID = -5555;

    /**
     * Stores the focus color and hides the tab control, so this screen shows no tabs.
     */
    private void initTabControl(View view)
    {
        m_nColorTabFocus = BaseApplication.getInstance().getResources().getColor(R.color.sys_tab_text_focus);
        m_tabControl = (FDTTabControl) view.findViewById(R.id.me_tab_control);
        m_tabControl.setVisibility(View.GONE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        m_SortTable = new SortedCache<String, HashMap<Integer, LvData>>();
        gTimeDown = BaseApplication.getInstance().getResources().getString(R.string.me_sub_form_title_time) + " " + DOWN;
        gTimeUp = BaseApplication.getInstance().getResources().getString(R.string.me_sub_form_title_time) + " " + UP;
        gSymbolDown = BaseApplication.getInstance().getResources().getString(R.string.me_sub_form_title_symbol) + " " + DOWN;
        gSymbolUp = BaseApplication.getInstance().getResources().getString(R.string.me_sub_form_title_symbol) + " " + UP;
    }

    /**
     * Plain lexicographic String.compareTo; any exception, such as a NullPointerException from a
     * null left value, is printed and the pair is treated as equal by returning 0.
     */
    private int symbolComparator(String leftValue, String rightValue)
    {
        int result = 0;
        try
        {
            result = leftValue.compareTo(rightValue);
        } catch (Exception e)
        {
            e.printStackTrace();

        }
        return result;
    }

    /**
     * Parses both cell texts with the same pattern that updateCloseRecord writes. Because the
     * pattern has no year, rows are ordered only by month, day, hour and minute. A text that does
     * not parse makes the pair equal (0), so the caller's tie-breaker decides. For example, 03/05
     * 09:30 against 03/05 14:10 gives a negative result.
     */
    private int timeComparator(String leftValue, String rightValue)
    {
        int result = 0;
        try
        {
            // A new formatter is created on each call rather than kept in a field.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM/dd\nHH:mm", Locale.US);

            Date leftTime = simpleDateFormat.parse(leftValue);
            Date rightTime = simpleDateFormat.parse(rightValue);

            result = leftTime.compareTo(rightTime);
        } catch (Exception e)
        {
            e.printStackTrace();

        }
        return result;
    }

    /**
     * Adds an empty row for the order id; its cells are filled only by a later updateCloseRecord
     * call. A null order or a missing table leaves the cache unchanged.
     */
    private void insertCloseRecord(Order closedPosition)
    {
        HashMap<Integer, LvData> map = new HashMap<Integer, LvData>();
        if (closedPosition != null && m_SortTable != null)
        {
            m_SortTable.put(closedPosition.getOrderId(), map);
        }
    }

    /**
     * Removes the row by order id; unlike insertCloseRecord, there is no null check on the order.
     */
    private void deleteCloseRecord(Order closedPosition)
    {
        m_SortTable.remove(closedPosition.getOrderId());
    }

    private void clearAllCloseRecord()
    {
        m_SortTable.clear();
    }

    /**
     * Fills the cells of a row that already exists. It does nothing when the fragment has no
     * activity, or when the order id has no row, so an update for an order that was never inserted
     * is ignored.
     */
    private void updateCloseRecord(Order closedPosition)
    {
        if (getActivity() == null)
        {
            return;
        }

        HashMap<Integer, LvData> map = m_SortTable.get(closedPosition.getOrderId());
        if (map == null)
        {
            return;
        }

        // The raw remark is expected in the "yyyyMMdd-HHmmss" form. It is reformatted to month/day
        // on one line and hour:minute on the next, dropping year and seconds. If parsing fails,
        // the remark is shown as it is.
        String time = closedPosition.getRawRemark();
        try
        {
            SimpleDateFormat sourceDateFormat = new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.US);
            Date date = sourceDateFormat.parse(time);

            SimpleDateFormat targetDateFormat = new SimpleDateFormat("MM/dd\nHH:mm", Locale.US);

            time = targetDateFormat.format(date);
        } catch (Exception e)
        {
            e.printStackTrace();
        }

        LvData date = new LvData();
        date.m_FDT_TV_text = time;
        map.put(TIME_FIELD_ID, date);

        LvData product = new LvData();
        product.m_FDT_TV_text = closedPosition.getQuote().getSymbolCode();
        map.put(SYMBOL_FIELD_ID, product);

        LvData detail = new LvData();
        // Detail cell text comes from the symbol's info name for this quote.
        detail.m_FDT_TV_text = closedPosition.getQuote().getMarketUnit().getSymbol().getInfoName(closedPosition.getQuote());
        map.put(SYMBOL_DETAIL_FIELD_ID, detail);

        LvData orderId = new LvData();
        orderId.m_FDT_TV_text = closedPosition.getOrderId();
        map.put(ID_FIELD_ID, orderId);

        LvData quantity = new LvData();
        String quantityStr = closedPosition.getQuantity();
        // A null or empty quantity becomes "0". Any other value must be a whole-number string,
        // since Long.parseLong throws on anything else and nothing here catches it.
        quantityStr = (quantityStr == null || quantityStr.equals("")) ? "0" : quantityStr;
        quantityStr = CommonUtils.formatCompactInK(Long.parseLong(quantityStr), 2);

        // Both branches start from the formatCompactInK output. The position unit is appended with no
        // separator.
        quantity.m_FDT_TV_text = (AppSettings.Market.getAppMarket().isHumanReadableFormatEnabled() ? quantityStr : CommonUtils.formatNumberString(quantityStr)) +
                                 closedPosition.getQuote().getMarketUnit().getOrder().getPositionUnit();

        // The quantity text is colored by the buy/sell side of the position.
        quantity.m_FDT_TV_text_color = closedPosition.getSide().getColorFromPositionBSSide();
        map.put(QTY_FIELD_ID, quantity);

        LvData price = new LvData();
        // Two-line cell: channel on the first line, date on the second.
        price.m_FDT_TV_text = closedPosition.getChannel() + "\n" + closedPosition.getDate();
        map.put(PRICE_FIELD_ID, price);

        int color = CommonUtils.getPriceColor(closedPosition.getPrice());
        LvData pl = new LvData();
        // The text comes from getPriceText, while the color follows getPrice.
        pl.m_FDT_TV_text = closedPosition.getPriceText();
        pl.m_FDT_TV_text_color = color;
        map.put(PL_FIELD_ID, pl);
    }

    /**
     * Walks the source cache by index, with the size read once. Each order is inserted before it
     * is updated, because updateCloseRecord skips ids that have no row; null entries are skipped.
     */
    private void initCloseRecord(SortedCache<String, Order> orderMap)
    {
        for (int i = 0, count = orderMap.size(); i < count; i++)
        {
            Order order = orderMap.getAt(i);
            if (order != null)
            {
                insertCloseRecord(order);
                updateCloseRecord(order);
            }
        }
    }

    /**
     * Login needs no action here; rows are built in onResume and kept current by events.
     */
    @Override
    public void loginOK()
    {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.me_trade_report_main, container, false);
        ((TextView) view.findViewById(R.id.tv_title)).setText(R.string.me_more_item_closed_positions);
        // The back button asks the network manager to navigate back.
        view.findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                ForexApplication.getInstance2().getNetworkManager().navigateBack();
            }
        });
        ((ImageView) view.findViewById(R.id.iv_right)).setVisibility(View.INVISIBLE);

        listView = (FDTListView) view.findViewById(R.id.fDTListView1);

        // empty view
        View emptyView = inflater.inflate(R.layout.list_empty_view, null);
        ((ImageView) emptyView.findViewById(R.id.list_empty_view_img)).setImageResource(R.drawable.empty_trade);
        ((TextView) emptyView.findViewById(R.id.list_empty_view_tv)).setText(R.string.list_empty_view_no_data_close);
        // The empty view replaces the list while the cache has no rows.
        listView.setEmptyView(emptyView);

        // Binds the list to the live cache rather than a copy; later inserts, deletes and sorts
        // show after notifyDataSetChanged.
        listView.setAllData(m_SortTable);

        gFDTTvTime = (FDTTextView) view.findViewById(R.id.textView1);
        // The time header cycles by its text. With the up arrow it switches to down and sorts
        // newest first; with the down arrow it switches to up and sorts oldest first; with the
        // plain label it starts at up, oldest first. Ties are broken by ascending symbol.
        gFDTTvTime.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                // Resetting the symbol header to its arrowless label sends its next tap to the
                // final else branch.
                gFDTTvSymbol.setText(R.string.me_sub_form_title_symbol);
                gFDTTvSymbol.setTextColor(Color.BLACK);
                FDTTextView tv = (FDTTextView) v;
                if (tv.getText().toString().contains(UP))
                {
                    tv.setText(gTimeDown);
                    m_SortTable.setComparator(new Comparator<HashMap<Integer, LvData>>()
                    {
                        @Override
                        public int compare(HashMap<Integer, LvData> o1, HashMap<Integer, LvData> o2)
                        {
                            int result = 0;
                            if (o1 != null && o2 != null)
                            {
                                String timeLeft = o1.get(TIME_FIELD_ID).m_FDT_TV_text;
                                String timeRight = o2.get(TIME_FIELD_ID).m_FDT_TV_text;
                                String symbolLeft = o1.get(SYMBOL_FIELD_ID).m_FDT_TV_text;
                                String symbolRight = o2.get(SYMBOL_FIELD_ID).m_FDT_TV_text;
                                // The arguments are swapped so later times come first, giving a
                                // descending sort.
                                result = timeComparator(timeRight, timeLeft);
                                if (result == 0)
                                {
                                    result = symbolComparator(symbolLeft, symbolRight);
                                }
                            }
                            return result;
                        }
                    });
                    m_SortTable.sort();
                } else if (tv.getText().toString().contains(DOWN))
                {
                    tv.setText(gTimeUp);
                    m_SortTable.setComparator(new Comparator<HashMap<Integer, LvData>>()
                    {
                        @Override
                        public int compare(HashMap<Integer, LvData> o1, HashMap<Integer, LvData> o2)
                        {
                            int result = 0;
                            if (o1 != null && o2 != null)
                            {
                                String timeLeft = o1.get(TIME_FIELD_ID).m_FDT_TV_text;
                                String timeRight = o2.get(TIME_FIELD_ID).m_FDT_TV_text;
                                String symbolLeft = o1.get(SYMBOL_FIELD_ID).m_FDT_TV_text;
                                String symbolRight = o2.get(SYMBOL_FIELD_ID).m_FDT_TV_text;
                                // Arguments in natural order: earlier times come first.
                                result = timeComparator(timeLeft, timeRight);
                                if (result == 0)
                                {
                                    result = symbolComparator(symbolLeft, symbolRight);
                                }
                            }
                            return result;
                        }

                    });
                    m_SortTable.sort();
                } else
                {
                    // First tap after the symbol header was active: sort ascending and highlight
                    // this header with the sys_bg color, which the arrow branches keep.
                    tv.setText(gTimeUp);
                    tv.setTextColor(BaseApplication.getInstance().getResources().getColor(R.color.sys_bg));
                    m_SortTable.setComparator(new Comparator<HashMap<Integer, LvData>>()
                    {
                        @Override
                        public int compare(HashMap<Integer, LvData> o1, HashMap<Integer, LvData> o2)
                        {
                            int result = 0;
                            if (o1 != null && o2 != null)
                            {
                                String timeLeft = o1.get(TIME_FIELD_ID).m_FDT_TV_text;
                                String timeRight = o2.get(TIME_FIELD_ID).m_FDT_TV_text;
                                String symbolLeft = o1.get(SYMBOL_FIELD_ID).m_FDT_TV_text;
                                String symbolRight = o2.get(SYMBOL_FIELD_ID).m_FDT_TV_text;
                                result = timeComparator(timeLeft, timeRight);
                                if (result == 0)
                                {
                                    result = symbolComparator(symbolLeft, symbolRight);
                                }
                            }
                            return result;
                        }

                    });
                    m_SortTable.sort();
                }

                // The list reads the cache directly, so it must be told after the resort.
                listView.notifyDataSetChanged();

            }
        });
        gFDTTvSymbol = (FDTTextView) view.findViewById(R.id.textView2);
        // The symbol header cycles like the time header: up becomes down, sorting Z to A; down
        // becomes up, sorting A to Z; the plain label starts at up, A to Z. In all three orders,
        // ties are broken with the newest time first.
        gFDTTvSymbol.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                // Resetting the time header to its arrowless label sends its next tap to the final
                // else branch.
                gFDTTvTime.setText(R.string.me_sub_form_title_time);
                gFDTTvTime.setTextColor(Color.BLACK);
                FDTTextView tv = (FDTTextView) v;
                if (tv.getText().toString().contains(UP))
                {
                    tv.setText(gSymbolDown);
                    m_SortTable.setComparator(new Comparator<HashMap<Integer, LvData>>()
                    {
                        @Override
                        public int compare(HashMap<Integer, LvData> o1, HashMap<Integer, LvData> o2)
                        {
                            int result = 0;
                            if (o1 != null && o2 != null)
                            {
                                String timeLeft = o1.get(TIME_FIELD_ID).m_FDT_TV_text;
                                String timeRight = o2.get(TIME_FIELD_ID).m_FDT_TV_text;
                                String symbolLeft = o1.get(SYMBOL_FIELD_ID).m_FDT_TV_text;
                                String symbolRight = o2.get(SYMBOL_FIELD_ID).m_FDT_TV_text;
                                // The symbol arguments are swapped for a descending sort; the
                                // tie-break still puts later times first.
                                result = symbolComparator(symbolRight, symbolLeft);
                                if (result == 0)
                                {
                                    result = timeComparator(timeRight, timeLeft);
                                }
                            }
                            return result;
                        }
                    });
                    m_SortTable.sort();

                } else if (tv.getText().toString().contains(DOWN))
                {
                    tv.setText(gSymbolUp);
                    m_SortTable.setComparator(new Comparator<HashMap<Integer, LvData>>()
                    {
                        @Override
                        public int compare(HashMap<Integer, LvData> o1, HashMap<Integer, LvData> o2)
                        {
                            int result = 0;
                            if (o1 != null && o2 != null)
                            {
                                String timeLeft = o1.get(TIME_FIELD_ID).m_FDT_TV_text;
                                String timeRight = o2.get(TIME_FIELD_ID).m_FDT_TV_text;
                                String symbolLeft = o1.get(SYMBOL_FIELD_ID).m_FDT_TV_text;
                                String symbolRight = o2.get(SYMBOL_FIELD_ID).m_FDT_TV_text;
                                // Ascending symbol order, with later times first among rows that
                                // share a symbol.
                                result = symbolComparator(symbolLeft, symbolRight);
                                if (result == 0)
                                {
                                    result = timeComparator(timeRight, timeLeft);
                                }
                            }
                            return result;
                        }
                    });
                    m_SortTable.sort();
                } else
                {
                    tv.setText(gSymbolUp);
                    // Highlights the symbol header now that it drives the sort.
                    tv.setTextColor(BaseApplication.getInstance().getResources().getColor(R.color.sys_bg));
                    m_SortTable.setComparator(new Comparator<HashMap<Integer, LvData>>()
                    {
                        @Override
                        public int compare(HashMap<Integer, LvData> o1, HashMap<Integer, LvData> o2)
                        {
                            int result = 0;
                            if (o1 != null && o2 != null)
                            {
                                String timeLeft = o1.get(TIME_FIELD_ID).m_FDT_TV_text;
                                String timeRight = o2.get(TIME_FIELD_ID).m_FDT_TV_text;
                                String symbolLeft = o1.get(SYMBOL_FIELD_ID).m_FDT_TV_text;
                                String symbolRight = o2.get(SYMBOL_FIELD_ID).m_FDT_TV_text;
                                result = symbolComparator(symbolLeft, symbolRight);
                                if (result == 0)
                                {
                                    result = timeComparator(timeRight, timeLeft);
                                }
                            }
                            return result;
                        }
                    });
                    m_SortTable.sort();
                }
                listView.notifyDataSetChanged();

            }

        });

        initTabControl(view);

        // Starts with the time header showing a down arrow and highlighted, but no comparator is
        // set here. The first tap on it therefore takes the down branch and sorts oldest first.
        gFDTTvTime.setText(gTimeDown);
        gFDTTvTime.setTextColor(BaseApplication.getInstance().getResources().getColor(R.color.sys_bg));

        return view;
    }

    /**
     * Events from another market are ignored. Table changes are posted to the UI thread because
     * the cache is the list's backing data.
     */
    public void onEvent(ClosedPositionCache.ClosedPositionEvent pEvent)
    {
        if (pEvent.owner.getMarket() != AppSettings.Market.getAppMarket())
        {
            return;
        }

        final ClosedPositionCache.ClosedPositionEvent event = pEvent;

        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                // The event is copied into a final local so the anonymous Runnable can read it.
                final ClosedPositionCache.ClosedPositionEvent pEvent = event;

                switch (pEvent.result.updateMode)
                {
                case REFRESH:
                {
                    // REFRESH rebuilds every row from the default account. Without an account, the
                    // list is left empty after the clear.
                    Account account = ForexApplication.getInstance2().getDataManager().getOrderManager().getDefaultAccount();
                    clearAllCloseRecord();
                    listView.notifyDataSetChanged();
                    if (account != null)
                    {
                        initCloseRecord(account.getClosedPositionManager().getOrders());
                    }
                    listView.notifyDataSetChanged();
                }
                    break;

                case INSERT:
                    // INSERT adds an empty row and then falls into UPDATE, which fills its cells.
                    insertCloseRecord(pEvent.result.data);
                    listView.notifyDataSetChanged();
                    // falls through so the new row gets filled in
                case UPDATE:
                    // For a plain UPDATE, only an order that already has a row is changed.
                    updateCloseRecord(pEvent.result.data);
                    listView.notifyDataSetChanged();

                    break;

                case DELETE:
                    // DELETE drops the row for the event's order id.
                    deleteCloseRecord(pEvent.result.data);
                    listView.notifyDataSetChanged();
                    break;

                case CLEAR:
                    clearAllCloseRecord();
                    listView.notifyDataSetChanged();
                    break;
                }
            }
        });
    }

    @Override
    public void onPause()
    {
        // Unregistering here, paired with registering in onResume, means events that arrive while
        // paused are not applied; onResume rebuilds the whole table instead.
        DataManager.getInstance().getOrderManager().getEventBus().unregister(this);
        super.onPause();
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // The table is cleared before the rebuild, so rows from before the pause do not remain.
        clearAllCloseRecord();
        listView.notifyDataSetChanged();

        // Registration comes before the rebuild, so changes after this point arrive as events.
        DataManager.getInstance().getOrderManager().getEventBus().register(this);

        final ForexApplication gallerexApp = ForexApplication.getInstance2();

        Account account = gallerexApp.getDataManager().getOrderManager().getDefaultAccount();

        if (account != null)
        {
            // Rows are built from the default account's closed-position orders, if an account
            // exists.
            initCloseRecord(account.getClosedPositionManager().getOrders());
        }

        // Tells the list about the rebuilt rows; with no account, this shows the empty view.
        listView.notifyDataSetChanged();
    }
}
