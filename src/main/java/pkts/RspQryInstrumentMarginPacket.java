/*
 * Holds a response with a request sequence number, a contract symbol, short and long margin and
 * m_hycs, each paired with a flag marking it omitted. All values except the sequence are kept as
 * strings, not numbers. Values enter through the constructors, the setters or key codes and leave
 * through key codes, with key 1 reserved for the packet type.
 */
package pkts;

import java.io.Serializable;

import pkt.def.PacketDef;
import pkt.field.values.Omits;
import pkt.java.BasePacket;

public class RspQryInstrumentMarginPacket extends BasePacket implements Serializable {
	public boolean m_omit_seq;
	/**
	 * 上层请求序号
	 */
	public int m_seq;
	public boolean m_omit_sym;
	/**
	 * 合约
	 */
	public String m_sym;
	public boolean m_omit_shortMargin;
	/**
	 * 空头保证金
	 */
	public String m_shortMargin;
	public boolean m_omit_longMargin;
	/**
	 * 多头保证金
	 */
	public String m_longMargin;
	public boolean m_omit_hycs;
	/**
	 * 合约乘数
	 */
	public String m_hycs;

	/**
	 * Every flag starts false, so until set the fields count as present while holding null or 0.
	 */
	public RspQryInstrumentMarginPacket(){
		super(PacketDef.RspQryInstrumentMargin);
		m_omit_seq = false;
		m_omit_sym = false;
		m_omit_shortMargin = false;
		m_omit_longMargin = false;
		m_omit_hycs = false;
	}

	public RspQryInstrumentMarginPacket(int param_seq,
														String param_sym,
														String param_shortMargin,
														String param_longMargin,
														String param_hycs
	){
		this();
		if (Omits.isOmit(param_seq)){
			m_omit_seq = true;
		} else {
			m_omit_seq = false;
		}
		// Stored even when omitted; the setters instead keep the previous value for an omit
		// marker.
		m_seq = param_seq;
		if (Omits.isOmit(param_sym)){
			m_omit_sym = true;
		} else {
			m_omit_sym = false;
		}
		m_sym = param_sym;
		if (Omits.isOmit(param_shortMargin)){
			m_omit_shortMargin = true;
		} else {
			m_omit_shortMargin = false;
		}
		m_shortMargin = param_shortMargin;
		if (Omits.isOmit(param_longMargin)){
			m_omit_longMargin = true;
		} else {
			m_omit_longMargin = false;
		}
		m_longMargin = param_longMargin;
		if (Omits.isOmit(param_hycs)){
			m_omit_hycs = true;
		} else {
			m_omit_hycs = false;
		}
		m_hycs = param_hycs;
	}

	/**
	 * Keys 2 to 6 follow field order, so 4 is short margin and 5 long margin; other keys give
	 * null.
	 */
	public Object GetValueByKeyCode(int keycode) {
		switch (keycode) {
			case 1:
				return this.get_pt();
			case 2:
				return m_seq;
			case 3:
				return m_sym;
			case 4:
				return m_shortMargin;
			case 5:
				return m_longMargin;
			case 6:
				return m_hycs;
			default:
				return null;
		}
	}

	/**
	 * Key 1 and unknown keys are ignored. Margins are cast to String, so a Double such as 0.12
	 * throws ClassCastException rather than being converted.
	 */
	public void SetValueByKeyCode(int keycode, Object val) {
		switch (keycode) {
			case 2:
				m_seq = ((Number)val).intValue();
				m_omit_seq = false;
				break;
			case 3:
				m_sym = (String)val;
				m_omit_sym = false;
				break;
			case 4:
				m_shortMargin = (String)val;
				m_omit_shortMargin = false;
				break;
			case 5:
				m_longMargin = (String)val;
				m_omit_longMargin = false;
				break;
			case 6:
				m_hycs = (String)val;
				m_omit_hycs = false;
				break;
		}
	}

	/**
	 * An omit marker only sets the flag; m_hycs keeps whatever it held before.
	 */
	public void set_hycs(String param_hycs){
		if (Omits.isOmit(param_hycs)){
			m_omit_hycs = true;
		} else {
			m_omit_hycs = false;
			m_hycs = param_hycs;
		}
	}

	public void set_longMargin(String param_longMargin){
		if (Omits.isOmit(param_longMargin)){
			m_omit_longMargin = true;
		} else {
			m_omit_longMargin = false;
			m_longMargin = param_longMargin;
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

	public void set_shortMargin(String param_shortMargin){
		if (Omits.isOmit(param_shortMargin)){
			m_omit_shortMargin = true;
		} else {
			m_omit_shortMargin = false;
			m_shortMargin = param_shortMargin;
		}
	}

	public void set_sym(String param_sym){
		if (Omits.isOmit(param_sym)){
			m_omit_sym = true;
		} else {
			m_omit_sym = false;
			m_sym = param_sym;
		}
	}
}
