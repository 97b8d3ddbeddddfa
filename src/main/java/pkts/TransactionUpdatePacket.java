/*
 * Carries transaction updates for a symbol: a sequence number, a transaction id and a list of Item
 * records, each with an id, price, quantity, time and buy/sell flag. The packet maps seq, symbol,
 * data and transactionId to key codes 2 to 5, an order that differs from the field declarations,
 * and each Item maps its fields to codes 1 to 5. Price, quantity, buy/sell flag, transaction id
 * and data carry omit flags, while seq, symbol, item id and time do not.
 */
package pkts;

import java.io.Serializable;

import pkt.codec.GetMember;
import pkt.def.PacketDef;
import pkt.field.values.Omits;
import pkt.fields.ArrayFieldObject;
import pkt.java.BasePacket;

public class TransactionUpdatePacket extends BasePacket implements Serializable{

	private static final long serialVersionUID = 1L;

	public int m_seq;
	public String m_transactionId;
	public boolean m_omit_data = false;
	/**
	 * Only SetValueByKeyCode code 4 writes m_omit_data, and it sets it to false.
	 */
	public Data m_data = new Data();
	public String m_symbol;
	public boolean m_omit_transactionId = false;

	public TransactionUpdatePacket() {
		super(PacketDef.TransactionUpdate);
	}

	public static class Item extends GetMember implements Serializable{

		public String m_id;
		public boolean m_omit_price = false;
		public double m_price;
		public boolean m_omit_quantity = false;
		public double m_quantity;
		public String m_time;
		public boolean m_omit_buySellFlag = false;
		public int m_buySellFlag;

		public Item() {
		}

		public Item(String p_id, double p_price, double p_quantity, String p_time, int p_buySellFlag) {
			this();
			m_id = p_id;
			
			// The flag is set from the marker check, but the price is stored on the next line
			// regardless.
			if (Omits.isOmit(p_price)) {
				m_omit_price = true;
			} else {
				m_omit_price = false;
			}
			m_price = p_price;
			
			if (Omits.isOmit(p_quantity)) {
				m_omit_quantity = true;
			} else {
				m_omit_quantity = false;
			}
			m_quantity = p_quantity;
			m_time = p_time;
			
			if (Omits.isOmit(p_buySellFlag)) {
				m_omit_buySellFlag = true;
			} else {
				m_omit_buySellFlag = false;
			}
			m_buySellFlag = p_buySellFlag;
		}

		@Override
		public Object GetValueByKeyCode(int keycode) {
			switch (keycode) {
			case 1 :
				return m_id;
			case 2 :
				return m_price;
			case 3 :
				return m_quantity;
			case 4 :
				return m_time;
			case 5 :
				return m_buySellFlag;
			}
			return null;
		}

		@Override
		public void SetValueByKeyCode(int keycode, Object val) {
			switch (keycode) {
			case 1 :
				m_id = (String) val;
				break;
			case 2 :
				// Code 2 accepts any Number, widening an Integer 5 to 5.0, and always clears
				// m_omit_price.
				m_price = ((Number) val).doubleValue();
				m_omit_price = false;
				break;
			case 3 :
				m_quantity = ((Number) val).doubleValue();
				m_omit_quantity = false;
				break;
			case 4 :
				m_time = (String) val;
				break;
			case 5 :
				// intValue truncates, so a Double 1.9 becomes 1, and the omit flag is cleared.
				m_buySellFlag = ((Number) val).intValue();
				m_omit_buySellFlag = false;
				break;
			}
		}

		public static Item Omit = new Item();

		public boolean isOmit() {
			return (this == Omit);
		}
	
		/**
		 * When value is a marker, only the flag changes and m_buySellFlag keeps its previous
		 * value. set_price and set_quantity follow the same rule.
		 */
		public void set_buySellFlag(int value) {
			if (Omits.isOmit(value)) {
				m_omit_buySellFlag = true;
			} else {
				m_omit_buySellFlag = false;
				m_buySellFlag = value;
			}
		}
		public void set_price(double value) {
			if (Omits.isOmit(value)) {
				m_omit_price = true;
			} else {
				m_omit_price = false;
				m_price = value;
			}
		}
		public void set_quantity(double value) {
			if (Omits.isOmit(value)) {
				m_omit_quantity = true;
			} else {
				m_omit_quantity = false;
				m_quantity = value;
			}
		}
	}

	public static class Data extends ArrayFieldObject<Item> implements Serializable{

		public Data() {
		}

		public Data(Item... values) {
			for (Item v : values)
				add(v);
		}

		@Override
		public void add(Item data) {
			super.add(data);
		}

		/**
		 * Marker compared by reference in isOmit, kept apart from the m_omit_data flag.
		 */
		public static Data Omit = new Data();

		public boolean isOmit() {
			return (this == Omit);
		}
	}

	@Override
	public Object GetValueByKeyCode(int keycode) {
		// Key codes do not follow declaration order: code 3 is the symbol and code 5 is the
		// transaction id.
		switch (keycode) {
		case 1 :
			return get_pt();
		case 2 :
			return m_seq;
		case 3 :
			return m_symbol;
		case 4 :
			return m_data;
		case 5 :
			return m_transactionId;
		}
		return null;
	}

	@Override
	public void SetValueByKeyCode(int keycode, Object val) {
		switch (keycode) {
		case 2 :
			m_seq = ((Number) val).intValue();
			break;
		case 3 :
			m_symbol = (String) val;
			break;
		case 4 :
			m_data = (Data) val;
			m_omit_data = false;
			break;
		case 5 :
			m_transactionId = (String) val;
			m_omit_transactionId = false;
			break;
		}
	}

	/**
	 * Same rule as the Item setters: a marker raises the flag and leaves m_transactionId
	 * unchanged.
	 */
	public void set_transactionId(String value) {
		if (Omits.isOmit(value)) {
			m_omit_transactionId = true;
		} else {
			m_omit_transactionId = false;
			m_transactionId = value;
		}
	}
}
