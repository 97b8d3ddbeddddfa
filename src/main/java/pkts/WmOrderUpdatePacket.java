/*
 * Carries an order-update message as a packet object: a user, a list of orders, a transaction id,
 * an int from_get and an account, where each order is a flat record of twenty fields. The packet
 * and each Order expose their fields through numbered key codes in GetValueByKeyCode and
 * SetValueByKeyCode, so generic codec code can read or fill them by number. Packet key 1 yields
 * get_pt() from the base class and cannot be written here. Optional fields carry a paired m_omit_
 * flag, set from an Omits.isOmit test in constructors and set_ methods and cleared whenever the
 * key-code setter writes the field. A whole Order or Data can be marked absent by passing the
 * shared Omit instance, which isOmit recognises by identity.
 */
package pkts;

import java.io.Serializable;

import pkt.codec.GetMember;
import pkt.def.PacketDef;
import pkt.field.values.Omits;
import pkt.fields.ArrayFieldObject;
import pkt.java.BasePacket;

public class WmOrderUpdatePacket extends BasePacket implements Serializable
{
    /**
     * One order record, extending GetMember so the codec reaches its twenty fields through key
     * codes 1 to 20, numbered in the order the fields are declared.
     */
    public static class Order extends GetMember implements Serializable
    {
        /**
         * Shared sentinel meaning no order. isOmit compares by identity, so only this exact
         * instance counts: a new Order() holding the same default values is not omitted.
         */
        public static Order Omit = new Order();
        public String m_sym;
        public double m_price;
        public double m_qty;
        public int m_ostatus;
        public String m_id;
        public int m_order_type;
        public String m_exchange;
        public String m_comment;
        public String m_time;
        public double m_fillqty;
        public String m_err;
        public String m_msg;
        public double m_avgprice;
        public double m_credit;
        public double m_queue_qty;
        public double m_working_qty;
        public int m_minor_code;
        public String m_create_time;
        public String m_resource;
        public String m_instruct;

        /**
         * True when the id field is to be treated as absent; the other m_omit_ flags below follow
         * the same rule for their own field. Only id, err, msg, minor_code and instruct have such
         * a flag, so every other field is always present.
         */
        public boolean m_omit_id = false;

        public boolean m_omit_err = false;

        public boolean m_omit_msg = false;

        public boolean m_omit_minor_code = false;

        public boolean m_omit_instruct = false;


        /**
         * Leaves every field at its Java default: null strings, zero numbers and all omit flags
         * false.
         */
        public Order()
        {
        }

        /**
         * Fills all twenty fields in declaration order. For the five optional fields the omit flag
         * is set from Omits.isOmit on the argument, but the argument is stored either way, so the
         * field still holds whatever value was passed.
         */
        public Order(String sym, double price, double qty, int ostatus, String id, int order_type, String exchange, String comment,
                     String time, double fillqty, String err, String msg, double avgprice, double credit, double queue_qty,
                     double working_qty, int minor_code, String create_time, String resource, String instruct)
        {

            this();
            m_sym = sym;
            m_price = price;
            m_qty = qty;
            m_ostatus = ostatus;

            if (Omits.isOmit(id)) // Omit test as the default
                m_omit_id = true;
            else
                m_omit_id = false;

            m_id = id;
            m_order_type = order_type;
            m_exchange = exchange;
            m_comment = comment;
            m_time = time;
            m_fillqty = fillqty;

            if (Omits.isOmit(err)) // Omit test as the default
                m_omit_err = true;
            else
                m_omit_err = false;

            m_err = err;

            if (Omits.isOmit(msg)) // Omit test as the default
                m_omit_msg = true;
            else
                m_omit_msg = false;

            m_msg = msg;
            m_avgprice = avgprice;
            m_credit = credit;
            m_queue_qty = queue_qty;
            m_working_qty = working_qty;

            if (Omits.isOmit(minor_code)) // Omit test as the default
                m_omit_minor_code = true;
            else
                m_omit_minor_code = false;

            m_minor_code = minor_code;
            m_create_time = create_time;
            m_resource = resource;

            if (Omits.isOmit(instruct)) // Omit test as the default
                m_omit_instruct = true;
            else
                m_omit_instruct = false;

            m_instruct = instruct;

        }

