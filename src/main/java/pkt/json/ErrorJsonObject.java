package pkt.json;

import org.json.JSONObject;

/**
 * Stands for a piece of text that is not a JSON object; getData() is that text.
 */
public class ErrorJsonObject extends JSONObject
{
    String m_sData;

    public ErrorJsonObject(String sData)
    {
        m_sData = sData;
    }

    public String getData()
    {
        return m_sData;
    }
}
