/* Local stand-in for QQ's connect servers (stubs/, see README): sign-in tokens and user info for QQ sign-in. */
package stubs.server;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * QQ's connect API as the QQ stand-in (com.tencent.stub.LocalQQ) reaches it under /qq/:
 * oauth2.0/authorize (the QQ app signs its user in to the app: openid per app and user, token),
 * user/get_user_info. Errors as QQ gives them: ret and msg.
 */
public class QQConnect {

    static class Grant {
        final String appId;
        final String user;

        Grant(String appId, String user) {
            this.appId = appId;
            this.user = user;
        }
    }

    private final ServerState mState;
    private final Map<String, Grant> mTokens = new ConcurrentHashMap<String, Grant>();

    public QQConnect(ServerState state) {
        mState = state;
    }

    private static Map<String, Object> error(int ret, String msg) {
        Map<String, Object> out = new LinkedHashMap<String, Object>();
        out.put("ret", ret);
        out.put("msg", msg);
        return out;
    }

    public boolean handle(WebServer.Request r) throws Exception {
        String path = r.path;
        // QQ's authorize is a sign-in page redirecting with a code; here a user parameter signs in
        // at once and the token comes back as JSON.
        if (path.equals("/qq/oauth2.0/authorize")) {
            String appId = r.params.get("client_id") == null ? "" : r.params.get("client_id");
            String user = r.params.get("user");
            if (user == null || user.isEmpty()) {
                r.reply(200, error(100016, "no user signed in"));
                return true;
            }
            StringBuilder token = new StringBuilder();
            for (byte b : mState.randomBytes(16)) {
                token.append(String.format("%02X", b));
            }
            // Tokens here never expire or get revoked, despite expires_in.
            mTokens.put(token.toString(), new Grant(appId, user));
            Map<String, Object> out = new LinkedHashMap<String, Object>();
            out.put("ret", 0);
            out.put("openid", WeChatOpen.digest("", appId + ":" + user).toUpperCase());
            out.put("access_token", token.toString());
            out.put("expires_in", 7776000);
            r.reply(200, out);
        } else if (path.equals("/qq/user/get_user_info")) {
            String token = r.params.get("access_token");
            Grant g = token == null ? null : mTokens.get(token);
            if (g == null || !g.appId.equals(r.params.get("oauth_consumer_key") == null ? "" : r.params.get("oauth_consumer_key"))
                    || !WeChatOpen.digest("", g.appId + ":" + g.user).toUpperCase().equals(r.params.get("openid"))) {
                r.reply(200, error(100030, "access token invalid"));
                return true;
            }
            Map<String, Object> out = new LinkedHashMap<String, Object>();
            out.put("ret", 0);
            out.put("nickname", g.user);
            // Empty profile fields, unlike QQ, which fills gender and avatar URLs.
            out.put("gender", "");
            out.put("figureurl_qq_2", "");
            out.put("vip", "0");
            out.put("province", "");
            out.put("city", "");
            r.reply(200, out);
        } else {
            return false;
        }
        return true;
    }
}
