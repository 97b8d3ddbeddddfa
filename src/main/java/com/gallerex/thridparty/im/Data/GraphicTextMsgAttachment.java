/*
 * Wraps a received graphic-text custom message. The parent gets the IMMessage's id, content, time,
 * sender, session and read flag, and the GraphicTextItem from the message's attachment is carried
 * over into this object.
 */
package com.gallerex.thridparty.im.Data;

import com.gallerex.thridparty.im.Data.Custom.GraphicTextCusMsg;
import com.gallerex.thridparty.im.IMEvents.MsgKind;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

/**
 * 图文自定义消息
 */
public class GraphicTextMsgAttachment extends GraphicTextCusMsg implements MsgAttachment {
    public GraphicTextMsgAttachment() {

    }

    public GraphicTextMsgAttachment(IMMessage imMessage, MsgKind kind) {
        super(imMessage.getUuid(), kind, imMessage.getContent(), imMessage.getTime(),
                imMessage.getFromAccount(), imMessage.getSessionId(), (imMessage.getStatus() == MsgStatusEnum.read), imMessage);

        final GraphicTextCusMsg graphicTextMsg = (GraphicTextCusMsg)imMessage.getAttachment();

        // This object keeps its own GraphicTextItem instance, built from the attachment's item,
        // rather than holding the attachment's reference.
        GraphicTextItem wrapperGraphicTextItem = graphicTextMsg.getItem();
        this.item = new GraphicTextItem(wrapperGraphicTextItem);
    }

    @Override
    public String toJson(boolean b) {
        return null;
    }
}
