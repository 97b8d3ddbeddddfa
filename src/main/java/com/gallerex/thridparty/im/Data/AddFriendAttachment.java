/*
 * Wraps a friend-request custom attachment so it can be attached to an SDK message and also shown
 * as a chat item; CustomMsgParser creates it empty and fills it through parseBody.
 */
package com.gallerex.thridparty.im.Data;

import com.gallerex.thridparty.im.Data.Custom.AddFriendMsg;
import com.gallerex.thridparty.im.IMEvents;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

public class AddFriendAttachment extends AddFriendMsg implements MsgAttachment {
    public AddFriendAttachment() {

    }

    public AddFriendAttachment(IMMessage message, IMEvents.MsgKind state) {

        super(message.getUuid(), state, message.getContent(), message.getTime(), message.getFromAccount(), message.getSessionId(), message.getStatus() == MsgStatusEnum.read, message);
        // The message's attachment must already be an AddFriendAttachment, or this cast throws
        // ClassCastException.
        this.flag=((AddFriendAttachment)message.getAttachment()).getFlag();
        this.text=((AddFriendAttachment)message.getAttachment()).getText();
    }


    @Override
    public String toJson(boolean send) {
        return null;
    }
}
