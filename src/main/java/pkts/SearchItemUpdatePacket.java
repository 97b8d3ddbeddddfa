/*
 * Holds a search result packet of type PacketDef.SearchItemUpdate: the echoed search criteria, a
 * total count and a list of result rows. Key codes 1 through 14 map to fields for generic access.
 * Code 1 is read from BasePacket, and codes 4 and 14 carry the nested Filter map and the
 * SearchItems list. Three nested types build the payload: SearchItem is one row addressed by its
 * own codes 1 through 12, SearchItems is an ordered list of rows, and Filter is an integer-keyed
 * map of strings. Each nested type has a static Omit instance, and its isOmit tests identity
 * against that instance rather than content.
 */
package pkts;

import java.io.Serializable;

import pkt.codec.GetMember;
import pkt.def.PacketDef;
import pkt.field.values.Omits;
import pkt.fields.ArrayFieldObject;
import pkt.fields.MapFieldObject;
import pkt.java.BasePacket;

public class SearchItemUpdatePacket extends BasePacket implements Serializable
{
    private static final long serialVersionUID = 1L;

    /**
     * Both start as fresh empty objects, so keys 4 and 14 return non-null until SetValueByKeyCode
     * replaces them, which may store null. The filter here is a map, unlike the int m_filter of
     * SearchItemPacket.
     */
    public Filter m_filter = new Filter();
    public SearchItems m_items = new SearchItems();
    public int m_desc;
    public int m_inOut;
    public String m_maturity;
    public String m_orderby;
    public int m_page;
    public int m_seq;
    public String m_side;
    public int m_size;
    /**
     * m_total has no omit flag and no set_ method; it changes only through key code 6 or direct
     * assignment.
     */
    public int m_total;
    public String m_vendor;
    public String m_hktype;
    

    /**
     * Only seven fields carry omit flags here; seq, hktype, filter, page, total and items have
     * none.
     */
    public boolean m_omit_desc = false;
    public boolean m_omit_inOut = false;
    public boolean m_omit_maturity = false;
    public boolean m_omit_orderby = false;
    public boolean m_omit_side = false;
    public boolean m_omit_size = false;
    public boolean m_omit_vendor = false;
    

    public SearchItemUpdatePacket()
    {
        super(PacketDef.SearchItemUpdate);
    }


    /**
     * The numbering differs from SearchItemPacket: page is 5 and total 6 here, and side moves to
     * 7, so codes from one class cannot be reused for the other. Unknown codes return null.
     */
    public Object GetValueByKeyCode(int key)
    {
        Object rt = null;

        switch(key)
        {
            case 1:
            {
                rt = this.get_pt();
                break;
            }
            case 2:
            {
                rt = this.m_seq;
                break;
            }
            case 3:
            {
                rt = this.m_hktype;
                break;
            }
            case 4:
            {
                rt = this.m_filter;
                break;
            }
            case 5:
            {
                rt = this.m_page;
                break;
            }
            case 6:
            {
                rt = this.m_total;
                break;
            }
            case 7:
            {
                rt = this.m_side;
                break;
            }
            case 8:
            {
                rt = this.m_inOut;
                break;
            }
            case 9:
            {
                rt = this.m_maturity;
                break;
            }
            case 10:
            {
                rt = this.m_vendor;
                break;
            }
            case 11:
            {
                rt = this.m_orderby;
                break;
            }
            case 12:
            {
                rt = this.m_desc;
                break;
            }
            case 13:
            {
                rt = this.m_size;
                break;
            }
            case 14:
            {
                rt = this.m_items;
                break;
            }
        }

        return rt;
    }

    /**
     * Uses the same conversion rules as the request packet: numeric values are truncated through
     * intValue, and a non-Number value throws. Key 4 requires a Filter and key 14 a SearchItems,
     * otherwise ClassCastException. Code 1 is ignored.
     */
    public void SetValueByKeyCode( int key , Object value )
    {
        switch(key)
        {

            case 2:
            {
                this.m_seq = ((Number) value).intValue();
                break;
            }
            case 3:
            {
                // hktype, filter, page and total have no flags, so these cases only assign.
                this.m_hktype = (String) value;
                break;
            }
            case 4:
            {
                // The given Filter is stored by reference in place of the default. Passing
                // Filter.Omit makes m_filter.isOmit() true.
                this.m_filter = (Filter) value;
                break;
            }
            case 5:
            {
                this.m_page = ((Number) value).intValue();
                break;
            }
            case 6:
            {
                this.m_total = ((Number) value).intValue();
                break;
            }
            case 7:
            {
                this.m_side = (String) value;
                m_omit_side = false;
                break;
            }
            case 8:
            {
                this.m_inOut = ((Number) value).intValue();
                m_omit_inOut = false;
                break;
            }
            case 9:
            {
                this.m_maturity = (String) value;
                m_omit_maturity = false;
                break;
            }
            case 10:
            {
                this.m_vendor = (String) value;
                m_omit_vendor = false;
                break;
            }
            case 11:
            {
                this.m_orderby = (String) value;
                m_omit_orderby = false;
                break;
            }
            case 12:
            {
                this.m_desc = ((Number) value).intValue();
                m_omit_desc = false;
                break;
            }
            case 13:
            {
                this.m_size = ((Number) value).intValue();
                m_omit_size = false;
                break;
            }
            case 14:
            {
                // The list is stored by reference; passing SearchItems.Omit makes m_items.isOmit()
                // true.
                this.m_items = (SearchItems) value;
                break;
            }
        }
    }


