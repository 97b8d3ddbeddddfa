/* Local stand-in for the app's servers (stubs/, see README): the web server's IM paths (IM login, users, groups, chat rooms). */
package stubs.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * The web server's IM paths (IM login, users, groups, chat rooms), over ImData: the IM login
 * (/im/getAccidAndToken: accid = user id, a token the IM server checks), user info and lists,
 * groups (the caller must be a member; master and admins manage), QR short urls, chat rooms and
 * their members and mutes, and the block / mute / report list of each user (manipulateUser).
 */
public class WebIm implements WebServer.Handler {

    private static final int PAGE = 20;
    private static final Set<String> NAMES = new java.util.HashSet<String>(java.util.Arrays.asList("getAccidAndToken",
            "getUserInfo", "getUserList", "manipulateUser", "reportInfo", "generateQRUrl", "switchQRUrl", "myGroups",
            "createGroup", "getGroupInfo", "joinGroup", "addUserToGroup", "updateGroup", "changeAdmin", "kickGroupUser",
            "exitGroup", "groupUserList", "chatroomList", "enterChatroom", "getChatRoomMembers", "chatroomMemberMute"));

    private final ServerState mState;
    private final ImData mIm;

    public WebIm(ServerState state) {
        mState = state;
        mIm = state.im;
    }

    @Override
    public boolean handle(WebServer.Request r) throws Exception {
        String name = r.path.substring(r.path.lastIndexOf('/') + 1);
        if (!(r.path.startsWith("/im/") && NAMES.contains(name)) && !r.path.equals("/jsocial/chatroom/msgDel")) {
            return false;
        }
        ServerState.User me = r.caller();
        if (me == null) {
            return true;
        }
        if ("getAccidAndToken".equals(name)) {
            String token = mIm.tokens.get(me.id);
            if (token == null) {
                StringBuilder sb = new StringBuilder();
                for (byte b : mState.randomBytes(16)) {
                    sb.append(String.format("%02x", b));
                }
                token = sb.toString();
                mIm.tokens.put(me.id, token);
            }
            Map<String, Object> data = new LinkedHashMap<String, Object>();
            data.put("accid", me.id);
            data.put("nim_token", token);
            r.ok(data);
        } else if ("getUserInfo".equals(name)) {
            List<String> ids = r.params.containsKey("userids") ? list(r.params.get("userids")) : list(r.params.get("userid"));
            List<Object> users = new ArrayList<Object>();
            for (String id : ids) {
                Map<String, Object> u = userInfo(me, id);
                if (u != null) {
                    users.add(u);
                }
            }
            r.ok(one("users", users));
        } else if ("getUserList".equals(name)) {
            userList(r, me);
        } else if ("manipulateUser".equals(name)) {
            manipulate(r, me);
        } else if ("reportInfo".equals(name)) {
            synchronized (mIm.reports) {
                mIm.reports.add(new String[]{me.id, r.params.get("info"), r.params.get("type"), ""});
            }
            r.ok(new LinkedHashMap<String, Object>());
        } else if ("generateQRUrl".equals(name) || "switchQRUrl".equals(name)) {
            qr(r, name);
        } else if (name.startsWith("chatroom") || name.equals("enterChatroom") || name.equals("getChatRoomMembers")
                || name.equals("msgDel")) {
            room(r, me, name);
        } else {
            group(r, me, name);
        }
        return true;
    }

    // ---- users ----

