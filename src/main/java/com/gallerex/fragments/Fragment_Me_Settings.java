/*
 * Builds the settings page from menu rows whose clicks go through m_listener to open other views,
 * popups or actions, plus a logout entry that is shown only when auto-login is possible. In QA
 * mode it also shows test items, two web-debug checkboxes and IP and port fields for eight
 * servers. Those fields are read from PrefCache when the view is built and written back in
 * onPause. onResume registers with the version manager's event bus and refreshes the quote-refresh
 * and color subtitles. onCreateView starts a channel update check, and its ChannelUpdateInfo reply
 * can light the update dot.
 */
package com.gallerex.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.gallerex.app.BaseApplication;
import com.gallerex.common.AppDefine;
import com.gallerex.common.AppSettings;
import com.gallerex.common.CommonUtils;
import com.gallerex.common.preference.PrefCache;
import com.gallerex.common.preference.PrefConstants;
import com.gallerex.core.manager.data.DataManager;
import com.gallerex.core.manager.data.login.LoginCenter;
import com.gallerex.core.manager.data.social.manager.CustomPurchaseManager;
import com.gallerex.core.manager.data.social.manager.VersionManager;
import com.gallerex.core.manager.resource.ResourceCache;
import com.gallerex.util.PromptToast;
import com.gallerex.util.TitleBarHelper;
import com.gallerex.forex.ForexApplication;
import com.gallerex.forex.R;
import com.gallerex.popup.PopupConfirm;
import com.gallerex.popup.Popup_Logout;
import com.gallerex.popup.Popup_QAMode;
import com.gallerex.thridparty.im.action2.ImActions;

public class Fragment_Me_Settings extends BaseFragment {

	/**
	 * Dot inside the app_update row; onEventMainThread makes it visible when an update is needed.
	 */
	private View m_UpdateDot;
	private TextView mTvMarketAutoRefreshFrequencySubTitle;
	private TextView mTvDataColorSubTitle;
	private TextView mTvEnvSubTitle;
	private TextView m_TvLogout;
	/**
	 * Created only when the user can auto-login; its handler logs out and then returns home.
	 */
	private Popup_Logout m_popupLogout;

	/**
	 * These IP and port fields stay null outside QA mode; onPause checks m_ipQuote to decide
	 * whether to save them.
	 */
	private EditText m_ipQuote;
	private EditText m_portQuote;

	private EditText m_ipHKUS;
	private EditText m_portHKUS;

	private EditText m_ipHKUSTrader;
	private EditText m_portHKUSTrader;

	private EditText m_ipFC;
	private EditText m_portFC;

	private EditText m_ipFX;
	private EditText m_portFX;

	private EditText m_ipFCLive;
	private EditText m_portFCLive;

	private EditText m_ipFCTrader;
	private EditText m_portFCTrader;

	private EditText m_ipSC;
	private EditText m_portSC;

	private void clearCache() {
		// The cache is cleared only after confirmation; the button colors come from ResourceCache
		// by name, and nothing appears until show() is called.
		PopupConfirm confirm = new PopupConfirm(getActivity(), new PopupConfirm.IOnConfirmListener() {

			@Override
			public void onConfirm() {
				ForexApplication.getInstance2().clearCache();
				PromptToast.showResultMessage(R.string.clear_cache_message, true);
			}
		});
		confirm.setConfirmColor(ResourceCache.getColor(BaseApplication.getInstance(), "color_main_red"));
		confirm.setCancelColor(ResourceCache.getColor(BaseApplication.getInstance(), "color_main_blue"));
		confirm.show();
	}

	/**
	 * The row layout must contain tv_item_title and iv_item_icon, or the chained setText or
	 * setImageResource call throws a NullPointerException.
	 */
	private void initData(View view, int titleId, int icon) {
		view.setOnClickListener(m_listener);
		((TextView) view.findViewById(R.id.tv_item_title)).setText(titleId);
		((ImageView) view.findViewById(R.id.iv_item_icon)).setImageResource(icon);
	}

	/**
	 * Keys are KEY_CUSTOM_IP_ or KEY_CUSTOM_PORT_ plus the server name, so "fc" reads
	 * KEY_CUSTOM_IP_fc. An unsaved key returns null, which the EditText shows as empty.
	 */
	private void initTestCustomIpPort(EditText ipView, EditText portView, String server) {
		String ip = PrefCache.getInstance().getPref("KEY_CUSTOM_IP_" + server, PrefConstants.cacheName, null);
		String port = PrefCache.getInstance().getPref("KEY_CUSTOM_PORT_" + server, PrefConstants.cacheName, null);
		ipView.setText(ip);
		portView.setText(port);
	}

