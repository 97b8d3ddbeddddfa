/* Stand-in for the WeChat app (not available here) behind the WeChat SDK's IWXAPI: authorises sign-ins against the local WeChat server stand-in and sends shared messages (README). */
package com.tencent.mm.stub;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.utils.ILog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONObject;

/**
 * The WeChat app as the SDK reaches it: "installed"; a SendAuth request is authorised for the WeChat
 * user signed in here (system property stubs.wechat.user, default "wxuser"): the code comes from the
 * WeChat server stand-in (the manifest's WeChatApiUrl + "connect/authorize") and the answer goes to
 * the app's wxapi.WXEntryActivity, as the WeChat app sends it; handleIntent reads it back. A
 * SendMessageToWX request (a share) that the SDK accepts (checkArgs) is sent by the user here and
 * answered ERR_OK for its transaction at the same activity.
 */
public class LocalWeChat implements IWXAPI {
    static final String EXTRA_TYPE = "_stub_wechat_type";

    private final Context context;
    private String appId;

    public LocalWeChat(Context context, String appId) {
        this.context = context.getApplicationContext();
        this.appId = appId;
    }

    private String metaData(String key) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            return info.metaData == null ? null : info.metaData.getString(key);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /** The app's wxapi.WXEntryActivity as its manifest declares it. */
    private String entryActivity() {
        try {
            for (android.content.pm.ActivityInfo a : context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES).activities) {
                if (a.name.endsWith(".wxapi.WXEntryActivity")) {
                    return a.name;
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            // the own package is always there
        }
        return context.getPackageName() + ".wxapi.WXEntryActivity";
    }

    @Override
    public boolean registerApp(String appId) {
        this.appId = appId;
        return true;
    }

    @Override
    public boolean registerApp(String appId, long flags) {
        return registerApp(appId);
    }

    @Override
    public void unregisterApp() {
    }

    @Override
    public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
        Bundle extras = intent == null ? null : intent.getExtras();
        if (extras == null) {
            return false;
        }
        if (extras.getInt(EXTRA_TYPE) == new SendAuth.Resp().getType()) {
            handler.onResp(new SendAuth.Resp(extras));
            return true;
        }
        if (extras.getInt(EXTRA_TYPE) == new SendMessageToWX.Resp().getType()) {
            handler.onResp(new SendMessageToWX.Resp(extras));
            return true;
        }
        return false;
    }

    @Override
    public boolean isWXAppInstalled() {
        return true;
    }

    @Override
    public int getWXAppSupportAPI() {
        return 0x28000000;
    }

    @Override
    public boolean openWXApp() {
        return false;
    }

    /** Sign-in (SendAuth) and sharing (SendMessageToWX) are served; the answer arrives later at WXEntryActivity. */
    @Override
    public boolean sendReq(BaseReq req) {
        if (req instanceof SendMessageToWX.Req) {
            // as the SDK does, a request with bad arguments never reaches WeChat
            if (!req.checkArgs()) {
                return false;
            }
            SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
            resp.transaction = req.transaction;
            resp.errCode = BaseResp.ErrCode.ERR_OK;
            answer(resp);
            return true;
        }
        if (!(req instanceof SendAuth.Req)) {
            return false;
        }
        final SendAuth.Req auth = (SendAuth.Req) req;
        final String base = metaData("WeChatApiUrl");
        final String user = System.getProperty("stubs.wechat.user", "wxuser");
        new Thread(new Runnable() {
            @Override
            public void run() {
                final SendAuth.Resp resp = new SendAuth.Resp();
                resp.state = auth.state;
                resp.transaction = auth.transaction;
                try {
                    String url = base + "connect/authorize?appid=" + URLEncoder.encode(appId == null ? "" : appId, "UTF-8")
                            + "&scope=" + URLEncoder.encode(auth.scope == null ? "" : auth.scope, "UTF-8")
                            + "&user=" + URLEncoder.encode(user, "UTF-8");
                    JSONObject answer = new JSONObject(get(url));
                    resp.code = answer.optString("code");
                    resp.errCode = resp.code.isEmpty() ? BaseResp.ErrCode.ERR_AUTH_DENIED : BaseResp.ErrCode.ERR_OK;
                } catch (Exception e) {
                    resp.errCode = BaseResp.ErrCode.ERR_COMM;
                    resp.errStr = String.valueOf(e);
                }
                answer(resp);
            }
        }).start();
        return true;
    }

    /** Hands an answer to the app's WXEntryActivity on the main thread, as the WeChat app does. */
    private void answer(final BaseResp resp) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Bundle extras = new Bundle();
                resp.toBundle(extras);
                extras.putInt(EXTRA_TYPE, resp.getType());
                Intent intent = new Intent();
                intent.setClassName(context.getPackageName(), entryActivity());
                intent.putExtras(extras);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        });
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

    @Override
    public boolean sendResp(BaseResp resp) {
        return false;
    }

    @Override
    public void detach() {
    }

    @Override
    public void setLogImpl(ILog log) {
    }
}
