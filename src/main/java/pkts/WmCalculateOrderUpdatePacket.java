/*
 * Carries a calculation result as a BasePacket of type PacketDef.WmCalculateOrderUpdate: a
 * currency, then symbol, order type, price and quantity under the same codes 3 to 6 as
 * WmCalculateOrderPacket, then six charge and total amounts under codes 7 to 12. Every field is
 * stored as given by the constructor or by key code, with no omit flags and no arithmetic, so the
 * amounts are whatever the sender supplied.
 */
package pkts;

import java.io.Serializable;

import pkt.def.PacketDef;
import pkt.java.BasePacket;

public class WmCalculateOrderUpdatePacket extends BasePacket implements Serializable {

    public String m_currency;

    public String m_sym;

    public int m_order_type;

    public double m_price;

    public double m_qty;

    public double m_ccass;

    public double m_commission;

    public double m_stampduty;

    public double m_levy;

    /**
     * Stored independently of the charges above; nothing here checks it against them or against
     * m_amount.
     */
    public double m_total;

    public double m_amount;

    public WmCalculateOrderUpdatePacket() {
        super(PacketDef.WmCalculateOrderUpdate);
    }

    /**
     * Takes its arguments in key-code order 2 through 12, so a call can be lined up against
     * GetValueByKeyCode.
     */
    public WmCalculateOrderUpdatePacket(String currency, String sym, int order_type, double price, double qty,
            double ccass, double commission, double stampduty, double levy, double total, double amount) {
        this();

        this.m_currency = currency;
        this.m_sym = sym;
        this.m_order_type = order_type;
        this.m_price = price;
        this.m_qty = qty;
        this.m_ccass = ccass;
        this.m_commission = commission;
        this.m_stampduty = stampduty;
        this.m_levy = levy;
        this.m_total = total;
        this.m_amount = amount;
    }

    @Override
    public Object GetValueByKeyCode(int keyCode) {

        switch (keyCode) {
        case 1:
            return get_pt();
        case 2:
            return m_currency;
        case 3:
            return m_sym;
        case 4:
            return m_order_type;
        case 5:
            return m_price;
        case 6:
            return m_qty;
        case 7:
            return m_ccass;
        case 8:
            return m_commission;
        case 9:
            return m_stampduty;
        case 10:
            return m_levy;
        case 11:
            return m_total;
        case 12:
            return m_amount;
        }
        return null;
    }

    @Override
    public void SetValueByKeyCode(int keyCode, Object value) {

        switch (keyCode) {
        case 2:
            m_currency = (String) value;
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
            break;
        case 7:
            m_ccass = ((Number) value).doubleValue();
            break;
        case 8:
            m_commission = ((Number) value).doubleValue();
            break;
        case 9:
            m_stampduty = ((Number) value).doubleValue();
            break;
        case 10:
            m_levy = ((Number) value).doubleValue();
            break;
        case 11:
            m_total = ((Number) value).doubleValue();
            break;
        case 12:
            m_amount = ((Number) value).doubleValue();
        }

    }

}
