/*
 * Holds the fields of a UseCoinUpdate packet as public members and exposes them to the BasePacket
 * machinery through numbered key codes. Values come in through the full constructor, the set_
 * methods or SetValueByKeyCode, and go out through GetValueByKeyCode. Key 0x01 yields the packet
 * type from get_pt, and keys 0x02 to 0x0d map one to one onto the fields in declaration order. The
 * fields err, msg, date_start, date_end and added_cash each have an m_omit_ flag recording whether
 * the value was given as an Omits marker, and each write path updates that flag differently.
 */
package pkts;

import java.io.Serializable;

import pkt.def.PacketDef;
import pkt.field.values.Omits;
import pkt.java.BasePacket;

public class UseCoinUpdatePacket extends BasePacket implements Serializable
{
	public UseCoinUpdatePacket()
	{
		super( PacketDef.UseCoinUpdate );
	}
	
	/**
	 * For err, msg, date_start, date_end and added_cash, sets the omit flag from Omits.isOmit but
	 * still stores the argument, so an omit marker ends up in the field and only the flag says the
	 * value is absent.
	 */
	public UseCoinUpdatePacket(String _txid, int _feature, int _coins, int _auto_expand, String _user, String _market, String _err, String _msg, int _used_coins, String _date_start, String _date_end, double _added_cash)
	{
		this();
		m_txid = _txid;
		m_feature = _feature;
		m_coins = _coins;
		m_auto_expand = _auto_expand;
		m_user = _user;
		m_market = _market;
		if (Omits.isOmit(_err))
		{
			m_omit_err = true;
		}
		else
		{
			m_omit_err = false;
		}
		m_err = _err;
		if (Omits.isOmit(_msg))
		{
			m_omit_msg = true;
		}
		else
		{
			m_omit_msg = false;
		}
		m_msg = _msg;
		m_used_coins = _used_coins;
		if (Omits.isOmit(_date_start))
		{
			m_omit_date_start = true;
		}
		else
		{
			m_omit_date_start = false;
		}
		m_date_start = _date_start;
		if (Omits.isOmit(_date_end))
		{
			m_omit_date_end = true;
		}
		else
		{
			m_omit_date_end = false;
		}
		m_date_end = _date_end;
		if (Omits.isOmit(_added_cash))
		{
			m_omit_added_cash = true;
		}
		else
		{
			m_omit_added_cash = false;
		}
		m_added_cash = _added_cash;
	}
	
	public String m_txid;
	public int m_feature;
	public int m_coins;
	public int m_auto_expand;
	public String m_user;
	public String m_market;
	public String m_err;
	public String m_msg;
	public int m_used_coins;
	public String m_date_start;
	public String m_date_end;
	public double m_added_cash;
	
	/**
	 * Flags start false, so after the no-argument constructor every optional field counts as
	 * present until a setter raises its flag.
	 */
	public boolean m_omit_err = false;
	public boolean m_omit_msg = false;
	public boolean m_omit_date_start = false;
	public boolean m_omit_date_end = false;
	public boolean m_omit_added_cash = false;
	
	/**
	 * Clears both flags without consulting Omits, so even an omit-marker argument is treated here
	 * as a present value.
	 */
	public void set_errmsg(String _err, String _msg)
	{
		m_err = _err;
		m_msg = _msg;
		m_omit_err = false;
		m_omit_msg = false;
	}
	
	/**
	 * Unlike the constructor, an omit-marker argument only raises the flag and leaves m_err
	 * holding its previous value.
	 */
	public void set_err(String _err)
	{
		if (Omits.isOmit(_err))
		{
			m_omit_err = true;
		}
		else
		{
			m_omit_err = false;
			m_err = _err;
		}
	}
	public void set_msg(String _msg)
	{
		if (Omits.isOmit(_msg))
		{
			m_omit_msg = true;
		}
		else
		{
			m_omit_msg = false;
			m_msg = _msg;
		}
	}
	public void set_date_start(String _date_start)
	{
		if (Omits.isOmit(_date_start))
		{
			m_omit_date_start = true;
		}
		else
		{
			m_omit_date_start = false;
			m_date_start = _date_start;
		}
	}
	public void set_date_end(String _date_end)
	{
		if (Omits.isOmit(_date_end))
		{
			m_omit_date_end = true;
		}
		else
		{
			m_omit_date_end = false;
			m_date_end = _date_end;
		}
	}
	/**
	 * Uses the double overload of Omits.isOmit; on a marker the previous m_added_cash is kept.
	 */
	public void set_added_cash(double _added_cash)
	{
		if (Omits.isOmit(_added_cash))
		{
			m_omit_added_cash = true;
		}
		else
		{
			m_omit_added_cash = false;
			m_added_cash = _added_cash;
		}
	}
	
	/**
	 * Boxes int and double fields into Integer and Double. Omit flags are not consulted, so an
	 * omitted field still returns whatever it holds. Codes outside 0x01 to 0x0d return null.
	 */
	@Override
	public Object GetValueByKeyCode(int keycode)
	{
		Object result = null;
		switch (keycode)
		{
			case 0x01:
				result=get_pt();
				break;
			case 0x02:
				result=m_txid;
				break;
			case 0x03:
				result=m_feature;
				break;
			case 0x04:
				result=m_coins;
				break;
			case 0x05:
				result=m_auto_expand;
				break;
			case 0x06:
				result=m_user;
				break;
			case 0x07:
				result=m_market;
				break;
			case 0x08:
				result=m_err;
				break;
			case 0x09:
				result=m_msg;
				break;
			case 0x0a:
				result=m_used_coins;
				break;
			case 0x0b:
				result=m_date_start;
				break;
			case 0x0c:
				result=m_date_end;
				break;
			case 0x0d:
				result=m_added_cash;
				break;
		}
		return(result);
	}

	/**
	 * Numeric keys accept any Number and narrow it, so 3.9 given for key 0x04 becomes 3 coins. A
	 * null for a numeric key throws NullPointerException, and a wrong type throws
	 * ClassCastException. Key 0x01 and unknown codes are ignored.
	 */
	@Override
	public void SetValueByKeyCode(int keycode, Object value)
	{
		switch (keycode)
		{
			case 0x02:
				m_txid=(String)value;
				break;
			case 0x03:
				m_feature=((Number)value).intValue();
				break;
			case 0x04:
				m_coins=((Number)value).intValue();
				break;
			case 0x05:
				m_auto_expand=((Number)value).intValue();
				break;
			case 0x06:
				m_user=(String)value;
				break;
			case 0x07:
				m_market=(String)value;
				break;
			case 0x08:
				// A write through this path always counts as present, so the flag is cleared even
				// when value is null.
				m_err=(String)value;
				m_omit_err=false;
				break;
			case 0x09:
				m_msg=(String)value;
				m_omit_msg=false;
				break;
			case 0x0a:
				m_used_coins=((Number)value).intValue();
				break;
			case 0x0b:
				m_date_start=(String)value;
				m_omit_date_start=false;
				break;
			case 0x0c:
				m_date_end=(String)value;
				m_omit_date_end=false;
				break;
			case 0x0d:
				m_added_cash=((Number)value).doubleValue();
				m_omit_added_cash=false;
				break;
		}
	}
}
