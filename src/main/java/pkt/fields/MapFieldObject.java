package pkt.fields;

import java.io.Serializable;
import java.lang.reflect.Array;
import java.util.LinkedHashMap;
import java.util.Set;

/**
 * Map behind a map field of a packet: the declared members are read and written by key code,
 * the other entries are kept in the map.
 */
public abstract class MapFieldObject<K, V> implements Serializable
{
    private static final long serialVersionUID = 1L;

    LinkedHashMap<K, V> m_map = new LinkedHashMap<K, V>();

    public abstract Object GetValueByKeyCode(int keyCode);

    public abstract void SetValueByKeyCode(int keyCode, Object value);

    @SuppressWarnings("unchecked")
    public void put(Object key, V value)
    {
        m_map.put((K) key, value);
    }

    public V get(Object key)
    {
        return m_map.get(key);
    }

    public void remove(Object key)
    {
        m_map.remove(key);
    }

    public void clear()
    {
        m_map.clear();
    }

    public Set<K> keySet()
    {
        return m_map.keySet();
    }

    public Object[] keys()
    {
        return m_map.keySet().toArray();
    }

    @SuppressWarnings("unchecked")
    public K[] keys(Class<K> cls)
    {
        return m_map.keySet().toArray((K[]) Array.newInstance(cls, m_map.size()));
    }

    @Override
    public String toString()
    {
        return m_map.toString();
    }
}
