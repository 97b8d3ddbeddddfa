/*
 * Holds seq, txid, id, nick and token fields, read and written by tag ids 1 to 6. Tag 1 returns
 * get_pt() from BasePacket and is read-only. No field has an omit flag.
 */
package pkts;

import java.io.Serializable;

import pkt.def.PacketDef;
import pkt.java.BasePacket;

public class SetTradeAccountNickPacket extends BasePacket implements Serializable
{
	public SetTradeAccountNickPacket()
	{
		super(PacketDef.SetTradeAccountNick);
	}
	private static final long serialVersionUID = 1L;
	public int m_seq;
	public String m_txid;
	public String m_id;
	public String m_nick;
	public String m_token;
	@Override
	public Object GetValueByKeyCode(int tagid)
	{
		switch(tagid)
		{
		case 1:
			return get_pt();
		case 2:
			return m_seq;
		case 3:
			return m_txid;
		case 4:
			return m_id;
		case 5:
			return m_nick;
		case 6:
			return m_token;
		}
		return null;
	}
	@Override
	public void SetValueByKeyCode(int tagid, Object value)
	{
		switch(tagid)
		{
		case 2:
			m_seq = ((Number)value).intValue();
			break;
		case 3:
			m_txid = ((String)value);
			break;
		case 4:
			m_id = ((String)value);
			break;
		case 5:
			m_nick = ((String)value);
			break;
		case 6:
			m_token = ((String)value);
			break;
		}
	}

}
