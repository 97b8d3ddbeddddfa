/*
 * Request packet of type PacketDef.GetOrder carrying a sequence number and an optional account.
 * m_omit_account records whether the account counts as left out; set_account sets or clears it
 * using Omits, and a write through key 3 always clears it.
 */
package pkts;

import java.io.Serializable;

import pkt.def.PacketDef;
import pkt.field.values.Omits;
import pkt.java.BasePacket;

/**
 * Key codes: 1 packet type, then 2 seq, 3 account.
 */
public class GetOrderPacket extends BasePacket implements Serializable
{
    private static final long serialVersionUID = 1L;

    public int m_seq;
    public boolean m_omit_account = false;
    public String m_account;

    public GetOrderPacket()
    {
        super(PacketDef.GetOrder);
    }

    @Override
    public Object GetValueByKeyCode(int keyCode)
    {
        switch (keyCode)
        {
            case 1: return get_pt();
            case 2: return m_seq;
            case 3: return m_account;
        }
        return null;
    }

    @Override
    public void SetValueByKeyCode(int keyCode, Object value)
    {
        switch (keyCode)
        {
            case 2: m_seq = ((Number) value).intValue(); return;
            // Clearing the flag here means an account set by key code is always treated as
            // present, even null.
            case 3: m_account = (String) value; m_omit_account = false; return;
        }
    }

    public void set_account(String account)
    {
        // On an omit value the old m_account is kept and only the flag changes.
        if (Omits.isOmit(account))
            m_omit_account = true;
        else
        {
            m_omit_account = false;
            m_account = account;
        }
    }
}
