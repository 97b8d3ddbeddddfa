/* Local stand-in for the app's servers (stubs/, see README): the web server's social paths (posts, comments, likes, follows, uploads, performance, social notifications). */
package stubs.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.TreeMap;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The web server's social paths (posts, comments, likes, follows, uploads, performance, social notifications).
 * Posts, comments, likes, follow times, fan requests, uploads and performance samples live here (one store per
 * server run); who follows whom is ServerState.User.following. Paged lists take label = the offset to go on from.
 */
public class WebSocial implements WebServer.Handler {

    static final String POST = "fdtPost";
    static final String COMMENT = "fdtPostComment";

    /** The paths that act for the logged-in user (routeUser). */
    static final java.util.Set<String> USER_PATHS = new java.util.HashSet<String>(java.util.Arrays.asList(
            "/jsocial/post/posting", "/jsocial/post/rePost", "/jsocial/post/delPost", "/jsocial/universalComment/post",
            "/jsocial/universalComment/delete", "/jsocial/universalLike/post", "/jsocial/follow", "/jsocial/unfollow",
            "/jsocial/askForFans", "/jsocial/post/getTipNums", "/jsocial/post/getAtUserList",
            "/jsocial/post/getCommentUserList", "/jsocial/post/getLikeUserList", "/jsocial/getUserRequestFollowingList",
            "/jsocial/user/requestVerifyCode", "/jsocial/user/banAccount"));

    static class Post {
        String id;
        ServerState.User author;
        String title;
        String msg;
        int type;
        long time;
        List<String> userIds, userNames, symbolIds, symbolNames, images;
        Post relay;
        Post origin;
        boolean enabled = true;
    }

    static class Comment {
        String id;
        Post post;
        ServerState.User author;
        String text;
        long time;
        Comment reply;
        ServerState.User replyFor;
        List<String> userIds, userNames, symbolIds, symbolNames;
        boolean enabled = true;
    }

    /** A like, a follow or a fan request: who, on what, when. */
    static class Mark {
        final ServerState.User user;
        final String target;
        final long time;

        Mark(ServerState.User user, String target, long time) {
            this.user = user;
            this.target = target;
            this.time = time;
        }
    }

    private static final Map<ServerState, WebSocial> sStores = Collections.synchronizedMap(new WeakHashMap<ServerState, WebSocial>());

    private final ServerState mState;
    private final List<Post> mPosts = new ArrayList<Post>();
    private final Map<String, Comment> mComments = new LinkedHashMap<String, Comment>();
    /** moduleKey:moduleId -> likes, oldest first */
    private final Map<String, List<Mark>> mLikes = new LinkedHashMap<String, List<Mark>>();
    /** follower:followed -> when */
    private final Map<String, Long> mFollowTimes = new ConcurrentHashMap<String, Long>();
    /** askForFans: user asks target to follow back */
    private final List<Mark> mFanRequests = new ArrayList<Mark>();
    /** user:list -> when the user last opened the first page of that notification list */
    private final Map<String, Long> mRead = new ConcurrentHashMap<String, Long>();
    private final Map<String, String> mBanCodes = new ConcurrentHashMap<String, String>();
    private final Map<String, byte[]> mFiles = new ConcurrentHashMap<String, byte[]>();
    private final Map<String, String> mFileTypes = new ConcurrentHashMap<String, String>();
    /** account id -> date (yyyy-MM-dd) -> pl_per seen that day; every account starts at its start cash with the servers */
    private final Map<String, TreeMap<String, Double>> mSamples = new ConcurrentHashMap<String, TreeMap<String, Double>>();
    private final String mStartDate = day(System.currentTimeMillis());
    /** http://host:port of the request being answered (for the links to uploaded files) */
    private String mBase = "";
    private int mNextId = 1;
    private long mLastTime;

    public WebSocial(ServerState state) {
        mState = state;
        sStores.put(state, this);
    }

    /** The ban code last sent to a moderator (the code a real server would text to them), or null. */
    public static String banCode(ServerState state, String userId) {
        WebSocial store = sStores.get(state);
        return store == null ? null : store.mBanCodes.get(userId);
    }

    @Override
    public boolean handle(WebServer.Request r) throws Exception {
        String p = r.path;
        if (p.startsWith("/oss/")) {
            oss(r);
            return true;
        }
        if (!p.startsWith("/jsocial/") && !p.startsWith("/social/v3/") && !p.equals("/user/v3/getPerformanceChartInfo")) {
            return false;
        }
        synchronized (this) {
            mBase = "http://" + r.ex.getRequestHeaders().getFirst("Host");
            return route(r, p);
        }
    }

