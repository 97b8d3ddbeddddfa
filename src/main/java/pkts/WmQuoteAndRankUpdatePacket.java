/*
 * Models one packet as a three-level tree: the packet holds a Categories list, each Category holds
 * a Data list, and each Data list holds Item records. Every level exposes its fields through
 * numbered key codes, via GetValueByKeyCode and SetValueByKeyCode, starting at 1 in declaration
 * order, for the codec layer to read and write generically. Most fields have a matching boolean
 * omit flag that is set when a constructor or set_ method receives a value that Omits.isOmit
 * recognises. Each nested type also has a shared static Omit instance, and its isOmit checks
 * object identity against that instance.
 */
package pkts;

import java.io.Serializable;

import pkt.codec.GetMember;
import pkt.def.PacketDef;
import pkt.field.values.Omits;
import pkt.fields.ArrayFieldObject;
import pkt.java.BasePacket;

/**
 * Top-level packet; the BasePacket constructor is given the packet definition constant, and the
 * remaining state is the header fields plus the category tree declared below.
 */
public class WmQuoteAndRankUpdatePacket extends BasePacket implements Serializable {
	private static final long serialVersionUID = 1L;
	
	
	/**
	 * Flat record of twenty-seven fields whose key codes 1 to 27 follow the field declaration
	 * order exactly; adding or reordering a field means updating the constructor, both key-code
	 * switches and the omit flags together.
	 */
	public static class Item extends GetMember  implements Serializable {
		/**
		 * Sentinel compared by reference in isOmit, so only this exact object counts as omitted; a
		 * separately built empty Item does not.
		 */
		public static Item Omit = new Item();
		public String m_industry;
		public String m_industry_en;
		public String m_industry_cn;
		public String m_industry_tw;
		public double m_industry_ratio;
		public String m_sym;
		public String m_sym_en;
		public String m_sym_cn;
		public String m_sym_tw;
		public double m_sym_ratio;
		public double m_sym_price;
		public double m_sym_amount;
		public String m_sym_shortname;
		public int m_sym_stale;
		public double m_sym_change;
		public String m_sym_price_str;
		public String m_sym_section;
		public String m_sym_change_str;
		public int m_sym_hk_con;
		public double m_sym_turnover;
		public String m_sym_ashares;
		public double m_sym_aratio;
		public double m_sym_premium;
		public double m_sym_aprice;
		public int m_sym_astale;
		public int m_sym_status;
		public int m_sym_astatus;

		/**
		 * One flag per data field, in the same order; a true flag marks the value as omitted while
		 * the data field may still hold an old or placeholder value.
		 */
		public boolean m_omit_industry;
		public boolean m_omit_industry_en;
		public boolean m_omit_industry_cn;
		public boolean m_omit_industry_tw;
		public boolean m_omit_industry_ratio;
		public boolean m_omit_sym;
		public boolean m_omit_sym_en;
		public boolean m_omit_sym_cn;
		public boolean m_omit_sym_tw;
		public boolean m_omit_sym_ratio;
		public boolean m_omit_sym_price;
		public boolean m_omit_sym_amount;
		public boolean m_omit_sym_shortname;
		public boolean m_omit_sym_stale;
		public boolean m_omit_sym_change;
		public boolean m_omit_sym_price_str;
		public boolean m_omit_sym_section;
		public boolean m_omit_sym_change_str;
		public boolean m_omit_sym_hk_con;
		public boolean m_omit_sym_turnover;
		public boolean m_omit_sym_ashares;
		public boolean m_omit_sym_aratio;
		public boolean m_omit_sym_premium;
		public boolean m_omit_sym_aprice;
		public boolean m_omit_sym_astale;
		public boolean m_omit_sym_status;
		public boolean m_omit_sym_astatus;

