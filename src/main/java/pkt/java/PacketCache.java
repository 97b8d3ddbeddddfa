/*
 * Holds the JSON object, JSON string and MessagePack bytes of one packet behind the m_bUseCache
 * switch. Setters store and getters return values only while caching is on.
 */
package pkt.java;

import org.json.JSONObject;

/**
 * Encoded forms of one packet, kept while caching is on. With caching off every setter is
 * ignored and every getter returns null.
 */
public class PacketCache
{
    boolean m_bUseCache;
    JSONObject m_jsonObject;
    String m_sJson;
    byte[] m_msgPack;

    public PacketCache(boolean bUseCache)
    {
        m_bUseCache = bUseCache;
    }

    public void clearCache()
    {
        m_jsonObject = null;
        m_sJson = null;
        m_msgPack = null;
    }

    public JSONObject getJsonObject()
    {
        return m_bUseCache ? m_jsonObject : null;
    }

    public String getJsonString()
    {
        return m_bUseCache ? m_sJson : null;
    }

    public byte[] getMsgPackObject()
    {
        return m_bUseCache ? m_msgPack : null;
    }

    public void setJsonObjectCache(JSONObject json)
    {
        if (m_bUseCache)
            m_jsonObject = json;
    }

    public void setJsonStringCache(String json)
    {
        if (m_bUseCache)
            m_sJson = json;
    }

    public void setMsgPackObjectCache(byte[] bytes)
    {
        if (m_bUseCache)
            m_msgPack = bytes;
    }

    public void setNotUseCache()
    {
        m_bUseCache = false;
        // Entries are dropped when caching is turned off. Nothing is stored while it is off, so
        // turning it back on serves nothing stale from before.
        clearCache();
    }

    public void setUseCache()
    {
        m_bUseCache = true;
    }
}
