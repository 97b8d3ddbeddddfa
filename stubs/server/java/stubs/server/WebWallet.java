/* Local stand-in for the app's servers (stubs/, see README): the web server's wallet, store, ranking, people search, contest and group paths. */
package stubs.server;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The web server's wallet, store, ranking, people search, contest and group paths, over the users'
 * wallets, follows and accounts (ServerState) and this area's own groups, contests, packages and
 * orders (seeded from groups.tsv, contests.tsv and packages.tsv in stubs.dir); a school is the group
 * of the users whose profile names it (schools.tsv, the account area's table).
 */
public class WebWallet implements WebServer.Handler {

    /** A group or a school (type "school"): its members, invitations and join requests. */
    static class Group {
        String id;
        String type;
        String name;
        String description;
        String creator;
        String schoolKey;
        String region;
        final Set<String> members = new LinkedHashSet<String>();
        final Set<String> invited = new LinkedHashSet<String>();
        final Set<String> requested = new LinkedHashSet<String>();
    }

    static class Contest {
        String id;
        String market;
        String name;
        String description;
        String start;
        String end;
        double leastMoney;
        double maxMoney;
        boolean needSchool;
        boolean needVerified;
        String reward;
        boolean canInvite;
        final Set<String> players = new LinkedHashSet<String>();
        final Map<String, Set<String>> invited = new LinkedHashMap<String, Set<String>>();
    }

    static class Package {
        String id;
        String name;
        double price;
        String currency;
        double coins;
    }

    /** An order of the store: made by createOrder, credited once by the purchase validation. */
    static class Order {
        String id;
        String userId;
        Package pack;
        String target;
        boolean credited;
    }

    private final ServerState mState;
    private final Map<String, Group> mGroups = new LinkedHashMap<String, Group>();
    /** The schools (schools.tsv, the account area's table): key -> {name, region}. */
    private final Map<String, String[]> mSchools = new LinkedHashMap<String, String[]>();
    private final Map<String, Contest> mContests = new LinkedHashMap<String, Contest>();
    private final Map<String, Package> mPackages = new LinkedHashMap<String, Package>();
    private final Map<String, Order> mOrders = new ConcurrentHashMap<String, Order>();
    /** Paid follows: user id -> the masters followed through the store. */
    private final Map<String, Set<String>> mPremium = new ConcurrentHashMap<String, Set<String>>();
    private int mNextOrder = 1;

    public WebWallet(ServerState state) {
        mState = state;
        File dir = new File(System.getProperty("stubs.dir", "stubs/server"));
        try {
            for (String[] f : rows(new File(dir, "groups.tsv"), 6)) {
                Group g = new Group();
                g.id = f[0];
                g.type = f[1];
                g.name = f[2];
                g.description = f[3];
                g.creator = f[4];
                g.members.addAll(Arrays.asList(f[5].split(",")));
                mGroups.put(g.id, g);
            }
            for (String[] f : rows(new File(dir, "schools.tsv"), 6)) {
                mSchools.put(f[0], new String[] {f[1], f[5]});
            }
            for (String[] f : rows(new File(dir, "contests.tsv"), 12)) {
                Contest c = new Contest();
                c.id = f[0];
                c.market = f[1];
                c.name = f[2];
                c.description = f[3];
                c.start = f[4];
                c.end = f[5];
                c.leastMoney = Double.parseDouble(f[6]);
                c.maxMoney = Double.parseDouble(f[7]) > 0 ? Double.parseDouble(f[7]) : Long.MAX_VALUE;
                c.needSchool = "Y".equals(f[8]);
                c.needVerified = "Y".equals(f[9]);
                c.reward = f[10];
                c.canInvite = "Y".equals(f[11]);
                mContests.put(c.id, c);
            }
            for (String[] f : rows(new File(dir, "packages.tsv"), 5)) {
                Package p = new Package();
                p.id = f[0];
                p.name = f[1];
                p.price = Double.parseDouble(f[2]);
                p.currency = f[3];
                p.coins = Double.parseDouble(f[4]);
                mPackages.put(p.id, p);
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static List<String[]> rows(File file, int columns) throws IOException {
        List<String[]> out = new ArrayList<String[]>();
        for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
            String[] f = line.split("\t");
            if (!line.startsWith("#") && f.length >= columns) {
                out.add(f);
            }
        }
        return out;
    }

    @Override
    public boolean handle(WebServer.Request r) throws Exception {
        String p = r.path;
        if (p.equals("/transaction/v3/convertFromFuel")) {
            convertFromFuel(r);
        } else if (p.equals("/apis/getPackage")) {
            getPackage(r);
        } else if (p.equals("/apis/createOrder")) {
            createOrder(r);
        } else if (p.equals("/apis/") && r.params.containsKey("order")) {
            // CustomPurchaseManager's validation: its m_ValidateName is empty, so the social URL itself
            validate(r);
        } else if (p.equals("/ranking/v3/getUserRanking")) {
            ranking(r, "Ranking", "USER", allUsers());
        } else if (p.equals("/ranking/v3/getGroupRanking")) {
            Group g = group(String.valueOf(r.params.get("groupid")));
            ranking(r, "GroupRanking", "GROUP", g == null ? new ArrayList<String>() : new ArrayList<String>(g.members));
        } else if (p.equals("/ranking/v3/getSchoolRanking")) {
            Group g = school(r.params.get("school_id"));
            ranking(r, null, "SCHOOL", g == null ? new ArrayList<String>() : new ArrayList<String>(g.members));
        } else if (p.equals("/apis/getContestRanking")) {
            contestRanking(r);
        } else if (p.equals("/jsocial/user/searchUser")) {
            searchUser(r);
        } else if (p.equals("/apis/getContest")) {
            getContest(r);
        } else if (p.startsWith("/contest/v3/") && p.endsWith("/rule/")) {
            contestRule(r, p.substring("/contest/v3/".length(), p.length() - "/rule/".length()));
        } else if (p.equals("/contest/v3/join/")) {
            joinContest(r);
        } else if (p.equals("/apis/getInviteList")) {
            inviteList(r);
        } else if (p.equals("/apis/inviteJoinContest")) {
            inviteJoinContest(r);
        } else if (p.equals("/apis/getGroupList")) {
            groupList(r);
        } else if (p.equals("/group/v3/getGroupProfile")) {
            groupProfile(r);
        } else if (p.equals("/group/v3/requestToJoinGroup")) {
            requestToJoinGroup(r);
        } else if (p.equals("/group/v3/joinGroup")) {
            joinGroup(r);
        } else {
            return false;
        }
        return true;
    }

    private static Map<String, Object> body() {
        Map<String, Object> out = new LinkedHashMap<String, Object>();
        out.put("meta", WebServer.meta(200, ""));
        return out;
    }

    private static String now() {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date());
    }

    // ---- wallet --------------------------------------------------------------------------

    /** Coins bought with fuel: FUEL_CHANGE_COIN_QUANTITY fuel a coin, and FUEL_HOLD fuel always stays. */
    private void convertFromFuel(WebServer.Request r) throws IOException {
        ServerState.User u = r.user();
        if (u == null || u != mState.user(r.params.get("target_userid"))) {
            r.reply(401, WebServer.error(401, "Invalid or expired token"));
            return;
        }
        if (!Arrays.asList(ServerState.MARKETS).contains(r.params.get("market"))) {
            r.fail(400, "Unknown market: " + r.params.get("market"));
            return;
        }
        int coins;
        try {
            coins = Integer.parseInt(String.valueOf(r.params.get("coins")));
        } catch (NumberFormatException e) {
            coins = 0;
        }
        synchronized (u) {
            if (coins <= 0) {
                r.fail(400, "Nothing to convert");
                return;
            }
            if (u.fuel < ServerState.FUEL_CAN_CHANGE_LIMIT
                    || (long) coins * ServerState.FUEL_CHANGE_COIN_QUANTITY > u.fuel - ServerState.FUEL_HOLD) {
                r.fail(400, "Not enough fuel");
                return;
            }
            u.fuel -= coins * ServerState.FUEL_CHANGE_COIN_QUANTITY;
            u.coins += coins;
            Map<String, Object> out = body();
            out.put("newCoins", (int) u.coins);
            out.put("newFuel", (int) u.fuel);
            r.reply(200, out);
        }
    }

    // ---- store ---------------------------------------------------------------------------

    /** The coin packages, or with product_id=pf the follow product. */
    private void getPackage(WebServer.Request r) throws IOException {
        boolean follow = "pf".equals(r.params.get("product_id"));
        List<Map<String, Object>> msgs = new ArrayList<Map<String, Object>>();
        for (Package p : mPackages.values()) {
            if (p.id.equals("pf") == follow) {
                Map<String, Object> m = new LinkedHashMap<String, Object>();
                m.put("productId", p.id);
                m.put("packageName", p.name);
                m.put("price", p.price);
                m.put("currency", p.currency);
                msgs.add(m);
            }
        }
        Map<String, Object> out = body();
        out.put("msgs", msgs);
        r.reply(200, out);
    }

    private void createOrder(WebServer.Request r) throws IOException {
        ServerState.User u = r.caller();
        if (u == null) {
            return;
        }
        Package p = mPackages.get(String.valueOf(r.params.get("product_id")));
        if (p == null) {
            r.reply(404, WebServer.error(404, "No such product"));
            return;
        }
        ServerState.User target = mState.user(r.params.get("userid"));
        if (p.id.equals("pf") && (target == null || target == u)) {
            r.reply(400, WebServer.error(400, "No master to follow"));
            return;
        }
        Order o = new Order();
        synchronized (this) {
            o.id = "T" + (mNextOrder++);
        }
        o.userId = u.id;
        o.pack = p;
        o.target = p.id.equals("pf") ? target.id : null;
        mOrders.put(o.id, o);
        Map<String, Object> out = body();
        out.put("transaction_id", o.id);
        r.reply(200, out);
    }

    /**
     * "id;receipt" pairs joined by ",": an order of the caller whose receipt is the billing
     * service's "paid:" + id is credited once (SOC000), again is SOC001, anything else SOC003.
     */
    private void validate(WebServer.Request r) throws IOException {
        ServerState.User u = r.caller();
        if (u == null) {
            return;
        }
        List<Map<String, Object>> status = new ArrayList<Map<String, Object>>();
        for (String pair : String.valueOf(r.params.get("order")).split(",")) {
            int semi = pair.indexOf(';');
            String id = semi < 0 ? pair : pair.substring(0, semi);
            String receipt = semi < 0 ? "" : pair.substring(semi + 1);
            Order o = mOrders.get(id);
            String code;
            synchronized (this) {
                if (o == null || !o.userId.equals(u.id) || !receipt.equals("paid:" + id)) {
                    code = "SOC003";
                } else if (o.credited) {
                    code = "SOC001";
                } else {
                    o.credited = true;
                    if (o.target != null) {
                        u.following.add(o.target);
                        premium(u.id).add(o.target);
                    } else {
                        synchronized (u) {
                            u.coins += o.pack.coins;
                        }
                    }
                    code = "SOC000";
                }
            }
            Map<String, Object> v = new LinkedHashMap<String, Object>();
            v.put("transact_id", id);
            v.put("status", code);
            status.add(v);
        }
        Map<String, Object> out = body();
        out.put("order_status", status);
        r.reply(200, out);
    }

    private Set<String> premium(String userId) {
        Set<String> s = mPremium.get(userId);
        if (s == null) {
            s = ConcurrentHashMap.newKeySet();
            Set<String> old = mPremium.putIfAbsent(userId, s);
            s = old == null ? s : old;
        }
        return s;
    }

    // ---- rankings ------------------------------------------------------------------------

    private List<String> allUsers() {
        List<String> ids = new ArrayList<String>();
        for (ServerState.User u : mState.users()) {
            ids.add(u.id);
        }
        return ids;
    }

    private static String market(WebServer.Request r) {
        String m = r.ex.getRequestHeaders().getFirst("x-market");
        return Arrays.asList(ServerState.MARKETS).contains(m) ? m : "FX";
    }

    /** The account's return in the market: cash against the cash it started with. */
    private static double plPer(ServerState.User u, String market) {
        ServerState.Account a = u.accounts.get(market);
        return a == null || a.startCash == 0 ? 0 : (a.cash - a.startCash) * 100 / a.startCash;
    }

    /** The users with an account in the market, best return first (ties by id). */
    private List<ServerState.User> ranked(List<String> ids, final String market) {
        List<ServerState.User> users = new ArrayList<ServerState.User>();
        for (String id : ids) {
            ServerState.User u = mState.user(id);
            if (u != null && u.accounts.containsKey(market)) {
                users.add(u);
            }
        }
        Collections.sort(users, new Comparator<ServerState.User>() {
            @Override
            public int compare(ServerState.User a, ServerState.User b) {
                int c = Double.compare(plPer(b, market), plPer(a, market));
                return c != 0 ? c : a.id.compareTo(b.id);
            }
        });
        return users;
    }

    /** The school of that key as a group: its members are the users whose profile names it. */
    private Group school(String key) {
        String[] s = key == null ? null : mSchools.get(key);
        if (s == null) {
            return null;
        }
        Group g = new Group();
        g.id = key;
        g.type = "school";
        g.name = s[0];
        g.description = s[0];
        g.schoolKey = key;
        g.region = s[1];
        for (ServerState.User u : mState.users()) {
            if (key.equals(u.profile.get("school_key"))) {
                g.members.add(u.id);
            }
        }
        return g;
    }

    private Group group(String id) {
        Group g = mGroups.get(id);
        return g != null ? g : school(id);
    }

    /** The groups, then the schools. */
    private List<Group> groups() {
        List<Group> all = new ArrayList<Group>(mGroups.values());
        for (String key : mSchools.keySet()) {
            all.add(school(key));
        }
        return all;
    }

    private Group schoolOf(String userId) {
        ServerState.User u = mState.user(userId);
        return u == null ? null : school(u.profile.get("school_key"));
    }

    private String followState(ServerState.User viewer, String userId) {
        if (viewer == null) {
            return "0";
        }
        Set<String> paid = mPremium.get(viewer.id);
        return paid != null && paid.contains(userId) ? "2" : viewer.following.contains(userId) ? "1" : "0";
    }

    private int followers(String userId) {
        int n = 0;
        for (ServerState.User u : mState.users()) {
            if (u.following.contains(userId)) {
                n++;
            }
        }
        return n;
    }

    /** One SocialLeader row. */
    private Map<String, Object> leader(ServerState.User u, ServerState.User viewer, String market, int rank) {
        ServerState.Account a = u.accounts.get(market);
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("userid", u.id);
        m.put("username", u.name);
        Group school = schoolOf(u.id);
        if (school != null) {
            m.put("school_name", school.name);
            m.put("school_key", school.schoolKey);
        }
        m.put("isfollowing", followState(viewer, u.id));
        m.put("followers", followers(u.id));
        m.put("pl", String.format(Locale.ROOT, "%.2f", a == null ? 0 : a.cash - a.startCash));
        m.put("pl_per", String.format(Locale.ROOT, "%.2f", plPer(u, market)));
        m.put("ranking", String.valueOf(rank));
        m.put("seq", String.valueOf(rank));
        return m;
    }

    private Map<String, Object> rankingData(List<ServerState.User> users, ServerState.User viewer, String market, String type) {
        List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
        for (int i = 0; i < users.size(); i++) {
            rows.add(leader(users.get(i), viewer, market, i + 1));
        }
        Map<String, Object> data = new LinkedHashMap<String, Object>();
        data.put("data", rows);
        data.put("updatetime", now());
        data.put("needupdate", "false");
        data.put("type", type);
        return data;
    }

    /** wrapper null: the ranking's fields at the top level (the school ranking). */
    private void ranking(WebServer.Request r, String wrapper, String type, List<String> ids) throws IOException {
        String market = market(r);
        Map<String, Object> data = rankingData(ranked(ids, market), r.user(), market, type);
        if (wrapper == null) {
            r.reply(200, data);
        } else {
            Map<String, Object> out = new LinkedHashMap<String, Object>();
            out.put(wrapper, data);
            r.reply(200, out);
        }
    }

    /** The contest's players by their return in its market; myranking: the caller's row. */
    private void contestRanking(WebServer.Request r) throws IOException {
        Contest c = mContests.get(String.valueOf(r.params.get("contest_id")));
        if (c == null) {
            r.reply(404, WebServer.error(404, "No such contest"));
            return;
        }
        ServerState.User viewer = r.user();
        List<ServerState.User> users = ranked(new ArrayList<String>(c.players), c.market);
        Map<String, Object> data = rankingData(users, viewer, c.market, "CONTEST");
        List<Map<String, Object>> me = new ArrayList<Map<String, Object>>();
        ServerState.User asked = mState.user(r.params.get("userid"));
        if (asked != null && users.contains(asked)) {
            me.add(leader(asked, viewer, c.market, users.indexOf(asked) + 1));
        }
        data.put("myranking", me);
        Map<String, Object> out = new LinkedHashMap<String, Object>();
        out.put("ranking", data);
        r.reply(200, out);
    }

    // ---- people search -------------------------------------------------------------------

    /** Users whose id or name contains the query (case-insensitive), a page of hits from offset. */
    private void searchUser(WebServer.Request r) throws IOException {
        ServerState.User viewer = r.user();
        String q = String.valueOf(r.params.get("query")).toLowerCase(Locale.ROOT);
        int offset = intParam(r, "offset", 0);
        int hits = intParam(r, "hits", 20);
        List<ServerState.User> found = new ArrayList<ServerState.User>();
        for (ServerState.User u : mState.users()) {
            if (u != viewer && (u.id.contains(q) || String.valueOf(u.name).toLowerCase(Locale.ROOT).contains(q))) {
                found.add(u);
            }
        }
        Collections.sort(found, new Comparator<ServerState.User>() {
            @Override
            public int compare(ServerState.User a, ServerState.User b) {
                return a.id.compareTo(b.id);
            }
        });
        List<Map<String, Object>> users = new ArrayList<Map<String, Object>>();
        for (int i = offset; i < found.size() && i < offset + hits; i++) {
            users.add(user(found.get(i), viewer));
        }
        Map<String, Object> data = new LinkedHashMap<String, Object>();
        data.put("users", users);
        r.ok(data);
    }

    private Map<String, Object> user(ServerState.User u, ServerState.User viewer) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("userid", u.id);
        m.put("username", u.name);
        m.put("isfollowing", followState(viewer, u.id));
        return m;
    }

    private static int intParam(WebServer.Request r, String name, int otherwise) {
        try {
            return Integer.parseInt(String.valueOf(r.params.get(name)));
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }

    // ---- contests ------------------------------------------------------------------------

    /** The caller's reason not to take part, or null: money of the contest market, school, phone. */
    private String refusal(Contest c, ServerState.User u) {
        ServerState.Account a = u.accounts.get(c.market);
        if (a == null) {
            return "No " + c.market + " account";
        }
        if (a.cash < c.leastMoney) {
            return String.format(Locale.ROOT, "The account needs at least %.0f", c.leastMoney);
        }
        if (a.cash > c.maxMoney) {
            return String.format(Locale.ROOT, "The account may hold at most %.0f", c.maxMoney);
        }
        if (c.needSchool && schoolOf(u.id) == null) {
            return "The contest is for students: set your school first";
        }
        if (u.phone == null || u.phone.isEmpty()) {
            return "Bind a phone number first";
        }
        return null;
    }

    private boolean ended(Contest c) {
        return now().compareTo(c.end) > 0;
    }

    private void getContest(WebServer.Request r) throws IOException {
        ServerState.User u = r.caller();
        if (u == null) {
            return;
        }
        Contest c = mContests.get(String.valueOf(r.params.get("contest_id")));
        if (c == null) {
            r.fail(404, "No such contest");
            return;
        }
        boolean in = c.players.contains(u.id);
        boolean eligible = !in && !ended(c) && refusal(c, u) == null;
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("ContestID", c.id);
        m.put("ContestName", c.name);
        m.put("ContestTitle", c.name);
        m.put("Description", c.description);
        m.put("StartDate", c.start);
        m.put("EndDate", c.end);
        m.put("ContestReward", c.reward);
        m.put("Eligibility", eligible);
        m.put("InContest", in);
        m.put("ContestJoinButton", in ? "JOINED" : eligible ? "CANJOIN" : "NOTELIGIBLE");
        m.put("ContestEnable", ended(c) ? "N" : "Y");
        m.put("IsSchoolContest", c.needSchool);
        m.put("UserSchoolSetting", schoolOf(u.id) != null);
        m.put("ContestantsCurrentTotal", String.valueOf(c.players.size()));
        m.put("CanInviteFriends", c.canInvite ? "Y" : "N");
        r.ok(m);
    }

    private void contestRule(WebServer.Request r, String id) throws IOException {
        Contest c = mContests.get(id);
        if (c == null) {
            r.reply(404, WebServer.error(404, "No such contest"));
            return;
        }
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("contest_id", c.id);
        m.put("least_money", c.leastMoney);
        m.put("max_money", c.maxMoney);
        m.put("join_cond_has_school", c.needSchool ? "Y" : "N");
        m.put("join_cond_school_checking_before", c.needVerified ? "Y" : "N");
        Map<String, Object> out = new LinkedHashMap<String, Object>();
        out.put("data", m);
        r.reply(200, out);
    }

    /**
     * JSON {contest_id, protocol, account_value, checkField}: the rule is checked against the
     * caller's own account of the contest market; a short account is offered a reset (a deep link
     * of the caller's app, protocol being its scheme).
     */
    private void joinContest(WebServer.Request r) throws IOException {
        ServerState.User u = r.caller();
        if (u == null) {
            return;
        }
        Map<String, Object> req = new Gson().fromJson(new String(r.body, StandardCharsets.UTF_8),
                new TypeToken<Map<String, Object>>() {}.getType());
        Contest c = req == null ? null : mContests.get(String.valueOf(req.get("contest_id")));
        if (c == null) {
            r.reply(404, WebServer.error(404, "No such contest"));
            return;
        }
        Map<String, Object> data = new LinkedHashMap<String, Object>();
        String why = ended(c) ? "The contest has ended" : refusal(c, u);
        if (why == null) {
            c.players.add(u.id);
            data.put("status", "success");
            data.put("callbackFunc", "joinContestDone");
        } else {
            data.put("status", "fail");
            data.put("titleMsg", c.name);
            data.put("subTitleMsg", why);
            ServerState.Account a = u.accounts.get(c.market);
            if (a != null && a.cash < c.leastMoney && a.startCash >= c.leastMoney) {
                Map<String, Object> reset = new LinkedHashMap<String, Object>();
                reset.put("caption", "Reset account");
                reset.put("link", req.get("protocol") + "://fdt/resetaccount?mkt=" + c.market);
                data.put("buttonList", Collections.singletonList(reset));
            }
        }
        Map<String, Object> out = new LinkedHashMap<String, Object>();
        out.put("data", data);
        r.reply(200, out);
    }

    /** Whom the caller may invite: the users it follows and its groups, filtered by keyword. */
    private void inviteList(WebServer.Request r) throws IOException {
        ServerState.User u = r.caller();
        if (u == null) {
            return;
        }
        String key = r.params.containsKey("keyword") ? r.params.get("keyword").toLowerCase(Locale.ROOT) : "";
        List<Map<String, Object>> units = new ArrayList<Map<String, Object>>();
        for (Group g : groups()) {
            if (g.members.contains(u.id) && g.name.toLowerCase(Locale.ROOT).contains(key)) {
                units.add(unit(g.id, "school".equals(g.type) ? "school_group" : "user_group", g.name));
            }
        }
        List<String> followed = new ArrayList<String>(u.following);
        Collections.sort(followed);
        for (String id : followed) {
            ServerState.User f = mState.user(id);
            if (f != null && (f.id.contains(key) || String.valueOf(f.name).toLowerCase(Locale.ROOT).contains(key))) {
                units.add(unit(f.id, "user", f.name));
            }
        }
        int start = intParam(r, "rowStart", 0);
        int count = intParam(r, "maxGetCount", units.size());
        Map<String, Object> out = body();
        out.put("data", units.subList(Math.min(start, units.size()), Math.min(units.size(), start + Math.max(count, 0))));
        r.reply(200, out);
    }

    private static Map<String, Object> unit(String id, String type, String name) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("id", id);
        m.put("type", type);
        m.put("name", name);
        return m;
    }

    /** Invites users (userid) and the members of groups (group_id) into the contest; meta "done". */
    private void inviteJoinContest(WebServer.Request r) throws IOException {
        ServerState.User u = r.caller();
        if (u == null) {
            return;
        }
        Contest c = mContests.get(String.valueOf(r.params.get("contest_id")));
        if (c == null || !c.canInvite) {
            r.fail(400, c == null ? "No such contest" : "This contest takes no invitations");
            return;
        }
        Set<String> targets = new LinkedHashSet<String>();
        if (r.params.containsKey("userid")) {
            for (String id : r.params.get("userid").split(",")) {
                if (mState.user(id) != null) {
                    targets.add(mState.user(id).id);
                }
            }
        }
        if (r.params.containsKey("group_id")) {
            for (String id : r.params.get("group_id").split(",")) {
                Group g = group(id);
                if (g != null && g.members.contains(u.id)) {
                    targets.addAll(g.members);
                }
            }
        }
        targets.remove(u.id);
        if (targets.isEmpty()) {
            r.fail(400, "Nobody to invite");
            return;
        }
        for (String id : targets) {
            synchronized (c) {
                if (!c.invited.containsKey(id)) {
                    c.invited.put(id, new LinkedHashSet<String>());
                }
                if (!c.invited.get(id).add(u.id)) {
                    continue; // invited by this user before: told once
                }
            }
            // the IM server's UnifyNotification: the contest, who invites, a link to its page
            Map<String, Object> notice = new LinkedHashMap<String, Object>();
            notice.put("msg_id", "invite-" + c.id + "-" + u.id + "-" + id);
            notice.put("title", c.name);
            notice.put("content", u.name + " invites you to the contest " + c.name);
            notice.put("right", "View");
            notice.put("right_deeplink", "fdt://fdt/contestmain?contestid=" + c.id);
            mState.notice(id, "contest", notice);
        }
        r.reply(200, Collections.singletonMap("meta", WebServer.meta(200, "done")));
    }

    // ---- groups --------------------------------------------------------------------------

    private Map<String, Object> groupItem(Group g) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("groupid", g.id);
        m.put("name", g.name);
        m.put("description", g.description);
        m.put("type", g.type);
        m.put("create_userid", g.creator);
        m.put("numMembers", g.members.size());
        m.put("member_userids", new ArrayList<String>(g.members));
        if ("school".equals(g.type)) {
            m.put("SchoolID", g.id);
            m.put("School_Key", g.schoolKey);
            m.put("Name", g.name);
            m.put("School_Region", g.region);
            m.put("User_Count", String.valueOf(g.members.size()));
        }
        return m;
    }

    /**
     * The list SocialGroupManager.onGroupTypeChanged loads: type 0 the schools, 1 the groups;
     * with userid only those that user is a member of (schools included for type 1), else the
     * public groups and the caller's own.
     */
    private void groupList(WebServer.Request r) throws IOException {
        ServerState.User viewer = r.user();
        boolean schools = "0".equals(r.params.get("type"));
        String member = r.params.get("userid");
        List<Map<String, Object>> groups = new ArrayList<Map<String, Object>>();
        for (Group g : groups()) {
            boolean school = "school".equals(g.type);
            boolean listed;
            if (member != null && !member.isEmpty()) {
                listed = g.members.contains(member.toLowerCase(Locale.ROOT)) && (!schools || school);
            } else {
                listed = schools ? school : !school && ("public".equals(g.type)
                        || viewer != null && g.members.contains(viewer.id));
            }
            if (listed) {
                groups.add(groupItem(g));
            }
        }
        Map<String, Object> out = body();
        out.put("groups", groups);
        r.reply(200, out);
    }

    private void groupProfile(WebServer.Request r) throws IOException {
        if (r.caller() == null) {
            return;
        }
        Group g = group(String.valueOf(r.params.get("groupid")));
        if (g == null) {
            r.fail(404, "No such group");
            return;
        }
        Map<String, Object> m = groupItem(g);
        List<Map<String, Object>> users = new ArrayList<Map<String, Object>>();
        for (String id : g.members) {
            ServerState.User u = mState.user(id);
            if (u != null) {
                Map<String, Object> s = new LinkedHashMap<String, Object>();
                s.put("userid", u.id);
                s.put("username", u.name);
                users.add(s);
            }
        }
        m.put("member_users", users);
        m.put("requested_userids", new ArrayList<String>(g.requested));
        Map<String, Object> out = body();
        out.put("group", m);
        r.reply(200, out);
    }

    private void requestToJoinGroup(WebServer.Request r) throws IOException {
        ServerState.User u = r.caller();
        if (u == null) {
            return;
        }
        Group g = group(String.valueOf(r.params.get("groupid")));
        if (g == null) {
            r.fail(404, "No such group");
        } else if ("school".equals(g.type)) {
            r.fail(400, "Schools take no join requests");
        } else if (g.members.contains(u.id)) {
            r.fail(400, "Already a member");
        } else {
            synchronized (g) {
                g.requested.add(u.id);
            }
            r.reply(200, body());
        }
    }

    /** Joining takes an invitation (or a public group). */
    private void joinGroup(WebServer.Request r) throws IOException {
        ServerState.User u = r.caller();
        if (u == null) {
            return;
        }
        Group g = group(String.valueOf(r.params.get("groupid")));
        if (g == null) {
            r.fail(404, "No such group");
        } else if (!g.invited.contains(u.id) && !"public".equals(g.type)) {
            r.fail(403, "Not invited into this group");
        } else {
            synchronized (g) {
                g.members.add(u.id);
                g.invited.remove(u.id);
                g.requested.remove(u.id);
            }
            r.reply(200, body());
        }
    }
}
