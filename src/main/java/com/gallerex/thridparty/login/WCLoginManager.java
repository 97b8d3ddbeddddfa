/*
 * Implements the login flow over the WeChat open SDK and WeChat's web API. getAuthorize sends an
 * authorization request carrying a fresh random state. The SDK's reply is later passed to
 * weChatLoginResp, which checks that state and hands the returned code to gotAuthorize. getToken
 * exchanges that code for tokens over HTTP, and getUserProfile uses the stored access token and
 * open id to fetch the profile and map it to LoginManager keys. The SDK client, app id, secret and
 * pending state are static, shared by all instances.
 */
package com.gallerex.thridparty.login;

import android.content.Context;
import android.content.res.Resources;

import com.f.net.RequestManager;
import com.f.net.ResponseHandler;
import com.gallerex.app.BaseApplication;
import com.gallerex.common.AppSettings;
import com.gallerex.core.manager.resource.ResourceCache;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.security.SecureRandom;
import java.util.HashMap;

import javax.security.auth.login.LoginException;

import org.json.JSONObject;

public class WCLoginManager extends LoginManager {
    private static String m_strAppID;
    private static String m_strAppSecret;
    private static IWXAPI WXapi;
    /**
     * State of the request sent by the latest getAuthorize. It is null before any request and
     * again once a reply has consumed it.
     */
    private static String m_strAuthState;
    /** WeChat's API, or the manifest's WeChatApiUrl in its place (the local stand-in, see README). */
    private final String m_strUrl = AppSettings.readMetaData("WeChatApiUrl", "https://api.weixin.qq.com/sns/");

    private String m_strAccess_Token;
    private String m_strRefresh_Token;
    private String m_strOpenID;
    private String m_strUnionID;

    static {
        // App key and secret come from string resources, and each is "" when its resource does not
        // exist.
        int appIDResId = ResourceCache.getStringId(BaseApplication.getInstance(), "wechat_app_key");
        if (appIDResId > 0) {
            m_strAppID = BaseApplication.getInstance().getString(appIDResId);
        } else {
            m_strAppID = "";
        }

        int appSecretResId = ResourceCache.getStringId(BaseApplication.getInstance(), "wechat_app_secret");
        if (appSecretResId > 0) {
            m_strAppSecret = BaseApplication.getInstance().getString(appSecretResId);
        } else {
            m_strAppSecret = "";
        }
    }

    public WCLoginManager(LoginListener listener) throws LoginException {
        super(listener);
        // Tokens and ids start as "", so calling getUserProfile before a successful getToken sends
        // empty values.
        m_strAccess_Token = "";
        m_strRefresh_Token = "";
        m_strOpenID = "";
        m_strUnionID = "";

        getWXAPI();
    }

