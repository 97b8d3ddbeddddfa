/*
 * Holds txid, user, phone, err and msg for the PacketDef.UserPhoneUpdate packet, exposed through
 * keys 2 to 6 plus a read-only key 1 that returns get_pt(). phone, err and msg each pair with an
 * omit flag. The constructor and their set_ methods set that flag from Omits.isOmit, and
 * SetValueByKeyCode or set_errmsg clear it.
 */
package pkts;

import java.io.Serializable;

import pkt.def.PacketDef;
import pkt.field.values.Omits;
import pkt.java.BasePacket;

public class UserPhoneUpdatePacket extends BasePacket implements Serializable
{
	public String m_txid;
	public String m_user;
	public boolean m_omit_phone = false;
	public String m_phone;
	public boolean m_omit_err = false;
	public String m_err;
	public boolean m_omit_msg = false;
	public String m_msg;

	
	/**
	 * default constructor.
	*/
	public UserPhoneUpdatePacket()
	{
		super( PacketDef.UserPhoneUpdate );
	}

	public UserPhoneUpdatePacket( String txid, String user, String phone, String err, String msg )
	{
		this();
		m_txid = txid;
		m_user = user;
		// Each flag is derived before its field is assigned, and the field is assigned even when
		// flagged, so the omit value is kept in it.
		if ( Omits.isOmit( phone ) )
			m_omit_phone = true;
		else
			m_omit_phone = false;
		m_phone = phone;
		if ( Omits.isOmit( err ) )
			m_omit_err = true;
		else
			m_omit_err = false;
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
				__value__ = m_txid;
				break;		// String field
			case 3:
				__value__ = m_user;
				break;		// String field
			case 4:
				__value__ = m_phone;
				break;		// String field
			case 5:
				__value__ = m_err;
				break;		// String field
			case 6:
				__value__ = m_msg;
				break;		// String field
			default:
				// Unrecognised keys give null.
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
				m_txid = (String)__value__;
				break;		// String field
			case 3:
				m_user = (String)__value__;
				break;		// String field
			case 4:
				// Writing phone by key marks it present whatever the value written.
				m_phone = (String)__value__;
				m_omit_phone = false;
				break;		// String field
			case 5:
				m_err = (String)__value__;
				m_omit_err = false;
				break;		// String field
			case 6:
				m_msg = (String)__value__;
				m_omit_msg = false;
				break;		// String field
		}
	}

	public void set_phone(String phone)
	{
		if ( Omits.isOmit( phone ) )
			m_omit_phone = true;
		else
		{
			m_omit_phone = false;
			m_phone = phone;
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
		if ( Omits.isOmit( msg ) )
			m_omit_msg = true;
		else
		{
			m_omit_msg = false;
			m_msg = msg;
		}
	}

	/**
	 * Sets err and msg together and clears both flags, leaving phone and its flag untouched.
	 */
	public void set_errmsg(String err, String msg)
	{
		 m_err = err; 
		m_msg = msg; 

		m_omit_err = false; 
		m_omit_msg = false; 
	}

}
