/*
 * Carries a password-change request: seq, user, old and new password, and a verification number,
 * each addressed by a key code. No field has an omit flag.
 */
package pkts;

import java.io.Serializable;

import pkt.def.PacketDef;
import pkt.java.BasePacket;

/**
 * Key codes: 1 packet type, then 2 seq, 3 user, 4 orgpwd, 5 pwd, 6 is_verified.
 */
public class ChangeUserPasswordPacket extends BasePacket implements Serializable
{
    private static final long serialVersionUID = 1L;

    public int m_seq;
    public String m_user;
    public String m_orgpwd;
    public String m_pwd;
    /**
     * Stored as an int, not a boolean; key 6 accepts any Number and keeps its intValue().
     */
    public int m_is_verified;

    public ChangeUserPasswordPacket()
    {
        super(PacketDef.ChangeUserPassword);
    }

    @Override
    public Object GetValueByKeyCode(int keyCode)
    {
        switch (keyCode)
        {
            case 1: return get_pt();
            case 2: return m_seq;
            case 3: return m_user;
            case 4: return m_orgpwd;
            case 5: return m_pwd;
            case 6: return m_is_verified;
        }
        return null;
    }

    @Override
    public void SetValueByKeyCode(int keyCode, Object value)
    {
        // Key 1 has no case, so the packet type cannot be set this way, and unknown codes are
        // silently ignored.
        switch (keyCode)
        {
            case 2: m_seq = ((Number) value).intValue(); return;
            case 3: m_user = (String) value; return;
            case 4: m_orgpwd = (String) value; return;
            case 5: m_pwd = (String) value; return;
            case 6: m_is_verified = ((Number) value).intValue(); return;
        }
    }
}
