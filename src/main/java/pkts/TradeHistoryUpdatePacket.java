/*
 * Carries trade history for a user and an account over a date range, as a list of Trade records.
 * The packet exposes txid, user, account, start date, end date and the list through key codes 2 to
 * 7. Each Trade exposes symbol, price, quantity, trade id, side, date and time through codes 1 to
 * 7. No field here has an omit flag, and only the shared Omit instances mark omission, by
 * identity.
 */
package pkts;

import java.io.Serializable;

import pkt.codec.GetMember;
import pkt.def.PacketDef;
import pkt.fields.ArrayFieldObject;
import pkt.java.BasePacket;

public class TradeHistoryUpdatePacket extends BasePacket implements Serializable{

	private static final long serialVersionUID = 1L;

	public String m_txid;
	public String m_user;
	public String m_account;
	public String m_start_date;
	public String m_end_date;
	/**
	 * Initialized to an empty list, so a read by code 7 returns a list rather than null until one
	 * is set.
	 */
	public Data m_data = new Data();

	public TradeHistoryUpdatePacket() {
		super(PacketDef.TradeHistoryUpdate);
	}

	public static class Trade extends GetMember implements Serializable{

		public String m_symbol;
		public double m_price;
		public double m_qty;
		public String m_trade_id;
		public int m_side;
		public String m_trade_date;
		public String m_trade_time;

		public Trade() {
		}

		public Trade(String p_symbol, double p_price, double p_qty, String p_trade_id, int p_side, String p_trade_date, String p_trade_time) {
			this();
			m_symbol = p_symbol;
			m_price = p_price;
			m_qty = p_qty;
			m_trade_id = p_trade_id;
			m_side = p_side;
			m_trade_date = p_trade_date;
			m_trade_time = p_trade_time;
		}

		@Override
		public Object GetValueByKeyCode(int keycode) {
			switch (keycode) {
			case 1 :
				return m_symbol;
			case 2 :
				// Primitive fields come back boxed: price and quantity as Double, side as Integer.
				return m_price;
			case 3 :
				return m_qty;
			case 4 :
				return m_trade_id;
			case 5 :
				return m_side;
			case 6 :
				return m_trade_date;
			case 7 :
				return m_trade_time;
			}
			return null;
		}

		@Override
		public void SetValueByKeyCode(int keycode, Object val) {
			switch (keycode) {
			case 1 :
				m_symbol = (String) val;
				break;
			case 2 :
				// Prices arrive as any Number and are widened to double, so an Integer 100 becomes
				// 100.0.
				m_price = ((Number) val).doubleValue();
				break;
			case 3 :
				m_qty = ((Number) val).doubleValue();
				break;
			case 4 :
				m_trade_id = (String) val;
				break;
			case 5 :
				// intValue truncates fractional input, so a Double 1.7 gives side 1.
				m_side = ((Number) val).intValue();
				break;
			case 6 :
				m_trade_date = (String) val;
				break;
			case 7 :
				m_trade_time = (String) val;
				break;
			}
		}

		/**
		 * Identity marker: isOmit is true only for this exact object, never for an equal empty
		 * Trade.
		 */
		public static Trade Omit = new Trade();

		public boolean isOmit() {
			return (this == Omit);
		}
	}

	public static class Data extends ArrayFieldObject<Trade> implements Serializable{

		public Data() {
		}

		public Data(Trade... values) {
			for (Trade v : values)
				add(v);
		}

		@Override
		public void add(Trade data) {
			super.add(data);
		}

		public static Data Omit = new Data();

		public boolean isOmit() {
			return (this == Omit);
		}
	}

	@Override
	public Object GetValueByKeyCode(int keycode) {
		switch (keycode) {
		case 1 :
			return get_pt();
		case 2 :
			return m_txid;
		case 3 :
			return m_user;
		case 4 :
			return m_account;
		case 5 :
			return m_start_date;
		case 6 :
			return m_end_date;
		case 7 :
			return m_data;
		}
		return null;
	}

	@Override
	public void SetValueByKeyCode(int keycode, Object val) {
		switch (keycode) {
		case 2 :
			m_txid = (String) val;
			break;
		case 3 :
			m_user = (String) val;
			break;
		case 4 :
			m_account = (String) val;
			break;
		case 5 :
			m_start_date = (String) val;
			break;
		case 6 :
			m_end_date = (String) val;
			break;
		case 7 :
			// The cast requires a Data. Passing Data.Omit stores the marker itself, since there is
			// no separate flag.
			m_data = (Data) val;
			break;
		}
	}


}
