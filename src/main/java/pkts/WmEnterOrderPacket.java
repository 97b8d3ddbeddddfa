/*
 * Carries an order-entry request as a packet whose fields are read and written by numeric key
 * code. Key 1 maps to the packet type from BasePacket, and keys 2 to 10 map to the fields in
 * declaration order. Two optional fields, instruct_prc1 and shortsell, each pair a value with an
 * omit flag. The constructor and the set_ methods raise that flag when Omits recognises the
 * sentinel value.
 */
package pkts;

import java.io.Serializable;

import pkt.def.PacketDef;
import pkt.field.values.Omits;
import pkt.java.BasePacket;

public class WmEnterOrderPacket extends BasePacket implements Serializable
{
	public WmEnterOrderPacket()
	{
		super(PacketDef.WmEnterOrder);
	}
	public WmEnterOrderPacket(int seq,String txid,String sym,int order_type,double price,double qty,String instruct,double instruct_prc1,int shortsell)
	{
		this();
		m_seq=seq;
		m_txid=txid;
		m_sym=sym;
		m_order_type=order_type;
		m_price=price;
		m_qty=qty;
		m_instruct=instruct;
		// The value is stored even when it is flagged as omitted, so readers must check the flag
		// rather than the number.
		if ( Omits.isOmit(instruct_prc1) ) m_omit_instruct_prc1=true; else m_omit_instruct_prc1=false;
		m_instruct_prc1=instruct_prc1;
		if ( Omits.isOmit(shortsell) ) m_omit_shortsell=true; else m_omit_shortsell=false;
		m_shortsell=shortsell;
	}
	
	public int m_seq;
	public String m_txid;
	public String m_sym;
	public int m_order_type;
	public double m_price;
	public double m_qty;
	public String m_instruct;
	public boolean m_omit_instruct_prc1 = false;
	public double m_instruct_prc1;
	public boolean m_omit_shortsell = false;
	public int m_shortsell;
	/**
	 * Unknown key codes return null; numbers come back boxed as Integer or Double.
	 */
	@Override
	public Object GetValueByKeyCode(int key_code)
	{
		Object value=null;
		switch (key_code)
		{
		case 1: value=get_pt();break;
		case 2: value=m_seq;break;
		case 3: value=m_txid;break;
		case 4: value=m_sym;break;
		case 5: value=m_order_type;break;
		case 6: value=m_price;break;
		case 7: value=m_qty;break;
		case 8: value=m_instruct;break;
		case 9: value=m_instruct_prc1;break;
		case 10: value=m_shortsell;break;
		}
		return value;
	}
	/**
	 * Key 1 is ignored because the packet type is fixed by the constructor. Keys 9 and 10 clear
	 * their omit flags even when the sentinel is passed, unlike the set_ methods. A null or
	 * non-Number value for a numeric key throws.
	 */
	@Override
	public void SetValueByKeyCode(int key_code,Object value)
	{
		switch (key_code)
		{
		case 1: break;
		case 2: m_seq=((Number)value).intValue();break;
		case 3: m_txid=(String)value;break;
		case 4: m_sym=(String)value;break;
		case 5: m_order_type=((Number)value).intValue();break;
		case 6: m_price=((Number)value).doubleValue();break;
		case 7: m_qty=((Number)value).doubleValue();break;
		case 8: m_instruct=(String)value;break;
		case 9: m_instruct_prc1=((Number)value).doubleValue();m_omit_instruct_prc1=false;break;
		case 10: m_shortsell=((Number)value).intValue();m_omit_shortsell=false;break;
		}
	}
	/**
	 * For the sentinel, only the flag is raised and the previous m_instruct_prc1 is kept.
	 */
	public void set_instruct_prc1(double d)
	{
		if ( Omits.isOmit(d) ) {m_omit_instruct_prc1=true; return;}
		m_omit_instruct_prc1=false;m_instruct_prc1=d;
	}
	/**
	 * Same rule as set_instruct_prc1: the sentinel leaves m_shortsell unchanged and only sets the
	 * flag.
	 */
	public void set_shortsell(int i)
	{
		if ( Omits.isOmit(i) ) {m_omit_shortsell=true; return;}
		m_omit_shortsell=false;m_shortsell=i;
	}
}
