/*
 * Carries a trade account nickname update: a transaction id, an account id and a nickname, plus
 * error and message fields, which are the only ones with omit flags. Values move in and out by key
 * code, with 1 as the packet type, and only the err and msg setters consult Omits.
 */
package pkts;

import java.io.Serializable;

import pkt.def.PacketDef;
import pkt.field.values.Omits;
import pkt.java.BasePacket;

public class TradeAccountNickUpdatePacket extends BasePacket implements Serializable{

	private static final long serialVersionUID = 1L;
	public String m_txid;
	public boolean m_omit_err = false;
	public String m_err;
	public boolean m_omit_msg = false;
	public String m_msg;
	public String m_id;
	public String m_nick;
	
	public TradeAccountNickUpdatePacket() {
		super(PacketDef.TradeAccountNickUpdate);
	}

	@Override
	public Object GetValueByKeyCode(int keycode) {
		switch (keycode) {
		case 1 :
			return get_pt();
		case 2 :
			return m_txid;
		case 3 :
			return m_err;
		case 4 :
			return m_msg;
		case 5 :
			return m_id;
		case 6 :
			return m_nick;
		}
		return null;
	}

	@Override
	public void SetValueByKeyCode(int keycode, Object val) {
		// Codes 3 and 4 clear their omit flags. Codes 2, 5 and 6 have no flag to touch, and code 1
		// is ignored.
		switch (keycode) {
		case 2 :
			m_txid = (String) val;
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
			m_id = (String) val;
			break;
		case 6 :
			m_nick = (String) val;
			break;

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
	
	
	/**
	 * Clears both flags without checking Omits, so either argument is stored as present.
	 */
	public void set_errmsg(String value1, String value2) {
		
		m_err = value1;
		m_msg = value2;
		m_omit_err = false;
		m_omit_msg = false;
	
}
	
	
	public void set_msg(String value) {
		if (Omits.isOmit(value)) {
			m_omit_msg = true;
		} else {
			m_omit_msg = false;
			m_msg = value;
		}
	}
}
