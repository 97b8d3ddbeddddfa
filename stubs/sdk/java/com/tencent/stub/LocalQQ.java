/* Stand-in for the QQ app and QQ's connect servers behind the QQ SDK stand-in: requests to the local QQ server stand-in named by the manifest's QQConnectUrl, and shares (README). */
package com.tencent.stub;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.tencent.connect.share.QQShare;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

/**
 * The QQ side of a sign-in: the QQ user signed in here (system property stubs.qq.user, default
 * "qquser") and the QQ server stand-in at the manifest's QQConnectUrl; answers reach the listener
 * on the main thread, as the SDK delivers them. A share (Tencent.shareToQQ) with what the SDK asks
 * of one (a picture: an existing local file; a link: title and target URL) is sent by the user here
 * and answered done (onComplete, ret 0); any other ends in onError.
 */
public class LocalQQ {
    static final int ERROR_UNAVAILABLE = -6;
    static final int ERROR_PARAM = -5;

    /** The QQ server stand-in's address, or null when none is set (no QQ here). */
    public static String baseUrl(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            return info.metaData == null ? null : info.metaData.getString("QQConnectUrl");
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static String user() {
        return System.getProperty("stubs.qq.user", "qquser");
    }

    /** A share as the QQ app takes it from the SDK; the answer comes on the main thread. */
    public static void share(Bundle params, final IUiListener listener) {
        boolean ok;
        if (params.getInt(QQShare.SHARE_TO_QQ_KEY_TYPE) == QQShare.SHARE_TO_QQ_TYPE_IMAGE) {
            String path = params.getString(QQShare.SHARE_TO_QQ_IMAGE_LOCAL_URL);
            ok = path != null && new java.io.File(path).isFile();
        } else {
            ok = !TextUtils.isEmpty(params.getString(QQShare.SHARE_TO_QQ_TITLE))
                    && !TextUtils.isEmpty(params.getString(QQShare.SHARE_TO_QQ_TARGET_URL));
        }
        final JSONObject answer = new JSONObject();
        try {
            answer.put("ret", ok ? 0 : ERROR_PARAM);
        } catch (Exception e) {
            // not with a plain int
        }
        final boolean sent = ok;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (sent) {
                    listener.onComplete(answer);
                } else {
                    listener.onError(new UiError(ERROR_PARAM, "Wrong share parameters", null));
                }
            }
        });
    }

    /** GETs base + path; a JSON answer with ret 0 (or none) goes to onComplete, anything else to onError. */
    public static void request(final String base, final String path, final IUiListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                JSONObject answer = null;
                String error = "QQ is not available";
                if (base != null) {
                    try {
                        answer = new JSONObject(get(base + path));
                        if (answer.optInt("ret", 0) != 0) {
                            error = answer.optString("msg");
                            answer = null;
                        }
                    } catch (Exception e) {
                        error = String.valueOf(e);
                    }
                }
                final JSONObject result = answer;
                final String message = error;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (result != null) {
                            listener.onComplete(result);
                        } else {
                            listener.onError(new UiError(ERROR_UNAVAILABLE, message, null));
                        }
                    }
                });
            }
        }).start();
    }

    private static String get(String url) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        InputStream in = c.getInputStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        in.close();
        return new String(out.toByteArray(), "UTF-8");
    }
}
