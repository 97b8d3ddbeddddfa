/*
 * Lets the user switch among sim, trader and live trade modes. initView marks the current mode
 * with a check image. A tap stores the chosen mode under "KEY_TRADE_MODE_NEW" in the account
 * preferences, calls reloadTradeMode and navigates back. Live mode first needs confirmation in a
 * popup. The mode at view creation is compared with the chosen one when the view is destroyed. If
 * they differ, connections are refreshed, accounts reset and IM messages cleared.
 */
package com.gallerex.fragments;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.gallerex.app.BaseApplication;
import com.gallerex.common.dialog.PopupDialog;
import com.gallerex.common.preference.PrefCache;
import com.gallerex.core.manager.connect.ConnectManager;
import com.gallerex.core.manager.data.DataManager;
import com.gallerex.core.manager.data.account.Account;
import com.gallerex.core.manager.data.order.TradeCenter;
import com.gallerex.forex.ForexApplication;
import com.gallerex.forex.R;
import com.gallerex.util.TitleBarHelper;

import java.util.HashMap;

public class Fragment_Choose_Trade_Mode extends BaseFragment implements View.OnClickListener {

	/**
	 * Mode when the view was built; compared with m_endTradeMode in onDestroyView.
	 */
	private ConnectManager.TradeMode m_initTradeMode;
	/**
	 * Updated by each branch that switches mode, so onDestroyView can tell a switch happened.
	 */
	private ConnectManager.TradeMode m_endTradeMode;
	private View m_ViewSimMode;
	private View m_ViewTraderMode;
	private View m_ViewRealMode;
	private boolean isFromRegister;

	@Override
	public void loginOK() {

	}

	private void initView(View view) {
		m_ViewSimMode = view.findViewById(R.id.rlayout_sim_mode);
		m_ViewTraderMode = view.findViewById(R.id.rlayout_trader_mode);
		m_ViewRealMode = view.findViewById(R.id.rlayout_real_mode);

		m_ViewSimMode.setOnClickListener(this);
		m_ViewTraderMode.setOnClickListener(this);
		m_ViewRealMode.setOnClickListener(this);

		// bit flags of the selected mode: 1 = sim, 2 = trader, 4 = real
		int selected = 0;
		ConnectManager.TradeMode currentMode = ConnectManager.TradeMode.getTradeMode();
		// A mode outside these three cases leaves selected at 0, so no check is shown; TraderMode
		// gives 2, so only the trader check is visible.
		switch (currentMode) {
		case SimMode:
			selected = 1;
			break;

		case TraderMode:
			selected = 2;
			break;

		case LiveMode:
			selected = 4;
			break;

		}
		View sim = view.findViewById(R.id.img_sim_select);
		View trader = view.findViewById(R.id.img_trader_select);
		View real = view.findViewById(R.id.img_real_select);
		sim.setVisibility((selected & 1) == 1 ? View.VISIBLE : View.INVISIBLE);
		trader.setVisibility((selected & 2) == 2 ? View.VISIBLE : View.INVISIBLE);
		real.setVisibility((selected & 4) == 4 ? View.VISIBLE : View.INVISIBLE);

		TitleBarHelper.setupTitleBar(view, R.string.me_profile_switch_trade_mode);
	}

