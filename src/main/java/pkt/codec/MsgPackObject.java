package pkt.codec;

/**
 * A packet as the Encoder lays it out for MessagePack: a Map keyed by field key codes whose
 * values are plain Java values (numbers, Boolean, String, byte[], List, Map).
 */
public class MsgPackObject
{
    Object m_value;

    public MsgPackObject(Object value)
    {
        m_value = value;
    }

    public Object getValue()
    {
        return m_value;
    }
}
