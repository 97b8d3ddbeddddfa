/*
 * Writes plain Java values as MessagePack bytes through a DataOutputStream and reads them back
 * with msgpack-core's MessageUnpacker. pack picks a branch by runtime type and recurses into lists
 * and maps. packLong chooses the shortest integer form and packHeader the shortest length header.
 * unpack reads one value, recursing for containers, and narrows integers to the smallest Java type
 * that holds them. The flags given to unpack apply to every nested value.
 */
package pkt.codec.msgpack;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.msgpack.core.MessageFormat;
import org.msgpack.core.MessagePack;
import org.msgpack.core.MessagePackException;
import org.msgpack.core.MessageUnpacker;

/**
 * Plain Java values to and from MessagePack.<br>
 * pack: null, Boolean, Byte/Short/Integer/Long/BigInteger, Float, Double, String (str), byte[] and
 * ByteBuffer (bin), List, Map, each in its shortest form. Written here rather than with
 * msgpack-core's MessagePacker, whose class initialiser loads android.os.Build and so fails on a
 * plain JVM that has the Android classes on its class path (the unit tests).<br>
 * unpack (msgpack-core's MessageUnpacker): integers as Integer when they fit, else Long, else
 * BigInteger; float32 as Float, float64 as Double; str as String and bin as byte[] (both as
 * ByteBuffer with UNPACK_RAW_AS_BYTE_BUFFER); arrays as ArrayList, maps as HashMap. Bytes after
 * the first value are ignored.
 */
public class MsgPack
{
    /**
     * unpack tests only the UNPACK_RAW_AS_BYTE_BUFFER bit; str becomes a String whenever that bit
     * is clear, whether or not this one is set.
     */
    public static final int UNPACK_RAW_AS_STRING = 1;
    public static final int UNPACK_RAW_AS_BYTE_BUFFER = 2;

    public static byte[] pack(Object obj) throws InvalidMsgPackDataException
    {
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        try
        {
            pack(new DataOutputStream(bo), obj);
        }
        catch (IOException e)
        {
            // Failures are rethrown as the checked InvalidMsgPackDataException, so callers handle
            // one exception type.
            throw new InvalidMsgPackDataException("pack failed: " + e.getMessage());
        }
        return bo.toByteArray();
    }

