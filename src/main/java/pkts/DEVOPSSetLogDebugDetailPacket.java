/*
 * Uses the same key layout as the log detail update packet: key 2 is the sequence number, keys 3
 * and 4 are m_loglts and m_loginfo, and key 1 is the inherited get_pt() value, which setting
 * leaves untouched.
 */
package pkts;

import java.io.Serializable;

import pkt.def.PacketDef;
import pkt.java.BasePacket;

public class DEVOPSSetLogDebugDetailPacket extends BasePacket implements Serializable {
	public DEVOPSSetLogDebugDetailPacket() { super(PacketDef.DEVOPSSetLogDebugDetail); }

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
		case 2: this.m_seq = ((Number) value).intValue(); return;
		case 3: this.m_loglts = ((Number) value).intValue(); return;
		case 4: this.m_loginfo = ((Number) value).intValue(); return;
		}
	}


	/**
	 * Fills all three fields after the no-argument constructor has passed this packet's PacketDef
	 * constant to BasePacket.
	 */
	public DEVOPSSetLogDebugDetailPacket(int seq, int loglts, int loginfo) { this(); this.m_seq = seq; this.m_loglts = loglts; this.m_loginfo = loginfo; }

	public int m_seq;
	public int m_loglts;
	public int m_loginfo;
} // DEVOPSSetLogDebugDetailPacket
