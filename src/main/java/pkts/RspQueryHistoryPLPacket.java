/*
 * Models a response packet carrying a sequence number, a type code and a list of history items,
 * each pairing a double pl with a date string. Every field has a companion m_omit_ flag;
 * constructors and setters raise it when Omits.isOmit matches the value. The key-code accessors
 * read and write fields by number, so generic codec code can walk the packet. HistoryItem and Data
 * each keep a static Omit instance that stands for a wholly omitted item or list, recognised by
 * identity.
 */
package pkts;

import java.io.Serializable;

import pkt.codec.GetMember;
import pkt.def.PacketDef;
import pkt.field.values.Omits;
import pkt.fields.ArrayFieldObject;
import pkt.java.BasePacket;

public class RspQueryHistoryPLPacket extends BasePacket implements Serializable{
	
	public int m_seq;
	public boolean m_omit_seq = false;

	public int m_type;
	public boolean m_omit_type = false;

	public Data m_data = new Data();
	public boolean m_omit_data = false;

	/**
	 * Element of the Data list; key code 1 maps to pl and key code 2 to date.
	 */
	public static class HistoryItem extends GetMember implements Serializable {

		public double m_pl;
		public boolean m_omit_pl = false;

		public String m_date;
		public boolean m_omit_date = false;

		public HistoryItem(){

		}

		/**
		 * Unlike set_pl and set_date, this stores the value even when it is flagged as omitted.
		 */
		public HistoryItem(double pl, String date) {
			this();
			if (Omits.isOmit(pl))
				m_omit_pl = true;
			else
				m_omit_pl = false;
			this.m_pl = pl;
			if (Omits.isOmit(date))
				m_omit_date = true;
			else
				m_omit_date = false;
			this.m_date = date;
		}



		@SuppressWarnings("unchecked")
		@Override
		public Object GetValueByKeyCode(int keycode) {
			Object result = null;
			switch (keycode) {
			case 1:
				result = m_pl;
				break;
			case 2:
				result = m_date;
				break;
			}
			return result;
		}

		public boolean isOmit() {
			// Identity test against the shared Omit instance, so an item built with equal values
			// still reports false.
			return this==Omit;
		}
		
		@SuppressWarnings("unchecked")
		@Override
		public void SetValueByKeyCode(int keycode, Object v) {
			switch (keycode) {
			case 1:
				m_pl = ((Number)v).doubleValue();
				m_omit_pl = false;
				break;
			case 2:
				m_date = (String)v;
				m_omit_date = false;
				break;
			}
		}


		public void set_pl(double pl) {
			// When the value is omitted, the old m_pl is kept and only the flag is raised.
			if(Omits.isOmit(pl))
				m_omit_pl = true;
			else {
				m_omit_pl = false;
				m_pl = pl;
			}
		}

		public void set_date(String date) {
			if(Omits.isOmit(date))
				m_omit_date = true;
			else {
				m_omit_date = false;
				m_date = date;
			}
		}

		/**
		 * Shared by every holder, so changing its public fields changes it for all of them.
		 */
		public static HistoryItem Omit = new HistoryItem();
	}

	/**
	 * Ordered list of HistoryItem values that a packet carries under key code 4.
	 */
	public static class Data extends ArrayFieldObject<HistoryItem> implements Serializable {


		public Data(){

		}

		/**
		 * Adds items in the order given; with no arguments the list starts empty.
		 */
		public Data(HistoryItem... datas) {
			for (HistoryItem v : datas) {
				add(v);
			}
		}

		@Override
		public void add(HistoryItem v) {
			super.add(v);
		}
		public boolean isOmit() {
			return this==Omit;
		}
		
		public static Data Omit = new Data();
	}


	public RspQueryHistoryPLPacket(int seq, int type, Data data) {
		this();
		if (Omits.isOmit(seq))
			m_omit_seq = true;
		else
			m_omit_seq = false;
		this.m_seq = seq;
		if (Omits.isOmit(type))
			m_omit_type = true;
		else
			m_omit_type = false;
		this.m_type = type;
		// Only the exact Data.Omit instance marks the list as omitted; a separately built empty
		// Data counts as present.
		if (data==Data.Omit)
			m_omit_data = true;
		else
			m_omit_data = false;
		this.m_data = data;
	}

	public RspQueryHistoryPLPacket() {
		super(PacketDef.RspQueryHistoryPL);
	}


	/**
	 * <summary>
	 * set seq
	 * </summary>
	 */
	public void set_seq(int seq) {
		if(Omits.isOmit(seq))
			m_omit_seq = true;
		else {
			m_omit_seq = false;
			m_seq = seq;
		}
	}

	/**
	 * <summary>
	 * set type
	 * </summary>
	 */
	public void set_type(int type) {
		if(Omits.isOmit(type))
			m_omit_type = true;
		else {
			m_omit_type = false;
			m_type = type;
		}
	}

	/**
	 * Key code 1 yields get_pt() from BasePacket, codes 2 to 4 map to seq, type and data, and any
	 * other code gives null.
	 */
	public Object GetValueByKeyCode(int keycode) {
		Object result = null;
		switch (keycode) {
		case 1:
			result = get_pt();
			break;
		case 2:
			result = m_seq;
			break;
		case 3:
			result = m_type;
			break;
		case 4:
			result = m_data;
			break;
		}
		return result;
	}

	/**
	 * Key code 1 has no case, so the packet type cannot be written here; v for keys 2 and 3 must
	 * be a Number.
	 */
	public void SetValueByKeyCode(int keycode, Object v) {
		switch (keycode) {
		case 2:
			m_seq = ((Number)v).intValue();
			m_omit_seq = false;
			break;
		case 3:
			m_type = ((Number)v).intValue();
			m_omit_type = false;
			break;
		case 4:
			m_data = (Data)v;
			m_omit_data = false;
			break;
		}
	}

}
