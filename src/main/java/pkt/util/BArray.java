/*
 * Wraps a byte array with an offset and a length, so slices share one backing array and nothing is
 * copied. sub() clamps both ends into the current view and returns a new view. The getBytes
 * methods are the only ones that copy. getByte, indexOf, toHexString and toString all index
 * relative to the offset.
 */
package pkt.util;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;

/**
 * Read-only view of a byte array. sub() ranges are half-open and clamped to the bytes present.
 */
public class BArray
{
    static final BArray EMPTY = new BArray(new byte[0]);

    final byte[] m_data;
    final int m_nOff;
    final int m_nLen;

    /**
     * The caller's array is wrapped, not copied, so later writes to it show through.
     */
    public BArray(byte[] data)
    {
        this(data, 0, data.length);
    }

    /**
     * There is no bounds check here, so callers must keep nOff and nLen inside data.
     */
    BArray(byte[] data, int nOff, int nLen)
    {
        m_data = data;
        m_nOff = nOff;
        m_nLen = nLen;
    }

    public static BArray empty()
    {
        return EMPTY;
    }

    public int size()
    {
        return m_nLen;
    }

    public byte getByte(int nIndex)
    {
        if (nIndex < 0 || nIndex >= m_nLen)
            throw new IndexOutOfBoundsException("index " + nIndex + ", size " + m_nLen);
        return m_data[m_nOff + nIndex];
    }

    /** A copy of the bytes. */
    public byte[] getBytes()
    {
        return Arrays.copyOfRange(m_data, m_nOff, m_nOff + m_nLen);
    }

    /** A copy of nLen bytes from nOff, clamped to the bytes present. */
    public byte[] getBytes(int nOff, int nLen)
    {
        return sub(nOff, nOff + nLen).getBytes();
    }

    public int indexOf(byte b)
    {
        for (int i = 0; i < m_nLen; i++)
        {
            // The index returned is relative to this view, not to the backing array.
            if (m_data[m_nOff + i] == b)
                return i;
        }
        return -1;
    }

    public BArray sub(int nFrom)
    {
        return sub(nFrom, m_nLen);
    }

    public BArray sub(int nFrom, int nTo)
    {
        // Example with size 5: sub(-2, 10) gives 0..5, and sub(4, 2) gives an empty view at 4
        // because nTo is raised to nFrom.
        nFrom = Math.max(0, Math.min(nFrom, m_nLen));
        nTo = Math.max(nFrom, Math.min(nTo, m_nLen));
        return new BArray(m_data, m_nOff + nFrom, nTo - nFrom);
    }

    public String toHexString()
    {
        StringBuilder sb = new StringBuilder(m_nLen * 3);
        for (int i = 0; i < m_nLen; i++)
        {
            if (i > 0)
                sb.append(' ');
            // Masking with 0xff keeps negative bytes to two digits, so the bytes 0x0a and 0xff
            // give "0a ff".
            sb.append(String.format("%02x", m_data[m_nOff + i] & 0xff));
        }
        return sb.toString();
    }

    public String toString(String sCharset)
    {
        try
        {
            return new String(m_data, m_nOff, m_nLen, sCharset);
        }
        catch (UnsupportedEncodingException e)
        {
            // An unknown charset name comes out as an unchecked IllegalArgumentException.
            throw new IllegalArgumentException(e);
        }
    }
}
