/*
 * Shows one stock sub-account's summary: total assets, position market value, today's P/L with its
 * percentage, and three columns for available funds, combined P/L and P/L percent, plus a
 * daily-trade-mode marker and a frozen or terminated banner. Market and sub-market come from the
 * arguments in onCreate or from setAppMarket. Once the view exists, initAccountReport resolves the
 * Account and subscribes to the order manager's event bus, and onDestroyView unsubscribes. The
 * event handlers keep matching accounts and post updateViews. onResume first runs
 * updateAccountTitleDollar, which sets titles and currency labels from the app-wide market and
 * m_dollarType, and then updateViews, which rewrites the same currency labels from this fragment's
 * market.
 */
package com.gallerex.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.gallerex.common.AppSettings;
import com.gallerex.common.CommonUtils;
import com.gallerex.control.TextView.FDTTextView;
import com.gallerex.core.manager.data.DataManager;
import com.gallerex.core.manager.data.account.Account;
import com.gallerex.core.manager.data.quote.MarketQuotes;
import com.gallerex.forex.R;
import com.gallerex.popup.Dialog_With_ViewPager;

public class Fragment_Me_Account_SubAccount_Stock extends BaseFragment {

    /**
     * Placeholder shown in the amount fields while m_Report is null.
     */
    private static final String DEFAULT_VALUE = "--";

    /**
     * Currency choices that updateAccountTitleDollar handles for markets other than FX and FC,
     * selected through m_dollarType.
     */
    private static final int SC_DOLLAR_CNY = 0;
    private static final int SC_DOLLAR_USD = 1;
    private static final int SC_DOLLAR_HKD = 2;


    /**
     * No work is done on login here; the display is redrawn by the event handlers and by onResume.
     */
    @Override
    public void loginOK()
    {
    }


    /**
     * Market this fragment reports on. While it is null, no report is resolved and updateViews
     * returns early.
     */
    private AppSettings.Market m_Market;
    /**
     * Sub-market key, compared with Account.getAccountName() in the refresh handler; the value
     * "SG" selects the USD title. While it is null, every refresh event is dropped.
     */
    private String m_SubMarket;

    private TextView m_TotalAccountValueTitle;     // total value
    private FDTTextView m_TotalAccountValue;
    private TextView m_TotalAccountValueDollar;
    private TextView m_SubAccountTitle;

    // daily trade mode flag
    private View m_DailyTradeMode;
    /**
     * Banner that updateAccountState shows for Frozen or Terminated accounts.
     */
    private View m_StateContainer;
    private TextView m_StateTitle;
    private TextView m_StateDesc;

    // data
    private FDTTextView m_FTVPositionMarketValue;
    private TextView m_MarketValuedollar;
    private FDTTextView m_FTVDailyPL;
    private TextView m_FTVDailyPLDollar;

    private TextView m_LeftDollar;
    private TextView m_CenterDollar;
    private FDTTextView m_LeftContent;
    private FDTTextView m_CenterContent;
    private FDTTextView m_RightContent;

    // dollar types
    private ImageView m_SwitchDollarBtn;
    private View m_SwitchDollarContainer;

    // Cached the dollar type
    private int m_dollarType = SC_DOLLAR_CNY;


    /**
     * Removes this fragment from the order manager's event bus. It runs before each new
     * subscription and when the view is destroyed.
     */
    private void clearReport()
    {
        DataManager.getInstance().getOrderManager().getEventBus().unregister(this);
    }


