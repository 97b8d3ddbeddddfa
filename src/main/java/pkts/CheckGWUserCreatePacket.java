/*
 * Carries a sequence number, a user name and an optional email. The codec reads fields by keys 1
 * to 4, where key 1 is the base packet type, and writes them by keys 2 to 4.
 */
package pkts;

import java.io.Serializable;

import pkt.def.PacketDef;
import pkt.field.values.Omits;
import pkt.java.BasePacket;

public class CheckGWUserCreatePacket extends BasePacket implements Serializable
{
    public int m_seq;
    public String m_user;
    public String m_email;
    public boolean m_omit_email = false;

    public CheckGWUserCreatePacket()
    {
	super(PacketDef.CheckGWUserCreate);
    }

    public CheckGWUserCreatePacket(int seq,String user,String email)
    {
	this();
	this.m_seq = seq;
	this.m_user = user;
	// Unlike set_email, the constructor stores email even when it is an omit value, so m_email
	// holds it next to a raised flag.
	if(Omits.isOmit(email))
	    m_omit_email = true;
	else
	    m_omit_email = false;
	this.m_email = email;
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
	    obj = this.m_user;
	    break;
	case 4 :
	    obj = this.m_email;
	    break;
	}
	return obj;
    }

    /**
     * Key 1 has no case, so the packet type cannot be changed this way. Writing key 4 marks the
     * email present.
     */
    public void SetValueByKeyCode(int key, Object value)
    {
	switch(key)
	{
	case 2 :
	    this.m_seq = ((Number) value).intValue();
	    break;
	case 3 :
	    this.m_user = (String) value;
	    break;
	case 4 :
	    this.m_email = (String) value;
	    this.m_omit_email = false;
	    break;
	}
    }

    public void set_email(String v)
    {
	if(Omits.isOmit(v))
	    m_omit_email = true;
	else
	{
	    m_omit_email = false;
	    this.m_email = v;
	}
    }
}
