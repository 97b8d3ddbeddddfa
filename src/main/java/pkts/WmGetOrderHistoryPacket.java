/*
 * Requests order history between two dates as a packet keyed by numeric code. Key 1 is the packet
 * type, key 2 the sequence, and keys 3 and 4 the start and end date strings, which are stored
 * unparsed.
 */
package pkts;

import java.io.Serializable;

import pkt.def.PacketDef;
import pkt.java.BasePacket;

public class WmGetOrderHistoryPacket extends BasePacket implements Serializable
{
	private static final long serialVersionUID = 1L;

	/**
	 * There is no field-setting constructor, so callers assign the public fields or use
	 * SetValueByKeyCode after construction.
	 */
	public WmGetOrderHistoryPacket()
	{
		super(PacketDef.WmGetOrderHistory);
	}
	
	public int m_seq;
	public String m_start_date;
	public String m_end_date;
	@Override
	public Object GetValueByKeyCode(int key_code)
	{
		Object value=null;
		switch (key_code)
		{
		case 1: value=get_pt();break;
		case 2: value=m_seq;break;
		case 3: value=m_start_date;break;
		case 4: value=m_end_date;break;
		}
		return value;
	}
	/**
	 * Key 1 is ignored, and unknown keys change nothing.
	 */
	@Override
	public void SetValueByKeyCode(int key_code,Object value)
	{
		switch (key_code)
		{
		case 1: break;
		case 2: m_seq=((Number)value).intValue();break;
		case 3: m_start_date=(String)value;break;
		case 4: m_end_date=(String)value;break;
		}
	}
}
