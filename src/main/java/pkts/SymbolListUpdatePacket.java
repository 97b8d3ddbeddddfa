/*
 * Holds a symbol-list update message: packet-level header fields plus a list of per-symbol rows,
 * each readable and writable through typed fields and setters or through integer key codes.
 * SymbolListUpdatePacket passes PacketDef.SymbolListUpdate to BasePacket. Its nested Symbols and
 * Data types carry the rows and the row list kept in m_data. For most fields a companion m_omit_*
 * boolean records whether the value was given as an omit marker, judged by Omits.isOmit;
 * constructors and set_* methods set that flag, while SetValueByKeyCode always clears it. Key
 * codes map one-to-one onto fields in GetValueByKeyCode and SetValueByKeyCode, so both switches
 * have to stay in step when a field is added.
 */
package pkts;

import java.io.Serializable;

import pkt.codec.GetMember;
import pkt.def.PacketDef;
import pkt.field.values.Omits;
import pkt.fields.ArrayFieldObject;
import pkt.java.BasePacket;

/**
 * Every instance carries PacketDef.SymbolListUpdate, because the full constructor chains to the
 * no-argument one. The header fields user, group, err, msg, data and qtype have omit flags. The
 * fields market, type and txid have none, so nothing here can mark them absent.
 */
public class SymbolListUpdatePacket extends BasePacket implements Serializable {
    /**
     * Fixed at 1, so Java serialization accepts a stream written by a recompiled class as long as
     * the field layout stays compatible.
     */
    private static final long serialVersionUID = 1L;
    /**
     * All header omit flags start false, so a packet from the no-argument constructor has every
     * optional field flagged as present until a setter or the full constructor changes that.
     */
    public boolean m_omit_user = false;
    public boolean m_omit_group = false;
    public boolean m_omit_err = false;
    public boolean m_omit_msg = false;
    public boolean m_omit_data = false;
    public boolean m_omit_qtype = false;
    public String m_user;
    public String m_market;
    public String m_group;
    public int m_type;
    public String m_txid;
    public String m_err;
    public String m_msg;
    /**
     * One row of the symbol list, exposed to the codec through GetMember's key-code accessors. Of
     * its 24 keyed fields, sym, en_name and sesname have no omit flag. The other 21 each pair with
     * an m_omit_* boolean.
     */
    public static class Symbols extends GetMember implements Serializable {
        /**
         * Shared sentinel compared by identity in isOmit; a separately constructed empty Symbols
         * is not the sentinel even though its fields match.
         */
        public static Symbols Omit = new Symbols();
        /**
         * True marks the matching field as omitted; the constructors and set_* methods set these,
         * and SetValueByKeyCode only ever clears them.
         */
        public boolean m_omit_cn_name = false;
        public boolean m_omit_tw_name = false;
        public boolean m_omit_st_name = false;
        public boolean m_omit_type_name = false;
        public boolean m_omit_sub_name = false;
        public boolean m_omit_ticktable = false;
        public boolean m_omit_lotsz = false;
        public boolean m_omit_decimal = false;
        public boolean m_omit_ppu = false;
        public boolean m_omit_tunit = false;
        public boolean m_omit_maxlot = false;
        public boolean m_omit_maxhold = false;
        public boolean m_omit_cmsn = false;
        public boolean m_omit_mrate = false;
        public boolean m_omit_trdable = false;
        public boolean m_omit_maxmlot = false;
        public boolean m_omit_symtype = false;
        public boolean m_omit_section = false;
        public boolean m_omit_night_trade = false;
        public boolean m_omit_shortsell = false;
        public boolean m_omit_hk_connect = false;
        /**
         * Key codes 1 to 24 follow the declaration order of these fields, from m_sym as 1 to
         * m_hk_connect as 24.
         */
        public String m_sym;
        public String m_en_name;
        public String m_cn_name;
        public String m_tw_name;
        public String m_st_name;
        public String m_type_name;
        public String m_sub_name;
        public String m_ticktable;
        public int m_lotsz;
        public int m_decimal;
        public double m_ppu;
        public String m_tunit;
        public int m_maxlot;
        public int m_maxhold;
        public double m_cmsn;
        public double m_mrate;
        public String m_trdable;
        public int m_maxmlot;
        public String m_sesname;
        public String m_symtype;
        public String m_section;
        public int m_night_trade;
        public int m_shortsell;
        public int m_hk_connect;
        /**
         * Leaves strings null, numbers zero and all omit flags false; SetValueByKeyCode can then
         * fill such an instance one field at a time.
         */
        public Symbols() { }
        /**
         * The 23-argument form has no hk_connect, so m_hk_connect stays 0 and m_omit_hk_connect
         * stays false, and the row carries hk_connect as a present zero. Each flagged argument is
         * tested with Omits.isOmit and then stored even when it is an omit marker. The set_*
         * methods differ here: they keep the previous value in that case.
         */
        public Symbols(String sym, String en_name, String cn_name, String tw_name, String st_name, String type_name, String sub_name, String ticktable, int lotsz, int decimal, double ppu, String tunit, int maxlot, int maxhold, double cmsn, double mrate, String trdable, int maxmlot, String sesname, String symtype, String section, int night_trade, int shortsell) {
            this();
            this.m_sym = sym;
            this.m_en_name = en_name;
            if (Omits.isOmit(cn_name)) {
                m_omit_cn_name = true;
            } else {
                m_omit_cn_name = false;
            }
            this.m_cn_name = cn_name;
            if (Omits.isOmit(tw_name)) {
                m_omit_tw_name = true;
            } else {
                m_omit_tw_name = false;
            }
            this.m_tw_name = tw_name;
            if (Omits.isOmit(st_name)) {
                m_omit_st_name = true;
            } else {
                m_omit_st_name = false;
            }
            this.m_st_name = st_name;
            if (Omits.isOmit(type_name)) {
                m_omit_type_name = true;
            } else {
                m_omit_type_name = false;
            }
            this.m_type_name = type_name;
            if (Omits.isOmit(sub_name)) {
                m_omit_sub_name = true;
            } else {
                m_omit_sub_name = false;
            }
            this.m_sub_name = sub_name;
            if (Omits.isOmit(ticktable)) {
                m_omit_ticktable = true;
            } else {
                m_omit_ticktable = false;
            }
            this.m_ticktable = ticktable;
            if (Omits.isOmit(lotsz)) {
                m_omit_lotsz = true;
            } else {
                m_omit_lotsz = false;
            }
            this.m_lotsz = lotsz;
            if (Omits.isOmit(decimal)) {
                m_omit_decimal = true;
            } else {
                m_omit_decimal = false;
            }
            this.m_decimal = decimal;
            if (Omits.isOmit(ppu)) {
                m_omit_ppu = true;
            } else {
                m_omit_ppu = false;
            }
            this.m_ppu = ppu;
            if (Omits.isOmit(tunit)) {
                m_omit_tunit = true;
            } else {
                m_omit_tunit = false;
            }
            this.m_tunit = tunit;
            if (Omits.isOmit(maxlot)) {
                m_omit_maxlot = true;
            } else {
                m_omit_maxlot = false;
            }
            this.m_maxlot = maxlot;
            if (Omits.isOmit(maxhold)) {
                m_omit_maxhold = true;
            } else {
                m_omit_maxhold = false;
            }
            this.m_maxhold = maxhold;
            if (Omits.isOmit(cmsn)) {
                m_omit_cmsn = true;
            } else {
                m_omit_cmsn = false;
            }
            this.m_cmsn = cmsn;
            if (Omits.isOmit(mrate)) {
                m_omit_mrate = true;
            } else {
                m_omit_mrate = false;
            }
            this.m_mrate = mrate;
            if (Omits.isOmit(trdable)) {
                m_omit_trdable = true;
            } else {
                m_omit_trdable = false;
            }
            this.m_trdable = trdable;
            if (Omits.isOmit(maxmlot)) {
                m_omit_maxmlot = true;
            } else {
                m_omit_maxmlot = false;
            }
            this.m_maxmlot = maxmlot;
            // sesname is copied with no test because it has no omit flag.
            this.m_sesname = sesname;
            if (Omits.isOmit(symtype)) {
                m_omit_symtype = true;
            } else {
                m_omit_symtype = false;
            }
            this.m_symtype = symtype;
            if (Omits.isOmit(section)) {
                m_omit_section = true;
            } else {
                m_omit_section = false;
            }
            this.m_section = section;
            if (Omits.isOmit(night_trade)) {
                m_omit_night_trade = true;
            } else {
                m_omit_night_trade = false;
            }
            this.m_night_trade = night_trade;
            if (Omits.isOmit(shortsell)) {
                m_omit_shortsell = true;
            } else {
                m_omit_shortsell = false;
            }
            this.m_shortsell = shortsell;
        }
        /**
         * Matches the 23-argument constructor plus hk_connect, which gets the same omit test; this
         * is the form to use when the row must carry a real hk_connect value.
         */
        public Symbols(String sym, String en_name, String cn_name, String tw_name, String st_name, String type_name, String sub_name, String ticktable, int lotsz, int decimal, double ppu, String tunit, int maxlot, int maxhold, double cmsn, double mrate, String trdable, int maxmlot, String sesname, String symtype, String section, int night_trade, int shortsell, int hk_connect) {
            this();
            this.m_sym = sym;
            this.m_en_name = en_name;
            if (Omits.isOmit(cn_name)) {
                m_omit_cn_name = true;
            } else {
                m_omit_cn_name = false;
            }
            this.m_cn_name = cn_name;
            if (Omits.isOmit(tw_name)) {
                m_omit_tw_name = true;
            } else {
                m_omit_tw_name = false;
            }
            this.m_tw_name = tw_name;
            if (Omits.isOmit(st_name)) {
                m_omit_st_name = true;
            } else {
                m_omit_st_name = false;
            }
            this.m_st_name = st_name;
            if (Omits.isOmit(type_name)) {
                m_omit_type_name = true;
            } else {
                m_omit_type_name = false;
            }
            this.m_type_name = type_name;
            if (Omits.isOmit(sub_name)) {
                m_omit_sub_name = true;
            } else {
                m_omit_sub_name = false;
            }
            this.m_sub_name = sub_name;
            if (Omits.isOmit(ticktable)) {
                m_omit_ticktable = true;
            } else {
                m_omit_ticktable = false;
            }
            this.m_ticktable = ticktable;
            if (Omits.isOmit(lotsz)) {
                m_omit_lotsz = true;
            } else {
                m_omit_lotsz = false;
            }
            this.m_lotsz = lotsz;
            if (Omits.isOmit(decimal)) {
                m_omit_decimal = true;
            } else {
                m_omit_decimal = false;
            }
            this.m_decimal = decimal;
            if (Omits.isOmit(ppu)) {
                m_omit_ppu = true;
            } else {
                m_omit_ppu = false;
            }
            this.m_ppu = ppu;
            if (Omits.isOmit(tunit)) {
                m_omit_tunit = true;
            } else {
                m_omit_tunit = false;
            }
            this.m_tunit = tunit;
            if (Omits.isOmit(maxlot)) {
                m_omit_maxlot = true;
            } else {
                m_omit_maxlot = false;
            }
            this.m_maxlot = maxlot;
            if (Omits.isOmit(maxhold)) {
                m_omit_maxhold = true;
            } else {
                m_omit_maxhold = false;
            }
            this.m_maxhold = maxhold;
            if (Omits.isOmit(cmsn)) {
                m_omit_cmsn = true;
            } else {
                m_omit_cmsn = false;
            }
            this.m_cmsn = cmsn;
            if (Omits.isOmit(mrate)) {
                m_omit_mrate = true;
            } else {
                m_omit_mrate = false;
            }
            this.m_mrate = mrate;
            if (Omits.isOmit(trdable)) {
                m_omit_trdable = true;
            } else {
                m_omit_trdable = false;
            }
            this.m_trdable = trdable;
            if (Omits.isOmit(maxmlot)) {
                m_omit_maxmlot = true;
            } else {
                m_omit_maxmlot = false;
            }
            this.m_maxmlot = maxmlot;
            this.m_sesname = sesname;
            if (Omits.isOmit(symtype)) {
                m_omit_symtype = true;
            } else {
                m_omit_symtype = false;
            }
            this.m_symtype = symtype;
            if (Omits.isOmit(section)) {
                m_omit_section = true;
            } else {
                m_omit_section = false;
            }
            this.m_section = section;
            if (Omits.isOmit(night_trade)) {
                m_omit_night_trade = true;
            } else {
                m_omit_night_trade = false;
            }
            this.m_night_trade = night_trade;
            if (Omits.isOmit(shortsell)) {
                m_omit_shortsell = true;
            } else {
                m_omit_shortsell = false;
            }
            this.m_shortsell = shortsell;
            if (Omits.isOmit(hk_connect)) {
                m_omit_hk_connect = true;
            } else {
                m_omit_hk_connect = false;
            }
            this.m_hk_connect = hk_connect;
        }
        /**
         * Returns the field for a key code from 1 to 24, boxing int and double values as Integer
         * and Double. The value comes back whether or not its omit flag is set, so the flag has to
         * be read separately to tell an omitted field from a real one.
         */
        @Override
        public Object GetValueByKeyCode(int key) {
            switch (key) {
            case 1: return this.m_sym;
            case 2: return this.m_en_name;
            case 3: return this.m_cn_name;
            case 4: return this.m_tw_name;
            case 5: return this.m_st_name;
            case 6: return this.m_type_name;
            case 7: return this.m_sub_name;
            case 8: return this.m_ticktable;
            case 9: return this.m_lotsz;
            case 10: return this.m_decimal;
            case 11: return this.m_ppu;
            case 12: return this.m_tunit;
            case 13: return this.m_maxlot;
            case 14: return this.m_maxhold;
            case 15: return this.m_cmsn;
            case 16: return this.m_mrate;
            case 17: return this.m_trdable;
            case 18: return this.m_maxmlot;
            case 19: return this.m_sesname;
            case 20: return this.m_symtype;
            case 21: return this.m_section;
            case 22: return this.m_night_trade;
            case 23: return this.m_shortsell;
            case 24: return this.m_hk_connect;

            // Any key outside 1 to 24, including 0 and negatives, falls through and yields null.
            default: break;
            }
            return null;
        }
        /**
         * Writes the field for a key code and clears its omit flag, so a value arriving this way
         * always counts as present, even one Omits.isOmit would treat as a marker. String keys use
         * a plain cast and accept null. Numeric keys go through Number, so a null value throws
         * NullPointerException and a non-Number throws ClassCastException. Unknown keys change
         * nothing.
         */
        @Override
        public void SetValueByKeyCode(int key, Object value) {
            switch (key) {
            case 1:
                this.m_sym = (String) value;
                break;
            case 2:
                this.m_en_name = (String) value;
                break;
            case 3:
                this.m_cn_name = (String) value;
                this.m_omit_cn_name = false;
                break;
            case 4:
                this.m_tw_name = (String) value;
                this.m_omit_tw_name = false;
                break;
            case 5:
                this.m_st_name = (String) value;
                this.m_omit_st_name = false;
                break;
            case 6:
                this.m_type_name = (String) value;
                this.m_omit_type_name = false;
                break;
            case 7:
                this.m_sub_name = (String) value;
                this.m_omit_sub_name = false;
                break;
            case 8:
                this.m_ticktable = (String) value;
                this.m_omit_ticktable = false;
                break;
            case 9:
                // Any Number subtype is accepted: Long 100L stores 100, while Double 2.7 is
                // truncated to 2 by intValue.
                this.m_lotsz = ((Number) value).intValue();
                this.m_omit_lotsz = false;
                break;
            case 10:
                this.m_decimal = ((Number) value).intValue();
                this.m_omit_decimal = false;
                break;
            case 11:
                // doubleValue widens integer input, so Integer 5 stores 5.0.
                this.m_ppu = ((Number) value).doubleValue();
                this.m_omit_ppu = false;
                break;
            case 12:
                this.m_tunit = (String) value;
                this.m_omit_tunit = false;
                break;
            case 13:
                this.m_maxlot = ((Number) value).intValue();
                this.m_omit_maxlot = false;
                break;
            case 14:
                this.m_maxhold = ((Number) value).intValue();
                this.m_omit_maxhold = false;
                break;
            case 15:
                this.m_cmsn = ((Number) value).doubleValue();
                this.m_omit_cmsn = false;
                break;
            case 16:
                this.m_mrate = ((Number) value).doubleValue();
                this.m_omit_mrate = false;
                break;
            case 17:
                this.m_trdable = (String) value;
                this.m_omit_trdable = false;
                break;
            case 18:
                this.m_maxmlot = ((Number) value).intValue();
                this.m_omit_maxmlot = false;
                break;
            case 19:
                // sesname has no omit flag to clear.
                this.m_sesname = (String) value;
                break;
            case 20:
                this.m_symtype = (String) value;
                this.m_omit_symtype = false;
                break;
            case 21:
                this.m_section = (String) value;
                this.m_omit_section = false;
                break;
            case 22:
                this.m_night_trade = ((Number) value).intValue();
                this.m_omit_night_trade = false;
                break;
            case 23:
                this.m_shortsell = ((Number) value).intValue();
                this.m_omit_shortsell = false;
                break;
            case 24:
                this.m_hk_connect = ((Number) value).intValue();
                this.m_omit_hk_connect = false;
                break;
            default: break;
            }
        }
        /**
         * Identity test against the shared sentinel, not a check of this row's omit flags.
         */
        public boolean isOmit() {
            return this == Omit;
        }
        /**
         * Unlike the constructors, an omit marker here only raises the flag and keeps the old
         * field value, so GetValueByKeyCode still returns the earlier value. For example,
         * set_cmsn(0.5) followed by set_cmsn with a marker leaves m_cmsn at 0.5 and m_omit_cmsn
         * true.
         */
        public void set_cmsn(double cmsn) {
            if (Omits.isOmit(cmsn)) {
                m_omit_cmsn = true;
            } else {
                m_omit_cmsn = false;
                this.m_cmsn = cmsn;
            }
        }
        public void set_cn_name(String cn_name) {
            if (Omits.isOmit(cn_name)) {
                m_omit_cn_name = true;
            } else {
                m_omit_cn_name = false;
                this.m_cn_name = cn_name;
            }
        }
        public void set_decimal(int decimal) {
            if (Omits.isOmit(decimal)) {
                m_omit_decimal = true;
            } else {
                m_omit_decimal = false;
                this.m_decimal = decimal;
            }
        }
        /**
         * hk_connect gets a real value only through this setter, key code 24 or the 24-argument
         * constructor; the 23-argument constructor never touches it.
         */
        public void set_hk_connect(int hk_connect) {
            if (Omits.isOmit(hk_connect)) {
                m_omit_hk_connect = true;
            } else {
                m_omit_hk_connect = false;
                this.m_hk_connect = hk_connect;
            }
        }
        public void set_lotsz(int lotsz) {
            if (Omits.isOmit(lotsz)) {
                m_omit_lotsz = true;
            } else {
                m_omit_lotsz = false;
                this.m_lotsz = lotsz;
            }
        }
        public void set_maxhold(int maxhold) {
            if (Omits.isOmit(maxhold)) {
                m_omit_maxhold = true;
            } else {
                m_omit_maxhold = false;
                this.m_maxhold = maxhold;
            }
        }
        public void set_maxlot(int maxlot) {
            if (Omits.isOmit(maxlot)) {
                m_omit_maxlot = true;
            } else {
                m_omit_maxlot = false;
                this.m_maxlot = maxlot;
            }
        }
        public void set_maxmlot(int maxmlot) {
            if (Omits.isOmit(maxmlot)) {
                m_omit_maxmlot = true;
            } else {
                m_omit_maxmlot = false;
                this.m_maxmlot = maxmlot;
            }
        }
        public void set_mrate(double mrate) {
            if (Omits.isOmit(mrate)) {
                m_omit_mrate = true;
            } else {
                m_omit_mrate = false;
                this.m_mrate = mrate;
            }
        }
        public void set_night_trade(int night_trade) {
            if (Omits.isOmit(night_trade)) {
                m_omit_night_trade = true;
            } else {
                m_omit_night_trade = false;
                this.m_night_trade = night_trade;
            }
        }
        public void set_ppu(double ppu) {
            if (Omits.isOmit(ppu)) {
                m_omit_ppu = true;
            } else {
                m_omit_ppu = false;
                this.m_ppu = ppu;
            }
        }
        public void set_section(String section) {
            if (Omits.isOmit(section)) {
                m_omit_section = true;
            } else {
                m_omit_section = false;
                this.m_section = section;
            }
        }
        public void set_shortsell(int shortsell) {
            if (Omits.isOmit(shortsell)) {
                m_omit_shortsell = true;
            } else {
                m_omit_shortsell = false;
                this.m_shortsell = shortsell;
            }
        }
        public void set_st_name(String st_name) {
            if (Omits.isOmit(st_name)) {
                m_omit_st_name = true;
            } else {
                m_omit_st_name = false;
                this.m_st_name = st_name;
            }
        }
        public void set_sub_name(String sub_name) {
            if (Omits.isOmit(sub_name)) {
                m_omit_sub_name = true;
            } else {
                m_omit_sub_name = false;
                this.m_sub_name = sub_name;
            }
        }
        public void set_symtype(String symtype) {
            if (Omits.isOmit(symtype)) {
                m_omit_symtype = true;
            } else {
                m_omit_symtype = false;
                this.m_symtype = symtype;
            }
        }
        public void set_ticktable(String ticktable) {
            if (Omits.isOmit(ticktable)) {
                m_omit_ticktable = true;
            } else {
                m_omit_ticktable = false;
                this.m_ticktable = ticktable;
            }
        }
        public void set_trdable(String trdable) {
            if (Omits.isOmit(trdable)) {
                m_omit_trdable = true;
            } else {
                m_omit_trdable = false;
                this.m_trdable = trdable;
            }
        }
        public void set_tunit(String tunit) {
            if (Omits.isOmit(tunit)) {
                m_omit_tunit = true;
            } else {
                m_omit_tunit = false;
                this.m_tunit = tunit;
            }
        }
        public void set_tw_name(String tw_name) {
            if (Omits.isOmit(tw_name)) {
                m_omit_tw_name = true;
            } else {
                m_omit_tw_name = false;
                this.m_tw_name = tw_name;
            }
        }
        public void set_type_name(String type_name) {
            if (Omits.isOmit(type_name)) {
                m_omit_type_name = true;
            } else {
                m_omit_type_name = false;
                this.m_type_name = type_name;
            }
        }
    }
    /**
     * Ordered list of Symbols rows stored in the packet's m_data, with storage and iteration
     * inherited from ArrayFieldObject.
     */
    public static class Data extends ArrayFieldObject<Symbols> implements Serializable {
        /**
         * Sentinel for an omitted row list; the packet constructor compares against it by identity
         * to decide m_omit_data.
         */
        public static Data Omit = new Data();
        public Data() { }
        /**
         * Adds each row in argument order through add. Calling with no arguments gives an empty
         * list that is still not the Omit sentinel.
         */
        public Data(Symbols... datas) {
            for (Symbols item : datas) {
                add(item);
            }
        }
        /**
         * Adds no checks of its own before handing the row to ArrayFieldObject.add.
         */
        @Override
        public void add(Symbols data) {
            super.add(data);
        }
        /**
         * Follows the same identity rule as Symbols.isOmit, so an empty list is not Omit.
         */
        public boolean isOmit() {
            return this == Omit;
        }
    }
    /**
     * Starts as an empty list, so a packet from the no-argument constructor can take rows without
     * first assigning m_data.
     */
    public Data m_data = new Data();
    public int m_qtype;
    /**
     * Passes PacketDef.SymbolListUpdate to BasePacket; get_pt, read for key code 1, is inherited
     * rather than defined in this class.
     */
    public SymbolListUpdatePacket() {
        super(PacketDef.SymbolListUpdate);
    }
    /**
     * Each flagged argument is tested and then stored even when it is an omit marker, so the field
     * keeps the marker value alongside its raised flag; market, type and txid are stored with no
     * test.
     */
    public SymbolListUpdatePacket(String user, String market, String group, int type, String txid, String err, String msg, Data data, int qtype) {
        this();
        if (Omits.isOmit(user)) {
            this.m_omit_user = true;
        } else {
            this.m_omit_user = false;
        }
        this.m_user = user;
        this.m_market = market;
        if (Omits.isOmit(group)) {
            this.m_omit_group = true;
        } else {
            this.m_omit_group = false;
        }
        this.m_group = group;
        this.m_type = type;
        this.m_txid = txid;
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
        // Data is tested by identity against Data.Omit rather than through Omits.isOmit, and on a
        // match m_data then refers to the shared sentinel itself. A null data is not the sentinel,
        // so it leaves m_omit_data false and m_data null, replacing the default empty list.
        if (data == Data.Omit) {
            this.m_omit_data = true;
        } else {
            this.m_omit_data = false;
        }
        this.m_data = data;
        if (Omits.isOmit(qtype)) {
            this.m_omit_qtype = true;
        } else {
            this.m_omit_qtype = false;
        }
        this.m_qtype = qtype;
    }
    /**
     * Key 1 reports the packet type through get_pt, and keys 2 to 10 return the header fields in
     * declaration order. Key 9 returns the Data list itself rather than a copy, so changes made
     * through it reach this packet.
     */
    @Override
    public Object GetValueByKeyCode(int key) {
        switch (key) {
        case 1: return this.get_pt();
        case 2: return this.m_user;
        case 3: return this.m_market;
        case 4: return this.m_group;
        case 5: return this.m_type;
        case 6: return this.m_txid;
        case 7: return this.m_err;
        case 8: return this.m_msg;
        case 9: return this.m_data;
        case 10: return this.m_qtype;

        // Other keys, including 0 and anything above 10, give null.
        default: break;
        }
        return null;
    }
    /**
     * Key 1 has no case, so the packet type cannot be changed through key codes, and a write to it
     * is ignored like any unknown key. As in Symbols, each handled key clears its omit flag, and
     * keys 5 and 10 need a non-null Number.
     */
    @Override
    public void SetValueByKeyCode(int key, Object value) {
        switch (key) {
        case 2:
            this.m_user = (String) value;
            this.m_omit_user = false;
            break;
        case 3:
            this.m_market = (String) value;
            break;
        case 4:
            this.m_group = (String) value;
            this.m_omit_group = false;
            break;
        case 5:
            this.m_type = ((Number) value).intValue();
            break;
        case 6:
            this.m_txid = (String) value;
            break;
        case 7:
            this.m_err = (String) value;
            this.m_omit_err = false;
            break;
        case 8:
            this.m_msg = (String) value;
            this.m_omit_msg = false;
            break;
        case 9:
            // Any Data instance is accepted, including Data.Omit, and the flag is still cleared,
            // so m_omit_data can be false while m_data is the sentinel.
            this.m_data = (Data) value;
            this.m_omit_data = false;
            break;
        case 10:
            this.m_qtype = ((Number) value).intValue();
            this.m_omit_qtype = false;
            break;
        default: break;
        }
    }
    /**
     * An omit marker raises m_omit_err and leaves the earlier m_err in place; any other value
     * replaces it and clears the flag.
     */
    public void set_err(String err) {
        if (Omits.isOmit(err)) {
            m_omit_err = true;
        } else {
            m_omit_err = false;
            this.m_err = err;
        }
    }
    /**
     * Sets both fields and clears both flags without consulting Omits.isOmit, so a marker passed
     * here is stored as a present err or msg.
     */
    public void set_errmsg(String err, String msg) {
        this.m_err = err;
        this.m_msg = msg;
        m_omit_err = false;
        m_omit_msg = false;
    }
    public void set_group(String group) {
        if (Omits.isOmit(group)) {
            m_omit_group = true;
        } else {
            m_omit_group = false;
            this.m_group = group;
        }
    }
    public void set_msg(String msg) {
        if (Omits.isOmit(msg)) {
            m_omit_msg = true;
        } else {
            m_omit_msg = false;
            this.m_msg = msg;
        }
    }
    /**
     * As with the Symbols setters, an omit marker raises the flag and keeps the earlier m_qtype,
     * so a packet built with qtype 3 and then given a marker still holds 3.
     */
    public void set_qtype(int qtype) {
        if (Omits.isOmit(qtype)) {
            m_omit_qtype = true;
        } else {
            m_omit_qtype = false;
            this.m_qtype = qtype;
        }
    }
    /**
     * Only this setter, key code 2 or the full constructor touch m_omit_user; set_errmsg and the
     * other header setters leave it alone.
     */
    public void set_user(String user) {
        if (Omits.isOmit(user)) {
            m_omit_user = true;
        } else {
            m_omit_user = false;
            this.m_user = user;
        }
    }
}
