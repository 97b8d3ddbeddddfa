/*
 * Holds a response with a request sequence number, error code, error message, two int settings and
 * a list of Broker entries, each field paired with a flag marking it omitted. Broker entries carry
 * their own key-coded fields and are collected in a Data list stored in m_data. Both nested types
 * expose a shared static Omit instance, and omission of a Broker or a Data is decided by identity
 * against that instance, not by content. Values move in and out through the constructors, setters
 * and the key-code methods.
 */
package pkts;

import java.io.Serializable;

import pkt.codec.GetMember;
import pkt.def.PacketDef;
import pkt.field.values.Omits;
import pkt.fields.ArrayFieldObject;
import pkt.java.BasePacket;

public class RspQryBindBrokerPacket extends BasePacket implements Serializable {
	public boolean m_omit_seq;
	/**
	 * 上层请求序号
	 */
	public int m_seq;
	public boolean m_omit_err;
	/**
	 * 错误号
	 */
	public String m_err;
	public boolean m_omit_msg;
	/**
	 * 错误消息
	 */
	public String m_msg;

	/**
	 * 绑定的期货公司
	 */
	public static class Broker extends GetMember implements Serializable {
		public boolean m_omit_brokerId;
		/**
		 * 期货公司
		 */
		public String m_brokerId;
		public boolean m_omit_account;
		/**
		 * 期货账号
		 */
		public String m_account;
		public boolean m_omit_type;
		/**
		 * 类型
		 */
		public String m_type;
		/**
		 * Shared sentinel for an omitted Broker; a new Broker() with the same content is not
		 * treated as omitted.
		 */
		public static Broker Omit = new Broker();

		public Broker() {
			m_omit_brokerId = false;
			m_omit_account = false;
			m_omit_type = false;
		}

		public Broker(	String param_brokerId,
														String param_account,
														String param_type
		) {
			this();
			if (Omits.isOmit(param_brokerId)){
				m_omit_brokerId = true;
			} else {
				m_omit_brokerId = false;
			}
			m_brokerId = param_brokerId;
			if (Omits.isOmit(param_account)){
				m_omit_account = true;
			} else {
				m_omit_account = false;
			}
			m_account = param_account;
			if (Omits.isOmit(param_type)){
				m_omit_type = true;
			} else {
				m_omit_type = false;
			}
			m_type = param_type;
		}

		/**
		 * Broker keys start at 1 with brokerId, since an entry carries no packet type; other keys
		 * return null.
		 */
		public Object GetValueByKeyCode(int keycode) {
			switch (keycode) {
				case 1:
					return m_brokerId;
				case 2:
					return m_account;
				case 3:
					return m_type;
				default:
					return null;
			}
		}

		/**
		 * Unknown keys are ignored; a non-String throws ClassCastException, while null is stored
		 * and the field is still marked present.
		 */
		public void SetValueByKeyCode(int keycode, Object val) {
			switch (keycode) {
				case 1:
					m_brokerId = (String)val;
					m_omit_brokerId = false;
					break;
				case 2:
					m_account = (String)val;
					m_omit_account = false;
					break;
				case 3:
					m_type = (String)val;
					m_omit_type = false;
					break;
			}
		}

		public boolean isOmit() {
			return this == Omit;
		}

		public void set_account(String param_account){
			if (Omits.isOmit(param_account)){
				m_omit_account = true;
			} else {
				m_omit_account = false;
				m_account = param_account;
			}
		}

		public void set_brokerId(String param_brokerId){
			if (Omits.isOmit(param_brokerId)){
				m_omit_brokerId = true;
			} else {
				m_omit_brokerId = false;
				m_brokerId = param_brokerId;
			}
		}

		public void set_type(String param_type){
			if (Omits.isOmit(param_type)){
				m_omit_type = true;
			} else {
				m_omit_type = false;
				m_type = param_type;
			}
		}
	}
	public boolean m_omit_data;
	/**
	 * 绑定的期货公司
	 */
	public static class Data extends ArrayFieldObject<Broker> implements Serializable {
		/**
		 * Shared sentinel for an omitted list, tested by identity in isOmit and in the packet's
		 * value constructor.
		 */
		public static Data Omit = new Data();

		public Data() {
		}

		/**
		 * Adds the entries in argument order; with no arguments the list stays empty, and a null
		 * array throws NullPointerException.
		 */
		public Data(	Broker ... val
		) {
			this();
			for (Broker item:val){
				this.add(item);
			}
		}

		public void add(Broker item) {
			super.add(item);
		}

		public boolean isOmit() {
			return this == Omit;
		}
	}
	public Data m_data;
	public boolean m_omit_autoLogin;
	/**
	 * 自动登录
	 */
	public int m_autoLogin;
	public boolean m_omit_trader;
	/**
	 * 登录交易
	 */
	public int m_trader;

