/* Local stand-in for the app's servers (stubs/, see README): the IM server the NetEase IM stand-in connects to. */
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The IM server on 127.0.0.1 (port stubs.port.im, 17090). The NetEase IM stand-in
 * (com.netease.nimlib.stub.SocketTransport) speaks one JSON object per line:
 * <pre>
 *   -> {op:"login", rid, accid, token}            <- {op:"re", rid, code}   (200, or 302 for a wrong token)
 *   -> {op:"send", rid, msg}                      <- {op:"re", rid, code}   (the message is relayed)
 *   -> {op:"enter", rid, room, nick}              <- {op:"re", rid, code}   (404 no such room)
 *   -> {op:"exit", rid, room}                     <- {op:"re", rid, code}
 *   -> {op:"history", rid, session, stype, before, limit}   <- {op:"re", rid, code, msgs}
 *   -> {op:"teams", rid}                          <- {op:"re", rid, code, teams:[{id, name, created}]}
 *   <- {op:"msg", msgs}                           (pushed: messages for this account)
 * </pre>
 * A message: {uuid, session, stype (P2P, Team, ChatRoom), mtype (text, image, audio, custom), from,
 * time, content, attach (the attachment's JSON), file (base64 bytes of an image or voice file), push and
 * payload (the sender's push text and push payload, passed on as they came)}.
 * Sent, "session" is the addressee (account, group id or room id); delivered, it is the conversation
 * as the receiver sees it (the sender's account for P2P). The server sets from and time.
 * Notices of the other servers (ServerState.notice: "trade", "price", "contest") are delivered as
 * custom messages from im_trade / im_price / im_contest: AlertAndTrade (type 3) for trade and price,
 * UnifyNotification (type 9) for contest notices (an invitation {contest_id, contest_name, from} is
 * made a dialog's title, content and button) and for any notice whose data carries "content".
 */
public class ImServer implements Runnable, ServerState.NoticeSink {

    /** NIM result codes used here. */
    static final int OK = 200, BAD_TOKEN = 302, NO_PERMISSION = 403, NOT_FOUND = 404, BAD_PARAM = 414,
            BLOCKED = 7101, ROOM_MUTED = 13004;

    private final ServerState mState;
    private final ImData mIm;
    private ServerSocket mSocket;
    private final List<Conn> mConns = new CopyOnWriteArrayList<Conn>();
    /** Messages for users with no connection, delivered at their next login. */
    private final Map<String, List<JsonObject>> mPending = new ConcurrentHashMap<String, List<JsonObject>>();

    public ImServer(ServerState state) {
        mState = state;
        mIm = state.im;
    }

    public int start(int port) throws IOException {
        mSocket = new ServerSocket(port, 50, InetAddress.getByName(Bundle.HOST));
        Thread t = new Thread(this, "stub-IM-accept");
        t.setDaemon(true);
        t.start();
        mState.notices = this;
        return mSocket.getLocalPort();
    }

    public void stop() {
        if (mState.notices == this) {
            mState.notices = null;
        }
        try {
            if (mSocket != null) {
                mSocket.close();
            }
        } catch (IOException e) {
        }
        for (Conn c : mConns) {
            c.close();
        }
        mConns.clear();
    }

    @Override
    public void run() {
        while (mSocket != null && !mSocket.isClosed()) {
            try {
                Socket s = mSocket.accept();
                s.setTcpNoDelay(true);
                Conn c = new Conn(s);
                mConns.add(c);
                Thread t = new Thread(c, "stub-IM-" + s.getPort());
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                // closed by stop()
            }
        }
    }

    // ---- notices of the other servers ----

    @Override
    public void notice(String userId, String kind, Map<String, Object> data) {
        JsonObject attach = new JsonObject();
        boolean unify = "contest".equals(kind) || data.containsKey("content");
        if ("contest".equals(kind) && !data.containsKey("content")) {
            data = contestInvite(data);
        }
        attach.addProperty("type", unify ? 9 : 3);
        attach.add("data", new com.google.gson.Gson().toJsonTree(data));
        JsonObject m = new JsonObject();
        m.addProperty("uuid", UUID.randomUUID().toString().replace("-", ""));
        m.addProperty("session", userId.toLowerCase());
        m.addProperty("stype", "P2P");
        m.addProperty("mtype", "custom");
        m.addProperty("from", "im_" + kind);
        m.addProperty("time", System.currentTimeMillis());
        m.addProperty("attach", attach.toString());
        Main.log("IM", "notice " + kind + " for " + userId);
        relay(m);
    }

    /**
     * A contest invitation ({contest_id, contest_name, from}) as the UnifyNotification the app shows
     * in a dialog: title, content and one button opening the contest page.
     */
    private Map<String, Object> contestInvite(Map<String, Object> invite) {
        ServerState.User from = mState.user(String.valueOf(invite.get("from")));
        Map<String, Object> n = new java.util.LinkedHashMap<String, Object>();
        n.put("msg_id", UUID.randomUUID().toString().replace("-", ""));
        n.put("title", "Contest invitation");
        n.put("content", (from != null ? from.name : invite.get("from")) + " invites you to join " + invite.get("contest_name"));
        n.put("right", "View");
        n.put("right_deeplink", "forexmaster://fdt/contests?contest_id=" + invite.get("contest_id"));
        return n;
    }

    // ---- delivery ----

    /** The message as the viewer sees it: a P2P conversation is named by the other account. */
    private static JsonObject view(JsonObject m, String viewer) {
        if (!"P2P".equals(m.get("stype").getAsString())) {
            return m;
        }
        JsonObject v = m.deepCopy();
        String from = m.get("from").getAsString();
        v.addProperty("session", from.equals(viewer) ? m.get("session").getAsString() : from);
        return v;
    }

    private void deliver(String account, JsonObject m) {
        JsonArray msgs = new JsonArray();
        msgs.add(view(m, account));
        JsonObject push = new JsonObject();
        push.addProperty("op", "msg");
        push.add("msgs", msgs);
        boolean sent = false;
        for (Conn c : mConns) {
            if (account.equals(c.mAccount)) {
                sent |= c.send(push);
            }
        }
        if (!sent) {
            synchronized (mPending) {
                List<JsonObject> list = mPending.get(account);
                if (list == null) {
                    list = new ArrayList<JsonObject>();
                    mPending.put(account, list);
                }
                list.add(view(m, account));
            }
        }
    }

    /** Keeps the message (P2P or team) in history and delivers it to everyone but the sender. */
    private void relay(JsonObject m) {
        String stype = m.get("stype").getAsString();
        String from = m.get("from").getAsString();
        String to = m.get("session").getAsString();
        if ("P2P".equals(stype)) {
            mIm.keep(ImData.key(stype, from, to), m);
            deliver(to, m);
        } else {
            ImData.Group g = mIm.group(to);
            mIm.keep(ImData.key(stype, to, null), m);
            for (String member : new ArrayList<String>(g.members)) {
                if (!member.equals(from)) {
                    deliver(member, m);
                }
            }
        }
    }

    /** Checks a message sent by account and relays it; returns the result code. */
    int send(Conn conn, JsonObject m) {
        String account = conn.mAccount;
        String stype = str(m, "stype");
        String to = str(m, "session");
        String mtype = str(m, "mtype");
        if (to.isEmpty() || mtype.isEmpty() || str(m, "uuid").isEmpty()
                || ("text".equals(mtype) && str(m, "content").trim().isEmpty())) {
            return BAD_PARAM;
        }
        m.addProperty("from", account);
        m.addProperty("time", System.currentTimeMillis());
        if ("P2P".equals(stype)) {
            if (mState.user(to) == null && !mIm.accounts.containsKey(to.toLowerCase()) && !to.startsWith("im_")) {
                return NOT_FOUND;
            }
            m.addProperty("session", to.toLowerCase());
            if (ImData.of(mIm.blocked, to.toLowerCase()).contains(account)) {
                return BLOCKED;
            }
            relay(m);
            return OK;
        } else if ("Team".equals(stype)) {
            ImData.Group g = mIm.group(to);
            if (g == null) {
                return NOT_FOUND;
            }
            if (!g.members.contains(account)) {
                return NO_PERMISSION;
            }
            relay(m);
            return OK;
        } else if ("ChatRoom".equals(stype)) {
            ImData.Room room = mIm.rooms.get(to);
            if (room == null) {
                return NOT_FOUND;
            }
            if (!conn.mRooms.contains(to)) {
                return NO_PERMISSION;
            }
            if (room.isMuted(account)) {
                return ROOM_MUTED;
            }
            mIm.keep(ImData.key(stype, to, null), m);
            JsonObject push = new JsonObject();
            push.addProperty("op", "msg");
            JsonArray msgs = new JsonArray();
            msgs.add(m);
            push.add("msgs", msgs);
            for (Conn c : mConns) {
                if (c != conn && c.mRooms.contains(to)) {
                    c.send(push);
                }
            }
            return OK;
        }
        return BAD_PARAM;
    }

    private static String str(JsonObject o, String name) {
        JsonElement e = o.get(name);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    /** One client connection (one logged-in account). */
    class Conn implements Runnable {
        private final Socket mSock;
        private OutputStream mOut;
        volatile String mAccount;
        final Set<String> mRooms = ConcurrentHashMap.newKeySet();

        Conn(Socket s) {
            mSock = s;
        }

        synchronized boolean send(JsonObject o) {
            try {
                mOut.write((o.toString() + "\n").getBytes(StandardCharsets.UTF_8));
                mOut.flush();
                return true;
            } catch (Exception e) {
                return false;
            }
        }

        void close() {
            try {
                mSock.close();
            } catch (IOException e) {
            }
        }

        @Override
        public void run() {
            try {
                mOut = mSock.getOutputStream();
                BufferedReader in = new BufferedReader(new InputStreamReader(mSock.getInputStream(), StandardCharsets.UTF_8));
                String line;
                while ((line = in.readLine()) != null) {
                    JsonObject req = new JsonParser().parse(line).getAsJsonObject();
                    JsonObject re = new JsonObject();
                    re.addProperty("op", "re");
                    re.add("rid", req.get("rid"));
                    re.addProperty("code", handle(req, re));
                    send(re);
                    if ("login".equals(str(req, "op")) && mAccount != null) {
                        flushPending();
                    }
                }
            } catch (Exception e) {
                // connection closed
            } finally {
                mConns.remove(this);
                close();
            }
        }

        private void flushPending() {
            List<JsonObject> list;
            synchronized (mPending) {
                list = mPending.remove(mAccount);
            }
            if (list != null) {
                JsonArray msgs = new JsonArray();
                for (JsonObject m : list) {
                    msgs.add(m);
                }
                JsonObject push = new JsonObject();
                push.addProperty("op", "msg");
                push.add("msgs", msgs);
                send(push);
            }
        }

        private int handle(JsonObject req, JsonObject re) {
            String op = str(req, "op");
            Main.log("IM", op + " " + (mAccount == null ? "" : mAccount));
            if ("login".equals(op)) {
                String accid = str(req, "accid").toLowerCase();
                String token = mIm.tokens.get(accid);
                if (token == null || !token.equals(str(req, "token"))) {
                    return BAD_TOKEN;
                }
                mAccount = accid;
                return OK;
            }
            if (mAccount == null) {
                return BAD_TOKEN;
            }
            if ("send".equals(op)) {
                return ImServer.this.send(this, req.getAsJsonObject("msg"));
            } else if ("enter".equals(op)) {
                ImData.Room room = mIm.rooms.get(str(req, "room"));
                if (room == null) {
                    return NOT_FOUND;
                }
                synchronized (room) {
                    room.members.add(mAccount);
                }
                mRooms.add(room.id);
                return OK;
            } else if ("exit".equals(op)) {
                mRooms.remove(str(req, "room"));
                return OK;
            } else if ("history".equals(op)) {
                String stype = str(req, "stype");
                String session = str(req, "session");
                if ("Team".equals(stype)) {
                    ImData.Group g = mIm.group(session);
                    if (g == null || !g.members.contains(mAccount)) {
                        return NO_PERMISSION;
                    }
                }
                JsonArray msgs = new JsonArray();
                for (JsonObject m : mIm.history(ImData.key(stype, session, mAccount),
                        req.get("before").getAsLong(), req.get("limit").getAsInt())) {
                    msgs.add(view(m, mAccount));
                }
                re.add("msgs", msgs);
                return OK;
            } else if ("teams".equals(op)) {
                JsonArray teams = new JsonArray();
                for (ImData.Group g : mIm.groupsOf(mAccount)) {
                    JsonObject t = new JsonObject();
                    t.addProperty("id", g.gid);
                    t.addProperty("name", g.title);
                    t.addProperty("created", g.created);
                    teams.add(t);
                }
                re.add("teams", teams);
                return OK;
            }
            return BAD_PARAM;
        }
    }
}
