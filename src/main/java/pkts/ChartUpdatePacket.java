/*
 * Holds one chart update message. It carries header fields (sequence, id, chart type, frequency,
 * two counters, period, session, three price values, count and direction) and a list of Chart rows
 * in m_data. A codec reaches each field by integer key through GetValueByKeyCode and
 * SetValueByKeyCode. Key 1 reads the packet type from the base class, and keys 2 to 15 follow the
 * field declaration order; Chart rows use their own keys 1 to 19. Optional fields pair with an
 * m_omit_ flag, which the set_ methods raise when Omits.isOmit accepts the value and which
 * SetValueByKeyCode clears whenever it writes a flagged field.
 */
package pkts;

import java.io.Serializable;

import pkt.codec.GetMember;
import pkt.def.PacketDef;
import pkt.field.values.Omits;
import pkt.fields.ArrayFieldObject;
import pkt.java.BasePacket;

public class ChartUpdatePacket extends BasePacket implements Serializable
{
    private static final long serialVersionUID = 0x1;
    public int m_seq;
    public String m_id;
    public int m_ctype;
    public String m_freq;
    public int m_sn;
    public int m_total;
    /**
     * The constructor starts this as an empty Data; key 8 in SetValueByKeyCode replaces the whole
     * list with whatever object is passed.
     */
    public ChartUpdatePacket.Data m_data;
    public String m_period;
    public String m_session;
    public double m_base;
    public double m_uplimit;
    public double m_downlimit;
    public int m_count;
    public int m_direction;
    /**
     * Each flag starts false, so a new packet treats every optional field as present until a set_
     * method receives a value that Omits.isOmit accepts.
     */
    public boolean m_omit_seq = false;
    public boolean m_omit_sn = false;
    public boolean m_omit_total = false;
    public boolean m_omit_period = false;
    public boolean m_omit_session = false;
    public boolean m_omit_base = false;
    public boolean m_omit_uplimit = false;
    public boolean m_omit_downlimit = false;
    public boolean m_omit_count = false;
    public boolean m_omit_direction = false;

    public ChartUpdatePacket()
    {
	super(PacketDef.ChartUpdate);
	// Giving the packet an empty list up front means a read of key 8 returns a Data object rather
	// than null, unless a caller later stores null.
	this.m_data = new ChartUpdatePacket.Data();
    }

    public static class Data extends ArrayFieldObject<ChartUpdatePacket.Chart> implements Serializable
    {
	/**
	 * Shared sentinel list. isOmit compares identity, so only this exact instance counts as
	 * omitted, and a freshly built empty Data does not.
	 */
	public static ChartUpdatePacket.Data Omit = new ChartUpdatePacket.Data();

	public Data()
	{}

	/**
	 * Adds each given chart in argument order; called with no arguments it yields an empty list,
	 * the same as the no-argument constructor.
	 */
	public Data(ChartUpdatePacket.Chart ... rpt)
	{
	    for(ChartUpdatePacket.Chart ord : rpt)
	    {
		this.add(ord);
	    }
	}

	public boolean isOmit()
	{
	    return this == Omit;
	}

	/**
	 * Passes straight to the base list with no omit or null check, so the Chart.Omit sentinel or
	 * null can be added like any row.
	 */
	@Override
	public void add(ChartUpdatePacket.Chart d)
	{
	    super.add(d);
	}
    }

