/*
 * Carries one packet built on the PacketDef.SubscribeQuote definition: a sequence number plus five
 * optional fields, each paired with an m_omit flag. Fields can be reached directly, through the
 * named setters, or through numeric key codes 1 to 7, where key 1 reads the packet type from
 * BasePacket and cannot be written. The named setters raise the omit flag for a value Omits.isOmit
 * recognizes, while key-code writes always clear it.
 */
package pkts;

import java.io.Serializable;

import pkt.def.PacketDef;
import pkt.field.values.Omits;
import pkt.java.BasePacket;

public class SubscribeQuotePacket extends BasePacket implements Serializable {
    private static final long serialVersionUID = 1L;

    public SubscribeQuotePacket() {
        super(PacketDef.SubscribeQuote);
    }

	/**
	 * Int fields come back boxed as Integer, and a code outside 1 to 7 yields null rather than an
	 * error.
	 */
	public Object GetValueByKeyCode(int keyCode) {
		switch(keyCode) {
			case 1:
				return this.get_pt();
			case 2:
				return this.m_seq;
			case 3:
				return this.m_id;
			case 4:
				return this.m_fs;
			case 5:
				return this.m_ch;
			case 6:
				return this.m_token;
			case 7:
				return this.m_mode;
		}
		return null;
	}

	/**
	 * Key 1 and unknown codes are ignored. Numbers go through intValue(), so a Long of 4294967297
	 * is stored as 1. A null for a numeric key throws NullPointerException, while a null String is
	 * stored and still clears the omit flag.
	 */
	public void SetValueByKeyCode(int keyCode, Object value) {
		switch(keyCode) {
			case 2:
				this.m_seq = ((Number)value).intValue();
				break;
			case 3:
				this.m_id = (java.lang.String)value;
				this.m_omit_id = false;
				break;
			case 4:
				this.m_fs = ((Number)value).intValue();
				this.m_omit_fs = false;
				break;
			case 5:
				this.m_ch = ((Number)value).intValue();
				this.m_omit_ch = false;
				break;
			case 6:
				this.m_token = (java.lang.String)value;
				this.m_omit_token = false;
				break;
			case 7:
				this.m_mode = ((Number)value).intValue();
				this.m_omit_mode = false;
				break;
		}
	}


	public int m_seq;

	public boolean m_omit_id = false;
	public String m_id;

	public boolean m_omit_fs = false;
	public int m_fs;

	public boolean m_omit_ch = false;
	public int m_ch;

	public boolean m_omit_token = false;
	public String m_token;

	public boolean m_omit_mode = false;
	public int m_mode;

    /**
     * An omit marker only raises m_omit_id and returns, leaving the earlier m_id in place.
     */
    public void set_id(String id) {
        if (Omits.isOmit(id)) {
            this.m_omit_id = true;
            return;
        }
        this.m_omit_id = false;
        this.m_id = id;
    }

    public void set_fs(int fs) {
        if (Omits.isOmit(fs)) {
            this.m_omit_fs = true;
            return;
        }
        this.m_omit_fs = false;
        this.m_fs = fs;
    }

    public void set_ch(int ch) {
        if (Omits.isOmit(ch)) {
            this.m_omit_ch = true;
            return;
        }
        this.m_omit_ch = false;
        this.m_ch = ch;
    }

    public void set_token(String token) {
        if (Omits.isOmit(token)) {
            this.m_omit_token = true;
            return;
        }
        this.m_omit_token = false;
        this.m_token = token;
    }

    public void set_mode(int mode) {
        if (Omits.isOmit(mode)) {
            this.m_omit_mode = true;
            return;
        }
        this.m_omit_mode = false;
        this.m_mode = mode;
    }


}
