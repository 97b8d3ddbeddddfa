/*
 * Carries a request with a sequence number and two password strings, each beside an omitted flag.
 * The constructor stores every argument and sets each flag from Omits.isOmit, whereas the set_
 * methods keep the old value when the new one counts as omitted. GetValueByKeyCode and
 * SetValueByKeyCode address the fields as keys 2 to 4 in declaration order, with key 1 reading the
 * base packet's get_pt().
 */
package pkts;

import java.io.Serializable;

import pkt.def.PacketDef;
import pkt.field.values.Omits;
import pkt.java.BasePacket;

public class ReqQueryBankAccountMoneyByFuturePacket extends BasePacket implements Serializable {

	
	
	public boolean	m_omit_seq			= false; 	
	public int 		m_seq;	

	public boolean	m_omit_password			= false; 	
	public String 	m_password;	

	public boolean	m_omit_bankPassword			= false; 	
	public String 	m_bankPassword;	

	
	/**
	 * With this constructor alone every flag is false while m_seq is 0 and both strings are null,
	 * so the packet reports all fields as present.
	 */
	public ReqQueryBankAccountMoneyByFuturePacket () {
		super(PacketDef.ReqQueryBankAccountMoneyByFuture);
	}
	
	
	
	
	public ReqQueryBankAccountMoneyByFuturePacket (  
		int seq 	
		,String password 	
		,String bankPassword 	
		) {
		this();

		if (Omits.isOmit(seq))
			this.m_omit_seq = true;
		else
			this.m_omit_seq = false;
		this.m_seq = seq;
		
		if (Omits.isOmit(password))
			this.m_omit_password = true;
		else
			this.m_omit_password = false;
		this.m_password = password;
		
		if (Omits.isOmit(bankPassword))
			this.m_omit_bankPassword = true;
		else
			this.m_omit_bankPassword = false;
		this.m_bankPassword = bankPassword;
		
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

	public void set_password(String value) {
		
		if (Omits.isOmit(value)) {
			m_omit_password = true;
		} else { 
			m_omit_password = false;
				m_password = value; 			
		}

	}

	public void set_bankPassword(String value) {
		
		if (Omits.isOmit(value)) {
			m_omit_bankPassword = true;
		} else { 
			m_omit_bankPassword = false;
				m_bankPassword = value; 			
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
				ret = m_password;
				break;

			case 4:
				ret = m_bankPassword;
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
				m_password = ((String) value);
				m_omit_password = false;
				break;

			// A non-String value throws ClassCastException, while null is stored and the flag is
			// still cleared.
			case 4:
				m_bankPassword = ((String) value);
				m_omit_bankPassword = false;
				break;


		}

	}

	

	
}
