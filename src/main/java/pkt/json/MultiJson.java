/*
 * Scans the text one character at a time, tracking brace depth and whether it is inside a quoted
 * string, and cuts out each top-level {...} span. add() parses each span and addJunk() takes the
 * non-blank text between spans. Both append to one list in text order, which getJsons() copies
 * out. A trailing object that never closes becomes the remain instead.
 */
package pkt.json;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Splits text holding JSON objects one after another. Complete objects come out of getJsons()
 * (an ErrorJsonObject for a piece that does not parse or stands outside any object); an object
 * not yet complete is kept as the remain.
 */
public class MultiJson
{
    ArrayList<JSONObject> m_jsons = new ArrayList<JSONObject>();
    String m_sRemain = "";

    public MultiJson(String text)
    {
        int nDepth = 0;
        int nStart = -1;
        boolean bInString = false;
        int nJunk = 0;
        for (int i = 0; i < text.length(); i++)
        {
            char c = text.charAt(i);
            if (bInString)
            {
                // A backslash skips the next character, so an escaped quote does not end the
                // string, and braces inside strings never change the depth.
                if (c == '\\')
                    i++;
                else if (c == '"')
                    bInString = false;
            }
            else if (c == '"' && nDepth > 0)
                bInString = true;
            else if (c == '{')
            {
                // Only a brace at depth zero starts a span, and the text since the last closed
                // span goes in as junk first. Example: for a{"x":"}"}{"y" the list gets "a" as
                // junk and {"x":"}"} as an object, and {"y" is kept as the remain.
                if (nDepth++ == 0)
                {
                    addJunk(text.substring(nJunk, i));
                    nStart = i;
                }
            }
            else if (c == '}' && nDepth > 0)
            {
                if (--nDepth == 0)
                {
                    add(text.substring(nStart, i + 1));
                    nStart = -1;
                    nJunk = i + 1;
                }
            }
        }
        // A '}' at depth zero is never counted, so it stays in the junk text. When an object is
        // still open, the junk before it was already added at its opening brace.
        if (nStart >= 0)
            m_sRemain = text.substring(nStart);
        else
            addJunk(text.substring(nJunk));
    }

    void add(String sJson)
    {
        try
        {
            m_jsons.add(new JSONObject(sJson));
        }
        catch (JSONException e)
        {
            // A balanced span that org.json rejects is kept as the raw span, so the list still has
            // an entry in its place.
            m_jsons.add(new ErrorJsonObject(sJson));
        }
    }

    void addJunk(String s)
    {
        // Empty or whitespace-only gaps, such as the gap between two adjacent objects, add
        // nothing.
        if (s.trim().length() > 0)
            m_jsons.add(new ErrorJsonObject(s));
    }

    public JSONObject[] getJsons()
    {
        return m_jsons.toArray(new JSONObject[0]);
    }

    public String getRemain()
    {
        return m_sRemain;
    }

    public boolean hasRemain()
    {
        return m_sRemain.length() > 0;
    }
}
