/*
 * Holds a request for the manager IDs tied to a user: sequence number, user and an optional
 * database choice flagged by m_omit_db. Key 1 is get_pt(), keys 2 to 4 are seq, user and db, and
 * unknown keys read as null.
 */
package pkts;

import java.io.Serializable;

import pkt.def.PacketDef;
import pkt.field.values.Omits;
import pkt.java.BasePacket;

public class RearGetMgrIDsByUserPacket extends BasePacket implements Serializable {

	public int m_seq;
	public String m_user;  // 登录用户
	public String m_db;  // 数据库选择

	public boolean m_omit_db;

	public RearGetMgrIDsByUserPacket()
	{
		super(PacketDef.RearGetMgrIDsByUser);
		m_omit_db = false;
	}

	public RearGetMgrIDsByUserPacket(int seq, String user, String db)
	{
		this();
		m_seq = seq;
		m_user = user;
		if (Omits.isOmit(db)){
			m_omit_db = true;
		}
		else{
			m_omit_db = false;
		}
		// db is kept even when the flag marks it omitted.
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
			return m_user;
			case 4:
			return m_db;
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
