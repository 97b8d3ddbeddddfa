/*
 * Carries only a sequence number for a UserLogout packet. Key 0x01 reads the packet type from
 * get_pt, key 0x02 reads or writes m_seq, and any other key returns null or is ignored.
 */
package pkts;

import java.io.Serializable;

import pkt.def.PacketDef;
import pkt.java.BasePacket;

public class UserLogoutPacket extends BasePacket implements Serializable
{
	public UserLogoutPacket()
	{
		super( PacketDef.UserLogout );
	}
	
	public UserLogoutPacket(int _seq)
	{
		this();
		m_seq = _seq;
	}
	
	public int m_seq;
	
	@Override
	public Object GetValueByKeyCode(int keycode)
	{
		Object result = null;
		switch (keycode)
		{
			case 0x01:
				result=get_pt();
				break;
			case 0x02:
				result=m_seq;
				break;
		}
		return(result);
	}

	@Override
	public void SetValueByKeyCode(int keycode, Object value)
	{
		switch (keycode)
		{
			case 0x02:
				m_seq=((Number)value).intValue();
				break;
		}
	}
}
