/*
 * Holds process-wide state for the app: a static self-reference set in the constructor, the
 * current BaseActivity, the local data and view managers, the connection environment and the
 * colour scheme. On startup it prepares an image storage folder, configures the OSS client with
 * its request signer, and starts the X5 web engine. The managers are created only once
 * setCurrentActivity first sees an activity, and then the subclass's onServicesReady runs. Google
 * Analytics hits go out only when the environment is prod or a debug tracking id exists, while the
 * event and page tracking methods write a GATracking log either way. Other public methods act on
 * requests from web pages: they open share, swipe and confirm popups, or route quick-trade views
 * through the view manager.
 */
package com.gallerex.app;

import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;

import com.alibaba.sdk.android.oss.model.TokenGenerator;
import com.cfmmc.app.sjkh.MainActivity;
import com.f.net.ImageUtils;
import com.f.net.Md5Utils;
import com.stats.page.PageTracker;
import com.facebook.binaryresource.BinaryResource;
import com.facebook.cache.common.CacheKey;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.cache.DefaultCacheKeyFactory;
import com.facebook.imagepipeline.core.ImagePipelineFactory;
import com.facebook.imagepipeline.request.ImageRequest;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.gallerex.common.AppDefine;
import com.gallerex.common.AppDefine.AnalyticsClass;
import com.gallerex.common.AppDefine.AnalyticsEventClass;
import com.gallerex.common.AppSettings;
import com.gallerex.common.AppSettings.ColorScheme;
import com.gallerex.common.AppSettings.Language;
import com.gallerex.common.CommonUtils;
import com.gallerex.common.log.LogUtils;
import com.gallerex.common.manager.data.LocalDataManager;
import com.gallerex.common.deeplink.ViewManager;
import com.gallerex.common.preference.PrefCache;
import com.gallerex.common.preference.PrefConstants;
import com.gallerex.core.manager.data.social.manager.BrokerManager;
import com.gallerex.core.manager.resource.ResourceCache;
import com.gallerex.forex.ForexApplication;
import com.gallerex.forex.R;
import com.gallerex.fragments.BaseFragment;
import com.gallerex.fragments.Fragment_Vendor_Login;
import com.gallerex.fragments.Fragment_multiBroker;
import com.gallerex.popup.Dialog_With_ViewPager;
import com.gallerex.popup.Popup_Sharing;
import com.gallerex.popup.Popup_Sharing.ShareContentType;
import com.gallerex.popup.Popup_Webview_Dialog;
import com.gallerex.thridparty.ThirdPartyTracker;
import com.gallerex.util.BitmapCallback;
import com.gallerex.util.PromptToast;
import com.gallerex.util.ShareImageHelper;
import com.gallerex.web.manager.data.BrokerItem;
import com.tencent.smtt.sdk.QbSdk;
import com.tencent.smtt.sdk.WebView;

import java.io.File;
import java.util.Date;
import java.util.HashMap;

public abstract class BaseApplication extends Application

{

	/**
	 * Both managers stay null until initManagers runs from setCurrentActivity, so their getters
	 * return null before the first activity is registered.
	 */
	private LocalDataManager localDataManager = null;
	private ViewManager networkManager = null;
	/**
	 * Screen size in dp, filled only by setScreenSize; isDimensionsSet tells callers whether these
	 * hold real values or the default 0.
	 */
	private static float dpWidth;
	private static float dpHeight;

	/**
	 * Gates all analytics: with debugTrackingId null, tracking calls send hits only when this
	 * environment reports isProd.
	 */
	private AppDefine.ConnectEnv connectEnv = AppDefine.ConnectEnv.AUTO;

	private AppDefine.ConnectEnv backupConnectEnv = AppDefine.ConnectEnv.AUTO;
	BaseActivity currentActivity = null;
	private static BaseApplication instance = null;
	/**
	 * A no-argument Handler binds to the looper of the thread that initializes this class, and
	 * showNetworkUnavailable posts its work through it.
	 */
	private static Handler mainHandler = new Handler();
	private static boolean dimensionsSet = false;

	private ColorScheme colorSetting;

	final protected String rootDirName = "/FDT";
	/**
	 * Being a null constant, this makes every "prod or debug id" check depend on the environment
	 * alone, and getTracker always uses the tracking id from resources.
	 */
	public static final String debugTrackingId = null;

