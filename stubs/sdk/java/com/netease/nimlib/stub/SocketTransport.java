/*
 * Matches replies to requests by a rising rid: call registers a SynchronousQueue under it, writes
 * one line under the lock and waits up to ten seconds for the reader thread to hand over the frame
 * with op re. Frames with op msg become messages for the listener. Each login opens a fresh socket
 * and reader, closing the earlier one. A missing or failed reply counts as code 415, false or an
 * empty list.
 */
package com.netease.nimlib.stub;

/*
 * Stand-in for the NetEase IM (NIM) Android SDK 3.2: the stand-in's own internals (no SDK class).
 */
import com.netease.nimlib.sdk.StatusCode;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.msg.attachment.AudioAttachment;
import com.netease.nimlib.sdk.msg.attachment.FileAttachment;
import com.netease.nimlib.sdk.msg.attachment.ImageAttachment;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachmentParser;
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The default transport: as the real SDK reaches NetEase's servers by itself, this one connects to
 * the IM server at the address of the system property nim.server (host:port, default
 * 127.0.0.1:17090) and speaks its protocol, one JSON object a line (stubs.server.ImServer): login
 * with the accid/token, send, enter/exit a chat room, history, teams; pushed messages go to the
 * listener. Image and voice files travel with their message (base64) and are written under
 * the SDK's storage folder on arrival.
 */
public class SocketTransport implements NimTransport {
    private static final long TIMEOUT_MS = 10000;

    private Listener listener;
    private Socket socket;
    private OutputStream out;
    private String account;
    private final AtomicInteger nextRid = new AtomicInteger(1);
    private final Map<Integer, SynchronousQueue<JSONObject>> pending = new ConcurrentHashMap<Integer, SynchronousQueue<JSONObject>>();

    @Override
    public void setListener(Listener listener) {
        this.listener = listener;
    }

    private static InetSocketAddress address() {
        String a = System.getProperty("nim.server", "127.0.0.1:17090");
        int colon = a.lastIndexOf(':');
        return new InetSocketAddress(a.substring(0, colon), Integer.parseInt(a.substring(colon + 1)));
    }

    private synchronized void connect() throws Exception {
        close();
        final Socket s = new Socket();
        s.connect(address(), (int) TIMEOUT_MS);
        s.setTcpNoDelay(true);
        socket = s;
        out = s.getOutputStream();
        Thread reader = new Thread(new Runnable() {
            @Override
            public void run() {
                read(s);
            }
        }, "nim-transport");
        reader.setDaemon(true);
        reader.start();
    }

    private synchronized void close() {
        if (socket != null) {
            try {
                socket.close();
            } catch (Exception e) {
            }
            socket = null;
        }
    }

    private void read(Socket s) {
        try {
            BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
            String line;
            while ((line = in.readLine()) != null) {
                JSONObject frame = new JSONObject(line);
                if ("re".equals(frame.optString("op"))) {
                    SynchronousQueue<JSONObject> q = pending.get(frame.optInt("rid"));
                    if (q != null) q.offer(frame, TIMEOUT_MS, TimeUnit.MILLISECONDS);
                } else if ("msg".equals(frame.optString("op")) && listener != null) {
                    JSONArray msgs = frame.getJSONArray("msgs");
                    List<IMMessage> list = new ArrayList<IMMessage>();
                    for (int i = 0; i < msgs.length(); i++) list.add(fromWire(msgs.getJSONObject(i)));
                    listener.onReceive(list);
                }
            }
        } catch (Exception e) {
            // closed
        }
        boolean current;
        synchronized (this) {
            // Only the reader of the socket still in use reports NET_BROKEN; a reader whose socket
            // was closed by logout or replaced by connect ends silently.
            current = socket == s;
        }
        if (current && listener != null) listener.onStatus(StatusCode.NET_BROKEN);
    }

    /** Sends a request and waits for its reply; null when there is no connection or no reply. */
    private JSONObject call(JSONObject req) {
        int rid = nextRid.getAndIncrement();
        SynchronousQueue<JSONObject> q = new SynchronousQueue<JSONObject>();
        pending.put(rid, q);
        try {
            req.put("rid", rid);
            synchronized (this) {
                if (out == null || socket == null) return null;
                out.write((req.toString() + "\n").getBytes(StandardCharsets.UTF_8));
                out.flush();
            }
            // A reply that comes after this wait finds its rid already removed, so the reader
            // drops it.
            return q.poll(TIMEOUT_MS, TimeUnit.MILLISECONDS);
        } catch (Exception e) {
            return null;
        } finally {
            pending.remove(rid);
        }
    }

    private int code(JSONObject reply) {
        return reply == null ? 415 : reply.optInt("code", 415);
    }

    @Override
    public int login(LoginInfo info) {
        try {
            connect();
        } catch (Exception e) {
            return 415;
        }
        try {
            JSONObject req = new JSONObject();
            req.put("op", "login");
            req.put("accid", info.getAccount());
            req.put("token", info.getToken());
            int code = code(call(req));
            if (code == 200) {
                account = info.getAccount();
            } else {
                close();
            }
            return code;
        } catch (Exception e) {
            return 415;
        }
    }

    @Override
    public void logout() {
        account = null;
        close();
        if (listener != null) listener.onStatus(StatusCode.UNLOGIN);
    }

