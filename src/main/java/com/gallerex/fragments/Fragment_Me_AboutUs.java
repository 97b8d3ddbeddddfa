/*
 * Builds an about screen. It sets the title bar, loads a page into a Tencent X5 WebView with
 * JavaScript, zoom and multiple windows turned on, and shows a version line. The page address
 * comes from a string resource, and the version line joins the store's channel id and the connect
 * environment with a hyphen.
 */
package com.gallerex.fragments;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.gallerex.app.BaseApplication;
import com.gallerex.control.TextView.FDTTextView;
import com.gallerex.core.manager.data.DataManager;
import com.gallerex.forex.R;
import com.gallerex.util.TitleBarHelper;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

public class Fragment_Me_AboutUs extends BaseFragment
{
    private WebView m_wv;

    @Override
    public void loginOK()
    {
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View myView = inflater.inflate(R.layout.about_us, container, false);

        TitleBarHelper.setupTitleBar(myView, R.string.fdt_innovation_works);

        m_wv = (WebView) myView.findViewById(R.id.about_us_webView);
        m_wv.requestFocus();
        // The client is set before loadUrl, so it handles the first page load.
        m_wv.setWebViewClient(new MyWebViewClient());
        WebSettings settings = m_wv.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setSupportZoom(true);
        settings.setSupportMultipleWindows(true);
        settings.setBuiltInZoomControls(true);
        m_wv.loadUrl(BaseApplication.getInstance().getResources().getString(R.string.about_us_app_content));
        FDTTextView versionView = (FDTTextView) myView.findViewById(R.id.AboutUs_tv_AppVersion);
        getActivity();
        // For example, a channel id "a" and environment "b" show as "a-b".
        versionView.setText(DataManager.getInstance().getStore()
                .getChannelId()
                + "-" + BaseApplication.getInstance().getConnectEnv().getEnv());
        return myView;
    }

    /**
     * Overrides nothing, so the default client callbacks stay in effect.
     */
    private class MyWebViewClient extends WebViewClient
    {

    }
}
