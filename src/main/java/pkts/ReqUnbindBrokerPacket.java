/*
 * Carries a request with a sequence number, a broker ID string, an account string and an integer
 * trader value, each paired with an omitted flag. The constructor and the set_ methods derive the
 * flags from Omits.isOmit, while SetValueByKeyCode always clears them. Key codes 2 to 5 follow
 * declaration order for reading and writing, and key 1 reads the base packet's get_pt() but cannot
 * be written.
 */
package pkts;

import java.io.Serializable;

import pkt.def.PacketDef;
import pkt.field.values.Omits;
import pkt.java.BasePacket;

public class ReqUnbindBrokerPacket extends BasePacket implements Serializable {

	
	
	public boolean	m_omit_seq			= false; 	
	public int 		m_seq;	

	public boolean	m_omit_brokerId			= false; 	
	public String 	m_brokerId;	

	public boolean	m_omit_account			= false; 	
	public String 	m_account;	

	public boolean	m_omit_trader			= false; 	
	public int 		m_trader;	

	
	public ReqUnbindBrokerPacket () {
		super(PacketDef.ReqUnbindBroker);
	}
	
	
	
	
	public ReqUnbindBrokerPacket (  
		int seq 	
		,String brokerId 	
		,String account 	
		,int trader 	
		) {
		this();

		if (Omits.isOmit(seq))
			this.m_omit_seq = true;
		else
			this.m_omit_seq = false;
		this.m_seq = seq;
		
		if (Omits.isOmit(brokerId))
			this.m_omit_brokerId = true;
		else
			this.m_omit_brokerId = false;
		this.m_brokerId = brokerId;
		
		if (Omits.isOmit(account))
			this.m_omit_account = true;
		else
			this.m_omit_account = false;
		this.m_account = account;
		
		// m_trader is an int, unlike the string broker and account fields, so its omission is
		// judged by the int overload of Omits.isOmit.
		if (Omits.isOmit(trader))
			this.m_omit_trader = true;
		else
			this.m_omit_trader = false;
		this.m_trader = trader;
		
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

	public void set_brokerId(String value) {
		
		if (Omits.isOmit(value)) {
			m_omit_brokerId = true;
		} else { 
			m_omit_brokerId = false;
				m_brokerId = value; 			
		}

	}

	public void set_account(String value) {
		
		if (Omits.isOmit(value)) {
			m_omit_account = true;
		} else { 
			m_omit_account = false;
				m_account = value; 			
		}

	}

	public void set_trader(int value) {
		
		// An omitted value leaves m_trader unchanged and only raises the flag, so a later read
		// still sees the earlier trader.
		if (Omits.isOmit(value)) {
			m_omit_trader = true;
		} else { 
			m_omit_trader = false;
				m_trader = value; 			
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
				ret = m_brokerId;
				break;

			case 4:
				ret = m_account;
				break;

			case 5:
				ret = m_trader;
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
				m_brokerId = ((String) value);
				m_omit_brokerId = false;
				break;

			case 4:
				m_account = ((String) value);
				m_omit_account = false;
				break;

			// A String passed for key 5 throws ClassCastException, since only Number values are
			// accepted.
			case 5:
				m_trader = ((Number) value).intValue();
				m_omit_trader = false;
				break;


		}

	}

	

	
}
