/*
 * Carries a WmGetTradeHistory request, a sequence number and start and end date strings, read and
 * written by key code for the codec.
 */
package pkts;

import pkt.def.PacketDef;
import pkt.java.BasePacket;

//WmGetTradeHistory 获取成交历史
public class WmGetTradeHistoryPacket extends BasePacket implements java.io.Serializable
{
	private static final long serialVersionUID = 1L;

	public WmGetTradeHistoryPacket()
	{
		super(PacketDef.WmGetTradeHistory);
	}

	/**
	 * seq
	 */
	public int m_seq;

	/**
	 * 开始日期
	 */
	public String m_start_date;

	/**
	 * 结束日期
	 */
	public String m_end_date;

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

			case 3:
			{
				field = m_start_date;
				break;
			}

			case 4:
			{
				field = m_end_date;
				break;
			}

		}

		return field;
	}

	/**
	 * Key 1, the packet type, is read-only; keys 2 to 4 follow the order used by
	 * GetValueByKeyCode, and a non-Number value for key 2 fails the cast.
	 */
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

			case 3:
			{
				m_start_date = (String)field_value;
				break;
			}

			case 4:
			{
				m_end_date = (String)field_value;
				break;
			}

		}
	}

}