    /**
     * Creates the shared client once. If the manifest meta-data WeChatApi names a class, that
     * class is loaded and built through its public (Context, String) constructor and must
     * implement IWXAPI; otherwise the SDK factory is used. Any reflection failure is rethrown as
     * IllegalStateException, and registerApp runs only after creation succeeds.
     */
    public static IWXAPI getWXAPI() {
        if (WXapi == null) {
            // the manifest's WeChatApi names a stand-in for the WeChat app (see README)
            String standIn = AppSettings.readMetaData("WeChatApi", null);
            try {
                WXapi = standIn == null ? WXAPIFactory.createWXAPI(BaseApplication.getInstance(), m_strAppID, true)
                        : (IWXAPI) Class.forName(standIn).getConstructor(Context.class, String.class)
                                .newInstance(BaseApplication.getInstance(), m_strAppID);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            WXapi.registerApp(m_strAppID);
        }

        return WXapi;
    }

    @Override
    public void getAuthorize() throws LoginManager.AuthorizeException {
        // Only checks that WeChat is installed; unlike isAllowLogin, it does not consult
        // AppSettings.isStockPro().
        if (!WXapi.isWXAppInstalled()) {
            Resources res = BaseApplication.getInstance().getResources();
            String packageName = BaseApplication.getInstance().getPackageName();
            throw new LoginManager.AuthorizeException(res.getString(res.getIdentifier("wechat_is_not_installed", "string", packageName)));
        }

        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        // The state is stored before sending so weChatLoginResp can match the reply to this
        // request. A second getAuthorize replaces it, and a reply carrying the older state is then
        // rejected.
        m_strAuthState = createAuthState();
        req.state = m_strAuthState;
        WXapi.sendReq(req);
    }

    /**
     * Returns 32 lowercase hex characters from 16 random bytes. %02x prints each byte unsigned in
     * two digits, so a byte of -1 gives "ff" and 10 gives "0a".
     */
    private static String createAuthState() {
        byte[] bytes = new byte[16];
        new SecureRandom().nextBytes(bytes);
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }

    @Override
    public void getToken(String code) {
        HashMap<String, String> params = new HashMap<String, String>();

        params.put("appid", m_strAppID);
        params.put("secret", m_strAppSecret);
        params.put("code", code);
        params.put("grant_type", "authorization_code");

        RequestManager hub = new RequestManager();
        // m_strUrl is joined directly with the endpoint path, so it must end with "/", as its
        // default does.
        hub.sendPost(m_strUrl + "oauth2/access_token", params, new ResponseHandler() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject jsonObj = new JSONObject(response);

                    // An errcode in the body is treated like a transport failure, and the listener
                    // gets an empty token.
                    if (jsonObj.has("errcode")) {
                        onError(null, null, null);
                        return;
                    }

                    // These values are kept for getUserProfile, and optString stores "" for any
                    // missing field.
                    m_strAccess_Token = jsonObj.optString("access_token");
                    m_strRefresh_Token = jsonObj.optString("refresh_token");
                    m_strOpenID = jsonObj.optString("openid");
                    m_strUnionID = jsonObj.optString("unionid");

                    m_listener.gotToken(m_strAccess_Token);
                } catch (Exception e) {
                    // Malformed JSON also ends in onError, which ignores its arguments, so nulls
                    // are passed.
                    onError(null, null, null);
                }
            }

            @Override
            public void onError(String statusCode, String errorMessage, String responseBody){
                m_listener.gotToken("");
            }

        });
    }

    @Override
    public void getUserProfile() {
        HashMap<String, String> params = new HashMap<String, String>();

        params.put("access_token", m_strAccess_Token);
        params.put("openid", m_strOpenID);

        RequestManager hub = new RequestManager();
        hub.sendPost(m_strUrl + "userinfo", params, new ResponseHandler() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject jsonObj = new JSONObject(response);

                    if (jsonObj.has("errcode")) {
                        // An error body yields a null map, the same signal as a failed request.
                        m_listener.gotUserProfile(null);
                        return;
                    }

                    HashMap<String, String> map = new HashMap<String, String>();
                    int lGenderCode = jsonObj.optInt("sex");
                    String lStrGenderCode = "";
                    // sex 1 maps to "M" and 2 to "F". 0 or any other number, including a missing
                    // field read as 0, becomes "" and is left out of the map.
                    switch (lGenderCode) {
                        case 1:
                            lStrGenderCode = "M";
                            break;

                        case 2:
                            lStrGenderCode = "F";
                            break;

                        case 0:
                        default:
                            lStrGenderCode = "";
                            break;
                    }

                    map.put("id", m_strOpenID);
                    map.put("auth_token", m_strAccess_Token);
                    map.put("openid", m_strOpenID);
                    // unionid is always put, as "" when the token response had none, while the
                    // fields below appear only when non-empty.
                    map.put("unionid", m_strUnionID);
                    map.put("username", jsonObj.optString("nickname"));
                    LoginManager.addMapValue(map, "sex", lStrGenderCode);
                    LoginManager.addMapValue(map, LoginManager.UserImg, jsonObj.optString("headimgurl"));
                    LoginManager.addMapValue(map, LoginManager.WechatPrivilege, jsonObj.optString("privilege"));
                    LoginManager.addMapValue(map, LoginManager.Province, jsonObj.optString("province"));
                    LoginManager.addMapValue(map, LoginManager.City, jsonObj.optString("city"));
                    LoginManager.addMapValue(map, LoginManager.Country, jsonObj.optString("country"));

                    m_listener.gotUserProfile(map);
                } catch (Exception e) {
                    onError(null, null, null);
                }
            }

            @Override
            public void onError(String statusCode, String errorMessage, String responseBody){
                m_listener.gotUserProfile(null);
            }

        });
    }

    @Override
    public void getFriendList() {

    }

    @Override
    public boolean isAllowLogin() {
        if (AppSettings.isStockPro())
            return false;

        return WXapi.isWXAppInstalled();
    }

    @Override
    public void logout() {

    }

    /**
     * Receives the SDK's reply to getAuthorize. For ERR_OK the stored state is read and cleared
     * before the comparison, so each request accepts at most one reply. A missing or different
     * state, like any non-OK code, only calls hideTransition and sends no callback. A matching
     * reply passes the authorization code to gotAuthorize, ready for getToken.
     */
    public void weChatLoginResp(BaseResp resp) {

        switch (resp.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                SendAuth.Resp newResp = (SendAuth.Resp) resp;
                String expectedState = m_strAuthState;
                m_strAuthState = null;
                if (expectedState == null || !expectedState.equals(newResp.state)) {
                    BaseApplication.getInstance().getNetworkManager().hideTransition();
                    break;
                }
                m_listener.gotAuthorize(newResp.code);
                break;
            default:
                BaseApplication.getInstance().getNetworkManager().hideTransition();
                break;
        }
    }
}
