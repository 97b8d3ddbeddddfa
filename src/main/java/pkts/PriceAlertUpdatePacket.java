/*
 * Holds a price alert update: a txid, a user, an int type, a list of PriceAlert entries and
 * optional msgid, err and msg strings. Generic encoders reach the outer fields through keys 1 to
 * 8, with key 1 being the base class packet type, and reach each list entry through the nested
 * PriceAlert keys 1 to 9. Omission is marked in two ways. Strings are tested with Omits.isOmit,
 * while the alert list and the alert entries use shared static Omit instances compared by
 * reference.
 */
package pkts;

import java.io.Serializable;

import pkt.codec.GetMember;
import pkt.def.PacketDef;
import pkt.field.values.Omits;
import pkt.fields.ArrayFieldObject;
import pkt.java.BasePacket;

public class PriceAlertUpdatePacket extends BasePacket implements Serializable{

	/**
	 * A growable list of PriceAlert entries. The varargs constructor adds the given alerts in
	 * order, so new PrcieAlertData(a, b) holds a and then b.
	 */
	public static class PrcieAlertData extends ArrayFieldObject<PriceAlert> implements Serializable
	{
		public PrcieAlertData() {}
		public PrcieAlertData(PriceAlert...objs) {
			for (PriceAlert obj : objs) {
				this.add(obj);
			}
		}

		/**
		 * Omit is a single shared instance, and isOmit compares by reference, so a separately
		 * built empty list is not treated as omitted.
		 */
		public static PrcieAlertData Omit = new PrcieAlertData();
        public boolean isOmit() { return this == PrcieAlertData.Omit; }

        @Override
        public void add(PriceAlert o) {	super.add(o);	}
	}

	public PriceAlertUpdatePacket() { super(PacketDef.PriceAlertUpdate); }

	public PriceAlertUpdatePacket(String txid,
			  String user,
			  int type,
			  PrcieAlertData data,
			  String msgid,
			  String err,
			  String msg)
	{
		this();
		m_txid = txid;
		m_user = user;
		m_type = type;
		// Only the exact PrcieAlertData.Omit object sets the flag. The data reference is stored
		// either way, and a null data leaves the flag false.
		if (data == PrcieAlertData.Omit) {
			m_omit_data = true;
		} else {
			m_omit_data = false;
		}
		m_data = data;
		// Each optional string keeps its value even when it is omitted; only the paired flag
		// records the omission.
		if (Omits.isOmit(msgid)) {
			m_omit_msgid = true;
		} else {
			m_omit_msgid = false;
		}
		m_msgid = msgid;
		if (Omits.isOmit(err)) {
			m_omit_err = true;
		} else {
			m_omit_err = false;
		}
		m_err = err;

		if (Omits.isOmit(msg)) {
			m_omit_msg = true;
		} else {
			m_omit_msg = false;
		}
		m_msg = msg;
	}
	public String m_txid;
	public String m_user;
	public int m_type;
	public boolean m_omit_data = false;
	/**
	 * The list starts empty rather than null, so on a new packet key 5 returns an empty list
	 * instead of null.
	 */
	public PrcieAlertData m_data = new PrcieAlertData();
	public boolean m_omit_msgid = false;
	public String m_msgid;
	public boolean m_omit_err = false;
	public String m_err;
	public boolean m_omit_msg = false;
	public String m_msg;

    @Override
    public Object GetValueByKeyCode(int key_code)
    {
        switch (key_code) {
            case 1: return this.get_pt();
            case 2: return this.m_txid;
            case 3: return this.m_user;
            case 4: return this.m_type;
            case 5: return this.m_data;
            case 6: return this.m_msgid;
            case 7: return this.m_err;
            case 8: return this.m_msg;
        }

        return null;
    }

