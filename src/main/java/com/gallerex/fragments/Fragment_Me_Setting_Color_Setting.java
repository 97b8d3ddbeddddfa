/*
 * Lets the user choose between two price color schemes: red-up/green-down and green-up/red-down.
 * The current scheme is read from the application when the view is created and marked with a
 * check. Tapping a panel sets the scheme, moves the check and saves it. Saving writes the scheme's
 * numeric value to preferences, updates the application and navigates back, so one tap both
 * applies the choice and leaves the screen.
 */
package com.gallerex.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.gallerex.app.BaseApplication;
import com.gallerex.common.AppSettings;
import com.gallerex.common.preference.PrefCache;
import com.gallerex.common.preference.PrefConstants;
import com.gallerex.forex.ForexApplication;
import com.gallerex.forex.R;

public class Fragment_Me_Setting_Color_Setting extends BaseFragment {
	private TextView m_tvRedUp;
	private TextView m_tvGreenUp;
	private ImageView m_imgRedUp;
	private ImageView m_imgGreenUp;
	/**
	 * The scheme shown on screen. The back button saves it even when it is unchanged.
	 */
	private AppSettings.ColorScheme m_colorSetting;

	@Override
	public void loginOK() {
	}

	@Override
	public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ) {
		super.onCreateView( inflater, container, savedInstanceState );
		m_colorSetting = ForexApplication.getInstance2().getColorSetting();
		View view = inflater.inflate( R.layout.me_setting_new_color_setting, null );
		getTitleBar( view );

		m_tvRedUp = ( TextView ) view.findViewById( R.id.me_setting_new_color_setting_title_red_up );
		m_tvGreenUp = ( TextView ) view.findViewById( R.id.me_setting_new_color_setting_title_green_up );
		m_imgRedUp = ( ImageView ) view.findViewById( R.id.me_setting_new_color_setting_check_red_up );
		m_imgGreenUp = ( ImageView ) view.findViewById( R.id.me_setting_new_color_setting_check_green_up );

		view.findViewById( R.id.me_setting_new_color_setting_panel_red_up ).setOnClickListener( new View.OnClickListener() {
			public void onClick( View v ) {
				m_colorSetting = AppSettings.ColorScheme.REDUP_GREENDOWN;
				checkSelected();
				saveColorSetting();
			}
		} );
		view.findViewById( R.id.me_setting_new_color_setting_panel_green_up ).setOnClickListener( new View.OnClickListener() {
			public void onClick( View v ) {
				m_colorSetting = AppSettings.ColorScheme.GREENUP_REDDOWN;
				checkSelected();
				saveColorSetting();
			}
		} );

		checkSelected();
		return view;
	}

	private void checkSelected() {
		// Any value other than REDUP_GREENDOWN, including null, shows the green-up check.
		if ( m_colorSetting == AppSettings.ColorScheme.REDUP_GREENDOWN ) {
			m_imgRedUp.setVisibility( View.VISIBLE );
			m_imgGreenUp.setVisibility( View.INVISIBLE );
		} else {
			m_imgRedUp.setVisibility( View.INVISIBLE );
			m_imgGreenUp.setVisibility( View.VISIBLE );
		}
	}

	public void getTitleBar( View view ) {
		TextView titleBar = ( TextView ) view.findViewById( R.id.titleView );
		titleBar.setText( R.string.account_settings_color_header );
		view.findViewById( R.id.leftBtn ).setOnClickListener(
				new View.OnClickListener() {
					public void onClick( View v ) {
						// Back goes through saveColorSetting, which writes the current scheme
						// before navigating back.
						saveColorSetting();
					}
				} );
	}

	private void saveColorSetting() {
		// The preference holds the scheme's m_nValue as a string. The application copy is updated
		// right after, so the two agree.
		PrefCache.getInstance().putPref("ColorSettingKey", String.valueOf(m_colorSetting.m_nValue), PrefConstants.cacheName);
		ForexApplication.getInstance2().setColorSetting( m_colorSetting );
		BaseApplication.getInstance().getNetworkManager().navigateBack();
	}
}
