/*
 * Builds the personal "me" screen: onCreateView inflates the layout, and initView caches its
 * widgets and routes taps on its rows to onClick, which opens other screens through the network
 * manager's showView with numeric view codes, a web view or a performance detail page. Each
 * onResume registers on three event buses, redraws the trade mode, login state, mode chooser and
 * notification badge from stored values, then asks the social and performance managers to reload
 * the current user; onPause unregisters from the same buses. The answers arrive as onEvent
 * callbacks: a profile event fills the header and counters through setUserProfile, a performance
 * event fills the score and return rows, and an empty event redraws the badge. m_user and
 * isLogined are shared between these callbacks and the click handler.
 */
package com.gallerex.fragments;

import de.greenrobot.event.EventBus;
import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.gallerex.app.BaseApplication;
import com.gallerex.common.AppDefine;
import com.gallerex.common.AppSettings;
import com.gallerex.common.CommonUtils;
import com.gallerex.common.preference.PrefCache;
import com.gallerex.common.preference.PrefConstants;
import com.gallerex.control.ImageView.CircleImageView;
import com.gallerex.core.manager.connect.ConnectManager;
import com.gallerex.core.manager.data.DataManager;
import com.gallerex.core.manager.data.social.SocialUser;
import com.gallerex.core.manager.data.social.manager.PerformanceManager;
import com.gallerex.core.manager.data.social.manager.SocialManager;
import com.gallerex.core.manager.data.social.manager.SocialProfileManager;
import com.gallerex.core.manager.data.social.manager.SocialUserManager;
import com.gallerex.util.ImageLoader;
import com.gallerex.util.UserIdentityIcon;
import com.gallerex.forex.ForexApplication;
import com.gallerex.forex.LocalizedStrings;
import com.gallerex.forex.R;

public class Fragment_Me_New extends BaseFragment implements View.OnClickListener {

	private ImageView mIvUserFace, mIvIdentity, mIvMessage;
	private TextView mTvScoreFuture, mTvScoreStock, mTvScoreForex, mTvRoiFuture,
			mTvRoiStock, mTvRoiForex, mTvTradeMode, mTvGoProfile, mDot;
	private TextView mTvCoins, mTvNickName, mTvNumTimelines, mTvNumFollowers,
			mTvNumFollowing, mTvSchool;
	private View mViewUnlogin, mViewUserSocialInfo, mViewChooseMode, mLine;

	/**
	 * Starts false, is reset from the store on every onResume, and is forced to true once a
	 * profile arrives; configureLoginStatus reads it to switch the header between its logged-in
	 * and logged-out layouts.
	 */
	private boolean isLogined = false;

	/**
	 * Stays null until the first successful profile event, so a tap on the timelines counter does
	 * nothing before then.
	 */
	private SocialUser m_user = null;

