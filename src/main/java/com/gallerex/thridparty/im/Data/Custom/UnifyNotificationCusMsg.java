/*
 * Decodes a notification body with Gson into UnifyNotification, whose field names match the JSON
 * keys, and serves its content as the message text through an overridden getContent.
 */
package com.gallerex.thridparty.im.Data.Custom;

import com.google.gson.Gson;
import com.gallerex.thridparty.im.Data.MessageItem.MessageType;
import com.gallerex.thridparty.im.IMEvents.MsgKind;

public class UnifyNotificationCusMsg extends CusMsg
{
    private UnifyNotification notification;

    public UnifyNotificationCusMsg() { }

    public UnifyNotificationCusMsg(
            String uuid,
            MsgKind msgKind,
            String sessionID,
            long timestamp,
            String idFrom,
            String idTo,
            boolean isSelf,
            Object tag) {
        super(uuid, msgKind, sessionID, timestamp, idFrom, idTo, isSelf, tag);
    }

    @Override
    public MessageType getMessageType() {
        return MessageType.UnifyNoficationText;
    }

    /**
     * Shares other's notification object instead of copying it, so a later change to its fields
     * shows in both messages.
     */
    public void copyFrom(UnifyNotificationCusMsg other) {
        this.notification = other.notification;
    }

    @Override
    public void parseBody(String content) {

        try {
            this.notification = new Gson().fromJson(content, UnifyNotification.class);
        }
        catch (Exception e) {
        }
    }

    @Override
    public CustomType getCustomType() {
        return CustomType.UnifyNotification;
    }

    public UnifyNotification getNotification() {
        return notification;
    }

    public String getContent2() {
        return this.getContent();
    }

    /**
     * Reads notification.content directly, so it throws a NullPointerException while notification
     * is still null, for example before parseBody has run. getContent2 inherits this.
     */
    @Override
    public String getContent() {
        return notification.content;
    }

    public static class UnifyNotification {
        public String left;
        public String title;
        public String content;
        public String left_deeplink;
        public String right_deeplink;
        public String right;
        public String msg_id;
    }
}
