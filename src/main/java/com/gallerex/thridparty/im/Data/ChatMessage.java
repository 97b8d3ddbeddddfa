/*
 * Base chat item holding the identity, content, session and read, view and pin flags of one
 * message, on top of MessageItem's time fields. The audio and image subclasses change messageType
 * and add media fields. Equality is by uuid, so two instances built from the same message compare
 * equal.
 */
package com.gallerex.thridparty.im.Data;

import com.gallerex.thridparty.im.IMEvents;

import java.io.Serializable;

public class ChatMessage extends MessageItem implements Serializable {
    private String content;
    private String sessionId;
    private boolean markedRead;
    private boolean viewed = false;
    private boolean pinned;
    private String uuid;
    private String fromAccount;
    /**
     * The constructor replaces this initial SENDED with the caller's state, which may be null.
     */
    private IMEvents.MsgKind state = IMEvents.MsgKind.SENDED;

    public ChatMessage(String uuid, IMEvents.MsgKind state, String content, long time, String from, String sessionId, boolean markRead, Object extra) {
        super(time, extra);
        this.sessionId = sessionId;
        this.uuid = uuid;
        this.state = state;
        this.content = content;
        this.fromAccount = from;
        this.markedRead = markRead;
        messageType = MessageType.Message;
    }

    /**
     * Copies only the delivery state and leaves content and flags untouched.
     */
    public void copyStateFrom(ChatMessage message) {
        this.state = message.getState();
    }

    public void setPinned(boolean pinned) {
        this.pinned = pinned;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setViewed(boolean viewed) {
        this.viewed = viewed;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public void setMarkedRead(boolean read) {
        this.markedRead = read;
    }

    public String getContent() {
        return content;
    }

    /**
     * Two messages are equal only when this uuid is non-null and matches the other's uuid; a null
     * uuid makes an instance unequal even to itself.
     */
    @Override
    public boolean equals(Object o) {
        if (o instanceof ChatMessage) {
            if (uuid != null) {
                ChatMessage chatMessage = (ChatMessage) o;
                if (uuid.equals(chatMessage.getUuid())) {
                    return true;
                }
            }
        }
        return false;
    }


    public boolean isPinned() {
        return pinned;
    }

    public boolean isViewed() {
        return viewed;
    }

    public String getFromAccount() {
        return fromAccount;
    }

    public String getSessionId() {
        return sessionId;
    }

    public boolean isMarkedRead() {
        return markedRead;
    }

    /**
     * Every state except RECIEVE counts as sent, including null.
     */
    @Override
    public boolean isSent() {
        if (state == IMEvents.MsgKind.RECIEVE) {
            return false;
        } else {
            return true;
        }
    }

    public String getUuid() {
        return uuid;
    }

    public IMEvents.MsgKind getState() {
        return state;
    }
}
