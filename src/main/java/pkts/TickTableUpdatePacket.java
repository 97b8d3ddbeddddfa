/*
 * Models a packet that carries an error string, a message string and a list of tick-table records,
 * where each record is a key plus fifteen range/delta number pairs. Values arrive in two ways.
 * Typed constructors and setters use them, and a codec uses the
 * GetValueByKeyCode/SetValueByKeyCode pairs to read and write fields by integer code. Each
 * optional field has a boolean omit flag. Constructors and setters raise it when Omits.isOmit or a
 * sentinel identity check matches, and any key-code write clears it. The getters return stored
 * values without consulting those flags.
 */
package pkts;

import java.io.Serializable;

import pkt.codec.GetMember;
import pkt.def.PacketDef;
import pkt.field.values.Omits;
import pkt.fields.ArrayFieldObject;
import pkt.java.BasePacket;

/**
 * Outer packet whose fields are addressed by key codes 1 to 4. Code 1 is served by the base class
 * through get_pt(), and codes 2 to 4 map to the error, message and data fields below.
 */
public class TickTableUpdatePacket extends BasePacket implements Serializable {

    /**
     * A true flag marks the field as absent. The flag is not tied to the stored value: the value
     * may still hold something while its flag is true.
     */
    public boolean m_omit_err = false;
    public boolean m_omit_msg = false;
    public boolean m_omit_data = false;


    /**
     * Both strings start null. m_data starts as a fresh empty Data rather than the Data.Omit
     * sentinel, so a default-built packet has data that is present but empty.
     */
    public String m_err;
    public String m_msg;
    public Data m_data = new Data();


    @Override
    public Object GetValueByKeyCode(int keyCode) {
        // Key 1 comes from the base class, and codes 2 to 4 return the fields directly, even when
        // their omit flag is set. Any other code, including 0 and negatives, falls through to
        // return null.
        switch(keyCode) {
           case 1:
            return get_pt();
           case 2:
            return m_err;
           case 3:
            return m_msg;
           case 4:
            return m_data;
        }
        return null;
    }

    @Override
    public void SetValueByKeyCode(int keyCode, Object obj) {
       // Key 1 has no case, so writing it here is silently ignored, as are unknown codes. A write
       // clears the matching omit flag, so a decoded value always counts as present. A wrongly
       // typed obj throws ClassCastException at the cast, while null passes the cast and is
       // stored.
       switch(keyCode) {
            case 2: 
               m_err = (String)obj;
               m_omit_err = false;
            break;
            case 3: 
               m_msg = (String)obj;
               m_omit_msg = false;
            break;
            case 4: 
               m_data = (Data) obj;
               m_omit_data = false;
            break;
        }
    }


    /**
     * Hands the packet definition to the base class. Field initializers leave every omit flag
     * false and m_data as an empty list.
     */
    public TickTableUpdatePacket() {
        super(PacketDef.TickTableUpdate);
    }

    /**
     * Unlike the setters, this stores every argument even when it is an omit marker, and it
     * records the marker only in the flag. Strings are tested with Omits.isOmit, but data is
     * compared by reference with Data.Omit. An empty Data that is not the sentinel, or a null,
     * therefore leaves m_omit_data false.
     */
    public TickTableUpdatePacket(String err, String msg, Data data) {
        this();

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
        // Reference comparison: only the shared Data.Omit instance counts as omitted, whatever its
        // contents.
        if(data == Data.Omit) {
           m_omit_data = true;
        } else {
            m_omit_data = false;
        }
        m_data = data;
    }


    /**
     * When err is an omit marker, only the flag changes and the previous m_err stays. For example,
     * set_err("x") followed by set_err with an omit marker leaves m_err as "x" with m_omit_err
     * true.
     */
    public void set_err(String err) {
          if (Omits.isOmit(err)) {
               m_omit_err = true;
            } else {
                m_omit_err = false;
                m_err = err;
            }
    }   

    /**
     * Performs no omit check: both values are stored and both marked present, even if either
     * argument would count as an omit marker for set_err or set_msg.
     */
    public void set_errmsg(String err, String msg) {
        m_err = err;
        m_msg 
        = msg;
        m_omit_err = false;
        m_omit_msg = false;
    }


    /**
     * Same pattern as set_err: an omit marker raises the flag and keeps the old m_msg, and any
     * other value clears the flag and replaces it.
     */
    public void set_msg(String msg) {
          if (Omits.isOmit(msg)) {
               m_omit_msg = true;
            } else {
               m_omit_msg = false;
                m_msg = msg;
            }
    }


