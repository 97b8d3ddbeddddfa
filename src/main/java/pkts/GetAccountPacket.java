/*
 * Carries a sequence number and account string for a GetAccount packet, readable by key codes 1 to
 * 3, where 1 is the packet type from get_pt(), and writable by codes 2 and 3.
 */
package pkts;

import java.io.Serializable;

import pkt.def.PacketDef;
import pkt.java.BasePacket;

public class GetAccountPacket extends BasePacket implements Serializable
{
	public int m_seq;
	public String m_account;

	public GetAccountPacket()
	{
		super(PacketDef.GetAccount);
	}

	public GetAccountPacket(int seq, String account)
	{
		this();
		m_seq = seq;
		m_account = account;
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
				retValue = m_account;
				break;
		}
		return retValue;
	}

	public void	SetValueByKeyCode(int keyCode, Object obj)
	{
		switch(keyCode)
		{
			case 2:
				// A null obj fails on unboxing with NullPointerException; a non-Number throws
				// ClassCastException.
				m_seq = ((Number)obj).intValue();
				break;
			case 3:
				m_account = (String)obj;
				break;
		}
	}
}
