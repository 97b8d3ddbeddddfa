/*
 * Reports an account's maximum allowed order quantity for a market and txid, with optional
 * cavailabe, qty, err, msg and buy_power values, each paired with an omit flag. The constructor
 * fills every field except buy_power, which stays 0.0 with its omit flag false until set_buy_power
 * or key code 9 writes it. Fields are exposed for generic access by key codes 2 to 9, and code 1
 * is read from get_pt().
 */
package pkts;

import pkt.def.PacketDef;
import pkt.field.values.Omits;
import pkt.java.BasePacket;

@SuppressWarnings("all")
public class MaxOrderQtyAllowUpdatePacket extends BasePacket implements java.io.Serializable  {
  private static final long serialVersionUID = 1L;

  public String m_market;
  public String m_acc;
  public String m_txid;
  public double m_cavailabe;
  public boolean m_omit_cavailabe = false;
  public double m_qty;
  public boolean m_omit_qty = false;
  public String m_err;
  public boolean m_omit_err = false;
  public String m_msg;
  public boolean m_omit_msg = false;
  public double m_buy_power;
  public boolean m_omit_buy_power = false;

  public MaxOrderQtyAllowUpdatePacket() { super(PacketDef.MaxOrderQtyAllowUpdate); }
  public MaxOrderQtyAllowUpdatePacket(String market,
  String acc,
  String txid,
  double cavailabe,
  double qty,
  String err,
  String msg) {
    this();
    m_market = market;
    m_acc = acc;
    m_txid = txid;
    if (Omits.isOmit(cavailabe)) m_omit_cavailabe = true; else m_omit_cavailabe = false;
    m_cavailabe = cavailabe;
    if (Omits.isOmit(qty)) m_omit_qty = true; else m_omit_qty = false;
    m_qty = qty;
    if (Omits.isOmit(err)) m_omit_err = true; else m_omit_err = false;
    m_err = err;
    if (Omits.isOmit(msg)) m_omit_msg = true; else m_omit_msg = false;
    m_msg = msg;
  }
  public void set_cavailabe(double val) { if (Omits.isOmit(val)) m_omit_cavailabe = true; else { m_omit_cavailabe = false; m_cavailabe = val; }}
  public void set_qty(double val) { if (Omits.isOmit(val)) m_omit_qty = true; else { m_omit_qty = false; m_qty = val; }}
  public void set_err(String val) { if (Omits.isOmit(val)) m_omit_err = true; else { m_omit_err = false; m_err = val; }}
  /**
   * Unlike set_err and set_msg, this sets both strings with no Omits check and clears both flags,
   * so set_errmsg(null, null) leaves both fields null yet marked present.
   */
  public void set_errmsg(String err, String msg) { m_err = err; m_msg = msg; m_omit_err = false; m_omit_msg = false; }
  public void set_msg(String val) { if (Omits.isOmit(val)) m_omit_msg = true; else { m_omit_msg = false; m_msg = val; }}
  public void set_buy_power(double val) { if (Omits.isOmit(val)) m_omit_buy_power = true; else { m_omit_buy_power = false; m_buy_power = val; }}

  /**
   * Returns boxed doubles for codes 5, 6 and 9 regardless of their omit flags; codes outside 1 to
   * 9 give null.
   */
  public Object GetValueByKeyCode(int keycode) {
    switch (keycode) {
    case 1:
      return get_pt();
    case 2:
      return m_market;
    case 3:
      return m_acc;
    case 4:
      return m_txid;
    case 5:
      return m_cavailabe;
    case 6:
      return m_qty;
    case 7:
      return m_err;
    case 8:
      return m_msg;
    case 9:
      return m_buy_power;
    }
    return null;
  }
  /**
   * Each flagged code lowers its omit flag on any write; numeric codes accept any Number, so an
   * Integer 100 for code 6 becomes 100.0, and a null throws NullPointerException.
   */
  public void SetValueByKeyCode(int keycode, Object val) {
    switch (keycode) {
    case 2:
      m_market = (String)val;
      break;
    case 3:
      m_acc = (String)val;
      break;
    case 4:
      m_txid = (String)val;
      break;
    case 5:
      m_cavailabe = ((Number)val).doubleValue();
      m_omit_cavailabe = false;
      break;
    case 6:
      m_qty = ((Number)val).doubleValue();
      m_omit_qty = false;
      break;
    case 7:
      m_err = (String)val;
      m_omit_err = false;
      break;
    case 8:
      m_msg = (String)val;
      m_omit_msg = false;
      break;
    case 9:
      m_buy_power = ((Number)val).doubleValue();
      m_omit_buy_power = false;
      break;
    }
  }
}