    /**
     * One record of a key and fifteen numbered range/delta pairs. It is read and written by key
     * code through the GetMember overrides, or through the typed constructor and setters.
     */
    public static class TickTable extends GetMember implements Serializable {

        /**
         * Flags exist only for pairs 2 to 15. The key, range1 and delta1 have none, so nothing
         * here can mark them absent.
         */
        public boolean m_omit_range2 = false;
        public boolean m_omit_delta2 = false;
        public boolean m_omit_range3 = false;
        public boolean m_omit_delta3 = false;
        public boolean m_omit_range4 = false;
        public boolean m_omit_delta4 = false;
        public boolean m_omit_range5 = false;
        public boolean m_omit_delta5 = false;
        public boolean m_omit_range6 = false;
        public boolean m_omit_delta6 = false;
        public boolean m_omit_range7 = false;
        public boolean m_omit_delta7 = false;
        public boolean m_omit_range8 = false;
        public boolean m_omit_delta8 = false;
        public boolean m_omit_range9 = false;
        public boolean m_omit_delta9 = false;
        public boolean m_omit_range10 = false;
        public boolean m_omit_delta10 = false;
        public boolean m_omit_range11 = false;
        public boolean m_omit_delta11 = false;
        public boolean m_omit_range12 = false;
        public boolean m_omit_delta12 = false;
        public boolean m_omit_range13 = false;
        public boolean m_omit_delta13 = false;
        public boolean m_omit_range14 = false;
        public boolean m_omit_delta14 = false;
        public boolean m_omit_range15 = false;
        public boolean m_omit_delta15 = false;


        /**
         * Until assigned, m_key is null and every range and delta is 0.0.
         */
        public String m_key;
        public double m_range1;
        public double m_delta1;
        public double m_range2;
        public double m_delta2;
        public double m_range3;
        public double m_delta3;
        public double m_range4;
        public double m_delta4;
        public double m_range5;
        public double m_delta5;
        public double m_range6;
        public double m_delta6;
        public double m_range7;
        public double m_delta7;
        public double m_range8;
        public double m_delta8;
        public double m_range9;
        public double m_delta9;
        public double m_range10;
        public double m_delta10;
        public double m_range11;
        public double m_delta11;
        public double m_range12;
        public double m_delta12;
        public double m_range13;
        public double m_delta13;
        public double m_range14;
        public double m_delta14;
        public double m_range15;
        public double m_delta15;


        @Override
        public Object GetValueByKeyCode(int keyCode) {
                // Layout: code 1 is the key, and pair n puts its range at code 2n and its delta at
                // 2n+1. For example, range7 is 14, delta7 is 15 and delta15 is 31. Doubles come
                // back autoboxed as Double. Codes outside 1 to 31 return null.
                switch(keyCode) {
                case 1:
                    return this.m_key;
                case 2:
                    return this.m_range1;
                case 3:
                    return this.m_delta1;
                case 4:
                    return this.m_range2;
                case 5:
                    return this.m_delta2;
                case 6:
                    return this.m_range3;
                case 7:
                    return this.m_delta3;
                case 8:
                    return this.m_range4;
                case 9:
                    return this.m_delta4;
                case 10:
                    return this.m_range5;
                case 11:
                    return this.m_delta5;
                case 12:
                    return this.m_range6;
                case 13:
                    return this.m_delta6;
                case 14:
                    return this.m_range7;
                case 15:
                    return this.m_delta7;
                case 16:
                    return this.m_range8;
                case 17:
                    return this.m_delta8;
                case 18:
                    return this.m_range9;
                case 19:
                    return this.m_delta9;
                case 20:
                    return this.m_range10;
                case 21:
                    return this.m_delta10;
                case 22:
                    return this.m_range11;
                case 23:
                    return this.m_delta11;
                case 24:
                    return this.m_range12;
                case 25:
                    return this.m_delta12;
                case 26:
                    return this.m_range13;
                case 27:
                    return this.m_delta13;
                case 28:
                    return this.m_range14;
                case 29:
                    return this.m_delta14;
                case 30:
                    return this.m_range15;
                case 31:
                    return this.m_delta15;
                }
                return null;
            }

