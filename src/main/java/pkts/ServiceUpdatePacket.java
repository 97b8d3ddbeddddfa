/*
 * Carries a server address update reply: a sequence number, an error code and message, an address
 * and a token. The four string fields each pair with an m_omit_ flag set through Omits.isOmit by
 * the constructor and set_ methods. The key-code accessors read and write fields by number and
 * clear the flag on every write. The sequence number has no flag.
 */
package pkts;

import java.io.Serializable;

import pkt.def.PacketDef;
import pkt.field.values.Omits;
import pkt.java.BasePacket;

/**
 * Description: Server address update response
 */
public class ServiceUpdatePacket extends BasePacket implements Serializable {	
	public boolean m_omit_err = false;
	public boolean m_omit_msg = false;
	public boolean m_omit_address = false;
	public boolean m_omit_token = false;
	
	public ServiceUpdatePacket() {
		super(PacketDef.ServiceUpdate);
	}
	
	/**
	 * Copies every argument, even values Omits.isOmit matches, and records that test in each
	 * string field's flag.
	 */
	public ServiceUpdatePacket(int a_seq,String a_err,String a_msg,String a_address,String a_token) {
		this();
		m_seq = a_seq;
		if (Omits.isOmit(a_err)) {
			m_omit_err = true;
		}
		else {
			m_omit_err = false;
		}
		m_err = a_err;
		if (Omits.isOmit(a_msg)) {
			m_omit_msg = true;
		}
		else {
			m_omit_msg = false;
		}
		m_msg = a_msg;
		if (Omits.isOmit(a_address)) {
			m_omit_address = true;
		}
		else {
			m_omit_address = false;
		}
		m_address = a_address;
		if (Omits.isOmit(a_token)) {
			m_omit_token = true;
		}
		else {
			m_omit_token = false;
		}
		m_token = a_token;
	}
    /**
     * Code 1 returns the base class's get_pt, and codes 2 to 6 return m_seq boxed as Integer,
     * m_err, m_msg, m_address and m_token. Other codes return null.
     */
    public Object GetValueByKeyCode(int a_key_code) {
        Object ret = null;
		switch(a_key_code) {
			case 1:
				ret = get_pt();
				break;
			case 2:
				ret = m_seq;
				break;
			case 3:
				ret = m_err;
				break;
			case 4:
				ret = m_msg;
				break;
			case 5:
				ret = m_address;
				break;
			case 6:
				ret = m_token;
				break;
		}
        return ret;
    }
    /**
     * Code 1 has no case, so the packet type cannot be set here. m_seq takes any Number through
     * intValue, and a null there throws NullPointerException.
     */
    public void SetValueByKeyCode(int a_key_code, Object a_value) {
		switch(a_key_code) {
			case 2:
				m_seq = ((Number)a_value).intValue();
				break;
			case 3:
				m_err = (String)a_value;
				m_omit_err = false;
				break;
			case 4:
				m_msg = (String)a_value;
				m_omit_msg = false;
				break;
			case 5:
				m_address = (String)a_value;
				m_omit_address = false;
				break;
			case 6:
				m_token = (String)a_value;
				m_omit_token = false;
				break;
		}
    }
	/**
	 * These setters return early on an omit value, keeping the old field value and only raising
	 * the flag.
	 */
	public void set_address(String a_value) {
		if (Omits.isOmit(a_value)) {
			m_omit_address = true;
			return;
		}
		m_omit_address = false;
		m_address = a_value;
	}
	public void set_err(String a_value) {
		if (Omits.isOmit(a_value)) {
			m_omit_err = true;
			return;
		}
		m_omit_err = false;
		m_err = a_value;
	}
	public void set_msg(String a_value) {
		if (Omits.isOmit(a_value)) {
			m_omit_msg = true;
			return;
		}
		m_omit_msg = false;
		m_msg = a_value;
	}
	/**
	 * Sets sequence, error and message at once and marks error and message present without an
	 * Omits check.
	 */
	public void set_seqerrmsg(int a_seq,String a_err,String a_msg) {
		m_seq = a_seq;
		m_err = a_err;
		m_msg = a_msg;
		m_omit_err = false;
		m_omit_msg = false;
	}
	public void set_token(String a_value) {
		if (Omits.isOmit(a_value)) {
			m_omit_token = true;
			return;
		}
		m_omit_token = false;
		m_token = a_value;
	}
	public int m_seq;
	public String m_err;
	public String m_msg;
	public String m_address;
	public String m_token;
}
