/*
 * Carries an order update: account, transaction id, user, an int trader and a Data list of Order
 * rows, each with seventeen fields. Every field of the packet and of Order has a paired m_omit_
 * flag. The full constructors and the set_ methods derive that flag by calling Omits.isOmit with
 * int, double or String arguments, while SetValueByKeyCode always clears it. The list is instead
 * checked by identity with Data.Omit. Key-coded getters and setters share one numbering so generic
 * code can copy fields, but the getters return values without looking at the flags.
 */
package pkts;

import java.io.Serializable;

import pkt.codec.GetMember;
import pkt.def.PacketDef;
import pkt.field.values.Omits;
import pkt.fields.ArrayFieldObject;
import pkt.java.BasePacket;

public class OrderUpdatePacket extends BasePacket implements Serializable {
    public String m_account;
    /**
     * The initialisers already clear these flags before the constructor clears them again, so a
     * packet built with the no-arg constructor reports every field as present.
     */
    public boolean m_omit_account = false;
    public boolean m_omit_data = false;
    /**
     * Empty by default; the five-argument constructor replaces it with whatever list is passed,
     * including Data.Omit itself or null.
     */
    public Data m_data = new Data();
    public boolean m_omit_txid = false;
    public boolean m_omit_user = false;
    public boolean m_omit_trader = false;
    public java.lang.String m_txid;
    public java.lang.String m_user;
    /**
     * The packet's only numeric field: key 6 reads it as an Integer and writes it from any Number.
     */
    public int m_trader;

    public static class Order extends GetMember implements Serializable {
        /**
         * Shared instance that isOmit tests by identity, so an Order built entirely from omit
         * arguments is a separate object and still returns false.
         */
        public static Order Omit = new Order();
        public java.lang.String m_id;
        public boolean m_omit_id = false;
        public java.lang.String m_msg;
        public boolean m_omit_msg = false;
        public java.lang.String m_err;
        public boolean m_omit_err = false;
        public double m_qty;
        public boolean m_omit_qty = false;
        public double m_cumqty;
        public boolean m_omit_cumqty = false;
        /**
         * Price and average price are held as text while qty and cumqty are doubles, so their key
         * codes return String and Double respectively.
         */
        public java.lang.String m_avgprice;
        public boolean m_omit_avgprice = false;
        public int m_type;
        public boolean m_omit_type = false;
        public int m_ostatus;
        public boolean m_omit_ostatus = false;
        public int m_side;
        public boolean m_omit_side = false;
        public java.lang.String m_price;
        public boolean m_omit_price = false;
        public java.lang.String m_sym;
        public boolean m_omit_sym = false;
        public int m_otype;
        public boolean m_omit_otype = false;
        public java.lang.String m_time;
        public boolean m_omit_time = false;
        public int m_strategy;
        public boolean m_omit_strategy = false;
        public java.lang.String m_strategy_prc1;
        public boolean m_omit_strategy_prc1 = false;
        public int m_reason;
        public boolean m_omit_reason = false;
        public int m_side_extra;
        public boolean m_omit_side_extra = false;

        public Order() {
        }

