/*
 * Mutable market, host and port triple for a server endpoint.
 */
package com.gallerex.core.manager.connect;

public class ServerAddress {
    public String market;
    public String host;
    public int port;

    public ServerAddress() {
        this.market = null;
        this.host = "";
        this.port = 0;
    }

    public ServerAddress(String market, String host, int port) {
        this.market = market;
        this.host = host;
        this.port = port;
        init();
    }

    /**
     * Copies all three fields and returns true only if a non-empty host was already set and the
     * host or port differs; an address built by the no-argument constructor returns false on its
     * first update.
     */
    public boolean updateFrom(ServerAddress addr) {
        boolean bDirty = !this.host.equals("");
        if (bDirty) {
            if (this.host.equals(addr.host) && this.port == addr.port) {
                bDirty = false;
            } else {
                bDirty = true;
            }
        }
        this.market = addr.market;
        this.host = addr.host;
        this.port = addr.port;
        return bDirty;
    }

    public void init() {
    }
}
