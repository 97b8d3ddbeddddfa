/* Local stand-in for the app's servers (stubs/, see README): the web server's account paths (SMS codes, password reset, bindings, user profile, school, concentration, referral). */
package stubs.server;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The web server's account paths (SMS codes, password reset, bindings, user profile, school, concentration, referral).
 */
public class WebAccount implements WebServer.Handler {

    /** setUserProfile's parameter names -> the SocialUser field the profile answers them under. */
    private static final String[][] PROFILE_FIELDS = {
            {"firstname", "firstname"}, {"lastname", "lastname"}, {"org", "org"}, {"bio", "bio"},
            {"country", "country"}, {"birthday", "birthday"}, {"sex", "sex"}, {"city", "city"},
            {"province", "province"}, {"openid", "openid"}, {"unionid", "unionid"},
            {"wechat_privilege", "wechat_privilege"}, {"qq_vip", "qq_vip"},
            {"serving_url", "servingUrl"}, {"background_url", "background_Url"}};

    /** meta.code of a wrong or expired SMS code (the app's Fragment_Register_Pager reads it). */
    static final int WRONG_CODE = -15;
    /** meta.code of a phone bound to another account (Fragment_Bind_Phone offers to re-bind). */
    static final int PHONE_BOUND_ELSEWHERE = 615;
    /** An SMS code is good for this long. */
    static final long CODE_LIFETIME_MS = 10 * 60 * 1000L;

    private static final Pattern SCHOOL_PROFILE = Pattern.compile(".*/user/v3/([^/]+)/schoolProfile");

    /** One SMS code sent: the code, what it was asked for (register, binding, ...), when. */
    static class SmsCode {
        final String code;
        final String type;
        final long time;

        SmsCode(String code, String type, long time) {
            this.code = code;
            this.type = type;
            this.time = time;
        }
    }

    /** SMS codes sent, by phone (dial code + number, digits only); the last one counts. */
    private static final Map<String, SmsCode> sCodes = new ConcurrentHashMap<String, SmsCode>();

    private final ServerState mState;
    /** School profiles by user id (SchoolProfile's fields). */
    private final Map<String, Map<String, String>> mSchoolProfiles = new ConcurrentHashMap<String, Map<String, String>>();
    /** The schools the server knows: key, name, search name, sort key, keywords, locale, group, added. */
    private final List<String[]> mSchools = new ArrayList<String[]>();

    /** The concentrations (fields of study) the server knows, key -> name, in the order added. */
    private final Map<String, String> mConcentrations = new LinkedHashMap<String, String>();

    /** Stand-ins for WeChat's and QQ's sign-in servers, reached through this web server (/sns/, /qq/). */
    private final WeChatOpen mWeChat;
    private final QQConnect mQQ;

