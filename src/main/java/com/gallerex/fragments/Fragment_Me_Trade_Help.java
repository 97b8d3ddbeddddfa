/*
 * Builds the trading-assistant settings screen: default quick-order sizes, position, trailing and
 * daily stop losses, stop profit, daily trading mode and account reset. Which rows and units
 * appear depends on the app market, the active quote market, trader mode and a US/HK flag.
 * onCreate reads the flags, onCreateView runs initData and then initView, and initView ends by
 * building a TradeHelpEditor over the views it found. Between onResume and onPause the fragment
 * listens on three event buses; each coin-status reply rewrites the paid-feature rows and may send
 * use-coin requests. Account reset runs as a chain: a coin-status fetch, then a popup, then reset
 * events that report the result.
 */
package com.gallerex.fragments;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.text.style.StyleSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.gallerex.app.BaseActivity;
import com.gallerex.app.BaseApplication;
import com.gallerex.common.AppSettings;
import com.gallerex.common.AppSettings.Market;
import com.gallerex.common.AppSettings.SubMarket;
import com.gallerex.common.dialog.PopupDialog;
import com.gallerex.common.tradehelp.TradeHelpEditor;
import com.gallerex.core.manager.connect.ConnectManager;
import com.gallerex.core.manager.data.DataManager;
import com.gallerex.core.manager.data.account.Account;
import com.gallerex.core.manager.data.order.TradeCenter;
import com.gallerex.core.manager.data.quote.MarketQuotes;
import com.gallerex.core.manager.data.social.CoinStatus;
import com.gallerex.core.manager.data.social.SocialUser;
import com.gallerex.core.manager.data.social.manager.CoinManager;
import com.gallerex.core.manager.data.social.manager.SocialManager;
import com.gallerex.util.PromptToast;
import com.gallerex.forex.ForexApplication;
import com.gallerex.forex.LocalizedStrings;
import com.gallerex.forex.R;
import com.gallerex.popup.Dialog_With_ViewPager;
import com.gallerex.popup.Popup_Configuration_Coins;
import com.gallerex.popup.Popup_Menu;
import com.gallerex.popup.Popup_ResetAccount;
import com.gallerex.popup.Popup_TraderHelper_MoveStopLoss_Msg;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * One onClick serves every view registered in bindClickListener plus the daily trading mode tip,
 * and branches on the view id. The free and subscribed flags below are read by expendRow and
 * configurationActionVisible and written by updateCoinStatus and onCreateView.
 */
public class Fragment_Me_Trade_Help extends BaseFragment implements View.OnClickListener{
    // /////////////7
    // Variable
    // /////////////

    private Market m_AppMarket, mMarket;
    /**
     * Created at the end of initView, so onResume and the unit menu can only use it once the view
     * exists.
     */
    private TradeHelpEditor m_tradingSetting;
    /**
     * Set in onCreate only when the fragment has arguments; otherwise it stays false.
     */
    public boolean m_isTradermode;

    private View m_ViewStopPositionLossEditInfo;
    private View m_ViewStopPositionProfitEditInfo;
    private View m_ViewStopTrailingStopLossEditInfo;

    private ImageView m_Ivtips_stoploss;
    private ImageView m_IvTipsPositionStopLoss;
    private ImageView m_IvTipsPositionStopProfit;
    private View m_PanelPositionStopProfit;

    private ImageView m_Ivtips_stop_company_loss;
    protected TextView m_et_stop_company_loss;
    protected RelativeLayout m_rl_panel_company_stop_loss;
    private View m_PanelLossNoAppend;

    private View m_ViewStopDailyStopLossEditInfo;

    private EditText m_et_configuration_money_s_a;
    private EditText m_et_configuration_money_s_hk;
    private EditText m_et_configuration_money_s_us;

    private View m_PanelTraderHelp;

    private TextView m_tv_configuration_money_unit_s_a;
    private TextView m_tv_configuration_money_unit_s_hk;
    private TextView m_tv_configuration_money_unit_s_us;

    private View m_rl_configureation_money_s_a;
    private View m_rl_configureation_money_s_hk;
    private View m_rl_configureation_money_s_us;

    private View m_VPanelQuikModeMoney;
    private View m_VPanelQuikModeQuantity0,m_VPanelQuikModeQuantity1;
    private View m_PanelPositionStopLoss, m_PanelTailingStopLoss, m_PanelDailyStopLoss, m_PanelAccountStopLoss, m_PanelMonthStopLoss, m_PanelDailyMode;
    private View m_PanelResetAccount;
    private TextView m_tv_movestoploss_msg;

    private EditText m_EtPositionStopLoss, m_EtPositionStopProfit, m_EtTailingStopLoss,
            m_EtQuikModeMoney, m_EtQuikModeQuantity0,m_EtQuikModeQuantity1, m_EtDailyStopLoss, m_EtMonthStopLoss,
            m_EtAccountStopLoss;

    private ImageView  m_IvSwitchLossNoAppend,m_IvSwitchPositionStopProfit, m_IvSwitchTrailingStopLoss, m_IvSwitchPositionStopLoss,m_IvSwitchDailyStopLoss,m_IvSwitchDailyMode;

    private ImageView m_IvTipsTailingStopLoss,m_IvTipsDailyStopLoss,m_IvTipsMonthStopLoss,m_IvTipsAccountStopLoss;

    private View m_PanelDescriptionPositionLoss, m_PanelDescriptionTailingLoss, m_PanelDescriptionDailyLoss, m_PanelDescriptionDaylyMode;
    private View m_StopLossSubscriptions,m_DailyStopLossSubscriptions,m_TrailingStopSubscriptions,m_TradingModeSubscriptions;
    private View m_StopLossNoSubscriptions,m_DailyStopLossNoSubscriptions,m_TrailingStopNoSubscriptions,m_TradingModeNoSubscriptions;
    private View m_PanelStopLossCoins,m_PanelDailyStopLossCoins,m_PanelTrailingStopCoins,m_PanelTradingModeCoins;

    private TextView m_tvPositionStopLossPeriods,m_tvPositionStopProfitPeriods,m_tvDailyStopLossPeriods,m_tvTrailingStopPeriods,m_tvTradingModePeriods;

    private ScrollView mScrollView;
    private View mBottomView;
    private TextView m_tvStopLossHint;
    private TextView m_tvStopProfitHint;
    private TextView m_tvDailyStopLossHint;
    private View  m_ViewSeperateStopLoss;

    /**
     * Icon that setIcon puts in front of each subscription period text.
     */
    private int  m_nIconPeriodsRes = R.drawable.icon_date_tradingassistant_me;

    private TextView m_tvMoneyCny;

    private TextView m_TvQuickModeMoneyTitle;
    private TextView m_TvQuickModeQuantityTitle0;
    private TextView m_TvQuickModeQuantityTitle1;

    private TextView  m_TvQuikModeQuantityUnit0;
    private TextView  m_TvQuikModeQuantityUnit1;
    private TextView m_TvQuikModeMoneyUnit;
    private TextView m_TvPositionStopLossUnit, m_TvPositionStopProfitUnit, m_TvDailyStopLossUnit, m_TvMonthStopLossUnit,
            m_TvAccountStopLossUnit;

    private TextView m_TvStopPositionLossCoin,m_TvStopTailingLossCoin,m_TvStopDailyLossCoin,m_TvDailyModeCoin;

    /**
     * unit is the position unit of mMarket and money is the localized money label; initData sets
     * both before initView reads them. m_currency caches the default account's currency once one
     * is found.
     */
    private String unit, money, m_currency;

    /**
     * Passed to every coin confirmation popup; a confirmed choice goes to useCoinSetting and from
     * there to the server.
     */
    private Popup_Configuration_Coins.Popup_Configuration_Coins_Callback m_Callback;
    /**
     * Latest coin confirmation popup, kept so that onDestroyView can close it.
     */
    private Popup_Configuration_Coins m_Popup_Configuration_Coins;
    /**
     * A free flag becomes true when the feature costs zero coins or when the fragment runs in
     * US/HK mode; no code here sets it back to false.
     */
    private boolean m_IsFreeStopPositionLoss = false;
    private boolean m_IsFreeTrailingStop = false;
    private boolean m_IsFreeDailyStopLoss  = false;
    private boolean m_IsFreeTradingMode = false;

    /**
     * Set when a coin status lists a subscription for the feature; like the free flags, it is only
     * ever set to true.
     */
    private boolean m_IsSubscriptionsPositionStopLoss = false;
    private boolean m_IsSubscriptionsTrailingStop = false;
    private boolean m_IsSubscriptionsDailyStopLoss  = false;
    private boolean m_IsSubscriptionsTradingMode = false;

    /**
     * True only for the SC app market with argument index 1. In this mode every paid row is free,
     * coin events are ignored, and the connection and account resolve to the US sub market.
     */
    private boolean m_isUSHK;

    // /////////////7
    // Override Methods
    // /////////////

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        m_AppMarket = AppSettings.Market.getAppMarket();
        final Bundle args = this.getArguments();
        if (args != null) {
            // Example: app market SC with index 1 gives true; SC with index 0, or any other app
            // market, gives false.
            m_isUSHK = m_AppMarket == AppSettings.Market.SC
                    && 1 == args.getInt("index");
            // Trader mode is read from the data store once, here; m_isTradermode is not refreshed
            // later in this fragment.
            m_isTradermode = DataManager.getInstance().getStore().isTraderMode();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_trade_help, container,
                false);

        // initData must run first, because the quick-mode and stop-loss setup inside initView read
        // unit and money, which initData fills.
        initData();
        initView(rootView);

