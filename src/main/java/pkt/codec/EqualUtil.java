package pkt.codec;

import java.util.Arrays;

/**
 * Value equality for packet fields: numbers by value (1 equals 1L and 1.0), byte arrays by
 * content, anything else by equals.
 */
public class EqualUtil
{
    public static boolean isEqual(Object a, Object b)
    {
        if (a == b)
            return true;
        if (a == null || b == null)
            return false;
        if (a instanceof byte[] && b instanceof byte[])
            return Arrays.equals((byte[]) a, (byte[]) b);
        if (a instanceof Number && b instanceof Number)
        {
            if (a instanceof Double || a instanceof Float || b instanceof Double || b instanceof Float)
                return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue()) == 0;
            return ((Number) a).longValue() == ((Number) b).longValue();
        }
        return a.equals(b);
    }
}
