/*
 * Holds a chart subscription request: an id and chart type plus seven optional fields, each paired
 * with an m_omit_ flag. GetValueByKeyCode and SetValueByKeyCode map tags 2 to 11 onto the fields
 * in declaration order, and tag 1 returns get_pt() from BasePacket. The set_ methods raise a flag
 * instead of storing when Omits.isOmit accepts the value. Tag writes store the value and clear the
 * flag.
 */
package pkts;

import java.io.Serializable;

import pkt.def.PacketDef;
import pkt.field.values.Omits;
import pkt.java.BasePacket;

public class SubscribeChart2Packet extends BasePacket implements Serializable
{
	public SubscribeChart2Packet()
	{
		super(PacketDef.SubscribeChart2);
	}
	private static final long serialVersionUID = 1L;
	public int m_seq;
	public String m_id;
	public int m_ctype;

	public boolean m_omit_freq = false;
	public String m_freq;

	public boolean m_omit_count = false;
	public int m_count;

	public boolean m_omit_period = false;
	public String m_period;

	public boolean m_omit_ltrddate = false;
	public int m_ltrddate;

	public boolean m_omit_ltdate = false;
	public int m_ltdate;

	public boolean m_omit_ltime = false;
	public int m_ltime;

	public boolean m_omit_refresh = false;
	public int m_refresh;
	/**
	 * The stored value is returned even while its omit flag is set, so a caller must check the
	 * flag separately. An unknown tag gives null.
	 */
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
			return m_id;
		case 4:
			return m_ctype;
		case 5:
			return m_freq;
		case 6:
			return m_count;
		case 7:
			return m_period;
		case 8:
			return m_ltrddate;
		case 9:
			return m_ltdate;
		case 10:
			return m_ltime;
		case 11:
			return m_refresh;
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
			m_id = ((String)value);
			break;
		case 4:
			// m_ctype has no omit flag and no set_ method; besides direct field access, tag 4 is
			// the only way to change it.
			m_ctype = ((Number)value).intValue();
			break;
		case 5:
			m_freq = ((String)value);
			m_omit_freq = false;
			break;
		case 6:
			m_count = ((Number)value).intValue();
			m_omit_count = false;
			break;
		case 7:
			m_period = ((String)value);
			m_omit_period = false;
			break;
		case 8:
			m_ltrddate = ((Number)value).intValue();
			m_omit_ltrddate = false;
			break;
		case 9:
			m_ltdate = ((Number)value).intValue();
			m_omit_ltdate = false;
			break;
		case 10:
			m_ltime = ((Number)value).intValue();
			m_omit_ltime = false;
			break;
		case 11:
			m_refresh = ((Number)value).intValue();
			m_omit_refresh = false;
			break;
		}
	}
	/**
	 * For example, set_count(50) stores 50 and clears the flag. A later call with an omit value
	 * raises the flag, but m_count stays 50.
	 */
	public void set_count(int v)
	{
		if (Omits.isOmit(v))
		{
			m_omit_count = true;
		}
		else
		{
			m_omit_count = false;
			m_count = v;
		}
	}
	/**
	 * Omitting keeps the earlier m_freq, so setting a string and then omitting leaves the old
	 * string in place with the flag raised.
	 */
	public void set_freq(String v)
	{
		if (Omits.isOmit(v))
		{
			m_omit_freq = true;
		}
		else
		{
			m_omit_freq = false;
			m_freq = v;
		}
	}
	public void set_ltdate(int v)
	{
		if (Omits.isOmit(v))
		{
			m_omit_ltdate = true;
		}
		else
		{
			m_omit_ltdate = false;
			m_ltdate = v;
		}
	}
	public void set_ltime(int v)
	{
		if (Omits.isOmit(v))
		{
			m_omit_ltime = true;
		}
		else
		{
			m_omit_ltime = false;
			m_ltime = v;
		}
	}
	public void set_ltrddate(int v)
	{
		if (Omits.isOmit(v))
		{
			m_omit_ltrddate = true;
		}
		else
		{
			m_omit_ltrddate = false;
			m_ltrddate = v;
		}
	}
	public void set_period(String v)
	{
		if (Omits.isOmit(v))
		{
			m_omit_period = true;
		}
		else
		{
			m_omit_period = false;
			m_period = v;
		}
	}
	public void set_refresh(int v)
	{
		if (Omits.isOmit(v))
		{
			m_omit_refresh = true;
		}
		else
		{
			m_omit_refresh = false;
			m_refresh = v;
		}
	}

}
