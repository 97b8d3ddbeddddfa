package com.netease.nimlib.sdk.chatroom.model;

/*
 * Stand-in for the NetEase IM (NIM) Android SDK 3.2 (com.netease.nimlib.sdk): only the members the
 * app calls. Messages go through com.netease.nimlib.stub.NimTransport (the seam for a local server).
 */
import com.netease.nimlib.sdk.msg.attachment.NotificationAttachment;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

public class ChatRoomNotificationAttachment extends NotificationAttachment {
    private ArrayList<String> targets = new ArrayList<String>();
    private ArrayList<String> targetNicks = new ArrayList<String>();

    public ArrayList<String> getTargets() {
        return targets;
    }

    public ArrayList<String> getTargetNicks() {
        return targetNicks;
    }

    @Override
    public void parse(JSONObject json) {
        JSONArray t = json.optJSONArray("target");
        JSONArray n = json.optJSONArray("tarNick");
        for (int i = 0; t != null && i < t.length(); i++) targets.add(t.optString(i));
        for (int i = 0; n != null && i < n.length(); i++) targetNicks.add(n.optString(i));
    }
}
