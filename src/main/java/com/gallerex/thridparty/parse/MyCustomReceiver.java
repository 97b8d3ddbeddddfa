/*
 * Reports every received intent to Parse analytics as an app open, then acts on two actions. A
 * social update raises the stored NotificationCount and triggers a version check. A status update
 * parses the "com.parse.Data" extra as JSON, passes it to status.a when a status object is
 * returned, and then checks versions. Exceptions inside the try are only logged.
 */
package com.gallerex.thridparty.parse;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.gallerex.common.log.LogUtils;
import com.gallerex.common.preference.PrefCache;
import com.gallerex.common.preference.PrefConstants;
import com.gallerex.forex.ForexApplication;
import com.parse.ParseAnalytics;

import org.json.JSONObject;

public class MyCustomReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        ParseAnalytics.trackAppOpenedInBackground(intent);
        try {
            if (intent.getAction().equals("com.gallerex.activity.SOCIAL_UPDATE")) {
                // The count starts from "0", so the first social update stores "1". A stored value
                // that is not a number throws and skips the update check.
                int notificationCount = Integer.valueOf(PrefCache.getInstance().getPref("NotificationCount", PrefConstants.cacheName, "0")).intValue() + 1;
                PrefCache.getInstance().putPref("NotificationCount", notificationCount + "", PrefConstants.cacheName);
                ForexApplication.getInstance2().getSocialManager().getVersionManager().checkUpdate();
            } else if (intent.getAction().startsWith("com.gallerex.activity.UPDATE_STATUS")) {
                // A missing extra or a payload that is not valid JSON throws here, so checkUpdate
                // below is not reached.
                JSONObject data = new JSONObject(intent.getExtras().getString("com.parse.Data"));
                if (data != null) {
                    com.gallerex.core.manager.data.b.b_2 status = com.gallerex.core.manager.data.b_2.b().i();
                    if (status != null) {
                        status.a(data);
                    }
                }
                ForexApplication.getInstance2().getSocialManager().getVersionManager().checkUpdate();
            }
        } catch (Exception e) {
            LogUtils.error("ccma", "MyCustomReceiver JSONException: " + e.getMessage());
        }
    }
}
