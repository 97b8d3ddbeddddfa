/* Local stand-in for the app's servers (stubs/, see README): the web server's account paths (SMS codes, password reset, bindings, user profile, school, referral). */
package stubs.server;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The web server's account paths (SMS codes, password reset, bindings, user profile, school, referral).
 */
public class WebAccount implements WebServer.Handler {

    /** setUserProfile's parameter names -> the SocialUser field the profile answers them under. */
    private static final String[][] PROFILE_FIELDS = {
            {"firstname", "firstname"}, {"lastname", "lastname"}, {"org", "org"}, {"bio", "bio"},
            {"country", "country"}, {"birthday", "birthday"}, {"sex", "sex"}, {"city", "city"},
            {"province", "province"}, {"openid", "openid"}, {"unionid", "unionid"},
            {"wechat_privilege", "wechat_privilege"}, {"qq_vip", "qq_vip"},
            {"serving_url", "servingUrl"}, {"background_url", "background_Url"}};

    private final ServerState mState;

    public WebAccount(ServerState state) {
        mState = state;
    }

    @Override
    public boolean handle(WebServer.Request r) throws Exception {
        String path = r.path;
        if (path.equals("/user/v3/getUserProfile")) {
            getUserProfile(r);
        } else if (path.equals("/user/v3/setUserProfile")) {
            setUserProfile(r);
        } else {
            return false;
        }
        return true;
    }

    /** The request's user, or a 401 answer and null. */
    private ServerState.User caller(WebServer.Request r) throws Exception {
        ServerState.User user = r.user();
        if (user == null) {
            r.fail(401, "Invalid or expired token");
        }
        return user;
    }

    /**
     * target_userid's profile as the app's SocialUser (user), its wallet (walletData) and the fuel
     * exchange terms (fuelData), beside meta.
     */
    private void getUserProfile(WebServer.Request r) throws Exception {
        ServerState.User viewer = caller(r);
        if (viewer == null) {
            return;
        }
        String targetId = r.params.get("target_userid");
        ServerState.User target = mState.user(targetId == null || targetId.isEmpty() ? viewer.id : targetId);
        if (target == null) {
            r.fail(404, "No such user");
            return;
        }
        Map<String, Object> user = new LinkedHashMap<String, Object>();
        user.put("userid", target.id);
        user.put("username", target.name);
        user.putAll(target.profile);
        if (target == viewer) {
            user.put("phone", target.phone);
            user.put("email", target.email);
            user.put("coins", (int) target.coins);
            user.put("fuel", (int) target.fuel);
        }
        int followers = 0;
        for (ServerState.User u : mState.users()) {
            if (u.following.contains(target.id)) {
                followers++;
            }
        }
        user.put("numFollower", followers);
        user.put("numMaster", target.following.size());
        user.put("isfollowing", viewer.following.contains(target.id) ? "1" : "0");
        user.put("isfollower", target.following.contains(viewer.id) ? "1" : "0");

        Map<String, Object> wallet = new LinkedHashMap<String, Object>();
        Map<String, Object> fuel = new LinkedHashMap<String, Object>();
        if (target == viewer) {
            wallet.put("user_id", target.id);
            wallet.put("coin", (int) target.coins);
            wallet.put("fuel", (int) target.fuel);
            fuel.put("fuelCanChangeLimit", ServerState.FUEL_CAN_CHANGE_LIMIT);
            fuel.put("fuelChangeCoinQuantity", ServerState.FUEL_CHANGE_COIN_QUANTITY);
            fuel.put("fuelHold", ServerState.FUEL_HOLD);
        }
        Map<String, Object> body = new LinkedHashMap<String, Object>();
        body.put("meta", WebServer.meta(200, ""));
        body.put("user", user);
        body.put("walletData", wallet);
        body.put("fuelData", fuel);
        r.reply(200, body);
    }

    /**
     * The JSON body's fields (SocialProfileManager: username, bio, sex, serving_url ...) onto the
     * caller's profile.
     */
    private void setUserProfile(WebServer.Request r) throws Exception {
        ServerState.User user = caller(r);
        if (user == null) {
            return;
        }
        JsonObject in = new Gson().fromJson(new String(r.body, StandardCharsets.UTF_8), JsonObject.class);
        if (in == null) {
            r.fail(400, "No profile given");
            return;
        }
        if (in.has("username")) {
            user.name = in.get("username").getAsString();
        }
        if (in.has("email")) {
            user.email = in.get("email").getAsString();
        }
        for (String[] f : PROFILE_FIELDS) {
            JsonElement v = in.get(f[0]);
            if (v != null && !v.isJsonNull()) {
                user.profile.put(f[1], v.getAsString());
            }
        }
        r.ok(new LinkedHashMap<String, Object>());
    }
}
