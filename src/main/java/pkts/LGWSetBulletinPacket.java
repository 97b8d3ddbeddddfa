/*
 * Defines a packet of four fields with no omit flags, all read and written by key code. The fields
 * are a sequence number, an action, an id string and content text.
 */
package pkts;

import java.io.Serializable;

import pkt.def.PacketDef;
import pkt.java.BasePacket;

public class LGWSetBulletinPacket extends BasePacket implements Serializable
{
    public int m_seq;

    public int m_action;

    public String m_bullid;

    public String m_content;


    public LGWSetBulletinPacket()
    {
        super( PacketDef.LGWSetBulletin );
    }

    public LGWSetBulletinPacket( int _m_seq,int _m_action,String _m_bullid,String _m_content )
    {
        this();

        this.m_seq = _m_seq;

        this.m_action = _m_action;

        this.m_bullid = _m_bullid;

        this.m_content = _m_content;

    }

    /**
     * Key 0x1 is served by get_pt() rather than a field. Codes outside 0x1 to 0x5 return null.
     */
    @Override
    public Object GetValueByKeyCode( int keyCode )
    {
        switch(keyCode) {
            case 0x1:
                return this.get_pt();
            case 0x2:
                return this.m_seq;
            case 0x3:
                return this.m_action;
            case 0x4:
                return this.m_bullid;
            case 0x5:
                return this.m_content;

            default:
                return null;
        }
    }

    @Override
    public void SetValueByKeyCode( int keyCode, Object obj )
    {
        // Key 0x1 and unlisted codes change nothing. A null for key 0x2 or 0x3 throws
        // NullPointerException at intValue, while the string keys accept null.
        switch(keyCode) {
        case 0x2:
            this.m_seq = ((Number)obj).intValue();
            break;
        case 0x3:
            this.m_action = ((Number)obj).intValue();
            break;
        case 0x4:
            this.m_bullid = (String)obj;
            break;
        case 0x5:
            this.m_content = (String)obj;
            break;
        }
    }

}
