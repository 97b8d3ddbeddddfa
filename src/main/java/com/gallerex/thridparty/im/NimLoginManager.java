/*
 * Logs the app into the IM SDK (NIMClient) and keeps a login status for listeners through
 * setLoginStatus, inherited from ImEvent. initSdk initialises the SDK with options built from the
 * stored environment and the notification preference. fetchAccidAndToken asks the app's IM server
 * for an account id and token, caches them, and passes them to login2; autoLogin reuses the cached
 * pair. The SDK login callback, the online-status observer, fetchAccidAndToken and logout2 each
 * turn outcomes into Success, Fail, Exception or Kickoff. Login errors go to ReportSubmitter,
 * throttled by one static timestamp.
 */
package com.gallerex.thridparty.im;

import android.content.Context;
import android.text.TextUtils;

import com.f.net.JsonResponseHandler;
import com.f.net.RequestManager;
import com.gallerex.app.BaseActivity;
import com.gallerex.app.BaseApplication;
import com.gallerex.common.AppDefine.APP_Environment;
import com.gallerex.common.AppSettings;
import com.gallerex.common.CommonUtils;
import com.gallerex.common.EnvironmentKeys;
import com.gallerex.common.log.LogUtils;
import com.gallerex.common.preference.PrefCache;
import com.gallerex.common.preference.PrefConstants;
import com.gallerex.common.tools.report.ReportSubmitter;
import com.gallerex.core.manager.data.social.manager.SocialManager;
import com.gallerex.core.manager.resource.ResourceCache;
import com.gallerex.forex.ForexApplication;
import com.gallerex.forex.R;
import com.gallerex.thridparty.im.Data.CustomMsgParser;
import com.gallerex.thridparty.im.Data.IMUser;
import com.gallerex.util.ProcessUtils;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.NimStrings;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.SDKOptions;
import com.netease.nimlib.sdk.StatusBarNotificationConfig;
import com.netease.nimlib.sdk.StatusCode;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.AuthServiceObserver;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.auth.constant.LoginSyncStatus;
import com.netease.nimlib.sdk.msg.MsgService;

import java.util.HashMap;

import org.json.JSONObject;

public class NimLoginManager extends ImEvent {

    /**
     * Static, so every login callback and every instance share it; starting at 0 lets the first
     * error always pass the one-hour check.
     */
    private static long lastErrorReportTime = 0;

    /**
     * Only logs sync progress and never changes the login status.
     */
    private Observer<LoginSyncStatus> loginSyncObserver = new Observer<LoginSyncStatus>() {

        @Override
        public void onEvent(LoginSyncStatus status) {
            LogUtils.error("ding", "LoginSyncStatus: " + status);
        }
    };

    // monitor for kick out
    private Observer<StatusCode> onlineStatusObserver = new Observer<StatusCode>() {

        @Override
        public void onEvent(StatusCode code) {
            // Kick-outs map to Kickoff and FORBIDDEN maps to Fail; any other status code leaves
            // the current login status unchanged.
            if (code == StatusCode.KICK_BY_OTHER_CLIENT || code == StatusCode.KICKOUT) {
                setLoginStatus(ImEvent.LoginResult.Kickoff);
            } else if (code == StatusCode.FORBIDDEN) {
                setLoginStatus(ImEvent.LoginResult.Fail);
            }
        }
    };

