/*
 * Carries a sequence number, an int category, a market string and a list of symbol entries at key
 * codes 2 to 5. Each entry is a Symbols object whose one String field sits at its own key code 1,
 * and a Data array holds the entries. Both nested types keep a static Omit instance, recognized
 * only by identity, that callers can pass to mark a value as absent.
 */
package pkts;

import java.io.Serializable;

import pkt.codec.GetMember;
import pkt.def.PacketDef;
import pkt.fields.ArrayFieldObject;
import pkt.java.BasePacket;

public class DEVOPSSetSymbolForSearchPacket extends BasePacket implements Serializable {
	public DEVOPSSetSymbolForSearchPacket() { super(PacketDef.DEVOPSSetSymbolForSearch); }

	public Object GetValueByKeyCode(int keyCode)
	{
		switch (keyCode) {
		case 1: return super.get_pt();
		case 2: return this.m_seq;
		case 3: return this.m_category;
		case 4: return this.m_market;
		case 5: return this.m_data;
		}
		return null;
	}
	public void SetValueByKeyCode(int keyCode, Object value)
	{
		switch (keyCode) {
		case 1: break;
		case 2: this.m_seq = ((Number) value).intValue(); return;
		case 3: this.m_category = ((Number) value).intValue(); return;
		case 4: this.m_market = (String) value; return;
		// The cast accepts only Data, so a plain ArrayFieldObject of Symbols throws
		// ClassCastException.
		case 5: this.m_data = (Data) value; return;
		}
	}

	public static class Symbols extends GetMember implements Serializable {
		public Symbols() {}
		static public Symbols Omit = new Symbols();

		public Object GetValueByKeyCode(int keyCode)
		{
			switch (keyCode) {
			case 1: return this.m_sym;
			}
			return null;
		}
		public void SetValueByKeyCode(int keyCode, Object value)
		{
			switch (keyCode) {
			case 1: this.m_sym = (String) value; return;
			}
		}

		/**
		 * True only for the shared Omit object; a new Symbols with a null m_sym is not an omit.
		 */
		public boolean isOmit() { return (this == Symbols.Omit); }


		public Symbols(String sym) { this(); this.m_sym = sym; }

		public String m_sym;
	} // Symbols
	public static class Data extends ArrayFieldObject<Symbols> implements Serializable {
		public Data() { super(); }
		static public Data Omit = new Data();

		public boolean isOmit() { return (this == Data.Omit); }

		public void add(Symbols m) { super.add(m); }
		/**
		 * Adds the arguments in order, so Data() with none gives an empty list, which is still not
		 * Data.Omit.
		 */
		public Data(Symbols... m) { this(); for (Symbols e : m) add(e); }
	} // Data

	public DEVOPSSetSymbolForSearchPacket(int seq, int category, String market, Data data) { this(); this.m_seq = seq; this.m_category = category; this.m_market = market; this.m_data = data; }

	public int m_seq;
	public int m_category;
	public String m_market;
	public Data m_data = new Data();
} // DEVOPSSetSymbolForSearchPacket
