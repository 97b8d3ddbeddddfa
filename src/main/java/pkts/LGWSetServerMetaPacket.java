/*
 * Defines a packet with twelve key-coded values: a read-only packet type, four fields without omit
 * flags, and seven optional fields. Each optional field has its own omit flag. The constructor
 * sets each flag from Omits while still storing the given value. SetValueByKeyCode always clears
 * the flag for the key it writes. Each set_ helper raises the flag on a marker without touching
 * the stored value, and otherwise stores the value and clears the flag.
 */
package pkts;

import java.io.Serializable;

import pkt.def.PacketDef;
import pkt.field.values.Omits;
import pkt.java.BasePacket;

public class LGWSetServerMetaPacket extends BasePacket implements Serializable
{
    /**
     * These four fields have no omit flags and are copied as given by the constructor and the
     * key-code setter.
     */
    public int m_seq;

    public int m_action;

    public String m_server;

    public String m_market;

    public boolean m_omit_acode = false;
    public String m_acode;

    public boolean m_omit_ip = false;
    public String m_ip;

    public boolean m_omit_port = false;
    public String m_port;

    public boolean m_omit_ulevel = false;
    public int m_ulevel;

    public boolean m_omit_status = false;
    public int m_status;

    public boolean m_omit_bulletid = false;
    public String m_bulletid;

    public boolean m_omit_defflag = false;
    public int m_defflag;


    public LGWSetServerMetaPacket()
    {
        // Only the packet definition is set. Every omit flag starts false, so optional fields
        // count as present until marked.
        super( PacketDef.LGWSetServerMeta );
    }

    public LGWSetServerMetaPacket( int _m_seq,int _m_action,String _m_server,String _m_market,String _m_acode,String _m_ip,String _m_port,int _m_ulevel,int _m_status,String _m_bulletid,int _m_defflag )
    {
        this();

        this.m_seq = _m_seq;

        this.m_action = _m_action;

        this.m_server = _m_server;

        this.m_market = _m_market;

        // The same pattern repeats for all seven optional fields: test with Omits, set the flag,
        // then store the value regardless.
        if(Omits.isOmit(_m_acode)){
            this.m_omit_acode = true;
        } else {
            this.m_omit_acode = false;
        }
        this.m_acode = _m_acode;

        if(Omits.isOmit(_m_ip)){
            this.m_omit_ip = true;
        } else {
            this.m_omit_ip = false;
        }
        this.m_ip = _m_ip;

        if(Omits.isOmit(_m_port)){
            this.m_omit_port = true;
        } else {
            this.m_omit_port = false;
        }
        this.m_port = _m_port;

        // The int overload of Omits is used here, so a marker int ends up both flagged and stored
        // in m_ulevel.
        if(Omits.isOmit(_m_ulevel)){
            this.m_omit_ulevel = true;
        } else {
            this.m_omit_ulevel = false;
        }
        this.m_ulevel = _m_ulevel;

        if(Omits.isOmit(_m_status)){
            this.m_omit_status = true;
        } else {
            this.m_omit_status = false;
        }
        this.m_status = _m_status;

        if(Omits.isOmit(_m_bulletid)){
            this.m_omit_bulletid = true;
        } else {
            this.m_omit_bulletid = false;
        }
        this.m_bulletid = _m_bulletid;

        if(Omits.isOmit(_m_defflag)){
            this.m_omit_defflag = true;
        } else {
            this.m_omit_defflag = false;
        }
        this.m_defflag = _m_defflag;

    }

    @Override
    public Object GetValueByKeyCode( int keyCode )
    {
        // Key 0x1 yields get_pt(). Codes 0x2 to 0xc follow field declaration order, so 0xa is
        // m_status and 0xc is m_defflag. Other codes give null.
        switch(keyCode) {
            case 0x1:
                return this.get_pt();
            case 0x2:
                return this.m_seq;
            case 0x3:
                return this.m_action;
            case 0x4:
                return this.m_server;
            case 0x5:
                return this.m_market;
            case 0x6:
                return this.m_acode;
            case 0x7:
                return this.m_ip;
            case 0x8:
                return this.m_port;
            case 0x9:
                return this.m_ulevel;
            case 0xa:
                return this.m_status;
            case 0xb:
                return this.m_bulletid;
            case 0xc:
                return this.m_defflag;

            default:
                return null;
        }
    }

    @Override
    public void SetValueByKeyCode( int keyCode, Object obj )
    {
        // Int keys 0x2, 0x3, 0x9, 0xa and 0xc take any Number through intValue, so 9L becomes 9.
        // Key 0x1 and unlisted codes are ignored. Keys 0x6 to 0xc clear their omit flags, even
        // when the value is a marker.
        switch(keyCode) {
        case 0x2:
            this.m_seq = ((Number)obj).intValue();
            break;
        case 0x3:
            this.m_action = ((Number)obj).intValue();
            break;
        case 0x4:
            this.m_server = (String)obj;
            break;
        case 0x5:
            this.m_market = (String)obj;
            break;
        case 0x6:
            this.m_acode = (String)obj;
            this.m_omit_acode = false;
            break;
        case 0x7:
            this.m_ip = (String)obj;
            this.m_omit_ip = false;
            break;
        case 0x8:
            this.m_port = (String)obj;
            this.m_omit_port = false;
            break;
        case 0x9:
            this.m_ulevel = ((Number)obj).intValue();
            this.m_omit_ulevel = false;
            break;
        case 0xa:
            this.m_status = ((Number)obj).intValue();
            this.m_omit_status = false;
            break;
        case 0xb:
            this.m_bulletid = (String)obj;
            this.m_omit_bulletid = false;
            break;
        case 0xc:
            this.m_defflag = ((Number)obj).intValue();
            this.m_omit_defflag = false;
            break;
        }
    }

    /**
     * The set_ helpers differ from the constructor: a marker only sets the flag, and the previous
     * value stays in the field.
     */
    public void set_acode( String _acode ){
        if(Omits.isOmit(_acode)){
            this.m_omit_acode = true;
        } else {
            this.m_omit_acode = false;
            this.m_acode = _acode;
        }
    }
    public void set_bulletid( String _bulletid ){
        if(Omits.isOmit(_bulletid)){
            this.m_omit_bulletid = true;
        } else {
            this.m_omit_bulletid = false;
            this.m_bulletid = _bulletid;
        }
    }
    /**
     * For example, a non-marker 1 stores 1 and clears the flag, while a marker int leaves
     * m_defflag unchanged.
     */
    public void set_defflag( int _defflag ){
        if(Omits.isOmit(_defflag)){
            this.m_omit_defflag = true;
        } else {
            this.m_omit_defflag = false;
            this.m_defflag = _defflag;
        }
    }
    public void set_ip( String _ip ){
        if(Omits.isOmit(_ip)){
            this.m_omit_ip = true;
        } else {
            this.m_omit_ip = false;
            this.m_ip = _ip;
        }
    }
    public void set_port( String _port ){
        if(Omits.isOmit(_port)){
            this.m_omit_port = true;
        } else {
            this.m_omit_port = false;
            this.m_port = _port;
        }
    }
    /**
     * Status and ulevel use the int overload of Omits, unlike the string helpers above.
     */
    public void set_status( int _status ){
        if(Omits.isOmit(_status)){
            this.m_omit_status = true;
        } else {
            this.m_omit_status = false;
            this.m_status = _status;
        }
    }
    public void set_ulevel( int _ulevel ){
        if(Omits.isOmit(_ulevel)){
            this.m_omit_ulevel = true;
        } else {
            this.m_omit_ulevel = false;
            this.m_ulevel = _ulevel;
        }
    }

}
