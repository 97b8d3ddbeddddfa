package pkt;

import pkt.java.CompressMode;

/**
 * Codec parameters shared by every packet.
 */
public class PktParam
{
    /** Compression used by BasePacket.toMsgPack() when no mode is given. */
    public static CompressMode COMPRESS_MODE = CompressMode.NoCompress;
}