    public WebAccount(ServerState state) {
        mState = state;
        mWeChat = new WeChatOpen(state);
        mQQ = new QQConnect(state);
        sCodes.clear();
        try {
            File file = new File(System.getProperty("stubs.dir", "stubs/server"), "schools.tsv");
            for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
                String[] f = line.split("\t", -1);
                if (!line.startsWith("#") && f.length >= 8) {
                    mSchools.add(f);
                }
            }
        } catch (java.io.IOException e) {
            Main.log("web", "no schools.tsv: " + e);
        }
        try {
            File file = new File(System.getProperty("stubs.dir", "stubs/server"), "concentrations.tsv");
            for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
                String[] f = line.split("\t", -1);
                if (!line.startsWith("#") && f.length >= 2) {
                    mConcentrations.put(f[0], f[1]);
                }
            }
        } catch (java.io.IOException e) {
            Main.log("web", "no concentrations.tsv: " + e);
        }
    }

    /** The last SMS code sent to a phone (dial code + number), or null: what the user would read on the phone. */
    public static String sentCode(String phone) {
        SmsCode c = sCodes.get(phone.replace("+", ""));
        return c == null ? null : c.code;
    }

    @Override
    public boolean handle(WebServer.Request r) throws Exception {
        String path = r.path;
        Matcher school = SCHOOL_PROFILE.matcher(path);
        if (path.startsWith("/sns/")) {
            return mWeChat.handle(r);
        } else if (path.startsWith("/qq/")) {
            return mQQ.handle(r);
        } else if (path.equals("/user/v3/getUserProfile")) {
            getUserProfile(r);
        } else if (path.equals("/user/v3/setUserProfile")) {
            setUserProfile(r);
        } else if (path.endsWith("/im/getVerifyCodeV2")) {
            sendCode(r);
        } else if (path.endsWith("/im/checkVerifyCode")) {
            checkCode(r);
        } else if (path.equals("/resetpassword/v3/resetPassword")) {
            resetPassword(r);
        } else if (path.equals("/jsocial/user/bindingPhone")) {
            bindPhone(r);
        } else if (path.equals("/jsocial/user/bindingEmail")) {
            bindEmail(r);
        } else if (school.matches()) {
            schoolProfile(r, school.group(1));
        } else if (path.endsWith("/setUserSchool")) {
            setUserSchool(r);
        } else if (path.endsWith("/school/v2/")) {
            schoolUpdate(r);
        } else if (path.endsWith("/concentration/v2/")) {
            concentrations(r);
        } else if (path.equals("/user/v3/getReferralCode")) {
            getReferralCode(r);
        } else if (path.equals("/user/v3/checkReferral")) {
            checkReferral(r);
        } else if (path.equals("/user/v3/setReferralCode")) {
            setReferralCode(r);
        } else {
            return false;
        }
        return true;
    }

    /** {meta: {code, msg}}: VerifyCodeManager reads meta.msg, the MetaJsonCallbacks meta.error_msg. */
    private static void meta(WebServer.Request r, int code, String msg) throws Exception {
        Map<String, Object> meta = WebServer.meta(code, msg);
        meta.put("msg", msg);
        Map<String, Object> body = new LinkedHashMap<String, Object>();
        body.put("meta", meta);
        r.reply(200, body);
    }

    /** Dial code (86 when none given) and number, digits only, as the login gateway gets it. */
    private static String fullPhone(String phoneCountry, String phone) {
        String country = phoneCountry == null ? "" : phoneCountry.replace("+", "").trim();
        return (country.isEmpty() ? "86" : country) + (phone == null ? "" : phone.trim());
    }

    /**
     * /im/getVerifyCodeV2: a new code for the phone, sent only after the picture check
     * (luotest_response); there is no SMS here, the server logs it.
     */
    private void sendCode(WebServer.Request r) throws Exception {
        String phone = r.params.get("phone");
        String check = r.params.get("luotest_response");
        if (phone == null || phone.trim().isEmpty()) {
            meta(r, 400, "No phone number given");
            return;
        }
        if (check == null || check.isEmpty()) {
            meta(r, 400, "Picture check not passed");
            return;
        }
        String full = fullPhone(r.params.get("phoneCountry"), phone);
        byte[] b = mState.randomBytes(3);
        String code = String.format("%06d", (((b[0] & 0xff) << 16) | ((b[1] & 0xff) << 8) | (b[2] & 0xff)) % 1000000);
        sCodes.put(full, new SmsCode(code, r.params.get("type"), System.currentTimeMillis()));
        Main.log("web", "SMS to +" + full + " (" + r.params.get("type") + "): code " + code);
        meta(r, 200, "");
    }

    /** True when the code is the last one sent to the phone and not expired; an accepted code is used up. */
    private boolean takeCode(String full, String code) {
        SmsCode sent = sCodes.get(full);
        if (sent == null || code == null || !sent.code.equals(code.trim())
                || System.currentTimeMillis() - sent.time > CODE_LIFETIME_MS) {
            return false;
        }
        sCodes.remove(full);
        return true;
    }

    /**
     * /im/checkVerifyCode: 200 for the right code (the phone then counts as verified for a
     * password reset at the login gateway), -15 otherwise.
     */
    private void checkCode(WebServer.Request r) throws Exception {
        String full = fullPhone(r.params.get("phoneCountry"), r.params.get("phone"));
        if (!takeCode(full, r.params.get("code"))) {
            meta(r, WRONG_CODE, "Wrong verification code");
            return;
        }
        mState.verifiedPhones.put(full, System.currentTimeMillis());
        meta(r, 200, "");
    }

    /** /resetpassword/v3/resetPassword: mails a reset link to the user (by id or e-mail); answers the address. */
    private void resetPassword(WebServer.Request r) throws Exception {
        String login = r.params.get("userid");
        ServerState.User user = login == null ? null
                : login.contains("@") ? mState.findUser(login.trim(), 1) : mState.user(login.trim());
        if (user == null) {
            r.fail(404, "No such user");
            return;
        }
        if (user.email == null || user.email.isEmpty()) {
            r.fail(400, "No e-mail address bound to this account");
            return;
        }
        Main.log("web", "password reset mail for " + user.id + " to " + user.email);
        Map<String, Object> body = new LinkedHashMap<String, Object>();
        body.put("meta", WebServer.meta(200, ""));
        body.put("mail", user.email);
        r.reply(200, body);
    }

    /**
     * /jsocial/user/bindingPhone: binds the phone whose SMS code is given; a phone bound to
     * another account answers 615 unless unbind is "y", which moves it here.
     */
    private void bindPhone(WebServer.Request r) throws Exception {
        ServerState.User user = caller(r);
        if (user == null) {
            return;
        }
        String full = fullPhone(r.params.get("phoneCountry"), r.params.get("phone"));
        ServerState.User holder = mState.findUser(full, 2);
        if (holder != null && holder != user && !"y".equals(r.params.get("unbind"))) {
            SmsCode sent = sCodes.get(full);
            if (sent == null || !sent.code.equals(r.params.get("code"))) {
                meta(r, WRONG_CODE, "Wrong verification code");
            } else {
                meta(r, PHONE_BOUND_ELSEWHERE, "This phone number is bound to another account");
            }
            return;
        }
        if (!takeCode(full, r.params.get("code"))) {
            meta(r, WRONG_CODE, "Wrong verification code");
            return;
        }
        if (holder != null && holder != user) {
            holder.phone = "";
        }
        user.phone = "+" + full;
        meta(r, 200, "");
    }

    /** /jsocial/user/bindingEmail: the caller's e-mail, unless another account has it. */
    private void bindEmail(WebServer.Request r) throws Exception {
        ServerState.User user = caller(r);
        if (user == null) {
            return;
        }
        String email = r.params.get("eMail");
        if (email == null || !email.trim().matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            r.fail(400, "Invalid e-mail address");
            return;
        }
        ServerState.User holder = mState.findUser(email.trim(), 1);
        if (holder != null && holder != user) {
            r.fail(409, "This e-mail address is bound to another account");
            return;
        }
        user.email = email.trim();
        r.ok(new LinkedHashMap<String, Object>());
    }

    private static final String[] SCHOOL_FIELDS = {"school_key", "school_name", "concentration_key",
            "concentration_name", "url1", "url2", "is_verified", "start_year", "end_year"};

    /** The user's school profile, made on first use: status 0 (draft). */
    private Map<String, String> schoolOf(ServerState.User user) {
        Map<String, String> p = mSchoolProfiles.get(user.id);
        if (p == null) {
            p = new ConcurrentHashMap<String, String>();
            p.put("is_verified", "0");
            mSchoolProfiles.put(user.id, p);
        }
        return p;
    }

    private String schoolName(String key) {
        for (String[] s : mSchools) {
            if (s[0].equals(key)) {
                return s[1];
            }
        }
        return null;
    }

    /** Stores a school profile field, also on the user's profile under the same SocialUser name. */
    private void putSchool(ServerState.User user, String field, String value) {
        if (value == null) {
            return;
        }
        schoolOf(user).put(field, value);
        if (!field.startsWith("url") && !field.equals("start_year") && !field.equals("concentration_key")) {
            user.profile.put(field, value);
        }
    }

    /**
     * user/v3/{id}/schoolProfile: GET the profile (data), PUT a whole SchoolProfile (JSON), POST
     * school_key only. Only the user's own profile may be changed; a profile under review (1) or
     * verified (2) keeps its school.
     */
    private void schoolProfile(WebServer.Request r, String userId) throws Exception {
        ServerState.User user = caller(r);
        if (user == null) {
            return;
        }
        ServerState.User target = mState.user(userId);
        if (target == null) {
            r.fail(404, "No such user");
            return;
        }
        if (r.method.equals("GET")) {
            r.ok(new LinkedHashMap<String, String>(schoolOf(target)));
            return;
        }
        if (target != user) {
            r.fail(403, "Not your profile");
            return;
        }
        Map<String, String> in = new LinkedHashMap<String, String>();
        if (r.method.equals("PUT")) {
            JsonObject o = new Gson().fromJson(new String(r.body, StandardCharsets.UTF_8), JsonObject.class);
            for (String f : SCHOOL_FIELDS) {
                if (o != null && o.has(f) && !o.get(f).isJsonNull()) {
                    in.put(f, o.get(f).getAsString());
                }
            }
        } else {
            in.put("school_key", r.params.get("school_key"));
        }
        String key = in.get("school_key");
        String old = schoolOf(user).get("school_key");
        String status = schoolOf(user).get("is_verified");
        if (key != null && !key.equals(old) && ("1".equals(status) || "2".equals(status))) {
            r.fail(400, "The school is under review or verified");
            return;
        }
        if (key != null && schoolName(key) == null) {
            r.fail(400, "Unknown school");
            return;
        }
        if (key != null && !key.equals(old)) {
            in.put("school_name", schoolName(key));
            if (!in.containsKey("is_verified")) {
                in.put("is_verified", "0");
            }
        }
        if (in.containsKey("is_verified") && !in.get("is_verified").matches("[01]")) {
            in.remove("is_verified");
        }
        if ("1".equals(in.get("is_verified")) && schoolOf(user).get("school_key") == null && key == null) {
            r.fail(400, "Choose a school first");
            return;
        }
        for (Map.Entry<String, String> e : in.entrySet()) {
            putSchool(user, e.getKey(), e.getValue());
        }
        r.ok(new LinkedHashMap<String, String>(schoolOf(user)));
    }

    /** /apis/setUserSchool (Fragment_Search_School_New): the caller's school by key. */
    private void setUserSchool(WebServer.Request r) throws Exception {
        ServerState.User user = r.user();
        String key = r.params.get("school_key");
        if (user == null || key == null || schoolName(key) == null) {
            r.reply(user == null ? 401 : 400, WebServer.error(user == null ? 401 : 400,
                    user == null ? "Invalid or expired token" : "Unknown school"));
            return;
        }
        putSchool(user, "school_key", key);
        putSchool(user, "school_name", schoolName(key));
        r.ok(new LinkedHashMap<String, Object>());
    }

    /**
     * school/v2/?type=sqlite&date=D: the schools added after D as SQL for the app's school.db
     * (statements separated by ";\n"), and the date of the newest.
     */
    private void schoolUpdate(WebServer.Request r) throws Exception {
        String since = r.params.get("date");
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date after = null;
        try {
            after = f.parse(since);
        } catch (Exception e) {
            // no or unreadable date: every school
        }
        StringBuilder sql = new StringBuilder();
        Date newest = after;
        for (String[] s : mSchools) {
            Date added = f.parse(s[7]);
            if (after == null || added.after(after)) {
                sql.append("INSERT OR REPLACE INTO school (school_key, name, search_name, sort_key, keywords, locale, group_id) VALUES (")
                        .append(quote(s[0])).append(", ").append(quote(s[1])).append(", ").append(quote(s[2])).append(", ")
                        .append(quote(s[3])).append(", ").append(quote(s[4])).append(", ").append(quote(s[5])).append(", ")
                        .append(quote(s[6])).append(");\n");
                if (newest == null || added.after(newest)) {
                    newest = added;
                }
            }
        }
        Map<String, Object> body = new LinkedHashMap<String, Object>();
        body.put("meta", WebServer.meta(200, ""));
        body.put("data", sql.toString());
        body.put("date", newest == null ? "" : f.format(newest));
        r.reply(200, body);
    }

    /** Concentrations answered per page of concentration/v2/. */
    static final int CONCENTRATION_PAGE = 50;

    /**
     * concentration/v2/: GET ?name=N&offset=O lists those whose name holds N (all without one), a page
     * from O, as data [{key, name}]; POST {name} adds one (or finds the one of that name) and answers
     * data [{concentration_key, name}].
     */
    private void concentrations(WebServer.Request r) throws Exception {
        if (r.caller() == null) {
            return;
        }
        List<Map<String, String>> data = new ArrayList<Map<String, String>>();
        synchronized (mConcentrations) {
            if (r.method.equals("POST")) {
                JsonObject in = new Gson().fromJson(new String(r.body, StandardCharsets.UTF_8), JsonObject.class);
                String name = in == null || !in.has("name") || in.get("name").isJsonNull() ? "" : in.get("name").getAsString().trim();
                if (name.isEmpty()) {
                    r.reply(400, WebServer.error(400, "No name given"));
                    return;
                }
                String key = null;
                for (Map.Entry<String, String> e : mConcentrations.entrySet()) {
                    if (e.getValue().equalsIgnoreCase(name)) {
                        key = e.getKey();
                        name = e.getValue();
                    }
                }
                if (key == null) {
                    for (int n = mConcentrations.size() + 1; key == null || mConcentrations.containsKey(key); n++) {
                        key = String.format("C%03d", n);
                    }
                    mConcentrations.put(key, name);
                }
                Map<String, String> added = new LinkedHashMap<String, String>();
                added.put("concentration_key", key);
                added.put("name", name);
                data.add(added);
            } else {
                String name = r.params.get("name") == null ? "" : r.params.get("name").trim().toLowerCase();
                int offset = 0;
                try {
                    offset = Integer.parseInt(r.params.get("offset"));
                } catch (NumberFormatException e) {
                    // none given: the first page
                }
                int i = 0;
                for (Map.Entry<String, String> e : mConcentrations.entrySet()) {
                    if (e.getValue().toLowerCase().contains(name) && i++ >= offset && data.size() < CONCENTRATION_PAGE) {
                        Map<String, String> item = new LinkedHashMap<String, String>();
                        item.put("key", e.getKey());
                        item.put("name", e.getValue());
                        data.add(item);
                    }
                }
            }
        }
        r.ok(data);
    }

    private static String quote(String v) {
        return "'" + v.replace("'", "''") + "'";
    }

    /** The user's referral code, made on first use (six letters and digits, unique). */
    private synchronized String referralCode(ServerState.User user) {
        String code = user.profile.get("referralCode");
        while (code == null || findByReferral(code) != user) {
            byte[] b = mState.randomBytes(6);
            StringBuilder sb = new StringBuilder();
            for (byte x : b) {
                sb.append("ABCDEFGHJKLMNPQRSTUVWXYZ23456789".charAt((x & 0xff) % 32));
            }
            code = sb.toString();
            if (findByReferral(code) == null) {
                user.profile.put("referralCode", code);
            }
        }
        return code;
    }

    private ServerState.User findByReferral(String code) {
        for (ServerState.User u : mState.users()) {
            if (code.equalsIgnoreCase(u.profile.get("referralCode"))) {
                return u;
            }
        }
        return null;
    }

    /**
     * /user/v3/getReferralCode: the caller's code in meta.referralCode (Fragment_Me_FDTPass), and the name
     * of the user who referred the caller in meta.referredBy (none yet: Fragment_ReferralCode offers its field).
     */
    private void getReferralCode(WebServer.Request r) throws Exception {
        ServerState.User user = caller(r);
        if (user == null) {
            return;
        }
        Map<String, Object> meta = WebServer.meta(200, "");
        meta.put("referralCode", referralCode(user));
        meta.put("referredBy", user.referredBy == null ? null : mState.user(user.referredBy).name);
        Map<String, Object> body = new LinkedHashMap<String, Object>();
        body.put("meta", meta);
        r.reply(200, body);
    }

    /** /user/v3/checkReferral (before registering, no login): 200 when some user has the code. */
    private void checkReferral(WebServer.Request r) throws Exception {
        String code = r.params.get("ref_code");
        if (code == null || findByReferral(code.trim()) == null) {
            r.fail(404, "Invalid referral code");
            return;
        }
        r.ok(new LinkedHashMap<String, Object>());
    }

    /**
     * /user/v3/setReferralCode: records who referred the caller, once; not the caller's own code. Answers as
     * getReferralCode (the referrer's name in meta.referredBy); no coins are given for it (no meta.ReferralCoins).
     */
    private void setReferralCode(WebServer.Request r) throws Exception {
        ServerState.User user = caller(r);
        if (user == null) {
            return;
        }
        String code = r.params.get("referralCode");
        ServerState.User referrer = code == null ? null : findByReferral(code.trim());
        if (referrer == null) {
            r.fail(404, "Invalid referral code");
        } else if (referrer == user) {
            r.fail(400, "This is your own referral code");
        } else if (user.referredBy != null) {
            r.fail(400, "A referral code was already given");
        } else {
            user.referredBy = referrer.id;
            getReferralCode(r);
        }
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
        if (target == viewer) {
            referralCode(target);
        }
        // the profile page reads the bio whether or not one was set
        user.put("bio", "");
        user.putAll(target.profile);
        user.put("identifyAll", target.identifyAll);
        // the user's own identity (the first of them), which the Me tab's trade-mode row reads ("04")
        user.put("identify", target.identifyAll.split(",")[0]);
        user.put("terminated", target.terminated ? 1 : 0);
        if (target == viewer) {
            // as the app reads it: dial code and number without the "+" (it adds one where it shows it)
            user.put("phone", target.phone.replace("+", ""));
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
            fuel.put("fuelMaxLimit", ServerState.FUEL_MAX_LIMIT);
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
