package pkt.codec;

import java.util.Map;

import pkt.codec.msgpack.InvalidMsgPackDataException;
import pkt.codec.msgpack.MsgPack;

import share.util.GzipCodec;

public class MsgPackDecoder
{
    /**
     * Decodes the packet map at the start of bytes (gzip data, as MsgPackEncoder writes it for
     * CompressMode.Gzip, is recognised by its magic and inflated first). Trailing bytes, such as
     * the zero padding left by AES decryption, are ignored.
     */
    public static Map decode(byte[] bytes) throws InvalidMsgPackDataException
    {
        if (bytes == null || bytes.length == 0)
            throw new InvalidMsgPackDataException("no data");
        if (isGzip(bytes))
        {
            bytes = GzipCodec.gunzip(bytes);
            if (bytes == null)
                throw new InvalidMsgPackDataException("gunzip failed");
        }
        Object obj = MsgPack.unpack(bytes);
        if (!(obj instanceof Map))
            throw new InvalidMsgPackDataException("packet data is not a map: " + obj);
        return (Map) obj;
    }

    /** gzip magic 1f 8b; a packet map never starts with 0x1f. */
    public static boolean isGzip(byte[] bytes)
    {
        return bytes.length > 1 && bytes[0] == (byte) 0x1f && bytes[1] == (byte) 0x8b;
    }
}
