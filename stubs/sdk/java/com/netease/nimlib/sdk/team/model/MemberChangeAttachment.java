package com.netease.nimlib.sdk.team.model;

/*
 * Stand-in for the NetEase IM (NIM) Android SDK 3.2 (com.netease.nimlib.sdk): only the members the
 * app calls. Messages go through com.netease.nimlib.stub.NimTransport (the seam for a local server).
 */
import com.netease.nimlib.sdk.msg.attachment.NotificationAttachment;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

public class MemberChangeAttachment extends NotificationAttachment {
    private ArrayList<String> targets = new ArrayList<String>();

    public ArrayList<String> getTargets() {
        return targets;
    }

    @Override
    public void parse(JSONObject json) {
        JSONArray t = json.optJSONArray("ids");
        for (int i = 0; t != null && i < t.length(); i++) targets.add(t.optString(i));
    }
}
