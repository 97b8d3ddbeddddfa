package pkt.codec;

import pkt.def.XType;

/**
 * One decoded value. The subclass tells its kind (the Decoder tests them with instanceof);
 * isMatch/getValue_byType serve array elements and map values declared with an XType.
 */
public abstract class DValue<T>
{
    T m_value;

    DValue(T value)
    {
        m_value = value;
    }

    public T getValue()
    {
        return m_value;
    }

    /** Whether this value can stand for the given type (XAny takes every value). */
    public abstract boolean isMatch(XType type);

    /** This value as the Java type of the given XType; XAny gives the value itself. */
    public Object getValue_byType(XType type)
    {
        return m_value;
    }

    /** Numbers for the numeric XTypes and their decimal text for XString. */
    static Object numberByType(Number n, XType type)
    {
        switch (type)
        {
            case XInteger:
                return n.intValue();
            case XLong:
                return n.longValue();
            case XFloat:
                return n.floatValue();
            case XDouble:
                return n.doubleValue();
            case XBoolean:
                return n.doubleValue() != 0;
            case XString:
                return String.valueOf(n);
            default:
                return n;
        }
    }

    @Override
    public String toString()
    {
        return getClass().getSimpleName() + "(" + m_value + ")";
    }
}
