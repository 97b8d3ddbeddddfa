/*
 * Shows one trading sub-account's balance summary: a total value, three amount columns with
 * currency symbols, a daily-trade-mode marker and a frozen or terminated banner. The market and
 * sub-market come from the fragment arguments in onCreate or from setAppMarket. Once the view
 * exists, initAccountReport resolves the Account from the order manager and subscribes the
 * fragment to the order manager's event bus, and onDestroyView unsubscribes. The onEvent handlers
 * keep matching accounts in m_Report and post updateViews, which is also run from onResume and is
 * where the widgets are written. updateViews does nothing until both the views and the market are
 * set.
 */
package com.gallerex.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gallerex.common.AppSettings;
import com.gallerex.common.CommonUtils;
import com.gallerex.control.TextView.FDTTextView;
import com.gallerex.core.manager.data.DataManager;
import com.gallerex.core.manager.data.account.Account;
import com.gallerex.core.manager.data.quote.MarketQuotes;
import com.gallerex.forex.R;
import com.gallerex.popup.Dialog_With_ViewPager;

public class Fragment_Me_Account_SubAccount extends BaseFragment {

    /**
     * Placeholder shown in each amount column while m_Report is null.
     */
    private static final String    DEFAULT_VALUE  = "--";

    /**
     * No work is done on login here; the display is redrawn by the event handlers and by onResume.
     */
    @Override
    public void loginOK() {
    }

    /**
     * Market this fragment reports on. It is null until the arguments or setAppMarket supply one,
     * and while it is null no report is resolved and updateViews returns early.
     */
    private AppSettings.Market m_Market;
    /**
     * Sub-market key, compared with Account.getAccountName() to accept refresh events; the value
     * "SG" selects the USD title in updateViews. While it is null, every refresh event is ignored.
     */
    private String             m_SubMarket;

    private View      m_Container_Total;
    private TextView  m_TotalAccountValueTitle;   // total value
    private FDTTextView m_TotalAccountValue;
    private TextView  m_TotalAccountValueDollar;
    private TextView  m_SubAccountTitle;

    // daily trade mode flag
    private View      m_DailyTradeMode;
    /**
     * Banner that updateAccountState shows for Frozen or Terminated accounts.
     */
    private View      m_StateContainer;
    private TextView  m_StateTitle;
    private TextView  m_StateDesc;

    // data
    private TextView m_LeftTitle;
    private TextView m_CenterTitle;
    private TextView m_RightTitle;
    private TextView m_LeftDollar;
    private TextView m_CenterDollar;
    private TextView m_RightDollar;
    private FDTTextView m_LeftContent;
    private FDTTextView m_CenterContent;
    private FDTTextView m_RightContent;

    /**
     * Removes this fragment from the order manager's event bus. It runs before each new
     * subscription and when the view is destroyed.
     */
    private void clearReport()
    {
        DataManager.getInstance().getOrderManager().getEventBus().unregister(this);
    }

    /**
     * Caches the widgets from the inflated root. It must run before updateViews, which treats a
     * null m_SubAccountTitle as views not ready yet.
     */
    private void findViews(View root) {

        // 总金额
        m_Container_Total = root.findViewById(R.id.total_container);
        m_TotalAccountValueTitle = (TextView)root.findViewById(R.id.total_value_title_text);
        m_TotalAccountValue = (FDTTextView)root.findViewById(R.id.total_value);
        m_TotalAccountValueDollar = (TextView)root.findViewById(R.id.total_value_dollar);

        // 子账户确认标题栏
        m_SubAccountTitle    = (TextView)root.findViewById(R.id.sub_account_title);

        // 日内交易
        m_DailyTradeMode = root.findViewById(R.id.daily_trade_mode);

        //　警告警告
        m_StateContainer = root.findViewById(R.id.account_status_container);
        m_StateTitle = (TextView)root.findViewById(R.id.account_status_container_title);
        m_StateDesc = (TextView)root.findViewById(R.id.account_status_container_desc);


        // 左侧标题、中间标题、右侧标题
        m_LeftTitle = (TextView)root.findViewById(R.id.sub_account_left_title);
        m_CenterTitle = (TextView)root.findViewById(R.id.sub_account_center_title);
        m_RightTitle = (TextView)root.findViewById(R.id.sub_account_right_title);

        // 左侧币种、中间币种、右侧币种
        m_LeftDollar = (TextView)root.findViewById(R.id.sub_account_left_dollar);
        m_CenterDollar = (TextView)root.findViewById(R.id.sub_account_center_dollar);
        m_RightDollar = (TextView)root.findViewById(R.id.sub_account_right_dollar);

        // 左侧内容、中间内容、右侧内容
        m_LeftContent = (FDTTextView)root.findViewById(R.id.sub_account_left_content);
        m_CenterContent = (FDTTextView)root.findViewById(R.id.sub_account_center_content);
        m_RightContent = (FDTTextView)root.findViewById(R.id.sub_account_right_content);


        // Tapping the daily-trade-mode marker opens its explanatory dialog.
        m_DailyTradeMode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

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
     * Restores the market selection from the arguments that setAppMarket writes back, so a
     * recreated fragment shows the same account. An empty or missing market string leaves both
     * fields unset, and the sub-market is then ignored.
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
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup parentView, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.me_account_item_sub_account, null);
        findViews(root);

        // Subscribes only when a market is known; otherwise a later setAppMarket call on the
        // created view does it.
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

