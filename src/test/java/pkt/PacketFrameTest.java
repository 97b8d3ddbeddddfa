/*
 * Frames one filled order request with InterfacePacket and checks its start byte, end byte and
 * length field. It then feeds the frame to a BinPacketCutter in four slices, expects no packet
 * until the last byte arrives, and compares the decoded packet with the one sent.
 */
package pkt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

import pkt.cutter.BinPacketCutter;
import pkt.java.BasePacket;
import pkt.java.InterfacePacket;
import pkts.EnterOrderPacket;

/**
 * A request packet as the app sends it (SocketBase: InterfacePacket.toBinary) comes back out of a
 * byte stream that arrives in pieces (SocketBase: BinPacketCutter.putData/cut) as an equal packet.
 */
public class PacketFrameTest
{
    /**
     * The values include a non-ASCII string and two omit flags, and the asserts after decoding
     * check each of these.
     */
    static EnterOrderPacket order()
    {
        EnterOrderPacket p = new EnterOrderPacket();
        p.m_seq = 41;
        p.m_account = "A-1001";
        p.m_sym = "00700.HK.SC";
        p.m_side = 1;
        p.m_otype = 2;
        p.m_price = 312.4;
        p.m_qty = 1500;
        p.m_strategy = 0;
        p.m_omit_strategy_prc1 = true;
        p.m_txid = "tx-7";
        p.m_omit_user = true;
        p.m_reason = 3;
        p.m_behalf = "帳戶";
        p.m_yesterday_qty = 500;
        p.m_today_qty = 1000;
        p.m_broker = "B1";
        p.set_trader(1);
        return p;
    }

    @Test
    public void requestFrameCutFromPiecesDecodesToEqualPacket() throws Exception
    {
        EnterOrderPacket sent = order();
        byte[] frame = new InterfacePacket(1, 9, sent).toBinary();
        assertEquals(0x02, frame[0]);
        assertEquals(0x03, frame[frame.length - 1]);
        // Bytes 1 and 2 hold a big-endian length that leaves out four bytes: the start byte, the
        // two length bytes and the end byte.
        assertEquals(frame.length - 4, ((frame[1] & 0xFF) << 8) | (frame[2] & 0xFF));

        BinPacketCutter cutter = new BinPacketCutter();
        // The slices are [0,2), [2,len/2), [len/2,len-1) and [len-1,len). The first slice splits
        // the length field, and the last holds only the end byte. For a 100-byte frame they are 2,
        // 48, 49 and 1 bytes.
        int[] cuts = {2, frame.length / 2, frame.length - 1, frame.length};
        int from = 0;
        BasePacket[] got = null;
        for (int to : cuts)
        {
            cutter.putData(Arrays.copyOfRange(frame, from, to));
            got = cutter.cut();
            if (to < frame.length)
                assertEquals("nothing before the frame is complete (" + to + " bytes)", 0, got.length);
            from = to;
        }
        assertEquals(1, got.length);
        assertTrue(got[0] instanceof EnterOrderPacket);
        EnterOrderPacket back = (EnterOrderPacket) got[0];
        assertTrue(sent.isEqual(back));
        assertEquals("00700.HK.SC", back.m_sym);
        assertEquals(312.4, back.m_price, 0);
        assertEquals("帳戶", back.m_behalf);
        assertTrue(back.m_omit_user);
        assertTrue(back.m_omit_strategy_prc1);
        assertFalse(back.m_omit_trader);
        assertEquals(1, back.m_trader);
        // A further cut with no new data gives nothing, so the cutter does not hand out the same
        // frame twice.
        assertEquals(0, cutter.cut().length);
    }
}
