/*
 * Holds one WmOrderHistoryUpdate packet: a user, an account, a date range and a list of Order
 * records in m_data, each mapped to numeric key codes for the generic codec. Order carries 21
 * keyed fields, and five of them (id, err, msg, minor_code and instruct) have omit flags. The set_
 * methods and the full constructor raise those flags when Omits.isOmit recognises the value.
 * SetValueByKeyCode and set_errmsg clear them. Data is the list type, and the static Omit
 * instances of Order and Data serve as sentinels that isOmit recognises by identity only.
 */
package pkts;

import pkt.codec.GetMember;
import pkt.def.PacketDef;
import pkt.field.values.Omits;
import pkt.fields.ArrayFieldObject;
import pkt.java.BasePacket;

//WmOrderHistoryUpdate 历史委托
public class WmOrderHistoryUpdatePacket extends BasePacket implements java.io.Serializable
{
	private static final long serialVersionUID = 1L;

	public WmOrderHistoryUpdatePacket()
	{
		super(PacketDef.WmOrderHistoryUpdate);
	}

	/**
	 * 用户ID
	 */
	public String m_user;

	/**
	 * 订单数据
	 */
	public Data m_data = new Data();

	/**
	 * 账户
	 */
	public String m_account;

	/**
	 * 开始日期
	 */
	public String m_start_date;

	/**
	 * 结束日期
	 */
	public String m_end_date;

	/**
	 * Key 1 is the packet type from the base class; key 3 returns the m_data reference itself, so
	 * changes made through the returned object show in this packet.
	 */
	@Override
	public Object GetValueByKeyCode(int key_code)
	{
		Object field = null;

		switch(key_code)
		{
			case 1:
			{
				field = this.get_pt();
				break;
			}

			case 2:
			{
				field = m_user;
				break;
			}

			case 3:
			{
				field = m_data;
				break;
			}

			case 4:
			{
				field = m_account;
				break;
			}

			case 5:
			{
				field = m_start_date;
				break;
			}

			case 6:
			{
				field = m_end_date;
				break;
			}

		}

		return field;
	}

	/**
	 * Keys 2 to 6 follow the same order as GetValueByKeyCode; key 3 replaces the whole Data list
	 * with the given object, which must be a Data or the cast throws, and a null leaves m_data
	 * null.
	 */
	@Override
	public void SetValueByKeyCode(int key_code, Object field_value)
	{
		switch(key_code)
		{
			case 2:
			{
				m_user = (String)field_value;
				break;
			}

			case 3:
			{
				m_data = (Data)field_value;
				break;
			}

			case 4:
			{
				m_account = (String)field_value;
				break;
			}

			case 5:
			{
				m_start_date = (String)field_value;
				break;
			}

			case 6:
			{
				m_end_date = (String)field_value;
				break;
			}

		}
	}

	/**
	 * One order record inside Data, addressed by keys 1 to 21 in field declaration order, so
	 * adding or reordering fields means updating both switch statements together.
	 */
	public static class Order extends GetMember implements java.io.Serializable
	{

		public Order()
		{
		}

		/**
		 * Stores every argument, including ones Omits.isOmit treats as omitted; for id, err, msg,
		 * minor_code and instruct it also sets the matching flag, so a caller can tell a real
		 * value from a placeholder. The set_ methods instead leave the old value in place when the
		 * input is omitted.
		 */
		public Order(String _sym_, double _price_, double _qty_, int _ostatus_, String _id_, int _order_type_, String _exchange_, String _comment_, String _time_, double _fillqty_, String _err_, String _msg_, double _avgprice_, double _credit_, double _queue_qty_, double _working_qty_, int _minor_code_, String _create_time_, String _resource_, String _instruct_, String _trade_date_)
		{
			this();
			this.m_sym = _sym_;
			this.m_price = _price_;
			this.m_qty = _qty_;
			this.m_ostatus = _ostatus_;
			if( Omits.isOmit(_id_) )
			{
				m_omit_id = true;
			}
			else
			{
				m_omit_id = false;
			}
			this.m_id = _id_;
			this.m_order_type = _order_type_;
			this.m_exchange = _exchange_;
			this.m_comment = _comment_;
			this.m_time = _time_;
			this.m_fillqty = _fillqty_;
			if( Omits.isOmit(_err_) )
			{
				m_omit_err = true;
			}
			else
			{
				m_omit_err = false;
			}
			this.m_err = _err_;
			if( Omits.isOmit(_msg_) )
			{
				m_omit_msg = true;
			}
			else
			{
				m_omit_msg = false;
			}
			this.m_msg = _msg_;
			this.m_avgprice = _avgprice_;
			this.m_credit = _credit_;
			this.m_queue_qty = _queue_qty_;
			this.m_working_qty = _working_qty_;
			if( Omits.isOmit(_minor_code_) )
			{
				m_omit_minor_code = true;
			}
			else
			{
				m_omit_minor_code = false;
			}
			this.m_minor_code = _minor_code_;
			this.m_create_time = _create_time_;
			this.m_resource = _resource_;
			if( Omits.isOmit(_instruct_) )
			{
				m_omit_instruct = true;
			}
			else
			{
				m_omit_instruct = false;
			}
			this.m_instruct = _instruct_;
			this.m_trade_date = _trade_date_;

		}