        /**
         * Maps a key code to its field, boxing doubles as Double and ints as Integer. Any code
         * outside 1 to 20 falls through the switch and returns null. Omit flags are not consulted
         * here, so an omitted field still returns its stored value.
         */
        @Override
        public Object GetValueByKeyCode(int keyCode)
        {
            Object obj = null;
            switch (keyCode)
            {
                case 1:
                    obj = m_sym;
                    break;
                case 2:
                    obj = m_price;
                    break;
                case 3:
                    obj = m_qty;
                    break;
                case 4:
                    obj = m_ostatus;
                    break;
                case 5:
                    obj = m_id;
                    break;
                case 6:
                    obj = m_order_type;
                    break;
                case 7:
                    obj = m_exchange;
                    break;
                case 8:
                    obj = m_comment;
                    break;
                case 9:
                    obj = m_time;
                    break;
                case 10:
                    obj = m_fillqty;
                    break;
                case 11:
                    obj = m_err;
                    break;
                case 12:
                    obj = m_msg;
                    break;
                case 13:
                    obj = m_avgprice;
                    break;
                case 14:
                    obj = m_credit;
                    break;
                case 15:
                    obj = m_queue_qty;
                    break;
                case 16:
                    obj = m_working_qty;
                    break;
                case 17:
                    obj = m_minor_code;
                    break;
                case 18:
                    obj = m_create_time;
                    break;
                case 19:
                    obj = m_resource;
                    break;
                case 20:
                    obj = m_instruct;
                    break;
            }

            return obj;
        }

        /**
         * Inverse of GetValueByKeyCode with the same numbering. Numeric fields accept any Number:
         * an Integer 5 for key 2 becomes price 5.0, and a Double 3.9 for key 4 is truncated by
         * intValue to ostatus 3. A null value for a numeric key throws NullPointerException, a
         * value of the wrong type throws ClassCastException, and unknown codes are ignored.
         */
        @Override
        public void SetValueByKeyCode(int keyCode, Object obj)
        {
            switch (keyCode)
            {
                case 1:
                    m_sym = (String) obj;
                    break;
                case 2:
                    m_price = ((Number) obj).doubleValue();
                    break;
                case 3:
                    m_qty = ((Number) obj).doubleValue();
                    break;
                case 4:
                    m_ostatus = ((Number) obj).intValue();
                    break;
                case 5:
                    m_id = (String) obj;
                    // Writing an optional field by key code always marks it present, with no Omits
                    // test, so a value set this way is never flagged as omitted.
                    m_omit_id = false;
                    break;
                case 6:
                    m_order_type = ((Number) obj).intValue();
                    break;
                case 7:
                    m_exchange = (String) obj;
                    break;
                case 8:
                    m_comment = (String) obj;
                    break;
                case 9:
                    m_time = (String) obj;
                    break;
                case 10:
                    m_fillqty = ((Number) obj).doubleValue();
                    break;
                case 11:
                    m_err = (String) obj;
                    m_omit_err = false;
                    break;
                case 12:
                    m_msg = (String) obj;
                    m_omit_msg = false;
                    break;
                case 13:
                    m_avgprice = ((Number) obj).doubleValue();
                    break;
                case 14:
                    m_credit = ((Number) obj).doubleValue();
                    break;
                case 15:
                    m_queue_qty = ((Number) obj).doubleValue();
                    break;
                case 16:
                    m_working_qty = ((Number) obj).doubleValue();
                    break;
                case 17:
                    m_minor_code = ((Number) obj).intValue();
                    m_omit_minor_code = false;
                    break;
                case 18:
                    m_create_time = (String) obj;
                    break;
                case 19:
                    m_resource = (String) obj;
                    break;
                case 20:
                    m_instruct = (String) obj;
                    m_omit_instruct = false;
                    break;
            }
        }

        public boolean isOmit()
        {
            return this == Omit;
        }

        /**
         * Unlike the constructor, an omit value only raises the flag and leaves the previous m_id
         * untouched; any other value is stored and clears the flag. set_err, set_msg,
         * set_minor_code and set_instruct follow the same rule for their fields.
         */
        public void set_id(String s)
        {
            if (Omits.isOmit(s))
                m_omit_id = true;
            else
            {
                m_omit_id = false;
                m_id = s;
            }
        }

        public void set_err(String s)
        {
            if (Omits.isOmit(s))
                m_omit_err = true;
            else
            {
                m_omit_err = false;
                m_err = s;
            }
        }

