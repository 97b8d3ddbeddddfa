/*
 * Stores the fields of a response packet of type PacketDef.RspUserLogin, each alongside a public
 * omit flag. The values are set through the nine-argument constructor, the per-field setters,
 * set_seqerrmsg or SetValueByKeyCode. They are retrieved by GetValueByKeyCode, whose keys 2 to 10
 * match the constructor's parameter order. Because an omitted field may still hold a value, the
 * flag is what tells readers whether the field is absent.
 */
package pkts;

import java.io.Serializable;

import pkt.def.PacketDef;
import pkt.field.values.Omits;
import pkt.java.BasePacket;

public class RspUserLoginPacket extends BasePacket implements Serializable {
	public RspUserLoginPacket() {
		super(PacketDef.RspUserLogin);
	}
	/**
	 * For each of the nine arguments Omits.isOmit decides the flag, but the assignment happens
	 * unconditionally, so an omitted field carries the marker it was given.
	 */
	public RspUserLoginPacket(int seq, String err, String msg, String sessionID, int isAuto, int isFakeLogin, String brokerID, String userID, int trader) {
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
		
		if(Omits.isOmit(sessionID)) {
			m_omit_sessionID = true;
		} else {
			m_omit_sessionID = false;
		}
		m_sessionID = sessionID;
		
		if(Omits.isOmit(isAuto)) {
			m_omit_isAuto = true;
		} else {
			m_omit_isAuto = false;
		}
		m_isAuto = isAuto;
		
		if(Omits.isOmit(isFakeLogin)) {
			m_omit_isFakeLogin = true;
		} else {
			m_omit_isFakeLogin = false;
		}
		m_isFakeLogin = isFakeLogin;
		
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
				ret = (Object) m_sessionID;
				break;
			case 6:
				ret = (Object) m_isAuto;
				break;
			case 7:
				ret = (Object) m_isFakeLogin;
				break;
			case 8:
				ret = (Object) m_brokerID;
				break;
			case 9:
				ret = (Object) m_userID;
				break;
			case 10:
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
				m_sessionID = (String) s;
				m_omit_sessionID = false;
				break;
			case 6:
				m_isAuto = ((Number) s).intValue();
				m_omit_isAuto = false;
				break;
			case 7:
				m_isFakeLogin = ((Number) s).intValue();
				m_omit_isFakeLogin = false;
				break;
			case 8:
				m_brokerID = (String) s;
				m_omit_brokerID = false;
				break;
			case 9:
				m_userID = (String) s;
				m_omit_userID = false;
				break;
			case 10:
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
	public void set_sessionID(String sessionID) {
		if(Omits.isOmit(sessionID)) {
			m_omit_sessionID = true;
		} else {
			m_omit_sessionID = false;
			m_sessionID = sessionID;
		}
	}
	/**
	 * isAuto is an int, so whether a given number counts as omitted is decided by Omits.isOmit,
	 * not by this class.
	 */
	public void set_isAuto(int isAuto) {
		if(Omits.isOmit(isAuto)) {
			m_omit_isAuto = true;
		} else {
			m_omit_isAuto = false;
			m_isAuto = isAuto;
		}
	}
	public void set_isFakeLogin(int isFakeLogin) {
		if(Omits.isOmit(isFakeLogin)) {
			m_omit_isFakeLogin = true;
		} else {
			m_omit_isFakeLogin = false;
			m_isFakeLogin = isFakeLogin;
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
	 * Assigns the three common response fields at once and unconditionally marks them present.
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
	public boolean m_omit_sessionID = false;
	public boolean m_omit_isAuto = false;
	public boolean m_omit_isFakeLogin = false;
	public boolean m_omit_brokerID = false;
	public boolean m_omit_userID = false;
	public boolean m_omit_trader = false;
	public int m_seq;
	public String m_err;
	public String m_msg;
	public String m_sessionID;
	public int m_isAuto;
	public int m_isFakeLogin;
	public String m_brokerID;
	public String m_userID;
	public int m_trader;
}