		/**
		 * The flags already default to false as Java fields, so these assignments only make the
		 * starting state explicit; the other constructor relies on this by calling this() first.
		 */
		public Item() {

			m_omit_industry = false;
			m_omit_industry_en = false;
			m_omit_industry_cn = false;
			m_omit_industry_tw = false;
			m_omit_industry_ratio = false;
			m_omit_sym = false;
			m_omit_sym_en = false;
			m_omit_sym_cn = false;
			m_omit_sym_tw = false;
			m_omit_sym_ratio = false;
			m_omit_sym_price = false;
			m_omit_sym_amount = false;
			m_omit_sym_shortname = false;
			m_omit_sym_stale = false;
			m_omit_sym_change = false;
			m_omit_sym_price_str = false;
			m_omit_sym_section = false;
			m_omit_sym_change_str = false;
			m_omit_sym_hk_con = false;
			m_omit_sym_turnover = false;
			m_omit_sym_ashares = false;
			m_omit_sym_aratio = false;
			m_omit_sym_premium = false;
			m_omit_sym_aprice = false;
			m_omit_sym_astale = false;
			m_omit_sym_status = false;
			m_omit_sym_astatus = false;
		}

		/**
		 * Argument order matches key codes 1 to 27. Unlike the set_ methods, this constructor
		 * stores every argument even when it is an omit marker, so the data field holds the marker
		 * value and the flag alone records that it is omitted.
		 */
		public Item(String industry,String industry_en,String industry_cn,String industry_tw,double industry_ratio,String sym,String sym_en,String sym_cn,String sym_tw,double sym_ratio,double sym_price,double sym_amount,String sym_shortname,int sym_stale,double sym_change,String sym_price_str,String sym_section,String sym_change_str,int sym_hk_con,double sym_turnover,String sym_ashares,double sym_aratio,double sym_premium,double sym_aprice,int sym_astale,int sym_status,int sym_astatus) {
			this();

			// Each block below follows the same pattern: the flag is derived from the argument,
			// then the argument is assigned unconditionally.
			if (Omits.isOmit(industry)) {
				m_omit_industry = true;
			} else {
				m_omit_industry = false;
			}
			m_industry = industry;

			if (Omits.isOmit(industry_en)) {
				m_omit_industry_en = true;
			} else {
				m_omit_industry_en = false;
			}
			m_industry_en = industry_en;

			if (Omits.isOmit(industry_cn)) {
				m_omit_industry_cn = true;
			} else {
				m_omit_industry_cn = false;
			}
			m_industry_cn = industry_cn;

			if (Omits.isOmit(industry_tw)) {
				m_omit_industry_tw = true;
			} else {
				m_omit_industry_tw = false;
			}
			m_industry_tw = industry_tw;

			if (Omits.isOmit(industry_ratio)) {
				m_omit_industry_ratio = true;
			} else {
				m_omit_industry_ratio = false;
			}
			m_industry_ratio = industry_ratio;

			if (Omits.isOmit(sym)) {
				m_omit_sym = true;
			} else {
				m_omit_sym = false;
			}
			m_sym = sym;

			if (Omits.isOmit(sym_en)) {
				m_omit_sym_en = true;
			} else {
				m_omit_sym_en = false;
			}
			m_sym_en = sym_en;

			if (Omits.isOmit(sym_cn)) {
				m_omit_sym_cn = true;
			} else {
				m_omit_sym_cn = false;
			}
			m_sym_cn = sym_cn;

			if (Omits.isOmit(sym_tw)) {
				m_omit_sym_tw = true;
			} else {
				m_omit_sym_tw = false;
			}
			m_sym_tw = sym_tw;

			if (Omits.isOmit(sym_ratio)) {
				m_omit_sym_ratio = true;
			} else {
				m_omit_sym_ratio = false;
			}
			m_sym_ratio = sym_ratio;

			if (Omits.isOmit(sym_price)) {
				m_omit_sym_price = true;
			} else {
				m_omit_sym_price = false;
			}
			m_sym_price = sym_price;

			if (Omits.isOmit(sym_amount)) {
				m_omit_sym_amount = true;
			} else {
				m_omit_sym_amount = false;
			}
			m_sym_amount = sym_amount;

			if (Omits.isOmit(sym_shortname)) {
				m_omit_sym_shortname = true;
			} else {
				m_omit_sym_shortname = false;
			}
			m_sym_shortname = sym_shortname;

			if (Omits.isOmit(sym_stale)) {
				m_omit_sym_stale = true;
			} else {
				m_omit_sym_stale = false;
			}
			m_sym_stale = sym_stale;

			if (Omits.isOmit(sym_change)) {
				m_omit_sym_change = true;
			} else {
				m_omit_sym_change = false;
			}
			m_sym_change = sym_change;

			if (Omits.isOmit(sym_price_str)) {
				m_omit_sym_price_str = true;
			} else {
				m_omit_sym_price_str = false;
			}
			m_sym_price_str = sym_price_str;

			if (Omits.isOmit(sym_section)) {
				m_omit_sym_section = true;
			} else {
				m_omit_sym_section = false;
			}
			m_sym_section = sym_section;

			if (Omits.isOmit(sym_change_str)) {
				m_omit_sym_change_str = true;
			} else {
				m_omit_sym_change_str = false;
			}
			m_sym_change_str = sym_change_str;

			if (Omits.isOmit(sym_hk_con)) {
				m_omit_sym_hk_con = true;
			} else {
				m_omit_sym_hk_con = false;
			}
			m_sym_hk_con = sym_hk_con;

			if (Omits.isOmit(sym_turnover)) {
				m_omit_sym_turnover = true;
			} else {
				m_omit_sym_turnover = false;
			}
			m_sym_turnover = sym_turnover;

			if (Omits.isOmit(sym_ashares)) {
				m_omit_sym_ashares = true;
			} else {
				m_omit_sym_ashares = false;
			}
			m_sym_ashares = sym_ashares;

			if (Omits.isOmit(sym_aratio)) {
				m_omit_sym_aratio = true;
			} else {
				m_omit_sym_aratio = false;
			}
			m_sym_aratio = sym_aratio;

			if (Omits.isOmit(sym_premium)) {
				m_omit_sym_premium = true;
			} else {
				m_omit_sym_premium = false;
			}
			m_sym_premium = sym_premium;

			if (Omits.isOmit(sym_aprice)) {
				m_omit_sym_aprice = true;
			} else {
				m_omit_sym_aprice = false;
			}
			m_sym_aprice = sym_aprice;

			if (Omits.isOmit(sym_astale)) {
				m_omit_sym_astale = true;
			} else {
				m_omit_sym_astale = false;
			}
			m_sym_astale = sym_astale;

			if (Omits.isOmit(sym_status)) {
				m_omit_sym_status = true;
			} else {
				m_omit_sym_status = false;
			}
			m_sym_status = sym_status;

			if (Omits.isOmit(sym_astatus)) {
				m_omit_sym_astatus = true;
			} else {
				m_omit_sym_astatus = false;
			}
			m_sym_astatus = sym_astatus;
		}

		
		
