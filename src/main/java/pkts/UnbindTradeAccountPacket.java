/*
 * Holds the fields of an unbind trade account packet: a sequence number, a transaction id, a token
 * and an account id. They are read and written by key codes 2 to 5, with code 1 as the packet
 * type, and none has an omit flag.
 */
package pkts;

import java.io.Serializable;

import pkt.def.PacketDef;
import pkt.java.BasePacket;

public class UnbindTradeAccountPacket extends BasePacket implements Serializable{

	private static final long serialVersionUID = 1L;
	
	public int m_seq;
	public String m_txid;
	public String m_token;
	public String m_id;

	public UnbindTradeAccountPacket() {
		super(PacketDef.UnbindTradeAccount);
	}

	@Override
	public Object GetValueByKeyCode(int keycode) {
		switch (keycode) {
		case 1 :
			return get_pt();
		case 2 :
			return m_seq;
		case 3 :
			return m_txid;
		case 4 :
			return m_token;
		case 5 :
			return m_id;
		}
		return null;
	}

	@Override
	public void SetValueByKeyCode(int keycode, Object val) {
		switch (keycode) {
		case 2 :
			// Any Number is narrowed with intValue. Code 1 and unknown codes are ignored.
			m_seq = ((Number) val).intValue();
			break;
		case 3 :
			m_txid = (String) val;
			break;
		case 4 :
			m_token = (String) val;
			break;
		case 5 :
			m_id = (String) val;
			break;
		}
	}
}