    private boolean route(WebServer.Request r, String p) throws Exception {
        ServerState.User me = r.user();
        if (p.equals("/jsocial/post/getFeed")) {
            List<Post> out = new ArrayList<Post>();
            for (Post post : newestFirst()) {
                if (me == null || post.author == me || me.following.contains(post.author.id)) {
                    out.add(post);
                }
            }
            r.ok(postPage(out, r, me));
        } else if (p.equals("/jsocial/post/getUserPostList")) {
            ServerState.User target = mState.user(r.params.get("targetUserId"));
            if (target == null) {
                r.fail(404, "No such user");
                return true;
            }
            List<Post> out = new ArrayList<Post>();
            for (Post post : newestFirst()) {
                if (post.author == target) {
                    out.add(post);
                }
            }
            r.ok(postPage(out, r, me));
        } else if (p.equals("/jsocial/post/getSymbolPostList")) {
            List<Post> out = new ArrayList<Post>();
            for (Post post : newestFirst()) {
                if (post.symbolIds.contains(r.params.get("symbol"))) {
                    out.add(post);
                }
            }
            r.ok(postPage(out, r, me));
        } else if (p.equals("/jsocial/post/getPostDetail")) {
            Post post = post(r.params.get("postId"));
            if (post == null) {
                r.fail(404, "No such post");
            } else {
                r.ok(postJson(post, me));
            }
        } else if (p.equals("/jsocial/universalCountNum/List") || p.equals("/jsocial/universalLike/List")) {
            List<Object> out = new ArrayList<Object>();
            String key = r.params.get("moduleKey");
            for (String id : String.valueOf(r.params.get("moduleIds")).split(",")) {
                Map<String, Object> num = new LinkedHashMap<String, Object>();
                num.put("moduleId", id);
                if (POST.equals(key) && post(id) != null) {
                    num.put("commentNum", comments(post(id)).size());
                    num.put("relayNum", reposts(post(id)));
                }
                num.put("likeNum", likes(key, id).size());
                num.put("liked", liked(key, id, me) ? 1 : 0);
                out.add(num);
            }
            r.ok(out);
        } else if (p.equals("/jsocial/universalComment/list")) {
            Post post = post(r.params.get("moduleId"));
            if (post == null) {
                r.fail(404, "No such post");
                return true;
            }
            List<Comment> list = comments(post);
            Collections.reverse(list);
            int from = offset(r.params.get("label"));
            int to = Math.min(list.size(), from + limit(r.params.get("limit")));
            List<Object> out = new ArrayList<Object>();
            for (Comment c : list.subList(Math.min(from, to), to)) {
                out.add(commentJson(c, me));
            }
            r.ok(page(out, to, to >= list.size()));
        } else if (p.equals("/social/v3/getUserFollowings") || p.equals("/social/v3/getUserFollowers")) {
            ServerState.User target = mState.user(r.params.get("target_userid"));
            if (target == null) {
                r.fail(404, "No such user");
                return true;
            }
            boolean followings = p.endsWith("Followings");
            List<Object> out = new ArrayList<Object>();
            for (ServerState.User u : followings ? followings(target) : followers(target)) {
                Map<String, Object> user = new LinkedHashMap<String, Object>();
                user.put("userid", u.id);
                user.put("username", u.name);
                user.put("servingUrl", avatar(u));
                user.put("isfollowing", me != null && me.following.contains(u.id) ? "1" : "0");
                out.add(user);
            }
            Map<String, Object> body = new LinkedHashMap<String, Object>();
            body.put("meta", WebServer.meta(200, ""));
            body.put(followings ? "followings" : "followers", out);
            r.reply(200, body);
        } else if (p.equals("/jsocial/getUserFollowerList") || p.equals("/jsocial/getUserFollowingList")) {
            ServerState.User target = mState.user(r.params.get("targetUserId"));
            if (target == null) {
                r.fail(404, "No such user");
                return true;
            }
            List<Object> out = new ArrayList<Object>();
            boolean followings = p.endsWith("FollowingList");
            for (ServerState.User u : followings ? followings(target) : followers(target)) {
                Long time = mFollowTimes.get(followings ? target.id + ":" + u.id : u.id + ":" + target.id);
                out.add(userItem(u, me, time == null ? 0 : time, 0));
            }
            r.ok(slice(out, r));
        } else if (p.equals("/jsocial/user/getPerformance")) {
            ServerState.User target = mState.user(r.params.get("userid"));
            String market = r.ex.getRequestHeaders().getFirst("x-market");
            if (target == null) {
                r.fail(404, "No such user");
            } else if ("all".equals(market)) {
                Map<String, Object> all = new LinkedHashMap<String, Object>();
                for (String m : ServerState.MARKETS) {
                    all.put(m.toLowerCase(), performance(target, m));
                }
                r.ok(all);
            } else if (target.accounts.containsKey(market)) {
                r.ok(performance(target, market));
            } else {
                r.fail(400, "No such market: " + market);
            }
        } else if (p.equals("/user/v3/getPerformanceChartInfo")) {
            ServerState.User target = mState.user(r.params.get("userid"));
            String market = r.ex.getRequestHeaders().getFirst("x-market");
            if (target == null || !target.accounts.containsKey(market)) {
                r.fail(404, "No such user or market");
                return true;
            }
            Map<String, Object> body = new LinkedHashMap<String, Object>();
            body.put("meta", WebServer.meta(200, ""));
            body.put("performance", chart(target, market, r.params.get("type")));
            r.reply(200, body);
        } else if (p.equals("/jsocial/user/performanceDetail")) {
            performancePage(r, mState.user(r.params.get("targetUserId")), String.valueOf(r.params.get("market")));
        } else if (!USER_PATHS.contains(p)) {
            return false;
        } else if (me == null) {
            r.reply(401, WebServer.error(401, "Not logged in"));
        } else {
            return routeUser(r, p, me);
        }
        return true;
    }

