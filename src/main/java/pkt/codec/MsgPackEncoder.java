/*
 * Packs a MsgPackObject's value with MsgPack.pack and gzips the bytes for CompressMode.Gzip.
 * GzipCodec reports failure as null, which becomes an InvalidMsgPackDataException.
 */
package pkt.codec;

import pkt.codec.msgpack.InvalidMsgPackDataException;
import pkt.codec.msgpack.MsgPack;
import pkt.java.CompressMode;

import share.util.GzipCodec;

public class MsgPackEncoder
{
    public static byte[] encode(MsgPackObject mp, CompressMode mode) throws InvalidMsgPackDataException
    {
        byte[] bytes = MsgPack.pack(mp.getValue());
        if (mode == CompressMode.Gzip)
        {
            bytes = GzipCodec.gzip(bytes);
            if (bytes == null)
                throw new InvalidMsgPackDataException("gzip failed");
        }
        return bytes;
    }
}
