/*
 * Models a chat message whose JSON body carries an integer "flag" and a "value" string. The flag
 * is mapped to block or unblock, and both are exposed through getBlockType and getValue2 once
 * parseBody has run.
 */
package com.gallerex.thridparty.im.Data.Custom;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import com.gallerex.common.log.LogUtils;
import com.gallerex.thridparty.im.Data.MessageItem.MessageType;
import com.gallerex.thridparty.im.IMEvents.MsgKind;

import org.json.JSONException;
import org.json.JSONObject;

public class BlockUserMsg extends CusMsg
{
    protected BlockType type;
    protected String value;

    public enum BlockType
    {
        /**
         * parseBody matches the body's "flag" against the numeric codes 3 and 4; each constant
         * also carries a string key.
         */
        Block(3, "blockuser"),
        UnBlock(4, "unblockuser");;

        public int getValue() {
            return m_nValue;
        }

        public String getKey() {
            return m_strKey;
        }

        public int m_nValue;
        public String m_strKey;

        private BlockType(int nValue, String key) {
            m_nValue = nValue;
            m_strKey = key;
        }

        public static List<BlockType> m_listType;

        /**
         * Builds a fixed-size list view of the two constants on the first call and caches it.
         */
        public static List<BlockType> getList() {

            if (m_listType == null) {
                m_listType = Arrays.asList(BlockType.values());
            }

            return m_listType;
        }

        /**
         * Returns the constant whose code matches, so 3 gives Block. Any other code, including 0
         * or 5, falls back to UnBlock rather than to a neutral value.
         */
        public static BlockType getType(int nValue) {

            Iterator<BlockType> itType = getList().iterator();

            while (itType.hasNext()) {
                BlockType iType = itType.next();
                if (iType.getValue() == nValue)
                    return iType;
            }

            return UnBlock;
        }

    }

    public BlockUserMsg() { }

    public BlockUserMsg(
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
        return MessageType.BlockUser;
    }

    @Override
    public void parseBody(String content) {
        LogUtils.debug("devtag", "CusMsg - BlockUser - " + content);

        JSONObject result = null;
        try {
            // A missing or mistyped "flag" throws before anything is assigned. A missing "value"
            // leaves type updated and value unchanged, and the exception is only printed.
            result = new JSONObject(content);
            type = BlockType.getType(result.getInt("flag"));
            this.value = result.getString("value");
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public CustomType getCustomType() {
        return CustomType.BlockUser;
    }

    public BlockType getBlockType() {
        return type;
    }

    public String getValue2() {
        return value;
    }
}
