/*
 * Shows a trading account's figures in a page header and offers history, password-change and
 * logout actions in its footer. The base class builds the views and calls findHeadViews and
 * findFooterViews, and reload, refresh and the event handlers then fetch the default account again
 * and push it into the views. The update methods are updateAsserts for the amounts and colours,
 * updateAccountState for the frozen or terminated panel, and updateAccountDollar for the currency
 * symbols. Events for another market, or logins that fail, leave the views unchanged.
 */
package com.gallerex.fragments;

import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import com.gallerex.common.AppDefine;
import com.gallerex.common.AppSettings;
import com.gallerex.common.CommonUtils;
import com.gallerex.common.log.LogUtils;
import com.gallerex.common.preference.PrefCache;
import com.gallerex.common.preference.PrefConstants;
import com.gallerex.control.TextView.FDTTextView;
import com.gallerex.core.manager.connect.ConnectManager;
import com.gallerex.core.manager.data.account.Account;
import com.gallerex.core.manager.data.order.ScTraderManager;
import com.gallerex.core.manager.data.quote.MarketQuotes;
import com.gallerex.forex.ForexApplication;
import com.gallerex.forex.R;
import com.gallerex.popup.Dialog_With_ViewPager;
import com.gallerex.popup.Popup_Logout;

public class Fragment_Me_Account_Trader extends Fragment_Me_Account_Base
{
    private FDTTextView m_FTVNetAsserts;
    private FDTTextView m_FTVTotalPurchasingPower;
    private FDTTextView m_FTVRemainingPurchasingPower;
    private FDTTextView m_FTVLoanAmount;
    private FDTTextView m_FTVPositionMarketValue;
    private FDTTextView m_FTVTotalPL;
    private FDTTextView m_FTVTotalPLRate;
    /**
     * Also referenced as m_TotalPLDollar, so its colour is set by updateAsserts and its symbol by
     * updateAccountDollar.
     */
    private TextView m_FTVTotalPLDollar;
    private FDTTextView m_FTVDailyPL;
    /**
     * Also referenced as m_TodayPLDollar. The colour comes from the daily P/L and the symbol comes
     * from updateAccountDollar.
     */
    private TextView m_FTVDailyPLDollar;

    /**
     * These footer labels are read from resources in onCreate. setShowHistory picks one by the 1
     * to 3 index.
     */
    private String HISTORY_ORDER;
    private String HISTORY_TRADE;
    private String HISTORY_PROFIT;

    private View tipDayTraderMode;
    private View tipTotalPurchasingPower;
    private View tipRemainingPurchasingPower;
    private View tipLoanAmount;

    private TextView m_TotalValueDollar;
    private TextView m_TodayPLDollar;
    private TextView m_TotalBuyPowerDollar;
    private TextView m_RemainingBuyPowerDollar;
    private TextView m_LeonAmountDollar;
    private TextView m_PositioinMarketValueDollar;
    private TextView m_TotalPLDollar;

    private View mContainerAssets;
    private View mContainerStatus;
    private TextView mTvStatusTitle;
    private TextView mTvStatusReason;

    /**
     * Each caller fetches the account again instead of caching it, so every update uses the order
     * manager's current default account, which may be null.
     */
    private Account getAccountReport()
    {
        return ForexApplication.getInstance2().getDataManager().getOrderManager().getDefaultAccount();
    }

    @Override
    public AppDefine.AnalyticsClass getAnalyticsClass()
    {
        // With an active quote, the analytics class is chosen by its market. A market outside FC,
        // FX, FT and SC leaves it null, and only a missing quote falls back to the base class.
        AppDefine.AnalyticsClass mAnalyticsClass = null;
        MarketQuotes marketQuotes = ForexApplication.getInstance2().getConnectManager().getActiveQuoteKey();
        if (marketQuotes != null)
        {
            switch (marketQuotes.getMarket())
            {
                case FC:
                    mAnalyticsClass = AppDefine.AnalyticsClass.Fragment_Me_FC_Account;
                    break;
                case FX:
                    mAnalyticsClass = AppDefine.AnalyticsClass.Fragment_Me_FX_Account;
                    break;
                case FT:
                    mAnalyticsClass = AppDefine.AnalyticsClass.Fragment_Me_FT_Account;
                    break;
                case SC:
                    mAnalyticsClass = AppDefine.AnalyticsClass.Fragment_Me_SC_Account;
                    break;
                default:
                    break;
            }
        }
        else
        {
            mAnalyticsClass = super.getAnalyticsClass();
        }

        return mAnalyticsClass;
    }

