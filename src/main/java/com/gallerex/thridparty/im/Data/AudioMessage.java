/*
 * Chat item for a voice message: the base chat fields plus a playback path and duration, which are
 * set after construction (ImAudioMessage fills them from the SDK attachment).
 */
package com.gallerex.thridparty.im.Data;

import com.gallerex.thridparty.im.IMEvents;

public class AudioMessage extends ChatMessage {
    protected long duration;
    protected String path;

    public AudioMessage(String uuid, IMEvents.MsgKind state, String content, long time, String from, String sessionId, boolean markRead, Object extra) {
        super(uuid, state, content, time, from, sessionId, markRead, extra);
        // Replaces the Message type set by ChatMessage.
        messageType = MessageType.AudioMessage;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    public long getDuration() {
        return duration;
    }
}
