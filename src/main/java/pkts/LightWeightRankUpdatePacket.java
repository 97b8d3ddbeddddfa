/*
 * Models a rank-update message as a three-level tree. The packet holds a Categories list of Record
 * entries, and each Record holds a Data list of Item rows carrying a symbol's names and price
 * figures. Each level reads and writes its fields through GetValueByKeyCode and SetValueByKeyCode,
 * numbered in field order, so generic code can walk the tree by key code and descend into the
 * returned lists. Optional fields carry a paired m_omit_ flag: the constructors and set_ methods
 * raise it when Omits.isOmit matches the value, while writes by key code always lower it.
 */
package pkts;

import pkt.codec.GetMember;
import pkt.def.PacketDef;
import pkt.field.values.Omits;
import pkt.fields.ArrayFieldObject;
import pkt.java.BasePacket;

@SuppressWarnings("all")
public class LightWeightRankUpdatePacket extends BasePacket implements java.io.Serializable  {
  private static final long serialVersionUID = 1L;

	/**
	 * One row of a record; the four name strings and m_price have no omit flag, unlike the five
	 * figures that follow them.
	 */
	public static class Item extends GetMember implements java.io.Serializable {
		/**
		 * Shared marker instance; isOmit is true only for this exact object, so a new Item with
		 * equal field values does not count as omitted.
		 */
		public static Item Omit = new Item();
		public boolean isOmit() { return (this == Omit); }
		
		public String m_symbol;
		public String m_sym_en;
		public String m_sym_cn;
		public String m_sym_tw;
		public double m_price;
		public double m_upDownAmt;
		public boolean m_omit_upDownAmt = false;
		public double m_upDownRatio;
		public boolean m_omit_upDownRatio = false;
		public double m_amplitude;
		public boolean m_omit_amplitude = false;
		public int m_stale;
		public boolean m_omit_stale = false;
		public double m_preClose;
		public boolean m_omit_preClose = false;
		
		public Item() {}
		public Item(String symbol,
		String sym_en,
		String sym_cn,
		String sym_tw,
		double price,
		double upDownAmt,
		double upDownRatio,
		double amplitude,
		int stale,
		double preClose) {
			// Each flagged value is stored even when Omits.isOmit matches it, so the field holds
			// that value with its flag raised; the set_ methods below differ by keeping the old
			// value in that case.
			this();
			m_symbol = symbol;
			m_sym_en = sym_en;
			m_sym_cn = sym_cn;
			m_sym_tw = sym_tw;
			m_price = price;
			if (Omits.isOmit(upDownAmt)) m_omit_upDownAmt = true; else m_omit_upDownAmt = false;
			m_upDownAmt = upDownAmt;
			if (Omits.isOmit(upDownRatio)) m_omit_upDownRatio = true; else m_omit_upDownRatio = false;
			m_upDownRatio = upDownRatio;
			if (Omits.isOmit(amplitude)) m_omit_amplitude = true; else m_omit_amplitude = false;
			m_amplitude = amplitude;
			if (Omits.isOmit(stale)) m_omit_stale = true; else m_omit_stale = false;
			m_stale = stale;
			if (Omits.isOmit(preClose)) m_omit_preClose = true; else m_omit_preClose = false;
			m_preClose = preClose;
		}
		/**
		 * A value that Omits.isOmit matches raises the flag and leaves m_upDownAmt unchanged:
		 * after set_upDownAmt(1.5) and then a matching value, the flag is true and the field still
		 * reads 1.5.
		 */
		public void set_upDownAmt(double val) { if (Omits.isOmit(val)) m_omit_upDownAmt = true; else { m_omit_upDownAmt = false; m_upDownAmt = val; }}
		public void set_upDownRatio(double val) { if (Omits.isOmit(val)) m_omit_upDownRatio = true; else { m_omit_upDownRatio = false; m_upDownRatio = val; }}
		public void set_amplitude(double val) { if (Omits.isOmit(val)) m_omit_amplitude = true; else { m_omit_amplitude = false; m_amplitude = val; }}
		public void set_stale(int val) { if (Omits.isOmit(val)) m_omit_stale = true; else { m_omit_stale = false; m_stale = val; }}
		public void set_preClose(double val) { if (Omits.isOmit(val)) m_omit_preClose = true; else { m_omit_preClose = false; m_preClose = val; }}

