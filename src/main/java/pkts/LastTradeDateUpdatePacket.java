/*
 * Holds one LastTradeDateUpdate packet: a sequence number, a market, a trade date, error and
 * message text and a session name, each paired with an omit flag. The constructor and the set_
 * methods test each value with Omits.isOmit, SetValueByKeyCode writes by integer key and clears
 * the matching flag, and GetValueByKeyCode reads by the same keys, where key 1 is the packet type
 * from BasePacket. Unlike the quote and user packets there is no row list, and the sequence number
 * can itself be omitted.
 */
package pkts;

import java.io.Serializable;

import pkt.def.PacketDef;
import pkt.field.values.Omits;
import pkt.java.BasePacket;

/* LastTradeDateUpdate carries the last trading date of a market
*/

public class LastTradeDateUpdatePacket extends BasePacket implements Serializable{

	public int 	m_seq;
	public boolean m_omit_seq = false;
	
	public String 	m_market;
	public boolean m_omit_market = false;
	
	public String 	m_trddate;
	public boolean m_omit_trddate = false;
	
	public String 	m_err;
	public boolean m_omit_err = false;
	
	public String 	m_msg;
	public boolean m_omit_msg = false;
	
	public String 	m_sesname;
	public boolean m_omit_sesname = false;
	
	public LastTradeDateUpdatePacket(){
		super(PacketDef.LastTradeDateUpdate);
	}
	
	public LastTradeDateUpdatePacket(int seq, 
	String market, 
	String trddate, 
	String err, 
	String msg, 
	String sesname)
	{
		this();
	
		// seq is flagged here like the string fields, yet m_seq keeps the passed number even when
		// it is flagged.
		if (Omits.isOmit(seq))
		{
			m_omit_seq=true;
		}
		else
		{
			m_omit_seq=false;
		}
		
		m_seq = seq;
	
		if (Omits.isOmit(market))
		{
			m_omit_market=true;
		}
		else
		{
			m_omit_market=false;
		}
		
		m_market = market;
	
		if (Omits.isOmit(trddate))
		{
			m_omit_trddate=true;
		}
		else
		{
			m_omit_trddate=false;
		}
		
		m_trddate = trddate;
	
		if (Omits.isOmit(err))
		{
			m_omit_err=true;
		}
		else
		{
			m_omit_err=false;
		}
		
		m_err = err;
	
		if (Omits.isOmit(msg))
		{
			m_omit_msg=true;
		}
		else
		{
			m_omit_msg=false;
		}
		
		m_msg = msg;
	
		if (Omits.isOmit(sesname))
		{
			m_omit_sesname=true;
		}
		else
		{
			m_omit_sesname=false;
		}
		
		m_sesname = sesname;
	
	}
	/**
	 * Marks seq, err and msg present outright, bypassing the omit checks of set_seq, set_err and
	 * set_msg.
	 */
	public void set_seqerrmsg(int seq, String err, String msg){
		m_seq = seq;
		m_omit_seq = false;
		
		m_err = err;
		m_omit_err = false;
		
		m_msg = msg;
		m_omit_msg = false;
		
	}

	public void set_err(String v)
	{
		if (Omits.isOmit(v)){
			m_omit_err = true;
		}else{
			m_omit_err = false;
			m_err = v;
		}
	}

	public void set_market(String v)
	{
		if (Omits.isOmit(v)){
			m_omit_market = true;
		}else{
			m_omit_market = false;
			m_market = v;
		}
	}

	public void set_msg(String v)
	{
		if (Omits.isOmit(v)){
			m_omit_msg = true;
		}else{
			m_omit_msg = false;
			m_msg = v;
		}
	}

	
	/**
	 * When v is an omit value, m_seq keeps its earlier number, so only m_omit_seq shows that it is
	 * absent.
	 */
	public void set_seq(int v)
	{
		if (Omits.isOmit(v)){
			m_omit_seq = true;
		}else{
			m_omit_seq = false;
			m_seq = v;
		}
	}


	public void set_sesname(String v)
	{
		if (Omits.isOmit(v)){
			m_omit_sesname = true;
		}else{
			m_omit_sesname = false;
			m_sesname = v;
		}
	}

	public void set_trddate(String v)
	{
		if (Omits.isOmit(v)){
			m_omit_trddate = true;
		}else{
			m_omit_trddate = false;
			m_trddate = v;
		}
	}

	
	/**
	 * Keys 2 to 7 follow the constructor's parameter order, so key 4 gives m_trddate; other keys
	 * return null.
	 */
	public Object GetValueByKeyCode(int key)
	{
		Object ret;
		switch(key)
		{
			case 1:
				ret = get_pt();
				break;
			case 2:
				ret = m_seq;
				break;
			case 3:
				ret = m_market;
				break;
			case 4:
				ret = m_trddate;
				break;
			case 5:
				ret = m_err;
				break;
			case 6:
				ret = m_msg;
				break;
			case 7:
				ret = m_sesname;
				break;
			default:
				ret = null;
		}
		return ret;
	}

	/**
	 * Key 1 is skipped. A seq given as a Long or Short is narrowed with intValue, so a Long 7
	 * becomes 7, and every case clears its flag.
	 */
	public void SetValueByKeyCode(int key, Object value)
	{
		switch(key)
		{
			case 2:
				m_seq = ((Number)value).intValue();
				m_omit_seq = false;
				break;
			case 3:
				m_market = (String)value;
				m_omit_market = false;
				break;
			case 4:
				m_trddate = (String)value;
				m_omit_trddate = false;
				break;
			case 5:
				m_err = (String)value;
				m_omit_err = false;
				break;
			case 6:
				m_msg = (String)value;
				m_omit_msg = false;
				break;
			case 7:
				m_sesname = (String)value;
				m_omit_sesname = false;
				break;
		}
	}
}
