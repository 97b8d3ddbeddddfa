package com.netease.nimlib.sdk.msg.attachment;

/*
 * Stand-in for the NetEase IM (NIM) Android SDK 3.2 (com.netease.nimlib.sdk): only the members the
 * app calls. Messages go through com.netease.nimlib.stub.NimTransport (the seam for a local server).
 */
import com.netease.nimlib.sdk.msg.constant.NotificationType;

import org.json.JSONObject;

public abstract class NotificationAttachment implements MsgAttachment {
    private NotificationType type = NotificationType.undefined;

    public NotificationType getType() {
        return type;
    }

    public void setType(NotificationType type) {
        this.type = type;
    }

    public String toJson(boolean send) {
        return null;
    }

    public final void fromJson(String json) {
        try {
            parse(new JSONObject(json));
        } catch (Exception e) {
            // malformed notification: fields stay empty
        }
    }

    public abstract void parse(JSONObject json);
}