        @Override
        public void SetValueByKeyCode(int keyCode, Object obj) {
               // Numbers go through Number.doubleValue, so Integer, Long or Float inputs are
               // widened. An Integer 5 becomes 5.0. For numeric codes a null obj throws
               // NullPointerException and a non-Number throws ClassCastException. A null key is
               // stored as is.
               switch(keyCode) {
                    case 1: 
                    this.m_key = (String) obj;
                    break;
                    // Codes 2 and 3 have no omit flag to clear, so they only store the value.
                    case 2: 
                    this.m_range1 = ((Number) obj).doubleValue();
                    break;
                    case 3: 
                    this.m_delta1 = ((Number) obj).doubleValue();
                    break;
                    // From code 4 onward, each write also clears that field's omit flag, so a
                    // decoded value always counts as present.
                    case 4: 
                    this.m_range2 = ((Number) obj).doubleValue();
                    this.m_omit_range2 = false;
                    break;
                    case 5: 
                    this.m_delta2 = ((Number) obj).doubleValue();
                    this.m_omit_delta2 = false;
                    break;
                    case 6: 
                    this.m_range3 = ((Number) obj).doubleValue();
                    this.m_omit_range3 = false;
                    break;
                    case 7: 
                    this.m_delta3 = ((Number) obj).doubleValue();
                    this.m_omit_delta3 = false;
                    break;
                    case 8: 
                    this.m_range4 = ((Number) obj).doubleValue();
                    this.m_omit_range4 = false;
                    break;
                    case 9: 
                    this.m_delta4 = ((Number) obj).doubleValue();
                    this.m_omit_delta4 = false;
                    break;
                    case 10: 
                    this.m_range5 = ((Number) obj).doubleValue();
                    this.m_omit_range5 = false;
                    break;
                    case 11: 
                    this.m_delta5 = ((Number) obj).doubleValue();
                    this.m_omit_delta5 = false;
                    break;
                    case 12: 
                    this.m_range6 = ((Number) obj).doubleValue();
                    this.m_omit_range6 = false;
                    break;
                    case 13: 
                    this.m_delta6 = ((Number) obj).doubleValue();
                    this.m_omit_delta6 = false;
                    break;
                    case 14: 
                    this.m_range7 = ((Number) obj).doubleValue();
                    this.m_omit_range7 = false;
                    break;
                    case 15: 
                    this.m_delta7 = ((Number) obj).doubleValue();
                    this.m_omit_delta7 = false;
                    break;
                    case 16: 
                    this.m_range8 = ((Number) obj).doubleValue();
                    this.m_omit_range8 = false;
                    break;
                    case 17: 
                    this.m_delta8 = ((Number) obj).doubleValue();
                    this.m_omit_delta8 = false;
                    break;
                    case 18: 
                    this.m_range9 = ((Number) obj).doubleValue();
                    this.m_omit_range9 = false;
                    break;
                    case 19: 
                    this.m_delta9 = ((Number) obj).doubleValue();
                    this.m_omit_delta9 = false;
                    break;
                    case 20: 
                    this.m_range10 = ((Number) obj).doubleValue();
                    this.m_omit_range10 = false;
                    break;
                    case 21: 
                    this.m_delta10 = ((Number) obj).doubleValue();
                    this.m_omit_delta10 = false;
                    break;
                    case 22: 
                    this.m_range11 = ((Number) obj).doubleValue();
                    this.m_omit_range11 = false;
                    break;
                    case 23: 
                    this.m_delta11 = ((Number) obj).doubleValue();
                    this.m_omit_delta11 = false;
                    break;
                    case 24: 
                    this.m_range12 = ((Number) obj).doubleValue();
                    this.m_omit_range12 = false;
                    break;
                    case 25: 
                    this.m_delta12 = ((Number) obj).doubleValue();
                    this.m_omit_delta12 = false;
                    break;
                    case 26: 
                    this.m_range13 = ((Number) obj).doubleValue();
                    this.m_omit_range13 = false;
                    break;
                    case 27: 
                    this.m_delta13 = ((Number) obj).doubleValue();
                    this.m_omit_delta13 = false;
                    break;
                    case 28: 
                    this.m_range14 = ((Number) obj).doubleValue();
                    this.m_omit_range14 = false;
                    break;
                    case 29: 
                    this.m_delta14 = ((Number) obj).doubleValue();
                    this.m_omit_delta14 = false;
                    break;
                    case 30: 
                    this.m_range15 = ((Number) obj).doubleValue();
                    this.m_omit_range15 = false;
                    break;
                    case 31: 
                    this.m_delta15 = ((Number) obj).doubleValue();
                    this.m_omit_delta15 = false;
                    break;
                }
             }

