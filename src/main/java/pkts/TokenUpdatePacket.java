/*
 * Holds a token update: a sequence number, an error, a message and a token, each paired with a
 * flag that marks it as omitted. Fields are read and written by number through GetValueByKeyCode
 * and SetValueByKeyCode, with code 1 reserved for the packet type. The constructor and the set_
 * methods decide the flags through Omits.
 */
package pkts;

import java.io.Serializable;

import pkt.def.PacketDef;
import pkt.field.values.Omits;
import pkt.java.BasePacket;

public class TokenUpdatePacket extends BasePacket implements Serializable{

	
	public boolean m_omit_seq = false;
	public int m_seq;
	public boolean m_omit_err = false;
	public String m_err;
	public boolean m_omit_msg = false;
	public String m_msg;
	public boolean m_omit_token = false;
	public String m_token;

	public TokenUpdatePacket() {
		super(PacketDef.TokenUpdate);
	}

	public TokenUpdatePacket(int p_seq, String p_err, String p_msg, String p_token) {
		
		this();
		
		// The omit check only sets the flag. The value is stored on the next line either way, so
		// an omitted field still holds the marker value.
		if (Omits.isOmit(p_seq)) {
			m_omit_seq = true;
		} else {
			m_omit_seq = false;
		}
		m_seq = p_seq;
		
		if (Omits.isOmit(p_err)) {
			m_omit_err = true;
		} else {
			m_omit_err = false;
		}
		m_err = p_err;
		
		if (Omits.isOmit(p_msg)) {
			m_omit_msg = true;
		} else {
			m_omit_msg = false;
		}
		m_msg = p_msg;
		
		if (Omits.isOmit(p_token)) {
			m_omit_token = true;
		} else {
			m_omit_token = false;
		}
		m_token = p_token;
	}

	@Override
	public Object GetValueByKeyCode(int keycode) {
		// Codes 2 to 5 follow the order seq, err, msg, token, and any other code returns null.
		// m_seq comes back boxed as an Integer.
		switch (keycode) {
		case 1 :
			return get_pt();
		case 2 :
			return m_seq;
		case 3 :
			return m_err;
		case 4 :
			return m_msg;
		case 5 :
			return m_token;
		}
		return null;
	}

	@Override
	public void SetValueByKeyCode(int keycode, Object val) {
		// Writes by key code always clear the omit flag without consulting Omits, and code 1 is
		// ignored. Any Number box is accepted, so a Long 7 becomes int 7.
		switch (keycode) {
		case 2 :
			m_seq = ((Number) val).intValue();
			m_omit_seq = false;
			break;
		case 3 :
			m_err = (String) val;
			m_omit_err = false;
			break;
		case 4 :
			m_msg = (String) val;
			m_omit_msg = false;
			break;
		case 5 :
			m_token = (String) val;
			m_omit_token = false;
			break;
		}
	}

	@Override
	public void set_seq(int value) {
		// Unlike the constructor, an omitted value only raises the flag and leaves the previous
		// m_seq in place.
		if (Omits.isOmit(value)) {
			m_omit_seq = true;
		} else {
			m_omit_seq = false;
			m_seq = value;
		}
	}
	
	
	public void set_err(String value) {
		if (Omits.isOmit(value)) {
			m_omit_err = true;
		} else {
			m_omit_err = false;
			m_err = value;
		}
	}
	
	
	public void set_msg(String value) {
		if (Omits.isOmit(value)) {
			m_omit_msg = true;
		} else {
			m_omit_msg = false;
			m_msg = value;
		}
	}
	
	
	/**
	 * Sets all three fields together and clears their flags with no Omits check, so a marker
	 * passed here is kept as a present value.
	 */
	public void set_seqerrmsg(int value1, String value2, String value3) {
		
			m_seq = value1;
			m_err = value2;
			m_msg = value3;
			m_omit_seq = false;
			m_omit_err = false;
			m_omit_msg = false;
		
	}
	
	public void set_token(String value) {
		if (Omits.isOmit(value)) {
			m_omit_token = true;
		} else {
			m_omit_token = false;
			m_token = value;
		}
	}
}
