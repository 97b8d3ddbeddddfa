/* Local stand-in for the app's servers (stubs/, see README): the web server's social paths (posts, comments, likes, follows, uploads, performance, social notifications). */
package stubs.server;

/**
 * The web server's social paths (posts, comments, likes, follows, uploads, performance, social notifications).
 */
public class WebSocial implements WebServer.Handler {

    private final ServerState mState;

    public WebSocial(ServerState state) {
        mState = state;
    }

    @Override
    public boolean handle(WebServer.Request r) throws Exception {
        return false;
    }
}