    /**
     * Key 1 is read-only and unknown keys are ignored. Writing keys 5 to 8 also clears the
     * matching omit flag, so a decoded value always counts as present.
     */
    @Override
    public void SetValueByKeyCode(int key_code, Object obj)
    {
        switch (key_code) {
            case 2: {
                this.m_txid = (String)obj;
            }
            break;
            case 3: {
                this.m_user = (String)obj;
            }
            break;
            case 4: {
                this.m_type = ((Number)obj).intValue();
            }
            break;
            case 5: {
                // The cast requires the nested list type; any other object throws
                // ClassCastException.
                this.m_data = (PrcieAlertData)obj;
                this.m_omit_data = false;
            }
            break;
            case 6: {
                this.m_msgid = (String)obj;
                this.m_omit_msgid = false;
            }
            break;
            case 7: {
                this.m_err = (String)obj;
                this.m_omit_err = false;
            }
            break;
            case 8: {
                this.m_msg = (String)obj;
                this.m_omit_msg = false;
            }
            break;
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

    /**
     * Sets err and msg together and clears both flags without consulting Omits.isOmit, so an omit
     * marker passed here is treated as a present value.
     */
    public void set_errmsg(String err, String msg) {
    	m_err = err;
    	m_msg = msg;
    	m_omit_err = false;
    	m_omit_msg = false;
    }

    public void set_msg(String msg) {
    	if (Omits.isOmit(msg)) {
    		m_omit_msg = true;
    	} else {
    		m_omit_msg = false;
    		m_msg = msg;
    	}
    }

    public void set_msgid(String msgid) {
    	if (Omits.isOmit(msgid)) {
    		m_omit_msgid = true;
    	} else {
    		m_omit_msgid = false;
    		m_msgid = msgid;
    	}
    }


	/**
	 * One entry of the alert list. Keys 1 to 9 map straight to its nine fields with no packet type
	 * key, and only symtype carries an omit flag.
	 */
	public static class PriceAlert extends GetMember implements Serializable
	{
		/**
		 * A shared entry whose isOmit is true only for this exact object.
		 */
		public static PriceAlert Omit = new PriceAlert();
        public boolean isOmit() { return this == PriceAlert.Omit; }

		public PriceAlert() {}

		public PriceAlert(String msgid,
				  String datetime,
				  String user,
				  String symbol,
				  String price,
				  String content,
				  String symtype,
				  String upper,
				  String downper)
		{
			this();
			m_msgid = msgid;
			m_datetime = datetime;
			m_user = user;
			m_symbol = symbol;
			m_price = price;
			m_content = content;
			if (Omits.isOmit(symtype)) {
				m_omit_symtype = true;
			} else {
				m_omit_symtype = false;
			}
			m_symtype = symtype;
			m_upper = upper;
			m_downper = downper;
		}

		public String m_msgid;
		public String m_datetime;
		public String m_user;
		public String m_symbol;
		public String m_price;
		public String m_content;
		public boolean m_omit_symtype = false;
		public String m_symtype;
		public String m_upper;
		public String m_downper;

        @Override
        public Object GetValueByKeyCode(int key_code)
        {
            switch (key_code) {
                case 1: return this.m_msgid;
                case 2: return this.m_datetime;
                case 3: return this.m_user;
                case 4: return this.m_symbol;
                case 5: return this.m_price;
                case 6: return this.m_content;
                case 7: return this.m_symtype;
                case 8: return this.m_upper;
                case 9: return this.m_downper;
            }

            return null;
        }

        @Override
        public void SetValueByKeyCode(int key_code, Object obj)
        {
            switch (key_code) {
                case 1: {
                    this.m_msgid = (String)obj;
                }
                break;
                case 2: {
                    this.m_datetime = (String)obj;
                }
                break;
                case 3: {
                    this.m_user = (String)obj;
                }
                break;
                case 4: {
                    this.m_symbol = (String)obj;
                }
                break;
                case 5: {
                    this.m_price = (String)obj;
                }
                break;
                case 6: {
                    this.m_content = (String)obj;
                }
                break;
                case 7: {
                    this.m_symtype = (String)obj;
                    this.m_omit_symtype = false;
                }
                break;
                case 8: {
                    this.m_upper = (String)obj;
                }
                break;
                case 9: {
                    this.m_downper = (String)obj;
                }
                break;
            }
        }

        /**
         * An omitted symtype raises the flag and keeps the previous m_symtype.
         */
        public void set_symtype(String symtype) {
        	if (Omits.isOmit(symtype)) {
        		m_omit_symtype = true;
        	} else {
        		m_omit_symtype = false;
        		m_symtype = symtype;
        	}
        }
	}

}
