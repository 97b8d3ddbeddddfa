/*
 * Carries a GetEmailUsage request of sequence number, transaction id and email address, built
 * either empty or through the three-argument constructor and accessed by key codes 2 to 4, with
 * code 1 returning the packet type.
 */
package pkts;

import java.io.Serializable;

import pkt.def.PacketDef;
import pkt.java.BasePacket;

public class GetEmailUsagePacket extends BasePacket implements Serializable
{
	public int m_seq;
	public String m_txid;
	public String m_email;

	public GetEmailUsagePacket()
	{
		super(PacketDef.GetEmailUsage);
	}

	public GetEmailUsagePacket(int seq, String txid, String email)
	{
		this();
		m_seq = seq;
		m_txid = txid;
		m_email = email;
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
				retValue = m_txid;
				break;
			case 4:
				retValue = m_email;
				break;
		}
		return retValue;
	}

	/**
	 * Codes outside 2 to 4, including 1, leave the packet unchanged.
	 */
	public void	SetValueByKeyCode(int keyCode, Object obj)
	{
		switch(keyCode)
		{
			case 2:
				m_seq = ((Number)obj).intValue();
				break;
			case 3:
				m_txid = (String)obj;
				break;
			case 4:
				m_email = (String)obj;
				break;
		}
	}
}