    @Override
    protected int getFooterLayoutID()
    {
        return R.layout.me_account_footer;
    }

    @Override
    protected int getHeadLayoutID()
    {
        return R.layout.fragment_me_account_trader_header;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // These labels are fetched here rather than in setShowHistory, so they are ready before
        // the first adapter update.
        HISTORY_ORDER = getString(R.string.history_order);
        HISTORY_TRADE = getString(R.string.history_trader);
        HISTORY_PROFIT = getString(R.string.history_closedposition);
    }

    @Override
    protected void findFooterViews(View footerView)
    {
        // The history label has its own listener, which routes by the current index. The password
        // and logout labels go to this fragment's onClick.
        footerView.findViewById(R.id.tv_show_history).setOnClickListener(viewHistoryListener);
        footerView.findViewById(R.id.tv_change_pwd).setOnClickListener(this);
        footerView.findViewById(R.id.tv_logout).setOnClickListener(this);
    }

    @Override
    protected void findHeadViews(View headView)
    {
        // The base views are bound first. The fields below must be set before setDailyTradeMode
        // and before any update method, because those methods use them without null checks.
        super.findHeadViews(headView);
        m_FTVNetAsserts = (FDTTextView) headView.findViewById(R.id.ftv_net_asserts);
        m_FTVTotalPurchasingPower = (FDTTextView) headView.findViewById(R.id.ftv_total_purchasing_power);
        m_FTVRemainingPurchasingPower = (FDTTextView) headView.findViewById(R.id.ftv_remaining_purchasing_power);
        m_FTVLoanAmount = (FDTTextView) headView.findViewById(R.id.ftv_loan_amount);
        m_FTVPositionMarketValue = (FDTTextView) headView.findViewById(R.id.ftv_position_market_value);
        m_FTVTotalPL = (FDTTextView) headView.findViewById(R.id.ftv_total_pl);
        m_FTVTotalPLRate = (FDTTextView) headView.findViewById(R.id.ftv_yield_rate);
        m_FTVTotalPLDollar = (TextView) headView.findViewById(R.id.tv_total_pl_dollar);
        m_FTVDailyPL = (FDTTextView) headView.findViewById(R.id.ftv_daily_pl);
        m_FTVDailyPLDollar = (TextView) headView.findViewById(R.id.tv_daily_pl_dollar);

        m_TotalValueDollar = (TextView) headView.findViewById(R.id.tv_total_value_dollar);
        // These are the same view objects as the P/L dollar labels above, not separate lookups.
        // updateAccountDollar therefore writes the symbol into views whose colour updateAsserts
        // sets.
        m_TodayPLDollar = m_FTVDailyPLDollar;
        m_TotalBuyPowerDollar = (TextView) headView.findViewById(R.id.tv_total_buy_power_dollar);
        m_RemainingBuyPowerDollar = (TextView) headView.findViewById(R.id.tv_remaining_buy_power_dollar);
        m_LeonAmountDollar = (TextView) headView.findViewById(R.id.tv_loan_amount_dollar);
        m_PositioinMarketValueDollar = (TextView) headView.findViewById(R.id.tv_position_market_value_dollar);
        m_TotalPLDollar = m_FTVTotalPLDollar;

        tipDayTraderMode = headView.findViewById(R.id.container_day_trade_mode);
        tipTotalPurchasingPower = headView.findViewById(R.id.container_purchasing_power);
        tipRemainingPurchasingPower = headView.findViewById(R.id.container_remaining_purchasing_power);
        tipLoanAmount = headView.findViewById(R.id.container_loan_amount);

        mContainerAssets = headView.findViewById(R.id.container_assets);
        mContainerStatus = headView.findViewById(R.id.account_status_container);
        mTvStatusTitle = (TextView) headView.findViewById(R.id.account_status_container_title);
        mTvStatusReason = (TextView) headView.findViewById(R.id.account_status_container_reason);

        // Waits until the assets panel has been laid out, then gives the status panel a minimum
        // height equal to the assets panel's height. The listener removes itself only once the
        // height is positive, so a layout pass that measures 0 keeps it waiting instead of fixing
        // the minimum at 0.
        mContainerAssets.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
        {
            @Override
            public void onGlobalLayout()
            {
                if (mContainerAssets.getHeight() > 0)
                {
                    mContainerStatus.setMinimumHeight(mContainerAssets.getHeight());
                    mContainerAssets.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            }
        });

        // All three tip views share one listener. showTips then tells them apart by identity to
        // choose the dialog page.
        tipTotalPurchasingPower.setOnClickListener(mTipsOnClickListener);
        tipRemainingPurchasingPower.setOnClickListener(mTipsOnClickListener);
        tipLoanAmount.setOnClickListener(mTipsOnClickListener);

        setDailyTradeMode();
    }

