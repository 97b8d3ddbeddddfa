/*
 * Carries a ConnectStatus packet with a sequence number, a byte key, time text, an int tdiff, a
 * tzid and an optional list of exchange time zones. Fields are read and written through key codes
 * 2 to 7, with key 1 read-only from get_pt(). ExchangeTimeZone pairs an exchange name with a tzid
 * under keys 1 and 2, and ExchangeTimeZones holds those pairs in insertion order. Only the list
 * can be omitted: its flag is set when the constructor receives the shared ExchangeTimeZones.Omit
 * instance and cleared by a key-7 write.
 */
package pkts;

import java.io.Serializable;

import pkt.codec.GetMember;
import pkt.def.PacketDef;
import pkt.fields.ArrayFieldObject;
import pkt.java.BasePacket;

public class ConnectStatusPacket extends BasePacket implements Serializable {
    public int m_seq;
    public byte[] m_key;
    public String m_time;
    public int m_tdiff;
    public String m_tzid;
    public boolean m_omit_exchange_tzs = false;
    /**
     * Defaults to an empty list, which counts as present because it is not the Omit sentinel.
     */
    public ExchangeTimeZones m_exchange_tzs = new ExchangeTimeZones();

    public ConnectStatusPacket() {
        super(PacketDef.ConnectStatus);
    }

    public ConnectStatusPacket(int seq, byte[] key, String time, int tdiff, String tzid, ExchangeTimeZones exchange_tzs) {
        this();
        this.m_seq = seq;
        // The array reference is stored as given, so the caller's later changes to it show in the
        // packet.
        this.m_key = key;
        this.m_time = time;
        this.m_tdiff = tdiff;
        this.m_tzid = tzid;
        // Compared by identity, so only the exact ExchangeTimeZones.Omit object sets the flag; an
        // empty list passed in does not.
        if (exchange_tzs == ExchangeTimeZones.Omit) m_omit_exchange_tzs = true;
        else m_omit_exchange_tzs = false;
        this.m_exchange_tzs = exchange_tzs;
    }

    public Object GetValueByKeyCode(int keyCode) {
        switch (keyCode) {
            case 1:
                return get_pt();
            case 2:
                return m_seq;
            case 3:
                return m_key;
            case 4:
                return m_time;
            case 5:
                return m_tdiff;
            case 6:
                return m_tzid;
            case 7:
                return m_exchange_tzs;
            default:
                return null;
        }
    }

    public void SetValueByKeyCode(int keyCode, Object val) {
        switch (keyCode) {
            case 2:
                m_seq = (((Number) val).intValue());
                return;
            case 3:
                m_key = (byte[]) val;
                return;
            case 4:
                m_time = (String) val;
                return;
            case 5:
                m_tdiff = (((Number) val).intValue());
                return;
            case 6:
                m_tzid = (String) val;
                return;
            case 7:
                // Clears the flag even when val is ExchangeTimeZones.Omit, and a null val is
                // stored as is.
                m_exchange_tzs = (ExchangeTimeZones) val;
                m_omit_exchange_tzs = false;
                return;
        }
    }

    public static class ExchangeTimeZone extends GetMember implements Serializable {
        /**
         * Shared sentinel that isOmit checks by identity.
         */
        public static ExchangeTimeZone Omit = new ExchangeTimeZone();
        public String m_exchange;
        public String m_tzid;

        public ExchangeTimeZone() {
        }

        public ExchangeTimeZone(String exchange, String tzid) {
            this();
            m_exchange = exchange;
            m_tzid = tzid;
        }

        public Object GetValueByKeyCode(int keyCode) {
            switch (keyCode) {
                case 1:
                    return m_exchange;
                case 2:
                    return m_tzid;
                default:
                    return null;
            }
        }

        /**
         * Unknown codes are ignored; a non-String value throws ClassCastException.
         */
        public void SetValueByKeyCode(int keyCode, Object val) {
            switch (keyCode) {
                case 1:
                    m_exchange = (String) val;
                    return;
                case 2:
                    m_tzid = (String) val;
                    return;
            }
        }

        public boolean isOmit() {
            return (this == Omit);
        }
    }

    public static class ExchangeTimeZones extends ArrayFieldObject<ExchangeTimeZone> implements Serializable {
        public static ExchangeTimeZones Omit = new ExchangeTimeZones();

        public ExchangeTimeZones() {
        }

        /**
         * Adds the given entries in order; calling with none yields an empty list that is not
         * omitted.
         */
        public ExchangeTimeZones(ExchangeTimeZone... vals) {
            for (ExchangeTimeZone v : vals) add(v);
        }

        /**
         * Delegates to the inherited add, typed to ExchangeTimeZone.
         */
        public void add(ExchangeTimeZone o) {
            super.add(o);
        }

        public boolean isOmit() {
            return (this == Omit);
        }
    }
}