    /** The paths that act for the logged-in user. */
    private boolean routeUser(WebServer.Request r, String p, ServerState.User me) throws Exception {
        if (p.equals("/jsocial/post/posting") || p.equals("/jsocial/post/rePost")) {
            JsonObject in = json(r);
            Post post = new Post();
            post.author = me;
            post.title = str(in, "title");
            post.msg = str(in, "msg");
            post.type = in.has("type") ? in.get("type").getAsInt() : 0;
            post.userIds = strings(in, "userIds");
            post.userNames = strings(in, "userNames");
            post.symbolIds = strings(in, "symbolIds");
            post.symbolNames = strings(in, "symbolNames");
            post.images = strings(in, "images");
            if (p.endsWith("rePost")) {
                post.relay = post(str(in, "relayPostId"));
                post.origin = post.relay == null ? null : post.relay.origin != null ? post.relay.origin : post.relay;
                if (post.relay == null || !post.relay.enabled) {
                    r.fail(404, "No such post");
                    return true;
                }
            } else if (post.msg.trim().isEmpty() && post.images.isEmpty()) {
                r.fail(400, "Empty post");
                return true;
            }
            if (me.terminated) {
                r.fail(403, "Account banned");
                return true;
            }
            post.id = "p" + (mNextId++);
            post.time = now();
            mPosts.add(post);
            r.ok(postJson(post, me));
        } else if (p.equals("/jsocial/post/delPost")) {
            Post post = post(str(json(r), "postId"));
            if (post == null || !post.enabled) {
                r.fail(404, "No such post");
            } else if (post.author != me && !isModerator(me)) {
                r.fail(403, "Not your post");
            } else {
                post.enabled = false;
                r.ok(null);
            }
        } else if (p.equals("/jsocial/universalComment/post")) {
            JsonObject in = json(r);
            Post post = post(str(in, "moduleId"));
            Comment c = new Comment();
            c.author = me;
            c.text = str(in, "comment").trim();
            c.reply = mComments.get(str(in, "replyCommentId"));
            c.replyFor = c.reply != null ? c.reply.author : mState.user(str(in, "replyFor"));
            c.userIds = strings(in, "userIds");
            c.userNames = strings(in, "userNames");
            c.symbolIds = strings(in, "symbolIds");
            c.symbolNames = strings(in, "symbolNames");
            if (!POST.equals(str(in, "moduleKey")) || post == null || !post.enabled) {
                r.fail(404, "No such post");
            } else if (c.text.isEmpty()) {
                r.fail(400, "Empty comment");
            } else if (me.terminated) {
                r.fail(403, "Account banned");
            } else {
                c.id = "c" + (mNextId++);
                c.post = post;
                c.time = now();
                mComments.put(c.id, c);
                r.ok(commentJson(c, me));
            }
        } else if (p.equals("/jsocial/universalComment/delete")) {
            Comment c = mComments.get(str(json(r), "commentId"));
            if (c == null || !c.enabled) {
                r.fail(404, "No such comment");
            } else if (c.author != me && c.post.author != me && !isModerator(me)) {
                r.fail(403, "Not your comment");
            } else {
                c.enabled = false;
                r.ok(null);
            }
        } else if (p.equals("/jsocial/universalLike/post")) {
            JsonObject in = json(r);
            String key = str(in, "moduleKey");
            String id = str(in, "moduleId");
            boolean known = POST.equals(key) ? post(id) != null : COMMENT.equals(key) && mComments.containsKey(id);
            if (!known) {
                r.fail(404, "No such item");
                return true;
            }
            List<Mark> likes = likes(key, id);
            for (Mark m : new ArrayList<Mark>(likes)) {
                if (m.user == me) {
                    likes.remove(m);
                }
            }
            if ("submit".equals(str(in, "type"))) {
                likes.add(new Mark(me, key + ":" + id, now()));
            }
            mLikes.put(key + ":" + id, likes);
            r.ok(null);
        } else if (p.equals("/jsocial/follow") || p.equals("/jsocial/unfollow")) {
            ServerState.User target = mState.user(str(json(r), "following_userid"));
            if (target == null || target == me) {
                r.fail(404, "No such user");
            } else if (p.endsWith("unfollow")) {
                me.following.remove(target.id);
                mFollowTimes.remove(me.id + ":" + target.id);
                r.ok(null);
            } else {
                if (me.following.add(target.id)) {
                    mFollowTimes.put(me.id + ":" + target.id, now());
                }
                r.ok(null);
            }
        } else if (p.equals("/jsocial/askForFans")) {
            ServerState.User target = mState.user(r.params.get("targetUser"));
            if (target == null || target == me) {
                r.fail(404, "No such user");
            } else {
                mFanRequests.add(new Mark(me, target.id, now()));
                r.ok(null);
            }
        } else if (p.equals("/jsocial/post/getTipNums")) {
            Map<String, Object> tips = new LinkedHashMap<String, Object>();
            tips.put("atNum", unread(me, "at", atItems(me)));
            tips.put("commentNum", unread(me, "comment", commentItems(me)));
            tips.put("likeNum", unread(me, "like", likeItems(me)));
            tips.put("followingNum", unread(me, "follow", followItems(me)));
            r.ok(tips);
        } else if (p.equals("/jsocial/post/getAtUserList")) {
            r.ok(notices(r, me, "at", atItems(me)));
        } else if (p.equals("/jsocial/post/getCommentUserList")) {
            r.ok(notices(r, me, "comment", commentItems(me)));
        } else if (p.equals("/jsocial/post/getLikeUserList")) {
            r.ok(notices(r, me, "like", likeItems(me)));
        } else if (p.equals("/jsocial/getUserRequestFollowingList")) {
            r.ok(notices(r, me, "follow", followItems(me)));
        } else if (p.equals("/jsocial/user/requestVerifyCode")) {
            if (!"banAccount".equals(r.params.get("type")) || !isModerator(me)) {
                r.fail(403, "Not allowed");
            } else {
                byte[] b = mState.randomBytes(3);
                String code = String.format("%06d", ((b[0] & 0xff) << 16 | (b[1] & 0xff) << 8 | (b[2] & 0xff)) % 1000000);
                mBanCodes.put(me.id, code);
                Main.log("web", "ban verify code for " + me.id + ": " + code);
                r.ok(null);
            }
        } else if (p.equals("/jsocial/user/banAccount")) {
            JsonObject in = json(r);
            ServerState.User target = mState.user(str(in, "targetUserId"));
            String code = mBanCodes.get(me.id);
            if (!isModerator(me)) {
                r.fail(403, "Not allowed");
            } else if (code == null || !code.equals(str(in, "verifyCode"))) {
                r.fail(-15, "Wrong verify code");
            } else if (target == null || isModerator(target)) {
                r.fail(404, "No such user");
            } else {
                mBanCodes.remove(me.id);
                target.terminated = true;
                r.ok(null);
            }
        }
        return true;
    }

