/*
 * Holds one order-entry message as public fields and tags itself with PacketDef.EnterOrder through
 * the base constructor. Nine optional fields each pair with an m_omit_ flag. The full constructor
 * and the set_ methods raise a flag when Omits.isOmit recognises the value passed in, while
 * SetValueByKeyCode always lowers it. GetValueByKeyCode and SetValueByKeyCode map numeric key
 * codes to fields, so generic code can read and write members without naming them. Code 0x1 is
 * kept for the packet type, and codes 0x2 to 0x12 follow the field declaration order.
 */
package pkts;

import java.io.Serializable;

import pkt.def.PacketDef;
import pkt.field.values.Omits;
import pkt.java.BasePacket;

public class EnterOrderPacket extends BasePacket implements Serializable
{
	/**
	 * A true m_omit_ flag records that its matching field carries no value. The field itself may
	 * still hold whatever was stored last, because the set_ methods leave it untouched when they
	 * raise the flag.
	 */
	public boolean	m_omit_price = false;
	public boolean	m_omit_strategy_prc1 = false;
	public boolean	m_omit_user = false;
	public boolean	m_omit_reason = false;
	public boolean	m_omit_behalf = false;
	public boolean	m_omit_yesterday_qty = false;
	public boolean	m_omit_today_qty = false;
	public boolean	m_omit_broker = false;
	public boolean	m_omit_trader = false;

	/**
	 * The fields without an omit flag (seq, account, sym, side, otype, qty, strategy and txid) are
	 * stored exactly as given, null included.
	 */
	public int m_seq;
	public String m_account;
	public String m_sym;
	public int m_side;
	public int m_otype;
	public double m_price;
	public double m_qty;
	public int m_strategy;
	public double m_strategy_prc1;
	public String m_txid;
	public String m_user;
	public int m_reason;
	public String m_behalf;
	public double m_yesterday_qty;
	public double m_today_qty;
	public String m_broker;
	public int m_trader;

	public EnterOrderPacket() { super(PacketDef.EnterOrder); }

	public EnterOrderPacket(int seq, String account, String sym, int side, int otype, double price, double qty, int strategy, double strategy_prc1, String txid, String user, int reason, String behalf, double yesterday_qty, double today_qty, String broker, int trader)
	{
		// Runs the no-argument constructor first so the packet type is set before any field is
		// assigned.
		this();
		m_seq = seq;
		m_account = account;
		m_sym = sym;
		m_side = side;
		m_otype = otype;
		// Unlike set_price, the constructor stores the value even when it is flagged as omitted,
		// so m_price then holds that omit value itself.
		if (Omits.isOmit(price)) m_omit_price = true; else m_omit_price = false;
		m_price = price;
		m_qty = qty;
		m_strategy = strategy;
		if (Omits.isOmit(strategy_prc1)) m_omit_strategy_prc1 = true; else m_omit_strategy_prc1 = false;
		m_strategy_prc1 = strategy_prc1;
		m_txid = txid;
		if (Omits.isOmit(user)) m_omit_user = true; else m_omit_user = false;
		m_user = user;
		if (Omits.isOmit(reason)) m_omit_reason = true; else m_omit_reason = false;
		m_reason = reason;
		if (Omits.isOmit(behalf)) m_omit_behalf = true; else m_omit_behalf = false;
		m_behalf = behalf;
		if (Omits.isOmit(yesterday_qty)) m_omit_yesterday_qty = true; else m_omit_yesterday_qty = false;
		m_yesterday_qty = yesterday_qty;
		if (Omits.isOmit(today_qty)) m_omit_today_qty = true; else m_omit_today_qty = false;
		m_today_qty = today_qty;
		if (Omits.isOmit(broker)) m_omit_broker = true; else m_omit_broker = false;
		m_broker = broker;
		if (Omits.isOmit(trader)) m_omit_trader = true; else m_omit_trader = false;
		m_trader = trader;
	}

