package com.gallerex.thridparty.im.emotion.model;

import android.net.Uri;
import android.text.TextUtils;

import com.gallerex.control.ImageView.FDTImageView;

import java.io.File;

/**
 * One sticker of the emotion set: its category, message id and text, the local file it was
 * unpacked to and the remote image it can be loaded from.
 */
public class Emotion {
    private final String category;
    private final String categoryId;
    private final String msg;
    private final String msgId;
    private final String localName;
    private String image;
    private final int width;
    private final int height;

    public Emotion(String category, String categoryId, String msg, String msgId, String localName, String image,
                   int width, int height) {
        this.category = category;
        this.categoryId = categoryId;
        this.msg = msg;
        this.msgId = msgId;
        this.localName = localName;
        this.image = image;
        this.width = width;
        this.height = height;
    }

    public String getId() {
        return msgId;
    }

    public String getName() {
        return msg;
    }

    public String getMsg() {
        return msg;
    }

    public String getMsgId() {
        return msgId;
    }

    public String getCategory() {
        return category;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    /** Shows the unpacked local file when there is one, else the remote image. */
    public void showIn(FDTImageView view) {
        File local = localName != null ? new File(localName) : null;
        if (local != null && local.exists()) {
            view.setImageURI(Uri.fromFile(local));
        } else if (!TextUtils.isEmpty(image)) {
            view.setImageURI(Uri.parse(image));
        }
    }
}
