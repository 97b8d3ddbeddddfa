/*
 * Packet with an int m_t at key code 2 and a byte array m_p at key code 3; key 1 reads the
 * inherited get_pt() value.
 */
package pkts;

import java.io.Serializable;

import pkt.def.PacketDef;
import pkt.java.BasePacket;

public class EncryptPacket extends BasePacket implements Serializable {
	public EncryptPacket() { super(PacketDef.Encrypt); }

	public Object GetValueByKeyCode(int keyCode)
	{
		switch (keyCode) {
		case 1: return super.get_pt();
		case 2: return this.m_t;
		case 3: return this.m_p;
		}
		return null;
	}
	public void SetValueByKeyCode(int keyCode, Object value)
	{
		switch (keyCode) {
		case 1: break;
		case 2: this.m_t = ((Number) value).intValue(); return;
		// Stores the array reference itself, so later changes the caller makes to that array show
		// in the packet.
		case 3: this.m_p = (byte[]) value; return;
		}
	}


	public EncryptPacket(int t, byte[] p) { this(); this.m_t = t; this.m_p = p; }

	public int m_t;
	public byte[] m_p;
} // EncryptPacket
