/*
 * Turns a parsed JSON object into a DMap of DValue entries keyed by the JSON member names. Nested
 * arrays and objects are converted recursively into DArray and JsonDObject, and null members are
 * dropped. keyOf gives each field's json key, so a field finds the entry stored under that name.
 */
package pkt.codec;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

import pkt.def.fields.BaseField;

/**
 * A JSON object, keyed by field json keys (the packet type under "pt").
 */
public class JsonDMap extends DMap<String>
{
    public JsonDMap(JSONObject json)
    {
        Iterator<String> it = json.keys();
        while (it.hasNext())
        {
            String key = it.next();
            DValue v = toDValue(json.opt(key));
            if (v != null)
                m_map.put(key, v);
        }
    }

    @Override
    String keyOf(BaseField field)
    {
        // The lookup key must equal a name taken from the JSON object, so a field whose json key
        // differs from the sent member name is not found.
        return field.getJsonKey();
    }

    static DValue toDValue(Object o)
    {
        // JSONObject.NULL is org.json's marker for a JSON null; it is treated like a Java null and
        // left out, not stored as a value.
        if (o == null || o == JSONObject.NULL)
            return null;
        if (o instanceof Integer)
            return new DInt((Integer) o);
        if (o instanceof Long)
            return new DLong((Long) o);
        if (o instanceof Float)
            return new DFloat((Float) o);
        // Any other Number, such as Double or BigInteger, is widened to double, so integers above
        // 2^53 can lose precision.
        if (o instanceof Number)
            return new DDouble(((Number) o).doubleValue());
        if (o instanceof Boolean)
            return new DBoolean((Boolean) o);
        if (o instanceof String)
            return new DString((String) o);
        if (o instanceof JSONArray)
        {
            JSONArray a = (JSONArray) o;
            ArrayList<DValue> list = new ArrayList<DValue>();
            for (int i = 0; i < a.length(); i++)
            {
                DValue v = toDValue(a.opt(i));
                // Null elements are skipped, so positions shift: [1, null, 2] becomes a
                // two-element DArray.
                if (v != null)
                    list.add(v);
            }
            return new DArray(list);
        }
        if (o instanceof JSONObject)
            return new JsonDObject(new JsonDMap((JSONObject) o));
        // Any other type is kept as its text.
        return new DString(o.toString());
    }
}
