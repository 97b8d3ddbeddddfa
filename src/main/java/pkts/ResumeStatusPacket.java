/*
 * ResumeStatus packet holding a sequence number and a time string, read and written by keys 2 and
 * 3, with key 1 returning get_pt(); neither field has an omit flag.
 */
package pkts;

import java.io.Serializable;

import pkt.def.PacketDef;
import pkt.java.BasePacket;

public class ResumeStatusPacket extends BasePacket implements Serializable
{
	public ResumeStatusPacket()
	{
		super(PacketDef.ResumeStatus);
	}

	public ResumeStatusPacket(int seq, String time)
	{
		this();
		m_seq = seq;
		m_time = time;
	}


	@Override
	public Object GetValueByKeyCode(int key)
	{
		switch(key)
		{
		case 1:
			return get_pt();
		case 2:
			return m_seq;
		case 3:
			return m_time;
		}
		return null;
	}

	@Override
	public void SetValueByKeyCode(int key, Object value)
	{
		switch (key) {
		case 2:
			m_seq = ((Number)value).intValue();
			return;
		case 3:
			m_time = (String) value;
			return;
		}
	}


	public int m_seq;
	public String m_time;

}
