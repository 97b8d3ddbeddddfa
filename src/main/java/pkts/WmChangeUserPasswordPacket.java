/*
 * Carries a password-change request as a BasePacket of type PacketDef.WmChangeUserPassword:
 * sequence number, phone, previous and new password, and a verification value, read and written by
 * key codes 2 to 6. Only m_orgpwd and m_is_verified can be marked omitted. The constructor and
 * their set_ methods raise the flag when Omits.isOmit reports omission, while a key-code write
 * clears it.
 */
package pkts;

import java.io.Serializable;

import pkt.def.PacketDef;
import pkt.field.values.Omits;
import pkt.java.BasePacket;

public class WmChangeUserPasswordPacket extends BasePacket implements Serializable {

    /**
     * Both flags start false, so the no-argument constructor treats every field as present.
     */
    public boolean m_omit_orgpwd = false;
    public boolean m_omit_is_verified = false;
    public int m_seq;

    public String m_phone;

    public String m_orgpwd;

    public String m_pwd;

    public int m_is_verified;

    public WmChangeUserPasswordPacket() {
        super(PacketDef.WmChangeUserPassword);
    }

    /**
     * phone and pwd are stored with no omit check. orgpwd and is_verified are stored even when
     * flagged, so readers must test the flags.
     */
    public WmChangeUserPasswordPacket(int seq, String phone, String orgpwd, String pwd, int is_verified) {
        this();

        this.m_seq = seq;
        this.m_phone = phone;

        if (Omits.isOmit(orgpwd)) {
            this.m_omit_orgpwd = true;
        } else {
            this.m_omit_orgpwd = false;
        }
        this.m_orgpwd = orgpwd;
        this.m_pwd = pwd;

        if (Omits.isOmit(is_verified)) {
            this.m_omit_is_verified = true;
        } else {
            this.m_omit_is_verified = false;
        }
        this.m_is_verified = is_verified;
    }

    @Override
    public Object GetValueByKeyCode(int keyCode) {

        switch (keyCode) {
        case 1:
            return get_pt();
        case 2:
            return m_seq;
        case 3:
            return m_phone;
        case 4:
            return m_orgpwd;
        case 5:
            return m_pwd;
        case 6:
            return m_is_verified;
        }
        return null;
    }

    @Override
    public void SetValueByKeyCode(int keyCode, Object value) {

        switch (keyCode) {
        case 2:
            m_seq = ((Number) value).intValue();
            break;
        case 3:
            m_phone = (String) value;
            break;
        case 4:
            m_orgpwd = (String) value;
            m_omit_orgpwd = false;
            break;
        case 5:
            m_pwd = (String) value;
            break;
        case 6:
            m_is_verified = ((Number) value).intValue();
            m_omit_is_verified = false;
        }

    }

    /**
     * An omitted value raises the flag but keeps the earlier m_is_verified, unlike the
     * constructor, which overwrites it; set_orgpwd below behaves the same for m_orgpwd.
     */
    public void set_is_verified(int is_verified) {
        if (Omits.isOmit(is_verified)) {
            this.m_omit_is_verified = true;
        } else {
            this.m_omit_is_verified = false;
            this.m_is_verified = is_verified;
        }
    }

    public void set_orgpwd(String orgpwd) {
        if (Omits.isOmit(orgpwd)) {
            this.m_omit_orgpwd = true;
        } else {
            this.m_omit_orgpwd = false;
            this.m_orgpwd = orgpwd;
        }
    }

}
