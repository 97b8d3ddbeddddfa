/*
 * Drives the coin-paid part of a trading configuration screen for four features numbered 0 to 3:
 * stop loss, trailing stop, daily stop loss and trading mode. customView looks up each feature's
 * row, price text, button and two detail panels, and wires their clicks. onResume registers on two
 * event buses and asks getSocialManager().h() for a status; a successful reply event reaches
 * update. update rewrites the per-feature free and subscribed flags that the click handlers read,
 * then redraws rows, prices, dates and buttons. Choices made in the subscribe popup and on the
 * auto-renew icons all end in useCoinSetting.
 */
package com.gallerex.fragments;

import com.gallerex.common.preference.PrefCache;
import com.gallerex.app.BaseApplication;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gallerex.common.e.d.a_2;
import com.gallerex.core.manager.connect.e_2;
import com.gallerex.core.manager.connect.e_2.r;
import com.gallerex.core.manager.data.social.CoinStatus;
import com.gallerex.core.manager.data.social.manager.c_2.c_3;
import com.gallerex.core.manager.data.social.manager.l;
import com.gallerex.forex.ForexApplication;
import com.gallerex.forex.R;
import com.gallerex.popup.Popup_Configuration_Coins;
import com.gallerex.popup.Popup_Configuration_Help_Coins;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Extends Fragment_Me_Configuration with the coin panels, overriding customView,
 * createTradingSetting and showHelp; the parent's input views feed createTradingSetting.
 */
public class Fragment_Me_Configuration_Coins extends Fragment_Me_Configuration {

	/**
	 * Per-feature periods text, showing either the days left or an auto-extend note, drawn by
	 * setCoinStatusSubscriptionsUI with a leading icon.
	 */
	private TextView m_tvStopLossPeriods;
	private TextView m_tvDailyStopLossPeriods;
	private TextView m_tvTrailingStopPeriods;
	private TextView m_tvTradingModePeriods;
	/**
	 * Price labels, filled by update with the configuration_coin string formatted with that
	 * feature's fee.coins.
	 */
	private TextView m_tvStopLossCoins;
	private TextView m_tvDailyStopLossCoins;
	private TextView m_tvTrailingStopCoins;
	private TextView m_tvTradingModeCoins;
	/**
	 * Buttons that open or close a feature's detail panel; update hides a button when its feature
	 * is free or already subscribed.
	 */
	private View m_BtnStopLossCoins;
	private View m_BtnDailyStopLossCoins;
	private View m_BtnTrailingStopCoins;
	private View m_BtnTradingModeCoins;
	/**
	 * Containers of each feature's detail layout. All four hold inner views with the same ids, so
	 * inner lookups must go through the panel and not through the root view.
	 */
	private View m_PanelStopLossCoins;
	private View m_PanelDailyStopLossCoins;
	private View m_PanelTrailingStopCoins;
	private View m_PanelTradingModeCoins;
	/**
	 * Whole rows. A click forwards to the matching button, and update hides a row when the status
	 * has no fee for its feature.
	 */
	private View m_TrailingStopRow;
	private View m_StopLossRow;
	private View m_DailyStopLossRow;
	private View m_TradingModeRow;
	/**
	 * Detail panels for a feature that has a subscription: dates, balance and the auto-renew icon.
	 */
	private View m_StopLossSubscriptions;
	private View m_DailyStopLossSubscriptions;
	private View m_TrailingStopSubscriptions;
	private View m_TradingModeSubscriptions;
	/**
	 * Detail panels for a feature without a subscription: description, rate, balance and the
	 * subscribe button.
	 */
	private View m_StopLossNoSubscriptions;
	private View m_DailyStopLossNoSubscriptions;
	private View m_TrailingStopNoSubscriptions;
	private View m_TradingModeNoSubscriptions;

	/**
	 * Links inside the no-subscription panels. setCoinStatusFeesUI shows one only when the balance
	 * is below the fee, and a click opens the learn-more page.
	 */
	private View m_StopLossNoSubscriptionsMore;
	private View m_DailyStopLossNoSubscriptionsMore;
	private View m_TrailingStopNoSubscriptionsMore;
	private View m_TradingModeNoSubscriptionsMore;

	private LinearLayout m_llStopLossSeparator;
	private LinearLayout m_llTradingModeSeparator;
	private LinearLayout m_llTradingModeDescription;

	private e_2 m_connectManager;

	/**
	 * Set by update when status.subscriptions has an entry for the feature; a button click reads
	 * it to choose which detail panel to open.
	 */
	private boolean m_IsSubscriptionsStopLoss = false;
	private boolean m_IsSubscriptionsTrailingStop = false;
	private boolean m_IsSubscriptionsDailyStopLoss = false;
	private boolean m_IsSubscriptionsTradingMode = false;

	/**
	 * Set by update when a fee for the feature costs 0 coins. A click on a free feature's button
	 * does nothing, and update keeps its panels hidden.
	 */
	private boolean m_IsFreeStopLoss = false;
	private boolean m_IsFreeTrailingStop = false;
	private boolean m_IsFreeDailyStopLoss = false;
	private boolean m_IsFreeTradingMode = false;

	/**
	 * Most recently created subscribe popup, kept so onDestroyView can dismiss it if it is still
	 * showing.
	 */
	private Popup_Configuration_Coins m_Popup_Configuration_Coins;
	/**
	 * One callback shared by every subscribe popup; each button result goes to useCoinSetting.
	 */
	private Popup_Configuration_Coins.Popup_Configuration_Coins_Callback m_Callback;

	/**
	 * Drawable that setIcon places in front of the periods text.
	 */
	private int m_nIconPeriodsRes = R.drawable.icon_date_tradingassistant_me;

