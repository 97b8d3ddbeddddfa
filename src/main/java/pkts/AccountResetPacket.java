/*
 * Carries a request to reset an account for one market and coin, with a sequence number and
 * transaction ID, as a BasePacket of the AccountReset type. Key code 1 reads the base packet type,
 * and codes 2 to 7 map to seq, txid, user, account, market and coinid in that order, for both the
 * getter and the setter.
 */
package pkts;

import java.io.Serializable;

import pkt.def.PacketDef;
import pkt.java.BasePacket;

/**
 * Account Reset Packet
 *
 */
public class AccountResetPacket extends BasePacket implements Serializable {

	
	/**
	 * Seq id
	 */
	public int m_seq;
	
	/**
	 * Transaction ID
	 */
	public String m_txid;
	
	/**
	 * User ID
	 */
	public String m_user;
	
	/**
	 * Account ID
	 */
	public String m_account;
	
	/**
	 * Market
	 */
	public String m_market;
	
	/**
	 * Coin ID
	 */
	public String m_coinid;
	
	
	

	/**
	 * Constructor AccountResetPacket
	 */
	public AccountResetPacket()
	{
		super( PacketDef.AccountReset );
	}
	
	
	/**
	 * Constructor AccountResetPacket
	 * @param seq
	 * @param txid
	 * @param user
	 * @param account
	 * @param market
	 * @param coinid
	 */
	public AccountResetPacket(int seq, String txid, String user, String account, String market, String coinid)
	{
		this();
		 this.m_seq=seq;
		 this.m_txid=txid;
		 this.m_user=user;
		 this.m_account=account;
		 this.m_market=market;
		 this.m_coinid=coinid;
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
				// The int is autoboxed, so callers receive an Integer.
				val = this.m_seq;
				break;
			case 3:
				val = this.m_txid;
				break;
			case 4:
				val = this.m_user;
				break;
			case 5:
				val = this.m_account;
				break;
			case 6:
				val = this.m_market;
				break;
			case 7:
				val = this.m_coinid;
				break;
		}
		
		return val;
	}


	@Override
	public void SetValueByKeyCode(int keycode, Object o) {
		switch(keycode)
		{

			case 2:
				// Any Number is accepted and narrowed, so a Long 42 stores 42 and a Double 7.9
				// stores 7; a null or non-Number value throws.
				this.m_seq = ((Number)o).intValue();
				break;
			case 3:
				this.m_txid = (String)o;
				break;
			case 4:
				this.m_user = (String)o;
				break;
			case 5:
				this.m_account = (String)o;
				break;
			case 6:
				this.m_market = (String)o;
				break;
			case 7:
				this.m_coinid = (String)o;
				break;
		}
		
	}
	
	

}
