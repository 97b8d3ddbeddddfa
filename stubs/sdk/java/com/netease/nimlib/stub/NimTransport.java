package com.netease.nimlib.stub;

/*
 * Stand-in for the NetEase IM (NIM) Android SDK 3.2: the stand-in's own internals (no SDK class).
 */
import com.netease.nimlib.sdk.StatusCode;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.util.List;

/**
 * The seam between the stand-in SDK and whatever delivers messages (SocketTransport: the local IM server). All
 * calls run on the stand-in's worker thread; the listener may be called from any thread.
 * Install another one with LocalNim.get().setTransport(...).
 */
public interface NimTransport {
    interface Listener {
        /** Messages that arrived for the logged-in account (p2p, team or chat room). */
        void onReceive(List<IMMessage> messages);

        void onStatus(StatusCode status);
    }

    void setListener(Listener listener);

    /** Returns 200 when the account may log in, else an error code (e.g. 302). */
    int login(LoginInfo info);

    void logout();

    /** Returns true when the message was accepted for delivery. */
    boolean send(IMMessage message);

    /** Returns 200 when the room can be entered, else an error code. */
    int enterChatRoom(String roomId, String account, String nick);

    void exitChatRoom(String roomId);

    /** Server-side history of a session, newest first, older than beforeTime. */
    List<IMMessage> pullHistory(String sessionId, SessionTypeEnum sessionType, long beforeTime, int limit);

    /** The logged-in account's teams: {id, name, create time (ms)} each. */
    List<String[]> queryTeams();
}
