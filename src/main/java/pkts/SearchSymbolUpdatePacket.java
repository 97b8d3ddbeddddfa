/*
 * Holds the reply to a symbol search as a packet: the request's market and transaction id, the
 * paging figures, an error code and message, and a list of matching symbol records. Each optional
 * field pairs with an m_omit_ flag that the constructors and set_ methods decide through
 * Omits.isOmit. The key-code accessors read and write fields by number and clear the flag on every
 * write. Nested Symbols entries follow the same pattern with their own codes 1 to 12, and Data
 * collects them; both have a shared Omit instance that isOmit tests by identity.
 */
package pkts;

import java.io.Serializable;

import pkt.codec.GetMember;
import pkt.def.PacketDef;
import pkt.field.values.Omits;
import pkt.fields.ArrayFieldObject;
import pkt.java.BasePacket;

/**
 * Description: Query symbol result
 */
public class SearchSymbolUpdatePacket extends BasePacket implements Serializable {	
	private static final long serialVersionUID = 1L;
	/**
	 * Omit flags, one per optional field, where false means present. They start false, so a packet
	 * from the no-argument constructor counts every field as present until a constructor or setter
	 * marks one omitted. Market, transaction id and type have no flag.
	 */
	public boolean m_omit_keyword = false;
	public boolean m_omit_page = false;
	public boolean m_omit_symppage = false;
	public boolean m_omit_totalpage = false;
	public boolean m_omit_err = false;
	public boolean m_omit_msg = false;
	public boolean m_omit_data = false;
	public boolean m_omit_category = false;
	public boolean m_omit_exchange = false;
	public boolean m_omit_sym_category = false;
	
	public SearchSymbolUpdatePacket() {
		// Passes the packet type from PacketDef to the base class; the multi-argument constructor
		// runs this first through this().
		super(PacketDef.SearchSymbolUpdate);
	}
	
	/**
	 * Stores every argument as given, including ones Omits.isOmit recognises, and sets each
	 * optional field's flag from that test. m_market, m_txid and m_type are copied with no check.
	 */
	public SearchSymbolUpdatePacket(String a_market,String a_txid,String a_keyword,int a_type,int a_page,int a_symppage,int a_totalpage,String a_err,String a_msg,Data a_data,int a_category,String a_exchange,String a_sym_category) {
		this();
		m_market = a_market;
		m_txid = a_txid;
		if (Omits.isOmit(a_keyword)) {
			m_omit_keyword = true;
		}
		else {
			m_omit_keyword = false;
		}
		m_keyword = a_keyword;
		m_type = a_type;
		if (Omits.isOmit(a_page)) {
			m_omit_page = true;
		}
		else {
			m_omit_page = false;
		}
		m_page = a_page;
		if (Omits.isOmit(a_symppage)) {
			m_omit_symppage = true;
		}
		else {
			m_omit_symppage = false;
		}
		m_symppage = a_symppage;
		if (Omits.isOmit(a_totalpage)) {
			m_omit_totalpage = true;
		}
		else {
			m_omit_totalpage = false;
		}
		m_totalpage = a_totalpage;
		if (Omits.isOmit(a_err)) {
			m_omit_err = true;
		}
		else {
			m_omit_err = false;
		}
		m_err = a_err;
		if (Omits.isOmit(a_msg)) {
			m_omit_msg = true;
		}
		else {
			m_omit_msg = false;
		}
		m_msg = a_msg;
		// The list is tested by identity rather than through Omits: a separate empty Data instance
		// counts as present, and only the shared Data.Omit marks it omitted.
		if (a_data == Data.Omit) {
			m_omit_data = true;
		}
		else {
			m_omit_data = false;
		}
		m_data = a_data;
		if (Omits.isOmit(a_category)) {
			m_omit_category = true;
		}
		else {
			m_omit_category = false;
		}
		m_category = a_category;
		if (Omits.isOmit(a_exchange)) {
			m_omit_exchange = true;
		}
		else {
			m_omit_exchange = false;
		}
		m_exchange = a_exchange;
		if (Omits.isOmit(a_sym_category)) {
			m_omit_sym_category = true;
		}
		else {
			m_omit_sym_category = false;
		}
		m_sym_category = a_sym_category;
	}
	/**
	 * One symbol record in the result list, read and written by key code as well as through its
	 * constructors and setters. m_sym and m_en_name carry no omit flag.
	 */
	public static class Symbols extends GetMember implements Serializable {
		/**
		 * Shared marker instance; isOmit compares against this exact object, so another Symbols
		 * with equal contents is not treated as omitted.
		 */
		public static Symbols Omit = new Symbols();
		public boolean m_omit_cn_name = false;
		public boolean m_omit_tw_name = false;
		public boolean m_omit_type_name = false;
		public boolean m_omit_st_name = false;
		public boolean m_omit_sub_name = false;
		public boolean m_omit_type_desc = false;
		public boolean m_omit_symtype = false;
		public boolean m_omit_night_trade = false;
		public boolean m_omit_section = false;
		public boolean m_omit_hk_connect = false;
		
