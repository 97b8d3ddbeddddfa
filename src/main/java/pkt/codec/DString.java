/*
 * Decoded string that can stand for string or byte types; getValue_byType chooses its conversion
 * from the target XType.
 */
package pkt.codec;

import pkt.def.XType;

/**
 * A string; numeric XTypes parse it, XBytes reads it as base64.
 */
public class DString extends DValue<String>
{
    public DString(String value)
    {
        super(value);
    }

    @Override
    public boolean isMatch(XType type)
    {
        return type.allowString() || type.allowBytes();
    }

    @Override
    public Object getValue_byType(XType type)
    {
        if (type.isBytes())
            return CodecUtil.unbase64(m_value);
        if (type.isNumber() || type.isBoolean())
        {
            // A Number result goes through numberByType, where XBoolean takes any non-zero value
            // as true. A non-number result gives null for numeric types and Boolean.valueOf for
            // boolean types, so "yes" becomes false.
            Object n = XType.getStringNumberValue(m_value, false);
            if (n instanceof Number)
                return numberByType((Number) n, type);
            return type.isBoolean() ? Boolean.valueOf(m_value) : null;
        }
        return m_value;
    }
}
