/*
 * Carries a manager id and a list of user names for a packet of type
 * PacketDef.RearUsersByMgrIDUpdate. RUser wraps one user name under key code 1. RUserData is the
 * list type that the packet holds in m_data under key code 4. The codec reaches every field by key
 * code. Omission is tracked per field: err and msg use Omits.isOmit, while the list counts as
 * omitted only when the caller passes the shared RUserData.Omit instance.
 */
package pkts;

import pkt.codec.GetMember;
import pkt.def.PacketDef;
import pkt.field.values.Omits;
import pkt.fields.ArrayFieldObject;
import pkt.java.BasePacket;

public class RearUsersByMgrIDUpdatePacket extends BasePacket implements java.io.Serializable {
	public static class RUser extends GetMember implements java.io.Serializable {
		public String m_user;/* pt1 */
		/**
		 * Shared sentinel for an omitted element. isOmit compares identity, so a separately built
		 * RUser with a null user is not treated as omitted.
		 */
		public static RUser Omit = new RearUsersByMgrIDUpdatePacket.RUser();
		
		public RUser() {
		}

		public RUser(String user) {
			this();
			this.m_user = user;
		}

		@Override
		public Object GetValueByKeyCode(int code) {
			Object value = null;
			switch (code) {
			case 1:
				value = m_user;
				break;
			}
			return value;
		}

		@Override
		public void SetValueByKeyCode(int code, Object value) {
			switch (code) {
			case 1:
				m_user = (String) value;
				break;
			}
		}
		public boolean isOmit() {
			return this == Omit;
		}
	}
    
	public static class RUserData extends ArrayFieldObject<RUser> implements java.io.Serializable {
		/**
		 * Shared sentinel for an omitted list, matched by identity both in isOmit and in the
		 * packet constructor.
		 */
		public static RUserData Omit = new RearUsersByMgrIDUpdatePacket.RUserData();
		
		@Override
		public void add(RUser item) {
			super.add(item);
		}
		
		public RUserData() {
		}
		
		/**
		 * Adds the items in argument order. With no arguments the list starts empty.
		 */
		public RUserData(RUser... items) {
			for (RUser item : items) {
				add(item);
			}
		}
		
		public boolean isOmit() {
			return this == Omit;
		}

		
	}
	

    public int m_seq ;/*包      拥有者的流水号 */
	public String m_mgrid ;/*pt1    mgrid*/
    public boolean m_omit_data ;
	public RUserData m_data  ;/*pt2   数组*/
	public String m_err  ;/*pt3*/
	public boolean m_omit_err ;
	public String m_msg ;/*pt4*/
	public boolean m_omit_msg ;
	public RearUsersByMgrIDUpdatePacket() {
		super(PacketDef.RearUsersByMgrIDUpdate);
		m_omit_data = false;
		// Starts with an empty list, so a packet built with this constructor has a non-null m_data
		// before key code 4 is set.
		m_data = new RUserData();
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
			value = m_mgrid;
			break;
		case 4:
			value = m_data;
			break;
		case 5:
			value = m_err;
			break;
		case 6:
			value = m_msg;
			break;
		}
		return value;
	}

	@Override
	public void SetValueByKeyCode(int code, Object value) {
		switch (code) {
		case 2:
			m_seq = ((Number) value).intValue();
			break;
		case 3:
			m_mgrid = (String) value;
			break;
		case 4:
			// A list written through key code 4 is always marked present, even when it is
			// RUserData.Omit itself.
			m_data = (RUserData ) value;
		    m_omit_data = false;
			break;
		case 5:
			m_err = (String) value;
			m_omit_err = false;
			break;
		case 6:
			m_msg = (String) value;
			m_omit_msg = false;
			break;
		}
	}
	
	public RearUsersByMgrIDUpdatePacket(int seq,String mgrid,RUserData data,String err,String msg) {
		super(PacketDef.RearUsersByMgrIDUpdate);
		m_omit_data = false;
		m_data = new RUserData();
		m_omit_err = false;
		m_omit_msg = false;
		/* Assign values to other fields */

		m_seq = seq;
		m_mgrid = mgrid;
		// This is an identity test, so a distinct empty RUserData counts as present. The
		// placeholder list made above is then replaced by data, so m_data is whatever the caller
		// passed.
		if (data == RUserData.Omit) {
			m_omit_data = true;
		}
		else {
			m_omit_data = false;
		}
		m_data = data;
		if (Omits.isOmit(err)) {
			m_omit_err = true;
		}
		else {
			m_omit_err = false;
		}
		m_err = err;
		if (Omits.isOmit(msg)) {
			m_omit_msg = true;
		}
		else {
			m_omit_msg = false;
		}
		m_msg = msg;
	}
	
	/**
	 * Setter for optional field m_err.
	 */
	public void set_err(String value) {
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
	public void set_seqerrmsg(int oseq,String serr,String smsg) {
		m_seq = oseq;
		m_err = serr;
		m_msg = smsg;
		m_omit_err = false;
		m_omit_msg = false;
	}
}
