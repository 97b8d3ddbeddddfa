/*
 * Signals a trading-day change with seq, status and msg, and all three are optional with omit
 * flags. The constructor and set_ methods raise a flag when Omits.isOmit matches, while key-code
 * writes to codes 2 to 4 always lower it. Code 1 is only read, from get_pt().
 */
package pkts;

import pkt.def.PacketDef;
import pkt.field.values.Omits;
import pkt.java.BasePacket;

@SuppressWarnings("all")
public class OnRtnTradingDayChangePacket extends BasePacket implements java.io.Serializable  {

  public int m_seq;
  public boolean m_omit_seq = false;
  public int m_status;
  public boolean m_omit_status = false;
  public String m_msg;
  public boolean m_omit_msg = false;

  public OnRtnTradingDayChangePacket() { super(PacketDef.OnRtnTradingDayChange); }
  public OnRtnTradingDayChangePacket(int seq,
  int status,
  String msg) {
    this();
    // A matched seq is still stored, so m_seq holds that value with m_omit_seq true; set_seq would
    // keep the old value instead.
    if (Omits.isOmit(seq)) m_omit_seq = true; else m_omit_seq = false;
    m_seq = seq;
    if (Omits.isOmit(status)) m_omit_status = true; else m_omit_status = false;
    m_status = status;
    if (Omits.isOmit(msg)) m_omit_msg = true; else m_omit_msg = false;
    m_msg = msg;
  }
  public void set_msg(String val) { if (Omits.isOmit(val)) m_omit_msg = true; else { m_omit_msg = false; m_msg = val; }}
  public void set_seq(int val) { if (Omits.isOmit(val)) m_omit_seq = true; else { m_omit_seq = false; m_seq = val; }}
  public void set_status(int val) { if (Omits.isOmit(val)) m_omit_status = true; else { m_omit_status = false; m_status = val; }}

  public Object GetValueByKeyCode(int keycode) {
    switch (keycode) {
    case 1:
      return get_pt();
    case 2:
      return m_seq;
    case 3:
      return m_status;
    case 4:
      return m_msg;
    }
    return null;
  }
  /**
   * A Number for codes 2 and 3 is narrowed to int, so a Long 5 becomes 5; a null there throws
   * NullPointerException, and unknown codes are ignored.
   */
  public void SetValueByKeyCode(int keycode, Object val) {
    switch (keycode) {
    case 2:
      m_seq = ((Number)val).intValue();
      m_omit_seq = false;
      break;
    case 3:
      m_status = ((Number)val).intValue();
      m_omit_status = false;
      break;
    case 4:
      m_msg = (String)val;
      m_omit_msg = false;
      break;
    }
  }
}
