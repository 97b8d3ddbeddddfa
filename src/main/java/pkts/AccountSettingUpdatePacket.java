/*
 * Carries an account's settings as public fields and exposes them to generic code through integer
 * key codes. GetValueByKeyCode reads a field by code, SetValueByKeyCode writes one from a boxed
 * value, and code 1 maps to get_pt() from BasePacket. Every field except user and account has a
 * companion m_omit_ flag. Writing through SetValueByKeyCode clears that flag, while the set_
 * methods raise it instead of storing whenever Omits.isOmit accepts the value. Both paths share
 * the flags as plain public state, so whichever call comes last decides a field's flag.
 */
package pkts;

import java.io.Serializable;

import pkt.def.PacketDef;
import pkt.field.values.Omits;
import pkt.java.BasePacket;

/**
 * Key codes 2 to 27 follow the field declaration order below, so a new field needs its own code
 * added consistently to both switches.
 */
public class AccountSettingUpdatePacket extends BasePacket implements Serializable{

	/**
	 * Declaring the UID explicitly stops Java serialization from deriving one from the class
	 * shape, so editing fields does not by itself make earlier serialized instances unreadable.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * The packet type is fixed by passing PacketDef.AccountSettingUpdate to BasePacket; there is
	 * no constructor taking field values, so callers fill fields directly or through the setters.
	 */
	public AccountSettingUpdatePacket() {
		super(PacketDef.AccountSettingUpdate);
	}

	/**
	 * User and account are the only fields without omit flags or set_ methods; they are assigned
	 * only through SetValueByKeyCode or directly.
	 */
	public String 	m_user;
	public String 	m_account;
	public double 	m_stoploss; 
	public double 	m_defq;  
	public double 	m_company_sl; 
	public double 	m_leverage; 
	public double 	m_commission; 
	public double 	m_trailing_stop; 
	public int 		m_trading_type;	
	public double 	m_daily_sl;
	public double 	m_account_sl;
	public double 	m_max_daily_sl;
	public String 	m_stop_time_bgn;
	public String 	m_stop_time_end;
	public double 	m_company_slp;
	public double 	m_max_daily_slp;
	public String 	m_err;
	public String 	m_msg;
	public double 	m_margin_rate;
	public double 	m_account_slp;
	public String 	m_defq2;
	public double 	m_reserved_bpp;
	public int 		m_no_avg_down;
	public double 	m_stop_win;
	public int 		m_use_pool;
	public int 		m_company_day_trade;
	
	/**
	 * Returns primitive fields autoboxed: code 7 yields a Double and code 10 an Integer, while
	 * strings come back as stored, possibly null. Codes outside 1 to 27 fall through to null,
	 * which callers cannot tell apart from a null string field.
	 */
	@Override
	public Object GetValueByKeyCode(int key_code) {
		
		switch (key_code)
		{
			// Code 1 is not a field of this class; it is whatever BasePacket reports through
			// get_pt().
			case 	1: 		return 	get_pt();
			case 	2: 		return 	m_user;
			case 	3: 		return 	m_account;
			case 	4:		return 	m_stoploss; 	
			case 	5: 		return 	m_defq;			
			case 	6: 		return 	m_company_sl;	
			case 	7: 		return 	m_leverage;		
			case 	8: 		return 	m_commission;	
			case 	9: 		return 	m_trailing_stop;
			case 	10: 	return 	m_trading_type;	
			case 	11: 	return 	m_daily_sl;		
			case 	12: 	return 	m_account_sl;   
			case 	13: 	return 	m_max_daily_sl; 
			case 	14: 	return 	m_stop_time_bgn;
			case 	15: 	return 	m_stop_time_end;
			case 	16: 	return 	m_company_slp;	
			case 	17: 	return 	m_max_daily_slp;
     		case 	18: 	return 	m_err;
     		case 	19: 	return 	m_msg;		
     		case 	20: 	return 	m_margin_rate;				
     		case 	21: 	return 	m_account_slp;				
     		case 	22: 	return 	m_defq2;
     		case 	23: 	return 	m_reserved_bpp;				
     		case 	24: 	return 	m_no_avg_down;
     		case 	25: 	return 	m_stop_win;
     		case 	26: 	return 	m_use_pool;
     		case 	27: 	return 	m_company_day_trade;
		}
		return null;
	}

