/*
 * Holds the fields of a response packet whose type is PacketDef.RspUnbindBroker, each paired with
 * a public omit flag. Values come in through the all-fields constructor, the typed setters,
 * set_seqerrmsg, or SetValueByKeyCode. GetValueByKeyCode reads them back with the same numbering:
 * keys 2 to 7 follow the constructor's argument order. Readers should check a field's omit flag as
 * well as its value.
 */
package pkts;

import java.io.Serializable;

import pkt.def.PacketDef;
import pkt.field.values.Omits;
import pkt.java.BasePacket;

public class RspUnbindBrokerPacket extends BasePacket implements Serializable {
	public RspUnbindBrokerPacket() {
		super(PacketDef.RspUnbindBroker);
	}
	/**
	 * Each argument sets its flag from Omits.isOmit, but the value is stored either way, so an
	 * omitted field still holds whatever marker was passed in.
	 */
	public RspUnbindBrokerPacket(int seq, String err, String msg, String brokerId, String account, int trader) {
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
		
		if(Omits.isOmit(brokerId)) {
			m_omit_brokerId = true;
		} else {
			m_omit_brokerId = false;
		}
		m_brokerId = brokerId;
		
		if(Omits.isOmit(account)) {
			m_omit_account = true;
		} else {
			m_omit_account = false;
		}
		m_account = account;
		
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
				ret = (Object) m_brokerId;
				break;
			case 6:
				ret = (Object) m_account;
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
				m_brokerId = (String) s;
				m_omit_brokerId = false;
				break;
			case 6:
				m_account = (String) s;
				m_omit_account = false;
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
	public void set_brokerId(String brokerId) {
		if(Omits.isOmit(brokerId)) {
			m_omit_brokerId = true;
		} else {
			m_omit_brokerId = false;
			m_brokerId = brokerId;
		}
	}
	public void set_account(String account) {
		if(Omits.isOmit(account)) {
			m_omit_account = true;
		} else {
			m_omit_account = false;
			m_account = account;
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
	 * Stores all three values and clears their flags with no Omits check.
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
	public boolean m_omit_brokerId = false;
	public boolean m_omit_account = false;
	public boolean m_omit_trader = false;
	public int m_seq;
	public String m_err;
	public String m_msg;
	public String m_brokerId;
	public String m_account;
	public int m_trader;
}