	static {
		// Runs once when the class loads: it creates the image storage directory and an empty
		// .nomedia file, which tells the Android media scanner to skip the folder. createNewFile
		// returns false when the file already exists, and any exception is only printed, so a
		// missing or read-only storage path does not stop the class from loading.
		try {
			File rootDirectory = new File(ImageUtils.storageDir);
			if (!rootDirectory.exists()) {
				rootDirectory.mkdirs();
			}
			File noMedia = new File(ImageUtils.storageDir, ".nomedia");
			noMedia.createNewFile();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public boolean isReady() {
		return ready;
	}

	public boolean shouldInterceptBundle(Bundle bundle) {
		return false;
	}

	public enum TrackerType {
		APP_TRACKER,
		GLOBAL_TRACKER,
		ECOMMERCE_TRACKER,
	}

	private boolean ready = false;
	private boolean quickTrade = false;

	private String filesDirPath = "";

	/**
	 * One Google Analytics tracker per TrackerType, created lazily by getTracker; all types
	 * currently get the same tracking id.
	 */
	HashMap<TrackerType, Tracker> trackers = new HashMap<TrackerType, Tracker>();

	public BaseApplication() {
		// Sets the static instance before onCreate, so the static helpers below can reach
		// resources through getInstance; they would throw a NullPointerException if called before
		// the Application is constructed.
		instance = this;
	}

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);

		// MultiDex must be installed here, before onCreate, so classes in secondary dex files can
		// load during startup.
		android.support.multidex.MultiDex.install(BaseApplication.this);
		LogUtils.debug("FDTApplication", "RocooFix.init(this)");

		// Ends with a separator so file names can be appended directly, as the patch path below
		// does.
		filesDirPath = getFilesDir().getPath() + File.separator;

		String patchPath = filesDirPath + "patch.jar";
		String patchMD5 = PrefCache.getInstance().getPref("patchMD5", "hotfix",
				"");
		boolean openhotfix = PrefCache.getInstance().getPrefBool(
				"openHotFix", "hotfix", true);
		String fileMD5 = Md5Utils.md5OfFile(patchPath);
		LogUtils.debug("FDTApplication", "patchMD5:" + patchMD5 + "fileMD5:"
				+ fileMD5 + "openhotfix:" + openhotfix + "apiversion:"
				+ getApiLevel());
		// All four conditions must hold: the file digest is non-empty, it equals the digest stored
		// under patchMD5, the openHotFix switch (default true) is on, and the API level is below
		// 24. When they all hold, this branch writes only a debug log.
		if (!TextUtils.isEmpty(fileMD5) && patchMD5.equals(fileMD5)
				&& openhotfix && getApiLevel() < 24) {
			LogUtils.debug("FDTApplication",
					"RocooFix.applyPatch(this, patchFile)");
		}
	}

	private void initWebEngine() {
		QbSdk.initX5Environment(getApplicationContext(), null);
	}

	public static int getApiLevel() {
		int nSDKInt = 0;
		try {
			nSDKInt = Integer.valueOf(Build.VERSION.SDK_INT);
		} catch (NumberFormatException e) {
			// do nothing
		}

		return nSDKInt;
	}

	/**
	 * Both screen getters return physical pixels from the current display metrics, so they change
	 * with rotation; they are not the dp values kept by setScreenSize.
	 */
	public static int getScreenWidth() {
		DisplayMetrics metrics = getInstance().getResources()
				.getDisplayMetrics();
		return metrics.widthPixels;
	}

	public static int getScreenHeight() {
		DisplayMetrics metrics = getInstance().getResources()
				.getDisplayMetrics();
		return metrics.heightPixels;
	}

	/**
	 * Rounds to the nearest pixel by adding 0.5 before truncating: 3 dp at density 1.5 gives 4.5 +
	 * 0.5 = 5.0, which becomes 5 px.
	 */
	public static int dpToPx(int dp) {
		final float scale = getInstance().getResources().getDisplayMetrics().density;
		return (int) (dp * scale + 0.5f);
	}

	public static boolean isPortrait() {
		DisplayMetrics metrics = getInstance().getResources()
				.getDisplayMetrics();
		// A square display is reported as not portrait, because the comparison is strict.
		return metrics.widthPixels < metrics.heightPixels;
	}

	public static void setScreenSize(float screenWidth, float screenHeight) {
		dpWidth = screenWidth;
		dpHeight = screenHeight;
		dimensionsSet = true;
	}

	/**
	 * Skips null and Non, so only a resolved analytics name reaches trackPage.
	 */
	private void trackScreenClass(AnalyticsClass analyticsClass) {
		if (analyticsClass == null || analyticsClass == AnalyticsClass.Non) {
			return;
		}
		trackPage(analyticsClass.getName());
	}

