/*
 * Decoded long that matches long and double types but not XInteger; e.g. 7L as XDouble gives 7.0.
 */
package pkt.codec;

import pkt.def.XType;

public class DLong extends DValue<Long>
{
    public DLong(Long value)
    {
        super(value);
    }

    @Override
    public boolean isMatch(XType type)
    {
        return type.allowLong() || type.allowDouble();
    }

    @Override
    public Object getValue_byType(XType type)
    {
        return numberByType(m_value, type);
    }
}