    /** PUT stores, GET serves, DELETE drops /oss/<bucket>/<key>. */
    private void oss(WebServer.Request r) throws Exception {
        String key = r.path.substring("/oss/".length());
        if (r.method.equals("PUT") || r.method.equals("POST")) {
            mFiles.put(key, r.body);
            String type = r.ex.getRequestHeaders().getFirst("Content-Type");
            mFileTypes.put(key, type == null || type.isEmpty() || type.equals("raw/binary") ? "application/octet-stream" : type);
            r.bytes(200, "text/plain", new byte[0]);
        } else if (r.method.equals("DELETE")) {
            r.bytes(mFiles.remove(key) == null ? 404 : 204, "text/plain", new byte[0]);
        } else if (mFiles.containsKey(key)) {
            r.bytes(200, mFileTypes.get(key), mFiles.get(key));
        } else {
            r.bytes(404, "text/plain", new byte[0]);
        }
    }

    // ---- posts, comments, likes

    private List<Post> newestFirst() {
        List<Post> out = new ArrayList<Post>();
        for (Post post : mPosts) {
            if (post.enabled) {
                out.add(0, post);
            }
        }
        return out;
    }

    private Post post(String id) {
        for (Post post : mPosts) {
            if (post.id.equals(id)) {
                return post;
            }
        }
        return null;
    }

