/*
 * Tests BinPacketCutter on byte streams that do not split cleanly into frames. Frames are built
 * with frame(), which serializes an AlivePacket carrying a chosen sequence number, and are joined
 * with junk or truncated as needed. Each test feeds the bytes with putData, collects packets with
 * cut, and uses the sequence numbers to tell which frame decoded.
 */
package pkt;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;

import org.junit.Test;

import pkt.cutter.BinPacketCutter;
import pkt.java.BasePacket;
import pkt.java.CutErrorPacket;
import pkt.java.InterfacePacket;
import pkts.AlivePacket;

/**
 * The cutter's error paths: bytes before START, a frame whose END byte is wrong, a half frame.
 */
public class BinPacketCutterTest
{
    /**
     * The sequence number is the only thing that tells frames apart, so each test gives every
     * frame its own.
     */
    static byte[] frame(int seq)
    {
        AlivePacket p = new AlivePacket();
        p.m_seq = seq;
        return new InterfacePacket(1, 1, p).toBinary();
    }

    static byte[] concat(byte[]... parts)
    {
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        for (byte[] b : parts)
            bo.write(b, 0, b.length);
        return bo.toByteArray();
    }

    static int seqOf(BasePacket p)
    {
        assertTrue("an AlivePacket: " + p, p instanceof AlivePacket);
        return ((AlivePacket) p).m_seq;
    }

    @Test
    public void bytesBeforeStartBecomeAnErrorPacketAndTheFrameStillDecodes()
    {
        BinPacketCutter cutter = new BinPacketCutter();
        // Three stray bytes come before a valid frame; the cutter should give them back as one
        // error packet and still decode the frame after them.
        cutter.putData(concat(new byte[] {0x55, 0x66, 0x03}, frame(5)));
        BasePacket[] got = cutter.cut();
        assertEquals(2, got.length);
        assertTrue(got[0] instanceof CutErrorPacket);
        assertArrayEquals(new byte[] {0x55, 0x66, 0x03}, ((CutErrorPacket) got[0]).getData());
        assertEquals(5, seqOf(got[1]));
    }

    @Test
    public void frameWithWrongEndByteIsDroppedWhole()
    {
        byte[] bad = frame(6);
        // Only the last byte, the frame's end marker, is overwritten, so the rest of the frame is
        // intact but must still be dropped.
        bad[bad.length - 1] = 0x7f;
        BinPacketCutter cutter = new BinPacketCutter();
        cutter.putData(concat(bad, frame(7)));
        BasePacket[] got = cutter.cut();
        assertEquals(2, got.length);
        assertTrue(got[0] instanceof CutErrorPacket);
        // The error packet holds the whole bad frame, not just its end byte, and the next frame
        // still decodes with sequence 7.
        assertArrayEquals(bad, ((CutErrorPacket) got[0]).getData());
        assertEquals(7, seqOf(got[1]));
    }

    @Test
    public void halfFrameIsKeptForTheNextCall()
    {
        byte[] f = frame(8);
        BinPacketCutter cutter = new BinPacketCutter();
        // Frame 9 in full is followed by the first 5 bytes of frame 8.
        cutter.putData(concat(frame(9), java.util.Arrays.copyOf(f, 5)));
        BasePacket[] got = cutter.cut();
        assertEquals(1, got.length);
        assertEquals(9, seqOf(got[0]));
        // A second cut with no new data returns nothing, showing the 5 leftover bytes stay
        // buffered and are not reported as an error.
        assertEquals(0, cutter.cut().length);
        // Adding the rest of frame 8 completes the buffered bytes, so the next cut decodes it.
        cutter.putData(java.util.Arrays.copyOfRange(f, 5, f.length));
        got = cutter.cut();
        assertEquals(1, got.length);
        assertEquals(8, seqOf(got[0]));
    }
}
