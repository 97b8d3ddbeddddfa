/*
 * Carries a fixed set of int, double and String values as one packet of type
 * PacketDef.RearAccountDailyUpdate. Every value except m_seq and m_acct is paired with an m_omit_
 * flag, which records whether the last value offered for it passed Omits.isOmit, so a packet can
 * mark some values as omitted. Values come in through the full constructor, the typed set_ methods
 * or SetValueByKeyCode. They go out through the public fields or GetValueByKeyCode, and both
 * key-code methods share one integer numbering. Both constructors pass through the no-argument
 * one, so the packet definition is handed to BasePacket before any field is filled.
 */
package pkts;

import java.io.Serializable;

import pkt.def.PacketDef;
import pkt.field.values.Omits;
import pkt.java.BasePacket;

/**
 * Because the class is Serializable, Java serialization writes the omit flags along with the
 * values, so a deserialized packet keeps the same omitted and present fields.
 */
public class RearAccountDailyUpdatePacket extends BasePacket implements Serializable
{	
	/**
	 * When an omit flag is true, the last value offered for the matching field passed
	 * Omits.isOmit. m_seq and m_acct have no flag, so nothing here can mark them omitted.
	 */
	public boolean m_omit_user = false;
	public boolean m_omit_mkt = false;
	public boolean m_omit_cash = false;
	public boolean m_omit_margin = false;
	public boolean m_omit_pl = false;
	public boolean m_omit_allpl = false;
	public boolean m_omit_urpl = false;
	public boolean m_omit_cdepo = false;
	public boolean m_omit_rollprc = false;
	public boolean m_omit_unitprc = false;
	public boolean m_omit_active = false;
	public boolean m_omit_ctime = false;
	public boolean m_omit_curr = false;
	public boolean m_omit_ondate = false;
	public boolean m_omit_trdate = false;
	public boolean m_omit_ontime = false;
	public boolean m_omit_plrt = false;
	public boolean m_omit_plrt5d = false;
	public boolean m_omit_mtd = false;
	public boolean m_omit_qtd = false;
	public boolean m_omit_ytd = false;
	public boolean m_omit_allplrt = false;
	public boolean m_omit_bigwin = false;
	public boolean m_omit_bigloss = false;
	public boolean m_omit_trdcnt = false;
	public boolean m_omit_closecnt = false;
	public boolean m_omit_winrt = false;
	public boolean m_omit_rank = false;
	public boolean m_omit_rankper = false;
	public boolean m_omit_derby = false;
	public boolean m_omit_err = false;
	public boolean m_omit_msg = false;
	/**
	 * Until they are set, numbers hold 0 or 0.0 and Strings hold null, while every flag stays
	 * false, so a packet from the no-argument constructor reports all fields as present with those
	 * defaults.
	 */
	public int m_seq;
	public String m_acct;
	public String m_user;
	public String m_mkt;
	public double m_cash;
	public double m_margin;
	public double m_pl;
	public double m_allpl;
	public double m_urpl;
	public double m_cdepo;
	public double m_rollprc;
	public double m_unitprc;
	public int m_active;
	public String m_ctime;
	public String m_curr;
	public String m_ondate;
	public String m_trdate;
	public String m_ontime;
	public double m_plrt;
	public double m_plrt5d;
	public double m_mtd;
	public double m_qtd;
	public double m_ytd;
	public double m_allplrt;
	public int m_bigwin;
	public int m_bigloss;
	public int m_trdcnt;
	public int m_closecnt;
	public double m_winrt;
	public double m_rank;
	public double m_rankper;
	public String m_derby;
	public String m_err;
	public String m_msg;
	
	/* packet constructor */
	public RearAccountDailyUpdatePacket()
	{
		// This hands the packet definition to BasePacket; the full constructor reaches this line
		// through this().
		super(PacketDef.RearAccountDailyUpdate);
	}
	
