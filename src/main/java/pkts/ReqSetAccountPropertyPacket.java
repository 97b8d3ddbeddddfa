/*
 * Carries a request that pairs a sequence number with a key string and a value string, each beside
 * an omitted flag. The three fields occupy key codes 2 to 4 in declaration order for
 * GetValueByKeyCode and SetValueByKeyCode, and key 1 reads the base packet's get_pt().
 */
package pkts;

import java.io.Serializable;

import pkt.def.PacketDef;
import pkt.field.values.Omits;
import pkt.java.BasePacket;

public class ReqSetAccountPropertyPacket extends BasePacket implements Serializable {

	
	
	public boolean	m_omit_seq			= false; 	
	public int 		m_seq;	

	public boolean	m_omit_key			= false; 	
	public String 	m_key;	

	public boolean	m_omit_value			= false; 	
	public String 	m_value;	

	
	public ReqSetAccountPropertyPacket () {
		super(PacketDef.ReqSetAccountProperty);
	}
	
	
	
	
	public ReqSetAccountPropertyPacket (  
		int seq 	
		,String key 	
		,String value 	
		) {
		this();

		if (Omits.isOmit(seq))
			this.m_omit_seq = true;
		else
			this.m_omit_seq = false;
		this.m_seq = seq;
		
		if (Omits.isOmit(key))
			this.m_omit_key = true;
		else
			this.m_omit_key = false;
		this.m_key = key;
		
		// The string is stored even when Omits.isOmit flags it, so m_value may hold the omitted
		// value while m_omit_value is true.
		if (Omits.isOmit(value))
			this.m_omit_value = true;
		else
			this.m_omit_value = false;
		this.m_value = value;
		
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

	public void set_key(String value) {
		
		if (Omits.isOmit(value)) {
			m_omit_key = true;
		} else { 
			m_omit_key = false;
				m_key = value; 			
		}

	}

	/**
	 * Here the parameter value becomes the new m_value; an omitted one leaves the old string in
	 * place and only sets the flag.
	 */
	public void set_value(String value) {
		
		if (Omits.isOmit(value)) {
			m_omit_value = true;
		} else { 
			m_omit_value = false;
				m_value = value; 			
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
				ret = m_key;
				break;

			case 4:
				ret = m_value;
				break;



		}

		return ret;
	}

	@Override
	public void SetValueByKeyCode(int key_code, Object value) {


		// A write by key code takes the value as given: the flag is cleared without an Omits
		// check.
		switch (key_code) {


			case 2:
				m_seq = ((Number) value).intValue();
				m_omit_seq = false;
				break;

			case 3:
				m_key = ((String) value);
				m_omit_key = false;
				break;

			case 4:
				m_value = ((String) value);
				m_omit_value = false;
				break;


		}

	}

	

	
}