		/**
		 * sym
		 */
		public String m_sym;

		/**
		 * price
		 */
		public double m_price;

		/**
		 * qty
		 */
		public double m_qty;

		/**
		 * 订单状态
		 */
		public int m_ostatus;

		/**
		 * 委托ID
		 */
		public String m_id;

		/**
		 * Raised by set_id for an omitted input, which leaves m_id unchanged; key 5 and a real
		 * set_id value clear it.
		 */
		public boolean m_omit_id = false;
		public void set_id(String _id_)
		{
			if( Omits.isOmit(_id_) )
			{
				m_omit_id = true;
			}
			else
			{
				m_id = _id_;
				m_omit_id = false;
			}
		}

		/**
		 * order_type
		 */
		public int m_order_type;

		/**
		 * exchange
		 */
		public String m_exchange;

		/**
		 * comment
		 */
		public String m_comment;

		/**
		 * time
		 */
		public String m_time;

		/**
		 * 成交数量
		 */
		public double m_fillqty;

		/**
		 * 错误代码
		 */
		public String m_err;

		public boolean m_omit_err = false;
		public void set_err(String _err_)
		{
			if( Omits.isOmit(_err_) )
			{
				m_omit_err = true;
			}
			else
			{
				m_err = _err_;
				m_omit_err = false;
			}
		}

		/**
		 * 错误信息
		 */
		public String m_msg;

		public boolean m_omit_msg = false;
		public void set_msg(String _msg_)
		{
			if( Omits.isOmit(_msg_) )
			{
				m_omit_msg = true;
			}
			else
			{
				m_msg = _msg_;
				m_omit_msg = false;
			}
		}

		/**
		 * 成交均价
		 */
		public double m_avgprice;

		/**
		 * 剩余额度
		 */
		public double m_credit;

		/**
		 * 前方剩余
		 */
		public double m_queue_qty;

		/**
		 * 剩余量
		 */
		public double m_working_qty;

		/**
		 * minor_code
		 */
		public int m_minor_code;

		public boolean m_omit_minor_code = false;
		/**
		 * For an omitted input only the flag changes, so m_minor_code keeps its earlier value,
		 * such as 0 on a fresh Order.
		 */
		public void set_minor_code(int _minor_code_)
		{
			if( Omits.isOmit(_minor_code_) )
			{
				m_omit_minor_code = true;
			}
			else
			{
				m_minor_code = _minor_code_;
				m_omit_minor_code = false;
			}
		}

		/**
		 * create_time
		 */
		public String m_create_time;

		/**
		 * 行情源
		 */
		public String m_resource;

		/**
		 * 委托指令
		 */
		public String m_instruct;

		public boolean m_omit_instruct = false;
		public void set_instruct(String _instruct_)
		{
			if( Omits.isOmit(_instruct_) )
			{
				m_omit_instruct = true;
			}
			else
			{
				m_instruct = _instruct_;
				m_omit_instruct = false;
			}
		}

		/**
		 * 交易日期
		 */
		public String m_trade_date;

