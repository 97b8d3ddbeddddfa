/*
 * Event carrying the connection flag and network type; subscribers can read only the connected
 * flag.
 */
package com.gallerex.common.net;

public class NetStateEvent {
    private boolean connected;
    private NetworkType networkType;

    public NetStateEvent(boolean connected, NetworkType networkType) {
        this.connected = connected;
        this.networkType = networkType;
    }

    public boolean isConnected() {
        return connected;
    }
}