    @Override
    public boolean send(IMMessage message) {
        try {
            JSONObject req = new JSONObject();
            req.put("op", "send");
            req.put("msg", toWire(message));
            return code(call(req)) == 200;
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public int enterChatRoom(String roomId, String account, String nick) {
        try {
            JSONObject req = new JSONObject();
            req.put("op", "enter");
            req.put("room", roomId);
            req.put("nick", nick);
            return code(call(req));
        } catch (Exception e) {
            return 415;
        }
    }

    @Override
    public void exitChatRoom(String roomId) {
        try {
            JSONObject req = new JSONObject();
            req.put("op", "exit");
            req.put("room", roomId);
            call(req);
        } catch (Exception e) {
            // not connected
        }
    }

    @Override
    public List<IMMessage> pullHistory(String sessionId, SessionTypeEnum sessionType, long beforeTime, int limit) {
        List<IMMessage> list = new ArrayList<IMMessage>();
        try {
            JSONObject req = new JSONObject();
            req.put("op", "history");
            req.put("session", sessionId);
            req.put("stype", sessionType.name());
            req.put("before", beforeTime);
            req.put("limit", limit);
            JSONObject reply = call(req);
            JSONArray msgs = reply != null ? reply.optJSONArray("msgs") : null;
            for (int i = 0; msgs != null && i < msgs.length(); i++) list.add(fromWire(msgs.getJSONObject(i)));
        } catch (Exception e) {
            // no history
        }
        return list;
    }

    @Override
    public List<String[]> queryTeams() {
        List<String[]> list = new ArrayList<String[]>();
        try {
            JSONObject req = new JSONObject();
            req.put("op", "teams");
            JSONObject reply = call(req);
            JSONArray teams = reply != null ? reply.optJSONArray("teams") : null;
            for (int i = 0; teams != null && i < teams.length(); i++) {
                JSONObject t = teams.getJSONObject(i);
                list.add(new String[]{t.optString("id"), t.optString("name"), String.valueOf(t.optLong("created"))});
            }
        } catch (Exception e) {
            // no teams
        }
        return list;
    }

    // ---- wire form ----

    private static JSONObject toWire(IMMessage m) throws Exception {
        JSONObject w = new JSONObject();
        w.put("uuid", m.getUuid());
        w.put("session", m.getSessionId());
        w.put("stype", m.getSessionType().name());
        w.put("mtype", m.getMsgType().name());
        if (m.getContent() != null) w.put("content", m.getContent());
        // the push the sender asked for (none when its config turns push off), as the server passes it on
        if (m.getPushContent() != null && (m.getConfig() == null || m.getConfig().enablePush)) {
            w.put("push", m.getPushContent());
            if (m.getPushPayload() != null) w.put("payload", new JSONObject(m.getPushPayload()));
        }
        MsgAttachment a = m.getAttachment();
        if (a != null) {
            w.put("attach", a.toJson(true));
            if (a instanceof FileAttachment && ((FileAttachment) a).getPath() != null) {
                File f = new File(((FileAttachment) a).getPath());
                if (f.isFile()) w.put("file", Base64.getEncoder().encodeToString(Files.readAllBytes(f.toPath())));
            }
        }
        return w;
    }

    private IMMessage fromWire(JSONObject w) throws Exception {
        MsgTypeEnum type = MsgTypeEnum.valueOf(w.getString("mtype"));
        String from = w.getString("from");
        LocalMessage m = LocalMessage.incoming(w.getString("uuid"), w.getString("session"),
                SessionTypeEnum.valueOf(w.getString("stype")), type, from, w.getLong("time"));
        // A message whose sender is the logged-in account, whether pushed or from history, is
        // marked outgoing and successful.
        if (from.equals(account)) {
            m.setDirect(MsgDirectionEnum.Out);
            m.setStatus(MsgStatusEnum.success);
        }
        if (w.has("content")) m.setContent(w.getString("content"));
        if (w.has("push")) {
            m.setPushContent(w.getString("push"));
            JSONObject payload = w.optJSONObject("payload");
            if (payload != null) {
                Map<String, Object> map = new java.util.HashMap<String, Object>();
                for (java.util.Iterator<String> k = payload.keys(); k.hasNext(); ) {
                    String key = k.next();
                    map.put(key, payload.get(key));
                }
                m.setPushPayload(map);
            }
        }
        String attach = w.optString("attach", null);
        if (attach != null) {
            if (type == MsgTypeEnum.image || type == MsgTypeEnum.audio) {
                FileAttachment a = type == MsgTypeEnum.image ? new ImageAttachment() : new AudioAttachment();
                a.fromJson(new JSONObject(attach));
                if (w.has("file")) {
                    File dir = new File(LocalNim.get().getStorageDir(), "files");
                    dir.mkdirs();
                    // The saved file keeps the display name's extension: display name voice.aac
                    // and uuid u give files/u.aac; with no dot there is no extension.
                    String ext = a.getDisplayName() != null && a.getDisplayName().contains(".")
                            ? a.getDisplayName().substring(a.getDisplayName().lastIndexOf('.')) : "";
                    File f = new File(dir, m.getUuid() + ext);
                    Files.write(f.toPath(), Base64.getDecoder().decode(w.getString("file")));
                    a.setPath(f.getPath());
                }
                m.setAttachment(a);
            } else {
                MsgAttachmentParser parser = LocalNim.get().getAttachmentParser();
                if (parser != null) m.setAttachment(parser.parse(attach));
            }
        }
        return m;
    }
}
