/*
 * Shows one user's trading performance for one market: period returns, win and loss figures, a
 * ranking-derived percentage, a four-part score and a profit-percentage chart whose range is
 * picked by tabs. loginOK runs on start and each time the page becomes visible. It registers the
 * fragment on the performance and connection event buses and requests statistics and chart data,
 * which come back as PerformanceEvent and are applied on the UI thread. When the shown user is the
 * current user, live account data overrides the account value and P/L figures, and quotes are
 * subscribed for the account's symbols; if no account exists yet, the market is linked first and
 * the LoginResult handler finishes the work. onPause undoes the registrations and the quote
 * subscription.
 */
package com.gallerex.fragments;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gallerex.app.BaseApplication;
import com.gallerex.common.AppDefine;
import com.gallerex.common.AppSettings;
import com.gallerex.common.CommonUtils;
import com.gallerex.common.DeepLinkRouter;
import com.gallerex.common.SortedCache;
import com.gallerex.common.view.FDTScoreView;
import com.gallerex.control.ChartView.FDTChart;
import com.gallerex.control.TabControl.FDTTabControl;
import com.gallerex.control.TextView.FDTTextView;
import com.gallerex.core.manager.connect.ConnectManager;
import com.gallerex.core.manager.data.DataManager;
import com.gallerex.core.manager.data.account.Account;
import com.gallerex.core.manager.data.quote.ChartCandle;
import com.gallerex.core.manager.data.quote.ChartData;
import com.gallerex.core.manager.data.quote.QuoteDataManager;
import com.gallerex.core.manager.data.quote.QuoteSubscription;
import com.gallerex.core.manager.data.quote.QuoteSymbol;
import com.gallerex.core.manager.data.social.SocialPerformance;
import com.gallerex.core.manager.data.social.SocialPerformanceChartCandle;
import com.gallerex.core.manager.data.social.manager.PerformanceManager;
import com.gallerex.forex.ForexApplication;
import com.gallerex.forex.R;
import com.gallerex.popup.Popup_Sharing;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class Fragment_Performance_Pager extends BaseFragment {
    /**
     * Argument key for the user whose performance is shown; when it is absent or empty, onCreate
     * falls back to the current user.
     */
    public static final String KEY_USER_ID = "key_user_id";
    private FDTTabControl m_Tab;
    private FDTTextView m_TvTotalMoney;
    private TextView m_TvExceed, m_TvSuccessPercent, m_TvMaxProfit, m_TvTotalProfit, m_TvTradeTimes, m_TvMaxLoss;
    private Resources res;
    /**
     * Chart range sent to loadChartInfo; it starts at one month and the tab callback changes it.
     */
    private AppDefine.QueryPeroid m_QueryPeroid;
    private AppSettings.Market m_SelectMarket;
    /**
     * Starts true, so the first onStart loads data before any visibility hint arrives; after a
     * false hint, onStart skips reloading until the page is shown again.
     */
    private boolean m_bInViewPager = true;
    private FDTChart m_chart;
    private View m_root;
    private ImageView m_imgMtd, m_imgQtd, m_imgYtd, m_imgLtd;
    private TextView m_tvMtdTitle, m_tvMtdValue, m_tvQtdTitle, m_tvQtdValue, m_tvYtdTitle, m_tvYtdValue, m_tvLtdTitle, m_tvLtdValue;
    private TextView m_TvLabelTotalMoney, m_TvTotalProfitRate;
    private FDTScoreView m_ScoreView;
    private TextView m_tvScore, m_tvScoreUndulate;
    private LinearLayout m_llFdtScore;
    private TextView m_tvUserType;
    private String mUserId;
    /**
     * True only when the shown user id equals the current user id; it gates all account, order-bus
     * and quote-subscription work.
     */
    private boolean isSelf;
    /**
     * Set by queryQuote after subscribing, so that onPause sends the unsubscribe at most once per
     * subscribe cycle.
     */
    private boolean isRegister;

    //<editor-fold desc="Subscribe price">
    private HashSet<String> m_SymbolCodes = new HashSet<>();
    /**
     * The same object is passed to both the subscribe and the unsubscribe call; updateMarket sets
     * its level.
     */
    protected QuoteSubscription m_SubscribeQuoteObject;
    /**
     * Created on the first share and reused afterwards.
     */
    private Popup_Sharing mSharePop;
    //</editor-fold>

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        m_SubscribeQuoteObject = new QuoteSubscription(AppDefine.SubscribeQuoteType.ORDER);
        m_SelectMarket = DeepLinkRouter.getMarketFromBundle(getArguments());
        m_QueryPeroid = AppDefine.QueryPeroid.QRY_1M;
        res = ForexApplication.getInstance2().getResources();
        // The user id is taken from the argument first, then from the current user, and an empty
        // string is the last resort, so mUserId is never null when equals runs below.
        if (getArguments() != null && getArguments().containsKey(KEY_USER_ID)) {
            mUserId = getArguments().getString(KEY_USER_ID);
        }

        if (CommonUtils.StringChecks.isNullOrEmpty(mUserId)) {
            mUserId = ForexApplication.getInstance2().getCurrentUserId();
        }

        if (TextUtils.isEmpty(mUserId)) {
            mUserId = "";
        }
        // If there is no current user id, equals returns false and the fragment treats the user as
        // someone else.
        isSelf = mUserId.equals(ForexApplication.getInstance2().getCurrentUserId());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        isAlone = true;
        // Inflated with no parent, so the view is not attached here; the fragment framework
        // attaches the returned view.
        View view = inflater.inflate(R.layout.fragment_performance_pager, null, false);
        // This container is what share renders into the bitmap.
        m_root = view.findViewById(R.id.performance_view_pager_root);
        // initView must run first, because initViewConfiguration uses the tab control and labels
        // it looks up.
        initView(view);
        initViewConfiguration();
        return view;
    }

    @Override
    public void loginOK() {
        // Results are written straight into views, so nothing is registered or requested before
        // the view exists.
        if (getView() == null) return;
        // The fragment registers before the requests below, so a fast response is not missed.
        ForexApplication.getInstance2().getSocialManager().getPerformanceManager().getEventBus().register(this);

        // Both requests use the same market and user; the replies are told apart by event.type in
        // onEvent.
        ForexApplication.getInstance2().getSocialManager().getPerformanceManager().loadPerformance(m_SelectMarket, mUserId);
        ForexApplication.getInstance2().getSocialManager().getPerformanceManager().loadChartInfo(m_SelectMarket, mUserId, m_QueryPeroid);

        ForexApplication.getInstance2().getConnectManager().getEventBus().register(this);

        if (isSelf) {
            final Account tAccountReport = ForexApplication.getInstance2().getDataManager().getOrderManager().getAccountOf(DataManager.getInstance().getQuoteManager().getMarket(m_SelectMarket.name()));

            // With no account yet, the market is linked; once it is logged in,
            // onEvent(LoginResult) subscribes quotes and shows the account.
            if (tAccountReport == null) {
                ForexApplication.getInstance2().getConnectManager().linkMarket(DataManager.getInstance().getQuoteManager().getMarket(m_SelectMarket.name()));
            } else {
                // With an account present, quotes are subscribed, account refreshes are listened
                // for, and the current figures are shown at once.
                queryQuote();
                ForexApplication.getInstance2().getDataManager().getOrderManager().getEventBus().register(this);
                setAccountReport(tAccountReport);
            }
        }
    }

    /**
     * Renders the root view onto a white RGB_565 bitmap; the format has no alpha, so the white
     * fill is the background for transparent areas. The bitmap is then shown in the sharing popup
     * inside createSharingBanner. Any exception, including a zero-size view that makes
     * createBitmap fail, and out-of-memory errors are swallowed, so share then does nothing.
     */
    public void share() {
        try {
            View view = getRootView();
            Bitmap bm = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.RGB_565);
            Canvas bigcanvas = new Canvas(bm);
            bigcanvas.drawColor(Color.WHITE);
            view.draw(bigcanvas);
            if (mSharePop == null) {
                mSharePop = new Popup_Sharing(BaseApplication.getInstance().getCurrentActivity());
            }
            mSharePop.show(CommonUtils.createSharingBanner(bm));
        } catch (Exception e) {
        } catch (OutOfMemoryError o) {
        }
    }

    public View getRootView() {
        return m_root;
    }

    /**
     * Holds the account from the event so that the UI-thread run applies that exact account.
     */
    private class AccountReportRunnable implements Runnable {
        Account m_AccountReport;

        public AccountReportRunnable(Account pAccount) {
            m_AccountReport = pAccount;
        }

        @Override
        public void run() {
            setAccountReport(m_AccountReport);
        }
    }

    /**
     * Drops events for other markets. The rest are run on the UI thread, and only while an
     * activity is attached. Event types other than STATISTICS and CHART are ignored.
     */
    public void onEvent(final PerformanceManager.PerformanceEvent event) {
        if (event.category != m_SelectMarket) {
            return;
        }
        Activity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    switch (event.type) {
                        case STATISTICS:
                            processStatistics(event);
                            break;
                        case CHART:
                            processHistory(event);
                            break;
                    }
                }
            });
        }
    }

    private void processStatistics(PerformanceManager.PerformanceEvent event) {
        SocialPerformance socialPerformance = event.performance;
        setTDValue(m_tvMtdTitle, m_tvMtdValue, m_imgMtd, socialPerformance.performance.mtd);
        setTDValue(m_tvQtdTitle, m_tvQtdValue, m_imgQtd, socialPerformance.performance.qtd);
        setTDValue(m_tvYtdTitle, m_tvYtdValue, m_imgYtd, socialPerformance.performance.ytd);
        // The itd value fills the row whose views are named ltd.
        setTDValue(m_tvLtdTitle, m_tvLtdValue, m_imgLtd, socialPerformance.performance.itd);

        m_TvMaxProfit.setTextColor(getTradeTextColor(socialPerformance.performance.biggest_win, res));
        m_TvMaxProfit.setText(socialPerformance.performance.biggest_win);
        m_TvMaxLoss.setTextColor(getTradeTextColor(socialPerformance.performance.biggest_loss, res));
        m_TvMaxLoss.setText(socialPerformance.performance.biggest_loss);
        m_TvTradeTimes.setText(socialPerformance.performance.numtrades);
        m_TvSuccessPercent.setText(socialPerformance.performance.winratio + "%");

        updateAccountTotal(event);

        // A null, empty or literal "null" ranking counts as 0, which shows 100%; a ranking of "15"
        // shows "85%".
        String ranking = event.performance.performance.ranking;
        if (ranking == null || ranking.equals("") || ranking.equals("null"))
            ranking = "0";
        m_TvExceed.setText((100 - Integer.valueOf(ranking)) + "%");

        updateFDTScore(event.performance);
    }

    /**
     * Shows total P/L from the server snapshot, then the account value and P/L percentage. These
     * come from the live account when the user is viewing their own account and one exists,
     * otherwise from the snapshot. Any failure in the outer try leaves the views not yet reached
     * unchanged.
     */
    private void updateAccountTotal(PerformanceManager.PerformanceEvent event) {
        try {
            String pl = "";
            if (event.performance != null) {
                pl = event.performance.performance.pl;
            }

            try {
                if (!TextUtils.isEmpty(pl)) {
                    double tempPL = Double.valueOf(pl);
                    // The long cast truncates toward zero before compact formatting; for example
                    // "-1234.7" becomes -1234. If parsing fails, the raw server string is shown.
                    pl = CommonUtils.formatCompact((long) tempPL, 2, "K", false);
                    pl = CommonUtils.addThousandsSeparator(pl);
                }
            } catch (Exception e) {
            }
            m_TvTotalProfit.setTextColor(getTradeTextColor(pl, res));
            m_TvTotalProfit.setText(pl);

            // Live account values take priority over the snapshot, and the return skips the
            // snapshot's account value and percentage.
            if (isSelf) {

                Account tAccountReport = ForexApplication.getInstance2().getDataManager().getOrderManager().getAccountOf(DataManager.getInstance().getQuoteManager().getMarket(m_SelectMarket.name()));
                if (tAccountReport != null) {
                    m_TvTotalMoney.setFDTText(CommonUtils.formatWithGrouping(Double.valueOf(tAccountReport.getFormattedTotalCash()), 0));
                    m_TvTotalProfitRate.setTextColor(getTradeTextColor(tAccountReport.getFormattedPLPercentAll(), res));
                    m_TvTotalProfitRate.setText(tAccountReport.getFormattedPLPercentAll() + "%");
                    return;
                }
            }

            // Used for other users, or for the current user when no account is loaded yet.
            m_TvTotalProfitRate.setTextColor(getTradeTextColor(event.performance.performance.pl_per, res));
            m_TvTotalProfitRate.setText(event.performance.performance.pl_per + "%");
            m_TvTotalMoney.setFDTText(CommonUtils.formatWithGrouping(
                    Double.valueOf(event.performance.performance.account_value), 0));
        } catch (Exception e) {
        }
    }

    /**
     * A leading "-" gives the down color, exactly "0.0" or "0" gives the even color, and anything
     * else gives the up color; for example "0.00" and an empty string both get the up color. A
     * null value throws.
     */
    private int getTradeTextColor(String value, Resources r) {
        return value.startsWith("-") ? r.getColor(R.color.sys_down) : value.equals("0.0") || value.equals("0") ? r.getColor(R.color.sys_even) : r.getColor(R.color.sys_up);
    }

    /**
     * INC users show the user-type label and get the blue color for the score and its change
     * whatever the direction. Other users get the score color, plus up or down coloring for the
     * change.
     */
    private void updateFDTScore(SocialPerformance socialPerformance) {
        boolean isIncUser = isIncUser(socialPerformance);
        // Compared without regard to case; any other value, including null, is treated as a drop.
        boolean isUp = "up".equalsIgnoreCase(socialPerformance.score.fdt.change_status);
        Resources r = ForexApplication.getInstance2().getResources();
        if (isIncUser) {
            m_tvUserType.setVisibility(View.VISIBLE);
            m_tvScore.setTextColor(r.getColor(R.color.fdt_score_label_blue));
            m_tvScoreUndulate.setTextColor(r.getColor(R.color.fdt_score_label_blue));
        } else {
            m_tvUserType.setVisibility(View.GONE);
            m_tvScore.setTextColor(ForexApplication.getInstance2().getResources().getColor(R.color.fdt_score_bg_color));
            m_tvScoreUndulate.setTextColor(isUp ? r.getColor(R.color.sys_up) : r.getColor(R.color.sys_down));
        }
        m_ScoreView.setUserType(isIncUser);

        m_tvScore.setText(socialPerformance.score.fdt.score);

        // The change text is still set below when hidden, so it is correct if it becomes visible
        // later.
        if (CommonUtils.StringChecks.isNullOrEmpty(socialPerformance.score.fdt.change_val)) {
            m_tvScoreUndulate.setVisibility(View.GONE);
        } else {
            m_tvScoreUndulate.setVisibility(View.VISIBLE);
        }
        m_tvScoreUndulate.setText(isUp ? "▲ " + socialPerformance.score.fdt.change_val : "▼ " + socialPerformance.score.fdt.change_val);
        // The four sub-scores are parsed with Float.valueOf, so each must be a numeric string.
        m_ScoreView.setScores(Float.valueOf(socialPerformance.score.profitability.score), Float.valueOf(socialPerformance.score.consistency.score),
                Float.valueOf(socialPerformance.score.activity.score), Float.valueOf(socialPerformance.score.riskCtrl.score));
    }

    private boolean isIncUser(SocialPerformance performance) {
        return "INC".equalsIgnoreCase(performance.userlevel);
    }

    /**
     * Applies the same sign rule as getTradeTextColor to a title, value and arrow image; for a
     * zero value the image is cleared instead of showing an arrow.
     */
    private void setTDValue(TextView title, TextView value, ImageView iv, String newValue) {
        Resources r = BaseApplication.getInstance().getResources();
        value.setText(newValue + "%");
        if (newValue.startsWith("-")) {
            title.setTextColor(r.getColor(R.color.sys_down));
            value.setTextColor(r.getColor(R.color.sys_down));
            iv.setImageResource(R.drawable.ranking_down);
        } else if (newValue.equals("0.0") || newValue.equals("0")) {
            title.setTextColor(r.getColor(R.color.sys_even));
            value.setTextColor(r.getColor(R.color.sys_even));
            iv.setImageDrawable(null);
        } else {
            title.setTextColor(r.getColor(R.color.sys_up));
            value.setTextColor(r.getColor(R.color.sys_up));
            iv.setImageResource(R.drawable.ranking_up);
        }
    }

    private void initView(View view) {
        m_Tab = (FDTTabControl) view.findViewById(R.id.me_performance_tabhost_middel);
        m_TvLabelTotalMoney = (TextView) view.findViewById(R.id.tv_label_total);
        m_TvTotalMoney = (FDTTextView) view.findViewById(R.id.tv_total_money);
        m_TvExceed = (TextView) view.findViewById(R.id.tv_exceed);
        m_TvSuccessPercent = (TextView) view.findViewById(R.id.tv_win_rate);
        m_TvMaxProfit = (TextView) view.findViewById(R.id.tv_biggest_win);
        m_TvTotalProfit = (TextView) view.findViewById(R.id.tv_total_pl);
        m_TvTradeTimes = (TextView) view.findViewById(R.id.tv_no_of_trades);
        m_TvMaxLoss = (TextView) view.findViewById(R.id.tv_biggest_loss);
        m_TvTotalProfitRate = (TextView) view.findViewById(R.id.tv_total_pl_percentage);
        m_chart = (FDTChart) view.findViewById(R.id.me_performance_chart);
        // Layer 0 is the layer that processHistory later fills with data.
        m_chart.getLayer(0).setOriginPointLocation(FDTChart.PointLocation.BOTTOMLEFT);

        m_imgMtd = (ImageView) view.findViewById(R.id.me_performance_img_mtd);
        m_imgQtd = (ImageView) view.findViewById(R.id.me_performance_img_qtd);
        m_imgYtd = (ImageView) view.findViewById(R.id.me_performance_img_ytd);
        m_imgLtd = (ImageView) view.findViewById(R.id.me_performance_img_ltd);

        m_tvMtdTitle = (TextView) view.findViewById(R.id.me_performance_tv_mtd_title);
        m_tvMtdValue = (TextView) view.findViewById(R.id.me_performance_tv_mtd_value);

        m_tvQtdTitle = (TextView) view.findViewById(R.id.me_performance_tv_qtd_title);
        m_tvQtdValue = (TextView) view.findViewById(R.id.me_performance_tv_qtd_value);

        m_tvYtdTitle = (TextView) view.findViewById(R.id.me_performance_tv_ytd_title);
        m_tvYtdValue = (TextView) view.findViewById(R.id.me_performance_tv_ytd_value);

        m_tvLtdTitle = (TextView) view.findViewById(R.id.me_performance_tv_ltd_title);
        m_tvLtdValue = (TextView) view.findViewById(R.id.me_performance_tv_ltd_value);

        m_tvScore = (TextView) view.findViewById(R.id.tv_score);
        m_tvScoreUndulate = (TextView) view.findViewById(R.id.tv_score_undulate);
        m_ScoreView = (FDTScoreView) view.findViewById(R.id.fdt_score_view);
        m_llFdtScore = (LinearLayout) view.findViewById(R.id.ll_fdt_score);
        m_tvUserType = (TextView) view.findViewById(R.id.tv_account_type);
    }

    private void initViewConfiguration() {
        // The currency label comes from the selected market and getSubMarket, which always returns
        // None.
        m_TvLabelTotalMoney.setText(ForexApplication.getInstance().getString(R.string.me_performance_account_value) + "(" + m_SelectMarket.getDollar(getSubMarket()) + ")");
        m_QueryPeroid = AppDefine.QueryPeroid.QRY_1M;

        // The order of the tab titles matches the callback's index mapping: 0 is one month, 1 is
        // one year and 2 is all time.
        String data[] = CommonUtils.getStrings(new int[]{
                R.string.reset_account_with_contest_1month, R.string.reset_account_with_contest_1year,
                R.string.reset_account_with_contest_all});

        m_Tab.setFocusColor(BaseApplication.getInstance().getResources().getColor(R.color.sys_tab_text_focus));
        m_Tab.setTitleSize((int) CommonUtils.dpToPx(14.0F));

        m_Tab.setData(data);
        m_Tab.setBackgroundColor(Color.WHITE);
        // Selecting the first tab keeps the display consistent with the one-month default set
        // above.
        m_Tab.setSelected(0);

        m_Tab.setCallback(new FDTTabControl.ITabControl() {
            @Override
            public void onTabChange(int index, FDTTabControl.TabItem tabtext, boolean isSelected) {
                // The chart is cancelled before the new range is requested; only chart data is
                // reloaded, not statistics.
                m_chart.cancel();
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
                }
                ForexApplication.getInstance2().getSocialManager().getPerformanceManager().loadChartInfo(m_SelectMarket, mUserId, m_QueryPeroid);
            }

            @Override
            public void onSameTabClick(int index, FDTTabControl.TabItem tabtext, boolean isSelected) {
            }
        });

        // Sets the quote subscription level; this has an effect only when the user is viewing
        // their own account.
        updateMarket();
    }

    /**
     * Reverses the registrations made in loginOK and onEvent(LoginResult). Registration happens on
     * every reload, so pausing is what balances them.
     */
    @Override
    public void onPause() {
        if (isSelf) {
            ForexApplication.getInstance2().getDataManager().getOrderManager().getEventBus().unregister(this);

            if (isRegister) {
                // The codes are passed in the second list position, the reverse of the subscribe
                // call in queryQuote.
                ForexApplication.getInstance2().getDataManager().getQuoteManager().subscribeQuotes(null, new ArrayList<>(m_SymbolCodes), m_SubscribeQuoteObject);
                isRegister = false;
            }
            // Cleared so the next queryQuote builds the set from the account's current symbols.
            m_SymbolCodes.clear();
        }

        ForexApplication.getInstance2().getSocialManager().getPerformanceManager().getEventBus().unregister(this);
        ForexApplication.getInstance2().getConnectManager().getEventBus().unregister(this);
        super.onPause();
    }

    /**
     * Ignores a null account or one from another market, and changes views only when the user is
     * viewing their own account. The exceed, win-ratio and period figures are left untouched.
     */
    public void setAccountReport(Account pAccount) {
        if (pAccount == null || (m_SelectMarket != pAccount.getMarket())) {
            return;
        }
        if (isSelf) {
            try {
                m_TvTotalMoney.setFDTText(CommonUtils.formatWithGrouping(Double.valueOf(pAccount.getFormattedTotalCash()), 0));
            } catch (Exception e) {
                // If the total cash cannot be parsed, a formatted zero is shown instead.
                m_TvTotalMoney.setFDTText(CommonUtils.formatWithGrouping(0.0, 0));
                e.printStackTrace();
            }

            String combinedPL = pAccount.getFormattedCombinedPL();
            try {
                // Uses the same truncate-then-compact formatting as updateAccountTotal; an empty
                // string is shown as it is.
                if (!combinedPL.equals("")) {
                    double tempPL = Double.valueOf(combinedPL);
                    combinedPL = CommonUtils.formatCompact((long) tempPL, 2, "K", false);
                    combinedPL = CommonUtils.addThousandsSeparator(combinedPL);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            m_TvTotalProfit.setTextColor(getTradeTextColor(combinedPL, res));
            m_TvTotalProfit.setText(combinedPL);

            m_TvTotalProfitRate.setTextColor(getTradeTextColor(pAccount.getFormattedPLPercentAll(), res));
            m_TvTotalProfitRate.setText(pAccount.getFormattedPLPercentAll() + "%");
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Reloads only when the page is visible, or before any visibility hint has arrived.
        if (m_bInViewPager) {
            reload();
        }
    }

    private void reload() {
        loginOK();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        m_bInViewPager = isVisibleToUser;
        // The hint can arrive before the view exists; loading then waits for onStart.
        if (isVisibleToUser && getView() != null) {
            reload();
        }
    }

    /**
     * Builds a performance chart series from the history and replaces the chart's data. A null
     * history gives an empty chart.
     */
    private void processHistory(PerformanceManager.PerformanceEvent event) {
        ChartData data = new ChartData(ChartData.ChartPeriod.PERFORMANCE);
        ArrayList<ChartCandle> chartCandleList = data.getCandles();

        List<SocialPerformanceChartCandle> history = event.chartInfo.data;
        String dataDate;
        if (history != null) {
            int size = history.size();
            for (int i = 0; i < size; i++) {
                // Removing the dashes turns a yyyy-MM-dd date into an eight-digit yyyyMMdd
                // integer.
                dataDate = history.get(i).date.replace("-", "");
                try {
                    // pl_per is passed both as a double and, through parseLongOrDefault with a
                    // fallback of 0, as a long. An entry whose date or percentage fails to parse
                    // is skipped, and the others are kept.
                    ChartCandle chartCandle = new ChartCandle(
                            Integer.parseInt(dataDate),
                            0,
                            Double.parseDouble(history.get(i).pl_per),
                            CommonUtils.StringChecks.parseLongOrDefault(history.get(i).pl_per, 0L),
                            0
                    );
                    chartCandleList.add(chartCandle);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        m_chart.getLayer(0).setData(data, AppDefine.UpdateMode.REFRESH);
    }

    private AppSettings.SubMarket getSubMarket() {
        return AppSettings.SubMarket.None;
    }

    /**
     * Gathers the symbol codes of the account's subscribed quotes, from last to first and skipping
     * nulls, then subscribes the whole accumulated set. It does nothing for other users, when no
     * account exists, or when the list is empty. It is called from loginOK, LoginResult and
     * QuoteEvent, so the set grows until onPause.
     */
    private void queryQuote() {
        if (isSelf) {
            Account account = ForexApplication.getInstance2().getDataManager().getOrderManager().getAccountOf(DataManager.getInstance().getQuoteManager().getMarket(m_SelectMarket.name()));
            if (account != null) {
                SortedCache<String, QuoteSymbol> symbols = account.getSubscribedQuotes();

                if (symbols != null && symbols.size() > 0) {
                    for (int i = symbols.size() - 1; i >= 0; i--) {
                        QuoteSymbol symbol = symbols.getAt(i);
                        if (symbol != null) {
                            m_SymbolCodes.add(symbol.getSymbolCode());
                        }
                    }
                    ForexApplication.getInstance2().getDataManager().getQuoteManager().subscribeQuotes(new ArrayList<>(m_SymbolCodes), null, m_SubscribeQuoteObject);
                    isRegister = true;
                }
            }
        }
    }

    /**
     * Account refreshes for the selected market are applied on the UI thread; events with no
     * account or for another market are ignored.
     */
    public void onEvent(Account.RefreshEvent event) {
        if (event.account == null) {
            return;
        }
        if (event.account.getMarket() == m_SelectMarket) {
            Activity activity = getActivity();
            if (activity != null) {
                activity.runOnUiThread(new AccountReportRunnable(event.account));
            }
        }
    }

    public void onEvent(ConnectManager.LoginResult event) {
        // The market name is compared with the enum name without regard to case.
        if (event.market.equalsIgnoreCase(m_SelectMarket.name())) {
            if (isLoginOK()) {

                // The account is read now and applied later through a post to the view;
                // setAccountReport ignores a null account.
                final Account tAccountReport = ForexApplication.getInstance2().getDataManager().getOrderManager().getAccountOf(DataManager.getInstance().getQuoteManager().getMarket(m_SelectMarket.name()));
                queryQuote();
                if (isSelf) {
                    ForexApplication.getInstance2().getDataManager().getOrderManager().getEventBus().register(this);
                }

                if (getView() != null) {
                    getView().post(new Runnable() {
                        public void run() {
                            setAccountReport(tAccountReport);
                        }
                    });
                }
            }
        }
    }

    private boolean isLoginOK() {
        return ForexApplication.getInstance2().getConnectManager().isMarketLoggedIn(DataManager.getInstance().getQuoteManager().getMarket(m_SelectMarket.name()));
    }

    /**
     * Sets the subscription level only for the current user, matching the other subscription code.
     */
    private void updateMarket() {
        if (isSelf) {
            m_SubscribeQuoteObject.setLevel(DataManager.getInstance().getQuoteManager().getMarket(m_SelectMarket.name()));
        }
    }

    /**
     * Runs queryQuote again so that newly subscribed account symbols join the set and are
     * subscribed.
     */
    public void onEvent(Account.QuoteEvent event) {
        queryQuote();
    }

    public void onEvent(QuoteDataManager.SymbolRequest event) {
    }

    public void onEvent(Account.OrderListEvent event) {
    }

    public void onEvent(Account.OrderEvent event) {
    }

}
