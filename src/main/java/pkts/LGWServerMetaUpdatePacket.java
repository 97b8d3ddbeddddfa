/*
 * Defines a packet that carries a sequence number, an action code, a list of server entries, and
 * two text fields. Each field is read and written through numeric key codes. The packet and each
 * nested Server entry expose their fields through GetValueByKeyCode and SetValueByKeyCode.
 * Optional fields pair a value with an omit flag, which is set from Omits markers or from shared
 * Omit instances compared by identity. The constructor, the key-code setter and the set_ helpers
 * each update those flags by slightly different rules, listed below.
 */
package pkts;

import java.io.Serializable;

import pkt.codec.GetMember;
import pkt.def.PacketDef;
import pkt.field.values.Omits;
import pkt.fields.ArrayFieldObject;
import pkt.java.BasePacket;

public class LGWServerMetaUpdatePacket extends BasePacket implements Serializable
{
    /**
     * One server entry with nine fields at key codes 0x1 through 0x9. This numbering is separate
     * from the outer packet's own key codes.
     */
    public static class Server extends GetMember implements java.io.Serializable
    {
        public String m_server;
        public String m_market;
        public String m_acode;
        public String m_ip;
        public String m_port;
        public int m_ulevel;
        public int m_status;
        public String m_bullid;
        public int m_defflag;

        public Server() {
            super();
        }

        public Server(String _server, String _market, String _acode, String _ip, String _port, int _ulevel, int _status, String _bullid, int _defflag){
            this();
            this.m_server = _server;
            this.m_market = _market;
            this.m_acode = _acode;
            this.m_ip = _ip;
            this.m_port = _port;
            this.m_ulevel = _ulevel;
            this.m_status = _status;
            this.m_bullid = _bullid;
            this.m_defflag = _defflag;
        }

        /**
         * Int fields come back boxed as Integer. Any unlisted code, including 0, gives null
         * instead of throwing.
         */
        @Override
        public Object GetValueByKeyCode(int keyCode) {
            switch(keyCode) {
                case 0x1:
                    return this.m_server;
                case 0x2:
                    return this.m_market;
                case 0x3:
                    return this.m_acode;
                case 0x4:
                    return this.m_ip;
                case 0x5:
                    return this.m_port;
                case 0x6:
                    return this.m_ulevel;
                case 0x7:
                    return this.m_status;
                case 0x8:
                    return this.m_bullid;
                case 0x9:
                    return this.m_defflag;
                default:
                    return null;
            }
        }

        /**
         * A shared instance whose identity, not its contents, means "omitted". isOmit compares
         * references, so a fresh new Server() with the same empty fields is not treated as an
         * omit.
         */
        public static Server Omit = new Server();
        public boolean isOmit() {
            return this == Omit;
        }

        /**
         * Unlisted codes are ignored without error. Numeric keys accept any Number and narrow it
         * with intValue, so 7L becomes 7 and 2.9 becomes 2. A null for a numeric key throws
         * NullPointerException, and a value of the wrong type throws ClassCastException.
         */
        @Override
        public void SetValueByKeyCode(int keyCode, Object obj) {
            switch(keyCode) {
            case 0x1:
                this.m_server = (String)obj;
                break;
            case 0x2:
                this.m_market = (String)obj;
                break;
            case 0x3:
                this.m_acode = (String)obj;
                break;
            case 0x4:
                this.m_ip = (String)obj;
                break;
            case 0x5:
                this.m_port = (String)obj;
                break;
            case 0x6:
                this.m_ulevel = ((Number)obj).intValue();
                break;
            case 0x7:
                this.m_status = ((Number)obj).intValue();
                break;
            case 0x8:
                this.m_bullid = (String)obj;
                break;
            case 0x9:
                this.m_defflag = ((Number)obj).intValue();
                break;
            }
        }
    }

    /**
     * An ordered list of Server entries. The varargs constructor adds each argument in the order
     * given.
     */
    public static class ServerMeta extends ArrayFieldObject<Server> implements java.io.Serializable
    {
        public ServerMeta() {
            super();
        }
        public ServerMeta( Server... arr ) {
            this();
            for(Server item : arr) {
                this.add(item);
            }
        }
        /**
         * The same identity-based sentinel pattern as Server.Omit. The packet constructor tests it
         * with ==.
         */
        public static ServerMeta Omit = new ServerMeta();
        public boolean isOmit() {
            return this == Omit;
        }

