/*
 * A full-screen popup that shows a web page in a WebView, with a close button. The WebView is set
 * up once in the constructor. show loads the given URL and opens the popup. The close button
 * dismisses the popup and then notifies the OnDismissListener.
 */
package com.gallerex.popup;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.gallerex.common.dialog.PopupDialog;
import com.gallerex.forex.R;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

public class Popup_Advertising {

    public interface OnDismissListener {
        public void onDismiss();
    }

    private PopupDialog m_popup;
    private ImageView m_imgClose;
    private WebView m_webView;
    private OnDismissListener m_listener;

    public Popup_Advertising(Context context) {
        m_popup = new PopupDialog(context, android.R.style.Theme_Translucent_NoTitleBar);
        FrameLayout container = new FrameLayout(context);
        View v = LayoutInflater.from(context).inflate(R.layout.popup_advertising, container);
        m_imgClose = (ImageView) v.findViewById(R.id.close);
        m_webView = (WebView) v.findViewById(R.id.webview);
        m_imgClose.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                m_popup.dismiss();
                // In this class the listener is called only from the close button, not on other
                // ways the popup may be dismissed.
                if (m_listener != null) {
                    m_listener.onDismiss();
                }
            }
        });
        m_webView.requestFocus();
        // A plain WebViewClient keeps followed links loading inside this view instead of handing
        // them to another app.
        m_webView.setWebViewClient(new WebViewClient());
        WebSettings settings = m_webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setSupportZoom(true);
        settings.setSupportMultipleWindows(true);
        settings.setBuiltInZoomControls(true);
        m_popup.initWindow();
        m_popup.setContent(container, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT),
                1);
    }

    public void setOnDismissListener(OnDismissListener listener) {
        m_listener = listener;
    }

    public void show(String url) {
        // Loading starts before the popup appears, and each call replaces the page currently
        // shown.
        m_webView.loadUrl(url);
        m_popup.show();
    }
}