		public Symbols() {
		}

		/**
		 * Maps key codes 1 to 12 to the fields in declaration order; for example, 10 returns
		 * m_night_trade boxed as an Integer. Any other code returns null, and omit flags are not
		 * consulted.
		 */
		@Override
		public Object GetValueByKeyCode(int a_key_code) {
			Object ret = null;
			switch (a_key_code) {
				case 1:
					ret = this.m_sym;
					break;
				case 2:
					ret = m_en_name;
					break;
				case 3:
					ret = m_cn_name;
					break;
				case 4:
					ret = m_tw_name;
					break;
				case 5:
					ret = m_type_name;
					break;
				case 6:
					ret = m_st_name;
					break;
				case 7:
					ret = m_sub_name;
					break;
				case 8:
					ret = m_type_desc;
					break;
				case 9:
					ret = m_symtype;
					break;
				case 10:
					ret = m_night_trade;
					break;
				case 11:
					ret = m_section;
					break;
				case 12:
					ret = m_hk_connect;
					break;
			}
			return ret;
		}
		
		/**
		 * Eleven-argument form without hk_connect: m_hk_connect stays 0 and m_omit_hk_connect
		 * stays false, so that field counts as present with value 0.
		 */
		public Symbols(String a_sym,String a_en_name,String a_cn_name,String a_tw_name,String a_type_name,String a_st_name,String a_sub_name,String a_type_desc,String a_symtype,int a_night_trade,String a_section) {
			this();
			m_sym = a_sym;
			m_en_name = a_en_name;
			if (Omits.isOmit(a_cn_name)) {
				m_omit_cn_name = true;
			}
			else {
				m_omit_cn_name = false;
			}
			m_cn_name = a_cn_name;
			if (Omits.isOmit(a_tw_name)) {
				m_omit_tw_name = true;
			}
			else {
				m_omit_tw_name = false;
			}
			m_tw_name = a_tw_name;
			if (Omits.isOmit(a_type_name)) {
				m_omit_type_name = true;
			}
			else {
				m_omit_type_name = false;
			}
			m_type_name = a_type_name;
			if (Omits.isOmit(a_st_name)) {
				m_omit_st_name = true;
			}
			else {
				m_omit_st_name = false;
			}
			m_st_name = a_st_name;
			if (Omits.isOmit(a_sub_name)) {
				m_omit_sub_name = true;
			}
			else {
				m_omit_sub_name = false;
			}
			m_sub_name = a_sub_name;
			if (Omits.isOmit(a_type_desc)) {
				m_omit_type_desc = true;
			}
			else {
				m_omit_type_desc = false;
			}
			m_type_desc = a_type_desc;
			if (Omits.isOmit(a_symtype)) {
				m_omit_symtype = true;
			}
			else {
				m_omit_symtype = false;
			}
			m_symtype = a_symtype;
			if (Omits.isOmit(a_night_trade)) {
				m_omit_night_trade = true;
			}
			else {
				m_omit_night_trade = false;
			}
			m_night_trade = a_night_trade;
			if (Omits.isOmit(a_section)) {
				m_omit_section = true;
			}
			else {
				m_omit_section = false;
			}
			m_section = a_section;
		}
		
