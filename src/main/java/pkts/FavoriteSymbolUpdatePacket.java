/*
 * Carries a market, a list of symbols and a list of tags. Each Symbol holds its own SymTags list,
 * so the data nests as packet, Symbols, Symbol, SymTags, SymTag. Every level reads and writes its
 * members through key codes, numbered from 1 in each nested type and from 2 in the packet after
 * the packet type. SymTag and Tag have the same single string field but are separate types, as are
 * SymTags and Tags, so a value for one list cannot be cast to the other. Each nested type keeps a
 * static Omit instance compared by identity.
 */
package pkts;

import java.io.Serializable;

import pkt.codec.GetMember;
import pkt.def.PacketDef;
import pkt.fields.ArrayFieldObject;
import pkt.java.BasePacket;

/**
 * Key codes: 1 packet type, then 2 market, 3 symbols, 4 tags.
 */
public class FavoriteSymbolUpdatePacket extends BasePacket implements Serializable
{
    private static final long serialVersionUID = 1L;

    public String m_market;
    /**
     * Both lists start empty, so a fresh packet carries no symbols and no tags rather than null.
     */
    public Symbols m_symbols = new Symbols();
    public Tags m_tags = new Tags();

    public FavoriteSymbolUpdatePacket()
    {
        super(PacketDef.FavoriteSymbolUpdate);
    }

    @Override
    public Object GetValueByKeyCode(int keyCode)
    {
        switch (keyCode)
        {
            case 1: return get_pt();
            case 2: return m_market;
            case 3: return m_symbols;
            case 4: return m_tags;
        }
        return null;
    }

    @Override
    public void SetValueByKeyCode(int keyCode, Object value)
    {
        // Key 3 must hold a Symbols and key 4 a Tags; swapping them throws ClassCastException.
        switch (keyCode)
        {
            case 2: m_market = (String) value; return;
            case 3: m_symbols = (Symbols) value; return;
            case 4: m_tags = (Tags) value; return;
        }
    }

    public static class SymTag extends GetMember implements Serializable
    {
        private static final long serialVersionUID = 1L;
        public static SymTag Omit = new SymTag();

        public String m_tag;

        @Override
        public Object GetValueByKeyCode(int keyCode)
        {
            switch (keyCode)
            {
                case 1: return m_tag;
            }
            return null;
        }

        @Override
        public void SetValueByKeyCode(int keyCode, Object value)
        {
            switch (keyCode)
            {
                case 1: m_tag = (String) value; return;
            }
        }

        public boolean isOmit()
        {
            // Only the static SymTag.Omit counts as omitted; an empty SymTag with a null tag does
            // not.
            return this == Omit;
        }
    }

    public static class SymTags extends ArrayFieldObject<SymTag> implements Serializable
    {
        private static final long serialVersionUID = 1L;
        public static SymTags Omit = new SymTags();

        public SymTags()
        {
        }

        /**
         * Tags are added in argument order, so new SymTags(a, b) lists a before b.
         */
        public SymTags(SymTag... values)
        {
            for (SymTag v : values)
                add(v);
        }

        @Override
        public void add(SymTag value)
        {
            super.add(value);
        }

        public boolean isOmit()
        {
            return this == Omit;
        }
    }

    public static class Symbol extends GetMember implements Serializable
    {
        private static final long serialVersionUID = 1L;
        public static Symbol Omit = new Symbol();

        public String m_symbol;
        /**
         * Each new Symbol gets its own empty tag list, so symbols never share one.
         */
        public SymTags m_tags = new SymTags();

        @Override
        public Object GetValueByKeyCode(int keyCode)
        {
            switch (keyCode)
            {
                case 1: return m_symbol;
                case 2: return m_tags;
            }
            return null;
        }

        @Override
        public void SetValueByKeyCode(int keyCode, Object value)
        {
            switch (keyCode)
            {
                case 1: m_symbol = (String) value; return;
                // The nested list replaces the default one as a whole, and a null value is stored
                // as null.
                case 2: m_tags = (SymTags) value; return;
            }
        }

        public boolean isOmit()
        {
            return this == Omit;
        }
    }

    public static class Symbols extends ArrayFieldObject<Symbol> implements Serializable
    {
        private static final long serialVersionUID = 1L;
        /**
         * Symbols.Omit is a different instance from any new Symbols(), even though both start
         * empty.
         */
        public static Symbols Omit = new Symbols();

        public Symbols()
        {
        }

        public Symbols(Symbol... values)
        {
            for (Symbol v : values)
                add(v);
        }

        @Override
        public void add(Symbol value)
        {
            super.add(value);
        }

        public boolean isOmit()
        {
            return this == Omit;
        }
    }

    public static class Tag extends GetMember implements Serializable
    {
        private static final long serialVersionUID = 1L;
        public static Tag Omit = new Tag();

        public String m_tag;

        @Override
        public Object GetValueByKeyCode(int keyCode)
        {
            switch (keyCode)
            {
                case 1: return m_tag;
            }
            return null;
        }

        @Override
        public void SetValueByKeyCode(int keyCode, Object value)
        {
            switch (keyCode)
            {
                // A non-String value throws ClassCastException, and null clears the tag.
                case 1: m_tag = (String) value; return;
            }
        }

        public boolean isOmit()
        {
            return this == Omit;
        }
    }

    public static class Tags extends ArrayFieldObject<Tag> implements Serializable
    {
        private static final long serialVersionUID = 1L;
        public static Tags Omit = new Tags();

        public Tags()
        {
        }

        public Tags(Tag... values)
        {
            for (Tag v : values)
                add(v);
        }

        @Override
        public void add(Tag value)
        {
            super.add(value);
        }

        public boolean isOmit()
        {
            return this == Omit;
        }
    }
}
