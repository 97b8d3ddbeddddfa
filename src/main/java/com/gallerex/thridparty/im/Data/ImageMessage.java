/*
 * Chat item for an image, carrying size, thumbnail, remote URL and local path. These fields have
 * no setters here, so only subclasses or same-package code assign them; otherwise they stay 0 or
 * null.
 */
package com.gallerex.thridparty.im.Data;

import com.gallerex.thridparty.im.IMEvents;

public class ImageMessage extends ChatMessage {
    protected int width;
    protected int height;
    protected String thumbnailPath;
    protected String url;
    protected String localPath;

    public ImageMessage(String uuid, IMEvents.MsgKind state, String content, long time, String from, String sessionId, boolean markRead, Object extra) {
        super(uuid, state, content, time, from, sessionId, markRead, extra);
        messageType = MessageType.ImageMessage;
    }

    public void setCallback(ImageCallback callback) {

    }

    public String getThumbnailPath() {
        return thumbnailPath;
    }

    public String getLocalPath() {
        return localPath;
    }

    public String getUrl() {
        return url;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    /**
     * Success and failure hooks for image loading, passed to setCallback.
     */
    public interface ImageCallback {
        void onSuccess();

        void onFail();
    }
}
