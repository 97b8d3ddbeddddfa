/*
 * Shows three language options with a check on the one in use, and switches the app language when
 * another is tapped. The first check comes from AppSettings.getLanguage2(), and any language other
 * than CN or TW checks English. Each option's click handler does nothing if its language is
 * already current; otherwise it shows only its own check and passes the language to
 * AppSettings.setLanguage. The change is applied at once, so back only navigates away and saves
 * nothing.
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
import com.gallerex.forex.R;

public class Fragment_Me_Setting_Language extends BaseFragment {
	private ImageView mIvSimpleChinese;
	private ImageView mIvTraditionalChinese;
	private ImageView mIvEnglish;

	@Override
	public void loginOK() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView( inflater, container, savedInstanceState );
		View view = inflater.inflate(R.layout.me_setting_language, null);
		getTitleBar( view );

		mIvSimpleChinese = (ImageView) view.findViewById(R.id.check_zh);
		mIvTraditionalChinese = (ImageView) view.findViewById(R.id.check_hkzh);
		mIvEnglish = (ImageView) view.findViewById(R.id.check_en);
		// Only one check is made visible here. The others keep whatever visibility the layout
		// gives them.
		switch ( AppSettings.getLanguage2() ) {
			case CN:
				mIvSimpleChinese.setVisibility(View.VISIBLE);
				break;
			case TW:
				mIvTraditionalChinese.setVisibility(View.VISIBLE);
				break;
			default:
				mIvEnglish.setVisibility(View.VISIBLE);
				break;
		}
		view.findViewById( R.id.language_zh ).setOnClickListener( new View.OnClickListener() {
			public void onClick( View v ) {
				// The test compares with the stored language rather than the checks, so tapping
				// the current option again does not set the language again.
				if ( AppSettings.getLanguage2() != AppSettings.Language.CN ) {
					mIvSimpleChinese.setVisibility( View.VISIBLE );
					mIvTraditionalChinese.setVisibility( View.INVISIBLE );
					mIvEnglish.setVisibility( View.INVISIBLE );
					setLanguage( AppSettings.Language.CN );
				}
			}
		} );
		view.findViewById( R.id.language_hkzh ).setOnClickListener( new View.OnClickListener() {
			public void onClick( View v ) {
				if ( AppSettings.getLanguage2() != AppSettings.Language.TW ) {
					mIvSimpleChinese.setVisibility( View.INVISIBLE );
					mIvTraditionalChinese.setVisibility( View.VISIBLE );
					mIvEnglish.setVisibility( View.INVISIBLE );
					setLanguage( AppSettings.Language.TW );
				}
			}
		} );

		view.findViewById( R.id.language_en ).setOnClickListener( new View.OnClickListener() {
			public void onClick( View v ) {
				if ( AppSettings.getLanguage2() != AppSettings.Language.EN ) {
					mIvSimpleChinese.setVisibility( View.INVISIBLE );
					mIvTraditionalChinese.setVisibility( View.INVISIBLE );
					mIvEnglish.setVisibility( View.VISIBLE );
					setLanguage( AppSettings.Language.EN );
				}
			}
		} );

		return view;
	}

	public void getTitleBar( View view ) {
		TextView titleBar = ( TextView ) view.findViewById( R.id.titleView );
		titleBar.setText( R.string.setting_language );
		view.findViewById( R.id.leftBtn ).setOnClickListener( new View.OnClickListener() {
			public void onClick( View v ) {
				BaseApplication.getInstance().getNetworkManager().navigateBack();
			}
		} );
	}

	/**
	 * Each of the three options calls this with its own language value, which is passed straight
	 * to AppSettings.
	 */
	private void setLanguage( AppSettings.Language language ) {
		AppSettings.setLanguage( language );
	}
}
