/*
 * Holds m_action together with a user and manager index pair, plus a sequence number and an
 * optional database choice flagged by m_omit_db. Key 1 reads get_pt(); keys 2 to 6 map to seq,
 * action, user, mgrid and db, and only db has an omit flag.
 */
package pkts;

import java.io.Serializable;

import pkt.def.PacketDef;
import pkt.field.values.Omits;
import pkt.java.BasePacket;

public class RearSetUserToMgrIDPacket extends BasePacket implements Serializable {

	public int m_seq;
	public int m_action;
	public String m_user;  // 账号
	public String m_mgrid;  // 账户主管索引
	public String m_db;  // 数据库选择

	public boolean m_omit_db;

	public RearSetUserToMgrIDPacket()
	{
		super(PacketDef.RearSetUserToMgrID);
		m_omit_db = false;
	}

	public RearSetUserToMgrIDPacket(int seq, int action, String user, String mgrid, String db)
	{
		this();
		m_seq = seq;
		m_action = action;
		m_user = user;
		m_mgrid = mgrid;
		if (Omits.isOmit(db)){
			m_omit_db = true;
		}
		else{
			m_omit_db = false;
		}
		m_db = db;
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
			return m_action;
			case 4:
			return m_user;
			case 5:
			return m_mgrid;
			case 6:
			return m_db;
		}
		return null;
	}

	@Override
	public void SetValueByKeyCode(int key, Object val)
	{
		// Key 1 cannot be written; action takes any Number through intValue(), and only key 6
		// clears an omit flag.
		switch(key){
			case 2:
			m_seq = ((Number)val).intValue();
			break;
			case 3:
			m_action = ((Number)val).intValue();
			break;
			case 4:
			m_user = (String) val;
			break;
			case 5:
			m_mgrid = (String) val;
			break;
			case 6:
			m_db = (String) val;
			m_omit_db = false;
			break;
		}
	}

	public void set_db(String val){
		if (Omits.isOmit(val)){
			m_omit_db = true;
		}
		else{
			m_omit_db = false;
			m_db = val;
		}
	}

}
