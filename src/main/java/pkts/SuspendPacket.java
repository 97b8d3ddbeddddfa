/*
 * Carries a PacketDef.Suspend packet with a sequence number and an optional timeout, whose
 * m_omit_timeout flag records whether it is present. Key codes 2 and 3 reach the two fields, and
 * key 1 reads the packet type.
 */
package pkts;

import java.io.Serializable;

import pkt.def.PacketDef;
import pkt.field.values.Omits;
import pkt.java.BasePacket;

@SuppressWarnings("serial")
public class SuspendPacket extends BasePacket implements Serializable {

    public SuspendPacket() {
        super(PacketDef.Suspend);
    }

    public SuspendPacket(int seq, int timeout) {
        this();
        this.m_seq = seq;

        if (Omits.isOmit(timeout)) {
            this.m_omit_timeout = true;
        } else {
            this.m_omit_timeout = false;
        }
        this.m_timeout = timeout;
    }

	public Object GetValueByKeyCode(int keyCode) {
		switch(keyCode) {
			case 1:
				return this.get_pt();
			case 2:
				return this.m_seq;
			case 3:
				return this.m_timeout;
		}
		return null;
	}

	/**
	 * The timeout takes any Number through intValue(), so 2.9 becomes 2, and writing it this way
	 * always marks it present.
	 */
	public void SetValueByKeyCode(int keyCode, Object value) {
		switch(keyCode) {
			case 2:
				this.m_seq = ((Number)value).intValue();
				break;
			case 3:
				this.m_timeout = ((Number)value).intValue();
				this.m_omit_timeout = false;
				break;
		}
	}


	public int m_seq;

	public boolean m_omit_timeout = false;
	public int m_timeout;

    public void set_timeout(int timeout) {
        if (Omits.isOmit(timeout)) {
            this.m_omit_timeout = true;
            return;
        }
        this.m_omit_timeout = false;
        this.m_timeout = timeout;
    }


}