	/**
	 * The 34 arguments come in declaration order. For each flagged field, the flag is set from
	 * Omits.isOmit and the value is then stored either way, so an omitted field holds the omit
	 * marker itself. The set_ methods differ: they leave the old value in place when the new one
	 * is an omit marker.
	 */
	public RearAccountDailyUpdatePacket(int in_seq, String in_acct, String in_user, String in_mkt, double in_cash, double in_margin, double in_pl, double in_allpl, double in_urpl, double in_cdepo, double in_rollprc, double in_unitprc, int in_active, String in_ctime, String in_curr, String in_ondate, String in_trdate, String in_ontime, double in_plrt, double in_plrt5d, double in_mtd, double in_qtd, double in_ytd, double in_allplrt, int in_bigwin, int in_bigloss, int in_trdcnt, int in_closecnt, double in_winrt, double in_rank, double in_rankper, String in_derby, String in_err, String in_msg)
	{
		this();
		// m_seq and m_acct are assigned with no Omits check because they have no flag.
		m_seq = in_seq;
		m_acct = in_acct;
		if (Omits.isOmit(in_user))
			m_omit_user = true;
		else
			m_omit_user = false;
		m_user = in_user;
		if (Omits.isOmit(in_mkt))
			m_omit_mkt = true;
		else
			m_omit_mkt = false;
		m_mkt = in_mkt;
		if (Omits.isOmit(in_cash))
			m_omit_cash = true;
		else
			m_omit_cash = false;
		m_cash = in_cash;
		if (Omits.isOmit(in_margin))
			m_omit_margin = true;
		else
			m_omit_margin = false;
		m_margin = in_margin;
		if (Omits.isOmit(in_pl))
			m_omit_pl = true;
		else
			m_omit_pl = false;
		m_pl = in_pl;
		if (Omits.isOmit(in_allpl))
			m_omit_allpl = true;
		else
			m_omit_allpl = false;
		m_allpl = in_allpl;
		if (Omits.isOmit(in_urpl))
			m_omit_urpl = true;
		else
			m_omit_urpl = false;
		m_urpl = in_urpl;
		if (Omits.isOmit(in_cdepo))
			m_omit_cdepo = true;
		else
			m_omit_cdepo = false;
		m_cdepo = in_cdepo;
		if (Omits.isOmit(in_rollprc))
			m_omit_rollprc = true;
		else
			m_omit_rollprc = false;
		m_rollprc = in_rollprc;
		if (Omits.isOmit(in_unitprc))
			m_omit_unitprc = true;
		else
			m_omit_unitprc = false;
		m_unitprc = in_unitprc;
		if (Omits.isOmit(in_active))
			m_omit_active = true;
		else
			m_omit_active = false;
		m_active = in_active;
		if (Omits.isOmit(in_ctime))
			m_omit_ctime = true;
		else
			m_omit_ctime = false;
		m_ctime = in_ctime;
		if (Omits.isOmit(in_curr))
			m_omit_curr = true;
		else
			m_omit_curr = false;
		m_curr = in_curr;
		if (Omits.isOmit(in_ondate))
			m_omit_ondate = true;
		else
			m_omit_ondate = false;
		m_ondate = in_ondate;
		if (Omits.isOmit(in_trdate))
			m_omit_trdate = true;
		else
			m_omit_trdate = false;
		m_trdate = in_trdate;
		if (Omits.isOmit(in_ontime))
			m_omit_ontime = true;
		else
			m_omit_ontime = false;
		m_ontime = in_ontime;
		if (Omits.isOmit(in_plrt))
			m_omit_plrt = true;
		else
			m_omit_plrt = false;
		m_plrt = in_plrt;
		if (Omits.isOmit(in_plrt5d))
			m_omit_plrt5d = true;
		else
			m_omit_plrt5d = false;
		m_plrt5d = in_plrt5d;
		if (Omits.isOmit(in_mtd))
			m_omit_mtd = true;
		else
			m_omit_mtd = false;
		m_mtd = in_mtd;
		if (Omits.isOmit(in_qtd))
			m_omit_qtd = true;
		else
			m_omit_qtd = false;
		m_qtd = in_qtd;
		if (Omits.isOmit(in_ytd))
			m_omit_ytd = true;
		else
			m_omit_ytd = false;
		m_ytd = in_ytd;
		if (Omits.isOmit(in_allplrt))
			m_omit_allplrt = true;
		else
			m_omit_allplrt = false;
		m_allplrt = in_allplrt;
		if (Omits.isOmit(in_bigwin))
			m_omit_bigwin = true;
		else
			m_omit_bigwin = false;
		m_bigwin = in_bigwin;
		if (Omits.isOmit(in_bigloss))
			m_omit_bigloss = true;
		else
			m_omit_bigloss = false;
		m_bigloss = in_bigloss;
		if (Omits.isOmit(in_trdcnt))
			m_omit_trdcnt = true;
		else
			m_omit_trdcnt = false;
		m_trdcnt = in_trdcnt;
		if (Omits.isOmit(in_closecnt))
			m_omit_closecnt = true;
		else
			m_omit_closecnt = false;
		m_closecnt = in_closecnt;
		if (Omits.isOmit(in_winrt))
			m_omit_winrt = true;
		else
			m_omit_winrt = false;
		m_winrt = in_winrt;
		if (Omits.isOmit(in_rank))
			m_omit_rank = true;
		else
			m_omit_rank = false;
		m_rank = in_rank;
		if (Omits.isOmit(in_rankper))
			m_omit_rankper = true;
		else
			m_omit_rankper = false;
		m_rankper = in_rankper;
		if (Omits.isOmit(in_derby))
			m_omit_derby = true;
		else
			m_omit_derby = false;
		m_derby = in_derby;
		if (Omits.isOmit(in_err))
			m_omit_err = true;
		else
			m_omit_err = false;
		m_err = in_err;
		if (Omits.isOmit(in_msg))
			m_omit_msg = true;
		else
			m_omit_msg = false;
		// As with every field above, m_msg is assigned even when flagged, so GetValueByKeyCode(35)
		// returns whatever in_msg was, marker included.
		m_msg = in_msg;
	}
	
	
		/* field accessors */
	
