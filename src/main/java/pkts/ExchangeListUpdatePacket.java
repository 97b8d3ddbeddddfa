/*
 * Carries a sequence number, optional error text and a tree of exchanges, each holding its
 * categories, under PacketDef.ExchangeListUpdate. The nested Exchange and Category records and
 * their Exchanges and Categories lists offer the same key-code accessors as the packet, so generic
 * code can walk the whole tree. Nested key codes start at 0x1 because those records carry no
 * packet type. Each nested type keeps a shared static Omit instance that isOmit matches by
 * identity. Optional names use m_omit_ flags, which the constructors and set_ methods set.
 */
package pkts;

import java.io.Serializable;

import pkt.codec.GetMember;
import pkt.def.PacketDef;
import pkt.field.values.Omits;
import pkt.fields.ArrayFieldObject;
import pkt.java.BasePacket;

public class ExchangeListUpdatePacket extends BasePacket implements Serializable
{
	public boolean	m_omit_err = false;
	public boolean	m_omit_msg = false;

	public int m_seq;
	public String m_err;
	public String m_msg;
	/**
	 * Starts as an empty list, so a default packet never holds null here. The full constructor and
	 * key code 0x5 replace it with the caller's object reference.
	 */
	public Exchanges m_exchanges = new Exchanges();

	public ExchangeListUpdatePacket() { super(PacketDef.ExchangeListUpdate); }

	public ExchangeListUpdatePacket(int seq, String err, String msg, Exchanges exchanges)
	{
		this();
		m_seq = seq;
		if (Omits.isOmit(err)) m_omit_err = true; else m_omit_err = false;
		m_err = err;
		if (Omits.isOmit(msg)) m_omit_msg = true; else m_omit_msg = false;
		m_msg = msg;
		m_exchanges = exchanges;
	}

	/**
	 * for dynamic memeber
	 */
	@Override
	public Object GetValueByKeyCode(int key_code)
	{
		Object oret;
		switch (key_code)
		{
			case 0x1: oret = get_pt(); break;
			case 0x2: oret = m_seq; break;
			case 0x3: oret = m_err; break;
			case 0x4: oret = m_msg; break;
			case 0x5: oret = m_exchanges; break;
			default: oret = null; break;
		}
		return oret;
	}

	/**
	 * for dynamic memeber
	 */
	@Override
	public void SetValueByKeyCode(int key_code, Object val)
	{
		switch (key_code)
		{
			case 0x2: m_seq = ((Number)val).intValue(); break;
			// Clears the omit flag whatever val is, so a key-code write always marks the error
			// text as present.
			case 0x3: m_err = (String)val; m_omit_err = false; break;
			case 0x4: m_msg = (String)val; m_omit_msg = false; break;
			case 0x5: m_exchanges = (Exchanges)val; break;
		}
	}

	public void set_err(String err) { if (Omits.isOmit(err)){ m_omit_err = true;} else { m_omit_err = false; m_err = err;}}

	public void set_msg(String msg) { if (Omits.isOmit(msg)){ m_omit_msg = true;} else { m_omit_msg = false; m_msg = msg;}}

	/**
	 * Unlike set_err and set_msg, this stores err and msg directly and clears both omit flags
	 * without consulting Omits, so an omit value passed here counts as present.
	 */
	public void set_seqerrmsg(int seq, String err, String msg) { m_seq = seq; m_err = err; m_msg = msg; m_omit_err = false; m_omit_msg = false; }

	/**
	 * Category
	 */
	public static class Category extends GetMember implements Serializable
	{
		/**
		 * A shared marker for an absent category. isOmit compares by reference, so a freshly built
		 * empty Category is not treated as omitted.
		 */
		public static Category Omit = new Category();
		public boolean	m_omit_cn_name = false;
		public boolean	m_omit_tw_name = false;

		public String m_category;
		public String m_en_name;
		public String m_cn_name;
		public String m_tw_name;

		public Category() { }

		public Category(String category, String en_name, String cn_name, String tw_name)
		{
			this();
			m_category = category;
			m_en_name = en_name;
			if (Omits.isOmit(cn_name)) m_omit_cn_name = true; else m_omit_cn_name = false;
			m_cn_name = cn_name;
			if (Omits.isOmit(tw_name)) m_omit_tw_name = true; else m_omit_tw_name = false;
			m_tw_name = tw_name;
		}

		/**
		 * for dynamic memeber
		 */
		@Override
		public Object GetValueByKeyCode(int key_code)
		{
			Object oret;
			switch (key_code)
			{
				// Codes start at 0x1 with the category name because nested records reserve no code
				// for a packet type.
				case 0x1: oret = m_category; break;
				case 0x2: oret = m_en_name; break;
				case 0x3: oret = m_cn_name; break;
				case 0x4: oret = m_tw_name; break;
				default: oret = null; break;
			}
			return oret;
		}

