/*
 * Holds a symbol search request of type PacketDef.SearchSymbol, which can be filled field by field
 * or in one call through the ten-argument constructor. Key codes 1 through 11 map to fields, with
 * code 1 taken from BasePacket and readable only. Category, exchange and symbol category each
 * carry an omit flag. The constructor sets each flag from Omits.isOmit but stores the argument
 * either way, whereas the set_ methods store only values that are not omitted.
 */
package pkts;

import java.io.Serializable;

import pkt.def.PacketDef;
import pkt.field.values.Omits;
import pkt.java.BasePacket;

public class SearchSymbolPacket extends BasePacket implements Serializable
{
    public int m_category;
    public boolean m_omit_category = false;
    public String m_exchange;
    public boolean m_omit_exchange = false;
    public int m_page;
    public int m_seq;
    public String m_sym_category;
    public boolean m_omit_sym_category = false;
    public int m_symppage;
    public String m_txid;
    public int m_type;
    public String m_keyword;
    public String m_market;

    public SearchSymbolPacket()
    {
        super(PacketDef.SearchSymbol);
    }

    /**
     * Parameters map to fields as follows: smartStr to m_keyword (code 5), p to m_page (6), sPP to
     * m_symppage (7), cid to m_category (9), exChg to m_exchange (10) and symbolCategory to
     * m_sym_category (11).
     */
    public SearchSymbolPacket(int seq, int type, String market,
            String smartStr, int p, int sPP, String txid, int cid, String exChg,String symbolCategory)
    {
        this();
        this.m_seq = seq;
        this.m_type = type;
        this.m_market = market;
        this.m_keyword = smartStr;
        this.m_page = p;
        this.m_symppage = sPP;
        this.m_txid = txid;
        if (Omits.isOmit(cid))
        {
            m_omit_category = true;
        }
        else
        {
            m_omit_category = false;
        }
        // Assigned even when omitted, so the field then holds the omit value itself with the flag
        // raised; set_category instead leaves the old value in place.
        this.m_category = cid;

        if (Omits.isOmit(exChg))
        {
            m_omit_exchange = true;
        }
        else
        {
            m_omit_exchange = false;
        }
        this.m_exchange = exChg;
        
        if (Omits.isOmit(symbolCategory))
        {
            m_omit_sym_category = true;
        }
        else
        {
            m_omit_sym_category = false;
        }
        this.m_sym_category = symbolCategory;
        
    }

    /**
     * Unknown codes return null; code 1 reads the packet type from the base class.
     */
    public Object GetValueByKeyCode(int key)
    {
        Object rt = null;

        switch (key)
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
            rt = this.m_type;
            break;
        }
        case 4:
        {
            rt = this.m_market;
            break;
        }
        case 5:
        {
            rt = this.m_keyword;
            break;
        }
        case 6:
        {
            rt = this.m_page;
            break;
        }
        case 7:
        {
            rt = this.m_symppage;
            break;
        }
        case 8:
        {
            rt = this.m_txid;
            break;
        }
        case 9:
        {
            rt = this.m_category;
            break;
        }
        case 10:
        {
            rt = this.m_exchange;
            break;
        }
        case 11:
        {
            rt = this.m_sym_category;
            break;
        }
        }

        return rt;
    }

    /**
     * Numeric cases truncate any Number through intValue. Codes 9 to 11 also clear their omit
     * flag, while codes 2 to 8 have no flag to touch. Code 1 and unknown codes are ignored.
     */
    public void SetValueByKeyCode(int key, Object value)
    {
        switch (key)
        {

        case 2:
        {
            this.m_seq = ((Number) value).intValue();
            break;
        }
        case 3:
        {
            this.m_type = ((Number) value).intValue();
            break;
        }
        case 4:
        {
            this.m_market = (String) value;
            break;
        }
        case 5:
        {
            this.m_keyword = (String) value;
            break;
        }
        case 6:
        {
            this.m_page = ((Number) value).intValue();
            break;
        }
        case 7:
        {
            this.m_symppage = ((Number) value).intValue();
            break;
        }
        case 8:
        {
            this.m_txid = (String) value;
            break;
        }
        case 9:
        {
            this.m_category = ((Number) value).intValue();
            m_omit_category = false;
            break;
        }
        case 10:
        {
            this.m_exchange = (String) value;
            m_omit_exchange = false;
            break;
        }
        case 11:
        {
            this.m_sym_category = (String) value;
            m_omit_sym_category = false;
            break;
        }
            
        }
    }

    /**
     * On an omit match only the flag rises and m_category keeps its earlier value, which differs
     * from what the constructor does.
     */
    public void set_category(int category)
    {
        if (Omits.isOmit(category))
        {
            m_omit_category = true;
        }
        else
        {
            m_omit_category = false;
            this.m_category = category;
        }

    }

    public void set_exchange(String exchange)
    {
        if (Omits.isOmit(exchange))
        {
            m_omit_exchange = true;
        }
        else
        {
            m_omit_exchange = false;
            this.m_exchange = exchange;
        }

    }

    /**
     * Same rule as set_category for the symbol category string, read back through key code 11.
     */
    public void set_sym_category(String symCategory)
    {
        if (Omits.isOmit(symCategory))
        {
            m_omit_sym_category = true;
        }
        else
        {
            m_omit_sym_category = false;
            this.m_sym_category = symCategory;
        }

    }
    private static final long serialVersionUID = 1L;
}
