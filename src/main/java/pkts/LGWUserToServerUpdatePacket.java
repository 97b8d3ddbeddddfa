/*
 * Holds one LGWUserToServerUpdate packet: a sequence number, an action code, a list of user rows
 * and optional error and message text, with a boolean omit flag beside each optional field. Values
 * enter through the constructors, the set_ methods or SetValueByKeyCode, and are read back through
 * GetValueByKeyCode by integer key in field order, where key 1 gives the packet type from
 * BasePacket. UserToServer is the row list and UserWithServer is the row, which exposes its seven
 * columns by the same key scheme. Every assignment path also sets an omit flag, so a field and its
 * flag have to be read together.
 */
package pkts;

import java.io.Serializable;

import pkt.codec.GetMember;
import pkt.def.PacketDef;
import pkt.field.values.Omits;
import pkt.fields.ArrayFieldObject;
import pkt.java.BasePacket;

/* LGWUserToServerUpdate is an update with fields seq, action and data,
where data holds the user-to-server rows.
*/
public class LGWUserToServerUpdatePacket extends BasePacket implements Serializable{

	/**
	 * Unlike the other fields it has no omit flag.
	 */
	public int 	m_seq;
	
	public int 	m_action;
	public boolean m_omit_action = false;
	
	public UserToServer 	m_data;
	public boolean m_omit_data = false;
	
	public String 	m_err;
	public boolean m_omit_err = false;
	
	public String 	m_msg;
	public boolean m_omit_msg = false;
	
	public LGWUserToServerUpdatePacket(){
		super(PacketDef.LGWUserToServerUpdate);
		// Starts as an empty list rather than null, so rows can be added to a default-built
		// packet; the full constructor replaces it.
		m_data = new UserToServer();
	}
	
	public LGWUserToServerUpdatePacket(int seq, 
	int action, 
	UserToServer data, 
	String err, 
	String msg)
	{
		this();
		m_seq = seq;
	
		// The action is stored even when it is flagged as omitted, whereas set_action leaves the
		// old value in place.
		if (Omits.isOmit(action))
		{
			m_omit_action=true;
		}
		else
		{
			m_omit_action=false;
		}
		
		m_action = action;
	
		// Omission of the list is tested by identity with the shared Omit instance, so a null or a
		// separately built empty UserToServer counts as present.
		if (data==UserToServer.Omit)
		{
			m_omit_data=true;
		}
		else
		{
			m_omit_data=false;
		}
		
		m_data = data;
	
		if (Omits.isOmit(err))
		{
			m_omit_err=true;
		}
		else
		{
			m_omit_err=false;
		}
		
		m_err = err;
	
		if (Omits.isOmit(msg))
		{
			m_omit_msg=true;
		}
		else
		{
			m_omit_msg=false;
		}
		
		m_msg = msg;
	
	}

	public static class UserToServer extends ArrayFieldObject<UserWithServer> implements Serializable
	{

		public UserToServer(){
		}

		public UserToServer(UserWithServer ... rows)
		{
			super();

			for(UserWithServer r : rows)
			{
				add(r);
			}

		}
			/**
			 * True only for the shared sentinel, not for any other empty list.
			 */
			public boolean isOmit()
			{
				return this==Omit;
			}
			
		public static UserToServer Omit = new UserToServer();
		public void add(
		UserWithServer row)
		{
			super.add(row);
		}
	}
	public static class UserWithServer extends GetMember implements Serializable
	{

		public UserWithServer(String userid, 
		String market, 
		String server, 
		String locale, 
		String ip, 
		int ulevel, 
		String created)
		{
			this();
			m_userid = userid;
			m_market = market;
			m_server = server;
			m_locale = locale;
			m_ip = ip;
			m_ulevel = ulevel;
			m_created = created;
		}
			public boolean isOmit()
			{
				return this==Omit;
			}
			
