/*
 * Carries an order-history update made of transaction id, user, account and start and end dates,
 * plus a Data list of Order rows. Both the packet and each Order expose their fields through
 * numbered key codes, so generic code can read with GetValueByKeyCode and write back with
 * SetValueByKeyCode using the same numbering. Key 1 of the packet reads get_pt() from BasePacket
 * and has no setter case.
 */
package pkts;

import java.io.Serializable;

import pkt.def.PacketDef;
import pkt.java.BasePacket;

public class OrderHistoryUpdatePacket extends BasePacket implements Serializable
{
	private static final long serialVersionUID = 1L;
	
	public String m_account;
	public java.lang.String m_end_date;
	public java.lang.String m_start_date;
	public java.lang.String m_txid;
	public java.lang.String m_user;
	public static class Order extends pkt.codec.GetMember implements Serializable
	{
		/**
		 * Shared instance that isOmit tests by identity, so another Order with identical field
		 * values is not treated as Omit.
		 */
		public static Order Omit = new Order();
		public java.lang.String m_id;
		public int m_ostatus;
		public java.lang.String m_sym;
		public int m_otype;
		public double m_price;
		public double m_qty;
		public int m_side;
		public java.lang.String m_time;
		public double m_cumqty;
		public double m_avgprice;
		public Order()
		{
		}
		public Order(
		java.lang.String id,
		int ostatus,
		java.lang.String sym,
		int otype,
		double price,
		double qty,
		int side,
		java.lang.String time,
		double cumqty,
		double avgprice
		)
		{
			this();
			m_id = id;
			m_ostatus = ostatus;
			m_sym = sym;
			m_otype = otype;
			m_price = price;
			m_qty = qty;
			m_side = side;
			m_time = time;
			m_cumqty = cumqty;
			m_avgprice = avgprice;
		}
		/**
		 * Key codes 1 to 10 follow the constructor's parameter order, and primitives come back
		 * autoboxed; for example, key 5 with price 12.5 gives Double 12.5, and any other code
		 * gives null.
		 */
		public Object GetValueByKeyCode(int keyCode)
		{
			switch (keyCode)
			{
			default : return null;
			case 1: return m_id;
			case 2: return m_ostatus;
			case 3: return m_sym;
			case 4: return m_otype;
			case 5: return m_price;
			case 6: return m_qty;
			case 7: return m_side;
			case 8: return m_time;
			case 9: return m_cumqty;
			case 10: return m_avgprice;
			}
		}
		/**
		 * Numeric keys accept any Number and convert it, so Integer 3 for key 6 stores qty 3.0 and
		 * Double 2.9 for key 2 stores status 2. A null on a numeric key throws
		 * NullPointerException, a wrong type throws ClassCastException, and unknown codes are
		 * ignored.
		 */
		public void SetValueByKeyCode(int keyCode, Object value)
		{
			switch (keyCode)
			{
			case 1: m_id = (java.lang.String)value; break;
			case 2: m_ostatus = ((Number)value).intValue(); break;
			case 3: m_sym = (java.lang.String)value; break;
			case 4: m_otype = ((Number)value).intValue(); break;
			case 5: m_price = ((Number)value).doubleValue(); break;
			case 6: m_qty = ((Number)value).doubleValue(); break;
			case 7: m_side = ((Number)value).intValue(); break;
			case 8: m_time = (java.lang.String)value; break;
			case 9: m_cumqty = ((Number)value).doubleValue(); break;
			case 10: m_avgprice = ((Number)value).doubleValue(); break;
			}
		}
		public boolean isOmit()
		{
			return this == Omit;
		}
	}
	public static class Data extends pkt.fields.ArrayFieldObject<Order> implements Serializable
	{
		public static Data Omit = new Data();
		public Data()
		{
		}
		public Data(Order ...elements)
		{
			for(Order element : elements)
				add(element);
		}
		@Override
		public void add(Order element)
		{
			super.add(element);
		}
		public boolean isOmit()
		{
			return this == Omit;
		}
	}
	/**
	 * Starts as an empty list so rows can be added without a null check; only key 7 of
	 * SetValueByKeyCode replaces it.
	 */
	public Data m_data = new Data();
	public OrderHistoryUpdatePacket()
	{
		super(PacketDef.OrderHistoryUpdate);
	}
	public Object GetValueByKeyCode(int keyCode)
	{
		switch (keyCode)
		{
		default : return null;
		case 1: return get_pt();
		case 2: return m_txid;
		case 3: return m_user;
		case 4: return m_account;
		case 5: return m_start_date;
		case 6: return m_end_date;
		case 7: return m_data;
		}
	}
	/**
	 * Has no case for key 1, so the get_pt() value is read-only here.
	 */
	public void SetValueByKeyCode(int keyCode, Object value)
	{
		switch (keyCode)
		{
		case 2: m_txid = (java.lang.String)value; break;
		case 3: m_user = (java.lang.String)value; break;
		case 4: m_account = (String)value; break;
		case 5: m_start_date = (java.lang.String)value; break;
		case 6: m_end_date = (java.lang.String)value; break;
		case 7: m_data = (Data)value; break;
		}
	}
}
