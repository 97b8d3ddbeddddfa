/*
 * Holds a sequence number and two int fields, m_loglts and m_loginfo, at key codes 2 to 4, so a
 * caller can read or fill the packet by number. Key code 1 returns the inherited get_pt() value,
 * and writes to it are ignored.
 */
package pkts;

import java.io.Serializable;

import pkt.def.PacketDef;
import pkt.java.BasePacket;

public class DEVOPSLogDebugDetailUpdatePacket extends BasePacket implements Serializable {
	public DEVOPSLogDebugDetailUpdatePacket() { super(PacketDef.DEVOPSLogDebugDetailUpdate); }

	public Object GetValueByKeyCode(int keyCode)
	{
		switch (keyCode) {
		case 1: return super.get_pt();
		case 2: return this.m_seq;
		case 3: return this.m_loglts;
		case 4: return this.m_loginfo;
		}
		return null;
	}
	public void SetValueByKeyCode(int keyCode, Object value)
	{
		switch (keyCode) {
		case 1: break;
		// Values pass through Number.intValue(), so a Long 4294967297 stores 1 and a Double 2.9
		// stores 2. A null or String value throws.
		case 2: this.m_seq = ((Number) value).intValue(); return;
		case 3: this.m_loglts = ((Number) value).intValue(); return;
		case 4: this.m_loginfo = ((Number) value).intValue(); return;
		}
	}


	public DEVOPSLogDebugDetailUpdatePacket(int seq, int loglts, int loginfo) { this(); this.m_seq = seq; this.m_loglts = loglts; this.m_loginfo = loginfo; }

	public int m_seq;
	public int m_loglts;
	public int m_loginfo;
} // DEVOPSLogDebugDetailUpdatePacket
