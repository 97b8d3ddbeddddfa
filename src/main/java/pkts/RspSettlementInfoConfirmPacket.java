/*
 * Models the reply to a settlement-information confirmation: confirm date, confirm time, and an
 * err/msg pair describing the result. Each string field has an m_omit_ flag that the constructor
 * and setters set from Omits.isOmit. Key codes 2 to 5 reach the fields by number, while 1 reads
 * the packet type.
 */
package pkts;

import java.io.Serializable;

import pkt.def.PacketDef;
import pkt.field.values.Omits;
import pkt.java.BasePacket;

public class RspSettlementInfoConfirmPacket extends BasePacket implements Serializable{
	public String m_confirmDate;
	public boolean m_omit_confirmDate =  false;

	public String m_confirmTime;
	public boolean m_omit_confirmTime =  false;

	public String m_err;
	public boolean m_omit_err =  false;

	public String m_msg;
	public boolean m_omit_msg =  false;

	public RspSettlementInfoConfirmPacket(String confirmDate, String confirmTime, String err,
							   String msg) {
		// Runs the no-argument constructor first so the packet's PacketDef entry is passed to
		// BasePacket before the fields are filled.
		this();
		if(Omits.isOmit(confirmDate))
			m_omit_confirmDate =  true;
		else 
			m_omit_confirmDate =  false;
		this.m_confirmDate = confirmDate;
		if(Omits.isOmit(confirmTime))
			m_omit_confirmTime =  true;
		else 
			m_omit_confirmTime =  false;
		this.m_confirmTime = confirmTime;
		if(Omits.isOmit(err))
			m_omit_err =  true;
		else 
			m_omit_err =  false;
		this.m_err = err;
		if(Omits.isOmit(msg))
			m_omit_msg =  true;
		else 
			m_omit_msg =  false;
		this.m_msg = msg;
	}

	public RspSettlementInfoConfirmPacket() {
		super(PacketDef.RspSettlementInfoConfirm);
	}

	/**
	 * <summary>
	 * set confirmDate
	 * </summary>
	 */
	public void set_confirmDate(String confirmDate) {
		if(Omits.isOmit(confirmDate))
			m_omit_confirmDate = true;
		else {
			m_omit_confirmDate =  false;
			m_confirmDate = confirmDate;
		}
	}

	/**
	 * <summary>
	 * set confirmTime
	 * </summary>
	 */
	public void set_confirmTime(String confirmTime) {
		if(Omits.isOmit(confirmTime))
			m_omit_confirmTime = true;
		else {
			m_omit_confirmTime =  false;
			m_confirmTime = confirmTime;
		}
	}

	/**
	 * <summary>
	 * set err
	 * </summary>
	 */
	public void set_err(String err) {
		if(Omits.isOmit(err))
			m_omit_err = true;
		else {
			m_omit_err =  false;
			m_err = err;
		}
	}

	
	/**
	 * <summary>
	 * set errmsg
	 * </summary>
	 */
	public void set_errmsg(String err,String msg) {
		// Sets both fields without the Omits.isOmit check, so each is marked present even when
		// passed an omitted value.
		m_err = err;
		m_msg = msg;
		m_omit_err =  false;
		m_omit_msg = false;
	}

	/**
	 * <summary>
	 * set msg
	 * </summary>
	 */
	public void set_msg(String msg) {
		if(Omits.isOmit(msg))
			m_omit_msg = true;
		else {
			m_omit_msg =  false;
			m_msg = msg;
		}
	}

	/**
	 * Key code 1 returns get_pt() from BasePacket; unknown codes return null.
	 */
	public Object GetValueByKeyCode(int keycode) {
		Object result = null;
		switch (keycode) {
			case 1:result = get_pt();break;
			case 2:result = m_confirmDate;break;
			case 3:result = m_confirmTime;break;
			case 4:result = m_err;break;
			case 5:result = m_msg;break;
		}
		return result;
	}

	/**
	 * Every value is cast to String, so a non-String throws ClassCastException; a null is stored
	 * and the field is still marked present.
	 */
	public void SetValueByKeyCode(int keycode, Object v) {
		switch (keycode) {
			case 2:m_confirmDate = (String)v;m_omit_confirmDate = false;break;
			case 3:m_confirmTime = (String)v;m_omit_confirmTime = false;break;
			case 4:m_err = (String)v;m_omit_err = false;break;
			case 5:m_msg = (String)v;m_omit_msg = false;break;
		}
	 }

}
