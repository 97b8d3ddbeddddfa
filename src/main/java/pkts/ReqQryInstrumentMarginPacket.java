/*
 * Carries a request with a sequence number and a symbol string, each paired with a flag that marks
 * it omitted. Values come in through the constructor, the set_ methods or SetValueByKeyCode by
 * numeric key. They go out through GetValueByKeyCode, where key 1 yields the base packet's
 * get_pt().
 */
package pkts;

import java.io.Serializable;

import pkt.def.PacketDef;
import pkt.field.values.Omits;
import pkt.java.BasePacket;

public class ReqQryInstrumentMarginPacket extends BasePacket implements Serializable {

	
	
	public boolean	m_omit_seq			= false; 	
	public int 		m_seq;	

	public boolean	m_omit_sym			= false; 	
	public String 	m_sym;	

	
	public ReqQryInstrumentMarginPacket () {
		super(PacketDef.ReqQryInstrumentMargin);
	}
	
	
	
	
	public ReqQryInstrumentMarginPacket (  
		int seq 	
		,String sym 	
		) {
		this();

		// The value is stored even when omitted, so m_seq keeps the omitted value while the flag
		// says to ignore it.
		if (Omits.isOmit(seq))
			this.m_omit_seq = true;
		else
			this.m_omit_seq = false;
		this.m_seq = seq;
		
		if (Omits.isOmit(sym))
			this.m_omit_sym = true;
		else
			this.m_omit_sym = false;
		this.m_sym = sym;
		
	}

	@Override
	public void set_seq(int value) {
		
		// An omitted value only raises the flag; the previous m_seq stays in place.
		if (Omits.isOmit(value)) {
			m_omit_seq = true;
		} else { 
			m_omit_seq = false;
				m_seq = value; 			
		}

	}

	public void set_sym(String value) {
		
		if (Omits.isOmit(value)) {
			m_omit_sym = true;
		} else { 
			m_omit_sym = false;
				m_sym = value; 			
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
				ret = m_sym;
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
				m_sym = ((String) value);
				m_omit_sym = false;
				break;


		}

	}

	

	
}
