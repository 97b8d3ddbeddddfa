/*
 * Carries one account's risk and trading settings, keyed by user and account with a sequence
 * number, as a BasePacket of the AccountSetting type. Each setting has an m_omit_ flag marking
 * whether it holds the Omits marker; seq, user and account have none. The constructor stores every
 * given value and flags markers, SetValueByKeyCode stores and clears the flag, and the set_
 * methods flag markers without storing them. Key codes 1 to 14 map to the packet type and then the
 * fields in declaration order.
 */
package pkts;

import java.io.Serializable;

import pkt.def.PacketDef;
import pkt.field.values.Omits;
import pkt.java.BasePacket;

/**
 * Account Setting Packet
 *
 */
public class AccountSettingPacket extends BasePacket implements Serializable {

	/**
	 * Seq id
	 */
	public int m_seq;
	
	/**
	 * User ID
	 */
	public String m_user;
	
	/**
	 * Account ID
	 */
	public String m_account;
	
	/**
	 * StopLoss Setting
	 */
	public double m_stoploss;
	
	/**
	 * Defq Setting
	 */
	public double m_defq;
	
	/**
	 * Company SL Setting
	 */
	public double m_company_sl;
	
	/**
	 * Trailing Stop Setting
	 */
	public double m_trailing_stop;
	
	/**
	 * Trading Type Setting
	 */
	public int m_trading_type;
	
	/**
	 * Daily SL Setting
	 */
	public double m_daily_sl;
	
	/**
	 * Account SL Setting
	 */
	public double m_account_sl;
	
	/**
	 * Defq2 Setting
	 */
	public String m_defq2;
	
	/**
	 * No Average Down Setting
	 */
	public int m_no_avg_down;
	
	/**
	 * Stop Win Setting
	 */
	public double m_stop_win;
	
	

	/**
	 * Fixed version number for Java serialization; changing it makes previously serialized
	 * instances of this class fail to deserialize.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Constructor AccountSettingPacket 
	 */
	public AccountSettingPacket()
	{
		super( PacketDef.AccountSetting );
	}
	
	
	/**
	 * Constructor AccountSettingPacket
	 * @param seq
	 * @param user
	 * @param account
	 * @param stoploss
	 * @param defq
	 * @param company_sl
	 * @param trailing_stop
	 * @param trading_type
	 * @param daily_sl
	 * @param account_sl
	 * @param defq2
	 */
	public AccountSettingPacket(int seq, String user, String account, double stoploss, double defq, double company_sl, double trailing_stop, int trading_type, double daily_sl, double account_sl, String defq2)
	{
		// Delegating first sets the packet type and runs the field initializers, so the omit flags
		// assigned below stick; no_avg_down and stop_win are not parameters and stay 0 with their
		// flags false.
		this();
		 this.m_seq=seq;
		 this.m_user=user;
		 this.m_account=account;
		 // Omits.isOmit is called with double, int and String values alike; the value is stored
		 // even when it is the marker, so only the flag distinguishes it.
		 if (Omits.isOmit(stoploss))
			 this.m_omit_stoploss = true;
		 else
			 this.m_omit_stoploss = false;
		 this.m_stoploss=stoploss;
		 if (Omits.isOmit(defq))
			 this.m_omit_defq = true;
		 else
			 this.m_omit_defq = false;
		 this.m_defq=defq;
		 if (Omits.isOmit(company_sl))
			 this.m_omit_company_sl = true;
		 else
			 this.m_omit_company_sl = false;
		 this.m_company_sl=company_sl;
		 if (Omits.isOmit(trailing_stop))
			 this.m_omit_trailing_stop = true;
		 else
			 this.m_omit_trailing_stop = false;
		 this.m_trailing_stop=trailing_stop;
		 if (Omits.isOmit(trading_type))
			 this.m_omit_trading_type = true;
		 else
			 this.m_omit_trading_type = false;
		 this.m_trading_type=trading_type;
		 if (Omits.isOmit(daily_sl))
			 this.m_omit_daily_sl = true;
		 else
			 this.m_omit_daily_sl = false;
		 this.m_daily_sl=daily_sl;
		 if (Omits.isOmit(account_sl))
			 this.m_omit_account_sl = true;
		 else
			 this.m_omit_account_sl = false;
		 this.m_account_sl=account_sl;
		 if (Omits.isOmit(defq2))
			 this.m_omit_defq2 = true;
		 else
			 this.m_omit_defq2 = false;
		 this.m_defq2=defq2;
	}


