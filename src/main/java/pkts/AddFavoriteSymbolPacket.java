/*
 * Carries a sequence number, market, symbol and tag as an AddFavoriteSymbol packet, mapped to key
 * codes 2 to 5, with code 1 reading get_pt(). Only the tag has an omit flag; writing code 5 always
 * clears it, and set_tag raises it when Omits.isOmit accepts the value.
 */
package pkts;

import java.io.Serializable;

import pkt.def.PacketDef;
import pkt.field.values.Omits;
import pkt.java.BasePacket;

public class AddFavoriteSymbolPacket extends BasePacket implements Serializable {

	private static final long serialVersionUID = 1L;

	public AddFavoriteSymbolPacket(){
		super(PacketDef.AddFavoriteSymbol);
	}
	
	public  	int			m_seq;                             
	public 		String 		m_market;                             
	public  	String  	m_symbol;                                                
	public  	String  	m_tag;  
	
	@Override
	public Object GetValueByKeyCode(int key_code) {
		
		switch (key_code)
		{
			case 1: 		return get_pt();
			case 2: 		return m_seq;
			case 3: 		return m_market;                             
			case 4: 		return m_symbol;                                                
			case 5: 		return m_tag; 
		}
		return null;
	}

	@Override
	public void SetValueByKeyCode(int key_code, Object value) {
		
		switch (key_code)
		{
			case 2: 		m_seq = ((Number)value).intValue();	break;
			case 3: 		m_market = (String)value;			break;
			case 4: 		m_symbol = (String)value;			break;
			// Writing the tag by key code always counts it as present, even when the string is
			// null.
			case 5: 		m_tag = (String)value;
							m_omit_tag = false;					break;
		}

	}
	
	public boolean	m_omit_tag 	= false;
	/**
	 * On an omit value set_tag keeps the previous tag and only raises the flag.
	 */
	public void set_tag(String v) {		if(Omits.isOmit(v)){	m_omit_tag = true; }	else{	m_omit_tag = false; m_tag = v;	}}
	
}