	/**
	 * Numeric codes accept any Number and convert it, so SetValueByKeyCode(4, Integer.valueOf(5))
	 * stores 5.0 in m_stoploss, and code 10 given 2.9 stores 2 through intValue. A null value for
	 * a numeric code throws NullPointerException, and a value of the wrong type throws
	 * ClassCastException. Code 1 and unknown codes are ignored, so the packet type cannot be
	 * changed here.
	 */
	@Override
	public void SetValueByKeyCode(int key_code, Object value) {
		
		switch (key_code)
		{
			case 	2: 		m_user 					= ((String)value);			break;
			case 	3: 		m_account 				= ((String)value); 			break;
			// Storing a value also clears the omit flag, so a field earlier marked omitted by a
			// set_ method becomes present again.
			case 	4: 		m_stoploss 				= ((Number)value).doubleValue();	m_omit_stoploss = false; 			break;
			case 	5: 		m_defq 					= ((Number)value).doubleValue();	m_omit_defq = false; 				break;
			case 	6: 		m_company_sl 			= ((Number)value).doubleValue();	m_omit_company_sl = false; 			break;
			case 	7: 		m_leverage 				= ((Number)value).doubleValue();	m_omit_leverage = false;			break;
			case 	8: 		m_commission 			= ((Number)value).doubleValue();	m_omit_commission = false; 			break;
			case 	9: 		m_trailing_stop 		= ((Number)value).doubleValue();	m_omit_trailing_stop = false; 		break;
			case 	10: 	m_trading_type			= ((Number)value).intValue();		m_omit_trading_type = false; 		break;
			case 	11: 	m_daily_sl 				= ((Number)value).doubleValue();	m_omit_daily_sl = false; 			break;
			case 	12: 	m_account_sl 			= ((Number)value).doubleValue();	m_omit_account_sl = false; 			break;
			case 	13: 	m_max_daily_sl 			= ((Number)value).doubleValue();	m_omit_max_daily_sl = false; 		break;
			case 	14: 	m_stop_time_bgn 		= ((String)value);					m_omit_stop_time_bgn = false;		break;
			case 	15: 	m_stop_time_end 		= ((String)value); 					m_omit_stop_time_end = false;		break;
			case 	16: 	m_company_slp 			= ((Number)value).doubleValue();	m_omit_company_slp = false; 		break;
			case 	17: 	m_max_daily_slp 		= ((Number)value).doubleValue();	m_omit_max_daily_slp = false;		break;
     		case 	18: 	m_err 					= ((String)value);					m_omit_err = false; 				break;
     		case 	19: 	m_msg 					= ((String)value);					m_omit_msg = false;					break;			
     		case 	20: 	m_margin_rate 			= ((Number)value).doubleValue();	m_omit_margin_rate = false; 		break;				
     		case 	21: 	m_account_slp			= ((Number)value).doubleValue();	m_omit_account_slp = false;			break;				
     		case 	22: 	m_defq2					= ((String)value);					m_omit_defq2 = false; 				break;
     		case 	23: 	m_reserved_bpp			= ((Number)value).doubleValue();	m_omit_reserved_bpp = false;		break;				
     		case 	24: 	m_no_avg_down 			= ((Number)value).intValue();		m_omit_no_avg_down = false;			break;
     		case 	25: 	m_stop_win 				= ((Number)value).doubleValue();	m_omit_stop_win = false; 			break;				
     		case 	26: 	m_use_pool 				= ((Number)value).intValue();		m_omit_use_pool = false; 			break;
     		case 	27: 	m_company_day_trade 	= ((Number)value).intValue();		m_omit_company_day_trade = false;	break;			
		}

	}

	
	/**
	 * Each flag starts false, meaning the field counts as present with its Java default (0, 0.0 or
	 * null) until a setter marks it omitted.
	 */
	public boolean	m_omit_stoploss = false;
	public boolean	m_omit_defq = false;
	public boolean	m_omit_company_sl = false;
	public boolean	m_omit_leverage = false;
	public boolean	m_omit_commission = false;
	public boolean	m_omit_trailing_stop = false;
	public boolean	m_omit_trading_type = false;
	public boolean	m_omit_daily_sl = false;
	public boolean	m_omit_account_sl = false;
	public boolean	m_omit_max_daily_sl = false;
	public boolean	m_omit_stop_time_bgn = false;
	public boolean	m_omit_stop_time_end = false;
	public boolean	m_omit_company_slp = false;
	public boolean	m_omit_max_daily_slp = false;
	public boolean	m_omit_err = false;
	public boolean	m_omit_msg = false;
	public boolean	m_omit_margin_rate = false;
	public boolean	m_omit_account_slp = false;
	public boolean	m_omit_defq2 = false;
	public boolean	m_omit_reserved_bpp = false;
	public boolean	m_omit_no_avg_down = false;
	public boolean	m_omit_stop_win = false;
	public boolean	m_omit_use_pool = false;
	public boolean	m_omit_company_day_trade = false;

