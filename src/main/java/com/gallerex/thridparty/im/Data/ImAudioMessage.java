/*
 * Audio chat item built from an SDK message. The message is kept so that read status can be
 * written back, and path and duration are copied from its audio attachment.
 */
package com.gallerex.thridparty.im.Data;

import com.gallerex.thridparty.im.IMEvents;
import com.netease.nimlib.sdk.msg.attachment.AudioAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

public class ImAudioMessage extends AudioMessage {
    public IMMessage message;

    public ImAudioMessage(IMMessage msg, IMEvents.MsgKind state) {
        super(msg.getUuid(), state, msg.getContent(), msg.getTime(), msg.getFromAccount(), msg.getSessionId(), msg.getStatus() == MsgStatusEnum.read, msg);
        message = msg;
        loadAttachment();
    }

    /**
     * Updates both the SDK message status and the local flag, so the two stay in step.
     */
    public void markRead() {
        message.setStatus(MsgStatusEnum.read);
        super.setMarkedRead(true);
    }

    public void loadAttachment() {
        AudioAttachment att = (AudioAttachment) message.getAttachment();
        // A missing attachment leaves path null and duration 0.
        if (att != null) {
            setPath(att.getPath());
            setDuration(att.getDuration());
        }
    }


}
