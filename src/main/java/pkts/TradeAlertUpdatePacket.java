/*
 * Carries a batch of trade alerts for a user under a transaction id, together with error and
 * message fields. The packet maps its fields to key codes 2 to 6, and each TradeAlert in the
 * TradeAlertData list maps its own nine fields to codes 1 to 9. Omission is tracked in two ways:
 * boolean flags set through Omits for scalar fields, and identity with a shared static Omit
 * instance for the list.
 */
package pkts;

import java.io.Serializable;

import pkt.codec.GetMember;
import pkt.def.PacketDef;
import pkt.field.values.Omits;
import pkt.fields.ArrayFieldObject;
import pkt.java.BasePacket;

public class TradeAlertUpdatePacket extends BasePacket implements Serializable{

	
	public String m_txid;
	public String m_user;
	public boolean m_omit_data = false;
	/**
	 * Starts as an empty list rather than the Omit instance, so a default packet holds an empty
	 * list with m_omit_data false.
	 */
	public TradeAlertData m_data = new TradeAlertData();
	public boolean m_omit_err = false;
	public String m_err;
	public boolean m_omit_msg = false;
	public String m_msg;

	public TradeAlertUpdatePacket() {
		super(PacketDef.TradeAlertUpdate);
	}

	public TradeAlertUpdatePacket(String p_txid, String p_user, TradeAlertData p_data, String p_err, String p_msg) {
		
		this();
		
		m_txid = p_txid;
		m_user = p_user;
		
		// The list is tested by reference against TradeAlertData.Omit, not through Omits, so an
		// empty list passed in is not treated as omitted.
		if (p_data == TradeAlertData.Omit) {
			m_omit_data = true;
		} else {
			m_omit_data = false;
		}
		m_data = p_data;
		
		if (Omits.isOmit(p_err)) {
			m_omit_err = true;
		} else {
			m_omit_err = false;
		}
		m_err = p_err;
		
		if (Omits.isOmit(p_msg)) {
			m_omit_msg = true;
		} else {
			m_omit_msg = false;
		}
		m_msg = p_msg;
	}

	@Override
	public Object GetValueByKeyCode(int keycode) {
		// Code 1 returns the packet type from get_pt(), and unknown codes return null.
		// SetValueByKeyCode ignores code 1.
		switch (keycode) {
		case 1 :
			return get_pt();
		case 2 :
			return m_txid;
		case 3 :
			return m_user;
		case 4 :
			return m_data;
		case 5 :
			return m_err;
		case 6 :
			return m_msg;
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
			// Setting the list by key code clears m_omit_data, even when val is the Omit instance.
			m_data = (TradeAlertData) val;
			m_omit_data = false;
			break;
		case 5 :
			m_err = (String) val;
			m_omit_err = false;
			break;
		case 6 :
			m_msg = (String) val;
			m_omit_msg = false;
			break;
		}
	}

	
	public void set_err(String value) {
		if (Omits.isOmit(value)) {
			m_omit_err = true;
		} else {
			m_omit_err = false;
			m_err = value;
		}
	}
	
	
	/**
	 * Clears both flags without consulting Omits. set_err and set_msg are the paths that raise a
	 * flag for a marker.
	 */
	public void set_errmsg(String value1, String value2) {
		
		m_err = value1;
		m_msg = value2;
		m_omit_err = false;
		m_omit_msg = false;
	
}
	
	
	public void set_msg(String value) {
		if (Omits.isOmit(value)) {
			m_omit_msg = true;
		} else {
			m_omit_msg = false;
			m_msg = value;
		}
	}
	
	
	
	public static class TradeAlert extends GetMember implements Serializable{

		public String m_msgid;
		public String m_datetime;
		public String m_user;
		public String m_symbol;
		public String m_price;
		public double m_qty;
		public String m_content;
		public boolean m_omit_reason = false;
		public int m_reason;
		public boolean m_omit_symtype = false;
		public String m_symtype;

		public TradeAlert() {
		}

		/**
		 * m_msgid through m_content are stored without omit checks. Only reason and symtype get
		 * flags, and they keep the passed value even when it is omitted.
		 */
		public TradeAlert(String p_msgid, String p_datetime, String p_user, String p_symbol, String p_price, double p_qty, String p_content, int p_reason, String p_symtype) {
			this();
			m_msgid = p_msgid;
			m_datetime = p_datetime;
			m_user = p_user;
			m_symbol = p_symbol;
			m_price = p_price;
			m_qty = p_qty;
			m_content = p_content;
			
			if (Omits.isOmit(p_reason)) {
				m_omit_reason = true;
			} else {
				m_omit_reason = false;
			}
			m_reason = p_reason;
			
			if (Omits.isOmit(p_symtype)) {
				m_omit_symtype = true;
			} else {
				m_omit_symtype = false;
			}
			m_symtype = p_symtype;
		}

		@Override
		public Object GetValueByKeyCode(int keycode) {
			switch (keycode) {
			case 1 :
				return m_msgid;
			case 2 :
				return m_datetime;
			case 3 :
				return m_user;
			case 4 :
				return m_symbol;
			case 5 :
				return m_price;
			case 6 :
				// m_qty and m_reason are returned boxed, as a Double and an Integer.
				return m_qty;
			case 7 :
				return m_content;
			case 8 :
				return m_reason;
			case 9 :
				return m_symtype;
			}
			return null;
		}

		@Override
		public void SetValueByKeyCode(int keycode, Object val) {
			switch (keycode) {
			case 1 :
				m_msgid = (String) val;
				break;
			case 2 :
				m_datetime = (String) val;
				break;
			case 3 :
				m_user = (String) val;
				break;
			case 4 :
				m_symbol = (String) val;
				break;
			case 5 :
				m_price = (String) val;
				break;
			case 6 :
				// Any Number is accepted, so an Integer 3 becomes 3.0.
				m_qty = ((Number) val).doubleValue();
				break;
			case 7 :
				m_content = (String) val;
				break;
			case 8 :
				// intValue truncates, so a Double 2.9 becomes 2, and the omit flag is cleared.
				m_reason = ((Number) val).intValue();
				m_omit_reason = false;
				break;
			case 9 :
				m_symtype = (String) val;
				m_omit_symtype = false;
				break;
			}
		}

		public static TradeAlert Omit = new TradeAlert();

		public boolean isOmit() {
			return (this == Omit);
		}
	
		/**
		 * An omit marker raises the flag but keeps the previous m_reason.
		 */
		public void set_reason(int value) {
			if (Omits.isOmit(value)) {
				m_omit_reason = true;
			} else {
				m_omit_reason = false;
				m_reason = value;
			}
		}
		public void set_symtype(String value) {
			if (Omits.isOmit(value)) {
				m_omit_symtype = true;
			} else {
				m_omit_symtype = false;
				m_symtype = value;
			}
		}
	}

	public static class TradeAlertData extends ArrayFieldObject<TradeAlert> implements Serializable{

		public TradeAlertData() {
		}

		/**
		 * Adds each argument in order. With no arguments the list stays empty but is still a
		 * distinct object from Omit.
		 */
		public TradeAlertData(TradeAlert... values) {
			for (TradeAlert v : values)
				add(v);
		}

		@Override
		public void add(TradeAlert data) {
			super.add(data);
		}

		public static TradeAlertData Omit = new TradeAlertData();

		public boolean isOmit() {
			return (this == Omit);
		}
	}
}
