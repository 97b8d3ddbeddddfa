/*
 * Carries a WmJsonUpdate packet holding two JSON texts as plain strings, the parameter JSON at key
 * 2 and the JSON body at key 3; no parsing happens here.
 */
package pkts;

import pkt.def.PacketDef;
import pkt.java.BasePacket;

//WmJsonUpdate JSON更新
public class WmJsonUpdatePacket extends BasePacket implements java.io.Serializable
{
	public WmJsonUpdatePacket()
	{
		super(PacketDef.WmJsonUpdate);
	}
	public WmJsonUpdatePacket( String _param_json_, String _json_ )
	{
		this();
		this.m_param_json = _param_json_;
		this.m_json = _json_;
	}

	/**
	 * json:param
	 */
	public String m_param_json;

	/**
	 * json
	 */
	public String m_json;

	@Override
	public Object GetValueByKeyCode(int key_code)
	{
		Object field = null;

		switch(key_code)
		{
			case 1:
			{
				field = this.get_pt();
				break;
			}

			case 2:
			{
				field = m_param_json;
				break;
			}

			case 3:
			{
				field = m_json;
				break;
			}

		}

		return field;
	}

	/**
	 * Values are cast straight to String, so a null passes through and any non-String object
	 * throws ClassCastException.
	 */
	@Override
	public void SetValueByKeyCode(int key_code, Object field_value)
	{
		switch(key_code)
		{
			case 2:
			{
				m_param_json = (String)field_value;
				break;
			}

			case 3:
			{
				m_json = (String)field_value;
				break;
			}

		}
	}

}
