/*
 * Request packet of the ReqUserChangePWD kind holding a sequence number, broker id, account, old
 * and new password and a trader id, each with its own omit flag. Fields are filled by the
 * six-argument constructor, by the per-field setters, or by key through SetValueByKeyCode.
 * GetValueByKeyCode reads them back by the same keys 2 to 7, and key 1 gives get_pt().
 */
package pkts;

import java.io.Serializable;

import pkt.def.PacketDef;
import pkt.field.values.Omits;
import pkt.java.BasePacket;

public class ReqUserChangePWDPacket extends BasePacket implements Serializable
{
	public ReqUserChangePWDPacket()
	{
		super(PacketDef.ReqUserChangePWD);
	}

	public ReqUserChangePWDPacket(int seq, String brokerId, String account, String oldpwd, String newpwd, int trader)
	{
		this();
		// Each flag comes from Omits.isOmit on the argument, but the raw value is assigned either
		// way.
		m_omit_seq = Omits.isOmit(seq);
		m_seq = seq;
		m_omit_brokerId = Omits.isOmit(brokerId);
		m_brokerId = brokerId;
		m_omit_account = Omits.isOmit(account);
		m_account = account;
		m_omit_oldpwd = Omits.isOmit(oldpwd);
		m_oldpwd = oldpwd;
		m_omit_newpwd = Omits.isOmit(newpwd);
		m_newpwd = newpwd;
		m_omit_trader = Omits.isOmit(trader);
		m_trader = trader;
	}


	@Override
	public Object GetValueByKeyCode(int key)
	{
		// Keys follow the constructor's argument order starting at 2; an unknown key returns null,
		// and int fields come back boxed as Integer.
		switch(key)
		{
		case 1:
			return get_pt();
		case 2:
			return m_seq;
		case 3:
			return m_brokerId;
		case 4:
			return m_account;
		case 5:
			return m_oldpwd;
		case 6:
			return m_newpwd;
		case 7:
			return m_trader;
		}
		return null;
	}

	@Override
	public void SetValueByKeyCode(int key, Object value)
	{
		// Setting by key always clears the matching omit flag without consulting Omits, so any
		// value given here counts as present. Key 1 and unknown keys are ignored, and a null or
		// non-Number value for keys 2 or 7 throws.
		switch (key) {
		case 2:
			m_seq = ((Number)value).intValue();
			m_omit_seq=false;
			return;
		case 3:
			m_brokerId = (String) value;
			m_omit_brokerId=false;
			return;
		case 4:
			m_account = (String) value;
			m_omit_account=false;
			return;
		case 5:
			m_oldpwd = (String) value;
			m_omit_oldpwd=false;
			return;
		case 6:
			m_newpwd = (String) value;
			m_omit_newpwd=false;
			return;
		case 7:
			m_trader = ((Number)value).intValue();
			m_omit_trader=false;
			return;
		}
	}

	/**
	 * When Omits marks the argument, only the flag is set and the previous account value is kept.
	 */
	public void set_account(String account) {
		if (Omits.isOmit(account)) {
			m_omit_account = true;
		} else {
			m_omit_account = false;
			this.m_account = account;
		}
	}

	public void set_brokerId(String brokerId) {
		if (Omits.isOmit(brokerId)) {
			m_omit_brokerId = true;
		} else {
			m_omit_brokerId = false;
			this.m_brokerId = brokerId;
		}
	}

	public void set_newpwd(String newpwd) {
		if (Omits.isOmit(newpwd)) {
			m_omit_newpwd = true;
		} else {
			m_omit_newpwd = false;
			this.m_newpwd = newpwd;
		}
	}

	public void set_oldpwd(String oldpwd) {
		if (Omits.isOmit(oldpwd)) {
			m_omit_oldpwd = true;
		} else {
			m_omit_oldpwd = false;
			this.m_oldpwd = oldpwd;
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
	public boolean m_omit_brokerId = false;
	public String m_brokerId;
	public boolean m_omit_account = false;
	public String m_account;
	public boolean m_omit_oldpwd = false;
	public String m_oldpwd;
	public boolean m_omit_newpwd = false;
	public String m_newpwd;
	public boolean m_omit_trader = false;
	public int m_trader;

}
