/*
 * Requests profit figures as a packet with just a sequence number, readable by key code 2; key 1
 * gives the packet type.
 */
package pkts;

import java.io.Serializable;

import pkt.def.PacketDef;
import pkt.java.BasePacket;

public class WmGetProfitPacket extends BasePacket implements Serializable
{
	public WmGetProfitPacket()
	{
		super(PacketDef.WmGetProfit);
	}
	public WmGetProfitPacket(int seq)
	{
		this();
		m_seq=seq;
	}
	
	public int m_seq;
	@Override
	public Object GetValueByKeyCode(int key_code)
	{
		Object value=null;
		switch (key_code)
		{
		case 1: value=get_pt();break;
		case 2: value=m_seq;break;
		}
		return value;
	}
	/**
	 * Key 1 is read-only; key 2 converts any Number with intValue, so 3.9 becomes 3.
	 */
	@Override
	public void SetValueByKeyCode(int key_code,Object value)
	{
		switch (key_code)
		{
		case 1: break;
		case 2: m_seq=((Number)value).intValue();break;
		}
	}
}
