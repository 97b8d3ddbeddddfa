/*
 * Carries the reply to a password change as a BasePacket of type
 * PacketDef.WmChangeUserPasswordUpdate: the phone plus err and msg strings under key codes 2 to 4.
 * err and msg each have an omit flag. The constructor, set_err and set_msg raise it when
 * Omits.isOmit reports omission, while key-code writes and set_errmsg always clear it.
 */
package pkts;

import java.io.Serializable;

import pkt.def.PacketDef;
import pkt.field.values.Omits;
import pkt.java.BasePacket;

public class WmChangeUserPasswordUpdatePacket extends BasePacket implements Serializable {

    public boolean m_omit_err = false;
    public boolean m_omit_msg = false;
    public String m_phone;

    public String m_err;

    public String m_msg;

    public WmChangeUserPasswordUpdatePacket() {
        super(PacketDef.WmChangeUserPasswordUpdate);
    }

    /**
     * Stores err and msg even when flagged omitted, so a reader must test the flags.
     */
    public WmChangeUserPasswordUpdatePacket(String phone, String err, String msg) {
        this();

        this.m_phone = phone;

        if (Omits.isOmit(err)) {
            this.m_omit_err = true;
        } else {
            this.m_omit_err = false;
        }
        this.m_err = err;

        if (Omits.isOmit(msg)) {
            this.m_omit_msg = true;
        } else {
            this.m_omit_msg = false;
        }
        this.m_msg = msg;
    }

    @Override
    public Object GetValueByKeyCode(int keyCode) {

        switch (keyCode) {
        case 1:
            return get_pt();
        case 2:
            return m_phone;
        case 3:
            return m_err;
        case 4:
            return m_msg;
        }
        return null;
    }

    @Override
    public void SetValueByKeyCode(int keyCode, Object value) {

        switch (keyCode) {
        case 2:
            m_phone = (String) value;
            break;
        case 3:
            m_err = (String) value;
            m_omit_err = false;
            break;
        case 4:
            m_msg = (String) value;
            m_omit_msg = false;
        }

    }

    /**
     * An omitted err only raises the flag and keeps the previous m_err; set_msg below behaves the
     * same for m_msg.
     */
    public void set_err(String err) {
        if (Omits.isOmit(err)) {
            this.m_omit_err = true;
        } else {
            this.m_omit_err = false;
            this.m_err = err;
        }
    }

    /**
     * Sets both strings and clears both flags without calling Omits.isOmit, so a pair passed here
     * is always marked present.
     */
    public void set_errmsg(String err, String msg) {
        this.m_err = err;
        this.m_msg = msg;
        m_omit_err = false;
        m_omit_msg = false;
    }

    public void set_msg(String msg) {
        if (Omits.isOmit(msg)) {
            this.m_omit_msg = true;
        } else {
            this.m_omit_msg = false;
            this.m_msg = msg;
        }
    }

}
