/*
 * Provides an in-app browser dialog built on the Tencent X5 WebView, with back/forward/close
 * controls and a "more" panel for copying the URL or opening it in an external app. The
 * constructor inflates and wires the controls once. The WebView is created again by every show
 * call and fully torn down in the dismiss listener, so each show starts with no history.
 * PopupWebViewClient keeps m_strUrl, the address and title text, and the back/forward icons in
 * step with navigation, and m_strUrl is the value that copy and open-in-browser act on. An
 * optional IWebEventListener decides URL overrides and is cleared on dismiss, so it must be passed
 * again to each show.
 */
package com.gallerex.popup;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gallerex.app.BaseApplication;
import com.gallerex.common.dialog.PopupDialog;
import com.gallerex.forex.R;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

public class Popup_WebView{

	/**
	 * Returning true tells the WebView not to load the URL, and then the address bar and m_strUrl
	 * are also left unchanged.
	 */
	public interface IWebEventListener
	{
		public boolean shouldOverrideUrlLoading(WebView v, String strUrl);
	}
	
	private LinearLayout m_vWebPanel;
	private ImageView m_imgBack;
	private ImageView m_imgForward;
	private ImageView m_imgMore;
	private ImageView m_imgClose;
	private TextView m_tvTitle;
	private TextView m_tvAddress;
	private View m_vMorePanel;
	private Button m_btnCancel;
	private Button m_btnOpen;
	private Button m_btnCopy;
	
	private WebView m_wv;
	private PopupDialog m_popup;
	/**
	 * Empty until the first navigation callback, and reset to empty when the dialog is dismissed.
	 */
	private String m_strUrl = "";
	private Context m_context;
	private IWebEventListener m_webListener;
	