	public RspQryBindBrokerPacket(){
		super(PacketDef.RspQryBindBroker);
		// Starts with an empty list rather than null, so a default-built packet can take entries
		// through add at once.
		m_data = new Data();
		m_omit_seq = false;
		m_omit_err = false;
		m_omit_msg = false;
		m_omit_data = false;
		m_omit_autoLogin = false;
		m_omit_trader = false;
	}

	public RspQryBindBrokerPacket(int param_seq,
														String param_err,
														String param_msg,
														Data param_data,
														int param_autoLogin,
														int param_trader
	){
		this();
		if (Omits.isOmit(param_seq)){
			m_omit_seq = true;
		} else {
			m_omit_seq = false;
		}
		m_seq = param_seq;
		if (Omits.isOmit(param_err)){
			m_omit_err = true;
		} else {
			m_omit_err = false;
		}
		m_err = param_err;
		if (Omits.isOmit(param_msg)){
			m_omit_msg = true;
		} else {
			m_omit_msg = false;
		}
		m_msg = param_msg;
		// Identity test against Data.Omit: a null argument counts as present and leaves m_data
		// null, and an omitted one leaves m_data pointing at the shared sentinel.
		if (param_data == Data.Omit){
			m_omit_data = true;
		} else {
			m_omit_data = false;
		}
		m_data = param_data;
		if (Omits.isOmit(param_autoLogin)){
			m_omit_autoLogin = true;
		} else {
			m_omit_autoLogin = false;
		}
		m_autoLogin = param_autoLogin;
		if (Omits.isOmit(param_trader)){
			m_omit_trader = true;
		} else {
			m_omit_trader = false;
		}
		m_trader = param_trader;
	}

	/**
	 * Key 1 is the packet type from BasePacket and keys 2 to 7 follow field order; key 5 returns
	 * the list object itself, so changes to it alter this packet.
	 */
	public Object GetValueByKeyCode(int keycode) {
		switch (keycode) {
			case 1:
				return this.get_pt();
			case 2:
				return m_seq;
			case 3:
				return m_err;
			case 4:
				return m_msg;
			case 5:
				return m_data;
			case 6:
				return m_autoLogin;
			case 7:
				return m_trader;
			default:
				return null;
		}
	}

	/**
	 * Keys 2, 6 and 7 take any Number narrowed by intValue, so a Long 4294967297 becomes 1; key 5
	 * needs a Data and replaces the whole list.
	 */
	public void SetValueByKeyCode(int keycode, Object val) {
		switch (keycode) {
			case 2:
				m_seq = ((Number)val).intValue();
				m_omit_seq = false;
				break;
			case 3:
				m_err = (String)val;
				m_omit_err = false;
				break;
			case 4:
				m_msg = (String)val;
				m_omit_msg = false;
				break;
			case 5:
				m_data = (Data)val;
				m_omit_data = false;
				break;
			case 6:
				m_autoLogin = ((Number)val).intValue();
				m_omit_autoLogin = false;
				break;
			case 7:
				m_trader = ((Number)val).intValue();
				m_omit_trader = false;
				break;
		}
	}

	public void set_autoLogin(int param_autoLogin){
		if (Omits.isOmit(param_autoLogin)){
			m_omit_autoLogin = true;
		} else {
			m_omit_autoLogin = false;
			m_autoLogin = param_autoLogin;
		}
	}

	public void set_err(String param_err){
		if (Omits.isOmit(param_err)){
			m_omit_err = true;
		} else {
			m_omit_err = false;
			m_err = param_err;
		}
	}

	public void set_msg(String param_msg){
		if (Omits.isOmit(param_msg)){
			m_omit_msg = true;
		} else {
			m_omit_msg = false;
			m_msg = param_msg;
		}
	}

	public void set_seq(int param_seq){
		if (Omits.isOmit(param_seq)){
			m_omit_seq = true;
		} else {
			m_omit_seq = false;
			m_seq = param_seq;
		}
	}

	/**
	 * Sets sequence, error and message without the Omits check and clears their flags; the list
	 * and both int settings stay untouched.
	 */
	public void set_seqerrmsg(	int param_seq,
												String param_err,
												String param_msg){
		m_seq = param_seq;
		m_err = param_err;
		m_msg = param_msg;
		m_omit_seq = false;
		m_omit_err = false;
		m_omit_msg = false;
	}

	public void set_trader(int param_trader){
		if (Omits.isOmit(param_trader)){
			m_omit_trader = true;
		} else {
			m_omit_trader = false;
			m_trader = param_trader;
		}
	}
}
