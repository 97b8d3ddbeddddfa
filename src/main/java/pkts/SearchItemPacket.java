/*
 * Holds the fields of a search request packet of type PacketDef.SearchItem and exposes them to
 * generic code both by integer key code and through typed setters. GetValueByKeyCode and
 * SetValueByKeyCode map codes 1 through 13 onto fields in a fixed order that differs from the
 * declaration order. Code 1 reads the packet type from BasePacket and is read-only. Most fields
 * are paired with an m_omit_ flag. The set_ methods raise that flag instead of storing a value
 * when Omits.isOmit matches, while keyed writes always store the value and lower the flag. Getters
 * return a field even when its flag is raised, so whether a value counts as absent is known only
 * from the flag.
 */
package pkts;

import java.io.Serializable;

import pkt.def.PacketDef;
import pkt.field.values.Omits;
import pkt.java.BasePacket;

public class SearchItemPacket extends BasePacket implements Serializable
{
    private static final long serialVersionUID = 1L;

    public int m_desc = 0;
    /**
     * Every field below except m_seq has an m_omit_ partner; m_seq has no flag, so nothing in this
     * class can mark it absent.
     */
    public int m_filter;
    public String m_hktype;
    public int m_inOut;
    public String m_maturity;
    public String m_orderby;
    public int m_page;
    public int m_seq;
    public String m_side;
    public int m_size;
    public String m_underlying;
    public String m_vendor;
    

    /**
     * A flag is true only after the matching set_ method received an omit marker. All flags start
     * false, so a fresh packet treats every field as present, even those still at 0 or null.
     */
    public boolean m_omit_desc = false;
    public boolean m_omit_filter = false;
    public boolean m_omit_hktype = false;
    public boolean m_omit_inOut = false;
    public boolean m_omit_maturity = false;
    public boolean m_omit_orderby = false;
    public boolean m_omit_page = false;
    public boolean m_omit_side = false;
    public boolean m_omit_size = false;
    public boolean m_omit_underlying = false;
    public boolean m_omit_vendor = false;
    

    /**
     * Passes PacketDef.SearchItem to the base constructor; every field then starts at 0, null or
     * not omitted.
     */
    public SearchItemPacket()
    {
        super(PacketDef.SearchItem);
    }


    /**
     * Returns the field for a key code, boxing int fields to Integer; for example, key 11 yields
     * an Integer holding m_desc. Codes outside 1 to 13, such as 0 or 14, fall through and return
     * null, as does a String field that was never set.
     */
    public Object GetValueByKeyCode(int key)
    {
        Object rt = null;

        switch(key)
        {
            // Code 1 has no matching case in SetValueByKeyCode, so the packet type can be read by
            // code but not written by code.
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
                rt = this.m_side;
                break;
            }
            case 6:
            {
                rt = this.m_underlying;
                break;
            }
            case 7:
            {
                rt = this.m_inOut;
                break;
            }
            case 8:
            {
                rt = this.m_maturity;
                break;
            }
            case 9:
            {
                rt = this.m_vendor;
                break;
            }
            case 10:
            {
                rt = this.m_orderby;
                break;
            }
            case 11:
            {
                rt = this.m_desc;
                break;
            }
            case 12:
            {
                rt = this.m_page;
                break;
            }
            case 13:
            {
                rt = this.m_size;
                break;
            }
        }

        return rt;
    }

    /**
     * Writes a decoded value into the field for a key code. Numeric cases accept any Number and
     * truncate through intValue, so a Long 7 or a Double 7.9 both store 7. A non-Number value
     * throws ClassCastException, and null throws NullPointerException. String cases store null as
     * given. Code 1 and any code outside 2 to 13 are ignored.
     */
    public void SetValueByKeyCode( int key , Object value )
    {
        switch(key)
        {

            case 2:
            {
                // m_seq has no omit flag, so only the value changes here.
                this.m_seq = ((Number) value).intValue();
                break;
            }
            case 3:
            {
                this.m_hktype = (String) value;
                // A keyed write always lowers the flag, even for null or for a value that
                // set_hktype would have treated as omitted.
                m_omit_hktype = false;
                break;
            }
            case 4:
            {
                this.m_filter = ((Number) value).intValue();
                m_omit_filter = false;
                break;
            }
            case 5:
            {
                this.m_side = (String) value;
                m_omit_side = false;
                break;
            }
            case 6:
            {
                this.m_underlying = (String) value;
                m_omit_underlying = false;
                break;
            }
            case 7:
            {
                this.m_inOut = ((Number) value).intValue();
                m_omit_inOut = false;
                break;
            }
            case 8:
            {
                this.m_maturity = (String) value;
                m_omit_maturity = false;
                break;
            }
            case 9:
            {
                this.m_vendor = (String) value;
                m_omit_vendor = false;
                break;
            }
            case 10:
            {
                this.m_orderby = (String) value;
                m_omit_orderby = false;
                break;
            }
            case 11:
            {
                this.m_desc = ((Number) value).intValue();
                m_omit_desc = false;
                break;
            }
            case 12:
            {
                this.m_page = ((Number) value).intValue();
                m_omit_page = false;
                break;
            }
            case 13:
            {
                this.m_size = ((Number) value).intValue();
                m_omit_size = false;
                break;
            }
        }
    }


    /**
     * When Omits.isOmit matches, only the flag is raised and the earlier m_desc stays in place, so
     * key code 11 still returns the old number. Otherwise the flag is cleared and the new value
     * stored.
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

    public void set_filter(int filter)
    {
        if(Omits.isOmit(filter))
        {
            m_omit_filter = true;
        }
        else
        {
            m_omit_filter = false;
            this.m_filter = filter;
        }

    }

    /**
     * The String variant of the same pattern: on an omit match m_hktype keeps whatever it held
     * before, including null.
     */
    public void set_hktype(String hktype)
    {
        if(Omits.isOmit(hktype))
        {
            m_omit_hktype = true;
        }
        else
        {
            m_omit_hktype = false;
            this.m_hktype = hktype;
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

    /**
     * Same rule as set_desc; an omitted page leaves the previous m_page readable through key code
     * 12.
     */
    public void set_page(int page)
    {
        if(Omits.isOmit(page))
        {
            m_omit_page = true;
        }
        else
        {
            m_omit_page = false;
            this.m_page = page;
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
     * Same rule for m_size, which key code 13 returns regardless of the flag.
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

    public void set_underlying(String underlying)
    {
        if(Omits.isOmit(underlying))
        {
            m_omit_underlying = true;
        }
        else
        {
            m_omit_underlying = false;
            this.m_underlying = underlying;
        }

    }

    /**
     * Last setter of the set, following the same omit-or-store pattern as the others.
     */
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
}
