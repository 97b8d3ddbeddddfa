package pkt.fields;

import java.io.Serializable;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * List behind an array field of a packet. Not a java.util.List: the generated classes declare
 * add(T) returning void.
 */
public class ArrayFieldObject<T> implements Iterable<T>, Serializable
{
    private static final long serialVersionUID = 1L;

    ArrayList<T> m_list = new ArrayList<T>();

    public void add(T value)
    {
        m_list.add(value);
    }

    public T get(int nIndex)
    {
        return m_list.get(nIndex);
    }

    @SuppressWarnings("unchecked")
    public T[] toArray(Class<T> cls)
    {
        return m_list.toArray((T[]) Array.newInstance(cls, m_list.size()));
    }

    public int size()
    {
        return m_list.size();
    }

    @Override
    public Iterator<T> iterator()
    {
        return m_list.iterator();
    }

    @Override
    public String toString()
    {
        return m_list.toString();
    }
}
