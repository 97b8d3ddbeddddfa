/*
 * Carries a list of trade accounts, each an id and a nickname, under a transaction id. The packet
 * exposes the whole list as key code 3, and each TradeAccount exposes its id and nickname as codes
 * 1 and 2 through the same GetMember scheme. Omission here is marked by shared static instances
 * compared by identity, not by flags.
 */
package pkts;

import java.io.Serializable;

import pkt.codec.GetMember;
import pkt.def.PacketDef;
import pkt.fields.ArrayFieldObject;
import pkt.java.BasePacket;

public class TradeAccountsUpdatePacket extends BasePacket implements Serializable{

	private static final long serialVersionUID = 1L;
	public String m_txid;
	public Data m_data = new Data();

	public TradeAccountsUpdatePacket() {
		super(PacketDef.TradeAccountsUpdate);
	}

	public static class TradeAccount extends GetMember implements Serializable{

		public String m_id;
		public String m_nick;

		public TradeAccount() {
		}

		public TradeAccount(String p_id, String p_nick) {
			this();
			m_id = p_id;
			m_nick = p_nick;
		}

		@Override
		public Object GetValueByKeyCode(int keycode) {
			switch (keycode) {
			case 1 :
				return m_id;
			case 2 :
				return m_nick;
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
				m_nick = (String) val;
				break;
			}
		}

		/**
		 * isOmit compares references, so only this shared instance counts as omitted, and a new
		 * empty TradeAccount does not.
		 */
		public static TradeAccount Omit = new TradeAccount();

		public boolean isOmit() {
			return (this == Omit);
		}
	}

	public static class Data extends ArrayFieldObject<TradeAccount> implements Serializable{

		public Data() {
		}

		public Data(TradeAccount... values) {
			for (TradeAccount v : values)
				add(v);
		}

		@Override
		public void add(TradeAccount data) {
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
			// Replaces the list object outright, and the cast requires a Data rather than a plain
			// ArrayFieldObject.
			m_data = (Data) val;
			break;
		}
	}


}
