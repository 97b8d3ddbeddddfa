/*
 * Models a token login packet holding a sequence number and a token. Both are exposed to a generic
 * codec through key codes 2 and 3, and key 1 is answered by get_pt.
 */
package pkts;

import pkt.def.PacketDef;
import pkt.java.BasePacket;

public class WmUnionTokenLoginPacket extends BasePacket implements java.io.Serializable 
{
	
	public int m_seq;
	public java.lang.String m_token;
	
	
	public WmUnionTokenLoginPacket() 
	{
		super(PacketDef.WmUnionTokenLogin);
	
		
	}
	public WmUnionTokenLoginPacket(int _seq,java.lang.String _token)
	{
		this();
		m_seq=_seq;
		m_token=_token;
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
			case 3://token
				temp_obj=m_token;
				break;
			default:
				temp_obj=null;
		}
		return temp_obj;
	}
	
	@Override
	public void SetValueByKeyCode(int key_code,Object value_obj)
	{
		switch(key_code)
		{
			case 2://seq
				// Any Number is truncated to int; key 1 and unknown codes are ignored here.
				this.m_seq=((Number)value_obj).intValue();
				break;
			case 3://token
				this.m_token=(java.lang.String)value_obj;
				break;
		}
	}
	
	
}
