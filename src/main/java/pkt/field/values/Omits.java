package pkt.field.values;

/**
 * Sentinel values meaning "field absent": a generated set_x() given one of them marks the field
 * omitted instead of storing it. A null String counts as absent too.
 */
public class Omits
{
    public static final int OmitInt = Integer.MIN_VALUE;
    public static final long OmitLong = Long.MIN_VALUE;
    public static final double OmitDouble = Double.MIN_VALUE;
    public static final String OmitString = new String("<omit>");

    public static boolean isOmit(int v)
    {
        return v == OmitInt;
    }

    public static boolean isOmit(long v)
    {
        return v == OmitLong;
    }

    public static boolean isOmit(double v)
    {
        return v == OmitDouble;
    }

    public static boolean isOmit(String v)
    {
        return v == null || v == OmitString;
    }
}