	public void set_active(int in_active)
	{
		// Every single-field setter below follows this pattern. An omit marker only raises the
		// flag and keeps the previous value, so set_active(5) followed by an omitted call leaves
		// m_active at 5 but flagged. Any other value clears the flag and is stored.
		if (Omits.isOmit(in_active))
			m_omit_active = true;
		else
		{
			// Clearing the flag here is what lets a field that was omitted earlier count as
			// present again.
			m_omit_active = false;
			m_active = in_active;
		}
	}
	
	
	public void set_allpl(double in_allpl)
	{
		if (Omits.isOmit(in_allpl))
			m_omit_allpl = true;
		else
		{
			m_omit_allpl = false;
			m_allpl = in_allpl;
		}
	}
	
	
	public void set_allplrt(double in_allplrt)
	{
		if (Omits.isOmit(in_allplrt))
			m_omit_allplrt = true;
		else
		{
			m_omit_allplrt = false;
			m_allplrt = in_allplrt;
		}
	}
	
	
	public void set_bigloss(int in_bigloss)
	{
		if (Omits.isOmit(in_bigloss))
			m_omit_bigloss = true;
		else
		{
			m_omit_bigloss = false;
			m_bigloss = in_bigloss;
		}
	}
	
	
	public void set_bigwin(int in_bigwin)
	{
		if (Omits.isOmit(in_bigwin))
			m_omit_bigwin = true;
		else
		{
			m_omit_bigwin = false;
			m_bigwin = in_bigwin;
		}
	}
	
	
	public void set_cash(double in_cash)
	{
		if (Omits.isOmit(in_cash))
			m_omit_cash = true;
		else
		{
			m_omit_cash = false;
			m_cash = in_cash;
		}
	}
	
	
	public void set_cdepo(double in_cdepo)
	{
		if (Omits.isOmit(in_cdepo))
			m_omit_cdepo = true;
		else
		{
			m_omit_cdepo = false;
			m_cdepo = in_cdepo;
		}
	}
	
	
	public void set_closecnt(int in_closecnt)
	{
		if (Omits.isOmit(in_closecnt))
			m_omit_closecnt = true;
		else
		{
			m_omit_closecnt = false;
			m_closecnt = in_closecnt;
		}
	}
	
	
	/**
	 * A null in_ctime goes to Omits.isOmit as is. If that check does not treat null as omitted,
	 * m_ctime becomes null and the flag is cleared.
	 */
	public void set_ctime(String in_ctime)
	{
		if (Omits.isOmit(in_ctime))
			m_omit_ctime = true;
		else
		{
			m_omit_ctime = false;
			m_ctime = in_ctime;
		}
	}
	
	
	public void set_curr(String in_curr)
	{
		if (Omits.isOmit(in_curr))
			m_omit_curr = true;
		else
		{
			m_omit_curr = false;
			m_curr = in_curr;
		}
	}
	
	
	public void set_derby(String in_derby)
	{
		if (Omits.isOmit(in_derby))
			m_omit_derby = true;
		else
		{
			m_omit_derby = false;
			m_derby = in_derby;
		}
	}
	
	
	public void set_err(String in_err)
	{
		if (Omits.isOmit(in_err))
			m_omit_err = true;
		else
		{
			m_omit_err = false;
			m_err = in_err;
		}
	}
	
	
	public void set_margin(double in_margin)
	{
		if (Omits.isOmit(in_margin))
			m_omit_margin = true;
		else
		{
			m_omit_margin = false;
			m_margin = in_margin;
		}
	}
	
	
	public void set_mkt(String in_mkt)
	{
		if (Omits.isOmit(in_mkt))
			m_omit_mkt = true;
		else
		{
			m_omit_mkt = false;
			m_mkt = in_mkt;
		}
	}
	
	
	/**
	 * Unlike set_seqerrmsg, this setter checks Omits, so an omit marker flags the message without
	 * replacing the stored text.
	 */
	public void set_msg(String in_msg)
	{
		if (Omits.isOmit(in_msg))
			m_omit_msg = true;
		else
		{
			m_omit_msg = false;
			m_msg = in_msg;
		}
	}
	
	
	public void set_mtd(double in_mtd)
	{
		if (Omits.isOmit(in_mtd))
			m_omit_mtd = true;
		else
		{
			m_omit_mtd = false;
			m_mtd = in_mtd;
		}
	}
	
	
	public void set_ondate(String in_ondate)
	{
		if (Omits.isOmit(in_ondate))
			m_omit_ondate = true;
		else
		{
			m_omit_ondate = false;
			m_ondate = in_ondate;
		}
	}
	
	
	public void set_ontime(String in_ontime)
	{
		if (Omits.isOmit(in_ontime))
			m_omit_ontime = true;
		else
		{
			m_omit_ontime = false;
			m_ontime = in_ontime;
		}
	}
	
	
	public void set_pl(double in_pl)
	{
		if (Omits.isOmit(in_pl))
			m_omit_pl = true;
		else
		{
			m_omit_pl = false;
			m_pl = in_pl;
		}
	}
	
	
	public void set_plrt(double in_plrt)
	{
		if (Omits.isOmit(in_plrt))
			m_omit_plrt = true;
		else
		{
			m_omit_plrt = false;
			m_plrt = in_plrt;
		}
	}
	
	
	public void set_plrt5d(double in_plrt5d)
	{
		if (Omits.isOmit(in_plrt5d))
			m_omit_plrt5d = true;
		else
		{
			m_omit_plrt5d = false;
			m_plrt5d = in_plrt5d;
		}
	}
	
	
	public void set_qtd(double in_qtd)
	{
		if (Omits.isOmit(in_qtd))
			m_omit_qtd = true;
		else
		{
			m_omit_qtd = false;
			m_qtd = in_qtd;
		}
	}
	
	
	public void set_rank(double in_rank)
	{
		if (Omits.isOmit(in_rank))
			m_omit_rank = true;
		else
		{
			m_omit_rank = false;
			m_rank = in_rank;
		}
	}
	
	
	public void set_rankper(double in_rankper)
	{
		if (Omits.isOmit(in_rankper))
			m_omit_rankper = true;
		else
		{
			m_omit_rankper = false;
			m_rankper = in_rankper;
		}
	}
	
	
	public void set_rollprc(double in_rollprc)
	{
		if (Omits.isOmit(in_rollprc))
			m_omit_rollprc = true;
		else
		{
			m_omit_rollprc = false;
			m_rollprc = in_rollprc;
		}
	}
	
	
	/**
	 * The three values are written together with no Omits check, so m_omit_err and m_omit_msg are
	 * cleared even when in_err or in_msg is an omit marker or null. All other fields and flags
	 * stay as they were.
	 */
	public void set_seqerrmsg(int in_seq, String in_err, String in_msg)
	{
		m_seq = in_seq;
		m_err = in_err;
		m_msg = in_msg;
		m_omit_err = false;
		m_omit_msg = false;
	}
	
	
	public void set_trdate(String in_trdate)
	{
		if (Omits.isOmit(in_trdate))
			m_omit_trdate = true;
		else
		{
			m_omit_trdate = false;
			m_trdate = in_trdate;
		}
	}
	
	
	public void set_trdcnt(int in_trdcnt)
	{
		if (Omits.isOmit(in_trdcnt))
			m_omit_trdcnt = true;
		else
		{
			m_omit_trdcnt = false;
			m_trdcnt = in_trdcnt;
		}
	}
	
	
	public void set_unitprc(double in_unitprc)
	{
		if (Omits.isOmit(in_unitprc))
			m_omit_unitprc = true;
		else
		{
			m_omit_unitprc = false;
			m_unitprc = in_unitprc;
		}
	}
	
	
	public void set_urpl(double in_urpl)
	{
		if (Omits.isOmit(in_urpl))
			m_omit_urpl = true;
		else
		{
			m_omit_urpl = false;
			m_urpl = in_urpl;
		}
	}
	
	
	public void set_user(String in_user)
	{
		if (Omits.isOmit(in_user))
			m_omit_user = true;
		else
		{
			m_omit_user = false;
			m_user = in_user;
		}
	}
	
	
	public void set_winrt(double in_winrt)
	{
		if (Omits.isOmit(in_winrt))
			m_omit_winrt = true;
		else
		{
			m_omit_winrt = false;
			m_winrt = in_winrt;
		}
	}
	
	
	/**
	 * No set_ method exists for m_acct, and m_seq only has set_seqerrmsg. Outside direct field
	 * access, both change only through the full constructor or key codes 2 and 3.
	 */
	public void set_ytd(double in_ytd)
	{
		if (Omits.isOmit(in_ytd))
			m_omit_ytd = true;
		else
		{
			m_omit_ytd = false;
			m_ytd = in_ytd;
		}
	}
	
	
	/* key codes: 1 is the packet type, 2..35 the fields in declaration order */
	@Override
	public Object GetValueByKeyCode(int in_key_code)
	{
		// The cases are listed by field name, not by key. Each returns the stored value boxed, an
		// int as Integer and a double as Double, whatever its omit flag says, so an omitted field
		// reports what it last held. Key 6 returns m_cash as a Double; key 0 or 36 matches no case
		// and falls through to null.
		switch(in_key_code)
		{
			case 14:
				return m_active;
			case 9:
				return m_allpl;
			case 25:
				return m_allplrt;
			case 27:
				return m_bigloss;
			case 26:
				return m_bigwin;
			case 6:
				return m_cash;
			case 11:
				return m_cdepo;
			case 29:
				return m_closecnt;
			case 15:
				return m_ctime;
			case 16:
				return m_curr;
			case 33:
				return m_derby;
			case 34:
				return m_err;
			case 7:
				return m_margin;
			case 5:
				return m_mkt;
			case 35:
				return m_msg;
			case 22:
				return m_mtd;
			case 17:
				return m_ondate;
			case 19:
				return m_ontime;
			case 8:
				return m_pl;
			case 20:
				return m_plrt;
			case 21:
				return m_plrt5d;
			// Key 1 is answered by get_pt() from BasePacket, not by a field of this class.
			case 1:
				return get_pt();
			case 23:
				return m_qtd;
			case 31:
				return m_rank;
			case 32:
				return m_rankper;
			case 12:
				return m_rollprc;
			case 2:
				return m_seq;
			case 18:
				return m_trdate;
			case 28:
				return m_trdcnt;
			case 13:
				return m_unitprc;
			case 10:
				return m_urpl;
			case 4:
				return m_user;
			case 30:
				return m_winrt;
			case 24:
				return m_ytd;
			case 3:
				return m_acct;
		}
		// An unknown key gives null, but so does a String field that was never set, so the return
		// value alone cannot tell the two apart.
		return null;
	}
	
