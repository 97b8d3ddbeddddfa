package com.tencent.tauth;

import android.app.Activity;
import android.net.Uri;

import com.tencent.stub.LocalQQ;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.connect.auth.QQToken;

/*
 * Stand-in for the QQ connect SDK (Tencent open platform, sign-in and share): only the members the
 * app calls. Sign-in goes to the QQ stand-in (com.tencent.stub.LocalQQ) when the manifest's
 * QQConnectUrl names one, else SSO is reported unsupported; a share goes to the same QQ stand-in,
 * which answers it as sent (onComplete), or ends in onError when there is none.
 */
public class Tencent {
    static final int ERROR_UNAVAILABLE = -6;

    private final QQToken token;
    private final String connectUrl;

    private Tencent(String appId, Context context) {
        token = new QQToken(appId);
        connectUrl = LocalQQ.baseUrl(context);
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId, context);
    }

    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        return false;
    }

    public void setOpenId(String openId) {
        token.setOpenId(openId);
    }

    public void setAccessToken(String accessToken, String expiresIn) {
        token.setAccessToken(accessToken, expiresIn);
    }

    public QQToken getQQToken() {
        return token;
    }

    public boolean isSupportSSOLogin(Activity activity) {
        return connectUrl != null;
    }

    /** The QQ user signed in on the stand-in authorises the app: openid, access_token, expires_in. */
    public int login(Activity activity, String scope, IUiListener listener) {
        if (connectUrl == null) {
            listener.onError(new UiError(ERROR_UNAVAILABLE, "QQ is not available", null));
            return ERROR_UNAVAILABLE;
        }
        LocalQQ.request(connectUrl, "oauth2.0/authorize?client_id=" + Uri.encode(token.getAppId()) + "&scope="
                + Uri.encode(scope) + "&user=" + Uri.encode(LocalQQ.user()), listener);
        return 0;
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        if (connectUrl == null) {
            listener.onError(new UiError(ERROR_UNAVAILABLE, "QQ is not available", null));
            return;
        }
        LocalQQ.share(params, listener);
    }
}
