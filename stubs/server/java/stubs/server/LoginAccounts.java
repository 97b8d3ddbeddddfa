/* Local stand-in for the app's servers (stubs/, see README): the login gateway's account requests (registration, phone usage, passwords). */
package stubs.server;

import pkt.java.BasePacket;

/**
 * The login gateway's account requests (registration, phone usage, passwords).
 */
public class LoginAccounts implements Session.Handler {

    @Override
    public boolean handle(Session session, BasePacket p) throws Exception {
        return false;
    }
}
