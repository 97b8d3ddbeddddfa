/*
 * Holds a PacketDef.UnionTokenUpdate response: sequence, error code and message, a new-user int, a
 * user id and a list of token entries. The nested UnionToken exposes six strings by its own key
 * codes 1 to 6, and Tokens gathers these entries as an ArrayFieldObject. Each nested class keeps a
 * static Omit instance, and its isOmit compares identity with that instance, not content. Error,
 * message and user carry omit flags, set from Omits.isOmit by the setters and the constructor and
 * cleared by key-code writes.
 */
package pkts;

import pkt.def.PacketDef;

public class UnionTokenUpdatePacket  extends pkt.java.BasePacket implements java.io.Serializable
{
	public int
		m_seq				// 请求序号
		,m_new_user			// 是否为新用户, 0 老用户， 1 新用户
		;
	
	public String
		m_err				// 错误码
		,m_msg				// 错误消息
		,m_user				// 用户id
		;
	
	public boolean
		m_omit_err			= false,
		m_omit_msg			= false,
		m_omit_user			= false
		;
	
	/**
	 * Starts as an empty list, so key 5 returns a list on a fresh packet. The full constructor or
	 * a key-5 write replaces it, and either may store null.
	 */
	public Tokens m_tokens = new Tokens();
	
	public UnionTokenUpdatePacket()
	{
		super(PacketDef.UnionTokenUpdate);
	}
	
	@Override
	public Object GetValueByKeyCode(int key_code)
	{
		Object res = null;
		switch(key_code) {
		case 1: res = this.get_pt(); break;
		case 2: res = m_seq; break;
		case 3: res = m_err; break;
		case 4: res = m_msg; break;
		// The stored Tokens reference itself is returned, so edits to it change this packet.
		case 5: res = m_tokens; break;
		case 6: res = m_new_user; break;
		case 7: res = m_user; break;
		}
		return res;
	}
	
	@Override
	public void SetValueByKeyCode(int key_code, Object v)
	{
		switch(key_code) {
		case 2: m_seq = ((Number)v).intValue(); break;
		case 3: m_err = (String)v; m_omit_err=false; break;
		case 4: m_msg = (String)v; m_omit_msg=false; break;
		// A value that isn't a Tokens throws ClassCastException.
		case 5: m_tokens = (Tokens)v; break;
		case 6: m_new_user = ((Number)v).intValue(); break;
		case 7: m_user = (String)v; m_omit_user=false; break;
		}
	}
	
public void set_err(String err) {
	if(pkt.field.values.Omits.isOmit(err)) { m_omit_err=true; return; }
	m_omit_err=false;
	m_err=err;
}
public void set_msg(String msg) {
	if(pkt.field.values.Omits.isOmit(msg)) { m_omit_msg=true; return; }
	m_omit_msg=false;
	m_msg=msg;
}
public void set_seqerrmsg(int seq,String err,String msg) {
	// Assigns all three values and clears both flags with no Omits check, so an omit value passed
	// here is stored as a real one.
	m_seq=seq;
	m_err=err;
	m_msg=msg;
	m_omit_err=false;
	m_omit_msg=false;
}
public void set_user(String user) {
	if(pkt.field.values.Omits.isOmit(user)) { m_omit_user=true; return; }
	m_omit_user=false;
	m_user=user;
}

	public UnionTokenUpdatePacket(int seq
		,String err
		,String msg
		,Tokens tokens
		,int new_user
		,String user
		)
	{		
		this();
		m_seq = seq;
		if(pkt.field.values.Omits.isOmit(err)) { m_omit_err=true; } else m_omit_err=false;
		m_err = err;	
		if(pkt.field.values.Omits.isOmit(msg)) { m_omit_msg=true; } else m_omit_msg=false;
		m_msg = msg;	
		m_tokens = tokens;	
		m_new_user = new_user;	
		if(pkt.field.values.Omits.isOmit(user)) { m_omit_user=true; } else m_omit_user=false;
		m_user = user;	
	}
	
/**
 * One token entry; with no packet type to expose, its key codes start at 1 with m_market.
 */
public static class UnionToken extends pkt.codec.GetMember implements java.io.Serializable
{
	public String
		m_market		// 市场
		,m_token		// 登录token
		,m_level		// 登录等级
		,m_asip			// as侧ip
		,m_asport		// as侧端口
		,m_app_default		// 是否默认下载app
		;
	
