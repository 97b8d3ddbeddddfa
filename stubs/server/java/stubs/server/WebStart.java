/* Local stand-in for the app's servers (stubs/, see README): the web server's start and settings paths (splash screen, announcement, version update, feedback). */
package stubs.server;

/**
 * The web server's start and settings paths (splash screen, announcement, version update, feedback).
 */
public class WebStart implements WebServer.Handler {

    private final ServerState mState;
    private final java.util.Map<String, Integer> mPorts;

    public WebStart(ServerState state, java.util.Map<String, Integer> ports) {
        mState = state;
        mPorts = ports;
    }

    @Override
    public boolean handle(WebServer.Request r) throws Exception {
        return false;
    }
}
