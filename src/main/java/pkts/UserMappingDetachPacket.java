/*
 * Holds the fields of a UserMappingDetach packet and maps them to key codes for the BasePacket
 * machinery. Key 0x01 reads the packet type from get_pt, and keys 0x02 to 0x0a follow the nine
 * fields in declaration order. Only pwd carries an omit flag, set from Omits.isOmit by the
 * constructor and set_pwd and cleared by SetValueByKeyCode.
 */
package pkts;

import java.io.Serializable;

import pkt.def.PacketDef;
import pkt.field.values.Omits;
import pkt.java.BasePacket;

public class UserMappingDetachPacket extends BasePacket implements Serializable
{
	public UserMappingDetachPacket()
	{
		super( PacketDef.UserMappingDetach );
	}
	
	/**
	 * Only pwd is checked against Omits; its flag is set, yet the argument is still stored in
	 * m_pwd.
	 */
	public UserMappingDetachPacket(int _seq, String _txid, String _user, String _pwd, String _user_3rd, String _market, String _language, int _is_attach, int _utype)
	{
		this();
		m_seq = _seq;
		m_txid = _txid;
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
		m_user_3rd = _user_3rd;
		m_market = _market;
		m_language = _language;
		m_is_attach = _is_attach;
		m_utype = _utype;
	}
	
	public int m_seq;
	public String m_txid;
	public String m_user;
	public String m_pwd;
	public String m_user_3rd;
	public String m_market;
	public String m_language;
	public int m_is_attach;
	public int m_utype;
	
	/**
	 * Starts false, so pwd counts as present until set_pwd or the constructor sees an omit marker.
	 */
	public boolean m_omit_pwd = false;
	
	/**
	 * On an omit marker, only the flag changes and the earlier password value stays in m_pwd.
	 */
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
	
	/**
	 * Returns m_pwd even when m_omit_pwd is true, leaving it to the caller to check the flag.
	 * Unknown codes give null.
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
				result=m_txid;
				break;
			case 0x04:
				result=m_user;
				break;
			case 0x05:
				result=m_pwd;
				break;
			case 0x06:
				result=m_user_3rd;
				break;
			case 0x07:
				result=m_market;
				break;
			case 0x08:
				result=m_language;
				break;
			case 0x09:
				result=m_is_attach;
				break;
			case 0x0a:
				result=m_utype;
				break;
		}
		return(result);
	}

	/**
	 * Key 0x05 clears the pwd flag on any write. Numeric keys need a non-null Number, narrowed
	 * with intValue. Key 0x01 is ignored.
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
				m_txid=(String)value;
				break;
			case 0x04:
				m_user=(String)value;
				break;
			case 0x05:
				m_pwd=(String)value;
				m_omit_pwd=false;
				break;
			case 0x06:
				m_user_3rd=(String)value;
				break;
			case 0x07:
				m_market=(String)value;
				break;
			case 0x08:
				m_language=(String)value;
				break;
			case 0x09:
				m_is_attach=((Number)value).intValue();
				break;
			case 0x0a:
				m_utype=((Number)value).intValue();
				break;
		}
	}
}