		/**
		 * Returns the field for a key code, boxing primitives, so keys 5, 10 to 12, 15, 20 and 22
		 * to 24 yield Double and keys 14, 19 and 25 to 27 yield Integer. Omit flags are not
		 * consulted, so an omitted field still returns whatever it holds.
		 */
		@Override
		public Object GetValueByKeyCode(int keyCode) {
			Object value = null;
			switch (keyCode) {
			case 1:
				value = m_industry;
				break;
			case 2:
				value = m_industry_en;
				break;
			case 3:
				value = m_industry_cn;
				break;
			case 4:
				value = m_industry_tw;
				break;
			case 5:
				value = m_industry_ratio;
				break;
			case 6:
				value = m_sym;
				break;
			case 7:
				value = m_sym_en;
				break;
			case 8:
				value = m_sym_cn;
				break;
			case 9:
				value = m_sym_tw;
				break;
			case 10:
				value = m_sym_ratio;
				break;
			case 11:
				value = m_sym_price;
				break;
			case 12:
				value = m_sym_amount;
				break;
			case 13:
				value = m_sym_shortname;
				break;
			case 14:
				value = m_sym_stale;
				break;
			case 15:
				value = m_sym_change;
				break;
			case 16:
				value = m_sym_price_str;
				break;
			case 17:
				value = m_sym_section;
				break;
			case 18:
				value = m_sym_change_str;
				break;
			case 19:
				value = m_sym_hk_con;
				break;
			case 20:
				value = m_sym_turnover;
				break;
			case 21:
				value = m_sym_ashares;
				break;
			case 22:
				value = m_sym_aratio;
				break;
			case 23:
				value = m_sym_premium;
				break;
			case 24:
				value = m_sym_aprice;
				break;
			case 25:
				value = m_sym_astale;
				break;
			case 26:
				value = m_sym_status;
				break;
			case 27:
				value = m_sym_astatus;
				break;
			}

			// Any key outside 1 to 27 falls through the switch and returns null.
			return value;
		}

