/*
 * Carries an account's level change, the user and account plus the level moved from and to, as a
 * BasePacket of the AccountLevelUpdate type. Fields are read and written by integer key code: 1 is
 * the packet type held by the base class, and 2 to 5 follow the field order user, account, from
 * level, to level.
 */
package pkts;

import java.io.Serializable;

import pkt.def.PacketDef;
import pkt.java.BasePacket;

/**
 * Account Level Change Update Packet
 *
 */
public class AccountLevelUpdatePacket extends BasePacket implements Serializable {
	
	/**
	 * User ID
	 */
	public String m_user;
	
	/**
	 * Account ID
	 */
	public String m_account;
	
	/**
	 * From level
	 */
	public String m_from_level;
	
	/**
	 * To level
	 */
	public String m_to_level;



	/**
	 * Constructor AccountLevelUpdatePacket
	 */
	public AccountLevelUpdatePacket()
	{
		super( PacketDef.AccountLevelUpdate );
	}
	
	
	/**
	 * Constructor AccountLevelUpdatePacket
	 * @param user
	 * @param account
	 * @param from_level
	 * @param to_level
	 */
	public AccountLevelUpdatePacket(String user, String account, String from_level, String to_level)
	{
		// Delegating first sets the packet type, then the four strings are stored as given, nulls
		// included.
		this();
		 this.m_user=user;
		 this.m_account=account;
		 this.m_from_level=from_level;
		 this.m_to_level=to_level;
	}


	@Override
	public Object GetValueByKeyCode(int keycode) {
		Object val = null;
		
		switch(keycode)
		{
			case 1:
				val = super.get_pt();
				break;
			case 2:
				val = this.m_user;
				break;
			case 3:
				val = this.m_account;
				break;
			case 4:
				val = this.m_from_level;
				break;
			case 5:
				val = this.m_to_level;
				break;
		}
		
		return val;
	}


	@Override
	public void SetValueByKeyCode(int keycode, Object o) {
		// Key code 1 has no case, so the packet type cannot be changed here; it and any unknown
		// code are ignored.
		switch(keycode)
		{

			case 2:
				this.m_user = (String)o;
				break;
			case 3:
				this.m_account = (String)o;
				break;
			case 4:
				this.m_from_level = (String)o;
				break;
			case 5:
				this.m_to_level = (String)o;
				break;
		}
		
	}

}
