/*
 * Shows a static no-connection page: two string resources are parsed as HTML into custom-font text
 * views, and the title bar gets the no-connection title.
 */
package com.gallerex.fragments;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.gallerex.app.BaseApplication;
import com.gallerex.control.TextView.FDTFontText;
import com.gallerex.forex.R;
import com.gallerex.util.TitleBarHelper;

public class Fragment_Check_Your_Network extends BaseFragment {

	@Override
	public void loginOK() {
		// do nothing
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.check_your_network, container, false);
		((FDTFontText)view.findViewById(R.id.check_your_network_title)).setText(Html.fromHtml(BaseApplication.getInstance().getResources().getString(R.string.no_connection_sub_title)));
		((FDTFontText)view.findViewById(R.id.check_your_network_description)).setText(Html.fromHtml(BaseApplication.getInstance().getResources().getString(R.string.no_connection_description)));
		initTitleBar(view);
		return view;
	}

	/**
	 * Public, so the title bar setup can be called apart from onCreateView.
	 */
	public void initTitleBar(View view){
		TitleBarHelper.setupTitleBar(view,R.string.no_connection_title);
	}
}
