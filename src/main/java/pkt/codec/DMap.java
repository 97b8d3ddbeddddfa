package pkt.codec;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import pkt.def.fields.BaseField;

/**
 * The entries of one decoded map, consumed as the Decoder reads them: what is left after the
 * declared fields are removed are the entries of a MapFieldObject. Null values count as absent.
 */
public abstract class DMap<Key>
{
    LinkedHashMap<Key, DValue> m_map = new LinkedHashMap<Key, DValue>();

    /** The key a field is stored under in this kind of map. */
    abstract Key keyOf(BaseField field);

    public DValue get(BaseField field)
    {
        return get_byKey(keyOf(field));
    }

    public DValue get_byKey(Key key)
    {
        return m_map.get(key);
    }

    public void remove(BaseField field)
    {
        m_map.remove(keyOf(field));
    }

    public Iterable<Key> keys()
    {
        return new ArrayList<Key>(m_map.keySet());
    }

    @Override
    public String toString()
    {
        return m_map.toString();
    }
}