	/**
	 * Resolves which analytics entry a screen object maps to. It returns Non when the screen is
	 * null or no activity is registered. A BaseFragment's own getAnalyticsClass wins when it is
	 * not null or Non. Otherwise the loop matches each class's simple name against the enum
	 * constants, from the concrete class up to Object.
	 */
	private AnalyticsClass resolveAnalyticsClass(Object screen) {
		AnalyticsClass enumAnalyticsClass = null;
		if (screen == null || this.getCurrentActivity() == null) {
			return AnalyticsClass.Non;
		}

		if (screen instanceof BaseFragment) {
			BaseFragment fragmentScreen = (BaseFragment) screen;
			enumAnalyticsClass = fragmentScreen.getAnalyticsClass();
		}

		if (enumAnalyticsClass == null
				|| enumAnalyticsClass == AnalyticsClass.Non) {
			Class<?> topBaseClass = screen.getClass();

			// Walk up the class hierarchy until a class name matches an analytics entry.
			while (topBaseClass != null) {
				enumAnalyticsClass = AnalyticsClass.Non;
				try {
					// valueOf throws IllegalArgumentException when no constant has this name; the
					// empty catch leaves Non, so the walk moves on to the superclass.
					enumAnalyticsClass = AnalyticsClass.valueOf(topBaseClass
							.getSimpleName());
				} catch (Exception e) {

				}

				if (enumAnalyticsClass != AnalyticsClass.Non) {
					if (enumAnalyticsClass == null) {
						enumAnalyticsClass = AnalyticsClass.Non;

					}
					return enumAnalyticsClass;
				} else {
					// getSuperclass of Object is null, which ends the loop, and the method then
					// returns Non when nothing matched.
					topBaseClass = topBaseClass.getSuperclass();
				}
			}
		}
		if (enumAnalyticsClass == null) {
			enumAnalyticsClass = AnalyticsClass.Non;

		}
		return enumAnalyticsClass;
	}

	/**
	 * Called by initManagers right after new managers are created; bIsChange passes on whether
	 * this was a forced rebuild.
	 */
	public abstract void onServicesReady(boolean bIsChange);

	public static BaseApplication getInstance() {
		return instance;
	}

	/**
	 * Expects epoch milliseconds as a decimal string and picks the largest unit that fits. A
	 * 30-minute-old time yields "30" plus the minute string, 90 minutes yields "1" plus the hour
	 * string, 3 days yields "3" plus the day string, and 20 days yields "2" plus the week string.
	 * From 52 weeks on it uses the locale's medium date format.
	 */
	public static String formatRelativeTime(String date) {

		String timeText = "";
		try {
			Date convertedDate = new Date(Long.parseLong(date));
			Date now = new Date();

			long timeDiff = now.getTime() - convertedDate.getTime();
			// Integer division truncates each unit; the largest divisor, 604,800,000 ms for one
			// week, still fits in an int.
			long timeMin = timeDiff / (1000 * 60);
			long timeHour = timeDiff / (1000 * 60 * 60);
			long timeDay = timeDiff / (1000 * 60 * 60 * 24);
			long timeWeek = timeDiff / (1000 * 60 * 60 * 24 * 7);

			// A future timestamp gives a negative difference, which lands here and shows negative
			// minutes.
			if (timeHour < 1) {
				timeText = timeMin
						+ BaseApplication
								.getInstance()
								.getString(
										ResourceCache.getStringId(
												BaseApplication.getInstance(),
												"sys_time_min"));
			} else if (timeHour < 24) {
				timeText = timeHour
						+ BaseApplication
								.getInstance()
								.getString(
										ResourceCache.getStringId(
												BaseApplication.getInstance(),
												"sys_time_hour"));
			} else if (timeDay < 7) {
				timeText = timeDay
						+ BaseApplication
								.getInstance()
								.getString(
										ResourceCache.getStringId(
												BaseApplication.getInstance(),
												"sys_time_day"));
			} else if (timeWeek < 52) {
				timeText = timeWeek
						+ BaseApplication
								.getInstance()
								.getString(
										ResourceCache.getStringId(
												BaseApplication.getInstance(),
												"sys_time_week"));
			} else {
				java.text.DateFormat df = DateFormat
						.getMediumDateFormat(getInstance());
				timeText = df.format(convertedDate);
			}

		} catch (Exception e) {
			// A non-numeric string or a missing resource leaves the result empty rather than
			// throwing.
			timeText = "";
		}
		return timeText;
	}

	public static boolean isDimensionsSet() {
		return dimensionsSet;
	}

	public Handler getMainHandler() {
		return mainHandler;
	}

	public float getDpWidth() {
		return dpWidth;
	}

	public float getDpHeight() {
		return dpHeight;
	}

	public float getRawScreenHeight(){
		return getResources().getDisplayMetrics().heightPixels;
	}
	
	private String currentUserId = "";

	/**
	 * The id of the logged-in user ("" when nobody is logged in).
	 */
	public String getCurrentUserId() {
		return currentUserId;
	}

