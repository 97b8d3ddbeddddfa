/*
 * Holds just a sequence number for a packet of type PacketDef.RefreshUnionToken. Key 1 returns the
 * inherited get_pt() and key 2 maps to m_seq. Any other code yields null when read and does
 * nothing when written.
 */
package pkts;

import pkt.def.PacketDef;
import pkt.java.BasePacket;

public class RefreshUnionTokenPacket extends BasePacket implements java.io.Serializable {

	public int m_seq;/* 流水号 */

	public RefreshUnionTokenPacket() {
		super(PacketDef.RefreshUnionToken);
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
			break;
		}
	}

	public RefreshUnionTokenPacket(int seq) {
		super(PacketDef.RefreshUnionToken);
		/* Assign values to other fields */
		m_seq = seq;
	}

}