		/**
		 * Writes the field for a key code and always clears its omit flag, even if the value is
		 * itself an omit marker. A key outside 1 to 27 is ignored without error.
		 */
		@Override
		public void SetValueByKeyCode(int keyCode, Object value) {
			switch (keyCode) {
			case 1:
				// String keys use a plain cast, so a non-String value throws ClassCastException,
				// while a null value is stored as null.
				m_industry = (String) value;
				m_omit_industry = false;
				break;
			case 2:
				m_industry_en = (String) value;
				m_omit_industry_en = false;
				break;
			case 3:
				m_industry_cn = (String) value;
				m_omit_industry_cn = false;
				break;
			case 4:
				m_industry_tw = (String) value;
				m_omit_industry_tw = false;
				break;
			case 5:
				// Numeric keys go through Number, so any boxed numeric type is accepted; for
				// example an Integer 3 becomes 3.0 here, and a Double 2.9 becomes 2 through
				// intValue for the int fields. A null value throws NullPointerException.
				m_industry_ratio = ((Number) value).doubleValue();
				m_omit_industry_ratio = false;
				break;
			case 6:
				m_sym = (String) value;
				m_omit_sym = false;
				break;
			case 7:
				m_sym_en = (String) value;
				m_omit_sym_en = false;
				break;
			case 8:
				m_sym_cn = (String) value;
				m_omit_sym_cn = false;
				break;
			case 9:
				m_sym_tw = (String) value;
				m_omit_sym_tw = false;
				break;
			case 10:
				m_sym_ratio = ((Number) value).doubleValue();
				m_omit_sym_ratio = false;
				break;
			case 11:
				m_sym_price = ((Number) value).doubleValue();
				m_omit_sym_price = false;
				break;
			case 12:
				m_sym_amount = ((Number) value).doubleValue();
				m_omit_sym_amount = false;
				break;
			case 13:
				m_sym_shortname = (String) value;
				m_omit_sym_shortname = false;
				break;
			case 14:
				m_sym_stale = ((Number) value).intValue();
				m_omit_sym_stale = false;
				break;
			case 15:
				m_sym_change = ((Number) value).doubleValue();
				m_omit_sym_change = false;
				break;
			case 16:
				m_sym_price_str = (String) value;
				m_omit_sym_price_str = false;
				break;
			case 17:
				m_sym_section = (String) value;
				m_omit_sym_section = false;
				break;
			case 18:
				m_sym_change_str = (String) value;
				m_omit_sym_change_str = false;
				break;
			case 19:
				m_sym_hk_con = ((Number) value).intValue();
				m_omit_sym_hk_con = false;
				break;
			case 20:
				m_sym_turnover = ((Number) value).doubleValue();
				m_omit_sym_turnover = false;
				break;
			case 21:
				m_sym_ashares = (String) value;
				m_omit_sym_ashares = false;
				break;
			case 22:
				m_sym_aratio = ((Number) value).doubleValue();
				m_omit_sym_aratio = false;
				break;
			case 23:
				m_sym_premium = ((Number) value).doubleValue();
				m_omit_sym_premium = false;
				break;
			case 24:
				m_sym_aprice = ((Number) value).doubleValue();
				m_omit_sym_aprice = false;
				break;
			case 25:
				m_sym_astale = ((Number) value).intValue();
				m_omit_sym_astale = false;
				break;
			case 26:
				m_sym_status = ((Number) value).intValue();
				m_omit_sym_status = false;
				break;
			case 27:
				m_sym_astatus = ((Number) value).intValue();
				m_omit_sym_astatus = false;
				break;
			}
		}

