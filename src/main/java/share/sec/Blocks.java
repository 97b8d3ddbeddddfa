/*
 * Packs byte arrays into one buffer as blocks, each a four-byte length followed by that many
 * bytes, and reads them back by position or by name. A null array is stored as length -1 with no
 * payload, and it reads back as null.
 */
package share.sec;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.util.Arrays;

import share.log.FLog;
import share.util.Bytes;

public class Blocks {
	public static BigInteger readBigInteger(byte[] block, int nIndex) {
		byte[] bytes = Blocks.readBlock(block, nIndex);
		return new BigInteger(bytes);
	}

	public static byte[] readBlock(byte[] bytes, int nIndex) {
		byte[] result = null;

		int nLength = bytes.length;

		int nIntValue = Bytes.bytes2Int(bytes, 0);

		int nNextOffset = 0;

		// Skips nIndex blocks, and a negative length counts as no payload. For blocks "ab" and
		// null, index 1 moves to offset 6, reads -1 and returns null.
		for (int i=0; i<nIndex; i++) {
			if (nIntValue < 0)
				nIntValue = 0;

			nIntValue += 4;						// to include the length itself.
			nNextOffset += nIntValue;
			
			if (nNextOffset >= nLength)
				return result;
			
			nIntValue = Bytes.bytes2Int(bytes, nNextOffset);
		}

		if (nIntValue >= 0)
			result = Arrays.copyOfRange(bytes, nNextOffset + 4, nNextOffset + 4 + nIntValue);

		return result;
	}
	
	public static byte[] readBlock(byte[] bytes, String sName) {
		int nOrdinal = 0;
		byte[] sBytes = sName.getBytes();

		// Even ordinals hold names and odd ordinals hold values. The search ends with null at the
		// end of the buffer or at a null name.
		while (true) {
			byte[] value = Blocks.readBlock(bytes, nOrdinal);
			
			if (value == null)
				return null;
			
			if (Arrays.equals(sBytes, value))
				return Blocks.readBlock(bytes, ++nOrdinal);
			
			nOrdinal += 2;
		}
	}

	public static byte[] writeBlocks(byte[]...bytess) {
		byte[] result = null;

		try {
			ByteArrayOutputStream byteOut = new ByteArrayOutputStream();

			for (byte[] bytes : bytess) {
				int nLength = -1;
				
				if (bytes != null)
					nLength = bytes.length;
				
				byteOut.write(Bytes.int2Bytes(nLength));

				if (nLength >= 0)
					byteOut.write(bytes);
			}

			byteOut.flush();

			result = byteOut.toByteArray();
		} catch (IOException ex) {
			FLog.assertException(ex);
		}

		return result;
	}
}
