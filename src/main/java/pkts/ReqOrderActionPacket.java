/*
 * Holds an order id, a symbol string, a trader number and a sequence number for a packet of type
 * PacketDef.ReqOrderAction. Each of the four fields has an m_omit flag. The constructor and typed
 * setters raise that flag when Omits.isOmit matches the value, and the codec's SetValueByKeyCode
 * clears it on every write. Key codes 2 to 5 map to seq, orderId, sym and trader, and key 1 reads
 * the inherited get_pt().
 */
package pkts;

import pkt.def.PacketDef;
import pkt.field.values.Omits;
import pkt.java.BasePacket;

public class ReqOrderActionPacket extends BasePacket implements java.io.Serializable {

	public int m_seq;/* 包      拥有者的流水号 */
	public boolean m_omit_seq;
	public String m_orderId; /* pt1     编号 */
	public boolean m_omit_orderId;
	public String m_sym; /* pt2 */
	public boolean m_omit_sym;
	public int m_trader; /* pt3 */
	public boolean m_omit_trader;

	public ReqOrderActionPacket() {
		super(PacketDef.ReqOrderAction);
		m_omit_seq = false;
		m_omit_orderId = false;
		m_omit_sym = false;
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
			value = m_orderId;
			break;
		case 4:
			value = m_sym;
			break;
		case 5:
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
			m_orderId = (String) value;
			m_omit_orderId = false;
			break;
		case 4:
			m_sym = (String) value;
			m_omit_sym = false;
			break;
		case 5:
			// Trader is stored as an int, so a Double from the decoder is truncated by intValue:
			// 7.9 becomes 7.
			m_trader = ((Number) value).intValue();
			m_omit_trader = false;
			break;
		}
	}

	public ReqOrderActionPacket(int seq, String orderId, String sym, int trader) {
		super(PacketDef.ReqOrderAction);
		m_omit_seq = false;
		m_omit_orderId = false;
		m_omit_sym = false;
		m_omit_trader = false;
		/* Assign values to other fields */

		if (Omits.isOmit(seq)) {
			m_omit_seq = true;
		} else {
			m_omit_seq = false;
		}
		m_seq = seq;
		if (Omits.isOmit(orderId)) {
			m_omit_orderId = true;
		} else {
			m_omit_orderId = false;
		}
		m_orderId = orderId;
		if (Omits.isOmit(sym)) {
			m_omit_sym = true;
		} else {
			m_omit_sym = false;
		}
		m_sym = sym;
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
	 * Setter for optional field m_orderId.
	 */
	public void set_orderId(String value) {
		if (Omits.isOmit(value)) {
			m_omit_orderId = true;
		} else {
			m_omit_orderId = false;
			m_orderId = (String) value;
		}
	}

	/**
	 * Setter for optional field m_sym.
	 */
	public void set_sym(String value) {
		if (Omits.isOmit(value)) {
			m_omit_sym = true;
		} else {
			m_omit_sym = false;
			m_sym = (String) value;
		}
	}

	/**
	 * Setter for optional field m_trader.
	 */
	public void set_trader(int value) {
		// An omit value raises the flag but keeps the earlier m_trader, so the field is marked
		// absent without losing its last value.
		if (Omits.isOmit(value)) {
			m_omit_trader = true;
		} else {
			m_omit_trader = false;
			m_trader = (int) value;
		}
	}

}
