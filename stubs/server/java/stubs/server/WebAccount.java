/* Local stand-in for the app's servers (stubs/, see README): the web server's account paths (SMS codes, password reset, bindings, user profile, school, referral). */
package stubs.server;

/**
 * The web server's account paths (SMS codes, password reset, bindings, user profile, school, referral).
 */
public class WebAccount implements WebServer.Handler {

    private final ServerState mState;

    public WebAccount(ServerState state) {
        mState = state;
    }

    @Override
    public boolean handle(WebServer.Request r) throws Exception {
        return false;
    }
}