        // In US/HK mode no coin status is fetched, so all four features are marked free here. All
        // four rows are then shown, the reset row is hidden, and the rows switch straight to their
        // editable state.
        if (m_isUSHK) {
            m_IsFreeStopPositionLoss = true;
            m_IsFreeDailyStopLoss= true;
            m_IsFreeTrailingStop = true;
            m_IsFreeTradingMode = true;

            m_PanelResetAccount .setVisibility(View.GONE);
            checkSupportService(rootView, true, true, true, true);

            configurationActionVisible();
        }
        if (m_isTradermode) {
        }

        return rootView;

    }

    /**
     * Protected so that a subclass can supply another editor. It receives the views found in
     * initView, so it may only be called after them; the boolean passed is false in US/HK mode.
     */
    protected TradeHelpEditor createTradingSetting() {
        return new TradeHelpEditor(this, m_EtQuikModeQuantity0, m_EtQuikModeQuantity1, m_EtQuikModeMoney, m_EtPositionStopLoss, m_EtPositionStopProfit, m_tvStopLossHint,
                m_EtDailyStopLoss,m_tvDailyStopLossHint, m_EtAccountStopLoss, m_EtTailingStopLoss, m_IvSwitchDailyMode, !m_isUSHK,
                m_IvSwitchPositionStopLoss,m_IvSwitchPositionStopProfit,m_IvSwitchTrailingStopLoss,m_IvSwitchDailyStopLoss,m_IvSwitchLossNoAppend,
                m_et_stop_company_loss,
                m_et_configuration_money_s_a,m_et_configuration_money_s_hk,m_et_configuration_money_s_us,
                m_tv_configuration_money_unit_s_a,m_tv_configuration_money_unit_s_hk,m_tv_configuration_money_unit_s_us);
    }

    private void customTradingSetting() {
        // Called last in initView, after every field and switch has been found and the click
        // listeners and unit labels have been set.
        m_tradingSetting = createTradingSetting();
        m_tradingSetting.setScrollView(mScrollView, mBottomView);
        // The editor's constructor fills the edit fields. The callbacks below do nothing, so request
        // errors and successes show nothing from this fragment.
        m_tradingSetting.initCheckListeners();
        m_tradingSetting.setListener(new TradeHelpEditor.TradeHelpListener() {
            @Override
            public void onError(ConnectManager.AccountEvent.AccountField type, String code, String message) {
            }

            @Override
            public void onStart(ConnectManager.AccountEvent.AccountField type) {
            }

            @Override
            public void onSuccess(ConnectManager.AccountEvent.AccountField type, String code, String message) {
            }
        });
    }

    ////////////////////////////////
    // UI
    ////////////////////////////////
    private void initView(View rootView) {
        // Every lookup below assumes the fragment_trade_help layout; findViewById returns null for
        // an id the layout lacks, and the first use of that view would then fail.
        mScrollView = (ScrollView) rootView.findViewById(R.id.m_parent_view);
        mBottomView = rootView.findViewById(R.id.m_view_bottom);

        // view
        m_VPanelQuikModeMoney = rootView.findViewById(R.id.rl_configureation_money);
        m_VPanelQuikModeQuantity0 = rootView.findViewById(R.id.rl_quik_mode_quantity_panel_0);
        m_VPanelQuikModeQuantity1 = rootView.findViewById(R.id.rl_quik_mode_quantity_panel_1);
        m_rl_configureation_money_s_a = rootView.findViewById(R.id.rl_configureation_money_s_a);
        m_rl_configureation_money_s_hk = rootView.findViewById(R.id.rl_configureation_money_s_hk);
        m_rl_configureation_money_s_us = rootView.findViewById(R.id.rl_configureation_money_s_us);

        m_tv_configuration_money_unit_s_a=(TextView)rootView.findViewById(R.id.tv_configuration_money_unit_s_a);
        m_tv_configuration_money_unit_s_hk=(TextView)rootView.findViewById(R.id.tv_configuration_money_unit_s_hk);
        m_tv_configuration_money_unit_s_us=(TextView)rootView.findViewById(R.id.tv_configuration_money_unit_s_us);

        m_et_configuration_money_s_a=(EditText) rootView.findViewById(R.id.et_configuration_money_s_a);
        m_et_configuration_money_s_hk=(EditText) rootView.findViewById(R.id.et_configuration_money_s_hk);
        m_et_configuration_money_s_us=(EditText) rootView.findViewById(R.id.et_configuration_money_s_us);

        m_TvQuickModeMoneyTitle = (TextView) rootView.findViewById(R.id.tv_configuration_default_money_title);
        m_TvQuickModeQuantityTitle0 = (TextView) rootView.findViewById(R.id.tv_quick_mode_quantity_title_0);
        m_TvQuickModeQuantityTitle1 = (TextView) rootView.findViewById(R.id.tv_quick_mode_quantity_title_1);



        m_tvStopLossHint=(TextView)rootView.findViewById(R.id.configuration_tv_hint_stopLoss) ;
        m_tvStopProfitHint=(TextView)rootView.findViewById(R.id.configuration_tv_hint_stopprofit) ;
        m_tvDailyStopLossHint=(TextView)rootView.findViewById(R.id.configuration_tv_hint_daily_stop_loss) ;

        m_tv_movestoploss_msg=(TextView)rootView.findViewById(R.id.tv_movestoploss_msg);

        m_tvMoneyCny = (TextView) rootView
                .findViewById(R.id.tv_configuration_money_cny);

        m_EtQuikModeMoney = (EditText) rootView
                .findViewById(R.id.et_configuration_money);
        m_EtQuikModeQuantity0 = (EditText) rootView
                .findViewById(R.id.et_quik_mode_quantity_0);
        m_EtQuikModeQuantity1 = (EditText) rootView
                .findViewById(R.id.et_quik_mode_quantity_1);
        m_TvQuikModeMoneyUnit = (TextView) rootView
                .findViewById(R.id.tv_configuration_money_unit);
        m_TvQuikModeQuantityUnit0 = (TextView) rootView
                .findViewById(R.id.tv_quik_mode_quantity_unit_0);
        m_TvQuikModeQuantityUnit1 = (TextView) rootView.findViewById(R.id.tv_quik_mode_quantity_unit_1);

        m_TvPositionStopLossUnit = (TextView) rootView
                .findViewById(R.id.et_stop_position_loss_unit);
        m_TvPositionStopProfitUnit=(TextView)rootView.findViewById(R.id.et_stop_position_profit_unit);
        m_TvDailyStopLossUnit = (TextView) rootView
                .findViewById(R.id.et_stop_daily_loss_unit);
        m_TvMonthStopLossUnit = (TextView) rootView
                .findViewById(R.id.et_stop_month_loss_unit);
        m_TvAccountStopLossUnit = (TextView) rootView
                .findViewById(R.id.et_stop_account_loss_unit);

        m_EtPositionStopLoss = (EditText) rootView
                .findViewById(R.id.et_stop_position_loss);
        m_EtPositionStopProfit=(EditText)rootView.findViewById(R.id.et_stop_position_profit);
        m_EtTailingStopLoss = (EditText) rootView.findViewById(R.id.et_stop_trailing_loss);
        m_EtDailyStopLoss = (EditText) rootView.findViewById(R.id.et_stop_daily_loss);
        m_EtMonthStopLoss = (EditText) rootView.findViewById(R.id.et_stop_month_loss);
        m_EtAccountStopLoss = (EditText) rootView
                .findViewById(R.id.et_stop_account_loss);

        m_IvSwitchPositionStopLoss=(ImageView)rootView.findViewById(R.id.iv_stop_position_loss);
        m_IvSwitchPositionStopProfit=(ImageView)rootView.findViewById(R.id.iv_stop_position_profit);
        m_IvSwitchTrailingStopLoss = (ImageView) rootView.findViewById(R.id.iv_stop_trailing_loss);
        m_IvSwitchDailyStopLoss = (ImageView) rootView.findViewById(R.id.iv_daily_stop_loss);

        m_IvSwitchDailyMode = (ImageView) rootView.findViewById(R.id.configuration_img_trading_mode);
        m_IvSwitchLossNoAppend = (ImageView) rootView.findViewById(R.id.configuration_img_loss_no_append);
        m_Ivtips_stoploss = (ImageView) rootView.findViewById(R.id.tips_stoploss);
        m_Ivtips_stop_company_loss=(ImageView) rootView.findViewById(R.id.tips_stop_company_loss);
        m_IvTipsPositionStopLoss = (ImageView) rootView.findViewById(R.id.tips_stop_position_loss);
        m_IvTipsPositionStopProfit = (ImageView) rootView.findViewById(R.id.tips_stop_position_profit);
        m_IvTipsTailingStopLoss = (ImageView) rootView.findViewById(R.id.tips_stop_tailing_loss);
        m_IvTipsDailyStopLoss = (ImageView) rootView.findViewById(R.id.tips_stop_daily_loss);
        m_IvTipsMonthStopLoss = (ImageView) rootView.findViewById(R.id.tips_stop_month_loss);
        m_IvTipsAccountStopLoss = (ImageView) rootView.findViewById(R.id.tips_stop_account_loss);


        m_PanelPositionStopProfit=rootView.findViewById(R.id.rl_panel_position_stop_profit);
        m_PanelPositionStopLoss = rootView.findViewById(R.id.rl_panel_position_stop_loss);
        m_PanelTailingStopLoss = rootView.findViewById(R.id.rl_panel_trailing_stop_loss);
        m_PanelDailyStopLoss = rootView.findViewById(R.id.rl_panel_daily_stop_loss);
        m_PanelMonthStopLoss = rootView.findViewById(R.id.rl_panel_month_stop_loss);
        m_PanelAccountStopLoss = rootView.findViewById(R.id.rl_panel_account_stop_loss);
        m_PanelDailyMode = rootView.findViewById(R.id.rl_panel_daily_mode);
        m_PanelResetAccount = rootView.findViewById(R.id.configuration_ll_reset_account);

        // hide some fun
        m_PanelMonthStopLoss.setVisibility(View.GONE);
        rootView.findViewById(R.id.divider5).setVisibility(View.GONE);
        m_PanelAccountStopLoss.setVisibility((m_isTradermode && m_AppMarket == Market.FC) ? View.VISIBLE : View.GONE);

        m_TvStopPositionLossCoin = (TextView) rootView.findViewById(R.id.tv_buy_stop_position_loss);
        m_TvStopTailingLossCoin = (TextView) rootView.findViewById(R.id.tv_buy_stop_trailing_loss);
        m_TvStopDailyLossCoin = (TextView) rootView.findViewById(R.id.tv_buy_daily_stop_loss);
        m_TvDailyModeCoin = (TextView) rootView.findViewById(R.id.tv_buy_stop_trade_mode);

        m_PanelDescriptionPositionLoss = rootView.findViewById(R.id.configuration_coins_panel_stop_position_loss);
        m_PanelDescriptionTailingLoss = rootView.findViewById(R.id.configuration_coins_panel_trailing_stop_loss);
        m_PanelDescriptionDailyLoss = rootView.findViewById(R.id.configuration_coins_panel_daily_stop_loss);
        m_PanelDescriptionDaylyMode = rootView.findViewById(R.id.configuration_coins_panel_trading_mode);

        // These four lookups return the same views as the m_PanelDescription fields above.
        // setCoinStatusFeesUI writes through the description fields, and
        // setCoinStatusSubscriptionsUI writes through these.
        m_PanelStopLossCoins = rootView.findViewById(R.id.configuration_coins_panel_stop_position_loss);
        m_PanelDailyStopLossCoins = rootView.findViewById(R.id.configuration_coins_panel_daily_stop_loss);
        m_PanelTrailingStopCoins = rootView.findViewById(R.id.configuration_coins_panel_trailing_stop_loss);
        m_PanelTradingModeCoins = rootView.findViewById(R.id.configuration_coins_panel_trading_mode);

        // Each coin panel holds children with the same ids, so the subscribed and not-subscribed
        // panels are looked up inside their own panel to keep the four rows apart.
        m_StopLossSubscriptions = m_PanelStopLossCoins.findViewById(R.id.configuration_panel_subscriptions);
        m_DailyStopLossSubscriptions = m_PanelDailyStopLossCoins.findViewById(R.id.configuration_panel_subscriptions);
        m_TrailingStopSubscriptions = m_PanelTrailingStopCoins.findViewById(R.id.configuration_panel_subscriptions);
        m_TradingModeSubscriptions = m_PanelTradingModeCoins.findViewById(R.id.configuration_panel_subscriptions);

        m_StopLossNoSubscriptions = m_PanelStopLossCoins.findViewById(R.id.configuration_panel_no_subscriptions);
        m_DailyStopLossNoSubscriptions = m_PanelDailyStopLossCoins.findViewById(R.id.configuration_panel_no_subscriptions);
        m_TrailingStopNoSubscriptions = m_PanelTrailingStopCoins.findViewById(R.id.configuration_panel_no_subscriptions);
        m_TradingModeNoSubscriptions = m_PanelTradingModeCoins.findViewById(R.id.configuration_panel_no_subscriptions);

        m_tvPositionStopLossPeriods = (TextView) rootView.findViewById(R.id.configuration_tv_periods_stop_loss);
        m_tvPositionStopProfitPeriods = (TextView) rootView.findViewById(R.id.configuration_tv_periods_stop_profit);
        m_tvDailyStopLossPeriods = (TextView) rootView.findViewById(R.id.configuration_tv_periods_daily_stop_loss);
        m_tvTrailingStopPeriods = (TextView) rootView.findViewById(R.id.configuration_tv_periods_trailing_stop);
        m_tvTradingModePeriods = (TextView) rootView.findViewById(R.id.configuration_tv_periods_trading_mode);


        m_ViewSeperateStopLoss=rootView.findViewById(R.id.configuration_ll_stoploss_separator) ;

        m_ViewStopPositionLossEditInfo=rootView.findViewById(R.id.rl_edit_position_stop_loss_info);
        m_ViewStopPositionProfitEditInfo=rootView.findViewById(R.id.rl_edit_position_stop_profit_info);
        m_ViewStopTrailingStopLossEditInfo=rootView.findViewById(R.id.rl_edit_trailing_stop_loss_info);
        m_ViewStopDailyStopLossEditInfo=rootView.findViewById(R.id.rl_edit_daily_stop_loss_info);


        m_rl_panel_company_stop_loss=(RelativeLayout)rootView.findViewById(R.id.rl_panel_company_stop_loss);
        m_et_stop_company_loss=(TextView) rootView.findViewById(R.id.et_stop_company_loss);
        m_PanelLossNoAppend=rootView.findViewById(R.id.rl_panel_loss_no_append);

        m_PanelTraderHelp=rootView.findViewById(R.id.rl_panel_trader_help);

        // The company stop-loss row shows only in trader mode on the SC app market; its text also
        // feeds the account tip in showTipsLiveMode.
        m_rl_panel_company_stop_loss.setVisibility(m_isTradermode && m_AppMarket == Market.SC ? View.VISIBLE : View.GONE);

        rootView.findViewById(R.id.tips_daily_trading_mode).setOnClickListener(this);

        // Forwards the parameters from any coin popup to useCoinSetting, which drops a null set.
        m_Callback = new Popup_Configuration_Coins.Popup_Configuration_Coins_Callback() {
            @Override
            public void didClickedButton(ConnectManager.CoinUseParams params) {
                useCoinSetting(params);
            }
        };

        // Click wiring and unit labels come before customTradingSetting, so the editor starts from
        // views that are already set up.
        bindClickListener();
        customQuikModeView();
        customStopLossView();

        // Reads trader mode from the store again, so this branch does not depend on the fragment
        // having arguments, as m_isTradermode does.
        if(DataManager.getInstance().getStore().isTraderMode()){
            if(m_AppMarket == Market.SC){
                // Only the SC app market gets the trader-help link, the stop-profit row and their
                // tips.
                initSCTraderHelper(rootView);
            }

            m_tvMoneyCny.setVisibility(View.VISIBLE);
            // Shows the typed quick-mode amount, converted from the account currency into CNH,
            // under the field.
            m_EtQuikModeMoney.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    String currency = "CNH";
                    double money;
                    try {
                        // Double.parseDouble accepts "12." as 12.0, so the label keeps updating
                        // while a number is being typed.
                        money = Double.parseDouble(s.toString());
                    } catch (NumberFormatException e) {
                        // empty or incomplete input
                        return;
                    }
                    // The amount is converted from getCurrency(), which falls back to USD when no
                    // account currency is known.
                    money = DataManager.getInstance().getOrderManager().convertCurrency(money, getCurrency(), currency);
                    // String.format uses the default locale, so the decimal separator follows the
                    // device. Two decimals are always shown; for example, a converted 725.5 shows
                    // as ¥725.50.
                    m_tvMoneyCny.setText('¥' + String.format("%.2f", money));
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
        }
        else{
            m_tvMoneyCny.setVisibility(View.GONE);
        }


        customTradingSetting();
    }


    /**
     * Runs only for SC in trader mode. It shows the help link, the stop-profit row, the
     * move-stop-loss note, and the general and stop-profit tips. It hides the per-row tips for
     * company, position, daily, month and account loss.
     */
    private void initSCTraderHelper(View rootView){
        m_Ivtips_stoploss.setVisibility(View.VISIBLE);
        m_PanelTraderHelp.setVisibility(View.VISIBLE);
        m_Ivtips_stop_company_loss.setVisibility(View.GONE);
        m_IvTipsPositionStopLoss.setVisibility(View.GONE);
        m_IvTipsPositionStopProfit.setVisibility(View.VISIBLE);
        m_IvTipsDailyStopLoss.setVisibility(View.GONE);
        m_IvTipsMonthStopLoss.setVisibility(View.GONE);
        m_IvTipsAccountStopLoss.setVisibility(View.GONE);
        m_tv_movestoploss_msg.setVisibility(View.VISIBLE);
        m_PanelPositionStopProfit.setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.divider02).setVisibility(View.VISIBLE);
    }

    /**
     * Starts the reset flow. When the connection is ready, it only fetches coin status with the
     * RESETACCOUNT action; the reset popup opens later, from onEvent(CoinStatusEvent).
     */
    protected void accountReset() {
        // The panel stays unclickable for 300 ms, so a quick second tap does not start a second
        // fetch.
        m_PanelResetAccount.setClickable(false);
        m_PanelResetAccount.postDelayed(new Runnable() {
            @Override
            public void run() {
                m_PanelResetAccount.setClickable(true);
            }
        }, 300);

        // For the readiness check, SC uses the backup connection of the active one; other app
        // markets check the active connection itself.
        ConnectManager connectManager = ForexApplication.getInstance2().getConnectManager().getActiveConnection();
        if(m_AppMarket == Market.SC) {
            connectManager = connectManager.getBackupConnect();
        }
        boolean isServiceRead = connectManager.isServiceReady();
        // When the service is not ready, a centered dialog with a single OK button is shown and
        // nothing is sent.
        if (!isServiceRead) {
            BaseApplication.getInstance().getCurrentActivity().showMessage(getString(R.string.lts_cant_get_new_data_now),
                    getString(R.string.lts_updating_stop_update_data), new ArrayList<BaseActivity.DialogButton>() {
                        {
                            add(new BaseActivity.DialogButton(R.string.lts_ok_i_got_it, "1", null));
                        }
                    }, Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL);
        } else {
            showResetAccountPopup();
        }
    }

    /**
     * Shows or hides each paid row, with its divider, from one flag per feature. The shared
     * separator hides only when all four flags are false. A null root, which getView() gives after
     * the view is gone, changes nothing.
     */
    private void checkSupportService(View rootView, boolean isFreeStopPositionLoss,
                                       boolean isFreeTrailingStop, boolean isFreeDailyStopLoss,
                                       boolean isFreeTradingMode) {
        if (rootView != null) {
            rootView.findViewById(R.id.divider2).setVisibility(isFreeStopPositionLoss ? View.VISIBLE : View.GONE);
            m_PanelPositionStopLoss.setVisibility(isFreeStopPositionLoss ? View.VISIBLE : View.GONE);
            rootView.findViewById(R.id.divider3).setVisibility(isFreeTrailingStop ? View.VISIBLE : View.GONE);
            m_PanelTailingStopLoss.setVisibility(isFreeTrailingStop ? View.VISIBLE : View.GONE);
            rootView.findViewById(R.id.divider4).setVisibility(isFreeDailyStopLoss ? View.VISIBLE : View.GONE);
            m_PanelDailyStopLoss.setVisibility(isFreeDailyStopLoss ? View.VISIBLE : View.GONE);

            if (!(isFreeStopPositionLoss || isFreeDailyStopLoss
                    || isFreeTradingMode || isFreeTrailingStop)) {
                m_ViewSeperateStopLoss.setVisibility(View.GONE);
            }else {
                m_ViewSeperateStopLoss.setVisibility(View.VISIBLE);
            }
            rootView.findViewById(R.id.divider6).setVisibility(isFreeTradingMode ? View.VISIBLE : View.GONE);
            m_PanelDailyMode.setVisibility(isFreeTradingMode ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Applies the free and subscribed state to all four rows. For trading mode, the switch image
     * itself stands in as the info view, so it stays hidden until the feature is free or
     * subscribed.
     */
    private void configurationActionVisible() {
        configurationActionVisible(m_IsFreeStopPositionLoss, m_tvPositionStopLossPeriods,
                m_TvStopPositionLossCoin,m_ViewStopPositionLossEditInfo,
                m_StopLossNoSubscriptions,m_StopLossSubscriptions,m_IsSubscriptionsPositionStopLoss);
        configurationActionVisible(m_IsFreeDailyStopLoss, m_tvDailyStopLossPeriods,
                m_TvStopDailyLossCoin,m_ViewStopDailyStopLossEditInfo,
                m_DailyStopLossNoSubscriptions,m_DailyStopLossSubscriptions,m_IsSubscriptionsDailyStopLoss );
        configurationActionVisible(m_IsFreeTrailingStop, m_tvTrailingStopPeriods,
                m_TvStopTailingLossCoin,m_ViewStopTrailingStopLossEditInfo,
                m_TrailingStopNoSubscriptions,m_TrailingStopSubscriptions,m_IsSubscriptionsTrailingStop );
        configurationActionVisible(m_IsFreeTradingMode, m_tvTradingModePeriods,
                m_TvDailyModeCoin, m_IvSwitchDailyMode,
                m_TradingModeNoSubscriptions,m_TradingModeSubscriptions,m_IsSubscriptionsTradingMode );

        // The loss-no-append row is only ever shown here, and only for US/HK trader mode.
        if(isUSHK() && m_isTradermode) {
            m_PanelLossNoAppend.setVisibility(View.VISIBLE);
            m_IvSwitchLossNoAppend.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Each row has three states. Free: periods and coin button hidden, info shown, both
     * description panels closed. Subscribed: periods and info shown, coin button hidden, and an
     * open not-subscribed panel is swapped for the subscribed one. Otherwise: coin button shown,
     * periods and info hidden, description panels left as they are.
     */
    private void configurationActionVisible(boolean isFree, TextView periods,
                                            TextView coin, View info,
                                            View noSubscritons,View subscritons, boolean isSubscritons) {
        if (isFree) {
            periods.setVisibility(View.GONE);
            coin.setVisibility(View.GONE);
            info.setVisibility(View.VISIBLE);
            noSubscritons.setVisibility(View.GONE);
            subscritons.setVisibility(View.GONE);
        } else {
            if (isSubscritons) {
                periods.setVisibility(View.VISIBLE);
                coin.setVisibility(View.GONE);
                info.setVisibility(View.VISIBLE);
                if (noSubscritons.getVisibility() == View.VISIBLE) {
                    noSubscritons.setVisibility(View.GONE);
                    subscritons.setVisibility(View.VISIBLE);
                }
            } else {
                periods.setVisibility(View.GONE);
                coin.setVisibility(View.VISIBLE);
                info.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Every view bound here goes to onClick. The trading mode tip is bound in initView, and the
     * coin panels are bound in setCoinStatusFeesUI.
     */
    private void bindClickListener() {
        m_PanelPositionStopLoss.setOnClickListener(this);
        m_PanelTailingStopLoss.setOnClickListener(this);
        m_PanelDailyStopLoss.setOnClickListener(this);
        m_PanelDailyMode.setOnClickListener(this);

        m_TvStopPositionLossCoin.setOnClickListener(this);
        m_TvStopTailingLossCoin.setOnClickListener(this);
        m_TvStopDailyLossCoin.setOnClickListener(this);
        m_TvDailyModeCoin.setOnClickListener(this);

        m_IvSwitchPositionStopLoss.setOnClickListener(this);
        m_Ivtips_stoploss.setOnClickListener(this);
        m_IvTipsPositionStopLoss.setOnClickListener(this);
        m_IvTipsPositionStopProfit.setOnClickListener(this);
        m_Ivtips_stop_company_loss.setOnClickListener(this);
        m_IvTipsTailingStopLoss.setOnClickListener(this);
        m_IvTipsDailyStopLoss.setOnClickListener(this);
        m_IvTipsMonthStopLoss.setOnClickListener(this);
        m_IvTipsAccountStopLoss.setOnClickListener(this);

        m_PanelResetAccount.setOnClickListener(this);

        m_PanelTraderHelp.setOnClickListener(this);

        //自定義停損
        m_tv_configuration_money_unit_s_a.setOnClickListener(this);
        m_tv_configuration_money_unit_s_hk.setOnClickListener(this);
        m_tv_configuration_money_unit_s_us.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        // A feature's coin button and its row panel both toggle the same description panel through
        // expendRow.
        int nId = v.getId();
        if (nId == R.id.tv_buy_stop_position_loss || nId == R.id.rl_panel_position_stop_loss) {
            expendRow(m_IsFreeStopPositionLoss, m_IsSubscriptionsPositionStopLoss, m_StopLossSubscriptions ,m_StopLossNoSubscriptions);
        } else if (nId == R.id.tv_buy_stop_trailing_loss || nId == R.id.rl_panel_trailing_stop_loss) {
            expendRow(m_IsFreeTrailingStop, m_IsSubscriptionsTrailingStop, m_TrailingStopSubscriptions,m_TrailingStopNoSubscriptions);
        } else if (nId == R.id.tv_buy_daily_stop_loss || nId == R.id.rl_panel_daily_stop_loss) {
            expendRow(m_IsFreeDailyStopLoss, m_IsSubscriptionsDailyStopLoss,m_DailyStopLossSubscriptions,m_DailyStopLossNoSubscriptions );
        } else if (nId == R.id.tv_buy_stop_trade_mode || nId == R.id.rl_panel_daily_mode) {
            expendRow(m_IsFreeTradingMode, m_IsSubscriptionsTradingMode,m_TradingModeSubscriptions,m_TradingModeNoSubscriptions );
        }else if(nId==R.id.tips_stoploss||nId==R.id.tips_stop_company_loss||
                nId == R.id.tips_stop_account_loss || nId == R.id.tips_stop_daily_loss ||
                nId == R.id.tips_stop_month_loss || nId == R.id.tips_stop_position_loss
                || nId == R.id.tips_stop_tailing_loss){

            // In trader mode, the trailing tip shows an image popup and the other tips open the
            // five-page live-mode pager. Outside trader mode, the three-page pager is used.
            if(m_isTradermode){
                if(v==m_IvTipsTailingStopLoss){
                    new Popup_TraderHelper_MoveStopLoss_Msg(this,new int[]{R.drawable.assistant_pic_duo,R.drawable.assistant_pic_kong}).show();
                }else {
                    showTipsLiveMode(v);
                }
            }else {
                showTips(v);
            }

        }
        else if(nId == R.id.tips_stop_position_profit){
            // The stop-profit tip has its own branch and always shows the image popup, in and out
            // of trader mode.
            new Popup_TraderHelper_MoveStopLoss_Msg(this,new int[]{R.drawable.zhengchangchufa,R.drawable.zhiyingshuzhi}).show();
        }
        else if (nId == R.id.iv_stop_position_loss) {
            // Expects the switch's tag to hold a Boolean. Only a true tag sends a setting, with
            // stopLoss "0", to the resolved account; a false tag sends nothing from here.
            boolean isOpen = (boolean) v.getTag();
            if (isOpen) {
                ConnectManager.AccountSettingParams params = new ConnectManager.AccountSettingParams();
                params.stopLoss = String.valueOf(0);
                getConnectManager().sendAccountSetting(getAccountReport(), params);
            }

        }else if (nId == R.id.tips_daily_trading_mode) {
            showDailyTradeModeTips();
        }
        else if(nId == R.id.configuration_ll_reset_account){
            accountReset();
        }
        else if (nId == R.id.rl_panel_trader_help) {
            // Opens a fixed help page in the main activity's web view.
            ForexApplication.getInstance2().getMainActivity().openWebViewUrl(("https://academy.broker.example/school/inappweb/20170509/4423.shtml"));
        }//自定義停損
        else if(nId==R.id.tv_configuration_money_unit_s_a){
            // 0, 1 and 2 select the A, HK and US rows. The same number picks the first menu entry
            // in chooseConditionUnit and is passed to changeStockScale.
            chooseConditionUnit(0, (TextView) v, m_et_configuration_money_s_a);
        }else if(nId==R.id.tv_configuration_money_unit_s_hk){
            chooseConditionUnit(1, (TextView) v, m_et_configuration_money_s_hk);
        }else if(nId==R.id.tv_configuration_money_unit_s_us){
            chooseConditionUnit(2, (TextView) v, m_et_configuration_money_s_us);
        }

    }

    /**
     * Shows a one-page pager with the trading mode title and the description text for the current
     * market.
     */
    private void showDailyTradeModeTips(){
        String[] title = new String[1];
        String[] context = new String[1];
        int descriptionId = getDailyTradeTipDescriptionId();
        title[0] = getString(R.string.daily_trade_mode);
        context [0] = getString(descriptionId);
        Dialog_With_ViewPager dialog = new Dialog_With_ViewPager(getActivity(), context,title);
        dialog.show();
    }

    /**
     * The menu always has two entries: the currency for the type first, then the lot unit. The
     * chosen position goes to changeStockScale, which returns the new field text. The arrow points
     * up while the menu is open and back down on dismiss. A type outside 0 to 2 leaves only the
     * lot unit, at position 0.
     */
    private void chooseConditionUnit(final int type, final TextView txt,final EditText et) {
        Drawable upDraw = BaseApplication.getInstance().getResources().getDrawable(R.drawable.order_arrow_up);
        txt.setCompoundDrawablesWithIntrinsicBounds(null, null, upDraw, null);
        final List<String> list = new ArrayList<String>();
        switch (type){
            case 0: list.add(getString(R.string.configuration_money_fc_sc));
                break;
            case 1:  list.add(getString(R.string.hkd));
                break;
            case 2:  list.add(getString(R.string.configuration_money_fx));
                break;
        }
        list.add(getString(R.string.stock_hand_unit));

        Popup_Menu popup_menu=new Popup_Menu(getActivity());
        popup_menu.setMenus(list);
        popup_menu.setMenuListener(new Popup_Menu.MenuListener(){
            @Override
            public void onMenuItemSelected(int position) {

                // The label and field change only after changeStockScale returns, and the field
                // gets the editor's returned text for that type and position.
                String fx_quantity_unit= m_tradingSetting.changeStockScale(type, position);
                txt.setText(list.get(position));
                et.setText(fx_quantity_unit);

            }

        });

        popup_menu.setOnDismissListener(new PopupDialog.DismissListener() {
            @Override
            public void onDismiss() {
                Drawable downDraw =
                        BaseApplication.getInstance().getResources().getDrawable(R.drawable.order_arrow_down);
                txt.setCompoundDrawablesWithIntrinsicBounds(null, null, downDraw, null);
            }
        });
        popup_menu.show();
    }

    /**
     * Pager for non-trader mode, with pages in the order daily, position, trailing. Example: the
     * position tip opens page 1, while the company, account, month and general tips keep page 0.
     */
    private void showTips(View v) {
        Dialog_With_ViewPager dialog;
        String[] stoplossTitle = { getString(R.string.configuration_title_dailyStopLoss),
                getString(R.string.configuration_title_stopLoss),
                getString(R.string.configuration_title_trailingStop) };
        String[] stoplossMsg = {getString(R.string.traderhelp_dailystoploss),
                getString(R.string.traderhelp_positionstoploss),
                getString(R.string.traderhelp_trailingstop), };
        dialog = new Dialog_With_ViewPager(getActivity(), stoplossMsg, stoplossTitle);
        dialog.show();
        int index = 0;
        if (v == m_IvTipsDailyStopLoss){
            index = 0;
        }
        else if (v == m_IvTipsPositionStopLoss){
            index = 1;
        }
        else if (v == m_IvTipsTailingStopLoss){
            index = 2;
        }
        dialog.setCurrentIndex(index);
    }

    /**
     * Pager for trader mode. Its first page is the account stop-loss text with the company
     * stop-loss field's current text filled into its format string, so it shows the value on
     * screen when the tip opens.
     */
    private void showTipsLiveMode(View v) {
        Dialog_With_ViewPager dialog;
        String accountterminationMsg=String.format(getString(R.string.traderhelp_accounttermination).toString(),m_et_stop_company_loss.getText().toString());
        String[] stoplossTitle = { getString(R.string.configuration_title_accountStopLoss),
                getString(R.string.configuration_title_dailyStopLoss),
                getString(R.string.configuration_title_stopLoss),
                getString(R.string.sys_order_type_riskcontrol_stopprofit),
                getString(R.string.configuration_title_trailingStop) };
        String[] stoplossMsg = {
                accountterminationMsg,
                getString(R.string.traderhelp_dailystoploss),
                getString(R.string.traderhelp_positionstoploss),
                getString(R.string.traderhelp_positionstopprofit),
                getString(R.string.traderhelp_trailingstop), };
        dialog = new Dialog_With_ViewPager(getActivity(), stoplossMsg, stoplossTitle);
        dialog.show();
        // The company and general stop-loss tips, and unmatched views such as the account and
        // month tips, open page 0; the daily tip opens page 1 and the position tip page 2.
        int index = 0;
        if (v == m_Ivtips_stop_company_loss){
            index = 0;
        }
        else if (v == m_IvTipsDailyStopLoss){
            index = 1;
        }
        else if (v == m_IvTipsPositionStopLoss){
            index = 2;
        }
        else if (v == m_IvTipsTailingStopLoss){
            index = 3;
        }
        else if(v == m_Ivtips_stoploss) {
            index = 0;
        }
        dialog.setCurrentIndex(index);
    }

    /**
     * Works like an accordion. With all panels closed, tapping a subscribed row opens its
     * subscribed panel, and tapping it again closes everything. Tapping another row while one is
     * open only closes, so a second tap is needed to open it. Free rows and US/HK mode never
     * expand.
     */
    private void expendRow(boolean isFree, boolean isSubscriptions, View subscriptions, View noSubscriptions) {
        if(isFree || m_isUSHK) {
            return;
        }

        if (subscriptions.getVisibility() == View.GONE && noSubscriptions.getVisibility() == View.GONE) {
            inVisibleAllDescription();
            if (isSubscriptions) {
                subscriptions.setVisibility(View.VISIBLE);
            } else {
                noSubscriptions.setVisibility(View.VISIBLE);
            }
        } else {
            inVisibleAllDescription();
        }
    }

    /**
     * Closes both description panels of all four rows.
     */
    private void inVisibleAllDescription() {
        m_StopLossNoSubscriptions.setVisibility(View.GONE);
        m_DailyStopLossNoSubscriptions.setVisibility(View.GONE);
        m_TrailingStopNoSubscriptions.setVisibility(View.GONE);
        m_TradingModeNoSubscriptions.setVisibility(View.GONE);
        m_StopLossSubscriptions.setVisibility(View.GONE);
        m_DailyStopLossSubscriptions.setVisibility(View.GONE);
        m_TrailingStopSubscriptions.setVisibility(View.GONE);
        m_TradingModeSubscriptions.setVisibility(View.GONE);
    }

    /**
     * Reads the app market afresh. SC and FC share the same description text; every other market
     * uses the FX one.
     */
    private int getDailyTradeTipDescriptionId() {
        Market market = AppSettings.Market.getAppMarket();
        int descriptionResId;
        if (market == Market.SC) {
            descriptionResId = R.string.daily_trade_mode_tip_desc_sc;
        } else if (market == Market.FC) {
            descriptionResId = R.string.daily_trade_mode_tip_desc_sc;
        } else {
            descriptionResId = R.string.daily_trade_mode_tip_desc_fx;
        }
        return descriptionResId;
    }

    ////////////////////////////////
    // Coins
    ////////////////////////////////
    private void customQuikModeView() {
        // Both quantity units show the market's position unit, even when a row is hidden below.
        m_TvQuikModeQuantityUnit0.setText(unit);
        m_TvQuikModeQuantityUnit1.setText(unit);
        switch (mMarket) {
            case FX:
                m_VPanelQuikModeMoney.setVisibility(View.GONE);
                m_VPanelQuikModeQuantity0.setVisibility(View.VISIBLE);
                m_TvQuikModeQuantityUnit0.setVisibility(View.INVISIBLE);
                m_TvQuickModeQuantityTitle0.setText(R.string.configuration_title_fx_quantity);
                m_VPanelQuikModeQuantity1.setVisibility(View.GONE);
                break;
            case FC:
                m_VPanelQuikModeQuantity0.setVisibility(View.VISIBLE);
                m_TvQuickModeQuantityTitle0.setText(R.string.configuration_title_fc_quantity);
                m_VPanelQuikModeQuantity1.setVisibility(View.VISIBLE);
                m_TvQuickModeQuantityTitle1.setText(R.string.configuration_title_fc_quantity2);
                m_VPanelQuikModeMoney.setVisibility(View.GONE);
                break;
            case FT:
                m_VPanelQuikModeQuantity0.setVisibility(View.VISIBLE);
                m_TvQuickModeQuantityTitle0.setText(R.string.configuration_title_ft_quantity);
                m_VPanelQuikModeQuantity1.setVisibility(View.GONE);
                m_VPanelQuikModeMoney.setVisibility(View.GONE);
                break;

            case SC:
                m_VPanelQuikModeQuantity0.setVisibility(View.GONE);
                m_VPanelQuikModeQuantity1.setVisibility(View.GONE);
                if(m_isTradermode){
                    m_rl_configureation_money_s_a.setVisibility(View.VISIBLE);
                    m_rl_configureation_money_s_hk.setVisibility(View.VISIBLE);
                    m_rl_configureation_money_s_us.setVisibility(View.VISIBLE);
                    m_VPanelQuikModeMoney.setVisibility(View.GONE);
                }else {
                    m_VPanelQuikModeMoney.setVisibility(View.VISIBLE);
                    m_TvQuickModeMoneyTitle.setText(m_isUSHK ? R.string.me_account_usd : R.string.me_account_cny);
                }
                break;
            default:
                break;

        }
        // The money-row unit is set for every market, even where that row is hidden.
        m_TvQuikModeMoneyUnit.setText(money);
    }

    /**
     * Every stop-loss amount field shows the same money label chosen in initData.
     */
    private void customStopLossView() {
        m_TvPositionStopLossUnit.setText(money);
        m_TvPositionStopProfitUnit.setText(money);
        m_TvDailyStopLossUnit.setText(money);
        m_TvMonthStopLossUnit.setText(money);
        m_TvAccountStopLossUnit.setText(money);
    }

    /**
     * A null set of parameters sends nothing; otherwise the use-coin request goes through the
     * connection resolved by getConnectManager.
     */
    private void useCoinSetting(ConnectManager.CoinUseParams params) {
        if (params != null) {
            getConnectManager().sendUseCoin(params);
        }
    }

    /**
     * Returns the cached currency if there is one; otherwise it reads the default account's
     * currency and caches it. Example: with no account, or with an empty currency, it returns
     * "USD" and keeps nothing usable in the cache, so the next call asks the account again.
     */
    private String getCurrency() {
        if (!TextUtils.isEmpty(m_currency)) {
            return m_currency;
        }
        String currency = null;

        Account account = DataManager.getInstance().getOrderManager()
                .getDefaultAccount();
        if (account != null) {
            currency = account.getCurrency();
            m_currency = currency;
        }

        if (TextUtils.isEmpty(currency)) {
            currency = "USD";
        }

        return currency;
    }

    /**
     * Fills mMarket, unit and money, which the quick-mode and stop-loss setup need, so it runs
     * before initView.
     */
    private void initData() {
        mMarket =  ForexApplication.getInstance2().getConnectManager().getActiveQuoteKey().getMarket();
        unit = mMarket.getMarketUnit().getOrder()
                .getPositionUnit();

        int txModeRes = 0;
        switch (mMarket) {
            case FX:
                txModeRes = R.string.configuration_money_fx;
                break;
            case FC:
                txModeRes = R.string.configuration_money_fc_sc;
                break;
            case FT:
                txModeRes = R.string.configuration_money_ft;
                break;
            case SC:
                // In trader mode, the SC label follows the account currency: USD uses the FX
                // label, HKD the HK label, and any other currency the A-share label. Outside
                // trader mode, US/HK picks the FX label and the rest the A-share one.
                if (m_isTradermode) {
                    String curreny = getCurrency();
                    if (curreny.equals("USD")) {
                        txModeRes = R.string.configuration_money_fx;
                    } else if (curreny.equals("HKD")) {
                        txModeRes = R.string.configuration_money_hk;
                    } else {
                        txModeRes = R.string.configuration_money_fc_sc;
                    }
                } else {
                    txModeRes = m_isUSHK ? R.string.configuration_money_fx
                            : R.string.configuration_money_fc_sc;
                }
            default:
                break;
        }
        money = ForexApplication.getInstance2().getString(txModeRes);
    }

    /**
     * Does not open the popup itself. It asks for RESETACCOUNT coin status with the current market
     * code as the extra, and onEvent(CoinStatusEvent) later opens Popup_ResetAccount for the
     * market found from that extra.
     */
    private void showResetAccountPopup() {
        String orderid = ForexApplication.getInstance2().getDataManager().getQuoteManager()
                .getCurrentMarketCode();
        ForexApplication.getInstance2().getSocialManager().getTransactionManager().fetchCoinStatus(CoinManager.CoinAction.RESETACCOUNT, orderid);
    }

    /**
     * Starts from the failure title and swaps in the trading-mode title only on success. One OK
     * button is shown, and 3 is passed on to showMessage as given.
     */
    private void showTradingModeAlert(boolean success, String message) {
        String title = BaseApplication.getInstance().getResources()
                .getString(R.string.configuration_alert_title_tradingmode_failed);
        if (success) {
            title = BaseApplication.getInstance().getResources()
                    .getString(R.string.configuration_title_tradingMode);
        }
        ArrayList<BaseActivity.DialogButton> buttons = new ArrayList<BaseActivity.DialogButton>();
        buttons.add(new BaseActivity.DialogButton(BaseApplication.getInstance().getResources()
                .getString(R.string.configuration_alert_btn_ok), "0", null));
        ForexApplication.getInstance2().getMainActivity().showMessage(title, message, buttons, 3);
    }

    // //////////////
    // Override Methods
    // ///////////////
    @Override
    public void onResume() {
        // Registration here is paired with removal in onPause, so events reach the fragment only
        // while it is resumed. m_tradingSetting must already exist, which holds because
        // onCreateView runs before onResume.
        ForexApplication.getInstance2().getConnectManager().getEventBus().register(this);
        ForexApplication.getInstance2().getSocialManager().getTransactionManager().getEventBus().register(this);
        DataManager.getInstance().getOrderManager().getEventBus().register(this);
        // Outside US/HK mode, every resume fetches coin status again with TRADING_ASSISTANT, the
        // only action that can send the automatic use-coin requests in updateCoinStatus.
        if (!m_isUSHK) {
            ForexApplication.getInstance2().getSocialManager().getTransactionManager()
                    .fetchCoinStatus(CoinManager.CoinAction.TRADING_ASSISTANT, mMarket.name());
        }
        m_tradingSetting.register();
        super.onResume();
    }

    @Override
    public void onPause() {
        // Removes exactly the registrations made in onResume, including the editor's.
        ForexApplication.getInstance2().getConnectManager().getEventBus().unregister(this);
        ForexApplication.getInstance2().getSocialManager().getTransactionManager().getEventBus().unregister(this);
        DataManager.getInstance().getOrderManager().getEventBus().unregister(this);
        m_tradingSetting.unregister();
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A coin popup still open when the view is destroyed is dismissed, so it does not outlive
        // the screen that opened it.
        if (m_Popup_Configuration_Coins != null
                && m_Popup_Configuration_Coins.isShowing()) {
            m_Popup_Configuration_Coins.dismiss();
        }
    }

    @Override
    public void loginOK() {

    }

    ////////////////
    // EventBus
    ////////////////
    public void onEvent(ConnectManager.AccountStatusEvent event) {

        // Handles errors only: a non-empty error code shows a toast. Code "A006" is replaced by a
        // local message; other codes show the server's errorText, and if that is empty nothing
        // appears.
        if (!TextUtils.isEmpty(event.error)) {

            String errorText = event.errorText;

            if ("A006".equals(event.error)) {
                errorText = getString(R.string.trade_helper_error_a006);
            }

            if (!TextUtils.isEmpty(errorText)) {
                PromptToast.showResultMessage(errorText, false);
            }
        }
    }

    // 账户重置交易回调
    public void onEvent(final TradeCenter.AccountResetEvent pEvent) {
        // Ignored when the fragment is detached or in US/HK mode. The work is posted to the UI
        // thread because it shows toasts and dialogs.
        final Activity activity = getActivity();
        if (activity != null) {
            if (!m_isUSHK) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (pEvent.success) {
                            PromptToast.showToast(R.string.me_setting_account_reset_success, Toast.LENGTH_SHORT);

                        } else {
                            // The message is chosen in this order: the default reset error,
                            // replaced by the event's msg when that is non-empty, then passed with
                            // the error code to LocalizedStrings.getErrorMessage, which has the
                            // last say.
                            String errorMessage = BaseApplication.getInstance().getResources()
                                    .getString(R.string.me_setting_account_reset_err);
                            if(!TextUtils.isEmpty(pEvent.msg)){
                                errorMessage = pEvent.msg;
                            }
                            errorMessage = LocalizedStrings.getErrorMessage(pEvent.err,errorMessage);
                            BaseApplication.getInstance().getCurrentActivity().showMessage2(null, errorMessage);
                        }
                        // The transition is hidden after both outcomes, but only when the event is
                        // handled; a detached or US/HK fragment leaves it as it is.
                        ForexApplication.getInstance2().getNetworkManager().hideTransition();
                    }
                });
            }
        }
    }

    // 账户重置交易币种回调
    public void onEvent(CoinManager.AccountResetEvent event) {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            if (!m_isUSHK) {
                // Success with a reset payload asks the order manager to reset, using the
                // payload's coin id and the market of the event's account; anything else shows a
                // failure toast.
                if (event.status == SocialManager.ResultState.SUCCESS && event.reset != null) {
                    ForexApplication.getInstance2().getDataManager().getOrderManager().resetAccount(event.reset.coin_id, DataManager.getInstance().getQuoteManager().getMarket(event.accountId));
                } else {
                    Toast.makeText(activity, R.string.payment_transaction_failed, Toast.LENGTH_SHORT).show();
                }
            }
        }
        // Runs whatever the branch, even when the fragment is detached or in US/HK mode.
        ForexApplication.getInstance2().getNetworkManager().hideTransition();
    }

    // 币种查询回调
    public void onEvent(CoinManager.CoinStatusEvent event) {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            if (!m_isUSHK) {
                // Only successful RESETACCOUNT replies are handled here; updating the rows is left
                // to onEventMainThread, which receives the same event.
                if (event.status == SocialManager.ResultState.SUCCESS && event.action == CoinManager.CoinAction.RESETACCOUNT) {
                    Popup_ResetAccount popup_ResetAccount = new Popup_ResetAccount(activity);
                    SocialUser user = ForexApplication.getInstance2().getSocialManager().getSocialUserManager().currentUser;
                    if (user != null && user.walletData != null) {
                        // The current user's wallet balance is set to the coin count just
                        // returned, before the popup shows.
                        user.walletData.coin = event.coinStatus.coins;
                    }
                    popup_ResetAccount.show(event.coinStatus, DataManager.getInstance().getQuoteManager().getMarket(event.extra));
                }
            }
        }
    }
    
    public void onEventMainThread(CoinManager.CoinStatusEvent event) {
        // Handles every successful status that carries data, whatever its action, so reset-account
        // replies also refresh the rows. The action is passed on so that only TRADING_ASSISTANT
        // replies trigger the automatic use-coin requests.
        if (event.status == SocialManager.ResultState.SUCCESS && !m_isUSHK) {
            if (event.coinStatus != null) {
                updateCoinStatus(event.coinStatus,event.action);
            }
        }
    }

    /**
     * After a use-coin reply, the status is fetched again with TRADING_ASSISTANT_UPDATE rather
     * than TRADING_ASSISTANT. The refresh therefore redraws the rows without sending the automatic
     * use-coin requests again.
     */
    public void onEventMainThread(ConnectManager.UseCoinEvent event) {
        if (getActivity() != null) {
            if (!m_isUSHK) {
                String accountId = ForexApplication.getInstance2().getDataManager()
                        .getQuoteManager().getCurrentMarketCode();
                ForexApplication.getInstance2().getSocialManager().getTransactionManager()
                        .fetchCoinStatus(CoinManager.CoinAction.TRADING_ASSISTANT_UPDATE, accountId);
            }
        }
    }

    /**
     * Feature numbers are 0 position stop loss, 1 trailing stop, 2 daily stop loss and 3 trading
     * mode, the same numbers sent as params.feature; other numbers are ignored. The local flags
     * mean the feature is offered and drive row visibility; the m_IsFree fields mean it costs zero
     * coins.
     */
    private void updateCoinStatus(CoinStatus data, CoinManager.CoinAction action) {
        boolean isFreeStopPositionLoss = false;
        boolean isFreeDailyStopLoss  = false;
        boolean isFreeTrailingStop = false;
        boolean isFreeTradingMode = false;

        if (data.fees != null) {
            for (CoinStatus.CoinStatusFees obj : data.fees) {
                // coinStatus is a format string, filled with each fee's coin count to label the
                // row's coin button.
                String coinStatus = BaseApplication.getInstance().getResources()
                        .getString(R.string.configuration_coin);

                switch (obj.feature) {
                case 0:
                    isFreeStopPositionLoss = true;
                    // Example: a fee for feature 0 with 0 coins shows the row and marks it free.
                    // With 5 coins it shows the row, labels the button with 5 coins and leaves the
                    // free flag as it was.
                    if(obj.coins == 0)
                        m_IsFreeStopPositionLoss = true;
                   // 初始化停损币种值
                    String stopLoss = String.format(coinStatus, obj.coins);
                    m_TvStopPositionLossCoin.setText(stopLoss);
                    //设置币种确认信息

                    setCoinStatusFeesUI(obj, data.coins, m_PanelDescriptionPositionLoss,
                            R.string.traderhelp_positionstoploss, R.string.configuration_title_stopLoss);

                    break;
                case 1:
                    isFreeTrailingStop = true;
                    if(obj.coins == 0)
                        m_IsFreeTrailingStop = true;
                    // 初始化停损币种值
                    String tailingStopLoss = String.format(coinStatus, obj.coins);
                    m_TvStopTailingLossCoin.setText(tailingStopLoss);
                    //设置币种确认信息
                    setCoinStatusFeesUI(obj, data.coins, m_PanelDescriptionTailingLoss,
                            R.string.traderhelp_trailingstop, R.string.configuration_title_trailingStop);
                    break;
                case 2:
                    isFreeDailyStopLoss = true;
                    if(obj.coins == 0)
                        m_IsFreeDailyStopLoss = true;
                    // 初始化停损币种值
                    String dailyStopLoss = String.format(coinStatus, obj.coins);
                    m_TvStopDailyLossCoin.setText(dailyStopLoss);
                    //设置币种确认信息
                    setCoinStatusFeesUI(obj, data.coins, m_PanelDescriptionDailyLoss,
                            R.string.traderhelp_dailystoploss, R.string.configuration_title_dailyStopLoss);

                    break;
                case 3:
                    isFreeTradingMode = true;
                    if(obj.coins == 0)
                        m_IsFreeTradingMode = true;
                    String dailyTrading = String.format(BaseApplication.getInstance()
                            .getResources()
                            .getString(R.string.configuration_coin), obj.coins);

                    m_TvDailyModeCoin.setText(dailyTrading);
                    //设置币种确认信息
                    int tipDesResId = getDailyTradeTipDescriptionId();
                    setCoinStatusFeesUI(obj, data.coins, m_PanelDescriptionDaylyMode, tipDesResId,
                            R.string.configuration_title_tradingMode);
                    break;
                }
            }
        }

        // Features missing from fees have their rows and dividers hidden. getView() may be null
        // here, and then visibility is left unchanged.
        checkSupportService(getView(), isFreeStopPositionLoss, isFreeTrailingStop, isFreeDailyStopLoss, isFreeTradingMode);

        if (data != null) {
            // Each listed subscription marks its feature as subscribed and fills that row's period
            // text and auto-renew switch.
            for (CoinStatus.CoinStatusSubscriptions obj : data.subscriptions) {
                switch (obj.feature) {
                case 0:
                    m_IsSubscriptionsPositionStopLoss = true;
                    setCoinStatusSubscriptionsUI(obj, m_tvPositionStopLossPeriods, m_PanelStopLossCoins);

                    break;
                case 1:
                    m_IsSubscriptionsTrailingStop = true;
                    setCoinStatusSubscriptionsUI(obj, m_tvTrailingStopPeriods, m_PanelTrailingStopCoins);
                    break;
                case 2:
                    m_IsSubscriptionsDailyStopLoss = true;
                    setCoinStatusSubscriptionsUI(obj, m_tvDailyStopLossPeriods, m_PanelDailyStopLossCoins);
                    break;
                case 3:
                    m_IsSubscriptionsTradingMode = true;
                    setCoinStatusSubscriptionsUI(obj, m_tvTradingModePeriods, m_PanelTradingModeCoins);
                    break;
                }
            }
            // Row states are applied only once both the free and the subscribed flags are known.
            configurationActionVisible();
            if(action != null) {
                // On the first status after resume, each free feature without a subscription gets
                // a one-unit use-coin request with auto-extend on. Example: a daily stop loss that
                // is free and not subscribed sends feature 2 and also sets the daily stop loss
                // through updateDailyStop.
                if (action == CoinManager.CoinAction.TRADING_ASSISTANT) {
                    if ((m_IsFreeStopPositionLoss && !m_IsSubscriptionsPositionStopLoss) || m_isUSHK) {
                        ConnectManager.CoinUseParams params = new ConnectManager.CoinUseParams();
                        params.autoExpand = 1;
                        params.quantity = 1;
                        params.feature = 0;
                        getConnectManager().sendUseCoin(params);
                    }

                    if ((m_IsFreeTrailingStop && !m_IsSubscriptionsTrailingStop) || m_isUSHK) {
                        ConnectManager.CoinUseParams params = new ConnectManager.CoinUseParams();
                        params.autoExpand = 1;
                        params.quantity = 1;
                        params.feature = 1;
                        getConnectManager().sendUseCoin(params);
                    }

                    if ((m_IsFreeDailyStopLoss && !m_IsSubscriptionsDailyStopLoss) || m_isUSHK) {
                        ConnectManager.CoinUseParams params = new ConnectManager.CoinUseParams();
                        params.autoExpand = 1;
                        params.quantity = 1;
                        params.feature = 2;
                        getConnectManager().sendUseCoin(params);
                        updateDailyStop();
                    }

                    if ((m_IsFreeTradingMode && !m_IsSubscriptionsTradingMode) || m_isUSHK) {
                        ConnectManager.CoinUseParams params = new ConnectManager.CoinUseParams();
                        params.autoExpand = 1;
                        params.quantity = 1;
                        params.feature = 3;
                        getConnectManager().sendUseCoin(params);
                    }
                }
            }
        }
    }

    /**
     * Sends a fixed daily stop loss of 500, as the string "500", to the resolved account. Any
     * exception from building or sending the request is dropped.
     */
    private void updateDailyStop(){
        try{
            double dValue = 500;
            String value = new Long((long)dValue).toString();
            ConnectManager.AccountSettingParams params = new ConnectManager.AccountSettingParams();
            params.dailyStopLoss = value;
            getConnectManager().sendAccountSetting(getAccountReport(), params);
        } catch (Exception e){

        }
    }

    /**
     * Fills one feature's description panel from its fee and the balance value. Example: 5 coins
     * for 30 days gives a rate text built from both formats and joined by "/". The same balance
     * text goes into both the subscribed and the not-subscribed panels.
     */
    private void setCoinStatusFeesUI(final CoinStatus.CoinStatusFees obj, final int value, final View descriptionView,
                                     int description, final int titleResId) {
        TextView info = (TextView) descriptionView.findViewById(R.id.configuration_tv_no_subscriptions_description);
        String des = BaseApplication.getInstance().getResources().getString(description);
        info.setText(des);
        String coins = String.format(BaseApplication.getInstance().getResources()
                .getString( R.string.configuration_coin), obj.coins)
                + "/" + String.format(BaseApplication.getInstance().getResources()
                .getString(R.string.configuration_day), obj.days);
        TextView coinsRate = (TextView) descriptionView
                .findViewById(R.id.configuration_tv_no_subscriptions_coins_rate);
        coinsRate.setText(coins);
        final String availableCoins = String.format(BaseApplication.getInstance()
                .getResources()
                .getString(R.string.configuration_available_coin), value);
        TextView coinsAvalabilable = (TextView) descriptionView.findViewById(R.id.configuration_tv_no_subscriptions_coins_available);
        coinsAvalabilable.setText(availableCoins);

        TextView coinsAvalabilableSubs=(TextView) descriptionView.findViewById(R.id.configuration_tv_subscriptions_coins_available);
        coinsAvalabilableSubs.setText(availableCoins);

        final String autoExtend = String.format(BaseApplication.getInstance().getResources()
                .getString(R.string.configuration_auto_extend_description), obj.days);
        TextView autoExtendDescription=(TextView)descriptionView.findViewById(R.id.configuration_tv_subscriptions_coins_auto_extend_description);
        autoExtendDescription.setText(autoExtend);

        // Copied into finals so the click listener uses this status's fee; a later status binds a
        // new listener with new values.
        final int feature = obj.feature;
        final int days = obj.days;
        final int coinCount = obj.coins;

        View panel = descriptionView.findViewById(R.id.configuration_panel_no_subscriptions_coins);
        panel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String coinPeriods = BaseApplication.getInstance().getResources()
                        .getString(R.string.configuration_coin_periods);
                String coinsDes = String.format(BaseApplication.getInstance()
                        .getResources()
                        .getString(R.string.configuration_coin_lower_case), coinCount);
                String configDes = BaseApplication.getInstance().getResources()
                        .getString(titleResId);
                // The confirm text is built from the coin-count text, the feature title and the
                // days. Both inserted parts are then found with indexOf and made bold.
                String des = String.format(coinPeriods, coinsDes, configDes, days);
                // 加粗
                int coinsDesFrom = des.indexOf(coinsDes);
                int configDesFrom = des.indexOf(configDes);
                SpannableString spannableString = new SpannableString(des);
                StyleSpan styleSpan = new StyleSpan(android.graphics.Typeface.BOLD);
                spannableString.setSpan(styleSpan, coinsDesFrom,
                        coinsDesFrom + coinsDes.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                StyleSpan styleSpan2 = new StyleSpan(android.graphics.Typeface.BOLD);
                spannableString.setSpan(styleSpan2, configDesFrom,
                        configDesFrom + configDes.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                // The popup is kept in a field so onDestroyView can dismiss it; its callback sends
                // the chosen parameters through useCoinSetting.
                m_Popup_Configuration_Coins = new Popup_Configuration_Coins(v.getContext(),
                        m_Callback);
                m_Popup_Configuration_Coins.show(feature, spannableString,
                        autoExtend);
            }
        });
        View buy = descriptionView.findViewById(R.id.configuration_tv_no_subscriptions_coins_more);
        // Example: a balance of 3 and a price of 5 show the buy link and disable the panel. A
        // balance of 5 and a price of 5 hide the link and enable the panel, since only a balance
        // below the price blocks it.
        if(value < obj.coins){
            buy.setVisibility(View.VISIBLE);
            panel.setEnabled(false);
        }else{
            buy.setVisibility(View.GONE);
            panel.setEnabled(true);
        }
        buy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The buy link opens a page whose address comes from string resources.
                String url = v.getContext().getResources().getString(R.string.fuel_popup_learn_more_url);
                ForexApplication.getInstance2().getMainActivity().openWebViewUrl(url);
            }
        });
    }

    /**
     * The start and end dates are read with a pattern whose 'Z' is a literal, and they are parsed
     * in UTC. They are then shown with the localized start and end
     * formats.
     */
    private void setCoinStatusSubscriptionsUI(CoinStatus.CoinStatusSubscriptions obj,TextView textView,View descriptionView) {
        // Locale.US keeps parsing of the fixed server pattern independent of the device language.
        SimpleDateFormat sdfZero = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'",
                Locale.US);
        sdfZero.setTimeZone(TimeZone.getTimeZone("UTC"));
        // The display formats use the language from the Locale_language resource, not the device
        // locale.
        Locale langLocale = new Locale(BaseApplication.getInstance().getResources()
                .getString(R.string.Locale_language));
        SimpleDateFormat sdfStart = new SimpleDateFormat(
                getString(R.string.me_configuration_start_format), langLocale);
        SimpleDateFormat sdfEnd = new SimpleDateFormat(
                getString(R.string.me_configuration_end_format), langLocale);
        String autoExtend = BaseApplication.getInstance().getResources()
                .getString(R.string.configuration_auto_extend);
        String dateStr = null;
        final int feature = obj.feature;

        TextView autoRenew =(TextView) descriptionView.findViewById(R.id.configuration_tv_subscriptions_coins_auto_extend);
        TextView startDate =(TextView) descriptionView.findViewById(R.id.configuration_tv_subscriptions_coins_date);

        // Any parse failure is printed and the rest of the try block is skipped, leaving the date,
        // renew and period texts as they were; the auto-renew switch below is still bound.
        try {
            String dateStart = sdfStart.format(sdfZero.parse(obj.date_start));
            Date dateZeroEnd = sdfZero.parse(obj.date_end);
            String dateEnd = sdfEnd.format(dateZeroEnd);

            if (dateStart != null && dateEnd != null) {
                dateStr = String.format("%s - %s", dateStart, dateEnd);
            }

            if (dateStr != null) {
                startDate.setText(dateStr);
            }

            if (dateEnd != null && dateZeroEnd != null) {
                autoRenew.setText(String.format(autoExtend, dateEnd));

                // Server time comes from the connect manager as text in yyyyMMdd-HHmmss and is
                // read in the server's time zone.
                DateFormat format = new SimpleDateFormat("yyyyMMdd-HHmmss");
                TimeZone timeZone = TimeZone.getTimeZone(ForexApplication.getInstance2().getConnectManager()
                        .getTimeZoneId());
                format.setTimeZone(timeZone);
                Date serverTime = format.parse(ForexApplication.getInstance2().getConnectManager().getServerTime());
                // Counts the whole days left, truncated by integer division. Example: an end 2.5
                // days after server time gives 2; an end that has already passed gives zero or a
                // negative count.
                long periods = (dateZeroEnd.getTime() - serverTime.getTime()) / (1000 * 3600 * 24);
                // auto_renew 0 shows the day count; any other value shows the fixed auto-extend
                // text.
                String renewPeriods = obj.auto_renew == 0?String.format(BaseApplication.getInstance()
                        .getResources()
                        .getString(R.string.configuration_auto_extend_periods_day), periods):
                        BaseApplication.getInstance().getResources()
                        .getString(R.string.configuration_auto_extend_periods);

                setIcon(textView, m_nIconPeriodsRes, renewPeriods);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // 更新auto renew
        final ImageView isOpen = (ImageView) descriptionView
                .findViewById(R.id.configuration_img_subscriptions_coins_auto_extend);
        // Only auto_renew 1 counts as on: the switch shows open and the renew-date line appears.
        isOpen.setImageResource(obj.auto_renew == 1 ? R.drawable.check_box_open
                : R.drawable.check_box_close);
        autoRenew.setVisibility(obj.auto_renew == 1 ? View.VISIBLE : View.GONE);
        // The tag holds the current state as an Integer, 1 or 0, and the listener reads it on each
        // click.
        isOpen.setTag(obj.auto_renew);

        isOpen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ImageView close = (ImageView) v;
                // Example: a tag of 1 shows the closed icon, sends autoExpand 0 and stores 0; the
                // next click sends 1. The icon and tag change at once, before any reply arrives.
                boolean isClose = (int) close.getTag() == 1 ? true : false;
                close.setImageResource(isClose ? R.drawable.check_box_close
                        : R.drawable.check_box_open);
                openAutoRenew(feature, isClose ? 0 : 1);
                close.setTag(isClose ? 0 : 1);
            }
        });
    }

    /**
     * Puts the icon before the text: two spaces are added and the first is replaced by an image
     * span. Example: a text size of 36 px and a 48 by 24 drawable give bounds of 36 by 18, so the
     * width matches the text size and the height keeps the ratio.
     */
    private void setIcon(TextView periods, int resId, String text) {
        String text1 = "  " + text;
        SpannableString s = new SpannableString(text1);
        Drawable drawable = BaseApplication.getInstance().getResources().getDrawable(resId);
        int imgHeight = (int)periods.getTextSize();
        drawable.setBounds(0, 0, imgHeight, drawable.getIntrinsicHeight() * imgHeight / drawable.getIntrinsicWidth());
        s.setSpan(new ImageSpan(drawable, ImageSpan.ALIGN_BASELINE), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        periods.setText(s);
    }
    /**
     * Builds a one-unit use-coin request that carries the new auto-extend flag.
     */
    private void openAutoRenew(int feature, int autoExpand) {
        ConnectManager.CoinUseParams params = new 	ConnectManager.CoinUseParams();
        params.feature = feature;
        params.quantity = 1;
        params.autoExpand = autoExpand;
        useCoinSetting(params);
    }

    /**
     * Same dialog as showTradingModeAlert, but with the title supplied by the caller.
     */
    private void showAlert(String title, String message) {
        ArrayList<BaseActivity.DialogButton> buttons = new ArrayList<BaseActivity.DialogButton>();
        buttons.add(new BaseActivity.DialogButton(BaseApplication.getInstance().getResources()
                .getString(R.string.configuration_alert_btn_ok), "0", null));
        ForexApplication
                .getInstance2()
                .getMainActivity()
                .showMessage(
                        title,
                        message,
                        buttons,
                        3);
    }

    /**
     * Returns the connection for this fragment's requests, resolved from the app market's quotes
     * and the US sub market in US/HK mode, or none otherwise. getAccountReport resolves the
     * account the same way, so settings go to the matching account.
     */
    public ConnectManager getConnectManager() {
        return DataManager.getInstance().getOrderManager().resolveConnection(MarketQuotes.getInstance(m_AppMarket.name()), m_isUSHK? SubMarket.US:SubMarket.None);
    }

    public Account getAccountReport() {
        return DataManager.getInstance().getOrderManager().resolveAccount(MarketQuotes.getInstance(m_AppMarket.name()), m_isUSHK? SubMarket.US:SubMarket.None);
    }

    public boolean isUSHK() {
        return m_isUSHK;
    }

}
