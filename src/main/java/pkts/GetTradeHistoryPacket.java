/*
 * Request packet of type PacketDef.GetTradeHistory carrying a sequence number, an account, a txid
 * and a start and end date, the dates held as unchecked strings. The two accessors map codes 2 to
 * 6 to those fields and key 1 to the base class's packet type.
 */
package pkts;

import java.io.Serializable;

import pkt.def.PacketDef;
import pkt.java.BasePacket;

/**
 * Key codes: 1 packet type, then 2 seq, 3 account, 4 txid, 5 start_date, 6 end_date.
 */
public class GetTradeHistoryPacket extends BasePacket implements Serializable
{
    private static final long serialVersionUID = 1L;

    public int m_seq;
    public String m_account;
    public String m_txid;
    public String m_start_date;
    public String m_end_date;

    public GetTradeHistoryPacket()
    {
        super(PacketDef.GetTradeHistory);
    }

    @Override
    public Object GetValueByKeyCode(int keyCode)
    {
        switch (keyCode)
        {
            case 1: return get_pt();
            case 2: return m_seq;
            case 3: return m_account;
            case 4: return m_txid;
            case 5: return m_start_date;
            case 6: return m_end_date;
        }
        return null;
    }

    @Override
    public void SetValueByKeyCode(int keyCode, Object value)
    {
        switch (keyCode)
        {
            // Key 1 is absent, so the packet type is read-only through this setter; unknown codes
            // are ignored.
            case 2: m_seq = ((Number) value).intValue(); return;
            case 3: m_account = (String) value; return;
            case 4: m_txid = (String) value; return;
            case 5: m_start_date = (String) value; return;
            case 6: m_end_date = (String) value; return;
        }
    }
}
