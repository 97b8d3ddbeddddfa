/*
 * Defines a packet of a sequence number, an action, a locale string and an optional code string,
 * accessed by key code. Only the code has an omit flag. The constructor and set_acode derive it
 * from Omits, and SetValueByKeyCode always clears it.
 */
package pkts;

import java.io.Serializable;

import pkt.def.PacketDef;
import pkt.field.values.Omits;
import pkt.java.BasePacket;

public class LGWSetLocaleMapPacket extends BasePacket implements Serializable
{
    public int m_seq;

    public int m_action;

    /**
     * This field has no omit flag, so it cannot be marked absent here.
     */
    public String m_locale;

    public boolean m_omit_acode = false;
    public String m_acode;


    public LGWSetLocaleMapPacket()
    {
        super( PacketDef.LGWSetLocaleMap );
    }

    public LGWSetLocaleMapPacket( int _m_seq,int _m_action,String _m_locale,String _m_acode )
    {
        this();

        this.m_seq = _m_seq;

        this.m_action = _m_action;

        this.m_locale = _m_locale;

        // The value is assigned whether or not it is a marker; only the flag records the
        // difference.
        if(Omits.isOmit(_m_acode)){
            this.m_omit_acode = true;
        } else {
            this.m_omit_acode = false;
        }
        this.m_acode = _m_acode;

    }

    @Override
    public Object GetValueByKeyCode( int keyCode )
    {
        // Key 0x1 comes from get_pt(); codes 0x2 to 0x5 match the field order.
        switch(keyCode) {
            case 0x1:
                return this.get_pt();
            case 0x2:
                return this.m_seq;
            case 0x3:
                return this.m_action;
            case 0x4:
                return this.m_locale;
            case 0x5:
                return this.m_acode;

            default:
                return null;
        }
    }

    @Override
    public void SetValueByKeyCode( int keyCode, Object obj )
    {
        // Key 0x1 and unlisted codes have no effect. An action given as 5.7 is stored as 5 after
        // intValue. Setting the code clears its flag even if the value is a marker.
        switch(keyCode) {
        case 0x2:
            this.m_seq = ((Number)obj).intValue();
            break;
        case 0x3:
            this.m_action = ((Number)obj).intValue();
            break;
        case 0x4:
            this.m_locale = (String)obj;
            break;
        case 0x5:
            this.m_acode = (String)obj;
            this.m_omit_acode = false;
            break;
        }
    }

    /**
     * A marker raises the flag but keeps the earlier code instead of storing the marker.
     */
    public void set_acode( String _acode ){
        if(Omits.isOmit(_acode)){
            this.m_omit_acode = true;
        } else {
            this.m_omit_acode = false;
            this.m_acode = _acode;
        }
    }

}