	public boolean
		m_omit_level		= false,
		m_omit_asip			= false,
		m_omit_asport		= false,
		m_omit_app_default		= false
		;
	
	public UnionToken()
	{
	}
	
	@Override
	public Object GetValueByKeyCode(int key_code)
	{
		Object res = null;
		switch(key_code) {
		case 1: res = m_market; break;
		case 2: res = m_token; break;
		case 3: res = m_level; break;
		case 4: res = m_asip; break;
		case 5: res = m_asport; break;
		case 6: res = m_app_default; break;
		}
		return res;
	}
	
	@Override
	public void SetValueByKeyCode(int key_code, Object v)
	{
		switch(key_code) {
		case 1: m_market = (String)v; break;
		case 2: m_token = (String)v; break;
		case 3: m_level = (String)v; m_omit_level=false; break;
		case 4: m_asip = (String)v; m_omit_asip=false; break;
		case 5: m_asport = (String)v; m_omit_asport=false; break;
		case 6: m_app_default = (String)v; m_omit_app_default=false; break;
		}
	}
	
	public boolean isOmit()
	{
		// Only the shared Omit instance counts, so a new empty UnionToken returns false.
		return this == Omit;
	}
	
public void set_app_default(String app_default) {
	if(pkt.field.values.Omits.isOmit(app_default)) { m_omit_app_default=true; return; }
	m_omit_app_default=false;
	m_app_default=app_default;
}
public void set_asip(String asip) {
	if(pkt.field.values.Omits.isOmit(asip)) { m_omit_asip=true; return; }
	m_omit_asip=false;
	m_asip=asip;
}
public void set_asport(String asport) {
	if(pkt.field.values.Omits.isOmit(asport)) { m_omit_asport=true; return; }
	m_omit_asport=false;
	m_asport=asport;
}
public void set_level(String level) {
	if(pkt.field.values.Omits.isOmit(level)) { m_omit_level=true; return; }
	m_omit_level=false;
	m_level=level;
}

	public UnionToken(String market
		,String token
		,String level
		,String asip
		,String asport
		,String app_default
		)
	{		
		this();
		m_market = market;	
		m_token = token;	
		// Fields are stored even when flagged, unlike the setters, which leave the old value.
		if(pkt.field.values.Omits.isOmit(level)) { m_omit_level=true; } else m_omit_level=false;
		m_level = level;	
		if(pkt.field.values.Omits.isOmit(asip)) { m_omit_asip=true; } else m_omit_asip=false;
		m_asip = asip;	
		if(pkt.field.values.Omits.isOmit(asport)) { m_omit_asport=true; } else m_omit_asport=false;
		m_asport = asport;	
		if(pkt.field.values.Omits.isOmit(app_default)) { m_omit_app_default=true; } else m_omit_app_default=false;
		m_app_default = app_default;	
	}
	
	/**
	 * Built by the no-arg constructor, so all its strings are null and all its flags false.
	 */
	public static UnionToken Omit = new UnionToken();
}
public static class Tokens extends pkt.fields.ArrayFieldObject<UnionToken> implements java.io.Serializable
{
	public Tokens() { super(); }
	
	public Tokens(UnionToken... member)
	{
		super();
		// Entries are appended in argument order; calling with no arguments gives an empty list
		// that is still not the Omit sentinel.
		for(UnionToken e : member) add(e);
	}
	
	@Override
	public void add(UnionToken a)
	{
		super.add(a);
	}
	
	public boolean isOmit()
	{
		// Identity test against the shared Omit list, so an empty Tokens built elsewhere returns
		// false.
		return this == Omit;
	}
	
	public static Tokens Omit = new Tokens();
}
}
