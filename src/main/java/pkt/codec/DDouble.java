/*
 * Decoded double that matches double or float types; numberByType narrows it when read as XFloat.
 */
package pkt.codec;

import pkt.def.XType;

public class DDouble extends DValue<Double>
{
    public DDouble(Double value)
    {
        super(value);
    }

    @Override
    public boolean isMatch(XType type)
    {
        return type.allowDouble() || type.allowFloat();
    }

    @Override
    public Object getValue_byType(XType type)
    {
        return numberByType(m_value, type);
    }
}
