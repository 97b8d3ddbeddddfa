/* Local stand-in for the app's servers (stubs/, see README): the login gateway's watchlist requests (favourite symbols and groups). */
package stubs.server;

import pkt.java.BasePacket;

/**
 * The login gateway's watchlist requests (favourite symbols and groups).
 */
public class LoginFavorites implements Session.Handler {

    @Override
    public boolean handle(Session session, BasePacket p) throws Exception {
        return false;
    }
}