        /**
         * Shared sentinel meaning "no record". isOmit tests identity, so a separately built
         * TickTable with identical contents is not treated as omitted.
         */
        public static TickTable Omit = new TickTable();

        public boolean isOmit() {
            return this == TickTable.Omit;
        }

        /**
         * Leaves every field at its default, with all flags false and all numbers 0.0.
         */
        public TickTable() {
            ;
        }

        /**
         * The key, range1 and delta1 are stored unchecked. Each later value is tested with
         * Omits.isOmit, which sets its flag, and is then stored regardless, so the raw marker
         * value stays in the field. Argument order follows the key-code layout: key, then range
         * and delta for pairs 1 through 15.
         */
        public TickTable(String key, double range1, double delta1, double range2, double delta2, double range3, double delta3, double range4, double delta4, double range5, double delta5, double range6, double delta6, double range7, double delta7, double range8, double delta8, double range9, double delta9, double range10, double delta10, double range11, double delta11, double range12, double delta12, double range13, double delta13, double range14, double delta14, double range15, double delta15) {
            this();

            m_key = key;
            m_range1 = range1;
            m_delta1 = delta1;
            // The flag is set from the test, but the assignment after the if/else always runs,
            // unlike the setters further down.
            if (Omits.isOmit(range2)) {
               m_omit_range2 = true;
            } else {
                m_omit_range2 = false;
            }
            m_range2 = range2;
            if (Omits.isOmit(delta2)) {
               m_omit_delta2 = true;
            } else {
                m_omit_delta2 = false;
            }
            m_delta2 = delta2;
            if (Omits.isOmit(range3)) {
               m_omit_range3 = true;
            } else {
                m_omit_range3 = false;
            }
            m_range3 = range3;
            if (Omits.isOmit(delta3)) {
               m_omit_delta3 = true;
            } else {
                m_omit_delta3 = false;
            }
            m_delta3 = delta3;
            if (Omits.isOmit(range4)) {
               m_omit_range4 = true;
            } else {
                m_omit_range4 = false;
            }
            m_range4 = range4;
            if (Omits.isOmit(delta4)) {
               m_omit_delta4 = true;
            } else {
                m_omit_delta4 = false;
            }
            m_delta4 = delta4;
            if (Omits.isOmit(range5)) {
               m_omit_range5 = true;
            } else {
                m_omit_range5 = false;
            }
            m_range5 = range5;
            if (Omits.isOmit(delta5)) {
               m_omit_delta5 = true;
            } else {
                m_omit_delta5 = false;
            }
            m_delta5 = delta5;
            if (Omits.isOmit(range6)) {
               m_omit_range6 = true;
            } else {
                m_omit_range6 = false;
            }
            m_range6 = range6;
            if (Omits.isOmit(delta6)) {
               m_omit_delta6 = true;
            } else {
                m_omit_delta6 = false;
            }
            m_delta6 = delta6;
            if (Omits.isOmit(range7)) {
               m_omit_range7 = true;
            } else {
                m_omit_range7 = false;
            }
            m_range7 = range7;
            if (Omits.isOmit(delta7)) {
               m_omit_delta7 = true;
            } else {
                m_omit_delta7 = false;
            }
            m_delta7 = delta7;
            if (Omits.isOmit(range8)) {
               m_omit_range8 = true;
            } else {
                m_omit_range8 = false;
            }
            m_range8 = range8;
            if (Omits.isOmit(delta8)) {
               m_omit_delta8 = true;
            } else {
                m_omit_delta8 = false;
            }
            m_delta8 = delta8;
            if (Omits.isOmit(range9)) {
               m_omit_range9 = true;
            } else {
                m_omit_range9 = false;
            }
            m_range9 = range9;
            if (Omits.isOmit(delta9)) {
               m_omit_delta9 = true;
            } else {
                m_omit_delta9 = false;
            }
            m_delta9 = delta9;
            if (Omits.isOmit(range10)) {
               m_omit_range10 = true;
            } else {
                m_omit_range10 = false;
            }
            m_range10 = range10;
            if (Omits.isOmit(delta10)) {
               m_omit_delta10 = true;
            } else {
                m_omit_delta10 = false;
            }
            m_delta10 = delta10;
            if (Omits.isOmit(range11)) {
               m_omit_range11 = true;
            } else {
                m_omit_range11 = false;
            }
            m_range11 = range11;
            if (Omits.isOmit(delta11)) {
               m_omit_delta11 = true;
            } else {
                m_omit_delta11 = false;
            }
            m_delta11 = delta11;
            if (Omits.isOmit(range12)) {
               m_omit_range12 = true;
            } else {
                m_omit_range12 = false;
            }
            m_range12 = range12;
            if (Omits.isOmit(delta12)) {
               m_omit_delta12 = true;
            } else {
                m_omit_delta12 = false;
            }
            m_delta12 = delta12;
            if (Omits.isOmit(range13)) {
               m_omit_range13 = true;
            } else {
                m_omit_range13 = false;
            }
            m_range13 = range13;
            if (Omits.isOmit(delta13)) {
               m_omit_delta13 = true;
            } else {
                m_omit_delta13 = false;
            }
            m_delta13 = delta13;
            if (Omits.isOmit(range14)) {
               m_omit_range14 = true;
            } else {
                m_omit_range14 = false;
            }
            m_range14 = range14;
            if (Omits.isOmit(delta14)) {
               m_omit_delta14 = true;
            } else {
                m_omit_delta14 = false;
            }
            m_delta14 = delta14;
            if (Omits.isOmit(range15)) {
               m_omit_range15 = true;
            } else {
                m_omit_range15 = false;
            }
            m_range15 = range15;
            if (Omits.isOmit(delta15)) {
               m_omit_delta15 = true;
            } else {
                m_omit_delta15 = false;
            }
            m_delta15 = delta15;
        }


