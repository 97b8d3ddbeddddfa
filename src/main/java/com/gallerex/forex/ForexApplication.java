/*
 * Android application object that owns the app-wide managers and builds the URLs and headers that
 * web views use. onCreate sets up crash reporting, images, locale, IM, analytics, ads and file
 * logging. The connect, data and social managers exist only after onServicesReady runs, so any
 * method that uses them needs that call first. Optional parts such as the purchase manager and
 * trackers are created by reflection on first request and stay null if that fails, so the next
 * call retries.
 */
package com.gallerex.forex;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.analytics.agent.AnalyticsAgent;
import com.f.net.ImageUtils;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.gallerex.adv.AdvManager;
import com.gallerex.app.BaseActivity;
import com.gallerex.app.BaseApplication;
import com.gallerex.common.AppSettings;
import com.gallerex.common.CommonUtils;
import com.gallerex.common.DeepLinkRouter;
import com.gallerex.common.FragmentController;
import com.gallerex.common.log.FileLogger;
import com.gallerex.common.log.LogConfig;
import com.gallerex.common.preference.PrefCache;
import com.gallerex.core.manager.connect.ConnectCenter;
import com.gallerex.core.manager.connect.ConnectManager;
import com.gallerex.core.manager.data.DataManager;
import com.gallerex.core.manager.data.order.ScTraderManager;
import com.gallerex.core.manager.data.social.manager.CustomPurchaseManager;
import com.gallerex.core.manager.data.social.manager.SocialManager;
import com.gallerex.thridparty.ThirdPartyTracker;
import com.gallerex.thridparty.ThirdPartySdk;
import com.gallerex.thridparty.im.ImManager;
import com.gallerex.thridparty.im.emotion.EmotionManager;
import com.gallerex.util.TimeKeeper;
import com.tencent.bugly.crashreport.CrashReport;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

import share.util.FileUtil;

public class ForexApplication extends BaseApplication {

    /**
     * Created in onCreate; null before it.
     */
    protected ImManager imManager;
    protected ThirdPartySdk thirdPartySdk;

    public static ForexApplication getInstance2() {
        return (ForexApplication) getInstance();
    }

    protected ThirdPartyTracker talkingDataTracker;
    protected ThirdPartyTracker appsFlyerTracker;

    /**
     * connectManager, dataManager and socialManager are set together in onServicesReady.
     */
    protected ConnectCenter connectManager;
    protected DataManager dataManager;
    /**
     * Cached by initWebEngine and replaced by reloadTradeMode.
     */
    private ConnectManager.TradeMode tradeMode;
    protected SocialManager socialManager;
    protected CustomPurchaseManager purchaseManager;
    private TimeKeeper utils;

    /**
     * Process-wide key-value store behind putExtra and getExtra, held only in memory.
     */
    private HashMap<String, Object> extras = new HashMap<String,Object>();
    protected boolean ready2 = false;

    /**
     * Does nothing when the path does not exist; otherwise deletes each path that FileUtil lists
     * under it.
     */
    private void clearDirectory(File file)
    {
        if(file.exists())
        {
            for(String name: FileUtil.getAllSubFiles(file.getAbsolutePath(), true))
            {
                FileUtil.deleteFile(name);
            }
        }
    }

    /**
     * With override, the new value is added and the existing entry dropped, so the new value wins.
     * Without override, the value is added only when the URL lacks that name, and the URL's own
     * value is re-added later from exists. For example, if exists holds platform=ios, platform
     * stays ios, while any existing fdtid is replaced.
     */
    private void addParam(Map<String, String> exists, List<NameValuePair> deltaParams, String name, String value, boolean override)
    {
        if(override)
        {
            deltaParams.add(new BasicNameValuePair(name, value));
            exists.remove(name);
        }
        else
        {
            if(!exists.containsKey(name))
                deltaParams.add(new BasicNameValuePair(name, value));
        }
    }

