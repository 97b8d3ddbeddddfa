/*
 * Holds the fields of a UserLogin packet and maps them to key codes for the BasePacket machinery.
 * Key 0x01 reads the packet type from get_pt, and keys 0x02 to 0x0b follow the ten fields in
 * declaration order. Only a no-argument constructor exists, so fields are filled through
 * SetValueByKeyCode or the set_ methods. Five fields (lang_code, login_type, behalf, auto_login,
 * token) carry an omit flag; seq, user, pwd, parseid and country have none.
 */
package pkts;

import java.io.Serializable;

import pkt.def.PacketDef;
import pkt.field.values.Omits;
import pkt.java.BasePacket;

public class UserLoginPacket extends BasePacket implements Serializable
{
	private static final long serialVersionUID = 1L;
	
	public UserLoginPacket()
	{
		super( PacketDef.UserLogin );
	}
	
	public int m_seq;
	public String m_user;
	public String m_pwd;
	public String m_parseid;
	public String m_country;
	public String m_lang_code;
	public int m_login_type;
	public String m_behalf;
	public int m_auto_login;
	public String m_token;
	
	/**
	 * All five flags start false, so the optional fields count as present until a setter sees an
	 * omit marker.
	 */
	public boolean m_omit_lang_code = false;
	public boolean m_omit_login_type = false;
	public boolean m_omit_behalf = false;
	public boolean m_omit_auto_login = false;
	public boolean m_omit_token = false;
	
	/**
	 * An omit marker raises the flag and leaves m_lang_code unchanged; the other setters below use
	 * the same rule.
	 */
	public void set_lang_code(String _lang_code)
	{
		if (Omits.isOmit(_lang_code))
		{
			m_omit_lang_code = true;
		}
		else
		{
			m_omit_lang_code = false;
			m_lang_code = _lang_code;
		}
	}
	/**
	 * Int-typed, so the int overload of Omits.isOmit decides.
	 */
	public void set_login_type(int _login_type)
	{
		if (Omits.isOmit(_login_type))
		{
			m_omit_login_type = true;
		}
		else
		{
			m_omit_login_type = false;
			m_login_type = _login_type;
		}
	}
	public void set_behalf(String _behalf)
	{
		if (Omits.isOmit(_behalf))
		{
			m_omit_behalf = true;
		}
		else
		{
			m_omit_behalf = false;
			m_behalf = _behalf;
		}
	}
	public void set_auto_login(int _auto_login)
	{
		if (Omits.isOmit(_auto_login))
		{
			m_omit_auto_login = true;
		}
		else
		{
			m_omit_auto_login = false;
			m_auto_login = _auto_login;
		}
	}
	public void set_token(String _token)
	{
		if (Omits.isOmit(_token))
		{
			m_omit_token = true;
		}
		else
		{
			m_omit_token = false;
			m_token = _token;
		}
	}
	
	/**
	 * Omit flags are not checked, so an omitted field returns its last stored value, or null or 0
	 * if it was never set. Unknown codes give null.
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
				result=m_user;
				break;
			case 0x04:
				result=m_pwd;
				break;
			case 0x05:
				result=m_parseid;
				break;
			case 0x06:
				result=m_country;
				break;
			case 0x07:
				result=m_lang_code;
				break;
			case 0x08:
				result=m_login_type;
				break;
			case 0x09:
				result=m_behalf;
				break;
			case 0x0a:
				result=m_auto_login;
				break;
			case 0x0b:
				result=m_token;
				break;
		}
		return(result);
	}

	/**
	 * Flagged keys 0x07 to 0x0b clear their flag on any write. Numeric keys require a non-null
	 * Number, and key 0x01 is ignored.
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
				m_user=(String)value;
				break;
			case 0x04:
				m_pwd=(String)value;
				break;
			case 0x05:
				m_parseid=(String)value;
				break;
			case 0x06:
				m_country=(String)value;
				break;
			case 0x07:
				m_lang_code=(String)value;
				m_omit_lang_code=false;
				break;
			case 0x08:
				m_login_type=((Number)value).intValue();
				m_omit_login_type=false;
				break;
			case 0x09:
				m_behalf=(String)value;
				m_omit_behalf=false;
				break;
			case 0x0a:
				m_auto_login=((Number)value).intValue();
				m_omit_auto_login=false;
				break;
			case 0x0b:
				m_token=(String)value;
				m_omit_token=false;
				break;
		}
	}
}
