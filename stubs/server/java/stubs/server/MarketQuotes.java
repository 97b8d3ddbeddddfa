/* Local stand-in for the app's servers (stubs/, see README): the market servers' quote, symbol search, rank, chart and price-alert requests. */
package stubs.server;

import pkt.java.BasePacket;

/**
 * The market servers' quote, symbol search, rank, chart and price-alert requests.
 */
public class MarketQuotes implements Session.Handler {

    @Override
    public boolean handle(Session session, BasePacket p) throws Exception {
        return false;
    }
}
