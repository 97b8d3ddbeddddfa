/*
 * Holds a GetChart2 request: sequence number, id and ctype, which have no omit flag, plus seven
 * optional fields (freq, count, period, ltrddate, ltdate, ltime, direction) each with one. Only
 * the no-argument constructor exists, so fields are filled directly or through the set_ methods,
 * which raise a field's flag instead of storing when Omits.isOmit reports an omit marker.
 * GetValueByKeyCode and SetValueByKeyCode address fields by codes 2 to 11 in declaration order,
 * with code 1 returning the packet type.
 */
package pkts;

import java.io.Serializable;

import pkt.def.PacketDef;
import pkt.java.BasePacket;

public class GetChart2Packet extends BasePacket implements Serializable
{
	private static final long serialVersionUID = 1L;
	public int m_seq;
	public String m_id;
	public int m_ctype;
	public String m_freq;
	public int m_count;
	public String m_period;
	public int m_ltrddate;
	public int m_ltdate;
	public int m_ltime;
	public int m_direction;
	/**
	 * All flags start false, so a new packet counts every optional field as present, ints at 0 and
	 * strings null, until a setter flags it.
	 */
	public boolean m_omit_freq = false;
	public boolean m_omit_count = false;
	public boolean m_omit_period = false;
	public boolean m_omit_ltrddate = false;
	public boolean m_omit_ltdate = false;
	public boolean m_omit_ltime = false;
	public boolean m_omit_direction = false;

	public GetChart2Packet()
	{
		super(PacketDef.GetChart2);
	}

	/**
	 * The int overload of Omits.isOmit decides here; on a match m_count keeps its old value and
	 * only the flag is raised.
	 */
	public void set_count(int count)
	{
		if( pkt.field.values.Omits.isOmit(count))
		{
			m_omit_count = true;
		}
		else
		{
			m_omit_count = false;
			m_count = count;
		}
	}

	public void set_direction(int direction)
	{
		if( pkt.field.values.Omits.isOmit(direction))
		{
			m_omit_direction = true;
		}
		else
		{
			m_omit_direction = false;
			m_direction = direction;
		}
	}

	public void set_freq(String freq)
	{
		if( pkt.field.values.Omits.isOmit(freq))
		{
			m_omit_freq = true;
		}
		else
		{
			m_omit_freq = false;
			m_freq = freq;
		}
	}

	public void set_ltdate(int ltdate)
	{
		if( pkt.field.values.Omits.isOmit(ltdate))
		{
			m_omit_ltdate = true;
		}
		else
		{
			m_omit_ltdate = false;
			m_ltdate = ltdate;
		}
	}

	public void set_ltime(int ltime)
	{
		if( pkt.field.values.Omits.isOmit(ltime))
		{
			m_omit_ltime = true;
		}
		else
		{
			m_omit_ltime = false;
			m_ltime = ltime;
		}
	}

	public void set_ltrddate(int ltrddate)
	{
		if( pkt.field.values.Omits.isOmit(ltrddate))
		{
			m_omit_ltrddate = true;
		}
		else
		{
			m_omit_ltrddate = false;
			m_ltrddate = ltrddate;
		}
	}

	public void set_period(String period)
	{
		if( pkt.field.values.Omits.isOmit(period))
		{
			m_omit_period = true;
		}
		else
		{
			m_omit_period = false;
			m_period = period;
		}
	}

	/**
	 * Int fields come back boxed as Integer, and values are returned whatever their omit flag
	 * says, e.g. code 6 gives m_count even when m_omit_count is true.
	 */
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
				retValue = m_id;
				break;
			case 4:
				retValue = m_ctype;
				break;
			case 5:
				retValue = m_freq;
				break;
			case 6:
				retValue = m_count;
				break;
			case 7:
				retValue = m_period;
				break;
			case 8:
				retValue = m_ltrddate;
				break;
			case 9:
				retValue = m_ltdate;
				break;
			case 10:
				retValue = m_ltime;
				break;
			case 11:
				retValue = m_direction;
				break;
		}
		return retValue;
	}

	/**
	 * Codes 5 to 11 clear the matching flag on every write, even of an omit marker, since
	 * Omits.isOmit is not consulted here.
	 */
	public void	SetValueByKeyCode(int keyCode, Object obj)
	{
		switch(keyCode)
		{
			case 2:
				m_seq = ((Number)obj).intValue();
				break;
			case 3:
				m_id = (String)obj;
				break;
			case 4:
				m_ctype = ((Number)obj).intValue();
				break;
			case 5:
				m_freq = (String)obj;
				m_omit_freq = false;
				break;
			case 6:
				m_count = ((Number)obj).intValue();
				m_omit_count = false;
				break;
			case 7:
				m_period = (String)obj;
				m_omit_period = false;
				break;
			case 8:
				m_ltrddate = ((Number)obj).intValue();
				m_omit_ltrddate = false;
				break;
			case 9:
				m_ltdate = ((Number)obj).intValue();
				m_omit_ltdate = false;
				break;
			case 10:
				m_ltime = ((Number)obj).intValue();
				m_omit_ltime = false;
				break;
			case 11:
				m_direction = ((Number)obj).intValue();
				m_omit_direction = false;
				break;
		}
	}
}
