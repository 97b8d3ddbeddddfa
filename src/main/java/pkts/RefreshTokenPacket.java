/*
 * Carries only a sequence number for a packet of type PacketDef.RefreshToken. Key code 1 reads the
 * inherited get_pt() and key code 2 reads or writes m_seq. Other codes read as null or are ignored
 * on write.
 */
package pkts;

import pkt.def.PacketDef;
import pkt.java.BasePacket;

public class RefreshTokenPacket extends BasePacket implements java.io.Serializable {

	public int m_seq;/* 流水号 */

	public RefreshTokenPacket() {
		super(PacketDef.RefreshToken);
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

	public RefreshTokenPacket(int seq) {
		super(PacketDef.RefreshToken);
		/* Assign values to other fields */
		m_seq = seq;
	}

}
