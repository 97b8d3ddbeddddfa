/*
 * Implements the login flow over the QQ SDK's Tencent client, which every instance shares through
 * a static field. getAuthorize only checks that login is allowed, and getToken starts the SDK
 * login. The result comes back through m_loginUIListener, which stores the open id and access
 * token on the shared client. getUserProfile then uses that stored token to fetch the profile and
 * turn it into the LoginManager key map.
 */
package com.gallerex.thridparty.login;

import android.content.Intent;
import android.content.res.Resources;

import com.gallerex.app.BaseApplication;
import com.gallerex.common.AppSettings;
import com.gallerex.common.log.LogUtils;
import com.gallerex.core.manager.resource.ResourceCache;
import com.tencent.connect.UserInfo;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class QQLoginManager extends LoginManager {
    private static String m_strAppID;
    private static Tencent m_tencentQQ;

    private String m_strAccessToken;
    private String m_strOpenID;
    private long m_lExpireIn;

    /**
     * Failure and cancel both report an empty token, so callers tell failure from success by
     * checking for "".
     */
    private IUiListener m_loginUIListener = new IUiListener() {
        @Override
        public void onComplete(Object response) {
            LogUtils.error("loginlog", "QQ - getToken - onComplete");

            JSONObject json = (JSONObject) response;
            m_strOpenID = json.optString("openid");
            m_strAccessToken = json.optString("access_token");
            // optLong gives 0 when expires_in is missing, and the value reaches the SDK as a
            // decimal string.
            m_lExpireIn = json.optLong("expires_in");

            m_tencentQQ.setOpenId(m_strOpenID);
            m_tencentQQ.setAccessToken(m_strAccessToken, String.valueOf(m_lExpireIn));

            m_listener.gotToken(m_strAccessToken);
        }

        @Override
        public void onError(UiError uiError) {
            LogUtils.error("loginlog", "QQ - getToken - onError");
            m_listener.gotToken("");
        }

        @Override
        public void onCancel() {
            LogUtils.error("loginlog", "QQ - getToken - onCancel");
            m_listener.gotToken("");
        }
    };

    static {
        // The app id comes from the qq_app_id string resource, or is "" when that resource does
        // not exist.
        int appIDResId = ResourceCache.getStringId(BaseApplication.getInstance(), "qq_app_id");
        if (appIDResId > 0) {
            m_strAppID = BaseApplication.getInstance().getString(appIDResId);
        } else {
            m_strAppID = "";
        }
    }

    public QQLoginManager(LoginListener listener) {
        super(listener);
        getTencent();
    }

    /**
     * Creates the shared client on the first call and returns the same instance afterwards.
     */
    public static Tencent getTencent() {
        if (m_tencentQQ == null) {
            LogUtils.info("applog", "QQ App key: " + m_strAppID);
            m_tencentQQ = Tencent.createInstance(m_strAppID, BaseApplication.getInstance().getApplicationContext());
        }
        return m_tencentQQ;
    }

    @Override
    public void getAuthorize() throws AuthorizeException {
        if (!isAllowLogin()) {
            Resources res = BaseApplication.getInstance().getResources();
            String packageName = BaseApplication.getInstance().getPackageName();
            throw new AuthorizeException(res.getString(res.getIdentifier("qq_is_not_installed", "string", packageName)));
        }
        // Reports "Success" synchronously, and no request is made until getToken.
        m_listener.gotAuthorize("Success");
    }

    @Override
    public void getToken(String code) {
        // The code argument is unused: the login runs on the current activity with these two
        // scopes, and m_loginUIListener receives the outcome.
        m_tencentQQ.login(BaseApplication.getInstance().getCurrentActivity(), "get_user_info,get_simple_userinfo", m_loginUIListener);
    }

    @Override
    public void getUserProfile() {
        // Relies on the token and open id set by m_loginUIListener, so a successful getToken must
        // come first.
        UserInfo qqInfo = new UserInfo(BaseApplication.getInstance().getApplicationContext(), m_tencentQQ.getQQToken());
        qqInfo.getUserInfo(new IUiListener() {
            @Override
            public void onComplete(Object response) {
                LogUtils.error("loginlog", "QQ - getUserProfile - onComplete = " + response);

                JSONObject jsonObj = (JSONObject) response;
                String lStrGender = jsonObj.optString("gender");
                // The SDK's two gender strings become "M" and "F". Any other value becomes "",
                // which addMapValue then leaves out.
                String lStrGenderCode = lStrGender.equals("男") ? "M" : lStrGender.equals("女") ? "F" : "";

                Map<String, String> map = new HashMap<String, String>();
                map.put("id", m_strOpenID);
                // username is always present, as "" when nickname is missing, while the keys added
                // through addMapValue appear only when non-empty.
                map.put("username", jsonObj.optString("nickname"));
                map.put("auth_token", m_strAccessToken);
                map.put("openid", m_strOpenID);
                LoginManager.addMapValue(map, "sex", lStrGenderCode);
                LoginManager.addMapValue(map, LoginManager.UserImg, jsonObj.optString("figureurl_qq_2"));
                LoginManager.addMapValue(map, LoginManager.QQ_VIP, jsonObj.optString("vip"));
                LoginManager.addMapValue(map, LoginManager.Province, jsonObj.optString("province"));
                LoginManager.addMapValue(map, LoginManager.City, jsonObj.optString("city"));

                m_listener.gotUserProfile(map);
            }

            @Override
            public void onError(UiError uiError) {
                LogUtils.error("loginlog", "QQ - getUserProfile - onError");

                // A null map signals failure to the listener.
                m_listener.gotUserProfile(null);
            }

            @Override
            public void onCancel() {
                LogUtils.error("loginlog", "QQ - getUserProfile - onCancel");

                m_listener.gotUserProfile(null);
            }
        });
    }

    @Override
    public void getFriendList() {

    }

    @Override
    public void handleLoginData(int requestCode, int resultCode, Intent data) {
        // Ensures the shared client exists before this activity result is passed to the SDK along
        // with m_loginUIListener.
        getTencent();
        com.tencent.tauth.Tencent.onActivityResultData(requestCode, resultCode, data, m_loginUIListener);
    }

    @Override
    public boolean isAllowLogin() {
        // Login is off entirely when AppSettings.isStockPro() is true. Otherwise it depends on the
        // SDK's SSO support for the current activity.
        if (AppSettings.isStockPro())
            return false;

        return m_tencentQQ.isSupportSSOLogin(BaseApplication.getInstance().getCurrentActivity());
    }

    @Override
    public void logout() {
    }
}
