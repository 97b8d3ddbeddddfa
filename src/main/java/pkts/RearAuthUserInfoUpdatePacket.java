/*
 * Carries one user-information update: login user, profile fields, credentials, type, level,
 * country, language and an err/msg pair, with an m_omit_ flag beside each optional field. Values
 * enter through the full constructor, the set_ methods or SetValueByKeyCode, and leave through
 * GetValueByKeyCode. Its integer keys 1 to 15 follow field order, with key 1 reserved for
 * get_pt(). The flags record which optional fields were given the omit marker; m_seq and m_user
 * have no flag.
 */
package pkts;

import java.io.Serializable;

import pkt.def.PacketDef;
import pkt.field.values.Omits;
import pkt.java.BasePacket;

public class RearAuthUserInfoUpdatePacket extends BasePacket implements Serializable {

	public int m_seq;
	public String m_user;  // 登录用户
	public String m_name;  // 用户名
	public String m_pswd;  // 密码
	public String m_salt;  // 盐值
	public String m_email;  // 邮箱
	public String m_phone;  // 电话号码
	public String m_ctime;
	public int m_utype;  // 用户类型
	public int m_userlvl;  // 用户等级
	public String m_err;
	public String m_msg;
	public String m_country;  // 国家代码
	public String m_language;  // 语言

	/**
	 * One flag per optional field: true means the field was given a value Omits.isOmit accepts,
	 * false means it carries data.
	 */
	public boolean m_omit_name;
	public boolean m_omit_pswd;
	public boolean m_omit_salt;
	public boolean m_omit_email;
	public boolean m_omit_phone;
	public boolean m_omit_ctime;
	public boolean m_omit_utype;
	public boolean m_omit_userlvl;
	public boolean m_omit_err;
	public boolean m_omit_msg;
	public boolean m_omit_country;
	public boolean m_omit_language;

	public RearAuthUserInfoUpdatePacket()
	{
		// Binds the packet to its PacketDef type; every flag then starts false, so a default-built
		// packet reports each optional field as present.
		super(PacketDef.RearAuthUserInfoUpdate);
		m_omit_name = false;
		m_omit_pswd = false;
		m_omit_salt = false;
		m_omit_email = false;
		m_omit_phone = false;
		m_omit_ctime = false;
		m_omit_utype = false;
		m_omit_userlvl = false;
		m_omit_err = false;
		m_omit_msg = false;
		m_omit_country = false;
		m_omit_language = false;
	}

	public RearAuthUserInfoUpdatePacket(int seq, String user, String name, String pswd, String salt, String email, String phone, String ctime, int utype, int userlvl, String err, String msg, String country, String language)
	{
		// this() runs first so the packet type is set and all flags are false before each argument
		// is checked.
		this();
		m_seq = seq;
		m_user = user;
		// Each optional argument sets its flag from Omits.isOmit, but the value is stored either
		// way, so an omitted field still holds the marker that was passed in.
		if (Omits.isOmit(name)){
			m_omit_name = true;
		}
		else{
			m_omit_name = false;
		}
		m_name = name;
		if (Omits.isOmit(pswd)){
			m_omit_pswd = true;
		}
		else{
			m_omit_pswd = false;
		}
		m_pswd = pswd;
		if (Omits.isOmit(salt)){
			m_omit_salt = true;
		}
		else{
			m_omit_salt = false;
		}
		m_salt = salt;
		if (Omits.isOmit(email)){
			m_omit_email = true;
		}
		else{
			m_omit_email = false;
		}
		m_email = email;
		if (Omits.isOmit(phone)){
			m_omit_phone = true;
		}
		else{
			m_omit_phone = false;
		}
		m_phone = phone;
		if (Omits.isOmit(ctime)){
			m_omit_ctime = true;
		}
		else{
			m_omit_ctime = false;
		}
		m_ctime = ctime;
		if (Omits.isOmit(utype)){
			m_omit_utype = true;
		}
		else{
			m_omit_utype = false;
		}
		m_utype = utype;
		if (Omits.isOmit(userlvl)){
			m_omit_userlvl = true;
		}
		else{
			m_omit_userlvl = false;
		}
		m_userlvl = userlvl;
		if (Omits.isOmit(err)){
			m_omit_err = true;
		}
		else{
			m_omit_err = false;
		}
		m_err = err;
		if (Omits.isOmit(msg)){
			m_omit_msg = true;
		}
		else{
			m_omit_msg = false;
		}
		m_msg = msg;
		if (Omits.isOmit(country)){
			m_omit_country = true;
		}
		else{
			m_omit_country = false;
		}
		m_country = country;
		if (Omits.isOmit(language)){
			m_omit_language = true;
		}
		else{
			m_omit_language = false;
		}
		m_language = language;
	}

