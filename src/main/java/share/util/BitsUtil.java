/*
 * Converts between fixed-width integers and byte arrays in either byte order; every reader goes
 * through _read and every writer through _write, with the width of 2, 4 or 8 bytes chosen by the
 * public method.
 */
package share.util;

/**
 * Fixed-size conversions between numbers and bytes. bBigEndian true puts the most significant byte
 * first (network order), false puts it last.
 */
public class BitsUtil {
	private static long _read(byte[] ba, int offset, int nSize, boolean bBigEndian) {
		long l = 0;
		for (int i = 0; i < nSize; i++) {
			// Masking with 0xFF stops a negative byte from sign-extending. Example: bytes 0x12,
			// 0x34 read as 0x1234 big-endian and 0x3412 little-endian.
			int b = ba[offset + (bBigEndian ? i : nSize - 1 - i)] & 0xFF;
			l = (l << 8) | b;
		}
		return l;
	}

	private static byte[] _write(long l, int nSize, boolean bBigEndian) {
		byte[] ba = new byte[nSize];
		for (int i = 0; i < nSize; i++) {
			// Stores the low byte, then shifts it out; big-endian fills from the end, so 0x1234 in
			// 2 bytes gives 0x12, 0x34.
			ba[bBigEndian ? nSize - 1 - i : i] = (byte) l;
			l >>>= 8;
		}
		return ba;
	}

	public static char bytes2Char(byte[] ba, int offset, boolean bBigEndian) {
		return (char) _read(ba, offset, 2, bBigEndian);
	}

	public static int bytes2Int(byte[] ba, int offset, boolean bBigEndian) {
		// The cast keeps the low 32 bits, so four 0xFF bytes give -1; fewer than 4 bytes after
		// offset throws ArrayIndexOutOfBoundsException.
		return (int) _read(ba, offset, 4, bBigEndian);
	}

	public static long bytes2Long(byte[] ba, int offset, boolean bBigEndian) {
		return _read(ba, offset, 8, bBigEndian);
	}

	public static short bytes2Short(byte[] ba, int offset, boolean bBigEndian) {
		return (short) _read(ba, offset, 2, bBigEndian);
	}

	public static byte[] char2Bytes(char c, boolean bBigEndian) {
		return _write(c, 2, bBigEndian);
	}

	public static byte[] int2Bytes(int i, boolean bBigEndian) {
		return _write(i, 4, bBigEndian);
	}

	public static byte[] long2Bytes(long l, boolean bBigEndian) {
		return _write(l, 8, bBigEndian);
	}

	public static byte[] short2Bytes(short s, boolean bBigEndian) {
		return _write(s, 2, bBigEndian);
	}
}
