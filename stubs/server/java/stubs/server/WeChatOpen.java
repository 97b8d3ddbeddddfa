/* Local stand-in for WeChat's servers (stubs/, see README): sign-in codes, access tokens and user info of the WeChat open platform. */
package stubs.server;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * WeChat's sign-in API as the app (WCLoginManager) and the WeChat app stand-in (LocalWeChat) reach
 * it under /sns/: connect/authorize (the WeChat app asks a code for its signed-in user),
 * oauth2/access_token (code -> token, openid per app and user, unionid per user), userinfo. Errors
 * as WeChat gives them: errcode and errmsg.
 */
public class WeChatOpen {

    /** A code or token: for which app and WeChat user. */
    static class Grant {
        final String appId;
        final String user;
        final long time;

        Grant(String appId, String user) {
            this.appId = appId;
            this.user = user;
            this.time = System.currentTimeMillis();
        }
    }

    static final long CODE_LIFETIME_MS = 5 * 60 * 1000L;

    private final ServerState mState;
    private final Map<String, Grant> mCodes = new ConcurrentHashMap<String, Grant>();
    private final Map<String, Grant> mTokens = new ConcurrentHashMap<String, Grant>();

    public WeChatOpen(ServerState state) {
        mState = state;
    }

    private String random() {
        StringBuilder sb = new StringBuilder();
        for (byte b : mState.randomBytes(16)) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }

    static String digest(String prefix, String text) throws Exception {
        StringBuilder sb = new StringBuilder(prefix);
        for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))) {
            sb.append(String.format("%02x", b));
        }
        return sb.substring(0, prefix.length() + 24);
    }

    private static Map<String, Object> error(int code, String msg) {
        Map<String, Object> out = new LinkedHashMap<String, Object>();
        out.put("errcode", code);
        out.put("errmsg", msg);
        return out;
    }

    public boolean handle(WebServer.Request r) throws Exception {
        String path = r.path;
        if (path.equals("/sns/connect/authorize")) {
            String appId = r.params.get("appid");
            String user = r.params.get("user");
            if (user == null || user.isEmpty()) {
                r.reply(200, error(40013, "no user signed in"));
                return true;
            }
            String code = random();
            mCodes.put(code, new Grant(appId == null ? "" : appId, user));
            Map<String, Object> out = new LinkedHashMap<String, Object>();
            out.put("code", code);
            r.reply(200, out);
        } else if (path.equals("/sns/oauth2/access_token")) {
            String code = r.params.get("code");
            Grant g = code == null ? null : mCodes.remove(code);
            if (g == null || System.currentTimeMillis() - g.time > CODE_LIFETIME_MS
                    || !g.appId.equals(r.params.get("appid") == null ? "" : r.params.get("appid"))
                    || !"authorization_code".equals(r.params.get("grant_type"))) {
                r.reply(200, error(40029, "invalid code"));
                return true;
            }
            String token = random();
            mTokens.put(token, g);
            Map<String, Object> out = new LinkedHashMap<String, Object>();
            out.put("access_token", token);
            // Tokens put in mTokens are never expired or removed in this stub, although the reply
            // reports 7200 seconds; WeChat stops accepting an access token once that lifetime has
            // passed.
            out.put("expires_in", 7200);
            out.put("refresh_token", random());
            out.put("openid", digest("o", g.appId + ":" + g.user));
            out.put("scope", "snsapi_userinfo");
            out.put("unionid", digest("u", g.user));
            r.reply(200, out);
        } else if (path.equals("/sns/userinfo")) {
            String token = r.params.get("access_token");
            Grant g = token == null ? null : mTokens.get(token);
            if (g == null || !digest("o", g.appId + ":" + g.user).equals(r.params.get("openid"))) {
                r.reply(200, error(40001, "invalid credential, access_token is invalid"));
                return true;
            }
            Map<String, Object> out = new LinkedHashMap<String, Object>();
            out.put("openid", digest("o", g.appId + ":" + g.user));
            out.put("nickname", g.user);
            out.put("sex", 0);
            out.put("province", "");
            out.put("city", "");
            out.put("country", "");
            out.put("headimgurl", "");
            out.put("privilege", new ArrayList<String>());
            out.put("unionid", digest("u", g.user));
            r.reply(200, out);
        } else {
            return false;
        }
        return true;
    }
}
