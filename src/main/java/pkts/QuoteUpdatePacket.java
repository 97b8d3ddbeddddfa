/*
 * Holds a quote update made of seq, err, msg, id, tdate, a map d of integer-keyed strings, and the
 * ints stale, status and append. Every field has its own omit flag, and generic encoders reach the
 * fields through keys 1 to 10, with key 1 being the base class packet type. The typed setters
 * raise a flag for values Omits.isOmit recognises and keep the old value. Key-code writes always
 * store the value and clear the flag.
 */
package pkts;

import java.io.Serializable;

import pkt.def.PacketDef;
import pkt.field.values.Omits;
import pkt.fields.MapFieldObject;
import pkt.java.BasePacket;

public class QuoteUpdatePacket extends BasePacket implements Serializable{

	private static final long serialVersionUID = 1L;

	public QuoteUpdatePacket() { super(PacketDef.QuoteUpdate); }

    public boolean m_omit_seq = false;
    public int m_seq;
    public boolean m_omit_err = false;
    public String m_err;
    public boolean m_omit_msg = false;
    public String m_msg;
    public boolean m_omit_id = false;
    public String m_id;
    public boolean m_omit_tdate = false;
    public int m_tdate;
    public boolean m_omit_d = false;
    /**
     * m_d starts as an empty Data map, so on a new packet key 7 returns an empty map rather than
     * null.
     */
    public Data m_d = new Data();
    public boolean m_omit_stale = false;
    public int m_stale;
    public boolean m_omit_status = false;
    public int m_status;
    public boolean m_omit_append = false;
    public int m_append;

    @Override
    public Object GetValueByKeyCode(int key_code)
    {
        switch (key_code) {
            case 1: return this.get_pt();
            case 2: return this.m_seq;
            case 3: return this.m_err;
            case 4: return this.m_msg;
            case 5: return this.m_id;
            case 6: return this.m_tdate;
            case 7: return this.m_d;
            case 8: return this.m_stale;
            case 9: return this.m_status;
            case 10: return this.m_append;
        }

        return null;
    }

    /**
     * Key 1 is not writable and unknown keys are ignored. Every handled key clears its omit flag,
     * so a decoded field always counts as present.
     */
    @Override
    public void SetValueByKeyCode(int key_code, Object obj)
    {
        switch (key_code) {
            case 2: {
                this.m_seq = ((Number)obj).intValue();
                this.m_omit_seq = false;
            }
            break;
            case 3: {
                this.m_err = (String)obj;
                this.m_omit_err = false;
            }
            break;
            case 4: {
                this.m_msg = (String)obj;
                this.m_omit_msg = false;
            }
            break;
            case 5: {
                this.m_id = (String)obj;
                this.m_omit_id = false;
            }
            break;
            case 6: {
                this.m_tdate = ((Number)obj).intValue();
                this.m_omit_tdate = false;
            }
            break;
            case 7: {
                // The cast requires the nested Data type; any other object throws
                // ClassCastException.
                this.m_d = (Data)obj;
                this.m_omit_d = false;
            }
            break;
            case 8: {
                this.m_stale = ((Number)obj).intValue();
                this.m_omit_stale = false;
            }
            break;
            case 9: {
                this.m_status = ((Number)obj).intValue();
                this.m_omit_status = false;
            }
            break;
            case 10: {
                this.m_append = ((Number)obj).intValue();
                this.m_omit_append = false;
            }
            break;
        }
    }

    public void set_append(int append) {
    	if (Omits.isOmit(append)) {
    		m_omit_append = true;
    	} else {
    		m_omit_append = false;
    		m_append = append;
    	}
    }
    public void set_err(String err) {
    	if (Omits.isOmit(err)) {
    		m_omit_err = true;
    	} else {
    		m_omit_err = false;
    		m_err = err;
    	}
    }
    public void set_id(String id) {
    	if (Omits.isOmit(id)) {
    		m_omit_id = true;
    	} else {
    		m_omit_id = false;
    		m_id = id;
    	}
    }
    public void set_msg(String msg) {
    	if (Omits.isOmit(msg)) {
    		m_omit_msg = true;
    	} else {
    		m_omit_msg = false;
    		m_msg = msg;
    	}
    }
    /**
     * Overrides a set_seq declared by the base class, so code that sets the sequence through
     * BasePacket reaches this omit-aware version.
     */
    @Override
    public void set_seq(int seq) {
    	if (Omits.isOmit(seq)) {
    		m_omit_seq = true;
    	} else {
    		m_omit_seq = false;
    		m_seq = seq;
    	}
    }
    /**
     * Sets all three fields together and clears their flags without consulting Omits.isOmit, so an
     * omit marker passed here is treated as present.
     */
    public void set_seqerrmsg(int seq, String err, String msg) {
    	m_seq = seq;
    	m_err = err;
    	m_msg = msg;
    	m_omit_seq = false;
    	m_omit_err = false;
    	m_omit_msg = false;
    }
    public void set_stale(int stale) {
    	if (Omits.isOmit(stale)) {
    		m_omit_stale = true;
    	} else {
    		m_omit_stale = false;
    		m_stale = stale;
    	}
    }
    public void set_status(int status) {
    	if (Omits.isOmit(status)) {
    		m_omit_status = true;
    	} else {
    		m_omit_status = false;
    		m_status = status;
    	}
    }
    public void set_tdate(int tdate) {
    	if (Omits.isOmit(tdate)) {
    		m_omit_tdate = true;
    	} else {
    		m_omit_tdate = false;
    		m_tdate = tdate;
    	}
    }

    /**
     * A map from integer keys to string values. It has no key-code fields of its own, so
     * GetValueByKeyCode always returns null and SetValueByKeyCode does nothing.
     */
    public static class Data extends MapFieldObject<Integer, String> implements Serializable{
        @Override
		public Object GetValueByKeyCode(int key_code) 
        { return null; }
        
        @Override
		public void SetValueByKeyCode(int key_code, Object obj) 
        {}

        public void put(int k, String v){ super.put(k, v); }
        /**
         * Int values are stored as their decimal text, so put(4, 120) stores "120" under key 4.
         */
        public void put(int k, int v){ this.put(k, Integer.toString(v)); }

        @Override
        public void clear(){ super.clear(); }
		public void remove(int k){ super.remove(k); }
		public String get(int k){ return super.get(k); }
		/**
		 * Returns the current keys as an Integer array through the base keys call, passing
		 * Integer.class.
		 */
		@Override
		public Integer[] keys(){ return super.keys(Integer.class); }

		/**
		 * Omit is one shared instance and isOmit compares by reference, so an empty Data built
		 * elsewhere is not treated as omitted.
		 */
		public static Data Omit = new Data();
        public boolean isOmit() { return this == Data.Omit; }
    }
}