		/**
		 * for dynamic memeber
		 */
		@Override
		public void SetValueByKeyCode(int key_code, Object val)
		{
			switch (key_code)
			{
				case 0x1: m_category = (String)val; break;
				case 0x2: m_en_name = (String)val; break;
				case 0x3: m_cn_name = (String)val; m_omit_cn_name = false; break;
				case 0x4: m_tw_name = (String)val; m_omit_tw_name = false; break;
			}
		}

		public boolean isOmit() { return this == Omit; }

		public void set_cn_name(String cn_name) { if (Omits.isOmit(cn_name)){ m_omit_cn_name = true;} else { m_omit_cn_name = false; m_cn_name = cn_name;}}

		public void set_tw_name(String tw_name) { if (Omits.isOmit(tw_name)){ m_omit_tw_name = true;} else { m_omit_tw_name = false; m_tw_name = tw_name;}}
	};

	/**
	 * Category Array
	 * @class Categories
	 */
	public static class Categories extends ArrayFieldObject<Category> implements Serializable
	{
		/**
		 * A marker for an absent list. A new empty Categories still counts as present, because
		 * isOmit checks identity.
		 */
		public static Categories Omit = new Categories();
		public Categories() { }
		/**
		 * Adds each argument in order through add; a call with no arguments gives an empty list.
		 */
		public Categories(Category ... categorys)
		{
			for (Category c : categorys)
				add(c);
		}

		@Override
		public void add(Category m)
		{
			super.add(m);
		}

		public boolean isOmit() { return this == Omit; }
	};

	/**
	 * Exchange
	 */
	public static class Exchange extends GetMember implements Serializable
	{
		public static Exchange Omit = new Exchange();
		public boolean	m_omit_cn_name = false;
		public boolean	m_omit_tw_name = false;

		public String m_exchange;
		public String m_en_name;
		public String m_cn_name;
		public String m_tw_name;
		/**
		 * Defaults to an empty list so an Exchange made with the no-argument constructor has
		 * categories to append to.
		 */
		public Categories m_categories = new Categories();

		public Exchange() { }

		public Exchange(String exchange, String en_name, String cn_name, String tw_name, Categories categories)
		{
			this();
			m_exchange = exchange;
			m_en_name = en_name;
			if (Omits.isOmit(cn_name)) m_omit_cn_name = true; else m_omit_cn_name = false;
			m_cn_name = cn_name;
			if (Omits.isOmit(tw_name)) m_omit_tw_name = true; else m_omit_tw_name = false;
			m_tw_name = tw_name;
			// Stores the caller's list reference, which may be Categories.Omit. No flag tracks
			// this field, so its absence shows only through the list's isOmit.
			m_categories = categories;
		}

		/**
		 * for dynamic memeber
		 */
		@Override
		public Object GetValueByKeyCode(int key_code)
		{
			Object oret;
			switch (key_code)
			{
				case 0x1: oret = m_exchange; break;
				case 0x2: oret = m_en_name; break;
				case 0x3: oret = m_cn_name; break;
				case 0x4: oret = m_tw_name; break;
				case 0x5: oret = m_categories; break;
				default: oret = null; break;
			}
			return oret;
		}

		/**
		 * for dynamic memeber
		 */
		@Override
		public void SetValueByKeyCode(int key_code, Object val)
		{
			switch (key_code)
			{
				case 0x1: m_exchange = (String)val; break;
				case 0x2: m_en_name = (String)val; break;
				case 0x3: m_cn_name = (String)val; m_omit_cn_name = false; break;
				case 0x4: m_tw_name = (String)val; m_omit_tw_name = false; break;
				// Replaces the whole categories list with val; a val that is not a Categories
				// throws ClassCastException.
				case 0x5: m_categories = (Categories)val; break;
			}
		}

		public boolean isOmit() { return this == Omit; }

		public void set_cn_name(String cn_name) { if (Omits.isOmit(cn_name)){ m_omit_cn_name = true;} else { m_omit_cn_name = false; m_cn_name = cn_name;}}

		public void set_tw_name(String tw_name) { if (Omits.isOmit(tw_name)){ m_omit_tw_name = true;} else { m_omit_tw_name = false; m_tw_name = tw_name;}}
	};

	/**
	 * Exchange Array
	 * @class Exchanges
	 */
	public static class Exchanges extends ArrayFieldObject<Exchange> implements Serializable
	{
		/**
		 * The identity marker for an absent exchange list, tested by isOmit in the same way as
		 * Categories.Omit.
		 */
		public static Exchanges Omit = new Exchanges();
		public Exchanges() { }
		public Exchanges(Exchange ... exchanges)
		{
			for (Exchange c : exchanges)
				add(c);
		}

		@Override
		public void add(Exchange m)
		{
			super.add(m);
		}

		public boolean isOmit() { return this == Omit; }
	};
}
