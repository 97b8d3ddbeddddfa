/*
 * Carries a request with a sequence number, start and end strings and an integer type, each paired
 * with an omitted flag. Fields map to key codes 2 to 5 in declaration order, read through
 * GetValueByKeyCode and written through SetValueByKeyCode, while key 1 reads the base packet's
 * get_pt(). Flags are set by Omits.isOmit in the constructor and set_ methods but always cleared
 * by key-code writes.
 */
package pkts;

import java.io.Serializable;

import pkt.def.PacketDef;
import pkt.field.values.Omits;
import pkt.java.BasePacket;

public class ReqQueryHistoryPLPacket extends BasePacket implements Serializable {

	
	
	public boolean	m_omit_seq			= false; 	
	public int 		m_seq;	

	public boolean	m_omit_start			= false; 	
	public String 	m_start;	

	public boolean	m_omit_end			= false; 	
	public String 	m_end;	

	public boolean	m_omit_type			= false; 	
	public int 		m_type;	

	
	public ReqQueryHistoryPLPacket () {
		super(PacketDef.ReqQueryHistoryPL);
	}
	
	
	
	
	public ReqQueryHistoryPLPacket (  
		int seq 	
		,String start 	
		,String end 	
		,int type 	
		) {
		this();

		if (Omits.isOmit(seq))
			this.m_omit_seq = true;
		else
			this.m_omit_seq = false;
		this.m_seq = seq;
		
		if (Omits.isOmit(start))
			this.m_omit_start = true;
		else
			this.m_omit_start = false;
		this.m_start = start;
		
		if (Omits.isOmit(end))
			this.m_omit_end = true;
		else
			this.m_omit_end = false;
		this.m_end = end;
		
		// Each field is tested on its own, so an omitted start with a real end leaves only
		// m_omit_start true.
		if (Omits.isOmit(type))
			this.m_omit_type = true;
		else
			this.m_omit_type = false;
		this.m_type = type;
		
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

	public void set_start(String value) {
		
		if (Omits.isOmit(value)) {
			m_omit_start = true;
		} else { 
			m_omit_start = false;
				m_start = value; 			
		}

	}

	public void set_end(String value) {
		
		if (Omits.isOmit(value)) {
			m_omit_end = true;
		} else { 
			m_omit_end = false;
				m_end = value; 			
		}

	}

	public void set_type(int value) {
		
		if (Omits.isOmit(value)) {
			m_omit_type = true;
		} else { 
			m_omit_type = false;
				m_type = value; 			
		}

	}


	@Override
	public Object GetValueByKeyCode(int key_code) {
		Object ret = null;

		switch (key_code) {

			case 1:
				ret = get_pt();
				break;


			case 2:
				ret = m_seq;
				break;

			case 3:
				ret = m_start;
				break;

			case 4:
				ret = m_end;
				break;

			case 5:
				ret = m_type;
				break;



		}

		return ret;
	}

	@Override
	public void SetValueByKeyCode(int key_code, Object value) {


		// Key 1 and codes above 5 match no case and leave the packet unchanged.
		switch (key_code) {


			case 2:
				m_seq = ((Number) value).intValue();
				m_omit_seq = false;
				break;

			case 3:
				m_start = ((String) value);
				m_omit_start = false;
				break;

			case 4:
				m_end = ((String) value);
				m_omit_end = false;
				break;

			// A Double such as 2.9 is truncated to 2 by intValue(), since key 5 accepts any Number
			// subclass.
			case 5:
				m_type = ((Number) value).intValue();
				m_omit_type = false;
				break;


		}

	}

	

	
}
