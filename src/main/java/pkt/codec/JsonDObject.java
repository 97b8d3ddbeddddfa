/*
 * Wraps a JsonDMap as a DObject, typing getValue as JsonDMap.
 */
package pkt.codec;

public class JsonDObject extends DObject
{
    public JsonDObject(JsonDMap value)
    {
        super(value);
    }

    @Override
    public JsonDMap getValue()
    {
        return (JsonDMap) m_value;
    }
}
