/*
 * Holds eight values of the PacketDef.UserMappingUpdate packet, read through keys 1 to 9 and
 * written through keys 2 to 9. Only user, exist_user and email carry omit flags, so txid,
 * user_3rd, exist_3rd, market and language have no way to be marked omitted. The constructor and
 * the three set_ methods derive each flag from Omits.isOmit. SetValueByKeyCode clears the flag of
 * whatever field it writes.
 */
package pkts;

import java.io.Serializable;

import pkt.def.PacketDef;
import pkt.field.values.Omits;
import pkt.java.BasePacket;

public class UserMappingUpdatePacket extends BasePacket implements Serializable
{
	public String m_txid;
	public boolean m_omit_user = false;
	public String m_user;
	public String m_user_3rd;
	/**
	 * This int has no omit flag, unlike m_exist_user, so none of its values can be marked omitted.
	 */
	public int m_exist_3rd;
	public boolean m_omit_exist_user = false;
	public int m_exist_user;
	public String m_market;
	public String m_language;
	public boolean m_omit_email = false;
	public String m_email;

	
	/**
	 * default constructor.
	*/
	public UserMappingUpdatePacket()
	{
		super( PacketDef.UserMappingUpdate );
	}

	public UserMappingUpdatePacket( String txid, String user, String user_3rd, int exist_3rd, int exist_user, String market, String language, String email )
	{
		this();
		m_txid = txid;
		if ( Omits.isOmit( user ) )
			m_omit_user = true;
		else
			m_omit_user = false;
		m_user = user;
		m_user_3rd = user_3rd;
		m_exist_3rd = exist_3rd;
		// The int overload of Omits.isOmit decides the flag, and exist_user is stored either way.
		if ( Omits.isOmit( exist_user ) )
			m_omit_exist_user = true;
		else
			m_omit_exist_user = false;
		m_exist_user = exist_user;
		m_market = market;
		m_language = language;
		if ( Omits.isOmit( email ) )
			m_omit_email = true;
		else
			m_omit_email = false;
		m_email = email;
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
				__value__ = m_exist_3rd;
				break;		// Int field
			case 6:
				// The value is returned boxed as an Integer even when m_omit_exist_user is true.
				__value__ = m_exist_user;
				break;		// Int field
			case 7:
				__value__ = m_market;
				break;		// String field
			case 8:
				__value__ = m_language;
				break;		// String field
			case 9:
				__value__ = m_email;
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
				m_txid = (String)__value__;
				break;		// String field
			case 3:
				m_user = (String)__value__;
				m_omit_user = false;
				break;		// String field
			case 4:
				m_user_3rd = (String)__value__;
				break;		// String field
			case 5:
				m_exist_3rd = ( (Number) __value__ ).intValue( );
				break;		// Int field
			case 6:
				// The value is truncated by intValue, and the flag is cleared even if the narrowed
				// int would count as an omit value under Omits.isOmit.
				m_exist_user = ( (Number) __value__ ).intValue( );
				m_omit_exist_user = false;
				break;		// Int field
			case 7:
				m_market = (String)__value__;
				break;		// String field
			case 8:
				m_language = (String)__value__;
				break;		// String field
			case 9:
				m_email = (String)__value__;
				m_omit_email = false;
				break;		// String field
		}
	}

	public void set_user(String user)
	{
		if ( Omits.isOmit( user ) )
			m_omit_user = true;
		else
		{
			m_omit_user = false;
			m_user = user;
		}
	}

	public void set_exist_user(int exist_user)
	{
		// An omit value raises the flag but keeps the previous m_exist_user, unlike the
		// constructor, which stores it.
		if ( Omits.isOmit( exist_user ) )
			m_omit_exist_user = true;
		else
		{
			m_omit_exist_user = false;
			m_exist_user = exist_user;
		}
	}

	public void set_email(String email)
	{
		if ( Omits.isOmit( email ) )
			m_omit_email = true;
		else
		{
			m_omit_email = false;
			m_email = email;
		}
	}

}
