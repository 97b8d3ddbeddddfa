/*
 * Holds a sequence number, an autoLogin number and a trader number for a packet of type
 * PacketDef.ReqQryBindBroker. Each field is optional. The constructor and typed setters raise its
 * m_omit flag when Omits.isOmit matches, and SetValueByKeyCode clears the flag on every write from
 * the codec. Key codes 2 to 4 map to seq, autoLogin and trader, and key 1 reads the inherited
 * get_pt().
 */
package pkts;

import pkt.def.PacketDef;
import pkt.field.values.Omits;
import pkt.java.BasePacket;

public class ReqQryBindBrokerPacket extends BasePacket implements java.io.Serializable {

	public int m_seq;/* 包      查询者流水号 */
	public boolean m_omit_seq;
	public int m_autoLogin; /* pt1 */
	public boolean m_omit_autoLogin;
	public int m_trader; /* pt2 */
	public boolean m_omit_trader;

	public ReqQryBindBrokerPacket() {
		super(PacketDef.ReqQryBindBroker);
		m_omit_seq = false;
		m_omit_autoLogin = false;
		m_omit_trader = false;
	}

	@Override
	public Object GetValueByKeyCode(int code) {
		Object value = null;
		switch (code) {
		case 1:
			value = get_pt();
			break;
		case 2:
			value = m_seq;
			break;
		case 3:
			value = m_autoLogin;
			break;
		case 4:
			value = m_trader;
			break;
		}
		return value;
	}

	@Override
	public void SetValueByKeyCode(int code, Object value) {
		switch (code) {
		case 2:
			m_seq = ((Number) value).intValue();
			m_omit_seq = false;
			break;
		case 3:
			// intValue narrows any Number, so a Long or Double from the decoder is cut to int. A
			// null value throws NullPointerException.
			m_autoLogin = ((Number) value).intValue();
			m_omit_autoLogin = false;
			break;
		case 4:
			m_trader = ((Number) value).intValue();
			m_omit_trader = false;
			break;
		}
	}

	public ReqQryBindBrokerPacket(int seq, int autoLogin, int trader) {
		super(PacketDef.ReqQryBindBroker);
		m_omit_seq = false;
		m_omit_autoLogin = false;
		m_omit_trader = false;
		/* Assign values to other fields */

		if (Omits.isOmit(seq)) {
			m_omit_seq = true;
		} else {
			m_omit_seq = false;
		}
		m_seq = seq;
		if (Omits.isOmit(autoLogin)) {
			m_omit_autoLogin = true;
		} else {
			m_omit_autoLogin = false;
		}
		m_autoLogin = autoLogin;
		if (Omits.isOmit(trader)) {
			m_omit_trader = true;
		} else {
			m_omit_trader = false;
		}
		m_trader = trader;
	}

	/**
	 * Setter for optional field m_seq.
	 */
	@Override
	public void set_seq(int value) {
		if (Omits.isOmit(value)) {
			m_omit_seq = true;
		} else {
			m_omit_seq = false;
			m_seq = (int) value;
		}
	}

	/**
	 * Setter for optional field m_autoLogin.
	 */
	public void set_autoLogin(int value) {
		// On an omit value only the flag changes, and m_autoLogin keeps its previous number.
		if (Omits.isOmit(value)) {
			m_omit_autoLogin = true;
		} else {
			m_omit_autoLogin = false;
			m_autoLogin = (int) value;
		}
	}

	/**
	 * Setter for optional field m_trader.
	 */
	public void set_trader(int value) {
		if (Omits.isOmit(value)) {
			m_omit_trader = true;
		} else {
			m_omit_trader = false;
			m_trader = (int) value;
		}
	}

}