        /**
         * Parameters run in key-code order 1 to 17. Each flag comes from Omits.isOmit and each
         * value is stored whether or not it is flagged: passing an omit value for sym sets
         * m_omit_sym true and leaves that value in m_sym, whereas set_sym would keep the old
         * m_sym.
         */
        public Order(String id, int type, int ostatus, String err, String msg, int side, String price, double qty, double cumqty, String avgprice, String sym, int otype, String time, int strategy, String strategy_prc1, int reason, int side_extra) {
            this();
            if (Omits.isOmit(id)) {
                m_omit_id = true;
            } else {
                m_omit_id = false;
            }
            m_id = id;
            if (Omits.isOmit(type)) {
                m_omit_type = true;
            } else {
                m_omit_type = false;
            }
            m_type = type;
            if (Omits.isOmit(ostatus)) {
                m_omit_ostatus = true;
            } else {
                m_omit_ostatus = false;
            }
            m_ostatus = ostatus;
            if (Omits.isOmit(err)) {
                m_omit_err = true;
            } else {
                m_omit_err = false;
            }
            m_err = err;
            if (Omits.isOmit(msg)) {
                m_omit_msg = true;
            } else {
                m_omit_msg = false;
            }
            m_msg = msg;
            if (Omits.isOmit(side)) {
                m_omit_side = true;
            } else {
                m_omit_side = false;
            }
            m_side = side;
            if (Omits.isOmit(price)) {
                m_omit_price = true;
            } else {
                m_omit_price = false;
            }
            m_price = price;
            if (Omits.isOmit(qty)) {
                m_omit_qty = true;
            } else {
                m_omit_qty = false;
            }
            m_qty = qty;
            if (Omits.isOmit(cumqty)) {
                m_omit_cumqty = true;
            } else {
                m_omit_cumqty = false;
            }
            m_cumqty = cumqty;
            if (Omits.isOmit(avgprice)) {
                m_omit_avgprice = true;
            } else {
                m_omit_avgprice = false;
            }
            m_avgprice = avgprice;
            if (Omits.isOmit(sym)) {
                m_omit_sym = true;
            } else {
                m_omit_sym = false;
            }
            m_sym = sym;
            if (Omits.isOmit(otype)) {
                m_omit_otype = true;
            } else {
                m_omit_otype = false;
            }
            m_otype = otype;
            if (Omits.isOmit(time)) {
                m_omit_time = true;
            } else {
                m_omit_time = false;
            }
            m_time = time;
            if (Omits.isOmit(strategy)) {
                m_omit_strategy = true;
            } else {
                m_omit_strategy = false;
            }
            m_strategy = strategy;
            if (Omits.isOmit(strategy_prc1)) {
                m_omit_strategy_prc1 = true;
            } else {
                m_omit_strategy_prc1 = false;
            }
            m_strategy_prc1 = strategy_prc1;
            if (Omits.isOmit(reason)) {
                m_omit_reason = true;
            } else {
                m_omit_reason = false;
            }
            m_reason = reason;
            if (Omits.isOmit(side_extra)) {
                m_omit_side_extra = true;
            } else {
                m_omit_side_extra = false;
            }
            m_side_extra = side_extra;
        }

        /**
         * Returns values whether or not their omit flag is set. Ints and doubles are boxed, so key
         * 8 with qty 150 gives Double 150.0, and codes outside 1 to 17 give null.
         */
        public Object GetValueByKeyCode(int i) {
            switch (i) {
                case 1:
                    return m_id;
                case 2:
                    return Integer.valueOf(m_type);
                case 3:
                    return Integer.valueOf(m_ostatus);
                case 4:
                    return m_err;
                case 5:
                    return m_msg;
                case 6:
                    return Integer.valueOf(m_side);
                case 7:
                    return m_price;
                case 8:
                    return Double.valueOf(m_qty);
                case 9:
                    return Double.valueOf(m_cumqty);
                case 10:
                    return m_avgprice;
                case 11:
                    return m_sym;
                case 12:
                    return Integer.valueOf(m_otype);
                case 13:
                    return m_time;
                case 14:
                    return Integer.valueOf(m_strategy);
                case 15:
                    return m_strategy_prc1;
                case 16:
                    return Integer.valueOf(m_reason);
                case 17:
                    return Integer.valueOf(m_side_extra);
                default:
                    return null;
            }
        }

        /**
         * Identity check against the shared Omit, not a comparison of field contents.
         */
        public boolean isOmit() {
            return this == Omit;
        }

        /**
         * Like every set_ method below, an omit value only raises the flag and returns early,
         * leaving the previous field content untouched; any other value clears the flag and is
         * stored.
         */
        public void set_avgprice(String avgprice) {
            if (Omits.isOmit(avgprice)) {
                m_omit_avgprice = true;
                return;
            }
            m_omit_avgprice = false;
            m_avgprice = avgprice;
        }

        public void set_cumqty(double cumqty) {
            if (Omits.isOmit(cumqty)) {
                m_omit_cumqty = true;
                return;
            }
            m_omit_cumqty = false;
            m_cumqty = cumqty;
        }

        public void set_err(String err) {
            if (Omits.isOmit(err)) {
                m_omit_err = true;
                return;
            }
            m_omit_err = false;
            m_err = err;
        }

        /**
         * Stores both strings and clears both flags without checking either against Omits, so an
         * omit value passed here is recorded as present.
         */
        public void set_errmsg(String err, String msg) {
            m_err = err;
            m_msg = msg;
            m_omit_err = false;
            m_omit_msg = false;
        }

        public void set_id(String id) {
            if (Omits.isOmit(id)) {
                m_omit_id = true;
                return;
            }
            m_omit_id = false;
            m_id = id;
        }

        public void set_msg(String msg) {
            if (Omits.isOmit(msg)) {
                m_omit_msg = true;
                return;
            }
            m_omit_msg = false;
            m_msg = msg;
        }

