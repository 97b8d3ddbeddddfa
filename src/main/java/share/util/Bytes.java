/*
 * Converts chars, shorts, ints, longs, dates and UUIDs to and from byte arrays, handing the
 * primitive cases to BitsUtil with the flag true. A date is stored as its millisecond time in a
 * long. A UUID is stored as 16 bytes, with the most significant long first.
 */
package share.util;

import java.util.Date;
import java.util.UUID;

public class Bytes {
	public static char bytes2Char(byte[] ba, int offset) {
		return BitsUtil.bytes2Char(ba, offset, true);
	}

	public static Date bytes2Date(byte[] ba) {
		return bytes2Date(ba, 0);
	}

	public static Date bytes2Date(byte[] ba, int offset) {
		long l = bytes2Long(ba, offset);
		return new Date(l);
	}

	public static int bytes2Int(byte[] ba, int offset) {
		return BitsUtil.bytes2Int(ba, offset, true);
	}

	public static long bytes2Long(byte[] ba, int offset) {
		return BitsUtil.bytes2Long(ba, offset, true);
	}

	public static short bytes2Short(byte[] ba, int offset) {
		return BitsUtil.bytes2Short(ba, offset, true);
	}

	/**
	 * The least significant half starts eight bytes (Long.SIZE / Byte.SIZE) after the offset.
	 */
	public static UUID bytes2Uuid(byte[] ba, int offset) {
		long mostSigig = bytes2Long(ba, offset);
		long leastSig = bytes2Long(ba, offset + (Long.SIZE / Byte.SIZE));

		return new UUID(mostSigig, leastSig);
	}

	public static byte[] char2Bytes(char c) {
		return BitsUtil.char2Bytes(c, true);
	}

	public static byte[] date2Bytes(Date _d) {
		return long2Bytes(_d.getTime());
	}

	public static byte[] int2Bytes(int i) {
		return BitsUtil.int2Bytes(i, true);
	}

	public static byte[] long2Bytes(long l) {
		return BitsUtil.long2Bytes(l, true);
	}

	public static byte[] short2Bytes(short s) {
		return BitsUtil.short2Bytes(s, true);
	}

	/**
	 * Joins the two 8-byte halves in the order bytes2Uuid reads them.
	 */
	public static byte[] uuid2Bytes(UUID _uuid) {
		long mostSigBits = _uuid.getMostSignificantBits();
		long leastSigBits = _uuid.getLeastSignificantBits();

		return ByteUtil.concate(long2Bytes(mostSigBits), long2Bytes(leastSigBits));
	}
}