	@Override
	public Object GetValueByKeyCode(int key)
	{
		// Key 1 returns the base get_pt() result and keys 2 to 15 follow declaration order, e.g.
		// key 10 boxes m_utype as an Integer; any other key gives null.
		switch(key){
			case 1:
			return get_pt();
			case 2:
			return m_seq;
			case 3:
			return m_user;
			case 4:
			return m_name;
			case 5:
			return m_pswd;
			case 6:
			return m_salt;
			case 7:
			return m_email;
			case 8:
			return m_phone;
			case 9:
			return m_ctime;
			case 10:
			return m_utype;
			case 11:
			return m_userlvl;
			case 12:
			return m_err;
			case 13:
			return m_msg;
			case 14:
			return m_country;
			case 15:
			return m_language;
		}
		return null;
	}

	@Override
	public void SetValueByKeyCode(int key, Object val)
	{
		// Key 1 has no case, so it cannot be written, and unknown keys are ignored. Numeric keys
		// accept any Number and keep intValue(), so a Double 2.9 for key 10 stores 2; a value of
		// the wrong type throws ClassCastException.
		switch(key){
			case 2:
			m_seq = ((Number)val).intValue();
			break;
			case 3:
			m_user = (String) val;
			break;
			case 4:
			m_name = (String) val;
			// Writing a field by key always clears its omit flag, even when the value written is
			// the omit marker.
			m_omit_name = false;
			break;
			case 5:
			m_pswd = (String) val;
			m_omit_pswd = false;
			break;
			case 6:
			m_salt = (String) val;
			m_omit_salt = false;
			break;
			case 7:
			m_email = (String) val;
			m_omit_email = false;
			break;
			case 8:
			m_phone = (String) val;
			m_omit_phone = false;
			break;
			case 9:
			m_ctime = (String) val;
			m_omit_ctime = false;
			break;
			case 10:
			m_utype = ((Number)val).intValue();
			m_omit_utype = false;
			break;
			case 11:
			m_userlvl = ((Number)val).intValue();
			m_omit_userlvl = false;
			break;
			case 12:
			m_err = (String) val;
			m_omit_err = false;
			break;
			case 13:
			m_msg = (String) val;
			m_omit_msg = false;
			break;
			case 14:
			m_country = (String) val;
			m_omit_country = false;
			break;
			case 15:
			m_language = (String) val;
			m_omit_language = false;
			break;
		}
	}

	public void set_country(String val){
		// Unlike the constructor, each set_ method only raises the flag for an omit value and
		// keeps the previous field value; any other value clears the flag and replaces it.
		if (Omits.isOmit(val)){
			m_omit_country = true;
		}
		else{
			m_omit_country = false;
			m_country = val;
		}
	}

	public void set_ctime(String val){
		if (Omits.isOmit(val)){
			m_omit_ctime = true;
		}
		else{
			m_omit_ctime = false;
			m_ctime = val;
		}
	}

	public void set_email(String val){
		if (Omits.isOmit(val)){
			m_omit_email = true;
		}
		else{
			m_omit_email = false;
			m_email = val;
		}
	}

	public void set_err(String val){
		if (Omits.isOmit(val)){
			m_omit_err = true;
		}
		else{
			m_omit_err = false;
			m_err = val;
		}
	}

	public void set_language(String val){
		if (Omits.isOmit(val)){
			m_omit_language = true;
		}
		else{
			m_omit_language = false;
			m_language = val;
		}
	}

	public void set_msg(String val){
		if (Omits.isOmit(val)){
			m_omit_msg = true;
		}
		else{
			m_omit_msg = false;
			m_msg = val;
		}
	}

	public void set_name(String val){
		if (Omits.isOmit(val)){
			m_omit_name = true;
		}
		else{
			m_omit_name = false;
			m_name = val;
		}
	}

	public void set_phone(String val){
		if (Omits.isOmit(val)){
			m_omit_phone = true;
		}
		else{
			m_omit_phone = false;
			m_phone = val;
		}
	}

	public void set_pswd(String val){
		if (Omits.isOmit(val)){
			m_omit_pswd = true;
		}
		else{
			m_omit_pswd = false;
			m_pswd = val;
		}
	}

	public void set_salt(String val){
		if (Omits.isOmit(val)){
			m_omit_salt = true;
		}
		else{
			m_omit_salt = false;
			m_salt = val;
		}
	}

	/**
	 * Stores err and msg without the Omits check, so both are flagged present afterwards whatever
	 * they hold.
	 */
	public void set_seqerrmsg(int seq, String err, String msg){
		m_seq = seq;
		m_err = err;
		m_msg = msg;
		m_omit_err = false;
		m_omit_msg = false;
	}

	/**
	 * The int setters follow the same pattern as the String ones.
	 */
	public void set_userlvl(int val){
		if (Omits.isOmit(val)){
			m_omit_userlvl = true;
		}
		else{
			m_omit_userlvl = false;
			m_userlvl = val;
		}
	}

	public void set_utype(int val){
		if (Omits.isOmit(val)){
			m_omit_utype = true;
		}
		else{
			m_omit_utype = false;
			m_utype = val;
		}
	}

}