	@Override
	public Object GetValueByKeyCode(int keycode) {
		// Values are returned even when their omit flag is set, so a reader must check the m_omit_
		// fields itself; doubles and ints come back boxed as Double and Integer, and unknown codes
		// give null.
		Object val = null;
		
		switch(keycode)
		{
			case 1:
				val = super.get_pt();
				break;
			case 2:
				val = this.m_seq;
				break;
			case 3:
				val = this.m_user;
				break;
			case 4:
				val = this.m_account;
				break;
			case 5:
				val = this.m_stoploss;
				break;
			case 6:
				val = this.m_defq;
				break;
			case 7:
				val = this.m_company_sl;
				break;
			case 8:
				val = this.m_trailing_stop;
				break;
			case 9:
				val = this.m_trading_type;
				break;
			case 10:
				val = this.m_daily_sl;
				break;
			case 11:
				val = this.m_account_sl;
				break;
			case 12:
				val = this.m_defq2;
				break;
			case 13:
				val = this.m_no_avg_down;
				break;
			case 14:
				val = this.m_stop_win;
				break;
		}
		
		return val;
	}


	@Override
	public void SetValueByKeyCode(int keycode, Object o) {
		// Numeric cases take any Number, so an Integer 3 for key 5 stores 3.0; a null or
		// non-Number value throws before the flag is touched. Code 1 and unknown codes are
		// ignored.
		switch(keycode)
		{

			case 2:
				this.m_seq = ((Number)o).intValue();
				break;
			case 3:
				this.m_user = (String)o;
				break;
			case 4:
				this.m_account = (String)o;
				break;
			case 5:
				this.m_stoploss = ((Number)o).doubleValue();
				this.m_omit_stoploss = false;
				break;
			case 6:
				this.m_defq = ((Number)o).doubleValue();
				this.m_omit_defq = false;
				break;
			case 7:
				this.m_company_sl = ((Number)o).doubleValue();
				this.m_omit_company_sl = false;
				break;
			case 8:
				this.m_trailing_stop = ((Number)o).doubleValue();
				this.m_omit_trailing_stop = false;
				break;
			case 9:
				// intValue truncates, so a Double 2.9 stores trading type 2.
				this.m_trading_type = ((Number)o).intValue();
				this.m_omit_trading_type = false;
				break;
			case 10:
				this.m_daily_sl = ((Number)o).doubleValue();
				this.m_omit_daily_sl = false;
				break;
			case 11:
				this.m_account_sl = ((Number)o).doubleValue();
				this.m_omit_account_sl = false;
				break;
			case 12:
				// This is a String cast, so a numeric defq2 value throws ClassCastException.
				this.m_defq2 = (String)o;
				this.m_omit_defq2 = false;
				break;
			case 13:
				this.m_no_avg_down = ((Number)o).intValue();
				this.m_omit_no_avg_down = false;
				break;
			case 14:
				this.m_stop_win = ((Number)o).doubleValue();
				this.m_omit_stop_win = false;
				break;
		}
		
	}

	/**
	 * True when stoploss holds the omit marker; it starts false, so an untouched setting counts as
	 * present with value 0.0.
	 */
	public boolean m_omit_stoploss = false;
	
