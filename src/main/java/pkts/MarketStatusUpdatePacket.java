/*
 * Carries a market status change: a market, an integer status, a tdat string, and two optional
 * fields, datechg and sesname, each with an omit flag. Values are read and written by key codes 2
 * to 6, and code 1 is read from get_pt() and cannot be written.
 */
package pkts;

import pkt.def.PacketDef;
import pkt.field.values.Omits;
import pkt.java.BasePacket;

@SuppressWarnings("all")
public class MarketStatusUpdatePacket extends BasePacket implements java.io.Serializable  {

  public String m_market;
  public int m_status;
  public String m_tdat;
  public int m_datechg;
  public boolean m_omit_datechg = false;
  public String m_sesname;
  public boolean m_omit_sesname = false;

  public MarketStatusUpdatePacket() { super(PacketDef.MarketStatusUpdate); }
  public MarketStatusUpdatePacket(String market,
  int status,
  String tdat,
  int datechg,
  String sesname) {
    this();
    m_market = market;
    m_status = status;
    m_tdat = tdat;
    if (Omits.isOmit(datechg)) m_omit_datechg = true; else m_omit_datechg = false;
    m_datechg = datechg;
    // sesname is a String, so Omits.isOmit is applied to a reference here; a value it matches is
    // still stored alongside the raised flag.
    if (Omits.isOmit(sesname)) m_omit_sesname = true; else m_omit_sesname = false;
    m_sesname = sesname;
  }
  public void set_datechg(int val) { if (Omits.isOmit(val)) m_omit_datechg = true; else { m_omit_datechg = false; m_datechg = val; }}
  public void set_sesname(String val) { if (Omits.isOmit(val)) m_omit_sesname = true; else { m_omit_sesname = false; m_sesname = val; }}

  public Object GetValueByKeyCode(int keycode) {
    switch (keycode) {
    case 1:
      return get_pt();
    case 2:
      return m_market;
    case 3:
      return m_status;
    case 4:
      return m_tdat;
    case 5:
      return m_datechg;
    case 6:
      return m_sesname;
    }
    return null;
  }
  /**
   * Writing code 6 lowers m_omit_sesname even for a null string, since no Omits check runs here.
   */
  public void SetValueByKeyCode(int keycode, Object val) {
    switch (keycode) {
    case 2:
      m_market = (String)val;
      break;
    case 3:
      m_status = ((Number)val).intValue();
      break;
    case 4:
      m_tdat = (String)val;
      break;
    case 5:
      m_datechg = ((Number)val).intValue();
      m_omit_datechg = false;
      break;
    case 6:
      m_sesname = (String)val;
      m_omit_sesname = false;
      break;
    }
  }
}
