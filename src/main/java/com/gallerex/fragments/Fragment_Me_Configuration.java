/*
 * Builds the trading configuration screen. onCreateView first shows or hides the layout's quantity
 * and money panels, sets their titles and fills the unit labels according to which of FX, FC, SC
 * or FT the current value is. It then hands the edit fields and trading-mode image to the object
 * made by createTradingSetting, and that object's start, success and error callbacks drive a
 * progress overlay and alert dialogs. onResume and onPause forward to that object's b() and c(),
 * and a back-key listener set in onResume consumes the key whenever its a() returns true. The four
 * tip icons share this fragment as click listener and show help text from the preference cache.
 */
package com.gallerex.fragments;

import com.gallerex.common.preference.PrefCache;
import com.gallerex.app.BaseActivity;
import com.gallerex.app.BaseApplication;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gallerex.common.e.d.a_2;
import com.gallerex.core.manager.connect.e_2;
import com.gallerex.e.j;
import com.gallerex.forex.ForexApplication;
import com.gallerex.forex.R;
import com.gallerex.popup.Popup_Configuration_Help;

import java.util.ArrayList;

/**
 * Implements OnClickListener only for the four tip icons; showTips tells them apart by comparing
 * the clicked view with each icon field.
 */
public class Fragment_Me_Configuration extends BaseFragment implements View.OnClickListener {

	protected EditText m_edQuantity;
	protected EditText m_edQuantity2;
	protected EditText m_edMoney;
	protected EditText m_edStopLoss;
	protected EditText m_edDailyStopLoss;
	protected EditText m_edAccountStopLoss;
	protected EditText m_edTrailingStop;

	protected ImageView m_imgTradingMode;
	protected ImageView m_ivTipStopLoss;
	protected ImageView m_ivTipDailyStopLoss;
	protected ImageView m_ivTipAccountStopLoss;
	protected ImageView m_ivTipTrailingStopLoss;

	protected TextView m_tvStopLossHint;
	protected TextView m_tvDailyStopLossHint;
	private View m_progress;

	protected TextView m_tvTipsDayTradeMode;

