/*
 * Holds a request with a single sequence-number field and its omitted flag, read and written by
 * key code, where key 1 is the base packet's get_pt() and key 2 is m_seq.
 */
package pkts;

import java.io.Serializable;

import pkt.def.PacketDef;
import pkt.field.values.Omits;
import pkt.java.BasePacket;

public class ReqQryTransferSerialPacket extends BasePacket implements Serializable {

	
	
	public boolean	m_omit_seq			= false; 	
	public int 		m_seq;	

	
	public ReqQryTransferSerialPacket () {
		super(PacketDef.ReqQryTransferSerial);
	}
	
	
	
	
	public ReqQryTransferSerialPacket (  
		int seq 	
		) {
		this();

		if (Omits.isOmit(seq))
			this.m_omit_seq = true;
		else
			this.m_omit_seq = false;
		this.m_seq = seq;
		
	}

	@Override
	public void set_seq(int value) {
		
		// On an omitted value only the flag changes; m_seq keeps whatever it held before.
		if (Omits.isOmit(value)) {
			m_omit_seq = true;
		} else { 
			m_omit_seq = false;
				m_seq = value; 			
		}

	}


	@Override
	public Object GetValueByKeyCode(int key_code) {
		Object ret = null;

		// Unknown key codes fall through and return null, and key 1 has no matching case in
		// SetValueByKeyCode.
		switch (key_code) {

			case 1:
				ret = get_pt();
				break;


			case 2:
				ret = m_seq;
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


		}

	}

	

	
}
