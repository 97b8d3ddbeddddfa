/*
 * Turns a packet's field list and its owning object into an ordered map, then into a JSONObject or
 * a MsgPackObject. encodeObject writes the declared fields, then adds leftover MapFieldObject
 * entries. encodeFields handles each field by kind, recursing into objects, arrays and nested
 * packets. encodePacket starts a fresh Encoder, so a nested packet's values are read through that
 * packet. The m_bJson flag, set by toJson or toMsgPack before encoding starts, picks json-key
 * strings or key codes for the whole tree. LinkedHashMaps keep field declaration order in the
 * output.
 */
package pkt.codec;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pkt.codec.msgpack.InvalidMsgPackDataException;
import pkt.def.fields.AlterField;
import pkt.def.fields.ArrayField;
import pkt.def.fields.BaseField;
import pkt.def.fields.ElementValueField;
import pkt.def.fields.ObjectField;
import pkt.def.fields.PacketField;
import pkt.fields.AlterFieldObject;
import pkt.fields.ArrayFieldObject;
import pkt.fields.MapFieldObject;
import pkt.java.BasePacket;

/**
 * The counterpart of the Decoder: lays a packet out as a map keyed by key codes (MessagePack) or
 * json keys (JSON). An optional field whose omit flag is set, and a member that is null, are left
 * out; the packet type goes under key 1 / "pt". The fields of an AlterField's selected
 * alternative are written into the same map as the AlterField (where the Decoder reads them).
 */
public class Encoder
{
    /**
     * The packet whose getFieldValue, isOmit and getSelectField resolve values, including for
     * nested non-packet objects inside it.
     */
    BasePacket m_base;
    boolean m_bJson;

    public Encoder(BasePacket base)
    {
        m_base = base;
    }

    public JSONObject toJson(BaseField[] fields, Object owner) throws JSONException
    {
        // Must be set before encodeObject, because keyOf reads it; each entry point resets it, so
        // one Encoder can produce both forms in turn.
        m_bJson = true;
        // encodeObject always returns a Map, so toJsonValue yields a JSONObject and the cast
        // holds.
        return (JSONObject) toJsonValue(encodeObject(fields, owner));
    }

    public MsgPackObject toMsgPack(BaseField[] fields, Object owner) throws InvalidMsgPackDataException
    {
        m_bJson = false;
        return new MsgPackObject(encodeObject(fields, owner));
    }

    Object keyOf(BaseField f)
    {
        return m_bJson ? (Object) f.getJsonKey() : (Object) f.getKeyCode();
    }

    Map<Object, Object> encodeObject(BaseField[] fields, Object owner)
    {
        Map<Object, Object> map = new LinkedHashMap<Object, Object>();
        if (fields != null)
            encodeFields(fields, owner, map);
        // Extra entries come after the declared fields. A key equal to a declared field's key
        // overwrites that value but keeps its position. JSON mode turns keys into strings, and
        // null values are skipped.
        if (owner instanceof MapFieldObject)
        {
            MapFieldObject mapObj = (MapFieldObject) owner;
            for (Object key : mapObj.keySet())
            {
                Object v = mapObj.get(key);
                if (v != null)
                    map.put(m_bJson ? String.valueOf(key) : key, v);
            }
        }
        return map;
    }

