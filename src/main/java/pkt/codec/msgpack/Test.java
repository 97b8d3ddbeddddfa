/*
 * Round-trip tests for the MsgPack codec: each test packs a value, unpacks the bytes and asserts
 * that the result matches the input. main finds the tests by reflection and runs them on one
 * shared instance. It exits with status 1 at the first failed assertion, and it will not start
 * unless assertions are enabled.
 */
package pkt.codec.msgpack;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Test
{

    public static void main(String[] args) throws Exception
    {
        try
        {
            // With assertions enabled this throws and is caught below; without them, control falls
            // through to the error message and the exit.
            assert false;
            System.err.println("Assertions must be on to use this (try java -ea)");
            System.exit(1);
        }
        catch (AssertionError e)
        {
            // Good
        }

        System.out.println("Testing everything");
        long start = System.currentTimeMillis();
        Test t = new Test();
        // getMethods lists public methods, inherited ones included, in no guaranteed order. The
        // filters below keep only the public instance methods declared here, so main and toHex are
        // never run.
        for (Method m : Test.class.getMethods())
        {
            if (m.getDeclaringClass().equals(Object.class))
                continue;
            if (!Modifier.isPublic(m.getModifiers()))
                continue;
            if (Modifier.isStatic(m.getModifiers()))
                continue;
            System.out.println("Test " + m.getName());
            try
            {
                // A failed assert arrives as an InvocationTargetException wrapping the
                // AssertionError; reflective access errors are not caught and propagate out of
                // main.
                m.invoke(t);
            }
            catch (InvocationTargetException e)
            {
                // Flushing stdout first keeps the progress lines ahead of the stack trace.
                System.out.flush();
                System.err.println("Failed:");
                e.getCause().printStackTrace();
                System.exit(1);
            }
        }
        System.out.println("Tests passed! (" + (System.currentTimeMillis() - start) + "ms)");
    }

    /**
     * Writes two lowercase hex digits per byte after "0x", so an empty array gives "0x". Bytes 0
     * to 15 need a leading zero, and negative bytes are masked into 128-255; for example, {10, -1}
     * gives 0x0aff.
     */
    public static String toHex(byte[] data)
    {
        StringBuilder sb = new StringBuilder("0x");
        for (byte d : data)
        {
            if (d >= 0 && d < 16)
                sb.append("0");
            sb.append(Integer.toString(0xff & d, 16));
        }
        return sb.toString();
    }

    public void testBasics() throws Exception
    {
        assert MsgPack.unpack(MsgPack.pack(null)) == null : "null failed";
        assert Boolean.FALSE.equals(MsgPack.unpack(MsgPack.pack(false))) : "False failed";
        assert Boolean.TRUE.equals(MsgPack.unpack(MsgPack.pack(true))) : "True failed";
    }

    public void testFloats() throws Exception
    {
        for (Number v : new Number[] {
                0d,
                1d,
                -1d,
                0f,
                1f,
                -1f,
                Double.NaN,
                Double.NEGATIVE_INFINITY,
                Double.POSITIVE_INFINITY,
                Double.MIN_NORMAL,
                Double.MIN_VALUE,
                Double.MAX_VALUE,
                Double.MIN_NORMAL,
                Double.MIN_VALUE,
                Double.MAX_VALUE,
                Float.NaN,
                Float.NEGATIVE_INFINITY,
                Float.POSITIVE_INFINITY,
                Float.MIN_NORMAL,
                Float.MIN_VALUE,
                Float.MAX_VALUE,
                Float.MIN_NORMAL,
                Float.MIN_VALUE,
                Float.MAX_VALUE })
        {
            Object v2 = MsgPack.unpack(MsgPack.pack(v));
            assert v2 instanceof Number;
            // Only the truncated integer parts are compared, so fractions go unchecked: NaN gives
            // 0 on both sides, infinities give Long.MAX_VALUE or Long.MIN_VALUE, and MIN_VALUE
            // gives 0.
            assert ((Number)v2).longValue() == v.longValue() : "Failed on float " + v;
        }
    }

    public void testHoldersBasic() throws Exception
    {
        // The sizes straddle MessagePack's length-encoding limits (15/16 for fixed arrays and
        // maps, 31/32 for fixed raw, 65535/65536 for 16-bit lengths), so each header form is
        // exercised.
        for (int c : new int[] {
                0,
                1,
                2,
                14,
                15,
                16,
                30,
                31,
                32,
                (1 << 16) - 2,
                (1 << 16) - 1,
                1 << 16, })
        {
            byte[] raw = new byte[c];
            List<Object> ls = new ArrayList<Object>(c);
            Map<Object, Object> map = new HashMap<Object, Object>(c);

            // Map does keys and values

            for (int i = 0; i < c; ++i)
            {
                raw[i] = (byte)i;
                ls.add(i);
                map.put(i, i);
            }

            Object v;

            v = MsgPack.unpack(MsgPack.pack(raw), MsgPack.UNPACK_RAW_AS_BYTE_BUFFER);
            assert v instanceof ByteBuffer : "Didn't unpack byte[] to a ByteBuffer";
            // array() returns the whole backing array, so this passes only if the buffer is backed
            // by an array of exactly c bytes.
            assert Arrays.equals(((ByteBuffer)v).array(), raw) : "Raw data not equal";

            v = MsgPack.unpack(MsgPack.pack(ls));
            assert v instanceof List : "Didn't unpack array to a List";
            // List and Map equality compare elements with equals, so the elements must come back
            // as Integer; an equal Long would not match.
            assert v.equals(ls) : "Arrays not equal";

            v = MsgPack.unpack(MsgPack.pack(map));
            assert v instanceof Map : "Didn't unpack map to a Map";
            assert v.equals(map) : "Maps not equal";
        }
    }

    public void testInts() throws Exception
    {
        // The values sit on either side of the 5-, 7-, 8-, 15-, 16-, 31-, 32- and 63-bit limits,
        // plus values past Long.MAX_VALUE that need a BigInteger.
        for (Number v : new Number[] {
                0,
                1,
                2,
                -1,
                -2,
                -3,
                (1 << 5) - 1,
                (1 << 5),
                (1 << 5) + 1,
                -(1 << 5) + 1,
                -(1 << 5),
                -(1 << 5) - 1,
                4001l,
                (1 << 7) - 1,
                (1 << 7),
                (1 << 7) + 1,
                -(1 << 7) + 1,
                -(1 << 7),
                -(1 << 7) - 1,
                (1 << 8) - 2,
                (1 << 8) - 1,
                (1 << 8),
                -(1 << 8) + 2,
                -(1 << 8) + 1,
                -(1 << 8),
                (1l << 16) - 2,
                (1l << 16) - 1,
                (1l << 16),
                -(1l << 15) + 2,
                -(1l << 15) + 1,
                (1l << 15),
                (1l << 32) - 2,
                (1l << 32) - 1,
                (1l << 32),
                -(1l << 31) + 2,
                -(1l << 31) + 1,
                -(1l << 35),
                (1l << 63) - 2,
                (1l << 63) - 1,
                BigInteger.valueOf(Long.MAX_VALUE).add(BigInteger.valueOf(1)),
                -(1l << 63) + 2,
                -(1l << 63) + 1,
                new BigInteger("fffffffffffffffe", 16),
                new BigInteger("ffffffffffffffff", 16), })
        {
            Object v2 = MsgPack.unpack(MsgPack.pack(v));
            assert v2 instanceof Number;
            // A BigInteger result must equal the input exactly. Otherwise only the low 64 bits are
            // compared, so 2^63 passes if it decodes to Long.MIN_VALUE, and 0xffffffffffffffff
            // passes as -1.
            if (v2 instanceof BigInteger)
                assert v2.equals(v) : "Failed on bigint " + v;
            else
                assert ((Number)v2).longValue() == v.longValue() : "Failed on int " + v;
        }
    }

    public void testJavaTypes() throws Exception
    {
        // Any old bag will do.
        Map<Object, Object> rho = new HashMap<>();
        rho.put("gravity", "sometimes");
        rho.put("money", "usually");
        List<Object> ls = Arrays.<Object> asList(2, 4, 6, 8, "What do we appreciate?", rho);
        // UNPACK_RAW_AS_STRING makes packed strings come back as String, which the equals check on
        // the list and the nested map requires.
        Object v = MsgPack.unpack(MsgPack.pack(ls), MsgPack.UNPACK_RAW_AS_STRING);
        assert v.equals(ls);
    }
}
