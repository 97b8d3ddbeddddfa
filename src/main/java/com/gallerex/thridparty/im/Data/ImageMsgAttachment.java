/*
 * Image message model for a received IMMessage. The constructor keeps the IMMessage and copies the
 * URL, local path, thumbnail path and size from its ImageAttachment. setCallback starts an
 * attachment download through the NIM MsgService and, on success, re-reads those fields from the
 * attachment before calling the caller's onSuccess.
 */
package com.gallerex.thridparty.im.Data;

import com.gallerex.thridparty.im.IMEvents.MsgKind;
import com.netease.nimlib.sdk.AbortableFuture;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.attachment.FileAttachment;
import com.netease.nimlib.sdk.msg.attachment.ImageAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

/**
 * 图片消息
 */
public class ImageMsgAttachment extends ImageMessage
{
    /**
     * The source message; both loading and downloading read its attachment.
     */
    private IMMessage message;

    public ImageMsgAttachment(IMMessage imMessage, MsgKind kind) {
        super(imMessage.getUuid(), kind, imMessage.getContent(), imMessage.getTime(),
                imMessage.getFromAccount(), imMessage.getSessionId(), (imMessage.getStatus() == MsgStatusEnum.read), imMessage);

        this.message = imMessage;

        loadAttachmentInfo();
    }

    private void loadAttachmentInfo() {
        // The cast assumes the attachment is an ImageAttachment; a null attachment leaves the
        // fields at their defaults.
        ImageAttachment attachment = (ImageAttachment)message.getAttachment();
        if (attachment != null) {
            this.url = attachment.getUrl();
            this.localPath = attachment.getPath();
            this.thumbnailPath = attachment.getThumbPath();
            this.width = attachment.getWidth();
            this.height = attachment.getHeight();
        }
    }

    @Override
    public void setCallback(final ImageCallback callback) {
        // The download starts whenever the attachment is a FileAttachment, even with a null
        // callback. The result listener is attached only when both the callback and the future are
        // non-null.
        if (message.getAttachment() != null && message.getAttachment() instanceof FileAttachment) {
            AbortableFuture<Void> future = NIMClient.getService(MsgService.class).downloadAttachment(this.message, false);
            if ((callback != null) && (future != null)) {
                future.setCallback(new RequestCallback() {
                    @Override
                    public void onSuccess(Object o) {
                        loadAttachmentInfo();

                        if (callback != null) {
                            callback.onSuccess();
                        }
                    }

                    @Override
                    public void onFailed(int code) {
                        // Both a failure code and an exception report onFail, with no detail
                        // passed on.
                        if (callback != null) {
                            callback.onFail();
                        }
                    }

                    @Override
                    public void onException(Throwable throwable) {
                        if (callback != null) {
                            callback.onFail();
                        }
                    }
                });
            }
        }
    }
}
