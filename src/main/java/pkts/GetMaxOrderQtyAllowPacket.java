/*
 * Request packet of type PacketDef.GetMaxOrderQtyAllow carrying a sequence number, market, id,
 * account, symbol, side, order type, price and txid, each addressed by key codes 2 to 10. Only the
 * price is optional: m_omit_price marks it absent, set_price sets or clears that flag using Omits,
 * and a write through key 9 always clears it.
 */
package pkts;

import java.io.Serializable;

import pkt.def.PacketDef;
import pkt.field.values.Omits;
import pkt.java.BasePacket;

/**
 * Key codes: 1 packet type, then 2 seq, 3 market, 4 id, 5 acc, 6 sym, 7 side, 8 otype, 9 price, 10 txid.
 */
public class GetMaxOrderQtyAllowPacket extends BasePacket implements Serializable
{
    private static final long serialVersionUID = 1L;

    public int m_seq;
    public String m_market;
    public String m_id;
    public String m_acc;
    public String m_sym;
    public int m_side;
    public int m_otype;
    /**
     * False by default, so a new packet counts the price as present even before one is set.
     */
    public boolean m_omit_price = false;
    public double m_price;
    public String m_txid;

    public GetMaxOrderQtyAllowPacket()
    {
        super(PacketDef.GetMaxOrderQtyAllow);
    }

    @Override
    public Object GetValueByKeyCode(int keyCode)
    {
        switch (keyCode)
        {
            case 1: return get_pt();
            case 2: return m_seq;
            case 3: return m_market;
            case 4: return m_id;
            case 5: return m_acc;
            case 6: return m_sym;
            case 7: return m_side;
            case 8: return m_otype;
            // Returns m_price without consulting m_omit_price.
            case 9: return m_price;
            case 10: return m_txid;
        }
        return null;
    }

    @Override
    public void SetValueByKeyCode(int keyCode, Object value)
    {
        switch (keyCode)
        {
            case 2: m_seq = ((Number) value).intValue(); return;
            case 3: m_market = (String) value; return;
            case 4: m_id = (String) value; return;
            case 5: m_acc = (String) value; return;
            case 6: m_sym = (String) value; return;
            case 7: m_side = ((Number) value).intValue(); return;
            case 8: m_otype = ((Number) value).intValue(); return;
            // Clearing the flag here means a price written by key code always counts as present.
            case 9: m_price = ((Number) value).doubleValue(); m_omit_price = false; return;
            case 10: m_txid = (String) value; return;
        }
    }

    public void set_price(double price)
    {
        // When Omits.isOmit matches the value, only the flag is set and m_price keeps its previous
        // value.
        if (Omits.isOmit(price))
            m_omit_price = true;
        else
        {
            m_omit_price = false;
            m_price = price;
        }
    }
}
