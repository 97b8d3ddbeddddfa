/*
 * Hosts a web page in an FDTWebContainer under a title bar whose right button runs either one menu
 * action or a popup menu. Arguments supply the URL, title, title-bar visibility and nesting flag.
 * A URL containing the quick-trade-info path is either not loaded, when a per-broker preference
 * flag is "1", or has broker id lists written into its query. The page controls the menu through
 * custom-function URIs. A "menuSetting" call picks the menu items and refresh behaviour from query
 * values, and each page start clears the menu and decides whether the browser option is disabled.
 */
package com.gallerex.fragments;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.gallerex.app.BaseApplication;
import com.gallerex.common.AppSettings;
import com.gallerex.common.preference.PrefCache;
import com.gallerex.common.view.FDTWebContainer;
import com.gallerex.common.view.FDTWebContainer.PageListener;
import com.gallerex.control.WebView.FDTWebViewCustomFunctionController;
import com.gallerex.core.manager.data.DataManager;
import com.gallerex.core.manager.data.order.BrokerLoginManager;
import com.gallerex.forex.ForexApplication;
import com.gallerex.forex.R;
import com.gallerex.popup.Popup_WebView_Menu;
import com.gallerex.web.manager.data.BrokerItem;
import com.tencent.smtt.sdk.WebView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Fragment_WebView extends BaseFragment implements OnClickListener, PageListener {

	/**
	 * Matched with contains, so the path may appear anywhere in the URL.
	 */
	public static final String JSOCIAL_QUICK_TRADE_INFO = "/jsocial/quickTradeInfo";
	public static final String WEBVIEW_URL_TAG = "WebViewUrlTag";
	public static final String WEBVIEW_TITLE_TAG = "WebViewTitleTag";
	public static final String IS_SHOW_TITLEBAR = "isShowTitleBar";
	public static final String IS_NESTED = "isNested";
	/**
	 * Starts empty, but can become null through the "url" fallback in onCreate, since
	 * Bundle.getString without a default returns null for a missing key.
	 */
	private String m_strUrl = "";
	private String m_strTitle = "";
	private boolean isShowTitle = true;
	private boolean isNested = false;
	/**
	 * Items enabled by the latest menuSetting call; created in onCreate and cleared at every page
	 * start.
	 */
	private List<WebMenuItem> m_webMenu;
	
	private TextView m_titleView;
	private ImageView m_titleLeftView;
	private TextView m_titleRightView;
	protected FDTWebContainer m_wv;
	private Popup_WebView_Menu m_popup;
	
	/**
	 * Passed to the popup when it opens; set in onPageStart from the URL.
	 */
	private boolean m_bDisableBrowser;

    @Override
    public void loginOK() {

    }

    /**
     * Each item pairs the query key read in menuSetting URIs with the string shown on the title
     * button. list() returns them in declaration order, which is the order they enter m_webMenu.
     */
    public enum WebMenuItem {
		Share	("share", R.string.dis_share),
		Refresh	("refresh", R.string.load_refresh),
		Browser	("browser", R.string.popup_webview_open);
		
		private String	m_menu;
		private int		m_resString;
		
		private WebMenuItem(String menu, int res) {
			m_menu = menu;
			m_resString = res;
		}
		
		public static List<WebMenuItem> list() {
			return Arrays.asList(WebMenuItem.values());
		}
		
		public String getMenu() {
			return m_menu;
		}
		
		public int getString() {
			return m_resString;
		}
	}
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        m_webMenu = new ArrayList<WebMenuItem>();
		
		Bundle bd = getArguments();
		if(bd != null) {
			m_strUrl = bd.getString(WEBVIEW_URL_TAG, "");
			m_strTitle = bd.getString(WEBVIEW_TITLE_TAG, "");
			isShowTitle = bd.getBoolean(IS_SHOW_TITLEBAR, true);
            isNested = bd.getBoolean(IS_NESTED, false);
			// The "url"/"title" keys are read only when the tagged URL is empty, and both replace
			// the earlier values, so either may end up null.
			if (TextUtils.isEmpty(m_strUrl)) {
				m_strUrl = bd.getString("url");
				m_strTitle = bd.getString("title");
			}
		}
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	super.onCreateView(inflater, container, savedInstanceState);
		ViewGroup vg = (ViewGroup) LayoutInflater.from(getActivity()).inflate(R.layout.layout_container, null);
        // Uses the application's current activity rather than getActivity(), and passes the
        // nesting flag through.
        m_wv = new FDTWebContainer(BaseApplication.getInstance().getCurrentActivity(),isNested);
		m_wv.setColorSchemeResources(R.color.sys_swipe_progress_color);
		m_wv.setWebviewListener(this);
		// Page-triggered functions go to doCustomFunction, which subclasses may override.
		m_wv.setCustomFunctionController(new FDTWebViewCustomFunctionController() {
			@Override
			public boolean doFunction(Uri uri) {
				return doCustomFunction(uri);
			}
		});
        if (!TextUtils.isEmpty(m_strUrl)) {
            String url = m_strUrl;
            if (url.contains(JSOCIAL_QUICK_TRADE_INFO)) {
                BrokerItem bkg = DataManager.getInstance().getOrderManager().getMarketState(AppSettings.Market.FC.name()).getBroker();
                // The flag key is the broker id followed by the broker type, e.g. id "12" and type
                // "3" give key "123". A missing entry reads as "0".
                if (bkg != null && !TextUtils.isEmpty(bkg.getType()) &&
                        "1".equals(PrefCache.getInstance().getAccountPrefOr(bkg.getBrokerid() + bkg.getType(), "0"))) {
                    // flag set for this broker: go back and open symbol choosing instead of loading the page.
                    BaseApplication.getInstance().handleQuickTradeAction("back", "");
                    BaseApplication.getInstance().handleQuickTradeAction("symbolchoose", "");
                    // Returning here skips loading, creating m_popup and setting up the title
                    // views; those fields stay null, which the null checks in updateWebMenu,
                    // updateTitleRightBtn and onTitleReceived cover.
                    return vg;
                }
                // add logged-in, bound and current broker ids as query parameters.
                url = addBrokerInfoParam(url);
            }
            // load url with header.
            m_wv.loadUrlWithHeaders(url);
        }
        m_popup = new Popup_WebView_Menu(getActivity(), m_wv);
        vg.addView(m_wv);
		m_titleView = (TextView) vg.findViewById(R.id.titleView);
        m_titleView.setText(m_strTitle);
		m_titleLeftView = (ImageView) (vg.findViewById(R.id.leftBtn));
		m_titleLeftView.setImageResource(R.drawable.close);
		m_titleLeftView.setOnClickListener(this);
        m_titleRightView = (TextView)vg.findViewById(R.id.rightBtn);
        m_titleRightView.setVisibility(View.VISIBLE);
        m_titleRightView.setOnClickListener(this);
        // The right button starts as a tagless "more" icon; a click then opens the popup menu.
        updateTitleRightBtn(null, R.drawable.nav_bar_more);

        // Quick-trade pages get a back-arrow icon and no right button.
        if (m_strUrl != null && m_strUrl.contains(JSOCIAL_QUICK_TRADE_INFO)) {
            m_titleLeftView.setImageResource(R.drawable.nav_bar_arrow_blue);
            m_titleRightView.setVisibility(View.INVISIBLE);
        }

		vg.findViewById(R.id.title_bar).setVisibility(isShowTitle ? View.VISIBLE : View.GONE);

        return vg;
    }

    /**
     * brokerslogin becomes a JSON array of listBindBrokers ids plus the current broker if absent,
     * brokersbind the brokerId values from the KEY_BROKER_BIND_INFO preference, and brokercurrent
     * the current broker id. Example: bound [A], current B, preference [{"brokerId":"A"}] give
     * brokerslogin ["A","B"], brokersbind ["A"], brokercurrent B.
     */
    private String addBrokerInfoParam(String url) {
        String bindInfo = PrefCache.getInstance().getAccountPref("KEY_BROKER_BIND_INFO");
        BrokerLoginManager mgr = DataManager.getInstance().
                getOrderManager().getMarketState(AppSettings.Market.FC.name());
        BrokerItem curBkg = mgr.getBroker();
        List<BrokerItem> brokerlogined = mgr.listBindBrokers();

        // add current broker into logined broker list.
        boolean _foud = false;
        if (brokerlogined != null && curBkg != null) {
            for (int i = 0; i < brokerlogined.size(); ++i) {
                if (brokerlogined.get(i) != null &&
                        brokerlogined.get(i).getBrokerid().equals(curBkg.getBrokerid())) {
                    _foud = true;
                    break;
                }
            }
        }
        if (!_foud && curBkg != null) {
            if (brokerlogined == null) {
                brokerlogined = new ArrayList<BrokerItem>();
            }
            brokerlogined.add(curBkg);
        }
        JSONArray brokerArray = new JSONArray();
        if (brokerlogined != null) {
            for (int i = 0; i < brokerlogined.size(); ++i) {
                brokerArray.put(brokerlogined.get(i).getBrokerid());
            }
        }
        JSONArray bindArray = new JSONArray();
        // A malformed preference string stops parsing, keeping whatever ids were gathered before
        // the error.
        try {
            JSONArray array = new JSONArray(bindInfo);
            if (array != null) {
                for (int i = 0; i < array.length(); ++i) {
                    JSONObject obj = array.getJSONObject(i);
                    if (obj != null) {
                        bindArray.put(obj.get("brokerId"));
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Uri uri = Uri.parse(url);
        Set<String> keys = uri.getQueryParameterNames();
        // The query is cleared and each original key re-added once in order; a repeated key keeps
        // only its first value, since getQueryParameter returns the first.
        Uri.Builder builder = uri.buildUpon().clearQuery();
        for (String k : keys) {
            builder.appendQueryParameter(k,
                    (k.equals("brokerslogin") ?
                            brokerArray.toString() :
                            k.equals("brokersbind") ?
                                    bindArray.toString() :
                                    k.equals("brokercurrent") && curBkg != null ?
                                            curBkg.getBrokerid() :
                                            uri.getQueryParameter(k)));
        }
        // A present brokerslogin key was just set to at least "[]", so this appends only when the
        // URL had no brokerslogin key at all.
        if (TextUtils.isEmpty(builder.build().getQueryParameter("brokerslogin"))) {
            builder.appendQueryParameter("brokerslogin", brokerArray.toString());
            builder.appendQueryParameter("brokersbind", bindArray.toString());
            builder.appendQueryParameter("brokercurrent", curBkg == null? "" : curBkg.getBrokerid());
        }
        url = builder.toString();
        return url;
    }

	public void onResume () {
		super.onResume();

		if (m_wv != null) {
            // Checked on every resume, not only the first.
            m_wv.reloadIfExpired();
		}
    }
	/**
	 * Only a URI whose last path segment is "menuSetting" is handled and returns true; anything
	 * else returns false.
	 */
	protected boolean doCustomFunction(Uri uri) {
        boolean bRet = false;

		String functionName = uri.getLastPathSegment();
		if (functionName != null) {
            if (functionName.equals("menuSetting")) {
			    updateWebMenu(uri);
                bRet = true;
            }
		}

        return bRet;
	}
	
	/**
	 * Example: share=1&refresh=0 gives m_webMenu [Share], a "share" text button tagged Share, and
	 * pull refresh turned off. disable=1 hides the button and turns refresh off whatever the item
	 * values are.
	 */
	private void updateWebMenu(Uri uri) {
		m_webMenu.clear();
		List<WebMenuItem> items = WebMenuItem.list();
		for(int i = 0, count = items.size(); i < count; i++) {
			WebMenuItem item = items.get(i);
			String value = uri.getQueryParameter(item.getMenu());
			if("1".equals(value)) {
				m_webMenu.add(item);
			}
		}
		
		if(m_titleRightView != null) {
			String disableValue = uri.getQueryParameter("disable");
			if("1".equals(disableValue)) {
				m_titleRightView.setVisibility(View.INVISIBLE);
                m_wv.setRefreshEnable(false);
			} else {
				m_titleRightView.setVisibility(View.VISIBLE);
				// Exactly one item becomes a direct text button; res 0 removes the icon.
				if(m_webMenu.size() == 1) {
					updateTitleRightBtn(m_webMenu.get(0), 0);		
				} else {
					updateTitleRightBtn(null, R.drawable.nav_bar_more);
				}
                // With no items refresh is always on; otherwise only a non-empty "refresh" value
                // changes it, "1" enabling and anything else disabling.
                if(m_webMenu.size() == 0) {
                    m_wv.setRefreshEnable(true);
                } else {
                    String value = uri.getQueryParameter("refresh");
                    if(!TextUtils.isEmpty(value)) {
                        m_wv.setRefreshEnable("1".equals(value));
                    }
                }
			}	
		}
	}
	
	/**
	 * A null item gives an icon-only button with no tag, so a click opens the popup; an item gives
	 * a text label tagged with it, so a click runs that action directly.
	 */
	private void updateTitleRightBtn(WebMenuItem item, int res) {
		if(m_titleRightView != null) {
			if(item == null) {
				m_titleRightView.setText("");
				m_titleRightView.setTag(null);
				m_titleRightView.setCompoundDrawablesWithIntrinsicBounds(res, 0, 0, 0);
			} else {
				m_titleRightView.setText(item.getString());
				m_titleRightView.setTag(item);
				m_titleRightView.setCompoundDrawablesWithIntrinsicBounds(res, 0, 0, 0);
			}
		}
	}

	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.leftBtn) {
			// Goes back through the network manager, not through web history.
			BaseApplication.getInstance().getNetworkManager().navigateBack();
		} else if(v.getId() == R.id.rightBtn) {
			// Tag is set by updateTitleRightBtn.
			WebMenuItem menu = (WebMenuItem) v.getTag();
			if(menu != null) {
				m_popup.onClickMenu(menu);
			} else if(m_popup != null) {
				m_popup.show(m_webMenu, m_bDisableBrowser);
			}
		}
	}

	@Override
	public void onPageStart(WebView wb, String url) {
		 // Each new page starts with an empty menu until it calls menuSetting again.
		 m_webMenu.clear();
		 if (!TextUtils.isEmpty(url)) {
			try {
             // By default internal URLs disable the browser option. A non-empty disable_browser
             // value overrides this, "1" disabling and anything else enabling. An exception keeps
             // whatever was assigned before it.
             m_bDisableBrowser = ForexApplication.getInstance2().isInternalUrl(url);
			 Uri uri = Uri.parse(url);
             String value = uri.getQueryParameter("disable_browser");
             if (!TextUtils.isEmpty(value)) {
                m_bDisableBrowser = "1".equals(value);
             }
			} catch (Exception e) {
			}
		}
		// Resets only the icon and tag; the button's visibility is left as it was.
		updateTitleRightBtn(null, R.drawable.nav_bar_more);
	}

	@Override
	public void onTitleReceived(String title) {
		if (m_titleView != null) {
			m_titleView.setText(title);
		}
	}

    public boolean onBackPress() {
        // Web history is used first; the base handler runs only when there is no page to go back
        // to.
        if(m_wv.goBack()) {
            return true ;
        } else {
            return super.onBackPress();
        }
    }
}
