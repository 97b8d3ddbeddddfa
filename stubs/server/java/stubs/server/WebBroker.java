/* Local stand-in for the app's servers (stubs/, see README): the web server's broker paths (vendor accounts, broker list and reports). */
package stubs.server;

/**
 * The web server's broker paths (vendor accounts, broker list and reports).
 */
public class WebBroker implements WebServer.Handler {

    private final ServerState mState;

    public WebBroker(ServerState state) {
        mState = state;
    }

    @Override
    public boolean handle(WebServer.Request r) throws Exception {
        return false;
    }
}