		/**
		 * Identity test against the shared sentinel, not a check of the omit flags.
		 */
		public boolean isOmit() {
			return this == Omit;
		}

		/**
		 * Each set_ method below differs from the constructor: when the value is an omit marker
		 * only the flag is raised and the previous field value is kept; otherwise the flag is
		 * cleared and the value stored.
		 */
		public void set_industry(String value) {
			if (Omits.isOmit(value)) {
				m_omit_industry = true;
			} else {
				m_omit_industry = false;
				m_industry = value;
			}
		}

		public void set_industry_cn(String value) {
			if (Omits.isOmit(value)) {
				m_omit_industry_cn = true;
			} else {
				m_omit_industry_cn = false;
				m_industry_cn = value;
			}
		}

		public void set_industry_en(String value) {
			if (Omits.isOmit(value)) {
				m_omit_industry_en = true;
			} else {
				m_omit_industry_en = false;
				m_industry_en = value;
			}
		}

		/**
		 * Numeric setters call the primitive overloads of Omits.isOmit, so which numbers count as
		 * omitted is decided there, not in this class.
		 */
		public void set_industry_ratio(double value) {
			if (Omits.isOmit(value)) {
				m_omit_industry_ratio = true;
			} else {
				m_omit_industry_ratio = false;
				m_industry_ratio = value;
			}
		}

		public void set_industry_tw(String value) {
			if (Omits.isOmit(value)) {
				m_omit_industry_tw = true;
			} else {
				m_omit_industry_tw = false;
				m_industry_tw = value;
			}
		}

		public void set_sym(String value) {
			if (Omits.isOmit(value)) {
				m_omit_sym = true;
			} else {
				m_omit_sym = false;
				m_sym = value;
			}
		}

		public void set_sym_amount(double value) {
			if (Omits.isOmit(value)) {
				m_omit_sym_amount = true;
			} else {
				m_omit_sym_amount = false;
				m_sym_amount = value;
			}
		}

		public void set_sym_aprice(double value) {
			if (Omits.isOmit(value)) {
				m_omit_sym_aprice = true;
			} else {
				m_omit_sym_aprice = false;
				m_sym_aprice = value;
			}
		}

		public void set_sym_aratio(double value) {
			if (Omits.isOmit(value)) {
				m_omit_sym_aratio = true;
			} else {
				m_omit_sym_aratio = false;
				m_sym_aratio = value;
			}
		}

		public void set_sym_ashares(String value) {
			if (Omits.isOmit(value)) {
				m_omit_sym_ashares = true;
			} else {
				m_omit_sym_ashares = false;
				m_sym_ashares = value;
			}
		}

		/**
		 * Int setters such as this one behave like the double setters, with the marker check done
		 * by the int overload.
		 */
		public void set_sym_astale(int value) {
			if (Omits.isOmit(value)) {
				m_omit_sym_astale = true;
			} else {
				m_omit_sym_astale = false;
				m_sym_astale = value;
			}
		}

		public void set_sym_astatus(int value) {
			if (Omits.isOmit(value)) {
				m_omit_sym_astatus = true;
			} else {
				m_omit_sym_astatus = false;
				m_sym_astatus = value;
			}
		}

		public void set_sym_change(double value) {
			if (Omits.isOmit(value)) {
				m_omit_sym_change = true;
			} else {
				m_omit_sym_change = false;
				m_sym_change = value;
			}
		}

		public void set_sym_change_str(String value) {
			if (Omits.isOmit(value)) {
				m_omit_sym_change_str = true;
			} else {
				m_omit_sym_change_str = false;
				m_sym_change_str = value;
			}
		}

		public void set_sym_cn(String value) {
			if (Omits.isOmit(value)) {
				m_omit_sym_cn = true;
			} else {
				m_omit_sym_cn = false;
				m_sym_cn = value;
			}
		}

