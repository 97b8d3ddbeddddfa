/*
 * Resume packet holding only a sequence number, read and written by key 2, with key 1 giving
 * get_pt(); it has no omit flags.
 */
package pkts;

import java.io.Serializable;

import pkt.def.PacketDef;
import pkt.java.BasePacket;

public class ResumePacket extends BasePacket implements Serializable
{
	public ResumePacket()
	{
		super(PacketDef.Resume);
	}

	public ResumePacket(int seq)
	{
		this();
		m_seq = seq;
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
		}
	}


	public int m_seq;

}