        public void set_ostatus(int ostatus) {
            if (Omits.isOmit(ostatus)) {
                m_omit_ostatus = true;
                return;
            }
            m_omit_ostatus = false;
            m_ostatus = ostatus;
        }

        public void set_otype(int otype) {
            if (Omits.isOmit(otype)) {
                m_omit_otype = true;
                return;
            }
            m_omit_otype = false;
            m_otype = otype;
        }

        public void set_price(String price) {
            if (Omits.isOmit(price)) {
                m_omit_price = true;
                return;
            }
            m_omit_price = false;
            m_price = price;
        }

        /**
         * Uses the double form of the Omits.isOmit call; a value reported as omitted leaves m_qty
         * at its previous amount, which is 0.0 on a fresh Order.
         */
        public void set_qty(double qty) {
            if (Omits.isOmit(qty)) {
                m_omit_qty = true;
                return;
            }
            m_omit_qty = false;
            m_qty = qty;
        }

        public void set_reason(int reason) {
            if (Omits.isOmit(reason)) {
                m_omit_reason = true;
                return;
            }
            m_omit_reason = false;
            m_reason = reason;
        }

        public void set_side(int side) {
            if (Omits.isOmit(side)) {
                m_omit_side = true;
                return;
            }
            m_omit_side = false;
            m_side = side;
        }

        public void set_side_extra(int side_extra) {
            if (Omits.isOmit(side_extra)) {
                m_omit_side_extra = true;
                return;
            }
            m_omit_side_extra = false;
            m_side_extra = side_extra;
        }

        public void set_strategy(int strategy) {
            if (Omits.isOmit(strategy)) {
                m_omit_strategy = true;
                return;
            }
            m_omit_strategy = false;
            m_strategy = strategy;
        }

        public void set_strategy_prc1(String strategy_prc1) {
            if (Omits.isOmit(strategy_prc1)) {
                m_omit_strategy_prc1 = true;
                return;
            }
            m_omit_strategy_prc1 = false;
            m_strategy_prc1 = strategy_prc1;
        }

        public void set_sym(String sym) {
            if (Omits.isOmit(sym)) {
                m_omit_sym = true;
                return;
            }
            m_omit_sym = false;
            m_sym = sym;
        }

        public void set_time(String time) {
            if (Omits.isOmit(time)) {
                m_omit_time = true;
                return;
            }
            m_omit_time = false;
            m_time = time;
        }

        public void set_type(int type) {
            if (Omits.isOmit(type)) {
                m_omit_type = true;
                return;
            }
            m_omit_type = false;
            m_type = type;
        }

        /**
         * Each case stores the value and clears its flag without any Omits check. Numeric keys
         * take any Number, so Integer 2 for key 9 sets cumqty 2.0 and Double 3.7 for key 2 sets
         * type 3. A null on a numeric key throws NullPointerException, a mismatched type throws
         * ClassCastException, and a null on a String key is stored and marked present.
         */
        public void SetValueByKeyCode(int i, Object obj) {
            switch (i) {
                case 1:
                    m_id = (java.lang.String) obj;
                    this.m_omit_id = false;
                    return;
                case 2:
                    m_type = ((Number) obj).intValue();
                    this.m_omit_type = false;
                    return;
                case 3:
                    m_ostatus = ((Number) obj).intValue();
                    this.m_omit_ostatus = false;
                    return;
                case 4:
                    m_err = (java.lang.String) obj;
                    this.m_omit_err = false;
                    return;
                case 5:
                    m_msg = (java.lang.String) obj;
                    this.m_omit_msg = false;
                    return;
                case 6:
                    m_side = ((Number) obj).intValue();
                    this.m_omit_side = false;
                    return;
                case 7:
                    m_price = (java.lang.String) obj;
                    this.m_omit_price = false;
                    return;
                case 8:
                    m_qty = ((Number) obj).doubleValue();
                    this.m_omit_qty = false;
                    return;
                case 9:
                    m_cumqty = ((Number) obj).doubleValue();
                    this.m_omit_cumqty = false;
                    return;
                case 10:
                    m_avgprice = (java.lang.String) obj;
                    this.m_omit_avgprice = false;
                    return;
                case 11:
                    m_sym = (java.lang.String) obj;
                    this.m_omit_sym = false;
                    return;
                case 12:
                    m_otype = ((Number) obj).intValue();
                    this.m_omit_otype = false;
                    return;
                case 13:
                    m_time = (java.lang.String) obj;
                    this.m_omit_time = false;
                    return;
                case 14:
                    m_strategy = ((Number) obj).intValue();
                    this.m_omit_strategy = false;
                    return;
                case 15:
                    m_strategy_prc1 = (java.lang.String) obj;
                    this.m_omit_strategy_prc1 = false;
                    return;
                case 16:
                    m_reason = ((Number) obj).intValue();
                    this.m_omit_reason = false;
                    return;
                case 17:
                    m_side_extra = ((Number) obj).intValue();
                    this.m_omit_side_extra = false;
                    return;
                default:
                    return;
            }
        }
    }