		public void set_sym_en(String value) {
			if (Omits.isOmit(value)) {
				m_omit_sym_en = true;
			} else {
				m_omit_sym_en = false;
				m_sym_en = value;
			}
		}

		public void set_sym_hk_con(int value) {
			if (Omits.isOmit(value)) {
				m_omit_sym_hk_con = true;
			} else {
				m_omit_sym_hk_con = false;
				m_sym_hk_con = value;
			}
		}

		public void set_sym_premium(double value) {
			if (Omits.isOmit(value)) {
				m_omit_sym_premium = true;
			} else {
				m_omit_sym_premium = false;
				m_sym_premium = value;
			}
		}

		public void set_sym_price(double value) {
			if (Omits.isOmit(value)) {
				m_omit_sym_price = true;
			} else {
				m_omit_sym_price = false;
				m_sym_price = value;
			}
		}

		public void set_sym_price_str(String value) {
			if (Omits.isOmit(value)) {
				m_omit_sym_price_str = true;
			} else {
				m_omit_sym_price_str = false;
				m_sym_price_str = value;
			}
		}

		public void set_sym_ratio(double value) {
			if (Omits.isOmit(value)) {
				m_omit_sym_ratio = true;
			} else {
				m_omit_sym_ratio = false;
				m_sym_ratio = value;
			}
		}

		public void set_sym_section(String value) {
			if (Omits.isOmit(value)) {
				m_omit_sym_section = true;
			} else {
				m_omit_sym_section = false;
				m_sym_section = value;
			}
		}

		public void set_sym_shortname(String value) {
			if (Omits.isOmit(value)) {
				m_omit_sym_shortname = true;
			} else {
				m_omit_sym_shortname = false;
				m_sym_shortname = value;
			}
		}

		public void set_sym_stale(int value) {
			if (Omits.isOmit(value)) {
				m_omit_sym_stale = true;
			} else {
				m_omit_sym_stale = false;
				m_sym_stale = value;
			}
		}

		public void set_sym_status(int value) {
			if (Omits.isOmit(value)) {
				m_omit_sym_status = true;
			} else {
				m_omit_sym_status = false;
				m_sym_status = value;
			}
		}

		public void set_sym_turnover(double value) {
			if (Omits.isOmit(value)) {
				m_omit_sym_turnover = true;
			} else {
				m_omit_sym_turnover = false;
				m_sym_turnover = value;
			}
		}

		public void set_sym_tw(String value) {
			if (Omits.isOmit(value)) {
				m_omit_sym_tw = true;
			} else {
				m_omit_sym_tw = false;
				m_sym_tw = value;
			}
		}
	}

	/**
	 * Ordered list of Item records backed by ArrayFieldObject; this list is the value a Category
	 * exposes under key code 4.
	 */
	public static class Data extends ArrayFieldObject<WmQuoteAndRankUpdatePacket.Item> implements Serializable {
		/**
		 * Shared sentinel for an omitted list; Category compares against it by reference.
		 */
		public static Data Omit = new Data();

		public Data() {
		}

		/**
		 * Adds the arguments in the given order; with no arguments the list stays empty.
		 */
		public Data( Item... items) {
			for (Item item : items) {
				add(item);
			}
		}

		/**
		 * Only delegates to the inherited add, fixing the element type to Item in the signature.
		 */
		@Override
		public void add(Item item) {
			super.add(item);
		}

		public boolean isOmit() {
			return this == Omit;
		}
	}

	/**
	 * Groups a Data list of items under an identifier and level, with three localized name
	 * strings. Key codes 1 to 7 follow the declaration order of the first seven fields.
	 */
	public static class Category extends GetMember  implements Serializable {
		public static Category Omit = new Category();
		/**
		 * The id and level fields have no omit flags, so they are always treated as present.
		 */
		public String m_id;
		public int m_level;
		public int m_desc;
		public Data m_data;
		public String m_industry_en;
		public String m_industry_cn;
		public String m_industry_tw;