    static void pack(DataOutputStream out, Object obj) throws IOException, InvalidMsgPackDataException
    {
        // MessagePack codes: 0xc0 is nil, 0xc3 true and 0xc2 false.
        if (obj == null)
            out.write(0xc0);
        else if (obj instanceof Boolean)
            out.write((Boolean) obj ? 0xc3 : 0xc2);
        else if (obj instanceof BigInteger)
        {
            BigInteger b = (BigInteger) obj;
            // A bitLength of 63 or less fits a signed long (−2^63..2^63−1). Positive values of
            // 2^63..2^64−1 are written as uint64 (0xcf) from longValue's 64 bits, so 2^64−1 gives
            // ff repeated eight times. Anything wider, or more negative, is rejected.
            if (b.bitLength() <= 63)
                packLong(out, b.longValue());
            else if (b.signum() > 0 && b.bitLength() <= 64)
            {
                out.write(0xcf);
                out.writeLong(b.longValue());
            }
            else
                throw new InvalidMsgPackDataException("integer out of range: " + b);
        }
        else if (obj instanceof Float)
        {
            // Float and Double are tested before the generic Number branch so they keep their
            // fraction. They are always written at full width: float32 (0xca) or float64 (0xcb).
            out.write(0xca);
            out.writeFloat((Float) obj);
        }
        else if (obj instanceof Double)
        {
            out.write(0xcb);
            out.writeDouble((Double) obj);
        }
        else if (obj instanceof Number)
            packLong(out, ((Number) obj).longValue());
        else if (obj instanceof String)
        {
            // Lengths count UTF-8 bytes, not chars. Under 32 bytes the length goes in a fixstr
            // byte (0xa0|len). Longer strings use str8/16/32, so 40 bytes gives d9 28.
            byte[] b = ((String) obj).getBytes("UTF-8");
            if (b.length < 32)
                out.write(0xa0 | b.length);
            else
                packHeader(out, b.length, 0xd9, 0xda, 0xdb);
            out.write(b);
        }
        else if (obj instanceof byte[] || obj instanceof ByteBuffer)
        {
            byte[] b;
            if (obj instanceof byte[])
                b = (byte[]) obj;
            else
            {
                // duplicate leaves the caller's buffer position untouched; the bytes from position
                // to limit are copied.
                ByteBuffer bb = ((ByteBuffer) obj).duplicate();
                b = new byte[bb.remaining()];
                bb.get(b);
            }
            packHeader(out, b.length, 0xc4, 0xc5, 0xc6);
            out.write(b);
        }
        else if (obj instanceof List)
        {
            List<?> list = (List<?>) obj;
            // Under 16 elements the count goes in a fixarray byte (0x90|n). Arrays have no 8-bit
            // length form, so code8 −1 sends packHeader straight to array16: 20 elements gives dc
            // 00 14.
            if (list.size() < 16)
                out.write(0x90 | list.size());
            else
                packHeader(out, list.size(), -1, 0xdc, 0xdd);
            for (Object o : list)
                pack(out, o);
        }
        else if (obj instanceof Map)
        {
            Map<?, ?> map = (Map<?, ?>) obj;
            // Maps follow the same rule: fixmap 0x80|n below 16, then map16 or map32.
            if (map.size() < 16)
                out.write(0x80 | map.size());
            else
                packHeader(out, map.size(), -1, 0xde, 0xdf);
            // Entries are written in the map's iteration order, each key followed at once by its
            // value.
            for (Map.Entry<?, ?> e : map.entrySet())
            {
                pack(out, e.getKey());
                pack(out, e.getValue());
            }
        }
        else
            throw new InvalidMsgPackDataException("can't pack " + obj.getClass().getName());
    }

    static void packLong(DataOutputStream out, long v) throws IOException
    {
        if (v >= 0)
        {
            // 0..127 is a single positive fixint byte (127 gives 7f); 128 needs uint8 (cc 80).
            if (v < 0x80)
                out.write((int) v);
            else if (v < 0x100)
            {
                out.write(0xcc);
                out.write((int) v);
            }
            else if (v < 0x10000)
            {
                out.write(0xcd);
                // writeShort writes the low 16 bits, which hold 0x100..0xffff unchanged: 300 gives
                // cd 01 2c.
                out.writeShort((int) v);
            }
            else if (v < 0x100000000L)
            {
                out.write(0xce);
                out.writeInt((int) v);
            }
            else
            {
                out.write(0xcf);
                out.writeLong(v);
            }
        }
        else if (v >= -32)
            out.write((int) v);
        else if (v >= Byte.MIN_VALUE)
        {
            // −128..−33 goes as int8. write keeps the low byte, so −100 gives d0 9c; −32..−1 fit a
            // single negative fixint byte instead.
            out.write(0xd0);
            out.write((int) v);
        }
        else if (v >= Short.MIN_VALUE)
        {
            out.write(0xd1);
            out.writeShort((int) v);
        }
        else if (v >= Integer.MIN_VALUE)
        {
            out.write(0xd2);
            out.writeInt((int) v);
        }
        else
        {
            out.write(0xd3);
            out.writeLong(v);
        }
    }

    /** Length header: code8 (when >= 0) for < 2^8, code16 for < 2^16, code32 above. */
    static void packHeader(DataOutputStream out, int n, int code8, int code16, int code32) throws IOException
    {
        // n is an int, so the 32-bit form covers every length.
        if (code8 >= 0 && n < 0x100)
        {
            out.write(code8);
            out.write(n);
        }
        else if (n < 0x10000)
        {
            out.write(code16);
            out.writeShort(n);
        }
        else
        {
            out.write(code32);
            out.writeInt(n);
        }
    }