	/**
	 * Created in onCreateView only after every edit field is looked up, because
	 * createTradingSetting passes those fields to the constructor; onResume, onPause and the
	 * back-key listener all use it, so they rely on onCreateView having run first.
	 */
	private a_2 m_tradingSetting;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.configuration, container, false);

		m_edQuantity = (EditText)view.findViewById(R.id.configuration_edt_quantity);
		TextView tvQuantityUnit = (TextView)view.findViewById(R.id.configuration_tv_quantity_unit);
		TextView tvQuantity2Unit = (TextView)view.findViewById(R.id.configuration_tv_quantity2_unit);
		TextView tvMoneyUnit = (TextView)view.findViewById(R.id.configuration_tv_money_unit);
		TextView tvDefaultQuantityTitle = (TextView)view.findViewById(R.id.configuration_default_quantity_title);
		TextView tvDefaultQuantityTitle2 = (TextView)view.findViewById(R.id.configuration_default_quantity_title2);
		TextView tvDefaultMoneyTitle = (TextView)view.findViewById(R.id.configuration_default_money_title);
		TextView tvAccountStopLossUnit = (TextView)view.findViewById(R.id.configuration_tv_account_stopLoss_unit);
		TextView tvDailyStopLossUnit = (TextView)view.findViewById(R.id.configuration_tv_daily_stopLoss_unit);
		TextView tvStopLossUnit = (TextView)view.findViewById(R.id.configuration_tv_stopLoss_unit);

		View panelQuantity = view.findViewById(R.id.configuration_panel_quantity);
		View panelQuantity2 = view.findViewById(R.id.configuration_panel_quantity2);
		View panelMoney = view.findViewById(R.id.configuration_panel_money);
		View divider1 = view.findViewById(R.id.divider1);
		View divider2 = view.findViewById(R.id.divider_quantity2);
		View divider3 = view.findViewById(R.id.divider0);

		// Both quantity unit labels start with this value's position unit; the branches below
		// override only what differs for each of FX, FC, SC and FT.
		com.gallerex.common.a_2.b_2 currentMarketType = ForexApplication.getInstance2().H().d().d();
		tvQuantityUnit.setText(currentMarketType.getMarketUnit().a().getPositionUnit());
		tvQuantity2Unit.setText(currentMarketType.getMarketUnit().a().getPositionUnit());

		// Stays 0 when the value matches none of the four branches, so the money unit text stays
		// empty and panel visibility is left as the layout inflated it.
		int resMoneyUnit = 0;
		String moneyUnit = "";
		if (currentMarketType == com.gallerex.common.a_2.b_2.FX) {
			resMoneyUnit = R.string.configuration_money_fx;
			panelQuantity.setVisibility(View.VISIBLE);
			divider1.setVisibility(View.VISIBLE);
			// For FX the quantity field is pinned to the parent's right edge and its unit label
			// made INVISIBLE, so the field sits where the unit would be.
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)m_edQuantity.getLayoutParams();
			params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			m_edQuantity.setLayoutParams(params);
			tvQuantityUnit.setVisibility(View.INVISIBLE);
			tvDefaultQuantityTitle.setText(R.string.configuration_title_fx_quantity);
			panelQuantity2.setVisibility(View.GONE);
			divider2.setVisibility(View.GONE);
			tvDefaultQuantityTitle2.setText(R.string.configuration_title_fx_quantity2);
			panelMoney.setVisibility(View.GONE);
			divider3.setVisibility(View.GONE);
			tvDefaultMoneyTitle.setText(R.string.configuration_title_fx_money);
		}
		else if (currentMarketType == com.gallerex.common.a_2.b_2.FC) {
			// FC and SC share one money unit string; FX and FT each have their own.
			resMoneyUnit = R.string.configuration_money_fc_sc;
			panelQuantity.setVisibility(View.VISIBLE);
			divider1.setVisibility(View.VISIBLE);
			tvDefaultQuantityTitle.setText(R.string.configuration_title_fc_quantity);
			// FC is the only branch that shows the second quantity panel and its divider.
			panelQuantity2.setVisibility(View.VISIBLE);
			divider2.setVisibility(View.VISIBLE);
			tvDefaultQuantityTitle2.setText(R.string.configuration_title_fc_quantity2);
			panelMoney.setVisibility(View.GONE);
			divider3.setVisibility(View.GONE);
			tvDefaultMoneyTitle.setText(R.string.configuration_title_fc_money);
		}
		else if (currentMarketType == com.gallerex.common.a_2.b_2.SC) {
			resMoneyUnit = R.string.configuration_money_fc_sc;
			panelQuantity.setVisibility(View.VISIBLE);
			divider1.setVisibility(View.VISIBLE);
			tvDefaultQuantityTitle.setText(R.string.configuration_title_sc_quantity);
			// SC labels its first quantity field with the FC position unit, looked up by FC's
			// name, replacing the unit set above.
			tvQuantityUnit.setText(com.gallerex.common.a_2.b_2.getAppMarket(com.gallerex.common.a_2.b_2.FC.name()).getMarketUnit().a().getPositionUnit());
			panelQuantity2.setVisibility(View.GONE);
			divider2.setVisibility(View.GONE);
			tvDefaultQuantityTitle2.setText(R.string.configuration_title_sc_quantity2);
			// SC is the only branch that shows the money panel and its divider.
			panelMoney.setVisibility(View.VISIBLE);
			divider3.setVisibility(View.VISIBLE);
			tvDefaultMoneyTitle.setText(R.string.configuration_title_sc_money);
		}
		else if (currentMarketType == com.gallerex.common.a_2.b_2.FT) {
			resMoneyUnit = R.string.configuration_money_ft;
			panelQuantity.setVisibility(View.VISIBLE);
			divider1.setVisibility(View.VISIBLE);
			tvDefaultQuantityTitle.setText(R.string.configuration_title_ft_quantity);
			divider2.setVisibility(View.GONE);
			panelQuantity2.setVisibility(View.GONE);
			tvDefaultQuantityTitle2.setText(R.string.configuration_title_ft_quantity2);
			view.findViewById(R.id.configuration_panel_money).setVisibility(View.GONE);
			divider3.setVisibility(View.GONE);
			tvDefaultMoneyTitle.setText(R.string.configuration_title_ft_money);
		}

		if (resMoneyUnit != 0) {
			moneyUnit = BaseApplication.getInstance().getString(resMoneyUnit);
		}
		// One unit text labels the money field and all three stop-loss amounts, e.g.
		// configuration_money_fc_sc for both FC and SC.
		tvMoneyUnit.setText(moneyUnit);
		tvAccountStopLossUnit.setText(moneyUnit);
		tvDailyStopLossUnit.setText(moneyUnit);
		tvStopLossUnit.setText(moneyUnit);

		m_edQuantity2 = (EditText)view.findViewById(R.id.configuration_edt_quantity2);
		m_edMoney = (EditText)view.findViewById(R.id.configuration_edt_money);
		m_edStopLoss = (EditText)view.findViewById(R.id.configuration_edt_stopLoss);
		m_tvStopLossHint = (TextView)view.findViewById(R.id.configuration_tv_hint_stopLoss);
		m_edDailyStopLoss = (EditText)view.findViewById(R.id.configuration_edt_dailyStopLoss);
		m_tvDailyStopLossHint = (TextView)view.findViewById(R.id.configuration_tv_hint_dailyStopLoss);
		m_edAccountStopLoss = (EditText)view.findViewById(R.id.configuration_edt_accountStopLoss);
		m_edTrailingStop = (EditText)view.findViewById(R.id.configuration_edt_trailingStop);

		m_imgTradingMode = (ImageView)view.findViewById(R.id.configuration_img_tradingMode);

		m_ivTipStopLoss = (ImageView)view.findViewById(R.id.tips_stopLoss);
		m_ivTipStopLoss.setOnClickListener(this);
		m_ivTipDailyStopLoss = (ImageView)view.findViewById(R.id.tips_dailyStopLoss);
		m_ivTipDailyStopLoss.setOnClickListener(this);
		m_ivTipAccountStopLoss = (ImageView)view.findViewById(R.id.tips_accountStopLoss);
		m_ivTipAccountStopLoss.setOnClickListener(this);
		m_ivTipTrailingStopLoss = (ImageView)view.findViewById(R.id.tips_trailingStop);
		m_ivTipTrailingStopLoss.setOnClickListener(this);

		m_tvTipsDayTradeMode = (TextView)view.findViewById(R.id.tips_day_trade_mode);
		// Tip text comes from the preference cache key DayTradingMode, or empty when nothing is
		// cached.
		m_tvTipsDayTradeMode.setText(PrefCache.getInstance().getCache("DayTradingMode", ""));

		// Runs after the stop-loss, trailing and tip views are bound but before m_progress and
		// m_tradingSetting are assigned for this view, so an override cannot rely on those two.
		customView(view);

		m_progress = view.findViewById(R.id.configuration_panel_progressBar);
		// Swallow clicks so the content beneath the progress overlay stays untouchable
		m_progress.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});

		// The default factory reads the edit fields found above, so this call has to stay after
		// all of those findViewById lookups.
		m_tradingSetting = createTradingSetting();
		m_tradingSetting.a(new a_2.a_3() {

			@Override
			public void onStart(e_2.d_2.a_2 type) {
				// Each onSuccess and onError below calls navigateBack to close what this starts.
				BaseApplication.getInstance().getNetworkManager().showTransition(false);

				// Only trading-mode requests show the progress overlay; the other setting types
				// run without it.
				if (type == e_2.d_2.a_2.enTradingMode) {
					showLoading();
				}
			}

			@Override
			public void onSuccess(e_2.d_2.a_2 type, String title, String content) {
				BaseApplication.getInstance().getNetworkManager().navigateBack();

				// On success the four listed setting types show the message with no title, trading
				// mode only hides the overlay with no alert, and any other type gets the screen
				// title.
				if (type == e_2.d_2.a_2.enDefQty) {
					showAlert(null, content);
				}
				else if (type == e_2.d_2.a_2.enStopLoss) {
					showAlert(null, content);
				}
				else if (type == e_2.d_2.a_2.enDailyStopLoss) {
					showAlert(null, content);
				}
				else if (type == e_2.d_2.a_2.enTrailingStop) {
					showAlert(null, content);
				}
				else if (type == e_2.d_2.a_2.enTradingMode) {
					hideLoading();
				}
				else {
					showAlert(BaseApplication.getInstance().getResources().getString(R.string.configuration_title), content);
				}
			}

			@Override
			public void onError(e_2.d_2.a_2 type, String title, String content) {
				BaseApplication.getInstance().getNetworkManager().navigateBack();

				// On error default quantity keeps the title given by the callback, the three stop
				// types use their own setting title, and any other type falls back to the screen
				// title.
				if (type == e_2.d_2.a_2.enDefQty) {
					showAlert(title, content);
				}
				else if (type == e_2.d_2.a_2.enStopLoss) {
					showAlert(BaseApplication.getInstance().getResources().getString(R.string.configuration_title_stopLoss), content);
				}
				else if (type == e_2.d_2.a_2.enDailyStopLoss) {
					showAlert(BaseApplication.getInstance().getResources().getString(R.string.configuration_title_dailyStopLoss), content);
				}
				else if (type == e_2.d_2.a_2.enTrailingStop) {
					showAlert(BaseApplication.getInstance().getResources().getString(R.string.configuration_title_trailingStop), content);
				}
				else if (type == e_2.d_2.a_2.enTradingMode) {
					// Hides the overlay shown in onStart, then reports the failure under the
					// failed-trading-mode title.
					hideLoading();
					showTradingModeAlert(false, content);
				}
				else {
					showAlert(BaseApplication.getInstance().getResources().getString(R.string.configuration_title), content);
				}
			}
		});

		return view;
	}

	/**
	 * Does nothing here; subclasses override it to alter the inflated view.
	 */
	protected void customView(View view) {
	}

	/**
	 * Overridable factory; passes the current activity, the bound views and a trailing false
	 * unchanged to the constructor.
	 */
	protected a_2 createTradingSetting() {
		return new a_2(BaseApplication.getInstance().getCurrentActivity(), m_edQuantity, m_edQuantity2, m_edMoney, m_edStopLoss, m_tvStopLossHint, m_edDailyStopLoss, m_tvDailyStopLossHint,
				m_edAccountStopLoss, m_edTrailingStop, m_imgTradingMode, false);
	}

	@Override
	public View getTitleBar() {
		return j.a(R.string.configuration_title);
	}

	@Override
	public void onResume() {
		// The root view must be focusable and hold focus to receive key events, or the back-key
		// listener below never fires.
		getView().setFocusableInTouchMode(true);
		getView().requestFocus();
		getView().setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					if (keyCode == KeyEvent.KEYCODE_BACK) {
						// A back press is consumed when a() returns true; otherwise the host
						// handles it as usual. Other keys and key-up events are never consumed.
						if (m_tradingSetting.a()) {
							return true;
						}
						else {
							return false;
						}
					}
				}
				return false;
			}
		});

		// Called before super.onResume and paired with c() in onPause.
		m_tradingSetting.b();

		super.onResume();
	}

	@Override
	public void onPause() {
		m_tradingSetting.c();

		super.onPause();
	}

	@Override
	public void loginOK() {

	}

	@Override
	public void onClick(View view) {
		showTips(view);
	}

	/**
	 * An unmatched view leaves title and content empty, yet a dialog with one OK button is still
	 * shown.
	 */
	private void showTips(View view) {
		String title = "";
		String content = "";

		if (view == m_ivTipStopLoss) {
			title = getString(R.string.configuration_title_stopLoss);
			content = PrefCache.getInstance().getCache("PositionStopLoss", "");
		}
		else if (view == m_ivTipDailyStopLoss) {
			title = getString(R.string.configuration_title_dailyStopLoss);
			content = PrefCache.getInstance().getCache("DailyStopLoss", "");
		}
		else if (view == m_ivTipTrailingStopLoss) {
			title = getString(R.string.configuration_title_trailingStop);
			content = PrefCache.getInstance().getCache("TrailingStopDescription", "");
		}
		else if (view == m_ivTipAccountStopLoss) {
			title = getString(R.string.configuration_title_accountStopLoss);
			content = PrefCache.getInstance().getCache("AccountTermination", "");
		}

		ArrayList<BaseActivity.DialogButton> comfirmBtn = new ArrayList<BaseActivity.DialogButton>();
		comfirmBtn.add(new BaseActivity.DialogButton(R.string.sys_ok, "0", null));
		ForexApplication.getInstance2().getMainActivity().showMessage(title, content, comfirmBtn);
	}

	/**
	 * Title may be null; every success alert passes null.
	 */
	private void showAlert(String title, String msg) {
		ArrayList<BaseActivity.DialogButton> comfirmBtn = new ArrayList<BaseActivity.DialogButton>();
		comfirmBtn.add(new BaseActivity.DialogButton(BaseApplication.getInstance().getResources().getString(R.string.configuration_alert_btn_ok), "0", null));
		ForexApplication.getInstance2().getMainActivity().showMessage(title, msg, comfirmBtn, 3);
	}

	private void showTradingModeAlert(boolean isOK, String msg) {
		// isOK picks between the trading-mode title and the failure title; the only call in this
		// class passes false.
		String title = isOK ? BaseApplication.getInstance().getResources().getString(R.string.configuration_title_tradingMode) : BaseApplication.getInstance().getResources()
				.getString(R.string.configuration_alert_title_tradingmode_failed);
		ArrayList<BaseActivity.DialogButton> comfirmBtn = new ArrayList<BaseActivity.DialogButton>();
		comfirmBtn.add(new BaseActivity.DialogButton(BaseApplication.getInstance().getResources().getString(R.string.configuration_alert_btn_ok), "0", null));
		ForexApplication.getInstance2().getMainActivity().showMessage(title, msg, comfirmBtn, 3);
	}

	protected void showLoading() {
		m_progress.setVisibility(View.VISIBLE);
	}

	protected void hideLoading() {
		// INVISIBLE rather than GONE, so the overlay keeps its layout space while hidden.
		m_progress.setVisibility(View.INVISIBLE);
	}

	/**
	 * Builds a new help popup on the current activity on each call.
	 */
	protected void showHelp() {
		Popup_Configuration_Help popupHelp = new Popup_Configuration_Help(BaseApplication.getInstance().getCurrentActivity());
		popupHelp.show();
	}
}
