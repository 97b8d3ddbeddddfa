/*
 * Shows a combined account summary that adds two trading accounts, one resolved for the fragment's
 * sub-market and one for SubMarket.SG, after converting their figures into a currency the user
 * picks. onCreate reads the market from the arguments and restores the saved currency choice.
 * onCreateView binds the views and resolves both accounts, which also registers the fragment on
 * the order manager's event bus; onDestroyView unregisters it. Event-bus callbacks and onResume
 * redraw through updateViews, which uses calculateTransferValue to convert and sum each figure.
 * The currency choice in m_dollarType drives the title symbols, the conversion target and the
 * stored preference.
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
import com.gallerex.common.preference.PrefCache;
import com.gallerex.common.preference.PrefConstants;
import com.gallerex.control.TextView.FDTTextView;
import com.gallerex.core.manager.data.DataManager;
import com.gallerex.core.manager.data.account.Account;
import com.gallerex.core.manager.data.order.TradeCenter;
import com.gallerex.core.manager.data.quote.MarketQuotes;
import com.gallerex.forex.R;
import com.gallerex.popup.Dialog_With_ViewPager;
import com.gallerex.popup.Popup_Menu;

import java.util.ArrayList;
import java.util.List;

public class Fragment_Me_Account_SubAccount_Stock_Summary extends BaseFragment {
    private TextView m_SubAccountTitle;
    private FDTTextView m_TotalAccountValue;
    private FDTTextView m_FTVDailyPL;
    private TextView m_FTVDailyPLDollar;
    private FDTTextView m_FTVPositionMarketValue;
    private TextView m_MarketValuedollar;
    private FDTTextView m_LeftContent;
    private TextView m_LeftTitle;
    private TextView m_LeftDollar;
    private FDTTextView m_CenterContent;
    private TextView m_CenterTitle;
    private TextView m_CenterDollar;
    private FDTTextView m_RightContent;
    private TextView m_RightTitle;
    private View m_DailyTradeMode;
    private View m_SwitchDollarContainer;
    private View m_StateContainer;
    private TextView m_StateTitle;
    private TextView m_StateDesc;
    private TextView m_TotalAccountValueDollar;
    private TextView m_TotalAccountValueTitle;
    private ImageView m_SwitchDollarBtn;
    /**
     * Account resolved for the fragment's own sub-market; its values are treated as CNH in
     * conversion and its formatMoney formats every figure on screen.
     */
    private Account m_Report_AStock;      //一般账户
    /**
     * Account resolved for SubMarket.SG; its values are treated as USD in conversion, and a
     * RefreshEvent for an account named "SG" replaces it.
     */
    private Account m_Report_HKUS;

    /**
     * Currency choices for m_dollarType; the first two equal the positions of the entries in the
     * switchCurrency menu.
     */
    private static final int SC_DOLLAR_CNY = 0;
    private static final int SC_DOLLAR_USD = 1;
    private static final int SC_DOLLAR_HKD = 2;

    private AppSettings.Market m_Market;
    private String m_SubMarket;

    /**
     * Placeholder shown in every value field while either account is still missing.
     */
    private static final String DEFAULT_VALUE = "--";
    /**
     * Selected currency, one of the SC_DOLLAR_* values; restored from preferences in onCreate and
     * written back whenever the user changes it.
     */
    private int m_dollarType;

    /**
     * Totals of both accounts already converted into the selected currency; the two rate fields
     * are preformatted percentage strings.
     */
    static class AccountValue {
        public double accountValue;
        public double dailyPl;
        public String dailyPlRate;
        public double positionValue;
        public double availableCash;
        public double totalPL;
        public String totalYieldRate;
    }

    /**
     * Sets the currency symbol and total-value title; FX and FC markets use a fixed symbol and
     * hide the switch button, other markets take both from m_dollarType.
     */
    private void updateAccountTitleDollar() {
        String dollar = null;
        int accountValueDesc = 0;
        int visibility = View.VISIBLE;

        AppSettings.Market market = AppSettings.Market.getAppMarket();
        if (market == AppSettings.Market.FX) {
            dollar = "$";
            visibility = View.GONE;
            accountValueDesc = R.string.me_account_total_value;
        } else if (market == AppSettings.Market.FC) {
            dollar = "￥";
            visibility = View.GONE;
            accountValueDesc = R.string.me_account_total_value;
        } else {
            switch (m_dollarType) {
                case SC_DOLLAR_HKD:
                    dollar = "HK$";
                    accountValueDesc = R.string.me_account_total_value_hkd;
                    break;

                case SC_DOLLAR_USD:
                    dollar = "$";
                    accountValueDesc = R.string.me_account_total_value_usd;
                    break;

                case SC_DOLLAR_CNY:
                    dollar = "￥";
                    accountValueDesc = R.string.me_account_total_value_cny;
                    break;

                default:
                    break;
            }
        }

        // For FX and FC this hides the button only; the switch container set visible in findViews
        // still opens the menu.
        m_SwitchDollarBtn.setVisibility(visibility);
        m_TotalAccountValueTitle.setText(accountValueDesc);

        m_TotalAccountValueDollar.setText(dollar);
        //今日盈亏也加上币种
        m_LeftDollar.setText(dollar);
        m_CenterDollar.setText(dollar);
        m_MarketValuedollar.setText(dollar);
        m_FTVDailyPLDollar.setText(dollar);
    }

    /**
     * Stops event delivery to this fragment; called on teardown and before accounts are resolved
     * again so registration is not stacked.
     */
    private void clearReport() {
        DataManager.getInstance().getOrderManager().getEventBus().unregister(this);
    }

    /**
     * Binds every view field and wires the click handlers; must run before
     * updateAccountTitleDollar or updateViews touch the fields.
     */
    private void findViews(View curView) {
        m_SubAccountTitle = (TextView) curView.findViewById(R.id.sub_account_title);
        // The title is hidden, but updateViews still relies on this field being non-null as its
        // sign that the views exist.
        m_SubAccountTitle.setVisibility(View.GONE);
        m_DailyTradeMode = curView.findViewById(R.id.daily_trade_mode);
        m_TotalAccountValue = (FDTTextView) curView.findViewById(R.id.total_account_value);
        m_FTVDailyPL = (FDTTextView) curView.findViewById(R.id.ftv_daily_pl);
        m_FTVDailyPLDollar = (TextView) curView.findViewById(R.id.tv_daily_pl_dollar);
        m_StateContainer = curView.findViewById(R.id.account_status_container);
        m_StateTitle = (TextView) curView.findViewById(R.id.account_status_container_title);
        m_StateDesc = (TextView) curView.findViewById(R.id.account_status_container_desc);

        m_LeftTitle = (TextView) curView.findViewById(R.id.sub_account_left_title);
        m_CenterTitle = (TextView) curView.findViewById(R.id.sub_account_center_title);
        m_RightTitle = (TextView) curView.findViewById(R.id.sub_account_right_title);
        m_MarketValuedollar = (TextView) curView.findViewById(R.id.ftv_position_market_value_dollar);

        m_LeftDollar = (TextView) curView.findViewById(R.id.sub_account_left_dollar);
        m_CenterDollar = (TextView) curView.findViewById(R.id.sub_account_center_dollar);

        m_LeftContent = (FDTTextView) curView.findViewById(R.id.sub_account_left_content);
        m_CenterContent = (FDTTextView) curView.findViewById(R.id.sub_account_center_content);
        m_RightContent = (FDTTextView) curView.findViewById(R.id.sub_account_right_content);

        m_DailyTradeMode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDailyTradeModeTips();
            }
        });

        m_SwitchDollarContainer = curView.findViewById(R.id.switch_dollar_container);
        m_TotalAccountValueDollar = (TextView) curView.findViewById(R.id.total_value_dollar);
        m_TotalAccountValueTitle = (TextView) curView.findViewById(R.id.total_value_title_text);
        m_FTVPositionMarketValue = (FDTTextView) curView.findViewById(R.id.ftv_position_market_value);

        m_SwitchDollarBtn = (ImageView) curView.findViewById(R.id.switch_dollar_btn);

        // Both the container and the button open the same currency menu.
        m_SwitchDollarContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchCurrency();
            }
        });

        m_SwitchDollarBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchCurrency();
            }
        });

        m_SwitchDollarContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Delegates to the order manager's converter, so every sum below depends on its exchange data.
     */
    private double getTransferValue(double value, String fromCurrency, String toCurrency) {
        TradeCenter tradeCenter = DataManager.getInstance().getOrderManager();

        return tradeCenter.convertCurrency(value, fromCurrency, toCurrency);
    }

    /**
     * Converts each figure of both accounts into the selected currency and adds them; requires
     * both accounts non-null, which updateViews checks first.
     */
    private AccountValue calculateTransferValue() {
        AccountValue result = new AccountValue();
        double accountTotalPositionValue = 0;
        double accountAvailableMargin = 0;
        double accountCombinedPL = 0;

        double accountValue = 0;
        double dailyPL = 0;
        double dailyPlRate = 0;

        String transferCurrency = null;

        // Picks the target currency code; USD maps to "USD" and CNY to "CNH", the same codes used
        // as source currencies below.
        switch (m_dollarType) {
            case SC_DOLLAR_HKD:
            default:
                //香港币暂时不做处理

                break;

            case SC_DOLLAR_USD:
                transferCurrency = "USD";

                break;

            case SC_DOLLAR_CNY:
                transferCurrency = "CNH";
                break;
        }

        // Every total follows this pattern: the SG account's value is converted from USD and the
        // other account's from CNH, then both are summed.
        accountValue = getTransferValue(m_Report_HKUS.getTotalCash(), "USD", transferCurrency) +
                getTransferValue(m_Report_AStock.getTotalCash(), "CNH", transferCurrency);

        dailyPL = getTransferValue(m_Report_HKUS.getTotalPL(), "USD", transferCurrency) +
                getTransferValue(m_Report_AStock.getTotalPL(), "CNH", transferCurrency);

        double deposits = getTransferValue(m_Report_HKUS.getDeposit(), "USD", transferCurrency) +
                getTransferValue(m_Report_AStock.getDeposit(), "CNH", transferCurrency);

        // Daily rate is daily P/L over total deposits, forced to 0 when deposits are zero or
        // negative; e.g. 50 over 1000 gives 0.05.
        dailyPlRate = deposits <= 0 ? 0 : (dailyPL / deposits);

        accountTotalPositionValue = getTransferValue(m_Report_HKUS.getPositionValue(), "USD", transferCurrency) +
                getTransferValue(m_Report_AStock.getPositionValue(), "CNH", transferCurrency);

        accountAvailableMargin = getTransferValue(m_Report_HKUS.getAvailable(), "USD", transferCurrency) +
                getTransferValue(m_Report_AStock.getAvailable(), "CNH", transferCurrency);

        accountCombinedPL = getTransferValue(m_Report_HKUS.getCombinedPL(), "USD", transferCurrency) +
                getTransferValue(m_Report_AStock.getCombinedPL(), "CNH", transferCurrency);

        result.accountValue = accountValue;
        result.dailyPl = dailyPL;
        // Scaled to a percent with a leading space and parentheses, so 0.05 becomes " (5.00%)" to
        // be appended after the amount.
        result.dailyPlRate = String.format(" (%.2f%%)", dailyPlRate * 100);
        result.positionValue = accountTotalPositionValue;
        result.availableCash = accountAvailableMargin;
        result.totalPL = accountCombinedPL;
        // Total yield is combined P/L over deposits times 100; e.g. 200 over 1000 gives "20.00%",
        // and zero deposits give "0.00%".
        result.totalYieldRate = String.format("%.2f%%", !(deposits <= 0) ? (accountCombinedPL / deposits * 100) : 0);

        return result;
    }

    private void initAccountReport(AppSettings.Market market, String subMarket) {
        // clearReport runs first, so every registerReport call is preceded by the matching
        // unregister(this) call.
        clearReport();
        // Each call re-resolves both accounts from the order manager, replacing any accounts
        // received through earlier events.
        TradeCenter tradeCenter = DataManager.getInstance().getOrderManager();
        MarketQuotes quotes = MarketQuotes.getInstance(market.name());

        // 查询A股账户
        AppSettings.SubMarket aStockSubMarket = AppSettings.SubMarket.getSubMarket(subMarket);
        m_Report_AStock = tradeCenter.resolveAccount(quotes, aStockSubMarket);

        // 查询美股账户
        m_Report_HKUS = tradeCenter.resolveAccount(quotes, AppSettings.SubMarket.SG);

        registerReport();
    }

    private void registerReport() {
        DataManager.getInstance().getOrderManager().getEventBus().register(this);
    }

    /**
     * Reads the stored currency choice, falling back to CNY when nothing is stored.
     */
    public void restoreCurrencyType() {
        PrefCache prefCache = PrefCache.getInstance();
        m_dollarType = prefCache.getPrefInt("account_summary_currency_type", PrefConstants.cacheName, SC_DOLLAR_CNY);
    }

    /**
     * Stores the choice as a string under the same key restoreCurrencyType reads as an int.
     */
    public void saveCurrencyType() {
        PrefCache prefCache = PrefCache.getInstance();
        prefCache.putPref("account_summary_currency_type", String.valueOf(m_dollarType), PrefConstants.cacheName);
    }

    /**
     * SC and FC markets share one tip text; every other market gets the FX text, shown as a
     * single-page dialog.
     */
    private void showDailyTradeModeTips() {
        int resid;
        AppSettings.Market market = AppSettings.Market.getAppMarket();
        if (market == AppSettings.Market.SC) {
            resid = R.string.daily_trade_mode_tip_desc_sc;
        } else if (market == AppSettings.Market.FC) {
            resid = R.string.daily_trade_mode_tip_desc_sc;
        } else {
            resid = R.string.daily_trade_mode_tip_desc_fx;
        }

        String dailyTradeModeTitle = getString(R.string.daily_trade_mode);
        String dailyTradeModeDesc = getString(resid);

        Dialog_With_ViewPager dialog = new Dialog_With_ViewPager(getActivity(), new String[]{ dailyTradeModeDesc }, new String[]{ dailyTradeModeTitle });
        dialog.show();
    }

    /**
     * Menu positions go straight into m_dollarType, so entry 0 must stay CNY and entry 1 USD to
     * match the constants.
     */
    private void switchCurrency() {
        List<String> menus = new ArrayList<>();
        menus.add(getString(R.string.cny));
        menus.add(getString(R.string.usd));
        Popup_Menu pMenu = new Popup_Menu(getActivity());

        pMenu.setMenus(menus);
        pMenu.setMenuListener(new Popup_Menu.MenuListener() {
            @Override
            public void onMenuItemSelected(int position) {
                // Picking the current currency does nothing; a new one is saved, then the symbols
                // and values are redrawn in the new currency.
                if (m_dollarType != position) {
                    m_dollarType = position;
                    saveCurrencyType();
                    updateAccountTitleDollar();
                    updateViews();
                }
            }
        });

        pMenu.show();
    }

    /**
     * Renders the combined figures; it returns early before findViews has run or while no market
     * is set, because the fields or accounts would be unusable.
     */
    private void updateViews() {
        if (m_SubAccountTitle == null || m_Market == null) {
            return;
        }

        AppSettings.Market market = m_Market;
        String subMarket = m_SubMarket;

        // The daily trade mode entry is hidden on every redraw, whatever the market.
        m_DailyTradeMode.setVisibility(View.INVISIBLE);

        // Until both accounts are known, every value shows "--" and is colored as for a zero
        // amount.
        if (m_Report_AStock == null || m_Report_HKUS == null) {
            m_TotalAccountValue.setText(DEFAULT_VALUE);
            m_LeftContent.setText(DEFAULT_VALUE);
            m_CenterContent.setText(DEFAULT_VALUE);
            m_RightContent.setText(DEFAULT_VALUE);
            m_FTVPositionMarketValue.setText(DEFAULT_VALUE);
            int priceColor = CommonUtils.getPriceColor(0.0);
            m_CenterContent.setTextColor(priceColor);
            m_CenterDollar.setTextColor(priceColor);
            m_RightContent.setTextColor(priceColor);
            m_FTVDailyPL.setFDTText(DEFAULT_VALUE);
            m_FTVDailyPL.setText(DEFAULT_VALUE);
            m_FTVDailyPL.setTextColor(priceColor);
            m_FTVDailyPLDollar.setTextColor(priceColor);
            return;
        } else {
            AccountValue info = calculateTransferValue();

            // All amounts are formatted with the first account's formatMoney, even though they are
            // in the selected currency.
            m_FTVPositionMarketValue.setFDTText(m_Report_AStock.formatMoney(info.positionValue));
            // 可用资金
            // 美股合计 可用资金 + A股合计 可用资金
            m_LeftContent.setFDTText(m_Report_AStock.formatMoney(info.availableCash));
            // 美股合计 投资收益 + A股合计 投资收益
            m_CenterContent.setFDTText(m_Report_AStock.formatMoney(info.totalPL));
            // 总收益率
            // ( 美股合计 投资收益 + A股合计 投资收益 ) / ( 美股合计 总存款 +  A股合计 总存款)

            m_RightContent.setFDTText(info.totalYieldRate);
            // Invested income and yield share one color taken from the sign of the total P/L.
            int priceColor = CommonUtils.getPriceColor(info.totalPL);
            m_CenterContent.setTextColor(priceColor);
            m_CenterDollar.setTextColor(priceColor);
            m_RightContent.setTextColor(priceColor);
            // 今日盈亏
            // 美股合计 今日盈亏 + A股合计 今日盈亏
            priceColor = CommonUtils.getPriceColor(info.dailyPl);
            m_FTVDailyPL.setFDTText(m_Report_AStock.formatMoney(info.dailyPl));
            // The percentage is appended after the formatted amount, e.g. an amount followed by "
            // (5.00%)".
            m_FTVDailyPL.setText(m_FTVDailyPL.getText().toString() + info.dailyPlRate);
            m_FTVDailyPL.setTextColor(priceColor);
            m_FTVDailyPLDollar.setTextColor(priceColor);
            // 美股合计 权益 + A股合计 权益
            m_TotalAccountValue.setFDTText(m_Report_AStock.formatMoney(info.accountValue));
        }
    }

    @Override
    public void loginOK() { }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        if (bundle != null) {
            String marketName = bundle.getString("market");
            String subMarketName = bundle.getString("subMarket");
            if (!TextUtils.isEmpty(marketName)) {
                m_Market = AppSettings.Market.getAppMarket(marketName);
                m_SubMarket = subMarketName;
            }
        }

        restoreCurrencyType();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the root's layout parameters come from the container it is
        // later added to.
        View view = inflater.inflate(R.layout.me_account_item_sub_account_stock, null);

        findViews(view);

        // Accounts can only be resolved once the market is known, which also starts event
        // delivery.
        if (m_Market != null) {
            initAccountReport(m_Market, m_SubMarket);
        }

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Unregisters so events arriving after the views are gone do not reach updateViews.
        clearReport();
    }

    /**
     * Called by the event bus for any account state change in the app's current market; the redraw
     * is posted to the UI thread.
     */
    public void onEvent(Account.AccountStateEvent event) {
        if (event.account.getMarket() == AppSettings.Market.getAppMarket()) {
            runOnUiThreadDelay(new Runnable() {
                @Override
                public void run() {
                    updateViews();
                }
            });
        }
    }

    /**
     * Stores a refreshed account when it belongs to both the app market and this fragment's
     * market, choosing the slot by account name, then schedules a delayed redraw.
     */
    public void onEvent(Account.RefreshEvent event) {
        Account account = event.account;
        if (account.getMarket() == AppSettings.Market.getAppMarket() && account.getMarket() == m_Market) {
            if("SG".equals(account.getAccountName())) {
                m_Report_HKUS = account;
            } else {
                m_Report_AStock = account;
            }

            runOnUiThreadDelay(257, new Runnable() {
                @Override
                public void run() {
                    updateViews();
                }
            });
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // The symbols are refreshed first so a currency changed elsewhere shows before the values
        // are redrawn.
        updateAccountTitleDollar();
        updateViews();
    }

    /**
     * Switches the fragment to another market; the arguments are updated so a recreated fragment's
     * onCreate restores the new market.
     */
    public void setAppMarket(AppSettings.Market market, String subMarket) {
        clearReport();
        m_Market = market;
        m_SubMarket = subMarket;

        Bundle bundle = getArguments();
        if (bundle != null) {
            bundle.putString("market", market.name());
            bundle.putString("subMarket", subMarket);
        }

        // Without a view, accounts are resolved later in onCreateView; with one, they are resolved
        // and redrawn right away.
        if (getView() != null) {
            initAccountReport(market, subMarket);
            updateViews();
        }
    }
}
