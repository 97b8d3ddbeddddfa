/*
 * Holds the fields of a UserCreateLogin packet as public members and maps them to key codes for
 * the BasePacket machinery. Key 0x01 reads the packet type from get_pt, and keys 0x02 to 0x10
 * follow the fifteen fields in declaration order. Eight fields carry an m_omit_ flag: the
 * constructor and the set_ methods derive it from Omits.isOmit, while SetValueByKeyCode clears it
 * on every write. The remaining fields have no flag and are written directly.
 */
package pkts;

import java.io.Serializable;

import pkt.def.PacketDef;
import pkt.field.values.Omits;
import pkt.java.BasePacket;

public class UserCreateLoginPacket extends BasePacket implements Serializable
{
	public UserCreateLoginPacket()
	{
		super( PacketDef.UserCreateLogin );
	}
	
	/**
	 * Of the fifteen arguments, user, pwd, org3rdid, uq3rdid, market, is_exist_user, gen_id and
	 * phone_country get an omit flag. Every argument is stored in its field, including ones
	 * flagged as omitted.
	 */
	public UserCreateLoginPacket(int _seq, String _user, String _pwd, String _email, String _phone, int _utype, String _country, String _parseid, String _lang_code, String _org3rdid, String _uq3rdid, String _market, int _is_exist_user, int _gen_id, String _phone_country)
	{
		this();
		m_seq = _seq;
		if (Omits.isOmit(_user))
		{
			m_omit_user = true;
		}
		else
		{
			m_omit_user = false;
		}
		m_user = _user;
		if (Omits.isOmit(_pwd))
		{
			m_omit_pwd = true;
		}
		else
		{
			m_omit_pwd = false;
		}
		m_pwd = _pwd;
		// email, phone, utype, country, parseid and lang_code have no omit flag in this class, so
		// nothing marks them absent.
		m_email = _email;
		m_phone = _phone;
		m_utype = _utype;
		m_country = _country;
		m_parseid = _parseid;
		m_lang_code = _lang_code;
		if (Omits.isOmit(_org3rdid))
		{
			m_omit_org3rdid = true;
		}
		else
		{
			m_omit_org3rdid = false;
		}
		m_org3rdid = _org3rdid;
		if (Omits.isOmit(_uq3rdid))
		{
			m_omit_uq3rdid = true;
		}
		else
		{
			m_omit_uq3rdid = false;
		}
		m_uq3rdid = _uq3rdid;
		if (Omits.isOmit(_market))
		{
			m_omit_market = true;
		}
		else
		{
			m_omit_market = false;
		}
		m_market = _market;
		// These two fields are ints, so the int overload of Omits.isOmit decides their flags.
		if (Omits.isOmit(_is_exist_user))
		{
			m_omit_is_exist_user = true;
		}
		else
		{
			m_omit_is_exist_user = false;
		}
		m_is_exist_user = _is_exist_user;
		if (Omits.isOmit(_gen_id))
		{
			m_omit_gen_id = true;
		}
		else
		{
			m_omit_gen_id = false;
		}
		m_gen_id = _gen_id;
		if (Omits.isOmit(_phone_country))
		{
			m_omit_phone_country = true;
		}
		else
		{
			m_omit_phone_country = false;
		}
		m_phone_country = _phone_country;
	}
	
	public int m_seq;
	public String m_user;
	public String m_pwd;
	public String m_email;
	public String m_phone;
	public int m_utype;
	public String m_country;
	public String m_parseid;
	public String m_lang_code;
	public String m_org3rdid;
	public String m_uq3rdid;
	public String m_market;
	public int m_is_exist_user;
	public int m_gen_id;
	public String m_phone_country;
	
	/**
	 * Default false: a packet built with the no-argument constructor treats these fields as
	 * present.
	 */
	public boolean m_omit_user = false;
	public boolean m_omit_pwd = false;
	public boolean m_omit_org3rdid = false;
	public boolean m_omit_uq3rdid = false;
	public boolean m_omit_market = false;
	public boolean m_omit_is_exist_user = false;
	public boolean m_omit_gen_id = false;
	public boolean m_omit_phone_country = false;
	
