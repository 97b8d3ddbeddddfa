/*
 * Shows the signed-in user's trading performance for one selected market: account value, total P/L
 * figures, and a P/L-percent chart whose period is picked from three tabs. Every refresh goes
 * through reload to loginOK, which registers this fragment on the social manager's event bus,
 * sends the social calls for the market and period, and, when an account report exists, subscribes
 * quotes for its open positions, registers on the data manager's bus and fills the account fields.
 * The onEvent overloads for chart events and completed account reports hand their work to
 * runOnUiThread before touching views. m_SelectMarket and m_SymbolCodes are the shared state:
 * updateMarket drops the old subscriptions before the market changes, and onPause leaves both
 * buses and drops every subscription.
 */
package com.gallerex.fragments;

import com.gallerex.app.BaseApplication;
import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gallerex.common.AppDefine;
import com.gallerex.common.a_2;
import com.gallerex.common.d_2;
import com.gallerex.common.e_2;
import com.gallerex.control.ChartView.FDTChart;
import com.gallerex.control.Dashboard.Dashboard;
import com.gallerex.control.ProgressBar.RoundProgressBar;
import com.gallerex.control.TabControl.FDTTabControl;
import com.gallerex.control.TextView.FDTTextView;
import com.gallerex.core.manager.data.quote.b_2;
import com.gallerex.core.manager.data.quote.i;
import com.gallerex.core.manager.data.quote.j;
import com.gallerex.core.manager.data.social.SocialPerformanceChartCandle;
import com.gallerex.core.manager.data.social.manager.l;
import com.gallerex.core.manager.data.social.manager.o;
import com.gallerex.forex.ForexApplication;
import com.gallerex.forex.R;
import com.gallerex.popup.Popup_Bubble_Select;
import com.gallerex.popup.Popup_Market_Select;
import com.gallerex.popup.Popup_Sharing;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * Implements OnClickListener only for the market chooser row; the share button, the tabs and the
 * trading report button use their own anonymous listeners.
 */
public class Fragment_Me_Performance extends BaseFragment implements View.OnClickListener {

    private FDTTabControl m_tabPerformance;
    private FDTChart m_chart;
    private Dashboard m_dashboard;
    /**
     * Market whose account report, chart and quote subscription are shown. Set from the arguments
     * in onCreate and then changed only through updateMarket; setAccountReport and the
     * account-report onEvent drop any report whose market differs from it.
     */
    private a_2.b_2 m_SelectMarket;

    // UI control for Top Part of the Performance page
    private RoundProgressBar m_roundProgress;
    private FDTTextView m_tvJoinDate;
    private TextView m_tvTotalPLValue;
    private FDTTextView m_tvBiggestWin;
    private FDTTextView m_tvBiggestLoss;
    private FDTTextView m_tvTradesNumber;

    private FDTTextView m_tvAccountValue;
    private FDTTextView m_tvTotalPLUnit;

    private FDTTextView m_tvTotalPLPercentValue;
    private FDTTextView m_tvMtdTitle;
    private FDTTextView m_tvMtdValue;
    private FDTTextView m_tvQtdTitle;
    private FDTTextView m_tvQtdValue;
    private FDTTextView m_tvYtdTitle;
    private FDTTextView m_tvYtdValue;
    private FDTTextView m_tvLtdTitle;
    private FDTTextView m_tvLtdValue;

    private TextView m_tvLastUpdate;

    private RelativeLayout m_btnTradingReport;

    // 記錄Tab Focus顏色
    private int m_nColorTabFocus;

    /**
     * Period sent with the social chart call: tab 0 maps to QRY_1M, tab 1 to QRY_1Y and tab 2 to
     * QUR_ALL.
     */
    private AppDefine.QueryPeroid m_QueryPeroid;
    private boolean m_bInViewPager = true;

    /**
     * Never null after onCreate, because a null or empty current user id is stored as an empty
     * string.
     */
    private String mUserId;

    private ImageView m_imgMtd;
    private ImageView m_imgQtd;
    private ImageView m_imgYtd;
    private ImageView m_imgLtd;

    private LinearLayout m_LlChooseMarket;
    private TextView m_TvMarket;
    private ImageView m_IvMarket;

