/*
 * Holds one LastTradeDateQuoteUpdate packet: a sequence number, a market, a list of date, symbol
 * and price quote rows, error and message text and a session name, with a boolean omit flag beside
 * every field except the sequence number. The constructors, set_ methods and SetValueByKeyCode
 * fill it, and GetValueByKeyCode reads it back by integer key in field order, where key 1 is the
 * packet type from BasePacket. LTDQuoteData is the row list and LTDQuote is the row; each has a
 * shared Omit instance that marks omission by identity.
 */
package pkts;

import java.io.Serializable;

import pkt.codec.GetMember;
import pkt.def.PacketDef;
import pkt.field.values.Omits;
import pkt.fields.ArrayFieldObject;
import pkt.java.BasePacket;

/* LastTradeDateQuoteUpdate is an update to last trading date quotes
*/

public class LastTradeDateQuoteUpdatePacket extends BasePacket implements Serializable{

	public int 	m_seq;
	
	public String 	m_market;
	public boolean m_omit_market = false;
	
	public LTDQuoteData 	m_data;
	public boolean m_omit_data = false;
	
	public String 	m_err;
	public boolean m_omit_err = false;
	
	public String 	m_msg;
	public boolean m_omit_msg = false;
	
	public String 	m_sesname;
	public boolean m_omit_sesname = false;
	
	public LastTradeDateQuoteUpdatePacket(){
		super(PacketDef.LastTradeDateQuoteUpdate);
		// A default-built packet gets an empty quote list, so add can be called on it at once.
		m_data = new LTDQuoteData();
	}
	
	public LastTradeDateQuoteUpdatePacket(int seq, 
	String market, 
	LTDQuoteData data, 
	String err, 
	String msg, 
	String sesname)
	{
		this();
		m_seq = seq;
	
		// The market is stored whatever the check says and only the flag records omission, whereas
		// set_market skips the assignment.
		if (Omits.isOmit(market))
		{
			m_omit_market=true;
		}
		else
		{
			m_omit_market=false;
		}
		
		m_market = market;
	
		// Only the shared LTDQuoteData.Omit counts as omitted; a null or a new empty list clears
		// the flag.
		if (data==LTDQuoteData.Omit)
		{
			m_omit_data=true;
		}
		else
		{
			m_omit_data=false;
		}
		
		m_data = data;
	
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

	public static class LTDQuoteData extends ArrayFieldObject<LTDQuote> implements Serializable
	{

		public LTDQuoteData(){
		}

		/**
		 * Adds the given rows in argument order through add; with no arguments the list stays
		 * empty.
		 */
		public LTDQuoteData(LTDQuote ... rows)
		{
			super();

			for(LTDQuote r : rows)
			{
				add(r);
			}

		}
			public boolean isOmit()
			{
				return this==Omit;
			}
			
		public static LTDQuoteData Omit = new LTDQuoteData();
		public void add(
		LTDQuote row)
		{
			super.add(row);
		}
	}
	public static class LTDQuote extends GetMember implements Serializable
	{

		public LTDQuote(String date, String symbol, double lprc)
		{
			this();
			m_date = date;
			m_symbol = symbol;
			m_lprc = lprc;
		}
			public boolean isOmit()
			{
				return this==Omit;
			}
			
		/**
		 * Sentinel row with a null date and symbol and an lprc of 0.0.
		 */
		public static LTDQuote Omit = new LTDQuote();
		public LTDQuote(){
		}

		public 	String m_date;
		public 	String m_symbol;
		public 	double m_lprc;
		/**
		 * Keys 1 to 3 follow the constructor order; the price comes back boxed as a Double, and
		 * other keys give null.
		 */
		public Object GetValueByKeyCode(int key)
		{
			Object ret;
			switch(key)
			{
				case 1:
					ret = m_date;
					break;
				case 2:
					ret = m_symbol;
					break;
				case 3:
					ret = m_lprc;
					break;
				default:
					ret = null;
			}
			return ret;
		}

		public void SetValueByKeyCode(int key, Object value)
		{
			switch(key)
			{
				case 1:
					m_date = (String)value;
					break;
				case 2:
					m_symbol = (String)value;
					break;
				case 3:
					// Takes any Number, so an Integer 10 becomes 10.0; a null or non-Number value
					// throws.
					m_lprc = ((Number)value).doubleValue();
					break;
			}
		}
	}
	/**
	 * Marks err and msg present without an omit check, unlike set_err and set_msg.
	 */
	public void set_seqerrmsg(int seq, String err, String msg){
		m_seq = seq;
		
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
	 * An omit value leaves the earlier session name in place and only raises the flag.
	 */
	public void set_sesname(String v)
	{
		if (Omits.isOmit(v)){
			m_omit_sesname = true;
		}else{
			m_omit_sesname = false;
			m_sesname = v;
		}
	}

	
	/**
	 * Key 7, the last field, is the session name; keys out of range return null.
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
				ret = m_data;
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
	 * Key 1 cannot be written and unknown keys do nothing; each case casts the value and clears
	 * its omit flag, so a value of the wrong type throws ClassCastException.
	 */
	public void SetValueByKeyCode(int key, Object value)
	{
		switch(key)
		{
			case 2:
				m_seq = ((Number)value).intValue();
				break;
			case 3:
				m_market = (String)value;
				m_omit_market = false;
				break;
			case 4:
				m_data = (LTDQuoteData)value;
				m_omit_data = false;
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