        // Stops receiving events once the widgets are released; onCreateView subscribes again if
        // the view is rebuilt.
        clearReport();
    }


    /**
     * Latest account for this sub-account; while it is null, updateViews shows placeholders.
     */
    private Account m_Report;

    /**
     * Accepts a refreshed account only if its market equals both the app-wide market and m_Market
     * and its account name equals m_SubMarket. For example, with m_Market FX and m_SubMarket "SG",
     * an FX account named "SG" replaces m_Report, and any other account is dropped.
     */
    public void onEvent(Account.RefreshEvent event)
    {
        Account report = event.account;

        if (report.getMarket() == AppSettings.Market.getAppMarket())
        {
            if (m_SubMarket != null && report.getMarket() == m_Market && m_SubMarket.equals(report.getAccountName()))
            {
                m_Report = report;
                // Widgets are written only from the posted runnable, never from the handler
                // itself, with a fixed delay argument of 257.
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
     * Added before flooring the total cash so that a value stored just below a whole number still
     * reaches it: 99.999 + 0.01 = 100.009 floors to 100, while 99.98 + 0.01 = 99.99 floors to 99.
     */
    private static final double EPS = 0.01;

    /**
     * A state change for any account in the app-wide market triggers a redraw. m_Report is not
     * replaced, so the banner shows the state of the account already held.
     */
    public void onEvent(Account.AccountStateEvent event)
    {
        if (event.account.getMarket() == AppSettings.Market.getAppMarket())
        {
            this.runOnUiThreadDelay(new Runnable() {

                @Override
                public void run()
                {
                    updateViews();
                }
            });
        }
    }


    /**
     * Picks the tip text from the app-wide market, not from m_Market: SC and FC share the sc text
     * and every other market gets the fx text. The dialog gets one title and one page.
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

        String titles[] = new String[]
        {
            getString(R.string.daily_trade_mode)
        };

        String texts[] = new String[]
        {
            getString(resId)
        };

        Dialog_With_ViewPager description = new Dialog_With_ViewPager(getActivity(), texts, titles);
        description.show();
    }


    /**
     * A missing report or a missing state counts as Normal, which hides the banner with INVISIBLE,
     * so its space stays reserved.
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
     * Writes the widgets from m_Market, m_SubMarket and m_Report. FX and FC show the total block
     * with "$" or "￥" and hide the sub-account title. Other markets show the title: USD with "$"
     * when the sub-market is "SG", and CNY with "￥" otherwise, including a null sub-market.
     */
    private void updateViews() {
        if (m_SubAccountTitle == null || m_Market == null)
        {
            return;
        }

        final AppSettings.Market market = m_Market;
        String submarket = m_SubMarket;
        Account report = m_Report;

        String dollar = null;
        String title = null;

        // Stays 0 for FX and FC, which removes any left icon from the hidden title.
        int drawableId = 0;

        if (market == AppSettings.Market.FX)
        {
            m_Container_Total.setVisibility(View.VISIBLE);
            m_TotalAccountValueTitle.setVisibility(View.VISIBLE);

            dollar = "$";
        }
        else if (market == AppSettings.Market.FC)
        {
            m_Container_Total.setVisibility(View.VISIBLE);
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
        m_SubAccountTitle.setCompoundDrawablesWithIntrinsicBounds(drawableId, 0, 0, 0);

        m_LeftDollar.setText(dollar);
        m_CenterDollar.setText(dollar);
        m_RightDollar.setText(dollar);

        updateAccountState(report);
        // Without a report, the columns show placeholders in the colour for 0 and the daily-trade
        // marker is hidden; the total value keeps whatever text it had.
        if (report == null) {
            m_LeftContent.setText(DEFAULT_VALUE);
            m_CenterContent.setText(DEFAULT_VALUE);
            m_RightContent.setText(DEFAULT_VALUE);
            int priceColor = CommonUtils.getPriceColor(0);
            m_CenterContent.setTextColor(priceColor);
            m_CenterDollar.setTextColor(priceColor);
            m_RightContent.setTextColor(priceColor);
            m_RightDollar.setTextColor(priceColor);
            m_DailyTradeMode.setVisibility(View.INVISIBLE);
        } else {
            // Shows the total as whole units: for example, cash 1234.995 becomes 1235.005, which
            // is floored and cast to 1235.
            m_TotalAccountValue.setFDTText(String.valueOf((long) Math.floor(report.getTotalCash() + EPS)));

            // The left column (available funds) keeps its layout colour; the centre and right
            // columns and their symbols are coloured by getPriceColor of the combined P/L and the
            // total P/L.
            m_LeftContent.setFDTText(report.getFormattedAvailable());
            m_CenterContent.setFDTText(report.getFormattedCombinedPL());
            m_RightContent.setFDTText(report.getFormattedTotalPL());
            int priceColor = CommonUtils.getPriceColor(report.getCombinedPL());
            m_CenterContent.setTextColor(priceColor);
            m_CenterDollar.setTextColor(priceColor);
            priceColor = CommonUtils.getPriceColor(report.getTotalPL());
            m_RightContent.setTextColor(priceColor);
            m_RightDollar.setTextColor(priceColor);

            boolean isDailyTradeModeVisible = report.isDayTradeOrTrading();
            m_DailyTradeMode.setVisibility(isDailyTradeModeVisible ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /**
     * Redraws on every resume so that changes made while paused are shown.
     */
    @Override
    public void onResume()
    {
        super.onResume();
        updateViews();
    }

    /**
     * Unsubscribes, then loads and subscribes the new report if the view already exists;
     * otherwise onCreateView does so. The market must be non-null when arguments exist, because
     * its name() is written back.
     */
    public void setAppMarket(AppSettings.Market market, String submarket)
    {
        // Unsubscribes before switching so the old account's events stop even when the new market
        // is null or the view does not exist yet.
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
            bundle.putString("market",     m_Market.name());
            bundle.putString("subMarket",   m_SubMarket);
        }
    }
}
