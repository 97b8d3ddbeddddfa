/*
 * Holds an emotion message parsed from a JSON body: identifiers, caption, category, image, and
 * width and height. parseBody reads each key with opt accessors, and copyFrom copies all of them
 * from another instance. toEmotionItem repackages them into an Emotion.
 */
package com.gallerex.thridparty.im.Data.Custom;

import com.gallerex.common.log.LogUtils;
import com.gallerex.thridparty.im.Data.MessageItem.MessageType;
import com.gallerex.thridparty.im.IMEvents.MsgKind;
import com.gallerex.thridparty.im.emotion.model.Emotion;

import org.json.JSONObject;

public class EmotionMsg extends CusMsg {

    /**
     * Strings start empty rather than null, so the getters return "" until a body is parsed.
     */
    protected String msgId    = "";
    protected String msg      = "";
    protected String categoryId = "";
    protected String category = "";
    protected String image    = "";
    protected int width, height;

    public EmotionMsg() { }

    public EmotionMsg(
            String uuid,
            MsgKind msgKind,
            String sessionID,
            long timestamp,
            String idFrom,
            String idTo,
            boolean isSelf,
            Object tag) {
        super(uuid, msgKind, sessionID, timestamp, idFrom, idTo, isSelf, tag);
    }

    @Override
    public MessageType getMessageType() {
        return MessageType.EmotionMessage;
    }

    public void copyFrom(EmotionMsg t) {

        this.msgId      = t.msgId;
        this.msg        = t.msg;
        this.categoryId      = t.categoryId;
        this.category   = t.category;
        this.image      = t.image;
        this.width      = t.width;
        this.height     = t.height;
    }

    @Override
    public void parseBody(String content) {

        LogUtils.debug("devtag", "CusMsg - Emotion - " + content);

        try {
            JSONObject result = new JSONObject(content);

            // Missing keys give "" for strings and 0 for "w" and "h". Only content that is not a
            // JSON object throws, and then every field keeps its previous value.
            this.msgId       = result.optString("msgid");
            this.msg         = result.optString("msg");
            this.categoryId  = result.optString("categoryid");
            this.category    = result.optString("category");
            this.image       = result.optString("image");
            this.width       = result.optInt("w");
            this.height      = result.optInt("h");

        }
        catch (Exception e) {
        }
    }

    @Override
    public CustomType getCustomType() {
        return CustomType.EmotionMessage;
    }

    public String getMsgId()    { return msgId; }
    public String getMsg()      { return msg; }
    public String getCategoryId() { return categoryId; }
    public int getWidth() { return this.width; }
    public int getHeight() { return this.height; }

    /**
     * Passes the literal "empty_path" as the fifth argument and the image value as the sixth; the
     * argument order has to follow Emotion's constructor.
     */
    public Emotion toEmotionItem()
    {
        return new Emotion(
                category,
                categoryId,
                msg,
                msgId,
                "empty_path",
                image,
                width,
                height);
    }

}
