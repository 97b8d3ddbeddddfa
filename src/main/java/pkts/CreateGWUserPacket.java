/*
 * Holds a CreateGWUser packet: a sequence number, user, pwd, email, phone, an int usertype,
 * country and lang_code, with no optional fields. Key codes 2 to 9 map to the fields in
 * declaration order for both reading and writing, and key 1 reads get_pt() only.
 */
package pkts;

import java.io.Serializable;

import pkt.def.PacketDef;
import pkt.java.BasePacket;

public class CreateGWUserPacket extends BasePacket implements Serializable {
    public int m_seq;
    public String m_user;
    public String m_pwd;
    public String m_email;
    public String m_phone;
    public int m_usertype;
    public String m_country;
    public String m_lang_code;

    public CreateGWUserPacket() {
        super(PacketDef.CreateGWUser);
    }

    public CreateGWUserPacket(int seq, String user, String pwd, String email, String phone, int usertype, String country, String lang_code) {
        // Calls this() first so the packet carries PacketDef.CreateGWUser; every argument is then
        // stored without checks.
        this();
        this.m_seq = seq;
        this.m_user = user;
        this.m_pwd = pwd;
        this.m_email = email;
        this.m_phone = phone;
        this.m_usertype = usertype;
        this.m_country = country;
        this.m_lang_code = lang_code;
    }

    /**
     * Int fields come back boxed as Integer; unknown codes return null, which is also what an
     * unset String field returns.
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
                return m_usertype;
            case 8:
                return m_country;
            case 9:
                return m_lang_code;
            default:
                return null;
        }
    }

    /**
     * Key 1 and unknown codes do nothing; usertype takes any Number through intValue, so 4.5
     * becomes 4.
     */
    public void SetValueByKeyCode(int keyCode, Object val) {
        switch (keyCode) {
            case 2:
                m_seq = (((Number) val).intValue());
                return;
            case 3:
                m_user = (String) val;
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
                m_usertype = (((Number) val).intValue());
                return;
            case 8:
                m_country = (String) val;
                return;
            case 9:
                m_lang_code = (String) val;
                return;
        }
    }
}
