/*
 * Request packet of the ReqUpdateAccAndPosition kind carrying a sequence number and a trader id,
 * each paired with an omit flag. Values go in through the constructor, the setters or
 * SetValueByKeyCode, and come out through GetValueByKeyCode, where key 1 is the packet's get_pt()
 * value.
 */
package pkts;

import java.io.Serializable;

import pkt.def.PacketDef;
import pkt.field.values.Omits;
import pkt.java.BasePacket;

public class ReqUpdateAccAndPositionPacket extends BasePacket implements Serializable
{
	public ReqUpdateAccAndPositionPacket()
	{
		super(PacketDef.ReqUpdateAccAndPosition);
	}

	public ReqUpdateAccAndPositionPacket(int seq, int trader)
	{
		this();
		// Unlike set_seq, the constructor stores the value even when Omits flags it as omitted.
		m_omit_seq = Omits.isOmit(seq);
		m_seq = seq;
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
			m_trader = ((Number)value).intValue();
			m_omit_trader=false;
			return;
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
	public boolean m_omit_trader = false;
	public int m_trader;

}
