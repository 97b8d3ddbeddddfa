/*
 * Packet holding a sequence number, an int m_stat and a String m_msgcode, mapped to key codes 2, 3
 * and 4 for reading and writing by number. Key code 1 reads the inherited get_pt() value and is
 * not settable.
 */
package pkts;

import java.io.Serializable;

import pkt.def.PacketDef;
import pkt.java.BasePacket;

public class DEVOPSServerStateUpdatePacket extends BasePacket implements Serializable {
	public DEVOPSServerStateUpdatePacket() { super(PacketDef.DEVOPSServerStateUpdate); }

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
		case 2: this.m_seq = ((Number) value).intValue(); return;
		case 3: this.m_stat = ((Number) value).intValue(); return;
		// A plain cast, so null is stored as is, while a non-String value throws
		// ClassCastException.
		case 4: this.m_msgcode = (String) value; return;
		}
	}


	public DEVOPSServerStateUpdatePacket(int seq, int stat, String msgcode) { this(); this.m_seq = seq; this.m_stat = stat; this.m_msgcode = msgcode; }

	public int m_seq;
	public int m_stat;
	public String m_msgcode;
} // DEVOPSServerStateUpdatePacket