    /**
     * On an omit match only the flag rises, and the previous m_desc remains readable through key
     * code 12.
     */
    public void set_desc(int desc)
    {
        if(Omits.isOmit(desc))
        {
            m_omit_desc = true;
        }
        else
        {
            m_omit_desc = false;
            this.m_desc = desc;
        }

    }

    public void set_inOut(int inOut)
    {
        if(Omits.isOmit(inOut))
        {
            m_omit_inOut = true;
        }
        else
        {
            m_omit_inOut = false;
            this.m_inOut = inOut;
        }

    }

    public void set_maturity(String maturity)
    {
        if(Omits.isOmit(maturity))
        {
            m_omit_maturity = true;
        }
        else
        {
            m_omit_maturity = false;
            this.m_maturity = maturity;
        }

    }

    public void set_orderby(String orderby)
    {
        if(Omits.isOmit(orderby))
        {
            m_omit_orderby = true;
        }
        else
        {
            m_omit_orderby = false;
            this.m_orderby = orderby;
        }

    }

    public void set_side(String side)
    {
        if(Omits.isOmit(side))
        {
            m_omit_side = true;
        }
        else
        {
            m_omit_side = false;
            this.m_side = side;
        }

    }

    /**
     * Same pattern for m_size, read through key code 13 whatever the flag says.
     */
    public void set_size(int size)
    {
        if(Omits.isOmit(size))
        {
            m_omit_size = true;
        }
        else
        {
            m_omit_size = false;
            this.m_size = size;
        }

    }

    public void set_vendor(String vendor)
    {
        if(Omits.isOmit(vendor))
        {
            m_omit_vendor = true;
        }
        else
        {
            m_omit_vendor = false;
            this.m_vendor = vendor;
        }

    }

    /**
     * One result row. Its key codes 1 to 12 follow the same order as the parameters of the
     * twelve-argument constructor.
     */
    public static class SearchItem extends GetMember implements Serializable
    {
        public double m_sym_price;
        public double m_sym_ratio;
        public double m_sym_change;
        public double m_exercisePrice;
        public double m_turnover;
        public int m_maturity;
        public int m_hktype;
        public String m_id;
        public String m_sym_cn;
        public String m_sym_tw;
        public String m_sym_en;
        public String m_underlying;
        /**
         * The shared marker row: isOmit is true only for this exact instance, so a new
         * SearchItem() with the same empty fields is not treated as omitted.
         */
        public static SearchItem Omit = new SearchItem();

        public SearchItem()
        {
        }

        /**
         * The Nth argument is what GetValueByKeyCode(N) later returns. For example, sym_price is
         * the sixth argument, so a row built with 20.5 there yields Double 20.5 for code 6.
         */
        public SearchItem(String id,String sym_cn,String sym_tw,String sym_en,double sym_ratio,double sym_price,double sym_change,double exercisePrice,int maturity,double turnover,int hktype,String underlying)
        {
            this();
            this.m_id=id;
            this.m_sym_cn=sym_cn;
            this.m_sym_tw=sym_tw;
            this.m_sym_en=sym_en;
            this.m_sym_ratio=sym_ratio;
            this.m_sym_price=sym_price;
            this.m_sym_change=sym_change;
            this.m_exercisePrice=exercisePrice;
            this.m_maturity=maturity;
            this.m_turnover=turnover;
            this.m_hktype=hktype;
            this.m_underlying=underlying;
        }

