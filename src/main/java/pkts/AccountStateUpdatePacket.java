/*
 * Carries a user, an account and an int state as an AccountStateUpdate packet, readable and
 * writable by key code, with 1 giving get_pt() and 2 to 4 the fields. None of its fields has an
 * omit flag.
 */
package pkts;

import java.io.Serializable;

import pkt.def.PacketDef;
import pkt.java.BasePacket;

public class AccountStateUpdatePacket extends BasePacket implements Serializable {

	public  String 	m_user;
	public  String 	m_account; 
	public  int    	m_state;
	
	public AccountStateUpdatePacket(){
		super(PacketDef.AccountStateUpdate);
	}
	
	public AccountStateUpdatePacket(String user, String account, int state){
		this();
		m_user = user;
		m_account = account;
		m_state = state;
	}
	
	@Override
	public Object GetValueByKeyCode(int key_code) {
		
		switch (key_code)
		{
			case 	1: 		return 	get_pt();
			case 	2: 		return 	m_user;		
			case 	3: 		return 	m_account;	
			case 	4: 		return 	m_state;	
		}
		return null;
	}

	/**
	 * Code 4 accepts any Number and truncates it through intValue, and a null value for it throws
	 * NullPointerException. Code 1 and unknown codes are ignored.
	 */
	@Override
	public void SetValueByKeyCode(int key_code, Object value) {
		
		switch (key_code)
		{
			case 2:     m_user = ((String)value);   		break;
			case 3:  	m_account = ((String) value); 		break;
			case 4:   	m_state = ((Number)value).intValue(); 	break;
		}

	}

}
