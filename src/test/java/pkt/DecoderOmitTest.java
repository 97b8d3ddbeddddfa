/*
 * Tests how BasePacket.fromMsgPack handles missing fields of an AccountStatus packet.
 * accountStatus builds the MessagePack map by hand, with key 1 the packet type and keys 2 and 3
 * added only when not null; key 4 is never written. One test checks that missing optional fields
 * set the m_omit flags, the other that a missing required field is refused.
 */
package pkt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

import pkt.codec.msgpack.MsgPack;
import pkt.def.PacketDef;
import pkt.java.BasePacket;
import pkt.java.PacketFieldNotFoundException;
import pkts.AccountStatusPacket;

/**
 * AccountStatus (213): key 2 seq is required, keys 3 err and 4 msg may be omitted.
 */
public class DecoderOmitTest
{
    static byte[] accountStatus(Integer seq, String err)
    {
        Map<Object, Object> map = new HashMap<Object, Object>();
        map.put(1, PacketDef.AccountStatus.get_pt());
        // A null argument leaves its key out of the map entirely, which is the case under test,
        // rather than writing a nil value.
        if (seq != null)
            map.put(2, seq);
        if (err != null)
            map.put(3, err);
        try
        {
            return MsgPack.pack(map);
        }
        catch (Exception e)
        {
            // Packing failures become an AssertionError, so callers need no checked-exception
            // handling.
            throw new AssertionError(e);
        }
    }

    @Test
    public void omittableFieldMayBeMissing() throws Exception
    {
        BasePacket p = BasePacket.fromMsgPack(accountStatus(12, null));
        AccountStatusPacket s = (AccountStatusPacket) p;
        assertEquals(12, s.m_seq);
        // Both optional fields are missing here, so both omit flags are set.
        assertTrue(s.m_omit_err);
        assertTrue(s.m_omit_msg);

        s = (AccountStatusPacket) BasePacket.fromMsgPack(accountStatus(13, "U011"));
        // Once key 3 is present its omit flag clears and the value comes through unchanged.
        assertFalse(s.m_omit_err);
        assertEquals("U011", s.m_err);
    }

    @Test
    public void requiredFieldMissingIsRefused() throws Exception
    {
        try
        {
            BasePacket.fromMsgPack(accountStatus(null, "U011"));
            fail("decoded without its required seq");
        }
        catch (PacketFieldNotFoundException e)
        {
            // The exception message must name the missing field, seq.
            assertTrue(e.getMessage(), e.getMessage().contains("seq"));
        }
    }
}