        @Override
        public void add(Server item) {
            super.add(item);
        }
    }

    /**
     * There is no omit flag, so the constructor, SetValueByKeyCode and set_seqerrmsg all write
     * this field directly.
     */
    public int m_seq;

    public boolean m_omit_action = false;
    public int m_action;

    public boolean m_omit_data = false;
    /**
     * Starts as an empty, non-omitted list, so a packet from the no-argument constructor holds an
     * empty list, not null.
     */
    public ServerMeta m_data = new ServerMeta();

    public boolean m_omit_err = false;
    public String m_err;

    public boolean m_omit_msg = false;
    public String m_msg;


    public LGWServerMetaUpdatePacket()
    {
        // Tags the packet with its definition through BasePacket. The other fields keep their
        // defaults and every omit flag stays false.
        super( PacketDef.LGWServerMetaUpdate );
    }

    public LGWServerMetaUpdatePacket( int _m_seq,int _m_action,ServerMeta _m_data,String _m_err,String _m_msg )
    {
        this();

        this.m_seq = _m_seq;

        // Omits decides the flag, but the value is stored either way. When the flag is set, the
        // field holds the marker value itself.
        if(Omits.isOmit(_m_action)){
            this.m_omit_action = true;
        } else {
            this.m_omit_action = false;
        }
        this.m_action = _m_action;

        // Only the exact ServerMeta.Omit instance marks the data as omitted. A null or a fresh
        // empty list counts as present.
        if(_m_data == ServerMeta.Omit){
            this.m_omit_data = true;
        } else {
            this.m_omit_data = false;
        }
        this.m_data = _m_data;

        if(Omits.isOmit(_m_err)){
            this.m_omit_err = true;
        } else {
            this.m_omit_err = false;
        }
        this.m_err = _m_err;

        if(Omits.isOmit(_m_msg)){
            this.m_omit_msg = true;
        } else {
            this.m_omit_msg = false;
        }
        this.m_msg = _m_msg;

    }

    @Override
    public Object GetValueByKeyCode( int keyCode )
    {
        // Key 0x1 comes from get_pt() rather than a field. Keys 0x2 to 0x6 follow the field
        // declaration order.
        switch(keyCode) {
            case 0x1:
                return this.get_pt();
            case 0x2:
                return this.m_seq;
            case 0x3:
                return this.m_action;
            case 0x4:
                return this.m_data;
            case 0x5:
                return this.m_err;
            case 0x6:
                return this.m_msg;

            default:
                return null;
        }
    }

    @Override
    public void SetValueByKeyCode( int keyCode, Object obj )
    {
        // Key 0x1 has no case, so writing the packet type through here does nothing. Every
        // optional key also clears its omit flag, so any value set this way counts as present,
        // even a marker value.
        switch(keyCode) {
        case 0x2:
            this.m_seq = ((Number)obj).intValue();
            break;
        case 0x3:
            this.m_action = ((Number)obj).intValue();
            this.m_omit_action = false;
            break;
        case 0x4:
            this.m_data = (ServerMeta)obj;
            this.m_omit_data = false;
            break;
        case 0x5:
            this.m_err = (String)obj;
            this.m_omit_err = false;
            break;
        case 0x6:
            this.m_msg = (String)obj;
            this.m_omit_msg = false;
            break;
        }
    }

    /**
     * Unlike the constructor, an omit marker here only raises the flag and leaves the previous
     * value in place.
     */
    public void set_action( int _action ){
        if(Omits.isOmit(_action)){
            this.m_omit_action = true;
        } else {
            this.m_omit_action = false;
            this.m_action = _action;
        }
    }
    public void set_err( String _err ){
        if(Omits.isOmit(_err)){
            this.m_omit_err = true;
        } else {
            this.m_omit_err = false;
            this.m_err = _err;
        }
    }
    public void set_msg( String _msg ){
        if(Omits.isOmit(_msg)){
            this.m_omit_msg = true;
        } else {
            this.m_omit_msg = false;
            this.m_msg = _msg;
        }
    }

    /**
     * Writes three fields together and clears both flags without consulting Omits, so even a
     * marker passed as err or msg counts as present.
     */
    public void set_seqerrmsg( int seq, String err, String msg ) {
        this.m_seq = seq;
        this.m_err = err;
        this.m_msg = msg;
        this.m_omit_err = false;
        this.m_omit_msg = false;
    }

}
