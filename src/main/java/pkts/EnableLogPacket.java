/*
 * Packet with one int field, m_log, at key code 2, settable from any Number through intValue()
 * truncation. Key code 1 reads the inherited get_pt() value, and other keys read null and are
 * ignored on write.
 */
package pkts;

import java.io.Serializable;

import pkt.def.PacketDef;
import pkt.java.BasePacket;

public class EnableLogPacket extends BasePacket implements Serializable {
	public EnableLogPacket() { super(PacketDef.EnableLog); }

	public Object GetValueByKeyCode(int keyCode)
	{
		switch (keyCode) {
		case 1: return super.get_pt();
		case 2: return this.m_log;
		}
		return null;
	}
	public void SetValueByKeyCode(int keyCode, Object value)
	{
		switch (keyCode) {
		case 1: break;
		case 2: this.m_log = ((Number) value).intValue(); return;
		}
	}


	public EnableLogPacket(int log) { this(); this.m_log = log; }

	public int m_log;
} // EnableLogPacket
