/*
 * Shows a web page for the market given as the "market" argument, with the FDTWebContainer as the
 * whole view and no title bar. The page is OrderHelper.waitingListPath for that market, loaded
 * when the view is created, and it is reloaded on resume if expired. isEnableChangeStatusBarColor
 * returns false here.
 */
package com.gallerex.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.gallerex.app.BaseApplication;
import com.gallerex.common.view.FDTWebContainer;
import com.gallerex.forex.R;
import com.gallerex.util.OrderHelper;

public class Fragment_WebView_Without_TitleBar extends BaseFragment {
	
	/**
	 * Null when there are no arguments or no "market" key, and passed to waitingListPath as is.
	 */
	private String m_strMarket;
	
	private FDTWebContainer m_webContainer;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
		isAlone = true;
		super.onCreate(savedInstanceState);
		Bundle bd = getArguments();
		if(bd != null) {
			m_strMarket = bd.getString("market");
		}
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	// Built from the application's current activity, and loaded again each time a new view is
    	// created.
    	m_webContainer = new FDTWebContainer(BaseApplication.getInstance().getCurrentActivity());
		m_webContainer.setColorSchemeResources(R.color.sys_swipe_progress_color);
		m_webContainer.loadUrlWithHeaders(OrderHelper.waitingListPath(m_strMarket));
    	return m_webContainer;
    }
    
    public void onResume () {
		super.onResume();
		
		if (m_webContainer != null) {
            m_webContainer.reloadIfExpired();
		}
    }

    @Override
    public void loginOK() {

    }

    public boolean isEnableChangeStatusBarColor() {
		return false;
	}

}
