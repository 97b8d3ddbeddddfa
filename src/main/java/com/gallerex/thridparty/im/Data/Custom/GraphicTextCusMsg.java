/*
 * Wraps a single graphic-text card whose JSON body Gson maps directly onto the GraphicTextItem
 * fields title, content, time, href and image. A parsing failure is swallowed and item keeps its
 * previous value, null on a new instance; getItem covers that case with an empty item.
 */
package com.gallerex.thridparty.im.Data.Custom;

import com.google.gson.Gson;
import com.gallerex.common.log.LogUtils;
import com.gallerex.thridparty.im.Data.MessageItem.MessageType;
import com.gallerex.thridparty.im.IMEvents.MsgKind;

import java.io.Serializable;

public class GraphicTextCusMsg extends CusMsg
{
    protected GraphicTextItem item;

    public GraphicTextCusMsg() { }

    public GraphicTextCusMsg(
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
        return MessageType.GraphicText;
    }

    @Override
    public void parseBody(String content) {

        LogUtils.debug("devtag", "CusMsg - GraphicTextCusMsg - " + content);

        try {
            this.item = new Gson().fromJson(content, GraphicTextItem.class);
        }
        catch (Exception e) {
        }
    }

    @Override
    public CustomType getCustomType() {
        return CustomType.GraphicText;
    }

    /**
     * The empty fallback is not stored, so each call on an unparsed message returns a new
     * instance, and changes made to it are lost.
     */
    public GraphicTextItem getItem() {

        if (this.item == null) {
            return new GraphicTextItem();
        }

        return this.item;
    }

    public static class GraphicTextItem implements Serializable {

        public GraphicTextItem() { }

        /**
         * Copies field by field. The strings are immutable, so sharing them keeps the copy
         * independent. The source must be non-null.
         */
        public GraphicTextItem(GraphicTextItem item)
        {
            this.title   = item.title;
            this.content = item.content;
            this.time    = item.time;
            this.href    = item.href;
            this.image   = item.image;
        }

        public String title = "";
        public String content = "";
        public long time;
        public String href = "";
        public String image = "";
    }
}
