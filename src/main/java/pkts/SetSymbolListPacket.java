/*
 * Carries a user, market, group and transaction id with an array of Symbols records, each wrapping
 * one symbol string, plus two optional ints, qtype and allowemp. Generic code reads and writes the
 * packet by tag id: tags 7 through 9 cover the array and the optional ints, and tag 1 returns
 * get_pt() from BasePacket. Each optional int pairs with an m_omit_ flag. set_qtype and
 * set_allowemp raise the flag for omit values, while tag writes clear it.
 */
package pkts;

import java.io.Serializable;

import pkt.codec.GetMember;
import pkt.def.PacketDef;
import pkt.field.values.Omits;
import pkt.fields.ArrayFieldObject;
import pkt.java.BasePacket;

public class SetSymbolListPacket extends BasePacket implements Serializable
{
	public SetSymbolListPacket()
	{
		super(PacketDef.SetSymbolList);
	}
	public SetSymbolListPacket(int seq, String user, String market, String group, String txid, Data data, int qtype, int allowemp)
	{
		this();
		m_seq = seq;
		m_user = user;
		m_market = market;
		m_group = group;
		m_txid = txid;
		m_data = data;
		// The flags follow Omits.isOmit, but both ints are stored either way. This differs from
		// the set_ methods, which leave the field untouched for omit values.
		if (Omits.isOmit(qtype))
		{
			m_omit_qtype = true;
		}
		else
		{
			m_omit_qtype = false;
		}
		m_qtype = qtype;
		if (Omits.isOmit(allowemp))
		{
			m_omit_allowemp = true;
		}
		else
		{
			m_omit_allowemp = false;
		}
		m_allowemp = allowemp;
	}
	public int m_seq;
	public String m_txid;
	public String m_user;
	public String m_market;
	public String m_group;
	public static class Symbols extends GetMember implements Serializable
	{
		public Symbols()
		{
		}
		public static Symbols Omit = new Symbols();
		public Symbols(String sym)
		{
			this();
			m_sym = sym;
		}


		public boolean isOmit()
		{
			// True only for the shared Omit instance; a Symbols holding a null symbol is not it.
			return this == Omit;
		}
		public String m_sym;
		@Override
		public Object GetValueByKeyCode(int tagid)
		{
			// Only tag 1 exists here, so any other tag reads null and writes to it are ignored.
			switch(tagid)
			{
			case 1:
				return m_sym;
			}
			return null;
		}
		@Override
		public void SetValueByKeyCode(int tagid, Object value)
		{
			switch(tagid)
			{
			case 1:
				m_sym = ((String)value);
				break;
			}
		}
	}
	public static class Data extends ArrayFieldObject<Symbols> implements Serializable
	{
		public Data(Symbols... syms)
		{
			for (Symbols f: syms)
			{
				add(f);
			}
		}
		public Data()
		{
		}
		/**
		 * Data.Omit is a single shared mutable instance, so adding to it changes it for every
		 * packet that references it.
		 */
		public static Data Omit = new Data();
		@Override
		public void add(Symbols obj)
		{
			super.add(obj);
		}
		public boolean isOmit()
		{
			return this == Omit;
		}
	}
	public Data m_data = new Data();

	public boolean m_omit_qtype = false;
	public int m_qtype;

	public boolean m_omit_allowemp = false;
	public int m_allowemp;
	@Override
	public Object GetValueByKeyCode(int tagid)
	{
		switch(tagid)
		{
		case 1:
			return get_pt();
		case 2:
			return m_seq;
		case 3:
			return m_user;
		case 4:
			return m_market;
		case 5:
			return m_group;
		case 6:
			return m_txid;
		case 7:
			return m_data;
		case 8:
			return m_qtype;
		case 9:
			return m_allowemp;
		}
		return null;
	}
	@Override
	public void SetValueByKeyCode(int tagid, Object value)
	{
		switch(tagid)
		{
		case 2:
			m_seq = ((Number)value).intValue();
			break;
		case 3:
			m_user = ((String)value);
			break;
		case 4:
			m_market = ((String)value);
			break;
		case 5:
			m_group = ((String)value);
			break;
		case 6:
			m_txid = ((String)value);
			break;
		case 7:
			m_data = ((Data)value);
			break;
		case 8:
			// A Double of 2.9 narrows to 2 because intValue truncates.
			m_qtype = ((Number)value).intValue();
			m_omit_qtype = false;
			break;
		case 9:
			m_allowemp = ((Number)value).intValue();
			m_omit_allowemp = false;
			break;
		}
	}
	public void set_allowemp(int v)
	{
		if (Omits.isOmit(v))
		{
			m_omit_allowemp = true;
		}
		else
		{
			m_omit_allowemp = false;
			m_allowemp = v;
		}
	}
	public void set_qtype(int v)
	{
		if (Omits.isOmit(v))
		{
			m_omit_qtype = true;
		}
		else
		{
			m_omit_qtype = false;
			m_qtype = v;
		}
	}

}
