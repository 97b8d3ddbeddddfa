/*
 * Carries transaction id, user, account, start date and end date strings, plus a list of
 * ClosedPosition rows in m_data. The packet maps keys 1 to 7, with key 1 as the base packet type.
 * Each row maps keys 1 to 8 to its id, time and symbol strings followed by five doubles. No field
 * in this file has an omit flag, so every value is written and read exactly as stored.
 */
package pkts;

import java.io.Serializable;

import pkt.codec.GetMember;
import pkt.def.PacketDef;
import pkt.fields.ArrayFieldObject;
import pkt.java.BasePacket;

public class ClosedPositionHistoryUpdatePacket extends BasePacket implements Serializable
{
    private static final long serialVersionUID = 0x1;
    public String m_txid;
    public String m_user;
    public String m_account;
    public String m_start_date;
    public String m_end_date;
    public ClosedPositionHistoryUpdatePacket.Data m_data;

    public ClosedPositionHistoryUpdatePacket()
    {
	super(PacketDef.ClosedPositionHistoryUpdate);
	// Starts with an empty list, so reading key 7 gives a Data rather than null until something
	// replaces it.
	this.m_data = new ClosedPositionHistoryUpdatePacket.Data();
    }

    public static class Data extends ArrayFieldObject<ClosedPositionHistoryUpdatePacket.ClosedPosition> implements Serializable
    {
	/**
	 * Shared sentinel list; isOmit matches only this instance, not an empty list built elsewhere.
	 */
	public static ClosedPositionHistoryUpdatePacket.Data Omit = new ClosedPositionHistoryUpdatePacket.Data();

	public Data()
	{}

	/**
	 * Adds the given rows in argument order; with no arguments the list stays empty.
	 */
	public Data(ClosedPositionHistoryUpdatePacket.ClosedPosition ... rpt)
	{
	    for(ClosedPositionHistoryUpdatePacket.ClosedPosition ord : rpt)
	    {
		this.add(ord);
	    }
	}

	public boolean isOmit()
	{
	    return this == Omit;
	}

	@Override
	public void add(ClosedPositionHistoryUpdatePacket.ClosedPosition d)
	{
	    // Delegates to the base list without checks, so null or the row sentinel can be added.
	    super.add(d);
	}
    }

    public static class ClosedPosition extends GetMember implements Serializable
    {
	/**
	 * Row sentinel, recognised only by identity in isOmit.
	 */
	public static ClosedPositionHistoryUpdatePacket.ClosedPosition Omit = new ClosedPositionHistoryUpdatePacket.ClosedPosition();
	public String m_id;
	public String m_time;
	public String m_sym;
	public double m_pl;
	public double m_buy;
	public double m_sell;
	public double m_qty;
	public double m_acpl;

	public ClosedPosition()
	{}

	/**
	 * Fills every field directly. There is no omit handling, so a value that Omits would flag is
	 * kept like any other.
	 */
	public ClosedPosition(String id,String time,String sym,double pl,double buy,double sell,double qty,double acpl)
	{
	    this();
	    this.m_id = id;
	    this.m_time = time;
	    this.m_sym = sym;
	    this.m_pl = pl;
	    this.m_buy = buy;
	    this.m_sell = sell;
	    this.m_qty = qty;
	    this.m_acpl = acpl;
	}

	public boolean isOmit()
	{
	    return this == Omit;
	}

	/**
	 * Doubles come back boxed as Double; keys outside 1 to 8 give null.
	 */
	@Override
	public Object GetValueByKeyCode(int key)
	{
	    Object obj = null;
	    switch(key)
	    {
	    case 1 :
		obj = this.m_id;
		break;
	    case 2 :
		obj = this.m_time;
		break;
	    case 3 :
		obj = this.m_sym;
		break;
	    case 4 :
		obj = this.m_pl;
		break;
	    case 5 :
		obj = this.m_buy;
		break;
	    case 6 :
		obj = this.m_sell;
		break;
	    case 7 :
		obj = this.m_qty;
		break;
	    case 8 :
		obj = this.m_acpl;
		break;
	    }
	    return obj;
	}

	/**
	 * Keys 1 to 3 take Strings. Keys 4 to 8 accept any Number and convert it with doubleValue, so
	 * an Integer 2 for key 7 stores a qty of 2.0, while null there throws.
	 */
	@Override
	public void SetValueByKeyCode(int key, Object value)
	{
	    switch(key)
	    {
	    case 1 :
		this.m_id = (String) value;
		break;
	    case 2 :
		this.m_time = (String) value;
		break;
	    case 3 :
		this.m_sym = (String) value;
		break;
	    case 4 :
		this.m_pl = ((Number) value).doubleValue();
		break;
	    case 5 :
		this.m_buy = ((Number) value).doubleValue();
		break;
	    case 6 :
		this.m_sell = ((Number) value).doubleValue();
		break;
	    case 7 :
		this.m_qty = ((Number) value).doubleValue();
		break;
	    case 8 :
		this.m_acpl = ((Number) value).doubleValue();
		break;
	    }
	}
    }

    /**
     * Key 7 returns the m_data object itself, so changes made through the returned list change
     * this packet.
     */
    public Object GetValueByKeyCode(int key)
    {
	Object obj = null;
	switch(key)
	{
	case 1 :
	    obj = get_pt();
	    break;
	case 2 :
	    obj = this.m_txid;
	    break;
	case 3 :
	    obj = this.m_user;
	    break;
	case 4 :
	    obj = this.m_account;
	    break;
	case 5 :
	    obj = this.m_start_date;
	    break;
	case 6 :
	    obj = this.m_end_date;
	    break;
	case 7 :
	    obj = this.m_data;
	    break;
	}
	return obj;
    }

    /**
     * Key 7 must be a ClosedPositionHistoryUpdatePacket.Data, or the cast throws. Key 1 and
     * unknown keys are ignored.
     */
    public void SetValueByKeyCode(int key, Object value)
    {
	switch(key)
	{
	case 2 :
	    this.m_txid = (String) value;
	    break;
	case 3 :
	    this.m_user = (String) value;
	    break;
	case 4 :
	    this.m_account = (String) value;
	    break;
	case 5 :
	    this.m_start_date = (String) value;
	    break;
	case 6 :
	    this.m_end_date = (String) value;
	    break;
	case 7 :
	    this.m_data = (ClosedPositionHistoryUpdatePacket.Data) value;
	    break;
	}
    }
}
