/*
 * Holds an order-status reply: sequence number, order id, error and message text, account and
 * user. The id, err, msg and user fields each have a companion m_omit_ flag, which the full
 * constructor and the set_ methods derive from Omits.isOmit; seq and account have no flag.
 * Key-coded access uses one numbering, with key 1 read-only from get_pt(). Reading never consults
 * the omit flags, so code that serialises or compares fields must check them itself.
 */
package pkts;

import java.io.Serializable;

import pkt.def.PacketDef;
import pkt.field.values.Omits;
import pkt.java.BasePacket;

public class OrderStatusPacket extends BasePacket implements Serializable {
    public String m_account;
    public java.lang.String m_err;
    public boolean m_omit_err;
    public java.lang.String m_id;
    public boolean m_omit_id;
    public java.lang.String m_msg;
    public boolean m_omit_msg;
    public int m_seq;
    public java.lang.String m_user;
    public boolean m_omit_user;

    /**
     * Every omit flag starts cleared, so fields count as present until a constructor argument or
     * setter marks them.
     */
    public OrderStatusPacket() {
        super(PacketDef.OrderStatus);
        m_omit_err = false;
        m_omit_id = false;
        m_omit_msg = false;
        m_omit_user = false;
    }

    /**
     * Each flagged field takes its flag from Omits.isOmit and is then stored regardless, so an
     * omitted id still leaves that omit value in m_id; account is copied without any check.
     */
    public OrderStatusPacket(int seq, String id, String err, String msg, String account, String user) {
        this();
        m_seq = seq;
        if (Omits.isOmit(id)) {
            m_omit_id = true;
        } else {
            m_omit_id = false;
        }
        m_id = id;
        if (Omits.isOmit(err)) {
            m_omit_err = true;
        } else {
            m_omit_err = false;
        }
        m_err = err;
        if (Omits.isOmit(msg)) {
            m_omit_msg = true;
        } else {
            m_omit_msg = false;
        }
        m_msg = msg;
        m_account = account;
        if (Omits.isOmit(user)) {
            m_omit_user = true;
        } else {
            m_omit_user = false;
        }
        m_user = user;
    }

    public Object GetValueByKeyCode(int i) {
        switch (i) {
            case 1:
                return get_pt();
            case 2:
                return Integer.valueOf(m_seq);
            case 3:
                return m_id;
            case 4:
                return m_err;
            case 5:
                return m_msg;
            case 6:
                return m_account;
            case 7:
                return m_user;
            default:
                return null;
        }
    }

    /**
     * Writing a field clears its omit flag without testing the value, unlike the set_ methods, so
     * passing an omit value here marks the field present. Key 1 and unknown codes are ignored.
     */
    public void SetValueByKeyCode(int i, Object obj) {
        switch (i) {
            case 2:
                m_seq = ((Number) obj).intValue();
                return;
            case 3:
                m_id = (java.lang.String) obj;
                m_omit_id = false;
                return;
            case 4:
                m_err = (java.lang.String) obj;
                m_omit_err = false;
                return;
            case 5:
                m_msg = (java.lang.String) obj;
                m_omit_msg = false;
                return;
            case 6:
                m_account = (String) obj;
                return;
            case 7:
                m_user = (java.lang.String) obj;
                m_omit_user = false;
                return;
            default:
                return;
        }
    }

    /**
     * When err is an omit value, only the flag is set and the previous m_err is kept, whereas the
     * constructor stores the value as well.
     */
    public void set_err(String err) {
        if (Omits.isOmit(err)) {
            m_omit_err = true;
            return;
        }
        m_omit_err = false;
        m_err = err;
    }

    public void set_id(String id) {
        if (Omits.isOmit(id)) {
            m_omit_id = true;
            return;
        }
        m_omit_id = false;
        m_id = id;
    }

    public void set_msg(String msg) {
        if (Omits.isOmit(msg)) {
            m_omit_msg = true;
            return;
        }
        m_omit_msg = false;
        m_msg = msg;
    }

    /**
     * Clears both flags unconditionally, even when err or msg is an omit value.
     */
    public void set_seqerrmsg(int seq, String err, String msg) {
        m_seq = seq;
        m_err = err;
        m_msg = msg;
        m_omit_err = false;
        m_omit_msg = false;
    }

    public void set_user(String user) {
        if (Omits.isOmit(user)) {
            m_omit_user = true;
            return;
        }
        m_omit_user = false;
        m_user = user;
    }
}
