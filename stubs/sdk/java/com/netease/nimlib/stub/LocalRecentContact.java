/*
 * Derives every message field from the last message, giving null, 0 or undef while there is none;
 * the unread count is a package-set field.
 */
package com.netease.nimlib.stub;

/*
 * Stand-in for the NetEase IM (NIM) Android SDK 3.2: the stand-in's own internals (no SDK class).
 */
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.RecentContact;


/** A session's last message and unread count. */
public class LocalRecentContact implements RecentContact {
    private final String contactId;
    private final SessionTypeEnum sessionType;
    IMMessage last;
    int unread;

    LocalRecentContact(String contactId, SessionTypeEnum sessionType) {
        this.contactId = contactId;
        this.sessionType = sessionType;
    }

    public String getContactId() {
        return contactId;
    }

    public String getFromAccount() {
        return last != null ? last.getFromAccount() : null;
    }

    public SessionTypeEnum getSessionType() {
        return sessionType;
    }

    public MsgTypeEnum getMsgType() {
        return last != null ? last.getMsgType() : MsgTypeEnum.undef;
    }

    public int getUnreadCount() {
        return unread;
    }

    public String getContent() {
        return last != null ? last.getContent() : null;
    }

    public long getTime() {
        return last != null ? last.getTime() : 0;
    }

    public MsgAttachment getAttachment() {
        return last != null ? last.getAttachment() : null;
    }

}