    /**
     * Created in onCreate with the ORDER type, so it already exists when initPerformance calls
     * updateMarket, which dereferences it.
     */
    protected i m_SubscribeQuoteObject;
    /**
     * Symbols of open positions subscribed for quotes. queryQuote only adds to this set; onPause
     * and a market change unsubscribe all of them and clear it.
     */
    private HashSet<String> m_SymbolCodes = new HashSet<String>();

    /**
     * Inflates the layout without a parent, binds every view field, sets the dashboard range to
     * 0..100 and the history tabs, then applies the current market and the title bar. Needs
     * onCreate to have run first, since updateMarket uses m_SubscribeQuoteObject and calls name()
     * on m_SelectMarket.
     */
    private View initPerformance(LayoutInflater _Inflater) {
        View layView = _Inflater.inflate(R.layout.me_tab_performance, null, false);

        m_roundProgress = (RoundProgressBar) layView.findViewById(R.id.me_performance_progressbar);
        m_roundProgress.setTitleColor(BaseApplication.getInstance().getResources().getColor(R.color.roundProgressCircleColor));
        m_tvJoinDate = (FDTTextView) layView.findViewById(R.id.me_performance_tv_joined_since);
        m_tvTotalPLValue = (TextView) layView.findViewById(R.id.me_performance_tv_totalPL_value);
        m_tvBiggestWin = (FDTTextView) layView.findViewById(R.id.me_performance_tv_win);
        m_tvBiggestLoss = (FDTTextView) layView.findViewById(R.id.me_performance_tv_loss);
        m_tvTradesNumber = (FDTTextView) layView.findViewById(R.id.me_performance_tv_trades);

        m_tvAccountValue = (FDTTextView) layView.findViewById(R.id.me_performance_tv_account_vlaue);
        m_tvTotalPLUnit = (FDTTextView) layView.findViewById(R.id.me_performance_tv_totalPL_unit);

        m_tvTotalPLPercentValue = (FDTTextView) layView.findViewById(R.id.me_performance_tv_totalPL_percent_value);
        m_tvMtdTitle = (FDTTextView) layView.findViewById(R.id.me_performance_tv_mtd_title);
        m_tvMtdValue = (FDTTextView) layView.findViewById(R.id.me_performance_tv_mtd_value);
        m_tvQtdTitle = (FDTTextView) layView.findViewById(R.id.me_performance_tv_qtd_title);
        m_tvQtdValue = (FDTTextView) layView.findViewById(R.id.me_performance_tv_qtd_value);
        m_tvYtdTitle = (FDTTextView) layView.findViewById(R.id.me_performance_tv_ytd_title);
        m_tvYtdValue = (FDTTextView) layView.findViewById(R.id.me_performance_tv_ytd_value);
        m_tvLtdTitle = (FDTTextView) layView.findViewById(R.id.me_performance_tv_ltd_title);
        m_tvLtdValue = (FDTTextView) layView.findViewById(R.id.me_performance_tv_ltd_value);
        m_tvLastUpdate = (TextView) layView.findViewById(R.id.me_performance_tv_lastupdate);

        m_btnTradingReport = (RelativeLayout) layView.findViewById(R.id.me_performance_btn_closed_positions);

        m_dashboard = (Dashboard) layView.findViewById(R.id.me_performance_dashboard);
        m_tabPerformance = (FDTTabControl) layView.findViewById(R.id.me_performance_tabhost_middel);
        m_chart = (FDTChart) layView.findViewById(R.id.me_performance_chart);

        m_imgMtd = (ImageView) layView.findViewById(R.id.me_performance_img_mtd);
        m_imgQtd = (ImageView) layView.findViewById(R.id.me_performance_img_qtd);
        m_imgYtd = (ImageView) layView.findViewById(R.id.me_performance_img_ytd);
        m_imgLtd = (ImageView) layView.findViewById(R.id.me_performance_img_ltd);

        m_dashboard.setEdge(0.0F, 100.0F);
        m_dashboard.setTitle(getString(R.string.me_performance_dashboard_title));
        m_dashboard.setTitleSize(13.0F);

        //
        // Tab 歷史, TabContorl設定
        //
        m_nColorTabFocus = BaseApplication.getInstance().getResources().getColor(R.color.sys_tab_text_focus);
        String[] sStringTab = BaseApplication.getInstance().getResources().getStringArray(R.array.me_performance_tabs_history);
        // Tab 0 is selected just below, so the period is reset to one month to match it, even when
        // the view is rebuilt after another tab had been chosen.
        m_QueryPeroid = AppDefine.QueryPeroid.QRY_1M;

        m_tabPerformance.setFocusColor(m_nColorTabFocus);
        m_tabPerformance.setTitleSize((int) d_2.a(14.0F));
        m_tabPerformance.setData(sStringTab);
        m_tabPerformance.setBackgroundColor(Color.WHITE);

        m_tabPerformance.setSelected(0);
        m_tabPerformance.setCallback(new FDTTabControl.ITabControl() {
            @Override
            public void onSameTabClick(int index, FDTTabControl.TabItem tab) {

            }

            @Override
            public void onTabChange(int index, FDTTabControl.TabItem tab) {
                m_chart.cancel();
                // An index outside 0..2 keeps the previous period, and the call below is still
                // sent with it.
                switch (index) {
                    case 0:
                        m_QueryPeroid = AppDefine.QueryPeroid.QRY_1M;
                        break;
                    case 1:
                        m_QueryPeroid = AppDefine.QueryPeroid.QRY_1Y;
                        break;
                    case 2:
                        m_QueryPeroid = AppDefine.QueryPeroid.QUR_ALL;
                        break;
                    default:
                        break;
                }
                // Same three-argument call that loginOK makes, now with the new period; the chart
                // is only changed later, by processHistory, when a CHART event arrives.
                ForexApplication.getInstance2().getSocialManager().i().a(m_SelectMarket, o.d(), m_QueryPeroid);
            }
        });

        m_chart.getLayer(0).setOriginPointLocation(FDTChart.PointLocation.BOTTOMLEFT);

        m_btnTradingReport.setVisibility(View.GONE);
        m_btnTradingReport.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                BaseApplication.getInstance().getNetworkManager().showView(99974, null, false);
            }
        });

        m_LlChooseMarket = (LinearLayout) layView.findViewById(R.id.ll_choose_macket);
        m_LlChooseMarket.setOnClickListener(this);

        m_TvMarket = (TextView) layView.findViewById(R.id.tv_market);
        m_IvMarket = (ImageView) layView.findViewById(R.id.iv_market);
        // Runs before the view is returned, so the market label and the subscription target are
        // set for the first draw; on first creation m_SymbolCodes is empty and nothing is
        // unsubscribed.
        updateMarket(m_SelectMarket);

        initTitleBar(layView);

        return layView;
    }

    /**
     * Returns a_2.g_2.None in every case; updateAccountTotal passes the result to getDollar.
     */
    private a_2.g_2 getSubMarket(){
        //默认，The type of Sub Market
        a_2.g_2 subMarket = a_2.g_2.None;
        return subMarket;
    }

    /**
     * Builds a new PERFORMANCE series from the CHART event's candles and replaces the first
     * layer's data in REFRESH mode. Each candle becomes one point keyed by its date with the
     * dashes removed, so a yyyy-MM-dd date turns into the integer yyyyMMdd, and its pl_per text is
     * parsed as a double.
     */
    private void processHistory(l.a_2 tEvent) {
        b_2 qarr = new b_2(b_2.a_2.PERFORMANCE);
        ArrayList<com.gallerex.core.manager.data.quote.a_2> aarr = qarr.j();

        List<SocialPerformanceChartCandle> list = tEvent.c.data;
        if (list != null) {
            int count = list.size();
            for (int i = 0; i < count; i++) {

                // Only dashes are stripped; any other separator, or a null date or pl_per, throws
                // inside the try below and that one candle is skipped while the rest are kept.
                String tmpDate = list.get(i).date.replace("-", "");

                try {
                    aarr.add(new com.gallerex.core.manager.data.quote.a_2(Integer.parseInt(tmpDate), 0, Double.parseDouble(list.get(i).pl_per), d_2.b_2.a(list.get(i).pl_per, 0L), 0));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // Runs even when the list is null or every candle failed, so the layer then receives an
        // empty series.
        m_chart.getLayer(0).setData(qarr, AppDefine.UpdateMode.REFRESH);
    }

    private void processStatistics(l.a_2 tEvent) {

    }

    /**
     * Looks up the account report for the selected market and, when it has open positions, adds
     * each non-null position's e() value to m_SymbolCodes and subscribes the whole set. The set
     * only grows between clears, so each call passes earlier symbols again; duplicates collapse in
     * the HashSet. A missing report or an empty position list does nothing.
     */
    private void queryQuote() {
        com.gallerex.core.manager.data.account.a_2 reportMT4 = ForexApplication.getInstance2().getDataManager().f().e(com.gallerex.core.manager.data.b_2.b().e().c(m_SelectMarket.name()));

        if (reportMT4 != null){
            final com.gallerex.common.l<String, j> openPostions = reportMT4.M();
            if (openPostions != null && openPostions.c() > 0) {
                for (int i = openPostions.c() - 1; i >= 0; i--) {
                    j quote = openPostions.a(i);
                    if (quote != null) {
                        m_SymbolCodes.add(quote.e());
                    }
                }

                // The whole set goes in the first list slot here; updateMarket and onPause pass it
                // in the second slot to unsubscribe.
                ForexApplication.getInstance2().getDataManager().e().a(new ArrayList<String>(m_SymbolCodes), null, m_SubscribeQuoteObject);
            }
        }
    }

    /**
     * onResume, setUserVisibleHint and a market change all refresh through this, and loginOK does
     * nothing while the view is null.
     */
    private void reload() {
        loginOK();
    }

    /**
     * Restores the _n chooser icon that onClick swapped for the _f icon when the popup opened.
     */
    private void resetMarketUI(){
        m_IvMarket.setImageResource(R.drawable.icon_portfolio_selectportfolio_n);
    }

    /**
     * Appends % to the raw text and colours title, value and icon by reading the text itself: a
     * leading '-' is down, exactly "0" or "0.0" is even with no icon, anything else is up. For
     * example "1.5" shows 1.5% in sys_up with ranking_up, while "0.00" also counts as up.
     */
    private void setTDValue(FDTTextView _tvTitle, FDTTextView _tvValue, ImageView _ivIcon, String _sValue) {
        Resources res = BaseApplication.getInstance().getResources();
        _tvValue.setText(_sValue + "%");

        if (_sValue.startsWith("-")) {
            _tvTitle.setTextColor(res.getColor(R.color.sys_down));
            _tvValue.setTextColor(res.getColor(R.color.sys_down));
            _ivIcon.setImageResource(R.drawable.ranking_down);
        } else if (_sValue.equals("0.0") || _sValue.equals("0")) {
            _tvTitle.setTextColor(res.getColor(R.color.sys_even));
            _tvValue.setTextColor(res.getColor(R.color.sys_even));
            _ivIcon.setImageDrawable(null);
        } else {
            _tvTitle.setTextColor(res.getColor(R.color.sys_up));
            _tvValue.setTextColor(res.getColor(R.color.sys_up));
            _ivIcon.setImageResource(R.drawable.ranking_up);
        }
    }

    /**
     * Any exception, including q() text that does not parse as a double, is swallowed and leaves
     * the fields as they were.
     */
    private void updateAccountTotal(l.a_2 tEvent) {
        try {
            com.gallerex.core.manager.data.account.a_2 reportMT4 = ForexApplication.getInstance2().getDataManager().f().e(com.gallerex.core.manager.data.b_2.b().e().c(m_SelectMarket.name()));

            if (reportMT4 != null) {
                m_tvAccountValue.setDollar(m_SelectMarket.getDollar(getSubMarket()));
                m_tvAccountValue.setFDTText( d_2.a(Double.valueOf(reportMT4.q()).doubleValue(),0));
                m_tvTotalPLPercentValue.setText( reportMT4.u() + "%");
            }
        }catch (Exception e){

        }
    }

    /**
     * Must run before m_SelectMarket changes: it unsubscribes and clears the previous market's
     * symbols, points m_SubscribeQuoteObject at the value looked up from the new market's name,
     * then stores the market and relabels the chooser. It requests no data itself; onClick follows
     * it with reload.
     */
    private void updateMarket(a_2.b_2 market) {
        if (!m_SymbolCodes.isEmpty()) {
            ForexApplication.getInstance2().getDataManager().e().a( null, new ArrayList<String>(m_SymbolCodes), m_SubscribeQuoteObject );
            m_SymbolCodes.clear();
        }
        m_SubscribeQuoteObject.a(com.gallerex.core.manager.data.b_2.b().e().c(market.name()));
        m_SelectMarket = market;
        // getCurrentMarket returns a string resource id, so setText(int) resolves it to the label.
        m_TvMarket.setText(getCurrentMarket());
    }

    public int getCurrentMarket(){
        return Popup_Market_Select.getMarketStringId(m_SelectMarket);
    }


    // ************************************************
    // Override zone
    // ************************************************
    public void initTitleBar(View _View) {
        // Sets the title first, then setCustomView adds the share button, so layView must contain
        // the title bar views, rightBtn among them.
        com.gallerex.util.TitleBarHelper.setupTitleBar(_View, R.string.me_more_item_performance);
        setCustomView(_View);
    }


    /**
     * Skipped entirely while the view is null, as when setUserVisibleHint arrives before
     * onCreateView. Sends both social calls for the selected market, the second with the chart
     * period, and registers on the social bus; only when an account report already exists does it
     * subscribe quotes, register on the data manager's bus and show that report at once.
     */
    @Override
    public void loginOK() {
        if (null != this.getView()) {

            ForexApplication.getInstance2().getSocialManager().i().a(m_SelectMarket, o.d());
            ForexApplication.getInstance2().getSocialManager().i().a(m_SelectMarket, o.d(), m_QueryPeroid);

            ForexApplication.getInstance2().getSocialManager().i().getEventBus().a(this);

            com.gallerex.core.manager.data.account.a_2 reportMT4 = ForexApplication.getInstance2().getDataManager().f().e(com.gallerex.core.manager.data.b_2.b().e().c(m_SelectMarket.name()));

            if (reportMT4 != null) {

                queryQuote();

                ForexApplication.getInstance2().getDataManager().f().getEventBus().a(this);

                setAccountReport(reportMT4);
            }

        }
    }

    // ************************************************
    // Life Cycle
    // ************************************************
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onClick(View v) {
        // Only the market chooser row is wired to this listener.
        if (v.getId() == R.id.ll_choose_macket) {
                m_IvMarket.setImageResource(R.drawable.icon_portfolio_selectportfolio_f);
                Popup_Market_Select popup = new Popup_Market_Select();
                popup.setListener(new Popup_Bubble_Select.IPopupBubbleSelect(){

                    @Override
                    public void onFocusChange(Popup_Bubble_Select.BubbleSelectItem SelectItem) {
                        // Picking a market, even the one already selected, unsubscribes the old
                        // symbols through updateMarket, then reload queries and subscribes again
                        // for the new one.
                        updateMarket(a_2.b_2.getAppMarket(SelectItem.getCode()));
                        reload();
                    }

                    @Override
                    public void onDismiss() {
                        resetMarketUI();
                    }
                });
                popup.showDefault(m_LlChooseMarket, m_SelectMarket);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built here instead of in the view setup, so it lives as long as the fragment instance
        // across view rebuilds.
        m_SubscribeQuoteObject = new i(AppDefine.SubscribeQuoteType.ORDER);

        // Market comes from the fragment arguments through e_2.b; updateMarket later calls name()
        // on it, so it must not be null.
        m_SelectMarket = e_2.b(getArguments());
        m_QueryPeroid = AppDefine.QueryPeroid.QRY_1M;
        mUserId = ForexApplication.getInstance2().getCurrentUserId();
        if (TextUtils.isEmpty(mUserId)) {
            mUserId = "";
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return initPerformance(inflater);
    }

    /**
     * Ignores events with a null report or a report for another market; otherwise posts
     * setAccountReport to the UI thread. When the fragment has no activity, the report is dropped
     * and the next loginOK reads the current report again.
     */
    public void onEvent(com.gallerex.core.manager.data.account.a_2.h accountReportComplete) {
        if ((accountReportComplete.a != null) && (accountReportComplete.a.b() == m_SelectMarket)) {
            Activity activity = getActivity();
            if (activity != null) {
                activity.runOnUiThread(new AccountReportRunnable(accountReportComplete.a));
            }
        }
    }

    /**
     * Each real-time report event runs queryQuote on the thread that delivered it; that touches no
     * views, only m_SymbolCodes and the subscription.
     */
    public void onEvent(com.gallerex.core.manager.data.account.a_2.k realTimeReport) {
        queryQuote();
    }

    /**
     * On the UI thread, CHART events rebuild the chart, STATISTICS events go to processStatistics,
     * and other kinds are ignored; nothing runs when the fragment has no activity.
     */
    public void onEvent(final l.a_2 tEvent) {
        Activity activity = getActivity();
        if (activity != null)
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    switch (tEvent.a) {
                        case STATISTICS:
                            processStatistics(tEvent);
                            break;
                        case CHART:
                            processHistory(tEvent);
                            break;
                        default:
                            break;
                    }
                }
            });
    }

    /**
     * Undoes what loginOK set up: leaves both event buses and unsubscribes every collected symbol,
     * clearing the set so the next queryQuote starts from nothing.
     */
    @Override
    public void onPause() {
        ForexApplication.getInstance2().getDataManager().f().getEventBus().b(this);
        ForexApplication.getInstance2().getSocialManager().i().getEventBus().b(this);

        ForexApplication.getInstance2().getDataManager().e().a( null, new ArrayList<String>(m_SymbolCodes), m_SubscribeQuoteObject );
        m_SymbolCodes.clear();

        super.onPause();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // m_bInViewPager starts true, so a fragment outside a pager reloads on resume. Inside a
        // pager, setUserVisibleHint keeps it in step.
        if (m_bInViewPager){
            reload();
        }
    }

    // ************************************************
    // Helper class
    // ************************************************

    private class AccountReportRunnable implements Runnable {

        /**
         * Holds the report taken from the event so run() applies exactly that report on the UI
         * thread.
         */
        AccountReportRunnable(com.gallerex.core.manager.data.account.a_2 _accountReport) {
            m_AccountReport = _accountReport;
        }

        @Override
        public void run() {
            setAccountReport(m_AccountReport);
        }

        com.gallerex.core.manager.data.account.a_2 m_AccountReport;
    }

    /**
     * Checks the market again, so a report queued before a market switch is dropped. q() parsed as
     * a double fills the account value with 0 decimals, or 0 when it fails to parse. w() is
     * formatted with d_2.a before it goes to the total P/L field; when w() is empty or fails to
     * parse, its raw text is shown. u() is shown with % appended.
     */
    public void setAccountReport(com.gallerex.core.manager.data.account.a_2 report) {

        if (report != null &&  m_SelectMarket == report.b()) {
            String TotalPLValue;

            try {
                m_tvAccountValue.setFDTText((d_2.a(Double.valueOf(report.q()).doubleValue(),0)));
            } catch (Exception e) {
                m_tvAccountValue.setFDTText((d_2.a(0.0,0)));
                e.printStackTrace();
            }

            TotalPLValue = report.w();
            try {
                if (!TotalPLValue.equals("")) {
                    // longValue truncates before formatting, so for example a w() of "1234.56" is
                    // formatted from 1234 and the fraction is lost.
                    TotalPLValue = d_2.a(Double.valueOf(TotalPLValue).longValue(), 2, "K", false);
                    d_2.l(TotalPLValue);
                }
            } catch (Exception e1) {
                e1.printStackTrace();
            }
            m_tvTotalPLValue.setText(TotalPLValue);
            m_tvTotalPLPercentValue.setText(report.u() + "%");
        }
    }

    /**
     * Turns the title bar's rightBtn into a share button that captures the fragment's root view
     * and passes the d_2.a conversion of the capture to Popup_Sharing on the current activity.
     */
    protected void setCustomView(View _View) {

        ImageView m_RightBtn = (ImageView) _View.findViewById(R.id.rightBtn);
        m_RightBtn.setImageResource(R.drawable.nav_bar_share);
        m_RightBtn.setVisibility(View.VISIBLE);
        m_RightBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                View view_to_be_Capture = Fragment_Me_Performance.this.getView();
                view_to_be_Capture.setDrawingCacheEnabled(true);
                // createBitmap is called while the drawing cache is enabled, and the cache is
                // turned off only afterwards.
                Bitmap capturedImage = Bitmap.createBitmap(view_to_be_Capture.getDrawingCache());
                view_to_be_Capture.setDrawingCacheEnabled(false);
                Popup_Sharing share = new Popup_Sharing(BaseApplication.getInstance().getCurrentActivity());
                share.show(d_2.a(capturedImage));
            }
        });
    }

    /**
     * This can be called before the view exists. In that case only the flag is stored, and onResume
     * reloads later.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // A hidden page stores false here, so onResume skips its reload until the page becomes
        // visible again.
        m_bInViewPager = isVisibleToUser;
        if (isVisibleToUser && getView() != null) {
            reload();
        }

    }
}
