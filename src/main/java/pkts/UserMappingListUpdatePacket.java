/*
 * Carries a txid, user, market, language and a list of third-party user entries for the
 * PacketDef.UserMappingListUpdate packet. The outer packet and each ThirdPartyUser both expose
 * their fields by integer key, and the whole list travels as one value under key 6. ThirdPartyUser
 * and Data each have a shared Omit instance, and isOmit tests only object identity with it. An
 * empty list built elsewhere therefore does not count as omitted.
 */
package pkts;

import java.io.Serializable;

import pkt.codec.GetMember;
import pkt.def.PacketDef;
import pkt.fields.ArrayFieldObject;
import pkt.java.BasePacket;

public class UserMappingListUpdatePacket extends BasePacket implements Serializable
{
	public String m_txid;
	public String m_user;
	public String m_market;
	public String m_language;
	/**
	 * Starts as a new empty Data, not the Data.Omit instance, so isOmit stays false until a caller
	 * assigns Data.Omit.
	 */
	public Data m_data = new Data();


	public static class ThirdPartyUser extends GetMember implements Serializable
	{
		
		/**
		 * default constructor.
		*/
		public ThirdPartyUser()
		{
		}

		public ThirdPartyUser(String id, int utype )
		{
			this();
			m_id = id;
			m_utype = utype;
		}

		public String m_id; //String
		public int m_utype;

		@Override
		public Object GetValueByKeyCode( int key_code )
		{
			Object __value__ = null;
			switch ( key_code )
			{
				// ThirdPartyUser has no get_pt entry, so its keys start at 1 for m_id and 2 for
				// m_utype.
				case 1:
					__value__ = m_id;
					break;		// String field
				case 2:
					__value__ = m_utype;
					break;		// Int field
				default:
					return null;
			}
			return __value__;
		}


		@Override
		public void SetValueByKeyCode( int key_code, Object __value__ )
		{
			switch ( key_code )
			{
				case 1:
					m_id = (String)__value__;
					break;		// String field
				case 2:
					m_utype = ( (Number) __value__ ).intValue( );
					break;		// Int field
			}
		}

		public static ThirdPartyUser Omit = new ThirdPartyUser();
		
		public boolean isOmit() {
			// This is an identity test: a fresh ThirdPartyUser with the same null id and zero
			// utype as Omit is still not omitted.
			return this == Omit;
		}

	}
	// ListClass definition
	public static class Data extends ArrayFieldObject<ThirdPartyUser> implements Serializable 
	{
		public Data()
		{
		}
		
		public Data(ThirdPartyUser... items) {
			for(ThirdPartyUser item : items){
				this.add(item);
			}
		}

		@Override
		public void add(ThirdPartyUser item){
			super.add(item);
		}
		
		public static Data Omit = new Data();
		public boolean isOmit(){
			return this == Omit;
		}
	}

	
	/**
	 * default constructor.
	*/
	public UserMappingListUpdatePacket()
	{
		super( PacketDef.UserMappingListUpdate );
	}

	public UserMappingListUpdatePacket( String txid, String user, String market, String language, UserMappingListUpdatePacket.Data data )
	{
		this();
		m_txid = txid;
		m_user = user;
		m_market = market;
		m_language = language;
		// The given list is stored by reference and replaces the default empty Data, so a null
		// argument leaves m_data null.
		m_data = data;
	}

	@Override
	public Object GetValueByKeyCode( int key_code )
	{
		Object __value__ = null;
		switch ( key_code )
		{
			case 1:
				__value__ = get_pt( );
				break;		// PT field
			case 2:
				__value__ = m_txid;
				break;		// String field
			case 3:
				__value__ = m_user;
				break;		// String field
			case 4:
				__value__ = m_market;
				break;		// String field
			case 5:
				__value__ = m_language;
				break;		// String field
			case 6:
				__value__ = m_data;
				break;		// ListClass field
			default:
				return null;
		}
		return __value__;
	}


	@Override
	public void SetValueByKeyCode( int key_code, Object __value__ )
	{
		switch ( key_code )
		{
			case 2:
				m_txid = (String)__value__;
				break;		// String field
			case 3:
				m_user = (String)__value__;
				break;		// String field
			case 4:
				m_market = (String)__value__;
				break;		// String field
			case 5:
				m_language = (String)__value__;
				break;		// String field
			case 6:
				// The value must be a Data instance, and the cast throws ClassCastException for
				// any other type.
				m_data = (Data)__value__;
				break;		// ListClass field
		}
	}

}
