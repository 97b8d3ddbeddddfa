/*
 * Models the settlement-information reply: a settlement ID, the content text, an err/msg result
 * pair and an isReq integer. Each field has an m_omit_ flag; the constructor and setters raise it
 * when Omits.isOmit matches the argument, while set_errmsg writes err and msg together without
 * that check. Key codes 2 to 6 follow field declaration order, with 1 reading the packet type.
 */
package pkts;

import java.io.Serializable;

import pkt.def.PacketDef;
import pkt.field.values.Omits;
import pkt.java.BasePacket;

public class RspSettlementInfoPacket extends BasePacket implements Serializable{
	public int m_settlementID;
	public boolean m_omit_settlementID =  false;

	public String m_content;
	public boolean m_omit_content =  false;

	public String m_err;
	public boolean m_omit_err =  false;

	public String m_msg;
	public boolean m_omit_msg =  false;

	public int m_isReq;
	public boolean m_omit_isReq =  false;

	/**
	 * All five values are stored as given; only the flags record which ones were omitted.
	 */
	public RspSettlementInfoPacket(int settlementID, String content, String err, String msg,
								   int isReq) {
		this();
		if(Omits.isOmit(settlementID))
			m_omit_settlementID =  true;
		else 
			m_omit_settlementID =  false;
		this.m_settlementID = settlementID;
		if(Omits.isOmit(content))
			m_omit_content =  true;
		else 
			m_omit_content =  false;
		this.m_content = content;
		if(Omits.isOmit(err))
			m_omit_err =  true;
		else 
			m_omit_err =  false;
		this.m_err = err;
		if(Omits.isOmit(msg))
			m_omit_msg =  true;
		else 
			m_omit_msg =  false;
		this.m_msg = msg;
		if(Omits.isOmit(isReq))
			m_omit_isReq =  true;
		else 
			m_omit_isReq =  false;
		this.m_isReq = isReq;
	}

	public RspSettlementInfoPacket() {
		super(PacketDef.RspSettlementInfo);
	}

	/**
	 * <summary>
	 * set settlementID
	 * </summary>
	 */
	public void set_settlementID(int settlementID) {
		// On an omitted ID the earlier m_settlementID survives, so a later GetValueByKeyCode(2)
		// still returns it.
		if(Omits.isOmit(settlementID))
			m_omit_settlementID = true;
		else {
			m_omit_settlementID =  false;
			m_settlementID = settlementID;
		}
	}

	/**
	 * <summary>
	 * set content
	 * </summary>
	 */
	public void set_content(String content) {
		if(Omits.isOmit(content))
			m_omit_content = true;
		else {
			m_omit_content =  false;
			m_content = content;
		}
	}

	/**
	 * <summary>
	 * set err
	 * </summary>
	 */
	public void set_err(String err) {
		if(Omits.isOmit(err))
			m_omit_err = true;
		else {
			m_omit_err =  false;
			m_err = err;
		}
	}

	/**
	 * <summary>
	 * set errmsg
	 * </summary>
	 */
	public void set_errmsg(String err,String msg) {
		// Both flags are cleared unconditionally, overriding any omit raised earlier by set_err or
		// set_msg.
		m_err = err;
		m_msg = msg;
		m_omit_err =  false;
		m_omit_msg = false;
	}

	/**
	 * <summary>
	 * set isReq
	 * </summary>
	 */
	public void set_isReq(int isReq) {
		if(Omits.isOmit(isReq))
			m_omit_isReq = true;
		else {
			m_omit_isReq =  false;
			m_isReq = isReq;
		}
	}

	
	/**
	 * <summary>
	 * set msg
	 * </summary>
	 */
	public void set_msg(String msg) {
		if(Omits.isOmit(msg))
			m_omit_msg = true;
		else {
			m_omit_msg =  false;
			m_msg = msg;
		}
	}


	/**
	 * Key code 6 returns isReq boxed as Integer; codes outside 1 to 6 return null.
	 */
	public Object GetValueByKeyCode(int keycode) {
		Object result = null;
		switch (keycode) {
			case 1:result = get_pt();break;
			case 2:result = m_settlementID;break;
			case 3:result = m_content;break;
			case 4:result = m_err;break;
			case 5:result = m_msg;break;
			case 6:result = m_isReq;break;
		}
		return result;
	}

	/**
	 * Numeric keys 2 and 6 accept any Number and truncate through intValue, so 3.9 becomes 3.
	 */
	public void SetValueByKeyCode(int keycode, Object v) {
		switch (keycode) {
			case 2:m_settlementID = ((Number)v).intValue();m_omit_settlementID = false;break;
			case 3:m_content = (String)v;m_omit_content = false;break;
			case 4:m_err = (String)v;m_omit_err = false;break;
			case 5:m_msg = (String)v;m_omit_msg = false;break;
			case 6:m_isReq = ((Number)v).intValue();m_omit_isReq = false;break;
		}
	 }

}