	@Override
	public void onClick(View v) {
		int vId = v.getId();
		if (vId == R.id.rlayout_sim_mode) {
			ConnectManager.TradeMode currentMode = ConnectManager.TradeMode.getTradeMode();

			// Choosing sim while already in sim only shows a warning and changes nothing. The
			// trader branch has no such check and always rewrites and reloads.
			if (currentMode.isSimMode()) {
				Toast.makeText(BaseApplication.getInstance(), R.string.warm_sim_repeat, Toast.LENGTH_SHORT).show();
			} else {
				// The preference is written before reloadTradeMode is called.
				PrefCache.getInstance().putAccountPref("KEY_TRADE_MODE_NEW", ConnectManager.TradeMode.SimMode.getMode());
				ForexApplication.getInstance2().reloadTradeMode();
				BaseApplication.getInstance().trackObjectEvent("", "Modepage", "Click", "Simulation");
				Toast.makeText(BaseApplication.getInstance(), R.string.change_success, Toast.LENGTH_SHORT).show();
				m_endTradeMode = ConnectManager.TradeMode.SimMode;
				openMainPage();
			}
		} else if (vId == R.id.rlayout_trader_mode) {
			PrefCache.getInstance().putAccountPref("KEY_TRADE_MODE_NEW", ConnectManager.TradeMode.TraderMode.getMode());
			ForexApplication.getInstance2().reloadTradeMode();
			m_endTradeMode = ConnectManager.TradeMode.TraderMode;
			BaseApplication.getInstance().trackObjectEvent("", "Modepage", "Click", "trader");
			openMainPage();
		} else if (vId == R.id.rlayout_real_mode) {
			ConnectManager.TradeMode currentMode = ConnectManager.TradeMode.getTradeMode();
			if (currentMode == ConnectManager.TradeMode.LiveMode) {
				Toast.makeText(BaseApplication.getInstance(), R.string.warm_repeat, Toast.LENGTH_SHORT).show();
			} else {
				// Switching to live needs confirmation; cancel just dismisses the popup, leaving
				// mode and m_endTradeMode unchanged.
				final PopupDialog tDialog = new PopupDialog(getActivity(), android.R.style.Theme_Translucent_NoTitleBar);

				FrameLayout mFLayout = new FrameLayout(getActivity());
				LayoutInflater inflater = LayoutInflater.from(getActivity());
				inflater.inflate(R.layout.popup_warm_changerealmode, mFLayout);
				tDialog.setContent(mFLayout, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT), Gravity.CENTER);
				Button btn_cancel = (Button) tDialog.findViewById(R.id.btn_Cancel);
				Button btn_ok = (Button) tDialog.findViewById(R.id.btn_OK);
				btn_cancel.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						tDialog.dismiss();
					}
				});

				btn_ok.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Same steps as the sim branch, run only after OK.
						PrefCache.getInstance().putAccountPref("KEY_TRADE_MODE_NEW", ConnectManager.TradeMode.LiveMode.getMode());
						ForexApplication.getInstance2().reloadTradeMode();
						BaseApplication.getInstance().trackObjectEvent("", "Modepage", "Click", "Real");
						Toast.makeText(BaseApplication.getInstance(), R.string.change_success, Toast.LENGTH_SHORT).show();
						m_endTradeMode = ConnectManager.TradeMode.LiveMode;
						openMainPage();
						tDialog.dismiss();
					}
				});
				tDialog.show();
			}
		}
	}

	private void openMainPage() {
		ForexApplication.getInstance2().getNetworkManager().navigateBack();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			if (getArguments().containsKey("isFromRegister")) {
				isFromRegister = getArguments().getBoolean("isFromRegister", false);
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		m_initTradeMode = ConnectManager.TradeMode.getTradeMode();
		// Both start equal, so leaving without choosing a mode skips the cleanup in onDestroyView.
		m_endTradeMode = ConnectManager.TradeMode.getTradeMode();
		View view = inflater.inflate(R.layout.fragment_choose_trade_mode_new, null, false);
		initView(view);

		return view;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (m_initTradeMode != m_endTradeMode) {
			// the open connections (SC's trade connection too) reopen in the new mode, whose packets
			// alone are taken (DataManager); only logging them out left them in the old one
			ForexApplication.getInstance2().getConnectManager().refreshAll();
			HashMap<String, TradeCenter.AccountGroup> ags = DataManager.getInstance().getOrderManager().getAccountGroups();
			// Loops over a snapshot of the group map rather than the live one.
			HashMap<String, TradeCenter.AccountGroup> agsCopy = new HashMap<String, TradeCenter.AccountGroup>(ags);
			for (TradeCenter.AccountGroup ag : agsCopy.values()) {
				HashMap<String, Account> accounts = ag.getAccounts();
				if (accounts != null) {
					for (Account account : accounts.values()) {
						// Each account is reset, then its group's account map is emptied.
						account.reset();
					}
					accounts.clear();
				}
			}

			ForexApplication.getInstance2().getImManager().getMessageManager().clearAll();
		}
	}

}
