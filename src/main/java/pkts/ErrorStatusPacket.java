/*
 * Carries an error code and message pair under PacketDef.ErrorStatus. Key codes 0x2 and 0x3 map to
 * m_err and m_msg, and 0x1 reads the packet type.
 */
package pkts;

import java.io.Serializable;

import pkt.def.PacketDef;
import pkt.java.BasePacket;

public class ErrorStatusPacket extends BasePacket implements Serializable
{
	public String m_err;
	public String m_msg;

	public ErrorStatusPacket() { super(PacketDef.ErrorStatus); }

	public ErrorStatusPacket(String err, String msg)
	{
		this();
		m_err = err;
		m_msg = msg;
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
			case 0x2: oret = m_err; break;
			case 0x3: oret = m_msg; break;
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
			// Both fields take val by a String cast, so a non-String val throws
			// ClassCastException, and null is stored as is.
			case 0x2: m_err = (String)val; break;
			case 0x3: m_msg = (String)val; break;
		}
	}

	public void set_errmsg(String err, String msg) { m_err = err; m_msg = msg; }
}
