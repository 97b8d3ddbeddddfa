/*
 * Holds the serial number, error code, error text and identifier of a
 * PacketDef.UnbindTradeAccountUpdate packet, readable and writable by numeric key code. Error code
 * and error text carry omit flags. The single setters raise a flag for values that Omits.isOmit
 * matches, while key-code writes and set_errmsg clear both flags.
 */
package pkts;

import pkt.def.PacketDef;

public class UnbindTradeAccountUpdatePacket  extends pkt.java.BasePacket implements java.io.Serializable
{
	private static final long serialVersionUID = 1L;
	public String
		m_txid		// 流水号
		,m_err		// 错误码, string
		,m_msg		// 出错原因
		,m_id		// 标识
		;
	public boolean
		m_omit_err		= false,
		m_omit_msg		= false;
	
	public UnbindTradeAccountUpdatePacket()
	{
		super(PacketDef.UnbindTradeAccountUpdate);
	}
	
	@Override
	public Object GetValueByKeyCode(int key_code)
	{
		Object res = null;
		switch(key_code) {
		case 1: res = this.get_pt(); break;
		case 2: res = m_txid; break;
		case 3: res = m_err; break;
		case 4: res = m_msg; break;
		case 5: res = m_id; break;
		}
		return res;
	}
	
	@Override
	public void SetValueByKeyCode(int key_code, Object v)
	{
		// Key 1 has no case, so the packet type stays fixed here; unknown codes are ignored.
		switch(key_code) {
		case 2: m_txid = (String)v; break;
		case 3: m_err = (String)v; m_omit_err=false; break;
		case 4: m_msg = (String)v; m_omit_msg=false; break;
		case 5: m_id = (String)v; break;
		}
	}
	
public void set_err(String err) {
	if(pkt.field.values.Omits.isOmit(err)) { m_omit_err=true; return; }
	m_omit_err=false;
	m_err=err;
}
public void set_errmsg(String err,String msg) {
	// There is no Omits check here: both values are stored and both flags are cleared.
	m_err=err;
	m_msg=msg;
	m_omit_err=false;
	m_omit_msg=false;
}
public void set_msg(String msg) {
	if(pkt.field.values.Omits.isOmit(msg)) { m_omit_msg=true; return; }
	m_omit_msg=false;
	m_msg=msg;
}

}