	public Fragment_Me_New() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflating with a null root and attachToRoot false means the layout root's own layout
		// parameters are not resolved against a parent here.
		View mainView = inflater.inflate(R.layout.fragment_me_new, null, false);
		initView(mainView);
		return mainView;
	}

	/**
	 * Must run before any configure, update or onEvent method, because those all dereference the
	 * widget fields assigned here.
	 */
	private void initView(View mainView) {
		mainView.findViewById(R.id.iv_setting).setOnClickListener(this);

		mainView.findViewById(R.id.rl_invite_friend).setOnClickListener(this);
		mainView.findViewById(R.id.rl_faq).setOnClickListener(this);
		mainView.findViewById(R.id.rl_trade_mode).setOnClickListener(this);
		mainView.findViewById(R.id.rl_coins).setOnClickListener(this);
		mainView.findViewById(R.id.rl_qrcode).setOnClickListener(this);
		mainView.findViewById(R.id.ll_user_followers).setOnClickListener(this);
		mainView.findViewById(R.id.ll_user_following).setOnClickListener(this);
		mainView.findViewById(R.id.ll_user_timelines).setOnClickListener(this);
		mainView.findViewById(R.id.rl_stock).setOnClickListener(this);
		mainView.findViewById(R.id.rl_future).setOnClickListener(this);
		mainView.findViewById(R.id.rl_forex).setOnClickListener(this);
		mainView.findViewById(R.id.rl_go_profile).setOnClickListener(this);

		// The performance block can be hidden by either this store setting or the StockPro check
		// at the end of this method; neither check ever makes it visible again.
		if (DataManager.getInstance().getStore().shouldHidePerformance()) {
			mainView.findViewById(R.id.me_performance_container).setVisibility(
					View.GONE);
		}
		// The same view as the rl_trade_mode row registered above, kept so
		// configureChooseModeSelect can toggle it.
		mViewChooseMode = mainView.findViewById(R.id.rl_trade_mode);

		mTvScoreStock = (TextView) mainView.findViewById(R.id.tv_stock_score);
		mTvScoreFuture = (TextView) mainView.findViewById(R.id.tv_future_score);
		mTvScoreForex = (TextView) mainView.findViewById(R.id.tv_forex_score);

		mTvRoiForex = (TextView) mainView.findViewById(R.id.tv_roi_forex);
		mTvRoiFuture = (TextView) mainView.findViewById(R.id.tv_roi_future);
		mTvRoiStock = (TextView) mainView.findViewById(R.id.tv_roi_stock);
		mTvGoProfile = (TextView) mainView.findViewById(R.id.tv_go_profile);

		mViewUserSocialInfo = mainView
				.findViewById(R.id.ll_user_social_info);
		mLine = mainView.findViewById(R.id.line);
		mViewUnlogin = mainView.findViewById(R.id.tv_unlogin);
		mTvNumTimelines = (TextView) mainView
				.findViewById(R.id.tv_num_timelines);
		mTvNumFollowers = (TextView) mainView
				.findViewById(R.id.tv_num_followers);
		mTvNumFollowing = (TextView) mainView
				.findViewById(R.id.tv_num_following);
		mTvTradeMode = (TextView) mainView.findViewById(R.id.tv_trade_mode);
		mIvMessage = (ImageView) mainView.findViewById(R.id.iv_message);

		mIvUserFace = (CircleImageView) mainView.findViewById(R.id.iv_header);
		mTvNickName = (TextView) mainView.findViewById(R.id.tv_user_name);

		mIvIdentity = (ImageView) mainView
				.findViewById(R.id.im_main_recent_identify);
		mTvSchool = (TextView) mainView
				.findViewById(R.id.tv_school);

		mTvCoins = (TextView) mainView.findViewById(R.id.tv_coins);
		mDot = (TextView) mainView.findViewById(R.id.view_dot);

		// The message icon is registered through its field after lookup, unlike the rows above,
		// which are registered straight by id.
		mIvMessage.setOnClickListener(this);

		if(AppSettings.isStockPro()){
			mainView.findViewById(R.id.me_performance_container).setVisibility(View.GONE);
			mainView.findViewById(R.id.rl_invite_friend).setVisibility(View.GONE);
		}
	}

	/**
	 * Hides the trade-mode row only when the final value is "0". StockPro and QA mode keep the
	 * default "1" and show it. Otherwise the cached showLiveMarket flag is read with default "0",
	 * and when that is "0" the IDENTTFY_SEED preference is read with "0" as its fallback, so the
	 * row appears if either preference holds a value other than "0". Example: showLiveMarket
	 * absent and IDENTTFY_SEED "1" gives VISIBLE.
	 */
	private void configureChooseModeSelect() {
		String showLiveMarked = "1";
		if(AppSettings.isStockPro()){
			showLiveMarked = "1";
		}else if (!CommonUtils.isQaMode()) {
			showLiveMarked = PrefCache.getInstance().getPref("showLiveMarket",
					PrefConstants.cacheName, "0");
			if ("0".equals(showLiveMarked))
				showLiveMarked = PrefCache.getInstance().getPref("IDENTTFY_SEED",
						PrefConstants.cacheName, showLiveMarked);
		}
		mViewChooseMode.setVisibility("0".equals(showLiveMarked)?View.GONE:View.VISIBLE);
	}

	/**
	 * The social info block and the divider follow the login flag, the logged-out text shows only
	 * in the opposite case, and the profile row label switches between the home page string and
	 * the login prompt.
	 */
	private void configureLoginStatus() {
		mViewUserSocialInfo.setVisibility(isLogined ? View.VISIBLE : View.GONE);
		mLine.setVisibility(isLogined ? View.VISIBLE : View.GONE);
		mViewUnlogin.setVisibility(isLogined ? View.GONE : View.VISIBLE);
		mTvGoProfile
				.setText(isLogined ? R.string.me_profile_my_home_page : R.string.click_login);
	}

	/**
	 * Reads the nested score and performance fields of the event directly, so it expects every
	 * level to be present; each return is shown with a "%" suffix and each score with the
	 * localized unit string. Runs on the UI thread because onEvent posts it there.
	 */
	private void processStatistics(final PerformanceManager.PerformanceAllEvent tEvent) {
		String score_str = ForexApplication.getInstance2().getString(R.string.fdt_score_fen);
		mTvRoiStock.setText(tEvent.all.sc.performance.pl_per + "%");
		mTvScoreStock.setText(tEvent.all.sc.score.fdt.score + score_str);

		mTvRoiForex.setText(tEvent.all.fx.performance.pl_per + "%");
		mTvScoreFuture.setText(tEvent.all.fc.score.fdt.score + score_str);

		mTvRoiFuture.setText(tEvent.all.fc.performance.pl_per + "%");
		mTvScoreForex.setText(tEvent.all.fx.score.fdt.score + score_str);
	}

	/**
	 * Mode values outside the three cases leave whatever text the label already had, but the label
	 * is still made visible.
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

	/**
	 * The count comes from the cached NotificationCount preference with default 0. Example: 7
	 * shows "7", 150 is capped to "99+", and 0 or a negative value hides the dot with INVISIBLE,
	 * so it keeps its space in the layout.
	 */
	private void updateBadgeView() {
        int count = PrefCache.getInstance().getPrefInt("NotificationCount",PrefConstants.cacheName,0);
        if(count > 0){
            if(count > 99) {
                mDot.setText("99+");
            }else {
                mDot.setText(String.valueOf(count));
            }
            mDot.setVisibility(View.VISIBLE);
        }else {
            mDot.setVisibility(View.INVISIBLE);
        }
    }

	/**
	 * Static so other code can trigger the invite flow as well; when no one is logged in, it shows
	 * view 70001, the same fallback the performance rows use.
	 */
	public static void inviteFriend(){
		if(DataManager.getInstance().getStore().isLoggedIn()){
			BaseApplication.getInstance().getCurrentActivity().openWebViewUrl("/jsocial/inviteFriends");
		}else {
			BaseApplication.getInstance().getNetworkManager().showView(70001,null,false);
		}
	}

	@Override
	public void loginOK() {
	}

	@Override
	public void onClick(View v) {
		// Dispatches on the tapped view's id; ids with no branch are ignored.
		if (v.getId() == R.id.iv_setting)
			BaseApplication.getInstance().getNetworkManager()
					.showView(99983, null, false);
		else if (v.getId() == R.id.ll_user_following) {
				// The following and followers branches build the same bundle for view 85002 and
				// differ only in list mode, title string and analytics label; the target id is
				// always the current user's.
				Bundle bundle = new Bundle();
				bundle.putSerializable("UserListModeTag",
						SocialProfileManager.UserListMode.FOLLOWING);
				bundle.putString("UserListTargetIDTag",
						SocialManager.getCurrentUserId());
				bundle.putString("AppTitleTag",
						getString(R.string.following));
				BaseApplication
						.getInstance()
						.getNetworkManager()
						.showView(85002,
								bundle, false);
				BaseApplication
						.getInstance()
						.trackObjectEvent(this,
								AppDefine.AnalyticsCategory.Profile.getName(),
								"Click", "Following");
		} else if (v.getId() == R.id.ll_user_followers) {
			Bundle bundle = new Bundle();
			bundle.putSerializable("UserListModeTag",
					SocialProfileManager.UserListMode.FOLLOWERS);
			bundle.putString("UserListTargetIDTag",
					SocialManager.getCurrentUserId());
			bundle.putString("AppTitleTag",
					getString(R.string.followers));
			BaseApplication
					.getInstance()
					.getNetworkManager()
					.showView(85002,
							bundle, false);
			BaseApplication
					.getInstance()
					.trackObjectEvent(this,
							AppDefine.AnalyticsCategory.Profile.getName(),
							"Click", "Followers");
		} else if (v.getId() == R.id.ll_user_timelines) {
			// The whole SocialUser object is passed under "userid", which is why this branch waits
			// for a loaded profile, whereas the profile row passes only the id string under the
			// same key.
			if (m_user != null) {
				Bundle bundle = new Bundle();
				bundle.putSerializable("userid", m_user);
				BaseApplication
						.getInstance()
						.getNetworkManager()
						.showView(85013, bundle,
								false);
				BaseApplication
						.getInstance()
						.trackObjectEvent(this,
								AppDefine.AnalyticsCategory.Profile.getName(),
								"Click", "Timeline");
			}
		} else if (v.getId() == R.id.iv_message) {
			ForexApplication.getInstance2()
					.getNetworkManager()
					.showView(86034,
							null, false);
		} else if (v.getId() == R.id.rl_qrcode) {
			BaseApplication.getInstance().getNetworkManager()
					.showView(86018,null,false);
		} else if (v.getId() == R.id.rl_faq) {
			BaseApplication
					.getInstance()
					.getCurrentActivity()
					.openWebViewUrl(
							LocalizedStrings.getMarketString("FAQ_Url"));
		} else if (v.getId() == R.id.rl_coins) {
			BaseApplication
					.getInstance()
					.getNetworkManager()
					.showView(99989,
							null, false);
		} else if(v.getId() == R.id.rl_invite_friend){
            inviteFriend();
		} else if (v.getId() == R.id.rl_trade_mode) {
			// The mode screen receives isFromRegister set to false.
			Bundle bundle = new Bundle();
			bundle.putBoolean("isFromRegister", false);
			BaseApplication.getInstance().getNetworkManager()
					.showView(70020, bundle, false);
		} else if (v.getId() == R.id.rl_go_profile) {
			Bundle bundle = new Bundle();
			bundle.putString("userid", SocialManager.getCurrentUserId());
			BaseApplication
					.getInstance()
					.getNetworkManager()
					.showView(83005, bundle,
							false);
		} else if (v.getId() == R.id.rl_forex) {
			// The performance rows check the store's isLoggedIn, not the isLogined flag used for the header.
			if (DataManager.getInstance().getStore().isLoggedIn()) {
				ForexApplication.getInstance2().openPerformanceDetail(AppSettings.Market.FX,
						SocialManager.getCurrentUserId());
			} else {
				BaseApplication
						.getInstance()
						.getNetworkManager()
						.showView(70001,
								null, false);
			}
		} else if (v.getId() == R.id.rl_future) {
			if (DataManager.getInstance().getStore().isLoggedIn()) {
				ForexApplication.getInstance2().openPerformanceDetail(AppSettings.Market.FC,
						SocialManager.getCurrentUserId());
			} else {
				BaseApplication
						.getInstance()
						.getNetworkManager()
						.showView(70001,
								null, false);
			}
		} else if (v.getId() == R.id.rl_stock) {
			if (DataManager.getInstance().getStore().isLoggedIn()) {
				ForexApplication.getInstance2().openPerformanceDetail(AppSettings.Market.SC,
						SocialManager.getCurrentUserId());
			} else {
				BaseApplication
						.getInstance()
						.getNetworkManager()
						.showView(70001,
								null, false);
			}
		}
	}

	@Override
	public void onPause() {
		// Unregisters from exactly the three buses registered in onResume, so no events are
		// handled while paused; greenrobot EventBus throws when an already registered subscriber
		// registers again, so the next onResume depends on this.
		ForexApplication.getInstance2().getSocialManager().getSocialUserManager().getEventBus().unregister(this);
		ForexApplication.getInstance2().getSocialManager().getPerformanceManager().getEventBus().unregister(this);
		EventBus.getDefault().unregister(this);
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Registration comes before the refresh requests at the end of this method, so the events
		// answering them can be received.
		EventBus.getDefault().register(this);
		ForexApplication.getInstance2().getSocialManager().getSocialUserManager().getEventBus().register(this);
		ForexApplication.getInstance2().getSocialManager().getPerformanceManager().getEventBus().register(this);
		setTradeModeDetail();
		// The login flag is seeded from the store here and may later be flipped to true by a
		// profile event.
		isLogined = ForexApplication.getInstance2().getDataManager().getStore()
				.isLoggedIn();
		configureLoginStatus();
		configureChooseModeSelect();
		updateBadgeView();

		// Request fresh profile and performance data for the current user
		ForexApplication.getInstance2().getSocialManager().getSocialUserManager().refreshUser(SocialManager.getCurrentUserId());
		ForexApplication.getInstance2().getSocialManager().getPerformanceManager().loadAllPerformance(SocialManager.getCurrentUserId());
	}

	/**
	 * Only successful GETTER events are used, and only while the fragment is still attached and
	 * has a view, since the answer can arrive after the screen has gone away.
	 */
	public void onEvent(final SocialUserManager.UserProfileEvent event) {
		if (event.type == SocialProfileManager.DataActionType.GETTER) {
			if (getActivity() != null && getView() != null) {
				if (event.status == SocialManager.ResultState.SUCCESS) {
					setUserProfile(event.user);
				}
			}
		}

	}

	/**
	 * Marks the user as logged in whatever the earlier flag was, then fills the header; the
	 * nickname falls back to the userid when username is null or empty.
	 */
	private void setUserProfile(SocialUser user) {
		m_user = user;
		isLogined = true;
		configureLoginStatus();
		if (user.username != null && !user.username.equals("")) {
			mTvNickName.setText(user.username);
		} else {
			mTvNickName.setText(user.userid);
		}

		// The avatar is fetched only for a non-empty URL that is not the literal text "null"; a
		// missing URL and a failed fetch both end on the default large avatar.
		if (user.servingUrl != null && !user.servingUrl.equals("")
				&& !user.servingUrl.equals("null")) {
			ImageLoader.getInstance(ForexApplication.getInstance2())
					.fetchImage(user.servingUrl, 0,
							new ImageLoader.ImageLoadCallback() {

								@Override
								public void onSuccess(final Bitmap pBitmap) {
									// The loader callbacks may arrive off the UI thread, so each
									// one returns when detached and otherwise hops to the UI
									// thread before touching the image view.
									if (getActivity() == null)
										return;
									getActivity().runOnUiThread(new Runnable() {
										@Override
										public void run() {
											mIvUserFace.setImageBitmap(pBitmap);
										}
									});
								}

								@Override
								public void onFailed(Throwable e) {
									if (getActivity() == null)
										return;
									getActivity().runOnUiThread(new Runnable() {
										@Override
										public void run() {
											mIvUserFace
													.setImageResource(R.drawable.avatar_large);
										}
									});
								}
							});
		} else {
			mIvUserFace.setImageResource(R.drawable.avatar_large);
		}

		// The school text is cleared when identifyName is empty, so a value from an earlier
		// profile does not linger.
		UserIdentityIcon.setUserIdentityIcon(mIvIdentity, user.identify);
		if(!TextUtils.isEmpty(user.identifyName)){
			mTvSchool.setText(user.identifyName);
		}else{
			mTvSchool.setText("");
		}

		// Coins stay unchanged when walletData is null. Example: coin 25 becomes "25 " followed by
		// the localized coins label.
		if (user.walletData != null) {
			mTvCoins.setText(String.format("%d %s", Integer.valueOf(user.walletData.coin), this.getResources()
					.getString(R.string.me_profile_coins)));
		}
		// Followers come from numFollower, following from numMaster and timelines from numPost.
		mTvNumFollowers.setText(String.valueOf(user.numFollower));
		mTvNumFollowing.setText(String.valueOf(user.numMaster));
		mTvNumTimelines.setText(String.valueOf(user.numPost));
	}

	/**
	 * Performance results are posted to the UI thread and dropped when the fragment is detached.
	 */
	public void onEvent(final PerformanceManager.PerformanceAllEvent tEvent) {
		Activity activity = getActivity();
		if (activity != null) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					processStatistics(tEvent);
				}
			});
		}
	}

	/**
	 * Any empty event from the user manager redraws the badge, through the base class's
	 * runOnUiThread helper.
	 */
	public void onEvent(final SocialUserManager.EmptyEvent event) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				updateBadgeView();
			}
		});
	}
}