    /**
     * Boxes the field for a wire key: int fields come back as Integer and double fields as Double.
     * Keys outside 1 to 15 fall through and return null. Omit flags are not consulted, so an
     * omitted field still returns its last stored value.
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
	    obj = this.m_seq;
	    break;
	case 3 :
	    obj = this.m_id;
	    break;
	case 4 :
	    obj = this.m_ctype;
	    break;
	case 5 :
	    obj = this.m_freq;
	    break;
	case 6 :
	    obj = this.m_sn;
	    break;
	case 7 :
	    obj = this.m_total;
	    break;
	case 8 :
	    obj = this.m_data;
	    break;
	case 9 :
	    obj = this.m_period;
	    break;
	case 10 :
	    obj = this.m_session;
	    break;
	case 11 :
	    obj = this.m_base;
	    break;
	case 12 :
	    obj = this.m_uplimit;
	    break;
	case 13 :
	    obj = this.m_downlimit;
	    break;
	case 14 :
	    obj = this.m_count;
	    break;
	case 15 :
	    obj = this.m_direction;
	    break;
	}
	return obj;
    }

    /**
     * Numeric keys accept any Number and convert it. For example, a Double 3.7 for key 2 stores 3,
     * and an Integer 5 for key 11 stores 5.0. A null or non-Number value for those keys throws.
     * Key 1 and unknown keys are ignored, so the packet type set by the constructor cannot change
     * here.
     */
    public void SetValueByKeyCode(int key, Object value)
    {
	switch(key)
	{
	case 2 :
	    this.m_seq = ((Number) value).intValue();
	    // Writing through the codec marks the field present again, undoing any earlier omit made
	    // by set_seq.
	    this.m_omit_seq = false;
	    break;
	case 3 :
	    // Id, ctype, freq and data have no omit flag, so these cases only store the cast value; a
	    // String key accepts null without error.
	    this.m_id = (String) value;
	    break;
	case 4 :
	    this.m_ctype = ((Number) value).intValue();
	    break;
	case 5 :
	    this.m_freq = (String) value;
	    break;
	case 6 :
	    this.m_sn = ((Number) value).intValue();
	    this.m_omit_sn = false;
	    break;
	case 7 :
	    this.m_total = ((Number) value).intValue();
	    this.m_omit_total = false;
	    break;
	case 8 :
	    // The cast requires a ChartUpdatePacket.Data; any other list type throws
	    // ClassCastException.
	    this.m_data = (ChartUpdatePacket.Data) value;
	    break;
	case 9 :
	    this.m_period = (String) value;
	    this.m_omit_period = false;
	    break;
	case 10 :
	    this.m_session = (String) value;
	    this.m_omit_session = false;
	    break;
	case 11 :
	    this.m_base = ((Number) value).doubleValue();
	    this.m_omit_base = false;
	    break;
	case 12 :
	    this.m_uplimit = ((Number) value).doubleValue();
	    this.m_omit_uplimit = false;
	    break;
	case 13 :
	    this.m_downlimit = ((Number) value).doubleValue();
	    this.m_omit_downlimit = false;
	    break;
	case 14 :
	    this.m_count = ((Number) value).intValue();
	    this.m_omit_count = false;
	    break;
	case 15 :
	    this.m_direction = ((Number) value).intValue();
	    this.m_omit_direction = false;
	    break;
	}
    }

    /**
     * One chart row: int dates, time and volume, double prices with forward and backward sets, and
     * two strings. Each field is reachable by a key from 1 to 19 in declaration order.
     */
    public static class Chart extends GetMember implements Serializable
    {
	/**
	 * Row sentinel, recognised only by identity in isOmit below.
	 */
	public static ChartUpdatePacket.Chart Omit = new ChartUpdatePacket.Chart();
	public int m_tdate;
	public int m_time;
	public double m_close;
	public double m_open;
	public double m_high;
	public double m_low;
	public int m_volume;
	public String m_dtime;
	public String m_volstr;
	public double m_avgpx;
	public int m_trddate;
	public double m_forward_close;
	public double m_forward_open;
	public double m_forward_high;
	public double m_forward_low;
	public double m_backward_close;
	public double m_backward_open;
	public double m_backward_high;
	public double m_backward_low;
	public boolean m_omit_tdate = false;
	public boolean m_omit_open = false;
	public boolean m_omit_high = false;
	public boolean m_omit_low = false;
	public boolean m_omit_volume = false;
	public boolean m_omit_volstr = false;
	public boolean m_omit_avgpx = false;
	public boolean m_omit_trddate = false;
	public boolean m_omit_forward_close = false;
	public boolean m_omit_forward_open = false;
	public boolean m_omit_forward_high = false;
	public boolean m_omit_forward_low = false;
	public boolean m_omit_backward_close = false;
	public boolean m_omit_backward_open = false;
	public boolean m_omit_backward_high = false;
	public boolean m_omit_backward_low = false;

	public boolean isOmit()
	{
	    return this == Omit;
	}

	/**
	 * Returns the boxed field for keys 1 to 19 and null for any other key. For example, key 7
	 * gives m_volume as an Integer, and key 12 gives m_forward_close as a Double.
	 */
	@Override
	public Object GetValueByKeyCode(int key)
	{
	    Object obj = null;
	    switch(key)
	    {
	    case 1 :
		obj = this.m_tdate;
		break;
	    case 2 :
		obj = this.m_time;
		break;
	    case 3 :
		obj = this.m_close;
		break;
	    case 4 :
		obj = this.m_open;
		break;
	    case 5 :
		obj = this.m_high;
		break;
	    case 6 :
		obj = this.m_low;
		break;
	    case 7 :
		obj = this.m_volume;
		break;
	    case 8 :
		obj = this.m_dtime;
		break;
	    case 9 :
		obj = this.m_volstr;
		break;
	    case 10 :
		obj = this.m_avgpx;
		break;
	    case 11 :
		obj = this.m_trddate;
		break;
	    case 12 :
		obj = this.m_forward_close;
		break;
	    case 13 :
		obj = this.m_forward_open;
		break;
	    case 14 :
		obj = this.m_forward_high;
		break;
	    case 15 :
		obj = this.m_forward_low;
		break;
	    case 16 :
		obj = this.m_backward_close;
		break;
	    case 17 :
		obj = this.m_backward_open;
		break;
	    case 18 :
		obj = this.m_backward_high;
		break;
	    case 19 :
		obj = this.m_backward_low;
		break;
	    }
	    return obj;
	}

