/*
 * Wraps a MsgPackDMap as a DObject, typing getValue as MsgPackDMap.
 */
package pkt.codec;

public class MsgPackDObject extends DObject
{
    public MsgPackDObject(MsgPackDMap value)
    {
        super(value);
    }

    @Override
    public MsgPackDMap getValue()
    {
        return (MsgPackDMap) m_value;
    }
}
