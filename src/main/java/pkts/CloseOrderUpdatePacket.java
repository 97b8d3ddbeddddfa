/*
 * Carries account, symbol and transaction id strings together with optional error and message
 * strings, each with its own omit flag. Key 1 reads the base packet type; keys 2 to 6 map to
 * account, symbol, err, msg and txid.
 */
package pkts;

import java.io.Serializable;

import pkt.def.PacketDef;
import pkt.field.values.Omits;
import pkt.java.BasePacket;

public class CloseOrderUpdatePacket extends BasePacket implements Serializable
{
    public String m_account;
    public String m_symbol;
    public String m_err;
    public String m_msg;
    public String m_txid;
    public boolean m_omit_err = false;
    public boolean m_omit_msg = false;

    public CloseOrderUpdatePacket()
    {
	super(PacketDef.CloseOrderUpdate);
    }

    public CloseOrderUpdatePacket(String account,String symbol,String err,String msg,String txid)
    {
	this();
	this.m_account = account;
	this.m_symbol = symbol;
	// Both err and msg are always stored here; the omit check only decides each flag.
	if(Omits.isOmit(err))
	    m_omit_err = true;
	else
	    m_omit_err = false;
	this.m_err = err;
	if(Omits.isOmit(msg))
	    m_omit_msg = true;
	else
	    m_omit_msg = false;
	this.m_msg = msg;
	this.m_txid = txid;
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
	    obj = this.m_account;
	    break;
	case 3 :
	    obj = this.m_symbol;
	    break;
	case 4 :
	    obj = this.m_err;
	    break;
	case 5 :
	    obj = this.m_msg;
	    break;
	case 6 :
	    obj = this.m_txid;
	    break;
	}
	return obj;
    }

    /**
     * Every key here takes a String, so there is no numeric conversion. Writing key 4 or 5 clears
     * the matching omit flag.
     */
    public void SetValueByKeyCode(int key, Object value)
    {
	switch(key)
	{
	case 2 :
	    this.m_account = (String) value;
	    break;
	case 3 :
	    this.m_symbol = (String) value;
	    break;
	case 4 :
	    this.m_err = (String) value;
	    this.m_omit_err = false;
	    break;
	case 5 :
	    this.m_msg = (String) value;
	    this.m_omit_msg = false;
	    break;
	case 6 :
	    this.m_txid = (String) value;
	    break;
	}
    }

    public void set_err(String v)
    {
	if(Omits.isOmit(v))
	    m_omit_err = true;
	else
	{
	    m_omit_err = false;
	    this.m_err = v;
	}
    }

    /**
     * Sets both strings and marks both present without calling Omits, so an omit value passed here
     * still counts as present. Use set_err and set_msg when omit handling is needed.
     */
    public void set_errmsg(String err,String msg)
    {
	this.m_err = err;
	this.m_msg = msg;
	this.m_omit_err = false;
	this.m_omit_msg = false;
    }

    public void set_msg(String v)
    {
	if(Omits.isOmit(v))
	    m_omit_msg = true;
	else
	{
	    m_omit_msg = false;
	    this.m_msg = v;
	}
    }
}
