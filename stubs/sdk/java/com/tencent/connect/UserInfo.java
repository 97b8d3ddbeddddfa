package com.tencent.connect;

import android.content.Context;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

/*
 * Stand-in for the QQ connect SDK (Tencent open platform, sign-in and share): only the members the
 * app calls. No QQ client is available here: SSO is reported unsupported and every request ends
 * in onError.
 */
public class UserInfo {
    public UserInfo(Context context, QQToken token) {
    }

    public void getUserInfo(IUiListener listener) {
        listener.onError(new UiError(-6, "QQ is not available", null));
    }
}
