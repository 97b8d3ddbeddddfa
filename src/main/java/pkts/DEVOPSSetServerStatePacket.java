/*
 * Matches the server state update packet's fields and key codes: 2 for the sequence number, 3 for
 * m_stat, 4 for m_msgcode, with key 1 read-only through the inherited get_pt().
 */
package pkts;

import java.io.Serializable;

import pkt.def.PacketDef;
import pkt.java.BasePacket;

public class DEVOPSSetServerStatePacket extends BasePacket implements Serializable {
	public DEVOPSSetServerStatePacket() { super(PacketDef.DEVOPSSetServerState); }

	public Object GetValueByKeyCode(int keyCode)
	{
		switch (keyCode) {
		case 1: return super.get_pt();
		case 2: return this.m_seq;
		case 3: return this.m_stat;
		case 4: return this.m_msgcode;
		}
		return null;
	}
	public void SetValueByKeyCode(int keyCode, Object value)
	{
		switch (keyCode) {
		case 1: break;
		// Unknown key codes fall through the switch and change nothing, so a misnumbered key fails
		// silently.
		case 2: this.m_seq = ((Number) value).intValue(); return;
		case 3: this.m_stat = ((Number) value).intValue(); return;
		case 4: this.m_msgcode = (String) value; return;
		}
	}


	public DEVOPSSetServerStatePacket(int seq, int stat, String msgcode) { this(); this.m_seq = seq; this.m_stat = stat; this.m_msgcode = msgcode; }

	public int m_seq;
	public int m_stat;
	public String m_msgcode;
} // DEVOPSSetServerStatePacket
