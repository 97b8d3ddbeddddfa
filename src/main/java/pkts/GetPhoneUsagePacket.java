/*
 * Request packet of type PacketDef.GetPhoneUsage carrying a sequence number, a txid and a phone
 * string, each mapped to a key code from 2 to 4 for generic reading and writing.
 */
package pkts;

import java.io.Serializable;

import pkt.def.PacketDef;
import pkt.java.BasePacket;

/**
 * Key codes: 1 packet type, then 2 seq, 3 txid, 4 phone.
 */
public class GetPhoneUsagePacket extends BasePacket implements Serializable
{
    private static final long serialVersionUID = 1L;

    public int m_seq;
    public String m_txid;
    public String m_phone;

    public GetPhoneUsagePacket()
    {
        super(PacketDef.GetPhoneUsage);
    }

    @Override
    public Object GetValueByKeyCode(int keyCode)
    {
        switch (keyCode)
        {
            case 1: return get_pt();
            case 2: return m_seq;
            case 3: return m_txid;
            case 4: return m_phone;
        }
        return null;
    }

    @Override
    public void SetValueByKeyCode(int keyCode, Object value)
    {
        switch (keyCode)
        {
            // Key 1 cannot be written; unknown codes are ignored and a wrongly typed value throws
            // ClassCastException.
            case 2: m_seq = ((Number) value).intValue(); return;
            case 3: m_txid = (String) value; return;
            case 4: m_phone = (String) value; return;
        }
    }
}
