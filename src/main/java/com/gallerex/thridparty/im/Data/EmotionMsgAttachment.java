/*
 * Emotion (sticker) message attachment. It is filled either from an Emotion model, field by field,
 * or from a received IMMessage whose attachment is already an EmotionMsg. toJson turns those
 * fields into the custom-message JSON payload.
 */
package com.gallerex.thridparty.im.Data;

import com.gallerex.thridparty.im.Data.Custom.EmotionMsg;
import com.gallerex.thridparty.im.emotion.model.Emotion;
import com.gallerex.thridparty.im.IMEvents.MsgKind;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import org.json.JSONException;
import org.json.JSONObject;

public class EmotionMsgAttachment extends EmotionMsg implements MsgAttachment {
    public EmotionMsgAttachment() {

    }

    public EmotionMsgAttachment(Emotion emotion) {
        this.msgId = emotion.getMsgId();
        this.msg = emotion.getMsg();
        this.categoryId = emotion.getCategoryId();
        this.category = emotion.getCategory();
        this.image = emotion.getImage();
        this.width = emotion.getWidth();
        this.height = emotion.getHeight();
    }

    public EmotionMsgAttachment(IMMessage imMessage, MsgKind kind) {
        super(imMessage.getUuid(), kind, imMessage.getContent(), imMessage.getTime(),
                imMessage.getFromAccount(), imMessage.getSessionId(), (imMessage.getStatus() == MsgStatusEnum.read), imMessage);

        // The cast assumes the message's attachment was decoded as an EmotionMsg; any other
        // attachment type throws ClassCastException.
        EmotionMsg emotionMsg = (EmotionMsg)imMessage.getAttachment();
        copyFrom(emotionMsg);
    }

    @Override
    public String toJson(boolean b) {
        // Produces {"type": custom type as a string, "data": {msgid, msg, categoryid, category,
        // image, w, h}}. Width and height go out as strings, so a width of 120 becomes "120".
        JSONObject obj = new JSONObject();
        try {
            obj.put("type", String.valueOf(getCustomType().getValue()));
            JSONObject data = new JSONObject();
            data.put("msgid", this.msgId);
            data.put("msg", this.msg);
            data.put("categoryid", this.categoryId);
            data.put("category", this.category);
            data.put("image", this.image);
            data.put("w", String.valueOf(this.width));
            data.put("h", String.valueOf(this.height));
            obj.put("data", data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj.toString();
    }
}
