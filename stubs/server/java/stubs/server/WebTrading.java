/* Local stand-in for the app's servers (stubs/, see README): the web server's trading paths (coin status, account reset). */
package stubs.server;

/**
 * The web server's trading paths (coin status, account reset).
 */
public class WebTrading implements WebServer.Handler {

    private final ServerState mState;

    public WebTrading(ServerState state) {
        mState = state;
    }

    @Override
    public boolean handle(WebServer.Request r) throws Exception {
        return false;
    }
}
