/*
 * Requests orders as a packet carrying only a sequence number; key 1 reads the packet type and key
 * 2 the sequence.
 */
package pkts;

import java.io.Serializable;

import pkt.def.PacketDef;
import pkt.java.BasePacket;

public class WmGetOrderPacket extends BasePacket implements Serializable
{
	public WmGetOrderPacket()
	{
		super(PacketDef.WmGetOrder);
	}
	public WmGetOrderPacket(int seq)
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
	 * Writes to key 1 are ignored; key 2 needs a non-null Number, truncated to int.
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
