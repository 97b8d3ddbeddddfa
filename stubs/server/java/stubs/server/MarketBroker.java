/* Local stand-in for the app's servers (stubs/, see README): the market servers' broker, trader-account and live-futures requests. */
package stubs.server;

import pkt.java.BasePacket;

/**
 * The market servers' broker, trader-account and live-futures requests.
 */
public class MarketBroker implements Session.Handler {

    @Override
    public boolean handle(Session session, BasePacket p) throws Exception {
        return false;
    }
}
