/*
 * Carries two strings, m_err and m_msg, at key codes 2 and 3. They are filled by the two-argument
 * constructor, by SetValueByKeyCode, or later by set_errmsg. Key 1 reads the inherited get_pt()
 * value and is not settable.
 */
package pkts;

import java.io.Serializable;

import pkt.def.PacketDef;
import pkt.java.BasePacket;

public class DisconnectUpdatePacket extends BasePacket implements Serializable {
	public DisconnectUpdatePacket() { super(PacketDef.DisconnectUpdate); }

	public Object GetValueByKeyCode(int keyCode)
	{
		switch (keyCode) {
		case 1: return super.get_pt();
		case 2: return this.m_err;
		case 3: return this.m_msg;
		}
		return null;
	}
	public void SetValueByKeyCode(int keyCode, Object value)
	{
		switch (keyCode) {
		case 1: break;
		case 2: this.m_err = (String) value; return;
		case 3: this.m_msg = (String) value; return;
		}
	}


	public DisconnectUpdatePacket(String err, String msg) { this(); this.m_err = err; this.m_msg = msg; }

	public String m_err;
	public String m_msg;
	/**
	 * Replaces both strings together on an existing packet, null included.
	 */
	public void set_errmsg(String err, String msg) { this.m_err = err; this.m_msg = msg; }
} // DisconnectUpdatePacket