		/**
		 * Sentinel row built with the no-arg constructor, so its strings are null and m_ulevel is
		 * 0.
		 */
		public static UserWithServer Omit = new UserWithServer();
		public UserWithServer(){
		}

		public 	String m_userid;
		public 	String m_market;
		public 	String m_server;
		public 	String m_locale;
		public 	String m_ip;
		public 	int m_ulevel;
		public 	String m_created;
		/**
		 * Keys 1 to 7 follow the constructor's parameter order; m_ulevel comes back boxed as an
		 * Integer, and unknown keys give null.
		 */
		public Object GetValueByKeyCode(int key)
		{
			Object ret;
			switch(key)
			{
				case 1:
					ret = m_userid;
					break;
				case 2:
					ret = m_market;
					break;
				case 3:
					ret = m_server;
					break;
				case 4:
					ret = m_locale;
					break;
				case 5:
					ret = m_ip;
					break;
				case 6:
					ret = m_ulevel;
					break;
				case 7:
					ret = m_created;
					break;
				default:
					ret = null;
			}
			return ret;
		}

		public void SetValueByKeyCode(int key, Object value)
		{
			switch(key)
			{
				case 1:
					m_userid = (String)value;
					break;
				case 2:
					m_market = (String)value;
					break;
				case 3:
					m_server = (String)value;
					break;
				case 4:
					m_locale = (String)value;
					break;
				case 5:
					m_ip = (String)value;
					break;
				case 6:
					// Any Number is accepted and narrowed, so a Long 42 becomes 42 and a Double
					// 3.9 becomes 3; a null or non-Number value throws.
					m_ulevel = ((Number)value).intValue();
					break;
				case 7:
					m_created = (String)value;
					break;
			}
		}
	}
	/**
	 * Clears both omit flags without checking, so err and msg are marked present even when they
	 * are null.
	 */
	public void set_seqerrmsg(int seq, String err, String msg){
		m_seq = seq;
		
		m_err = err;
		m_omit_err = false;
		
		m_msg = msg;
		m_omit_msg = false;
		
	}

	public void set_action(int v)
	{
		// An omit value only sets the flag and keeps the previous m_action.
		if (Omits.isOmit(v)){
			m_omit_action = true;
		}else{
			m_omit_action = false;
			m_action = v;
		}
	}

	public void set_err(String v)
	{
		if (Omits.isOmit(v)){
			m_omit_err = true;
		}else{
			m_omit_err = false;
			m_err = v;
		}
	}

	public void set_msg(String v)
	{
		if (Omits.isOmit(v)){
			m_omit_msg = true;
		}else{
			m_omit_msg = false;
			m_msg = v;
		}
	}

	
	/**
	 * Keys 2 to 6 follow field order, and key 4 returns the list object itself rather than a copy.
	 */
	public Object GetValueByKeyCode(int key)
	{
		Object ret;
		switch(key)
		{
			case 1:
				ret = get_pt();
				break;
			case 2:
				ret = m_seq;
				break;
			case 3:
				ret = m_action;
				break;
			case 4:
				ret = m_data;
				break;
			case 5:
				ret = m_err;
				break;
			case 6:
				ret = m_msg;
				break;
			default:
				ret = null;
		}
		return ret;
	}

	/**
	 * Key 1 and unknown keys are ignored. Each write clears the matching omit flag, even for a
	 * null value, and a value of the wrong type throws ClassCastException.
	 */
	public void SetValueByKeyCode(int key, Object value)
	{
		switch(key)
		{
			case 2:
				m_seq = ((Number)value).intValue();
				break;
			case 3:
				m_action = ((Number)value).intValue();
				m_omit_action = false;
				break;
			case 4:
				m_data = (UserToServer)value;
				m_omit_data = false;
				break;
			case 5:
				m_err = (String)value;
				m_omit_err = false;
				break;
			case 6:
				m_msg = (String)value;
				m_omit_msg = false;
				break;
		}
	}
}