    /**
     * Hides the day-trade badge when there is no account or the account is not in day-trade mode.
     * The click listener is attached only when the badge is shown. The method runs both at view
     * binding and on every reload, so the badge follows the account's mode.
     */
    private void setDailyTradeMode()
    {
        if (getAccountReport() == null)
        {
            tipDayTraderMode.setVisibility(View.GONE);
        }
        else
        {
            boolean isDayTradingMode = getAccountReport().isDayTradeOrTrading();
            tipDayTraderMode.setVisibility(isDayTradingMode ? View.VISIBLE : View.GONE);

            if (isDayTradingMode)
            {
                tipDayTraderMode.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        showDailyTradeModeTips();
                    }
                });
            }
        }
    }

    /**
     * Index 1 shows the order label, 2 the trade label and 3 the closed-position label, and any
     * index above 0 shows the container. For example, 2 shows it with HISTORY_TRADE, while 0 or a
     * negative index hides it. An index above 3 shows the container but leaves the previous text,
     * because tempStr stays empty.
     */
    private void setShowHistory(int selectedIndex)
    {
        View mHistoryContainer = getFootView().findViewById(R.id.container_trader_show_history);
        TextView mHistoryTextView = (TextView) mHistoryContainer.findViewById(R.id.tv_show_history);

        String tempStr = "";
        switch (selectedIndex)
        {
            case 1:
                tempStr = HISTORY_ORDER;
                break;
            case 2:
                tempStr = HISTORY_TRADE;
                break;
            case 3:
                tempStr = HISTORY_PROFIT;
                break;
            default:
                break;
        }

        if (selectedIndex > 0)
        {
            mHistoryContainer.setVisibility(View.VISIBLE);
        }
        else
        {
            mHistoryContainer.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(tempStr))
        {
            // On API 19 and below the text view is hidden while its text changes, then shown again
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT)
            {
                mHistoryTextView.setVisibility(View.GONE);
            }
            mHistoryTextView.setText(tempStr);
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT)
            {
                mHistoryTextView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    protected void onAdapterUpdate(int model)
    {
        // The base class reports the selected list model here, and it drives the footer's history
        // label.
        setShowHistory(model);
    }

    private View.OnClickListener viewHistoryListener = new View.OnClickListener()
    {

        @Override
        public void onClick(View v)
        {
            // Uses the same 1 to 3 numbering as setShowHistory, so the label the user taps matches
            // the history screen it opens. Any other index does nothing.
            switch (getCurrentIndex())
            {
                case 1:

                    Fragment_Trade_History.showWorkingOrderHistory();
                    break;
                case 2:
                    Fragment_Trade_History.showContractHistory();
                    break;
                case 3:
                    Fragment_Trade_History.showProfitHistory();
                    break;
                default:
                    break;
            }
        }
    };

    private View.OnClickListener mTipsOnClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            showTips(v);
        }
    };

    @Override
    public void onClick(View v)
    {
        // The base handler runs first. Only the password and logout views are handled here, and
        // other IDs fall through with no effect.
        super.onClick(v);
        int viewID = v.getId();
        switch (viewID)
        {
            case R.id.tv_change_pwd:
                Fragment_Reset_Password.resetTraderPassword();
                break;
            case R.id.tv_logout:
                Popup_Logout popup_Logout = new Popup_Logout(ForexApplication.getInstance().getCurrentActivity(), new Popup_Logout.PopupLogoutListener()
                {

                    @Override
                    public void didClickLogout()
                    {
                        // Ends the trader session before dropping every connection. Nothing is
                        // logged out or disconnected until the user confirms in the popup.
                        ScTraderManager.logout();
                        ForexApplication.getInstance2().getConnectManager().disconnectAll();
                    }
                });
                popup_Logout.show();
                break;
        }

    }

    @Override
    protected void reload()
    {
        // The account is read once and then passed to all three updaters, so amounts, state and
        // currency symbol come from the same snapshot.
        super.reload();

        Account account = getAccountReport();
        updateAsserts(account);
        updateAccountState(account);
        updateAccountDollar(account);
        setDailyTradeMode();
    }

    private void showTips(View tipsView)
    {
        // Titles and descriptions are parallel arrays whose order must match the positions chosen
        // below. Position 0 is total purchasing power, 1 is remaining purchasing power and 2 is
        // loan amount.
        String title[] = new String[] {
                getString(R.string.me_account_total_purchasing_power),
                getString(R.string.me_account_remaining_purchasing_power),
                getString(R.string.me_account_loan_amount) };

        String desc[] = new String[] {
                getString(R.string.tip_total_purchasing_power),
                getString(R.string.tip_remaining_purchasing_power),
                getString(R.string.tip_loan_amount) };

        Dialog_With_ViewPager dialog = new Dialog_With_ViewPager(getActivity(), desc, title);
        dialog.show();

        // A view other than the three tip views falls back to page 0. The page is set after show()
        // is called.
        int position = 0;
        if (tipsView == tipTotalPurchasingPower)
        {
            position = 0;
        }
        else if (tipsView == tipRemainingPurchasingPower)
        {
            position = 1;
        }
        else if (tipsView == tipLoanAmount)
        {
            position = 2;
        }

        dialog.setCurrentIndex(position);
    }

    private void showDailyTradeModeTips()
    {
        AppSettings.Market appMarket = AppSettings.Market.getAppMarket();
        int descRes;

        // The SC and FC markets both use the SC description resource, and every other market uses
        // the FX one. The dialog has one page.
        if (appMarket == AppSettings.Market.SC)
        {
            descRes = R.string.daily_trade_mode_tip_desc_sc;
        }
        else if (appMarket == AppSettings.Market.FC)
        {
            descRes = R.string.daily_trade_mode_tip_desc_sc;
        }
        else
        {
            descRes = R.string.daily_trade_mode_tip_desc_fx;
        }

        String tipsTitle[] = new String[] { getString(R.string.daily_trade_mode) };
        String tipsDesc[] = new String[] { getString(descRes) };
        Dialog_With_ViewPager diaDialog = new Dialog_With_ViewPager(getActivity(), tipsDesc, tipsTitle);
        diaDialog.show();
    }

    private void updateAsserts(Account account)
    {
        // A null account leaves every figure as it was rather than clearing it.
        if (account != null)
        {
            String strMoney = account.getFormattedTotalAssets();
            m_FTVNetAsserts.setFDTText(strMoney);
            // The minimum width is half the text length in ems. For example, a 9-character amount
            // gives setMinEms(4) by integer division.
            m_FTVNetAsserts.setMinEms(strMoney.length() / 2);

            int dailyTextColor = CommonUtils.getPriceColor(account.getDayPL());

            m_FTVDailyPL.setFDTText(account.getFormattedDayPL());
            // The percent is appended to the text that setFDTText produced, so setFDTText must run
            // first, or this concatenation would build on stale text.
            m_FTVDailyPL.setText(m_FTVDailyPL.getText().toString() + account.getFormattedDayPLPercent());
            m_FTVDailyPL.setTextColor(dailyTextColor);
            m_FTVDailyPLDollar.setTextColor(dailyTextColor);

            // The total purchasing power shows the formatted margin, the remaining power shows
            // available cash and the loan amount shows risk cash.
            m_FTVTotalPurchasingPower.setFDTText(account.getFormattedMargin());
            m_FTVRemainingPurchasingPower.setFDTText(account.getFormattedAvailableCash());
            m_FTVLoanAmount.setFDTText(account.getFormattedRiskCash());

            // One colour, taken from the sign handling of getPriceColor on the total P/L, is
            // applied to the total P/L, its rate and its symbol.
            int totalPLTextColor = CommonUtils.getPriceColor(account.getTotalPL());
            m_FTVPositionMarketValue.setFDTText(account.getFormattedPositionValue());
            m_FTVTotalPL.setFDTText(account.getFormattedTotalPL());
            m_FTVTotalPLRate.setFDTText(account.getFormattedTotalPLPercent());
            m_FTVTotalPLRate.setTextColor(totalPLTextColor);
            m_FTVTotalPL.setTextColor(totalPLTextColor);
            m_FTVTotalPLDollar.setTextColor(totalPLTextColor);
        }
    }

    private void updateAccountDollar(Account account)
    {
        if (account != null)
        {
            String dollarSymbol = "$";
            // An account currency of CNH gets ￥, and every other currency, including null, gets $.
            if ("CNH".equals(account.getCurrency()))
            {
                dollarSymbol = "￥";
            }

            // The total-value label acts as the record of the symbol currently shown. All seven
            // labels are set together, which keeps that single comparison valid and skips
            // redundant setText calls.
            if (!dollarSymbol.equals(m_TotalValueDollar.getText().toString()))
            {
                m_TotalValueDollar.setText(dollarSymbol);
                m_TodayPLDollar.setText(dollarSymbol);

                m_TotalBuyPowerDollar.setText(dollarSymbol);
                m_RemainingBuyPowerDollar.setText(dollarSymbol);
                m_LeonAmountDollar.setText(dollarSymbol);

                m_PositioinMarketValueDollar.setText(dollarSymbol);
                m_TotalPLDollar.setText(dollarSymbol);
            }
        }
    }

    private void updateAccountState(final Account account)
    {

        // A null account or a null state is treated as Normal, which hides the status panel.
        Account.AccountState accountState = null;
        if (account != null)
        {
            accountState = account.getAccountState();
        }

        if (accountState == null)
        {
            accountState = Account.AccountState.Normal;
        }

        switch (accountState)
        {
            case Frozen:
                mTvStatusTitle.setText(R.string.account_frozen_title);
                mTvStatusReason.setText(R.string.account_frozen);
                mContainerStatus.setVisibility(View.VISIBLE);
                // Frozen and Terminated show their own title and reason and disable the assets
                // panel.
                mContainerAssets.setEnabled(false);
                break;
            case Terminated:
                mTvStatusTitle.setText(R.string.account_terminated_title);
                mTvStatusReason.setText(R.string.account_terminated);
                mContainerStatus.setVisibility(View.VISIBLE);
                mContainerAssets.setEnabled(false);
                break;
            default:
                // INVISIBLE rather than GONE keeps the status panel's space reserved, which
                // matches the minimum height set in findHeadViews.
                mContainerStatus.setVisibility(View.INVISIBLE);
                mContainerAssets.setEnabled(true);
                break;
        }
    }

    @Override
    public void refresh()
    {
        super.refresh();
        // Only the figures are refreshed here. The account state and currency symbols change only
        // through reload or the account events.
        updateAsserts(getAccountReport());
    }

    public void onEvent(final Account.AccountStateEvent event)
    {
        // Events for accounts in another market than the active one (whose account the page
        // shows) are ignored. The handler then re-reads the current account instead of using the
        // one carried by the event.
        if (event.account.getMarket() == ForexApplication.getInstance2().getConnectManager().getActiveQuoteKey().getMarket())
        {
            runOnUiThreadDelay(new Runnable()
            {
                @Override
                public void run()
                {
                    Account account = getAccountReport();
                    updateAccountState(account);
                }
            });
        }
    }

    public void onEvent(final Account.RefreshEvent event)
    {
        if (event.account.getMarket() == ForexApplication.getInstance2().getConnectManager().getActiveQuoteKey().getMarket())
        {
            // Unlike the state handler, this handler passes an explicit delay of 257 and then
            // applies all three updates to the account it fetches again.
            runOnUiThreadDelay(257, new Runnable()
            {
                @Override
                public void run()
                {
                    Account account = getAccountReport();
                    updateAsserts(account);
                    updateAccountState(account);
                    updateAccountDollar(account);
                }
            });

        }
    }

    public void onEvent(final ConnectManager.LoginEventWrapper event)
    {

        LogUtils.debug("Fragment_Me_Account_Trader", "Event_Trader_Login");
        // Only logins whose market name equals SC, compared without case, are handled. The reload
        // runs on the UI thread and only when the login succeeded.
        if (event.result.market.equalsIgnoreCase(AppSettings.Market.SC.name()))
        {
            runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    if (event.result.success)
                    {
                        reload();
                    }
                }
            });
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // The base class's resume() registers this fragment on the connection bus (and its
        // pause() unregisters it), so the onEvent handlers run only while the fragment is resumed.
    }

    @Override
    public void onPause()
    {
        super.onPause();
    }

    @Override
    public void saveListviewHeight(int height)
    {
        // The height is stored as a string under the trader-specific key. restoreListviewHeight
        // reads that same key back as an int.
        PrefCache.getInstance().putPref("account_listview_height_trader", String.valueOf(height), PrefConstants.cacheName);
    }

    @Override
    public void restoreListviewHeight()
    {
        // If nothing has been saved, DEFAULT_LISTVIEW_HEIGHT is used.
        int listviewHeight = PrefCache.getInstance().getPrefInt("account_listview_height_trader", PrefConstants.cacheName, DEFAULT_LISTVIEW_HEIGHT);
        setListviewHeight(listviewHeight);
    }
}
