/*
 * Carries an update listing exchange orders for a user and account, as a packet whose top-level
 * fields and nested Order records are each accessed by numeric key code. Data is an ordered list
 * of Order entries, and the packet holds one Data, created empty by default. Optional fields each
 * have an omit flag set when Omits recognises the sentinel: txid on the packet, and id, err, msg,
 * minor_code and instruct on Order. Shared static Omit instances of Order and Data stand for an
 * absent record and are recognised by identity through isOmit.
 */
package pkts;

import java.io.Serializable;

import pkt.codec.GetMember;
import pkt.def.PacketDef;
import pkt.field.values.Omits;
import pkt.fields.ArrayFieldObject;
import pkt.java.BasePacket;

public class WmExchangeOrderUpdatePacket extends BasePacket implements Serializable
{
	public WmExchangeOrderUpdatePacket()
	{
		super(PacketDef.WmExchangeOrderUpdate);
	}
	public WmExchangeOrderUpdatePacket(String user,Data data,String txid,String account)
	{
		this();
		m_user=user;
		m_data=data;
		// txid is stored whether or not it is flagged, so the flag, not the string, tells whether
		// it counts.
		if ( Omits.isOmit(txid) ) m_omit_txid=true; else m_omit_txid=false;
		m_txid=txid;
		m_account=account;
	}
	
	public String m_user;
	/**
	 * Starts as an empty list so callers can add orders without creating Data first; the
	 * four-argument constructor replaces it with the given instance.
	 */
	public Data m_data=new Data();
	public boolean m_omit_txid = false;
	public String m_txid;
	public String m_account;
	@Override
	public Object GetValueByKeyCode(int key_code)
	{
		Object value=null;
		switch (key_code)
		{
		case 1: value=get_pt();break;
		case 2: value=m_user;break;
		case 3: value=m_data;break;
		case 4: value=m_txid;break;
		case 5: value=m_account;break;
		}
		return value;
	}
	/**
	 * Key 1 is read-only. Setting key 4 clears the txid omit flag whatever string is passed. Key 3
	 * stores the Data reference itself.
	 */
	@Override
	public void SetValueByKeyCode(int key_code,Object value)
	{
		switch (key_code)
		{
		case 1: break;
		case 2: m_user=(String)value;break;
		case 3: m_data=(Data)value;break;
		case 4: m_txid=(String)value;m_omit_txid=false;break;
		case 5: m_account=(String)value;break;
		}
	}
	/**
	 * The sentinel only raises the flag and leaves the previous m_txid in place.
	 */
	public void set_txid(String d)
	{
		if ( Omits.isOmit(d) ) {m_omit_txid=true; return;}
		m_omit_txid=false;m_txid=d;
	}
	
	/**
	 * One order row; key codes 1 to 20 follow field declaration order, and there is no packet-type
	 * key here.
	 */
	public static class Order extends GetMember implements Serializable
	{
		/**
		 * Marker for an absent order: isOmit compares references, so another Order with identical
		 * field values is not treated as omitted.
		 */
		public static Order Omit = new Order();
		
		public Order()
		{
		}
		public Order(String sym,double price,double qty,int ostatus,String id,int order_type,String exchange,String comment,String time,double fillqty,String err,String msg,double avgprice,double credit,double queue_qty,double working_qty,int minor_code,String create_time,String resource,String instruct)
		{
			this();
			m_sym=sym;
			m_price=price;
			m_qty=qty;
			m_ostatus=ostatus;
			if ( Omits.isOmit(id) ) m_omit_id=true; else m_omit_id=false;
			m_id=id;
			m_order_type=order_type;
			m_exchange=exchange;
			m_comment=comment;
			m_time=time;
			m_fillqty=fillqty;
			if ( Omits.isOmit(err) ) m_omit_err=true; else m_omit_err=false;
			m_err=err;
			if ( Omits.isOmit(msg) ) m_omit_msg=true; else m_omit_msg=false;
			m_msg=msg;
			m_avgprice=avgprice;
			m_credit=credit;
			m_queue_qty=queue_qty;
			m_working_qty=working_qty;
			if ( Omits.isOmit(minor_code) ) m_omit_minor_code=true; else m_omit_minor_code=false;
			m_minor_code=minor_code;
			m_create_time=create_time;
			m_resource=resource;
			if ( Omits.isOmit(instruct) ) m_omit_instruct=true; else m_omit_instruct=false;
			m_instruct=instruct;
		}
		
