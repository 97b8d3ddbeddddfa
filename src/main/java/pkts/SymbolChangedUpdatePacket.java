/*
 * Carries a PacketDef.SymbolChangedUpdate packet holding two strings, market and action, with no
 * sequence number and no omit flags, so every value, null included, is stored and read back as is.
 */
package pkts;

import java.io.Serializable;

import pkt.def.PacketDef;
import pkt.java.BasePacket;

@SuppressWarnings("serial")
public class SymbolChangedUpdatePacket extends BasePacket implements Serializable {

    public SymbolChangedUpdatePacket() {
        super(PacketDef.SymbolChangedUpdate);
    }

    public SymbolChangedUpdatePacket(String market, String action) {
        this();
        this.m_market = market;


        this.m_action = action;
    }

	public Object GetValueByKeyCode(int keyCode) {
		switch(keyCode) {
			case 1:
				return this.get_pt();
			case 2:
				return this.m_market;
			case 3:
				return this.m_action;
		}
		return null;
	}

	/**
	 * Key 1 is the read-only packet type, so only keys 2 and 3 change state.
	 */
	public void SetValueByKeyCode(int keyCode, Object value) {
		switch(keyCode) {
			case 2:
				this.m_market = (java.lang.String)value;
				break;
			case 3:
				this.m_action = (java.lang.String)value;
				break;
		}
	}


	public String m_market;
	public String m_action;



}
