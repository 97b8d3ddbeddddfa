/*
 * Holds the fields of an amend-order packet and maps each one to a numeric key code, so generic
 * code can read and write it through GetValueByKeyCode and SetValueByKeyCode. The three numeric
 * fields price, qty and strategy_prc1 each carry an omit flag. The set_ methods raise that flag
 * when Omits.isOmit accepts the value, and a write through a key code clears it.
 */
package pkts;

import java.io.Serializable;

import pkt.def.PacketDef;
import pkt.field.values.Omits;
import pkt.java.BasePacket;

/**
 * Key codes: 1 packet type, then 2 seq, 3 account, 4 id, 5 price, 6 qty, 7 strategy_prc1, 8 txid.
 */
public class AmendOrderPacket extends BasePacket implements Serializable
{
    private static final long serialVersionUID = 1L;

    public int m_seq;
    public String m_account;
    public String m_id;
    public boolean m_omit_price = false;
    public double m_price;
    public boolean m_omit_qty = false;
    public double m_qty;
    public boolean m_omit_strategy_prc1 = false;
    public double m_strategy_prc1;
    public String m_txid;

    public AmendOrderPacket()
    {
        super(PacketDef.AmendOrder);
    }

    @Override
    public Object GetValueByKeyCode(int keyCode)
    {
        // Reads ignore the omit flags, so an omitted field still returns its last stored number,
        // or 0.0 if it was never set.
        switch (keyCode)
        {
            case 1: return get_pt();
            case 2: return m_seq;
            case 3: return m_account;
            case 4: return m_id;
            case 5: return m_price;
            case 6: return m_qty;
            case 7: return m_strategy_prc1;
            case 8: return m_txid;
        }
        return null;
    }

    @Override
    public void SetValueByKeyCode(int keyCode, Object value)
    {
        // Key 1 and unknown codes fall through and change nothing. Numeric keys accept any Number,
        // so an int 5 becomes 5.0, and a null or non-Number value throws.
        switch (keyCode)
        {
            case 2: m_seq = ((Number) value).intValue(); return;
            case 3: m_account = (String) value; return;
            case 4: m_id = (String) value; return;
            case 5: m_price = ((Number) value).doubleValue(); m_omit_price = false; return;
            case 6: m_qty = ((Number) value).doubleValue(); m_omit_qty = false; return;
            case 7: m_strategy_prc1 = ((Number) value).doubleValue(); m_omit_strategy_prc1 = false; return;
            case 8: m_txid = (String) value; return;
        }
    }

    public void set_price(double price)
    {
        // An omit value leaves m_price at its previous value; only the flag changes.
        if (Omits.isOmit(price))
            m_omit_price = true;
        else
        {
            m_omit_price = false;
            m_price = price;
        }
    }

    public void set_qty(double qty)
    {
        if (Omits.isOmit(qty))
            m_omit_qty = true;
        else
        {
            m_omit_qty = false;
            m_qty = qty;
        }
    }

    public void set_strategy_prc1(double strategy_prc1)
    {
        if (Omits.isOmit(strategy_prc1))
            m_omit_strategy_prc1 = true;
        else
        {
            m_omit_strategy_prc1 = false;
            m_strategy_prc1 = strategy_prc1;
        }
    }
}
