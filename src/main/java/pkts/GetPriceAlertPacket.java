/*
 * Request packet of type PacketDef.GetPriceAlert carrying a sequence number, user, txid, an int
 * type and an optional token, mapped to key codes 2 to 6. Only the token has an omit flag:
 * set_token sets it using Omits, while a write through key 6 clears it.
 */
package pkts;

import java.io.Serializable;

import pkt.def.PacketDef;
import pkt.field.values.Omits;
import pkt.java.BasePacket;

/**
 * Key codes: 1 packet type, then 2 seq, 3 user, 4 txid, 5 type, 6 token.
 */
public class GetPriceAlertPacket extends BasePacket implements Serializable
{
    private static final long serialVersionUID = 1L;

    public int m_seq;
    public String m_user;
    public String m_txid;
    public int m_type;
    /**
     * Starts false, so the token counts as present until set_token is given an omit value.
     */
    public boolean m_omit_token = false;
    public String m_token;

    public GetPriceAlertPacket()
    {
        super(PacketDef.GetPriceAlert);
    }

    @Override
    public Object GetValueByKeyCode(int keyCode)
    {
        switch (keyCode)
        {
            case 1: return get_pt();
            case 2: return m_seq;
            case 3: return m_user;
            case 4: return m_txid;
            case 5: return m_type;
            // Returns m_token whatever m_omit_token says.
            case 6: return m_token;
        }
        return null;
    }

    @Override
    public void SetValueByKeyCode(int keyCode, Object value)
    {
        switch (keyCode)
        {
            case 2: m_seq = ((Number) value).intValue(); return;
            case 3: m_user = (String) value; return;
            case 4: m_txid = (String) value; return;
            case 5: m_type = ((Number) value).intValue(); return;
            case 6: m_token = (String) value; m_omit_token = false; return;
        }
    }

    public void set_token(String token)
    {
        // An omit value leaves m_token unchanged; a later real token both stores it and clears the
        // flag.
        if (Omits.isOmit(token))
            m_omit_token = true;
        else
        {
            m_omit_token = false;
            m_token = token;
        }
    }
}
