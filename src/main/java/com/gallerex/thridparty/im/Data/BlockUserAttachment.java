/*
 * Block or unblock notice carried as a custom SDK attachment. It is created empty for
 * CustomMsgParser, copied from a received message, or built from a boolean for sending; toJson
 * writes the form that the parser reads back.
 */
package com.gallerex.thridparty.im.Data;

import com.gallerex.thridparty.im.Data.Custom.BlockUserMsg;
import com.gallerex.thridparty.im.Data.Custom.CusMsg;
import com.gallerex.thridparty.im.IMEvents;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import org.json.JSONException;
import org.json.JSONObject;

public class BlockUserAttachment extends BlockUserMsg implements MsgAttachment {
    public BlockUserAttachment() {

    }

    public BlockUserAttachment(IMMessage message, IMEvents.MsgKind state) {

        super(message.getUuid(), state, message.getContent(), message.getTime(), message.getFromAccount(), message.getSessionId(), message.getStatus() == MsgStatusEnum.read, message);
        // Reads through the message's attachment, which must itself be a BlockUserAttachment.
        this.type = ((BlockUserAttachment) message.getAttachment()).getBlockType();
        this.value = ((BlockUserAttachment) message.getAttachment()).getValue2();
    }

    public BlockUserAttachment(boolean isBlock) {
        if (isBlock) {
            this.type = BlockType.Block;
        } else {
            this.type = BlockType.UnBlock;
        }

        // value mirrors the key of the chosen block type.
        this.value = type.getKey();
    }

    @Override
    public String toJson(boolean send) {
        // Produces {"type": ..., "data": {"value": ..., "flag": ...}} with type and flag as
        // strings; on JSONException the partly filled object is still returned.
        JSONObject object = new JSONObject();
        try {
            object.put("type", String.valueOf(CusMsg.CustomType.BlockUser.getValue()));
            JSONObject data = new JSONObject();
            data.put("value", value);
            data.put("flag", String.valueOf(type.getValue()));
            object.put("data", data);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return object.toString();
    }
}