    public static class Data extends ArrayFieldObject<Order> implements Serializable {
        /**
         * Shared list the packet constructor compares against by identity to decide m_omit_data.
         */
        public static Data Omit = new Data();

        public Data() {
        }

        /**
         * Adds each given Order in argument order; with no arguments the list stays empty.
         */
        public Data(Order... elements) {
            for (Order element : elements) {
                add(element);
            }
        }

        public void add(Order element) {
            super.add(element);
        }

        public boolean isOmit() {
            return this == Omit;
        }
    }

    public OrderUpdatePacket() {
        super(PacketDef.OrderUpdate);
        m_omit_account = false;
        m_omit_data = false;
        m_omit_txid = false;
        m_omit_user = false;
        m_omit_trader = false;
    }

    /**
     * Account, txid, user and trader are checked with Omits.isOmit and stored regardless. Data is
     * compared by identity with Data.Omit, so an empty Data other than Data.Omit counts as
     * present. m_data is assigned exactly as passed, so null leaves it null instead of the default
     * empty list.
     */
    public OrderUpdatePacket(String account, Data data, String txid, String user, int trader) {
        this();
        if (Omits.isOmit(account)) {
            m_omit_account = true;
        } else {
            m_omit_account = false;
        }
        m_account = account;
        if (data == Data.Omit) {
            m_omit_data = true;
        } else {
            m_omit_data = false;
        }
        m_data = data;
        if (Omits.isOmit(txid)) {
            m_omit_txid = true;
        } else {
            m_omit_txid = false;
        }
        m_txid = txid;
        if (Omits.isOmit(user)) {
            m_omit_user = true;
        } else {
            m_omit_user = false;
        }
        m_user = user;
        if (Omits.isOmit(trader)) {
            m_omit_trader = true;
        } else {
            m_omit_trader = false;
        }
        m_trader = trader;
    }

    /**
     * Key 1 comes from get_pt(); keys 2 to 6 follow the constructor's parameter order, with trader
     * boxed as Integer.
     */
    public Object GetValueByKeyCode(int i) {
        switch (i) {
            case 1:
                return get_pt();
            case 2:
                return m_account;
            case 3:
                return m_data;
            case 4:
                return m_txid;
            case 5:
                return m_user;
            case 6:
                return Integer.valueOf(m_trader);
            default:
                return null;
        }
    }

    /**
     * Same early-return rule as the Order setters: an omitted account only sets the flag and keeps
     * the old m_account.
     */
    public void set_account(String account) {
        if (Omits.isOmit(account)) {
            m_omit_account = true;
            return;
        }
        m_omit_account = false;
        m_account = account;
    }

    /**
     * Whether a given int counts as omitted is decided inside Omits.isOmit, not here.
     */
    public void set_trader(int trader) {
        if (Omits.isOmit(trader)) {
            m_omit_trader = true;
            return;
        }
        m_omit_trader = false;
        m_trader = trader;
    }

    public void set_txid(String txid) {
        if (Omits.isOmit(txid)) {
            m_omit_txid = true;
            return;
        }
        m_omit_txid = false;
        m_txid = txid;
    }

    public void set_user(String user) {
        if (Omits.isOmit(user)) {
            m_omit_user = true;
            return;
        }
        m_omit_user = false;
        m_user = user;
    }

    /**
     * Key 1 has no case, so the get_pt() value is read-only. Each handled key clears its flag, so
     * assigning Data.Omit through key 3 still leaves m_omit_data false, unlike the constructor.
     */
    public void SetValueByKeyCode(int i, Object obj) {
        switch (i) {
            case 2:
                m_account = (String) obj;
                this.m_omit_account = false;
                return;
            case 3:
                m_data = (Data) obj;
                this.m_omit_data = false;
                return;
            case 4:
                m_txid = (java.lang.String) obj;
                this.m_omit_txid = false;
                return;
            case 5:
                m_user = (java.lang.String) obj;
                this.m_omit_user = false;
                return;
            case 6:
                m_trader = ((Number) obj).intValue();
                this.m_omit_trader = false;
                return;
            default:
                return;
        }
    }
}
