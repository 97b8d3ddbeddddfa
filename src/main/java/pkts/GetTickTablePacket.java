/*
 * Request packet of type PacketDef.GetTickTable whose only field is an int sequence number,
 * reached by key code.
 */
package pkts;

import java.io.Serializable;

import pkt.def.PacketDef;
import pkt.java.BasePacket;

/**
 * Key codes: 1 packet type, then 2 seq.
 */
public class GetTickTablePacket extends BasePacket implements Serializable
{
    private static final long serialVersionUID = 1L;

    public int m_seq;

    public GetTickTablePacket()
    {
        super(PacketDef.GetTickTable);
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
            // Only key 2 is writable; every other code, key 1 included, is dropped silently.
            case 2: m_seq = ((Number) value).intValue(); return;
        }
    }
}
