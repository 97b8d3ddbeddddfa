/*
 * Notification custom message attachment, built from a received IMMessage whose attachment is
 * itself a NotificationMsgAttachment. The message metadata goes through the parent constructor and
 * the notification fields through copyFrom. toJson writes them back as the custom-message JSON
 * payload.
 */
package com.gallerex.thridparty.im.Data;

import com.gallerex.thridparty.im.Data.Custom.CusMsg.CustomType;
import com.gallerex.thridparty.im.Data.Custom.NotificationMessage;
import com.gallerex.thridparty.im.IMEvents.MsgKind;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通知类自定义消息
 */
public class NotificationMsgAttachment extends NotificationMessage implements MsgAttachment {
    private int currentType = -1;

    public NotificationMsgAttachment() {

    }

    public NotificationMsgAttachment(IMMessage imMessage, MsgKind kind) {
        super(imMessage.getUuid(), kind, imMessage.getContent(), imMessage.getTime(),
                imMessage.getFromAccount(), imMessage.getSessionId(), (imMessage.getStatus() == MsgStatusEnum.read), imMessage);

        // The cast requires the attachment to be of this very class; any other type throws
        // ClassCastException.
        NotificationMsgAttachment attachment = (NotificationMsgAttachment)imMessage.getAttachment();
        this.copyFrom(attachment);
    }

    @Override
    public String toJson(boolean b) {
        JSONObject obj = new JSONObject();
        try {
            // The type is the Notification custom type as a string, and the data keys are
            // snake_case. msg_type holds the enum's value, so msgType must not be null here.
            obj.put("type", String.valueOf(CustomType.Notification.getValue()));
            JSONObject data = new JSONObject();
            data.put("user_id", this.userId);
            data.put("msg_type", this.msgType.getValue());
            data.put("work_type", this.workType);
            data.put("icon", this.icon);
            data.put("message", this.message);
            data.put("html_msg", this.htmlMsg);
            data.put("deep_link", this.deepLink);
            data.put("target_id", this.targetId);
            data.put("msg_delete", this.msgDelete);
            data.put("serving_url", this.servingUrl);
            obj.put("data", data);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return obj.toString();
    }
}