	/**
	 * This writes one field using the same key numbering as GetValueByKeyCode and marks it present
	 * by clearing its flag. It does not check Omits, unlike the set_ methods, so an omit marker
	 * passed here is stored as an ordinary value. A String where a Number is expected, or the
	 * reverse, throws ClassCastException. A null for a numeric key throws NullPointerException.
	 */
	@Override
	public void SetValueByKeyCode(int in_key_code, Object in_obj)
	{
		// Key 1 and any key outside 2 to 35 match no case and are ignored without error, so the
		// packet type cannot be changed through this method.
		switch(in_key_code)
		{
			case 14:
				// Numeric keys accept any Number and convert it. A Double 2.9 for m_active becomes
				// 2, because intValue truncates toward zero. A Long 4294967297 becomes 1, because
				// intValue keeps only the low 32 bits. An Integer 3 sent for m_cash becomes 3.0.
				m_active = ((Number)in_obj).intValue();
				m_omit_active = false;
				break;
			case 9:
				m_allpl = ((Number)in_obj).doubleValue();
				m_omit_allpl = false;
				break;
			case 25:
				m_allplrt = ((Number)in_obj).doubleValue();
				m_omit_allplrt = false;
				break;
			case 27:
				m_bigloss = ((Number)in_obj).intValue();
				m_omit_bigloss = false;
				break;
			case 26:
				m_bigwin = ((Number)in_obj).intValue();
				m_omit_bigwin = false;
				break;
			case 6:
				m_cash = ((Number)in_obj).doubleValue();
				m_omit_cash = false;
				break;
			case 11:
				m_cdepo = ((Number)in_obj).doubleValue();
				m_omit_cdepo = false;
				break;
			case 29:
				m_closecnt = ((Number)in_obj).intValue();
				m_omit_closecnt = false;
				break;
			case 15:
				// String keys store the reference as given. Casting null to String succeeds, so a
				// null is stored and the flag is still cleared.
				m_ctime = ((String)in_obj);
				m_omit_ctime = false;
				break;
			case 16:
				m_curr = ((String)in_obj);
				m_omit_curr = false;
				break;
			case 33:
				m_derby = ((String)in_obj);
				m_omit_derby = false;
				break;
			case 34:
				m_err = ((String)in_obj);
				m_omit_err = false;
				break;
			case 7:
				m_margin = ((Number)in_obj).doubleValue();
				m_omit_margin = false;
				break;
			case 5:
				m_mkt = ((String)in_obj);
				m_omit_mkt = false;
				break;
			case 35:
				m_msg = ((String)in_obj);
				m_omit_msg = false;
				break;
			case 22:
				m_mtd = ((Number)in_obj).doubleValue();
				m_omit_mtd = false;
				break;
			case 17:
				m_ondate = ((String)in_obj);
				m_omit_ondate = false;
				break;
			case 19:
				m_ontime = ((String)in_obj);
				m_omit_ontime = false;
				break;
			case 8:
				m_pl = ((Number)in_obj).doubleValue();
				m_omit_pl = false;
				break;
			case 20:
				m_plrt = ((Number)in_obj).doubleValue();
				m_omit_plrt = false;
				break;
			case 21:
				m_plrt5d = ((Number)in_obj).doubleValue();
				m_omit_plrt5d = false;
				break;
			case 23:
				m_qtd = ((Number)in_obj).doubleValue();
				m_omit_qtd = false;
				break;
			case 31:
				m_rank = ((Number)in_obj).doubleValue();
				m_omit_rank = false;
				break;
			case 32:
				m_rankper = ((Number)in_obj).doubleValue();
				m_omit_rankper = false;
				break;
			case 12:
				m_rollprc = ((Number)in_obj).doubleValue();
				m_omit_rollprc = false;
				break;
			// Keys 2 and 3 write m_seq and m_acct and have no flag to clear.
			case 2:
				m_seq = ((Number)in_obj).intValue();
				break;
			case 18:
				m_trdate = ((String)in_obj);
				m_omit_trdate = false;
				break;
			case 28:
				m_trdcnt = ((Number)in_obj).intValue();
				m_omit_trdcnt = false;
				break;
			case 13:
				m_unitprc = ((Number)in_obj).doubleValue();
				m_omit_unitprc = false;
				break;
			case 10:
				m_urpl = ((Number)in_obj).doubleValue();
				m_omit_urpl = false;
				break;
			case 4:
				m_user = ((String)in_obj);
				m_omit_user = false;
				break;
			case 30:
				m_winrt = ((Number)in_obj).doubleValue();
				m_omit_winrt = false;
				break;
			case 24:
				m_ytd = ((Number)in_obj).doubleValue();
				m_omit_ytd = false;
				break;
			case 3:
				m_acct = ((String)in_obj);
				break;
		}
	}

}