	@Override
	public void SetValueByKeyCode(int key, Object value)
	{
	    switch(key)
	    {
	    case 1 :
		this.m_tdate = ((Number) value).intValue();
		this.m_omit_tdate = false;
		break;
	    case 2 :
		this.m_time = ((Number) value).intValue();
		break;
	    case 3 :
		this.m_close = ((Number) value).doubleValue();
		break;
	    case 4 :
		this.m_open = ((Number) value).doubleValue();
		this.m_omit_open = false;
		break;
	    case 5 :
		this.m_high = ((Number) value).doubleValue();
		this.m_omit_high = false;
		break;
	    case 6 :
		this.m_low = ((Number) value).doubleValue();
		this.m_omit_low = false;
		break;
	    case 7 :
		this.m_volume = ((Number) value).intValue();
		this.m_omit_volume = false;
		break;
	    case 8 :
		this.m_dtime = (String) value;
		break;
	    case 9 :
		this.m_volstr = (String) value;
		this.m_omit_volstr = false;
		break;
	    case 10 :
		this.m_avgpx = ((Number) value).doubleValue();
		this.m_omit_avgpx = false;
		break;
	    case 11 :
		this.m_trddate = ((Number) value).intValue();
		this.m_omit_trddate = false;
		break;
	    case 12 :
		this.m_forward_close = ((Number) value).doubleValue();
		this.m_omit_forward_close = false;
		break;
	    case 13 :
		this.m_forward_open = ((Number) value).doubleValue();
		this.m_omit_forward_open = false;
		break;
	    case 14 :
		this.m_forward_high = ((Number) value).doubleValue();
		this.m_omit_forward_high = false;
		break;
	    case 15 :
		this.m_forward_low = ((Number) value).doubleValue();
		this.m_omit_forward_low = false;
		break;
	    case 16 :
		this.m_backward_close = ((Number) value).doubleValue();
		this.m_omit_backward_close = false;
		break;
	    case 17 :
		this.m_backward_open = ((Number) value).doubleValue();
		this.m_omit_backward_open = false;
		break;
	    case 18 :
		this.m_backward_high = ((Number) value).doubleValue();
		this.m_omit_backward_high = false;
		break;
	    case 19 :
		this.m_backward_low = ((Number) value).doubleValue();
		this.m_omit_backward_low = false;
		break;
	    }
	}

	/**
	 * When Omits.isOmit accepts v, only the flag is raised and m_tdate keeps its previous value;
	 * otherwise the flag is cleared and v is stored. Every set_ method below follows this pattern
	 * for its own field.
	 */
	public void set_tdate(int v)
	{
	    if(Omits.isOmit(v))
		m_omit_tdate = true;
	    else
	    {
		m_omit_tdate = false;
		this.m_tdate = v;
	    }
	}

	public void set_avgpx(double v)
	{
	    if(Omits.isOmit(v))
		m_omit_avgpx = true;
	    else
	    {
		m_omit_avgpx = false;
		this.m_avgpx = v;
	    }
	}

	public void set_backward_close(double v)
	{
	    if(Omits.isOmit(v))
		m_omit_backward_close = true;
	    else
	    {
		m_omit_backward_close = false;
		this.m_backward_close = v;
	    }
	}

	public void set_backward_high(double v)
	{
	    if(Omits.isOmit(v))
		m_omit_backward_high = true;
	    else
	    {
		m_omit_backward_high = false;
		this.m_backward_high = v;
	    }
	}

	public void set_backward_low(double v)
	{
	    if(Omits.isOmit(v))
		m_omit_backward_low = true;
	    else
	    {
		m_omit_backward_low = false;
		this.m_backward_low = v;
	    }
	}

	public void set_backward_open(double v)
	{
	    if(Omits.isOmit(v))
		m_omit_backward_open = true;
	    else
	    {
		m_omit_backward_open = false;
		this.m_backward_open = v;
	    }
	}