    /**
     * Caches the widgets of the stock layout. It must run before updateViews or
     * updateAccountTitleDollar touch them; updateViews treats a null m_SubAccountTitle as views
     * not ready.
     */
    private void findViews(View root)
    {
        // 子账户确认标题栏
        m_SubAccountTitle = (TextView)root.findViewById(R.id.sub_account_title);
        m_DailyTradeMode = root.findViewById(R.id.daily_trade_mode);

        // total assets
        m_TotalAccountValue = (FDTTextView)root.findViewById(R.id.total_account_value);

        // 今日盈亏
        m_FTVDailyPL = (FDTTextView)root.findViewById(R.id.ftv_daily_pl);
        m_FTVDailyPLDollar = (TextView)root.findViewById(R.id.tv_daily_pl_dollar);

        //　警告警告
        m_StateContainer = root.findViewById(R.id.account_status_container);
        m_StateTitle = (TextView)root.findViewById(R.id.account_status_container_title);
        m_StateDesc = (TextView)root.findViewById(R.id.account_status_container_desc);

        // 市值
        m_FTVPositionMarketValue = (FDTTextView)root.findViewById(R.id.ftv_position_market_value);
        m_MarketValuedollar = (TextView)root.findViewById(R.id.ftv_position_market_value_dollar);

        m_LeftDollar = (TextView)root.findViewById(R.id.sub_account_left_dollar);
        m_CenterDollar = (TextView)root.findViewById(R.id.sub_account_center_dollar);

        m_LeftContent = (FDTTextView)root.findViewById(R.id.sub_account_left_content);
        m_CenterContent = (FDTTextView)root.findViewById(R.id.sub_account_center_content);
        m_RightContent = (FDTTextView)root.findViewById(R.id.sub_account_right_content);

        // 汇率切换按钮容器
        m_SwitchDollarContainer = root.findViewById(R.id.switch_dollar_container);
        m_SwitchDollarBtn = (ImageView)root.findViewById(R.id.switch_dollar_btn);
        m_TotalAccountValueDollar = (TextView)root.findViewById(R.id.total_value_dollar);
        m_TotalAccountValueTitle = (TextView)root.findViewById(R.id.total_value_title_text);

        // Tapping the daily-trade-mode marker opens its explanatory dialog.
        m_DailyTradeMode.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                showDailyTradeModeTips();
            }
        });

    }


    /**
     * Resolves the Account for this market's quotes and sub-market into m_Report, which may be
     * null, and then subscribes for updates.
     */
    private void initAccountReport(AppSettings.Market market, String subMarket)
    {
        // Unregistering first means repeated calls never stack a second subscription.
        clearReport();

        MarketQuotes quotes = MarketQuotes.getInstance(market.name());

        AppSettings.SubMarket sub = AppSettings.SubMarket.getSubMarket(subMarket);

        m_Report = DataManager.getInstance().getOrderManager().resolveAccount(quotes, sub);

        registerReport();
    }


    private void registerReport()
    {
        DataManager.getInstance().getOrderManager().getEventBus().register(this);
    }


    /**
     * Restores the selection that setAppMarket writes into the arguments. An empty or missing
     * market string leaves both fields unset, and the sub-market is then ignored.
     */
    @Override
    public void onCreate(Bundle savedInstance)
    {
        super.onCreate(savedInstance);

        Bundle bundle = getArguments();

        if (bundle != null)
        {
            String market = bundle.getString("market");
            String submarket = bundle.getString("subMarket");

            if (!TextUtils.isEmpty(market))
            {
                m_Market = AppSettings.Market.getAppMarket(market);
                m_SubMarket = submarket;
            }
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parentView, Bundle savedInstanceState)
    {
        View root = inflater.inflate(R.layout.me_account_item_sub_account_stock, null);
        findViews(root);

        // Subscribes only once a market is known; otherwise setAppMarket does it when called on
        // the created view.
        if (m_Market != null)
        {
            initAccountReport(m_Market, m_SubMarket);
        }

        return root;
    }


    @Override
    public void onDestroyView()
    {
        super.onDestroyView();

        // Stops events once the widgets are released; a rebuilt view subscribes again in
        // onCreateView.
        clearReport();
    }


    /**
     * Latest account for this sub-account; while it is null, updateViews fills the fields with
     * placeholders.
     */
    private Account m_Report;


    /**
     * Accepts a refreshed account only if its market equals both the app-wide market and m_Market
     * and its account name equals m_SubMarket. For example, with m_Market SC and m_SubMarket "SG",
     * an SC account named "SG" replaces m_Report, and any other account is ignored.
     */
    public void onEvent(Account.RefreshEvent event)
    {
        Account report = event.account;

        if (report.getMarket() == AppSettings.Market.getAppMarket())
        {
            if (m_SubMarket != null && report.getMarket() == m_Market && m_SubMarket.equals(report.getAccountName()))
            {
                m_Report = report;
                // Widgets are written only from the posted runnable, with a fixed delay argument
                // of 257.
                runOnUiThreadDelay(257, new Runnable()
                {

                    @Override
                    public void run()
                    {
                        updateViews();
                    }
                });
            }
        }
    }


    /**
     * A state change for any account in the app-wide market triggers a redraw from the m_Report
     * already held; the event's account is not stored.
     */
    public void onEvent(Account.AccountStateEvent event)
    {
        if (event.account.getMarket() == AppSettings.Market.getAppMarket())
        {
            this.runOnUiThreadDelay(new Runnable()
            {

                @Override
                public void run()
                {
                    updateViews();
                }
            });
        }
    }


    /**
     * Picks the tip text from the app-wide market: SC and FC both use the sc text, and any other
     * market uses the fx text. The dialog has a single title and page.
     */
    private void showDailyTradeModeTips()
    {
        AppSettings.Market market = AppSettings.Market.getAppMarket();

        int resId = R.string.daily_trade_mode_tip_desc_fx;

        if (market == AppSettings.Market.SC)
        {
            resId = R.string.daily_trade_mode_tip_desc_sc;
        }
        else if (market == AppSettings.Market.FC)
        {
            resId = R.string.daily_trade_mode_tip_desc_sc;
        }

        String titles[] = new String[]{
                getString(R.string.daily_trade_mode)
        };

        String texts[] = new String[]{
                getString(resId)
        };

        Dialog_With_ViewPager description = new Dialog_With_ViewPager(getActivity(), texts, titles);
        description.show();
    }


    /**
     * A null report or null state counts as Normal, which hides the banner with INVISIBLE and
     * keeps its space.
     */
    private void updateAccountState(Account report)
    {
        Account.AccountState state = (report != null) ? report.getAccountState() : null;


        if (state == null)
        {
            state = Account.AccountState.Normal;
        }


        switch (state)
        {

            case Frozen:
            {
                m_StateTitle.setText(R.string.account_frozen_title);
                m_StateDesc.setText(R.string.account_frozen);
                m_StateContainer.setVisibility(View.VISIBLE);
            }
            break;
            case Terminated:
            {
                m_StateTitle.setText(R.string.account_terminated_title);
                m_StateDesc.setText(R.string.account_terminated);
                m_StateContainer.setVisibility(View.VISIBLE);
            }
            break;
            case Normal:
            default:
            {
                m_StateContainer.setVisibility(View.INVISIBLE);
            }
            break;

        }

    }

    /**
     * Sets the total-value title and currency labels from the app-wide market, not from m_Market.
     * FX and FC use "$" or "￥", show the switch container and retitle the position row as margin.
     * Other markets take symbol and title from m_dollarType: for example, SC_DOLLAR_HKD gives
     * "HK$" with the HKD title, SC_DOLLAR_USD gives "$" with the USD title, and the container is
     * hidden.
     */
    private void updateAccountTitleDollar() {
        AppSettings.Market market = AppSettings.Market.getAppMarket();
        String dollar = null;
        int titleResId = 0;
        // Holds a View visibility constant rather than a resource id; it is applied to the switch
        // container below.
        int swithcBtnResId = 0;
        if (market == AppSettings.Market.FX) {
            dollar = "$";
            titleResId = R.string.me_account_total_value;
            setPositionTitleAsMargin();
            swithcBtnResId = View.VISIBLE;
        } else if (market == AppSettings.Market.FC) {
            dollar = "￥";
            titleResId = R.string.me_account_total_value;
            setPositionTitleAsMargin();
            swithcBtnResId = View.VISIBLE;
        } else {
            switch (m_dollarType) {
                case SC_DOLLAR_CNY:
                    dollar = "￥";
                    titleResId = R.string.me_account_total_value_cny;
                    swithcBtnResId = View.GONE;
                    break;
                case SC_DOLLAR_USD:
                    dollar = "$";
                    titleResId = R.string.me_account_total_value_usd;
                    swithcBtnResId = View.GONE;
                    break;
                case SC_DOLLAR_HKD:
                    dollar = "HK$";
                    titleResId = R.string.me_account_total_value_hkd;
                    swithcBtnResId = View.GONE;
                    break;
                default:
                    dollar = null;
                    titleResId = 0;
                    swithcBtnResId = View.GONE;
                    break;
            }
        }
        m_SwitchDollarContainer.setVisibility(swithcBtnResId);
        // The switch button itself is hidden in every case; only its container's visibility
        // varies.
        m_SwitchDollarBtn.setVisibility(View.GONE);
        m_TotalAccountValueTitle.setVisibility(View.VISIBLE);
        m_TotalAccountValueTitle.setText(titleResId);
        m_TotalAccountValueDollar.setText(dollar);
        m_LeftDollar.setText(dollar);
        m_CenterDollar.setText(dollar);
        m_MarketValuedollar.setText(dollar);
        m_FTVDailyPLDollar.setText(dollar);
    }

    /**
     * Looks up the position title on the live view each time. It does nothing before the view
     * exists or when the layout lacks that id.
     */
    private void setPositionTitleAsMargin() {
        if (getView() != null) {
            TextView title = (TextView)getView().findViewById(R.id.position_title);
            if (title != null) {
                title.setText(R.string.position_margin);
            }
        }
    }

    /**
     * Writes the sub-account title, currency labels, banner and every amount field from m_Market,
     * m_SubMarket and m_Report.
     */
    private void updateViews()
    {
        if (m_SubAccountTitle == null || m_Market == null)
        {
            return;
        }

        final AppSettings.Market market = m_Market;
        String submarket = m_SubMarket;
        Account report = m_Report;

        String dollar = null;
        String title = null;

        int drawableId = 0;

        // FX and FC show no sub-account title. Other markets show USD with "$" when the sub-market
        // is "SG", and CNY with "￥" otherwise, including a null sub-market.
        if (market == AppSettings.Market.FX)
        {
            m_TotalAccountValueTitle.setVisibility(View.VISIBLE);

            dollar = "$";
        }
        else if (market == AppSettings.Market.FC)
        {
            m_TotalAccountValueTitle.setVisibility(View.VISIBLE);

            dollar = "￥";
        }
        else if ("SG".equals(submarket))
        {
            dollar = "$";
            title = getString(R.string.me_account_sub_account_usd);
            drawableId = R.drawable.usd;
        }
        else
        {
            dollar = "￥";
            title = getString(R.string.me_account_sub_account_cny);
            drawableId = R.drawable.cny;
        }

        m_SubAccountTitle.setVisibility(title != null ? View.VISIBLE : View.GONE);
        m_SubAccountTitle.setText(title);
        // A drawableId of 0 removes the left icon for FX and FC.
        m_SubAccountTitle.setCompoundDrawablesWithIntrinsicBounds(drawableId, 0, 0, 0);

        // These labels overwrite the ones updateAccountTitleDollar set just before in onResume, so
        // the symbol shown follows m_Market. When m_Market is null, the early return keeps the
        // earlier labels.
        m_TotalAccountValueDollar.setText(dollar);
        m_LeftDollar.setText(dollar);
        m_CenterDollar.setText(dollar);
        m_MarketValuedollar.setText(dollar);
        m_FTVDailyPLDollar.setText(dollar);

        updateAccountState(report);
        // Without a report, every amount shows the placeholder, the centre, right and daily P/L
        // fields take the colour for 0, and the daily-trade marker is hidden.
        if (report == null) {
            m_TotalAccountValue.setText(DEFAULT_VALUE);
            m_LeftContent.setText(DEFAULT_VALUE);
            m_CenterContent.setText(DEFAULT_VALUE);
            m_RightContent.setText(DEFAULT_VALUE);
            m_FTVPositionMarketValue.setText(DEFAULT_VALUE);
            int priceColor = CommonUtils.getPriceColor(0);
            m_CenterContent.setTextColor(priceColor);
            m_CenterDollar.setTextColor(priceColor);
            m_RightContent.setTextColor(priceColor);

            // Both setters write the placeholder, replacing the P/L and percent text that the
            // branch below builds.
            m_FTVDailyPL.setFDTText(DEFAULT_VALUE);
            m_FTVDailyPL.setText(DEFAULT_VALUE);
            m_FTVDailyPL.setTextColor(priceColor);
            m_FTVDailyPLDollar.setTextColor(priceColor);

            m_DailyTradeMode.setVisibility(View.INVISIBLE);
        }
        else
        {
            // Shows the marker only while the account reports day trading or trading.
            boolean isDailyTradeModeVisible = report.isDayTradeOrTrading();
            m_DailyTradeMode.setVisibility(isDailyTradeModeVisible ? View.VISIBLE : View.INVISIBLE);

            m_FTVPositionMarketValue.setFDTText(report.getFormattedPositionValue());
            m_LeftContent.setFDTText(report.getFormattedAvailable());
            m_CenterContent.setFDTText(report.getFormattedCombinedPL());
            // The right column is the P/L percentage; it has no currency label and takes the
            // combined P/L colour.
            m_RightContent.setFDTText(report.getFormattedPLPercent());
            int priceColor = CommonUtils.getPriceColor(report.getCombinedPL());
            m_CenterContent.setTextColor(priceColor);
            m_CenterDollar.setTextColor(priceColor);
            m_RightContent.setTextColor(priceColor);

            // Today's P/L is coloured by total P/L. Its text is the formatted total P/L with the
            // formatted percent appended directly after it, read back from the view after
            // setFDTText. For example, the texts "A" and "B" give "AB".
            priceColor = CommonUtils.getPriceColor(report.getTotalPL());
            m_FTVDailyPL.setFDTText(report.getFormattedTotalPL());
            m_FTVDailyPL.setText(m_FTVDailyPL.getText().toString() + report.getFormattedTotalPLPercent());
            m_FTVDailyPL.setTextColor(priceColor);
            m_FTVDailyPLDollar.setTextColor(priceColor);

            // Total assets show the account's formatted total cash text as supplied, with no
            // rounding here.
            m_TotalAccountValue.setFDTText(report.getFormattedTotalCash());
        }
    }

    /**
     * Titles are set first and values second, so updateViews decides the currency labels on every
     * resume.
     */
    @Override
    public void onResume()
    {
        super.onResume();
        updateAccountTitleDollar();
        updateViews();
    }


    /**
     * Unsubscribes, then loads and subscribes the new report if the view already exists;
     * otherwise onCreateView does so. The market must be non-null when arguments exist, because
     * its name() is written back for recreation.
     */
    public void setAppMarket(AppSettings.Market market, String submarket)
    {
        // Unsubscribes before switching so the old account's events stop even when the new market
        // is null or the view is not yet created.
        clearReport();

        m_Market = market;
        m_SubMarket = submarket;

        if (getView() != null && m_Market != null)
        {
            initAccountReport(m_Market, m_SubMarket);
        }

        Bundle bundle = getArguments();

        if (bundle != null)
        {
            bundle.putString("market", m_Market.name());
            bundle.putString("subMarket", m_SubMarket);
        }
    }
}
