/*
 * Holds a market and symbol pair with a sequence number for a packet of type
 * PacketDef.RemoveFavoriteSymbol. The codec reaches these under key codes 2 to 4, after the
 * inherited get_pt() at key 1.
 */
package pkts;

import pkt.def.PacketDef;
import pkt.java.BasePacket;

public class RemoveFavoriteSymbolPacket extends BasePacket implements java.io.Serializable {

	private static final long serialVersionUID = 1L;
	public int m_seq;/* 流水号 */
	public String m_market;/* pt1 */
	public String m_symbol;/* pt2 */

	public RemoveFavoriteSymbolPacket() {
		super(PacketDef.RemoveFavoriteSymbol);
	}

	@Override
	public Object GetValueByKeyCode(int code) {
		Object value = null;
		switch (code) {
		case 1:
			value = get_pt();
			break;
		case 2:
			value = m_seq;
			break;
		case 3:
			value = m_market;
			break;
		case 4:
			value = m_symbol;
			break;
		}
		return value;
	}

	@Override
	public void SetValueByKeyCode(int code, Object value) {
		// There are no omit flags and no field-setting constructor here, so fields are filled
		// either by key code or directly.
		switch (code) {
		case 2:
			m_seq = ((Number) value).intValue();
			break;
		case 3:
			m_market = (String) value;
			break;
		case 4:
			m_symbol = (String) value;
			break;
		}
	}
}
