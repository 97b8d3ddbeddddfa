/*
 * Models a packet carrying a user, an account, a from_get integer and a list of trades. Each trade
 * has a symbol, price, quantity, status, exchange number, transaction id, order type and time. The
 * packet and its nested Trade map their fields to numbered key codes for generic reading and
 * writing through GetValueByKeyCode and SetValueByKeyCode. Trades are gathered in a Data list
 * under packet key 3; Trade keys run from 1 to 8 and packet keys from 1 to 5.
 */
package pkts;

import java.io.Serializable;

import pkt.codec.GetMember;
import pkt.def.PacketDef;
import pkt.fields.ArrayFieldObject;
import pkt.java.BasePacket;

public class WmTradeUpdatePacket extends BasePacket implements java.io.Serializable 
{
	
	public java.lang.String m_user;
	public WmTradeUpdatePacket.Data m_data;
	public int m_from_get;
	public java.lang.String m_account;
	
	
	public WmTradeUpdatePacket() 
	{
		super(PacketDef.WmTradeUpdate);
	
		
		  //initial the inner fields
		m_data=new WmTradeUpdatePacket.Data();
		
	}
	public WmTradeUpdatePacket(java.lang.String _user,WmTradeUpdatePacket.Data _data,int _from_get,java.lang.String _account)
	{
		// Runs the default constructor first so the base packet type is set, then overwrites
		// m_data with _data, replacing the empty list built there; passing null leaves m_data
		// null.
		this();
		m_user=_user;
		m_data=_data;
		m_from_get=_from_get;
		m_account=_account;
	}
	
	
	public static class Trade extends GetMember implements Serializable
	{
		/**
		 * Identity marker: isOmit is true only for this shared object, never for a separately
		 * built Trade.
		 */
		public static Trade Omit=new Trade(); 
		public String m_sym;
		public double m_price;
		public double m_qty;
		public int m_status;
		public String m_exch_no;
		public String m_tran_id;
		public int m_order_type;
		public String m_time;
		public Trade()
		{
			
		}
		public Trade(String _sym,double _price,double _qty,int _status,String _exch_no,String _tran_id,int _order_type,String _time)
		{
			this();
			m_sym=_sym;
			m_price=_price;
			m_qty=_qty;
			m_status=_status;
			m_exch_no=_exch_no;
			m_tran_id=_tran_id;
			m_order_type=_order_type;
			m_time=_time;
		}
		@Override
		public Object GetValueByKeyCode(int key_code)
		{
			Object temp_obj=null;
			switch(key_code)
			{
				case 1://sym
					temp_obj=m_sym;
					break;
				case 2://price
					temp_obj=m_price;
					break;
				case 3://qty
					temp_obj=m_qty;
					break;
				case 4://status
					// Int and double fields come back boxed as Integer or Double, so callers must
					// cast to the wrapper type, not the primitive.
					temp_obj=m_status;
					break;
				case 5://exch_no
					temp_obj=m_exch_no;
					break;
				case 6://tran_id
					temp_obj=m_tran_id;
					break;
				case 7://order_type
					temp_obj=m_order_type;
					break;
				case 8://time
					temp_obj=m_time;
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
				case 1://sym
					m_sym=(java.lang.String)value_obj;
					break;
				case 2://price
					m_price=((Number)value_obj).doubleValue();
					break;
				case 3://qty
					m_qty=((Number)value_obj).doubleValue();
					break;
				case 4://status
					// Takes any Number and truncates it with intValue, so a Double 2.9 becomes
					// status 2.
					m_status=((Number)value_obj).intValue();
					break;
				case 5://exch_no
					m_exch_no=(java.lang.String)value_obj;
					break;
				case 6://tran_id
					m_tran_id=(java.lang.String)value_obj;
					break;
				case 7://order_type
					m_order_type=((Number)value_obj).intValue();
					break;
				case 8://time
					m_time=(java.lang.String)value_obj;
					break;
			}
		}
		
		public boolean isOmit(){return this==Omit;}
	}//end of member class: Trade	
	
	
		
	public static class Data extends ArrayFieldObject<Trade> implements Serializable
	{
		public static Data Omit=new Data(); 
		
		public Data()
		{
			//by default, all fields are inited to the default value
		}
		/**
		 * Varargs constructor: each trade goes through add in argument order, and an empty call
		 * leaves the list empty.
		 */
		public Data(Trade... objs)
		{
			for (Trade obj:objs)
			{
				this.add(obj);
			}
		}
		@Override
		public void add(Trade obj)
		{
			super.add(obj);
		}
				
		public boolean isOmit(){return this==Omit;}
	}//end of member class: Data	
	
	
	@Override
	public Object GetValueByKeyCode(int key_code)
	{
		Object temp_obj=null;
		switch(key_code)
		{
			case 1://PT
				temp_obj=get_pt();
				break;
			case 2://user
				temp_obj=m_user;
				break;
			case 3://data
				temp_obj=m_data;
				break;
			case 4://from_get
				temp_obj=m_from_get;
				break;
			case 5://account
				temp_obj=m_account;
				break;
			default:
				// Unknown key codes return null rather than throwing.
				temp_obj=null;
		}
		return temp_obj;
	}
	
	@Override
	public void SetValueByKeyCode(int key_code,Object value_obj)
	{
		// Key 1 is read-only; it and any code outside 2 to 5 fall through with no change.
		switch(key_code)
		{
			case 2://user
				this.m_user=(java.lang.String)value_obj;
				break;
			case 3://data
				// Replaces the whole trade list with the given object instead of appending to the
				// current one.
				this.m_data=(WmTradeUpdatePacket.Data)value_obj;
				break;
			case 4://from_get
				// Accepts any Number; a null value throws NullPointerException when intValue is
				// called.
				this.m_from_get=((Number)value_obj).intValue();
				break;
			case 5://account
				this.m_account=(java.lang.String)value_obj;
				break;
		}
	}
	
	
}