    /**
     * Does nothing when either value is empty, so no status is set in that case; otherwise the
     * result arrives later through the callback below.
     */
    private void login2(String accid, String token) {
        if (!TextUtils.isEmpty(accid) && !TextUtils.isEmpty(token)) {
            final LoginInfo info = new LoginInfo(accid, token);
            RequestCallback<LoginInfo> callback = new RequestCallback<LoginInfo>() {

                // report at most once per hour
                private void reportLoginError(int error, String info) {
                    long curTime = System.currentTimeMillis();
                    // Example: if the last report was at time t, an error at t + 1,800,000 ms is
                    // dropped, while one at t + 3,600,001 ms is sent and becomes the new t.
                    if (curTime - lastErrorReportTime > 60 * 60 * 1000) {
                        lastErrorReportTime = curTime;
                        JSONObject json = new JSONObject();
                        try {
                            json.put("error", error);
                            json.put("did", accid);
                            json.put("info", info);
                        } catch (Exception ex) {

                        }
                        ReportSubmitter.submitReport("yunxin_login_error", json.toString());
                    }
                }

                @Override
                public void onSuccess(LoginInfo param) {
                    handleLoginSuccess(param);
                }

                // The status is set to Success first, then user info is requested for four special
                // user types through the social IM manager.
                public void handleLoginSuccess(LoginInfo param) {
                    setLoginStatus(ImEvent.LoginResult.Success);
                    LogUtils.error("sambow", "LoginInfo - success");

                    ForexApplication.getInstance2().getImManager().getSocialImManager().getUserInfo(IMUser.UserType.Price.getValue());
                    ForexApplication.getInstance2().getImManager().getSocialImManager().getUserInfo(IMUser.UserType.Trade.getValue());
                    ForexApplication.getInstance2().getImManager().getSocialImManager().getUserInfo(IMUser.UserType.LiveTrade.getValue());
                    ForexApplication.getInstance2().getImManager().getSocialImManager().getUserInfo(IMUser.UserType.TraderMode.getValue());
                }

                @Override
                public void onFailed(int code) {
                    LogUtils.error("sambow", "LoginInfo - fail - " + code);
                    setLoginStatus(ImEvent.LoginResult.Fail);
                    // The SDK error code is reported with no extra info; the exception path below
                    // reports -2 with the exception message instead.
                    reportLoginError(code, null);
                }

                @Override
                public void onException(Throwable exception) {
                    setLoginStatus(ImEvent.LoginResult.Exception);
                    reportLoginError(-2, exception.getMessage());
                    LogUtils.error("sambow", "LoginInfo - exception - " + exception.toString());
                }
            };

            NIMClient.getService(AuthService.class).login(info).setCallback(callback);
        }
    }

    /**
     * Preferences are read each time this runs, and the result is only passed to NIMClient.init,
     * so changed settings take effect at the next init.
     */
    private SDKOptions createSdkOptions() {
        SDKOptions option = new SDKOptions();
        Context context = BaseApplication.getInstance();

        // The environment name comes from the KEY_LAST_ENV preference and falls back to the PROD
        // name when nothing is stored.
        String env;
        if (CommonUtils.isTestMode()) {
            env = PrefCache.getInstance().getPref("KEY_LAST_ENV",
                    AppSettings.getAppName(), APP_Environment.PROD.toString());
        } else {
            env = PrefCache.getInstance().getPref("KEY_LAST_ENV",
                    AppSettings.getAppName(), APP_Environment.PROD.toString());
        }

        // DEV and TEST names map to themselves, UAT is grouped with TEST, and any other string,
        // including an unknown one, resolves to PROD.
        APP_Environment e = env.equals(APP_Environment.DEV.toString()) ? APP_Environment.DEV : env
                .equals(APP_Environment.TEST.toString()) ? APP_Environment.TEST : env
                .equals(APP_Environment.UAT.toString()) ? APP_Environment.TEST : APP_Environment.PROD;

        option.appKey = EnvironmentKeys.pickChecksum(e);

        // Without this block statusBarNotificationConfig stays unset; the preference is on by
        // default.
        if (NotificationSettings.isNotificationEnabled()) {
            StatusBarNotificationConfig config = new StatusBarNotificationConfig();
            config.notificationEntrance = getNotificationEntrance();
            config.notificationSmallIconId = ResourceCache.getDrawableId(context, "ic_launcher");
            config.titleOnlyShowAppName = true;
            option.statusBarNotificationConfig = config;
        }

        option.sdkStorageRootPath = getSdkStorageRootPath();

        option.databaseEncryptKey = "YOUR_DATABASE_ENCRYPT_KEY";

        option.preloadAttach = true;

        // Half the screen width in pixels, for example 540 on a display 1080 pixels wide.
        option.thumbnailSize = context.getResources().getDisplayMetrics().widthPixels / 2;

        return option;
    }

    /**
     * Reuses the pair cached by fetchAccidAndToken. The token is stored encoded, so it is decoded
     * first, and login is skipped when either value is empty.
     */
    @Override
    public void autoLogin(String pUserID, String pPassword) {
        TokenCipher cryptLib = new TokenCipher();

        String accid = PrefCache.getInstance().getPref("LOGIN_IM_USERID", PrefConstants.cacheName, "");
        String token = PrefCache.getInstance().getPref("LOGIN_IM_TOKEN", PrefConstants.cacheName, "");
        token = cryptLib.decode(token);

        LogUtils.error("im", "save info: accid: " + accid);
        if (!TextUtils.isEmpty(accid) && !TextUtils.isEmpty(token)) {
            login2(accid, token);
        }

    }

