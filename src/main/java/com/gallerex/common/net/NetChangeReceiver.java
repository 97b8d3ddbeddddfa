/*
 * Handles each connectivity broadcast by refreshing NetworkStateHelper's cached state, reading it
 * back and posting a NetStateEvent on the default greenrobot EventBus. When no network is found,
 * it also asks the ConnectCenter to refresh all connections and, if there is a login connection,
 * to reconnect it.
 */
package com.gallerex.common.net;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.gallerex.core.manager.connect.ConnectCenter;
import com.gallerex.forex.ForexApplication;

public class NetChangeReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // Refresh first because the helper's getters return a cached true without re-reading, so
        // without this call a network that just dropped could still be reported as up.
        NetworkStateHelper.refreshNetworkState(context);
        boolean isConnected = NetworkStateHelper.isNetworkConnected(context);
        NetworkType type = NetworkStateHelper.getNetworkType(context);
        NetStateEvent event = new NetStateEvent(isConnected, type);
        de.greenrobot.event.EventBus.getDefault().post(event);
        if (!isConnected) {
            ConnectCenter connectCenter = ForexApplication.getInstance2().getConnectManager();
            if (connectCenter != null) {
                connectCenter.refreshAll();
                if (connectCenter.getLoginConnection() != null) {
                    connectCenter.getLoginConnection().reconnect();
                }
            }
        }
    }
}
