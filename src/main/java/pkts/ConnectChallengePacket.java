/*
 * Holds a sequence number and a byte array as a ConnectChallenge packet, read and written by key
 * code: 1 from get_pt(), 2 for m_seq, 3 for m_r.
 */
package pkts;

import java.io.Serializable;

import pkt.def.PacketDef;
import pkt.java.BasePacket;

public class ConnectChallengePacket extends BasePacket implements Serializable {
    public int m_seq;
    public byte[] m_r;

    public ConnectChallengePacket() {
        super(PacketDef.ConnectChallenge);
    }

    public ConnectChallengePacket(int seq, byte[] r) {
        this();
        this.m_seq = seq;
        // Stores the caller's array reference, so later changes to that array show in the packet.
        this.m_r = r;
    }

    public Object GetValueByKeyCode(int keyCode) {
        switch (keyCode) {
            case 1:
                return get_pt();
            case 2:
                return m_seq;
            case 3:
                return m_r;
            default:
                return null;
        }
    }

    public void SetValueByKeyCode(int keyCode, Object val) {
        switch (keyCode) {
            case 2:
                // Any Number is narrowed with intValue, so a Double 2.9 becomes 2.
                m_seq = (((Number) val).intValue());
                return;
            case 3:
                m_r = (byte[]) val;
                return;
        }
    }
}