		public String m_sym;
		public double m_price;
		public double m_qty;
		public int m_ostatus;
		public boolean m_omit_id = false;
		public String m_id;
		public int m_order_type;
		public String m_exchange;
		public String m_comment;
		public String m_time;
		public double m_fillqty;
		public boolean m_omit_err = false;
		public String m_err;
		public boolean m_omit_msg = false;
		public String m_msg;
		public double m_avgprice;
		public double m_credit;
		public double m_queue_qty;
		public double m_working_qty;
		public boolean m_omit_minor_code = false;
		public int m_minor_code;
		public String m_create_time;
		public String m_resource;
		public boolean m_omit_instruct = false;
		public String m_instruct;
		/**
		 * Unknown key codes return null; numeric fields come back boxed as Double or Integer.
		 */
		@Override
		public Object GetValueByKeyCode(int key_code)
		{
			Object value=null;
			switch (key_code)
			{
			case 1: value=m_sym;break;
			case 2: value=m_price;break;
			case 3: value=m_qty;break;
			case 4: value=m_ostatus;break;
			case 5: value=m_id;break;
			case 6: value=m_order_type;break;
			case 7: value=m_exchange;break;
			case 8: value=m_comment;break;
			case 9: value=m_time;break;
			case 10: value=m_fillqty;break;
			case 11: value=m_err;break;
			case 12: value=m_msg;break;
			case 13: value=m_avgprice;break;
			case 14: value=m_credit;break;
			case 15: value=m_queue_qty;break;
			case 16: value=m_working_qty;break;
			case 17: value=m_minor_code;break;
			case 18: value=m_create_time;break;
			case 19: value=m_resource;break;
			case 20: value=m_instruct;break;
			}
			return value;
		}
		/**
		 * Keys 5, 11, 12, 17 and 20 clear their omit flags on every write. Numeric keys need a
		 * non-null Number; for example, 2.7 written to key 4 becomes ostatus 2.
		 */
		@Override
		public void SetValueByKeyCode(int key_code,Object value)
		{
			switch (key_code)
			{
			case 1: m_sym=(String)value;break;
			case 2: m_price=((Number)value).doubleValue();break;
			case 3: m_qty=((Number)value).doubleValue();break;
			case 4: m_ostatus=((Number)value).intValue();break;
			case 5: m_id=(String)value;m_omit_id=false;break;
			case 6: m_order_type=((Number)value).intValue();break;
			case 7: m_exchange=(String)value;break;
			case 8: m_comment=(String)value;break;
			case 9: m_time=(String)value;break;
			case 10: m_fillqty=((Number)value).doubleValue();break;
			case 11: m_err=(String)value;m_omit_err=false;break;
			case 12: m_msg=(String)value;m_omit_msg=false;break;
			case 13: m_avgprice=((Number)value).doubleValue();break;
			case 14: m_credit=((Number)value).doubleValue();break;
			case 15: m_queue_qty=((Number)value).doubleValue();break;
			case 16: m_working_qty=((Number)value).doubleValue();break;
			case 17: m_minor_code=((Number)value).intValue();m_omit_minor_code=false;break;
			case 18: m_create_time=(String)value;break;
			case 19: m_resource=(String)value;break;
			case 20: m_instruct=(String)value;m_omit_instruct=false;break;
			}
		}
		public boolean isOmit(){return this==Omit;}
		/**
		 * For the sentinel, only m_omit_err is set and the earlier m_err stays.
		 */
		public void set_err(String err)
		{
			if ( Omits.isOmit(err) ) {m_omit_err=true; return;}
			m_omit_err=false;m_err=err;
		}
		/**
		 * Unlike set_err and set_msg, this sets both strings and clears both flags without
		 * checking for the sentinel.
		 */
		public void set_errmsg(String err, String msg)
		{
			m_err=err;m_msg=msg;
			m_omit_err=false;m_omit_msg=false;
		}
		public void set_id(String d)
		{
			if ( Omits.isOmit(d) ) {m_omit_id=true; return;}
			m_omit_id=false;m_id=d;
		}
		public void set_instruct(String d)
		{
			if ( Omits.isOmit(d) ) {m_omit_instruct=true; return;}
			m_omit_instruct=false;m_instruct=d;
		}
		/**
		 * The sentinel test here is the int overload of Omits.isOmit; a matching value leaves
		 * m_minor_code unchanged.
		 */
		public void set_minor_code(int d)
		{
			if ( Omits.isOmit(d) ) {m_omit_minor_code=true; return;}
			m_omit_minor_code=false;m_minor_code=d;
		}
		public void set_msg(String d)
		{
			if ( Omits.isOmit(d) ) {m_omit_msg=true; return;}
			m_omit_msg=false;m_msg=d;
		}
	}
	/**
	 * List of orders; the varargs constructor adds them in argument order, and a call with no
	 * arguments leaves the list empty.
	 */
	public static class Data extends ArrayFieldObject<Order> implements Serializable
	{
		/**
		 * Like Order.Omit, this is recognised only by reference through isOmit.
		 */
		public static Data Omit = new Data();
		
		public Data(){}
		public Data(Order... args)
		{
			for ( Order a:args ) add(a);
		}
		@Override
		public void add(Order d){super.add(d);}
		public boolean isOmit(){return this==Omit;}
	}
}
