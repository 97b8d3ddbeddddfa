/*
 * Carries a sequence number, user and market code for a GWGetLoginServerInfo packet, keyed 2 to 4
 * in field order by GetValueByKeyCode and SetValueByKeyCode, with code 1 returning the packet type
 * from get_pt().
 */
package pkts;

import java.io.Serializable;

import pkt.def.PacketDef;
import pkt.java.BasePacket;

public class GWGetLoginServerInfoPacket extends BasePacket implements Serializable
{
	public int m_seq;
	public String m_user;
	public String m_market_code;

	public GWGetLoginServerInfoPacket()
	{
		super(PacketDef.GWGetLoginServerInfo);
	}

	public GWGetLoginServerInfoPacket(int seq, String user, String market_code)
	{
		this();
		m_seq = seq;
		m_user = user;
		m_market_code = market_code;
	}

	public Object GetValueByKeyCode(int keyCode)
	{
		Object retValue = null;
		switch(keyCode)
		{
			case 1:
				retValue = get_pt();
				break;
			case 2:
				retValue = m_seq;
				break;
			case 3:
				retValue = m_user;
				break;
			case 4:
				retValue = m_market_code;
				break;
		}
		return retValue;
	}

	public void	SetValueByKeyCode(int keyCode, Object obj)
	{
		switch(keyCode)
		{
			case 2:
				// Accepts any Number, which intValue() narrows, e.g. 4294967297L becomes 1; a null
				// obj throws NullPointerException.
				m_seq = ((Number)obj).intValue();
				break;
			case 3:
				m_user = (String)obj;
				break;
			case 4:
				m_market_code = (String)obj;
				break;
		}
	}
}
