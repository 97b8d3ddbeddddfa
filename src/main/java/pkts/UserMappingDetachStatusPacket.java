/*
 * Holds a sequence number plus optional error and message strings for a UserMappingDetachStatus
 * packet. Key 0x01 reads the packet type from get_pt, and keys 0x02 to 0x04 map to seq, err and
 * msg. The err and msg fields each have an omit flag, which the constructor and single setters
 * derive from Omits.isOmit, while set_seqerrmsg and SetValueByKeyCode clear it outright.
 */
package pkts;

import java.io.Serializable;

import pkt.def.PacketDef;
import pkt.field.values.Omits;
import pkt.java.BasePacket;

public class UserMappingDetachStatusPacket extends BasePacket implements Serializable
{
	public UserMappingDetachStatusPacket()
	{
		super( PacketDef.UserMappingDetachStatus );
	}
	
	/**
	 * Flags err and msg from Omits.isOmit but stores both arguments either way.
	 */
	public UserMappingDetachStatusPacket(int _seq, String _err, String _msg)
	{
		this();
		m_seq = _seq;
		if (Omits.isOmit(_err))
		{
			m_omit_err = true;
		}
		else
		{
			m_omit_err = false;
		}
		m_err = _err;
		if (Omits.isOmit(_msg))
		{
			m_omit_msg = true;
		}
		else
		{
			m_omit_msg = false;
		}
		m_msg = _msg;
	}
	
	public int m_seq;
	public String m_err;
	public String m_msg;
	
	public boolean m_omit_err = false;
	public boolean m_omit_msg = false;
	
	/**
	 * Overwrites all three fields and marks err and msg present without checking for omit markers.
	 */
	public void set_seqerrmsg(int _seq, String _err, String _msg)
	{
		m_seq = _seq;
		m_err = _err;
		m_msg = _msg;
		m_omit_err = false;
		m_omit_msg = false;
	}
	
	/**
	 * Here an omit marker leaves the previous m_err in place rather than storing it, and set_msg
	 * does the same.
	 */
	public void set_err(String _err)
	{
		if (Omits.isOmit(_err))
		{
			m_omit_err = true;
		}
		else
		{
			m_omit_err = false;
			m_err = _err;
		}
	}
	public void set_msg(String _msg)
	{
		if (Omits.isOmit(_msg))
		{
			m_omit_msg = true;
		}
		else
		{
			m_omit_msg = false;
			m_msg = _msg;
		}
	}
	
	/**
	 * Ignores the omit flags, and unknown codes give null.
	 */
	@Override
	public Object GetValueByKeyCode(int keycode)
	{
		Object result = null;
		switch (keycode)
		{
			case 0x01:
				result=get_pt();
				break;
			case 0x02:
				result=m_seq;
				break;
			case 0x03:
				result=m_err;
				break;
			case 0x04:
				result=m_msg;
				break;
		}
		return(result);
	}

	/**
	 * A null value for key 0x02 throws NullPointerException. Keys 0x03 and 0x04 clear their flag
	 * on any write.
	 */
	@Override
	public void SetValueByKeyCode(int keycode, Object value)
	{
		switch (keycode)
		{
			case 0x02:
				m_seq=((Number)value).intValue();
				break;
			case 0x03:
				m_err=(String)value;
				m_omit_err=false;
				break;
			case 0x04:
				m_msg=(String)value;
				m_omit_msg=false;
				break;
		}
	}
}
