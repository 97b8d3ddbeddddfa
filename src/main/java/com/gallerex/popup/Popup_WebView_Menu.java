/*
 * Shows a menu dialog for an FDTWebContainer with share, refresh and open-in-browser rows. show()
 * picks which rows and separator lines are visible from an ordered list of WebMenuItem values. A
 * click on a row acts on the container and then closes the menu. onClickMenu performs the same
 * actions when given a WebMenuItem, and share is forwarded to the container as a menu click.
 */
package com.gallerex.popup;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.gallerex.common.dialog.PopupDialog;
import com.gallerex.common.view.FDTWebContainer;
import com.gallerex.control.WebView.WebViewUtil;
import com.gallerex.forex.R;
import com.gallerex.fragments.Fragment_WebView.WebMenuItem;

import java.util.List;

public class Popup_WebView_Menu implements View.OnClickListener{
	
	private Context m_context;
	private FDTWebContainer m_webview;
	private View m_menuShare;
	private View m_menuRefresh;
	private View m_menuBrowser;
	private View m_refreshLine;
	private View m_browserLine;
	private PopupDialog m_popup;
	
	public Popup_WebView_Menu(Context ctx, FDTWebContainer webview) {
		m_context = ctx;
		m_webview = webview;
		m_popup = new PopupDialog(ctx, android.R.style.Theme_Translucent_NoTitleBar);
		
		FrameLayout f = new FrameLayout(ctx);
		View view = LayoutInflater.from(ctx).inflate(R.layout.menu_webview, f);
		view.findViewById(R.id.menu_web_btn_cancel).setOnClickListener(this);
		m_menuShare = view.findViewById(R.id.menu_web_btn_share);
		m_menuRefresh = view.findViewById(R.id.menu_web_btn_refresh);
		m_menuBrowser = view.findViewById(R.id.menu_web_btn_open_browse);
		m_refreshLine = view.findViewById(R.id.menu_web_btn_refresh_line);
		m_browserLine = view.findViewById(R.id.menu_web_btn_open_browse_line);
		m_menuShare.setOnClickListener(this);
		m_menuRefresh.setOnClickListener(this);
		m_menuBrowser.setOnClickListener(this);
		m_popup.initWindow();
		m_popup.setContent(f, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT),1);
	}
	
	@Override
	public void onClick(View v){
		// Every click closes the popup after its action, including the cancel button, which has no
		// other action.
		if (v.getId() == R.id.menu_web_btn_open_browse)
		{
			WebViewUtil.startIntentView(m_webview.getUrl());
		}
		else if (v.getId() == R.id.menu_web_btn_refresh)
			m_webview.reload();
		else if (v.getId() == R.id.menu_web_btn_share)
			onClickMenu(WebMenuItem.Share);

		m_popup.dismiss();
	}
	
	public void onClickMenu(WebMenuItem menu)
	{
		if (menu == WebMenuItem.Browser)
		{
			WebViewUtil.startIntentView(m_webview.getUrl());
		}
		else if (menu == WebMenuItem.Refresh)
			m_webview.reload();
		else if (menu == WebMenuItem.Share)
		{
			m_webview.sendMenuClick(menu.getMenu());
		}
	}
	
	public void show(List<WebMenuItem> list, boolean isHideBrowser)
	{
		// An empty list falls back to Refresh, plus Browser unless isHideBrowser is set. This adds
		// to the caller's list, so that list must be modifiable.
		if(list.size() == 0)
		{
			list.add(WebMenuItem.Refresh);
			if (isHideBrowser == false)
				list.add(WebMenuItem.Browser);
		}
		
		int shareIndex = list.indexOf(WebMenuItem.Share);
		m_menuShare.setVisibility(shareIndex >= 0 ? View.VISIBLE : View.GONE);
		
		// separator lines are shown only when the item is not the first one
		int refreshIndex = list.indexOf(WebMenuItem.Refresh);
		m_menuRefresh.setVisibility(refreshIndex >= 0 ? View.VISIBLE : View.GONE);
		m_refreshLine.setVisibility(refreshIndex > 0 ? View.VISIBLE: View.GONE);
		
		int browserIndex = list.indexOf(WebMenuItem.Browser);
		m_menuBrowser.setVisibility(browserIndex >= 0? View.VISIBLE : View.GONE);
		m_browserLine.setVisibility(browserIndex > 0 ? View.VISIBLE : View.GONE);
		
		m_popup.show();
	}
}
