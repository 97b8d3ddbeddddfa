/*
 * Response packet of the RspErrorMsg kind carrying a sequence number, an err string and a msg
 * string, each with an omit flag. Keys 2 to 4 map the fields and key 1 returns get_pt(). Fields
 * can be set one at a time through setters that consult Omits, or all together through
 * set_seqerrmsg.
 */
package pkts;

import java.io.Serializable;

import pkt.def.PacketDef;
import pkt.field.values.Omits;
import pkt.java.BasePacket;

public class RspErrorMsgPacket extends BasePacket implements Serializable
{
	public RspErrorMsgPacket()
	{
		super(PacketDef.RspErrorMsg);
	}

	public RspErrorMsgPacket(int seq, String err, String msg)
	{
		this();
		m_omit_seq = Omits.isOmit(seq);
		m_seq = seq;
		m_omit_err = Omits.isOmit(err);
		m_err = err;
		m_omit_msg = Omits.isOmit(msg);
		m_msg = msg;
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
		case 4:
			return m_msg;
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
		case 4:
			m_msg = (String) value;
			m_omit_msg=false;
			return;
		}
	}

	public void set_err(String err) {
		if (Omits.isOmit(err)) {
			m_omit_err = true;
		} else {
			m_omit_err = false;
			this.m_err = err;
		}
	}

	/**
	 * An omitted msg only raises the flag; the old message stays.
	 */
	public void set_msg(String msg) {
		if (Omits.isOmit(msg)) {
			m_omit_msg = true;
		} else {
			m_omit_msg = false;
			this.m_msg = msg;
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

	/**
	 * Sets all three fields at once and clears every omit flag without calling Omits, so even a
	 * null err or msg is marked present.
	 */
	public void set_seqerrmsg(int seq, String err, String msg) {
		m_seq = seq;
		m_err = err;
		m_msg = msg;
		m_omit_seq = false;
		m_omit_err = false;
		m_omit_msg = false;
	}

	public boolean m_omit_seq = false;
	public int m_seq;
	public boolean m_omit_err = false;
	public String m_err;
	public boolean m_omit_msg = false;
	public String m_msg;

}