	/**
	 * Each set_ method below follows the same rule. An omit marker raises the flag and keeps the
	 * old field value; any other value clears the flag and is stored.
	 */
	public void set_user(String _user)
	{
		if (Omits.isOmit(_user))
		{
			m_omit_user = true;
		}
		else
		{
			m_omit_user = false;
			m_user = _user;
		}
	}
	public void set_pwd(String _pwd)
	{
		if (Omits.isOmit(_pwd))
		{
			m_omit_pwd = true;
		}
		else
		{
			m_omit_pwd = false;
			m_pwd = _pwd;
		}
	}
	public void set_org3rdid(String _org3rdid)
	{
		if (Omits.isOmit(_org3rdid))
		{
			m_omit_org3rdid = true;
		}
		else
		{
			m_omit_org3rdid = false;
			m_org3rdid = _org3rdid;
		}
	}
	public void set_uq3rdid(String _uq3rdid)
	{
		if (Omits.isOmit(_uq3rdid))
		{
			m_omit_uq3rdid = true;
		}
		else
		{
			m_omit_uq3rdid = false;
			m_uq3rdid = _uq3rdid;
		}
	}
	public void set_market(String _market)
	{
		if (Omits.isOmit(_market))
		{
			m_omit_market = true;
		}
		else
		{
			m_omit_market = false;
			m_market = _market;
		}
	}
	/**
	 * Goes through the int overload of Omits.isOmit, as does set_gen_id.
	 */
	public void set_is_exist_user(int _is_exist_user)
	{
		if (Omits.isOmit(_is_exist_user))
		{
			m_omit_is_exist_user = true;
		}
		else
		{
			m_omit_is_exist_user = false;
			m_is_exist_user = _is_exist_user;
		}
	}
	public void set_gen_id(int _gen_id)
	{
		if (Omits.isOmit(_gen_id))
		{
			m_omit_gen_id = true;
		}
		else
		{
			m_omit_gen_id = false;
			m_gen_id = _gen_id;
		}
	}
	public void set_phone_country(String _phone_country)
	{
		if (Omits.isOmit(_phone_country))
		{
			m_omit_phone_country = true;
		}
		else
		{
			m_omit_phone_country = false;
			m_phone_country = _phone_country;
		}
	}
	
	/**
	 * Returns int fields boxed as Integer and ignores omit flags. Any code outside 0x01 to 0x10
	 * gives null.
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
				result=m_email;
				break;
			case 0x06:
				result=m_phone;
				break;
			case 0x07:
				result=m_utype;
				break;
			case 0x08:
				result=m_country;
				break;
			case 0x09:
				result=m_parseid;
				break;
			case 0x0a:
				result=m_lang_code;
				break;
			case 0x0b:
				result=m_org3rdid;
				break;
			case 0x0c:
				result=m_uq3rdid;
				break;
			case 0x0d:
				result=m_market;
				break;
			case 0x0e:
				result=m_is_exist_user;
				break;
			case 0x0f:
				result=m_gen_id;
				break;
			case 0x10:
				result=m_phone_country;
				break;
		}
		return(result);
	}

	/**
	 * Numeric keys narrow any Number with intValue and throw NullPointerException on null. String
	 * keys throw ClassCastException on a non-String value. Key 0x01 and unknown codes leave the
	 * packet unchanged.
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
				// For flagged fields, a write here marks the value present regardless of what
				// value is.
				m_user=(String)value;
				m_omit_user=false;
				break;
			case 0x04:
				m_pwd=(String)value;
				m_omit_pwd=false;
				break;
			// Unflagged fields are assigned with no flag bookkeeping.
			case 0x05:
				m_email=(String)value;
				break;
			case 0x06:
				m_phone=(String)value;
				break;
			case 0x07:
				m_utype=((Number)value).intValue();
				break;
			case 0x08:
				m_country=(String)value;
				break;
			case 0x09:
				m_parseid=(String)value;
				break;
			case 0x0a:
				m_lang_code=(String)value;
				break;
			case 0x0b:
				m_org3rdid=(String)value;
				m_omit_org3rdid=false;
				break;
			case 0x0c:
				m_uq3rdid=(String)value;
				m_omit_uq3rdid=false;
				break;
			case 0x0d:
				m_market=(String)value;
				m_omit_market=false;
				break;
			case 0x0e:
				m_is_exist_user=((Number)value).intValue();
				m_omit_is_exist_user=false;
				break;
			case 0x0f:
				m_gen_id=((Number)value).intValue();
				m_omit_gen_id=false;
				break;
			case 0x10:
				m_phone_country=(String)value;
				m_omit_phone_country=false;
				break;
		}
	}
}
