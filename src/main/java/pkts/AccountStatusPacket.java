/*
 * Carries a sequence number with error and message strings as an AccountStatus packet, readable
 * and writable by key code, with omit flags on the two strings. The constructor, SetValueByKeyCode
 * and the set_ methods each update those flags in their own way.
 */
package pkts;

import java.io.Serializable;

import pkt.def.PacketDef;
import pkt.field.values.Omits;
import pkt.java.BasePacket;

public class AccountStatusPacket extends BasePacket implements Serializable {

	public AccountStatusPacket() {
		super(PacketDef.AccountStatus);
	}

	/**
	 * Unlike set_err and set_msg, this constructor stores err and msg even when Omits.isOmit
	 * accepts them, so the field holds the value while its flag is raised.
	 */
	public AccountStatusPacket(int seq, String err, String msg) {
		this();
		m_seq = seq;
		if(Omits.isOmit(err)){  m_omit_err = true;  } else { m_omit_err = false; }
		m_err = err;
		if(Omits.isOmit(msg)){  m_omit_msg = true;  } else { m_omit_msg = false; }
		m_msg = msg;
		
	}
	
	public  int     m_seq;
	public  String  m_err;
	public  String  m_msg;
	
	@Override
	public Object GetValueByKeyCode(int key_code) {
		
		switch (key_code)
		{
			case 	1: 		return 	get_pt();
			case 	2: 		return 	m_seq;
			case 	3: 		return 	m_err;
			case 	4: 		return 	m_msg;
		}
		return null;
	}

	@Override
	public void SetValueByKeyCode(int key_code, Object value) {
		
		switch (key_code)
		{
			// m_seq has no omit flag; any Number is truncated through intValue, and a null value
			// throws NullPointerException on unboxing.
			case 2: 		m_seq = ((Number)value).intValue(); 			break;
			case 3:  		m_err = ((String)value); 		m_omit_err = false;	break;
			case 4: 		m_msg = ((String)value);		m_omit_msg = false;	break;
		}

	}

	public boolean m_omit_err = false;
	public boolean m_omit_msg = false;

	public void set_err(String v) {		if(Omits.isOmit(v)){	m_omit_err = true;  }	else{	m_omit_err = false; 	m_err = v; }}	
	public void set_msg(String v) {		if(Omits.isOmit(v)){	m_omit_msg = true;  }	else{	m_omit_msg = false; 	m_msg = v; }}
	/**
	 * set_seqerrmsg skips the Omits check, storing all three values and clearing both flags.
	 */
	public void set_seqerrmsg(int s, String e, String m){ m_seq = s; m_err = e; m_msg = m; m_omit_err = false; m_omit_msg = false;		}
}
