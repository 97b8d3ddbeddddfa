/*
 * Request packet whose type the constructor sets to PacketDef.GetExchangeList; it carries only an
 * int sequence number, which generic code reads and writes by number through GetValueByKeyCode and
 * SetValueByKeyCode.
 */
package pkts;

import java.io.Serializable;

import pkt.def.PacketDef;
import pkt.java.BasePacket;

/**
 * Key codes: 1 packet type, then 2 seq.
 */
public class GetExchangeListPacket extends BasePacket implements Serializable
{
    private static final long serialVersionUID = 1L;

    public int m_seq;

    public GetExchangeListPacket()
    {
        super(PacketDef.GetExchangeList);
    }

    @Override
    public Object GetValueByKeyCode(int keyCode)
    {
        switch (keyCode)
        {
            case 1: return get_pt();
            case 2: return m_seq;
        }
        return null;
    }

    @Override
    public void SetValueByKeyCode(int keyCode, Object value)
    {
        switch (keyCode)
        {
            // Only key 2 can be written: other codes, including 1, are ignored, and a non-Number
            // value throws ClassCastException.
            case 2: m_seq = ((Number) value).intValue(); return;
        }
    }
}
