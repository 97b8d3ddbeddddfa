package com.tencent.connect;

import android.net.Uri;

import com.tencent.stub.LocalQQ;

import android.content.Context;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

/*
 * Stand-in for the QQ connect SDK (Tencent open platform, sign-in and share): only the members the
 * app calls. The user's profile comes from the QQ stand-in (com.tencent.stub.LocalQQ) when the
 * manifest's QQConnectUrl names one, else the request ends in onError.
 */
public class UserInfo {
    private final String connectUrl;
    private final QQToken token;

    public UserInfo(Context context, QQToken token) {
        this.connectUrl = LocalQQ.baseUrl(context);
        this.token = token;
    }

    public void getUserInfo(IUiListener listener) {
        LocalQQ.request(connectUrl, "user/get_user_info?access_token=" + Uri.encode(token.getAccessToken())
                + "&oauth_consumer_key=" + Uri.encode(token.getAppId()) + "&openid=" + Uri.encode(token.getOpenId()), listener);
    }
}
