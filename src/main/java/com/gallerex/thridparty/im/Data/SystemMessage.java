/*
 * System message: a received, already-read chat message of type SysMessage whose content is kept
 * for getContent3. Its id falls back to the timestamp as a string when none is given, so timestamp
 * 1500 gives id "1500".
 */
package com.gallerex.thridparty.im.Data;

import com.gallerex.thridparty.im.IMEvents.MsgKind;

public class SystemMessage extends ChatMessage {
    private String content;
    public SystemMessage(long timestamp, final Object attachment, String uuid, String targetId, String content) {
        this(null, timestamp, attachment, uuid,  targetId, content);
    }

    public SystemMessage(String msgId, long timestamp, final Object attachment, String uuid, String targetId, String content) {
        super(msgId != null ? msgId : String.valueOf(timestamp), MsgKind.RECIEVE, content, timestamp, uuid, targetId, true, attachment);

        this.messageType = MessageItem.MessageType.SysMessage;
        this.content = content;
    }

    public String getContent3() {
        return this.content;
    }
}
