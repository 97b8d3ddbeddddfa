/*
 * Holds a daily account query: sequence number, account, query date and database choice, with omit
 * flags for the date and database only. Values move through the constructor, set_ methods and
 * key-code accessors, where key 1 is get_pt() and keys 2 to 5 follow field order.
 */
package pkts;

import java.io.Serializable;

import pkt.def.PacketDef;
import pkt.field.values.Omits;
import pkt.java.BasePacket;

public class RearGetAccountDailyPacket extends BasePacket implements Serializable {

	public int m_seq;
	public String m_account;  // 账号
	public String m_ondate;  // 查询日期
	public String m_db;  // 数据库选择

	public boolean m_omit_ondate;
	public boolean m_omit_db;

	public RearGetAccountDailyPacket()
	{
		super(PacketDef.RearGetAccountDaily);
		m_omit_ondate = false;
		m_omit_db = false;
	}

	public RearGetAccountDailyPacket(int seq, String account, String ondate, String db)
	{
		this();
		m_seq = seq;
		m_account = account;
		if (Omits.isOmit(ondate)){
			m_omit_ondate = true;
		}
		else{
			m_omit_ondate = false;
		}
		// The date is stored even when flagged omitted; set_ondate instead keeps the old date in
		// that case.
		m_ondate = ondate;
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
			return m_account;
			case 4:
			return m_ondate;
			case 5:
			return m_db;
		}
		return null;
	}

	@Override
	public void SetValueByKeyCode(int key, Object val)
	{
		// Key 1 is read-only; writes to keys 4 and 5 clear their omit flag.
		switch(key){
			case 2:
			m_seq = ((Number)val).intValue();
			break;
			case 3:
			m_account = (String) val;
			break;
			case 4:
			m_ondate = (String) val;
			m_omit_ondate = false;
			break;
			case 5:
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

	public void set_ondate(String val){
		if (Omits.isOmit(val)){
			m_omit_ondate = true;
		}
		else{
			m_omit_ondate = false;
			m_ondate = val;
		}
	}

}
