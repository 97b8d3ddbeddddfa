/*
 * Holds a response with a request sequence number, bank name, bank account, error code and error
 * message, each paired with a flag marking it omitted. A codec moves values by numeric key, while
 * builders use the constructors and setters. A flag turns true only when the value constructor or
 * a single-field setter receives an omit marker, and any key-code write clears it again.
 */
package pkts;

import java.io.Serializable;

import pkt.def.PacketDef;
import pkt.field.values.Omits;
import pkt.java.BasePacket;

public class RspQryBindBankPacket extends BasePacket implements Serializable {
	public boolean m_omit_seq;
	/**
	 * 上层请求序号
	 */
	public int m_seq;
	public boolean m_omit_bankName;
	/**
	 * 银行
	 */
	public String m_bankName;
	public boolean m_omit_bankAccount;
	/**
	 * 银行账号
	 */
	public String m_bankAccount;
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

	/**
	 * All flags start false, so every field counts as present while the strings are still null and
	 * m_seq is 0.
	 */
	public RspQryBindBankPacket(){
		super(PacketDef.RspQryBindBank);
		m_omit_seq = false;
		m_omit_bankName = false;
		m_omit_bankAccount = false;
		m_omit_err = false;
		m_omit_msg = false;
	}

	public RspQryBindBankPacket(int param_seq,
														String param_bankName,
														String param_bankAccount,
														String param_err,
														String param_msg
	){
		this();
		if (Omits.isOmit(param_seq)){
			m_omit_seq = true;
		} else {
			m_omit_seq = false;
		}
		// Each value is stored even when its flag is set, unlike the setters, which keep the
		// previous value for an omit marker.
		m_seq = param_seq;
		if (Omits.isOmit(param_bankName)){
			m_omit_bankName = true;
		} else {
			m_omit_bankName = false;
		}
		m_bankName = param_bankName;
		if (Omits.isOmit(param_bankAccount)){
			m_omit_bankAccount = true;
		} else {
			m_omit_bankAccount = false;
		}
		m_bankAccount = param_bankAccount;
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
	 * Key 1 is the packet type from BasePacket, then 2 sequence, 3 bank name, 4 account, 5 error,
	 * 6 message; anything else returns null.
	 */
	public Object GetValueByKeyCode(int keycode) {
		switch (keycode) {
			case 1:
				return this.get_pt();
			case 2:
				return m_seq;
			case 3:
				return m_bankName;
			case 4:
				return m_bankAccount;
			case 5:
				return m_err;
			case 6:
				return m_msg;
			default:
				return null;
		}
	}

	/**
	 * Key 1 and unknown keys do nothing, so the packet type cannot change here. For key 2 any
	 * Number is narrowed by intValue, so a Double 7.9 becomes 7.
	 */
	public void SetValueByKeyCode(int keycode, Object val) {
		switch (keycode) {
			case 2:
				m_seq = ((Number)val).intValue();
				m_omit_seq = false;
				break;
			case 3:
				m_bankName = (String)val;
				m_omit_bankName = false;
				break;
			case 4:
				m_bankAccount = (String)val;
				m_omit_bankAccount = false;
				break;
			case 5:
				m_err = (String)val;
				m_omit_err = false;
				break;
			case 6:
				m_msg = (String)val;
				m_omit_msg = false;
				break;
		}
	}

	public void set_bankAccount(String param_bankAccount){
		if (Omits.isOmit(param_bankAccount)){
			m_omit_bankAccount = true;
		} else {
			m_omit_bankAccount = false;
			m_bankAccount = param_bankAccount;
		}
	}

	public void set_bankName(String param_bankName){
		if (Omits.isOmit(param_bankName)){
			m_omit_bankName = true;
		} else {
			m_omit_bankName = false;
			m_bankName = param_bankName;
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
	 * Touches only sequence, error and message, leaving the bank fields and their flags as they
	 * were, and skips the Omits check.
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
