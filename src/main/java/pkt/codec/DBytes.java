/*
 * Decoded raw bytes. String types get the bytes read as UTF-8 text, and every other type gets the
 * array itself. toString gives only the length, e.g. "DBytes(3 bytes)".
 */
package pkt.codec;

import pkt.def.XType;

import share.util.Charsets;

public class DBytes extends DValue<byte[]>
{
    public DBytes(byte[] value)
    {
        super(value);
    }

    @Override
    public boolean isMatch(XType type)
    {
        return type.allowBytes();
    }

    @Override
    public Object getValue_byType(XType type)
    {
        if (type.isString())
            return new String(m_value, Charsets.UTF_8);
        return m_value;
    }

    @Override
    public String toString()
    {
        return "DBytes(" + m_value.length + " bytes)";
    }
}
