package pkt.java;

/**
 * How the msgpack body of a packet is stored: as is, or gzip-compressed (gzip data is recognised
 * by its magic bytes when decoding, so the decoder needs no mode).
 */
public enum CompressMode
{
    NoCompress,
    Gzip,
    ;
}