    /** The post's comments still shown, oldest first. */
    private List<Comment> comments(Post post) {
        List<Comment> out = new ArrayList<Comment>();
        for (Comment c : mComments.values()) {
            if (c.post == post && c.enabled) {
                out.add(c);
            }
        }
        return out;
    }

    private int reposts(Post post) {
        int n = 0;
        for (Post p : mPosts) {
            if (p.relay == post && p.enabled) {
                n++;
            }
        }
        return n;
    }

    private List<Mark> likes(String key, String id) {
        List<Mark> likes = mLikes.get(key + ":" + id);
        return likes == null ? new ArrayList<Mark>() : likes;
    }

    private boolean liked(String key, String id, ServerState.User me) {
        for (Mark m : likes(key, id)) {
            if (m.user == me) {
                return true;
            }
        }
        return false;
    }

    private Map<String, Object> postJson(Post post, ServerState.User me) {
        Map<String, Object> o = new LinkedHashMap<String, Object>();
        o.put("postId", post.id);
        o.put("title", post.title);
        o.put("msg", post.msg);
        o.put("publishTime", post.time);
        o.put("enable", post.enabled ? 1 : 0);
        o.put("author", post.author.id);
        o.put("nickName", post.author.name);
        o.put("avatar", avatar(post.author));
        o.put("numRepost", reposts(post));
        o.put("numComment", comments(post).size());
        o.put("numLike", likes(POST, post.id).size());
        o.put("liked", liked(POST, post.id, me) ? 1 : 0);
        if (!post.images.isEmpty()) {
            o.put("postImage", post.images.get(0));
        }
        if (post.relay != null) {
            o.put("relayPostId", post.relay.id);
            o.put("originPost", postJson(post.origin, me));
        }
        o.put("userIds", post.userIds);
        o.put("userNames", post.userNames);
        o.put("symbolIds", post.symbolIds);
        o.put("symbolNames", post.symbolNames);
        o.put("postType", post.type);
        return o;
    }

    private Map<String, Object> commentJson(Comment c, ServerState.User me) {
        Map<String, Object> o = new LinkedHashMap<String, Object>();
        o.put("commentId", c.id);
        o.put("author", c.author.id);
        o.put("nickName", c.author.name);
        o.put("avatar", avatar(c.author));
        if (c.replyFor != null) {
            o.put("replyForAuthor", c.replyFor.id);
            o.put("replyForNickName", c.replyFor.name);
        }
        o.put("comment", c.text);
        o.put("commentTime", c.time);
        o.put("numLike", likes(COMMENT, c.id).size());
        o.put("liked", liked(COMMENT, c.id, me) ? 1 : 0);
        o.put("userIds", c.userIds);
        o.put("userNames", c.userNames);
        o.put("symbolIds", c.symbolIds);
        o.put("symbolNames", c.symbolNames);
        return o;
    }

    private Map<String, Object> postPage(List<Post> posts, WebServer.Request r, ServerState.User me) {
        List<Object> out = new ArrayList<Object>();
        for (Post post : posts) {
            out.add(postJson(post, me));
        }
        return slice(out, r);
    }

    /** One page of a list by the request's limit and label (offset). */
    private static Map<String, Object> slice(List<Object> all, WebServer.Request r) {
        int from = Math.min(all.size(), offset(r.params.get("label")));
        int to = Math.min(all.size(), from + limit(r.params.get("limit")));
        return page(new ArrayList<Object>(all.subList(from, to)), to, to >= all.size());
    }

    private static Map<String, Object> page(List<Object> list, int next, boolean last) {
        Map<String, Object> data = new LinkedHashMap<String, Object>();
        data.put("label", String.valueOf(next));
        data.put("isLast", last);
        data.put("list", list);
        return data;
    }

    // ---- follows and notices

    private List<ServerState.User> followings(ServerState.User user) {
        List<ServerState.User> out = new ArrayList<ServerState.User>();
        for (String id : user.following) {
            if (mState.user(id) != null) {
                out.add(mState.user(id));
            }
        }
        return out;
    }

