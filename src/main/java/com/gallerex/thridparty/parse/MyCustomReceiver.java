package com.gallerex.thridparty.parse;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.gallerex.a.j;
import com.gallerex.common.f.a_2;
import com.gallerex.common.f.b_2;
import com.parse.eb;

import org.json.JSONObject;

public class MyCustomReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        eb.a(intent);
        try {
            if (intent.getAction().equals("com.gallerex.activity.SOCIAL_UPDATE")) {
                // The counter is stored as a string. A non-numeric value throws, is caught below,
                // and leaves the count unchanged.
                int notificationCount = Integer.valueOf(a_2.a().b("NotificationCount", b_2.a, "0")).intValue() + 1;
                a_2.a().a("NotificationCount", notificationCount + "", b_2.a);
                j.i().m().g();
            } else if (intent.getAction().startsWith("com.gallerex.activity.UPDATE_STATUS")) {
                JSONObject data = new JSONObject(intent.getExtras().getString("com.parse.Data"));
                if (data != null) {
                    com.gallerex.core.manager.data.b.b_2 status = com.gallerex.core.manager.data.b_2.b().i();
                    if (status != null) {
                        status.a(data);
                    }
                }
                j.i().m().g();
            }
        } catch (Exception e) {
            com.gallerex.common.e.a_2.b("ccma", "MyCustomReceiver JSONException: " + e.getMessage());
        }
    }
}
