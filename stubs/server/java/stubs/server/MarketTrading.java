/* Local stand-in for the app's servers (stubs/, see README): the market servers' simulation trading and account requests. */
package stubs.server;

import pkt.java.BasePacket;

/**
 * The market servers' simulation trading and account requests.
 */
public class MarketTrading implements Session.Handler {

    @Override
    public boolean handle(Session session, BasePacket p) throws Exception {
        return false;
    }
}
