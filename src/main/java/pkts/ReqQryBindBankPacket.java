/*
 * Holds only a sequence number, optional through m_omit_seq, for a packet of type
 * PacketDef.ReqQryBindBank. Key code 2 reads or writes that number, and key 1 reads the inherited
 * get_pt().
 */
package pkts;

import pkt.def.PacketDef;
import pkt.field.values.Omits;
import pkt.java.BasePacket;

public class ReqQryBindBankPacket extends BasePacket implements java.io.Serializable {

	public int m_seq;/* 包      查询者流水号 */
	public boolean m_omit_seq;

	public ReqQryBindBankPacket() {
		super(PacketDef.ReqQryBindBank);
		m_omit_seq = false;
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
		}
	}

	public ReqQryBindBankPacket(int seq) {
		super(PacketDef.ReqQryBindBank);
		m_omit_seq = false;
		/* Assign values to other fields */

		if (Omits.isOmit(seq)) {
			m_omit_seq = true;
		} else {
			m_omit_seq = false;
		}
		m_seq = seq;
	}

	/**
	 * Setter for optional field m_seq.
	 */
	@Override
	public void set_seq(int value) {
		// Overrides the BasePacket setter. An omit value marks seq absent without overwriting
		// m_seq, whereas the constructor stores its argument either way.
		if (Omits.isOmit(value)) {
			m_omit_seq = true;
		} else {
			m_omit_seq = false;
			m_seq = (int) value;
		}
	}

}
