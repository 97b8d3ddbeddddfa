/*
 * Holds the error, message, application server IP and port strings of a GWCreateUserServerInfo
 * packet, each with a public omit flag. The constructor and set_ methods raise a flag when
 * pkt.field.values.Omits.isOmit reports the value as an omit marker, whereas set_errmsg and
 * SetValueByKeyCode clear the flags they touch. Key codes 2 to 5 address the fields in declaration
 * order, and code 1 reads the packet type from get_pt().
 */
package pkts;

import java.io.Serializable;

import pkt.java.BasePacket;

public class GWCreateUserServerInfoPacket extends BasePacket implements Serializable
{
	public String m_err;
	public String m_msg;
	public String m_app_server_ip;
	public String m_app_server_port;
	public boolean m_omit_err = false;
	public boolean m_omit_msg = false;
	public boolean m_omit_app_server_ip = false;
	public boolean m_omit_app_server_port = false;

	public GWCreateUserServerInfoPacket()
	{
		super(pkt.def.PacketDef.GWCreateUserServerInfo);
	}

	public GWCreateUserServerInfoPacket(String err, String msg, String app_server_ip, String app_server_port)
	{
		this();
		// The constructor stores each argument even when it is flagged, so an omitted field keeps
		// the marker value rather than null.
		if( pkt.field.values.Omits.isOmit(err))
		{
			m_omit_err = true;
		}
		else
		{
			m_omit_err = false;
		}
		m_err = err;
		if( pkt.field.values.Omits.isOmit(msg))
		{
			m_omit_msg = true;
		}
		else
		{
			m_omit_msg = false;
		}
		m_msg = msg;
		if( pkt.field.values.Omits.isOmit(app_server_ip))
		{
			m_omit_app_server_ip = true;
		}
		else
		{
			m_omit_app_server_ip = false;
		}
		m_app_server_ip = app_server_ip;
		if( pkt.field.values.Omits.isOmit(app_server_port))
		{
			m_omit_app_server_port = true;
		}
		else
		{
			m_omit_app_server_port = false;
		}
		m_app_server_port = app_server_port;
	}

	/**
	 * An omit marker only raises the flag; m_app_server_ip keeps its previous value.
	 */
	public void set_app_server_ip(String app_server_ip)
	{
		if( pkt.field.values.Omits.isOmit(app_server_ip))
		{
			m_omit_app_server_ip = true;
		}
		else
		{
			m_omit_app_server_ip = false;
			m_app_server_ip = app_server_ip;
		}
	}

	public void set_app_server_port(String app_server_port)
	{
		if( pkt.field.values.Omits.isOmit(app_server_port))
		{
			m_omit_app_server_port = true;
		}
		else
		{
			m_omit_app_server_port = false;
			m_app_server_port = app_server_port;
		}
	}

	public void set_err(String err)
	{
		if( pkt.field.values.Omits.isOmit(err))
		{
			m_omit_err = true;
		}
		else
		{
			m_omit_err = false;
			m_err = err;
		}
	}

	/**
	 * Skips Omits.isOmit entirely, so a marker passed here counts as a real value with its flag
	 * cleared.
	 */
	public void set_errmsg(String err, String msg)
	{
		m_err = err;
		m_msg = msg;
		m_omit_err = false;
		m_omit_msg = false;
	}

	public void set_msg(String msg)
	{
		if( pkt.field.values.Omits.isOmit(msg))
		{
			m_omit_msg = true;
		}
		else
		{
			m_omit_msg = false;
			m_msg = msg;
		}
	}

	public Object GetValueByKeyCode(int keyCode)
	{
		Object retValue = null;
		switch(keyCode)
		{
			case 1:
				retValue = get_pt();
				break;
			case 2:
				retValue = m_err;
				break;
			case 3:
				retValue = m_msg;
				break;
			case 4:
				retValue = m_app_server_ip;
				break;
			case 5:
				retValue = m_app_server_port;
				break;
		}
		return retValue;
	}

	/**
	 * Code 1 and unknown codes are ignored; a non-String obj throws ClassCastException, while null
	 * is stored and clears the flag.
	 */
	public void	SetValueByKeyCode(int keyCode, Object obj)
	{
		switch(keyCode)
		{
			case 2:
				m_err = (String)obj;
				m_omit_err = false;
				break;
			case 3:
				m_msg = (String)obj;
				m_omit_msg = false;
				break;
			case 4:
				m_app_server_ip = (String)obj;
				m_omit_app_server_ip = false;
				break;
			case 5:
				m_app_server_port = (String)obj;
				m_omit_app_server_port = false;
				break;
		}
	}
}