		/**
		 * Same as the eleven-argument constructor, plus hk_connect, which gets its own omit test.
		 */
		public Symbols(String a_sym,String a_en_name,String a_cn_name,String a_tw_name,String a_type_name,String a_st_name,String a_sub_name,String a_type_desc,String a_symtype,int a_night_trade,String a_section,int a_hk_connect) {
			this();
			m_sym = a_sym;
			m_en_name = a_en_name;
			if (Omits.isOmit(a_cn_name)) {
				m_omit_cn_name = true;
			}
			else {
				m_omit_cn_name = false;
			}
			m_cn_name = a_cn_name;
			if (Omits.isOmit(a_tw_name)) {
				m_omit_tw_name = true;
			}
			else {
				m_omit_tw_name = false;
			}
			m_tw_name = a_tw_name;
			if (Omits.isOmit(a_type_name)) {
				m_omit_type_name = true;
			}
			else {
				m_omit_type_name = false;
			}
			m_type_name = a_type_name;
			if (Omits.isOmit(a_st_name)) {
				m_omit_st_name = true;
			}
			else {
				m_omit_st_name = false;
			}
			m_st_name = a_st_name;
			if (Omits.isOmit(a_sub_name)) {
				m_omit_sub_name = true;
			}
			else {
				m_omit_sub_name = false;
			}
			m_sub_name = a_sub_name;
			if (Omits.isOmit(a_type_desc)) {
				m_omit_type_desc = true;
			}
			else {
				m_omit_type_desc = false;
			}
			m_type_desc = a_type_desc;
			if (Omits.isOmit(a_symtype)) {
				m_omit_symtype = true;
			}
			else {
				m_omit_symtype = false;
			}
			m_symtype = a_symtype;
			if (Omits.isOmit(a_night_trade)) {
				m_omit_night_trade = true;
			}
			else {
				m_omit_night_trade = false;
			}
			m_night_trade = a_night_trade;
			if (Omits.isOmit(a_section)) {
				m_omit_section = true;
			}
			else {
				m_omit_section = false;
			}
			m_section = a_section;
			if (Omits.isOmit(a_hk_connect)) {
				m_omit_hk_connect = true;
			}
			else {
				m_omit_hk_connect = false;
			}
			m_hk_connect = a_hk_connect;
		}
		public boolean isOmit() {
			return this == Omit;
		}
		