    @Override
    public void registerObservers(boolean register) {
        // One flag adds or removes both observers, so a call with true should be matched by a call
        // with false to detach them.
        NIMClient.getService(AuthServiceObserver.class).observeOnlineStatus(onlineStatusObserver, register);
        NIMClient.getService(AuthServiceObserver.class).observeLoginSyncDataStatus(loginSyncObserver, register);
    }

    @Override
    public void logout2() {
        // The status is set to Fail right after the SDK logout call, so listeners see a logged-out
        // state without waiting on the SDK.
        NIMClient.getService(AuthService.class).logout();
        setLoginStatus(ImEvent.LoginResult.Fail);
    }

    /**
     * Holds the parsed server reply; its fields stay null if parsing fails.
     */
    class ImAccount {

        public String accid;
        public String token;
    }

    @Override
    public void fetchAccidAndToken(String pUserID, String pPassword) {
        LogUtils.error("sambow", "pUserID=" + pUserID);

        RequestManager request = new RequestManager();
        HashMap<String, String> param = SocialManager.getAuthParams();

        // Requests credentials from the IM server with the social auth parameters; the reply is
        // handled asynchronously in the handler below.
        request.sendGet(BaseActivity.getImBaseUrl() + "getAccidAndToken", param, new JsonResponseHandler() {

            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(String result) {
                LogUtils.error("sambow", "success");

                ImAccount ac = new ImAccount();
                try {
                    JSONObject ret = new JSONObject(result);
                    // The data field is parsed again as its own object; optString yields empty
                    // strings for a missing nim_token or accid.
                    JSONObject data = new JSONObject(ret.get("data").toString());

                    ac.token = data.optString("nim_token");
                    ac.accid = data.optString("accid");

                } catch (Exception e) {
                    // After a parse failure both fields are still null, so the check below also
                    // takes the failure branch and returns.
                    setLoginStatus(ImEvent.LoginResult.Fail);
                }

                if (TextUtils.isEmpty(ac.accid) || TextUtils.isEmpty(ac.token)) {
                    LogUtils.error("sambow", "LoginError");
                    setLoginStatus(ImEvent.LoginResult.Fail);
                    return;
                } else {
                    LogUtils.error("im", "get info: accid: " + ac.accid);

                    TokenCipher cryptLib = new TokenCipher();

                    String accidCache = PrefCache.getInstance().getPref("LOGIN_IM_USERID", PrefConstants.cacheName, "");
                    String tokenCache = PrefCache.getInstance().getPref("LOGIN_IM_TOKEN", PrefConstants.cacheName, "");
                    tokenCache = cryptLib.decode(tokenCache);

                    // Caches the new pair under the keys autoLogin reads, with the token encoded,
                    // before starting the SDK login.
                    PrefCache.getInstance().putPref("LOGIN_IM_USERID", ac.accid, PrefConstants.cacheName);
                    PrefCache.getInstance().putPref("LOGIN_IM_TOKEN", cryptLib.encode(ac.token),
                            PrefConstants.cacheName);
                    login2(ac.accid, ac.token);
                }
            }

            @Override
            public void onError(String result, String code, String msg) {
                // Request errors are logged and reported to listeners as Fail.
                LogUtils.error("sambow", "error - result=" + result);
                setLoginStatus(ImEvent.LoginResult.Fail);
            }

        });

    }

    @Override
    protected void initSdk() {
        BaseApplication context = BaseApplication.getInstance();

        // SDK初始化
        NIMClient.init(context, null, createSdkOptions());

        // SDK初始化完成后进行一些配置
        NimStrings.DEFAULT.status_bar_multi_messages_incoming = context
                .getString(R.string.im_string_config_multi);
        NimStrings.DEFAULT.status_bar_ticker_text = context
                .getString(R.string.im_string_config_msg);
        NimStrings.DEFAULT.status_bar_image_message = context
                .getString(R.string.im_string_config_msg_picture);
        NimStrings.DEFAULT.status_bar_custom_message = context
                .getString(R.string.im_string_config_custom);

        // The custom attachment parser is registered only in the main process, so the app's other
        // processes skip it.
        if (ProcessUtils.isMainProcess(context)) {
            NIMClient.getService(MsgService.class).registerCustomAttachmentParser(new CustomMsgParser());
        }
    }

}
