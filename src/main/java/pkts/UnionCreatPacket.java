/*
 * Holds a PacketDef.UnionCreat request: three ints and seven strings, each bound to a key code
 * through the overridden GetValueByKeyCode and SetValueByKeyCode. User, utype, gen_id and
 * phone_country carry omit flags. The typed setters and the full constructor set these flags from
 * Omits.isOmit, and key-code writes clear them; the other fields have no flag.
 */
package pkts;

import pkt.def.PacketDef;

public class UnionCreatPacket  extends pkt.java.BasePacket implements java.io.Serializable
{
	public int
		m_seq				// 请求序号
		,m_utype			// 用户类型
		,m_gen_id			// 是否生成id
		;
	
	public String
		m_user				// 用户名
		,m_pwd				// 用户密码
		,m_email			// 用户邮箱
		,m_phone			// 用户手机号码
		,m_country			// 用户国家
		,m_lang_code		// 语言代码
		,m_phone_country	// 手机所属地区
		;
	
	public boolean
		m_omit_user			= false,
		m_omit_utype		= false,
		m_omit_gen_id		= false,
		m_omit_phone_country    = false
		;
	
	public UnionCreatPacket()
	{
		super(PacketDef.UnionCreat);
	}
	
	@Override
	public Object GetValueByKeyCode(int key_code)
	{
		Object res = null;
		// Int fields come back boxed as Integer, and unknown codes give null.
		switch(key_code) {
		case 1: res = this.get_pt(); break;
		case 2: res = m_seq; break;
		case 3: res = m_user; break;
		case 4: res = m_pwd; break;
		case 5: res = m_email; break;
		case 6: res = m_phone; break;
		case 7: res = m_utype; break;
		case 8: res = m_country; break;
		case 9: res = m_lang_code; break;
		case 10: res = m_gen_id; break;
		case 11: res = m_phone_country; break;
		}
		return res;
	}
	
	@Override
	public void SetValueByKeyCode(int key_code, Object v)
	{
		switch(key_code) {
		// Any Number is accepted and narrowed by intValue, so a Long 5000000000L is stored as
		// 705032704; a null value throws NullPointerException.
		case 2: m_seq = ((Number)v).intValue(); break;
		// The flag is cleared without consulting Omits, so a key-code write always leaves the
		// field marked not omitted.
		case 3: m_user = (String)v; m_omit_user=false; break;
		case 4: m_pwd = (String)v; break;
		case 5: m_email = (String)v; break;
		case 6: m_phone = (String)v; break;
		case 7: m_utype = ((Number)v).intValue(); m_omit_utype=false; break;
		case 8: m_country = (String)v; break;
		case 9: m_lang_code = (String)v; break;
		case 10: m_gen_id = ((Number)v).intValue(); m_omit_gen_id=false; break;
		case 11: m_phone_country = (String)v; m_omit_phone_country=false; break;
		}
	}
	
public void set_gen_id(int gen_id) {
	// When Omits matches, only the flag is raised and m_gen_id keeps its previous value.
	if(pkt.field.values.Omits.isOmit(gen_id)) { m_omit_gen_id=true; return; }
	m_omit_gen_id=false;
	m_gen_id=gen_id;
}
public void set_phone_country(String country) {
	if(pkt.field.values.Omits.isOmit(country)) { m_omit_phone_country=true; return; }
	m_omit_phone_country=false;
	m_phone_country=country;
}
public void set_user(String user) {
	if(pkt.field.values.Omits.isOmit(user)) { m_omit_user=true; return; }
	m_omit_user=false;
	m_user=user;
}
public void set_utype(int utype) {
	if(pkt.field.values.Omits.isOmit(utype)) { m_omit_utype=true; return; }
	m_omit_utype=false;
	m_utype=utype;
}

	public UnionCreatPacket(int seq
		,String user
		,String pwd
		,String email
		,String phone
		,int utype
		,String country
		,String lang_code
		,int gen_id
		,String phone_country
		)
	{		
		this();
		m_seq = seq;
		// Unlike the setters, the constructor assigns the field even when the flag is raised, so
		// an omit value is still stored.
		if(pkt.field.values.Omits.isOmit(user)) { m_omit_user=true; } else m_omit_user=false;
		m_user = user;	
		m_pwd = pwd;	
		m_email = email;	
		m_phone = phone;	
		if(pkt.field.values.Omits.isOmit(utype)) { m_omit_utype=true; } else m_omit_utype=false;
		m_utype = utype;	
		m_country = country;	
		m_lang_code = lang_code;	
		if(pkt.field.values.Omits.isOmit(gen_id)) { m_omit_gen_id=true; } else m_omit_gen_id=false;
		m_gen_id = gen_id;	
		if(pkt.field.values.Omits.isOmit(phone_country)) { m_omit_phone_country=true; } else m_omit_phone_country=false;
		m_phone_country = phone_country;	
	}
	
}