    void encodeFields(BaseField[] fields, Object owner, Map<Object, Object> map)
    {
        for (BaseField f : fields)
        {
            if (f.isPt())
            {
                // The value comes from the owner when it is a packet, otherwise from m_base; a pt
                // field inside a nested object therefore carries the enclosing packet's type.
                map.put(keyOf(f), owner instanceof BasePacket ? ((BasePacket) owner).get_pt() : m_base.get_pt());
                continue;
            }
            // Omission is checked only for optional fields.
            if (f.isOptional() && m_base.isOmit(f, owner))
                continue;
            Object value = m_base.getFieldValue(f, owner);
            // Null values are dropped, even for fields that are not optional.
            if (value == null)
                continue;
            if (f instanceof AlterField)
            {
                AlterFieldObject ao = (AlterFieldObject) value;
                ObjectField sel = m_base.getSelectField((AlterField) f, ao);
                if (sel != null)
                {
                    // The AlterField's entry holds the selected alternative's key code, in JSON
                    // mode too. The alternative's fields go into this same map, and one sharing a
                    // key with an outer field overwrites it. With no selection, nothing is
                    // written, not even the AlterField key.
                    map.put(keyOf(f), sel.getKeyCode());
                    // The alternative's values are read from the selected object, not from the
                    // owner.
                    encodeFields(sel.getFields(), ao.m_objSelect, map);
                }
            }
            else if (f instanceof ObjectField)
                map.put(keyOf(f), encodeObject(((ObjectField) f).getFields(), value));
            else if (f instanceof ArrayField)
                map.put(keyOf(f), encodeArray((ArrayField) f, (ArrayFieldObject) value));
            else if (f instanceof PacketField)
                map.put(keyOf(f), encodePacket((BasePacket) value));
            else
                map.put(keyOf(f), value);
        }
    }

    List<Object> encodeArray(ArrayField af, ArrayFieldObject array)
    {
        BaseField elm = af.getElementField();
        List<Object> list = new ArrayList<Object>();
        // Null elements are skipped, so later ones move up, e.g. [a, null, b] gives [a, b].
        for (int i = 0; i < array.size(); i++)
        {
            Object e = array.get(i);
            if (e == null)
                continue;
            // Plain element values go in as they are; toJsonValue converts byte arrays later.
            if (elm instanceof ElementValueField)
                list.add(e);
            else if (elm instanceof AlterField)
            {
                AlterFieldObject ao = (AlterFieldObject) e;
                Map<Object, Object> m = new LinkedHashMap<Object, Object>();
                ObjectField sel = m_base.getSelectField((AlterField) elm, ao);
                // With no selected alternative, the element still becomes an empty map, so it
                // keeps its place in the list.
                if (sel != null)
                    encodeFields(sel.getFields(), ao.m_objSelect, m);
                list.add(m);
            }
            else if (elm instanceof ObjectField)
                list.add(encodeObject(((ObjectField) elm).getFields(), e));
            else if (elm instanceof PacketField)
                list.add(encodePacket((BasePacket) e));
        }
        return list;
    }

    Map<Object, Object> encodePacket(BasePacket p)
    {
        // The nested packet becomes the new base, so its own fields, omit rules and packet type
        // apply. The mode is copied so that its keys match the parent's.
        Encoder e = new Encoder(p);
        e.m_bJson = m_bJson;
        return e.encodeObject(p.getFields(), p);
    }

    /**
     * Recursively converts maps and lists into JSONObject and JSONArray and stringifies keys. Byte
     * arrays become base64 text, e.g. {1, 2, 3} gives "AQID".
     */
    static Object toJsonValue(Object v) throws JSONException
    {
        if (v instanceof Map)
        {
            JSONObject json = new JSONObject();
            for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet())
                json.put(String.valueOf(e.getKey()), toJsonValue(e.getValue()));
            return json;
        }
        if (v instanceof List)
        {
            JSONArray array = new JSONArray();
            for (Object o : (List<?>) v)
                array.put(toJsonValue(o));
            return array;
        }
        if (v instanceof byte[])
            return CodecUtil.base64((byte[]) v);
        if (v instanceof Double || v instanceof Float)
        {
            // NaN and infinities are refused by JSONObject; the log form keeps them as text.
            double d = ((Number) v).doubleValue();
            // NaN gives "NaN" and positive infinity gives "Infinity"; finite values pass through
            // unchanged.
            if (Double.isNaN(d) || Double.isInfinite(d))
                return String.valueOf(d);
        }
        // Strings, booleans, integral numbers and finite floating values are passed to JSONObject
        // unchanged.
        return v;
    }
}