    /**
     * Returns boxed values without consulting any omit flag, so an omitted field still yields
     * whatever it holds; codes outside 1 to 10 give null.
     */
    public Object GetValueByKeyCode(int keycode) {
      switch (keycode) {
      case 1:
        return m_symbol;

      case 2:
        return m_sym_en;

      case 3:
        return m_sym_cn;

      case 4:
        return m_sym_tw;

      case 5:
        return m_price;

      case 6:
        return m_upDownAmt;

      case 7:
        return m_upDownRatio;

      case 8:
        return m_amplitude;

      case 9:
        return m_stale;

      case 10:
        return m_preClose;

      }
      return null;
    }
    /**
     * Codes 6 to 10 clear their omit flag whatever the value is, with no Omits check; numeric
     * codes narrow any Number, so a Long 7 for code 9 becomes int 7, while a null throws
     * NullPointerException and a wrong type throws ClassCastException; unknown codes are ignored.
     */
    public void SetValueByKeyCode(int keycode, Object val) {
      switch (keycode) {
      case 1:
        m_symbol = (String)val;
        break;
      case 2:
        m_sym_en = (String)val;
        break;
      case 3:
        m_sym_cn = (String)val;
        break;
      case 4:
        m_sym_tw = (String)val;
        break;
      case 5:
        m_price = ((Number)val).doubleValue();
        break;
      case 6:
        m_upDownAmt = ((Number)val).doubleValue();
        m_omit_upDownAmt = false;
        break;
      case 7:
        m_upDownRatio = ((Number)val).doubleValue();
        m_omit_upDownRatio = false;
        break;
      case 8:
        m_amplitude = ((Number)val).doubleValue();
        m_omit_amplitude = false;
        break;
      case 9:
        m_stale = ((Number)val).intValue();
        m_omit_stale = false;
        break;
      case 10:
        m_preClose = ((Number)val).doubleValue();
        m_omit_preClose = false;
        break;
      }
    }
	}

	/**
	 * Ordered list of Item rows built on ArrayFieldObject; the varargs constructor adds rows in
	 * argument order.
	 */
	public static class Data extends ArrayFieldObject<Item> implements java.io.Serializable {
		public static Data Omit = new Data();
		public boolean isOmit() { return (this == Omit); }
		
		public Data() {}
		public Data(Item... vals) {
			for (Item val : vals) add(val);
		}
		public void add(Item val) { super.add(val); }
	}

	/**
	 * One category entry: an id, an optional desc, a time with no omit flag, and its Data rows;
	 * m_data starts as a fresh empty Data rather than null.
	 */
	public static class Record extends GetMember implements java.io.Serializable {
		public static Record Omit = new Record();
		public boolean isOmit() { return (this == Omit); }
		
		public String m_id;
		public int m_desc;
		public boolean m_omit_desc = false;
		public long m_time;
		public Data m_data = new Data();
		public boolean m_omit_data = false;
		
		public Record() {}
		public Record(String id,
		int desc,
		long time,
		Data data) {
			this();
			m_id = id;
			if (Omits.isOmit(desc)) m_omit_desc = true; else m_omit_desc = false;
			m_desc = desc;
			m_time = time;
			// Omission of data is detected by identity with the shared Data.Omit, and m_data then
			// refers to that same shared instance.
			if (data == Data.Omit) m_omit_data = true; else m_omit_data = false;
			m_data = data;
		}
		public void set_desc(int val) { if (Omits.isOmit(val)) m_omit_desc = true; else { m_omit_desc = false; m_desc = val; }}

    public Object GetValueByKeyCode(int keycode) {
      switch (keycode) {
      case 1:
        return m_id;

      case 2:
        return m_desc;

      case 3:
        return m_time;

      case 4:
        return m_data;

      }
      return null;
    }
    /**
     * Code 4 expects a Data and clears m_omit_data even if the Data passed is Data.Omit; code 3
     * narrows any Number to long.
     */
    public void SetValueByKeyCode(int keycode, Object val) {
      switch (keycode) {
      case 1:
        m_id = (String)val;
        break;
      case 2:
        m_desc = ((Number)val).intValue();
        m_omit_desc = false;
        break;
      case 3:
        m_time = ((Number)val).longValue();
        break;
      case 4:
        m_data = (Data)val;
        m_omit_data = false;
        break;
      }
    }
	}

	/**
	 * Top-level list of Record entries, filled in argument order by the varargs constructor.
	 */
	public static class Categories extends ArrayFieldObject<Record> implements java.io.Serializable {
		public static Categories Omit = new Categories();
		public boolean isOmit() { return (this == Omit); }
		
		public Categories() {}
		public Categories(Record... vals) {
			for (Record val : vals) add(val);
		}
		public void add(Record val) { super.add(val); }
	}


  public int m_seq;
  public String m_type;
  public long m_time;

  /**
   * Starts as an empty list rather than null; SetValueByKeyCode code 5 replaces the whole list.
   */
  public Categories m_categories = new Categories();

  public LightWeightRankUpdatePacket() { super(PacketDef.LightWeightRankUpdate); }

  /**
   * Key code 1 comes from get_pt() in the base class, and SetValueByKeyCode has no case 1, so that
   * value cannot be written by key code.
   */
  public Object GetValueByKeyCode(int keycode) {
    switch (keycode) {
    case 1:
      return get_pt();
    case 2:
      return m_seq;
    case 3:
      return m_type;
    case 4:
      return m_time;
    case 5:
      return m_categories;
    }
    return null;
  }
  public void SetValueByKeyCode(int keycode, Object val) {
    switch (keycode) {
    case 2:
      m_seq = ((Number)val).intValue();
      break;
    case 3:
      m_type = (String)val;
      break;
    case 4:
      m_time = ((Number)val).longValue();
      break;
    case 5:
      m_categories = (Categories)val;
      break;
    }
  }
}
