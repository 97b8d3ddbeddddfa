/*
 * Request packet of the RequestService kind carrying a sequence number and a nested Login record
 * of user and password. Whether the login is omitted is decided by identity with the shared
 * Login.Omit instance rather than by Omits, and the sequence number has no omit flag.
 */
package pkts;

import java.io.Serializable;

import pkt.codec.GetMember;
import pkt.def.PacketDef;
import pkt.java.BasePacket;

public class RequestServicePacket extends BasePacket implements Serializable
{
	public RequestServicePacket()
	{
		super(PacketDef.RequestService);
	}

	public RequestServicePacket(int seq, Login login)
	{
		this();
		m_seq = seq;
		// Only the exact Login.Omit object counts as omitted; a new Login() with null fields does
		// not.
		m_omit_login = (login == Login.Omit);
		m_login = login;
	}

	public static class Login extends GetMember implements Serializable
	{
		public static Login Omit = new Login();

		public Login()
		{
		}

		public Login(String user, String password)
		{
			this();
			m_user = user;
			m_password = password;
		}

		@Override
		public Object GetValueByKeyCode(int key)
		{
			switch (key) {
			case 1:
				return m_user;
			case 2:
				return m_password;
			}
			return null;
		}
		@Override
		public void SetValueByKeyCode(int key, Object value)
		{
			switch (key) {
			case 1:
				m_user = (String) value;
				return;
			case 2:
				m_password = (String) value;
				return;
			}
		}

		public String m_user;
		public String m_password;
		public boolean isOmit()
		{
			return this == Omit;
		}

	}


	@Override
	public Object GetValueByKeyCode(int key)
	{
		switch(key)
		{
		case 1:
			return get_pt();
		case 2:
			return m_seq;
		case 3:
			return m_login;
		}
		return null;
	}

	@Override
	public void SetValueByKeyCode(int key, Object value)
	{
		switch (key) {
		case 2:
			m_seq = ((Number)value).intValue();
			return;
		case 3:
			m_login = (Login) value;
			m_omit_login=false;
			return;
		}
	}


	public boolean m_omit_login = false;
	/**
	 * Starts as a fresh empty Login, so a packet from the no-argument constructor is not marked
	 * omitted and m_login is not null.
	 */
	public Login m_login = new Login();
	public int m_seq;

}