        /**
         * Writes a field by key code, casting Strings for most codes and accepting any Number for
         * 10 and 12, narrowed with intValue, so a Long 1 stores 1. It clears the field's omit flag
         * without consulting Omits. A value of the wrong type throws ClassCastException, null for
         * codes 10 or 12 throws NullPointerException, and unknown codes change nothing.
         */
        public void SetValueByKeyCode(int a_key_code, Object a_value) {
			switch(a_key_code) {
				case 1:
					m_sym = (String)a_value;
					break;
				case 2:
					m_en_name = (String)a_value;
					break;
				case 3:
					m_cn_name = (String)a_value;
					m_omit_cn_name = false;
					break;
				case 4:
					m_tw_name = (String)a_value;
					m_omit_tw_name = false;
					break;
				case 5:
					m_type_name = (String)a_value;
					m_omit_type_name = false;
					break;
				case 6:
					m_st_name = (String)a_value;
					m_omit_st_name = false;
					break;
				case 7:
					m_sub_name = (String)a_value;
					m_omit_sub_name = false;
					break;
				case 8:
					m_type_desc = (String)a_value;
					m_omit_type_desc = false;
					break;
				case 9:
					m_symtype = (String)a_value;
					m_omit_symtype = false;
					break;
				case 10:
					m_night_trade = ((Number)a_value).intValue();
					m_omit_night_trade = false;
					break;
				case 11:
					m_section = (String)a_value;
					m_omit_section = false;
					break;
				case 12:
					m_hk_connect = ((Number)a_value).intValue();
					m_omit_hk_connect = false;
					break;
			}
        }
		/**
		 * Each set_ method below raises the field's omit flag and returns early when Omits.isOmit
		 * accepts the value, so the earlier stored value stays in place. Otherwise it clears the
		 * flag and stores the value, whereas the constructors store the value in both cases.
		 */
		public void set_cn_name(String a_value) {
			if (Omits.isOmit(a_value)) {
				m_omit_cn_name = true;
				return;
			}
			m_omit_cn_name = false;
			m_cn_name = a_value;
		}
		public void set_hk_connect(int a_value) {
			if (Omits.isOmit(a_value)) {
				m_omit_hk_connect = true;
				return;
			}
			m_omit_hk_connect = false;
			m_hk_connect = a_value;
		}
		public void set_night_trade(int a_value) {
			if (Omits.isOmit(a_value)) {
				m_omit_night_trade = true;
				return;
			}
			m_omit_night_trade = false;
			m_night_trade = a_value;
		}
		public void set_section(String a_value) {
			if (Omits.isOmit(a_value)) {
				m_omit_section = true;
				return;
			}
			m_omit_section = false;
			m_section = a_value;
		}
		public void set_st_name(String a_value) {
			if (Omits.isOmit(a_value)) {
				m_omit_st_name = true;
				return;
			}
			m_omit_st_name = false;
			m_st_name = a_value;
		}
		public void set_sub_name(String a_value) {
			if (Omits.isOmit(a_value)) {
				m_omit_sub_name = true;
				return;
			}
			m_omit_sub_name = false;
			m_sub_name = a_value;
		}
		public void set_symtype(String a_value) {
			if (Omits.isOmit(a_value)) {
				m_omit_symtype = true;
				return;
			}
			m_omit_symtype = false;
			m_symtype = a_value;
		}
		public void set_tw_name(String a_value) {
			if (Omits.isOmit(a_value)) {
				m_omit_tw_name = true;
				return;
			}
			m_omit_tw_name = false;
			m_tw_name = a_value;
		}
		public void set_type_desc(String a_value) {
			if (Omits.isOmit(a_value)) {
				m_omit_type_desc = true;
				return;
			}
			m_omit_type_desc = false;
			m_type_desc = a_value;
		}
		public void set_type_name(String a_value) {
			if (Omits.isOmit(a_value)) {
				m_omit_type_name = true;
				return;
			}
			m_omit_type_name = false;
			m_type_name = a_value;
		}
		public String m_sym;
		public String m_en_name;
		public String m_cn_name;
		public String m_tw_name;
		public String m_type_name;
		public String m_st_name;
		public String m_sub_name;
		public String m_type_desc;		//asset type description
		public String m_symtype;	//asset type
		public int m_night_trade;
		public String m_section;
		public int m_hk_connect;
	}
	/**
	 * Ordered list of Symbols entries, carried under key code 11 of the packet.
	 */
	public static class Data extends ArrayFieldObject<Symbols> implements Serializable {
		public static Data Omit = new Data();
		public boolean isOmit() {
			return this == Omit;
		}
		public Data() {
		}
		/**
		 * Adds each given entry in argument order through add.
		 */
		public Data(Symbols... a_values) {
			for (Symbols v : a_values) {
				this.add(v);
			}
		}
		