        /**
         * Sets error and message together, storing both as given and marking both present without
         * any Omits test, so even an omit value passed here counts as a real value.
         */
        public void set_errmsg(String err, String msg)
        {
            m_err = err;
            m_msg = msg;

            m_omit_err = false;
            m_omit_msg = false;
        }

        public void set_msg(String s)
        {
            if (Omits.isOmit(s))
                m_omit_msg = true;
            else
            {
                m_omit_msg = false;
                m_msg = s;
            }
        }

        public void set_minor_code(int n)
        {
            if (Omits.isOmit(n))
                m_omit_minor_code = true;
            else
            {
                m_omit_minor_code = false;
                m_minor_code = n;
            }
        }

        public void set_instruct(String s)
        {
            if (Omits.isOmit(s))
                m_omit_instruct = true;
            else
            {
                m_omit_instruct = false;
                m_instruct = s;
            }
        }
    }

    /**
     * List of orders carried by the packet. Storage and encoding of the elements are handled by
     * ArrayFieldObject.
     */
    public static class Data extends ArrayFieldObject<Order> implements Serializable
    {
        /**
         * Sentinel for an absent list, compared by identity in isOmit in the same way as
         * Order.Omit.
         */
        public static Data Omit = new Data();
        public Data()
        {
        }

        /**
         * Adds the given orders in argument order; a null element is passed to add like any other.
         */
        public Data(Order... vals) {
            for (Order val : vals) {
                add(val);
            }
        }

        /**
         * Overrides add only to narrow its parameter to Order, then forwards straight to the
         * parent.
         */
        @Override
        public void add(Order val) {
            super.add(val);
        }

        public boolean isOmit()
        {
            return this == Omit;
        }
    }

    public String m_user;
    /**
     * Starts as an empty Data, so a packet built with the no-argument constructor has a list to
     * decode into. The full constructor replaces it with its argument, which may be null or
     * Data.Omit. This field has no omit flag.
     */
    public WmOrderUpdatePacket.Data m_data = new Data();
    public String m_txid;
    public int m_from_get;
    public String m_account;

    /**
     * Among the packet's own fields, only txid can be marked absent.
     */
    public boolean m_omit_txid = false;


    /**
     * Registers this packet with the base class under PacketDef.WmOrderUpdate. The full
     * constructor also runs through here.
     */
    public WmOrderUpdatePacket()
    {
        super(PacketDef.WmOrderUpdate);
    }

    /**
     * Stores all five fields. The txid omit flag follows an Omits.isOmit test, but the txid value
     * is stored whatever the result.
     */
    public WmOrderUpdatePacket(String user, WmOrderUpdatePacket.Data data, String txid, int from_get, String account)
    {
        this();
        m_user = user;
        m_data = data;

        if (Omits.isOmit(txid)) // Omit test as the default
            m_omit_txid = true;
        else
            m_omit_txid = false;

        m_txid = txid;
        m_from_get = from_get;
        m_account = account;

    }

    /**
     * Key 1 is taken by get_pt() from BasePacket, so the packet's own fields sit at keys 2 to 6.
     * Unknown codes give null.
     */
    @Override
    public Object GetValueByKeyCode(int keyCode)
    {
        Object obj = null;
        switch (keyCode)
        {
            case 1:
                obj = get_pt();
                break;
            case 2:
                obj = m_user;
                break;
            case 3:
                obj = m_data;
                break;
            case 4:
                obj = m_txid;
                break;
            case 5:
                obj = m_from_get;
                break;
            case 6:
                obj = m_account;
                break;
        }

        return obj;
    }

    /**
     * There is no case 1, so the base value behind get_pt() cannot be overwritten through key
     * codes. Key 3 must be a Data instance or null; anything else throws ClassCastException.
     */
    @Override
    public void SetValueByKeyCode(int keyCode, Object obj)
    {
        switch (keyCode)
        {
            case 2:
                m_user = (String) obj;
                break;
            case 3:
                m_data = (WmOrderUpdatePacket.Data) obj;
                break;
            case 4:
                m_txid = (String) obj;
                m_omit_txid = false;
                break;
            case 5:
                m_from_get = ((Number) obj).intValue();
                break;
            case 6:
                m_account = (String) obj;
                break;
        }
    }

    /**
     * Same rule as Order.set_id: an omit value raises the flag and keeps the old m_txid.
     */
    public void set_txid(String s)
    {
        if (Omits.isOmit(s))
            m_omit_txid = true;
        else
        {
            m_omit_txid = false;
            m_txid = s;
        }
    }
}
