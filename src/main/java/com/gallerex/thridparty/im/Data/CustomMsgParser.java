/*
 * Turns the JSON string of a custom SDK attachment into one of this package's attachment classes.
 * The root's numeric type picks the class. The new empty instance then fills itself from the data
 * object through CusMsg.parseBody. Null is returned when the type is absent or unmapped, or when
 * the JSON cannot be read.
 */
package com.gallerex.thridparty.im.Data;

import com.gallerex.common.log.LogUtils;
import com.gallerex.thridparty.im.Data.Custom.CusMsg;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachmentParser;

import org.json.JSONObject;

public class CustomMsgParser implements MsgAttachmentParser {
    @Override
    public MsgAttachment parse(String json) {
        LogUtils.error("jdoe", "CusMsgParser - " + json);

        MsgAttachment cusMsg = null;
        CusMsg.CustomType noticeType = null;
        try {

            JSONObject root = new JSONObject(json);
            // This is read before the type check, so a root without a data object throws here and
            // parse returns null.
            JSONObject data = root.getJSONObject("data");
            if (root.has("type")) {
                // getInt also accepts a numeric string, which is how BlockUserAttachment.toJson
                // writes its type.
                noticeType = CusMsg.CustomType.getType(root.getInt("type"));
                if (noticeType != null) {
                    switch (noticeType) {
                        case Notification:
                            cusMsg = new NotificationMsgAttachment();
                            break;
                        case BlockUser:
                            cusMsg = new BlockUserAttachment();
                            break;
                        case AddFriendRequest:
                            cusMsg = new AddFriendAttachment();
                            break;
                        case MultiGraphicText:
                            cusMsg = new CustomMsgAttachment();
                            break;
                        case GraphicText:
                            cusMsg = new GraphicTextMsgAttachment();
                            break;
                        case AlertAndTrade:
                            cusMsg = new AlertAndTradeAttachment();
                            break;
                        case EmotionMessage:
                            cusMsg = new EmotionMsgAttachment();
                            break;
                        case UnifyNotification:
                            cusMsg = new UnifyNotificationMsgAttachment();
                            break;
                        default:
                            cusMsg = null;
                            break;
                    }
                } else {
                    cusMsg = null;
                }

            } else {
                cusMsg = null;
            }

            // Only CusMsg subclasses can parse their body; anything else is dropped.
            if (cusMsg != null && cusMsg instanceof CusMsg) {
                ((CusMsg) cusMsg).parseBody(data.toString());
            } else {
                cusMsg = null;
            }

        } catch (Exception e) {
            // If parseBody throws, cusMsg has already been assigned, so the instance is returned
            // with only the fields it had filled.
            e.printStackTrace();
        }

        return cusMsg;
    }

}
