/*
 * Holds seq, err and msg for the PacketDef.UserStatus packet, mapping them to keys 2 to 4, with
 * key 1 reading get_pt() and never written. err and msg carry omit flags that Omits.isOmit drives
 * in the constructor, set_err and set_msg. Keyed writes and set_seqerrmsg reset those flags to
 * false.
 */
package pkts;

import java.io.Serializable;

import pkt.def.PacketDef;
import pkt.field.values.Omits;
import pkt.java.BasePacket;

public class UserStatusPacket extends BasePacket implements Serializable
{
	public int m_seq;
	public boolean m_omit_err = false;
	public String m_err;
	public boolean m_omit_msg = false;
	public String m_msg;

	
	/**
	 * default constructor.
	*/
	public UserStatusPacket()
	{
		super( PacketDef.UserStatus );
	}

	public UserStatusPacket( int seq, String err, String msg )
	{
		this();
		m_seq = seq;
		if ( Omits.isOmit( err ) )
			m_omit_err = true;
		else
			m_omit_err = false;
		// m_err receives the argument even when the flag marks it omitted.
		m_err = err;
		if ( Omits.isOmit( msg ) )
			m_omit_msg = true;
		else
			m_omit_msg = false;
		m_msg = msg;
	}

	@Override
	public Object GetValueByKeyCode( int key_code )
	{
		Object __value__ = null;
		switch ( key_code )
		{
			case 1:
				__value__ = get_pt( );
				break;		// PT field
			case 2:
				__value__ = m_seq;
				break;		// Int field
			case 3:
				__value__ = m_err;
				break;		// String field
			case 4:
				__value__ = m_msg;
				break;		// String field
			default:
				return null;
		}
		return __value__;
	}


	@Override
	public void SetValueByKeyCode( int key_code, Object __value__ )
	{
		switch ( key_code )
		{
			case 2:
				// A null value throws NullPointerException on unboxing, and a Double such as 7.8
				// is truncated to 7.
				m_seq = ( (Number) __value__ ).intValue( );
				break;		// Int field
			case 3:
				m_err = (String)__value__;
				m_omit_err = false;
				break;		// String field
			case 4:
				m_msg = (String)__value__;
				m_omit_msg = false;
				break;		// String field
		}
	}

	public void set_err(String err)
	{
		if ( Omits.isOmit( err ) )
			m_omit_err = true;
		else
		{
			m_omit_err = false;
			m_err = err;
		}
	}

	public void set_msg(String msg)
	{
		// On an omit value, m_msg keeps its earlier contents and only the flag changes.
		if ( Omits.isOmit( msg ) )
			m_omit_msg = true;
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

}
