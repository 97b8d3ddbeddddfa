/*
 * Decoded boolean. String types get "true" or "false". Numeric types get 1 or 0 through
 * numberByType, e.g. true as XDouble gives 1.0.
 */
package pkt.codec;

import pkt.def.XType;

public class DBoolean extends DValue<Boolean>
{
    public DBoolean(Boolean value)
    {
        super(value);
    }

    @Override
    public boolean isMatch(XType type)
    {
        return type.allowBoolean();
    }

    @Override
    public Object getValue_byType(XType type)
    {
        if (type.isString())
            return String.valueOf(m_value);
        if (type.isNumber())
            return numberByType(m_value ? 1 : 0, type);
        return m_value;
    }
}
