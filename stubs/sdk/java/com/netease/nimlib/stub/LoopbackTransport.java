package com.netease.nimlib.stub;

/*
 * Stand-in for the NetEase IM (NIM) Android SDK 3.2: the stand-in's own internals (no SDK class).
 */
import com.netease.nimlib.sdk.StatusCode;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * A transport with no server (install it with LocalNim.get().setTransport): every account may log in, sent messages are accepted and
 * stay in the local store, nothing arrives and there is no remote history.
 */
public class LoopbackTransport implements NimTransport {
    private Listener listener;

    @Override
    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public int login(LoginInfo info) {
        return info != null && info.getAccount() != null && info.getAccount().length() > 0 ? 200 : 302;
    }

    @Override
    public void logout() {
        if (listener != null) listener.onStatus(StatusCode.UNLOGIN);
    }

    @Override
    public boolean send(IMMessage message) {
        return true;
    }

    @Override
    public int enterChatRoom(String roomId, String account, String nick) {
        return 200;
    }

    @Override
    public void exitChatRoom(String roomId) {
    }

    @Override
    public List<IMMessage> pullHistory(String sessionId, SessionTypeEnum sessionType, long beforeTime, int limit) {
        return new ArrayList<IMMessage>();
    }

    @Override
    public List<String[]> queryTeams() {
        return new ArrayList<String[]>();
    }
}