	/**
	 * Each set_ method checks its argument with Omits.isOmit. On a match it only raises the flag
	 * and leaves the previous field value in place; otherwise it clears the flag and stores the
	 * argument.
	 */
	public void set_account_sl(double v) {		if(Omits.isOmit(v)){	m_omit_account_sl = true; }			else{	m_omit_account_sl = false; 	m_account_sl = v;		}}
	public void set_account_slp(double v) {		if(Omits.isOmit(v)){	m_omit_account_slp = true; }		else{	m_omit_account_slp = false; m_account_slp = v;		}}
	public void set_commission(double v) {		if(Omits.isOmit(v)){	m_omit_commission = true; }			else{	m_omit_commission = false; 	m_commission = v;		}}
	public void set_company_day_trade(int v) {	if(Omits.isOmit(v)){	m_omit_company_day_trade = true; }	else{	m_omit_company_day_trade = false; 	m_company_day_trade = v;}}
	public void set_company_sl(double v) {		if(Omits.isOmit(v)){	m_omit_company_sl = true; }			else{	m_omit_company_sl = false; 	m_company_sl = v;		}}
	public void set_company_slp(double v) {		if(Omits.isOmit(v)){	m_omit_company_slp = true; }		else{	m_omit_company_slp = false;	m_company_slp = v;		}}
	public void set_daily_sl(double v) {		if(Omits.isOmit(v)){	m_omit_daily_sl = true; }			else{	m_omit_daily_sl = false; 	m_daily_sl = v;			}}
	public void set_defq(double v) {			if(Omits.isOmit(v)){	m_omit_defq = true; }				else{	m_omit_defq = false; 		m_defq = v;				}}
	public void set_defq2(String v) {			if(Omits.isOmit(v)){	m_omit_defq2 = true; }				else{	m_omit_defq2 = false; 		m_defq2 = v;			}}
	public void set_err(String v) {				if(Omits.isOmit(v)){	m_omit_err = true; }				else{	m_omit_err = false; 		m_err = v;				}}
	/**
	 * Unlike the single-field setters, set_errmsg skips the Omits check and always stores both
	 * strings and clears both flags, even for values set_err or set_msg would treat as omitted.
	 */
	public void set_errmsg(String e, String m){ m_err = e;				m_msg = m; 						m_omit_err = false; 		m_omit_msg = false;		}
	public void set_leverage(double v) {		if(Omits.isOmit(v)){	m_omit_leverage = true; }			else{	m_omit_leverage = false; 	m_leverage = v;			}}
	public void set_margin_rate(double v) {		if(Omits.isOmit(v)){	m_omit_margin_rate = true; }		else{	m_omit_margin_rate = false; m_margin_rate = v;		}}
	public void set_max_daily_sl(double v) {	if(Omits.isOmit(v)){	m_omit_max_daily_sl = true; }		else{	m_omit_max_daily_sl = false;m_max_daily_sl = v;		}}
	public void set_max_daily_slp(double v) {	if(Omits.isOmit(v)){	m_omit_max_daily_slp = true; }		else{	m_omit_max_daily_slp = false;m_max_daily_slp = v;	}}
	public void set_msg(String v) {				if(Omits.isOmit(v)){	m_omit_msg = true; }				else{	m_omit_msg = false; 		m_msg = v;				}}
	public void set_no_avg_down(int v) {		if(Omits.isOmit(v)){	m_omit_no_avg_down = true; }		else{	m_omit_no_avg_down = false;	m_no_avg_down = v;		}}
	public void set_reserved_bpp(double v) {	if(Omits.isOmit(v)){	m_omit_reserved_bpp = true; }		else{	m_omit_reserved_bpp = false;m_reserved_bpp = v;		}}
	public void set_stop_time_bgn(String v) {	if(Omits.isOmit(v)){	m_omit_stop_time_bgn = true; }		else{	m_omit_stop_time_bgn= false;m_stop_time_bgn = v;	}}
	public void set_stop_time_end(String v) {	if(Omits.isOmit(v)){	m_omit_stop_time_end = true; }		else{	m_omit_stop_time_end= false;m_stop_time_end = v;	}}
	public void set_stop_win(double v) {		if(Omits.isOmit(v)){	m_omit_stop_win = true; }			else{	m_omit_stop_win = false; 	m_stop_win = v;			}}
	public void set_stoploss(double v) {		if(Omits.isOmit(v)){	m_omit_stoploss = true; }			else{	m_omit_stoploss = false; 	m_stoploss = v;			}}
	public void set_trading_type(int v) {		if(Omits.isOmit(v)){	m_omit_trading_type = true; }		else{	m_omit_trading_type = false;m_trading_type = v;		}}
	public void set_trailing_stop(double v) {	if(Omits.isOmit(v)){	m_omit_trailing_stop = true; }		else{	m_omit_trailing_stop= false;m_trailing_stop = v;	}}	
	public void set_use_pool(int v) {			if(Omits.isOmit(v)){	m_omit_use_pool = true; }			else{	m_omit_use_pool = false; 	m_use_pool = v;			}}
}