	public void setCurrentUserId(String userId) {
		// A null id is stored as "", so callers can test for "no user" with isEmpty without a null
		// check.
		currentUserId = userId == null ? "" : userId;
	}

	/**
	 * The login token of the active market (of the user's first market when he has none for the active one,
	 * as a user without SC), null before login.
	 */
	public String getToken() {
		// It reads the token for the active quote market first. When that is null, it falls back
		// to the first enabled market. Any exception along the way, such as an empty market list
		// or a missing connection, yields null.
		try {
			com.gallerex.core.manager.connect.ConnectCenter center = com.gallerex.forex.ForexApplication.getInstance2().getConnectManager();
			com.gallerex.core.manager.connect.LoginTokenManager tokens = center.getLoginConnection().getTokenManager();
			String token = tokens.getParam(center.getActiveQuoteKey().getMarketCode());
			return token != null ? token : tokens.getParam(center.getEnabledMarkets().get(0));
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * The app-wide event bus (the default bus, which the activities register with).
	 */
	public de.greenrobot.event.EventBus getEventBus() {
		return de.greenrobot.event.EventBus.getDefault();
	}

	public String getClientVersion() {
		return AppSettings.getProductKey();
	}

	public int getSchemaVersion() {
		return 1;
	}

	public String getAppVersion() {
		return CommonUtils.getAppVersion(this);
	}

	@Override
	public void onCreate() {
		try {
			// Loads and initializes AsyncTask on the main thread before anything else can touch
			// it; any failure is ignored.
			Class.forName("android.os.AsyncTask");
		} catch (Throwable ignore) {
		}
		super.onCreate();

		ossClient.setApplicationContext(this.getApplicationContext());
		ossClient.setGlobalDefaultHostId("oss-cn-beijing.aliyuncs.com");
		ossClient.setGlobalDefaultACL(com.alibaba.sdk.android.oss.model.AccessControlList.PRIVATE);
		ossClient.setAuthenticationType(com.alibaba.sdk.android.oss.model.AuthenticationType.ORIGIN_AKSK);
		// Signs each OSS request with the two keys from string resources. The text to sign joins
		// method, content MD5, content type and date with newlines, and the canonical headers are
		// followed directly by the resource with no separator between them.
		ossClient.setGlobalDefaultTokenGenerator(new TokenGenerator() {
			@Override
			public String generateToken(String method,
					String contentMD5, String contentType, String date,
					String canonicalizedOSSHeaders,
					String canonicalizedResource) {

				String plaintText = method + "\n" + contentMD5 + "\n"
						+ contentType + "\n" + date + "\n"
						+ canonicalizedOSSHeaders + canonicalizedResource;
				return com.alibaba.sdk.android.oss.util.OSSToolKit.generateToken(
						getResources().getString(R.string.cloud_access),
						getResources().getString(R.string.cloud_screct),
						plaintText);
			}
		});
		com.alibaba.sdk.android.oss.model.ClientConfiguration conf = new com.alibaba.sdk.android.oss.model.ClientConfiguration();
		// Connect and socket timeouts are both 15 seconds, and up to 50 OSS tasks may run at once.
		conf.setConnectTimeout(15 * 1000);
		conf.setSocketTimeout(15 * 1000);
		conf.setMaxConcurrentTaskNum(5 * 10);

		ossClient.setClientConfiguration(conf);

		initWebEngine();

	}

	private void initManagers(boolean bIsChange) {
		// Because && binds tighter than ||, this reads as bIsChange || (both managers null). The
		// first activity creates the managers, and later calls rebuild them only when bIsChange is
		// true.
		if (bIsChange || localDataManager == null && networkManager == null) {

			localDataManager = new LocalDataManager();
			networkManager = new ViewManager();
			// initViews runs before onServicesReady, so the subclass callback already sees a view
			// manager that has been set up.
			networkManager.initViews();
			onServicesReady(bIsChange);
		}
	}

	public ThirdPartyTracker getThirdPartyTracker() {
		return null;
	}

	/**
	 * Returns the Bitmap of a drawable resource.
	 */
	public Bitmap getDrawableBitmap(int drawableId) {
		// The cast throws ClassCastException for any drawable that is not a BitmapDrawable, such
		// as a shape or vector resource.
		BitmapDrawable drawable = (BitmapDrawable) getResources().getDrawable(
				drawableId);
		return drawable.getBitmap();

	}

	public boolean isQuickTrade() {
		return quickTrade;
	}

	public void setQuickTrade(boolean quickTrade) {
		this.quickTrade = quickTrade;
	}

	public void openQuickTradeInfo() {

		// Strips "/apis/" from the API base URL and appends the quick-trade info path; it needs a
		// current activity, or it throws a NullPointerException.
		String url = BaseActivity.getApiUrl().replace("/apis/", "")
				+ "/jsocial/quickTradeInfo";
		BaseApplication.getInstance().getCurrentActivity()
				.openWebViewUrl(url);
	}

	public void endCurrentPage() {
		// Outside prod this returns before clearing currentScreenName, which keeps the last page
		// name.
		if (!getInstance().getConnectEnv().isProd()
				&& debugTrackingId == null) {
			// GA for non-prod are turned off
			return;
		}
		ThirdPartyTracker tracker = getThirdPartyTracker();
		// Closes the third-party page that trackPage opened last, then clears the name so it is
		// not ended twice.
		if (tracker != null && !TextUtils.isEmpty(currentScreenName)) {
			tracker.trackPageEnd(currentScreenName);
		}
		currentScreenName = "";
	}

	public ColorScheme getColorSetting() {
		// Computed once and then cached. The default is red-up and green-down for the CN language
		// and the reverse for others, and a value stored under ColorSettingKey overrides it.
		// setColorSetting replaces only this cached value and does not write the preference.
		if (colorSetting == null) {
			Language language = AppSettings.getLanguage2();
			int defaultValue = (language == Language.CN) ? ColorScheme.REDUP_GREENDOWN.m_nValue
					: ColorScheme.GREENUP_REDDOWN.m_nValue;

			int colorScheme = PrefCache.getInstance().getPrefInt(
					"ColorSettingKey", PrefConstants.cacheName,
					defaultValue);

			colorSetting = ColorScheme.getColorSetting(colorScheme);
		}
		return colorSetting;
	}

	public void setColorSetting(ColorScheme colorSetting) {
		this.colorSetting = colorSetting;
	}

	public int toPixels(Context context, float dip) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// The same round-to-nearest conversion as dpToPx, but it uses the density of the given
		// context.
		return (int) (dip * scale + 0.5f);
	}

	/**
	 * Synchronized so concurrent callers cannot create two trackers for the same type. A tracker
	 * is created once per type and batches hits for local dispatch every 1800 seconds, with
	 * advertising id collection, exception reporting and automatic activity tracking turned on.
	 */
	synchronized Tracker getTracker(TrackerType trackerId) {
		if (!trackers.containsKey(trackerId)) {

			GoogleAnalytics analytics = GoogleAnalytics
					.getInstance((Context) this);
            analytics.setLocalDispatchPeriod(1800);
            analytics.getLogger().setLogLevel(0);

			Tracker tracker;
			if (debugTrackingId != null) {
				// Request a new tracker for the debug property.
				tracker = analytics.newTracker(debugTrackingId);
			} else {
				// Request an existing tracker with the id stored in the xml
				// resources.
				tracker = analytics
						.newTracker(getResources().getString(R.string.ga_trackingId));

			}
			tracker.enableAdvertisingIdCollection(true);
			tracker.enableExceptionReporting(true);
			tracker.enableAutoActivityTracking(true);

			trackers.put(trackerId, tracker);
		}

		return trackers.get(trackerId);
	}

	public String getCustomValue(String key) {
		return "";
	}

	private String currentScreenName;

	public void setCurrentActivity(BaseActivity activity, boolean bIsChange) {
		// Re-registering the same activity is a no-op, so managers are not rebuilt on repeated
		// calls from one activity.
		if (currentActivity == null || currentActivity != activity) {
			currentActivity = activity;

			initManagers(bIsChange);
		}

	}

	public boolean isCurrentActivityVisible() {
		// Uses the activity's isDialogEnabled as the visibility test.
		return currentActivity != null && currentActivity.isDialogEnabled();
	}

	public BaseActivity getCurrentActivity() {
		return currentActivity;
	}

	public ViewManager getNetworkManager() {
		return networkManager;
	}

	// Data Manager
	public LocalDataManager getLocalDataManager() {
		return localDataManager;
	}

	public void showNetworkUnavailable() {
		// Posted to the main handler because hiding the transition and showing the toast must run
		// on the UI thread, whatever thread reports the failure.
		mainHandler.post(new Runnable() {

			@Override
			public void run() {
				getNetworkManager().hideTransitionOnUiThread();
				PromptToast.showResultMessage(R.string.sys_network_unavailable,
						false);
			}
		});

	}

	public void trackScreenEvent(AnalyticsClass screen, String category,
			String action, String label) {
		if (!getInstance().getConnectEnv().isProd()
				&& debugTrackingId == null) {
			// GA for non-prod are turned off
		} else {
			// When a screen is given, it is set as the tracker's screen name before the event is
			// sent, and the tracker keeps that name for later hits.
			Tracker tracker = getTracker(TrackerType.APP_TRACKER);
			String screenName = null;
			if (screen != null && screen != AnalyticsClass.Non) {
				tracker.setScreenName(screen.getName());
				screenName = screen.getName();
			}

			tracker.send(new HitBuilders.EventBuilder().setCategory(category).setAction(action)
					.setLabel(label).build());
			reportTrackingEvent(screenName, category, action,
					label, 0);
		}
		// Logged whatever the environment, so events can be checked in debug builds that send
		// nothing.
		LogUtils.error("GATracking",
				"GA ScreenName: "
						+ ((screen != null && screen != AnalyticsClass.Non) ? screen
								.getName() : "") + " Category: " + category
						+ " Action: " + action + " Label: " + label);
	}

	public void trackAnalyticsEvent(AnalyticsEventClass screen,
			String category, String action, String label) {
		if (!getInstance().getConnectEnv().isProd()
				&& debugTrackingId == null) {
			// GA for non-prod are turned off
		} else {
			Tracker tracker = getTracker(TrackerType.APP_TRACKER);
			String screenName = null;
			if (screen != null) {
				tracker.setScreenName(screen.getName());
				screenName = screen.getName();
			}
			
			tracker.send(new HitBuilders.EventBuilder().setCategory(category).setAction(action).setLabel(label)
					.build());
			reportTrackingEvent(screenName, category, action,
					label, 0);
		}
		LogUtils.error(
				"GATracking",
				"GA ScreenName: " + ((screen != null) ? screen.getName() : "")
						+ " Category: " + category + " Action: " + action
						+ " Label: " + label);
	}

	// Track login.
	public void trackLogin(AnalyticsEventClass screen, String action,
			String label) {
		trackAnalyticsEvent(screen, "Login", action, label);
	}

	// Track register.
	public void trackRegister(AnalyticsEventClass screen, String action,
			String label) {
		trackAnalyticsEvent(screen, "Register", action, label);
	}

	// Track IM.
	public void trackImEvent(String action, String label) {
		// Exceptions from tracking are swallowed, so an IM event never breaks the caller.
		try {
			trackAnalyticsEvent(AnalyticsEventClass.IM, "IM", action, label);
		} catch (Exception e) {

		}
	}

	public void prefetchImage(WebView view, String uri) {
		if (!TextUtils.isEmpty(uri)) {
			// Warms Fresco's bitmap cache so a later display of the same URI can skip decoding;
			// empty URIs are ignored.
			Fresco.getImagePipeline().prefetchToBitmapCache(
					ImageRequest.fromUri(uri), null);
		}
	}

	public void showSwipeDialog(final WebView view, String currentIndex,
			String title) {
		Dialog_With_ViewPager dialog = new Dialog_With_ViewPager(
				getCurrentActivity(), title);
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				// Tells the page's JavaScript bridge that the swipe dialog closed, whichever way
				// it was dismissed.
				view.loadUrl("javascript:fdt.jsBridge.hideSwipeDialogCallback()");
			}
		});
		dialog.show();

		// The index is applied after show; a non-numeric currentIndex throws NumberFormatException
		// at this point, with the dialog already showing.
		dialog.setCurrentIndex(Integer.valueOf(currentIndex));
	}

	public void showWebviewDialog(WebView view, String path, String header,
			String content, String cancel, String[] confirm) {
		// Without at least one confirm button no dialog is shown.
		if (confirm != null && confirm.length > 0) {
			new Popup_Webview_Dialog(view, path).show(header, content, cancel,
					confirm);
		}
	}

	/**
	 * Routes a quick-trade request from a page. brokerbind and brokerlogin act only when id finds
	 * a broker, and the login view hosts Fragment_Vendor_Login. brokerchoose hosts
	 * Fragment_multiBroker, and symbolchoose needs no broker. back navigates back, and any other
	 * url does nothing. Every opened view gets quick_trade set to true in its bundle.
	 */
	public void handleQuickTradeAction(String url, String id) {
		BrokerItem b = null;
		if (!TextUtils.isEmpty(id)) {
			b = BrokerManager.findBroker(id);
		}
		Bundle bundle = new Bundle();
		bundle.putBoolean("quick_trade", true);
		if ("brokerbind".equals(url) && b != null) {
			bundle.putSerializable("broker_item", b);
			ForexApplication.getInstance2().getNetworkManager()
					.showView(70021, bundle, false);
		} else if ("brokerlogin".equals(url) && b != null) {
			bundle.putSerializable("broker_item", b);
			bundle.putString("fragment_container_class",
					Fragment_Vendor_Login.class.getSimpleName());
			bundle.putString("fragment_container_title", b.getBrokername());
			ForexApplication.getInstance2().getNetworkManager()
					.showView(87113, bundle, false);
		} else if ("brokerchoose".equals(url)) {
			bundle.putString("fragment_container_class",
					Fragment_multiBroker.class.getSimpleName());
			bundle.putString("fragment_container_title", "选择券商");
			ForexApplication.getInstance2().getNetworkManager()
					.showView(87113, bundle, false);
		} else if ("symbolchoose".equals(url)) {
			ForexApplication.getInstance2().getNetworkManager()
					.showView(87121, bundle, false);
		} else if ("back".equals(url)) {
			ForexApplication.getInstance2().getNetworkManager().navigateBack();
		}

	}

	public String getAppName() {
		return "";
	}

	public String getCountryCode() {
		return "";
	}

	public String getLanguage() {
		return "";
	}

	private void reportTrackingEvent(String screenName, String category,
			String action, String label, long value) {
		ThirdPartyTracker tracker = getThirdPartyTracker();
		if (tracker != null) {
			// Joins action and label with an underscore, so action "share" with label "wechat" is
			// reported as "share_wechat"; no third-party tracker means nothing is reported.
			tracker.trackEvent(category, action + "_" + label, null);
		}
	}

	public void trackPage(String screenName) {
		// Empty names are skipped inside the gate. For a new page, Google Analytics and
		// PageTracker each get a screen view, and the third-party tracker ends the previous page
		// before starting this one.
		if (getInstance().getConnectEnv().isProd() || debugTrackingId != null) {
			if (!TextUtils.isEmpty(screenName)) {
				// Set screen name.
				Tracker tracker = getTracker(TrackerType.APP_TRACKER);
				tracker.setScreenName(screenName);

				// Send a screen view.
				tracker.send(new HitBuilders.ScreenViewBuilder().build());
				PageTracker.trackPage(getCurrentActivity(), screenName);

				ThirdPartyTracker thirdpartyTracker = getThirdPartyTracker();
				if (thirdpartyTracker != null) {
					if (!TextUtils.isEmpty(currentScreenName)) {
						thirdpartyTracker.trackPageEnd(currentScreenName);
					}
					thirdpartyTracker.trackPageStart(screenName);
				}
				// Remembered so the next trackPage or endCurrentPage can close this page in the
				// third-party tracker.
				currentScreenName = screenName;
			}
		}
		LogUtils.error("GATracking", "GA_Page ScreenName: " + screenName);

	}

	public void trackGaEvent(String screenName, String category,
			String action, String label, long value) {
		if (getInstance().getConnectEnv().isProd() || debugTrackingId != null) {
			Tracker tracker = getTracker(TrackerType.APP_TRACKER);

			// Set screen name.
			tracker.setScreenName(screenName);

			// Build and send an Event.
			tracker.send(new HitBuilders.EventBuilder().setCategory(category).setAction(action).setLabel(label)
					.setValue(value).build());
			reportTrackingEvent(screenName, category, action,
					label, value);

		}
		LogUtils.error("GATracking", "GA_Event" + " ScreenName: " + screenName
				+ " Category: " + category + " Action: " + action + " Label: "
				+ label);

	}

	// Set a user identifier for the app running on multiple devices.
	public void setUserId(String uid) {
		if (getInstance().getConnectEnv().isProd() || debugTrackingId != null) {
			Tracker tracker = getTracker(TrackerType.APP_TRACKER);
			// "&uid" is the Google Analytics user id parameter, sent with later hits from this
			// tracker.
			tracker.set("&uid", uid);
		}
	}

	public void openAccountFromUrl(String url) {
		Uri uri = Uri.parse(url); // 待解析的URL
		String mobile = uri.getQueryParameter("mobile");
		String brokerId = uri.getQueryParameter("brokerid");
		String channel = uri.getQueryParameter("channel");
		// All three query parameters are required. Before the account-opening MainActivity is
		// launched, the current view is popped. NEW_TASK is needed because startActivity is called
		// on the Application context, not on an activity.
		if (mobile != null && brokerId != null && channel != null) {
			getNetworkManager().navigateBack();
			Intent intent = new Intent(currentActivity, MainActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("brokerId", brokerId);
			intent.putExtra("mobile", mobile);
			intent.putExtra("channel", channel);
			intent.putExtra("packName", "");
			startActivity(intent);
		} else {
			LogUtils.debug("fdt", url + "openaccount param is null");
		}

	}

	/**
	 * Builds a share popup from the query parameters of a page URL. Type "2" takes an image of the
	 * WebView and shares it alone once the bitmap is ready. Type "1" shares only the image URI,
	 * and only when one is given. Any other type shares title, message, image and link together.
	 */
	public void handleShareUrl(WebView view, String data) {
		if (!TextUtils.isEmpty(data)) {
			Uri url = Uri.parse(data); // 待解析的URL

			String title = url.getQueryParameter("title");
			String msg = url.getQueryParameter("msg");
			String smsUrl = url.getQueryParameter("url");
			final String imgUri = url.getQueryParameter("image");
			String type = url.getQueryParameter("type");
			String shareType = url.getQueryParameter("shareType");
			String category = url.getQueryParameter("category");

			if (!TextUtils.isEmpty(smsUrl)) {
				// append app_name param
				smsUrl += (smsUrl.contains("?") ? "&" : "?") + "appName="
						+ AppSettings.getAppName();
			}

			Popup_Sharing.ShareContentType shareContentType;

			if ("2".equals(type)) {
				ShareImageHelper.createShareImage(view, new BitmapCallback() {
					@Override
					public void onBitmapReady(Bitmap screenshot) {
						ShareContentType shareContentType = ShareContentType.SCREENSHOT_ONLY;
						Popup_Sharing sharing = new Popup_Sharing(
								getCurrentActivity(), shareContentType);
						sharing.show(screenshot);
					}
				});
			} else {
				if (!TextUtils.isEmpty(imgUri)) {
					ImageRequest imageRequest = ImageRequest
							.fromUri(imgUri);
					// Checks Fresco's main disk cache for the encoded image and prefetches it into
					// the bitmap cache only when it is missing there.
					CacheKey cacheKey = DefaultCacheKeyFactory.getInstance()
							.getEncodedCacheKey(imageRequest, null);
					BinaryResource resource = ImagePipelineFactory
							.getInstance().getMainFileCache()
							.getResource(cacheKey);
					if (resource == null) {
						Fresco.getImagePipeline().prefetchToBitmapCache(
								imageRequest, null);
					}
				}

				if ("1".equals(type)) {
					shareContentType = ShareContentType.SCREENSHOT_ONLY;
				} else {
					shareContentType = ShareContentType.SCREENSHOT_URL;
				}
				Popup_Sharing sharing = new Popup_Sharing(getCurrentActivity(),
						shareContentType);
				sharing.setCategory(category);
				if (shareContentType == ShareContentType.SCREENSHOT_URL) {
					Popup_Sharing.ShareContent shareContent = new Popup_Sharing.ShareContent(
							title, msg, imgUri, smsUrl);
					sharing.show(shareType, shareContent);
				} else {
					if (!TextUtils.isEmpty(imgUri)) {
						sharing.show(shareType, Uri.parse(imgUri));
					}
				}
			}

		}
	}

	/**
	 * The chosen environment is also saved under KEY_LAST_ENV in the app-named preferences, while
	 * setBackupConnectEnv keeps its value in memory only.
	 */
	public void setConnectEnv(AppDefine.ConnectEnv env) {
		connectEnv = env;
		PrefCache.getInstance()
				.putPref("KEY_LAST_ENV", env.getEnv(), AppSettings.getAppName());
	}

	public AppDefine.ConnectEnv getConnectEnv() {
		return connectEnv;
	}

	public void setBackupConnectEnv(AppDefine.ConnectEnv env) {
		backupConnectEnv = env;
	}

	public AppDefine.ConnectEnv getBackupConnectEnv() {
		return backupConnectEnv;
	}

	public void trackScreen(Object screen) {
		// The class is resolved before the environment check, so the log line below also works
		// outside prod.
		AnalyticsClass enumAnalyticsClass = resolveAnalyticsClass(screen);

		if (getInstance().getConnectEnv().isProd() || debugTrackingId != null) {
			if (screen != null && enumAnalyticsClass != AnalyticsClass.Non) {
				trackScreenClass(enumAnalyticsClass);
			}
		}
		if (screen != null && enumAnalyticsClass != AnalyticsClass.Non) {
			LogUtils.error("GATracking", "GA " + "ScreenName: "
					+ enumAnalyticsClass.getName());
		}

	}

	public void trackObjectEvent(Object screen, String category, String action,
			String label) {
		// Resolves the screen the same way as trackScreen, then sends through trackScreenEvent,
		// where an unresolved Non screen leaves the tracker's screen name unchanged.
		AnalyticsClass enumAnalyticsClass = resolveAnalyticsClass(screen);
		trackScreenEvent(enumAnalyticsClass, category, action, label);
	}

	/**
	 * 阿里云OSS
	 */
	public static com.alibaba.sdk.android.oss.OSSService ossClient = com.alibaba.sdk.android.oss.OSSServiceProvider.getService();
}
