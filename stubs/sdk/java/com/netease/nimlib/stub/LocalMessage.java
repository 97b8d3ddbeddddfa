/*
 * One message class serves p2p, team and chat-room sessions, each message with a random dash-free
 * uuid, a creation time and mutable state. The factories build two shapes: outgoing messages (sent
 * by the logged-in account, draft, Out), with anchor as a time-pinned undef-type query anchor, and
 * incoming messages (given or random uuid, given sender and time, In, unread). Messages are
 * compared by uuid alone.
 */
package com.netease.nimlib.stub;

/*
 * Stand-in for the NetEase IM (NIM) Android SDK 3.2: the stand-in's own internals (no SDK class).
 */
import com.netease.nimlib.sdk.chatroom.model.ChatRoomMessage;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.constant.AttachStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.CustomMessageConfig;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.MemberPushOption;

import java.util.Map;
import java.util.UUID;

/** The one message class of the stand-in (p2p, team and chat room). */
public class LocalMessage implements ChatRoomMessage {
    private String uuid = UUID.randomUUID().toString().replace("-", "");
    private String sessionId;
    private SessionTypeEnum sessionType;
    private MsgTypeEnum msgType;
    private MsgStatusEnum status = MsgStatusEnum.draft;
    private MsgDirectionEnum direct = MsgDirectionEnum.Out;
    private AttachStatusEnum attachStatus = AttachStatusEnum.def;
    private String content;
    private long time = System.currentTimeMillis();
    private String fromAccount;
    private MsgAttachment attachment;
    private CustomMessageConfig config;
    private String pushContent;
    private Map<String, Object> pushPayload;
    private MemberPushOption memberPushOption;

    public static LocalMessage outgoing(String sessionId, SessionTypeEnum sessionType, MsgTypeEnum type) {
        LocalMessage m = new LocalMessage();
        m.sessionId = sessionId;
        m.sessionType = sessionType;
        m.msgType = type;
        m.fromAccount = LocalNim.get().getAccount();
        return m;
    }

    public static LocalMessage anchor(String sessionId, SessionTypeEnum sessionType, long time) {
        LocalMessage m = outgoing(sessionId, sessionType, MsgTypeEnum.undef);
        m.time = time;
        return m;
    }

    /** For transports: a message that arrived from another account. */
    public static LocalMessage incoming(String uuid, String sessionId, SessionTypeEnum sessionType, MsgTypeEnum type,
                                        String fromAccount, long time) {
        LocalMessage m = new LocalMessage();
        if (uuid != null) m.uuid = uuid;
        m.sessionId = sessionId;
        m.sessionType = sessionType;
        m.msgType = type;
        m.fromAccount = fromAccount;
        m.time = time;
        m.direct = MsgDirectionEnum.In;
        m.status = MsgStatusEnum.unread;
        return m;
    }

    void setTime(long time) {
        this.time = time;
    }

    public String getUuid() {
        return uuid;
    }

    public boolean isTheSame(IMMessage other) {
        return other != null && uuid.equals(other.getUuid());
    }

    public String getSessionId() {
        return sessionId;
    }

    public SessionTypeEnum getSessionType() {
        return sessionType;
    }

    public MsgTypeEnum getMsgType() {
        return msgType;
    }

    public MsgStatusEnum getStatus() {
        return status;
    }

    public void setStatus(MsgStatusEnum status) {
        this.status = status;
    }

    public void setDirect(MsgDirectionEnum direct) {
        this.direct = direct;
    }

    public MsgDirectionEnum getDirect() {
        return direct;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getContent() {
        return content;
    }

    public long getTime() {
        return time;
    }

    public void setFromAccount(String account) {
        this.fromAccount = account;
    }

    public String getFromAccount() {
        return fromAccount;
    }

    public void setAttachment(MsgAttachment attachment) {
        this.attachment = attachment;
    }

    public MsgAttachment getAttachment() {
        return attachment;
    }

    public AttachStatusEnum getAttachStatus() {
        return attachStatus;
    }

    public CustomMessageConfig getConfig() {
        return config;
    }

    public void setConfig(CustomMessageConfig config) {
        this.config = config;
    }

    public void setPushContent(String content) {
        this.pushContent = content;
    }

    public String getPushContent() {
        return pushContent;
    }

    public void setPushPayload(Map<String, Object> payload) {
        this.pushPayload = payload;
    }

    public Map<String, Object> getPushPayload() {
        return pushPayload;
    }

    public void setMemberPushOption(MemberPushOption option) {
        this.memberPushOption = option;
    }
}
