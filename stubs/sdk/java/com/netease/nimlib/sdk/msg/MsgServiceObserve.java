package com.netease.nimlib.sdk.msg;

/*
 * Stand-in for the NetEase IM (NIM) Android SDK 3.2 (com.netease.nimlib.sdk): only the members the
 * app calls. Messages go through com.netease.nimlib.stub.NimTransport (the seam for a local server).
 */
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.msg.model.CustomNotification;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.RecentContact;

import java.util.List;

public interface MsgServiceObserve {
    void observeReceiveMessage(Observer<List<IMMessage>> observer, boolean register);

    void observeMsgStatus(Observer<IMMessage> observer, boolean register);

    void observeRecentContact(Observer<List<RecentContact>> observer, boolean register);

    void observeCustomNotification(Observer<CustomNotification> observer, boolean register);
}