		/**
		 * Delegates to the inherited add with no check of its own, so entries are added exactly as
		 * passed.
		 */
		public void add(Symbols a_value) {
			super.add(a_value);
		}
		
	}
    /**
     * Key code 1 reads the packet type through the base class's get_pt, and codes 2 to 14 follow
     * the field order declared at the end of the class. Int fields come back boxed as Integer and
     * unknown codes return null. Omit flags are not consulted, so an omitted field still returns
     * whatever value it holds.
     */
    public Object GetValueByKeyCode(int a_key_code) {
        Object ret = null;
		switch(a_key_code) {
			case 1:
				ret = get_pt();
				break;
			case 2:
				ret = m_market;
				break;
			case 3:
				ret = m_txid;
				break;
			case 4:
				ret = m_keyword;
				break;
			case 5:
				ret = m_type;
				break;
			case 6:
				ret = m_page;
				break;
			case 7:
				ret = m_symppage;
				break;
			case 8:
				ret = m_totalpage;
				break;
			case 9:
				ret = m_err;
				break;
			case 10:
				ret = m_msg;
				break;
			case 11:
				ret = m_data;
				break;
			case 12:
				ret = m_category;
				break;
			case 13:
				ret = m_exchange;
				break;
			case 14:
				ret = m_sym_category;
				break;
		}
        return ret;
    }
    /**
     * Inverse of GetValueByKeyCode for codes 2 to 14; code 1, the packet type, has no case and is
     * ignored like any unknown code. Numeric codes accept any Number and narrow it with intValue,
     * so SetValueByKeyCode(6, 3L) stores 3 in m_page and clears m_omit_page. Code 11 needs a Data
     * instance and clears m_omit_data even when that instance is Data.Omit.
     */
    public void SetValueByKeyCode(int a_key_code, Object a_value) {
		switch(a_key_code) {
			case 2:
				m_market = (String)a_value;
				break;
			case 3:
				m_txid = (String)a_value;
				break;
			case 4:
				m_keyword = (String)a_value;
				m_omit_keyword = false;
				break;
			case 5:
				m_type = ((Number)a_value).intValue();
				break;
			case 6:
				m_page = ((Number)a_value).intValue();
				m_omit_page = false;
				break;
			case 7:
				m_symppage = ((Number)a_value).intValue();
				m_omit_symppage = false;
				break;
			case 8:
				m_totalpage = ((Number)a_value).intValue();
				m_omit_totalpage = false;
				break;
			case 9:
				m_err = (String)a_value;
				m_omit_err = false;
				break;
			case 10:
				m_msg = (String)a_value;
				m_omit_msg = false;
				break;
			case 11:
				m_data = (Data)a_value;
				m_omit_data = false;
				break;
			case 12:
				m_category = ((Number)a_value).intValue();
				m_omit_category = false;
				break;
			case 13:
				m_exchange = (String)a_value;
				m_omit_exchange = false;
				break;
			case 14:
				m_sym_category = (String)a_value;
				m_omit_sym_category = false;
				break;
		}
    }
	public void set_category(int a_value) {
		if (Omits.isOmit(a_value)) {
			m_omit_category = true;
			return;
		}
		m_omit_category = false;
		m_category = a_value;
	}
	public void set_err(String a_value) {
		if (Omits.isOmit(a_value)) {
			m_omit_err = true;
			return;
		}
		m_omit_err = false;
		m_err = a_value;
	}
	/**
	 * Sets error code and message together and marks both present, with no Omits check on either
	 * value.
	 */
	public void set_errmsg(String a_err,String a_msg) {
		m_err = a_err;
		m_msg = a_msg;
		m_omit_err = false;
		m_omit_msg = false;
	}
	public void set_exchange(String a_value) {
		if (Omits.isOmit(a_value)) {
			m_omit_exchange = true;
			return;
		}
		m_omit_exchange = false;
		m_exchange = a_value;
	}
	public void set_keyword(String a_value) {
		if (Omits.isOmit(a_value)) {
			m_omit_keyword = true;
			return;
		}
		m_omit_keyword = false;
		m_keyword = a_value;
	}
	public void set_msg(String a_value) {
		if (Omits.isOmit(a_value)) {
			m_omit_msg = true;
			return;
		}
		m_omit_msg = false;
		m_msg = a_value;
	}
	public void set_page(int a_value) {
		if (Omits.isOmit(a_value)) {
			m_omit_page = true;
			return;
		}
		m_omit_page = false;
		m_page = a_value;
	}
	public void set_sym_category(String a_value) {
		if (Omits.isOmit(a_value)) {
			m_omit_sym_category = true;
			return;
		}
		m_omit_sym_category = false;
		m_sym_category = a_value;
	}
	public void set_symppage(int a_value) {
		if (Omits.isOmit(a_value)) {
			m_omit_symppage = true;
			return;
		}
		m_omit_symppage = false;
		m_symppage = a_value;
	}
	public void set_totalpage(int a_value) {
		if (Omits.isOmit(a_value)) {
			m_omit_totalpage = true;
			return;
		}
		m_omit_totalpage = false;
		m_totalpage = a_value;
	}
	public String m_market;
	public String m_txid;
	public String m_keyword;	//search keyword
	public int m_type;	//search type
	public int m_page;	//page number
	public int m_symppage;	//symbols per page
	public int m_totalpage;	//total pages
	public String m_err;	//error code
	public String m_msg;	//error message
	/**
	 * Starts as an empty list, so a packet built with the no-argument constructor already has a
	 * non-null list to add to.
	 */
	public Data m_data = new Data();
	public int m_category;
	public String m_exchange;
	public String m_sym_category;
}
