/*
 * Builds and parses frames of the binary stream. fromBinary checks the START/END delimiters and
 * the length field, reads sockId and clientRef, and hands the body to BasePacket.fromMsgPack.
 * toBinary encodes the packet with toMsgPack and writes the header around it, returning null when
 * it cannot. The JSON path carries only the packet, with sockId and clientRef left at zero.
 */
package pkt.java;

import org.json.JSONObject;

import pkt.PktParam;
import pkt.codec.MsgPackDecoder;
import pkt.codec.msgpack.InvalidMsgPackDataException;
import pkt.enums.PacketCode;

import share.log.FLog;

/**
 * One frame of the binary stream:<br>
 * START | data length (2 bytes, big-endian) | data | END<br>
 * with data = sockId (1 byte, the schema version) | flags (1 byte, bit 0: body gzip-compressed) |
 * clientRef (4 bytes, big-endian) | body (the packet's MessagePack map).
 */
public class InterfacePacket
{
    /**
     * sockId, flags and clientRef; the 4 frame bytes outside data are START, the two length bytes
     * and END.
     */
    public static final int HEADER_LEN = 6;
    public static final int FLAG_GZIP = 1;
    /**
     * The length field holds two bytes, so data is at most 65535 bytes and a body at most 65529.
     */
    public static final int MAX_DATA_LEN = 0xFFFF;

    int m_nSockId;
    int m_nClientRef;
    BasePacket m_packet;

    public InterfacePacket(int nSockId, int nClientRef, BasePacket packet)
    {
        m_nSockId = nSockId;
        m_nClientRef = nClientRef;
        m_packet = packet;
    }

    public static InterfacePacket fromBinary(byte[] frame) throws PacketDecodeException, InvalidMsgPackDataException
    {
        // Ten bytes is the smallest frame: delimiters, length and header with an empty body.
        if (frame == null || frame.length < 4 + HEADER_LEN)
            throw new PacketDecodeException("frame too short: " + (frame == null ? 0 : frame.length));
        if (frame[0] != (byte) PacketCode.START.getValue() || frame[frame.length - 1] != (byte) PacketCode.END.getValue())
            throw new PacketDecodeException("frame not enclosed by START/END");
        // The length counts only data, so it must equal frame.length − 4: a 30-byte frame carries
        // 26 and a 20-byte body.
        int nLen = ((frame[1] & 0xFF) << 8) | (frame[2] & 0xFF);
        if (nLen != frame.length - 4)
            throw new PacketDecodeException("frame length " + nLen + " does not match " + (frame.length - 4));
        int nSockId = frame[3] & 0xFF;
        // The flags byte is not read; MsgPackDecoder spots gzip from the body's magic bytes
        // instead.
        int nClientRef = ((frame[5] & 0xFF) << 24) | ((frame[6] & 0xFF) << 16) | ((frame[7] & 0xFF) << 8) | (frame[8] & 0xFF);
        byte[] body = new byte[nLen - HEADER_LEN];
        // The body starts at offset 9, after START, the two length bytes and the six header bytes.
        System.arraycopy(frame, 3 + HEADER_LEN, body, 0, body.length);
        return new InterfacePacket(nSockId, nClientRef, BasePacket.fromMsgPack(body));
    }

    public static InterfacePacket fromJson(JSONObject json) throws PacketDecodeException
    {
        return new InterfacePacket(0, 0, BasePacket.fromJson(json));
    }

    public int getClientRef()
    {
        return m_nClientRef;
    }

    public BasePacket getPacket()
    {
        return m_packet;
    }

    public int getSockId()
    {
        return m_nSockId;
    }

    public byte[] toBinary()
    {
        return toBinary(PktParam.COMPRESS_MODE);
    }

    /**
     * The whole frame, or null (logged) when the packet cannot be encoded or does not fit in one
     * frame.
     */
    public byte[] toBinary(CompressMode mode)
    {
        byte[] body;
        try
        {
            body = m_packet.toMsgPack(mode);
        }
        catch (InvalidMsgPackDataException e)
        {
            FLog.assertException(e);
            return null;
        }
        int nLen = HEADER_LEN + body.length;
        if (nLen > MAX_DATA_LEN)
        {
            FLog.assertFalse("packet too large for one frame: " + m_packet.getPacketType() + " " + nLen + " bytes");
            return null;
        }
        byte[] frame = new byte[nLen + 4];
        frame[0] = (byte) PacketCode.START.getValue();
        frame[1] = (byte) (nLen >> 8);
        frame[2] = (byte) nLen;
        // Only the low byte of sockId is sent.
        frame[3] = (byte) m_nSockId;
        // The flag follows the encoded bytes rather than the mode, so it is set exactly when the
        // body really is gzip data.
        frame[4] = (byte) (MsgPackDecoder.isGzip(body) ? FLAG_GZIP : 0);
        // clientRef is written big-endian, matching fromBinary's reassembly; each cast keeps the
        // low 8 bits of the shifted value.
        frame[5] = (byte) (m_nClientRef >> 24);
        frame[6] = (byte) (m_nClientRef >> 16);
        frame[7] = (byte) (m_nClientRef >> 8);
        frame[8] = (byte) m_nClientRef;
        System.arraycopy(body, 0, frame, 3 + HEADER_LEN, body.length);
        frame[frame.length - 1] = (byte) PacketCode.END.getValue();
        return frame;
    }

    public String toJsonString()
    {
        return m_packet.toJsonString();
    }
}
