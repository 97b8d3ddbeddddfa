/*
 * Carries one int sequence number, read and written through key code 2. Key code 1 reads the
 * inherited get_pt() value and cannot be set. Any other key reads as null and is ignored on write.
 */
package pkts;

import java.io.Serializable;

import pkt.def.PacketDef;
import pkt.java.BasePacket;

public class DEVOPSGetServerStatePacket extends BasePacket implements Serializable {
	public DEVOPSGetServerStatePacket() { super(PacketDef.DEVOPSGetServerState); }

	public Object GetValueByKeyCode(int keyCode)
	{
		switch (keyCode) {
		case 1: return super.get_pt();
		case 2: return this.m_seq;
		}
		return null;
	}
	public void SetValueByKeyCode(int keyCode, Object value)
	{
		switch (keyCode) {
		case 1: break;
		case 2: this.m_seq = ((Number) value).intValue(); return;
		}
	}


	public DEVOPSGetServerStatePacket(int seq) { this(); this.m_seq = seq; }

	public int m_seq;
} // DEVOPSGetServerStatePacket
