/* Local stand-in for the app's servers (stubs/, see README): the web server's IM paths (IM login, users, groups, chat rooms). */
package stubs.server;

/**
 * The web server's IM paths (IM login, users, groups, chat rooms).
 */
public class WebIm implements WebServer.Handler {

    private final ServerState mState;

    public WebIm(ServerState state) {
        mState = state;
    }

    @Override
    public boolean handle(WebServer.Request r) throws Exception {
        return false;
    }
}
