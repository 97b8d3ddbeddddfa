/*
 * Models a login packet with a sequence number, user, password, country, language code and device,
 * plus four optional fields: login type, device verified, client and app version. Each optional
 * field has a boolean m_omit_ flag beside it. The constructor and the set_ methods raise that flag
 * when Omits.isOmit recognises the argument, and SetValueByKeyCode clears it whenever a value is
 * written by key. Fields are read and written by key codes 1 to 11 for a generic codec, and key 1
 * can only be read.
 */
package pkts;

import java.io.Serializable;

import pkt.def.PacketDef;
import pkt.field.values.Omits;
import pkt.java.BasePacket;

public class WmUnionLoginPacket extends BasePacket implements java.io.Serializable 
{
	
	public int m_seq;
	public java.lang.String m_user;
	public java.lang.String m_pwd;
	public java.lang.String m_country;
	public java.lang.String m_lang_code;
	public int m_login_type;
	/**
	 * Flags default to false, so a packet built with the no-argument constructor treats all four
	 * optional fields as present, holding Java defaults of 0 or null.
	 */
	public boolean m_omit_login_type=false;
	public java.lang.String m_device;
	public int m_device_verified;
	public boolean m_omit_device_verified=false;
	public int m_client;
	public boolean m_omit_client=false;
	public java.lang.String m_app_ver;
	public boolean m_omit_app_ver=false;
	
	
	public WmUnionLoginPacket() 
	{
		super(PacketDef.WmUnionLogin);
	
		
	}
	public WmUnionLoginPacket(int _seq,java.lang.String _user,java.lang.String _pwd,java.lang.String _country,java.lang.String _lang_code,int _login_type,java.lang.String _device,int _device_verified,int _client,java.lang.String _app_ver)
	{
		this();
		m_seq=_seq;
		m_user=_user;
		m_pwd=_pwd;
		m_country=_country;
		m_lang_code=_lang_code;
		// The flag is computed from the argument and the value is stored either way, so an omitted
		// argument is kept in m_login_type alongside a true flag.
		if(Omits.isOmit(_login_type))
			m_omit_login_type=true;
		else
			m_omit_login_type=false;
		m_login_type=_login_type;
		m_device=_device;
		if(Omits.isOmit(_device_verified))
			m_omit_device_verified=true;
		else
			m_omit_device_verified=false;
		m_device_verified=_device_verified;
		if(Omits.isOmit(_client))
			m_omit_client=true;
		else
			m_omit_client=false;
		m_client=_client;
		if(Omits.isOmit(_app_ver))
			m_omit_app_ver=true;
		else
			m_omit_app_ver=false;
		m_app_ver=_app_ver;
	}
	
	public void set_login_type(int arg)
	{
		// When arg is an omit marker, only the flag is set and the previous m_login_type is kept;
		// otherwise the flag is cleared and the value stored.
		if(Omits.isOmit(arg))
			m_omit_login_type=true;
		else
		{
			m_omit_login_type=false;
			m_login_type=arg;
		}
	}
	public void set_device_verified(int arg)
	{
		if(Omits.isOmit(arg))
			m_omit_device_verified=true;
		else
		{
			m_omit_device_verified=false;
			m_device_verified=arg;
		}
	}
	public void set_client(int arg)
	{
		if(Omits.isOmit(arg))
			m_omit_client=true;
		else
		{
			m_omit_client=false;
			m_client=arg;
		}
	}
	public void set_app_ver(java.lang.String arg)
	{
		// Uses the String overload of Omits.isOmit, so Omits alone decides which strings count as
		// omitted.
		if(Omits.isOmit(arg))
			m_omit_app_ver=true;
		else
		{
			m_omit_app_ver=false;
			m_app_ver=arg;
		}
	}
	
	
	
	@Override
	public Object GetValueByKeyCode(int key_code)
	{
		Object temp_obj=null;
		switch(key_code)
		{
			case 1://PT
				temp_obj=get_pt();
				break;
			case 2://seq
				temp_obj=m_seq;
				break;
			case 3://user
				temp_obj=m_user;
				break;
			case 4://pwd
				temp_obj=m_pwd;
				break;
			case 5://country
				temp_obj=m_country;
				break;
			case 6://lang_code
				temp_obj=m_lang_code;
				break;
			case 7://login_type
				// Returns the stored value even when m_omit_login_type is true, so a reader must
				// check the flag to tell a real value from an omitted one.
				temp_obj=m_login_type;
				break;
			case 8://device
				temp_obj=m_device;
				break;
			case 9://device_verified
				temp_obj=m_device_verified;
				break;
			case 10://client
				temp_obj=m_client;
				break;
			case 11://app_ver
				temp_obj=m_app_ver;
				break;
			default:
				temp_obj=null;
		}
		return temp_obj;
	}
	
	@Override
	public void SetValueByKeyCode(int key_code,Object value_obj)
	{
		// Key 1 and codes above 11 are ignored; numeric keys accept any Number and truncate it to
		// int.
		switch(key_code)
		{
			case 2://seq
				this.m_seq=((Number)value_obj).intValue();
				break;
			case 3://user
				this.m_user=(java.lang.String)value_obj;
				break;
			case 4://pwd
				this.m_pwd=(java.lang.String)value_obj;
				break;
			case 5://country
				this.m_country=(java.lang.String)value_obj;
				break;
			case 6://lang_code
				this.m_lang_code=(java.lang.String)value_obj;
				break;
			case 7://login_type
				this.m_login_type=((Number)value_obj).intValue();
				// Writing by key always marks the field present without consulting Omits, unlike
				// set_login_type.
				m_omit_login_type=false;
				break;
			case 8://device
				this.m_device=(java.lang.String)value_obj;
				break;
			case 9://device_verified
				this.m_device_verified=((Number)value_obj).intValue();
				m_omit_device_verified=false;
				break;
			case 10://client
				this.m_client=((Number)value_obj).intValue();
				m_omit_client=false;
				break;
			case 11://app_ver
				this.m_app_ver=(java.lang.String)value_obj;
				m_omit_app_ver=false;
				break;
		}
	}
	
	
}
