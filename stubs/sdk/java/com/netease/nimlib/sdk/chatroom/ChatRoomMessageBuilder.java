/*
 * Each factory returns a stub LocalMessage built in memory; the image variant sets only path, size
 * and display name, so width and height stay zero.
 */
package com.netease.nimlib.sdk.chatroom;

/*
 * Stand-in for the NetEase IM (NIM) Android SDK 3.2 (com.netease.nimlib.sdk): only the members the
 * app calls. Messages go through com.netease.nimlib.stub.NimTransport (the seam for a local server).
 */
import com.netease.nimlib.sdk.chatroom.model.ChatRoomMessage;
import com.netease.nimlib.sdk.msg.attachment.ImageAttachment;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.stub.LocalMessage;

import java.io.File;

public class ChatRoomMessageBuilder {
    public static ChatRoomMessage createChatRoomTextMessage(String roomId, String text) {
        LocalMessage m = LocalMessage.outgoing(roomId, SessionTypeEnum.ChatRoom, MsgTypeEnum.text);
        m.setContent(text);
        return m;
    }

    public static ChatRoomMessage createChatRoomCustomMessage(String roomId, MsgAttachment attachment) {
        LocalMessage m = LocalMessage.outgoing(roomId, SessionTypeEnum.ChatRoom, MsgTypeEnum.custom);
        m.setAttachment(attachment);
        return m;
    }

    public static ChatRoomMessage createChatRoomImageMessage(String roomId, File file, String displayName) {
        LocalMessage m = LocalMessage.outgoing(roomId, SessionTypeEnum.ChatRoom, MsgTypeEnum.image);
        ImageAttachment a = new ImageAttachment();
        a.setPath(file.getPath());
        a.setSize(file.length());
        a.setDisplayName(displayName);
        m.setAttachment(a);
        return m;
    }
}
