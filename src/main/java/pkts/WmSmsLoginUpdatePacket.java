/*
 * Carries the reply to an SMS login as a packet object: a sequence number, an error and message
 * pair, the phone, an SMS token and an expiry string. Fields are read and written by key code, and
 * key 1 returns get_pt() from the base class. err and msg are optional: each omit flag is set by
 * Omits.isOmit in the constructor and set_ methods and cleared by the key-code setter.
 */
package pkts;

import java.io.Serializable;

import pkt.def.PacketDef;
import pkt.field.values.Omits;
import pkt.java.BasePacket;

public class WmSmsLoginUpdatePacket extends BasePacket implements Serializable
{
    public int m_seq;
    public String m_err;
    public String m_msg;
    public String m_phone;
    public String m_sms_token;
    public String m_expire;

    /**
     * Only err and msg can be marked absent.
     */
    public boolean m_omit_err = false;

    public boolean m_omit_msg = false;


    public WmSmsLoginUpdatePacket()
    {
        super(PacketDef.WmSmsLoginUpdate);
    }

    /**
     * Stores every argument; the Omits tests only decide the err and msg flags.
     */
    public WmSmsLoginUpdatePacket(int seq, String err, String msg, String phone, String sms_token, String expire)
    {

        this();
        m_seq = seq;

        if (Omits.isOmit(err)) // Omit test as the default
            m_omit_err = true;
        else
            m_omit_err = false;

        m_err = err;

        if (Omits.isOmit(msg)) // Omit test as the default
            m_omit_msg = true;
        else
            m_omit_msg = false;

        m_msg = msg;
        m_phone = phone;
        m_sms_token = sms_token;
        m_expire = expire;

    }

    /**
     * Key 1 is get_pt(), so the fields sit at keys 2 to 7. The default branch, like any unmatched
     * code, leaves the result null.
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
                obj = m_err;
                break;
            case 4:
                obj = m_msg;
                break;
            case 5:
                obj = m_phone;
                break;
            case 6:
                obj = m_sms_token;
                break;
            case 7:
                obj = m_expire;
                break;
            default:
                break;
        }

        return obj;
    }

    /**
     * There is no case 1. Key 2 takes any Number through intValue, and the other keys take
     * Strings. Writing err or msg here marks it present.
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
                m_err = (String) obj;
                m_omit_err = false;
                break;
            case 4:
                m_msg = (String) obj;
                m_omit_msg = false;
                break;
            case 5:
                m_phone = (String) obj;
                break;
            case 6:
                m_sms_token = (String) obj;
                break;
            case 7:
                m_expire = (String) obj;
                break;
        }
    }

    /**
     * An omit value raises the flag and keeps the previous error; set_msg below follows the same
     * rule.
     */
    public void set_err(String s)
    {
        if (Omits.isOmit(s))
            m_omit_err = true;
        else
        {
            m_omit_err = false;
            m_err = s;
        }
    }

    public void set_msg(String s)
    {
        if (Omits.isOmit(s))
            m_omit_msg = true;
        else
        {
            m_omit_msg = false;
            m_msg = s;
        }
    }

    /**
     * Sets sequence, error and message in one call, storing err and msg as given and marking both
     * present with no Omits test.
     */
    public void set_seqerrmsg(int seq, String err, String msg)
    {
        m_seq = seq;
        m_err = err;
        m_msg = msg;

        m_omit_err = false;
        m_omit_msg = false;
    }

}