	@Override
	protected void customView(View view) {
		// Assigned first, because a subscribe button's click handler reads this field when it
		// opens a popup.
		m_Callback = new Popup_Configuration_Coins.Popup_Configuration_Coins_Callback() {

			@Override
			public void didClickedButton(e_2.r setting) {
				useCoinSetting(setting);
			}

		};

		// One listener shared by all four more-links. It opens the learn-more page through the
		// network manager's showView, passing the page URL and title under the WebViewUrlTag and
		// WebViewTitleTag keys.
		final View.OnClickListener ocl = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Bundle args = new Bundle();
				args.putString("WebViewUrlTag",
						BaseApplication.getInstance().getResources().getString(R.string.fuel_popup_learn_more_url));
				args.putString("WebViewTitleTag",
						BaseApplication.getInstance().getResources().getString(R.string.wallet_coins_learn_more_title));
				BaseApplication.getInstance().getNetworkManager().showView(86011, args, false);
			}
		};

		// Panels are found first because the inner views below are searched inside each panel. The
		// four panels reuse the same inner ids, so a root-level findViewById would find only one
		// of them.
		m_PanelStopLossCoins = view.findViewById(R.id.configuration_coins_panel_stopLoss);
		m_PanelDailyStopLossCoins = view.findViewById(R.id.configuration_coins_panel_dailyStopLoss);
		m_PanelTrailingStopCoins = view.findViewById(R.id.configuration_coins_panel_trailingStop);
		m_PanelTradingModeCoins = view.findViewById(R.id.configuration_coins_panel_tradingMode);

		m_StopLossNoSubscriptionsMore = m_PanelStopLossCoins
				.findViewById(R.id.configuration_tv_no_subscriptions_coins_more);
		m_DailyStopLossNoSubscriptionsMore = m_PanelDailyStopLossCoins
				.findViewById(R.id.configuration_tv_no_subscriptions_coins_more);
		m_TrailingStopNoSubscriptionsMore = m_PanelTrailingStopCoins
				.findViewById(R.id.configuration_tv_no_subscriptions_coins_more);
		m_TradingModeNoSubscriptionsMore = m_PanelTradingModeCoins
				.findViewById(R.id.configuration_tv_no_subscriptions_coins_more);

		m_StopLossNoSubscriptionsMore.setOnClickListener(ocl);
		m_DailyStopLossNoSubscriptionsMore.setOnClickListener(ocl);
		m_TrailingStopNoSubscriptionsMore.setOnClickListener(ocl);
		m_TradingModeNoSubscriptionsMore.setOnClickListener(ocl);

		m_StopLossNoSubscriptions = m_PanelStopLossCoins
				.findViewById(R.id.configuration_panel_no_subscriptions);
		m_DailyStopLossNoSubscriptions = m_PanelDailyStopLossCoins
				.findViewById(R.id.configuration_panel_no_subscriptions);
		m_TrailingStopNoSubscriptions = m_PanelTrailingStopCoins
				.findViewById(R.id.configuration_panel_no_subscriptions);
		m_TradingModeNoSubscriptions = m_PanelTradingModeCoins
				.findViewById(R.id.configuration_panel_no_subscriptions);

		m_StopLossSubscriptions = m_PanelStopLossCoins
				.findViewById(R.id.configuration_panel_subscriptions);
		m_DailyStopLossSubscriptions = m_PanelDailyStopLossCoins
				.findViewById(R.id.configuration_panel_subscriptions);
		m_TrailingStopSubscriptions = m_PanelTrailingStopCoins
				.findViewById(R.id.configuration_panel_subscriptions);
		m_TradingModeSubscriptions = m_PanelTradingModeCoins
				.findViewById(R.id.configuration_panel_subscriptions);

		m_tvStopLossPeriods = (TextView) view.findViewById(R.id.configuration_tv_periods_stopLoss);
		m_tvDailyStopLossPeriods = (TextView) view.findViewById(R.id.configuration_tv_periods_dailyStopLoss);
		m_tvTrailingStopPeriods = (TextView) view.findViewById(R.id.configuration_tv_periods_trailingStop);
		m_tvTradingModePeriods = (TextView) view.findViewById(R.id.configuration_tv_periods_tradingMode);

		m_tvStopLossCoins = (TextView) view.findViewById(R.id.configuration_tv_stopLoss_coins);
		m_tvDailyStopLossCoins = (TextView) view.findViewById(R.id.configuration_tv_dailyStopLoss_coins);
		m_tvTrailingStopCoins = (TextView) view.findViewById(R.id.configuration_tv_trailingStop_coins);
		m_tvTradingModeCoins = (TextView) view.findViewById(R.id.configuration_tv_tradingMode_coins);

		m_BtnStopLossCoins = view.findViewById(R.id.configuration_panel_stopLoss_coins);
		m_BtnDailyStopLossCoins = view.findViewById(R.id.configuration_panel_dailyStopLoss_coins);
		m_BtnTrailingStopCoins = view.findViewById(R.id.configuration_panel_trailingStop_coins);
		m_BtnTradingModeCoins = view.findViewById(R.id.configuration_panel_tradingMode_coins);

		// Accordion toggle for stop loss, skipped when the feature is free. If both of its panels
		// are closed, it opens the one that matches m_IsSubscriptionsStopLoss and closes all seven
		// others. If either panel is open, it closes all eight. Either way, at most one detail
		// panel stays open across the four features.
		m_BtnStopLossCoins.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (m_IsFreeStopLoss == false) {
					if (m_StopLossSubscriptions.getVisibility() == View.GONE
							&& m_StopLossNoSubscriptions.getVisibility() == View.GONE) {
						if (m_IsSubscriptionsStopLoss) {
							m_StopLossNoSubscriptions.setVisibility(View.GONE);
							m_DailyStopLossNoSubscriptions.setVisibility(View.GONE);
							m_TrailingStopNoSubscriptions.setVisibility(View.GONE);
							m_TradingModeNoSubscriptions.setVisibility(View.GONE);
							m_StopLossSubscriptions.setVisibility(View.VISIBLE);
							m_DailyStopLossSubscriptions.setVisibility(View.GONE);
							m_TrailingStopSubscriptions.setVisibility(View.GONE);
							m_TradingModeSubscriptions.setVisibility(View.GONE);
						} else {
							m_StopLossNoSubscriptions.setVisibility(View.VISIBLE);
							m_DailyStopLossNoSubscriptions.setVisibility(View.GONE);
							m_TrailingStopNoSubscriptions.setVisibility(View.GONE);
							m_TradingModeNoSubscriptions.setVisibility(View.GONE);
							m_StopLossSubscriptions.setVisibility(View.GONE);
							m_DailyStopLossSubscriptions.setVisibility(View.GONE);
							m_TrailingStopSubscriptions.setVisibility(View.GONE);
							m_TradingModeSubscriptions.setVisibility(View.GONE);
						}
					} else {
						m_StopLossNoSubscriptions.setVisibility(View.GONE);
						m_DailyStopLossNoSubscriptions.setVisibility(View.GONE);
						m_TrailingStopNoSubscriptions.setVisibility(View.GONE);
						m_TradingModeNoSubscriptions.setVisibility(View.GONE);
						m_StopLossSubscriptions.setVisibility(View.GONE);
						m_DailyStopLossSubscriptions.setVisibility(View.GONE);
						m_TrailingStopSubscriptions.setVisibility(View.GONE);
						m_TradingModeSubscriptions.setVisibility(View.GONE);
					}
				}
			}
		});

		// Same toggle for the daily stop loss panels, keyed on m_IsFreeDailyStopLoss and
		// m_IsSubscriptionsDailyStopLoss.
		m_BtnDailyStopLossCoins.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (m_IsFreeDailyStopLoss == false) {
					if (m_DailyStopLossSubscriptions.getVisibility() == View.GONE
							&& m_DailyStopLossNoSubscriptions.getVisibility() == View.GONE) {
						if (m_IsSubscriptionsDailyStopLoss) {
							m_StopLossNoSubscriptions.setVisibility(View.GONE);
							m_DailyStopLossNoSubscriptions.setVisibility(View.GONE);
							m_TrailingStopNoSubscriptions.setVisibility(View.GONE);
							m_TradingModeNoSubscriptions.setVisibility(View.GONE);
							m_StopLossSubscriptions.setVisibility(View.GONE);
							m_DailyStopLossSubscriptions.setVisibility(View.VISIBLE);
							m_TrailingStopSubscriptions.setVisibility(View.GONE);
							m_TradingModeSubscriptions.setVisibility(View.GONE);
						} else {
							m_StopLossNoSubscriptions.setVisibility(View.GONE);
							m_DailyStopLossNoSubscriptions.setVisibility(View.VISIBLE);
							m_TrailingStopNoSubscriptions.setVisibility(View.GONE);
							m_TradingModeNoSubscriptions.setVisibility(View.GONE);
							m_StopLossSubscriptions.setVisibility(View.GONE);
							m_DailyStopLossSubscriptions.setVisibility(View.GONE);
							m_TrailingStopSubscriptions.setVisibility(View.GONE);
							m_TradingModeSubscriptions.setVisibility(View.GONE);
						}
					} else {
						m_StopLossNoSubscriptions.setVisibility(View.GONE);
						m_DailyStopLossNoSubscriptions.setVisibility(View.GONE);
						m_TrailingStopNoSubscriptions.setVisibility(View.GONE);
						m_TradingModeNoSubscriptions.setVisibility(View.GONE);
						m_StopLossSubscriptions.setVisibility(View.GONE);
						m_DailyStopLossSubscriptions.setVisibility(View.GONE);
						m_TrailingStopSubscriptions.setVisibility(View.GONE);
						m_TradingModeSubscriptions.setVisibility(View.GONE);
					}
				}
			}
		});

		// Same toggle for the trailing stop panels, keyed on m_IsFreeTrailingStop and
		// m_IsSubscriptionsTrailingStop.
		m_BtnTrailingStopCoins.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (m_IsFreeTrailingStop == false) {
					if (m_TrailingStopSubscriptions.getVisibility() == View.GONE
							&& m_TrailingStopNoSubscriptions.getVisibility() == View.GONE) {
						if (m_IsSubscriptionsTrailingStop) {
							m_StopLossNoSubscriptions.setVisibility(View.GONE);
							m_DailyStopLossNoSubscriptions.setVisibility(View.GONE);
							m_TrailingStopNoSubscriptions.setVisibility(View.GONE);
							m_TradingModeNoSubscriptions.setVisibility(View.GONE);
							m_StopLossSubscriptions.setVisibility(View.GONE);
							m_DailyStopLossSubscriptions.setVisibility(View.GONE);
							m_TrailingStopSubscriptions.setVisibility(View.VISIBLE);
							m_TradingModeSubscriptions.setVisibility(View.GONE);
						} else {
							m_StopLossNoSubscriptions.setVisibility(View.GONE);
							m_DailyStopLossNoSubscriptions.setVisibility(View.GONE);
							m_TrailingStopNoSubscriptions.setVisibility(View.VISIBLE);
							m_TradingModeNoSubscriptions.setVisibility(View.GONE);
							m_StopLossSubscriptions.setVisibility(View.GONE);
							m_DailyStopLossSubscriptions.setVisibility(View.GONE);
							m_TrailingStopSubscriptions.setVisibility(View.GONE);
							m_TradingModeSubscriptions.setVisibility(View.GONE);
						}
					} else {
						m_StopLossNoSubscriptions.setVisibility(View.GONE);
						m_DailyStopLossNoSubscriptions.setVisibility(View.GONE);
						m_TrailingStopNoSubscriptions.setVisibility(View.GONE);
						m_TradingModeNoSubscriptions.setVisibility(View.GONE);
						m_StopLossSubscriptions.setVisibility(View.GONE);
						m_DailyStopLossSubscriptions.setVisibility(View.GONE);
						m_TrailingStopSubscriptions.setVisibility(View.GONE);
						m_TradingModeSubscriptions.setVisibility(View.GONE);
					}
				}
			}
		});

		// Same toggle for the trading mode panels, keyed on m_IsFreeTradingMode and
		// m_IsSubscriptionsTradingMode.
		m_BtnTradingModeCoins.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (m_IsFreeTradingMode == false) {
					if (m_TradingModeSubscriptions.getVisibility() == View.GONE
							&& m_TradingModeNoSubscriptions.getVisibility() == View.GONE) {
						if (m_IsSubscriptionsTradingMode) {
							m_StopLossNoSubscriptions.setVisibility(View.GONE);
							m_DailyStopLossNoSubscriptions.setVisibility(View.GONE);
							m_TrailingStopNoSubscriptions.setVisibility(View.GONE);
							m_TradingModeNoSubscriptions.setVisibility(View.GONE);
							m_StopLossSubscriptions.setVisibility(View.GONE);
							m_DailyStopLossSubscriptions.setVisibility(View.GONE);
							m_TrailingStopSubscriptions.setVisibility(View.GONE);
							m_TradingModeSubscriptions.setVisibility(View.VISIBLE);
						} else {
							m_StopLossNoSubscriptions.setVisibility(View.GONE);
							m_DailyStopLossNoSubscriptions.setVisibility(View.GONE);
							m_TrailingStopNoSubscriptions.setVisibility(View.GONE);
							m_TradingModeNoSubscriptions.setVisibility(View.VISIBLE);
							m_StopLossSubscriptions.setVisibility(View.GONE);
							m_DailyStopLossSubscriptions.setVisibility(View.GONE);
							m_TrailingStopSubscriptions.setVisibility(View.GONE);
							m_TradingModeSubscriptions.setVisibility(View.GONE);
						}
					} else {
						m_StopLossNoSubscriptions.setVisibility(View.GONE);
						m_DailyStopLossNoSubscriptions.setVisibility(View.GONE);
						m_TrailingStopNoSubscriptions.setVisibility(View.GONE);
						m_TradingModeNoSubscriptions.setVisibility(View.GONE);
						m_StopLossSubscriptions.setVisibility(View.GONE);
						m_DailyStopLossSubscriptions.setVisibility(View.GONE);
						m_TrailingStopSubscriptions.setVisibility(View.GONE);
						m_TradingModeSubscriptions.setVisibility(View.GONE);
					}
				}
			}
		});

		m_llStopLossSeparator = (LinearLayout) view.findViewById(R.id.configuration_ll_stoploss_separator);
		m_StopLossRow = view.findViewById(R.id.configuration_panel_stopLoss);
		m_DailyStopLossRow = view.findViewById(R.id.configuration_panel_dailyStopLoss);
		m_TrailingStopRow = view.findViewById(R.id.configuration_panel_trailingStop);
		m_TradingModeRow = view.findViewById(R.id.configuration_panel_tradingMode);

		m_llTradingModeSeparator = (LinearLayout) view.findViewById(R.id.configuration_ll_tradingMode_separator);
		m_llTradingModeDescription = (LinearLayout) view.findViewById(R.id.configuration_ll_tradingMode_description);

		// Row clicks reuse the button's handler through performClick. That runs the listener even
		// while update has hidden the button, so the row of a subscribed feature still opens its
		// panel.
		m_StopLossRow.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				m_BtnStopLossCoins.performClick();
			}
		});

		m_DailyStopLossRow.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				m_BtnDailyStopLossCoins.performClick();
			}
		});

		m_TrailingStopRow.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				m_BtnTrailingStopCoins.performClick();
			}
		});

		m_TradingModeRow.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				m_BtnTradingModeCoins.performClick();
			}
		});

		// The quantity row is always shown on this coin variant of the screen.
		View quntityRow = view.findViewById(R.id.configuration_panel_quantity);
		quntityRow.setVisibility(View.VISIBLE);

		// divider1 is always shown here. divider2 starts hidden and is set again by update from
		// the stop-loss fee.
		view.findViewById(R.id.divider1).setVisibility(View.VISIBLE);
		view.findViewById(R.id.divider2).setVisibility(View.GONE);

		// The stop-loss row starts hidden until update finds a fee for feature 0.
		m_StopLossRow.setVisibility(View.GONE);
	}

	/**
	 * Shows the loading indicator and passes a non-null setting to H().f().a. A null setting is
	 * ignored, so it never leaves an indicator up with nothing sent.
	 */
	private void useCoinSetting(r setting) {
		if (setting != null) {
			showLoading();
			ForexApplication.getInstance2().H().f().a(setting);
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// Draws at once from the status cached in h().c, if there is one. The null second argument
		// keeps update from sending free-feature requests; the request made in onResume redraws
		// later.
		CoinStatus type = ForexApplication.getInstance2().getSocialManager().h().c;
		if (type != null) {
			update(type, null);
		}
	}

	@Override
	protected a_2 createTradingSetting() {
		// Builds the parent's a_2 from the current activity, the parent's input and hint views,
		// and a true flag.
		return new a_2(BaseApplication.getInstance().getCurrentActivity(), m_edQuantity, m_edQuantity2, m_edMoney, m_edStopLoss, m_tvStopLossHint, m_edDailyStopLoss, m_tvDailyStopLossHint,
				m_edAccountStopLoss, m_edTrailingStop, m_imgTradingMode, true);
	}

	/*
	 * 
	 * @see com.gallerex.fragments.Fragment_Me_Configuration#onResume()
	 */
	@Override
	public void onResume() {
		super.onResume();

		// Registration comes before the request below, so a reply posted back reaches this
		// fragment's onEventMainThread handlers. onPause unregisters from the same two buses.
		ForexApplication.getInstance2().getSocialManager().h().getEventBus().a(this);
		ForexApplication.getInstance2().H().getEventBus().a(this);

		// Clears any earlier indicator before showing one for this request. The status reply
		// handler hides it whether or not the request succeeded.
		hideLoading();
		showLoading();
		// The platform string from G().e().d() is sent with the TRADING_ASSISTANT request type.
		// Only that type lets update send requests for free features.
		String platform = ForexApplication.getInstance2().G().e().d();

		ForexApplication.getInstance2().getSocialManager().h().a(c_3.TRADING_ASSISTANT, platform);
	}

	@Override
	public void onPause() {
		// Unregisters from both buses joined in onResume, so neither event handler runs while the
		// fragment is paused.
		ForexApplication.getInstance2().getSocialManager().h().getEventBus().b(this);
		ForexApplication.getInstance2().H().getEventBus().b(this);
		super.onPause();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

		// The field is null if no subscribe button was ever clicked. Otherwise the popup is
		// dismissed if it is still on screen when the view goes away.
		if (m_Popup_Configuration_Coins != null) {
			if (m_Popup_Configuration_Coins.isShowing()) {
				m_Popup_Configuration_Coins.dismiss();
			}
		}
	}

	@Override
	public boolean onBackPress() {
		return false;
	}

	/**
	 * On any e_2.o event while attached, asks for the status again, this time with
	 * TRADING_ASSISTANT_UPDATE rather than TRADING_ASSISTANT.
	 */
	public void onEventMainThread(e_2.o event) {
		// getActivity returns null once the fragment is detached; the request is then skipped.
		if (getActivity() != null) {
			String platform = ForexApplication.getInstance2().G().e().d();
			ForexApplication.getInstance2().getSocialManager().h().a(c_3.TRADING_ASSISTANT_UPDATE, platform);
		}
	}

	/**
	 * Status reply. On SUCCESS with a non-null status, it redraws through update and passes
	 * event.c on as the request type. While attached, the loading indicator is hidden on every
	 * outcome.
	 */
	public void onEventMainThread(com.gallerex.core.manager.data.social.manager.c_2.b_2 event) {
		if (getActivity() != null) {
			if (event.a == l.b_2.SUCCESS && event.b != null) {
				update(event.b, event.c);
			}
			hideLoading();
		}
	}

	@Override
	protected void showHelp() {
		// The help popup needs the cached status; when none is cached, nothing is shown.
		CoinStatus coinStatus = ForexApplication.getInstance2().getSocialManager().h().c;
		if (coinStatus != null) {
			new Popup_Configuration_Help_Coins(BaseApplication.getInstance().getCurrentActivity()).show(coinStatus);
		}
	}

	/**
	 * Rebuilds every per-feature flag and view from the status in three steps: fees (prices, rows,
	 * dividers), then subscriptions (dates, buttons, panels), then free-feature requests, for a
	 * TRADING_ASSISTANT reply only. The status must be non-null; both callers check this before
	 * calling.
	 */
	protected void update(final CoinStatus type, final c_3 type2) {

		// The flags are reset first, so a feature missing from this status counts as neither free
		// nor subscribed.
		m_IsSubscriptionsStopLoss = false;
		m_IsSubscriptionsTrailingStop = false;
		m_IsSubscriptionsDailyStopLoss = false;
		m_IsSubscriptionsTradingMode = false;

		m_IsFreeStopLoss = false;
		m_IsFreeTrailingStop = false;
		m_IsFreeDailyStopLoss = false;
		m_IsFreeTradingMode = false;
		boolean isStopLossAvailable = false;
		boolean isTrailingStopAvailable = false;
		boolean isDailyStopLossAvailable = false;
		boolean isTradingModeAvailable = false;

		// Row and divider visibility changes only when fees is present. A null fees list leaves
		// the rows as they were last drawn.
		if (type.fees != null) {
			for (CoinStatus.CoinStatusFees fee : type.fees) {
				// Feature 0 is stop loss, 1 trailing stop, 2 daily stop loss and 3 trading mode;
				// any other value is skipped. If fees holds two entries for one feature, the later
				// entry's price and panel text win, but the free flag stays true once any entry
				// costs 0.
				if (fee.feature == 0) {// stop loss

					if (fee.coins == 0)
						m_IsFreeStopLoss = true;

					String coinString = String.format(BaseApplication.getInstance().getResources().getString(R.string.configuration_coin),
							fee.coins);
					m_tvStopLossCoins.setText(coinString);

					// Fills the feature's panel texts and subscribe button. The string key names
					// the PrefCache entry that holds the feature description.
					setCoinStatusFeesUI(fee, type.coins, m_PanelStopLossCoins, "PositionStopLoss",
							R.string.configuration_title_stopLoss);
					isStopLossAvailable = true;

				} else if (fee.feature == 1) {// trailing stop

					if (fee.coins == 0) {
						m_IsFreeTrailingStop = true;
					}

					String coinString = String.format(BaseApplication.getInstance().getResources().getString(R.string.configuration_coin),
							fee.coins);
					m_tvTrailingStopCoins.setText(coinString);

					setCoinStatusFeesUI(fee, type.coins, m_PanelTrailingStopCoins, "TrailingStop",
							R.string.configuration_title_trailingStop);
					isTrailingStopAvailable = true;
				} else if (fee.feature == 2) {// daily stop loss

					if (fee.coins == 0) {
						m_IsFreeDailyStopLoss = true;
					}

					String coinString = String.format(BaseApplication.getInstance().getResources().getString(R.string.configuration_coin),
							fee.coins);
					m_tvDailyStopLossCoins.setText(coinString);

					setCoinStatusFeesUI(fee, type.coins, m_PanelDailyStopLossCoins, "DailyStopLoss",
							R.string.configuration_title_dailyStopLoss);
					isDailyStopLossAvailable = true;
				} else if (fee.feature == 3) {// trading mode

					if (fee.coins == 0)
						m_IsFreeTradingMode = true;
					isTradingModeAvailable = true;

					String coinString = String.format(BaseApplication.getInstance().getResources().getString(R.string.configuration_coin),
							fee.coins);
					m_tvTradingModeCoins.setText(coinString);

					setCoinStatusFeesUI(fee, type.coins, m_PanelTradingModeCoins, "DayTradingMode",
							R.string.configuration_title_tradingMode);
				}
			}

			// getView is null before the view exists or after it is destroyed. In that case only
			// the flags, prices and panel texts change.
			View container = getView();
			if (container != null) {
				// Each available feature shows its row together with one divider: stop loss with
				// divider2, daily stop loss with divider3, trailing stop with divider5, and
				// trading mode with divider6 plus its separator and description.
				if (isStopLossAvailable) {
					container.findViewById(R.id.divider2).setVisibility(View.VISIBLE);
					m_StopLossRow.setVisibility(View.VISIBLE);
				} else {
					container.findViewById(R.id.divider2).setVisibility(View.GONE);
					m_StopLossRow.setVisibility(View.GONE);
				}

				if (isDailyStopLossAvailable) {
					container.findViewById(R.id.divider3).setVisibility(View.VISIBLE);
					m_DailyStopLossRow.setVisibility(View.VISIBLE);
				} else {
					container.findViewById(R.id.divider3).setVisibility(View.GONE);
					m_DailyStopLossRow.setVisibility(View.GONE);
				}
				
				if (isTrailingStopAvailable) {
					container.findViewById(R.id.divider5).setVisibility(View.VISIBLE);
					m_TrailingStopRow.setVisibility(View.VISIBLE);
				} else {
					container.findViewById(R.id.divider5).setVisibility(View.GONE);
					m_TrailingStopRow.setVisibility(View.GONE);
				}

				// The shared separator appears when at least one of the four features has a fee.
				if (isStopLossAvailable || isDailyStopLossAvailable || isTradingModeAvailable
						|| isTrailingStopAvailable) {
					m_llStopLossSeparator.setVisibility(View.VISIBLE);
				} else {
					m_llStopLossSeparator.setVisibility(View.GONE);
				}

				if (isTradingModeAvailable) {
					container.findViewById(R.id.divider6).setVisibility(View.VISIBLE);
					m_TradingModeRow.setVisibility(View.VISIBLE);
					m_llTradingModeSeparator.setVisibility(View.VISIBLE);
					m_llTradingModeDescription.setVisibility(View.VISIBLE);
				} else {
					container.findViewById(R.id.divider6).setVisibility(View.GONE);
					m_TradingModeRow.setVisibility(View.GONE);
					m_llTradingModeSeparator.setVisibility(View.GONE);
					m_llTradingModeDescription.setVisibility(View.GONE);
				}
			}
		}

		// Buttons, periods texts and panel states change only when subscriptions is present. A
		// null list leaves them as last drawn, even though the flags were reset above.
		if (type.subscriptions != null) {
			for (CoinStatus.CoinStatusSubscriptions subscription : type.subscriptions) {
				// Uses the same feature numbering as the fees loop. Each call must get the
				// feature's own panel, because setCoinStatusSubscriptionsUI finds its date and
				// auto-renew views inside it.
				if (subscription.feature == 0) {// stop loss

					m_IsSubscriptionsStopLoss = true;

					setCoinStatusSubscriptionsUI(subscription, m_tvStopLossPeriods, m_PanelStopLossCoins);

				} else if (subscription.feature == 1) {// trailing stop

					m_IsSubscriptionsTrailingStop = true;

					setCoinStatusSubscriptionsUI(subscription, m_tvTrailingStopPeriods, m_PanelTrailingStopCoins);

				} else if (subscription.feature == 2) {// daily stop loss

					m_IsSubscriptionsDailyStopLoss = true;

					setCoinStatusSubscriptionsUI(subscription, m_tvDailyStopLossPeriods, m_PanelDailyStopLossCoins);
				} else if (subscription.feature == 3) {// trading mode

					m_IsSubscriptionsTradingMode = true;

					setCoinStatusSubscriptionsUI(subscription, m_tvTradingModePeriods, m_PanelTradingModeCoins);
				}
			}

			// For each feature, free takes precedence over subscribed. Free hides the periods
			// text, the button and both panels. Subscribed shows the periods text and hides the
			// button; if the no-subscription panel was open, it switches to the subscription
			// panel, so the open panel follows a new purchase. Otherwise only the button shows.
			if (m_IsFreeStopLoss) {

				m_tvStopLossPeriods.setVisibility(View.GONE);
				m_BtnStopLossCoins.setVisibility(View.GONE);

				m_StopLossNoSubscriptions.setVisibility(View.GONE);
				m_StopLossSubscriptions.setVisibility(View.GONE);

			} else if (m_IsSubscriptionsStopLoss) {

				m_tvStopLossPeriods.setVisibility(View.VISIBLE);
				m_BtnStopLossCoins.setVisibility(View.GONE);

				if (m_StopLossNoSubscriptions.getVisibility() == View.VISIBLE) {
					m_StopLossNoSubscriptions.setVisibility(View.GONE);
					m_StopLossSubscriptions.setVisibility(View.VISIBLE);
				}
			} else {
				m_tvStopLossPeriods.setVisibility(View.GONE);
				m_BtnStopLossCoins.setVisibility(View.VISIBLE);
			}

			// Same precedence for daily stop loss.
			if (m_IsFreeDailyStopLoss) {

				m_tvDailyStopLossPeriods.setVisibility(View.GONE);
				m_BtnDailyStopLossCoins.setVisibility(View.GONE);

				m_DailyStopLossNoSubscriptions.setVisibility(View.GONE);
				m_DailyStopLossSubscriptions.setVisibility(View.GONE);

			} else if (m_IsSubscriptionsDailyStopLoss) {

				m_tvDailyStopLossPeriods.setVisibility(View.VISIBLE);
				m_BtnDailyStopLossCoins.setVisibility(View.GONE);

				if (m_DailyStopLossNoSubscriptions.getVisibility() == View.VISIBLE) {
					m_DailyStopLossNoSubscriptions.setVisibility(View.GONE);
					m_DailyStopLossSubscriptions.setVisibility(View.VISIBLE);
				}
			} else {
				m_tvDailyStopLossPeriods.setVisibility(View.GONE);
				m_BtnDailyStopLossCoins.setVisibility(View.VISIBLE);
			}

			// Same precedence for trailing stop.
			if (m_IsFreeTrailingStop) {

				m_tvTrailingStopPeriods.setVisibility(View.GONE);
				m_BtnTrailingStopCoins.setVisibility(View.GONE);

				m_TrailingStopNoSubscriptions.setVisibility(View.GONE);
				m_TrailingStopSubscriptions.setVisibility(View.GONE);

			} else if (m_IsSubscriptionsTrailingStop) {

				m_tvTrailingStopPeriods.setVisibility(View.VISIBLE);
				m_BtnTrailingStopCoins.setVisibility(View.GONE);

				if (m_TrailingStopNoSubscriptions.getVisibility() == View.VISIBLE) {
					m_TrailingStopNoSubscriptions.setVisibility(View.GONE);
					m_TrailingStopSubscriptions.setVisibility(View.VISIBLE);
				}
			} else {
				m_tvTrailingStopPeriods.setVisibility(View.GONE);
				m_BtnTrailingStopCoins.setVisibility(View.VISIBLE);
			}

			// Same precedence for trading mode.
			if (m_IsFreeTradingMode) {

				m_tvTradingModePeriods.setVisibility(View.GONE);
				m_BtnTradingModeCoins.setVisibility(View.GONE);

				m_TradingModeNoSubscriptions.setVisibility(View.GONE);
				m_TradingModeSubscriptions.setVisibility(View.GONE);

			} else if (m_IsSubscriptionsTradingMode) {

				m_tvTradingModePeriods.setVisibility(View.VISIBLE);
				m_BtnTradingModeCoins.setVisibility(View.GONE);

				if (m_TradingModeNoSubscriptions.getVisibility() == View.VISIBLE) {
					m_TradingModeNoSubscriptions.setVisibility(View.GONE);
					m_TradingModeSubscriptions.setVisibility(View.VISIBLE);
				}
			} else {
				m_tvTradingModePeriods.setVisibility(View.GONE);
				m_BtnTradingModeCoins.setVisibility(View.VISIBLE);
			}

			// These requests run only for a TRADING_ASSISTANT reply. onViewCreated passes null,
			// and the event handler passes whatever event.c holds.
			if (type != null && type2 != null) {
				if (type2 == c_3.TRADING_ASSISTANT) {
					// free features without a subscription get one with auto renew on
					if (m_IsFreeStopLoss && !m_IsSubscriptionsStopLoss) {
						// Each request puts the feature number in a, auto-renew 1 in c, and b
						// fixed at 1, the same b the auto-renew icons send. It bypasses
						// useCoinSetting, so no loading indicator is shown for it.
						r setting = new r();
						setting.c = 1;// auto_renew
						setting.b = 1;
						setting.a = 0;// feature

						ForexApplication.getInstance2().H().f().a(setting);
					}

					if (m_IsFreeTrailingStop && !m_IsSubscriptionsTrailingStop) {
						r setting = new r();
						setting.c = 1;// auto_renew
						setting.b = 1;
						setting.a = 1;// feature

						ForexApplication.getInstance2().H().f().a(setting);
					}

					if (m_IsFreeDailyStopLoss && !m_IsSubscriptionsDailyStopLoss) {
						r setting = new r();
						setting.c = 1;// auto_renew
						setting.b = 1;
						setting.a = 2;// feature

						ForexApplication.getInstance2().H().f().a(setting);
					}

					if (m_IsFreeTradingMode && !m_IsSubscriptionsTradingMode) {
						r setting = new r();
						setting.c = 1;// auto_renew
						setting.b = 1;
						setting.a = 3;// feature

						ForexApplication.getInstance2().H().f().a(setting);
					}
				}
			}
		}
	}

	/**
	 * Fills one feature's no-subscription and subscription panel texts from its fee and the coin
	 * balance, and binds the panel's subscribe button. It runs on every update, so each call
	 * replaces the listener with one that captures the latest fee.
	 */
	private void setCoinStatusFeesUI(CoinStatus.CoinStatusFees fee, int coins, View coinsList, String featureKey,
			int pItemTitleRes) {
		// The description comes from PrefCache under featureKey; if there is no entry, the text is
		// empty.
		String featureDesc = PrefCache.getInstance().getCache(featureKey, "");
		((TextView) coinsList
				.findViewById(R.id.configuration_tv_no_subscriptions_description))
				.setText(featureDesc);

		final int days = fee.days;
		final int pCoins = fee.coins;
		final int pItemTitle = pItemTitleRes;
		// The rate text joins two formatted strings with a slash. For example, fee.coins 3 and
		// fee.days 1 give the configuration_coin text for 3, a slash, then the configuration_day
		// text for 1.
		String coinDeductionString = String.format(
				BaseApplication.getInstance().getResources().getString(R.string.configuration_coin), fee.coins)
				+ "/"
				+ String.format(BaseApplication.getInstance().getResources().getString(R.string.configuration_day),
						fee.days);

		((TextView) coinsList
				.findViewById(R.id.configuration_tv_no_subscriptions_coins_rate))
				.setText(coinDeductionString);

		// The balance is written into both panels, so it is visible whichever one is open.
		String coinsAvailable = String.format(BaseApplication.getInstance().getResources()
				.getString(R.string.configuration_available_coin), (int) coins);
		((TextView) coinsList
				.findViewById(R.id.configuration_tv_no_subscriptions_coins_available))
				.setText(coinsAvailable);
		((TextView) coinsList
				.findViewById(R.id.configuration_tv_subscriptions_coins_available))
				.setText(coinsAvailable);

		// Declared final because the subscribe popup shows it as its auto-extend text.
		final String autoExtend = String.format(BaseApplication.getInstance().getResources()
				.getString(R.string.configuration_auto_extend_description), fee.days);
		((TextView) coinsList
				.findViewById(R.id.configuration_tv_subscriptions_coins_auto_extend_description))
				.setText(autoExtend);

		final int feature = fee.feature;

		final View subscribe = coinsList
				.findViewById(R.id.configuration_panel_no_subscriptions_coins);
		// Builds the popup message at click time from configuration_coin_periods, filling in the
		// coin text, the feature title and the day count, in that order.
		subscribe.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				String periods = BaseApplication.getInstance().getResources()
						.getString(R.string.configuration_coin_periods);
				String coins = String.format(BaseApplication.getInstance().getResources()
						.getString(R.string.configuration_coin_lower_case), pCoins);
				String itemTitle = BaseApplication.getInstance().getResources().getString(pItemTitle);
				String resultString = String.format(
						periods,
						coins,
						itemTitle,
						days);
				

				// Bolds the first occurrence of the coin text and of the title. The formatted
				// message must contain both, because indexOf returns -1 otherwise and setSpan does
				// not accept a negative start.
				int startIndex = resultString.indexOf(coins);
				int endIndex = startIndex + coins.length();
				
				int boldStartIndex =resultString.indexOf(itemTitle);
				int boldEndIndex = boldStartIndex + itemTitle.length();

				SpannableString ss = new SpannableString(resultString);
				ss.setSpan(new StyleSpan(Typeface.BOLD), startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				ss.setSpan(new StyleSpan(Typeface.BOLD), boldStartIndex, boldEndIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

				// A new popup is made on each click; the field keeps only the latest one, for
				// onDestroyView.
				m_Popup_Configuration_Coins = new Popup_Configuration_Coins(v.getContext(), m_Callback);
				m_Popup_Configuration_Coins.show(feature, ss, autoExtend);
			}
		});

		final View available = coinsList
				.findViewById(R.id.configuration_tv_no_subscriptions_coins_more);
		// Subscribe is enabled only when the balance covers one period's price. A balance of 10
		// against a fee of 10 enables it; a balance of 9 disables it and shows the more-link
		// instead.
		if (coins >= pCoins) {

			available.setVisibility(View.GONE);
			subscribe.setEnabled(true);
		} else {
			available.setVisibility(View.VISIBLE);
			subscribe.setEnabled(false);
		}
	}

	/**
	 * Fills one feature's subscription panel: the date range, the auto-extend note and icon, and
	 * the periods text. It then binds the auto-renew toggle for that feature.
	 */
	private void setCoinStatusSubscriptionsUI(CoinStatus.CoinStatusSubscriptions subscription,
			TextView periods, View coinsList) {

		// Output dates use the language named by the Locale_language string. Input parsing is
		// fixed to Locale.US and UTC, so the Z-suffixed timestamps parse the same on any device.
		Locale defaultLocale = new Locale(BaseApplication.getInstance().getResources().getString(R.string.Locale_language));

		final SimpleDateFormat fmIn = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
		fmIn.setTimeZone(TimeZone.getTimeZone("UTC"));
		SimpleDateFormat fmOutStart = new SimpleDateFormat(getString(R.string.me_configuration_start_format), defaultLocale);
		SimpleDateFormat fmOutEnd = new SimpleDateFormat(getString(R.string.me_configuration_end_format), defaultLocale);

		String autoExtendString = BaseApplication.getInstance().getResources().getString(R.string.configuration_auto_extend);

		Date dateEnd = null;
		String start = null;
		String end = null;
		String date = null;

		// A failed start parse leaves start null, which drops only the date range.
		try {
			start = fmOutStart.format(fmIn.parse(subscription.date_start));
		} catch (Exception e) {
			e.printStackTrace();
		}

		// A failed end parse leaves end and dateEnd null, which skips both the auto-extend text
		// and the periods text.
		try {
			dateEnd = fmIn.parse(subscription.date_end);
			end = fmOutEnd.format(dateEnd);
		} catch (ParseException e) {
			e.printStackTrace();
		}

		try {
			if (start != null && end != null) {
				date = String.format("%s - %s", start, end);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		TextView autoExtend = (TextView) coinsList.findViewById(R.id.configuration_tv_subscriptions_coins_auto_extend);

		// When there is no range, the date view keeps its previous text.
		if (date != null) {
			((TextView) coinsList.findViewById(R.id.configuration_tv_subscriptions_coins_date)).setText(date);
		}

		if (end != null && dateEnd != null) {
			autoExtend.setText(String.format(autoExtendString, end));
			String dateString = null;

			Date date1 = null;
			Date date2 = null;

			DateFormat dateFormat = new SimpleDateFormat(
					"yyyyMMdd-HHmmss");

			try {
				// current server time in the server's time zone
				dateFormat.setTimeZone(TimeZone.getTimeZone(ForexApplication.getInstance2().H().c()));
				// Parses H().a() with the pattern yyyyMMdd-HHmmss in the zone named by H().c().
				// Any failure in this block clears the periods text.
				date1 = dateFormat.parse(ForexApplication.getInstance2().H().a());
				date2 = dateEnd;

				long duration = date2.getTime() - date1.getTime();

				// Whole days left, truncated toward zero. 36 hours is 129,600,000 ms, which gives
				// 1; an end date 36 hours in the past gives -1. The divisor 86,400,000 fits in an
				// int.
				long dayBetween = (duration / (1000 * 60 * 60 * 24));

				// auto_renew 0 shows the day count; any other value shows the fixed
				// configuration_auto_extend_periods text.
				if (subscription.auto_renew == 0) {
					dateString = String.format(BaseApplication.getInstance().getResources()
							.getString(R.string.configuration_auto_extend_periods_day), dayBetween);
					setIcon(periods, m_nIconPeriodsRes, dateString);
				} else {
					dateString = BaseApplication.getInstance().getResources()
							.getString(R.string.configuration_auto_extend_periods);
					setIcon(periods, m_nIconPeriodsRes, dateString);
				}
			} catch (Exception e) {
				e.printStackTrace();
				periods.setText("");
			}
		}

		final int feature = subscription.feature;
		final ImageView autoExtendImage = (ImageView) coinsList.findViewById(R.id.configuration_img_subscriptions_coins_auto_extend);

		// Only auto_renew 1 counts as on here. The icon flips as soon as it is clicked, before any
		// reply. The listener is not swapped, so a second click before update redraws sends the
		// same request again.
		if (subscription.auto_renew == 1) {
			autoExtend.setVisibility(View.VISIBLE);
			autoExtendImage
					.setImageResource(R.drawable.me_notification_on);
			autoExtendImage.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View clicked) {
					((ImageView) clicked)
							.setImageResource(R.drawable.me_notification_off);

					// Sends the feature number, b 1 and c 0 through useCoinSetting, which also
					// shows the loading indicator.
					r setting = new r();
					setting.a = feature;// feature
					setting.b = 1;
					setting.c = 0;// auto_renew

					useCoinSetting(setting);
				}
			});
		} else {
			autoExtend.setVisibility(View.GONE);
			autoExtendImage
					.setImageResource(R.drawable.me_notification_off);
			autoExtendImage.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View clicked) {
					((ImageView) clicked)
							.setImageResource(R.drawable.me_notification_on);

					// Mirror of the handler above, sending c 1 instead.
					r setting = new r();
					setting.a = feature;// feature
					setting.b = 1;
					setting.c = 1;// auto_renew

					useCoinSetting(setting);
				}
			});
		}
	}

	/**
	 * Prefixes two spaces and puts the icon on the first one, so the second space is a gap before
	 * the text.
	 */
	private void setIcon(TextView textView, int resId, String text) {
		String spannedText = "  " + text;// blank
		SpannableString spannableString = new SpannableString(spannedText);

		Drawable drawable = BaseApplication.getInstance().getResources().getDrawable(resId);
		int textSize = (int) textView.getTextSize();
		int height = drawable.getIntrinsicHeight();
		int width = drawable.getIntrinsicWidth();
		// The icon's width is set to the text size, and its height keeps the drawable's aspect
		// ratio. For example, a drawable 40 wide and 48 high at text size 30 becomes 30 by 36,
		// using integer division.
		int newHeight = height * textSize / width;

		drawable.setBounds(0, 0, textSize, newHeight);
		ImageSpan imageSpan = new ImageSpan(drawable, ImageSpan.ALIGN_BASELINE);

		spannableString.setSpan(imageSpan, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		textView.setText(spannableString);
	}
}
