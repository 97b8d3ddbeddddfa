/*
 * Carries a PacketDef.SymbolListGroupsUpdate packet: user, market, type and txid, a Data list of
 * SymGroups entries, and optional err and msg strings. Packet fields use key codes 1 to 8, with
 * key 1 as the read-only packet type, while each SymGroups entry has its own key codes starting at
 * 1, since it holds no packet type. Data and SymGroups each keep a shared Omit instance recognized
 * by identity, alongside the m_omit flags used for the scalar optional fields.
 */
package pkts;

import java.io.Serializable;

import pkt.codec.GetMember;
import pkt.def.PacketDef;
import pkt.field.values.Omits;
import pkt.fields.ArrayFieldObject;
import pkt.java.BasePacket;

@SuppressWarnings("serial")
public class SymbolListGroupsUpdatePacket extends BasePacket implements Serializable {

    public SymbolListGroupsUpdatePacket() {
        super(PacketDef.SymbolListGroupsUpdate);
    }

    /**
     * Only err and msg get omit handling here, and they are stored even when they are omit
     * markers. Data is stored as passed, so a null replaces the default empty list.
     */
    public SymbolListGroupsUpdatePacket(String user, String market, int type, String txid, Data data, String err, String msg) {
        this();
        this.m_user = user;
        this.m_market = market;
        this.m_type = type;
        this.m_txid = txid;
        this.m_data = data;

        if (Omits.isOmit(err)) {
            this.m_omit_err = true;
        } else {
            this.m_omit_err = false;
        }
        this.m_err = err;

        if (Omits.isOmit(msg)) {
            this.m_omit_msg = true;
        } else {
            this.m_omit_msg = false;
        }
        this.m_msg = msg;
    }

	public Object GetValueByKeyCode(int keyCode) {
		switch(keyCode) {
			case 1:
				return this.get_pt();
			case 2:
				return this.m_user;
			case 3:
				return this.m_market;
			case 4:
				return this.m_type;
			case 5:
				return this.m_txid;
			case 6:
				return this.m_data;
			case 7:
				return this.m_err;
			case 8:
				return this.m_msg;
		}
		return null;
	}

	public void SetValueByKeyCode(int keyCode, Object value) {
		switch(keyCode) {
			case 2:
				this.m_user = (java.lang.String)value;
				break;
			case 3:
				this.m_market = (java.lang.String)value;
				break;
			case 4:
				this.m_type = ((Number)value).intValue();
				break;
			case 5:
				this.m_txid = (java.lang.String)value;
				break;
			case 6:
				this.m_data = (Data)value;
				break;
			case 7:
				this.m_err = (java.lang.String)value;
				this.m_omit_err = false;
				break;
			case 8:
				this.m_msg = (java.lang.String)value;
				this.m_omit_msg = false;
				break;
		}
	}


	public String m_user;
	public String m_market;
	public int m_type;
	public String m_txid;
	/**
	 * Starts as an empty list rather than null, so a packet built with the no-argument constructor
	 * can be read or appended to without a null check.
	 */
	public Data m_data = new Data();

	public boolean m_omit_err = false;
	public String m_err;

	public boolean m_omit_msg = false;
	public String m_msg;

    public void set_err(String err) {
        if (Omits.isOmit(err)) {
            this.m_omit_err = true;
            return;
        }
        this.m_omit_err = false;
        this.m_err = err;
    }

    public void set_msg(String msg) {
        if (Omits.isOmit(msg)) {
            this.m_omit_msg = true;
            return;
        }
        this.m_omit_msg = false;
        this.m_msg = msg;
    }

    /**
     * Assigns both strings and clears both flags without consulting Omits, unlike set_err and
     * set_msg.
     */
    public void set_errmsg(String err, String msg) {
        this.m_err = err;
        this.m_msg = msg;
        this.m_omit_err = false;
        this.m_omit_msg = false;
    }


    /**
     * Ordered collection of SymGroups built on ArrayFieldObject. isOmit is true only for the
     * static Omit instance, so a separately built empty Data still counts as present.
     */
    static public class Data extends ArrayFieldObject<SymGroups> implements Serializable {

        public static Data Omit = new Data();
        public boolean isOmit() {
            return this == Omit;
        }

        public Data() {
        }

        /**
         * Adds entries in argument order, and with no arguments the list stays empty.
         */
        public Data(SymGroups ... datas) {
            for (SymGroups data : datas) {
                add(data);
            }
        }

        @Override
        public void add(SymGroups data) {
            super.add(data);
        }

    }

    static public class SymGroups extends GetMember implements Serializable {

        public static SymGroups Omit = new SymGroups();
        public boolean isOmit() {
            return this == Omit;
        }

        public SymGroups() {
        }

        /**
         * grpid and grpname are stored without omit checks. Only symcount carries an omit flag,
         * and it is stored even when it is an omit marker.
         */
        public SymGroups(String grpid, String grpname, int symcount) {
            this();
            this.m_grpid = grpid;
            this.m_grpname = grpname;

            if (Omits.isOmit(symcount)) {
                this.m_omit_symcount = true;
            } else {
                this.m_omit_symcount = false;
            }
            this.m_symcount = symcount;
        }

    	public Object GetValueByKeyCode(int keyCode) {
    		switch(keyCode) {
    			case 1:
    				return this.m_grpid;
    			case 2:
    				return this.m_grpname;
    			case 3:
    				return this.m_symcount;
    		}
    		return null;
    	}

    	/**
    	 * Unlike the packet's own setter, key 1 here is writable and maps to grpid. symcount
    	 * accepts any Number via intValue() and clears its omit flag.
    	 */
    	public void SetValueByKeyCode(int keyCode, Object value) {
    		switch(keyCode) {
    			case 1:
    				this.m_grpid = (java.lang.String)value;
    				break;
    			case 2:
    				this.m_grpname = (java.lang.String)value;
    				break;
    			case 3:
    				this.m_symcount = ((Number)value).intValue();
    				this.m_omit_symcount = false;
    				break;
    		}
    	}


    	public String m_grpid;
    	public String m_grpname;

    	public boolean m_omit_symcount = false;
    	public int m_symcount;

        /**
         * An omit marker raises the flag and returns, leaving the previous m_symcount in place.
         */
        public void set_symcount(int symcount) {
            if (Omits.isOmit(symcount)) {
                this.m_omit_symcount = true;
                return;
            }
            this.m_omit_symcount = false;
            this.m_symcount = symcount;
        }


    }



}
