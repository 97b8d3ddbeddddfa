/*
 * Holds a sequence number, two password strings and a trade amount for a packet of type
 * PacketDef.ReqFromFutureToBankByFuture. All four fields are optional. Each m_omit flag is raised
 * by the constructor or a typed setter when Omits.isOmit matches the value, and is cleared by
 * SetValueByKeyCode on any write from the codec. Key 1 reads the inherited get_pt(), and keys 2 to
 * 5 map to seq, password, tradeAmount and bankPassword in that order.
 */
package pkts;

import pkt.def.PacketDef;
import pkt.field.values.Omits;
import pkt.java.BasePacket;

public class ReqFromFutureToBankByFuturePacket extends BasePacket implements java.io.Serializable {
		
	public int m_seq  ;/*包      拥有者的流水号 */ 
	public boolean m_omit_seq ;
	public String m_password  ;/*pt1     期货资金密码 */ 
	public boolean m_omit_password ;
	public double m_tradeAmount  ;/*pt2 */ 
	public boolean m_omit_tradeAmount ;
	public String m_bankPassword  ;/*pt3     银行密码 */ 
	public boolean m_omit_bankPassword ;
	public ReqFromFutureToBankByFuturePacket() {
		super(PacketDef.ReqFromFutureToBankByFuture);
		m_omit_seq = false;
		m_omit_password = false;
		m_omit_tradeAmount = false;
		m_omit_bankPassword = false;
	}

	@Override
	public Object GetValueByKeyCode(int code) {
		Object value = null;
	    switch (code) {
	    case 1:
	    	value = get_pt(); 
	    	break;
	    case 2:
	    	value = m_seq; 
	    	break;
	    case 3:
	    	value = m_password; 
	    	break;
	    case 4:
	    	// Primitive fields come back boxed, as Integer for seq and Double for the amount.
	    	value = m_tradeAmount; 
	    	break;
	    case 5:
	    	value = m_bankPassword; 
	    	break;
	    }
		return value;
	}

	@Override
	public void SetValueByKeyCode(int code, Object value) {
	    switch (code) {
	    case 2:
	    	m_seq = ((Number) value).intValue();
	    	m_omit_seq = false;
	    	break;
	    case 3:
	    	m_password = (String)value; 
	    	m_omit_password = false;
	    	break;
	    case 4:
	    	// doubleValue accepts any Number, so a Long 250 decodes to 250.0. A null value throws
	    	// NullPointerException at the cast.
	    	m_tradeAmount = ((Number) value).doubleValue();
	    	m_omit_tradeAmount = false;
	    	break;
	    case 5:
	    	m_bankPassword = (String)value; 
	    	m_omit_bankPassword = false;
	    	break;
	    }
	}
	
	public ReqFromFutureToBankByFuturePacket(int seq,String password,double tradeAmount,String bankPassword) {
		super(PacketDef.ReqFromFutureToBankByFuture);
		m_omit_seq = false;
		m_omit_password = false;
		m_omit_tradeAmount = false;
		m_omit_bankPassword = false;
		/* Assign values to other fields */
		
		if (Omits.isOmit(seq)) {
			m_omit_seq = true;
		}
		else {
			m_omit_seq = false;
		}
		m_seq = seq;
		if (Omits.isOmit(password)) {
			m_omit_password = true;
		}
		else {
			m_omit_password = false;
		}
		m_password = password;
		if (Omits.isOmit(tradeAmount)) {
			m_omit_tradeAmount = true;
		}
		else {
			m_omit_tradeAmount = false;
		}
		m_tradeAmount = tradeAmount;
		if (Omits.isOmit(bankPassword)) {
			m_omit_bankPassword = true;
		}
		else {
			m_omit_bankPassword = false;
		}
		m_bankPassword = bankPassword;
	}

	/**
	 * Setter for optional field m_seq.
	 */
	@Override
	public void set_seq(int value)
	{
		// Overrides the BasePacket setter. On an omit value the flag is raised and m_seq keeps its
		// earlier content.
		if (Omits.isOmit(value)) {
			m_omit_seq = true;
		} else {
			m_omit_seq = false;
			m_seq = (int)value;
		}
	}
	/**
	 * Setter for optional field m_password.
	 */
	public void set_password(String value)
	{
		if (Omits.isOmit(value)) {
			m_omit_password = true;
		} else {
			m_omit_password = false;
			m_password = (String)value;
		}
	}
	/**
	 * Setter for optional field m_tradeAmount.
	 */
	public void set_tradeAmount(double value)
	{
		// An omit amount leaves m_tradeAmount as it was and only sets the flag.
		if (Omits.isOmit(value)) {
			m_omit_tradeAmount = true;
		} else {
			m_omit_tradeAmount = false;
			m_tradeAmount = (double)value;
		}
	}
	/**
	 * Setter for optional field m_bankPassword.
	 */
	public void set_bankPassword(String value)
	{
		if (Omits.isOmit(value)) {
			m_omit_bankPassword = true;
		} else {
			m_omit_bankPassword = false;
			m_bankPassword = (String)value;
		}
	}

}
