/*
 * Packet with no fields of its own: key code 1 reads the inherited get_pt() value, any other key
 * reads null, and every write is ignored.
 */
package pkts;

import java.io.Serializable;

import pkt.def.PacketDef;
import pkt.java.BasePacket;

public class DisconnectPacket extends BasePacket implements Serializable {
	public DisconnectPacket() { super(PacketDef.Disconnect); }

	public Object GetValueByKeyCode(int keyCode)
	{
		switch (keyCode) {
		case 1: return super.get_pt();
		}
		return null;
	}
	public void SetValueByKeyCode(int keyCode, Object value)
	{
		switch (keyCode) {
		case 1: break;
		}
	}

} // DisconnectPacket