	public Popup_WebView(Context ctx)
	{
		m_context = ctx;
		m_popup = new PopupDialog(ctx, android.R.style.Theme_Translucent_NoTitleBar);
		
		// When inflate is given a root, it attaches the layout to f and returns f, so f is what
		// becomes the dialog content.
		FrameLayout	f = new FrameLayout(ctx);
		View view = LayoutInflater.from(ctx).inflate(R.layout.popup_webview, f);
		m_vWebPanel = (LinearLayout)view.findViewById(R.id.popup_webview_panel_wv);
		m_imgBack = (ImageView)view.findViewById(R.id.popup_webview_img_pre);
		m_imgForward = (ImageView)view.findViewById(R.id.popup_webview_img_next);
		m_imgMore = (ImageView)view.findViewById(R.id.popup_webview_img_more);
		m_imgClose = (ImageView)view.findViewById(R.id.popup_webview_img_close);
		m_tvTitle = (TextView)view.findViewById(R.id.popup_webview_tv_title);
		m_tvAddress = (TextView)view.findViewById(R.id.popup_webview_tv_address);
		m_vMorePanel = view.findViewById(R.id.popup_webview_panel_more);
		m_btnCancel = (Button)view.findViewById(R.id.popup_webview_btn_cancel);
		m_btnOpen = (Button)view.findViewById(R.id.popup_webview_btn_web);
		m_btnCopy = (Button)view.findViewById(R.id.popup_webview_btn_copy);
		
		// Returning true consumes every touch on the more panel, so touches don't fall through to
		// the page underneath.
		m_vMorePanel.setOnTouchListener(new View.OnTouchListener(){@Override
			public boolean onTouch(View v, MotionEvent event){return true;}});
		m_btnCancel.setOnClickListener(new View.OnClickListener() {@Override
			public void onClick(View v){m_vMorePanel.setVisibility(View.INVISIBLE);}});
		
		m_btnCopy.setOnClickListener(new View.OnClickListener() {@Override
			public void onClick(View v) {
				ClipboardManager c = (ClipboardManager)m_context.getSystemService(Context.CLIPBOARD_SERVICE);
				c.setText(m_strUrl);
				m_vMorePanel.setVisibility(View.INVISIBLE);
			}});
		
		m_btnOpen.setOnClickListener(new View.OnClickListener() {@Override
			public void onClick(View v) 
			{
				// Any exception from starting the external activity, such as no app handling the
				// URI, is swallowed, and the more panel then stays open.
				try
				{
					Intent run = new Intent(Intent.ACTION_VIEW, Uri.parse(m_strUrl));
					BaseApplication.getInstance().getCurrentActivity().startActivity(run);
					m_vMorePanel.setVisibility(View.INVISIBLE);
				}
				catch(Exception e)
				{}
			}});
		
		// Back and forward act only when the WebView has history in that direction. The icons that
		// show this are updated by the client below.
		m_imgBack.setOnClickListener(new View.OnClickListener() {@Override
			public void onClick(View v){if (m_wv.canGoBack()) m_wv.goBack();}});
		m_imgForward.setOnClickListener(new View.OnClickListener() {@Override
			public void onClick(View v) {if (m_wv.canGoForward()) m_wv.goForward();}});
		
		m_imgClose.setOnClickListener(new View.OnClickListener() {@Override 
			public void onClick(View v){m_popup.dismiss();}});
		m_imgMore.setOnClickListener(new View.OnClickListener() {@Override 
			public void onClick(View v){m_vMorePanel.setVisibility(View.VISIBLE);}});
		// Stops and clears the WebView and removes it from the panel before destroy(). It then
		// nulls m_wv so the next show builds a new one. The null guard makes the teardown run only
		// once per created WebView.
		m_popup.setOnDismissListener(new DialogInterface.OnDismissListener() {@Override
			public void onDismiss(DialogInterface dialog) 
			{
				if (m_wv != null) 
				{
					m_wv.stopLoading();
					m_wv.onPause();
					m_wv.clearCache(true);
					m_wv.clearHistory();
					m_wv.clearView();
					m_wv.freeMemory();
					m_webListener = null;
					m_vWebPanel.removeAllViews();
					m_wv.destroy();
					
					m_wv = null;
					m_strUrl = "";
				}	
			}});
		
		m_popup.initWindow();
		m_popup.setContent(f, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT),1);
	}

	private class PopupWebViewClient extends WebViewClient
	{
		@Override public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
			super.doUpdateVisitedHistory(view, url, isReload);
			m_strUrl = url;
			m_tvAddress.setText(url);
			
			// The "2" drawables mark that a history step is available, and the plain ones mark
			// that it is not.
			if (view.canGoBack())
				m_imgBack.setImageResource(R.drawable.web_back2);
			else
				m_imgBack.setImageResource(R.drawable.web_back);
			if (view.canGoForward())
				m_imgForward.setImageResource(R.drawable.web_forward2);
			else
				m_imgForward.setImageResource(R.drawable.web_forward);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) 
		{
			// When a listener is set, its answer replaces the default result entirely. Only when
			// the URL is not consumed are the address bar and m_strUrl updated before the load.
			boolean bConsumed = super.shouldOverrideUrlLoading(view, url);
			if (m_webListener != null)
				bConsumed = m_webListener.shouldOverrideUrlLoading(view, url);
			if (bConsumed == false)
			{
				m_tvAddress.setText(url);
				m_strUrl = url;
			}
			return bConsumed;
		}
		
		@Override
		public void onLoadResource(WebView view, String url)
		{
			super.onLoadResource(view, url);
			// The title is re-read on every resource load, so it can appear before onPageFinished.
			m_tvTitle.setText(view.getTitle());
		}
		
		@Override
		public void onPageFinished(WebView view, String url)
		{
			super.onPageFinished(view, url);
			m_strUrl = url;
			m_tvAddress.setText(url);
			m_tvTitle.setText(view.getTitle());
			
			if (view.canGoBack())
				m_imgBack.setImageResource(R.drawable.web_back2);
			else
				m_imgBack.setImageResource(R.drawable.web_back);
			if (view.canGoForward())
				m_imgForward.setImageResource(R.drawable.web_forward2);
			else
				m_imgForward.setImageResource(R.drawable.web_forward);
		}
		
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon)
		{
			super.onPageStarted(view, url, favicon);
			m_strUrl = url;
		}
	}
	
	/**
	 * Must run before any loadUrl. show() calls it each time because the dismiss teardown leaves
	 * m_wv null.
	 */
	private void createWebView()
	{
		m_wv = new WebView(m_context);
		m_wv.requestFocus();
		// Removes any JavaScript interface registered under this name before pages are loaded.
		m_wv.removeJavascriptInterface("searchBoxJavaBredge_");
		m_wv.setWebViewClient(new PopupWebViewClient());
		WebSettings ws = m_wv.getSettings();
		ws.setJavaScriptEnabled(true);
		ws.setSupportZoom(true);
		// With multiple windows off, links that target a new window load in this same WebView.
		ws.setSupportMultipleWindows(false);
		ws.setBuiltInZoomControls(true);
		m_vWebPanel.addView(m_wv);
		
	}
	
	public void close()
	{
		m_popup.dismiss();
	}
	
	public void show(String url)
	{
		createWebView();
		m_wv.loadUrl(url);
		m_popup.show();
	}
	
	/**
	 * The listener is stored before show so it already applies to the first load.
	 */
	public void show(String url, IWebEventListener listener)
	{
		m_webListener = listener;
		this.show(url);
	}
	
	/**
	 * Takes one of the View visibility constants.
	 */
	public void showAddress(int visibility)
	{
		m_tvAddress.setVisibility(visibility);
	}
}
