/*
 * Holds a phone usage update with a txid, a phone, an is_used int and a user, and exposes them to
 * generic code through integer key codes. Key 1 reads the base class packet type and keys 2 to 5
 * map to the four fields. Only the user field has an omit flag, which the constructor and set_user
 * set from Omits.isOmit.
 */
package pkts;

import java.io.Serializable;

import pkt.def.PacketDef;
import pkt.field.values.Omits;
import pkt.java.BasePacket;

public class PhoneUsageUpdatePacket extends BasePacket implements Serializable{

    public PhoneUsageUpdatePacket() { super(PacketDef.PhoneUsageUpdate); }

    /**
     * The user value is stored even when it is the omit marker; only m_omit_user records the
     * omission.
     */
    public PhoneUsageUpdatePacket(String txid, String phone, int isUsed, String user) {
    	this();
    	m_txid = txid;
    	m_phone = phone;
    	m_is_used = isUsed;
    	if (Omits.isOmit(user)) {
    		m_omit_user = true;
    	} else {
    		m_omit_user = false;
    	}
    	m_user = user;
    }

    public String m_txid;
    public String m_phone;
    public int m_is_used;
    public boolean m_omit_user = false;
    public String m_user;

    @Override
    public Object GetValueByKeyCode(int key_code) 
    {
        switch (key_code) {
            case 1: return this.get_pt();
            case 2: return this.m_txid;
            case 3: return this.m_phone;
            case 4: return this.m_is_used;
            case 5: return this.m_user;
        }

        return null;
    }

    /**
     * Key 1 has no case, so the packet type cannot be overwritten here, and unknown keys are
     * ignored without error.
     */
    @Override
    public void SetValueByKeyCode(int key_code, Object obj) 
    {
        switch (key_code) {
            case 2: {
                this.m_txid = (String)obj;
            }
            break;
            case 3: {
                this.m_phone = (String)obj;
            }
            break;
            case 4: {
                // Any Number is accepted and narrowed with intValue, so a Long 7 or a Double 7.9
                // both store 7; a null obj throws NullPointerException.
                this.m_is_used = ((Number)obj).intValue();
            }
            break;
            case 5: {
                this.m_user = (String)obj;
                this.m_omit_user = false;
            }
            break;
        }
    }

    /**
     * An omitted user raises the flag and, unlike the constructor, leaves m_user unchanged.
     */
    public void set_user(String user) {
    	if (Omits.isOmit(user)) {
    		m_omit_user = true;
    	} else {
    		m_omit_user = false;
    		m_user = user;
    	}
    }
}
