/*
 * Request packet of type PacketDef.GetTradeAccounts carrying a sequence number, a token and a
 * txid, mapped to key codes 2 to 4 for generic reading and writing.
 */
package pkts;

import java.io.Serializable;

import pkt.def.PacketDef;
import pkt.java.BasePacket;

/**
 * Key codes: 1 packet type, then 2 seq, 3 token, 4 txid.
 */
public class GetTradeAccountsPacket extends BasePacket implements Serializable
{
    private static final long serialVersionUID = 1L;

    public int m_seq;
    public String m_token;
    public String m_txid;

    public GetTradeAccountsPacket()
    {
        super(PacketDef.GetTradeAccounts);
    }

    @Override
    public Object GetValueByKeyCode(int keyCode)
    {
        switch (keyCode)
        {
            case 1: return get_pt();
            case 2: return m_seq;
            case 3: return m_token;
            case 4: return m_txid;
        }
        return null;
    }

    @Override
    public void SetValueByKeyCode(int keyCode, Object value)
    {
        switch (keyCode)
        {
            // Key 1 has no case, so the packet type cannot be changed here; a non-Number value for
            // key 2 throws ClassCastException.
            case 2: m_seq = ((Number) value).intValue(); return;
            case 3: m_token = (String) value; return;
            case 4: m_txid = (String) value; return;
        }
    }
}
