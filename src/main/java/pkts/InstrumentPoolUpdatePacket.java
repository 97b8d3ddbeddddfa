/*
 * Update packet of type PacketDef.InstrumentPoolUpdate carrying an int m_is_all, a list of
 * instrument pool records and a list of pools, mapped to key codes 2 to 4. Each
 * InstrumentPoolRecord holds a symbol with buy and sell remain amounts; InnerData is a list of
 * such records and serves both as the top-level m_data and as each publicPool's m_data.
 * PublicPools is a list of publicPool entries, each with an id, a name and its own record list.
 * Every nested type has a static Omit instance that its isOmit recognises by identity.
 */
package pkts;

import java.io.Serializable;

import pkt.codec.GetMember;
import pkt.def.PacketDef;
import pkt.fields.ArrayFieldObject;
import pkt.java.BasePacket;

/**
 * Key codes: 1 packet type, then 2 is_all, 3 data, 4 pulicd.
 */
public class InstrumentPoolUpdatePacket extends BasePacket implements Serializable
{
    private static final long serialVersionUID = 1L;

    public int m_is_all;
    /**
     * Both lists start empty rather than null, so a reader can iterate them before anything is
     * set; setting key 3 or 4 replaces the whole list object.
     */
    public InnerData m_data = new InnerData();
    public PublicPools m_pulicd = new PublicPools();

    public InstrumentPoolUpdatePacket()
    {
        super(PacketDef.InstrumentPoolUpdate);
    }

    @Override
    public Object GetValueByKeyCode(int keyCode)
    {
        switch (keyCode)
        {
            case 1: return get_pt();
            case 2: return m_is_all;
            case 3: return m_data;
            case 4: return m_pulicd;
        }
        return null;
    }

    @Override
    public void SetValueByKeyCode(int keyCode, Object value)
    {
        switch (keyCode)
        {
            case 2: m_is_all = ((Number) value).intValue(); return;
            // The cast requires an InnerData, not a plain ArrayFieldObject, or ClassCastException
            // is thrown; null is stored as is.
            case 3: m_data = (InnerData) value; return;
            case 4: m_pulicd = (PublicPools) value; return;
        }
    }

    public static class InstrumentPoolRecord extends GetMember implements Serializable
    {
        private static final long serialVersionUID = 1L;
        /**
         * isOmit is true only for this exact instance, never for another record with the same
         * values.
         */
        public static InstrumentPoolRecord Omit = new InstrumentPoolRecord();

        public String m_sym;
        public double m_buy_remain;
        public double m_sell_remain;

        @Override
        public Object GetValueByKeyCode(int keyCode)
        {
            switch (keyCode)
            {
                // Record key codes start at 1 and are independent of the packet's codes.
                case 1: return m_sym;
                case 2: return m_buy_remain;
                case 3: return m_sell_remain;
            }
            return null;
        }

        @Override
        public void SetValueByKeyCode(int keyCode, Object value)
        {
            switch (keyCode)
            {
                case 1: m_sym = (String) value; return;
                // Any Number is widened or converted with doubleValue, so an Integer 5 is stored
                // as 5.0.
                case 2: m_buy_remain = ((Number) value).doubleValue(); return;
                case 3: m_sell_remain = ((Number) value).doubleValue(); return;
            }
        }

        public boolean isOmit()
        {
            return this == Omit;
        }
    }

    public static class InnerData extends ArrayFieldObject<InstrumentPoolRecord> implements Serializable
    {
        private static final long serialVersionUID = 1L;
        public static InnerData Omit = new InnerData();

        public InnerData()
        {
        }

        /**
         * Adds the given records in argument order through add, so new InnerData(a, b) holds a
         * then b; a null array throws NullPointerException.
         */
        public InnerData(InstrumentPoolRecord... values)
        {
            for (InstrumentPoolRecord v : values)
                add(v);
        }

        @Override
        public void add(InstrumentPoolRecord value)
        {
            super.add(value);
        }

        public boolean isOmit()
        {
            return this == Omit;
        }
    }

    public static class publicPool extends GetMember implements Serializable
    {
        private static final long serialVersionUID = 1L;
        public static publicPool Omit = new publicPool();

        public String m_pool_id;
        public String m_pool_name;
        /**
         * Each pool gets its own empty record list, so pools share a list only if a caller stores
         * the same InnerData into two of them through key 3.
         */
        public InnerData m_data = new InnerData();

        @Override
        public Object GetValueByKeyCode(int keyCode)
        {
            switch (keyCode)
            {
                case 1: return m_pool_id;
                case 2: return m_pool_name;
                case 3: return m_data;
            }
            return null;
        }

        @Override
        public void SetValueByKeyCode(int keyCode, Object value)
        {
            switch (keyCode)
            {
                case 1: m_pool_id = (String) value; return;
                case 2: m_pool_name = (String) value; return;
                // Replaces the pool's whole record list; a non-InnerData value throws
                // ClassCastException.
                case 3: m_data = (InnerData) value; return;
            }
        }

        public boolean isOmit()
        {
            return this == Omit;
        }
    }

    public static class PublicPools extends ArrayFieldObject<publicPool> implements Serializable
    {
        private static final long serialVersionUID = 1L;
        public static PublicPools Omit = new PublicPools();

        public PublicPools()
        {
        }

        /**
         * Same pattern as InnerData: pools are added in the order given.
         */
        public PublicPools(publicPool... values)
        {
            for (publicPool v : values)
                add(v);
        }

        @Override
        public void add(publicPool value)
        {
            super.add(value);
        }

        public boolean isOmit()
        {
            return this == Omit;
        }
    }
}