        /**
         * Pattern shared by all range and delta setters. An omit marker sets only the flag and
         * keeps the old value, and anything else clears the flag and stores it. Setters exist only
         * for pairs 2 to 15, so range1, delta1 and the key are written through the fields or by
         * key code.
         */
        public void set_delta10(double delta10) {
             if (Omits.isOmit(delta10)) {
               m_omit_delta10 = true;
            } else {
                m_omit_delta10 = false;
                m_delta10 = delta10;
            }
        }
        public void set_delta11(double delta11) {
             if (Omits.isOmit(delta11)) {
               m_omit_delta11 = true;
            } else {
                m_omit_delta11 = false;
                m_delta11 = delta11;
            }
        }
        public void set_delta12(double delta12) {
             if (Omits.isOmit(delta12)) {
               m_omit_delta12 = true;
            } else {
                m_omit_delta12 = false;
                m_delta12 = delta12;
            }
        }
        public void set_delta13(double delta13) {
             if (Omits.isOmit(delta13)) {
               m_omit_delta13 = true;
            } else {
                m_omit_delta13 = false;
                m_delta13 = delta13;
            }
        }
        public void set_delta14(double delta14) {
             if (Omits.isOmit(delta14)) {
               m_omit_delta14 = true;
            } else {
                m_omit_delta14 = false;
                m_delta14 = delta14;
            }
        }
        public void set_delta15(double delta15) {
             if (Omits.isOmit(delta15)) {
               m_omit_delta15 = true;
            } else {
                m_omit_delta15 = false;
                m_delta15 = delta15;
            }
        }
        /**
         * Pair 2 is the lowest pair with an omit flag, so it is also the lowest with a setter.
         */
        public void set_delta2(double delta2) {
             if (Omits.isOmit(delta2)) {
               m_omit_delta2 = true;
            } else {
                m_omit_delta2 = false;
                m_delta2 = delta2;
            }
        }
        public void set_delta3(double delta3) {
             if (Omits.isOmit(delta3)) {
               m_omit_delta3 = true;
            } else {
                m_omit_delta3 = false;
                m_delta3 = delta3;
            }
        }
        public void set_delta4(double delta4) {
             if (Omits.isOmit(delta4)) {
               m_omit_delta4 = true;
            } else {
                m_omit_delta4 = false;
                m_delta4 = delta4;
            }
        }
        public void set_delta5(double delta5) {
             if (Omits.isOmit(delta5)) {
               m_omit_delta5 = true;
            } else {
                m_omit_delta5 = false;
                m_delta5 = delta5;
            }
        }
        public void set_delta6(double delta6) {
             if (Omits.isOmit(delta6)) {
               m_omit_delta6 = true;
            } else {
                m_omit_delta6 = false;
                m_delta6 = delta6;
            }
        }
        public void set_delta7(double delta7) {
             if (Omits.isOmit(delta7)) {
               m_omit_delta7 = true;
            } else {
                m_omit_delta7 = false;
                m_delta7 = delta7;
            }
        }
        public void set_delta8(double delta8) {
             if (Omits.isOmit(delta8)) {
               m_omit_delta8 = true;
            } else {
                m_omit_delta8 = false;
                m_delta8 = delta8;
            }
        }
        public void set_delta9(double delta9) {
             if (Omits.isOmit(delta9)) {
               m_omit_delta9 = true;
            } else {
                m_omit_delta9 = false;
                m_delta9 = delta9;
            }
        }
        /**
         * The range setters follow the same omit rule as the delta setters above: a marker raises
         * the flag without touching m_range10.
         */
        public void set_range10(double range10) {
             if (Omits.isOmit(range10)) {
               m_omit_range10 = true;
            } else {
                m_omit_range10 = false;
                m_range10 = range10;
            }
        }
        public void set_range11(double range11) {
             if (Omits.isOmit(range11)) {
               m_omit_range11 = true;
            } else {
                m_omit_range11 = false;
                m_range11 = range11;
            }
        }
        public void set_range12(double range12) {
             if (Omits.isOmit(range12)) {
               m_omit_range12 = true;
            } else {
                m_omit_range12 = false;
                m_range12 = range12;
            }
        }
        public void set_range13(double range13) {
             if (Omits.isOmit(range13)) {
               m_omit_range13 = true;
            } else {
                m_omit_range13 = false;
                m_range13 = range13;
            }
        }
        public void set_range14(double range14) {
             if (Omits.isOmit(range14)) {
               m_omit_range14 = true;
            } else {
                m_omit_range14 = false;
                m_range14 = range14;
            }
        }
        public void set_range15(double range15) {
             if (Omits.isOmit(range15)) {
               m_omit_range15 = true;
            } else {
                m_omit_range15 = false;
                m_range15 = range15;
            }
        }
        /**
         * Like every setter here, calling it with a marker after a real value leaves that real
         * value in place while flagging it absent.
         */
        public void set_range2(double range2) {
             if (Omits.isOmit(range2)) {
               m_omit_range2 = true;
            } else {
                m_omit_range2 = false;
                m_range2 = range2;
            }
        }
        public void set_range3(double range3) {
             if (Omits.isOmit(range3)) {
               m_omit_range3 = true;
            } else {
                m_omit_range3 = false;
                m_range3 = range3;
            }
        }
        public void set_range4(double range4) {
             if (Omits.isOmit(range4)) {
               m_omit_range4 = true;
            } else {
                m_omit_range4 = false;
                m_range4 = range4;
            }
        }
        public void set_range5(double range5) {
             if (Omits.isOmit(range5)) {
               m_omit_range5 = true;
            } else {
                m_omit_range5 = false;
                m_range5 = range5;
            }
        }
        public void set_range6(double range6) {
             if (Omits.isOmit(range6)) {
               m_omit_range6 = true;
            } else {
                m_omit_range6 = false;
                m_range6 = range6;
            }
        }
        public void set_range7(double range7) {
             if (Omits.isOmit(range7)) {
               m_omit_range7 = true;
            } else {
                m_omit_range7 = false;
                m_range7 = range7;
            }
        }
        public void set_range8(double range8) {
             if (Omits.isOmit(range8)) {
               m_omit_range8 = true;
            } else {
                m_omit_range8 = false;
                m_range8 = range8;
            }
        }
        public void set_range9(double range9) {
             if (Omits.isOmit(range9)) {
               m_omit_range9 = true;
            } else {
                m_omit_range9 = false;
                m_range9 = range9;
            }
        }
    }


    /**
     * Ordered list of TickTable records held by the outer packet, where it is the value for key
     * code 4. Storage and iteration come from ArrayFieldObject.
     */
    public static class Data extends ArrayFieldObject<TickTable> implements Serializable {

        /**
         * Shared empty sentinel. The outer constructor compares data against it by reference to
         * decide m_omit_data.
         */
        public static Data Omit = new Data();

        /**
         * Identity check: an empty Data built elsewhere is not the sentinel and reports false.
         */
        public boolean isOmit() {
            return this == Data.Omit;
        }

        /**
         * A call to new Data() with no arguments resolves here rather than to the varargs
         * constructor, because Java prefers the fixed-arity match.
         */
        public Data() {
            ;
        }

        /**
         * Appends each record in argument order through add. Passing a null array throws
         * NullPointerException in the for-each loop. Null elements are handed to add unchanged.
         */
        public Data(TickTable... records) {
            super();
            for(TickTable record : records)
            this.add(record);
        }

        /**
         * Delegates straight to the base list. Because the varargs constructor also goes through
         * this method, a check placed here would cover both paths.
         */
        @Override
        public void add(TickTable rec) {
            super.add(rec);
        }   
    }

}
