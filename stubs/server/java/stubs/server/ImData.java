/* Local stand-in for the app's servers (stubs/, see README): the IM area's state, shared by the IM server and the web server's IM paths. */
package stubs.server;

import com.google.gson.JsonObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * IM state: the accid/token pairs the web server issues (accid = user id) and the IM-only accounts
 * (im_accounts.tsv), groups (teams), chat
 * rooms (seeded from chatrooms.tsv), per-user block/mute lists and reports, the message history of
 * every conversation and the messages waiting for users who are not connected.
 */
public class ImData {

    public static class Group {
        public final String gid;
        public String title;
        public String pic = "";
        public String master;
        public final Set<String> admins = new LinkedHashSet<String>();
        public final Set<String> members = new LinkedHashSet<String>();
        public final long created = System.currentTimeMillis();

        Group(String gid, String master) {
            this.gid = gid;
            this.master = master;
        }
    }

    public static class Room {
        public final String id;
        public final String category;
        public final String title;
        public final String creater;
        public String notice = "";
        /** Users who entered the room (members list), in entry order. */
        public final Set<String> members = new LinkedHashSet<String>();
        public final Set<String> admins = new LinkedHashSet<String>();
        /** Muted user -> muted until (ms; Long.MAX_VALUE = for ever) and the reason. */
        public final Map<String, Long> mutedUntil = new ConcurrentHashMap<String, Long>();
        public final Map<String, String> muteReason = new ConcurrentHashMap<String, String>();

        Room(String id, String category, String title, String creater) {
            this.id = id;
            this.category = category;
            this.title = title;
            this.creater = creater;
            admins.add(creater);
        }

        public boolean isMuted(String user) {
            Long until = mutedUntil.get(user);
            return until != null && until > System.currentTimeMillis();
        }
    }

    /** IM-only accounts (im_accounts.tsv, e.g. the customer service desk): accid -> display name. */
    public final Map<String, String> accounts = new ConcurrentHashMap<String, String>();
    /** accid -> IM token. */
    public final Map<String, String> tokens = new ConcurrentHashMap<String, String>();
    public final Map<String, Group> groups = new LinkedHashMap<String, Group>();
    public final Map<String, Room> rooms = new LinkedHashMap<String, Room>();
    /** user -> the users (or groups) that user blocked / muted. */
    public final Map<String, Set<String>> blocked = new ConcurrentHashMap<String, Set<String>>();
    public final Map<String, Set<String>> muted = new ConcurrentHashMap<String, Set<String>>();
    /** Reports: reporter, reported id, type, comment. */
    public final List<String[]> reports = new ArrayList<String[]>();
    /** QR short url -> original content and expiry (ms). */
    public final Map<String, Object[]> shortUrls = new ConcurrentHashMap<String, Object[]>();
    /** Conversation key -> messages (wire form), oldest first. */
    private final Map<String, List<JsonObject>> mHistory = new LinkedHashMap<String, List<JsonObject>>();
    private int mNextGid = 20001;

    public ImData(File dataDir) throws IOException {
        File a = new File(dataDir, "im_accounts.tsv");
        for (String line : a.exists() ? Files.readAllLines(a.toPath(), StandardCharsets.UTF_8) : new ArrayList<String>()) {
            String[] c = line.split("\t");
            if (!line.startsWith("#") && c.length >= 3) {
                accounts.put(c[0].toLowerCase(), c[1]);
                tokens.put(c[0].toLowerCase(), c[2]);
            }
        }
        File f = new File(dataDir, "chatrooms.tsv");
        if (!f.exists()) {
            return;
        }
        for (String line : Files.readAllLines(f.toPath(), StandardCharsets.UTF_8)) {
            String[] c = line.split("\t");
            if (line.startsWith("#") || c.length < 4) {
                continue;
            }
            Room room = new Room(c[0], c[1], c[2], c[3].toLowerCase());
            if (c.length > 4) {
                room.notice = c[4];
            }
            rooms.put(room.id, room);
        }
    }

    public synchronized Group newGroup(String master) {
        Group g = new Group(String.valueOf(mNextGid++), master);
        g.members.add(master);
        groups.put(g.gid, g);
        return g;
    }

    public synchronized Group group(String gid) {
        return gid == null ? null : groups.get(gid);
    }

    public synchronized List<Group> groupsOf(String user) {
        List<Group> list = new ArrayList<Group>();
        for (Group g : groups.values()) {
            if (g.members.contains(user)) {
                list.add(g);
            }
        }
        return list;
    }

    public static Set<String> of(Map<String, Set<String>> lists, String user) {
        Set<String> set = lists.get(user);
        if (set == null) {
            set = ConcurrentHashMap.newKeySet();
            lists.put(user, set);
        }
        return set;
    }

    /** The history key of a conversation: p2p by the two accounts, team by gid, room by id. */
    public static String key(String type, String a, String b) {
        if ("P2P".equals(type)) {
            return a.compareTo(b) < 0 ? "P2P/" + a + "/" + b : "P2P/" + b + "/" + a;
        }
        return type + "/" + a;
    }

    public synchronized void keep(String key, JsonObject msg) {
        List<JsonObject> list = mHistory.get(key);
        if (list == null) {
            list = new ArrayList<JsonObject>();
            mHistory.put(key, list);
        }
        list.add(msg);
    }

    /** Up to limit messages of the conversation older than before (0 = now), newest first. */
    public synchronized List<JsonObject> history(String key, long before, int limit) {
        List<JsonObject> out = new ArrayList<JsonObject>();
        List<JsonObject> list = mHistory.get(key);
        if (list == null) {
            return out;
        }
        for (int i = list.size() - 1; i >= 0 && out.size() < limit; i--) {
            JsonObject m = list.get(i);
            if (before <= 0 || m.get("time").getAsLong() < before) {
                out.add(m);
            }
        }
        return out;
    }

    /** The last message of a conversation, or null. */
    public synchronized JsonObject last(String key) {
        List<JsonObject> list = mHistory.get(key);
        return list == null || list.isEmpty() ? null : list.get(list.size() - 1);
    }

    /** Removes a message (by uuid) from a conversation; true when it was there. */
    public synchronized boolean remove(String key, String uuid) {
        List<JsonObject> list = mHistory.get(key);
        if (list == null) {
            return false;
        }
        for (int i = 0; i < list.size(); i++) {
            if (uuid.equals(list.get(i).get("uuid").getAsString())) {
                list.remove(i);
                return true;
            }
        }
        return false;
    }
}
