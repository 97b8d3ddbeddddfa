/*
 * Models a packet carrying a user, an account, a start and end date and a list of trades. Each
 * trade holds a symbol, price, quantity, transaction id, order type and trade date. The packet and
 * each Trade expose their fields through numbered key codes, so a generic codec can read them with
 * GetValueByKeyCode and fill them with SetValueByKeyCode without knowing field names. The trade
 * list is a Data object, an ArrayFieldObject of Trade, that is read and replaced whole under
 * packet key 3.
 */
package pkts;

import java.io.Serializable;

import pkt.codec.GetMember;
import pkt.def.PacketDef;
import pkt.fields.ArrayFieldObject;
import pkt.java.BasePacket;

public class WmTradeHistoryUpdatePacket extends BasePacket implements java.io.Serializable 
{
	private static final long serialVersionUID=1L;
	
	public java.lang.String m_user;
	public WmTradeHistoryUpdatePacket.Data m_data;
	public java.lang.String m_account;
	public java.lang.String m_start_date;
	public java.lang.String m_end_date;
	
	
	public WmTradeHistoryUpdatePacket() 
	{
		// Passes the packet's type definition to the base class, then builds an empty trade list
		// so m_data is not null until a caller replaces it.
		super(PacketDef.WmTradeHistoryUpdate);
	
		
		  //initial the inner fields
		m_data=new WmTradeHistoryUpdatePacket.Data();
		
	}
	
	
	public static class Trade extends GetMember implements Serializable
	{
		/**
		 * Shared marker instance: isOmit compares by identity, so only this exact object counts as
		 * omitted, not another Trade with the same default values.
		 */
		public static Trade Omit=new Trade(); 
		public String m_sym;
		public double m_price;
		public double m_qty;
		public String m_tran_id;
		public int m_order_type;
		public String m_trade_date;
		public Trade()
		{
			
		}
		public Trade(String _sym,double _price,double _qty,String _tran_id,int _order_type,String _trade_date)
		{
			this();
			m_sym=_sym;
			m_price=_price;
			m_qty=_qty;
			m_tran_id=_tran_id;
			m_order_type=_order_type;
			m_trade_date=_trade_date;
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
				case 4://tran_id
					temp_obj=m_tran_id;
					break;
				case 5://order_type
					temp_obj=m_order_type;
					break;
				case 6://trade_date
					temp_obj=m_trade_date;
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
					// Numeric fields accept any Number, so an Integer 5 is stored as 5.0; a null
					// or non-Number value throws instead of being stored.
					m_price=((Number)value_obj).doubleValue();
					break;
				case 3://qty
					m_qty=((Number)value_obj).doubleValue();
					break;
				case 4://tran_id
					m_tran_id=(java.lang.String)value_obj;
					break;
				case 5://order_type
					m_order_type=((Number)value_obj).intValue();
					break;
				case 6://trade_date
					m_trade_date=(java.lang.String)value_obj;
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
		 * Adds the given trades through add in argument order; with no arguments the list stays
		 * empty.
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
				// Key 1 is answered by the base class through get_pt rather than by a field of
				// this class.
				temp_obj=get_pt();
				break;
			case 2://user
				temp_obj=m_user;
				break;
			case 3://data
				temp_obj=m_data;
				break;
			case 4://account
				temp_obj=m_account;
				break;
			case 5://start_date
				temp_obj=m_start_date;
				break;
			case 6://end_date
				temp_obj=m_end_date;
				break;
			default:
				// An unknown key code gives null, the same result as a key whose field is unset.
				temp_obj=null;
		}
		return temp_obj;
	}
	
	@Override
	public void SetValueByKeyCode(int key_code,Object value_obj)
	{
		// Key 1 has no case here, so it and any code outside 2 to 6 are ignored without error;
		// string keys are cast, so a non-String value throws ClassCastException.
		switch(key_code)
		{
			case 2://user
				this.m_user=(java.lang.String)value_obj;
				break;
			case 3://data
				// Replaces the whole trade list with the given object, which may be null, rather
				// than merging trades into the existing list.
				this.m_data=(WmTradeHistoryUpdatePacket.Data)value_obj;
				break;
			case 4://account
				this.m_account=(java.lang.String)value_obj;
				break;
			case 5://start_date
				this.m_start_date=(java.lang.String)value_obj;
				break;
			case 6://end_date
				this.m_end_date=(java.lang.String)value_obj;
				break;
		}
	}
	
	
}