		public boolean m_omit_desc;
		public boolean m_omit_data;
		public boolean m_omit_industry_en;
		public boolean m_omit_industry_cn;
		public boolean m_omit_industry_tw;

		/**
		 * Starts with an empty Data list so m_data is non-null by default, which a caller adding
		 * items straight away relies on.
		 */
		public Category() {
			m_data = new Data();
			m_omit_desc = false;
			m_omit_data = false;
			m_omit_industry_en = false;
			m_omit_industry_cn = false;
			m_omit_industry_tw = false;
		}

		/**
		 * Replaces the default Data with the argument, so passing null leaves m_data null with its
		 * omit flag false.
		 */
		public Category(String id,int level,int desc,Data data,String industry_en,String industry_cn,String industry_tw) {
			this();
			m_id = id;
			m_level = level;

			if (Omits.isOmit(desc)) {
				m_omit_desc = true;
			} else {
				m_omit_desc = false;
			}
			m_desc = desc;

			// Omission of the list is detected by reference to Data.Omit, not by Omits.isOmit; an
			// empty Data list counts as present.
			if (data == Data.Omit) {
				m_omit_data = true;
			} else {
				m_omit_data = false;
			}
			// The sentinel itself is stored when omitted, so m_data then points at the shared
			// Data.Omit instance.
			m_data = data;

			if (Omits.isOmit(industry_en)) {
				m_omit_industry_en = true;
			} else {
				m_omit_industry_en = false;
			}
			m_industry_en = industry_en;

			if (Omits.isOmit(industry_cn)) {
				m_omit_industry_cn = true;
			} else {
				m_omit_industry_cn = false;
			}
			m_industry_cn = industry_cn;

			if (Omits.isOmit(industry_tw)) {
				m_omit_industry_tw = true;
			} else {
				m_omit_industry_tw = false;
			}
			m_industry_tw = industry_tw;

		}

		/**
		 * Same lookup scheme as Item: key 4 returns the Data list object itself, primitives are
		 * boxed as Integer, and unknown keys give null.
		 */
		@Override
		public Object GetValueByKeyCode(int keyCode) {
			Object value = null;
			switch (keyCode) {
			case 1:
				value = m_id;
				break;
			case 2:
				value = m_level;
				break;
			case 3:
				value = m_desc;
				break;
			case 4:
				value = m_data;
				break;
			case 5:
				value = m_industry_en;
				break;
			case 6:
				value = m_industry_cn;
				break;
			case 7:
				value = m_industry_tw;
				break;
			}
			return value;
		}

		/**
		 * Keys 1 and 2 have no omit flag to clear; keys 3 to 7 clear theirs. Key 4 needs a Data
		 * instance or null, otherwise it throws ClassCastException.
		 */
		@Override
		public void SetValueByKeyCode(int keyCode, Object value) {
			switch (keyCode) {
			case 1:
				m_id = (String) value;
				break;
			case 2:
				m_level = ((Number) value).intValue();
				break;
			case 3:
				m_desc = ((Number) value).intValue();
				m_omit_desc = false;
				break;
			case 4:
				m_data = (Data) value;
				m_omit_data = false;
				break;
			case 5:
				m_industry_en = (String) value;
				m_omit_industry_en = false;
				break;
			case 6:
				m_industry_cn = (String) value;
				m_omit_industry_cn = false;
				break;
			case 7:
				m_industry_tw = (String) value;
				m_omit_industry_tw = false;
				break;
			}
		}

		/**
		 * True only for the shared sentinel instance.
		 */
		public boolean isOmit() {
			return this == Omit;
		}

		/**
		 * Leaves m_desc unchanged when the value is an omit marker, as the Item setters do.
		 */
		public void set_desc(int value) {
			if (Omits.isOmit(value)) {
				m_omit_desc = true;
			} else {
				m_omit_desc = false;
				m_desc = value;
			}
		}

		public void set_industry_cn(String value) {
			if (Omits.isOmit(value)) {
				m_omit_industry_cn = true;
			} else {
				m_omit_industry_cn = false;
				m_industry_cn = value;
			}
		}