    private List<ServerState.User> followers(ServerState.User user) {
        List<ServerState.User> out = new ArrayList<ServerState.User>();
        for (ServerState.User u : mState.users()) {
            if (u.following.contains(user.id)) {
                out.add(u);
            }
        }
        return out;
    }

    private Map<String, Object> userItem(ServerState.User u, ServerState.User me, long time, int status) {
        Map<String, Object> o = new LinkedHashMap<String, Object>();
        o.put("userId", u.id);
        o.put("userName", u.name);
        o.put("avatar", avatar(u));
        o.put("time", time);
        o.put("isFollowing", me != null && me.following.contains(u.id) ? 1 : 0);
        if (status != 0) {
            o.put("status", status);
        }
        return o;
    }

    private static boolean mentions(List<String> userIds, ServerState.User me) {
        for (String id : userIds) {
            if (id.equalsIgnoreCase(me.id) || id.toLowerCase().startsWith(me.id + ":")) {
                return true;
            }
        }
        return false;
    }

    /** Posts and comments by others that tag the user, newest first. */
    private List<Map<String, Object>> atItems(ServerState.User me) {
        List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
        for (Post post : mPosts) {
            if (post.enabled && post.author != me && mentions(post.userIds, me)) {
                Map<String, Object> o = postJson(post, me);
                o.put("type", "post");
                o.put("status", 1);
                out.add(o);
            }
        }
        for (Comment c : mComments.values()) {
            if (c.enabled && c.author != me && mentions(c.userIds, me)) {
                out.add(commentNotice(c, me));
            }
        }
        return sortByTime(out);
    }

    /** Comments by others on the user's posts or replying to the user. */
    private List<Map<String, Object>> commentItems(ServerState.User me) {
        List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
        for (Comment c : mComments.values()) {
            if (c.enabled && c.author != me && (c.post.author == me || c.replyFor == me)) {
                out.add(commentNotice(c, me));
            }
        }
        return sortByTime(out);
    }

    /** Likes by others on the user's posts and comments: the liker as author, the liked text below. */
    private List<Map<String, Object>> likeItems(ServerState.User me) {
        List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
        for (Entry<String, List<Mark>> e : mLikes.entrySet()) {
            String id = e.getKey().substring(e.getKey().indexOf(':') + 1);
            Post post = e.getKey().startsWith(POST + ":") ? post(id) : null;
            Comment c = e.getKey().startsWith(COMMENT + ":") ? mComments.get(id) : null;
            for (Mark m : e.getValue()) {
                Map<String, Object> o;
                if (post != null && post.author == me && m.user != me) {
                    o = postJson(post, me);
                    o.put("type", "post");
                    o.put("status", post.enabled ? 1 : 0);
                    o.put("publishTime", m.time);
                } else if (c != null && c.author == me && m.user != me) {
                    o = commentNotice(c, me);
                    o.put("commentTime", m.time);
                } else {
                    continue;
                }
                o.put("author", m.user.id);
                o.put("nickName", m.user.name);
                o.put("avatar", avatar(m.user));
                o.put("time", m.time);
                out.add(o);
            }
        }
        return sortByTime(out);
    }

    /** New followers (status 2) and requests to follow back (status 1). */
    private List<Map<String, Object>> followItems(ServerState.User me) {
        List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
        for (ServerState.User u : followers(me)) {
            Long time = mFollowTimes.get(u.id + ":" + me.id);
            out.add(userItem(u, me, time == null ? 0 : time, 2));
        }
        for (Mark m : mFanRequests) {
            if (m.target.equals(me.id)) {
                out.add(userItem(m.user, me, m.time, 1));
            }
        }
        return sortByTime(out);
    }

    private Map<String, Object> commentNotice(Comment c, ServerState.User me) {
        Map<String, Object> o = commentJson(c, me);
        o.put("type", "comment");
        o.put("time", c.time);
        o.put("status", c.post.enabled ? 1 : 0);
        Map<String, Object> post = postJson(c.post, me);
        o.put("commentPost", post);
        if (c.reply != null) {
            Map<String, Object> reply = new LinkedHashMap<String, Object>();
            reply.put("comment", c.reply.text);
            reply.put("enable", c.reply.enabled ? 1 : 0);
            o.put("replyComment", reply);
        }
        return o;
    }

