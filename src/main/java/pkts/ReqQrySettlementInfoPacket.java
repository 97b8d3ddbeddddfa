/*
 * Carries a request with a sequence number and a date string, each with an omitted flag. The
 * constructor and set_ methods derive the flag from Omits.isOmit, while SetValueByKeyCode always
 * clears it. GetValueByKeyCode maps key 1 to get_pt() and keys 2 and 3 to the fields, returning
 * null for other keys.
 */
package pkts;

import java.io.Serializable;

import pkt.def.PacketDef;
import pkt.field.values.Omits;
import pkt.java.BasePacket;

public class ReqQrySettlementInfoPacket extends BasePacket implements Serializable {

	
	
	public boolean	m_omit_seq			= false; 	
	public int 		m_seq;	

	public boolean	m_omit_date			= false; 	
	public String 	m_date;	

	
	public ReqQrySettlementInfoPacket () {
		super(PacketDef.ReqQrySettlementInfo);
	}
	
	
	
	
	public ReqQrySettlementInfoPacket (  
		int seq 	
		,String date 	
		) {
		this();

		if (Omits.isOmit(seq))
			this.m_omit_seq = true;
		else
			this.m_omit_seq = false;
		this.m_seq = seq;
		
		if (Omits.isOmit(date))
			this.m_omit_date = true;
		else
			this.m_omit_date = false;
		this.m_date = date;
		
	}

	@Override
	public void set_seq(int value) {
		
		if (Omits.isOmit(value)) {
			m_omit_seq = true;
		} else { 
			m_omit_seq = false;
				m_seq = value; 			
		}

	}

	public void set_date(String value) {
		
		if (Omits.isOmit(value)) {
			m_omit_date = true;
		} else { 
			m_omit_date = false;
				m_date = value; 			
		}

	}


	@Override
	public Object GetValueByKeyCode(int key_code) {
		Object ret = null;

		switch (key_code) {

			case 1:
				ret = get_pt();
				break;


			// Returns m_seq boxed as an Integer even when m_omit_seq is true, so callers must
			// check the flag themselves.
			case 2:
				ret = m_seq;
				break;

			case 3:
				ret = m_date;
				break;



		}

		return ret;
	}

	@Override
	public void SetValueByKeyCode(int key_code, Object value) {


		switch (key_code) {


			case 2:
				m_seq = ((Number) value).intValue();
				m_omit_seq = false;
				break;

			case 3:
				m_date = ((String) value);
				m_omit_date = false;
				break;


		}

	}

	

	
}
