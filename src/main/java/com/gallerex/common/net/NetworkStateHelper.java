/*
 * Keeps one process-wide answer to whether a network is up and what kind it is, filled by
 * refreshNetworkState from ConnectivityManager. The getters return the cached values directly
 * while they say connected, and re-read the system only while they say disconnected. A lost
 * connection therefore shows up only after something calls refreshNetworkState, as
 * NetChangeReceiver does on each broadcast. classifyNetwork turns a NetworkInfo into a
 * NetworkType.
 */
package com.gallerex.common.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

public class NetworkStateHelper {
    private static boolean connected = false;
    private static NetworkType networkType = NetworkType.No;

    /**
     * Wi-Fi and WiMAX both count as Wifi. Any other type is judged by its telephony subtype, and a
     * subtype outside the listed ones yields Unknown.
     */
    private static NetworkType classifyNetwork(NetworkInfo info) {
        if (info.getType() == ConnectivityManager.TYPE_WIFI || info.getType() == ConnectivityManager.TYPE_WIMAX) {
            return NetworkType.Wifi;
        } else {
            switch (info.getSubtype()) {
                case TelephonyManager.NETWORK_TYPE_1xRTT:
                case TelephonyManager.NETWORK_TYPE_CDMA:
                case TelephonyManager.NETWORK_TYPE_EDGE:
                case TelephonyManager.NETWORK_TYPE_IDEN:
                case TelephonyManager.NETWORK_TYPE_GPRS:
                    return NetworkType.Mobile2G;
                case TelephonyManager.NETWORK_TYPE_EVDO_0:
                case TelephonyManager.NETWORK_TYPE_EVDO_A:
                case TelephonyManager.NETWORK_TYPE_EVDO_B:
                case TelephonyManager.NETWORK_TYPE_EHRPD:
                case TelephonyManager.NETWORK_TYPE_HSDPA:
                case TelephonyManager.NETWORK_TYPE_HSPA:
                case TelephonyManager.NETWORK_TYPE_HSPAP:
                case TelephonyManager.NETWORK_TYPE_HSUPA:
                case TelephonyManager.NETWORK_TYPE_UMTS:
                    return NetworkType.Mobile3G;
                case TelephonyManager.NETWORK_TYPE_LTE:
                    return NetworkType.Mobile4G;
            }
        }
        return NetworkType.Unknown;
    }

    public static boolean isNetworkConnected(Context context) {
        // A cached true is returned as is; only a cached false triggers a fresh read.
        if (connected) {
            return true;
        } else {
            refreshNetworkState(context);
            return connected;
        }
    }

    public static NetworkType getNetworkType(Context context) {
        if (connected) {
            return networkType;
        } else {
            refreshNetworkState(context);
            return networkType;
        }
    }

    /**
     * Synchronized so that two refreshes do not interleave. The active network is preferred;
     * failing that, the first network that is available and connected or connecting is used.
     */
    public static synchronized void refreshNetworkState(Context context) {
        boolean netWorkIsOK = false;
        NetworkType resultType = NetworkType.No;
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeInfo = connectivityManager.getActiveNetworkInfo();
            if (activeInfo != null && activeInfo.isConnected()) {
                try {
                    // If classification throws, the network still counts as connected but the type
                    // stays No, so callers can see connected together with type No.
                    resultType = classifyNetwork(activeInfo);
                } catch (Exception e) {
                    // a network was found even if its type could not be read
                }
                netWorkIsOK = true;
            } else {
                NetworkInfo[] infos = connectivityManager.getAllNetworkInfo();
                for (NetworkInfo info : infos) {
                    if (info != null && info.isAvailable() && info.isConnectedOrConnecting()) {
                        try {
                            resultType = classifyNetwork(info);
                        } catch (Exception e) {
                            // a network was found even if its type could not be read
                        }
                        netWorkIsOK = true;
                        break;
                    }
                }
            }
        } catch (Exception e) {
            // Any failure in reaching the system service or its network list leaves the result as
            // not connected.
            netWorkIsOK = false;
        }
        // Both fields are written only here, after all checks, so a read that fails part-way still
        // stores a complete connected and type pair.
        connected = netWorkIsOK;
        networkType = resultType;
    }
}
