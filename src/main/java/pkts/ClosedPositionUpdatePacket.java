/*
 * Carries an account string, a list of closed-position records and an optional txid as a keyed
 * packet tagged with PacketDef.ClosedPositionUpdate. Generic code reads and writes fields through
 * GetValueByKeyCode and SetValueByKeyCode by integer key code, and key 1 is read-only and comes
 * from get_pt(). Each Pos record exposes its eight fields the same way under keys 1 to 8, and
 * ClosedPosition holds Pos records in insertion order. Whether the txid is present is tracked by
 * m_omit_txid, which the constructor, set_txid and the key-4 setter each update by their own rule.
 */
package pkts;

import java.io.Serializable;

import pkt.codec.GetMember;
import pkt.def.PacketDef;
import pkt.field.values.Omits;
import pkt.fields.ArrayFieldObject;
import pkt.java.BasePacket;

public class ClosedPositionUpdatePacket extends BasePacket implements Serializable {
    public String m_account;
    /**
     * Starts as an empty list rather than the shared ClosedPosition.Omit, and has no omit flag of
     * its own, so the packet never marks it absent.
     */
    public ClosedPosition m_closedpos = new ClosedPosition();
    public boolean m_omit_txid = false;
    public String m_txid;

    public ClosedPositionUpdatePacket() {
        super(PacketDef.ClosedPositionUpdate);
    }

    public ClosedPositionUpdatePacket(String account, ClosedPosition closedpos, String txid) {
        this();
        this.m_account = account;
        this.m_closedpos = closedpos;
        // The flag is set from Omits.isOmit, but the value is stored either way, so m_txid holds
        // the marker itself when omitted.
        if (Omits.isOmit(txid)) m_omit_txid = true;
        else m_omit_txid = false;
        this.m_txid = txid;
    }

    /**
     * Returns boxed values for the packet fields; unknown codes return null, as does an unset
     * String field.
     */
    public Object GetValueByKeyCode(int keyCode) {
        switch (keyCode) {
            case 1:
                return get_pt();
            case 2:
                return m_account;
            case 3:
                return m_closedpos;
            case 4:
                return m_txid;
            default:
                return null;
        }
    }

    /**
     * Key 1 has no case, so writes to it are dropped, as are unknown codes; a value of the wrong
     * type throws ClassCastException.
     */
    public void SetValueByKeyCode(int keyCode, Object val) {
        switch (keyCode) {
            case 2:
                m_account = (String) val;
                return;
            case 3:
                m_closedpos = (ClosedPosition) val;
                return;
            case 4:
                m_txid = (String) val;
                // Any value written by key clears the omit flag without consulting Omits.
                m_omit_txid = false;
                return;
        }
    }

    /**
     * Unlike the constructor, an omit marker only raises the flag and leaves the previous m_txid
     * in place.
     */
    public void set_txid(String val) {
        if (Omits.isOmit(val)) m_omit_txid = true;
        else {
            m_omit_txid = false;
            m_txid = val;
        }
    }

    public static class Pos extends GetMember implements Serializable {
        /**
         * Shared sentinel; isOmit compares by identity, so a fresh new Pos() with the same empty
         * fields does not count as omitted.
         */
        public static Pos Omit = new Pos();
        public String m_id;
        public String m_time;
        public String m_sym;
        public double m_pl;
        public String m_sell;
        public String m_buy;
        public double m_qty;
        public double m_acpl;

        public Pos() {
        }

        public Pos(String id, String time, String sym, double pl, String sell, String buy, double qty, double acpl) {
            this();
            m_id = id;
            m_time = time;
            m_sym = sym;
            m_pl = pl;
            m_sell = sell;
            m_buy = buy;
            m_qty = qty;
            m_acpl = acpl;
        }

        public Object GetValueByKeyCode(int keyCode) {
            switch (keyCode) {
                case 1:
                    return m_id;
                case 2:
                    return m_time;
                case 3:
                    return m_sym;
                case 4:
                    // The double fields come back boxed as Double.
                    return m_pl;
                case 5:
                    return m_sell;
                case 6:
                    return m_buy;
                case 7:
                    return m_qty;
                case 8:
                    return m_acpl;
                default:
                    return null;
            }
        }

        public void SetValueByKeyCode(int keyCode, Object val) {
            switch (keyCode) {
                case 1:
                    m_id = (String) val;
                    return;
                case 2:
                    m_time = (String) val;
                    return;
                case 3:
                    m_sym = (String) val;
                    return;
                case 4:
                    // Accepts any Number, so an Integer 5 becomes 5.0; a null val throws
                    // NullPointerException.
                    m_pl = ((Number) val).doubleValue();
                    return;
                case 5:
                    m_sell = (String) val;
                    return;
                case 6:
                    m_buy = (String) val;
                    return;
                case 7:
                    m_qty = ((Number) val).doubleValue();
                    return;
                case 8:
                    m_acpl = ((Number) val).doubleValue();
                    return;
            }
        }

        public boolean isOmit() {
            return (this == Omit);
        }
    }

    public static class ClosedPosition extends ArrayFieldObject<Pos> implements Serializable {
        public static ClosedPosition Omit = new ClosedPosition();

        public ClosedPosition() {
        }

        /**
         * Adds each argument in order; with no arguments the list is empty but is still not the
         * Omit sentinel.
         */
        public ClosedPosition(Pos... vals) {
            for (Pos v : vals) add(v);
        }

        /**
         * Delegates to the inherited add, typed to Pos.
         */
        public void add(Pos o) {
            super.add(o);
        }

        public boolean isOmit() {
            return (this == Omit);
        }
    }
}