	public void set_forward_close(double v)
	{
	    if(Omits.isOmit(v))
		m_omit_forward_close = true;
	    else
	    {
		m_omit_forward_close = false;
		this.m_forward_close = v;
	    }
	}

	public void set_forward_high(double v)
	{
	    if(Omits.isOmit(v))
		m_omit_forward_high = true;
	    else
	    {
		m_omit_forward_high = false;
		this.m_forward_high = v;
	    }
	}

	public void set_forward_low(double v)
	{
	    if(Omits.isOmit(v))
		m_omit_forward_low = true;
	    else
	    {
		m_omit_forward_low = false;
		this.m_forward_low = v;
	    }
	}

	public void set_forward_open(double v)
	{
	    if(Omits.isOmit(v))
		m_omit_forward_open = true;
	    else
	    {
		m_omit_forward_open = false;
		this.m_forward_open = v;
	    }
	}

	public void set_high(double v)
	{
	    if(Omits.isOmit(v))
		m_omit_high = true;
	    else
	    {
		m_omit_high = false;
		this.m_high = v;
	    }
	}

	public void set_low(double v)
	{
	    if(Omits.isOmit(v))
		m_omit_low = true;
	    else
	    {
		m_omit_low = false;
		this.m_low = v;
	    }
	}

	public void set_open(double v)
	{
	    if(Omits.isOmit(v))
		m_omit_open = true;
	    else
	    {
		m_omit_open = false;
		this.m_open = v;
	    }
	}

	public void set_trddate(int v)
	{
	    if(Omits.isOmit(v))
		m_omit_trddate = true;
	    else
	    {
		m_omit_trddate = false;
		this.m_trddate = v;
	    }
	}

	/**
	 * This is the String variant, so Omits.isOmit is called with a String; an accepted value
	 * leaves the earlier m_volstr in place.
	 */
	public void set_volstr(String v)
	{
	    if(Omits.isOmit(v))
		m_omit_volstr = true;
	    else
	    {
		m_omit_volstr = false;
		this.m_volstr = v;
	    }
	}

	/**
	 * An int that Omits.isOmit accepts sets only the flag, so GetValueByKeyCode(7) still returns
	 * the old volume.
	 */
	public void set_volume(int v)
	{
	    if(Omits.isOmit(v))
		m_omit_volume = true;
	    else
	    {
		m_omit_volume = false;
		this.m_volume = v;
	    }
	}
    }

    /**
     * The packet-level setters keep the same rule. An omit value flags the field and keeps the
     * stored number, so GetValueByKeyCode(11) still returns the previous base.
     */
    public void set_base(double v)
    {
	if(Omits.isOmit(v))
	    m_omit_base = true;
	else
	{
	    m_omit_base = false;
	    this.m_base = v;
	}
    }

    public void set_count(int v)
    {
	if(Omits.isOmit(v))
	    m_omit_count = true;
	else
	{
	    m_omit_count = false;
	    this.m_count = v;
	}
    }

    public void set_direction(int v)
    {
	if(Omits.isOmit(v))
	    m_omit_direction = true;
	else
	{
	    m_omit_direction = false;
	    this.m_direction = v;
	}
    }

    public void set_downlimit(double v)
    {
	if(Omits.isOmit(v))
	    m_omit_downlimit = true;
	else
	{
	    m_omit_downlimit = false;
	    this.m_downlimit = v;
	}
    }

    public void set_period(String v)
    {
	if(Omits.isOmit(v))
	    m_omit_period = true;
	else
	{
	    m_omit_period = false;
	    this.m_period = v;
	}
    }

    /**
     * Replaces the inherited set_seq and writes only this class's m_seq and m_omit_seq; the
     * superclass version is not called.
     */
    @Override
    public void set_seq(int v)
    {
	if(Omits.isOmit(v))
	    m_omit_seq = true;
	else
	{
	    m_omit_seq = false;
	    this.m_seq = v;
	}
    }

    public void set_session(String v)
    {
	if(Omits.isOmit(v))
	    m_omit_session = true;
	else
	{
	    m_omit_session = false;
	    this.m_session = v;
	}
    }

    public void set_sn(int v)
    {
	if(Omits.isOmit(v))
	    m_omit_sn = true;
	else
	{
	    m_omit_sn = false;
	    this.m_sn = v;
	}
    }

    public void set_total(int v)
    {
	if(Omits.isOmit(v))
	    m_omit_total = true;
	else
	{
	    m_omit_total = false;
	    this.m_total = v;
	}
    }

    public void set_uplimit(double v)
    {
	if(Omits.isOmit(v))
	    m_omit_uplimit = true;
	else
	{
	    m_omit_uplimit = false;
	    this.m_uplimit = v;
	}
    }
}
