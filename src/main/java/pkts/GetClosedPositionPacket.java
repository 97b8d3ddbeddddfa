/*
 * Carries a GetClosedPosition request: sequence number, market, id, account and transaction id,
 * set together by the five-argument constructor or one at a time through SetValueByKeyCode codes 2
 * to 6. GetValueByKeyCode returns the same fields plus the packet type at code 1 and null for
 * unknown codes.
 */
package pkts;

import java.io.Serializable;

import pkt.def.PacketDef;
import pkt.java.BasePacket;

public class GetClosedPositionPacket extends BasePacket implements Serializable
{
	public int m_seq;
	public String m_market;
	public String m_id;
	public String m_acc;
	public String m_txid;

	public GetClosedPositionPacket()
	{
		super(PacketDef.GetClosedPosition);
	}

	/**
	 * Calls this() first so the packet type is passed to BasePacket before any field is assigned.
	 */
	public GetClosedPositionPacket(int seq, String market, String id, String acc, String txid)
	{
		this();
		m_seq = seq;
		m_market = market;
		m_id = id;
		m_acc = acc;
		m_txid = txid;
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
				retValue = m_market;
				break;
			case 4:
				retValue = m_id;
				break;
			case 5:
				retValue = m_acc;
				break;
			case 6:
				retValue = m_txid;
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
				m_market = (String)obj;
				break;
			case 4:
				m_id = (String)obj;
				break;
			case 5:
				m_acc = (String)obj;
				break;
			case 6:
				m_txid = (String)obj;
				break;
		}
	}
}
