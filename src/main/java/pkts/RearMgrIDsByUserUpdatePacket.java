/*
 * Carries a user's list of manager IDs with an err/msg pair: RMgr wraps one ID string, RMgrData is
 * the ordered list of them, and the packet holds that list beside seq and user. The list counts as
 * omitted only when it is the shared RMgrData.Omit instance, while err and msg use Omits.isOmit as
 * the other packets do. Key 4 reads and writes the whole list object.
 */
package pkts;

import java.io.Serializable;

import pkt.codec.GetMember;
import pkt.def.PacketDef;
import pkt.field.values.Omits;
import pkt.fields.ArrayFieldObject;
import pkt.java.BasePacket;

public class RearMgrIDsByUserUpdatePacket extends BasePacket implements Serializable {

	public static class RMgr extends GetMember implements Serializable{

		/**
		 * Shared sentinel; isOmit compares references, so an RMgr built with no arguments is not
		 * omitted.
		 */
		public static RMgr Omit = new RMgr();
		public String m_mgr;

		public RMgr()
		{
		}

		public RMgr(String mgr)
		{
			this();
			m_mgr = mgr;
		}

		public boolean isOmit(){
			return (this == Omit);
		}

		@Override
		public Object GetValueByKeyCode(int key)
		{
			switch(key){
				case 1:
				return m_mgr;
			}
			return null;
		}

		@Override
		public void SetValueByKeyCode(int key, Object val)
		{
			switch(key){
				case 1:
				m_mgr = (String) val;
				break;
			}
		}
	}

	public static class RMgrData extends ArrayFieldObject<RMgr> implements Serializable{

		/**
		 * Shared omit sentinel for lists; an empty RMgrData made with new is a different object
		 * and counts as present.
		 */
		public static RMgrData Omit = new RMgrData();

		public RMgrData()
		{
		}

		public RMgrData(RMgr... elems)
		{
			// Elements are appended in argument order; no arguments leave the list empty.
			for(RMgr elem: elems) add(elem);
		}

		@Override
		public void add(RMgr obj){ super.add(obj); }
		public boolean isOmit(){
			return (this == Omit);
		}
	}

	public int m_seq;
	public String m_user;  // 账号
	public RMgrData m_data;
	public String m_err;
	public String m_msg;

	public boolean m_omit_data;
	public boolean m_omit_err;
	public boolean m_omit_msg;

	public RearMgrIDsByUserUpdatePacket()
	{
		super(PacketDef.RearMgrIDsByUserUpdate);
		// Starts with an empty list so a default-built packet returns a non-null m_data for key 4.
		m_data = new RMgrData();
		m_omit_data = false;
		m_omit_err = false;
		m_omit_msg = false;
	}

	public RearMgrIDsByUserUpdatePacket(int seq, String user, RMgrData data, String err, String msg)
	{
		this();
		m_seq = seq;
		m_user = user;
		// Reference check: only the RMgrData.Omit instance sets the flag, and the argument
		// replaces the default list even then.
		if (data == RMgrData.Omit){
			m_omit_data = true;
		}
		else{
			m_omit_data = false;
		}
		m_data = data;
		if (Omits.isOmit(err)){
			m_omit_err = true;
		}
		else{
			m_omit_err = false;
		}
		m_err = err;
		if (Omits.isOmit(msg)){
			m_omit_msg = true;
		}
		else{
			m_omit_msg = false;
		}
		m_msg = msg;
	}

	@Override
	public Object GetValueByKeyCode(int key)
	{
		switch(key){
			case 1:
			return get_pt();
			case 2:
			return m_seq;
			case 3:
			return m_user;
			case 4:
			return m_data;
			case 5:
			return m_err;
			case 6:
			return m_msg;
		}
		return null;
	}

	@Override
	public void SetValueByKeyCode(int key, Object val)
	{
		switch(key){
			case 2:
			m_seq = ((Number)val).intValue();
			break;
			case 3:
			m_user = (String) val;
			break;
			case 4:
			m_data = (RMgrData) val;
			m_omit_data = false;
			break;
			case 5:
			m_err = (String) val;
			m_omit_err = false;
			break;
			case 6:
			m_msg = (String) val;
			m_omit_msg = false;
			break;
		}
	}

	public void set_err(String val){
		if (Omits.isOmit(val)){
			m_omit_err = true;
		}
		else{
			m_omit_err = false;
			m_err = val;
		}
	}

	public void set_msg(String val){
		if (Omits.isOmit(val)){
			m_omit_msg = true;
		}
		else{
			m_omit_msg = false;
			m_msg = val;
		}
	}

	public void set_seqerrmsg(int seq, String err, String msg){
		m_seq = seq;
		m_err = err;
		m_msg = msg;
		m_omit_err = false;
		m_omit_msg = false;
	}

}
