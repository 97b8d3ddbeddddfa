/*
 * Carries a batch-cancel request made of a sequence number, an account and a list of order ids,
 * each reachable by key code. Order is one entry with its id under key code 1, and Orders is the
 * list type stored under key 4. Both nested types have a shared Omit instance that isOmit()
 * recognises by identity only.
 */
package pkts;

import java.io.Serializable;

import pkt.codec.GetMember;
import pkt.def.PacketDef;
import pkt.fields.ArrayFieldObject;
import pkt.java.BasePacket;

/**
 * Key codes: 1 packet type, then 2 seq, 3 account, 4 orders.
 */
public class BatchCancelOrderPacket extends BasePacket implements Serializable
{
    private static final long serialVersionUID = 1L;

    public int m_seq;
    public String m_account;
    /**
     * Starts as an empty list rather than null, so callers can add orders without creating one.
     */
    public Orders m_orders = new Orders();

    public BatchCancelOrderPacket()
    {
        super(PacketDef.BatchCancelOrder);
    }

    @Override
    public Object GetValueByKeyCode(int keyCode)
    {
        switch (keyCode)
        {
            case 1: return get_pt();
            case 2: return m_seq;
            case 3: return m_account;
            case 4: return m_orders;
        }
        return null;
    }

    @Override
    public void SetValueByKeyCode(int keyCode, Object value)
    {
        switch (keyCode)
        {
            case 2: m_seq = ((Number) value).intValue(); return;
            case 3: m_account = (String) value; return;
            // The decoded list replaces the field object; a value of another type throws
            // ClassCastException.
            case 4: m_orders = (Orders) value; return;
        }
    }

    public static class Order extends GetMember implements Serializable
    {
        private static final long serialVersionUID = 1L;
        public static Order Omit = new Order();

        public String m_id;

        @Override
        public Object GetValueByKeyCode(int keyCode)
        {
            switch (keyCode)
            {
                case 1: return m_id;
            }
            return null;
        }

        @Override
        public void SetValueByKeyCode(int keyCode, Object value)
        {
            switch (keyCode)
            {
                case 1: m_id = (String) value; return;
            }
        }

        public boolean isOmit()
        {
            // A new empty Order is not Omit even when its fields match; only the static instance
            // counts.
            return this == Omit;
        }
    }

    public static class Orders extends ArrayFieldObject<Order> implements Serializable
    {
        private static final long serialVersionUID = 1L;
        public static Orders Omit = new Orders();

        public Orders()
        {
        }

        /**
         * Adds the given orders in argument order; with no arguments the list is empty.
         */
        public Orders(Order... values)
        {
            for (Order v : values)
                add(v);
        }

        @Override
        public void add(Order value)
        {
            super.add(value);
        }

        public boolean isOmit()
        {
            return this == Omit;
        }
    }
}
