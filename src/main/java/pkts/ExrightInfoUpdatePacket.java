/*
 * Carries a symbol and a list of items, each with a date, a factor and a description. The packet
 * maps the symbol and the list to key codes 2 and 3. Each Item maps its own three fields to codes
 * 1 to 3, so generic code walks the packet and then each entry the same way. Item and Data each
 * have a static Omit instance identified by reference.
 */
package pkts;

import java.io.Serializable;

import pkt.codec.GetMember;
import pkt.def.PacketDef;
import pkt.fields.ArrayFieldObject;
import pkt.java.BasePacket;

/**
 * Key codes: 1 packet type, then 2 symbol, 3 data.
 */
public class ExrightInfoUpdatePacket extends BasePacket implements Serializable
{
    private static final long serialVersionUID = 1L;

    public String m_symbol;
    /**
     * Begins as an empty list and is null only if a caller stores null through key 3.
     */
    public Data m_data = new Data();

    public ExrightInfoUpdatePacket()
    {
        super(PacketDef.ExrightInfoUpdate);
    }

    @Override
    public Object GetValueByKeyCode(int keyCode)
    {
        switch (keyCode)
        {
            case 1: return get_pt();
            case 2: return m_symbol;
            case 3: return m_data;
        }
        return null;
    }

    @Override
    public void SetValueByKeyCode(int keyCode, Object value)
    {
        switch (keyCode)
        {
            case 2: m_symbol = (String) value; return;
            case 3: m_data = (Data) value; return;
        }
    }

    public static class Item extends GetMember implements Serializable
    {
        private static final long serialVersionUID = 1L;
        public static Item Omit = new Item();

        public String m_date;
        public double m_factor;
        public String m_desc;

        @Override
        public Object GetValueByKeyCode(int keyCode)
        {
            switch (keyCode)
            {
                case 1: return m_date;
                // m_factor is a primitive, so it reads back boxed as a Double, 0.0 if never set.
                case 2: return m_factor;
                case 3: return m_desc;
            }
            return null;
        }

        @Override
        public void SetValueByKeyCode(int keyCode, Object value)
        {
            switch (keyCode)
            {
                case 1: m_date = (String) value; return;
                // Any Number is accepted and widened, so an integer factor 2 is stored as 2.0.
                case 2: m_factor = ((Number) value).doubleValue(); return;
                case 3: m_desc = (String) value; return;
            }
        }

        public boolean isOmit()
        {
            return this == Omit;
        }
    }

    public static class Data extends ArrayFieldObject<Item> implements Serializable
    {
        private static final long serialVersionUID = 1L;
        public static Data Omit = new Data();

        public Data()
        {
        }

        /**
         * Items are added in argument order; passing none gives an empty list that is still not
         * Omit.
         */
        public Data(Item... values)
        {
            for (Item v : values)
                add(v);
        }

        @Override
        public void add(Item value)
        {
            super.add(value);
        }

        public boolean isOmit()
        {
            return this == Omit;
        }
    }
}
