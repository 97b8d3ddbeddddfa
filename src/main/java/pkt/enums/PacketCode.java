package pkt.enums;

/**
 * Frame delimiters of the binary stream: START, 2-byte big-endian length, data, END.
 */
public enum PacketCode
{
    START(0x02),
    END(0x03),
    ;

    int m_nValue;

    PacketCode(int nValue)
    {
        m_nValue = nValue;
    }

    public int getValue()
    {
        return m_nValue;
    }
}
