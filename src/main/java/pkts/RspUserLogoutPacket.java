/*
 * Represents a response packet of type PacketDef.RspUserLogout, with one public omit flag per
 * field. Callers fill it using the six-argument constructor, the typed setters, set_seqerrmsg or
 * SetValueByKeyCode. They read it with GetValueByKeyCode, where keys 2 to 7 track the
 * constructor's argument order and key 1 is the packet type. A value should be treated as absent
 * when its omit flag is true.
 */
package pkts;

import java.io.Serializable;

import pkt.def.PacketDef;
import pkt.field.values.Omits;
import pkt.java.BasePacket;

public class RspUserLogoutPacket extends BasePacket implements Serializable {
	public RspUserLogoutPacket() {
		super(PacketDef.RspUserLogout);
	}
	/**
	 * Omits.isOmit sets each flag, while the value is copied into its field in every case, so
	 * omitted fields still hold the passed marker.
	 */
	public RspUserLogoutPacket(int seq, String err, String msg, String brokerID, String userID, int trader) {
		this();
		
		if(Omits.isOmit(seq)) {
			m_omit_seq = true;
		} else {
			m_omit_seq = false;
		}
		m_seq = seq;
		
		if(Omits.isOmit(err)) {
			m_omit_err = true;
		} else {
			m_omit_err = false;
		}
		m_err = err;
		
		if(Omits.isOmit(msg)) {
			m_omit_msg = true;
		} else {
			m_omit_msg = false;
		}
		m_msg = msg;
		
		if(Omits.isOmit(brokerID)) {
			m_omit_brokerID = true;
		} else {
			m_omit_brokerID = false;
		}
		m_brokerID = brokerID;
		
		if(Omits.isOmit(userID)) {
			m_omit_userID = true;
		} else {
			m_omit_userID = false;
		}
		m_userID = userID;
		
		if(Omits.isOmit(trader)) {
			m_omit_trader = true;
		} else {
			m_omit_trader = false;
		}
		m_trader = trader;
		
	}
	@Override
	public Object GetValueByKeyCode(int keyCode) {
		Object ret = null;
		switch(keyCode) {
			case 1:
				ret = (Object) get_pt();
				break;
			case 2:
				ret = (Object) m_seq;
				break;
			case 3:
				ret = (Object) m_err;
				break;
			case 4:
				ret = (Object) m_msg;
				break;
			case 5:
				ret = (Object) m_brokerID;
				break;
			case 6:
				ret = (Object) m_userID;
				break;
			case 7:
				ret = (Object) m_trader;
				break;
		}
		return ret;
	}
	@Override
	public void SetValueByKeyCode(int keyCode, Object s) {
		switch(keyCode) {
			case 2:
				m_seq = ((Number) s).intValue();
				m_omit_seq = false;
				break;
			case 3:
				m_err = (String) s;
				m_omit_err = false;
				break;
			case 4:
				m_msg = (String) s;
				m_omit_msg = false;
				break;
			case 5:
				m_brokerID = (String) s;
				m_omit_brokerID = false;
				break;
			case 6:
				m_userID = (String) s;
				m_omit_userID = false;
				break;
			case 7:
				m_trader = ((Number) s).intValue();
				m_omit_trader = false;
				break;
		}
	}




	@Override
	public void set_seq(int seq) {
		if(Omits.isOmit(seq)) {
			m_omit_seq = true;
		} else {
			m_omit_seq = false;
			m_seq = seq;
		}
	}
	public void set_err(String err) {
		if(Omits.isOmit(err)) {
			m_omit_err = true;
		} else {
			m_omit_err = false;
			m_err = err;
		}
	}
	public void set_msg(String msg) {
		if(Omits.isOmit(msg)) {
			m_omit_msg = true;
		} else {
			m_omit_msg = false;
			m_msg = msg;
		}
	}
	public void set_brokerID(String brokerID) {
		if(Omits.isOmit(brokerID)) {
			m_omit_brokerID = true;
		} else {
			m_omit_brokerID = false;
			m_brokerID = brokerID;
		}
	}
	public void set_userID(String userID) {
		if(Omits.isOmit(userID)) {
			m_omit_userID = true;
		} else {
			m_omit_userID = false;
			m_userID = userID;
		}
	}
	public void set_trader(int trader) {
		if(Omits.isOmit(trader)) {
			m_omit_trader = true;
		} else {
			m_omit_trader = false;
			m_trader = trader;
		}
	}

	/**
	 * Sets the three shared fields and clears their flags without consulting Omits.
	 */
	public void set_seqerrmsg(int seq, String err, String msg) {
		m_seq = seq;
		m_err = err;
		m_msg = msg;
		m_omit_seq = false;
		m_omit_err = false;
		m_omit_msg = false;
	}


	public boolean m_omit_seq = false;
	public boolean m_omit_err = false;
	public boolean m_omit_msg = false;
	public boolean m_omit_brokerID = false;
	public boolean m_omit_userID = false;
	public boolean m_omit_trader = false;
	public int m_seq;
	public String m_err;
	public String m_msg;
	public String m_brokerID;
	public String m_userID;
	public int m_trader;
}