	/**
	 * StopLoss Setting
	 */
	public void set_stoploss(double stoploss)
	{
		 // A marker raises the flag and keeps the previous m_stoploss, unlike the constructor,
		 // which stores it; the other set_ methods below follow this pattern.
		 if (Omits.isOmit(stoploss))
			 this.m_omit_stoploss = true;
		 else
		 {
			 this.m_omit_stoploss = false;
			 this.m_stoploss=stoploss;
		 }
	}

	public boolean m_omit_defq = false;
	
	/**
	 * Defq Setting
	 */
	public void set_defq(double defq)
	{
		 if (Omits.isOmit(defq))
			 this.m_omit_defq = true;
		 else
		 {
			 this.m_omit_defq = false;
			 this.m_defq=defq;
		 }
	}

	public boolean m_omit_company_sl = false;
	
	/**
	 * Company SL Setting
	 */
	public void set_company_sl(double company_sl)
	{
		 if (Omits.isOmit(company_sl))
			 this.m_omit_company_sl = true;
		 else
		 {
			 this.m_omit_company_sl = false;
			 this.m_company_sl=company_sl;
		 }
	}

	public boolean m_omit_trailing_stop = false;
	
	/**
	 * Trailing Stop Setting
	 */
	public void set_trailing_stop(double trailing_stop)
	{
		 if (Omits.isOmit(trailing_stop))
			 this.m_omit_trailing_stop = true;
		 else
		 {
			 this.m_omit_trailing_stop = false;
			 this.m_trailing_stop=trailing_stop;
		 }
	}

	public boolean m_omit_trading_type = false;
	
	/**
	 * Trading Type Setting
	 */
	public void set_trading_type(int trading_type)
	{
		 if (Omits.isOmit(trading_type))
			 this.m_omit_trading_type = true;
		 else
		 {
			 this.m_omit_trading_type = false;
			 this.m_trading_type=trading_type;
		 }
	}

	public boolean m_omit_daily_sl = false;
	
	/**
	 * Daily SL Setting
	 */
	public void set_daily_sl(double daily_sl)
	{
		 if (Omits.isOmit(daily_sl))
			 this.m_omit_daily_sl = true;
		 else
		 {
			 this.m_omit_daily_sl = false;
			 this.m_daily_sl=daily_sl;
		 }
	}

	public boolean m_omit_account_sl = false;
	
	/**
	 * Account SL Setting
	 */
	public void set_account_sl(double account_sl)
	{
		 if (Omits.isOmit(account_sl))
			 this.m_omit_account_sl = true;
		 else
		 {
			 this.m_omit_account_sl = false;
			 this.m_account_sl=account_sl;
		 }
	}

	public boolean m_omit_defq2 = false;
	
	/**
	 * Defq2 Setting
	 */
	public void set_defq2(String defq2)
	{
		 if (Omits.isOmit(defq2))
			 this.m_omit_defq2 = true;
		 else
		 {
			 this.m_omit_defq2 = false;
			 this.m_defq2=defq2;
		 }
	}

	public boolean m_omit_no_avg_down = false;
	
	/**
	 * No Average Down Setting
	 */
	public void set_no_avg_down(int no_avg_down)
	{
		 // no_avg_down is not a constructor parameter, so this setter, key code 13 or a direct
		 // field write are the ways to give it a value.
		 if (Omits.isOmit(no_avg_down))
			 this.m_omit_no_avg_down = true;
		 else
		 {
			 this.m_omit_no_avg_down = false;
			 this.m_no_avg_down=no_avg_down;
		 }
	}

	public boolean m_omit_stop_win = false;
	
	/**
	 * Stop Win Setting
	 */
	public void set_stop_win(double stop_win)
	{
		 // Like no_avg_down, stop_win is absent from the constructor; a marker here leaves it at
		 // its prior value, 0.0 if never set.
		 if (Omits.isOmit(stop_win))
			 this.m_omit_stop_win = true;
		 else
		 {
			 this.m_omit_stop_win = false;
			 this.m_stop_win=stop_win;
		 }
	}

}
