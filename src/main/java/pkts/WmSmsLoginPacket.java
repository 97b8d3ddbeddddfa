/*
 * Carries an SMS-code login request as a packet object: a sequence number, phone, SMS code,
 * country, language code, device, an int client and an app version. Generic codec code reads and
 * writes the fields by key code, and key 1 returns get_pt() from the base class. client and
 * app_ver are the two optional fields: each omit flag is set through Omits.isOmit in the
 * constructor and set_ methods and cleared by the key-code setter.
 */
package pkts;

import java.io.Serializable;

import pkt.def.PacketDef;
import pkt.field.values.Omits;
import pkt.java.BasePacket;

public class WmSmsLoginPacket extends BasePacket implements Serializable
{
    public int m_seq;
    public String m_phone;
    public String m_sms_code;
    public String m_country;
    public String m_lang_code;
    public String m_device;
    public int m_client;
    public String m_app_ver;

    /**
     * Only client and app_ver can be marked absent; the other fields are always present.
     */
    public boolean m_omit_client = false;

    public boolean m_omit_app_ver = false;


    public WmSmsLoginPacket()
    {
        super(PacketDef.WmSmsLogin);
    }

    /**
     * Stores every argument. The omit tests on client and app_ver set their flags but do not stop
     * those values from being stored.
     */
    public WmSmsLoginPacket(int seq, String phone, String sms_code, String country, String lang_code, String device, int client, String app_ver)
    {

        this();
        m_seq = seq;
        m_phone = phone;
        m_sms_code = sms_code;
        m_country = country;
        m_lang_code = lang_code;
        m_device = device;

        if (Omits.isOmit(client)) // Omit test as the default
            m_omit_client = true;
        else
            m_omit_client = false;

        m_client = client;

        if (Omits.isOmit(app_ver)) // Omit test as the default
            m_omit_app_ver = true;
        else
            m_omit_app_ver = false;

        m_app_ver = app_ver;

    }

    /**
     * Key 1 returns get_pt(), which shifts the fields to keys 2 to 9. seq and client come back as
     * Integer, and unknown codes give null.
     */
    @Override
    public Object GetValueByKeyCode(int keyCode)
    {
        Object obj = null;
        switch (keyCode)
        {
            case 1:
                obj = get_pt();
                break;
            case 2:
                obj = m_seq;
                break;
            case 3:
                obj = m_phone;
                break;
            case 4:
                obj = m_sms_code;
                break;
            case 5:
                obj = m_country;
                break;
            case 6:
                obj = m_lang_code;
                break;
            case 7:
                obj = m_device;
                break;
            case 8:
                obj = m_client;
                break;
            case 9:
                obj = m_app_ver;
                break;
        }

        return obj;
    }

    /**
     * There is no case 1, so the base value cannot be written here. Keys 2 and 8 accept any Number
     * through intValue, so a Double 7.9 becomes 7, and the other keys must be Strings. Writing
     * client or app_ver here marks it present.
     */
    @Override
    public void SetValueByKeyCode(int keyCode, Object obj)
    {
        switch (keyCode)
        {
            case 2:
                m_seq = ((Number) obj).intValue();
                break;
            case 3:
                m_phone = (String) obj;
                break;
            case 4:
                m_sms_code = (String) obj;
                break;
            case 5:
                m_country = (String) obj;
                break;
            case 6:
                m_lang_code = (String) obj;
                break;
            case 7:
                m_device = (String) obj;
                break;
            case 8:
                m_client = ((Number) obj).intValue();
                m_omit_client = false;
                break;
            case 9:
                m_app_ver = (String) obj;
                m_omit_app_ver = false;
                break;
        }
    }

    /**
     * An omit value raises the flag and keeps the previous m_client; set_app_ver below follows the
     * same rule.
     */
    public void set_client(int n)
    {
        if (Omits.isOmit(n))
            m_omit_client = true;
        else
        {
            m_omit_client = false;
            m_client = n;
        }
    }

    public void set_app_ver(String s)
    {
        if (Omits.isOmit(s))
            m_omit_app_ver = true;
        else
        {
            m_omit_app_ver = false;
            m_app_ver = s;
        }
    }
}