    private static List<Map<String, Object>> sortByTime(List<Map<String, Object>> items) {
        for (Map<String, Object> o : items) {
            if (!o.containsKey("time")) {
                o.put("time", o.get("publishTime"));
            }
        }
        Collections.sort(items, new java.util.Comparator<Map<String, Object>>() {
            @Override
            public int compare(Map<String, Object> a, Map<String, Object> b) {
                return Long.compare((Long) b.get("time"), (Long) a.get("time"));
            }
        });
        return items;
    }

    private int unread(ServerState.User me, String list, List<Map<String, Object>> items) {
        Long read = mRead.get(me.id + ":" + list);
        int n = 0;
        for (Map<String, Object> o : items) {
            if (read == null || (Long) o.get("time") > read) {
                n++;
            }
        }
        return n;
    }

    /** A page of a notification list; opening its first page marks the list read. */
    private Map<String, Object> notices(WebServer.Request r, ServerState.User me, String list, List<Map<String, Object>> items) {
        if (offset(r.params.get("label")) == 0) {
            mRead.put(me.id + ":" + list, now());
        }
        return slice(new ArrayList<Object>(items), r);
    }

    // ---- performance

    /** The account's profit in percent of its start cash, kept as today's sample. */
    private double plPer(ServerState.Account account) {
        double plPer = (account.cash - account.startCash) / account.startCash * 100;
        TreeMap<String, Double> samples = samples(account);
        synchronized (samples) {
            samples.put(day(System.currentTimeMillis()), plPer);
        }
        return plPer;
    }

    private TreeMap<String, Double> samples(ServerState.Account account) {
        TreeMap<String, Double> samples = mSamples.get(account.id);
        if (samples == null) {
            samples = new TreeMap<String, Double>();
            samples.put(mStartDate, 0.0);
            mSamples.put(account.id, samples);
        }
        return samples;
    }

    /** The pl_per last seen on or before the date (0 before the servers started). */
    private double plPerAt(ServerState.Account account, String date) {
        TreeMap<String, Double> samples = samples(account);
        synchronized (samples) {
            Entry<String, Double> e = samples.floorEntry(date);
            return e == null ? 0 : e.getValue();
        }
    }

    /** A market the user has no account in gives an empty performance (the app shows zeros). */
    private Map<String, Object> performance(ServerState.User user, String market) {
        ServerState.Account account = user.accounts.get(market);
        Map<String, Object> out = new LinkedHashMap<String, Object>();
        out.put("performance", new LinkedHashMap<String, Object>());
        out.put("userid", user.id);
        if (account == null) {
            return out;
        }
        double plPer = plPer(account);
        int better = 0;
        int all = 0;
        for (ServerState.User u : mState.users()) {
            ServerState.Account a = u.accounts.get(market);
            if (a != null) {
                all++;
                better += plPer(a) > plPer ? 1 : 0;
            }
        }
        Calendar c = Calendar.getInstance();
        c.set(Calendar.DAY_OF_MONTH, 1);
        c.add(Calendar.DAY_OF_MONTH, -1);
        String monthStart = day(c.getTimeInMillis());
        c.add(Calendar.DAY_OF_MONTH, 1);
        c.add(Calendar.MONTH, -(c.get(Calendar.MONTH) % 3));
        c.add(Calendar.DAY_OF_MONTH, -1);
        String quarterStart = day(c.getTimeInMillis());
        c.add(Calendar.DAY_OF_MONTH, 1);
        c.set(Calendar.MONTH, Calendar.JANUARY);
        c.add(Calendar.DAY_OF_MONTH, -1);
        String yearStart = day(c.getTimeInMillis());
        Map<String, Object> perf = new LinkedHashMap<String, Object>();
        perf.put("trading_acc", account.id);
        perf.put("pl_per", fmt(plPer));
        perf.put("pl", fmt(account.cash - account.startCash));
        perf.put("cash", fmt(account.cash));
        perf.put("account_value", fmt(account.cash));
        perf.put("ranking", String.valueOf(better * 100 / all));
        perf.put("mtd", fmt(plPer - plPerAt(account, monthStart)));
        perf.put("qtd", fmt(plPer - plPerAt(account, quarterStart)));
        perf.put("ytd", fmt(plPer - plPerAt(account, yearStart)));
        perf.put("itd", fmt(plPer));
        out.put("performance", perf);
        return out;
    }

