/*
 * Carries a sequence number and a time string as an AliveStatus packet. Key codes 2 and 3 read or
 * write them, code 1 reads get_pt(), and other codes read as null and are ignored on write.
 */
package pkts;

import java.io.Serializable;

import pkt.def.PacketDef;
import pkt.java.BasePacket;

public class AliveStatusPacket extends BasePacket implements Serializable {

	public AliveStatusPacket() {
		super(PacketDef.AliveStatus);
	}
	
	public AliveStatusPacket(int seq, String time){
		this();
		m_seq = seq;
		m_time = time;
	}
	
	public int m_seq;
	public String m_time;
	

	@Override
	public Object GetValueByKeyCode(int key_code) {
		
		switch (key_code)
		{
			case 2: return m_seq;
			case 1: return get_pt();
			case 3: return m_time;
		}
		return null;
	}

	@Override
	public void SetValueByKeyCode(int key_code, Object value) {
		switch (key_code)
		{
			case 2: m_seq = ((Number)value).intValue(); break;
			// The time is stored as the given string with no parsing, so its format is whatever
			// the caller supplied.
			case 3: m_time = (String)value; break;
		}
	}

}