		public void set_industry_en(String value) {
			if (Omits.isOmit(value)) {
				m_omit_industry_en = true;
			} else {
				m_omit_industry_en = false;
				m_industry_en = value;
			}
		}

		public void set_industry_tw(String value) {
			if (Omits.isOmit(value)) {
				m_omit_industry_tw = true;
			} else {
				m_omit_industry_tw = false;
				m_industry_tw = value;
			}
		}
	}

	/**
	 * Ordered list of Category objects backed by ArrayFieldObject; it is the value of the packet's
	 * key code 4.
	 */
	public static class Categories extends ArrayFieldObject<WmQuoteAndRankUpdatePacket.Category> implements Serializable {
		/**
		 * Shared sentinel for an omitted category list, checked by reference in isOmit.
		 */
		public static Categories Omit = new Categories();

		public Categories() {
		}

		/**
		 * Adds the given categories in order; no arguments gives an empty list.
		 */
		public Categories( Category... categorys) {
			for (Category category : categorys) {
				add(category);
			}
		}

		@Override
		public void add(Category category) {
			super.add(category);
		}

		public boolean isOmit() {
			return this == Omit;
		}
	}

	/**
	 * Header fields. Only timestamp and status have omit flags; sequence, type and categories are
	 * always treated as present.
	 */
	public int m_seq;
	public String m_type;
	public Categories m_categories;
	public long m_timestamp;
	public int m_status;

	public boolean m_omit_timestamp;
	public boolean m_omit_status;

	/**
	 * The categories list starts empty rather than null, so callers can append to it straight
	 * after construction.
	 */
	public WmQuoteAndRankUpdatePacket() {
		super(PacketDef.WmQuoteAndRankUpdate);
		m_categories = new Categories();
		m_omit_timestamp = false;
		m_omit_status = false;
	}

	/**
	 * Key 1 is served by the inherited get_pt rather than a field of this class; keys 2 to 6 map
	 * to the fields in declaration order, and unknown keys return null.
	 */
	@Override
	public Object GetValueByKeyCode(int keyCode) {
		Object value = null;
		switch (keyCode) {
		case 1:
			value = get_pt();
			break;
		case 2:
			value = m_seq;
			break;
		case 3:
			value = m_type;
			break;
		case 4:
			value = m_categories;
			break;
		case 5:
			// Returned boxed as Long, unlike the other numeric header fields, which box to
			// Integer.
			value = m_timestamp;
			break;
		case 6:
			value = m_status;
			break;
		}
		return value;
	}

	/**
	 * There is no case for key 1, so writing that key is ignored and only the value from get_pt is
	 * readable.
	 */
	@Override
	public void SetValueByKeyCode(int keyCode, Object value) {
		switch (keyCode) {
		case 2:
			m_seq = ((Number) value).intValue();
			break;
		case 3:
			m_type = (String) value;
			break;
		case 4:
			// Replaces the whole list object; the previous Categories instance is dropped, not
			// merged.
			m_categories = (Categories) value;
			break;
		case 5:
			// Goes through Number.longValue, so an Integer is widened and a Double truncated
			// toward zero, for example 12.7 becomes 12.
			m_timestamp = ((Number) value).longValue();
			m_omit_timestamp = false;
			break;
		case 6:
			m_status = ((Number) value).intValue();
			m_omit_status = false;
			break;
		}
	}

	/**
	 * An omit marker raises the flag and keeps the previous status; any other value clears the
	 * flag and is stored.
	 */
	public void set_status(int value) {
		if (Omits.isOmit(value)) {
			m_omit_status = true;
		} else {
			m_omit_status = false;
			m_status = value;
		}
	}

	/**
	 * Uses the long overload of Omits.isOmit; an omit marker keeps the stored timestamp and only
	 * raises the flag.
	 */
	public void set_timestamp(long value) {
		if (Omits.isOmit(value)) {
			m_omit_timestamp = true;
		} else {
			m_omit_timestamp = false;
			m_timestamp = value;
		}
	}
}
