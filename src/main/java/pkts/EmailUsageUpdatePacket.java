/*
 * Carries a transaction id, an email, an int m_is_used and a user string at key codes 2 to 5. The
 * boolean m_omit_user records separately whether the user counts as omitted. Key 1 reads the
 * inherited get_pt() value and is never written.
 */
package pkts;

import java.io.Serializable;

import pkt.def.PacketDef;
import pkt.field.values.Omits;
import pkt.java.BasePacket;

public class EmailUsageUpdatePacket extends BasePacket implements Serializable {
	public EmailUsageUpdatePacket() { super(PacketDef.EmailUsageUpdate); }

	public Object GetValueByKeyCode(int keyCode)
	{
		switch (keyCode) {
		case 1: return super.get_pt();
		case 2: return this.m_txid;
		case 3: return this.m_email;
		case 4: return this.m_is_used;
		case 5: return this.m_user;
		}
		return null;
	}
	public void SetValueByKeyCode(int keyCode, Object value)
	{
		switch (keyCode) {
		case 1: break;
		case 2: this.m_txid = (String) value; return;
		case 3: this.m_email = (String) value; return;
		case 4: this.m_is_used = ((Number) value).intValue(); return;
		// Clears the omit flag without consulting Omits, so any value written here, null included,
		// counts as present.
		case 5: this.m_user = (String) value; this.m_omit_user = false; return;
		}
	}


	public EmailUsageUpdatePacket(String txid, String email, int is_used, String user) { this(); this.m_txid = txid; this.m_email = email; this.m_is_used = is_used; if (Omits.isOmit(user)) {m_omit_user = true;} else {m_omit_user = false;} this.m_user = user; }

	public String m_txid;
	public String m_email;
	public int m_is_used;
	public String m_user; public boolean m_omit_user = false;
	/**
	 * An omit marker sets the flag and keeps the previous m_user, unlike the constructor, which
	 * stores the argument either way.
	 */
	public void set_user(String user) { if (Omits.isOmit(user)) {m_omit_user = true;} else {m_omit_user = false; this.m_user = user;} }
} // EmailUsageUpdatePacket