        /**
         * double fields box to Double and int fields to Integer; codes outside 1 to 12 return
         * null.
         */
        @Override
        public Object GetValueByKeyCode(int keycode)
        {
            Object rt = null;
            switch(keycode)
            {
                case 1:
                {
                    rt = this.m_id;
                    break;
                }
                case 2:
                {
                    rt = this.m_sym_cn;
                    break;
                }
                case 3:
                {
                    rt = this.m_sym_tw;
                    break;
                }
                case 4:
                {
                    rt = this.m_sym_en;
                    break;
                }
                case 5:
                {
                    rt = this.m_sym_ratio;
                    break;
                }
                case 6:
                {
                    rt = this.m_sym_price;
                    break;
                }
                case 7:
                {
                    rt = this.m_sym_change;
                    break;
                }
                case 8:
                {
                    rt = this.m_exercisePrice;
                    break;
                }
                case 9:
                {
                    rt = this.m_maturity;
                    break;
                }
                case 10:
                {
                    rt = this.m_turnover;
                    break;
                }
                case 11:
                {
                    rt = this.m_hktype;
                    break;
                }
                case 12:
                {
                    rt = this.m_underlying;
                    break;
                }
            }
            return rt;
        }

        /**
         * Prices, ratio, change, exercise price and turnover go through doubleValue, so Integer 3
         * is stored as 3.0. Maturity and hktype go through intValue, so 3.9 becomes 3. Codes
         * outside 1 to 12 are ignored.
         */
        @Override
        public void SetValueByKeyCode(int keycode, Object value)
        {
            switch(keycode)
            {

                case 1:
                {
                    this.m_id = (String) value;
                    break;
                }
                case 2:
                {
                    this.m_sym_cn = (String) value;
                    break;
                }
                case 3:
                {
                    this.m_sym_tw = (String) value;
                    break;
                }
                case 4:
                {
                    this.m_sym_en = (String) value;
                    break;
                }
                case 5:
                {
                    this.m_sym_ratio = ((Number) value).doubleValue();
                    break;
                }
                case 6:
                {
                    this.m_sym_price = ((Number) value).doubleValue();
                    break;
                }
                case 7:
                {
                    this.m_sym_change = ((Number) value).doubleValue();
                    break;
                }
                case 8:
                {
                    this.m_exercisePrice = ((Number) value).doubleValue();
                    break;
                }
                case 9:
                {
                    this.m_maturity = ((Number) value).intValue();
                    break;
                }
                case 10:
                {
                    this.m_turnover = ((Number) value).doubleValue();
                    break;
                }
                case 11:
                {
                    this.m_hktype = ((Number) value).intValue();
                    break;
                }
                case 12:
                {
                    this.m_underlying = (String) value;
                    break;
                }
            }
        }

        /**
         * Compares identity with Omit, not field values.
         */
        public boolean isOmit()
        {
            return this == Omit;
        }
    }
    
    /**
     * An ordered list of rows built on ArrayFieldObject; rows keep the order in which they were
     * added.
     */
    public static class SearchItems extends ArrayFieldObject<SearchItem> implements Serializable
    {
        public static SearchItems Omit = new SearchItems();

        public SearchItems()
        {
        }

        /**
         * Adds each argument in order, so new SearchItems(a, b) holds a then b. Calling it with no
         * arguments gives an empty list.
         */
        public SearchItems(SearchItem ... args)
        {
            for(SearchItem val : args)
                this.add(val);
        }

        /**
         * Delegates unchanged to ArrayFieldObject; no filtering or copying happens here.
         */
        @Override
        public void add(SearchItem val)
        {
            super.add(val);
        }

        /**
         * Identity test, so an empty list that is not SearchItems.Omit still reports false.
         */
        public boolean isOmit()
        {
            return this == Omit;
        }

    }

    /**
     * A map from integer keys to string values; its content lives in the map rather than in
     * key-coded fields.
     */
    public static class Filter extends MapFieldObject<Integer,String> implements Serializable
    {
        public static Filter Omit = new Filter();

        public Filter()
        {
            
        }


        /**
         * Has no key-coded fields: the getter always returns null and the setter below ignores
         * every code.
         */
        @Override
        public Object GetValueByKeyCode(int keycode)
        {
            Object rt = null;

            return rt;
        }

        @Override
        public void SetValueByKeyCode(int keycode, Object value)
        {
            switch(keycode)
            {

            }
        }

        /**
         * The int key is boxed to Integer before the lookup in the underlying map.
         */
        public String get(int key)
        {
            return super.get(key);
        }
        
        public void put(int type,String val)
        {
            super.put(type, val);
        }
        /**
         * Stores the number as its decimal string. For example, put(3, 42) stores "42" under key
         * 3, and get(3) then returns the String "42", not an int.
         */
        public void put(int key,int val)
        {
            this.put(key, Integer.toString(val));
        }
        public void remove(int key)
        {
            super.remove(key);
        }
        public void clear()
        {
            super.clear();
        }

        /**
         * Returns the current keys as an Integer array through the base keys(Class) method.
         */
        public Integer[] keys()
        {
            return super.keys(Integer.class);
        }
        
        /**
         * True only for the shared Filter.Omit instance.
         */
        public boolean isOmit()
        {
            return this == Omit;
        }
        
    }

}
