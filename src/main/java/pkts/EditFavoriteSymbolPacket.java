/*
 * Holds a sequence number, a market string and two lists at key codes 2 to 5. In m_symbols, each
 * Symbol entry is a symbol string plus its own SymTags list, while m_tags holds packet-level Tag
 * entries. Every nested element and list type exposes its fields by key code and keeps a static
 * Omit instance, matched only by identity. No field-filling constructor exists, so callers set
 * fields directly or through SetValueByKeyCode.
 */
package pkts;

import java.io.Serializable;

import pkt.codec.GetMember;
import pkt.def.PacketDef;
import pkt.fields.ArrayFieldObject;
import pkt.java.BasePacket;

public class EditFavoriteSymbolPacket extends BasePacket implements Serializable {
	/**
	 * A fixed serialVersionUID stops Java serialization from deriving one from the class shape, so
	 * adding fields keeps streams written by the earlier shape readable.
	 */
	private static final long serialVersionUID = 1L;

	public EditFavoriteSymbolPacket() { super(PacketDef.EditFavoriteSymbol); }

	public Object GetValueByKeyCode(int keyCode)
	{
		switch (keyCode) {
		case 1: return super.get_pt();
		case 2: return this.m_seq;
		case 3: return this.m_market;
		case 4: return this.m_symbols;
		case 5: return this.m_tags;
		}
		return null;
	}
	public void SetValueByKeyCode(int keyCode, Object value)
	{
		switch (keyCode) {
		case 1: break;
		case 2: this.m_seq = ((Number) value).intValue(); return;
		case 3: this.m_market = (String) value; return;
		// The cast targets this class's nested Symbols, not the same-named type in the symbol
		// search packet, which would throw ClassCastException here.
		case 4: this.m_symbols = (Symbols) value; return;
		case 5: this.m_tags = (Tags) value; return;
		}
	}

	public static class Tag extends GetMember implements Serializable {
		public Tag() {}
		static public Tag Omit = new Tag();

		public Object GetValueByKeyCode(int keyCode)
		{
			switch (keyCode) {
			case 1: return this.m_tag;
			}
			return null;
		}
		public void SetValueByKeyCode(int keyCode, Object value)
		{
			switch (keyCode) {
			case 1: this.m_tag = (String) value; return;
			}
		}

		public boolean isOmit() { return (this == Tag.Omit); }


		public Tag(String tag) { this(); this.m_tag = tag; }

		public String m_tag;
	} // Tag
	public static class Tags extends ArrayFieldObject<Tag> implements Serializable {
		public Tags() { super(); }
		static public Tags Omit = new Tags();

		public boolean isOmit() { return (this == Tags.Omit); }

		public void add(Tag m) { super.add(m); }
		public Tags(Tag... m) { this(); for (Tag e : m) add(e); }
	} // Tags
	/**
	 * Same layout as Tag but a separate type, so the generic lists keep per-symbol tags and
	 * packet-level tags apart at compile time.
	 */
	public static class SymTag extends GetMember implements Serializable {
		public SymTag() {}
		static public SymTag Omit = new SymTag();

		public Object GetValueByKeyCode(int keyCode)
		{
			switch (keyCode) {
			case 1: return this.m_tag;
			}
			return null;
		}
		public void SetValueByKeyCode(int keyCode, Object value)
		{
			switch (keyCode) {
			case 1: this.m_tag = (String) value; return;
			}
		}

		public boolean isOmit() { return (this == SymTag.Omit); }


		public SymTag(String tag) { this(); this.m_tag = tag; }

		public String m_tag;
	} // SymTag
	public static class SymTags extends ArrayFieldObject<SymTag> implements Serializable {
		public SymTags() { super(); }
		static public SymTags Omit = new SymTags();

		public boolean isOmit() { return (this == SymTags.Omit); }

		public void add(SymTag m) { super.add(m); }
		public SymTags(SymTag... m) { this(); for (SymTag e : m) add(e); }
	} // SymTags
	public static class Symbol extends GetMember implements Serializable {
		public Symbol() {}
		static public Symbol Omit = new Symbol();

		public Object GetValueByKeyCode(int keyCode)
		{
			switch (keyCode) {
			case 1: return this.m_symbol;
			case 2: return this.m_tags;
			}
			return null;
		}
		public void SetValueByKeyCode(int keyCode, Object value)
		{
			switch (keyCode) {
			case 1: this.m_symbol = (String) value; return;
			// Replaces the whole per-symbol list; a null value leaves m_tags null even though the
			// field starts as an empty SymTags.
			case 2: this.m_tags = (SymTags) value; return;
			}
		}

		public boolean isOmit() { return (this == Symbol.Omit); }


		public Symbol(String symbol, SymTags tags) { this(); this.m_symbol = symbol; this.m_tags = tags; }

		public String m_symbol;
		/**
		 * Starts empty so a Symbol built with the no-argument constructor already has a list to
		 * add to.
		 */
		public SymTags m_tags = new SymTags();
	} // Symbol
	public static class Symbols extends ArrayFieldObject<Symbol> implements Serializable {
		public Symbols() { super(); }
		static public Symbols Omit = new Symbols();

		public boolean isOmit() { return (this == Symbols.Omit); }

		public void add(Symbol m) { super.add(m); }
		public Symbols(Symbol... m) { this(); for (Symbol e : m) add(e); }
	} // Symbols

	public int m_seq;
	public String m_market;
	/**
	 * Both lists start empty rather than null, so add() works on a fresh packet; Omit must be
	 * assigned explicitly.
	 */
	public Symbols m_symbols = new Symbols();
	public Tags m_tags = new Tags();
} // EditFavoriteSymbolPacket
