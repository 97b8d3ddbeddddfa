/*
 * Shows the signed-in user's personal center. It has a circular fuel gauge around the avatar, the
 * nickname, a school or identity line, a coin count and a column of row buttons that open other
 * screens through the network manager's showView. onCreateView builds the screen once from cached
 * preferences and the cached current user. reload then asks SocialUserManager to refresh the user,
 * and the UserProfileEvent that comes back fills the header through setUserProfile, which also
 * stores m_user. Event handlers are registered on four event buses in onResume and unregistered in
 * onPause, so results that arrive while paused are not delivered here.
 */
package com.gallerex.fragments;

import com.gallerex.common.preference.PrefConstants;
import com.gallerex.common.preference.PrefCache;
import com.gallerex.app.BaseApplication;
import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.gallerex.common.view.LoginCheckView;
import com.gallerex.control.ProgressBar.CircleProgress;
import com.gallerex.core.manager.connect.ConnectManager;
import com.gallerex.core.manager.data.order.TradeCenter;
import com.gallerex.core.manager.data.social.SocialUser;
import com.gallerex.core.manager.data.social.manager.CoinManager;
import com.gallerex.core.manager.data.social.manager.SocialManager;
import com.gallerex.core.manager.data.social.manager.SocialProfileManager;
import com.gallerex.core.manager.data.social.manager.SocialUserManager;
import com.gallerex.forex.ForexApplication;
import com.gallerex.forex.R;
import com.gallerex.popup.Popup_Fuel;
import com.gallerex.popup.Popup_ResetAccount;

import java.util.ArrayList;

/**
 * Implements IMeProfile so a host can push login completion, reset and FAQ flags and a listener
 * into it. It answers isFuelMode with true.
 */
public class Fragment_Me_Profile_Fuel extends BaseFragment implements IMeProfile {

	/**
	 * Argument key read in onAttach; when its value is true, onCreateView does not add the
	 * LoginCheckView overlay.
	 */
	public static final String ISALONETAG = "IsAlone";

	/**
	 * Badge state for a row button: plain, a "new" marker or a dot. onCreateView derives one for
	 * the FAQ row from the FAQShowDot preference and one for the wallet row from WalletNew, each
	 * using true as the default.
	 */
	public enum FunctionMode {
		NORMAL, NEW, DOT
	};

