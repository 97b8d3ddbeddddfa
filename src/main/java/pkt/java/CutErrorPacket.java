package pkt.java;

import pkt.def.PacketDef;

/**
 * What a cutter hands on for bytes it could not turn into a packet: the reason and the raw data.
 */
public class CutErrorPacket extends BasePacket
{
    private static final long serialVersionUID = 1L;

    String m_msg;
    byte[] m_data;
    String m_sData;

    public CutErrorPacket(String msg, byte[] data)
    {
        super(PacketDef.CutError);
        m_msg = msg;
        m_data = data;
    }

    public CutErrorPacket(String msg, String data)
    {
        super(PacketDef.CutError);
        m_msg = msg;
        m_sData = data;
    }

    public String getMsg()
    {
        return m_msg;
    }

    public byte[] getData()
    {
        return m_data;
    }
}
