/*
 * Holds three int fields of a response packet of type PacketDef.RspUserStatusUpdate, each with a
 * public omit flag. The fields are set by the constructor, the typed setters or SetValueByKeyCode,
 * and read by GetValueByKeyCode using keys 2 to 4.
 */
package pkts;

import java.io.Serializable;

import pkt.def.PacketDef;
import pkt.field.values.Omits;
import pkt.java.BasePacket;

public class RspUserStatusUpdatePacket extends BasePacket implements Serializable {
	public RspUserStatusUpdatePacket() {
		super(PacketDef.RspUserStatusUpdate);
	}
	/**
	 * Flags come from Omits.isOmit, but every value is stored, including omit markers.
	 */
	public RspUserStatusUpdatePacket(int seq, int trade_stop, int trader) {
		this();
		
		if(Omits.isOmit(seq)) {
			m_omit_seq = true;
		} else {
			m_omit_seq = false;
		}
		m_seq = seq;
		
		if(Omits.isOmit(trade_stop)) {
			m_omit_trade_stop = true;
		} else {
			m_omit_trade_stop = false;
		}
		m_trade_stop = trade_stop;
		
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
				ret = (Object) m_trade_stop;
				break;
			case 4:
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
				m_trade_stop = ((Number) s).intValue();
				m_omit_trade_stop = false;
				break;
			case 4:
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
	public void set_trade_stop(int trade_stop) {
		if(Omits.isOmit(trade_stop)) {
			m_omit_trade_stop = true;
		} else {
			m_omit_trade_stop = false;
			m_trade_stop = trade_stop;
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



	public boolean m_omit_seq = false;
	public boolean m_omit_trade_stop = false;
	public boolean m_omit_trader = false;
	public int m_seq;
	public int m_trade_stop;
	public int m_trader;
}
