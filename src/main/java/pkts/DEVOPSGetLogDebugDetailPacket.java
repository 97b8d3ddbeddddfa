/*
 * Carries a DEVOPSGetLogDebugDetail packet whose only field is a sequence number, exposed as key
 * 2, with key 1 reading get_pt().
 */
package pkts;

import java.io.Serializable;

import pkt.def.PacketDef;
import pkt.java.BasePacket;

public class DEVOPSGetLogDebugDetailPacket extends BasePacket implements Serializable {
    public int m_seq;

    public DEVOPSGetLogDebugDetailPacket() {
        super(PacketDef.DEVOPSGetLogDebugDetail);
    }

    public DEVOPSGetLogDebugDetailPacket(int seq) {
        this();
        this.m_seq = seq;
    }

    public Object GetValueByKeyCode(int keyCode) {
        switch (keyCode) {
            case 1:
                return get_pt();
            case 2:
                return m_seq;
            default:
                return null;
        }
    }

    /**
     * Only key 2 is writable; any Number is narrowed with intValue, and other codes are ignored.
     */
    public void SetValueByKeyCode(int keyCode, Object val) {
        switch (keyCode) {
            case 2:
                m_seq = (((Number) val).intValue());
                return;
        }
    }
}
