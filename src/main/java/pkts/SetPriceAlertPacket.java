/*
 * Holds the fields of a set-price-alert request and exposes them to generic code through numeric
 * tag ids. GetValueByKeyCode reads a field by tag and SetValueByKeyCode writes one; tag 1 returns
 * get_pt() from BasePacket and cannot be written. Seven optional fields each pair with an m_omit_
 * flag. The typed set_ methods raise the flag when Omits.isOmit accepts the value and otherwise
 * store it, while tag writes store the value and clear the flag.
 */
package pkts;

import java.io.Serializable;

import pkt.def.PacketDef;
import pkt.field.values.Omits;
import pkt.java.BasePacket;

public class SetPriceAlertPacket extends BasePacket implements Serializable
{
	public SetPriceAlertPacket()
	{
		super(PacketDef.SetPriceAlert);
	}
	private static final long serialVersionUID = 1L;
	public int m_seq;
	public String m_txid;
	public String m_user;
	public String m_sym;
	public int m_type;
	public double m_price;
	public String m_msgid;
	public double m_upper;
	public double m_downper;
	public int m_version;
	public String m_behalf;
	public String m_token;

	public boolean m_omit_price = false;
	public boolean m_omit_msgid = false;
	public boolean m_omit_upper = false;
	public boolean m_omit_downper = false;
	public boolean m_omit_version = false;
	public boolean m_omit_behalf = false;
	public boolean m_omit_token = false;
	/**
	 * Tag numbers do not follow field declaration order: m_txid is tag 7 although it is declared
	 * before m_user, which is tag 3. An unknown tag returns null.
	 */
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
			return m_sym;
		case 5:
			return m_type;
		case 6:
			return m_price;
		case 7:
			return m_txid;
		case 8:
			return m_msgid;
		case 9:
			return m_upper;
		case 10:
			return m_downper;
		case 11:
			return m_version;
		case 12:
			return m_behalf;
		case 13:
			return m_token;
		}
		return null;
	}
	/**
	 * Numeric tags accept any Number and narrow it, so a Long of 3000000000 becomes the int
	 * -1294967296. A null or non-Number value throws. Tags outside 2 to 13 are ignored.
	 */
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
			m_sym = ((String)value);
			break;
		case 5:
			m_type = ((Number)value).intValue();
			break;
		case 6:
			m_price = ((Number)value).doubleValue();
			// A tag write marks the field present without consulting Omits, unlike set_price.
			m_omit_price = false;
			break;
		case 7:
			m_txid = ((String)value);
			break;
		case 8:
			m_msgid = ((String)value);
			m_omit_msgid = false;
			break;
		case 9:
			m_upper = ((Number)value).doubleValue();
			m_omit_upper = false;
			break;
		case 10:
			m_downper = ((Number)value).doubleValue();
			m_omit_downper = false;
			break;
		case 11:
			m_version = ((Number)value).intValue();
			m_omit_version = false;
			break;
		case 12:
			m_behalf = ((String)value);
			m_omit_behalf = false;
			break;
		case 13:
			m_token = ((String)value);
			m_omit_token = false;
			break;
		}
	}
	public void set_behalf(String v)
	{
		// When the value counts as omitted only the flag changes, so m_behalf keeps whatever it
		// held before.
		if (Omits.isOmit(v))
		{
			m_omit_behalf = true;
		}
		else
		{
			m_omit_behalf = false;
			m_behalf = v;
		}
	}
	public void set_downper(double v)
	{
		if (Omits.isOmit(v))
		{
			m_omit_downper = true;
		}
		else
		{
			m_omit_downper = false;
			m_downper = v;
		}
	}
	public void set_msgid(String v)
	{
		if (Omits.isOmit(v))
		{
			m_omit_msgid = true;
		}
		else
		{
			m_omit_msgid = false;
			m_msgid = v;
		}
	}
	public void set_price(double v)
	{
		if (Omits.isOmit(v))
		{
			m_omit_price = true;
		}
		else
		{
			m_omit_price = false;
			m_price = v;
		}
	}
	public void set_token(String v)
	{
		if (Omits.isOmit(v))
		{
			m_omit_token = true;
		}
		else
		{
			m_omit_token = false;
			m_token = v;
		}
	}
	public void set_upper(double v)
	{
		if (Omits.isOmit(v))
		{
			m_omit_upper = true;
		}
		else
		{
			m_omit_upper = false;
			m_upper = v;
		}
	}
	public void set_version(int v)
	{
		if (Omits.isOmit(v))
		{
			m_omit_version = true;
		}
		else
		{
			m_omit_version = false;
			m_version = v;
		}
	}

}
