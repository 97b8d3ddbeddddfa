/*
 * Carries a cancel request as a BasePacket of type PacketDef.WmCancelOrder, with a sequence number
 * and two identifying strings under key codes 2 to 4 and code 1 reading get_pt(). Its fields and
 * codes match the first three of WmAmendOrderPacket, without price or quantity.
 */
package pkts;

import java.io.Serializable;

import pkt.def.PacketDef;
import pkt.java.BasePacket;

public class WmCancelOrderPacket extends BasePacket implements Serializable {

    public int m_seq;

    public String m_id;

    public String m_txid;

    public WmCancelOrderPacket() {
        super(PacketDef.WmCancelOrder);
    }

    public WmCancelOrderPacket(int seq, String id, String txid) {
        this();

        this.m_seq = seq;
        this.m_id = id;
        this.m_txid = txid;
    }

    @Override
    public Object GetValueByKeyCode(int keyCode) {

        switch (keyCode) {
        case 1:
            return get_pt();
        case 2:
            return m_seq;
        case 3:
            return m_id;
        case 4:
            return m_txid;
        }
        return null;
    }

    @Override
    public void SetValueByKeyCode(int keyCode, Object value) {

        switch (keyCode) {
        case 2:
            m_seq = ((Number) value).intValue();
            break;
        case 3:
            m_id = (String) value;
            break;
        case 4:
            m_txid = (String) value;
        }

    }

}
