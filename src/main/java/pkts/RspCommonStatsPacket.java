/*
 * Response packet of the RspCommonStats kind carrying a sequence number and an err string, each
 * with an omit flag. The constructor sets flags through Omits but stores the values anyway, the
 * setters store only values Omits does not flag, and SetValueByKeyCode stores the value and clears
 * the flag unconditionally.
 */
package pkts;

import java.io.Serializable;

import pkt.def.PacketDef;
import pkt.field.values.Omits;
import pkt.java.BasePacket;

public class RspCommonStatsPacket extends BasePacket implements Serializable
{
	public RspCommonStatsPacket()
	{
		super(PacketDef.RspCommonStats);
	}

	public RspCommonStatsPacket(int seq, String err)
	{
		this();
		m_omit_seq = Omits.isOmit(seq);
		m_seq = seq;
		m_omit_err = Omits.isOmit(err);
		m_err = err;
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
			return m_err;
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
			m_err = (String) value;
			m_omit_err=false;
			return;
		}
	}

	/**
	 * An omitted err leaves the earlier string in m_err; only m_omit_err turns true.
	 */
	public void set_err(String err) {
		if (Omits.isOmit(err)) {
			m_omit_err = true;
		} else {
			m_omit_err = false;
			this.m_err = err;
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

	public boolean m_omit_seq = false;
	public int m_seq;
	public boolean m_omit_err = false;
	public String m_err;

}
