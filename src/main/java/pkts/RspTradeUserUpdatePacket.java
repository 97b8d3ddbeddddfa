/*
 * Models a trade-user update response: a sequence number, an int trader, and five double settings
 * named trade_stop, trade_availcny, pos_cutloss, pos_lft and acc_cutloss. Each field is paired
 * with an m_omit_ flag that the constructor or setters raise when Omits.isOmit matches the value.
 * GetValueByKeyCode and SetValueByKeyCode map key codes 2 to 8 to the fields in declaration order
 * and 1 to the packet type from BasePacket, so codec code can read and fill the packet by number.
 */
package pkts;

import java.io.Serializable;

import pkt.def.PacketDef;
import pkt.field.values.Omits;
import pkt.java.BasePacket;

public class RspTradeUserUpdatePacket extends BasePacket implements Serializable{
	public int m_seq;
	public boolean m_omit_seq =  false;

	public double m_trade_stop;
	public boolean m_omit_trade_stop =  false;

	public double m_trade_availcny;
	public boolean m_omit_trade_availcny =  false;

	public int m_trader;
	public boolean m_omit_trader =  false;

	public double m_pos_cutloss;
	public boolean m_omit_pos_cutloss =  false;

	public double m_pos_lft;
	public boolean m_omit_pos_lft =  false;

	public double m_acc_cutloss;
	public boolean m_omit_acc_cutloss =  false;

	/**
	 * Parameter order matches key codes 2 to 8; each value is kept even when its flag marks it
	 * omitted.
	 */
	public RspTradeUserUpdatePacket(int seq, double trade_stop, double trade_availcny, int trader,
							   double pos_cutloss, double pos_lft, double acc_cutloss) {
		this();
		if(Omits.isOmit(seq))
			m_omit_seq =  true;
		else 
			m_omit_seq =  false;
		this.m_seq = seq;
		if(Omits.isOmit(trade_stop))
			m_omit_trade_stop =  true;
		else 
			m_omit_trade_stop =  false;
		this.m_trade_stop = trade_stop;
		if(Omits.isOmit(trade_availcny))
			m_omit_trade_availcny =  true;
		else 
			m_omit_trade_availcny =  false;
		this.m_trade_availcny = trade_availcny;
		if(Omits.isOmit(trader))
			m_omit_trader =  true;
		else 
			m_omit_trader =  false;
		this.m_trader = trader;
		if(Omits.isOmit(pos_cutloss))
			m_omit_pos_cutloss =  true;
		else 
			m_omit_pos_cutloss =  false;
		this.m_pos_cutloss = pos_cutloss;
		if(Omits.isOmit(pos_lft))
			m_omit_pos_lft =  true;
		else 
			m_omit_pos_lft =  false;
		this.m_pos_lft = pos_lft;
		if(Omits.isOmit(acc_cutloss))
			m_omit_acc_cutloss =  true;
		else 
			m_omit_acc_cutloss =  false;
		this.m_acc_cutloss = acc_cutloss;
	}

	/**
	 * Passes this packet's PacketDef entry to BasePacket; the full constructor runs this first.
	 */
	public RspTradeUserUpdatePacket() {
		super(PacketDef.RspTradeUserUpdate);
	}

	/**
	 * set pos_cutloss
	 */
	public void set_pos_cutloss(double pos_cutloss) {
		// When the value is omitted, m_pos_cutloss keeps its previous value and only the flag is
		// raised.
		if(Omits.isOmit(pos_cutloss))
			m_omit_pos_cutloss = true;
		else {
			m_omit_pos_cutloss =  false;
			this.m_pos_cutloss = pos_cutloss;
		}
	}

	/**
	 * set pos_lft
	 */
	public void set_pos_lft(double pos_lft) {
		if(Omits.isOmit(pos_lft))
			m_omit_pos_lft = true;
		else {
			m_omit_pos_lft =  false;
			this.m_pos_lft = pos_lft;
		}
	}

	/**
	 * set acc_cutloss
	 */
	public void set_acc_cutloss(double acc_cutloss) {
		if(Omits.isOmit(acc_cutloss))
			m_omit_acc_cutloss = true;
		else {
			m_omit_acc_cutloss =  false;
			this.m_acc_cutloss = acc_cutloss;
		}
	}

	/**
	 * set seq
	 */
	public void set_seq(int seq) {
		// Same rule as the other setters: an omitted seq keeps the prior m_seq.
		if(Omits.isOmit(seq))
			m_omit_seq = true;
		else {
			m_omit_seq =  false;
			this.m_seq = seq;
		}
	}

	/**
	 * set trade_stop
	 */
	public void set_trade_stop(double trade_stop) {
		if(Omits.isOmit(trade_stop))
			m_omit_trade_stop = true;
		else {
			m_omit_trade_stop =  false;
			this.m_trade_stop = trade_stop;
		}
	}

	/**
	 * set trade_availcny
	 */
	public void set_trade_availcny(double trade_availcny) {
		if(Omits.isOmit(trade_availcny))
			m_omit_trade_availcny = true;
		else {
			m_omit_trade_availcny =  false;
			this.m_trade_availcny = trade_availcny;
		}
	}

	/**
	 * set trader
	 */
	public void set_trader(int trader) {
		// trader goes through the int form of Omits.isOmit, unlike the double fields above it.
		if(Omits.isOmit(trader))
			m_omit_trader = true;
		else {
			m_omit_trader =  false;
			this.m_trader = trader;
		}
	}

	/**
	 * Double fields come back boxed as Double and int fields as Integer; unknown codes give null.
	 */
	public Object GetValueByKeyCode(int keycode) {
		Object result = null;
		switch (keycode) {
			case 1:result = get_pt();break;
			case 2:result = m_seq;break;
			case 3:result = m_trade_stop;break;
			case 4:result = m_trade_availcny;break;
			case 5:result = m_trader;break;
			case 6:result = m_pos_cutloss;break;
			case 7:result = m_pos_lft;break;
			case 8:result = m_acc_cutloss;break;
		}
		return result;
	}

	/**
	 * Double fields accept any Number through doubleValue, so an Integer 5 becomes 5.0; int fields
	 * truncate, so 2.7 for key 5 becomes 2. Each write clears that field's omit flag.
	 */
	public void SetValueByKeyCode(int keycode, Object v) {
		switch (keycode) {
			case 2:m_seq = ((Number)v).intValue();m_omit_seq = false;break;
			case 3:m_trade_stop = ((Number)v).doubleValue();m_omit_trade_stop = false;break;
			case 4:m_trade_availcny = ((Number)v).doubleValue();m_omit_trade_availcny = false;break;
			case 5:m_trader = ((Number)v).intValue();m_omit_trader = false;break;
			case 6:m_pos_cutloss = ((Number)v).doubleValue();m_omit_pos_cutloss = false;break;
			case 7:m_pos_lft = ((Number)v).doubleValue();m_omit_pos_lft = false;break;
			case 8:m_acc_cutloss = ((Number)v).doubleValue();m_omit_acc_cutloss = false;break;
		}
	 }

}
