/*
 * Carries the result of an account reset, with the transaction ID, user, account and coin plus an
 * error code and message, as a BasePacket of the AccountResetUpdate type. Every field except txid
 * has an m_omit_ flag recording whether its value is the Omits marker, which users of the packet
 * can check. The constructor and SetValueByKeyCode store values unconditionally, while the set_
 * methods skip storing an omit marker and only raise its flag. Key codes 1 to 7 map to the packet
 * type and then the fields in declaration order.
 */
package pkts;

import java.io.Serializable;

import pkt.def.PacketDef;
import pkt.field.values.Omits;
import pkt.java.BasePacket;

/**
 * Account Reset Update Packet
 *
 */
public class AccountResetUpdatePacket extends BasePacket implements Serializable {
	
	/**
	 * Transaction ID
	 */
	public String m_txid;
	
	/**
	 * User ID
	 */
	public String m_userid;
	
	/**
	 * Account ID
	 */
	public String m_account;
	
	/**
	 * Coin ID
	 */
	public String m_coinid;
	
	/**
	 * Error code
	 */
	public String m_err;
	
	/**
	 * Error message
	 */
	public String m_msg;
	


	/**
	 * Constructor AccountResetUpdatePacket
	 */
	public AccountResetUpdatePacket()
	{
		super( PacketDef.AccountResetUpdate );
	}
	
	
	/**
	 * Constructor AccountResetUpdatePacket
	 * @param txid
	 * @param userid
	 * @param account
	 * @param coinid
	 * @param err
	 * @param msg
	 */
	public AccountResetUpdatePacket(String txid, String userid, String account, String coinid, String err, String msg)
	{
		// The flag fields' = false initializers run inside this(), so the flags set below are not
		// reset by them.
		this();
		 this.m_txid=txid;
		 if (Omits.isOmit(userid))
			 this.m_omit_userid = true;
		 else
			 this.m_omit_userid = false;
		 // The value is stored even when it is the omit marker; only the flag tells them apart.
		 this.m_userid=userid;
		 if (Omits.isOmit(account))
			 this.m_omit_account = true;
		 else
			 this.m_omit_account = false;
		 this.m_account=account;
		 if (Omits.isOmit(coinid))
			 this.m_omit_coinid = true;
		 else
			 this.m_omit_coinid = false;
		 this.m_coinid=coinid;
		 if (Omits.isOmit(err))
			 this.m_omit_err = true;
		 else
			 this.m_omit_err = false;
		 this.m_err=err;
		 if (Omits.isOmit(msg))
			 this.m_omit_msg = true;
		 else
			 this.m_omit_msg = false;
		 this.m_msg=msg;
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
				val = this.m_txid;
				break;
			case 3:
				val = this.m_userid;
				break;
			case 4:
				val = this.m_account;
				break;
			case 5:
				val = this.m_coinid;
				break;
			case 6:
				val = this.m_err;
				break;
			case 7:
				val = this.m_msg;
				break;
		}
		
		return val;
	}


	@Override
	public void SetValueByKeyCode(int keycode, Object o) {
		switch(keycode)
		{

			case 2:
				this.m_txid = (String)o;
				break;
			case 3:
				// The flag is cleared whatever value arrives, so a key-coded write marks the field
				// as present.
				this.m_userid = (String)o;
				this.m_omit_userid = false;
				break;
			case 4:
				this.m_account = (String)o;
				this.m_omit_account = false;
				break;
			case 5:
				this.m_coinid = (String)o;
				this.m_omit_coinid = false;
				break;
			case 6:
				this.m_err = (String)o;
				this.m_omit_err = false;
				break;
			case 7:
				this.m_msg = (String)o;
				this.m_omit_msg = false;
				break;
		}
		
	}

	public boolean m_omit_userid = false;
	
	/**
	 * User ID
	 */
	public void set_userid(String userid)
	{
		 // An omit marker raises the flag but leaves the earlier m_userid in place; the other set_
		 // methods below work the same way.
		 if (Omits.isOmit(userid))
			 this.m_omit_userid = true;
		 else
		 {
			 this.m_omit_userid = false;
			 this.m_userid=userid;
		 }
	}

	public boolean m_omit_account = false;
	
	/**
	 * Account ID
	 */
	public void set_account(String account)
	{
		 if (Omits.isOmit(account))
			 this.m_omit_account = true;
		 else
		 {
			 this.m_omit_account = false;
			 this.m_account=account;
		 }
	}

	public boolean m_omit_coinid = false;
	
	/**
	 * Coin ID
	 */
	public void set_coinid(String coinid)
	{
		 if (Omits.isOmit(coinid))
			 this.m_omit_coinid = true;
		 else
		 {
			 this.m_omit_coinid = false;
			 this.m_coinid=coinid;
		 }
	}

	public boolean m_omit_err = false;
	
	/**
	 * Error Code
	 */
	public void set_err(String err)
	{
		 if (Omits.isOmit(err))
			 this.m_omit_err = true;
		 else
		 {
			 this.m_omit_err = false;
			 this.m_err=err;
		 }
	}

	public boolean m_omit_msg = false;
	
	/**
	 * Error Message
	 */
	public void set_msg(String msg)
	{
		 if (Omits.isOmit(msg))
			 this.m_omit_msg = true;
		 else
		 {
			 this.m_omit_msg = false;
			 this.m_msg=msg;
		 }
	}

	
	/**
	 * Error Code / Message
	 * @param err
	 * @param msg
	 */
	public void set_errmsg(final String err, final String msg)
	{
		 // Both flags are cleared without an Omits check, unlike set_err and set_msg, so a marker
		 // passed here is kept as a present value.
		 this.m_err=err;
		 m_omit_err = false;
		 this.m_msg=msg;
		 m_omit_msg = false;
	}

}