    /** The performance rows' page (market, targetUserId), a plain page: the user's figures in that market, from their account. */
    @SuppressWarnings("unchecked")
    private void performancePage(WebServer.Request r, ServerState.User user, String market) throws Exception {
        if (user == null) {
            r.fail(404, "No such user");
            return;
        }
        Map<String, Object> perf = (Map<String, Object>) performance(user, market).get("performance");
        StringBuilder body = new StringBuilder();
        body.append("<h1>").append(user.name.replace("&", "&amp;").replace("<", "&lt;")).append(": ")
                .append(market.replace("&", "&amp;").replace("<", "&lt;")).append(" performance</h1>\n");
        if (perf.isEmpty()) {
            body.append("<p>No account in this market.</p>\n");
        } else {
            String[] rows = {"trading_acc", "Account", "account_value", "Account value", "pl", "Profit",
                    "pl_per", "Profit %", "ranking", "Better than %", "mtd", "Month %", "qtd", "Quarter %", "ytd", "Year %"};
            body.append("<table>\n");
            for (int i = 0; i < rows.length; i += 2) {
                Object v = rows[i].equals("ranking") ? 100 - Integer.parseInt((String) perf.get("ranking")) : perf.get(rows[i]);
                body.append("<tr><th>").append(rows[i + 1]).append("</th><td>").append(v).append("</td></tr>\n");
            }
            body.append("</table>\n");
        }
        String page = "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>Performance</title></head><body>\n"
                + body + "</body></html>\n";
        r.bytes(200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
    }

    /** type 0..5 = 1 week, 1, 3, 6 months, 1 year, all: the samples since then, starting with the value at the start. */
    private Map<String, Object> chart(ServerState.User user, String market, String type) {
        ServerState.Account account = user.accounts.get(market);
        plPer(account);
        Calendar c = Calendar.getInstance();
        int t = type == null || type.isEmpty() ? 5 : Integer.parseInt(type);
        if (t == 0) {
            c.add(Calendar.DAY_OF_MONTH, -7);
        } else if (t <= 3) {
            c.add(Calendar.MONTH, -new int[] {0, 1, 3, 6}[t]);
        } else if (t == 4) {
            c.add(Calendar.YEAR, -1);
        } else {
            c.setTimeInMillis(0);
        }
        String from = day(c.getTimeInMillis());
        List<Object> points = new ArrayList<Object>();
        TreeMap<String, Double> samples = samples(account);
        synchronized (samples) {
            Entry<String, Double> before = samples.lowerEntry(from);
            if (before != null) {
                points.add(point(from, before.getValue()));
            }
            for (Entry<String, Double> e : samples.tailMap(from, true).entrySet()) {
                points.add(point(e.getKey(), e.getValue()));
            }
        }
        Map<String, Object> out = new LinkedHashMap<String, Object>();
        out.put("type", type);
        out.put("userid", user.id);
        out.put("trading_acc", account.id);
        out.put("data", points);
        return out;
    }

    private static Map<String, Object> point(String date, double plPer) {
        Map<String, Object> o = new LinkedHashMap<String, Object>();
        o.put("date", date);
        o.put("pl_per", fmt(plPer));
        return o;
    }

    // ---- helpers

    /** The profile's servingUrl: the key of an uploaded photo (SocialProfileManager sends the key), as its link here. */
    private String avatar(ServerState.User u) {
        String key = u.profile.get("servingUrl");
        for (String file : mFiles.keySet()) {
            if (key != null && file.endsWith("/" + key)) {
                return mBase + "/oss/" + file;
            }
        }
        return key;
    }

    private boolean isModerator(ServerState.User u) {
        return u.identifyAll != null && u.identifyAll.contains("08");
    }

    /** Strictly increasing milliseconds, so items made in one millisecond keep their order. */
    private long now() {
        mLastTime = Math.max(System.currentTimeMillis(), mLastTime + 1);
        return mLastTime;
    }

    private static String day(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(millis));
    }

    private static String fmt(double v) {
        return String.format(java.util.Locale.ROOT, "%.2f", v);
    }

    private static int offset(String label) {
        try {
            return label == null || label.isEmpty() ? 0 : Math.max(0, Integer.parseInt(label));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static int limit(String limit) {
        try {
            return limit == null || limit.isEmpty() ? 20 : Math.max(1, Integer.parseInt(limit));
        } catch (NumberFormatException e) {
            return 20;
        }
    }

    private static JsonObject json(WebServer.Request r) {
        JsonObject o = r.body.length == 0 ? null : new Gson().fromJson(new String(r.body, StandardCharsets.UTF_8), JsonObject.class);
        return o == null ? new JsonObject() : o;
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static List<String> strings(JsonObject o, String key) {
        List<String> out = new ArrayList<String>();
        JsonElement e = o.get(key);
        if (e != null && e.isJsonArray()) {
            for (JsonElement x : (JsonArray) e) {
                out.add(x.getAsString());
            }
        }
        return out;
    }
}
