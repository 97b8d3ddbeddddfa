/*
 * Lets the user choose live or simulated trading on a two-row settings screen. The mode read when
 * the view is built stays in m_initTradeMode, and each new pick goes into m_endTradeMode, is saved
 * under KEY_TRADE_MODE_NEW in the account preferences and moves the check image. Only when the
 * view is destroyed with a mode different from the starting one does it act, calling y() on the
 * "FC" market's connection, n() on that market's account report if present, and k() on C().b().
 */
package com.gallerex.fragments;

import com.gallerex.app.BaseApplication;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.gallerex.common.preference.PrefCache;
import com.gallerex.core.manager.connect.e_2;
import com.gallerex.core.manager.data.quote.d_2;
import com.gallerex.util.TitleBarHelper;
import com.gallerex.forex.ForexApplication;
import com.gallerex.forex.R;

public class Fragment_Me_Setting_Trade_Mode extends BaseFragment implements View.OnClickListener{

	private ImageView m_IvLiveMode;
	private ImageView m_IvSimMode;

	private e_2.s m_initTradeMode;
	private e_2.s m_endTradeMode;

	private void initView(View _parent){
		m_IvLiveMode = (ImageView) _parent.findViewById(R.id.iv_live_mode);
		m_IvSimMode = (ImageView) _parent.findViewById(R.id.iv_sim_mode);

		View RlLiveMode = _parent.findViewById(R.id.rl_live_mode);
		RlLiveMode.setOnClickListener(this);

		View RlSimMode = _parent.findViewById(R.id.rl_sim_mode);
		RlSimMode.setOnClickListener(this);

		// Both fields start from the stored mode, so leaving without a change triggers nothing in
		// onDestroyView.
		m_initTradeMode = e_2.s.getTradeMode();
		m_endTradeMode = e_2.s.getTradeMode();

		updateTradeMode();
		TitleBarHelper.setupTitleBar(_parent, R.string.title_choose_trade_mode);
	}


	private void updateTradeMode(){
		switch (m_endTradeMode){
			case LiveMode:
				m_IvSimMode.setVisibility(View.INVISIBLE);
				m_IvLiveMode.setVisibility(View.VISIBLE);
				break;
			case SimMode:
				m_IvSimMode.setVisibility(View.VISIBLE);
				m_IvLiveMode.setVisibility(View.INVISIBLE);
				break;
		}
	}


	@Override
	public void loginOK() {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()){
			case R.id.rl_live_mode:
				// Tapping the mode already chosen returns before tracking, saving or redrawing.
				if(m_endTradeMode == e_2.s.LiveMode){
					return;
				}
                m_endTradeMode = e_2.s.LiveMode;
				BaseApplication.getInstance().trackObjectEvent("", "Setting", "Click", "Real");
				break;
			case R.id.rl_sim_mode:
				if(m_endTradeMode == e_2.s.SimMode){
					return;
				}
                m_endTradeMode = e_2.s.SimMode;
				BaseApplication.getInstance().trackObjectEvent("", "Setting", "Click", "Simulation");
				break;

		}

		// Saved on every change, not on exit, so the preference already holds the final mode when
		// onDestroyView compares.
		PrefCache.getInstance().putAccountPref("KEY_TRADE_MODE_NEW", m_endTradeMode.getMode());

        updateTradeMode();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View parent = inflater.inflate(R.layout.fragment_me_setting_trade_mode, null,false);
		initView(parent);
		return parent;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

		// Compares only start and end, so switching live to sim and back to live runs none of
		// these calls.
		if (m_initTradeMode != m_endTradeMode){
            d_2 market = d_2.a("FC");
            ForexApplication.getInstance2().getConnectManager().e(market).y();
            com.gallerex.core.manager.data.account.a_2 report = ForexApplication.getInstance2().getDataManager().f().e(market);
            if (report != null) {
                report.n();
            }
            ForexApplication.getInstance2().C().b().k();
		}
	}
}
