/*
 * Holds a symbol-lookup message: a sequence number, a market, a txid string, a Data list of
 * Symbols entries that each wrap one symbol string, and two optional integers, qtype and extend.
 * Generic code reads and writes the fields by key code. Code 1 comes from get_pt() in the base
 * class and is read-only here, while the nested Symbols type is addressed with its own code 1.
 */
package pkts;

import pkt.codec.GetMember;
import pkt.def.PacketDef;
import pkt.field.values.Omits;
import pkt.fields.ArrayFieldObject;
import pkt.java.BasePacket;

@SuppressWarnings("all")
public class LookupSymbolPacket extends BasePacket implements java.io.Serializable  {
  /**
   * Single-string entry with a shared Omit marker that isOmit matches by identity only.
   */
  public static class Symbols extends GetMember implements java.io.Serializable {
  	public static Symbols Omit = new Symbols();
  	public boolean isOmit() { return (this == Omit); }
  	
  	public String m_sym;
  	
  	public Symbols() {}
  	public Symbols(String sym) {
  		this();
  		m_sym = sym;
  	}

    public Object GetValueByKeyCode(int keycode) {
      switch (keycode) {
      case 1:
        return m_sym;

      }
      return null;
    }
    public void SetValueByKeyCode(int keycode, Object val) {
      switch (keycode) {
      case 1:
        m_sym = (String)val;
        break;
      }
    }
  }

  public static class Data extends ArrayFieldObject<Symbols> implements java.io.Serializable {
  	public static Data Omit = new Data();
  	public boolean isOmit() { return (this == Omit); }
  	
  	public Data() {}
  	public Data(Symbols... vals) {
  		for (Symbols val : vals) add(val);
  	}
  	public void add(Symbols val) { super.add(val); }
  }


  public int m_seq;
  public String m_market;
  public String m_txid;
  /**
   * Defaults to an empty list; the full constructor stores the passed Data as is, with no check
   * against Data.Omit and no omit flag for this field.
   */
  public Data m_data = new Data();
  public int m_qtype;
  public boolean m_omit_qtype = false;
  public int m_extend;
  public boolean m_omit_extend = false;

  public LookupSymbolPacket() { super(PacketDef.LookupSymbol); }
  public LookupSymbolPacket(int seq,
  String market,
  String txid,
  Data data,
  int qtype,
  int extend) {
    this();
    m_seq = seq;
    m_market = market;
    m_txid = txid;
    m_data = data;
    // The raw qtype is stored even when Omits.isOmit flags it, unlike set_qtype, which keeps the
    // previous value in that case.
    if (Omits.isOmit(qtype)) m_omit_qtype = true; else m_omit_qtype = false;
    m_qtype = qtype;
    if (Omits.isOmit(extend)) m_omit_extend = true; else m_omit_extend = false;
    m_extend = extend;
  }
  public void set_qtype(int val) { if (Omits.isOmit(val)) m_omit_qtype = true; else { m_omit_qtype = false; m_qtype = val; }}
  public void set_extend(int val) { if (Omits.isOmit(val)) m_omit_extend = true; else { m_omit_extend = false; m_extend = val; }}

  public Object GetValueByKeyCode(int keycode) {
    switch (keycode) {
    case 1:
      return get_pt();
    case 2:
      return m_seq;
    case 3:
      return m_market;
    case 4:
      return m_txid;
    case 5:
      return m_data;
    case 6:
      return m_qtype;
    case 7:
      return m_extend;
    }
    return null;
  }
  /**
   * Codes 6 and 7 lower their omit flags unconditionally; code 5 must be a Data or a
   * ClassCastException follows, and code 1 or unknown codes are ignored.
   */
  public void SetValueByKeyCode(int keycode, Object val) {
    switch (keycode) {
    case 2:
      m_seq = ((Number)val).intValue();
      break;
    case 3:
      m_market = (String)val;
      break;
    case 4:
      m_txid = (String)val;
      break;
    case 5:
      m_data = (Data)val;
      break;
    case 6:
      m_qtype = ((Number)val).intValue();
      m_omit_qtype = false;
      break;
    case 7:
      m_extend = ((Number)val).intValue();
      m_omit_extend = false;
      break;
    }
  }
}
