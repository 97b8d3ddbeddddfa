/*
 * Carries a GetClosedPositionHistory request of sequence number, transaction id, account, and
 * start and end dates kept as strings, exchanged through key codes 2 to 6 in field order, with
 * code 1 giving the packet type from get_pt().
 */
package pkts;

import java.io.Serializable;

import pkt.def.PacketDef;
import pkt.java.BasePacket;

public class GetClosedPositionHistoryPacket extends BasePacket implements Serializable
{
	private static final long serialVersionUID = 1L;
	public int m_seq;
	public String m_txid;
	public String m_account;
	public String m_start_date;
	public String m_end_date;

	public GetClosedPositionHistoryPacket()
	{
		super(PacketDef.GetClosedPositionHistory);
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
				retValue = m_account;
				break;
			case 5:
				retValue = m_start_date;
				break;
			case 6:
				retValue = m_end_date;
				break;
		}
		return retValue;
	}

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
				m_account = (String)obj;
				break;
			case 5:
				// Dates are stored as given with no parsing or range check, so any String, or
				// null, is accepted.
				m_start_date = (String)obj;
				break;
			case 6:
				m_end_date = (String)obj;
				break;
		}
	}
}
