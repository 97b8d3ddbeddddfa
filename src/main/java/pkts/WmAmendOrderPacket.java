/*
 * Holds an amend request as a BasePacket of type PacketDef.WmAmendOrder: a sequence number, two
 * identifying strings, and a price and quantity, exchanged with a codec by key codes 1 through 6,
 * where 1 is the packet definition from get_pt(). No field here can be marked omitted.
 */
package pkts;

import java.io.Serializable;

import pkt.def.PacketDef;
import pkt.java.BasePacket;

public class WmAmendOrderPacket extends BasePacket implements Serializable {

    public int m_seq;

    public String m_id;

    public String m_txid;

    public double m_price;

    public double m_qty;

    public WmAmendOrderPacket() {
        super(PacketDef.WmAmendOrder);
    }

    public WmAmendOrderPacket(int seq, String id, String txid, double price, double qty) {
        this();

        this.m_seq = seq;
        this.m_id = id;
        this.m_txid = txid;
        this.m_price = price;
        this.m_qty = qty;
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
        case 5:
            return m_price;
        case 6:
            return m_qty;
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
            break;
        case 5:
            m_price = ((Number) value).doubleValue();
            break;
        case 6:
            m_qty = ((Number) value).doubleValue();
        }

    }

}