    /**
     * Returns a fragment that starts with &, meant to follow a query that already has ?. For
     * example, it gives &targetUserId=42&tradeMode=sim when the store is not in trader mode.
     */
    private static String buildTradeQuery(String targetUserId)
    {
        StringBuilder builder = new StringBuilder();
        builder.append("&").append("targetUserId").append("=").append(targetUserId);
        builder.append("&").append("tradeMode").append("=").append(DataManager.getInstance().getStore().isTraderMode() ? "trade" : "sim");
        return builder.toString();
    }

    /**
     * Loads the trade mode on the first call and returns the cached value after that.
     */
    public ConnectManager.TradeMode initWebEngine() {

        if (tradeMode == null)
            tradeMode = ConnectManager.TradeMode.loadTradeMode();
        return tradeMode;
    }

    public ThirdPartySdk getThirdPartySdk() {
        if (thirdPartySdk == null) {
            thirdPartySdk = new ThirdPartySdk();
        }
        return thirdPartySdk;
    }

    public ImManager getImManager() {
        return imManager;
    }

    public CustomPurchaseManager getPurchaseManager() {

        if (this.purchaseManager == null) {
            try {
                // The constructor takes the main activity and a flag that is true whenever the
                // connect environment is not production.
                this.purchaseManager = (CustomPurchaseManager) Class.forName("com.gallerex.core.manager.data.social.manager.CustomPurchaseManager")
                        .getConstructor(Activity.class, Boolean.TYPE)
                        .newInstance(this.getMainActivity(), !this.getConnectEnv().isProd());
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }
        // If any reflection step failed, the field is still null, so null is returned and the next
        // call tries again.
        return this.purchaseManager;
    }

    protected DataManager createDataManager() {
        return new DataManager();
    }

    public ConnectCenter getConnectManager() {
        return connectManager;
    }

    public void reloadTradeMode() {
        tradeMode = ConnectManager.TradeMode.loadTradeMode();
    }

    public TimeKeeper getUtils() {
        if (utils == null)
            utils = new TimeKeeper();
        return utils;
    }

    public ThirdPartyTracker getAppsFlyerTracker() {

        try {
            if (appsFlyerTracker == null)
            {
                // Created by name through CommonUtils. A failure is printed and yields null, and
                // the next call retries.
                appsFlyerTracker = (ThirdPartyTracker) CommonUtils.newInstanceByName("com.gallerex.adv", "AppsFlyer");
            }
        }
        catch (Exception e) {
           e.printStackTrace();
        }
        return appsFlyerTracker;
    }

    @Override
    public ThirdPartyTracker getThirdPartyTracker() {
        try {
            // Same lazy creation as the AppsFlyer tracker, but failures are dropped without any
            // output.
            if (talkingDataTracker == null)
                talkingDataTracker = (ThirdPartyTracker) CommonUtils.newInstanceByName("com.gallerex.adv", "TalkingData");
        } catch (Exception e) {
        }
        return talkingDataTracker;
    }

    public DataManager getDataManager() {
        return dataManager;
    }

    public SocialManager getSocialManager() {
        return socialManager;
    }

    public void clearCache()
    {
        // Needs onServicesReady to have run, since socialManager is used directly. The FDT folder
        // under the files directory is cleared if it exists, and the IM cache folder only when its
        // path is non-empty.
        socialManager.clearAllCaches();

        clearDirectory(new File(getFilesDir() + "/FDT"));
        String imPath = ForexApplication.getInstance2().getImManager().getConfig().getCacheDir();
        if (!TextUtils.isEmpty(imPath))
            clearDirectory(new File(imPath));
    }

    public String getChannelUpdateUrl() {
        getMainActivity();
        String url = MainActivity.getImBaseUrl();
        // A null or empty base URL is returned as it is. Otherwise channelUpdate?channel= and the
        // channel name are appended to it.
        return !TextUtils.isEmpty(url) ? url + "channelUpdate?channel=" + AppSettings.getChannel() : url;
    }

    public MainActivity getMainActivity() {
        // Casts whatever the base class reports as current, so it assumes the current activity is
        // a MainActivity.
        return (MainActivity) super.getCurrentActivity();
    }

    public String[] getWebViewBridgeNames() {
        // Builds a new array of the 16 bridge names on each call.
        return new String[] {
                "getToken",
                "loginGetToken",
                "insidewebview",
                "outsidewebview",
                "gapagetracking",
                "gaeventtracking",
                "menuSetting",
                "resDownload",
                "socialshare",
                "dialog",
                "uploadPhoto",
                "brokerbind",
                "brokerlogin",
                "brokerchoose",
                "symbolchoose",
                "vendoropen"
        };
    }

    @Override
    public String getCustomValue(String key) {
        // For URLs on the social host, returns getCountryCode, which is the FX server host; any
        // other URL gets an empty string.
        return isInternalUrl(key) ? ForexApplication.getInstance2().getCountryCode() : "";
    }

    /**
     * Returns a null or empty url unchanged. Otherwise the #anchor is split off and re-appended
     * last. Relative paths get the API base with /apis/ removed and always receive parameters.
     * Absolute URLs receive them only when their host matches the social host, ignoring case.
     */
    public String buildUrl(String url, boolean addAuthToken, String market) {
        if ( !TextUtils.isEmpty(url)) {
            StringBuffer sb = new StringBuffer();
            boolean needParams = false;
            String anchor = "";
            int anchorIndex = url.indexOf('#');
            if (anchorIndex >= 0) {
                anchor = url.substring(anchorIndex);
                url = url.substring(0, anchorIndex);
            }

            // Anything starting with http in lower case, https included, counts as absolute.
            if (!url.toLowerCase().startsWith("http")) {
                sb.append(BaseActivity.getApiUrl().replace("/apis/", ""));
                needParams = true;
                sb.append(url);
            } else {
                Uri proxyUri = Uri.parse(url);
                Uri top = Uri.parse(BaseActivity.getSocialUrl());
                sb.append(url);
                needParams = proxyUri.getHost().toLowerCase().equals(top.getHost().toLowerCase());
            }

            if (needParams) {
                String url2 = sb.toString();
                try {
                    Uri proxyUri = Uri.parse(sb.toString());
                    int queryIndex = url2.indexOf('?');
                    // The old query is cut off here and rebuilt below from the parsed parameters,
                    // keeping one value per name.
                    if (queryIndex > 0) {
                        sb.setLength(queryIndex);
                    }

                    Map<String,String> exist = new HashMap<String, String>();
                    Set<String> paramNames = proxyUri.getQueryParameterNames();
                    if (paramNames != null) {
                        for (String name : paramNames) {
                            exist.put(name, proxyUri.getQueryParameter(name));
                        }
                    }

                    List<NameValuePair> deltaParams = new ArrayList<NameValuePair>();
                    addParam(exist, deltaParams, "protocol", this.getClientVersion(), false);
                    addParam(exist, deltaParams, "platform", "android", false);
                    addParam(exist, deltaParams, "country", DataManager.getInstance().getStore().getCountry(), false);
                    addParam(exist, deltaParams, "language", AppSettings.getLanguage2().name(), false);
                    addParam(exist, deltaParams, "version", DataManager.getInstance().getStore().getChannelId(), false);
                    addParam(exist, deltaParams, "market", CommonUtils.StringChecks.isNullOrEmpty(market) ? AppSettings.Market.getAppMarket().name() : market, false);
                    // fdtid takes the saved user id that getLanguage returns, and auth_token takes
                    // the FX server host from getCountryCode. Both replace any value already in
                    // the URL.
                    addParam(exist, deltaParams, "fdtid", this.getLanguage(), true);
                    if (addAuthToken) {
                        addParam(exist, deltaParams, "auth_token", this.getCountryCode(), true);
                    }

                    addParam(exist, deltaParams, "topic", String.valueOf(this.getColorSetting().m_nValue), false);

                    // The parameters left in exists are the URL's own ones that were not
                    // overridden, and they are merged back in here.
                    for (Map.Entry<String, String> entry : exist.entrySet()) {
                        deltaParams.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
                    }
                    if (deltaParams.size() > 0) {
                        // Sorting by name gives a fixed order: auth_token, country, fdtid,
                        // language, market, platform, protocol, topic, version, with the URL's own
                        // names sorted in among them.
                        Collections.sort(deltaParams, new Comparator<NameValuePair>() {
                            @Override
                            public int compare(NameValuePair pair1, NameValuePair pair2) {
                                return pair1.getName().compareTo(pair2.getName());
                            }
                        });
                        sb.append('?').append(URLEncodedUtils.format(deltaParams, "utf-8").toString());
                    }
                } catch (Exception e) {
                    // On any failure the URL is restored to its state before parameters were
                    // added, and the anchor is still appended.
                    e.printStackTrace();
                    sb.setLength(0);
                    sb.append(url2);
                }
            }

            sb.append(anchor);
            url = sb.toString();
        }

        return url;
    }

    //For trader
    public void openPerformanceDetailForTrader(AppSettings.Market market, String traderId)
    {
       String url = "/jsocial/user/performanceDetail" + "?market=" + market.name();
       StringBuilder builder = new StringBuilder();
       builder.append(url);
       builder.append(buildTradeQuery(traderId));

       String traderId2 = null;
       // traderId is added only in trader mode and only when ScTraderManager holds a non-empty id.
       if (ConnectManager.TradeMode.getTradeMode().isTraderMode() && !TextUtils.isEmpty(traderId2 = ScTraderManager.getTraderId()))
       {
          builder.append("&").append("traderId").append("=").append(traderId2);
       }
       BaseApplication.getInstance().getCurrentActivity().openWebViewUrl(builder.toString());
    }

    //For user
    public void openPerformanceDetail(AppSettings.Market market, String targetUserId)
    {
        String url = "/jsocial/user/performanceDetail" + "?market=" + market.name();
        StringBuilder builder = new StringBuilder();
        builder.append(url);
        builder.append(buildTradeQuery(targetUserId));
        BaseApplication.getInstance().getCurrentActivity().openWebViewUrl(builder.toString());
    }

    public void putExtra(String key, Object object)
    {
        extras.put(key, object);
    }

    public Object getExtra(String key)
    {
        // Returns null both for a missing key and for a key stored with null.
        return extras.containsKey(key) ? extras.get(key) : null;
    }
    @Override
    public String getAppName() {
        // Uses connectManager, so onServicesReady must have run first.
        return getConnectManager().getDefaultServerHost();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        CrashReport.initCrashReport(getApplicationContext(), "YOUR_CRASH_REPORT_APP_ID", false);

        // Fresco has to be initialised before any image view loads, and the locale is applied
        // before any strings are read.
        Fresco.initialize(this);

        AppSettings.applyLocale();

        // Build IM manager
        imManager = new ImManager();

        // Build analytics tool
        AnalyticsAgent.start(new AnalyticsAgent.Config(this, "YOUR_ANALYTICS_APP_KEY", AppSettings.getChannel()));
        // Third party analytical tool
        ThirdPartyTracker tracker = ForexApplication.getInstance2().getThirdPartyTracker();
        // The tracker is created by reflection and may be null.
        if (tracker != null) {
            tracker.init();
        }

        AdvManager adv = new AdvManager();
        adv.init();

        EmotionManager.updateEmotionsAsync();

        // Build logger
        FileLogger.setConfig(new LogConfig.Builder()
            .setDirectory(ImageUtils.storageDir + File.separator + "log")
            .setMaxSize(100 * 1024)
            .setFileNames(new LogConfig.FileNamesProvider() {
                // The logger writes to these two file names in a log folder under the image
                // storage directory, with a maximum size of 100*1024 = 102400 bytes.
                @Override
                public String[] names() {
                    return new String[]{"old.log", "new.log"};
                }
            })
            .build());
    }

    /**
     * Reads dataManager, so onServicesReady must have run first.
     */
    @Override
    public boolean isReady() {
        // ready for the login view: nobody is logged in
        return !getDataManager().getStore().isLoggedIn();
    }

    @Override
    public void onServicesReady(boolean ready) {
        // The managers are rebuilt whenever ready is true, and on the first call even when it is
        // false. A false call after they exist keeps the old ones.
        if (ready || (connectManager == null && dataManager == null)) {
            connectManager = new ConnectCenter();
            dataManager = createDataManager();
            socialManager = new SocialManager();

            connectManager.onPause();
            dataManager.init();
            socialManager.initialize();
        }

        // The deep link handler and fragment controller are set on every call, whatever ready is,
        // as long as a network manager exists.
        if (getNetworkManager() != null) {
            getNetworkManager().setDeepLinkHandler(new DeepLinkRouter());
            getNetworkManager().setFragmentController(new FragmentController());
        }
    }

    public void handleDeepLink(String deepLink) {
        if (!TextUtils.isEmpty(deepLink)) {
            // Null or empty links are ignored; others are stored in PrefCache under the key
            // DeepLink.
            PrefCache.getInstance().putCache("DeepLink", deepLink);
        }
    }

    @Override
    public boolean shouldInterceptBundle(Bundle bundle) {
        // Returns true, consuming the bundle after showing an alert, only when the bundle names a
        // symbol whose market is missing from a non-empty enabled list. An empty list allows every
        // market, and any exception lets the bundle through.
        if (bundle != null && DeepLinkRouter.hasSymbolId(bundle)) {
            try {
                AppSettings.Market market = DeepLinkRouter.getMarketFromBundle(bundle);
                ArrayList<String> enbaled = ForexApplication.getInstance2().getConnectManager().getEnabledMarkets();
                if (enbaled.size() != 0 && !enbaled.contains(market.name())) {
                    String title = getString(R.string.sys_alert);
                    String msg = getString(R.string.market_not_support_msg);
                    ForexApplication.getInstance2().getMainActivity().showMessage2(title, msg);
                    return true;
                } else {
                    return false;
                }
            } catch (Exception e) {
                return false;
            }
        }

        return false;
    }

    @Override
    public String getCountryCode() {
        // Returns the server host resolved for the FX market, which buildUrl sends as auth_token
        // and buildHeaders sends as fdt-key.
        return getConnectManager().resolveServerHost(AppSettings.Market.FX.toString());
    }

    @Override
    public String getLanguage() {
        // Returns the saved user id, which buildUrl sends as fdtid.
        return getDataManager().getStore().getSavedUserId();
    }

    @Override
    public int getSchemaVersion() {
        return 1;
    }

    public boolean isInternalUrl(String url) {
        try {
            Uri proxyUri = Uri.parse(url);
            Uri top = Uri.parse(BaseActivity.getSocialUrl());
            // Hosts are compared ignoring case. A parse failure or a URL without a host throws
            // inside the try and yields false.
            if (proxyUri.getHost().toLowerCase().equals(top.getHost().toLowerCase())) {
                return true;
            }
        } catch (Exception localException) {
        }
        return false;
    }

    public Map<String, String> buildHeaders(String url) {
        Map<String, String> res = new HashMap<String,String>();
        if (isInternalUrl(url)) {
            // fdt-key goes only to the social host, while fdt-info is sent for every URL.
            res.put("fdt-key", getCountryCode());
        }
        res.put("fdt-info", SocialManager.deviceInfo);
        return res;
    }

    public String getPerformanceDetailUrl(AppSettings.Market market)
    {
        String url = "/jsocial/user/performanceDetail" + "?" + "market=" + market.name();
        // Same path as openPerformanceDetail but for the current user, returned instead of opened.
        return url + buildTradeQuery(SocialManager.getCurrentUserId());
    }

    @Override
    public BaseActivity getCurrentActivity() {
        // Narrows the current activity to the main activity.
        return getMainActivity();
    }
}
