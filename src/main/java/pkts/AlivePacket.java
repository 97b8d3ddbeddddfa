/*
 * Carries only a sequence number as an Alive packet: key code 2 reads or writes it and key code 1
 * reads get_pt().
 */
package pkts;

import java.io.Serializable;

import pkt.def.PacketDef;
import pkt.java.BasePacket;

public class AlivePacket extends BasePacket implements Serializable {

	public AlivePacket() {
		super(PacketDef.Alive);
	}
	
	public AlivePacket(int seq){
		this();
		m_seq = seq;
	}
	
	public int m_seq;
	

	@Override
	public Object GetValueByKeyCode(int key_code) {
		// Case order in the switch has no effect on lookup; codes other than 1 and 2 return null.
		switch (key_code)
		{
			case 2: return m_seq;
			case 1: return get_pt();
		}
		return null;
	}

	@Override
	public void SetValueByKeyCode(int key_code, Object value) {
		switch (key_code)
		{
			case 2: m_seq = ((Number)value).intValue(); break;
		}
	}
}
