/*
 * Holds a CreateGWUserStatus packet with a sequence number and optional err and msg strings, each
 * paired with an omit flag. Keys 2 to 4 read and write the fields, and key 1 reads get_pt().
 */
package pkts;

import java.io.Serializable;

import pkt.def.PacketDef;
import pkt.field.values.Omits;
import pkt.java.BasePacket;

public class CreateGWUserStatusPacket extends BasePacket implements Serializable {
    public int m_seq;
    public boolean m_omit_err = false;
    public String m_err;
    public boolean m_omit_msg = false;
    public String m_msg;

    public CreateGWUserStatusPacket() {
        super(PacketDef.CreateGWUserStatus);
    }

    public CreateGWUserStatusPacket(int seq, String err, String msg) {
        this();
        this.m_seq = seq;
        // The value is stored even when Omits flags it, so m_err may hold the marker; msg follows
        // the same rule.
        if (Omits.isOmit(err)) m_omit_err = true;
        else m_omit_err = false;
        this.m_err = err;
        if (Omits.isOmit(msg)) m_omit_msg = true;
        else m_omit_msg = false;
        this.m_msg = msg;
    }

    public Object GetValueByKeyCode(int keyCode) {
        switch (keyCode) {
            case 1:
                return get_pt();
            case 2:
                return m_seq;
            case 3:
                return m_err;
            case 4:
                return m_msg;
            default:
                return null;
        }
    }

    public void SetValueByKeyCode(int keyCode, Object val) {
        switch (keyCode) {
            case 2:
                m_seq = (((Number) val).intValue());
                return;
            case 3:
                // A key write always marks err present, whatever the value.
                m_err = (String) val;
                m_omit_err = false;
                return;
            case 4:
                m_msg = (String) val;
                m_omit_msg = false;
                return;
        }
    }

    /**
     * An omit marker raises the flag but keeps the previous m_err; set_msg works the same way.
     */
    public void set_err(String val) {
        if (Omits.isOmit(val)) m_omit_err = true;
        else {
            m_omit_err = false;
            m_err = val;
        }
    }

    public void set_msg(String val) {
        if (Omits.isOmit(val)) m_omit_msg = true;
        else {
            m_omit_msg = false;
            m_msg = val;
        }
    }

    /**
     * Sets all three fields at once and marks both strings present without calling Omits, so an
     * omit marker passed here is kept as a plain value.
     */
    public void set_seqerrmsg(int seq, String err, String msg) {
        m_seq = seq;
        m_err = err;
        m_msg = msg;
        m_omit_err = false;
        m_omit_msg = false;
    }
}
