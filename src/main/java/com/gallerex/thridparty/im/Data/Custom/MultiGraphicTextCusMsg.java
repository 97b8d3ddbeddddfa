/*
 * Holds a multi-card message. Gson decodes the body's top-level fields into a lead GraphicTextItem
 * and the "list" entry into a list of further items. The getters substitute empty values when
 * parsing set nothing, and copyFrom builds an independent copy of every item.
 */
package com.gallerex.thridparty.im.Data.Custom;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.gallerex.common.log.LogUtils;
import com.gallerex.thridparty.im.Data.MessageItem.MessageType;
import com.gallerex.thridparty.im.IMEvents.MsgKind;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class MultiGraphicTextCusMsg extends CusMsg
{
    protected GraphicTextCusMsg.GraphicTextItem item;
    protected List<GraphicTextCusMsg.GraphicTextItem> items;

    public MultiGraphicTextCusMsg() { }

    public MultiGraphicTextCusMsg(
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
        return MessageType.MultiGraphicText;
    }

    public void copyFrom(MultiGraphicTextCusMsg t) {

        // The copy constructor reads t.item's fields, so t.item must be non-null. The items list
        // is rebuilt even when t.items is null, which gives an empty list.
        this.item = new GraphicTextCusMsg.GraphicTextItem(t.item);

        this.items = new ArrayList<>();
        if(t.items != null) {
            for (GraphicTextCusMsg.GraphicTextItem item : t.items) {
                this.items.add(new GraphicTextCusMsg.GraphicTextItem(item));
            }
        }

    }

    @Override
    public void parseBody(String content) {

        LogUtils.debug("devtag", "CusMsg - MultiGraphicTextCusMsg - " + content);

        try {
            // The lead item is set before the "list" lookup. A body without "list" therefore keeps
            // this item, while getString throws and items stays as it was.
            this.item = new Gson().fromJson(content, GraphicTextCusMsg.GraphicTextItem.class);

            JSONObject result = new JSONObject(content);

            this.items = new Gson().fromJson(result.getString("list"), new TypeToken<List<GraphicTextCusMsg.GraphicTextItem>>() {}.getType());
        }
        catch (Exception e) {
        }
    }

    @Override
    public CustomType getCustomType() {
        return CustomType.MultiGraphicText;
    }

    /**
     * Unlike getItem, this stores the empty list it creates, so additions made through the
     * returned list persist.
     */
    public List<GraphicTextCusMsg.GraphicTextItem> getItems() {
        if(this.items == null) {
            this.items = new ArrayList<>();
        }

        return this.items;
    }

    public GraphicTextCusMsg.GraphicTextItem getItem() {

        if (this.item == null) {
            return new GraphicTextCusMsg.GraphicTextItem();
        }

        return this.item;
    }
}
