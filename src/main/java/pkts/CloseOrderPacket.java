/*
 * Carries a sequence number, account, symbol and transaction id, plus an optional user. Key 1
 * reads the base packet type, and keys 2 to 6 map to the fields in declaration order for both
 * reading and writing.
 */
package pkts;

import java.io.Serializable;

import pkt.def.PacketDef;
import pkt.field.values.Omits;
import pkt.java.BasePacket;

public class CloseOrderPacket extends BasePacket implements Serializable
{
    public int m_seq;
    public String m_account;
    public String m_symbol;
    public String m_txid;
    public String m_user;
    public boolean m_omit_user = false;

    public CloseOrderPacket()
    {
	super(PacketDef.CloseOrder);
    }

    public CloseOrderPacket(int seq,String account,String symbol,String txid,String user)
    {
	this();
	this.m_seq = seq;
	this.m_account = account;
	this.m_symbol = symbol;
	this.m_txid = txid;
	// The user is stored whether or not it is an omit value; only the flag differs. By contrast,
	// set_user keeps the previous user when the value is flagged.
	if(Omits.isOmit(user))
	    m_omit_user = true;
	else
	    m_omit_user = false;
	this.m_user = user;
    }

    public Object GetValueByKeyCode(int key)
    {
	Object obj = null;
	switch(key)
	{
	case 1 :
	    obj = get_pt();
	    break;
	case 2 :
	    obj = this.m_seq;
	    break;
	case 3 :
	    obj = this.m_account;
	    break;
	case 4 :
	    obj = this.m_symbol;
	    break;
	case 5 :
	    obj = this.m_txid;
	    break;
	case 6 :
	    obj = this.m_user;
	    break;
	}
	return obj;
    }

    /**
     * String keys take the value as is, so null is stored without error. Only key 2 needs a Number
     * and throws on null or on other types.
     */
    public void SetValueByKeyCode(int key, Object value)
    {
	switch(key)
	{
	case 2 :
	    this.m_seq = ((Number) value).intValue();
	    break;
	case 3 :
	    this.m_account = (String) value;
	    break;
	case 4 :
	    this.m_symbol = (String) value;
	    break;
	case 5 :
	    this.m_txid = (String) value;
	    break;
	case 6 :
	    this.m_user = (String) value;
	    this.m_omit_user = false;
	    break;
	}
    }

    public void set_user(String v)
    {
	if(Omits.isOmit(v))
	    m_omit_user = true;
	else
	{
	    m_omit_user = false;
	    this.m_user = v;
	}
    }
}