	/**
	 * Sets the title and prepares the help icon, which stays invisible until reload makes it
	 * visible.
	 */
	public void initTitleBar(View vRoot) {
		TextView tv = (TextView) (vRoot
				.findViewById(R.id.title_bar_tv_title));
		tv.setText(R.string.me_profile_personal_center);

		m_ImgLearnMore = (ImageView) (vRoot
				.findViewById(R.id.title_bar_img_right1));
		m_ImgLearnMore.setImageResource(R.drawable.nav_help);
		// set visibility false at beginning
		// show in reload()
		m_ImgLearnMore.setVisibility(View.INVISIBLE);
		// The tap goes to showPopupFuel, which does nothing until a user with both fuel and wallet
		// data has loaded.
		m_ImgLearnMore.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showPopupFuel();
			}
		});
	}

	/**
	 * Avatar ring whose maximum is fuelMaxLimit and whose value is the wallet's fuel. It is set
	 * without animation from the cache in onCreateView, and with animation after a profile load or
	 * a fuel conversion.
	 */
	private CircleProgress m_CircleProgress;
	private View mIvVip;

	private TextView mTvMyHomePage;

	private TextView mTvSchoolName;

	@Override
	public boolean isFuelMode() {
		return true;
	}

	/**
	 * Only reloads when the view already exists; before that, onResume or setUserVisibleHint
	 * performs the reload.
	 */
	@Override
	public void loginOK() {
		if (getView() != null) {
			reload();
		}
	}

	/**
	 * Stored flag; a later successful profile load sets it back to false.
	 */
	@Override
	public void needResetAccount(boolean bNeedResetAccount) {
		m_bNeedResetAccount = bNeedResetAccount;
	}

	/**
	 * Consumed once by the next reload that passes the login check, which then posts a click on
	 * the FAQ row.
	 */
	@Override
	public void needShowFAQ() {
		m_bShowFAQ = true;
	}

	@Override
	public void needShowGuide() {
	}

	/**
	 * show fuel rule
	 */
	public void showPopupFuel() {
		// The popup's setData receives m_user, so the popup opens only after a profile with fuel
		// and wallet data has been loaded; before that, a tap is ignored silently.
		if (m_user == null || m_user.fuelData == null
				|| m_user.walletData == null) {
			return;
		}
		// The help icon uses SHOW_DESCRIPTION, the avatar tap uses HIDE_DESCRIPTION and the
		// first-run tip uses ONLY_DESCRIPTION. All three overwrite m_Popup_Fuel, so onDestroyView
		// can dismiss only the most recent one.
		m_Popup_Fuel = new Popup_Fuel(getActivity(), m_Popup_Fuel_Callback)
				.setMode(Popup_Fuel.PopupFuelMode.SHOW_DESCRIPTION).setData(m_user);
		m_Popup_Fuel.show();
	}

	private View mContainerMyHomePage;

	private ImageView m_ImgLearnMore;

	/**
	 * Mirrors the last setUserVisibleHint value. It starts as true so that a fragment not hosted
	 * in a pager still reloads on resume; it also gates netChange.
	 */
	private boolean m_bInViewPager = true;
	private ProgressBar m_progressBar;
	private IMeProfile.MeProfileListener m_listenerMeProfile;

	/**
	 * Null until the first successful UserProfileEvent. While it is null, reload shows the
	 * spinner, the fuel popups refuse to open and the home-page tap does nothing.
	 */
	private SocialUser m_user = null;
	private View m_btnSettings;
	private View m_btnPerformance;
	private View m_btnReferralCode;
	private View m_btnFAQ;
	private View m_btnStore;
	private View m_btnQRCode;
	private View m_btnSwitchTradeMode;
	private View m_btnSwitchTradeModeLine;
	private View m_btnFdtCoin;
	private Toast m_Toast;

	private TextView mTvNickName;

	private TextView mTvTradeMode;

	private TextView mTvFdtCoinCount;

	private View mContainerSchool;

	private boolean m_bNeedResetAccount = false;

	private Popup_Fuel m_Popup_Fuel;
	private Popup_Fuel.Popup_Fuel_Callback m_Popup_Fuel_Callback;

	private boolean m_bShowFAQ = false;

	@Override
	public void setIMeProfile(IMeProfile.MeProfileListener pListener) {
		m_listenerMeProfile = pListener;
	}

	/**
	 * A bundle without the key leaves isAlone at its current value.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		// read whether this fragment runs alone
		Bundle bundle = getArguments();
		if (bundle != null) {
			if (bundle.containsKey(ISALONETAG)) {
				isAlone = bundle.getBoolean(ISALONETAG);
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Created once per fragment instance and handed to every Popup_Fuel, so each popup's
		// button starts the same conversion. The popup's string is passed unchanged to
		// convertFromFuel, and the spinner shown here is hidden when the resulting SelfUserEvent
		// arrives.
		m_Popup_Fuel_Callback = new Popup_Fuel.Popup_Fuel_Callback() {
			@Override
			public void didClickedButton(String pData) {
				showLoading();
				// exchange coins
				String userID = ForexApplication.getInstance2().getDataManager().getQuoteManager().getCurrentMarketCode();
				// The third argument is the quote manager's current market code, held in the local
				// named userID.
				ForexApplication
						.getInstance2()
						.getSocialManager()
						.getTransactionManager()
						.convertFromFuel(CoinManager.CoinAction.CONVERT_FROM_FUEL, pData,
								userID);
			}
		};
	}

	/**
	 * The steps run in this order: title bar, header views, the gauge from the cache, row lookups,
	 * row visibility from preferences, the login-dependent views, the optional overlay and finally
	 * the deep link. Because the deep link runs last, goFAQ sees a fully built screen.
	 */
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		ViewGroup vRoot = (ViewGroup) inflater.inflate(
				R.layout.me_tab_profile_fuel, container, false);

		initTitleBar(vRoot);

		mTvMyHomePage = (TextView) vRoot.findViewById(R.id.tv_my_home_page);
		mContainerMyHomePage = vRoot.findViewById(R.id.container_home_page);

		m_progressBar = (ProgressBar) vRoot
				.findViewById(R.id.me_tab_profile_progressBar);

		mTvSchoolName = (TextView) vRoot.findViewById(R.id.tv_school_name);
		mContainerSchool = vRoot.findViewById(R.id.container_school);
		mIvVip = vRoot.findViewById(R.id.iv_v);

		mTvNickName = (TextView) vRoot
				.findViewById(R.id.me_tab_profile_header_nickname_tv);

		m_CircleProgress = (CircleProgress) vRoot
				.findViewById(R.id.me_tab_profile_circle_progress);
		// The bundled avatar stays until setUserProfile loads the user's own image.
		m_CircleProgress.setBallmask(R.drawable.fuel_circle_reverse);
		m_CircleProgress.setBitmap(R.drawable.avatar_large);
		m_CircleProgress.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (m_user == null || m_user.fuelData == null
						|| m_user.walletData == null) {
					return;
				}
				m_Popup_Fuel = new Popup_Fuel(getActivity(),
						m_Popup_Fuel_Callback).setMode(
						Popup_Fuel.PopupFuelMode.HIDE_DESCRIPTION).setData(m_user);
				m_Popup_Fuel.show();
			}
		});

		// read circle progress from cache
		SocialUser cachedUser = ForexApplication.getInstance2().getSocialManager().getSocialUserManager().currentUser;
		// A cached user without wallet or fuel data leaves the gauge untouched; only a missing
		// user sets it explicitly to 0.
		if (cachedUser != null) {
			if (cachedUser.walletData != null && cachedUser.fuelData != null) {
				m_CircleProgress.setMax(cachedUser.fuelData.fuelMaxLimit);
				m_CircleProgress.setValue(cachedUser.walletData.fuel, false);
			}
		} else {
			m_CircleProgress.setValue(0, false);
		}

		// These buttons won't show dot/new here, just read data
		m_btnPerformance = vRoot
				.findViewById(R.id.me_tab_profile_performance_btn);

		m_btnFdtCoin = vRoot.findViewById(R.id.me_tab_profile_fdt_coin_btn);
		// Subtitle inside the coin row; showFdtCoinCount writes it.
		mTvFdtCoinCount = (TextView) m_btnFdtCoin
				.findViewById(R.id.tv_item_subtitle);
		m_btnQRCode = vRoot.findViewById(R.id.me_tab_profile_qr_code_btn);
		m_btnStore = vRoot.findViewById(R.id.me_tab_profile_Store_btn);
		m_btnReferralCode = vRoot
				.findViewById(R.id.me_tab_profile_ReferralCode_btn);
		m_btnFAQ = vRoot.findViewById(R.id.me_tab_profile_FAQ_btn);
		m_btnSettings = vRoot.findViewById(R.id.me_tab_profile_settings_btn);
		m_btnSwitchTradeMode = vRoot
				.findViewById(R.id.me_tab_profile_switch_trade_mode_btn);
		m_btnSwitchTradeModeLine = vRoot
				.findViewById(R.id.me_tab_profile_switch_trade_mode_btn_line);
		mTvTradeMode = (TextView) m_btnSwitchTradeMode
				.findViewById(R.id.tv_item_subtitle);

		// setLoginRelatedViews replaces this listener a few lines below with a login-dependent
		// one.
		vRoot.findViewById(R.id.container_home_page).setOnClickListener(m_listener);

		// show FAQ dot
		boolean bShowFAQDot = PrefCache.getInstance()
				.getPrefBool("FAQShowDot", PrefConstants.cacheName, true);
		FunctionMode FAQMode = bShowFAQDot ? FunctionMode.DOT
				: FunctionMode.NORMAL;
		// A tap reaches showFaqFragment through m_listener, which clears the FAQ dot preference
		// before opening the page.
		m_btnFAQ.setOnClickListener(m_listener);
		// show wallet new
		boolean bShowWalletNew = PrefCache.getInstance()
				.getPrefBool("WalletNew", PrefConstants.cacheName, true);
		FunctionMode walletMode = bShowWalletNew ? FunctionMode.NEW
				: FunctionMode.NORMAL;

		// The cached string is parsed with parseLongSafe. Any value that parses to zero or less
		// shows the trade-mode row and its divider. A positive value, for example 3, hides both.
		long nLiveVersion = com.gallerex.common.CommonUtils
				.parseLongSafe(PrefCache.getInstance().getCache(
						"ANDROID_FC_LIVE_VERSION", null));
		// show switch trade mode button only if no live version is configured
		if (nLiveVersion <= 0) {
			m_btnSwitchTradeMode.setVisibility(View.VISIBLE);
			m_btnSwitchTradeModeLine.setVisibility(View.VISIBLE);
		} else {
			m_btnSwitchTradeMode.setVisibility(View.GONE);
			m_btnSwitchTradeModeLine.setVisibility(View.GONE);
		}

		setLoginRelatedViews();

		// The Store row and its underline are hidden on every build of the view.
		m_btnStore.setVisibility(View.GONE);
		vRoot.findViewById(R.id.me_tab_profile_Store_underline)
				.setVisibility(View.GONE);

		// The empty-string default lets equals run without a null check. When no FAQ_Url is
		// cached, the FAQ row and its underline are hidden.
		String FAQ_url = PrefCache.getInstance().getCache(
				"FAQ_Url", "");
		if (FAQ_url.equals("")) {
			m_btnFAQ.setVisibility(View.GONE);
			vRoot.findViewById(R.id.me_tab_profile_FAQ_underline).setVisibility(View.GONE);
		}

		// The referral row follows the same rule, keyed on Referral_Url.
		String Ref_url = PrefCache.getInstance().getCache(
				"Referral_Url", "");
		if (Ref_url.equals("")) {
			m_btnReferralCode.setVisibility(View.GONE);
			vRoot.findViewById(R.id.me_tab_profile_ReferralCode_underline).setVisibility(View.GONE);
		}

		// The overlay is stacked full size above all content. Its empty click listener makes it
		// clickable, so while it is visible it takes the taps meant for the rows beneath it.
		if (!isAlone) {
			LoginCheckView loginCheckView = new LoginCheckView(
					vRoot.getContext());
			loginCheckView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				}
			});
			loginCheckView.setId(R.id.login_check_view);
			vRoot.addView(loginCheckView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		}
		// handle deep link action
		doDeeplinkAction();
		return (vRoot);
	}

	/**
	 * Removing the key from the arguments, which persist with the fragment, makes the deep link
	 * fire once rather than on every later onCreateView. This path opens the page directly and
	 * leaves the FAQ dot preference unchanged.
	 */
	private void doDeeplinkAction() {
		Bundle bundle = getArguments();
		if (bundle != null) {
			if (bundle.containsKey("FAQ")) {
				bundle.remove("FAQ");
				goFAQ();
			}
		}
	}

	public void changeRowBtnMode(View vRow, FunctionMode mode) {
	}

	/**
	 * Fills a row's icon, title and subtitle. An OutOfMemoryError while decoding the icon is
	 * caught, so the row still gets its text and listener. A null listener falls back to
	 * m_listener.
	 */
	private void initRowButton(View vRow, int nImgId, int nTextId,
			String description, FunctionMode mode,
			android.view.View.OnClickListener onClickListener) {
		try {
			ImageView iv = (ImageView) vRow.findViewById(R.id.iv_item_icon);
			iv.setImageResource(nImgId);
		} catch (OutOfMemoryError ex) {
			ex.printStackTrace();
		}

		TextView tv = (TextView) vRow.findViewById(R.id.tv_item_title);
		tv.setText(nTextId);

		tv = (TextView) vRow.findViewById(R.id.tv_item_subtitle);
		tv.setText(description);

		changeRowBtnMode(vRow, mode);

		if (onClickListener == null) {
			vRow.setOnClickListener(m_listener);
		} else {
			vRow.setOnClickListener(onClickListener);
		}
	}

	/**
	 * Dispatches on the tapped view's id. Each branch opens the service chat, checks for an app
	 * update, opens a web page or asks the network manager to show a screen by its numeric id; ids
	 * that match no branch are ignored.
	 */
	private View.OnClickListener m_listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			int nViewId = v.getId();
			if (nViewId == R.id.me_tab_profile_Message_btn) {
				com.gallerex.thridparty.im.action2.ImActions.openServiceChat();
			} else if (nViewId == R.id.me_tab_profile_AppUpdate_btn) {
				ForexApplication.getInstance2().getSocialManager().getVersionManager().checkUpdate();
			} else if (nViewId == R.id.me_tab_profile_FAQ_btn) {
				showFaqFragment();
			} else if (nViewId == R.id.me_tab_profile_performance_btn) {
				BaseApplication.getInstance().getNetworkManager().showView(85011, null, false);
			} else if (nViewId == R.id.me_tab_profile_EditProfile_btn) {
				BaseApplication.getInstance().getNetworkManager().showView(99982, null, false);
			} else if (nViewId == R.id.me_tab_profile_ReferralCode_btn) {
				Fragment_ReferralCode.changeMainView(null);
			} else if (nViewId == R.id.me_tab_profile_qr_code_btn) {
				BaseApplication.getInstance().getNetworkManager().showView(86018, null, false);
			} else if (nViewId == R.id.me_tab_profile_fdt_coin_btn) {
				showFdtCoinFragment();
			} else if (nViewId == R.id.me_tab_profile_switch_trade_mode_btn) {
				showSwitchTradeModeFragment();
			} else if (nViewId == R.id.me_tab_profile_settings_btn) {
				showSettingFragment();
			}
		}
	};

	/**
	 * The preference is written before refreshMainView runs, so the main view's refresh already
	 * reads the dot as cleared.
	 */
	private void showFaqFragment() {
		// remove dot
		PrefCache.getInstance().putPref(
						"FAQShowDot", String.valueOf(false), PrefConstants.cacheName);
		// update main button
		ForexApplication.getInstance2().getMainActivity().refreshMainView();
		goFAQ();
	}

	/**
	 * The URL is read at tap time, so the most recently cached FAQ_Url is used.
	 */
	private void goFAQ() {
		String url = PrefCache.getInstance().getCache(
				"FAQ_Url", "");
		BaseApplication.getInstance().getCurrentActivity().openWebViewUrl(url);
	}

	/**
	 * Same order as the FAQ case: the WalletNew marker is cleared, the main view is refreshed, and
	 * then the wallet screen opens.
	 */
	private void showFdtCoinFragment() {
		// remove new
		PrefCache.getInstance().putPref(
						"WalletNew", String.valueOf(false), PrefConstants.cacheName);
		// update main button
		ForexApplication.getInstance2().getMainActivity().refreshMainView();
		BaseApplication.getInstance().getNetworkManager().showView(99989, null, false);
	}

	private void showSwitchTradeModeFragment() {
		// transfer bundle
		Bundle bundle = new Bundle();
		// Passed as false so the trade-mode screen knows it was opened from this profile page.
		bundle.putBoolean("isFromRegister", false);

		BaseApplication.getInstance().getNetworkManager().showView(70020, bundle, false);

	}

	private void showSettingFragment() {
		BaseApplication.getInstance().getNetworkManager().showView(99983, null, false);
	}

	/**
	 * Runs on every resume, so the subtitle follows a mode changed on the switch screen. A mode
	 * matched by no case leaves the previous text in place.
	 */
	private void setTradeModeDetail() {
		mTvTradeMode.setVisibility(View.VISIBLE);
		switch (ConnectManager.TradeMode.getTradeMode()) {
		case LiveMode:
			mTvTradeMode.setText(R.string.setting_live_mode);
			break;
		case TraderMode:
			mTvTradeMode.setText(R.string.setting_trader_mode);
			break;
		case SimMode:
			mTvTradeMode.setText(R.string.setting_sim_mode);
			break;
		default:
			break;
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Only the popup currently held in m_Popup_Fuel is dismissed when the views go away;
		// earlier popups that field no longer holds are not touched.
		if (m_Popup_Fuel != null && m_Popup_Fuel.isShowing()) {
			m_Popup_Fuel.dismiss();
		}
	}

	/**
	 * The work is posted to the UI thread. On success it shows a message and redraws the coin row
	 * from m_Coins. On failure it prefers the event's own message over the generic text when that
	 * message is non-empty. Both paths navigate back.
	 */
	public void onEvent(final TradeCenter.AccountResetEvent pEvent) {
		final Activity activity = getActivity();
		if (activity != null) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (pEvent.success) {
						BaseApplication.getInstance().getCurrentActivity()
								.showMessage(
										null,
										BaseApplication.getInstance()
												.getResources()
												.getString(
														R.string.me_setting_account_reset_success));
						showFdtCoinCount(m_Coins);
					} else {
						String text = BaseApplication
								.getInstance()
								.getResources()
								.getString(
										R.string.me_setting_account_reset_err);
						if (pEvent.msg != null && !pEvent.msg.equals("")) {
							text = pEvent.msg;
						}
						BaseApplication.getInstance().getCurrentActivity().showMessage(
								null, text);
					}
					ForexApplication.getInstance2().getNetworkManager().navigateBack();
				}
			});
		}
	}

	/**
	 * Coin count taken from the last successful CoinManager reset; it stays 0 until one arrives.
	 */
	private int m_Coins;

	/**
	 * Success needs both a SUCCESS status and a non-null reset payload. The order manager's
	 * account is then reset for the market looked up by accountId, and coin_num is parsed into
	 * m_Coins. Anything else shows a failure toast and navigates back.
	 */
	public void onEvent(final CoinManager.AccountResetEvent pEvent) {
		FragmentActivity activity = getActivity();
		if (activity != null) {
			if (pEvent.status == SocialManager.ResultState.SUCCESS && pEvent.reset != null) {
				// cache more detail result
				ForexApplication.getInstance2().getDataManager().getOrderManager().resetAccount(pEvent.reset.coin_id,
						com.gallerex.core.manager.data.DataManager
						.getInstance().getQuoteManager().getMarket(pEvent.accountId));
				m_Coins = Integer.valueOf(pEvent.reset.coin_num);
				showFdtCoinCount(m_Coins);
			} else {
				Toast.makeText(activity, R.string.payment_transaction_failed,
						Toast.LENGTH_SHORT).show();
				ForexApplication.getInstance2().getNetworkManager().navigateBack();
			}
		}
	}

	/**
	 * Only a successful RESETACCOUNT action opens the reset popup. The cached wallet's coin count
	 * is updated first, and the market is looked up from pEvent.extra. The spinner is hidden for
	 * every event that arrives while the fragment is attached.
	 */
	public void onEvent(final CoinManager.CoinStatusEvent pEvent) {
		FragmentActivity activity = getActivity();
		if (activity != null) {
			if (pEvent.status == SocialManager.ResultState.SUCCESS
					&& pEvent.action == CoinManager.CoinAction.RESETACCOUNT) {
				Popup_ResetAccount popPop = new Popup_ResetAccount(activity);
				SocialUser cachedUser = ForexApplication.getInstance2().getSocialManager()
						.getSocialUserManager().currentUser;
				if (cachedUser != null && cachedUser.walletData != null) {
					cachedUser.walletData.coin = pEvent.coinStatus.coins;
				}
				popPop.show(pEvent.coinStatus,
						com.gallerex.core.manager.data.DataManager.getInstance()
								.getQuoteManager().getMarket(pEvent.extra));
			}
			hideLoading();
		}
	}

	// follow get
	public void onEvent(final SocialProfileManager.UserListEvent pEvent) {
		final SocialManager.ResultState error = pEvent.status;
		final ArrayList users = pEvent.users;
		final SocialProfileManager.UserListMode context = pEvent.listType;
		final Activity activity = getActivity();

		if (activity != null && error == SocialManager.ResultState.SUCCESS) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Bundle bundle = new Bundle();
					bundle.putSerializable("users", users);

					if (context == SocialProfileManager.UserListMode.FOLLOWERS) {
						bundle.putString("type", getString(R.string.followers));
					} else {
						bundle.putString("type", getString(R.string.masters));
					}
					BaseApplication.getInstance().getNetworkManager().showView(85002, bundle, false);

					hideLoading();
				}
			});
		} else {
			hideLoading();
		}
	}

	public void onEvent(SocialUserManager.UserProfileEvent pEvent) {
		// The spinner is hidden before any check, so a profile event received after the view is
		// gone still clears it.
		hideLoading();

		// Only GETTER results update the screen. The gauge animates here (true), unlike the
		// unanimated cache fill in onCreateView.
		if (pEvent.type == SocialProfileManager.DataActionType.GETTER) {
			if (getActivity() == null || getView() == null) {
				return;
			}

			if (pEvent.status == SocialManager.ResultState.SUCCESS) {
				if (pEvent.user != null && pEvent.user.walletData != null
						&& pEvent.user.fuelData != null) {
					// fuel circle progress
					m_CircleProgress
							.setMax(pEvent.user.fuelData.fuelMaxLimit);
					m_CircleProgress.setValue(pEvent.user.walletData.fuel, true);
				}

				// overall user profile
				setUserProfile(pEvent.user);

				// The school key is stored only for the profile whose userid equals
				// ForexApplication.getInstance2().getCurrentUserId().
				if (pEvent.user.userid
						.equals(ForexApplication.getInstance2().getCurrentUserId())) {
					// The school key is saved only when the loaded profile belongs to the current
					// user, so viewing someone else's profile cannot overwrite it.
					PrefCache.getInstance().putPref(
									"user_school_key", pEvent.user.school_key, PrefConstants.cacheName);
				}

				if (m_bNeedResetAccount) {
					m_bNeedResetAccount = false;
				}
			}
		}
	}

	/**
	 * STORE success opens the store screen with the user. UPLOAD success writes the coin count in
	 * parentheses into the store row's subtitle; for 12 coins it reads "(12 " plus the
	 * me_profile_coins string plus ")".
	 */
	public void onEvent(SocialUserManager.SelfUserEvent pEvent) {
		if (getActivity() == null) {
			return;
		}

		if (pEvent.status == SocialManager.ResultState.SUCCESS) {
			if (pEvent.callback == CoinManager.CoinAction.STORE) {
				Bundle bundle = new Bundle();
				bundle.putSerializable("UserCoinTag",
						pEvent.user);
				BaseApplication.getInstance().getNetworkManager()
						.showView(86007, bundle, false);
			} else if (pEvent.callback == CoinManager.CoinAction.UPLOAD) {
				TextView tv = (TextView) m_btnStore
						.findViewById(R.id.tv_item_subtitle);
				tv.setText(String.format("(%d %s)", pEvent.user.coins,
						getResources().getString(R.string.me_profile_coins)));
			}
		}

		// Handled separately from the block above so that a failed conversion still shows its
		// failure toast. On success the cached wallet's fuel and coins are overwritten and the
		// gauge animates to the new fuel.
		if (pEvent.callback == CoinManager.CoinAction.CONVERT_FROM_FUEL) {
			if (pEvent.status == SocialManager.ResultState.SUCCESS) {
				SocialUser cachedUser = ForexApplication.getInstance2().getSocialManager()
						.getSocialUserManager().currentUser;
				if (cachedUser != null && cachedUser.walletData != null) {
					cachedUser.walletData.fuel = pEvent.user.fuel;
					cachedUser.walletData.coin = pEvent.user.coins;
					m_CircleProgress.setValue(cachedUser.walletData.fuel,
							true);
				}
				com.gallerex.util.PromptToast.showResultMessage(R.string.fuel_toast_exchange, true);
			} else {
				com.gallerex.util.PromptToast.showResultMessage(
						R.string.fuel_toast_exchange_fail, true);
			}
		}

		// Every SelfUserEvent received while attached hides the spinner, including the one that
		// ends a conversion started from the popup callback.
		hideLoading();
	}

	@Override
	public void onPause() {
		// Unregistering before super.onPause stops event delivery to this fragment while it is
		// paused; onResume registers it again.
		ForexApplication.getInstance2().getSocialManager().getProfileManager()
				.getEventBus().unregister(this);
		ForexApplication.getInstance2().getSocialManager().getSocialUserManager()
				.getEventBus().unregister(this);
		ForexApplication.getInstance2().getSocialManager().getTransactionManager()
				.getEventBus().unregister(this);
		ForexApplication.getInstance2().getDataManager().getOrderManager()
				.getEventBus().unregister(this);
		super.onPause();
	}

	@Override
	public void onResume() {
		// Registration comes before reload, so the UserProfileEvent that refreshUser produces can
		// reach this fragment.
		super.onResume();

		ForexApplication.getInstance2().getSocialManager().getProfileManager()
				.getEventBus().register(this);
		ForexApplication.getInstance2().getSocialManager().getSocialUserManager()
				.getEventBus().register(this);
		ForexApplication.getInstance2().getSocialManager().getTransactionManager()
				.getEventBus().register(this);
		ForexApplication.getInstance2().getDataManager().getOrderManager()
				.getEventBus().register(this);

		// Outside a pager this flag stays true, so every resume reloads. Inside a pager only the
		// visible page reloads.
		if (m_bInViewPager) {
			reload();
		}

		com.gallerex.thridparty.im.action2.ImActions.showRatingDialogIfNeeded();
		setTradeModeDetail();
	}

	/**
	 * The hint can arrive before the view exists; in that case only the flag is stored and the
	 * next onResume reloads.
	 */
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		m_bInViewPager = isVisibleToUser;
		if (isVisibleToUser) {
			if (getView() != null) {
				reload();
			}
		}
	}

	/**
	 * Does nothing unless LoginCheckView.updateVisibility accepts the root view. The spinner shows only while no
	 * profile has loaded yet, so later refreshes run without it.
	 */
	private void reload() {
		if (LoginCheckView.updateVisibility(getView())) {
			// show learn more icon
			if (m_ImgLearnMore != null) {
				m_ImgLearnMore.setVisibility(View.VISIBLE);
			}

			// tip for the first use
			showTip();

			if (m_bShowFAQ) {
				m_bShowFAQ = false;
				if (m_btnFAQ != null) {
					// post defers the click to a later pass of the UI thread's message queue, so
					// m_listener opens the FAQ after reload has returned.
					m_btnFAQ.post(new Runnable() {
						@Override
						public void run() {
							m_btnFAQ.performClick();
						}
					});
				}
			}

			// The spinner is shown only on the first load; later refreshes update the screen
			// without it.
			if (m_user == null) {
				showLoading();
			}
			// The answer returns as a UserProfileEvent on the SocialUserManager bus.
			ForexApplication.getInstance2().getSocialManager().getSocialUserManager()
					.refreshUser(SocialManager.getCurrentUserId());
		}
	}

	@Override
	public void netChange(final com.gallerex.common.net.NetStateEvent eType) {
		// Network-state changes are forwarded only while this page is the visible one.
		if (m_bInViewPager) {
			super.netChange(eType);
		}
	}

	private void showLoading() {
		m_progressBar.setVisibility(View.VISIBLE);
	}

	private void hideLoading() {
		m_progressBar.setVisibility(View.INVISIBLE);
	}

	/**
	 * The first line is school_name, or else the name looked up from school_key. The second line
	 * is appended after a newline only when a first line exists. With name N, concentration C and
	 * year Y the result is "N\nC ● Y"; without a name it is "C ● Y".
	 */
	private String getSchoolProfilingString(SocialUser entry) {

		StringBuilder prof = new StringBuilder();

		String profileSecondLine = getSchoolProfilingSecondLine(entry);

		boolean valid = false;
		if (!TextUtils.isEmpty(entry.school_name)) {
			prof.append(entry.school_name);
			valid = true;

		} else if (!TextUtils.isEmpty(entry.school_key)) {
			String name = getSchoolNameById(entry.school_key);
			if (!TextUtils.isEmpty(name)) {
				prof.append(name);
				valid = true;
			}
		}

		if (!TextUtils.isEmpty(profileSecondLine)) {
			if(valid) {
				prof.append("\n");
			}
			prof.append(profileSecondLine);
		}
		return prof.toString();
	}

	/**
	 * Returns an empty string when the id is empty or CountryManager has no school for it.
	 */
	private String getSchoolNameById(String schoolId) {
		String schoolName = "";
		if (!TextUtils.isEmpty(schoolId)) {
			com.gallerex.web.manager.country.model.School school = com.gallerex.web.manager.country.CountryManager
					.getSchool(schoolId);
			if (school != null) {
				schoolName = school.name;
			}
		}
		return schoolName;
	}

	/**
	 * Joins concentration and year with a bullet when both exist, uses whichever exists when only
	 * one does, and returns an empty string when neither does.
	 */
	private String getSchoolProfilingSecondLine(SocialUser entry) {
		String concentrationLine = "";

		if (!TextUtils.isEmpty(entry.concentration_name)
				&& !TextUtils.isEmpty(entry.end_year)) {
			concentrationLine = entry.concentration_name + " \u25cf "
					+ entry.end_year;
		} else if (!TextUtils.isEmpty(entry.concentration_name)) {
			concentrationLine = entry.concentration_name;
		} else if (!TextUtils.isEmpty(entry.end_year)) {
			concentrationLine = entry.end_year;
		}
		return concentrationLine;

	}

	/**
	 * Logged in, the home-page container opens the user's own page. Logged out, the header is
	 * reset to a not-logged-in state with 0 coins and no school line, and the container opens the
	 * login screen.
	 */
	private void setLoginRelatedViews() {
		if (ForexApplication.getInstance2().getDataManager().getStore().isLoggedIn()) {
			mTvMyHomePage.setText(R.string.me_profile_my_home_page);
			mContainerMyHomePage.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					showMyHomePage();
				}
			});
		} else {
			mTvMyHomePage.setText(R.string.click_login);
			mTvNickName.setText(R.string.not_login);
			showFdtCoinCount(0);
			hideIdentifyName();
			mContainerMyHomePage.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// login
					BaseApplication.getInstance().getNetworkManager().showView(70001, null, false);
				}
			});
		}
	}

	/**
	 * Does nothing until a profile has loaded, because the user id comes from m_user.
	 */
	private void showMyHomePage() {
		if(m_user != null) {
			Bundle bundle = new Bundle();
			bundle.putString("userid", m_user.userid);
			BaseApplication.getInstance().getNetworkManager().showView(83005, bundle, false);
		}
	}

	/**
	 * Makes the subtitle visible and writes the count followed by a space and the me_profile_coins
	 * string; 5 gives "5 " plus that string.
	 */
	private void showFdtCoinCount(int pCoinCount) {
		mTvFdtCoinCount.setVisibility(View.VISIBLE);
		mTvFdtCoinCount.setText(String.format("%d %s", pCoinCount, getResources()
				.getString(R.string.me_profile_coins)));
	}

	private void hideIdentifyName() {
		mContainerSchool.setVisibility(View.GONE);
	}

	private void showIdentifyName(String pIdentifyName) {
		mContainerSchool.setVisibility(View.VISIBLE);
		mTvSchoolName.setText(pIdentifyName);
	}

	/**
	 * Stores the user first, so later popups and the home page use it. The nickname falls back to
	 * userid when username is null or empty, yet the listener always receives the raw username. An
	 * avatar URL that is null, empty or the literal text "null" skips loading and uses the bundled
	 * avatar. Image callbacks are posted to the UI thread and skipped once detached. The coin
	 * count is drawn only when wallet data exists; otherwise the previous text remains.
	 */
	private void setUserProfile(final SocialUser pEntry) {
		m_user = pEntry;
		if(pEntry.username != null && !pEntry.username.equals("")) {
			mTvNickName.setText(pEntry.username);
		} else {
			mTvNickName.setText(pEntry.userid);
		}
		
		if(m_listenerMeProfile != null) {
			m_listenerMeProfile.setUserName(pEntry.username);
		}
		
		if(pEntry.servingUrl != null && !pEntry.servingUrl.equals("") && !pEntry.servingUrl.equals("null")) {
			com.gallerex.util.ImageLoader.getInstance(ForexApplication.getInstance2()).fetchImage(pEntry.servingUrl, 0, new com.gallerex.util.ImageLoader.ImageLoadCallback() {
				
				@Override
				public void onSuccess(final Bitmap pBitmap) {
					if(getActivity() != null) {
						getActivity().runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								m_CircleProgress.setBitmap(pBitmap);
							}
						});
					}
				}
				
				@Override
				public void onFailed(Throwable pThrowable) {
					if(getActivity() != null) {
						getActivity().runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								m_CircleProgress.setBitmap(R.drawable.avatar_large);
							}
						});
					}
				}
			});
		} else {
			m_CircleProgress.setBitmap(R.drawable.avatar_large);
		}
		
		if (!TextUtils.isEmpty(pEntry.identifyName)) {
			showIdentifyName(pEntry.identifyName);

		} else {
			hideIdentifyName();
		}

		if (pEntry.walletData != null) {
			showFdtCoinCount(pEntry.walletData.coin);
		}
	}

	/**
	 * The first-run tip is skipped once FuelTip is false. The preference is set to false right
	 * after the popup is shown, so the tip appears once for as long as the preference cache keeps
	 * that value.
	 */
	private void showTip() {
		boolean bShow = PrefCache.getInstance()
				.getPrefBool("FuelTip", PrefConstants.cacheName, true);
		if (!bShow) {
			return;
		}
		m_Popup_Fuel = new Popup_Fuel(getActivity(), m_Popup_Fuel_Callback)
				.setMode(Popup_Fuel.PopupFuelMode.ONLY_DESCRIPTION).setData(m_user);
		m_Popup_Fuel.setOnDismissListener(new Popup_Fuel.Popup_Fuel_Dismiss() {
			@Override
			public void onDismiss(DialogInterface dialog) {
			}
		});
		m_Popup_Fuel.show();

		PrefCache.getInstance().putPref(
						"FuelTip", String.valueOf(false), PrefConstants.cacheName);
	}

}
