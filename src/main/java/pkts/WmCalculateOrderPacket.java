/*
 * Carries a calculation request as a BasePacket of type PacketDef.WmCalculateOrder: sequence
 * number, symbol, order type, price and quantity, read and written by key codes 2 through 6, with
 * code 1 returning get_pt(). There are no omit flags, and symbol, order type, price and quantity
 * use the same codes 3 to 6 as in WmCalculateOrderUpdatePacket.
 */
package pkts;

import java.io.Serializable;

import pkt.def.PacketDef;
import pkt.java.BasePacket;

public class WmCalculateOrderPacket extends BasePacket implements Serializable {

    public int m_seq;

    public String m_sym;

    public int m_order_type;

    public double m_price;

    public double m_qty;

    public WmCalculateOrderPacket() {
        super(PacketDef.WmCalculateOrder);
    }

    public WmCalculateOrderPacket(int seq, String sym, int order_type, double price, double qty) {
        this();

        this.m_seq = seq;
        this.m_sym = sym;
        this.m_order_type = order_type;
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
            return m_sym;
        case 4:
            return m_order_type;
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
            m_sym = (String) value;
            break;
        case 4:
            m_order_type = ((Number) value).intValue();
            break;
        case 5:
            m_price = ((Number) value).doubleValue();
            break;
        case 6:
            m_qty = ((Number) value).doubleValue();
        }

    }

}
