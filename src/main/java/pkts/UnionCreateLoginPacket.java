/*
 * Holds a PacketDef.UnionCreateLogin request with a sequence int, a user-type int and seven
 * strings, exposed through key codes 1 to 10, where key 1 is the packet type. Only union_id and
 * phone_country have omit flags. The two setters and the full constructor derive these flags from
 * Omits.isOmit, and key-code writes clear them.
 */
package pkts;

import pkt.def.PacketDef;

public class UnionCreateLoginPacket  extends pkt.java.BasePacket implements java.io.Serializable
{
	public int
		m_seq				// 请求序号
		,m_utype			// 用户类型
		;
	
	public String
		m_union_id				// union id
		,m_open_id				// open id
		,m_email			// 用户邮箱
		,m_phone			// 用户手机号码
		,m_country			// 用户国家
		,m_lang_code		// 语言代码
		,m_phone_country	// 手机所属地区
		;
	
	public boolean
		m_omit_union_id		= false,
		m_omit_phone_country    = false
		;
	
	public UnionCreateLoginPacket()
	{
		super(PacketDef.UnionCreateLogin);
	}
	
	@Override
	public Object GetValueByKeyCode(int key_code)
	{
		Object res = null;
		switch(key_code) {
		case 1: res = this.get_pt(); break;
		case 2: res = m_seq; break;
		case 3: res = m_union_id; break;
		case 4: res = m_open_id; break;
		case 5: res = m_email; break;
		case 6: res = m_phone; break;
		case 7: res = m_utype; break;
		case 8: res = m_country; break;
		case 9: res = m_lang_code; break;
		case 10: res = m_phone_country; break;
		}
		return res;
	}
	
	@Override
	public void SetValueByKeyCode(int key_code, Object v)
	{
		// Unknown codes, and key 1, leave the packet unchanged.
		switch(key_code) {
		// intValue narrows other Number types, so a Double 3.7 becomes 3.
		case 2: m_seq = ((Number)v).intValue(); break;
		case 3: m_union_id = (String)v; m_omit_union_id=false; break;
		case 4: m_open_id = (String)v; break;
		case 5: m_email = (String)v; break;
		case 6: m_phone = (String)v; break;
		// m_utype has no omit flag in this packet, so any decoded number is simply stored.
		case 7: m_utype = ((Number)v).intValue(); break;
		case 8: m_country = (String)v; break;
		case 9: m_lang_code = (String)v; break;
		case 10: m_phone_country = (String)v; m_omit_phone_country=false; break;
		}
	}
	
public void set_phone_country(String country) {
	if(pkt.field.values.Omits.isOmit(country)) { m_omit_phone_country=true; return; }
	m_omit_phone_country=false;
	m_phone_country=country;
}
public void set_union_id(String union_id) {
	// An omit value leaves m_union_id unchanged and only raises the flag.
	if(pkt.field.values.Omits.isOmit(union_id)) { m_omit_union_id=true; return; }
	m_omit_union_id=false;
	m_union_id=union_id;
}

	public UnionCreateLoginPacket(int seq
		,String union_id
		,String open_id
		,String email
		,String phone
		,int utype
		,String country
		,String lang_code
		,String phone_country
		)
	{		
		this();
		m_seq = seq;
		// Unlike set_union_id, the constructor stores union_id even when it is flagged as omitted.
		if(pkt.field.values.Omits.isOmit(union_id)) { m_omit_union_id=true; } else m_omit_union_id=false;
		m_union_id = union_id;	
		m_open_id = open_id;	
		m_email = email;	
		m_phone = phone;	
		m_utype = utype;	
		m_country = country;	
		m_lang_code = lang_code;	
		if(pkt.field.values.Omits.isOmit(phone_country)) { m_omit_phone_country=true; } else m_omit_phone_country=false;
		m_phone_country = phone_country;	
	}
	
}
