package com.netease.nimlib.sdk;

/*
 * Stand-in for the NetEase IM (NIM) Android SDK 3.2 (com.netease.nimlib.sdk): only the members the
 * app calls. Messages go through com.netease.nimlib.stub.NimTransport (the seam for a local server).
 */
import android.content.Context;

import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.stub.LocalNim;

public class NIMClient {
    public static void init(Context context, LoginInfo info, SDKOptions options) {
        LocalNim.get().init(context, info, options);
    }

    public static <T> T getService(Class<T> service) {
        return LocalNim.get().getService(service);
    }

    public static StatusCode getStatus() {
        return LocalNim.get().getStatus();
    }
}
