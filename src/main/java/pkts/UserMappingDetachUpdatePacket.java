/*
 * Carries nine values of the PacketDef.UserMappingDetachUpdate packet in public fields.
 * GetValueByKeyCode maps key 1 to get_pt() and keys 2 to 10 to the fields in declaration order,
 * and SetValueByKeyCode writes keys 2 to 10 only. The err and msg strings each pair with an omit
 * flag. The constructor, set_err and set_msg set that flag from Omits.isOmit, and keyed writes and
 * set_errmsg clear it.
 */
package pkts;

import java.io.Serializable;

import pkt.def.PacketDef;
import pkt.field.values.Omits;
import pkt.java.BasePacket;

public class UserMappingDetachUpdatePacket extends BasePacket implements Serializable
{
	public String m_txid;
	public String m_user;
	public String m_user_3rd;
	public String m_market;
	public String m_language;
	public boolean m_omit_err = false;
	public String m_err;
	public boolean m_omit_msg = false;
	public String m_msg;
	public int m_is_attach;
	public int m_utype;

	
	/**
	 * default constructor.
	*/
	public UserMappingDetachUpdatePacket()
	{
		super( PacketDef.UserMappingDetachUpdate );
	}

	public UserMappingDetachUpdatePacket( String txid, String user, String user_3rd, String market, String language, String err, String msg, int is_attach, int utype )
	{
		this();
		m_txid = txid;
		m_user = user;
		m_user_3rd = user_3rd;
		m_market = market;
		m_language = language;
		// The flag is derived here, but m_err is still assigned below, so an omit value is both
		// flagged and stored.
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
		m_is_attach = is_attach;
		m_utype = utype;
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
				__value__ = m_user_3rd;
				break;		// String field
			case 5:
				__value__ = m_market;
				break;		// String field
			case 6:
				__value__ = m_language;
				break;		// String field
			case 7:
				__value__ = m_err;
				break;		// String field
			case 8:
				__value__ = m_msg;
				break;		// String field
			case 9:
				__value__ = m_is_attach;
				break;		// Int field
			case 10:
				__value__ = m_utype;
				break;		// Int field
			// Unknown keys return null, which looks the same as a String field that was never set.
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
				m_txid = (String)__value__;
				break;		// String field
			case 3:
				m_user = (String)__value__;
				break;		// String field
			case 4:
				m_user_3rd = (String)__value__;
				break;		// String field
			case 5:
				m_market = (String)__value__;
				break;		// String field
			case 6:
				m_language = (String)__value__;
				break;		// String field
			case 7:
				// A keyed write always clears the omit flag, even if the value written is itself
				// an omit value.
				m_err = (String)__value__;
				m_omit_err = false;
				break;		// String field
			case 8:
				m_msg = (String)__value__;
				m_omit_msg = false;
				break;		// String field
			case 9:
				// Any Number is narrowed by intValue, so a Double 2.9 becomes 2, and a null value
				// throws NullPointerException.
				m_is_attach = ( (Number) __value__ ).intValue( );
				break;		// Int field
			case 10:
				m_utype = ( (Number) __value__ ).intValue( );
				break;		// Int field
		}
	}

	/**
	 * Unlike the constructor, an omit value only raises the flag and keeps the previous m_err.
	 */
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

	public void set_errmsg(String err, String msg)
	{
		 m_err = err; 
		m_msg = msg; 

		m_omit_err = false; 
		m_omit_msg = false; 
	}

}
