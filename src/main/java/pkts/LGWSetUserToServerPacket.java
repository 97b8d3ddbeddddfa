/*
 * Defines a packet of a sequence number, an action, a user id and a market string, plus three
 * optional fields: a code, a level and a server name. All of them are exchanged through key codes
 * 0x1 to 0x8. Each optional field has an omit flag. The constructor derives each flag from Omits
 * but still stores the value. SetValueByKeyCode clears the flag for the key it writes. The set_
 * helpers raise the flag on a marker while leaving the stored value unchanged.
 */
package pkts;

import java.io.Serializable;

import pkt.def.PacketDef;
import pkt.field.values.Omits;
import pkt.java.BasePacket;

public class LGWSetUserToServerPacket extends BasePacket implements Serializable
{
    /**
     * These four fields have no omit flags and are written unconditionally by the constructor and
     * the key-code setter.
     */
    public int m_seq;

    public int m_action;

    public String m_userid;

    public String m_market;

    public boolean m_omit_acode = false;
    public String m_acode;

    public boolean m_omit_ulevel = false;
    public int m_ulevel;

    public boolean m_omit_server = false;
    public String m_server;


    public LGWSetUserToServerPacket()
    {
        // Sets only the packet definition. All three omit flags start false.
        super( PacketDef.LGWSetUserToServer );
    }

    public LGWSetUserToServerPacket( int _m_seq,int _m_action,String _m_userid,String _m_market,String _m_acode,int _m_ulevel,String _m_server )
    {
        this();

        this.m_seq = _m_seq;

        this.m_action = _m_action;

        this.m_userid = _m_userid;

        this.m_market = _m_market;

        // The acode, ulevel and server checks each set their flag independently. The value is then
        // assigned even when it is a marker.
        if(Omits.isOmit(_m_acode)){
            this.m_omit_acode = true;
        } else {
            this.m_omit_acode = false;
        }
        this.m_acode = _m_acode;

        if(Omits.isOmit(_m_ulevel)){
            this.m_omit_ulevel = true;
        } else {
            this.m_omit_ulevel = false;
        }
        this.m_ulevel = _m_ulevel;

        if(Omits.isOmit(_m_server)){
            this.m_omit_server = true;
        } else {
            this.m_omit_server = false;
        }
        this.m_server = _m_server;

    }

    @Override
    public Object GetValueByKeyCode( int keyCode )
    {
        // Key 0x1 comes from get_pt(); 0x2 to 0x8 match declaration order. Unlisted codes return
        // null.
        switch(keyCode) {
            case 0x1:
                return this.get_pt();
            case 0x2:
                return this.m_seq;
            case 0x3:
                return this.m_action;
            case 0x4:
                return this.m_userid;
            case 0x5:
                return this.m_market;
            case 0x6:
                return this.m_acode;
            case 0x7:
                return this.m_ulevel;
            case 0x8:
                return this.m_server;

            default:
                return null;
        }
    }

    @Override
    public void SetValueByKeyCode( int keyCode, Object obj )
    {
        // Key 0x1 and unlisted codes are ignored. Keys 0x2, 0x3 and 0x7 narrow a Number with
        // intValue and throw on null. Keys 0x6 to 0x8 clear their omit flags.
        switch(keyCode) {
        case 0x2:
            this.m_seq = ((Number)obj).intValue();
            break;
        case 0x3:
            this.m_action = ((Number)obj).intValue();
            break;
        case 0x4:
            this.m_userid = (String)obj;
            break;
        case 0x5:
            this.m_market = (String)obj;
            break;
        case 0x6:
            this.m_acode = (String)obj;
            this.m_omit_acode = false;
            break;
        case 0x7:
            this.m_ulevel = ((Number)obj).intValue();
            this.m_omit_ulevel = false;
            break;
        case 0x8:
            this.m_server = (String)obj;
            this.m_omit_server = false;
            break;
        }
    }

    /**
     * Each helper keeps the old value when given a marker and changes only the flag. Otherwise it
     * stores the value and clears the flag.
     */
    public void set_acode( String _acode ){
        if(Omits.isOmit(_acode)){
            this.m_omit_acode = true;
        } else {
            this.m_omit_acode = false;
            this.m_acode = _acode;
        }
    }
    public void set_server( String _server ){
        if(Omits.isOmit(_server)){
            this.m_omit_server = true;
        } else {
            this.m_omit_server = false;
            this.m_server = _server;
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
