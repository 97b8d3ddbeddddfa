/*
 * Carries a PacketDef.SubscribeStatus packet made of a sequence number and two optional strings,
 * err and msg, each with an m_omit flag. Values arrive through the three-argument constructor, the
 * named setters, set_seqerrmsg or key codes 2 to 4, and key 1 only reads the packet type from
 * BasePacket.
 */
package pkts;

import java.io.Serializable;

import pkt.def.PacketDef;
import pkt.field.values.Omits;
import pkt.java.BasePacket;

@SuppressWarnings("serial")
public class SubscribeStatusPacket extends BasePacket implements Serializable {

    public SubscribeStatusPacket() {
        super(PacketDef.SubscribeStatus);
    }

    /**
     * Unlike set_err and set_msg, this stores err and msg even when they are omit markers, so the
     * field holds the marker while its flag says it is omitted.
     */
    public SubscribeStatusPacket(int seq, String err, String msg) {
        this();
        this.m_seq = seq;

        if (Omits.isOmit(err)) {
            this.m_omit_err = true;
        } else {
            this.m_omit_err = false;
        }
        this.m_err = err;

        if (Omits.isOmit(msg)) {
            this.m_omit_msg = true;
        } else {
            this.m_omit_msg = false;
        }
        this.m_msg = msg;
    }

	public Object GetValueByKeyCode(int keyCode) {
		switch(keyCode) {
			case 1:
				return this.get_pt();
			case 2:
				return this.m_seq;
			case 3:
				return this.m_err;
			case 4:
				return this.m_msg;
		}
		return null;
	}

	public void SetValueByKeyCode(int keyCode, Object value) {
		switch(keyCode) {
			case 2:
				this.m_seq = ((Number)value).intValue();
				break;
			case 3:
				this.m_err = (java.lang.String)value;
				this.m_omit_err = false;
				break;
			case 4:
				this.m_msg = (java.lang.String)value;
				this.m_omit_msg = false;
				break;
		}
	}


	public int m_seq;

	public boolean m_omit_err = false;
	public String m_err;

	public boolean m_omit_msg = false;
	public String m_msg;

    public void set_err(String err) {
        if (Omits.isOmit(err)) {
            this.m_omit_err = true;
            return;
        }
        this.m_omit_err = false;
        this.m_err = err;
    }

    public void set_msg(String msg) {
        if (Omits.isOmit(msg)) {
            this.m_omit_msg = true;
            return;
        }
        this.m_omit_msg = false;
        this.m_msg = msg;
    }

    /**
     * Stores all three values as given and clears both omit flags without consulting Omits, so an
     * omit marker passed here is marked as present.
     */
    public void set_seqerrmsg(int seq, String err, String msg) {
        this.m_seq = seq;
        this.m_err = err;
        this.m_msg = msg;
        this.m_omit_err = false;
        this.m_omit_msg = false;
    }


}
