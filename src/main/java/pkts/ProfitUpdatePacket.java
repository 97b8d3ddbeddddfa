/*
 * Holds one profit update for an account: an account string, an AccountPL summary, a Position list
 * of PL entries that each hold a RiskControl, and a trader number. Most members pair a value with
 * an m_omit_ flag. The constructors and set_ methods raise a flag when Omits.isOmit reports the
 * argument as the omit marker, or when a struct argument is that type's shared static Omit
 * instance. GetValueByKeyCode and SetValueByKeyCode give each member a fixed numeric key for
 * generic access, and a write by key always clears the member's flag. Nested types follow the same
 * pattern with their own key numbering, starting at 1.
 */
package pkts;

import java.io.Serializable;

import pkt.codec.GetMember;
import pkt.def.PacketDef;
import pkt.field.values.Omits;
import pkt.fields.ArrayFieldObject;
import pkt.java.BasePacket;

public class ProfitUpdatePacket extends BasePacket implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * When true, m_accpl holds the shared AccountPL.Omit instance. A new packet starts with the
	 * flag false and a fresh, empty AccountPL, so reading nested fields never meets null.
	 */
	public boolean m_omit_accpl = false;
	public AccountPL m_accpl = new AccountPL();
	public boolean m_omit_pos = false;
	public Position m_pos = new Position();
	public boolean m_omit_trader = false;
	/**
	 * Has no omit flag, so it is always treated as present; after the no-arg constructor it is
	 * null until set.
	 */
	public String m_account;
	public int m_trader;
	/**
	 * Passes PacketDef.ProfitUpdate to the base class, which fixes the packet type. The full
	 * constructor chains here first, so the type is set before any member is assigned.
	 */
	public ProfitUpdatePacket() {
		super(PacketDef.ProfitUpdate);
	}
	public ProfitUpdatePacket(String account, AccountPL accpl, Position pos, int trader) {
		this();
		this.m_account = account;
		// Omission is detected by identity. Only the static AccountPL.Omit instance counts, so a
		// separately built empty AccountPL is sent as present.
		if (accpl == AccountPL.Omit)
			this.m_omit_accpl = true;
		else
			this.m_omit_accpl = false;
		// The argument is stored even when it is the Omit marker, so m_accpl then points at the
		// shared static instance, and changing its fields would change it for every packet that
		// uses it.
		this.m_accpl = accpl;
		if (pos == Position.Omit)
			this.m_omit_pos = true;
		else
			this.m_omit_pos = false;
		this.m_pos = pos;
		// The int is checked through Omits.isOmit, not by identity, because a primitive has no
		// sentinel object.
		if (Omits.isOmit(trader))
			this.m_omit_trader = true;
		else
			this.m_omit_trader = false;
		this.m_trader = trader;
	}
	@Override
	public Object GetValueByKeyCode(int keyCode) {
		// Key 1 gives the packet type through get_pt from the base class. Keys 2 to 5 map to
		// account, accpl, pos and trader. Any other key returns null.
		switch(keyCode) {
		case 1:
			return get_pt();
		case 2:
			return this.m_account;
		case 3:
			return this.m_accpl;
		case 4:
			return this.m_pos;
		case 5:
			// Autoboxes to Integer. The omit flag is not consulted, so an omitted trader still
			// returns whatever number is stored.
			return this.m_trader;
		}
		return null;
	}
	@Override
	public void SetValueByKeyCode(int keyCode, Object value) {
		// Key 1 has no case, so the packet type set by the constructor cannot be changed this way.
		// Unknown keys are ignored without error.
		switch(keyCode) {
		case 2:
			// A value of the wrong class fails the cast with ClassCastException. A null passes the
			// cast and clears the account.
			this.m_account=((String)value);
			break;
		case 3:
			// Clears the flag even if the value passed is AccountPL.Omit itself, so a value set by
			// key is always treated as present.
			this.m_accpl=((AccountPL)value);
			this.m_omit_accpl = false;
			break;
		case 4:
			this.m_pos=((Position)value);
			this.m_omit_pos = false;
			break;
		case 5:
			// Accepts any Number, for example Long 7L becomes 7. A long outside int range is
			// truncated by intValue.
			this.m_trader=((Number)value).intValue();
			this.m_omit_trader = false;
			break;
		}
	}
	/**
	 * Unlike the constructor, an omit value here only raises the flag and leaves the previous
	 * m_trader in place. A later present value overwrites the number and clears the flag.
	 */
	public void set_trader(int trader) {
		if (Omits.isOmit(trader))
			this.m_omit_trader = true;
		else {
			this.m_omit_trader = false;
			this.m_trader = trader;
		}
	}
	/* opt struct */
	public static class RiskControl extends GetMember implements Serializable {
		/**
		 * Shared, mutable marker instance. Callers pass it to mean the whole struct is absent, and
		 * isOmit compares against it by reference.
		 */
		public static RiskControl Omit = new RiskControl();
		public boolean m_omit_stop_loss = false;
		public double m_stop_loss;
		public boolean m_omit_stop_win = false;
		public double m_stop_win;
		public boolean m_omit_trailing_stop = false;
		public double m_trailing_stop;
		public boolean m_omit_day_trade = false;
		public int m_day_trade;
		public RiskControl() {
			
		}
		public RiskControl(double stop_loss, double stop_win, double trailing_stop, int day_trade) {
			this();
			// Each argument is checked on its own, so any mix of present and omitted limits can be
			// built, for example an omitted stop_loss with a present stop_win.
			if (Omits.isOmit(stop_loss))
				this.m_omit_stop_loss = true;
			else
				this.m_omit_stop_loss = false;
			this.m_stop_loss = stop_loss;
			if (Omits.isOmit(stop_win))
				this.m_omit_stop_win = true;
			else
				this.m_omit_stop_win = false;
			this.m_stop_win = stop_win;
			if (Omits.isOmit(trailing_stop))
				this.m_omit_trailing_stop = true;
			else
				this.m_omit_trailing_stop = false;
			this.m_trailing_stop = trailing_stop;
			if (Omits.isOmit(day_trade))
				this.m_omit_day_trade = true;
			else
				this.m_omit_day_trade = false;
			this.m_day_trade = day_trade;
		}
		@Override
		public Object GetValueByKeyCode(int keyCode) {
			switch(keyCode) {
			case 1:
				// Returns the stored double autoboxed to Double, whatever the flag says. Keys
				// outside 1 to 4 return null.
				return this.m_stop_loss;
			case 2:
				return this.m_stop_win;
			case 3:
				return this.m_trailing_stop;
			case 4:
				return this.m_day_trade;
			}
			return null;
		}
		@Override
		public void SetValueByKeyCode(int keyCode, Object value) {
			switch(keyCode) {
			case 1:
				// Any Number is converted, for example Integer 5 becomes 5.0. A non-Number throws
				// ClassCastException, and a null throws NullPointerException when doubleValue is
				// called.
				this.m_stop_loss=((Number)value).doubleValue();
				this.m_omit_stop_loss = false;
				break;
			case 2:
				this.m_stop_win=((Number)value).doubleValue();
				this.m_omit_stop_win = false;
				break;
			case 3:
				this.m_trailing_stop=((Number)value).doubleValue();
				this.m_omit_trailing_stop = false;
				break;
			case 4:
				// intValue drops any fraction, so a Double 2.9 is stored as 2.
				this.m_day_trade=((Number)value).intValue();
				this.m_omit_day_trade = false;
				break;
			}
		}
		/**
		 * Only the static Omit instance returns true, even if every flag on another instance is
		 * raised.
		 */
		public boolean isOmit() { return this == Omit; }
		/**
		 * This and the following setters share one rule: an omit marker raises the flag but keeps
		 * the old value, and any other value is stored and clears the flag.
		 */
		public void set_day_trade(int day_trade) {
			if (Omits.isOmit(day_trade))
				this.m_omit_day_trade = true;
			else {
				this.m_omit_day_trade = false;
				this.m_day_trade = day_trade;
			}
		}
		public void set_stop_loss(double stop_loss) {
			if (Omits.isOmit(stop_loss))
				this.m_omit_stop_loss = true;
			else {
				this.m_omit_stop_loss = false;
				this.m_stop_loss = stop_loss;
			}
		}
		public void set_stop_win(double stop_win) {
			if (Omits.isOmit(stop_win))
				this.m_omit_stop_win = true;
			else {
				this.m_omit_stop_win = false;
				this.m_stop_win = stop_win;
			}
		}
		public void set_trailing_stop(double trailing_stop) {
			if (Omits.isOmit(trailing_stop))
				this.m_omit_trailing_stop = true;
			else {
				this.m_omit_trailing_stop = false;
				this.m_trailing_stop = trailing_stop;
			}
		}
	}
	/* opt struct */
	public static class PL extends GetMember implements Serializable {
		public static PL Omit = new PL();
		public boolean m_omit_sym = false;
		public String m_sym;
		public boolean m_omit_urpl = false;
		public double m_urpl;
		public boolean m_omit_qty = false;
		public double m_qty;
		public boolean m_omit_price = false;
		public String m_price;
		public boolean m_omit_avalqty = false;
		public double m_avalqty;
		public boolean m_omit_today_avalqty = false;
		public double m_today_avalqty;
		public boolean m_omit_yesterday_avalqty = false;
		public double m_yesterday_avalqty;
		public boolean m_omit_open_price = false;
		public double m_open_price;
		public boolean m_omit_useMargin = false;
		public double m_useMargin;
		public boolean m_omit_risk_control = false;
		/**
		 * Starts as a fresh RiskControl rather than null, so nested setters can be called on a new
		 * PL directly.
		 */
		public RiskControl m_risk_control = new RiskControl();
		public PL() {
			
		}
		public PL(String sym, double urpl, double qty, String price, double avalqty, double today_avalqty, double yesterday_avalqty, double open_price, double useMargin, RiskControl risk_control) {
			this();
			// String members are also checked through Omits.isOmit, so which string counts as
			// omitted is decided there.
			if (Omits.isOmit(sym))
				this.m_omit_sym = true;
			else
				this.m_omit_sym = false;
			this.m_sym = sym;
			if (Omits.isOmit(urpl))
				this.m_omit_urpl = true;
			else
				this.m_omit_urpl = false;
			this.m_urpl = urpl;
			if (Omits.isOmit(qty))
				this.m_omit_qty = true;
			else
				this.m_omit_qty = false;
			this.m_qty = qty;
			if (Omits.isOmit(price))
				this.m_omit_price = true;
			else
				this.m_omit_price = false;
			this.m_price = price;
			if (Omits.isOmit(avalqty))
				this.m_omit_avalqty = true;
			else
				this.m_omit_avalqty = false;
			this.m_avalqty = avalqty;
			if (Omits.isOmit(today_avalqty))
				this.m_omit_today_avalqty = true;
			else
				this.m_omit_today_avalqty = false;
			this.m_today_avalqty = today_avalqty;
			if (Omits.isOmit(yesterday_avalqty))
				this.m_omit_yesterday_avalqty = true;
			else
				this.m_omit_yesterday_avalqty = false;
			this.m_yesterday_avalqty = yesterday_avalqty;
			if (Omits.isOmit(open_price))
				this.m_omit_open_price = true;
			else
				this.m_omit_open_price = false;
			this.m_open_price = open_price;
			if (Omits.isOmit(useMargin))
				this.m_omit_useMargin = true;
			else
				this.m_omit_useMargin = false;
			this.m_useMargin = useMargin;
			// Identity check against RiskControl.Omit, as for the other struct-valued members.
			if (risk_control == RiskControl.Omit)
				this.m_omit_risk_control = true;
			else
				this.m_omit_risk_control = false;
			// Stored as given, so the PL shares the caller's RiskControl object, or the static
			// marker when it is omitted.
			this.m_risk_control = risk_control;
		}
		@Override
		public Object GetValueByKeyCode(int keyCode) {
			switch(keyCode) {
			case 1:
				return this.m_sym;
			case 2:
				return this.m_urpl;
			case 3:
				return this.m_qty;
			case 4:
				return this.m_price;
			case 5:
				return this.m_avalqty;
			case 6:
				return this.m_today_avalqty;
			case 7:
				return this.m_yesterday_avalqty;
			case 8:
				return this.m_open_price;
			case 9:
				return this.m_useMargin;
			case 10:
				// Returns the nested object itself, so changes made through the returned reference
				// affect this PL.
				return this.m_risk_control;
			}
			return null;
		}
		@Override
		public void SetValueByKeyCode(int keyCode, Object value) {
			switch(keyCode) {
			case 1:
				// A null String passes the cast, so this stores null while still marking sym
				// present.
				this.m_sym=((String)value);
				this.m_omit_sym = false;
				break;
			case 2:
				this.m_urpl=((Number)value).doubleValue();
				this.m_omit_urpl = false;
				break;
			case 3:
				this.m_qty=((Number)value).doubleValue();
				this.m_omit_qty = false;
				break;
			case 4:
				this.m_price=((String)value);
				this.m_omit_price = false;
				break;
			case 5:
				this.m_avalqty=((Number)value).doubleValue();
				this.m_omit_avalqty = false;
				break;
			case 6:
				this.m_today_avalqty=((Number)value).doubleValue();
				this.m_omit_today_avalqty = false;
				break;
			case 7:
				this.m_yesterday_avalqty=((Number)value).doubleValue();
				this.m_omit_yesterday_avalqty = false;
				break;
			case 8:
				this.m_open_price=((Number)value).doubleValue();
				this.m_omit_open_price = false;
				break;
			case 9:
				this.m_useMargin=((Number)value).doubleValue();
				this.m_omit_useMargin = false;
				break;
			case 10:
				// Replaces the nested struct as one unit; the fields of the old RiskControl are
				// not merged in.
				this.m_risk_control=((RiskControl)value);
				this.m_omit_risk_control = false;
				break;
			}
		}
		/**
		 * Compares by identity with PL.Omit, so a PL built with every member omitted is still not
		 * the marker.
		 */
		public boolean isOmit() { return this == Omit; }
		public void set_avalqty(double avalqty) {
			if (Omits.isOmit(avalqty))
				this.m_omit_avalqty = true;
			else {
				this.m_omit_avalqty = false;
				this.m_avalqty = avalqty;
			}
		}
		public void set_open_price(double open_price) {
			if (Omits.isOmit(open_price))
				this.m_omit_open_price = true;
			else {
				this.m_omit_open_price = false;
				this.m_open_price = open_price;
			}
		}
		public void set_price(String price) {
			if (Omits.isOmit(price))
				this.m_omit_price = true;
			else {
				this.m_omit_price = false;
				this.m_price = price;
			}
		}
		public void set_qty(double qty) {
			if (Omits.isOmit(qty))
				this.m_omit_qty = true;
			else {
				this.m_omit_qty = false;
				this.m_qty = qty;
			}
		}
		public void set_sym(String sym) {
			if (Omits.isOmit(sym))
				this.m_omit_sym = true;
			else {
				this.m_omit_sym = false;
				this.m_sym = sym;
			}
		}
		public void set_today_avalqty(double today_avalqty) {
			if (Omits.isOmit(today_avalqty))
				this.m_omit_today_avalqty = true;
			else {
				this.m_omit_today_avalqty = false;
				this.m_today_avalqty = today_avalqty;
			}
		}
		public void set_urpl(double urpl) {
			if (Omits.isOmit(urpl))
				this.m_omit_urpl = true;
			else {
				this.m_omit_urpl = false;
				this.m_urpl = urpl;
			}
		}
		public void set_useMargin(double useMargin) {
			if (Omits.isOmit(useMargin))
				this.m_omit_useMargin = true;
			else {
				this.m_omit_useMargin = false;
				this.m_useMargin = useMargin;
			}
		}
		public void set_yesterday_avalqty(double yesterday_avalqty) {
			if (Omits.isOmit(yesterday_avalqty))
				this.m_omit_yesterday_avalqty = true;
			else {
				this.m_omit_yesterday_avalqty = false;
				this.m_yesterday_avalqty = yesterday_avalqty;
			}
		}
	}
	/* vectors */
	public static class Position extends ArrayFieldObject<PL> implements Serializable {
		public static Position Omit = new Position();
		public Position() {
			
		}
		/**
		 * Adds the entries in argument order. Calling it with no arguments gives an empty list,
		 * which is still a distinct object from Omit.
		 */
		public Position(PL... pls) {
			for (PL pl: pls) {
				this.add(pl);
			}
		}
		@Override
		public void add(PL pl) {
			// Delegates unchanged to the base list; the override adds no checks, so null or
			// duplicate entries are kept as passed.
			super.add(pl);
		}
		/**
		 * Only the static Omit instance returns true; an empty list built elsewhere is not
		 * omitted.
		 */
		public boolean isOmit() { return this == Omit; }
	}
	/* opt struct */
	public static class AccountPL extends GetMember implements Serializable {
		public static AccountPL Omit = new AccountPL();
		public boolean m_omit_value = false;
		public double m_value;
		public boolean m_omit_cash = false;
		public double m_cash;
		public boolean m_omit_margin = false;
		public double m_margin;
		public boolean m_omit_dpl = false;
		public double m_dpl;
		public boolean m_omit_pl = false;
		public double m_pl;
		public boolean m_omit_urpl = false;
		public double m_urpl;
		public boolean m_omit_currency = false;
		public String m_currency;
		public boolean m_omit_cavailabe = false;
		public double m_cavailabe;
		public boolean m_omit_cdeduct = false;
		public double m_cdeduct;
		public boolean m_omit_start_value = false;
		public double m_start_value;
		public boolean m_omit_cashdep = false;
		public double m_cashdep;
		public boolean m_omit_allpl = false;
		public double m_allpl;
		public boolean m_omit_rprc = false;
		public double m_rprc;
		public boolean m_omit_uprc = false;
		public double m_uprc;
		public boolean m_omit_ispc = false;
		public int m_ispc;
		public boolean m_omit_bod_totalpl = false;
		public double m_bod_totalpl;
		public AccountPL() {
			
		}
		/**
		 * Sixteen positional arguments in key order, each checked on its own, so swapping two
		 * doubles compiles but fills the wrong members.
		 */
		public AccountPL(double value, double cash, double margin, double dpl, double pl, double urpl, String currency, double cavailabe, double cdeduct, double start_value, double cashdep, double allpl, double rprc, double uprc, int ispc, double bod_totalpl) {
			this();
			if (Omits.isOmit(value))
				this.m_omit_value = true;
			else
				this.m_omit_value = false;
			this.m_value = value;
			if (Omits.isOmit(cash))
				this.m_omit_cash = true;
			else
				this.m_omit_cash = false;
			this.m_cash = cash;
			if (Omits.isOmit(margin))
				this.m_omit_margin = true;
			else
				this.m_omit_margin = false;
			this.m_margin = margin;
			if (Omits.isOmit(dpl))
				this.m_omit_dpl = true;
			else
				this.m_omit_dpl = false;
			this.m_dpl = dpl;
			if (Omits.isOmit(pl))
				this.m_omit_pl = true;
			else
				this.m_omit_pl = false;
			this.m_pl = pl;
			if (Omits.isOmit(urpl))
				this.m_omit_urpl = true;
			else
				this.m_omit_urpl = false;
			this.m_urpl = urpl;
			if (Omits.isOmit(currency))
				this.m_omit_currency = true;
			else
				this.m_omit_currency = false;
			this.m_currency = currency;
			if (Omits.isOmit(cavailabe))
				this.m_omit_cavailabe = true;
			else
				this.m_omit_cavailabe = false;
			this.m_cavailabe = cavailabe;
			if (Omits.isOmit(cdeduct))
				this.m_omit_cdeduct = true;
			else
				this.m_omit_cdeduct = false;
			this.m_cdeduct = cdeduct;
			if (Omits.isOmit(start_value))
				this.m_omit_start_value = true;
			else
				this.m_omit_start_value = false;
			this.m_start_value = start_value;
			if (Omits.isOmit(cashdep))
				this.m_omit_cashdep = true;
			else
				this.m_omit_cashdep = false;
			this.m_cashdep = cashdep;
			if (Omits.isOmit(allpl))
				this.m_omit_allpl = true;
			else
				this.m_omit_allpl = false;
			this.m_allpl = allpl;
			if (Omits.isOmit(rprc))
				this.m_omit_rprc = true;
			else
				this.m_omit_rprc = false;
			this.m_rprc = rprc;
			if (Omits.isOmit(uprc))
				this.m_omit_uprc = true;
			else
				this.m_omit_uprc = false;
			this.m_uprc = uprc;
			if (Omits.isOmit(ispc))
				this.m_omit_ispc = true;
			else
				this.m_omit_ispc = false;
			this.m_ispc = ispc;
			if (Omits.isOmit(bod_totalpl))
				this.m_omit_bod_totalpl = true;
			else
				this.m_omit_bod_totalpl = false;
			this.m_bod_totalpl = bod_totalpl;
		}
		@Override
		public Object GetValueByKeyCode(int keyCode) {
			switch(keyCode) {
			case 1:
				// Doubles come back as Double, currency as String and ispc as Integer. Callers
				// must cast by key, and keys outside 1 to 16 return null.
				return this.m_value;
			case 2:
				return this.m_cash;
			case 3:
				return this.m_margin;
			case 4:
				return this.m_dpl;
			case 5:
				return this.m_pl;
			case 6:
				return this.m_urpl;
			case 7:
				return this.m_currency;
			case 8:
				return this.m_cavailabe;
			case 9:
				return this.m_cdeduct;
			case 10:
				return this.m_start_value;
			case 11:
				return this.m_cashdep;
			case 12:
				return this.m_allpl;
			case 13:
				return this.m_rprc;
			case 14:
				return this.m_uprc;
			case 15:
				return this.m_ispc;
			case 16:
				return this.m_bod_totalpl;
			}
			return null;
		}
		@Override
		public void SetValueByKeyCode(int keyCode, Object value) {
			switch(keyCode) {
			case 1:
				this.m_value=((Number)value).doubleValue();
				this.m_omit_value = false;
				break;
			case 2:
				this.m_cash=((Number)value).doubleValue();
				this.m_omit_cash = false;
				break;
			case 3:
				this.m_margin=((Number)value).doubleValue();
				this.m_omit_margin = false;
				break;
			case 4:
				this.m_dpl=((Number)value).doubleValue();
				this.m_omit_dpl = false;
				break;
			case 5:
				this.m_pl=((Number)value).doubleValue();
				this.m_omit_pl = false;
				break;
			case 6:
				this.m_urpl=((Number)value).doubleValue();
				this.m_omit_urpl = false;
				break;
			case 7:
				// A non-String value throws ClassCastException before the flag is touched, so a
				// failed write leaves the member and its flag unchanged.
				this.m_currency=((String)value);
				this.m_omit_currency = false;
				break;
			case 8:
				this.m_cavailabe=((Number)value).doubleValue();
				this.m_omit_cavailabe = false;
				break;
			case 9:
				this.m_cdeduct=((Number)value).doubleValue();
				this.m_omit_cdeduct = false;
				break;
			case 10:
				this.m_start_value=((Number)value).doubleValue();
				this.m_omit_start_value = false;
				break;
			case 11:
				this.m_cashdep=((Number)value).doubleValue();
				this.m_omit_cashdep = false;
				break;
			case 12:
				this.m_allpl=((Number)value).doubleValue();
				this.m_omit_allpl = false;
				break;
			case 13:
				this.m_rprc=((Number)value).doubleValue();
				this.m_omit_rprc = false;
				break;
			case 14:
				this.m_uprc=((Number)value).doubleValue();
				this.m_omit_uprc = false;
				break;
			case 15:
				// Converted with intValue, so a Double 3.7 is stored as 3.
				this.m_ispc=((Number)value).intValue();
				this.m_omit_ispc = false;
				break;
			case 16:
				this.m_bod_totalpl=((Number)value).doubleValue();
				this.m_omit_bod_totalpl = false;
				break;
			}
		}
		/**
		 * Identity test against AccountPL.Omit, the same test the packet constructor uses.
		 */
		public boolean isOmit() { return this == Omit; }
		/**
		 * These setters share one rule: a value Omits.isOmit accepts raises the flag and keeps the
		 * last stored number, and any other value is stored and marked present.
		 */
		public void set_allpl(double allpl) {
			if (Omits.isOmit(allpl))
				this.m_omit_allpl = true;
			else {
				this.m_omit_allpl = false;
				this.m_allpl = allpl;
			}
		}
		public void set_bod_totalpl(double bod_totalpl) {
			if (Omits.isOmit(bod_totalpl))
				this.m_omit_bod_totalpl = true;
			else {
				this.m_omit_bod_totalpl = false;
				this.m_bod_totalpl = bod_totalpl;
			}
		}
		public void set_cash(double cash) {
			if (Omits.isOmit(cash))
				this.m_omit_cash = true;
			else {
				this.m_omit_cash = false;
				this.m_cash = cash;
			}
		}
		public void set_cashdep(double cashdep) {
			if (Omits.isOmit(cashdep))
				this.m_omit_cashdep = true;
			else {
				this.m_omit_cashdep = false;
				this.m_cashdep = cashdep;
			}
		}
		public void set_cavailabe(double cavailabe) {
			if (Omits.isOmit(cavailabe))
				this.m_omit_cavailabe = true;
			else {
				this.m_omit_cavailabe = false;
				this.m_cavailabe = cavailabe;
			}
		}
		public void set_cdeduct(double cdeduct) {
			if (Omits.isOmit(cdeduct))
				this.m_omit_cdeduct = true;
			else {
				this.m_omit_cdeduct = false;
				this.m_cdeduct = cdeduct;
			}
		}
		public void set_currency(String currency) {
			if (Omits.isOmit(currency))
				this.m_omit_currency = true;
			else {
				this.m_omit_currency = false;
				this.m_currency = currency;
			}
		}
		public void set_dpl(double dpl) {
			if (Omits.isOmit(dpl))
				this.m_omit_dpl = true;
			else {
				this.m_omit_dpl = false;
				this.m_dpl = dpl;
			}
		}
		/**
		 * The int overload of Omits.isOmit decides omission here, unlike the double overload used
		 * by the neighbouring setters.
		 */
		public void set_ispc(int ispc) {
			if (Omits.isOmit(ispc))
				this.m_omit_ispc = true;
			else {
				this.m_omit_ispc = false;
				this.m_ispc = ispc;
			}
		}
		public void set_margin(double margin) {
			if (Omits.isOmit(margin))
				this.m_omit_margin = true;
			else {
				this.m_omit_margin = false;
				this.m_margin = margin;
			}
		}
		public void set_pl(double pl) {
			if (Omits.isOmit(pl))
				this.m_omit_pl = true;
			else {
				this.m_omit_pl = false;
				this.m_pl = pl;
			}
		}
		public void set_rprc(double rprc) {
			if (Omits.isOmit(rprc))
				this.m_omit_rprc = true;
			else {
				this.m_omit_rprc = false;
				this.m_rprc = rprc;
			}
		}
		public void set_start_value(double start_value) {
			if (Omits.isOmit(start_value))
				this.m_omit_start_value = true;
			else {
				this.m_omit_start_value = false;
				this.m_start_value = start_value;
			}
		}
		public void set_uprc(double uprc) {
			if (Omits.isOmit(uprc))
				this.m_omit_uprc = true;
			else {
				this.m_omit_uprc = false;
				this.m_uprc = uprc;
			}
		}
		public void set_urpl(double urpl) {
			if (Omits.isOmit(urpl))
				this.m_omit_urpl = true;
			else {
				this.m_omit_urpl = false;
				this.m_urpl = urpl;
			}
		}
		/**
		 * As with the other setters, a flag raised here is cleared by a later present value or by
		 * SetValueByKeyCode with key 1.
		 */
		public void set_value(double value) {
			if (Omits.isOmit(value))
				this.m_omit_value = true;
			else {
				this.m_omit_value = false;
				this.m_value = value;
			}
		}
	}
}
