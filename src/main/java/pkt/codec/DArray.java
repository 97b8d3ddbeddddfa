/*
 * Decoded array whose elements are DValues. It matches only XAny. getValue_byType converts each
 * element with the same XType into a new plain list.
 */
package pkt.codec;

import java.util.ArrayList;

import pkt.def.XType;

/**
 * A list whose elements are DValues.
 */
public class DArray extends DValue<ArrayList>
{
    public DArray(ArrayList<DValue> value)
    {
        super(value);
    }

    @Override
    public boolean isMatch(XType type)
    {
        return type.isAny();
    }

    @Override
    public Object getValue_byType(XType type)
    {
        ArrayList<Object> list = new ArrayList<Object>();
        // Each element converts itself, e.g. [DInt(1), DInt(2)] read as XString gives ["1", "2"].
        for (Object o : m_value)
            list.add(((DValue) o).getValue_byType(type));
        return list;
    }
}
