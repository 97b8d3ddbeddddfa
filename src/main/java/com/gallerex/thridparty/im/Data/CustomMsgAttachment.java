/*
 * Builds a multi-graphic-text custom message model from a received IMMessage. It passes the id,
 * content, time, sender, session and read flag to the parent, then copies the fields of the
 * message's own attachment, and it also serves as the attachment type for such messages.
 */
package com.gallerex.thridparty.im.Data;

import com.gallerex.thridparty.im.Data.Custom.MultiGraphicTextCusMsg;
import com.gallerex.thridparty.im.IMEvents.MsgKind;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

/**
 * 自定义消息
 */
public class CustomMsgAttachment extends MultiGraphicTextCusMsg implements MsgAttachment {
    public CustomMsgAttachment() {

    }

    public CustomMsgAttachment(IMMessage imMessage, MsgKind kind) {
        super(imMessage.getUuid(), kind, imMessage.getContent(), imMessage.getTime(),
                imMessage.getFromAccount(), imMessage.getSessionId(), (imMessage.getStatus() == MsgStatusEnum.read), imMessage);

        MultiGraphicTextCusMsg attachment = (MultiGraphicTextCusMsg)imMessage.getAttachment();
        this.copyFrom(attachment);
    }

    @Override
    public String toJson(boolean b) {
        return null;
    }
}
