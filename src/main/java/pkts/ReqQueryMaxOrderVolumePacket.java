/*
 * Carries a request with a sequence number, a symbol and three integers for direction, offset flag
 * and maximum volume, each guarded by an omitted flag. The constructor and the set_ methods derive
 * each flag from Omits.isOmit. GetValueByKeyCode and SetValueByKeyCode reach the fields as keys 2
 * to 6 in declaration order, with key 1 reading the base packet's get_pt(). A key-code write
 * clears the flag without consulting Omits.
 */
package pkts;

import java.io.Serializable;

import pkt.def.PacketDef;
import pkt.field.values.Omits;
import pkt.java.BasePacket;

public class ReqQueryMaxOrderVolumePacket extends BasePacket implements Serializable {

	
	
	public boolean	m_omit_seq			= false; 	
	public int 		m_seq;	

	public boolean	m_omit_sym			= false; 	
	public String 	m_sym;	

	public boolean	m_omit_direction			= false; 	
	public int 		m_direction;	

	public boolean	m_omit_offsetFlag			= false; 	
	public int 		m_offsetFlag;	

	public boolean	m_omit_maxVolume			= false; 	
	public int 		m_maxVolume;	

	
	public ReqQueryMaxOrderVolumePacket () {
		super(PacketDef.ReqQueryMaxOrderVolume);
	}
	
	
	
	
	public ReqQueryMaxOrderVolumePacket (  
		int seq 	
		,String sym 	
		,int direction 	
		,int offsetFlag 	
		,int maxVolume 	
		) {
		// this() must come first; it hands PacketDef.ReqQueryMaxOrderVolume to the base class
		// before the fields are filled.
		this();

		if (Omits.isOmit(seq))
			this.m_omit_seq = true;
		else
			this.m_omit_seq = false;
		this.m_seq = seq;
		
		if (Omits.isOmit(sym))
			this.m_omit_sym = true;
		else
			this.m_omit_sym = false;
		this.m_sym = sym;
		
		if (Omits.isOmit(direction))
			this.m_omit_direction = true;
		else
			this.m_omit_direction = false;
		this.m_direction = direction;
		
		if (Omits.isOmit(offsetFlag))
			this.m_omit_offsetFlag = true;
		else
			this.m_omit_offsetFlag = false;
		this.m_offsetFlag = offsetFlag;
		
		if (Omits.isOmit(maxVolume))
			this.m_omit_maxVolume = true;
		else
			this.m_omit_maxVolume = false;
		this.m_maxVolume = maxVolume;
		
	}

	@Override
	public void set_seq(int value) {
		
		if (Omits.isOmit(value)) {
			m_omit_seq = true;
		} else { 
			m_omit_seq = false;
				m_seq = value; 			
		}

	}

	public void set_sym(String value) {
		
		if (Omits.isOmit(value)) {
			m_omit_sym = true;
		} else { 
			m_omit_sym = false;
				m_sym = value; 			
		}

	}

	public void set_direction(int value) {
		
		if (Omits.isOmit(value)) {
			m_omit_direction = true;
		} else { 
			m_omit_direction = false;
				m_direction = value; 			
		}

	}

	public void set_offsetFlag(int value) {
		
		if (Omits.isOmit(value)) {
			m_omit_offsetFlag = true;
		} else { 
			m_omit_offsetFlag = false;
				m_offsetFlag = value; 			
		}

	}

	/**
	 * When the value counts as omitted the flag is raised but m_maxVolume keeps its previous
	 * value, unlike the constructor, which stores the omitted value too.
	 */
	public void set_maxVolume(int value) {
		
		if (Omits.isOmit(value)) {
			m_omit_maxVolume = true;
		} else { 
			m_omit_maxVolume = false;
				m_maxVolume = value; 			
		}

	}


	@Override
	public Object GetValueByKeyCode(int key_code) {
		Object ret = null;

		// Int fields come back autoboxed as Integer; codes outside 1 to 6 return null.
		switch (key_code) {

			case 1:
				ret = get_pt();
				break;


			case 2:
				ret = m_seq;
				break;

			case 3:
				ret = m_sym;
				break;

			case 4:
				ret = m_direction;
				break;

			case 5:
				ret = m_offsetFlag;
				break;

			case 6:
				ret = m_maxVolume;
				break;



		}

		return ret;
	}

	@Override
	public void SetValueByKeyCode(int key_code, Object value) {


		switch (key_code) {


			case 2:
				m_seq = ((Number) value).intValue();
				m_omit_seq = false;
				break;

			case 3:
				m_sym = ((String) value);
				m_omit_sym = false;
				break;

			case 4:
				m_direction = ((Number) value).intValue();
				m_omit_direction = false;
				break;

			case 5:
				m_offsetFlag = ((Number) value).intValue();
				m_omit_offsetFlag = false;
				break;

			// A Long of 4294967306 wraps to 10 through intValue(), and a null value throws
			// NullPointerException.
			case 6:
				m_maxVolume = ((Number) value).intValue();
				m_omit_maxVolume = false;
				break;


		}

	}

	

	
}