	/**
	 * for dynamic memeber
	 */
	@Override
	public Object GetValueByKeyCode(int key_code)
	{
		Object oret;
		// Primitive fields come back boxed; for example, key 0x7 yields m_price as a Double. Any
		// code outside 0x1 to 0x12, including 0 or a negative number, yields null.
		switch (key_code)
		{
			// Reads the packet type from the base class rather than from a field of this class.
			case 0x1: oret = get_pt(); break;
			case 0x2: oret = m_seq; break;
			case 0x3: oret = m_account; break;
			case 0x4: oret = m_sym; break;
			case 0x5: oret = m_side; break;
			case 0x6: oret = m_otype; break;
			case 0x7: oret = m_price; break;
			case 0x8: oret = m_qty; break;
			case 0x9: oret = m_strategy; break;
			case 0xA: oret = m_strategy_prc1; break;
			case 0xB: oret = m_txid; break;
			case 0xC: oret = m_user; break;
			case 0xD: oret = m_reason; break;
			case 0xE: oret = m_behalf; break;
			case 0xF: oret = m_yesterday_qty; break;
			case 0x10: oret = m_today_qty; break;
			case 0x11: oret = m_broker; break;
			case 0x12: oret = m_trader; break;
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
		// There is no case for 0x1, so the packet type cannot be changed here, and unknown codes
		// are silently ignored. Numeric fields accept any Number and narrow it; for example, a
		// Long of 3000000000 for m_seq becomes -1294967296. A null or wrongly typed val throws.
		switch (key_code)
		{
			case 0x2: m_seq = ((Number)val).intValue(); break;
			case 0x3: m_account = (String)val; break;
			case 0x4: m_sym = (String)val; break;
			case 0x5: m_side = ((Number)val).intValue(); break;
			case 0x6: m_otype = ((Number)val).intValue(); break;
			// Setting a field by key code always clears its omit flag, even when val is the omit
			// value, unlike set_price.
			case 0x7: m_price = ((Number)val).doubleValue(); m_omit_price = false; break;
			case 0x8: m_qty = ((Number)val).doubleValue(); break;
			case 0x9: m_strategy = ((Number)val).intValue(); break;
			case 0xA: m_strategy_prc1 = ((Number)val).doubleValue(); m_omit_strategy_prc1 = false; break;
			case 0xB: m_txid = (String)val; break;
			case 0xC: m_user = (String)val; m_omit_user = false; break;
			case 0xD: m_reason = ((Number)val).intValue(); m_omit_reason = false; break;
			case 0xE: m_behalf = (String)val; m_omit_behalf = false; break;
			case 0xF: m_yesterday_qty = ((Number)val).doubleValue(); m_omit_yesterday_qty = false; break;
			case 0x10: m_today_qty = ((Number)val).doubleValue(); m_omit_today_qty = false; break;
			case 0x11: m_broker = (String)val; m_omit_broker = false; break;
			case 0x12: m_trader = ((Number)val).intValue(); m_omit_trader = false; break;
		}
	}

	/**
	 * When the value is the omit value, only the flag is raised and m_behalf keeps its earlier
	 * content; otherwise the flag is cleared and the value is stored. The other set_ methods below
	 * follow the same pattern.
	 */
	public void set_behalf(String behalf) { if (Omits.isOmit(behalf)){ m_omit_behalf = true;} else { m_omit_behalf = false; m_behalf = behalf;}}

	public void set_broker(String broker) { if (Omits.isOmit(broker)){ m_omit_broker = true;} else { m_omit_broker = false; m_broker = broker;}}

	public void set_price(double price) { if (Omits.isOmit(price)){ m_omit_price = true;} else { m_omit_price = false; m_price = price;}}

	public void set_reason(int reason) { if (Omits.isOmit(reason)){ m_omit_reason = true;} else { m_omit_reason = false; m_reason = reason;}}

	public void set_strategy_prc1(double strategy_prc1) { if (Omits.isOmit(strategy_prc1)){ m_omit_strategy_prc1 = true;} else { m_omit_strategy_prc1 = false; m_strategy_prc1 = strategy_prc1;}}

	public void set_today_qty(double today_qty) { if (Omits.isOmit(today_qty)){ m_omit_today_qty = true;} else { m_omit_today_qty = false; m_today_qty = today_qty;}}

	public void set_trader(int trader) { if (Omits.isOmit(trader)){ m_omit_trader = true;} else { m_omit_trader = false; m_trader = trader;}}

	public void set_user(String user) { if (Omits.isOmit(user)){ m_omit_user = true;} else { m_omit_user = false; m_user = user;}}

	public void set_yesterday_qty(double yesterday_qty) { if (Omits.isOmit(yesterday_qty)){ m_omit_yesterday_qty = true;} else { m_omit_yesterday_qty = false; m_yesterday_qty = yesterday_qty;}}
}