    private static Map<String, Object> one(String key, Object value) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put(key, value);
        return m;
    }

    /** A JSON array text (["a","b"]) or a comma list. */
    private static List<String> list(String text) {
        List<String> out = new ArrayList<String>();
        if (text == null || text.trim().isEmpty()) {
            return out;
        }
        if (text.trim().startsWith("[")) {
            for (JsonElement e : new JsonParser().parse(text).getAsJsonArray()) {
                out.add(e.getAsString());
            }
        } else {
            for (String s : text.split(",")) {
                if (!s.trim().isEmpty()) {
                    out.add(s.trim());
                }
            }
        }
        return out;
    }

    /** A user as IMUser's fields (read with Gson), seen by me; null for an unknown id. */
    private Map<String, Object> userInfo(ServerState.User me, String id) {
        ServerState.User u = mState.user(id);
        String account = id == null ? null : mIm.accounts.get(id.toLowerCase(Locale.ROOT));
        if (u == null && account == null && (id == null || !id.startsWith("im_"))) {
            return null;
        }
        String uid = u != null ? u.id : id.toLowerCase(Locale.ROOT);
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("userid", uid);
        m.put("username", u != null ? u.name : account != null ? account : uid);
        m.put("servingUrl", "");
        m.put("identify", "");
        m.put("isMute", ImData.of(mIm.muted, me.id).contains(uid) ? "1" : "0");
        m.put("isBlocked", ImData.of(mIm.blocked, me.id).contains(uid) ? "1" : "0");
        m.put("isfollowing", me.following.contains(uid) ? "1" : "0");
        m.put("isFollowed", u != null && u.following.contains(me.id) ? "1" : "0");
        m.put("isNeedPush", "1");
        return m;
    }

    /** A member as IMUser(JSONObject, identity) reads it. */
    private Map<String, Object> member(String id) {
        ServerState.User u = mState.user(id);
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("id", id);
        m.put("name", u != null ? u.name : id);
        m.put("serving_url", "");
        m.put("identify", "");
        m.put("isNeedPush", "1");
        return m;
    }

    /** type following (whom I follow), follow (my followers), friend (both); page from 1, 20 a page. */
    private void userList(WebServer.Request r, ServerState.User me) throws Exception {
        String type = r.params.get("type");
        List<String> ids = new ArrayList<String>();
        for (ServerState.User u : mState.users()) {
            boolean iFollow = me.following.contains(u.id);
            boolean followsMe = u.following.contains(me.id);
            if (!u.id.equals(me.id) && ("following".equals(type) ? iFollow : "follow".equals(type) ? followsMe
                    : iFollow && followsMe)) {
                ids.add(u.id);
            }
        }
        java.util.Collections.sort(ids);
        int page = r.params.containsKey("page") ? Integer.parseInt(r.params.get("page")) : 1;
        List<Object> users = new ArrayList<Object>();
        for (int i = (page - 1) * PAGE; page > 0 && i < ids.size() && i < page * PAGE; i++) {
            users.add(userInfo(me, ids.get(i)));
        }
        Map<String, Object> data = one("users", users);
        data.put("next", page > 0 && page * PAGE < ids.size() ? String.valueOf(page + 1) : "-1");
        r.ok(data);
    }

    /** operation block/unblock, mute/unmute (notifications), abuse (a report) on userid. */
    private void manipulate(WebServer.Request r, ServerState.User me) throws Exception {
        String target = r.params.get("userid");
        String op = r.params.get("operation");
        boolean isGroup = "1".equals(r.params.get("type"));
        if (target == null || (isGroup ? mIm.group(target) == null : mState.user(target) == null
                && !mIm.accounts.containsKey(target.toLowerCase(Locale.ROOT)) && !target.startsWith("im_"))) {
            r.fail(404, "No such user");
            return;
        }
        target = isGroup ? target : target.toLowerCase(Locale.ROOT);
        if ("block".equals(op) || "unblock".equals(op)) {
            set(ImData.of(mIm.blocked, me.id), target, "block".equals(op));
        } else if ("mute".equals(op) || "unmute".equals(op)) {
            set(ImData.of(mIm.muted, me.id), target, "mute".equals(op));
        } else if ("abuse".equals(op)) {
            synchronized (mIm.reports) {
                mIm.reports.add(new String[]{me.id, target, r.params.get("type"), r.params.get("comment")});
            }
        } else {
            r.fail(400, "Unknown operation");
            return;
        }
        r.ok(new LinkedHashMap<String, Object>());
    }

    private static void set(Set<String> set, String id, boolean in) {
        if (in) {
            set.add(id);
        } else {
            set.remove(id);
        }
    }

    /** QR short urls: the content is kept for 7 days under a short url on this server. */
    private void qr(WebServer.Request r, String name) throws Exception {
        if ("generateQRUrl".equals(name)) {
            String content = r.params.get("orgContent");
            if (content == null || content.isEmpty()) {
                r.fail(400, "orgContent missing");
                return;
            }
            StringBuilder sb = new StringBuilder();
            for (byte b : mState.randomBytes(6)) {
                sb.append(String.format("%02x", b));
            }
            String surl = "http://" + Bundle.HOST + ":" + r.ex.getLocalAddress().getPort() + "/im/q/" + sb;
            long failure = System.currentTimeMillis() + 7L * 24 * 3600 * 1000;
            mIm.shortUrls.put(surl, new Object[]{content, failure});
            Map<String, Object> data = one("surl", surl);
            data.put("failureTime", failure);
            r.ok(data);
        } else {
            Object[] entry = mIm.shortUrls.get(r.params.get("surl"));
            if (entry == null || (Long) entry[1] < System.currentTimeMillis()) {
                r.fail(404, "QR code expired");
                return;
            }
            Map<String, Object> data = one("orgContent", entry[0]);
            data.put("failureTime", entry[1]);
            r.ok(data);
        }
    }

    // ---- groups ----

    private Map<String, Object> groupJson(ImData.Group g, ServerState.User me) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("gid", g.gid);
        m.put("title", g.title);
        m.put("membercount", g.members.size());
        m.put("master", g.master);
        m.put("groupPic", g.pic);
        m.put("isMute", ImData.of(mIm.muted, me.id).contains(g.gid) ? "1" : "0");
        m.put("identify", "");
        m.put("isNeedPush", "1");
        return m;
    }

    private String titleOf(List<String> ids) {
        StringBuilder sb = new StringBuilder();
        for (String id : ids) {
            ServerState.User u = mState.user(id);
            sb.append(sb.length() > 0 ? ", " : "").append(u != null ? u.name : id);
            if (sb.length() > 30) {
                break;
            }
        }
        return sb.toString();
    }

    private boolean group(WebServer.Request r, ServerState.User me, String name) throws Exception {
        if ("myGroups".equals(name)) {
            List<Object> groups = new ArrayList<Object>();
            String gid = r.params.get("gid");
            synchronized (mIm) {
                for (ImData.Group g : mIm.groupsOf(me.id)) {
                    if (gid == null || gid.equals(g.gid)) {
                        groups.add(groupJson(g, me));
                    }
                }
            }
            r.ok(one("groups", groups));
            return true;
        }
        if ("createGroup".equals(name)) {
            List<String> ids = new ArrayList<String>();
            ids.add(me.id);
            for (String id : list(r.params.get("uids"))) {
                ServerState.User u = mState.user(id);
                if (u != null && !ids.contains(u.id)) {
                    ids.add(u.id);
                }
            }
            if (ids.size() < 2) {
                r.fail(400, "No members");
                return true;
            }
            synchronized (mIm) {
                ImData.Group g = mIm.newGroup(me.id);
                g.members.addAll(ids);
                g.title = titleOf(ids);
                r.ok(one("group", groupJson(g, me)));
            }
            return true;
        }
        if (!"getGroupInfo".equals(name) && !"joinGroup".equals(name) && !"addUserToGroup".equals(name)
                && !"updateGroup".equals(name) && !"changeAdmin".equals(name) && !"kickGroupUser".equals(name)
                && !"exitGroup".equals(name) && !"groupUserList".equals(name)) {
            return false;
        }
        synchronized (mIm) {
            ImData.Group g = mIm.group(r.params.get("gid"));
            if (g == null) {
                r.fail(201, "The group does not exist");
                return true;
            }
            boolean member = g.members.contains(me.id);
            boolean manager = g.master.equals(me.id) || g.admins.contains(me.id);
            if ("getGroupInfo".equals(name) || "joinGroup".equals(name)) {
                if ("joinGroup".equals(name)) {
                    String invite = r.params.get("invite");
                    if (!member && (invite == null || !g.members.contains(invite.toLowerCase(Locale.ROOT)))) {
                        r.fail(403, "The invitation is no longer valid");
                        return true;
                    }
                    g.members.add(me.id);
                }
                Map<String, Object> data = one("gid", g.gid);
                data.put("title", g.title);
                data.put("membercount", g.members.size());
                data.put("group_pic", g.pic);
                data.put("joined", g.members.contains(me.id));
                r.ok(data);
                return true;
            }
            if (!member) {
                r.fail(403, "Not a member of the group");
                return true;
            }
            if ("groupUserList".equals(name)) {
                List<Object> master = new ArrayList<Object>();
                List<Object> admins = new ArrayList<Object>();
                List<Object> users = new ArrayList<Object>();
                for (String id : g.members) {
                    (id.equals(g.master) ? master : g.admins.contains(id) ? admins : users).add(member(id));
                }
                Map<String, Object> data = one("master", master);
                data.put("admin", admins);
                data.put("users", users);
                r.ok(data);
            } else if ("addUserToGroup".equals(name)) {
                for (String id : list(r.params.get("userids"))) {
                    if (mState.user(id) != null) {
                        g.members.add(mState.user(id).id);
                    }
                }
                r.ok(one("group", groupJson(g, me)));
            } else if ("exitGroup".equals(name)) {
                // the master's exit dismisses the group: every member is removed with it
                if (g.master.equals(me.id)) {
                    g.members.clear();
                }
                g.members.remove(me.id);
                g.admins.remove(me.id);
                if (g.members.isEmpty()) {
                    mIm.groups.remove(g.gid);
                }
                r.ok(new LinkedHashMap<String, Object>());
            } else if (!manager) {
                r.fail(403, "Only the group's master and admins may do this");
            } else if ("updateGroup".equals(name)) {
                if (r.params.containsKey("title")) {
                    g.title = r.params.get("title");
                }
                if (r.params.containsKey("group_pic")) {
                    g.pic = r.params.get("group_pic");
                }
                r.ok(one("group", groupJson(g, me)));
            } else if ("kickGroupUser".equals(name)) {
                String target = r.params.get("userid") == null ? "" : r.params.get("userid").toLowerCase(Locale.ROOT);
                if (target.equals(g.master) || !g.members.contains(target)) {
                    r.fail(403, "This member cannot be removed");
                    return true;
                }
                g.members.remove(target);
                g.admins.remove(target);
                r.ok(new LinkedHashMap<String, Object>());
            } else if (!g.master.equals(me.id)) {
                r.fail(403, "Only the group's master may change admins");
            } else {
                for (String id : list(r.params.get("uids"))) {
                    if (g.members.contains(id.toLowerCase(Locale.ROOT))) {
                        set(g.admins, id.toLowerCase(Locale.ROOT), "add".equals(r.params.get("type")));
                    }
                }
                r.ok(new LinkedHashMap<String, Object>());
            }
        }
        return true;
    }

    // ---- chat rooms ----

    private void room(WebServer.Request r, ServerState.User me, String name) throws Exception {
        if ("chatroomList".equals(name)) {
            Map<String, List<Object>> byCategory = new LinkedHashMap<String, List<Object>>();
            for (ImData.Room room : mIm.rooms.values()) {
                List<Object> rooms = byCategory.get(room.category);
                if (rooms == null) {
                    rooms = new ArrayList<Object>();
                    byCategory.put(room.category, rooms);
                }
                rooms.add(roomJson(room));
            }
            List<Object> groups = new ArrayList<Object>();
            for (Map.Entry<String, List<Object>> e : byCategory.entrySet()) {
                Map<String, Object> c = one("name", e.getKey());
                c.put("rooms", e.getValue());
                groups.add(c);
            }
            r.ok(one("chatRooms", groups));
            return;
        }
        if ("msgDel".equals(name)) {
            JsonObject body = new JsonParser().parse(new String(r.body, "UTF-8")).getAsJsonObject();
            ImData.Room room = mIm.rooms.get(body.has("roomId") ? body.get("roomId").getAsString() : "");
            if (room == null || !room.admins.contains(me.id)) {
                r.fail(403, "Only the room's admins may delete messages");
            } else if (!body.has("msgId") || !mIm.remove(ImData.key("ChatRoom", room.id, null), body.get("msgId").getAsString())) {
                r.fail(404, "No such message");
            } else {
                r.ok(new LinkedHashMap<String, Object>());
            }
            return;
        }
        ImData.Room room = mIm.rooms.get(r.params.get("roomId"));
        if (room == null) {
            r.fail(404, "The chat room does not exist");
            return;
        }
        if ("enterChatroom".equals(name)) {
            // the caller enters the room: counted among its members at once
            synchronized (room) {
                room.members.add(me.id);
            }
            Map<String, Object> status = roomJson(room);
            status.put("role", room.creater.equals(me.id) ? "creator" : room.admins.contains(me.id) ? "admin" : "normal");
            status.put("notice", room.notice);
            status.put("notTalk", room.isMuted(me.id) ? 1 : 0);
            status.put("isDel", 0);
            status.put("reason", room.isMuted(me.id) ? room.muteReason.get(me.id) : "");
            status.put("roomType", room.category);
            r.ok(one("chatRoom", status));
        } else if ("getChatRoomMembers".equals(name)) {
            String nick = r.params.get("nick") == null ? "" : r.params.get("nick").toLowerCase(Locale.ROOT);
            List<String> admins = new ArrayList<String>();
            List<String> users = new ArrayList<String>();
            synchronized (room) {
                for (String id : room.admins) {
                    admins.add(id);
                }
                for (String id : room.members) {
                    if (!room.admins.contains(id)) {
                        users.add(id);
                    }
                }
            }
            List<String> all = new ArrayList<String>(admins);
            all.addAll(users);
            List<String> matched = new ArrayList<String>();
            for (String id : all) {
                if (nick.isEmpty() || id.contains(nick) || String.valueOf(member(id).get("name")).toLowerCase(Locale.ROOT).contains(nick)) {
                    matched.add(id);
                }
            }
            int page = Integer.parseInt(r.params.get("page"));
            int size = Integer.parseInt(r.params.get("pageSize"));
            List<Object> pageAdmins = new ArrayList<Object>();
            List<Object> pageUsers = new ArrayList<Object>();
            for (int i = (page - 1) * size; i >= 0 && i < matched.size() && i < page * size; i++) {
                (admins.contains(matched.get(i)) ? pageAdmins : pageUsers).add(member(matched.get(i)));
            }
            Map<String, Object> data = one("admin", pageAdmins);
            data.put("users", pageUsers);
            Map<String, Object> out = new LinkedHashMap<String, Object>();
            out.put("meta", WebServer.meta(200, ""));
            out.put("data", data);
            out.put("count", matched.size());
            r.reply(200, out);
        } else if ("chatroomMemberMute".equals(name)) {
            if (!room.admins.contains(me.id)) {
                r.fail(403, "Only the room's admins may mute members");
                return;
            }
            String target = r.params.get("userId") == null ? "" : r.params.get("userId").toLowerCase(Locale.ROOT);
            if (room.admins.contains(target) || mState.user(target) == null) {
                r.fail(403, "This member cannot be muted");
                return;
            }
            int days = Integer.parseInt(r.params.get("silentDay"));
            if ("ever".equals(r.params.get("muteType"))) {
                room.mutedUntil.put(target, Long.MAX_VALUE);
            } else if (days > 0) {
                room.mutedUntil.put(target, System.currentTimeMillis() + days * 24L * 3600 * 1000);
            } else {
                room.mutedUntil.remove(target);
            }
            room.muteReason.put(target, r.params.get("silentReason") == null ? "" : r.params.get("silentReason"));
            r.ok(new LinkedHashMap<String, Object>());
        } else {
            r.fail(404, "No such endpoint: " + r.path);
        }
    }

    /** A room as SocialChatRoom reads it, with its last message. */
    private Map<String, Object> roomJson(ImData.Room room) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("roomId", room.id);
        m.put("number", room.members.size());
        m.put("title", room.title);
        m.put("creater", room.creater);
        m.put("fdtId", room.creater);
        m.put("avator", "");
        JsonObject last = mIm.last(ImData.key("ChatRoom", room.id, null));
        if (last != null) {
            String from = last.get("from").getAsString();
            m.put("lastMsg", last.has("content") && !last.get("content").isJsonNull() ? last.get("content").getAsString() : "");
            m.put("lastMsgUser", from);
            m.put("lastMsgUserName", member(from).get("name"));
            m.put("lastMsgTime", last.get("time").getAsLong());
        }
        return m;
    }
}
