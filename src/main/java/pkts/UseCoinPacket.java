/*
 * Holds a PacketDef.UseCoin request of four ints and three strings under key codes 2 to 8, with
 * key 1 returning the packet type. It has no omit flags; every field is set directly, either by
 * key code or by the full constructor.
 */
package pkts;

import pkt.def.PacketDef;

public class UseCoinPacket  extends pkt.java.BasePacket implements java.io.Serializable
{
	public int
		m_seq				// 请求序号
		,m_feature			// 特权
		,m_quantity			// 数量
		,m_auto_expand		// 自动扩展
		;
	
	public String
		m_txid				// 流水号
		,m_user				// 用户
		,m_market			// 市场
		;
	
	public UseCoinPacket()
	{
		super(PacketDef.UseCoin);
	}
	
	@Override
	public Object GetValueByKeyCode(int key_code)
	{
		Object res = null;
		switch(key_code) {
		case 1: res = this.get_pt(); break;
		case 2: res = m_seq; break;
		case 3: res = m_txid; break;
		case 4: res = m_feature; break;
		case 5: res = m_quantity; break;
		case 6: res = m_auto_expand; break;
		case 7: res = m_user; break;
		case 8: res = m_market; break;
		}
		return res;
	}
	
	@Override
	public void SetValueByKeyCode(int key_code, Object v)
	{
		switch(key_code) {
		// Numbers are narrowed by intValue, so a Double quantity of 2.9 is stored as 2; null
		// throws NullPointerException.
		case 2: m_seq = ((Number)v).intValue(); break;
		case 3: m_txid = (String)v; break;
		case 4: m_feature = ((Number)v).intValue(); break;
		case 5: m_quantity = ((Number)v).intValue(); break;
		case 6: m_auto_expand = ((Number)v).intValue(); break;
		case 7: m_user = (String)v; break;
		case 8: m_market = (String)v; break;
		}
	}
	
	public UseCoinPacket(int seq
		,String txid
		,int feature
		,int quantity
		,int auto_expand
		,String user
		,String market
		)
	{		
		this();
		m_seq = seq;
		m_txid = txid;	
		m_feature = feature;	
		m_quantity = quantity;	
		m_auto_expand = auto_expand;	
		m_user = user;	
		m_market = market;	
	}
	
}
