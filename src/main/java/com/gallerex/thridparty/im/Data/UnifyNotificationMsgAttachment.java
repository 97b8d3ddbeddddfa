/*
 * Custom message attachment built from a received IMMessage. It passes the id, content, time,
 * sender, session and read state to the parent, then copies the fields of the message's own
 * attachment, which the cast requires to be a UnifyNotificationCusMsg.
 */
package com.gallerex.thridparty.im.Data;

import com.gallerex.thridparty.im.Data.Custom.UnifyNotificationCusMsg;
import com.gallerex.thridparty.im.IMEvents.MsgKind;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

/**
 * 统一通知消息
 */
public class UnifyNotificationMsgAttachment extends UnifyNotificationCusMsg implements MsgAttachment {
    public UnifyNotificationMsgAttachment() {

    }

    public UnifyNotificationMsgAttachment(IMMessage imMessage, MsgKind kind) {
        super(imMessage.getUuid(), kind, imMessage.getContent(), imMessage.getTime(),
                imMessage.getFromAccount(), imMessage.getSessionId(), (imMessage.getStatus() == MsgStatusEnum.read), imMessage);

        UnifyNotificationCusMsg attachment = (UnifyNotificationCusMsg)imMessage.getAttachment();
        this.copyFrom(attachment);
    }

    @Override
    public String toJson(boolean b) {
        return null;
    }

}
