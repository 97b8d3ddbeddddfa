/*
 * Holds a PacketDef.UnionLogin request of sequence, user, password, country, language code and
 * login type, keyed 1 to 7 with key 1 as the packet type. Only the login type carries an omit
 * flag, which set_login_type and the full constructor derive from Omits.isOmit.
 */
package pkts;

import pkt.def.PacketDef;

public class UnionLoginPacket  extends pkt.java.BasePacket implements java.io.Serializable
{
	public int
		m_seq				// 请求序号
		,m_login_type		// 登录方式
		;
	
	public String
		m_user				// 用户名
		,m_pwd				// 用户密码
		,m_country			// 用户国家
		,m_lang_code		// 语言代码
		;
	
	public boolean
		m_omit_login_type	= false
		;
	
	public UnionLoginPacket()
	{
		super(PacketDef.UnionLogin);
	}
	
	@Override
	public Object GetValueByKeyCode(int key_code)
	{
		Object res = null;
		switch(key_code) {
		case 1: res = this.get_pt(); break;
		case 2: res = m_seq; break;
		case 3: res = m_user; break;
		case 4: res = m_pwd; break;
		case 5: res = m_country; break;
		case 6: res = m_lang_code; break;
		case 7: res = m_login_type; break;
		}
		return res;
	}
	
	@Override
	public void SetValueByKeyCode(int key_code, Object v)
	{
		switch(key_code) {
		case 2: m_seq = ((Number)v).intValue(); break;
		case 3: m_user = (String)v; break;
		case 4: m_pwd = (String)v; break;
		case 5: m_country = (String)v; break;
		case 6: m_lang_code = (String)v; break;
		// A key-code write clears the flag with no Omits check.
		case 7: m_login_type = ((Number)v).intValue(); m_omit_login_type=false; break;
		}
	}
	
public void set_login_type(int login_type) {
	// On an omit value the flag is raised and m_login_type keeps its old value.
	if(pkt.field.values.Omits.isOmit(login_type)) { m_omit_login_type=true; return; }
	m_omit_login_type=false;
	m_login_type=login_type;
}

	public UnionLoginPacket(int seq
		,String user
		,String pwd
		,String country
		,String lang_code
		,int login_type
		)
	{		
		this();
		m_seq = seq;
		m_user = user;	
		m_pwd = pwd;	
		m_country = country;	
		m_lang_code = lang_code;	
		// Here the value is stored even when flagged, so both m_login_type and the flag follow the
		// argument.
		if(pkt.field.values.Omits.isOmit(login_type)) { m_omit_login_type=true; } else m_omit_login_type=false;
		m_login_type = login_type;	
	}
	
}
