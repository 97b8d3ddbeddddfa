/*
 * Models the response to a maximum-order-volume query: sequence number, symbol, direction, offset
 * flag and the resulting maximum volume. Each field pairs with an m_omit_ flag that constructors
 * and setters raise when Omits.isOmit matches the value. GetValueByKeyCode and SetValueByKeyCode
 * expose the fields by number, 2 to 6 in declaration order, with 1 reading the packet type.
 */
package pkts;

import java.io.Serializable;

import pkt.def.PacketDef;
import pkt.field.values.Omits;
import pkt.java.BasePacket;

public class RspQueryMaxOrderVolumePacket extends BasePacket implements Serializable{
	public int m_seq;
	public boolean m_omit_seq =  false;

	public String m_sym;
	public boolean m_omit_sym =  false;

	public int m_direction;
	public boolean m_omit_direction =  false;
	
	public int m_offsetFlag;
	public boolean m_omit_offsetFlag =  false;

	public int m_maxVolume;
	public boolean m_omit_maxVolume =  false;

	/**
	 * Every argument is stored, even one flagged as omitted, so such a field holds the passed
	 * value while its flag is set.
	 */
	public RspQueryMaxOrderVolumePacket(int seq, String sym, int direction, int offsetFlag,
							   int maxVolume) {
		this();
		if(Omits.isOmit(seq))
			m_omit_seq =  true;
		else 
			m_omit_seq =  false;
		this.m_seq = seq;
		if(Omits.isOmit(sym))
			m_omit_sym =  true;
		else 
			m_omit_sym =  false;
		this.m_sym = sym;
		if(Omits.isOmit(direction))
			m_omit_direction =  true;
		else 
			m_omit_direction =  false;
		this.m_direction = direction;
		if(Omits.isOmit(offsetFlag))
			m_omit_offsetFlag =  true;
		else 
			m_omit_offsetFlag =  false;
		this.m_offsetFlag = offsetFlag;
		if(Omits.isOmit(maxVolume))
			m_omit_maxVolume =  true;
		else 
			m_omit_maxVolume =  false;
		this.m_maxVolume = maxVolume;
	}

	/**
	 * Passes this packet's PacketDef entry to BasePacket; with this form alone every omit flag
	 * stays false and fields keep Java defaults of 0 or null.
	 */
	public RspQueryMaxOrderVolumePacket() {
		super(PacketDef.RspQueryMaxOrderVolume);
	}

	/**
	 * <summary>
	 * set seq
	 * </summary>
	 */
	public void set_seq(int seq) {
		// An omitted seq leaves the previous m_seq in place and only raises the flag.
		if(Omits.isOmit(seq))
			m_omit_seq = true;
		else {
			m_omit_seq =  false;
			m_seq = seq;
		}
	}

	/**
	 * <summary>
	 * set sym
	 * </summary>
	 */
	public void set_sym(String sym) {
		if(Omits.isOmit(sym))
			m_omit_sym = true;
		else {
			m_omit_sym =  false;
			m_sym = sym;
		}
	}

	/**
	 * <summary>
	 * set direction
	 * </summary>
	 */
	public void set_direction(int direction) {
		if(Omits.isOmit(direction))
			m_omit_direction = true;
		else {
			m_omit_direction =  false;
			m_direction = direction;
		}
	}

	/**
	 * <summary>
	 * set offsetFlag
	 * </summary>
	 */
	public void set_offsetFlag(int offsetFlag) {
		if(Omits.isOmit(offsetFlag))
			m_omit_offsetFlag = true;
		else {
			m_omit_offsetFlag =  false;
			m_offsetFlag = offsetFlag;
		}
	}
	/**
	 * <summary>
	 * set maxVolume
	 * </summary>
	 */
	public void set_maxVolume(int maxVolume) {
		if(Omits.isOmit(maxVolume))
			m_omit_maxVolume = true;
		else {
			m_omit_maxVolume =  false;
			m_maxVolume = maxVolume;
		}
	}

	/**
	 * Int fields come back boxed as Integer; key codes outside 1 to 6 give null.
	 */
	public Object GetValueByKeyCode(int keycode) {
		Object result = null;
		switch (keycode) {
			case 1:result = get_pt();break;
			case 2:result = m_seq;break;
			case 3:result = m_sym;break;
			case 4:result = m_direction;break;
			case 5:result = m_offsetFlag;break;
			case 6:result = m_maxVolume;break;
		}
		return result;
	}

	/**
	 * Each write clears the field's omit flag; a non-Number for a numeric key throws
	 * ClassCastException, and key 1 is ignored.
	 */
	public void SetValueByKeyCode(int keycode, Object v) {
		switch (keycode) {
			case 2:m_seq = ((Number)v).intValue();m_omit_seq = false;break;
			case 3:m_sym = (String)v;m_omit_sym = false;break;
			case 4:m_direction = ((Number)v).intValue();m_omit_direction = false;break;
			case 5:m_offsetFlag = ((Number)v).intValue();m_omit_offsetFlag = false;break;
			case 6:m_maxVolume = ((Number)v).intValue();m_omit_maxVolume = false;break;
		}
	 }

}
