/*
 * Defines a packet of four fields addressed by key codes: a sequence number, an action, a code
 * string and a name. Only the name has an omit flag, which is set from Omits in the constructor
 * and in set_aname and cleared when the name is set by key code.
 */
package pkts;

import java.io.Serializable;

import pkt.def.PacketDef;
import pkt.field.values.Omits;
import pkt.java.BasePacket;

public class LGWSetAreaMetaPacket extends BasePacket implements Serializable
{
    public int m_seq;

    public int m_action;

    /**
     * This field has no omit flag, so nothing in this class marks it absent.
     */
    public String m_acode;

    public boolean m_omit_aname = false;
    public String m_aname;


    public LGWSetAreaMetaPacket()
    {
        super( PacketDef.LGWSetAreaMeta );
    }

    public LGWSetAreaMetaPacket( int _m_seq,int _m_action,String _m_acode,String _m_aname )
    {
        this();

        this.m_seq = _m_seq;

        this.m_action = _m_action;

        this.m_acode = _m_acode;

        // The name is stored even when Omits reports a marker, so m_aname then holds the marker.
        if(Omits.isOmit(_m_aname)){
            this.m_omit_aname = true;
        } else {
            this.m_omit_aname = false;
        }
        this.m_aname = _m_aname;

    }

    @Override
    public Object GetValueByKeyCode( int keyCode )
    {
        // Key 0x1 returns get_pt(); keys 0x2 to 0x5 follow field order. Unlisted codes give null.
        switch(keyCode) {
            case 0x1:
                return this.get_pt();
            case 0x2:
                return this.m_seq;
            case 0x3:
                return this.m_action;
            case 0x4:
                return this.m_acode;
            case 0x5:
                return this.m_aname;

            default:
                return null;
        }
    }

    @Override
    public void SetValueByKeyCode( int keyCode, Object obj )
    {
        // Key 0x1 is ignored. Numeric keys narrow any Number with intValue, for example 3L becomes
        // 3. Setting the name clears its omit flag.
        switch(keyCode) {
        case 0x2:
            this.m_seq = ((Number)obj).intValue();
            break;
        case 0x3:
            this.m_action = ((Number)obj).intValue();
            break;
        case 0x4:
            this.m_acode = (String)obj;
            break;
        case 0x5:
            this.m_aname = (String)obj;
            this.m_omit_aname = false;
            break;
        }
    }

    /**
     * A marker only sets the flag and keeps the earlier name.
     */
    public void set_aname( String _aname ){
        if(Omits.isOmit(_aname)){
            this.m_omit_aname = true;
        } else {
            this.m_omit_aname = false;
            this.m_aname = _aname;
        }
    }

}
