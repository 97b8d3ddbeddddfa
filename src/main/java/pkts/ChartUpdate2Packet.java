/*
 * Holds one chart-update packet: a header of scalar values plus a list of Chart rows, each with
 * prices, volume and dates. Two routes fill it. The generic key-code accessors
 * (GetValueByKeyCode/SetValueByKeyCode) read or write a field by its integer code. The typed set_
 * methods first ask Omits.isOmit whether the argument is the omit marker. Each optional field is
 * paired with an m_omit_ flag, and readers must check that flag, because the value field itself is
 * never cleared when a field is marked omitted.
 */
package pkts;

import java.io.Serializable;

import pkt.codec.GetMember;
import pkt.def.PacketDef;
import pkt.field.values.Omits;
import pkt.fields.ArrayFieldObject;
import pkt.java.BasePacket;

public class ChartUpdate2Packet extends BasePacket implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * Passes PacketDef.ChartUpdate2 to the base so the base packet is tied to this packet
	 * definition.
	 */
	public ChartUpdate2Packet() {
		super(PacketDef.ChartUpdate2);
	}
	/**
	 * Ordered list of Chart rows. Called with no arguments, the varargs constructor gives an empty
	 * list, like the default constructor; a null array throws NullPointerException in the for-each
	 * loop.
	 */
	public static class Data extends ArrayFieldObject<Chart> implements Serializable {
		public Data() {}
		public Data(Chart... charts) {
			super();
			for(Chart value : charts) {
				add(value);
			}
		}
		/**
		 * Only delegates to the parent list and adds no checks, so a null or repeated Chart is
		 * handled however ArrayFieldObject handles it.
		 */
		@Override
		public void add(Chart value) {
			super.add(value);
		}
		/**
		 * Shared sentinel for an omitted list. isOmit compares by identity, so a new empty Data is
		 * not treated as omitted even though it has no rows.
		 */
		public static Data Omit = new Data();
		public boolean isOmit() {
			return this == Omit;
		}
	}
	/**
	 * One chart row. Key codes 1 to 19 map to its fields in the two key-code switches below, and
	 * Omit is a shared sentinel tested by identity.
	 */
	public static class Chart extends GetMember implements Serializable {
		public static Chart Omit = new Chart();
		public boolean isOmit() {
			return this == Omit;
		}
		public double m_avgpx;
		public double m_backward_close;
		public double m_backward_high;
		public double m_backward_low;
		public double m_backward_open;
		public double m_close;
		public String m_dtime;
		public double m_forward_close;
		public double m_forward_high;
		public double m_forward_low;
		public double m_forward_open;
		public double m_high;
		public double m_low;
		public double m_open;
		public int m_tdate;
		public int m_time;
		public int m_trddate;
		public String m_volstr;
		public int m_volume;
		/**
		 * Omit flags start false and exist only for some fields; m_close, m_time and m_dtime have
		 * none, so they are always treated as present.
		 */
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
		/**
		 * Boxes the field into an Integer, Double or String, and returns null for any key outside
		 * 1 to 19. The value is returned even when its omit flag is set.
		 */
		@Override
		public Object GetValueByKeyCode(int keyCode) {
			Object ret = null;
			switch(keyCode) {
				case 1: ret = m_tdate; break;
				case 2: ret = m_time; break;
				case 3: ret = m_close; break;
				case 4: ret = m_open; break;
				case 5: ret = m_high; break;
				case 6: ret = m_low; break;
				case 7: ret = m_volume; break;
				case 8: ret = m_dtime; break;
				case 9: ret = m_volstr; break;
				case 10: ret = m_avgpx; break;
				case 11: ret = m_trddate; break;
				case 12: ret = m_forward_close; break;
				case 13: ret = m_forward_open; break;
				case 14: ret = m_forward_high; break;
				case 15: ret = m_forward_low; break;
				case 16: ret = m_backward_close; break;
				case 17: ret = m_backward_open; break;
				case 18: ret = m_backward_high; break;
				case 19: ret = m_backward_low; break;
			}
			return ret;
		}
		/**
		 * v must be a Number for numeric keys and a String for keys 8 and 9: a wrong type throws
		 * ClassCastException, and null throws NullPointerException on numeric keys. Numbers are
		 * narrowed, so a Double 3.7 under key 7 stores volume 3. Keys with an omit flag clear it,
		 * and unknown keys are ignored.
		 */
		@Override
		public void SetValueByKeyCode(int keyCode, Object v) {
			switch(keyCode) {
				case 1: m_tdate = ((Number)v).intValue(); m_omit_tdate = false; break;
				case 2: m_time = ((Number)v).intValue(); break;
				case 3: m_close = ((Number)v).doubleValue(); break;
				case 4: m_open = ((Number)v).doubleValue(); m_omit_open = false; break;
				case 5: m_high = ((Number)v).doubleValue(); m_omit_high = false; break;
				case 6: m_low = ((Number)v).doubleValue(); m_omit_low = false; break;
				case 7: m_volume = ((Number)v).intValue(); m_omit_volume = false; break;
				case 8: m_dtime = (String)v; break;
				case 9: m_volstr = (String)v; m_omit_volstr = false; break;
				case 10: m_avgpx = ((Number)v).doubleValue(); m_omit_avgpx = false; break;
				case 11: m_trddate = ((Number)v).intValue(); m_omit_trddate = false; break;
				case 12: m_forward_close = ((Number)v).doubleValue(); m_omit_forward_close = false; break;
				case 13: m_forward_open = ((Number)v).doubleValue(); m_omit_forward_open = false; break;
				case 14: m_forward_high = ((Number)v).doubleValue(); m_omit_forward_high = false; break;
				case 15: m_forward_low = ((Number)v).doubleValue(); m_omit_forward_low = false; break;
				case 16: m_backward_close = ((Number)v).doubleValue(); m_omit_backward_close = false; break;
				case 17: m_backward_open = ((Number)v).doubleValue(); m_omit_backward_open = false; break;
				case 18: m_backward_high = ((Number)v).doubleValue(); m_omit_backward_high = false; break;
				case 19: m_backward_low = ((Number)v).doubleValue(); m_omit_backward_low = false; break;
			}
		}
		/**
		 * If the argument is the omit marker, only the flag is set and the old value stays. For
		 * example, set_avgpx(10.5) followed by a marker call leaves m_avgpx at 10.5 with
		 * m_omit_avgpx true. The setters below follow the same pattern.
		 */
		public void set_avgpx(double m_avgpx) {
			if(Omits.isOmit(m_avgpx)) {
				m_omit_avgpx = true;
			} else {
				m_omit_avgpx = false;
				this.m_avgpx = m_avgpx;
			}
		}
		public void set_backward_close(double m_backward_close) {
			if(Omits.isOmit(m_backward_close)) {
				m_omit_backward_close = true;
			} else {
				m_omit_backward_close = false;
				this.m_backward_close = m_backward_close;
			}
		}
		public void set_backward_high(double m_backward_high) {
			if(Omits.isOmit(m_backward_high)) {
				m_omit_backward_high = true;
			} else {
				m_omit_backward_high = false;
				this.m_backward_high = m_backward_high;
			}
		}
		public void set_backward_low(double m_backward_low) {
			if(Omits.isOmit(m_backward_low)) {
				m_omit_backward_low = true;
			} else {
				m_omit_backward_low = false;
				this.m_backward_low = m_backward_low;
			}
		}
		public void set_backward_open(double m_backward_open) {
			if(Omits.isOmit(m_backward_open)) {
				m_omit_backward_open = true;
			} else {
				m_omit_backward_open = false;
				this.m_backward_open = m_backward_open;
			}
		}
		public void set_forward_close(double m_forward_close) {
			if(Omits.isOmit(m_forward_close)) {
				m_omit_forward_close = true;
			} else {
				m_omit_forward_close = false;
				this.m_forward_close = m_forward_close;
			}
		}
		public void set_forward_high(double m_forward_high) {
			if(Omits.isOmit(m_forward_high)) {
				m_omit_forward_high = true;
			} else {
				m_omit_forward_high = false;
				this.m_forward_high = m_forward_high;
			}
		}
		public void set_forward_low(double m_forward_low) {
			if(Omits.isOmit(m_forward_low)) {
				m_omit_forward_low = true;
			} else {
				m_omit_forward_low = false;
				this.m_forward_low = m_forward_low;
			}
		}
		public void set_forward_open(double m_forward_open) {
			if(Omits.isOmit(m_forward_open)) {
				m_omit_forward_open = true;
			} else {
				m_omit_forward_open = false;
				this.m_forward_open = m_forward_open;
			}
		}
		public void set_high(double m_high) {
			if(Omits.isOmit(m_high)) {
				m_omit_high = true;
			} else {
				m_omit_high = false;
				this.m_high = m_high;
			}
		}
		public void set_low(double m_low) {
			if(Omits.isOmit(m_low)) {
				m_omit_low = true;
			} else {
				m_omit_low = false;
				this.m_low = m_low;
			}
		}
		public void set_open(double m_open) {
			if(Omits.isOmit(m_open)) {
				m_omit_open = true;
			} else {
				m_omit_open = false;
				this.m_open = m_open;
			}
		}
		/**
		 * Uses the int overload of Omits.isOmit, so the int marker decides omission for tdate.
		 */
		public void set_tdate(int m_tdate) {
			if(Omits.isOmit(m_tdate)) {
				m_omit_tdate = true;
			} else {
				m_omit_tdate = false;
				this.m_tdate = m_tdate;
			}
		}
		public void set_trddate(int m_trddate) {
			if(Omits.isOmit(m_trddate)) {
				m_omit_trddate = true;
			} else {
				m_omit_trddate = false;
				this.m_trddate = m_trddate;
			}
		}
		/**
		 * Uses the String overload of Omits.isOmit; whether null counts as the marker is decided
		 * there.
		 */
		public void set_volstr(String m_volstr) {
			if(Omits.isOmit(m_volstr)) {
				m_omit_volstr = true;
			} else {
				m_omit_volstr = false;
				this.m_volstr = m_volstr;
			}
		}
		public void set_volume(int m_volume) {
			if(Omits.isOmit(m_volume)) {
				m_omit_volume = true;
			} else {
				m_omit_volume = false;
				this.m_volume = m_volume;
			}
		}
	}
	/**
	 * m_id is one of three header fields, with m_ctype and m_freq, that have no omit flag or typed
	 * setter; they change only through SetValueByKeyCode or direct assignment.
	 */
	public String m_id;
	public boolean m_omit_seq = false;
	public boolean m_omit_sn = false;
	public boolean m_omit_total = false;
	/**
	 * Starts as a fresh empty list rather than the Data.Omit sentinel, so a new packet reports its
	 * data as present.
	 */
	public Data m_data = new Data();
	public boolean m_omit_period = false;
	public boolean m_omit_session = false;
	public boolean m_omit_base = false;
	public boolean m_omit_uplimit = false;
	public boolean m_omit_downlimit = false;
	public boolean m_omit_count = false;
	public boolean m_omit_direction = false;
	public double m_base;
	public double m_downlimit;
	public String m_period;
	public int m_count;
	public int m_direction;
	public String m_session;
	public int m_sn;
	public String m_freq;
	public int m_ctype;
	public int m_seq;
	public double m_uplimit;
	public int m_total;
	/**
	 * Overrides the base setter so the omit marker sets m_omit_seq instead of overwriting m_seq.
	 */
	@Override
	public void set_seq(int m_seq) {
		if(Omits.isOmit(m_seq)) {
			m_omit_seq = true;
		} else {
			m_omit_seq = false;
			this.m_seq = m_seq;
		}
	}
	public void set_sn(int m_sn) {
		if(Omits.isOmit(m_sn)) {
			m_omit_sn = true;
		} else {
			m_omit_sn = false;
			this.m_sn = m_sn;
		}
	}
	public void set_total(int m_total) {
		if(Omits.isOmit(m_total)) {
			m_omit_total = true;
		} else {
			m_omit_total = false;
			this.m_total = m_total;
		}
	}
	public void set_period(String m_period) {
		if(Omits.isOmit(m_period)) {
			m_omit_period = true;
		} else {
			m_omit_period = false;
			this.m_period = m_period;
		}
	}
	public void set_session(String m_session) {
		if(Omits.isOmit(m_session)) {
			m_omit_session = true;
		} else {
			m_omit_session = false;
			this.m_session = m_session;
		}
	}
	public void set_base(double m_base) {
		if(Omits.isOmit(m_base)) {
			m_omit_base = true;
		} else {
			m_omit_base = false;
			this.m_base = m_base;
		}
	}
	public void set_uplimit(double m_uplimit) {
		if(Omits.isOmit(m_uplimit)) {
			m_omit_uplimit = true;
		} else {
			m_omit_uplimit = false;
			this.m_uplimit = m_uplimit;
		}
	}
	public void set_downlimit(double m_downlimit) {
		if(Omits.isOmit(m_downlimit)) {
			m_omit_downlimit = true;
		} else {
			m_omit_downlimit = false;
			this.m_downlimit = m_downlimit;
		}
	}
	public void set_count(int m_count) {
		if(Omits.isOmit(m_count)) {
			m_omit_count = true;
		} else {
			m_omit_count = false;
			this.m_count = m_count;
		}
	}
	public void set_direction(int m_direction) {
		if(Omits.isOmit(m_direction)) {
			m_omit_direction = true;
		} else {
			m_omit_direction = false;
			this.m_direction = m_direction;
		}
	}
	/**
	 * Key 1 comes from the base class through get_pt(), and keys 2 to 15 map to this packet's
	 * fields. Key 8 returns the m_data reference itself, so changes a caller makes to it change
	 * this packet. Unknown keys return null.
	 */
	@Override
	public Object GetValueByKeyCode(int keyCode) {
		Object ret = null;
		switch(keyCode) {
			case 1: ret = get_pt(); break;
			case 2: ret = m_seq; break;
			case 3: ret = m_id; break;
			case 4: ret = m_ctype; break;
			case 5: ret = m_freq; break;
			case 6: ret = m_sn; break;
			case 7: ret = m_total; break;
			case 8: ret = m_data; break;
			case 9: ret = m_period; break;
			case 10: ret = m_session; break;
			case 11: ret = m_base; break;
			case 12: ret = m_uplimit; break;
			case 13: ret = m_downlimit; break;
			case 14: ret = m_count; break;
			case 15: ret = m_direction; break;
		}
		return ret;
	}
	/**
	 * There is no case for key 1, so writes to the packet-type key are ignored, as are unknown
	 * keys. Key 8 replaces the whole list: a null v leaves m_data null, and a non-Data value
	 * throws ClassCastException. Number values are narrowed as in Chart.SetValueByKeyCode, and
	 * keys with an omit flag clear it.
	 */
	@Override
	public void SetValueByKeyCode(int keyCode, Object v) {
		switch(keyCode) {
			case 2: m_seq = ((Number)v).intValue(); m_omit_seq = false; break;
			case 3: m_id = (String)v; break;
			case 4: m_ctype = ((Number)v).intValue(); break;
			case 5: m_freq = (String)v; break;
			case 6: m_sn = ((Number)v).intValue(); m_omit_sn = false; break;
			case 7: m_total = ((Number)v).intValue(); m_omit_total = false; break;
			case 8: m_data = (Data)v; break;
			case 9: m_period = (String)v; m_omit_period = false; break;
			case 10: m_session = (String)v; m_omit_session = false; break;
			case 11: m_base = ((Number)v).doubleValue(); m_omit_base = false; break;
			case 12: m_uplimit = ((Number)v).doubleValue(); m_omit_uplimit = false; break;
			case 13: m_downlimit = ((Number)v).doubleValue(); m_omit_downlimit = false; break;
			case 14: m_count = ((Number)v).intValue(); m_omit_count = false; break;
			case 15: m_direction = ((Number)v).intValue(); m_omit_direction = false; break;
		}
	}
}
