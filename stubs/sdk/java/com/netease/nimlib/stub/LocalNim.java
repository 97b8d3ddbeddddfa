/*
 * A process-wide singleton plays the SDK's services: getService hands out inner classes for auth,
 * messages, chat rooms and teams. They all share one login state, one in-memory store keyed by
 * session type and id, a recent-contact map and the observer lists. Network work (login, send,
 * history pulls, room entry, team lists) runs on one worker thread through the current transport,
 * whose onReceive and onStatus callbacks feed the store and the observers; observer events and
 * future callbacks are posted to the main thread. init clears all of this and registers the
 * lifecycle callbacks that count started activities, and that count decides whether received
 * messages also become push notifications.
 */
package com.netease.nimlib.stub;

/*
 * Stand-in for the NetEase IM (NIM) Android SDK 3.2: the stand-in's own internals (no SDK class).
 * Holds the login state, the local message store and the observers; every network step goes
 * through the NimTransport. While the app is in the background (none of its activities started), a
 * message that carries its sender's push text is also handed on as the push the SDK would show:
 * a CustomNotification with that text (apnsText) and the push payload as JSON (content).
 */

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.netease.nimlib.sdk.AbortableFuture;
import com.netease.nimlib.sdk.InvocationFuture;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.SDKOptions;
import com.netease.nimlib.sdk.StatusCode;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.AuthServiceObserver;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.auth.constant.LoginSyncStatus;
import com.netease.nimlib.sdk.chatroom.ChatRoomService;
import com.netease.nimlib.sdk.chatroom.ChatRoomServiceObserver;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomMember;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomMessage;
import com.netease.nimlib.sdk.chatroom.model.EnterChatRoomData;
import com.netease.nimlib.sdk.chatroom.model.EnterChatRoomResultData;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachmentParser;
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.CustomNotification;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.QueryDirectionEnum;
import com.netease.nimlib.sdk.msg.model.RecentContact;
import com.netease.nimlib.sdk.team.TeamService;
import com.netease.nimlib.sdk.team.model.Team;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class LocalNim implements NimTransport.Listener {
    private static final LocalNim INSTANCE = new LocalNim();

    private final Handler main = new Handler(Looper.getMainLooper());
    private final ExecutorService worker = Executors.newSingleThreadExecutor();
    private NimTransport transport = new SocketTransport();
    private String storageDir = System.getProperty("java.io.tmpdir");

    private StatusCode status = StatusCode.UNLOGIN;
    private LoginInfo loginInfo;
    private String chattingAccount = MsgService.MSG_CHATTING_ACCOUNT_NONE;
    private MsgAttachmentParser attachmentParser;
    /** The app's activities started and not yet stopped: none means the app is in the background. */
    private volatile int startedActivities;
    private final Foreground foreground = new Foreground();
    private Application app;
    private final Map<String, Integer> enterErrors = new HashMap<String, Integer>();
    private final Map<String, List<IMMessage>> store = new HashMap<String, List<IMMessage>>();
    private final Map<String, LocalRecentContact> recents = new LinkedHashMap<String, LocalRecentContact>();

    private final List<Observer<StatusCode>> onlineObservers = new CopyOnWriteArrayList<Observer<StatusCode>>();
    private final List<Observer<LoginSyncStatus>> syncObservers = new CopyOnWriteArrayList<Observer<LoginSyncStatus>>();
    private final List<Observer<List<IMMessage>>> receiveObservers = new CopyOnWriteArrayList<Observer<List<IMMessage>>>();
    private final List<Observer<IMMessage>> statusObservers = new CopyOnWriteArrayList<Observer<IMMessage>>();
    private final List<Observer<List<RecentContact>>> recentObservers = new CopyOnWriteArrayList<Observer<List<RecentContact>>>();
    private final List<Observer<CustomNotification>> notificationObservers = new CopyOnWriteArrayList<Observer<CustomNotification>>();
    private final List<Observer<List<ChatRoomMessage>>> roomReceiveObservers = new CopyOnWriteArrayList<Observer<List<ChatRoomMessage>>>();
    private final List<Observer<ChatRoomMessage>> roomStatusObservers = new CopyOnWriteArrayList<Observer<ChatRoomMessage>>();

    private final Map<Class<?>, Object> services = new HashMap<Class<?>, Object>();

    private LocalNim() {
        transport.setListener(this);
        services.put(AuthService.class, new Auth());
        services.put(AuthServiceObserver.class, new AuthObserver());
        services.put(MsgService.class, new Msg());
        services.put(MsgServiceObserve.class, new MsgObserver());
        services.put(ChatRoomService.class, new Room());
        services.put(ChatRoomServiceObserver.class, new RoomObserver());
        services.put(TeamService.class, new Teams());
    }

    public static LocalNim get() {
        return INSTANCE;
    }

    /** The seam: replace the default transport (SocketTransport, the local IM server). */
    public synchronized void setTransport(NimTransport t) {
        transport = t != null ? t : new LoopbackTransport();
        transport.setListener(this);
    }

    /**
     * As a process start: no login, an empty store and no observers (a test's new Application
     * in the same JVM starts from scratch too).
     */
    public void init(Context context, LoginInfo info, SDKOptions options) {
        if (status != StatusCode.UNLOGIN) transport.logout();
        status = StatusCode.UNLOGIN;
        synchronized (this) {
            store.clear();
            recents.clear();
            enterErrors.clear();
        }
        onlineObservers.clear();
        syncObservers.clear();
        receiveObservers.clear();
        statusObservers.clear();
        recentObservers.clear();
        notificationObservers.clear();
        roomReceiveObservers.clear();
        roomStatusObservers.clear();
        chattingAccount = MsgService.MSG_CHATTING_ACCOUNT_NONE;
        loginInfo = info;
        startedActivities = 0;
        if (app != null) app.unregisterActivityLifecycleCallbacks(foreground);
        if (context != null && context.getApplicationContext() instanceof Application) {
            app = (Application) context.getApplicationContext();
            app.registerActivityLifecycleCallbacks(foreground);
        }
        if (options != null && options.sdkStorageRootPath != null) storageDir = options.sdkStorageRootPath;
    }

    /** For transports: where received files are kept. */
    public String getStorageDir() {
        return storageDir;
    }

    @SuppressWarnings("unchecked")
    public <T> T getService(Class<T> service) {
        return (T) services.get(service);
    }

    public StatusCode getStatus() {
        return status;
    }

    public String getAccount() {
        return loginInfo != null ? loginInfo.getAccount() : null;
    }

    private static <T> void observe(List<Observer<T>> list, Observer<T> o, boolean register) {
        if (register) {
            if (!list.contains(o)) list.add(o);
        } else {
            list.remove(o);
        }
    }

    private <T> void fire(final List<Observer<T>> list, final T event) {
        main.post(new Runnable() {
            @Override
            public void run() {
                for (Observer<T> o : list) o.onEvent(event);
            }
        });
    }

    private static String key(String sessionId, SessionTypeEnum type) {
        return type + "/" + sessionId;
    }

    private synchronized void store(IMMessage m, boolean incoming) {
        String k = key(m.getSessionId(), m.getSessionType());
        List<IMMessage> list = store.get(k);
        if (list == null) {
            list = new ArrayList<IMMessage>();
            store.put(k, list);
        }
        for (IMMessage old : list) {
            if (old.isTheSame(m)) return;
        }
        list.add(m);
        if (m.getSessionType() == SessionTypeEnum.ChatRoom) return;
        LocalRecentContact rc = recents.get(k);
        if (rc == null) {
            rc = new LocalRecentContact(m.getSessionId(), m.getSessionType());
            recents.put(k, rc);
        }
        if (rc.last == null || rc.last.getTime() <= m.getTime()) rc.last = m;
        boolean chatting = MsgService.MSG_CHATTING_ACCOUNT_ALL.equals(chattingAccount)
                || m.getSessionId().equals(chattingAccount);
        if (incoming && !chatting) rc.unread++;
    }

    private synchronized List<RecentContact> recentList() {
        List<RecentContact> list = new ArrayList<RecentContact>(recents.values());
        Collections.sort(list, new Comparator<RecentContact>() {
            @Override
            public int compare(RecentContact a, RecentContact b) {
                return a.getTime() == b.getTime() ? 0 : (a.getTime() < b.getTime() ? 1 : -1);
            }
        });
        return list;
    }

    private void notifyRecent(String k) {
        LocalRecentContact rc;
        synchronized (this) {
            rc = recents.get(k);
        }
        if (rc != null) {
            List<RecentContact> list = new ArrayList<RecentContact>();
            list.add(rc);
            fire(recentObservers, list);
        }
    }

    private synchronized List<IMMessage> query(String k, long anchorTime, String anchorUuid, boolean older, int limit) {
        List<IMMessage> all = store.get(k);
        List<IMMessage> picked = new ArrayList<IMMessage>();
        if (all == null) return picked;
        List<IMMessage> sorted = new ArrayList<IMMessage>(all);
        Collections.sort(sorted, new Comparator<IMMessage>() {
            @Override
            public int compare(IMMessage a, IMMessage b) {
                return a.getTime() == b.getTime() ? 0 : (a.getTime() < b.getTime() ? -1 : 1);
            }
        });
        if (older) Collections.reverse(sorted);
        for (IMMessage m : sorted) {
            if (picked.size() >= limit) break;
            if (m.getUuid().equals(anchorUuid)) continue;
            // an anchor at time 0 (MessageBuilder.createEmptyMessage(.., 0)) asks for the newest
            if (older ? anchorTime <= 0 || m.getTime() <= anchorTime : m.getTime() >= anchorTime) picked.add(m);
        }
        return picked;
    }

    private InvocationFuture<Void> send(final IMMessage message, final boolean room) {
        final LocalFuture<Void> future = new LocalFuture<Void>();
        message.setStatus(MsgStatusEnum.sending);
        message.setDirect(MsgDirectionEnum.Out);
        if (message.getFromAccount() == null) message.setFromAccount(getAccount());
        if (message instanceof LocalMessage) ((LocalMessage) message).setTime(System.currentTimeMillis());
        store(message, false);
        worker.execute(new Runnable() {
            @Override
            public void run() {
                boolean ok;
                try {
                    ok = status == StatusCode.LOGINED && transport.send(message);
                } catch (Exception e) {
                    ok = false;
                }
                message.setStatus(ok ? MsgStatusEnum.success : MsgStatusEnum.fail);
                if (room) {
                    fire(roomStatusObservers, (ChatRoomMessage) message);
                } else {
                    fire(statusObservers, message);
                    notifyRecent(key(message.getSessionId(), message.getSessionType()));
                }
                if (ok) future.success(null);
                else future.failed(408);
            }
        });
        return future;
    }

    // ---- NimTransport.Listener ----

    @Override
    public void onReceive(List<IMMessage> messages) {
        List<IMMessage> normal = new ArrayList<IMMessage>();
        List<ChatRoomMessage> room = new ArrayList<ChatRoomMessage>();
        for (IMMessage m : messages) {
            store(m, true);
            if (m.getSessionType() == SessionTypeEnum.ChatRoom && m instanceof ChatRoomMessage) {
                room.add((ChatRoomMessage) m);
            } else {
                normal.add(m);
            }
        }
        if (!normal.isEmpty()) {
            fire(receiveObservers, normal);
            fire(recentObservers, recentList());
            if (startedActivities == 0) {
                for (IMMessage m : normal) {
                    if (m.getDirect() == MsgDirectionEnum.In && m.getPushContent() != null) {
                        fire(notificationObservers, push(m));
                    }
                }
            }
        }
        if (!room.isEmpty()) fire(roomReceiveObservers, room);
    }

    /** The push of a message that arrived in the background, as the SDK hands it to the app. */
    private static CustomNotification push(IMMessage m) {
        CustomNotification n = new CustomNotification();
        n.setSessionId(m.getSessionId());
        n.setSessionType(m.getSessionType());
        n.setFromAccount(m.getFromAccount());
        n.setTime(m.getTime());
        n.setApnsText(m.getPushContent());
        n.setContent(m.getPushPayload() != null ? new org.json.JSONObject(m.getPushPayload()).toString() : null);
        return n;
    }

    /** Counts the app's started activities (called on the main thread). */
    private class Foreground implements Application.ActivityLifecycleCallbacks {
        public void onActivityStarted(Activity activity) {
            startedActivities++;
        }

        public void onActivityStopped(Activity activity) {
            if (startedActivities > 0) startedActivities--;
        }

        public void onActivityCreated(Activity activity, Bundle state) {
        }

        public void onActivityResumed(Activity activity) {
        }

        public void onActivityPaused(Activity activity) {
        }

        public void onActivitySaveInstanceState(Activity activity, Bundle state) {
        }

        public void onActivityDestroyed(Activity activity) {
        }
    }

    @Override
    public void onStatus(StatusCode code) {
        status = code;
        fire(onlineObservers, code);
    }

    /** For transports: the parser the app registered for custom attachments (may be null). */
    public MsgAttachmentParser getAttachmentParser() {
        return attachmentParser;
    }

    // ---- services ----

    private class Auth implements AuthService {
        @Override
        public AbortableFuture<LoginInfo> login(final LoginInfo info) {
            final LocalFuture<LoginInfo> future = new LocalFuture<LoginInfo>();
            loginInfo = info;
            onStatus(StatusCode.LOGINING);
            worker.execute(new Runnable() {
                @Override
                public void run() {
                    int code;
                    try {
                        code = transport.login(info);
                    } catch (Exception e) {
                        code = 415;
                    }
                    if (code == 200) {
                        onStatus(StatusCode.LOGINED);
                        fire(syncObservers, LoginSyncStatus.BEGIN_SYNC);
                        fire(syncObservers, LoginSyncStatus.SYNC_COMPLETED);
                        future.success(info);
                    } else {
                        onStatus(code == 302 ? StatusCode.PWD_ERROR : StatusCode.UNLOGIN);
                        future.failed(code);
                    }
                }
            });
            return future;
        }

        @Override
        public void logout() {
            worker.execute(new Runnable() {
                @Override
                public void run() {
                    transport.logout();
                }
            });
            onStatus(StatusCode.UNLOGIN);
        }
    }

    private class AuthObserver implements AuthServiceObserver {
        @Override
        public void observeOnlineStatus(Observer<StatusCode> observer, boolean register) {
            observe(onlineObservers, observer, register);
        }

        @Override
        public void observeLoginSyncDataStatus(Observer<LoginSyncStatus> observer, boolean register) {
            observe(syncObservers, observer, register);
        }
    }

    private class Msg implements MsgService {
        @Override
        public InvocationFuture<Void> sendMessage(IMMessage message, boolean resend) {
            return send(message, false);
        }

        @Override
        public InvocationFuture<Void> saveMessageToLocal(IMMessage message, boolean notify) {
            store(message, false);
            if (notify) {
                List<IMMessage> list = new ArrayList<IMMessage>();
                list.add(message);
                fire(receiveObservers, list);
            }
            return LocalFuture.of(null);
        }

        /**
         * Reports success at once and fetches nothing in this stub, unlike the NIM SDK, which
         * downloads the attachment file.
         */
        @Override
        public AbortableFuture<Void> downloadAttachment(IMMessage message, boolean thumb) {
            return LocalFuture.of(null);
        }

        @Override
        public InvocationFuture<List<IMMessage>> queryMessageListEx(IMMessage anchor, QueryDirectionEnum direction, int limit, boolean asc) {
            List<IMMessage> list = query(key(anchor.getSessionId(), anchor.getSessionType()), anchor.getTime(),
                    anchor.getUuid(), direction == QueryDirectionEnum.QUERY_OLD, limit);
            boolean ascending = direction == QueryDirectionEnum.QUERY_NEW;
            if (ascending != asc) Collections.reverse(list);
            return LocalFuture.of(list);
        }

        /**
         * The toTime and direction arguments are ignored in this stub; only the anchor's time and
         * the limit reach the transport. The NIM SDK bounds the pull by toTime and direction.
         */
        @Override
        public InvocationFuture<List<IMMessage>> pullMessageHistoryEx(final IMMessage anchor, long toTime, final int limit,
                                                                     final QueryDirectionEnum direction, final boolean persist) {
            final LocalFuture<List<IMMessage>> future = new LocalFuture<List<IMMessage>>();
            worker.execute(new Runnable() {
                @Override
                public void run() {
                    List<IMMessage> list;
                    try {
                        list = transport.pullHistory(anchor.getSessionId(), anchor.getSessionType(), anchor.getTime(), limit);
                    } catch (Exception e) {
                        future.exception(e);
                        return;
                    }
                    if (persist) {
                        for (IMMessage m : list) store(m, false);
                    }
                    future.success(list);
                }
            });
            return future;
        }

        @Override
        public void deleteChattingHistory(IMMessage message) {
            synchronized (LocalNim.this) {
                List<IMMessage> list = store.get(key(message.getSessionId(), message.getSessionType()));
                if (list != null) {
                    for (int i = list.size() - 1; i >= 0; i--) {
                        if (list.get(i).isTheSame(message)) list.remove(i);
                    }
                }
            }
        }

        @Override
        public synchronized void clearChattingHistory(String account, SessionTypeEnum sessionType) {
            synchronized (LocalNim.this) {
                store.remove(key(account, sessionType));
            }
        }

        @Override
        public void setChattingAccount(String account, SessionTypeEnum sessionType) {
            chattingAccount = account;
            if (!MsgService.MSG_CHATTING_ACCOUNT_NONE.equals(account) && !MsgService.MSG_CHATTING_ACCOUNT_ALL.equals(account)) {
                clearUnreadCount(account, sessionType);
            }
        }

        @Override
        public void clearUnreadCount(String account, SessionTypeEnum sessionType) {
            String k = key(account, sessionType);
            synchronized (LocalNim.this) {
                LocalRecentContact rc = recents.get(k);
                if (rc == null || rc.unread == 0) return;
                rc.unread = 0;
            }
            notifyRecent(k);
        }

        /**
         * Does nothing in this stub, unlike the NIM SDK, which writes the message's new status to
         * its local database.
         */
        @Override
        public void updateIMMessageStatus(IMMessage message) {
            // the store holds the message object itself
        }

        @Override
        public void registerCustomAttachmentParser(MsgAttachmentParser parser) {
            attachmentParser = parser;
        }

        @Override
        public InvocationFuture<List<RecentContact>> queryRecentContacts() {
            return LocalFuture.of(recentList());
        }

        @Override
        public void deleteRecentContact2(String account, SessionTypeEnum sessionType) {
            synchronized (LocalNim.this) {
                recents.remove(key(account, sessionType));
            }
        }
    }

    private class MsgObserver implements MsgServiceObserve {
        @Override
        public void observeReceiveMessage(Observer<List<IMMessage>> observer, boolean register) {
            observe(receiveObservers, observer, register);
        }

        @Override
        public void observeMsgStatus(Observer<IMMessage> observer, boolean register) {
            observe(statusObservers, observer, register);
        }

        @Override
        public void observeRecentContact(Observer<List<RecentContact>> observer, boolean register) {
            observe(recentObservers, observer, register);
        }

        @Override
        public void observeCustomNotification(Observer<CustomNotification> observer, boolean register) {
            observe(notificationObservers, observer, register);
        }
    }

    private class Room implements ChatRoomService {
        @Override
        public AbortableFuture<EnterChatRoomResultData> enterChatRoom(final EnterChatRoomData data) {
            final LocalFuture<EnterChatRoomResultData> future = new LocalFuture<EnterChatRoomResultData>();
            worker.execute(new Runnable() {
                @Override
                public void run() {
                    int code;
                    try {
                        code = transport.enterChatRoom(data.getRoomId(), getAccount(), data.getNick());
                    } catch (Exception e) {
                        code = 415;
                    }
                    synchronized (LocalNim.this) {
                        enterErrors.put(data.getRoomId(), code);
                    }
                    if (code == 200) {
                        ChatRoomMember member = new ChatRoomMember();
                        member.setRoomId(data.getRoomId());
                        member.setAccount(getAccount());
                        future.success(new EnterChatRoomResultData(data.getRoomId(), member));
                    } else {
                        future.failed(code);
                    }
                }
            });
            return future;
        }

        @Override
        public synchronized int getEnterErrorCode(String roomId) {
            synchronized (LocalNim.this) {
                Integer code = enterErrors.get(roomId);
                return code != null ? code : 0;
            }
        }

        @Override
        public void exitChatRoom(final String roomId) {
            worker.execute(new Runnable() {
                @Override
                public void run() {
                    transport.exitChatRoom(roomId);
                }
            });
        }

        @Override
        public InvocationFuture<Void> sendMessage(ChatRoomMessage message, boolean resend) {
            return send(message, true);
        }

        @Override
        public InvocationFuture<List<ChatRoomMessage>> pullMessageHistory(final String roomId, final long startTime, final int limit) {
            final LocalFuture<List<ChatRoomMessage>> future = new LocalFuture<List<ChatRoomMessage>>();
            worker.execute(new Runnable() {
                @Override
                public void run() {
                    List<ChatRoomMessage> list = new ArrayList<ChatRoomMessage>();
                    try {
                        for (IMMessage m : transport.pullHistory(roomId, SessionTypeEnum.ChatRoom, startTime, limit)) {
                            store(m, false);
                            if (m instanceof ChatRoomMessage) list.add((ChatRoomMessage) m);
                        }
                    } catch (Exception e) {
                        future.exception(e);
                        return;
                    }
                    future.success(list);
                }
            });
            return future;
        }
    }

    private class RoomObserver implements ChatRoomServiceObserver {
        @Override
        public void observeReceiveMessage(Observer<List<ChatRoomMessage>> observer, boolean register) {
            observe(roomReceiveObservers, observer, register);
        }

        @Override
        public void observeMsgStatus(Observer<ChatRoomMessage> observer, boolean register) {
            observe(roomStatusObservers, observer, register);
        }
    }

    private class Teams implements TeamService {
        @Override
        public InvocationFuture<List<Team>> queryTeamList() {
            final LocalFuture<List<Team>> future = new LocalFuture<List<Team>>();
            worker.execute(new Runnable() {
                @Override
                public void run() {
                    List<Team> list = new ArrayList<Team>();
                    try {
                        for (final String[] t : transport.queryTeams()) {
                            // Only the id, name and create time come from the transport row. In
                            // this stub the icon, member count and mute values are fixed at null,
                            // 0 and false, unlike the NIM SDK, whose Team carries the server's
                            // values.
                            list.add(new Team() {
                                public String getId() {
                                    return t[0];
                                }

                                public String getName() {
                                    return t[1];
                                }

                                public String getIcon() {
                                    return null;
                                }

                                public long getCreateTime() {
                                    return Long.parseLong(t[2]);
                                }

                                public int getMemberCount() {
                                    return 0;
                                }

                                public boolean mute() {
                                    return false;
                                }
                            });
                        }
                    } catch (Exception e) {
                        future.exception(e);
                        return;
                    }
                    future.success(list);
                }
            });
            return future;
        }

        /**
         * Reports success without changing anything in this stub, so every team's mute() stays
         * false. The NIM SDK sends the change to the server.
         */
        @Override
        public InvocationFuture<Void> muteTeam(String teamId, boolean mute) {
            return LocalFuture.of(null);
        }
    }
}
