/*
 * Carries a WmGetTrade request whose only field is the sequence number, exposed to the codec as
 * key 2 after the packet type at key 1.
 */
package pkts;

import pkt.def.PacketDef;
import pkt.java.BasePacket;

//WmGetTrade 获取委托
public class WmGetTradePacket extends BasePacket implements java.io.Serializable
{
	public WmGetTradePacket()
	{
		super(PacketDef.WmGetTrade);
	}
	/**
	 * Chains to the no-argument constructor first so the packet type is set before the seq is
	 * stored.
	 */
	public WmGetTradePacket( int _seq_ )
	{
		this();
		this.m_seq = _seq_;
	}

	
	////seq - 请求SEQ，用于匹配请求返回的数据	
	public int m_seq;


	@Override
	public Object GetValueByKeyCode(int key_code)
	{
		Object field = null;

		switch(key_code)
		{
			case 1:
			{
				field = this.get_pt();
				break;
			}

			case 2:
			{
				field = m_seq;
				break;
			}
		}

		return field;
	}

	@Override
	public void SetValueByKeyCode(int key_code, Object field_value)
	{
		switch(key_code)
		{
			case 2:
			{
				m_seq = ((Number)field_value).intValue();
				break;
			}
		}
	}
}
