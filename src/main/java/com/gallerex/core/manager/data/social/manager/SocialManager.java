/*
 * Builds and holds the social feature's sub-managers, giving most of them one shared
 * RequestManager, and exposes them through getters. Constructing an instance also fills the static
 * userAgent, deviceInfo and deviceId strings from app metadata, display metrics, build information
 * and the secure Android id. Static helpers return the auth parameters and the current user id
 * from BaseApplication; PerformanceManager uses the user id to decide what to cache. clearCaches
 * and clearAllCaches reset sub-manager state, and release cancels queued requests on the shared
 * provider. The nested ApiEndpoint enum builds service URLs from the social base URL.
 */
package com.gallerex.core.manager.data.social.manager;

import android.os.Build;
import android.provider.Settings;

import com.gallerex.app.BaseActivity;
import com.gallerex.app.BaseApplication;
import com.gallerex.common.AppSettings;
import com.gallerex.common.CommonUtils;
import com.gallerex.core.manager.data.DataManager;
import com.gallerex.forex.ForexApplication;
import com.gallerex.web.manager.WebManager;

import java.util.HashMap;

public class SocialManager {
    /**
     * CACHE marks events built from stored data before a network result arrives, as in
     * SocialRankingManager; SUCCESS and ERROR report how the network request ended.
     */
    public enum ResultState {
        SUCCESS, ERROR, CACHE
    }

    /**
     * Each endpoint has a path name and a default API version; a version of 0 means the URL is
     * built without the name or a version segment.
     */
    public enum ApiEndpoint {

        Announce("announce", 1), Bundle("bundle", 1), SercerStatus("", 0), User("user", 0),
        Group("group", 0), School("", 0), Contest("contest", 0), Transaction("", 0),
        Ranking("ranking", 0), Social("social", 0), Mail("", 0), LTS("", 0),
        SymbolVote("symbolVote", 0), Banner("banner", 1);

        String m_strName;
        int m_nVersion;

        ApiEndpoint(String strName, int nVersion) {
            m_strName = strName;
            m_nVersion = nVersion;
        }

        public String getUrl(String strApi) {
            return this.getUrl(strApi, m_nVersion);
        }

        /**
         * With nVer 0, the result is the social base URL followed directly by strApi, and
         * m_strName is ignored. Otherwise, every "/apis/" is removed from the base URL, and
         * "/name/v{nVer}/strApi" is appended; for example, Banner with "top" gives the stripped
         * base followed by "/banner/v1/top".
         */
        public String getUrl(String strApi, int nVer) {
            String strBaseUrl = BaseActivity.getSocialUrl() + strApi;
            if (nVer == 0) {
                return strBaseUrl;
            } else {
                // Versioned endpoints drop the "/apis/" part of the base url
                return String.format("%s/%s/v%d/%s", BaseActivity.getSocialUrl().replace("/apis/", ""), m_strName, nVer, strApi);
            }
        }
    }

    /**
     * Field initializers run in declaration order, so this field must stay above the sub-managers
     * that receive it; moving it below them would hand them null.
     */
    protected com.f.net.RequestManager provider = new com.f.net.RequestManager();

    protected SocialRankingManager rankingManager = new SocialRankingManager(provider);
    protected FollowManager followManager = new FollowManager(provider);
    protected ContestInviteManager contestInviteManager = new ContestInviteManager(provider);
    protected SocialGroupManager socialGroupManager = new SocialGroupManager(provider);
    protected SocialUserSearchManager userSearchManager = new SocialUserSearchManager(provider);
    protected SocialProfileManager profileManager = new SocialProfileManager(provider);
    protected SocialPostManager postManager = new SocialPostManager(provider);
    protected CoinManager transactionManager = new CoinManager(provider);
    protected PerformanceManager performanceManager = new PerformanceManager(provider);
    protected ClientHolder contestManager = new ClientHolder(provider);
    protected SocialGroupManager2 groupActionManager = new SocialGroupManager2(provider);
    protected SocialBaseManager socialBaseManager = new SocialBaseManager(provider);
    protected SocialUserManager socialUserManager = new SocialUserManager(provider);
    /**
     * splashScreenManager and uploadManager take no provider.
     */
    protected SplashScreenManager splashScreenManager = new SplashScreenManager();
    protected SocialSettingsManager socialSettingsManager = new SocialSettingsManager(provider);
    protected AnnouncementManager announcementManager = new AnnouncementManager(provider);
    protected SocialUploadManager uploadManager = new SocialUploadManager();
    protected VerifyCodeManager verifyCodeManager = new VerifyCodeManager(provider);
    protected VersionManager versionManager = new VersionManager(provider);
    /**
     * Created on the first call to getBaseManager and reused after that.
     */
    protected WebManager baseManager;

