/*
 * Carries a user, market and transaction id together with an array of symbol groups, each a
 * SymGroups record held in the Data array. The packet and each SymGroups both expose their fields
 * by numeric tag. Tag 6 of the packet carries the whole Data array, and tag 1 reads get_pt() from
 * BasePacket. The Omit singletons on SymGroups and Data are compared by identity, so only those
 * exact instances report isOmit.
 */
package pkts;

import java.io.Serializable;

import pkt.codec.GetMember;
import pkt.def.PacketDef;
import pkt.field.values.Omits;
import pkt.fields.ArrayFieldObject;
import pkt.java.BasePacket;

public class SetSymbolListGroupsPacket extends BasePacket implements Serializable
{
	public SetSymbolListGroupsPacket()
	{
		super(PacketDef.SetSymbolListGroups);
	}
	/**
	 * The constructor takes data by reference without copying it. Calling the no-argument
	 * constructor first sets the PacketDef.
	 */
	public SetSymbolListGroupsPacket(int seq, String user, String market, String txid, Data data)
	{
		this();
		m_seq = seq;
		m_user = user;
		m_market = market;
		m_txid = txid;
		m_data = data;
	}
	public int m_seq;
	public String m_txid;
	public String m_user;
	public String m_market;
	public static class SymGroups extends GetMember implements Serializable
	{
		public SymGroups()
		{
		}
		public static SymGroups Omit = new SymGroups();
		/**
		 * Unlike set_symcount, the count is stored even when Omits.isOmit flags it, so m_symcount
		 * always holds the argument.
		 */
		public SymGroups(String grpid, String grpname, int symcount)
		{
			this();
			m_grpid = grpid;
			m_grpname = grpname;
			if (Omits.isOmit(symcount))
			{
				m_omit_symcount = true;
			}
			else
			{
				m_omit_symcount = false;
			}
			m_symcount = symcount;
		}


		public boolean isOmit()
		{
			// This is an identity check: a fresh SymGroups whose fields are all unset still
			// returns false.
			return this == Omit;
		}
		public String m_grpid;
		public String m_grpname;

		public boolean m_omit_symcount = false;
		public int m_symcount;
		@Override
		public Object GetValueByKeyCode(int tagid)
		{
			switch(tagid)
			{
			case 1:
				return m_grpid;
			case 2:
				return m_grpname;
			case 3:
				return m_symcount;
			}
			return null;
		}
		@Override
		public void SetValueByKeyCode(int tagid, Object value)
		{
			switch(tagid)
			{
			case 1:
				m_grpid = ((String)value);
				break;
			case 2:
				m_grpname = ((String)value);
				break;
			case 3:
				m_symcount = ((Number)value).intValue();
				m_omit_symcount = false;
				break;
			}
		}
		public void set_symcount(int v)
		{
			if (Omits.isOmit(v))
			{
				m_omit_symcount = true;
			}
			else
			{
				m_omit_symcount = false;
				m_symcount = v;
			}
		}
	}
	public static class Data extends ArrayFieldObject<SymGroups> implements Serializable
	{
		public Data(SymGroups... symgroups)
		{
			// Elements are appended in argument order through the overridden add.
			for (SymGroups f: symgroups)
			{
				add(f);
			}
		}
		public Data()
		{
		}
		public static Data Omit = new Data();
		@Override
		public void add(SymGroups obj)
		{
			super.add(obj);
		}
		public boolean isOmit()
		{
			return this == Omit;
		}
	}
	/**
	 * Starts as an empty array rather than Data.Omit, so isOmit() is false until Data.Omit is
	 * assigned.
	 */
	public Data m_data = new Data();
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
			return m_txid;
		case 6:
			return m_data;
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
			m_txid = ((String)value);
			break;
		case 6:
			// The whole array is replaced. A value of another type throws ClassCastException; null
			// is accepted and leaves m_data null.
			m_data = ((Data)value);
			break;
		}
	}

}
