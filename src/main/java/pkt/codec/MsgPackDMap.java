/*
 * Turns a map decoded from MessagePack into a DMap of DValue entries under the map's own keys.
 * Lists and nested maps are converted recursively into DArray and MsgPackDObject. Nil values and
 * unsupported types are dropped. keyOf looks fields up by key code.
 */
package pkt.codec;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import pkt.def.fields.BaseField;

/**
 * A map from MsgPackDecoder, keyed by field key codes (Integer).
 */
public class MsgPackDMap extends DMap<Object>
{
    public MsgPackDMap(Map<?, ?> map)
    {
        for (Map.Entry<?, ?> e : map.entrySet())
        {
            DValue v = toDValue(e.getValue());
            if (v != null)
                m_map.put(e.getKey(), v);
        }
    }

    @Override
    Object keyOf(BaseField field)
    {
        // The map keys are compared by equals, and MsgPack.unpack yields Integer for keys within
        // int range, so the boxed key code must have the same type to match.
        return field.getKeyCode();
    }

    static DValue toDValue(Object o)
    {
        if (o == null)
            return null;
        if (o instanceof Integer)
            return new DInt((Integer) o);
        if (o instanceof Long)
            return new DLong((Long) o);
        // MsgPack.unpack returns BigInteger only for uint64 values of 2^63 and above; longValue
        // keeps the low 64 bits, so 2^64−1 becomes -1.
        if (o instanceof BigInteger)
            return new DLong(((BigInteger) o).longValue());
        if (o instanceof Float)
            return new DFloat((Float) o);
        if (o instanceof Double)
            return new DDouble((Double) o);
        if (o instanceof Boolean)
            return new DBoolean((Boolean) o);
        if (o instanceof String)
            return new DString((String) o);
        // bin payloads arrive as byte[]; str payloads have already become String.
        if (o instanceof byte[])
            return new DBytes((byte[]) o);
        if (o instanceof List)
        {
            ArrayList<DValue> list = new ArrayList<DValue>();
            for (Object e : (List<?>) o)
            {
                DValue v = toDValue(e);
                if (v != null)
                    list.add(v);
            }
            return new DArray(list);
        }
        if (o instanceof Map)
            return new MsgPackDObject(new MsgPackDMap((Map<?, ?>) o));
        // Types not matched above, such as a ByteBuffer, give null, and the caller omits them as
        // it omits nil.
        return null;
    }
}
