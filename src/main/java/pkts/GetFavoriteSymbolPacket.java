/*
 * Request packet of type PacketDef.GetFavoriteSymbol carrying a sequence number and a market
 * string, read and written by key code through the two overridden accessors.
 */
package pkts;

import java.io.Serializable;

import pkt.def.PacketDef;
import pkt.java.BasePacket;

/**
 * Key codes: 1 packet type, then 2 seq, 3 market.
 */
public class GetFavoriteSymbolPacket extends BasePacket implements Serializable
{
    private static final long serialVersionUID = 1L;

    public int m_seq;
    public String m_market;

    public GetFavoriteSymbolPacket()
    {
        super(PacketDef.GetFavoriteSymbol);
    }

    @Override
    public Object GetValueByKeyCode(int keyCode)
    {
        switch (keyCode)
        {
            case 1: return get_pt();
            case 2: return m_seq;
            case 3: return m_market;
        }
        return null;
    }

    @Override
    public void SetValueByKeyCode(int keyCode, Object value)
    {
        switch (keyCode)
        {
            // Any boxed Number is narrowed with intValue, so a Long beyond int range wraps; a null
            // value throws NullPointerException.
            case 2: m_seq = ((Number) value).intValue(); return;
            case 3: m_market = (String) value; return;
        }
    }
}
