/*
 * Holds a GWUserStatus packet's sequence number plus error and message strings, the two strings
 * each paired with an omit flag that the constructor and set_ methods set through Omits.isOmit.
 * set_seqerrmsg and SetValueByKeyCode overwrite values and clear the flags without that check; key
 * codes 2 to 4 follow field order after code 1, the packet type.
 */
package pkts;

import java.io.Serializable;

import pkt.def.PacketDef;
import pkt.java.BasePacket;

public class GWUserStatusPacket extends BasePacket implements Serializable
{
	public int m_seq;
	public String m_err;
	public String m_msg;
	public boolean m_omit_err = false;
	public boolean m_omit_msg = false;

	public GWUserStatusPacket()
	{
		super(PacketDef.GWUserStatus);
	}

	public GWUserStatusPacket(int seq, String err, String msg)
	{
		this();
		m_seq = seq;
		// The string is stored even when flagged as omitted, whereas set_err and set_msg leave the
		// old value in place in that case.
		if( pkt.field.values.Omits.isOmit(err))
		{
			m_omit_err = true;
		}
		else
		{
			m_omit_err = false;
		}
		m_err = err;
		if( pkt.field.values.Omits.isOmit(msg))
		{
			m_omit_msg = true;
		}
		else
		{
			m_omit_msg = false;
		}
		m_msg = msg;
	}

	public void set_err(String err)
	{
		if( pkt.field.values.Omits.isOmit(err))
		{
			m_omit_err = true;
		}
		else
		{
			m_omit_err = false;
			m_err = err;
		}
	}

	public void set_msg(String msg)
	{
		if( pkt.field.values.Omits.isOmit(msg))
		{
			m_omit_msg = true;
		}
		else
		{
			m_omit_msg = false;
			m_msg = msg;
		}
	}

	public void set_seqerrmsg(int seq, String err, String msg)
	{
		m_seq = seq;
		m_err = err;
		m_msg = msg;
		m_omit_err = false;
		m_omit_msg = false;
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
				retValue = m_err;
				break;
			case 4:
				retValue = m_msg;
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
				m_err = (String)obj;
				m_omit_err = false;
				break;
			case 4:
				m_msg = (String)obj;
				m_omit_msg = false;
				break;
		}
	}
}
