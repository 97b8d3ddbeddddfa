/*
 * Runs a one-symbol quick-trade page. Holding the buy or sell view for 300 ms enters a limit order
 * at the current ask or bid. Releasing the view closes both position sides and cancels any working
 * orders. onResume subscribes quotes, registers this fragment on the order, quote and connection
 * event buses and queries the maximum order volume; onPause undoes these steps, and the onEvent
 * handlers push quote, position, order, account and volume updates onto the UI thread. A chart
 * with period tabs sits above the order controls and marks the open price on a quick layer, while
 * the seek-bar quantity is stored per symbol and capped by a fraction of the queried maximum.
 */
package com.gallerex.fragments;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.gallerex.app.BaseActivity.DialogButton;
import com.gallerex.app.BaseActivity.DialogButton.DismissCallback;
import com.gallerex.app.BaseApplication;
import com.gallerex.common.AppDefine;
import com.gallerex.common.AppDefine.Quote_SnapShot;
import com.gallerex.common.AppDefine.SubscribeQuoteType;
import com.gallerex.common.AppSettings.Market;
import com.gallerex.common.AppSettings.MarketKind;
import com.gallerex.common.CommonUtils;
import com.gallerex.common.SortedCache;
import com.gallerex.common.log.LogUtils;
import com.gallerex.common.net.NetworkStateHelper;
import com.gallerex.common.net.NetworkType;
import com.gallerex.common.preference.PrefCache;
import com.gallerex.common.preference.PrefConstants;
import com.gallerex.control.ChartView.FDTChart;
import com.gallerex.control.ChartView.FDTChart.IDataCallback;
import com.gallerex.control.ChartView.Layer.Layer;
import com.gallerex.control.ChartView.Layer.Layer.ChartTypeEnum;
import com.gallerex.control.TabControl.FDTTabControl;
import com.gallerex.control.TabControl.FDTTabControl.TabItem;
import com.gallerex.control.TextView.FDTTextView;
import com.gallerex.control.TextView.FDTTextView.FORMAT;
import com.gallerex.core.manager.data.DataManager;
import com.gallerex.core.manager.data.account.Account;
import com.gallerex.core.manager.data.account.Account.RefreshEvent;
import com.gallerex.core.manager.data.order.BrokerLoginManager;
import com.gallerex.core.manager.data.order.OrderInfo;
import com.gallerex.core.manager.data.order.OrderInfo.OrderSide;
import com.gallerex.core.manager.data.order.OrderInfo.OrderStrategy;
import com.gallerex.core.manager.data.order.OrderInfo.OrderType;
import com.gallerex.core.manager.data.order.TradeCenter.MaxOrderVolumeEvent;
import com.gallerex.core.manager.data.order.OrderRecord;
import com.gallerex.core.manager.data.order.PositionManager;
import com.gallerex.core.manager.data.order.PositionManager.OrderChangeEvent;
import com.gallerex.core.manager.data.order.PositionManager.PositionChangeEvent;
import com.gallerex.core.manager.data.order.PositionManager.PositionSide;
import com.gallerex.core.manager.data.quote.ChartData.ChartPeriod;
import com.gallerex.core.manager.data.quote.MarketQuotes;
import com.gallerex.core.manager.data.quote.QuoteDataManager.QuoteUpdateData;
import com.gallerex.core.manager.data.quote.QuoteDataManager.SymbolReference;
import com.gallerex.core.manager.data.quote.QuoteSubscription;
import com.gallerex.core.manager.data.quote.QuoteSymbol;
import com.gallerex.core.manager.data.quote.QuoteSymbol.SymbolEvent;
import com.gallerex.core.manager.data.social.manager.BrokerManager;
import com.gallerex.forex.ForexApplication;
import com.gallerex.forex.MainActivity;
import com.gallerex.forex.R;
import com.gallerex.popup.Dialog_Short_Description;
import com.gallerex.util.OrderHelper;
import com.gallerex.util.PromptToast;
import com.gallerex.views.QuickBoardView;
import com.gallerex.web.manager.data.BrokerItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * The fragment is its own click and touch listener; onTouch returns false, so the buy and sell
 * views still get their normal click handling after each press.
 */
