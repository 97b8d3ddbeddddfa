/*
 * Request packet of the ReqUserLogin kind with a sequence number, broker id, user id, password, an
 * isAuto value and a trader id. Only the three int fields carry omit flags; the three strings are
 * stored and returned as given, with no omit tracking. Keys 2 to 7 map the fields in constructor
 * order, and key 1 returns get_pt().
 */
package pkts;

import java.io.Serializable;

import pkt.def.PacketDef;
import pkt.field.values.Omits;
import pkt.java.BasePacket;

public class ReqUserLoginPacket extends BasePacket implements Serializable
{
	public ReqUserLoginPacket()
	{
		super(PacketDef.ReqUserLogin);
	}

	public ReqUserLoginPacket(int seq, String brokerID, String userID, String password, int isAuto, int trader)
	{
		this();
		m_omit_seq = Omits.isOmit(seq);
		m_seq = seq;
		// The string fields skip Omits, so whatever is passed, null included, is stored.
		m_brokerID = brokerID;
		m_userID = userID;
		m_password = password;
		m_omit_isAuto = Omits.isOmit(isAuto);
		m_isAuto = isAuto;
		m_omit_trader = Omits.isOmit(trader);
		m_trader = trader;
	}


	@Override
	public Object GetValueByKeyCode(int key)
	{
		switch(key)
		{
		case 1:
			return get_pt();
		case 2:
			return m_seq;
		case 3:
			return m_brokerID;
		case 4:
			return m_userID;
		case 5:
			return m_password;
		case 6:
			return m_isAuto;
		case 7:
			return m_trader;
		}
		return null;
	}

	@Override
	public void SetValueByKeyCode(int key, Object value)
	{
		switch (key) {
		case 2:
			m_seq = ((Number)value).intValue();
			m_omit_seq=false;
			return;
		case 3:
			// Keys 3 to 5 just assign the cast string; a value that is not a String throws
			// ClassCastException.
			m_brokerID = (String) value;
			return;
		case 4:
			m_userID = (String) value;
			return;
		case 5:
			m_password = (String) value;
			return;
		case 6:
			m_isAuto = ((Number)value).intValue();
			m_omit_isAuto=false;
			return;
		case 7:
			m_trader = ((Number)value).intValue();
			m_omit_trader=false;
			return;
		}
	}

	/**
	 * An omitted argument sets only the flag and leaves the earlier isAuto value in place.
	 */
	public void set_isAuto(int isAuto) {
		if (Omits.isOmit(isAuto)) {
			m_omit_isAuto = true;
		} else {
			m_omit_isAuto = false;
			this.m_isAuto = isAuto;
		}
	}

	@Override
	public void set_seq(int seq) {
		if (Omits.isOmit(seq)) {
			m_omit_seq = true;
		} else {
			m_omit_seq = false;
			this.m_seq = seq;
		}
	}

	public void set_trader(int trader) {
		if (Omits.isOmit(trader)) {
			m_omit_trader = true;
		} else {
			m_omit_trader = false;
			this.m_trader = trader;
		}
	}

	public boolean m_omit_seq = false;
	public int m_seq;
	public String m_brokerID;
	public String m_userID;
	public String m_password;
	public boolean m_omit_isAuto = false;
	public int m_isAuto;
	public boolean m_omit_trader = false;
	public int m_trader;

}
