/*
 * Holds a response's request sequence number, error code and error message, each with a flag
 * marking it omitted. A codec reads and writes fields by numeric key, while builders use the
 * constructors and setters. Only the value constructor and the single-field setters can set a flag
 * true, and only when handed an omit marker.
 */
package pkts;

import java.io.Serializable;

import pkt.def.PacketDef;
import pkt.field.values.Omits;
import pkt.java.BasePacket;

public class RspFromFutureToBankByFuturePacket extends BasePacket implements Serializable {
	public boolean m_omit_seq;
	/**
	 * 上层请求序号
	 */
	public int m_seq;
	public boolean m_omit_err;
	/**
	 * 错误号
	 */
	public String m_err;
	public boolean m_omit_msg;
	/**
	 * 错误消息
	 */
	public String m_msg;

	public RspFromFutureToBankByFuturePacket(){
		super(PacketDef.RspFromFutureToBankByFuture);
		m_omit_seq = false;
		m_omit_err = false;
		m_omit_msg = false;
	}

	public RspFromFutureToBankByFuturePacket(	int param_seq,
														String param_err,
														String param_msg
	){
		this();
		if (Omits.isOmit(param_seq)){
			m_omit_seq = true;
		} else {
			m_omit_seq = false;
		}
		// Stored even when omitted, whereas set_seq keeps the old value for an omit marker.
		m_seq = param_seq;
		if (Omits.isOmit(param_err)){
			m_omit_err = true;
		} else {
			m_omit_err = false;
		}
		m_err = param_err;
		if (Omits.isOmit(param_msg)){
			m_omit_msg = true;
		} else {
			m_omit_msg = false;
		}
		m_msg = param_msg;
	}

	/**
	 * Key 1 is the packet type from BasePacket, keys 2 to 4 follow field order, and any other key
	 * gives null.
	 */
	public Object GetValueByKeyCode(int keycode) {
		switch (keycode) {
			case 1:
				return this.get_pt();
			case 2:
				return m_seq;
			case 3:
				return m_err;
			case 4:
				return m_msg;
			default:
				return null;
		}
	}

	/**
	 * Key 1 and unknown keys are ignored; a wrong value type throws ClassCastException, and null
	 * for key 2 throws NullPointerException.
	 */
	public void SetValueByKeyCode(int keycode, Object val) {
		switch (keycode) {
			case 2:
				m_seq = ((Number)val).intValue();
				m_omit_seq = false;
				break;
			case 3:
				m_err = (String)val;
				m_omit_err = false;
				break;
			case 4:
				m_msg = (String)val;
				m_omit_msg = false;
				break;
		}
	}

	public void set_err(String param_err){
		if (Omits.isOmit(param_err)){
			m_omit_err = true;
		} else {
			m_omit_err = false;
			m_err = param_err;
		}
	}

	public void set_msg(String param_msg){
		if (Omits.isOmit(param_msg)){
			m_omit_msg = true;
		} else {
			m_omit_msg = false;
			m_msg = param_msg;
		}
	}

	public void set_seq(int param_seq){
		if (Omits.isOmit(param_seq)){
			m_omit_seq = true;
		} else {
			m_omit_seq = false;
			m_seq = param_seq;
		}
	}

	/**
	 * No Omits check here, so an omit marker is stored as a value and its flag is cleared.
	 */
	public void set_seqerrmsg(	int param_seq,
												String param_err,
												String param_msg){
		m_seq = param_seq;
		m_err = param_err;
		m_msg = param_msg;
		m_omit_seq = false;
		m_omit_err = false;
		m_omit_msg = false;
	}
}
