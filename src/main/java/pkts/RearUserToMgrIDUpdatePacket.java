/*
 * Holds one user's manager-id update for a packet of type PacketDef.RearUserToMgrIDUpdate. A codec
 * reads and writes its fields by numeric key code through GetValueByKeyCode and SetValueByKeyCode.
 * Key 1 reads the inherited get_pt(), and keys 2 to 7 map to seq, action, user, mgrid, err and
 * msg. Only err and msg are optional. Each has an m_omit flag that the constructor and setters
 * raise when Omits.isOmit matches the value, and that the key-code setter clears on every write.
 */
package pkts;

import pkt.def.PacketDef;
import pkt.field.values.Omits;
import pkt.java.BasePacket;

public class RearUserToMgrIDUpdatePacket extends BasePacket implements
		java.io.Serializable {

	public int m_seq;/* 包 拥有者的流水号 */
	public int m_action;
	public String m_user;
	public String m_mgrid;
	public String m_err;
	public boolean m_omit_err;
	public String m_msg;
	public boolean m_omit_msg;

	public RearUserToMgrIDUpdatePacket() {
		super(PacketDef.RearUserToMgrIDUpdate);
		m_omit_err = false;
		m_omit_msg = false;
	}

	@Override
	public Object GetValueByKeyCode(int code) {
		Object value = null;
		switch (code) {
		case 1:
			value = get_pt();
			break;
		case 2:
			value = m_seq;
			break;
		case 3:
			value = m_action;
			break;
		case 4:
			value = m_user;
			break;
		case 5:
			value = m_mgrid;
			break;
		case 6:
			value = m_err;
			break;
		case 7:
			value = m_msg;
			break;
		}
		return value;
	}

	@Override
	public void SetValueByKeyCode(int code, Object value) {
		// Key code 1 has no case, so get_pt() cannot be changed here, and unknown codes are
		// ignored. A null value for key 2 or 3 throws NullPointerException at the Number cast.
		switch (code) {
		case 2:
			m_seq = ((Number) value).intValue();
			break;
		case 3:
			m_action = ((Number) value).intValue();
			break;
		case 4:
			m_user = (String) value;
			break;
		case 5:
			m_mgrid = (String) value;
			break;
		case 6:
			m_err = (String) value;
			m_omit_err = false;
			break;
		case 7:
			m_msg = (String) value;
			m_omit_msg = false;
			break;
		}
	}

	public RearUserToMgrIDUpdatePacket(int seq, int action, String user,
			String mgrid, String err, String msg) {
		super(PacketDef.RearUserToMgrIDUpdate);
		m_omit_err = false;
		m_omit_msg = false;
		/* Assign values to other fields */

		m_seq = seq;
		m_action = action;
		m_user = user;
		m_mgrid = mgrid;
		if (Omits.isOmit(err)) {
			m_omit_err = true;
		} else {
			m_omit_err = false;
		}
		m_err = err;
		if (Omits.isOmit(msg)) {
			m_omit_msg = true;
		} else {
			m_omit_msg = false;
		}
		m_msg = msg;
	}

	/**
	 * Setter for optional field m_err.
	 */
	public void set_err(String value) {
		// An omit value only raises the flag and keeps the earlier m_err.
		if (Omits.isOmit(value)) {
			m_omit_err = true;
		} else {
			m_omit_err = false;
			m_err = (String) value;
		}
	}

	/**
	 * Setter for optional field m_msg.
	 */
	public void set_msg(String value) {
		if (Omits.isOmit(value)) {
			m_omit_msg = true;
		} else {
			m_omit_msg = false;
			m_msg = (String) value;
		}
	}

	/**
	 * Marks err and msg present without an Omits check, unlike set_err and set_msg, so omit values
	 * passed here are stored as ordinary text.
	 */
	public void set_seqerrmsg(int oseq, String serr, String smsg) {
		m_seq = oseq;
		m_err = serr;
		m_msg = smsg;
		m_omit_err = false;
		m_omit_msg = false;
	}
}
