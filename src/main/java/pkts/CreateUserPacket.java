/*
 * Holds a CreateUser packet: a sequence number, user, pwd, email, phone, utype, country,
 * lang_code, gen_id and phone_country. Four of them, user, utype, gen_id and phone_country, are
 * optional and carry an m_omit_ flag, while the rest have no omit flag. Keys 2 to 11 read and
 * write the fields in declaration order, and key 1 reads get_pt(). The constructor sets each flag
 * from Omits.isOmit while still storing the value, the set_ methods only raise the flag on an omit
 * marker, and SetValueByKeyCode clears the flag for any written value.
 */
package pkts;

import java.io.Serializable;

import pkt.def.PacketDef;
import pkt.field.values.Omits;
import pkt.java.BasePacket;

public class CreateUserPacket extends BasePacket implements Serializable {
    public int m_seq;
    public boolean m_omit_user = false;
    public String m_user;
    public String m_pwd;
    public String m_email;
    public String m_phone;
    public boolean m_omit_utype = false;
    public int m_utype;
    public String m_country;
    public String m_lang_code;
    public boolean m_omit_gen_id = false;
    public int m_gen_id;
    public boolean m_omit_phone_country = false;
    public String m_phone_country;

    public CreateUserPacket() {
        super(PacketDef.CreateUser);
    }

    public CreateUserPacket(int seq, String user, String pwd, String email, String phone, int utype, String country, String lang_code, int gen_id, String phone_country) {
        this();
        this.m_seq = seq;
        // Only the four optional fields are tested; pwd, email, phone, country and lang_code are
        // stored without an omit check.
        if (Omits.isOmit(user)) m_omit_user = true;
        else m_omit_user = false;
        this.m_user = user;
        this.m_pwd = pwd;
        this.m_email = email;
        this.m_phone = phone;
        if (Omits.isOmit(utype)) m_omit_utype = true;
        else m_omit_utype = false;
        this.m_utype = utype;
        this.m_country = country;
        this.m_lang_code = lang_code;
        if (Omits.isOmit(gen_id)) m_omit_gen_id = true;
        else m_omit_gen_id = false;
        this.m_gen_id = gen_id;
        if (Omits.isOmit(phone_country)) m_omit_phone_country = true;
        else m_omit_phone_country = false;
        this.m_phone_country = phone_country;
    }

    /**
     * Returns the stored value for the optional fields whether or not they are flagged as omitted.
     */
    public Object GetValueByKeyCode(int keyCode) {
        switch (keyCode) {
            case 1:
                return get_pt();
            case 2:
                return m_seq;
            case 3:
                return m_user;
            case 4:
                return m_pwd;
            case 5:
                return m_email;
            case 6:
                return m_phone;
            case 7:
                return m_utype;
            case 8:
                return m_country;
            case 9:
                return m_lang_code;
            case 10:
                return m_gen_id;
            case 11:
                return m_phone_country;
            default:
                return null;
        }
    }

    /**
     * Key 1 and unknown codes are ignored; the optional fields get their flag cleared on every
     * write.
     */
    public void SetValueByKeyCode(int keyCode, Object val) {
        switch (keyCode) {
            case 2:
                m_seq = (((Number) val).intValue());
                return;
            case 3:
                m_user = (String) val;
                m_omit_user = false;
                return;
            case 4:
                m_pwd = (String) val;
                return;
            case 5:
                m_email = (String) val;
                return;
            case 6:
                m_phone = (String) val;
                return;
            case 7:
                // Any Number narrows via intValue, so Double 3.0 gives 3, and a null val throws
                // NullPointerException.
                m_utype = (((Number) val).intValue());
                m_omit_utype = false;
                return;
            case 8:
                m_country = (String) val;
                return;
            case 9:
                m_lang_code = (String) val;
                return;
            case 10:
                m_gen_id = (((Number) val).intValue());
                m_omit_gen_id = false;
                return;
            case 11:
                m_phone_country = (String) val;
                m_omit_phone_country = false;
                return;
        }
    }

    /**
     * On an omit marker m_gen_id keeps its earlier value; otherwise the value is stored and the
     * flag cleared.
     */
    public void set_gen_id(int val) {
        if (Omits.isOmit(val)) m_omit_gen_id = true;
        else {
            m_omit_gen_id = false;
            m_gen_id = val;
        }
    }

    public void set_phone_country(String val) {
        if (Omits.isOmit(val)) m_omit_phone_country = true;
        else {
            m_omit_phone_country = false;
            m_phone_country = val;
        }
    }

    /**
     * Same rule for user: an omit marker leaves m_user untouched and only raises m_omit_user.
     */
    public void set_user(String val) {
        if (Omits.isOmit(val)) m_omit_user = true;
        else {
            m_omit_user = false;
            m_user = val;
        }
    }

    public void set_utype(int val) {
        if (Omits.isOmit(val)) m_omit_utype = true;
        else {
            m_omit_utype = false;
            m_utype = val;
        }
    }
}
