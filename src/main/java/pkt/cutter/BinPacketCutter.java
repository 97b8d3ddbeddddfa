/*
 * Splits a raw byte stream into binary frames (a start byte, a two-byte big-endian payload length,
 * the payload, then an end byte) and decodes each frame into a packet. putData appends incoming
 * bytes to one shared buffer. cut scans that buffer: valid frames become packets, while leading
 * garbage, wrong end bytes and undecodable frames become CutErrorPacket entries. It then keeps
 * only an unfinished trailing frame for the next call. Both methods are synchronized on the
 * instance, so an append never interleaves with a scan.
 */
package pkt.cutter;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

import pkt.codec.msgpack.InvalidMsgPackDataException;
import pkt.enums.PacketCode;
import pkt.java.BasePacket;
import pkt.java.CutErrorPacket;
import pkt.java.InterfacePacket;
import pkt.java.PacketDecodeException;
import pkt.util.BArray;

public class BinPacketCutter extends PacketCutter
{
    /**
     * Holds bytes received but not yet consumed; cut replaces it with a fresh stream that holds
     * only the leftover tail.
     */
    ByteArrayOutputStream m_bo = new ByteArrayOutputStream();

    @Override
    public synchronized BasePacket[] cut()
    {
        BArray all = new BArray(m_bo.toByteArray());
        ArrayList<BasePacket> ai = new ArrayList<BasePacket>();

        // Set once any bytes are consumed. If nothing was consumed, the buffer is left untouched
        // so a partial frame keeps accumulating.
        boolean hasUsed = false;
        while (all.size() != 0)
        {
            int idx = all.indexOf((byte)PacketCode.START.getValue());
            // Bytes before the first start byte are emitted as one error packet; trimming them
            // leaves the start byte at index 0 for the next iteration.
            if (idx > 0)
            {
                // 起始位之前的多余数据作为错误包
                CutErrorPacket extra = new CutErrorPacket("Error, before Decode Packet find <0x0"
                        + PacketCode.START.getValue() + ">, get extra data. remove wrong data:", all.sub(0, idx).getBytes());
                log("Error, before Decode Packet find <0x0" + PacketCode.START.getValue()
                        + ">, get extra data. remove wrong data:" + new BArray(all.sub(0, idx).getBytes()).toHexString());
                all = all.sub(idx);
                ai.add(extra);
                hasUsed = true;
            }
            else if (idx < 0)
            {
                // 没有起始位，数据无用，抛弃
                CutErrorPacket extra = new CutErrorPacket("Error, before Decode Packet find <0x0"
                        + PacketCode.START.getValue() + ">, get extra data. remove wrong data:", all.getBytes());
                log("Error, before Decode Packet find <0x0" + PacketCode.START.getValue()
                        + ">, get extra data. remove wrong data:" + new BArray(all.getBytes()).toHexString());
                // There is no start byte anywhere, so the whole buffer is reported and discarded,
                // and the loop ends because nothing remains.
                all = BArray.empty();
                ai.add(extra);
                hasUsed = true;
                break;
            }
            else
            { // idx==0
                // The two length bytes follow the start byte. If fewer than two are buffered, the
                // header is incomplete, so scanning stops and the bytes wait for more data.
                BArray packetlen = all.sub(1, 3);
                if (packetlen.size() < 2)
                {
                    break;
                }
                int lenHigh = (packetlen.getByte(0)) << 8;
                // Masking clears the sign extension left by the byte-to-int conversion: a high
                // byte of 0x80 gives -32768 after the shift and 32768 after the mask. With length
                // bytes 0x01 0x2C the payload is 300 bytes, so the frame spans 304 bytes.
                lenHigh &= 0xFF << 8;
                int dataLen = lenHigh + ((packetlen.getByte(1)) & 0xFF);
                // 起始位 + 长度 + 数据 + 结束位
                int packetTotalLen = 1 + 2 + dataLen + 1;
                // 数据不全，等待下次
                if (packetTotalLen > all.size())
                {
                    // The incomplete frame stays in all and is written back to the buffer if
                    // earlier frames were consumed.
                    break;
                }
                BArray packet = all.sub(0, packetTotalLen);
                // The frame is removed before its end byte is checked, so a frame with a wrong end
                // byte is dropped whole rather than rescanned.
                all = all.sub(packetTotalLen);
                byte endChar = packet.getByte(packet.size() - 1);
                if (endChar != PacketCode.END.getValue())
                { // 最后一个不是标准结束位，
                    CutErrorPacket extra = new CutErrorPacket("Error, Decode Packet find the last byte of packet is not <0x0"
                            + PacketCode.END.getValue() + ">. remove wrong data:", packet.getBytes());
                    log("Error, Decode Packet find the last byte of packet is not <0x0" + PacketCode.END.getValue()
                            + ">. remove wrong data:" + new BArray(packet.getBytes()).toHexString());

                    ai.add(extra);
                }
                else
                {
                    BasePacket basePkt = null;
                    try
                    {
                        try
                        {
                            basePkt = InterfacePacket.fromBinary(packet.getBytes()).getPacket();
                            ai.add(basePkt);
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                            byte[] tmpData = packet.getBytes();
                            // Prints at most the first 15 bytes as signed decimals, then rethrows.
                            // The handlers below turn the exception into an error packet, so
                            // this frame is dropped.
                            for (int i = 0; i < tmpData.length && i < 15; i++)
                            {
                                System.err.print(tmpData[i] + " ");
                            }
                            System.err.println("============");
                            throw e;
                        }
                    }
                    catch (PacketDecodeException e)
                    {
                        CutErrorPacket extra = new CutErrorPacket("Error, the packet data of Decode Packet is not a correct Packet, e="
                                + e.getMessage(), packet.getBytes());
                        log("Error, the packet data of Decode Packet is not a correct Packet, e=" + e.getMessage() + " data："
                                + new BArray(packet.getBytes()).toHexString());
                        ai.add(extra);
                    }
                    catch (InvalidMsgPackDataException e)
                    {
                        CutErrorPacket extra = new CutErrorPacket("Error, the packet data of Decode Packet is not a correct Packet, e="
                                + e.getMessage(), packet.getBytes());
                        log("Error, the packet data of Decode Packet is not a correct Packet, e=" + e.getMessage() + " data："
                                + new BArray(packet.getBytes()).toHexString());
                        ai.add(extra);
                    }
                    catch (RuntimeException e)
                    {
                        CutErrorPacket extra = new CutErrorPacket("Error, the packet data of Decode Packet is not a correct Packet, e="
                                + e.getMessage(), packet.getBytes());
                        log("Error, the packet data of Decode Packet is not a correct Packet, e=" + e.getMessage() + " data："
                                + new BArray(packet.getBytes()).toHexString());
                        ai.add(extra);
                    }
                }
                // Any complete frame counts as consumed, whether or not it was valid.
                hasUsed = true;

            }
        }
        if (hasUsed)
        {
            // The buffer is rebuilt from the unconsumed tail: one full frame followed by three
            // bytes of the next leaves just those three bytes.
            m_bo = new ByteArrayOutputStream();
            // 还有剩余数据，放回m_bo里
            if (all.size() > 0)
            {
                byte[] bt = all.getBytes();
                m_bo.write(bt, 0, bt.length);
            }
        }
        return ai.toArray(new BasePacket[] {});
    }

    @Override
    public synchronized void putData(byte[] bt)
    {
        // Appends the whole array; bytes accumulate until cut consumes complete frames.
        m_bo.write(bt, 0, bt.length);
    }

    /**
     * Appends only the first length bytes of bt.
     */
    public synchronized void putData(byte[] bt, int length)
    {
        m_bo.write(bt, 0, length);
    }

}
