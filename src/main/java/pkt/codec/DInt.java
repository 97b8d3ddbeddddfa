/*
 * Decoded int that matches integer, long, float and double types; numberByType converts it, e.g. 5
 * as XLong gives 5L.
 */
package pkt.codec;

import pkt.def.XType;

public class DInt extends DValue<Integer>
{
    public DInt(Integer value)
    {
        super(value);
    }

    @Override
    public boolean isMatch(XType type)
    {
        return type.allowInteger() || type.allowLong() || type.allowFloat() || type.allowDouble();
    }

    @Override
    public Object getValue_byType(XType type)
    {
        return numberByType(m_value, type);
    }
}