		/**
		 * Primitive fields come back boxed, doubles as Double and the int fields as Integer; keys
		 * outside 1 to 21 return null.
		 */
		@Override
		public Object GetValueByKeyCode(int key_code)
		{
			Object field = null;

			switch(key_code)
			{
				case 1:
				{
					field = m_sym;
					break;
				}

				case 2:
				{
					field = m_price;
					break;
				}

				case 3:
				{
					field = m_qty;
					break;
				}

				case 4:
				{
					field = m_ostatus;
					break;
				}

				case 5:
				{
					field = m_id;
					break;
				}

				case 6:
				{
					field = m_order_type;
					break;
				}

				case 7:
				{
					field = m_exchange;
					break;
				}

				case 8:
				{
					field = m_comment;
					break;
				}

				case 9:
				{
					field = m_time;
					break;
				}

				case 10:
				{
					field = m_fillqty;
					break;
				}

				case 11:
				{
					field = m_err;
					break;
				}

				case 12:
				{
					field = m_msg;
					break;
				}

				case 13:
				{
					field = m_avgprice;
					break;
				}

				case 14:
				{
					field = m_credit;
					break;
				}

				case 15:
				{
					field = m_queue_qty;
					break;
				}

				case 16:
				{
					field = m_working_qty;
					break;
				}

				case 17:
				{
					field = m_minor_code;
					break;
				}

				case 18:
				{
					field = m_create_time;
					break;
				}

				case 19:
				{
					field = m_resource;
					break;
				}

				case 20:
				{
					field = m_instruct;
					break;
				}

				case 21:
				{
					field = m_trade_date;
					break;
				}

			}

			return field;
		}

		/**
		 * Numeric keys accept any Number and convert it, e.g. an Integer 3 for key 3 becomes an
		 * m_qty of 3.0, while a Double 2.9 for key 4 truncates to an m_ostatus of 2. Only keys 5,
		 * 11, 12, 17 and 20 touch an omit flag, and they always clear it.
		 */
		@Override
		public void SetValueByKeyCode(int key_code, Object field_value)
		{
			switch(key_code)
			{
				case 1:
				{
					m_sym = (String)field_value;
					break;
				}

				case 2:
				{
					m_price = ((Number)field_value).doubleValue();
					break;
				}

				case 3:
				{
					m_qty = ((Number)field_value).doubleValue();
					break;
				}

				case 4:
				{
					m_ostatus = ((Number)field_value).intValue();
					break;
				}

				case 5:
				{
					m_id = (String)field_value;
					 m_omit_id = false;
					break;
				}

				case 6:
				{
					m_order_type = ((Number)field_value).intValue();
					break;
				}

				case 7:
				{
					m_exchange = (String)field_value;
					break;
				}

				case 8:
				{
					m_comment = (String)field_value;
					break;
				}

				case 9:
				{
					m_time = (String)field_value;
					break;
				}

				case 10:
				{
					m_fillqty = ((Number)field_value).doubleValue();
					break;
				}

				case 11:
				{
					m_err = (String)field_value;
					 m_omit_err = false;
					break;
				}

				case 12:
				{
					m_msg = (String)field_value;
					 m_omit_msg = false;
					break;
				}

				case 13:
				{
					m_avgprice = ((Number)field_value).doubleValue();
					break;
				}

				case 14:
				{
					m_credit = ((Number)field_value).doubleValue();
					break;
				}

				case 15:
				{
					m_queue_qty = ((Number)field_value).doubleValue();
					break;
				}

				case 16:
				{
					m_working_qty = ((Number)field_value).doubleValue();
					break;
				}

				case 17:
				{
					m_minor_code = ((Number)field_value).intValue();
					 m_omit_minor_code = false;
					break;
				}

				case 18:
				{
					m_create_time = (String)field_value;
					break;
				}

				case 19:
				{
					m_resource = (String)field_value;
					break;
				}

				case 20:
				{
					m_instruct = (String)field_value;
					 m_omit_instruct = false;
					break;
				}

				case 21:
				{
					m_trade_date = (String)field_value;
					break;
				}

			}
		}

		/**
		 * True only for the shared Order.Omit instance, compared by reference, not for an Order
		 * whose fields merely look empty.
		 */
		public boolean isOmit()
		{
			return (this == Order.Omit);
		}

		public static Order Omit = new Order();
		/**
		 * Sets both error fields together and clears both flags unconditionally, so passing an
		 * omit value here still marks err and msg as present, unlike set_err and set_msg.
		 */
		public void set_errmsg(String _err_, String _msg_)
		{
			m_err = _err_;
			m_omit_err = false;
			m_msg = _msg_;
			m_omit_msg = false;
		}

	}
	public static class Data extends ArrayFieldObject<Order> implements java.io.Serializable
	{

		public Data()
		{
		}

		/**
		 * Adds the given orders in argument order; calling it with none yields an empty list,
		 * which isOmit still reports as not omitted.
		 */
		public Data(Order... all)
		{
			for(Order field: all)add(field);
		}

		@Override
		public void add(Order field)
		{
			super.add(field);
		}

		/**
		 * Identity test only: an empty Data that isn't Data.Omit returns false.
		 */
		public boolean isOmit()
		{
			return (this == Data.Omit);
		}

		public static Data Omit = new Data();
	}

}
