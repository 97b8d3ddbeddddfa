/*
 * Decoded float that matches float or double types; read as XDouble it widens, e.g. 0.1f gives
 * 0.10000000149011612.
 */
package pkt.codec;

import pkt.def.XType;

public class DFloat extends DValue<Float>
{
    public DFloat(Float value)
    {
        super(value);
    }

    @Override
    public boolean isMatch(XType type)
    {
        return type.allowFloat() || type.allowDouble();
    }

    @Override
    public Object getValue_byType(XType type)
    {
        return numberByType(m_value, type);
    }
}
