/*
 * Holds a ConnectResponse packet: a sequence number, a byte array and four optional fields
 * (snapshot, log, country, lang_code), each paired with an m_omit_ flag. Values pass through
 * key-code accessors, with keys 2 to 7 in field order and key 1 from get_pt(). Presence is set
 * three ways: the constructor sets each flag from Omits.isOmit yet keeps the value, the set_
 * methods raise the flag without touching the value, and SetValueByKeyCode always clears the flag.
 */
package pkts;

import java.io.Serializable;

import pkt.def.PacketDef;
import pkt.field.values.Omits;
import pkt.java.BasePacket;

public class ConnectResponsePacket extends BasePacket implements Serializable {
    public int m_seq;
    public byte[] m_r;
    public boolean m_omit_snapshot = false;
    public int m_snapshot;
    public boolean m_omit_log = false;
    public int m_log;
    public boolean m_omit_country = false;
    public String m_country;
    public boolean m_omit_lang_code = false;
    public String m_lang_code;

    public ConnectResponsePacket() {
        super(PacketDef.ConnectResponse);
    }

    public ConnectResponsePacket(int seq, byte[] r, int snapshot, int log, String country, String lang_code) {
        this();
        this.m_seq = seq;
        this.m_r = r;
        // Each int and String goes to the matching Omits.isOmit overload; the value is stored even
        // when its flag is set.
        if (Omits.isOmit(snapshot)) m_omit_snapshot = true;
        else m_omit_snapshot = false;
        this.m_snapshot = snapshot;
        if (Omits.isOmit(log)) m_omit_log = true;
        else m_omit_log = false;
        this.m_log = log;
        if (Omits.isOmit(country)) m_omit_country = true;
        else m_omit_country = false;
        this.m_country = country;
        if (Omits.isOmit(lang_code)) m_omit_lang_code = true;
        else m_omit_lang_code = false;
        this.m_lang_code = lang_code;
    }

    /**
     * The omit flags are not consulted, so an omitted field is still returned with whatever value
     * it holds.
     */
    public Object GetValueByKeyCode(int keyCode) {
        switch (keyCode) {
            case 1:
                return get_pt();
            case 2:
                return m_seq;
            case 3:
                return m_r;
            case 4:
                return m_snapshot;
            case 5:
                return m_log;
            case 6:
                return m_country;
            case 7:
                return m_lang_code;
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
                m_r = (byte[]) val;
                return;
            case 4:
                // A Number such as Long 7 narrows to 7 by intValue; writing here marks the field
                // present whatever the value.
                m_snapshot = (((Number) val).intValue());
                m_omit_snapshot = false;
                return;
            case 5:
                m_log = (((Number) val).intValue());
                m_omit_log = false;
                return;
            case 6:
                m_country = (String) val;
                m_omit_country = false;
                return;
            case 7:
                m_lang_code = (String) val;
                m_omit_lang_code = false;
                return;
        }
    }

    public void set_country(String val) {
        if (Omits.isOmit(val)) m_omit_country = true;
        else {
            m_omit_country = false;
            m_country = val;
        }
    }

    public void set_lang_code(String val) {
        if (Omits.isOmit(val)) m_omit_lang_code = true;
        else {
            m_omit_lang_code = false;
            m_lang_code = val;
        }
    }

    /**
     * When val is the omit marker, m_log keeps its earlier value and only the flag changes; the
     * other set_ methods follow the same rule.
     */
    public void set_log(int val) {
        if (Omits.isOmit(val)) m_omit_log = true;
        else {
            m_omit_log = false;
            m_log = val;
        }
    }

    public void set_snapshot(int val) {
        if (Omits.isOmit(val)) m_omit_snapshot = true;
        else {
            m_omit_snapshot = false;
            m_snapshot = val;
        }
    }
}