public class Fragment_Short_Trade extends BaseFragment implements
        View.OnClickListener, View.OnTouchListener {
    /**
     * Provider of the symbol, taken in onCreate; account refresh events are matched against its
     * market and accounts are resolved through it.
     */
    private MarketQuotes m_market;
    private QuoteSymbol m_Symbol;
    private String m_strSymbolCode;
    private View m_vShortBuy, m_vShortSell;
    private SeekBar m_SeekBar;
    private FDTTextView m_CashAvail, m_RealizePL;
    private ProgressBar m_pbVolumeProgressBar;
    private TextView m_tvPbBuyPercent, m_tvPbSellPercent;
    private TextView m_tvSelectPostion;
    private TextView m_tvMaxPosition, m_tvBuyInfo, m_tvSellInfo,
            m_tvBuyVolume, m_tvSellVolume;
    private FDTTextView m_tvPrice, m_tvRatio, m_tvRatioPercent;
    private FDTTextView m_tvPL, m_tvPLPercent;
    private TextView m_tvHold, m_tvPendding;
    private ProgressBar m_ProgressBar;
    private TextView m_tvChartPeriod;
    private FDTChart m_FDTChart;
    private FDTTabControl m_tabControl;
    private ChartPeriod[] m_TabsPeriod;
    private String[] m_TabsName;
    private TextView m_TitleView;
    private TextView m_vTitleView;
    private TextView m_SubTitleView;
    private ImageView m_ivNightSymbol;
    /**
     * Last bid and ask volumes parsed from quote fields; both feed the buy/sell ratio bar.
     */
    private long m_AskVolume, m_BidVolume;
    private View m_ShortTradeTips;
    private String m_strOrderUnit;
    private QuickBoardView m_QuickBoardView;
    /**
     * Fraction of the queried maximum volume that a single order may use, read from the
     * "short_percent" argument with 0.3 as the default.
     */
    private double m_ShortTradePercent;
    private String m_strBuy;
    private String m_strSell;
    /**
     * Read once in onCreate; it gates the maximum-volume queries and the broker subtitle.
     */
    private boolean m_bLiveMode;

    /**
     * Preference store that holds the last selected volume per symbol under the key "OPEN_VOLUME_"
     * plus the symbol code.
     */
    private static final String STORE_FILE = "short_trade_config";
    /**
     * Layer IDs are given to the layers at creation and used afterwards to look them up, so each
     * lookup string must match its creation string.
     */
    private static final String m_strLineID = "Line";
    private static final String m_strKBarID = "KBar";
    private static final String m_strBarID = "Bar";
    private static final String m_strMMA5 = "MMA5";
    private static final String m_strMMA10 = "MMA10";
    private static final String m_strMMA20 = "MMA20";
    protected final String m_strQuickLineID = "QuickLine";

    /**
     * Quote mode that switchQuoteMode reads on resume and writes back on pause; it starts as
     * REALTIME.
     */
    private Quote_SnapShot m_SnapShot;
    /**
     * Realized P/L last reported to the user; updateAccount compares new values with it to decide
     * whether to show a profit toast.
     */
    private double m_LastRealizePL;

    /**
     * Tab labels in the same order as m_TabsPeriod (1H, 1D, 1W, 1M, 3M, 1Y); the FX set is used
     * when the symbol's market kind is Forex.
     */
    private static final int[] Chart_Tab_Names_FX = {
            R.string.chart_tabs_name_1h, R.string.chart_tabs_name_1d_fx,
            R.string.chart_tabs_name_1w_fx, R.string.chart_tabs_name_1m_fx,
            R.string.chart_tabs_name_3m, R.string.chart_tabs_name_1y };
    private static final int[] Chart_Tab_Names = {
            R.string.chart_tabs_name_1h, R.string.chart_tabs_name_1d,
            R.string.chart_tabs_name_1w, R.string.chart_tabs_name_1m,
            R.string.chart_tabs_name_3m, R.string.chart_tabs_name_1y };

    @Override
    public void loginOK() {
    }

    /**
     * Builds the subscription for order and level-1 order book quotes at the symbol's provider
     * level; refQuote and unRefQuote both use it.
     */
    protected QuoteSubscription getSubscribeQuoteObject() {
        QuoteSubscription qs = new QuoteSubscription(SubscribeQuoteType.ORDER,
                SubscribeQuoteType.ORDER_BOOK_LV1);
        qs.setLevel(m_Symbol.getProvider());
        return qs;
    }

    /**
     * Asks for the maximum BUY and SELL volume; the answers come back later as
     * MaxOrderVolumeEvent, and nothing is queried outside live mode, so m_MaxQuantity then stays
     * -1.
     */
    private void queryMaxOrderVolume() {
        if (m_bLiveMode) {

            // Resetting to -1 ("unknown") lets the first answer of the two queries be accepted and
            // the smaller of the two win.
            m_MaxQuantity = -1;
            DataManager.getInstance().getOrderManager()
                    .queryMaxOrderVolume(m_Symbol, OrderSide.BUY, 0);
            DataManager.getInstance().getOrderManager()
                    .queryMaxOrderVolume(m_Symbol, OrderSide.SELL, 0);
        }
    }

    /**
     * Pushes the symbol's current field values to the views first, so the page is filled before
     * the first update arrives, and then subscribes the code.
     */
    private void refQuote(String quote) {
        updateQuote(m_Symbol, m_Symbol.getFieldKeys());
        ArrayList<String> bekeys = new ArrayList<String>();
        bekeys.add(quote);
        ForexApplication
                .getInstance2()
                .getDataManager()
                .getQuoteManager()
                .subscribeQuotes(bekeys, null, getSubscribeQuoteObject());
    }

    /**
     * Passes the code in the second list of subscribeQuotes, the one for removal, with the same
     * subscription object that refQuote used.
     */
    private void unRefQuote(String quote) {
        ArrayList<String> bekeys = new ArrayList<String>();
        bekeys.add(quote);
        ForexApplication
                .getInstance2()
                .getDataManager()
                .getQuoteManager()
                .subscribeQuotes(null, bekeys, getSubscribeQuoteObject());
    }

    /**
     * The quote mode is switched before subscribing so that the subscription runs under the forced
     * real-time setting; the event buses are registered before the volume query so that its answer
     * is received.
     */
    @Override
    public void onResume() {
        super.onResume();
        switchQuoteMode(true);
        DataManager.getInstance().getOrderManager().getEventBus()
                .register(this);
        DataManager.getInstance().getQuoteManager().getEventBus()
                .register(this);
        ForexApplication.getInstance2().getConnectManager().getEventBus()
                .register(this);
        refQuote(m_strSymbolCode);
        queryMaxOrderVolume();
        m_FDTChart.register();
    }

    /**
     * Turns a maximum-volume answer for this symbol into the seek bar limit; both the BUY and SELL
     * answers pass through here, and only a value lower than the current one, or the first value,
     * is kept.
     */
    public void onEvent(MaxOrderVolumeEvent event) {
        if (m_strSymbolCode.equals(event.symbol)) {
            Activity activity = getActivity();
            // Example: a volume of 7 at 0.3 gives 2.1, truncated to 2; a volume of 2 gives 0.6,
            // truncated to 0, which is raised to 1 because some volume is available.
            int volume = (int) (event.volume * m_ShortTradePercent);
            if (volume == 0 && event.volume > 0)
                volume = 1;

            if (activity != null) {
                if (m_MaxQuantity < 0 || m_MaxQuantity > volume) {
                    final int mv = volume;
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            // Checked again on the UI thread, since the other side's answer may
                            // have lowered m_MaxQuantity between posting and running.
                            if (m_MaxQuantity < 0 || m_MaxQuantity > mv) {
                                m_MaxQuantity = mv;
                                // Restores the volume saved for this symbol when it fits under the
                                // new maximum; otherwise updateSelectBar clamps the bar to the
                                // maximum.
                                int selVolume = getLastSelectVolume();
                                if (selVolume < m_MaxQuantity
                                        && m_SelectQuantity != selVolume) {
                                    m_SelectQuantity = selVolume;
                                }
                                updateSelectQuantity(true);
                            }
                        }
                    });
                }
            }
        }
    }

    /**
     * Refreshes the P/L, hold and order labels when this symbol's position changes, using the
     * manager carried by the event.
     */
    public void onEvent(PositionChangeEvent event) {
        if (m_strSymbolCode.equals(event.quote.getSymbolCode())) {
            Activity activity = getActivity();
            final PositionChangeEvent posEvent = event;

            if (activity != null) {
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        updatePosition(posEvent.manager);
                    }
                });
            }
        }
    }

    /**
     * Events without data or for other symbols are ignored; matching ones recount pending quantity
     * and the quick-layer price.
     */
    public void onEvent(OrderChangeEvent event) {
        Activity activity = getActivity();

        if (activity != null && event.update.data != null) {
            final QuoteSymbol symbol = event.update.data.quote;
            if (symbol != null && symbol.getSymbolCode().equals(m_strSymbolCode)) {
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        updateOrderRecord(symbol);
                    }
                });
            }
        }
    }
    
    
    /**
     * Accepts account refreshes for the same market as this symbol's provider and hands them to
     * updateAccount on the UI thread.
     */
    public void onEvent(RefreshEvent event) {
        if (event.account.getMarket() == m_market.getMarket()) {
            Activity activity = getActivity();
            final RefreshEvent re = event;

            if (activity != null) {
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        updateAccount(re.account);
                    }
                });
            }
        }
    }

    /**
     * updateQuote filters by symbol itself, so every quote update is passed through.
     */
    public void onEvent(QuoteUpdateData event) {
        updateQuote(event.symbol, event.fields);
    }

    /**
     * A symbol reference refreshes only field 31, the last price.
     */
    public void onEvent(SymbolReference event) {
        updateQuote(event.symbol, new HashSet<Integer>(Collections.singletonList(31)));
    }

    /**
     * Updates the title when this symbol's name changes.
     */
    public void onEvent(SymbolEvent event) {
        Activity activity = getActivity();
        final SymbolEvent pEvent = event;

        if (activity != null && m_strSymbolCode.equals(event.symbol.getSymbolCode())) {
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    m_vTitleView.setText(pEvent.symbol.getName());
                }
            });
        }
    }

    /**
     * Mirrors onResume: stops the chart, unsubscribes, restores the saved quote mode and leaves
     * all three event buses.
     */
    @Override
    public void onPause() {
        super.onPause();
        m_FDTChart.unregister();
        unRefQuote(m_strSymbolCode);
        switchQuoteMode(false);
        DataManager.getInstance().getOrderManager().getEventBus()
                .unregister(this);
        DataManager.getInstance().getQuoteManager().getEventBus()
                .unregister(this);
        ForexApplication.getInstance2().getConnectManager().getEventBus()
                .unregister(this);

    }

    /**
     * Reads the "symbol" argument, so the fragment needs arguments carrying a symbol code that the
     * quote manager can resolve. Everything built here is used later by onCreateView.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        // Created on the main thread, so the delayed buy and sell messages run startShortOrder
        // there.
        m_handler  = new InternalHandler();

        m_strSymbolCode = bundle.getString("symbol");
        m_ShortTradePercent = bundle.getDouble("short_percent", 0.3);
        m_Symbol = ForexApplication.getInstance2().getDataManager().getQuoteManager()
                .getSymbol(m_strSymbolCode);
        m_market = m_Symbol.getProvider();
        // FX symbols start at 100000 units and all others at 1; MaxOrderVolumeEvent may later
        // replace this with the saved volume.
        m_SelectQuantity = m_market.getMarket() == Market.FX ? 100000 : 1;
        m_MaxQuantity = -1;
        // With -1 the 3000 ms throttle in checkNeedStartOrder passes on the first press.
        m_LastOrderTime = -1;

        Resources r = ForexApplication.getInstance().getResources();

        m_TabsName = CommonUtils
                .getStrings(m_Symbol.getMarketKind() == MarketKind.Forex ? Chart_Tab_Names_FX
                        : Chart_Tab_Names);
        m_TabsPeriod = new ChartPeriod[] { ChartPeriod.CP_1H,
                ChartPeriod.CP_1D, ChartPeriod.CP_1W, ChartPeriod.CP_1M,
                ChartPeriod.CP_3M, ChartPeriod.CP_1Y };
        m_SnapShot = Quote_SnapShot.REALTIME;
        m_strBuy = r.getString(R.string.short_trade_buy);
        m_strSell = r.getString(R.string.short_trade_sell);

        m_bLiveMode = DataManager.getInstance().getStore().isLiveTrade();
        m_strOrderUnit = m_Symbol.getMarketUnit().getOrder().getPositionUnit();
    }

    /**
     * initViews must run before updateSelectQuantity and the update calls, because they write to
     * the views it looks up.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_short_trade, container,
                false);

        initTitle(view);
        initChart(view);
        initViews(view);

        updateSelectQuantity(true);
        updatePosition(m_Symbol.getUpdater());

        // The account's current realized P/L becomes the baseline before updateAccount runs, so
        // opening the page does not toast profit that was made earlier.
        Account act = DataManager
                .getInstance()
                .getOrderManager()
                .resolveAccount(m_market, m_Symbol.getSubMarket());
        if (act != null) {
        	m_LastRealizePL = act.getRealizedPL();
        	act.resetNeedRecalc();
        }
        updateAccount(act);
        // On first use this shows the intro dialog; otherwise it alerts if a position or working
        // order already exists.
        checkPositionOrPenddingOrder();
        return view;
    }

    /**
     * The buy and sell views also use this listener, but their IDs fall through the switch, so
     * their clicks do nothing here.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.leftBtn:
            ForexApplication.getInstance2().getNetworkManager().navigateBack();
            break;

        case R.id.tips:
            // Example: a ratio of 0.3 gives 30, shown as "30%" in the tips text.
            int percent = (int)(100 * m_ShortTradePercent);
            String text = getString(R.string.short_trade_tips_content, percent + "%");
            Toast.makeText(getActivity(), text,
                    Toast.LENGTH_LONG).show();
            break;

        // Opens view 99970 with show_type set to "trade".
        case R.id.rightBtn:
            Bundle b = new Bundle();
            b.putString("show_type", "trade");
            ForexApplication.getInstance2().getNetworkManager()
                    .showView(99970, b, false);
            break;

        }
    }

    /**
     * Ignores other symbols; for this one it posts to the UI thread and feeds each changed field
     * ID to the per-field overload.
     */
    private void updateQuote(final QuoteSymbol pSymbol, final Set<Integer> pFieldid) {
        if (pSymbol.getSymbolCode().compareTo(m_strSymbolCode) == 0) {
            Activity activity = getActivity();

            if (activity != null) {
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        for (Integer fieldID : pFieldid) {
                            updateQuote(fieldID, pSymbol.getFieldValue(fieldID),
                                    pSymbol.getColorFor(fieldID),
                                    pSymbol.getBgColorFor(fieldID));
                        }
                    }
                });
            }
        }
    }

    /********** Implement Chart Functions *********************************/
    public void setChartPeriod(int tabIndex) {
        // Switching period cancels any pending chart query before the type changes. The quick
        // layer is shown only on the 1H tab, and the yesterday-close line is hidden on all layers
        // before new data is queried.
        ChartPeriod curPeriod = m_TabsPeriod[tabIndex];
        m_FDTChart.cancel();
        m_FDTChart.setChartType(curPeriod);
        if (curPeriod == ChartPeriod.CP_1H) {
            m_FDTChart.getLayer(m_strQuickLineID).showQuickLayer(true);
        } else {
            m_FDTChart.getLayer(m_strQuickLineID).showQuickLayer(false);
        }
        showYesterClose(m_FDTChart, false);
        m_FDTChart.queryData();
    }

    /**
     * Sets the visibility of the yesterday-close line on every layer and also sets its value to
     * the symbol's last price.
     */
    private void showYesterClose(FDTChart chart, boolean showYesterClose) {
        int layerCount = chart.getLayerSize();
        Layer curLayer;
        for (int i = 0; i < layerCount; i++) {
            curLayer = chart.getLayer(i);
            curLayer.showYesterClose(showYesterClose);
            curLayer.setYesterClose((float) m_Symbol.getLastPrice());
        }
    }

    /**
     * Builds the price layers in the given rectangle: line and candle layers sharing one area, the
     * quick layer, and 5/10/20 moving averages. Candles and averages start visible and the line
     * starts hidden, matching the toggle in the chart click handler.
     */
    protected void basicChartSetting(RectF rect) {
        Layer lineLayer, kbarLayer;
        Layer qLayer;
        Layer MMA5, MMA10, MMA20;

        lineLayer = new Layer(ChartTypeEnum.LINE, new RectF(rect.left,
                rect.top, rect.right, rect.bottom), m_strLineID);
        kbarLayer = new Layer(ChartTypeEnum.KBAR, new RectF(rect.left,
                rect.top, rect.right, rect.bottom), m_strKBarID);

        lineLayer.setColor(BaseApplication.getInstance().getResources()
                .getColor(R.color.portfolio_chart_line_color));
        lineLayer.isShowLayer(false);
        kbarLayer.isShowLayer(true);

        m_FDTChart.addLayer(lineLayer);
        m_FDTChart.addLayer(kbarLayer);

        qLayer = new Layer(ChartTypeEnum.QUICK, new RectF(rect.left, rect.top,
                rect.right, rect.bottom), m_strQuickLineID);
        qLayer.isShowLayer(true);
        qLayer.isShowCoordinate(false);

        m_FDTChart.addLayer(qLayer);

        // ma 5,10,20
        MMA5 = new Layer(ChartTypeEnum.MA, new RectF(rect.left, rect.top,
                rect.right, rect.bottom), m_strMMA5);
        MMA5.isShowCoordinate(false);
        MMA5.setMACount(5);
        MMA5.setColor(BaseApplication.getInstance().getResources()
                .getColor(R.color.mma_5));
        m_FDTChart.addLayer(MMA5);

        MMA10 = new Layer(ChartTypeEnum.MA, new RectF(rect.left, rect.top,
                rect.right, rect.bottom), m_strMMA10);
        MMA10.isShowCoordinate(false);
        MMA10.setMACount(10);
        MMA10.setColor(BaseApplication.getInstance().getResources()
                .getColor(R.color.mma_10));
        m_FDTChart.addLayer(MMA10);

        MMA20 = new Layer(ChartTypeEnum.MA, new RectF(rect.left, rect.top,
                rect.right, rect.bottom), m_strMMA20);
        MMA20.isShowCoordinate(false);
        MMA20.setMACount(20);
        MMA20.setColor(BaseApplication.getInstance().getResources()
                .getColor(R.color.mma_20));
        m_FDTChart.addLayer(MMA20);
    }

    /**
     * Stock and futures symbols get the price layers in a rectangle ending at 0.8 with no x axis,
     * plus a bar layer starting at 0.82 with no y axis; all other kinds use the full 0 to 1 area.
     */
    protected void customChartSetting() {
        RectF rect;

        if (m_Symbol.getMarketKind() == MarketKind.Stock
                || m_Symbol.getMarketKind() == MarketKind.Futures) {
            rect = new RectF(0, 0, 1, 0.8f);
            basicChartSetting(rect);
            m_FDTChart.getLayer(m_strLineID).setIsShowXAxis(false);
            m_FDTChart.getLayer(m_strKBarID).setIsShowXAxis(false);

            Layer barLayer = new Layer(ChartTypeEnum.BAR, new RectF(0, 0.82f,
                    1.0f, 0.18f), m_strBarID);
            barLayer.setIsShowYAxis(false);
            barLayer.setIsShowYCoordinate(false);
            m_FDTChart.addLayer(barLayer);
        } else {
            rect = new RectF(0, 0, 1, 1);
            basicChartSetting(rect);
        }
    }

    /**
     * Wires the loading spinner to chart queries and adds the layers. The first tab's period is
     * set last, because setChartPeriod looks up the quick layer that customChartSetting creates.
     */
    private void initChart(View v) {
        m_ProgressBar = (ProgressBar) v
                .findViewById(R.id.chart_progressBar);

        m_FDTChart = (FDTChart) v.findViewById(R.id.fdt_chart);
        m_FDTChart.setSymbolCode(m_strSymbolCode);
        m_FDTChart.setDataCallback(new IDataCallback() {
            @Override
            public void onQueryData() {
                m_ProgressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onReceiveData() {
                m_ProgressBar.setVisibility(View.INVISIBLE);
            }
        });
        // Tapping the chart swaps between the line alone and the candles with their three
        // averages, then redraws without a new query.
        m_FDTChart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Layer lineLayer = m_FDTChart.getLayer(m_strLineID);
                Layer kbarLayer = m_FDTChart.getLayer(m_strKBarID);

                Layer mma5 = m_FDTChart.getLayer(m_strMMA5);
                Layer mma10 = m_FDTChart.getLayer(m_strMMA10);
                Layer mma20 = m_FDTChart.getLayer(m_strMMA20);
                if (lineLayer.getShowLayer()) {
                    lineLayer.isShowLayer(false);
                    kbarLayer.isShowLayer(true);
                    mma5.isShowLayer(true);
                    mma10.isShowLayer(true);
                    mma20.isShowLayer(true);
                } else {
                    lineLayer.isShowLayer(true);
                    kbarLayer.isShowLayer(false);
                    mma5.isShowLayer(false);
                    mma10.isShowLayer(false);
                    mma20.isShowLayer(false);
                }
                m_FDTChart.reload(false);
            }
        });
        customChartSetting();

        m_tvChartPeriod = (TextView) v.findViewById(R.id.tv_chart_period);
        m_tabControl = (FDTTabControl) v.findViewById(R.id.tab_control);
        m_tabControl.setFocusColor(BaseApplication.getInstance().getResources()
                .getColor(R.color.sys_tab_text_focus));
        m_tabControl.setTitleSize((int) CommonUtils.dpToPx(14));
        m_tabControl.setData(m_TabsName);
        // Only a change of tab re-queries the chart; tapping the selected tab again does nothing.
        m_tabControl.setCallback(new FDTTabControl.ITabControl() {
            @Override
            public void onTabChange(int index, TabItem tabitem,
                    boolean clickByUser) {
                setChartPeriod(index);
            }

            @Override
            public void onSameTabClick(int index, TabItem tabitem,
                    boolean clickByUser) {
            }
        });

        setChartPeriod(0);
    }

    /**
     * Sets up the back and right buttons, the symbol name and the night-trade icon.
     */
    private void initTitle(View v) {
        v.findViewById(R.id.leftBtn).setOnClickListener(this);

        final Market market = m_Symbol.getProvider().getMarket();

        m_vTitleView = (TextView) v.findViewById(R.id.titleView);
        m_vTitleView.setText(m_Symbol.getName());
        m_ivNightSymbol = (ImageView)v.findViewById(R.id.symbol_name_night);
        m_ivNightSymbol.setVisibility((m_Symbol != null && m_Symbol.isNightTrade()) ? View.VISIBLE : View.GONE);
       
        // In live mode on the FC market the subtitle shows the vendor broker name, with the
        // account ID in parentheses when there is one. When there is no vendor broker the subtitle
        // keeps its layout visibility, and in every other case it is hidden.
        if (m_bLiveMode && m_Symbol.getProvider().getMarket() == Market.FC) {
            
            BrokerLoginManager broker = DataManager.getInstance().getOrderManager()
					                                 .getMarketState(market.name());
            BrokerItem vendor = BrokerManager.getVendorBroker();
            if (vendor != null) 
            {
            	String showName = vendor.getBrokername();
            	if (!TextUtils.isEmpty(broker.getAccountId())) 
            	{
            		showName += "(" + broker.getAccountId() + ")";
            	}
            	
            	TextView vSubTitle = (TextView) v.findViewById(R.id.subTitleView);
            	vSubTitle.setText(showName);
            	vSubTitle.setVisibility(View.VISIBLE);
            }
        } 
        else {
            ((TextView) v.findViewById(R.id.subTitleView))
                    .setVisibility(View.GONE);
        }

        v.findViewById(R.id.rightBtn).setOnClickListener(this);
    }

    /**
     * Looks up the order-panel views; the buy and sell views get touch listeners, which drive
     * press-and-hold ordering, as well as click listeners.
     */
    private void initViews(View v) {
        m_SeekBar = (SeekBar) v.findViewById(R.id.v_select_quantity);
        m_SeekBar.setOnSeekBarChangeListener(mSeekBarChangeListener);
        m_CashAvail = (FDTTextView) v.findViewById(R.id.tv_available_cash);
        m_CashAvail.setFormat(FORMAT.LONGVALUE);
        m_RealizePL = (FDTTextView) v.findViewById(R.id.tv_realize_pl);
        m_RealizePL.setFormat(FORMAT.LONGVALUE);
        v.findViewById(R.id.tips).setOnClickListener(this);
        
        View vBuy = v.findViewById(R.id.short_trade_btn_buy);
        View vSell = v.findViewById(R.id.short_trade_btn_sell);
        vBuy.setOnClickListener(this);
        vSell.setOnClickListener(this);
        vBuy.setOnTouchListener(this);
        vSell.setOnTouchListener(this);
        m_vShortBuy = vBuy;
        m_vShortSell = vSell;

        m_tvPbBuyPercent = (TextView) v.findViewById(R.id.pb_buy_percent);
        m_tvPbSellPercent = (TextView) v.findViewById(R.id.pb_sell_percent);
        m_pbVolumeProgressBar = (ProgressBar) v
                .findViewById(R.id.pb_volumn_bar);

        m_tvBuyInfo = (TextView) v.findViewById(R.id.tv_buy_info);
        m_tvBuyVolume = (TextView) v.findViewById(R.id.tv_buy_volume);
        m_tvSellInfo = (TextView) v.findViewById(R.id.tv_sell_info);
        m_tvSellVolume = (TextView) v.findViewById(R.id.tv_sell_volume);

        m_tvPrice = (FDTTextView) v.findViewById(R.id.tv_price);
        m_tvRatio = (FDTTextView) v.findViewById(R.id.tv_ratio);
        m_tvRatioPercent = (FDTTextView) v
                .findViewById(R.id.tv_ratio_percent);
        m_tvRatioPercent.setFormat(FORMAT.RATE);
        m_tvPL = (FDTTextView) v.findViewById(R.id.tv_pl);
        m_tvPLPercent = (FDTTextView) v.findViewById(R.id.tv_pl_percent);
        m_tvPLPercent.setFormat(FORMAT.RATE);
        m_tvHold = (TextView) v.findViewById(R.id.tv_position_hold);
        m_tvPendding = (TextView) v.findViewById(R.id.tv_pendding);

        m_QuickBoardView = (QuickBoardView) v
                .findViewById(R.id.quickBoardView);

        m_tvSelectPostion = (TextView) v.findViewById(R.id.tv_set_position);
        m_tvMaxPosition = (TextView) v.findViewById(R.id.tv_max_position);
    }

    /**
     * Shows available cash and realized P/L. A change of more than 0.1 from the baseline is
     * announced as a profit toast, and the new value becomes the baseline.
     */
    private void updateAccount(Account act) {
        if (act != null) {
            int plColor = CommonUtils.getPriceColor(act.getRealizedPL());
            String available = act.getFormattedAvailable();
            String realized = act.getFormattedRealizedPL();
            double realPl = act.getRealizedPL();
            m_CashAvail.setFDTText(available);
            m_RealizePL.setFDTText(realized);
            m_RealizePL.setTextColor(plColor);

            // Example: a baseline of 100.0 and a realized value of 250.5 toast 150, the difference
            // truncated to long, and the baseline becomes 250.5.
            if (Math.abs(m_LastRealizePL - realPl) > 0.1) {
           		PromptToast.showProfitToast((long)(realPl - m_LastRealizePL));
            	m_LastRealizePL = realPl;
            	act.resetNeedRecalc();
            }
            else if (act.isNeedRecalc()) {
            	PromptToast.showProfitToast(0);
            	act.resetNeedRecalc();
            }
        }
    }

    /**
     * Maps one quote field ID to its view. Volume fields also update the stored volumes and the
     * ratio bar, bid and ask prices are prefixed with the buy and sell labels, and last price and
     * change fields fall through to the shared colouring below.
     */
    protected void updateQuote(int key, String pValue, AppDefine.ColorDef pcolor,
            AppDefine.ColorDef pbgcolor) {
        FDTTextView vTextView = null;

        switch (key) {
        case 31: // last price
            vTextView = m_tvPrice;
            break;
        case 134: // bid volume
            m_BidVolume = CommonUtils.parseLongSafe(pValue);
            m_tvBuyVolume.setText(pValue);
            updateVolumeProgressBar();
            break;
        case 135: // ask volume
            m_AskVolume = CommonUtils.parseLongSafe(pValue);
            m_tvSellVolume.setText(pValue);
            updateVolumeProgressBar();
            break;
        case 132: // bid price
            m_tvBuyInfo.setText(m_strBuy + pValue);
            break;
        case 133: // ask price
            m_tvSellInfo.setText(m_strSell + pValue);
            break;
        case 20004: // change
            vTextView = m_tvRatio;
            break;
        case 20005: // change percentage
            vTextView = m_tvRatioPercent;
            break;
        default:
            break;
        }

        // Only the price and change fields reach this block; the text colour is applied when one
        // is given, and the background is changed only when it is not NONE.
        if (vTextView != null) {
            vTextView.setFDTText(pValue);
            if (pcolor != null) {
                vTextView.setTextColor(pcolor.getColor());
            }
            if (pbgcolor != AppDefine.ColorDef.NONE) {
                vTextView.setBackgroundColor(pbgcolor.getColor());
            }
        }

    }

    // buy/sell percentage of the 2 progress bar.
    private void updateVolumeProgressBar() {
        // With no positive volume on either side, both labels show "-%" and the bar sits at 50.
        // Otherwise the bid share is computed by integer division: bid 300 and ask 100 give 75%
        // buy and 25% sell.
        if (m_BidVolume <= 0 && m_AskVolume <= 0) {
            m_tvPbBuyPercent.setText("-%");
            m_tvPbSellPercent.setText("-%");
            m_pbVolumeProgressBar.setProgress(50);
        } else {
            int bidPercentage = (int) (100 * m_BidVolume / (m_BidVolume + m_AskVolume));

            m_tvPbBuyPercent.setText(String.valueOf(bidPercentage) + "%");
            m_tvPbSellPercent.setText(String.valueOf(100 - bidPercentage) + "%");
            m_pbVolumeProgressBar.setProgress(bidPercentage);
        }
    }

    /**
     * Time of the last started order, used by the 3000 ms throttle.
     */
    private long m_LastOrderTime;
    /**
     * Carries the delayed DELAY_BUY and DELAY_SELL messages; a release removes them before they
     * fire.
     */
    private Handler m_handler;
    private static final int DELAY_BUY = 1;
    private static final int DELAY_SELL = 2;
    /**
     * Set only when startShortOrder actually entered an order, so a release closes positions only
     * after a real start.
     */
    private boolean m_StartOrder;

    /**
     * Runs on the press and again when the delayed message fires. It blocks on the intro dialog or
     * an existing position or order, no network, less than 3000 ms since the last order, or a
     * failing vendor access check in live trading.
     */
    private boolean checkNeedStartOrder() {
        if (checkPositionOrPenddingOrder()) {
            return false;
        }
        if (!NetworkStateHelper.isNetworkConnected(getActivity())) {
            PromptToast.showToast(R.string.short_trade_network_error,
                    Toast.LENGTH_SHORT);
            return false;
        }
        if (System.currentTimeMillis() - m_LastOrderTime <= 3000) {
            MainActivity activity = ForexApplication.getInstance2().getMainActivity();
            activity.showToast(getString(R.string.short_trade_enter_order_too_short), false);
            return false;
        }
        // checkVendorAccess returning true blocks the order.
        if (DataManager.getInstance().getStore().isLiveTrade()
                && OrderHelper.checkVendorAccess(m_Symbol.getProvider().getMarketCode(), null)) {
            return false;
        }
        return true;
    }

    /**
     * Returns true, which blocks ordering, when it shows the first-use dialog or when the symbol
     * has a closable position or any working order; in both of the last two cases it opens the
     * position alert.
     */
    private boolean checkPositionOrPenddingOrder() {
        boolean result = false;

        // The flag is cleared before the dialog opens, so the description is shown only once; the
        // dialog's confirm callback re-runs this check.
        if (PrefCache.getInstance().getPrefBool("ShowShortTrade",
                PrefConstants.cacheName, true)) {
            PrefCache.getInstance().putPref("ShowShortTrade",
                    String.valueOf(false), PrefConstants.cacheName);
            Dialog_Short_Description dlg = new Dialog_Short_Description(
                    getActivity(), new Dialog_Short_Description.ConfirmListener() {
                        @Override
                        public void checkPosition() {
                            checkPositionOrPenddingOrder();
                        }
                    });

            dlg.show();
            dlg.setCurrentIndex(0);
            return true;
        }

        // A position that can be closed blocks new orders, and pending orders are checked only
        // when there is none.
        result = m_Symbol.getUpdater().canClose();

        if (result) {
            showPositionAlert();
        } else {
            boolean hasPenddingOrder = false;
            PositionManager symbolUpdate = m_Symbol.getUpdater();
            SortedCache<String, OrderRecord> mOrders = symbolUpdate.getOrders();
            Set<String> keys = mOrders.keySet();
            if (keys != null) {
                for (String key : keys) {
                    OrderRecord record = mOrders.get(key);
                    if (record.isWorking()) {
                        hasPenddingOrder = true;
                    }
                }
                result = hasPenddingOrder;
            }
            if (result) {
                showPositionAlert();
            }
        }

        return result;
    }

    /**
     * Shows a message naming the symbol with a cancel button and a second button that, before
     * dismissing, opens view 80005 for this symbol with symbol switching turned off.
     */
    private void showPositionAlert() {
        DismissCallback callback = new DismissCallback() {
            @Override
            public void beforeDismiss() {
                Bundle bundle = new Bundle();
                bundle.putString("symbolid", m_strSymbolCode);
                bundle.putBoolean("QuoteDetail Can Change Symbol", false);
                ForexApplication
                        .getInstance2()
                        .getNetworkManager()
                        .showView(80005, bundle, false);
            }

        };

        MainActivity activity = ForexApplication.getInstance2().getMainActivity();
        Resources r = ForexApplication.getInstance2().getResources();
        ArrayList<DialogButton> buttons = new ArrayList<DialogButton>();
        buttons.add(new DialogButton(R.string.cancel, "0", null));
        buttons.add(new DialogButton(R.string.short_trade_position_alert_btn,
                "1", callback));

        String msg = r.getString(R.string.short_trade_position_alert_msg,
                m_Symbol.getName());
        activity.showMessage("", msg, buttons);
    }

    /**
     * Fired 300 ms after a press. Passing false enters a BUY and disables the sell view, while
     * passing true enters a SELL and disables the buy view. The quantity is the selected one and
     * the price comes from getPrice.
     */
    private void startShortOrder(boolean isBuy) {
        if (checkNeedStartOrder()) {
            m_LastOrderTime = System.currentTimeMillis();
            m_StartOrder = true;
            // Selects the first tab, the 1H period, whose chart shows the quick layer.
            m_tabControl.setSelected(0);
            OrderSide zardSide = OrderSide.BUY;
            OrderSide orderSide = zardSide;
            if (isBuy) {
                m_vShortBuy.setEnabled(false);
                orderSide = OrderSide.SELL;
            } else {
                m_vShortSell.setEnabled(false);
                orderSide = OrderSide.BUY;
            }

            OrderInfo order = getOrder(orderSide);
            // Field 31 is passed as the fallback price for when the bid or ask is not positive.
            double price = m_Symbol.getDoubleValue(31);
            String vPrice = getPrice(price, orderSide);
            order = order.setPrice(vPrice).setSide(orderSide);

            ForexApplication.getInstance2().getDataManager().getOrderManager()
                    .enterOrder(order);
            PromptToast.showCenteredToast(R.string.short_trade_tips,
                    Toast.LENGTH_LONG);
        }
    }

    /**
     * A SELL is priced at field 132 and any other side at field 133; a value of zero or below
     * falls back to the given price. Example: a sell with bid 0 and a last price of 1.234 returns
     * "1.234".
     */
    private String getPrice(double price, OrderSide side) {
        // bid price for a sell, ask price for a buy
        double curPrice = m_Symbol.getDoubleValue(side == OrderSide.SELL ? 132 : 133);
        price = curPrice > 0 ? curPrice : price;
        return String.valueOf(price);
    }

    /**
     * Called on release or cancel of a press. It first drops the delayed message so a press
     * shorter than 300 ms enters nothing; after a started order it re-enables both views, closes
     * both sides and cancels working orders.
     */
    private void closeShortOrder(boolean isSell) {
        m_handler.removeMessages(isSell ? DELAY_SELL : DELAY_BUY);
        if (m_StartOrder) {
            m_StartOrder = false;
            m_vShortBuy.setEnabled(true);
            m_vShortSell.setEnabled(true);

            // Both sides are closed because either may hold quantity; closePostion skips a side
            // with nothing available.
            if (m_Symbol.getUpdater().hasQuantity()) {
                PositionManager manager = m_Symbol.getUpdater();
                PositionSide primary = manager.getPrimarySide();
                PositionSide secondary = manager.getSecondarySide();
                closePostion(primary);
                closePostion(secondary);
            }

            // Cancels every working order for this symbol, not just the one entered by this press.
            SortedCache<String, OrderRecord> mOrders = m_Symbol.getUpdater()
                    .getOrders();
            Set<String> keys = mOrders.keySet();
            if (keys != null) {
                for (String key : keys) {
                    OrderRecord record = mOrders.get(key);
                    if (record.isWorking()) {
                        cancelOrder(record);
                    }
                }
            }
        }
    }

    /**
     * Closes a side's available quantity with a limit order on the opposite side, priced at the
     * bid or ask for that side with the last price as fallback.
     */
    private void closePostion(PositionSide position) {
        if (position.hasAvailable()) {
            OrderSide rivalSide = position.getSide().getRivalBSSide();
            long availableQuantity = position.getAvailableQuantity();

            // The today and yesterday available quantities are carried in the order's tax and fee
            // fields.
            OrderInfo order = getOrder(rivalSide).setQuantity(availableQuantity)
                    .setTax(position.getTodayAvailable())
                    .setFee(position.getYesterdayAvailable());
            String closePrice = getPrice(
                    m_Symbol.getDoubleValue(31),
                    rivalSide);
            order = order.setPrice(closePrice);
            ForexApplication.getInstance2().getDataManager().getOrderManager()
                    .closeOrder(order, null, null);
        }
    }

    /**
     * Rebuilds the order from the record and passes it to the order manager's cancel.
     */
    private void cancelOrder(OrderRecord record) {
        OrderInfo order = getOrder(record);
        ForexApplication.getInstance2().getDataManager().getOrderManager()
                .cancelOrder(order);
    }

    /**
     * Builds a limit order for the selected quantity with zero fee and tax; the account number is
     * set only when an account resolves for the instrument's provider and sub-market.
     */
    private OrderInfo getOrder(OrderSide orderside) {
        OrderInfo order = new OrderInfo()
                .setSymbol(m_strSymbolCode)
                .setQuantity(m_SelectQuantity)
                .setOrderType(OrderType.LIMIT)
                .setFee(0L)
                .setTax(0L)
                .setSide(orderside);
        Account act = ForexApplication
                .getInstance2()
                .getDataManager()
                .getOrderManager()
                .resolveAccount(order.getInstrument().getProvider(),
                        order.getInstrument().getSubMarket());
        if (act != null) {
            order.setAccountNo(act.getAccountId());
        }

        return order;
    }

    /**
     * Returns null unless the record has an ID, type, side, quantity text, account and strategy;
     * the record's order ID becomes the client reference.
     */
    private OrderInfo getOrder(OrderRecord record) {
        OrderInfo order = null;
        if (!TextUtils.isEmpty(record.orderId) && record.orderType != null
                && record.side != null
                && !TextUtils.isEmpty(record.quantityText)
                && !TextUtils.isEmpty(record.account)
                && record.strategy != null) {
            order = new OrderInfo();
            order.setSymbol(record.symbolId).setClientRef(record.orderId).setOrderType(record.orderType)
                    .setSide(record.side)
                    .setQuantity(Long.parseLong(record.quantityText))
                    .setAccountNo(record.account).setStrategy(record.strategy);
            // STOP orders carry the rounded stop price as a trigger; all other strategies carry
            // the rounded limit price.
            if (record.strategy == OrderStrategy.STOP) {
                order.setTriggerPrice(order.getInstrument().roundPriceText(record.stopPrice,
                        record.side));
            } else {
                order.setPrice(order.getInstrument().roundPriceText(record.price,
                        record.side));
            }
        }
        return order;
    }

    /**
     * Turns the delayed press messages into orders: DELAY_BUY calls startShortOrder(false), which
     * enters a BUY, and DELAY_SELL calls startShortOrder(true), which enters a SELL.
     */
    public class InternalHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case DELAY_BUY:
                startShortOrder(false);
                break;
            case DELAY_SELL:
                startShortOrder(true);
                break;
            }
        }
    }

    /**
     * A press that passes the checks schedules an order 300 ms later, and release, cancel or
     * outside ends it. Example: a 200 ms tap enters nothing, while a one-second hold enters the
     * order at 300 ms and closes it on release.
     */
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        int viewID = view.getId();
        int action = event.getActionMasked();

        if (viewID == R.id.short_trade_btn_buy) {
            if (action == MotionEvent.ACTION_DOWN) {
                if (checkNeedStartOrder()) {
                    m_handler.sendEmptyMessageDelayed(DELAY_BUY, 300);
                }
            } else if (action == MotionEvent.ACTION_UP
                    || action == MotionEvent.ACTION_CANCEL
                    || action == MotionEvent.ACTION_OUTSIDE) {
                closeShortOrder(false);
            }
        } else if (viewID == R.id.short_trade_btn_sell) {
            if (action == MotionEvent.ACTION_DOWN) {
                if (checkNeedStartOrder()) {
                    m_handler.sendEmptyMessageDelayed(DELAY_SELL, 300);
                }
            } else if (action == MotionEvent.ACTION_UP
                    || action == MotionEvent.ACTION_CANCEL
                    || action == MotionEvent.ACTION_OUTSIDE) {
                closeShortOrder(true);
            }
        }
        // Returning false leaves the touch to the view's own handling as well.
        return false;
    }

    /**
     * Sums profit and margin over both sides and shows P/L, P/L as a share of margin, and net
     * holding. With no positive margin, zeros are shown in the CLOSE colour.
     */
    private void updatePosition(PositionManager position) {
        updateOrderRecord(position.getQuote());
        PositionSide primary = position.getPrimarySide();
        PositionSide secondary = position.getSecondarySide();

        double totalPL = primary.getProfit() + secondary.getProfit();
        double totalException = CommonUtils.parseDoubleSafe(primary
                .getMarginText())
                + CommonUtils.parseDoubleSafe(secondary.getMarginText());
        // Net holding is positive when long: primary BUY 5 and secondary SELL 2 give 3, while
        // primary SELL 5 and secondary BUY 2 give -3.
        long hold = primary.getQuantity() - secondary.getQuantity();
        if (primary.getSide() == OrderSide.SELL)
            hold = -hold;
        AppDefine.ColorDef color = AppDefine.ColorDef.UP;

        if (totalPL < 0)
            color = AppDefine.ColorDef.DOWN;
        else if (totalPL == 0)
            color = AppDefine.ColorDef.EVEN;

        String vPL, vPLPercent, vHold;
        vHold = getQuantity(hold);
        // Example: P/L 50 on margin 1000 gives "5.00" and a quick board value of 0.05.
        if (totalException > 0) {
            double plPercent = 100 * totalPL / totalException;

            vPL = String.valueOf((long) totalPL);
            vPLPercent = String.format("%.2f", plPercent);
            m_QuickBoardView.setPercent((float) plPercent / 100);
        } else {
            color = AppDefine.ColorDef.CLOSE;
            vPL = "0";
            vPLPercent = "0";
            m_QuickBoardView.setPercent(0);
        }
        m_tvPL.setFDTText(vPL);
        m_tvPLPercent.setFDTText(vPLPercent);
        m_tvPL.setTextColor(color.getColor());
        m_tvPLPercent.setTextColor(color.getColor());
        m_tvHold.setText(vHold);
    }

    /**
     * Appends the order unit, for example 3 followed by the unit.
     */
    private String getQuantity(long quantity) {
        return (quantity != 0 ? String.valueOf(quantity) : "0") + m_strOrderUnit;
    }

    /**
     * Shows the net pending quantity and positions the chart's quick layer at the open price, with
     * its time taken from the latest fully filled order.
     */
    private void updateOrderRecord(QuoteSymbol quote) {
        long penddingQty = 0;
        PositionManager task = quote.getUpdater();
        SortedCache<String, OrderRecord> mOrders = task.getOrders();
        Set<String> keys = mOrders.keySet();
        long orderTime = 0;
        String orderTimeTemp="";//记录新的交易时间
        if (keys != null) {
            for (String key : keys) {
                OrderRecord record = mOrders.get(key);
                if (record.isWorking()) {
                    // Working buys add and working sells subtract their remaining quantity; a buy
                    // of 3 and a sell of 1 give 2.
                    if (record.side == OrderSide.BUY)
                        penddingQty += record.leavesQuantity;
                    else
                        penddingQty -= record.leavesQuantity;
                }else{
                	if(record.isFullyFilled())
                	{
                		if(null!=record.transactionTime)
                		{
		                		// Times are compared as strings, so the latest one wins only while
		                		// all times share one fixed-width format.
		                		if(record.transactionTime.compareTo(orderTimeTemp)>0)
		                		{
		                			orderTimeTemp=record.transactionTime;
		                		}
                		}
                	}
                }
            }
        }

        PositionSide primary = task.getPrimarySide();
        PositionSide secondary = task.getSecondarySide();
        double price = 0.0;
        // When both sides are open the secondary side's price wins; the price is negated for a
        // SELL side, so its sign tells the direction.
        if (primary.hasOpenQuantity()) {
            price = primary.getOpenPrice();
            if (primary.getSide() == OrderSide.SELL)
                price = 0.0 - price;
        }
        if (secondary.hasOpenQuantity()) {
            price = secondary.getOpenPrice();
            if (secondary.getSide() == OrderSide.SELL)
                price = 0.0 - price;
        }
        // The time is parsed from the characters after index 9 of the transaction time, or is 0
        // when there is none; any parse failure is swallowed and leaves the quick layer unchanged.
        if (price != 0.0) {
            try{
            	LogUtils.debug("ShortTradeDebug","setQuickValue"+price+" "+
            			 (TextUtils.isEmpty(orderTimeTemp)?"orderTimeTemp is empty":Long.parseLong(orderTimeTemp.substring(9))));
        	Layer quickLayer = m_FDTChart.getLayer(m_strQuickLineID);
        	quickLayer.setQuickLayerValue(price, (!TextUtils.isEmpty(orderTimeTemp)? Long.parseLong(orderTimeTemp.substring(9)) : orderTime));
            }catch (Exception e) {
			}
        } else {
        	LogUtils.debug("ShortTradeDebug","setQuickValue0");
        	Layer quickLayer = m_FDTChart.getLayer(m_strQuickLineID);
        	// With no open price, the quick layer gets Double.MIN_VALUE and time 0.
        	quickLayer.setQuickLayerValue(Double.MIN_VALUE, 0L);
        }

        String vPendding = getQuantity(penddingQty);
        m_tvPendding.setText(vPendding);
    }

    /**
     * Saves the chosen volume for this symbol so that a later maximum-volume answer can restore
     * it.
     */
    public void updateLastSelectVolume(int volume){
    	PrefCache
        .getInstance()
        .putPref("OPEN_VOLUME_" + m_strSymbolCode,
                String.valueOf(volume),
                STORE_FILE);

    }
    
    /**
     * Returns the saved volume, or 1 when none has been stored.
     */
    public int getLastSelectVolume() {
        return PrefCache
                .getInstance()
                .getPrefInt("OPEN_VOLUME_" + m_strSymbolCode,
                        STORE_FILE, 1);
    }

    // Forces real-time quotes while this page is shown off Wi-Fi and restores the saved setting afterwards.
    private void switchQuoteMode(boolean isStart) {
        // On start, only connections that are not Wi-Fi are touched: the saved mode is remembered
        // in m_SnapShot and, if it is not REALTIME, REALTIME is saved and an active mobile
        // connection is reconnected. On stop, a remembered mode other than REALTIME is written
        // back and the same reconnect is done.
        if (isStart) {
            NetworkType t = NetworkStateHelper.getNetworkType(ForexApplication
                    .getInstance());
            if (t != NetworkType.Wifi) {
                try {
                    // A missing or unknown saved value makes valueOf throw; the exception is
                    // ignored and m_SnapShot keeps its previous value.
                    m_SnapShot = Quote_SnapShot.valueOf(PrefCache
                            .getInstance().getPref(
                                    "Quote_SnapShot",
                                    PrefConstants.cacheName, ""));
                } catch (Exception e) {
                }
                if (m_SnapShot != Quote_SnapShot.REALTIME) {
                    Quote_SnapShot realtime = Quote_SnapShot.REALTIME;
                    PrefCache.getInstance().putPref("Quote_SnapShot",
                            realtime.toString(), PrefConstants.cacheName);
                    if (NetworkStateHelper.isNetworkConnected(BaseApplication
                            .getInstance())) {
                        if (NetworkStateHelper.getNetworkType(BaseApplication
                                .getInstance()) != NetworkType.Wifi)
                            ForexApplication.getInstance2()
                                    .getConnectManager().reconnectActive();
                    }
                }
            }
        } else if (m_SnapShot != Quote_SnapShot.REALTIME) {
            PrefCache.getInstance().putPref("Quote_SnapShot",
                    m_SnapShot.toString(), PrefConstants.cacheName);
            if (NetworkStateHelper.isNetworkConnected(BaseApplication
                    .getInstance())) {
                if (NetworkStateHelper.getNetworkType(BaseApplication
                        .getInstance()) != NetworkType.Wifi)
                    ForexApplication.getInstance2().getConnectManager()
                            .reconnectActive();
            }
        }
    }
    
    /**
     * Only user drags count, and only once a positive maximum is known.
     */
    private SeekBar.OnSeekBarChangeListener mSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress,
                boolean fromUser) {
            if (fromUser && m_MaxQuantity > 0) {
                // Progress 0 is stored as 1, so a selection is never empty.
                m_SelectQuantity = progress <= 0 ? 1 : progress;
                updateLastSelectVolume(m_SelectQuantity);
                updateSelectQuantity(false);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    };   
    
    /**
     * With resetMax the bar range follows the maximum; an unknown or zero maximum gives a full,
     * disabled 0 to 100 bar. The labels are rewritten every time.
     */
    private void updateSelectQuantity(boolean resetMax) {
        if (resetMax) {
            if (m_MaxQuantity > 0) {
                m_SeekBar.setMax(m_MaxQuantity);
                updateSelectBar();
            } else {
                m_SeekBar.setMax(100);
                m_SeekBar.setProgress(100);
            }
            m_SeekBar.setEnabled(m_MaxQuantity > 0);
        }
        // The maximum label has three cases: -1 shows "--" with the unit, a positive value shows
        // the quantity, and 0 shows the "less than 1" text.
        String max = (m_MaxQuantity < 0) ? getString(
                R.string.short_trade_max_position, "--" + m_strOrderUnit)
                : ((m_MaxQuantity > 0) ? getString(
                        R.string.short_trade_max_position,
                        getQuantity(m_MaxQuantity))
                        : getString(R.string.short_trade_max_position,
                                getString(R.string.short_trade_open_less_1)));
        m_tvMaxPosition.setText(max);
        m_tvSelectPostion.setText(getQuantity(m_SelectQuantity));
    }

    /**
     * Clamps the bar to the maximum: a selection of 5 with a maximum of 3 gives progress 3.
     * updateSelectQuantity rewrites the maximum label afterwards.
     */
    private void updateSelectBar() {
        long max = m_MaxQuantity;
        if (m_MaxQuantity > 0) {
            m_SeekBar.setProgress(Math.min(m_SelectQuantity, m_MaxQuantity));
        } else {
            max = 0;
        }
        m_tvMaxPosition.setText(getString(R.string.short_trade_max_position,
                getQuantity(max)));
    }
 
    /**
     * -1 until a maximum-volume answer arrives and reset to -1 before each query; 0 means nothing
     * can be opened.
     */
    private int m_MaxQuantity;
    /**
     * Quantity used for new orders; set from the seek bar, the saved volume, or the defaults from
     * onCreate.
     */
    private int m_SelectQuantity;
}