    /**
     * These are static but assigned in the constructor, so they stay null until a SocialManager is
     * built, and each new instance overwrites them.
     */
    public static String userAgent = null;
    public static String deviceInfo = null;
    public static String deviceId = null;

    public SocialManager() {
        // Produces "TraderClient/<channel id> (Android: <OS release>)".
        userAgent = String.format("%s/%s (Android: %s)", "TraderClient", DataManager.getInstance().getStore().getChannelId(), Build.VERSION.RELEASE);

        {
            String appName = AppSettings.readMetaData("AppName", "");
            String platformName = AppSettings.readMetaData("Platform", "");
            String langCode = AppSettings.getChannel();
            // Width and height in pixels joined by "*", for example "1080*1920".
            String resolution = BaseApplication.getInstance().getResources().getDisplayMetrics().widthPixels + "*" + BaseApplication.getInstance().getResources().getDisplayMetrics().heightPixels;
            String dpi = "" + BaseApplication.getInstance().getResources().getDisplayMetrics().density;
            String version = Build.VERSION.RELEASE;
            // The app name followed by the platform name with "Android" removed from it.
            String fullApp = appName + platformName.replace("Android", "");
            String modelName = Build.MANUFACTURER + " " + Build.MODEL;
            String countryCode;
            // Only "en" and "tw" (in any case) are passed through as the country code; any other
            // channel, for example "fr", becomes "CN".
            if (langCode.equalsIgnoreCase("en")) {
                countryCode = langCode;
            } else if (langCode.equalsIgnoreCase("tw")) {
                countryCode = langCode;
            } else {
                countryCode = "CN";
            }

            String androidId = Settings.Secure.getString(BaseApplication.getInstance().getContentResolver(), "android_id");
            // Gives "fullApp(model;resolution;density;country;lang;release)", which is then passed
            // through CommonUtils.stripNonLatin1, as is the Android id.
            deviceInfo = String.format("%s(%s;%s;%s;%s;%s;%s)", fullApp, modelName, resolution, dpi, countryCode, langCode, version );
            deviceInfo = CommonUtils.stripNonLatin1(deviceInfo);
            deviceId = CommonUtils.stripNonLatin1(androidId);
        }
    }

    /**
     * Returns a new map on each call, holding only auth_token taken from BaseApplication's current
     * token.
     */
    public static HashMap<String, String> getAuthParams() {
        HashMap<String, String> params = new HashMap<>();
        params.put("auth_token", BaseApplication.getInstance().getToken());
        return params;
    }

    /**
     * The provider is shared by most of the sub-managers, so cancelAll here reaches requests
     * queued through any of them.
     */
    public void release() {
        provider.cancelAll();
    }

    public void initialize() {
    }

    public static String getCurrentUserId() {
        return BaseApplication.getInstance().getCurrentUserId();
    }

    public SocialUserManager getSocialUserManager() { return socialUserManager; }
    public SplashScreenManager getSplashScreenManager() { return splashScreenManager; }
    public AnnouncementManager getAnnouncementManager() { return announcementManager; }
    public CoinManager getTransactionManager() { return transactionManager; }
    public PerformanceManager getPerformanceManager() { return performanceManager; }
    public SocialRankingManager getRankingManager() { return rankingManager; }
    public FollowManager getFollowManager() { return followManager; }
    public ContestInviteManager getContestInviteManager() { return contestInviteManager; }
    public SocialGroupManager getSocialGroupManager() { return socialGroupManager; }
    public SocialUserSearchManager getUserSearchManager() { return userSearchManager; }
    public SocialProfileManager getProfileManager() { return profileManager; }
    public SocialPostManager getPostManager() { return postManager; }
    public SocialGroupManager2 getGroupActionManager() { return groupActionManager; }
    public ClientHolder getContestInfoManager() { return contestManager; }
    public VerifyCodeManager getVerifyCodeManager() { return verifyCodeManager; }
    public VersionManager getVersionManager() { return versionManager; }

    public WebManager getBaseManager() {
        if(baseManager == null) {
            baseManager = new WebManager();
        }
        return baseManager;
    }

    /**
     * Resets post, ranking, user, transaction and group-inbox state, but leaves the performance
     * caches alone.
     */
    public void clearCaches() {
        postManager.init();
        rankingManager.clearGroupAndSchoolCache();
        socialUserManager.clearUserCache();
        transactionManager.clearState();
        groupActionManager.clearInBoxCache();
    }

    /**
     * Makes the same four calls as clearCaches in a different order, and also resets the
     * performance caches.
     */
    public void clearAllCaches() {
        transactionManager.clearState();
        socialUserManager.clearUserCache();
        postManager.init();
        rankingManager.clearGroupAndSchoolCache();
        performanceManager.reset();
        groupActionManager.clearInBoxCache();
    }

    public SocialUploadManager getUploadManager() { return uploadManager; }
}
