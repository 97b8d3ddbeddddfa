/*
 * Holds a PacketDef.UnionTokenLogin request of a sequence, a token string and a product id under
 * key codes 2 to 4, with key 1 returning the packet type. Only the product id has an omit flag,
 * set from Omits.isOmit by its setter and by the constructor.
 */
package pkts;

import pkt.def.PacketDef;

public class UnionTokenLoginPacket  extends pkt.java.BasePacket implements java.io.Serializable
{
	public int
		m_seq		// 请求序号
		;
	
	public String
		m_token		// token串
		,m_product	// 产品id
		;
	
	public boolean
		m_omit_product		= false
		;
	
	public UnionTokenLoginPacket()
	{
		super(PacketDef.UnionTokenLogin);
	}
	
	@Override
	public Object GetValueByKeyCode(int key_code)
	{
		Object res = null;
		switch(key_code) {
		case 1: res = this.get_pt(); break;
		case 2: res = m_seq; break;
		case 3: res = m_token; break;
		case 4: res = m_product; break;
		}
		return res;
	}
	
	@Override
	public void SetValueByKeyCode(int key_code, Object v)
	{
		switch(key_code) {
		case 2: m_seq = ((Number)v).intValue(); break;
		case 3: m_token = (String)v; break;
		// A decoded product always clears the flag.
		case 4: m_product = (String)v; m_omit_product=false; break;
		}
	}
	
public void set_product(String product) {
	if(pkt.field.values.Omits.isOmit(product)) { m_omit_product=true; return; }
	m_omit_product=false;
	m_product=product;
}

	public UnionTokenLoginPacket(int seq
		,String token
		,String product
		)
	{		
		this();
		m_seq = seq;
		m_token = token;	
		// Unlike set_product, the argument is stored even when it is flagged as omitted.
		if(pkt.field.values.Omits.isOmit(product)) { m_omit_product=true; } else m_omit_product=false;
		m_product = product;	
	}
	
}
