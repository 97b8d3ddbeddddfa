/*
 * Registers itself as the handler for WeChat SDK intents and processes each response once. It logs
 * the response, closes the activity, and then either broadcasts a share result or hands the
 * response to the main activity's login manager.
 */
package com.gallerex.cn.forex.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import de.greenrobot.event.EventBus;

import com.gallerex.common.log.LogUtils;
import com.gallerex.forex.ForexApplication;
import com.gallerex.popup.Popup_Sharing;
import com.gallerex.thridparty.login.LoginManager;
import com.gallerex.thridparty.login.WCLoginManager;
import com.gallerex.thridparty.share.ShareResult;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

/**
 * Receives WeChat SDK callbacks. Share responses are passed to EventBus.getDefault().post, and everything else goes
 * to the login manager.
 */
public class WCActivity extends Activity implements IWXAPIEventHandler {

    private static final String TAG = "WCActivity";
    /**
     * Cleared after the first onCreate, so the launching intent is handled at most once per
     * instance; later intents arrive through onNewIntent.
     */
    private boolean                      m_first = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (m_first) {
            WCLoginManager.getWXAPI().handleIntent(getIntent(), this);
            m_first = false;
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Keeps getIntent in step with the latest intent instead of the launching one.
        setIntent(intent);
        WCLoginManager.getWXAPI().handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        LogUtils.error(TAG, "wechat log response - ", resp.toString());
        LogUtils.error(TAG, "wechat log response - errCode(", resp.errCode, "), errStr(", resp.errStr, "), Transaction(", resp.transaction, ")");
        // finish only schedules the close, so the routing below still runs.
        finish();

        if (!TextUtils.isEmpty(resp.transaction) && resp.transaction.startsWith("share")) {
            // The transaction must start with "share". One that contains "wxfriends" maps to
            // WECHAT_SDK and any other maps to WECHATFRIEND_SDK; success means errCode equals
            // ERR_OK.
            Popup_Sharing.ShareType type = resp.transaction.contains("wxfriends") ? Popup_Sharing.ShareType.WECHAT_SDK : Popup_Sharing.ShareType.WECHATFRIEND_SDK;
            ShareResult callback = new ShareResult(type, resp.errCode == BaseResp.ErrCode.ERR_OK);
            EventBus.getDefault().post(callback);
        } else {
            // Null, empty and non-share transactions land here. If the main activity's login
            // manager is not a WCLoginManager, the response is dropped.
            LoginManager login_manager = ForexApplication.getInstance2().getMainActivity().getLoginManager();
            if (login_manager instanceof WCLoginManager) {
                ((WCLoginManager) login_manager).weChatLoginResp(resp);
            }
        }
    }
}