    public static Object unpack(byte[] data) throws InvalidMsgPackDataException
    {
        return unpack(data, 0);
    }

    public static Object unpack(byte[] data, int flags) throws InvalidMsgPackDataException
    {
        // Only the first value is read; bytes after it, such as padding, are left unread.
        MessageUnpacker unpacker = MessagePack.newDefaultUnpacker(data);
        try
        {
            // Empty input has no value and is reported as "no data".
            if (!unpacker.hasNext())
                throw new InvalidMsgPackDataException("no data");
            return unpack(unpacker, flags);
        }
        catch (IOException e)
        {
            throw new InvalidMsgPackDataException("unpack failed: " + e.getMessage());
        }
        catch (MessagePackException e)
        {
            // msgpack-core reports malformed or truncated data with unchecked MessagePackException
            // subclasses; these are mapped to the same checked exception.
            throw new InvalidMsgPackDataException("unpack failed: " + e.getMessage());
        }
    }

    static Object unpack(MessageUnpacker unpacker, int flags) throws IOException, InvalidMsgPackDataException
    {
        MessageFormat mf = unpacker.getNextFormat();
        switch (mf.getValueType())
        {
            case NIL:
                unpacker.unpackNil();
                return null;
            case BOOLEAN:
                return unpacker.unpackBoolean();
            case INTEGER:
            {
                // A uint64 code can carry values up to 2^64−1, beyond what unpackLong can hold, so
                // it is read as BigInteger and narrowed. 5 sent as uint64 gives Integer 5, and
                // 2^63 stays a BigInteger.
                if (mf == MessageFormat.UINT64)
                {
                    BigInteger b = unpacker.unpackBigInteger();
                    if (b.bitLength() < 32)
                        return b.intValue();
                    return b.bitLength() < 64 ? (Object) b.longValue() : b;
                }
                long l = unpacker.unpackLong();
                // The other integer formats fit a long. The result is narrowed to Integer when in
                // int range, so 1 written as int64 still gives Integer 1, while 2^31 gives a Long.
                if (l >= Integer.MIN_VALUE && l <= Integer.MAX_VALUE)
                    return (int) l;
                return l;
            }
            case FLOAT:
                // The float width is kept, so repacking a decoded value uses the same code.
                if (mf == MessageFormat.FLOAT32)
                    return unpacker.unpackFloat();
                return unpacker.unpackDouble();
            case STRING:
            {
                // The str payload is read as raw bytes and decoded as UTF-8 here, or wrapped
                // unchanged when raw values are asked for as ByteBuffer.
                byte[] b = unpacker.readPayload(unpacker.unpackRawStringHeader());
                if ((flags & UNPACK_RAW_AS_BYTE_BUFFER) != 0)
                    return ByteBuffer.wrap(b);
                return new String(b, "UTF-8");
            }
            case BINARY:
            {
                byte[] b = unpacker.readPayload(unpacker.unpackBinaryHeader());
                if ((flags & UNPACK_RAW_AS_BYTE_BUFFER) != 0)
                    return ByteBuffer.wrap(b);
                return b;
            }
            case ARRAY:
            {
                int n = unpacker.unpackArrayHeader();
                ArrayList<Object> list = new ArrayList<Object>();
                for (int i = 0; i < n; i++)
                    list.add(unpack(unpacker, flags));
                return list;
            }
            case MAP:
            {
                int n = unpacker.unpackMapHeader();
                HashMap<Object, Object> map = new HashMap<Object, Object>();
                for (int i = 0; i < n; i++)
                {
                    // The key must be read before its value because both calls consume the stream
                    // in order; a repeated key keeps the later value.
                    Object key = unpack(unpacker, flags);
                    map.put(key, unpack(unpacker, flags));
                }
                return map;
            }
            default:
                // Extension types and any other value type are rejected.
                throw new InvalidMsgPackDataException("unsupported MessagePack type " + mf);
        }
    }
}
