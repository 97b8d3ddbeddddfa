/*
 * Carries a JSON request string with a sequence number as a packet. Key 1 reads the packet type,
 * key 2 the sequence, and key 3 the JSON text, which is stored as given without parsing.
 */
package pkts;

import java.io.Serializable;

import pkt.def.PacketDef;
import pkt.java.BasePacket;

public class WmGetJsonPacket extends BasePacket implements Serializable
{
	public WmGetJsonPacket()
	{
		super(PacketDef.WmGetJson);
	}
	public WmGetJsonPacket(int seq,String param_json)
	{
		this();
		m_seq=seq;
		m_param_json=param_json;
	}
	
	public int m_seq;
	public String m_param_json;
	@Override
	public Object GetValueByKeyCode(int key_code)
	{
		Object value=null;
		switch (key_code)
		{
		case 1: value=get_pt();break;
		case 2: value=m_seq;break;
		case 3: value=m_param_json;break;
		}
		return value;
	}
	/**
	 * Key 1 is read-only, and key 2 needs a non-null Number.
	 */
	@Override
	public void SetValueByKeyCode(int key_code,Object value)
	{
		switch (key_code)
		{
		case 1: break;
		case 2: m_seq=((Number)value).intValue();break;
		case 3: m_param_json=(String)value;break;
		}
	}
}
