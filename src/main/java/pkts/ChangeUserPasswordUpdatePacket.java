/*
 * Carries the reply to a password change, an error text and a message, through key codes 2 and 3;
 * only err can be marked omitted.
 */
package pkts;

import java.io.Serializable;

import pkt.def.PacketDef;
import pkt.field.values.Omits;
import pkt.java.BasePacket;

/**
 * Key codes: 1 packet type, then 2 err, 3 msg.
 */
public class ChangeUserPasswordUpdatePacket extends BasePacket implements Serializable
{
    private static final long serialVersionUID = 1L;

    public boolean m_omit_err = false;
    public String m_err;
    public String m_msg;

    public ChangeUserPasswordUpdatePacket()
    {
        super(PacketDef.ChangeUserPasswordUpdate);
    }

    @Override
    public Object GetValueByKeyCode(int keyCode)
    {
        switch (keyCode)
        {
            case 1: return get_pt();
            case 2: return m_err;
            case 3: return m_msg;
        }
        return null;
    }

    @Override
    public void SetValueByKeyCode(int keyCode, Object value)
    {
        switch (keyCode)
        {
            // Setting err by key code clears the omit flag, even when the value is null.
            case 2: m_err = (String) value; m_omit_err = false; return;
            case 3: m_msg = (String) value; return;
        }
    }

    public void set_err(String err)
    {
        // When Omits.isOmit accepts err, only the flag is raised and m_err keeps its previous
        // text.
        if (Omits.isOmit(err))
            m_omit_err = true;
        else
        {
            m_omit_err = false;
            m_err = err;
        }
    }
}
