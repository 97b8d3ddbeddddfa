/*
 * Holds a Connect packet made of a sequence number plus appid, clientid and ver strings, behind
 * key-code accessors: key 1 reads get_pt(), and keys 2 to 5 map to the four fields in declaration
 * order.
 */
package pkts;

import java.io.Serializable;

import pkt.def.PacketDef;
import pkt.java.BasePacket;

public class ConnectPacket extends BasePacket implements Serializable {
    public int m_seq;
    public String m_appid;
    public String m_clientid;
    public String m_ver;

    public ConnectPacket() {
        super(PacketDef.Connect);
    }

    public ConnectPacket(int seq, String appid, String clientid, String ver) {
        // Calls this() first so the packet is tagged with PacketDef.Connect before the fields are
        // filled.
        this();
        this.m_seq = seq;
        this.m_appid = appid;
        this.m_clientid = clientid;
        this.m_ver = ver;
    }

    public Object GetValueByKeyCode(int keyCode) {
        switch (keyCode) {
            case 1:
                return get_pt();
            case 2:
                return m_seq;
            case 3:
                return m_appid;
            case 4:
                return m_clientid;
            case 5:
                return m_ver;
            default:
                return null;
        }
    }

    /**
     * Key 1 and unknown codes fall through with no effect; a value of the wrong type throws
     * ClassCastException.
     */
    public void SetValueByKeyCode(int keyCode, Object val) {
        switch (keyCode) {
            case 2:
                m_seq = (((Number) val).intValue());
                return;
            case 3:
                m_appid = (String) val;
                return;
            case 4:
                m_clientid = (String) val;
                return;
            case 5:
                m_ver = (String) val;
                return;
        }
    }
}