	/**
	 * Dispatches on the clicked view's id; rows bound by initData and the two QA checkboxes share
	 * this listener, and ids with no branch are ignored.
	 */
	private View.OnClickListener m_listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int viewId = v.getId();
			if (viewId == R.id.auto_refresh_frequency) {
				BaseApplication.getInstance().getNetworkManager().showView(66665, null, false);
			} else if (viewId == R.id.customer_service) {
				ImActions.openServiceChat();

			} else if (viewId == R.id.about_us) {
				showAboutUs();
			} else if (viewId == R.id.reset_password) {
				resetPassword();
			} else if (viewId == R.id.clear_cache) {
				clearCache();
			} else if (viewId == R.id.test_item) {
				Bundle b = new Bundle();
				// the manifest's TestUrl (the local web server, see README) takes the place of the fixed host
				b.putString("WebViewUrlTag", AppSettings.readMetaData("TestUrl", "http://203.0.113.151:8188/test/"));
				BaseApplication.getInstance().getNetworkManager().showView(86011, b, false);
			} else if (viewId == R.id.https_check_btn) {
				// The checkbox has already toggled when the click arrives, so isChecked is the new
				// state, stored as "true" or "false".
				CheckBox cb = (CheckBox) v;
				PrefCache.getInstance().putPref("KET_HTTPS", String.valueOf(cb.isChecked()), PrefConstants.cacheName);
			} else if (viewId == R.id.clear_cache_btn) {
				CheckBox cb = (CheckBox) v;
				PrefCache.getInstance().putPref("KET_WEB_NO_CACHE", String.valueOf(cb.isChecked()), PrefConstants.cacheName);
			} else if (viewId == R.id.bind_account) {
				showBindAccountFragment();
			} else if (viewId == R.id.app_update) {
				updateApp();
			} else if (viewId == R.id.me_setting_new_panel_color_setting) {
				ForexApplication.getInstance2().getNetworkManager().showView(70033, null, false);
			} else if (viewId == R.id.language_setting) {
				ForexApplication.getInstance2().getNetworkManager().showView(70038, null, false);
			} else if (viewId == R.id.feedback) {
				ForexApplication.getInstance2().getNetworkManager().showView(70034, null, false);
			} else if (viewId == R.id.env) {
				selectEnv();
			}

		}
	};

	/**
	 * Users who cannot auto-login are sent to view 70001 instead; logged-in users can reset only
	 * when their type is Normal, and other types get a toast.
	 */
	private void resetPassword() {
		if (DataManager.getInstance().getStore().canAutoLogin()) {
			if (DataManager.getInstance().getStore().getUserType() == LoginCenter.UserType.Normal) {
				Fragment_Reset_Password.resetUserPassword();
			} else {
				Toast.makeText(BaseApplication.getInstance().getCurrentActivity(), R.string.me_setting_resetpassword_utype, Toast.LENGTH_SHORT).show();
			}
		} else {
			BaseApplication.getInstance().getNetworkManager().showView(70001, null, false);
		}
	}

	/**
	 * Writes back under the same keys that initTestCustomIpPort reads; empty fields are stored as
	 * empty strings rather than removed.
	 */
	private void saveTestCustomIpPort(EditText ipView, EditText portView, String server) {
		String ip = ipView.getText().toString();
		String port = portView.getText().toString();
		PrefCache.getInstance().putPref("KEY_CUSTOM_IP_" + server, ip, PrefConstants.cacheName);
		PrefCache.getInstance().putPref("KEY_CUSTOM_PORT_" + server, port, PrefConstants.cacheName);
	}

	/**
	 * Confirming the popup refreshes the env subtitle from the preferences that updateEnv reads.
	 */
	private void selectEnv() {
		Popup_QAMode pop = new Popup_QAMode(getActivity());
		pop.setCallback(new Popup_QAMode.Popup_QAMode_Callback() {

			@Override
			public void onConfirm() {
				updateEnv();
			}
		});
		pop.show();

	}

	private void setColorSettingText() {
		if (ForexApplication.getInstance2().getColorSetting() == AppSettings.ColorScheme.REDUP_GREENDOWN) {
			mTvDataColorSubTitle.setText(R.string.account_settings_color_redup);
		} else {
			mTvDataColorSubTitle.setText(R.string.account_settings_color_greenup);
		}
	}

	/**
	 * Runs from onCreateView and again from loginOK, so the logout entry follows the current
	 * login; when logged out it is INVISIBLE, which keeps its layout space.
	 */
	private void setupLogOUtView() {
		boolean isLogin = ForexApplication.getInstance2().getDataManager().getStore().canAutoLogin();
		if (isLogin) {
			m_TvLogout.setVisibility(View.VISIBLE);
			m_popupLogout = new Popup_Logout(getActivity(), new Popup_Logout.PopupLogoutListener() {

				@Override
				public void didClickLogout() {
					ForexApplication.getInstance2().getDataManager().getStore().logout();
					ForexApplication.getInstance2().getNetworkManager().goHome();
				}
			});
			m_TvLogout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					m_popupLogout.show();
				}
			});
		} else {
			m_TvLogout.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * The env row is made visible here in QA mode, while setupTestView hides it otherwise, so both
	 * must agree on CommonUtils.isQaMode.
	 */
	private void setupMenus(View view) {

		initData(view.findViewById(R.id.reset_password), R.string.settings_list_title_reset_password, R.drawable.ic_password);
		initData(view.findViewById(R.id.clear_cache), R.string.settings_list_title_clear_cache,
				R.drawable.ic_clear_cache);
		initData(view.findViewById(R.id.auto_refresh_frequency),
				R.string.settings_list_title_market_net, R.drawable.ic_auto_refresh_frequency);
		initData(view.findViewById(R.id.customer_service), R.string.settings_list_title_customer_service,
				R.drawable.ic_customer_sevice);
		initData(view.findViewById(R.id.about_us), R.string.settings_list_title_about_us, R.drawable.ic_about);
		initData(view.findViewById(R.id.bind_account), R.string.me_social_connections_title, R.drawable.ic_bind_account);
		initData(view.findViewById(R.id.app_update), R.string.me_profile_app_update, R.drawable.ic_app_update);
		initData(view.findViewById(R.id.me_setting_new_panel_color_setting), R.string.account_settings_color_header,
				R.drawable.color_up_dowm);
		initData(view.findViewById(R.id.language_setting), R.string.setting_language,
				R.drawable.ic_setting_language);
		initData(view.findViewById(R.id.feedback), R.string.account_settings_feedback,
				R.drawable.setting_feedback);
		initData(view.findViewById(R.id.env), R.string.account_settings_env, R.drawable.ic_about);
		m_UpdateDot = view.findViewById(R.id.app_update).findViewById(R.id.v_dot);
		if (CommonUtils.isQaMode()) {
			view.findViewById(R.id.env).setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 构建Test View 的Test items 与 环境项, 非QA模式时隐藏
	 */
	private void setupTestView(View view) {
		View mTest = view.findViewById(R.id.test_items_container);
		View mEnv = view.findViewById(R.id.env);
		if (!CommonUtils.isQaMode()) {
			mTest.setVisibility(View.GONE);
			mEnv.setVisibility(View.GONE);
		} else {
			// updateEnv writes mTvEnvSubTitle, which onCreateView assigns before calling this
			// method.
			updateEnv();
			// When nothing has been saved yet, HTTPS defaults to on and the no-cache flag to off.
			boolean https = PrefCache.getInstance().getPrefBool("KET_HTTPS", PrefConstants.cacheName, true);
			boolean noCache = PrefCache.getInstance().getPrefBool("KET_WEB_NO_CACHE", PrefConstants.cacheName, false);

			CheckBox cbHttpCheck = (CheckBox) view.findViewById(R.id.https_check_btn);
			cbHttpCheck.setChecked(https);
			cbHttpCheck.setOnClickListener(m_listener);

			CheckBox cbCleanWebCache = (CheckBox) view.findViewById(R.id.clear_cache_btn);
			cbCleanWebCache.setChecked(noCache);
			cbCleanWebCache.setOnClickListener(m_listener);
			initData(view.findViewById(R.id.test_item), R.string.me_profile_h5_test,
					R.drawable.icon_profile_reset_account);
			m_ipQuote = (EditText) view.findViewById(R.id.ip_quote);
			m_portQuote = (EditText) view.findViewById(R.id.port_quote);

			m_ipHKUS = (EditText) view.findViewById(R.id.ip_hkus);
			m_portHKUS = (EditText) view.findViewById(R.id.port_hkus);

			m_ipHKUSTrader = (EditText) view.findViewById(R.id.ip_hkus_trader);
			m_portHKUSTrader = (EditText) view.findViewById(R.id.port_hkus_trader);

			m_ipFC = (EditText) view.findViewById(R.id.ip_fc);
			m_portFC = (EditText) view.findViewById(R.id.port_fc);

			m_ipFCLive = (EditText) view.findViewById(R.id.ip_fc_live);
			m_portFCLive = (EditText) view.findViewById(R.id.port_fc_live);

			m_ipFCTrader = (EditText) view.findViewById(R.id.ip_fc_trader);
			m_portFCTrader = (EditText) view.findViewById(R.id.port_fc_trader);

			m_ipSC = (EditText) view.findViewById(R.id.ip_sc);
			m_portSC = (EditText) view.findViewById(R.id.port_sc);

			m_ipFX = (EditText) view.findViewById(R.id.ip_fx);
			m_portFX = (EditText) view.findViewById(R.id.port_fx);
			// These server names must match the ones in onPause so each field round-trips to the
			// same preference key.
			initTestCustomIpPort(m_ipQuote, m_portQuote, "quote");
			initTestCustomIpPort(m_ipHKUS, m_portHKUS, "hkus");
			initTestCustomIpPort(m_ipHKUSTrader, m_portHKUSTrader, "hkus_trader");
			initTestCustomIpPort(m_ipFC, m_portFC, "fc");
			initTestCustomIpPort(m_ipFCLive, m_portFCLive, "fc_live");
			initTestCustomIpPort(m_ipFCTrader, m_portFCTrader, "fc_trader");
			initTestCustomIpPort(m_ipSC, m_portSC, "sc");
			initTestCustomIpPort(m_ipFX, m_portFX, "fx");
		}
	}

	private void setupTitleBar(View view) {
		TitleBarHelper.setupTitleBar(view, R.string.settings_title);
	}

	/**
	 * Builds a relative about-page path whose appVersion parameter joins the app version and the
	 * environment's display name with a dash; for example, version 5.2 with display "Prod" ends in
	 * ?appVersion=5.2-Prod. Stock-pro builds use a separate page.
	 */
	private void showAboutUs() {

		String deviceId = BaseApplication.getInstance().getAppVersion();
		String env = BaseApplication.getInstance().getConnectEnv().getDisplay();

		String updateParam = deviceId + "-" + env;

		String url = "/assets/fdt/otherHtml/1.0.0/about.html?appVersion=";
		if (AppSettings.isStockPro()) {
			url = "/assets/fdt/otherHtml/1.0.0/stockpro/about.html?appVersion=";
		}

		url += updateParam;
		// a web path: the in-app web page resolves it against the web server (openUrl takes only links)
		BaseApplication.getInstance().getCurrentActivity().openWebViewUrl(url);
	}

	/**
	 * Formats the subtitle as TEST or AUTO, then the bundle env name, then the connect env name.
	 * The server flag defaults to "0", giving AUTO, and a stored "1" gives TEST.
	 */
	private void updateEnv() {
		boolean isTestServer = "1".equals(PrefCache.getInstance()
				.getPref("KEY_LAST_ENV_BUNDLE_SERVER", PrefConstants.cacheName, "0"));
		String env = PrefCache.getInstance().getPref("KEY_LAST_ENV_BUNDLE", PrefConstants.cacheName, "");
		AppDefine.ConnectEnv bundleEnv = AppDefine.ConnectEnv.getConnectEnv(env);
		String envConn = PrefCache.getInstance().getPref("KEY_LAST_ENV", PrefConstants.cacheName, "");
		AppDefine.ConnectEnv envConnect = AppDefine.ConnectEnv.getConnectEnv(envConn);
		mTvEnvSubTitle
				.setText((isTestServer ? "TEST" : "AUTO") + "-" + bundleEnv.name() + "-" + envConnect.name());
	}

	@Override
	public void loginOK() {
		// Skipped when there is no view, since m_TvLogout is assigned only in onCreateView.
		if (getView() != null) {
			setupLogOUtView();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The subtitle TextViews are looked up inside their rows before the setup calls, because
		// setupTestView's call to updateEnv, and later onResume, write to them.
		View view = inflater.inflate(R.layout.settings, container, false);
		m_TvLogout = (TextView) view.findViewById(R.id.tv_log_out);
		mTvMarketAutoRefreshFrequencySubTitle = (TextView) view.findViewById(R.id.auto_refresh_frequency)
				.findViewById(R.id.tv_item_subtitle);
		mTvDataColorSubTitle = (TextView) view.findViewById(R.id.me_setting_new_panel_color_setting)
				.findViewById(R.id.tv_item_subtitle);
		((TextView) view.findViewById(R.id.language_setting).findViewById(R.id.tv_item_subtitle))
				.setText(AppSettings.getLanguageStringResId());

		mTvEnvSubTitle = (TextView) view.findViewById(R.id.env).findViewById(R.id.tv_item_subtitle);
		setupTitleBar(view);
		setupMenus(view);
		setupTestView(view);
		setupLogOUtView();
		// the page shows the update dot of ChannelUpdateInfo (onEventMainThread below)
		ForexApplication.getInstance2().getSocialManager().getVersionManager().checkChannelUpdate();
		return view;
	}

	public void onEvent(CustomPurchaseManager.ProductsEvent msg) {
	}

	/**
	 * The dot is only ever shown here and never hidden, so it stays lit until the view is
	 * recreated.
	 */
	public void onEventMainThread(VersionManager.ChannelUpdateInfo info) {
		if (info.available && info.needUpdate) {
			m_UpdateDot.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onPause() {
		// Unregisters first so update events stop while paused. A non-null m_ipQuote means
		// setupTestView ran in QA mode and assigned all sixteen fields.
		super.onPause();
		ForexApplication.getInstance2().getSocialManager().getVersionManager().getEventBus().unregister(this);

		if (null != m_ipQuote) {
			saveTestCustomIpPort(m_ipQuote, m_portQuote, "quote");
			saveTestCustomIpPort(m_ipHKUS, m_portHKUS, "hkus");
			saveTestCustomIpPort(m_ipHKUSTrader, m_portHKUSTrader, "hkus_trader");
			saveTestCustomIpPort(m_ipFC, m_portFC, "fc");
			saveTestCustomIpPort(m_ipFCLive, m_portFCLive, "fc_live");
			saveTestCustomIpPort(m_ipFCTrader, m_portFCTrader, "fc_trader");
			saveTestCustomIpPort(m_ipSC, m_portSC, "sc");
			saveTestCustomIpPort(m_ipFX, m_portFX, "fx");
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		ForexApplication.getInstance2().getSocialManager().getVersionManager().getEventBus().register(this);
		// The shown default is NORMAL on the GENERAL platform and REALTIME otherwise. A saved
		// Quote_SnapShot name overrides it, while an empty or unknown name makes valueOf throw,
		// and the catch keeps the default.
		AppDefine.Quote_SnapShot snapShot = AppDefine.Quote_SnapShot.NORMAL;
		if (AppSettings.Platform.getPlatform() != AppSettings.Platform.GENERAL) {
			snapShot = AppDefine.Quote_SnapShot.REALTIME;
		}
		try {
			String m = PrefCache.getInstance().getPref("Quote_SnapShot", PrefConstants.cacheName, "");
			snapShot = AppDefine.Quote_SnapShot.valueOf(m);
		} catch (Exception e) {

		}
		// A mode without a case here leaves the subtitle text unchanged.
		switch (snapShot) {
		case NORMAL:
			mTvMarketAutoRefreshFrequencySubTitle.setText(R.string.market_net_item_normal);
			break;
		case REALTIME:
			mTvMarketAutoRefreshFrequencySubTitle.setText(R.string.market_net_item_timely);
			break;
		case SAVING:
			mTvMarketAutoRefreshFrequencySubTitle.setText(R.string.market_net_item_thrift);
			break;
		}

		setColorSettingText();
	}

	/**
	 * Package-private helper used by m_listener to open a fixed view id.
	 */
	void showBindAccountFragment() {
		BaseApplication.getInstance().getNetworkManager().showView(86017, null, false);
	}

	void updateApp() {
		BaseApplication.getInstance().getNetworkManager().showView(70025, null, false);
	}

}
