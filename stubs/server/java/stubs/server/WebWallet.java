/* Local stand-in for the app's servers (stubs/, see README): the web server's wallet, store, ranking, people search, contest and group paths. */
package stubs.server;

/**
 * The web server's wallet, store, ranking, people search, contest and group paths.
 */
public class WebWallet implements WebServer.Handler {

    private final ServerState mState;

    public WebWallet(ServerState state) {
        mState = state;
    }

    @Override
    public boolean handle(WebServer.Request r) throws Exception {
        return false;
    }
}
