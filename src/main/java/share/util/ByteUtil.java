/*
 * Static helpers for byte arrays: slicing, joining, comparing and searching, big-endian conversion
 * between ints, longs and bytes, bit access, hex text and Java serialization. Serialized objects
 * travel on streams as a frame. The frame is a 4-byte big-endian length from getBytes(int)
 * followed by the payload. writeObject produces this frame, and readObject consumes it through
 * readBytes and bytes2Object. readObject marks the stream first so that an incomplete frame can be
 * rewound and read again later. Bits are numbered from the most significant bit of byte 0, and
 * setBits reuses getBit on a big-endian int to pull out the low bits of the value.
 */
package share.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;

import share.log.FLog;
import share.log.FLogger;

public class ByteUtil {
	static void _copy(byte[] _src, int _srcOff, byte[] _dst, int _dstOff, int _len) {
		System.arraycopy(_src, _srcOff, _dst, _dstOff, _len);
	}
	
	/**
	 * Deserializes with ObjectInputStream; on an unknown class or an invalid stream the logger is
	 * called, and the null set at the start is what is returned afterwards.
	 */
	public static Object bytes2Object(byte[] _ba) {
		Object obj = null;
		
		try {
			ByteArrayInputStream bais = new ByteArrayInputStream(_ba);
			ObjectInputStream ois = new ObjectInputStream(bais);
			obj = ois.readObject();
		} catch(ClassNotFoundException cnfe) {
			FLogger.getLogger(ByteUtil.class).assertFalse("bytes2Object");
		} catch (IOException e) {
			FLogger.getLogger(ByteUtil.class).assertFalse("bytes2Object");
		}
		return obj;
	}
	
	/**
	 * Sums all lengths first so one array of exact size is allocated, then copies each part at its
	 * running offset; with no arguments the result is empty.
	 */
	public static byte[] concate(byte[] ... _ba) {
		int nTotal = 0;
		byte[] ba = null;
		
		for(int i = 0; i < _ba.length; i++)nTotal += _ba[i].length;
		ba = new byte[nTotal];
		
		int nOff = 0;
		for(int i = 0; i < _ba.length; i++) {
			System.arraycopy(_ba[i], 0, ba, nOff, _ba[i].length);
			nOff += _ba[i].length;
		}
		
		return ba;
	}
	
	/**
	 * A null array counts as empty, and each length is cut to what remains after its offset, e.g.
	 * a 5-byte first array with offset 3 and length 4 contributes 2 bytes.
	 */
	public static byte[] concateBytes(byte[] _ba, int _offset, int _len, byte[] _ba2, int _offset2, int _len2) {
		if(_ba == null)_ba = new byte[0];
		if(_ba2 == null)_ba2 = new byte[0];
		
		if(_ba.length < _offset + _len)_len = _ba.length - _offset;
		if(_ba2.length < _offset2 + _len2)_len2 = _ba2.length - _offset2;
		byte[] rt = new byte[_len + _len2];
		System.arraycopy(_ba, _offset, rt, 0, _len);
		System.arraycopy(_ba2, _offset2, rt, _len, _len2);
		
		return rt;
	}
	
	public static void copy(byte[] _ba, int _start, byte[] _ba2, int _start2, int _size) {
		_copy(_ba, _start, _ba2, _start2, _size);
	}
	
	/**
	 * Compares _size bytes from each offset and returns false at the first mismatch; a size of
	 * zero gives true. Indices are not checked, so both ranges must lie inside their arrays.
	 */
	public static boolean equals(byte[] _ba, int _offset, byte[] _bSzie, int _offset2, int _size) {
		boolean rt = false;
		for(int i = 0; i < _size; i++)if(_ba[i + _offset] != _bSzie[i + _offset2])return rt;
		rt = true;
		
		return rt;
	}
	
	/**
	 * Two nulls are equal; one null, or different lengths, gives false before any byte is
	 * compared.
	 */
	public static boolean equals(byte[] _ba, byte[] _ba2) {
		boolean rt = false;
		if(_ba == null && _ba2 == null)rt = true;
		else {
			if(_ba == null || _ba2 == null) {
			} else if(_ba.length != _ba2.length) {
			} else {
				for(int i = 0; i < _ba.length; i++)if(_ba[i] != _ba2[i])return false;
				rt = true;
			}
		}
		
		return rt;
	}
	
	/**
	 * 轉換字串 字串有固定兩個字為1個byte 如字串內容為 '0000ABFF' 就轉換為長度為4的byte[]
	 * @param _s1
	 * @return
	 */
	public static byte[] fromByteString(String _s1) {
		// Each pair of characters is parsed as base 16, so "0aFF" gives {0x0a, (byte)0xff}; any
		// pair that is not hex makes the whole result null.
		byte[] baRt = null;
		
		int nLen = _s1.length();
		baRt = new byte[nLen / 2];
		int nOff = 0;
		int nValue = 0;
		String s_char = "";
		try {
			for(int i = 0; i < nLen; i += 2) {
				s_char = _s1.substring(i, i + 2);
				nValue = Integer.parseInt(s_char, 16);
				baRt[nOff] = (byte)nValue;
				nOff++;
			}
		} catch (NumberFormatException e) {
			baRt = null;
		}
		
		return baRt;
	}
	
	/**
	 * @param hex
	 *            hex string
	 * @return binary data
	 */
	public static byte[] fromHex(String hex) {
		// Leading zero digits are kept: "0001" parses to the single byte 0x01, which is copied
		// right-aligned into a 2-byte array, giving {0x00, 0x01}.
		byte[] binary = null;
		try {
			// toByteArray adds a sign byte when the top bit is set, so "ff" yields {0x00, 0xff};
			// copying only the last n bytes drops it.
			byte[] raw = new BigInteger(hex, 16).toByteArray();
			binary = new byte[(hex.length() + 1) / 2];
			int n = Math.min(raw.length, binary.length);
			System.arraycopy(raw, raw.length - n, binary, binary.length - n, n);
		} catch (NumberFormatException e) {
			FLog.assertException(e);
			return new byte[0];
		}

		return binary;
	}
	
	/**
	 * Offset 9 reads mask 0x40 of byte 1; the result is always 0 or 1.
	 */
	public static int getBit(byte[] _ba, int _offset) {
		int out = 0;
		int nV = _ba[_offset / 8] & 0xff;
		switch(_offset % 8) {
		case 0: out = ((nV & 0x80) > 0 ? 1 : 0);break;
		case 1: out = ((nV & 0x40) > 0 ? 1 : 0);break;
		case 2: out = ((nV & 0x20) > 0 ? 1 : 0);break;
		case 3: out = ((nV & 0x10) > 0 ? 1 : 0);break;
		case 4: out = ((nV & 0x08) > 0 ? 1 : 0);break;
		case 5: out = ((nV & 0x04) > 0 ? 1 : 0);break;
		case 6: out = ((nV & 0x02) > 0 ? 1 : 0);break;
		case 7: out = (nV & 0x01);break;
		}
		
		return out;
	}

	/**
	 * Reads _nBits bits in order and packs them big-endian into the result, e.g. bits 1, 0, 1 give
	 * 5; past 32 bits the earliest ones are shifted out of the int.
	 */
	public static int getBits(byte[] _ba, int _offset, int _nBits) {
		int nRt = 0;
		for(int i = 0; i < _nBits; i++) {
			nRt <<= 1;
			nRt += getBit(_ba, _offset + i);
		}
		
		return nRt;
	}

	/**
	 * Big-endian: 0x01020304 becomes {1, 2, 3, 4}.
	 */
	public static byte[] getBytes(int value) {
		return new byte[] { (byte) ((value & 0xff000000) >>> 24), (byte) ((value & 0x00ff0000) >>> 16),
				(byte) ((value & 0x0000ff00) >>> 8), (byte) ((value & 0x000000ff)) };
	}
	
	public static byte[] getBytes(long value) {
		byte[] writeBuffer = new byte[8];
		
		writeBuffer[0] =(byte)(value >> 56);
		writeBuffer[1] =(byte)(value >> 48);
		writeBuffer[2] =(byte)(value >> 40);
		writeBuffer[3] =(byte)(value >> 32);
		writeBuffer[4] =(byte)(value >> 24);
		writeBuffer[5] =(byte)(value >> 16);
		writeBuffer[6] =(byte)(value >>  8);
		writeBuffer[7] =(byte)(value >>  0);
		
		return writeBuffer;
	}
	
	/**
	 * 取得自offset開始之後的資料
	 * 
	 * @param _ba
	 * @param _offset
	 * @return
	 */
	public static byte[] getBytes(byte[] _ba, int _offset) {
		return ByteUtil.getBytes(_ba, _offset, _ba.length - _offset);
	}
	
	/**
	 * An offset past the end gives an empty array, and a length running past the end is cut short,
	 * so an offset equal to the length also yields an empty array.
	 */
	public static byte[] getBytes(byte[] _ba, int _offset, int _len) {
		byte[] data;
		if(_offset > _ba.length) data = new byte[0];
		else {
			data = new byte[_offset + _len > _ba.length ? _ba.length - _offset : _len];
			System.arraycopy(_ba, _offset, data, 0, data.length);
		}
		
		return data;
	}
	
	public static int getInt(byte[] buf) {
		return getInt(buf, 0);
	}

	/**
	 * Masking each byte with 0xff stops negative bytes from sign-extending over the higher bytes.
	 */
	public static int getInt(byte[] _ba, int _offset) {
		return ((_ba[_offset + 0] & 0xff) << 24)|
			   ((_ba[_offset + 1] & 0xff) << 16)|
			   ((_ba[_offset + 2] & 0xff) << 8) |
			   ((_ba[_offset + 3] & 0xff) << 0);
	}
	
	/**
	 * Writes the four big-endian bytes into the first four slots of _allocate, which must hold at
	 * least four.
	 */
	public static void getIntBytes(int _value, byte[] _allocate) {
		byte[] ba = getIntBytes(_value);
		for(int i = 0; i < 4; i++)_allocate[i] = ba[i];
	}
	
	/**
	 * 取得整數轉Byte記錄，使用BigEndian
	 * @param _value
	 * @return 4 bytes
	 */
	public static byte[] getIntBytes(int _value) {
		return ByteUtil.getBytes(_value);
	}
	
	/**
	 * Big-endian value of _bytes bytes, e.g. {0x01, 0x02} gives 258; with more than four bytes
	 * only the last four remain.
	 */
	public static int getIntValue(byte[] _ba, int _offset, int _bytes) {
		int value = 0;
		
		for(int i = 0; i < _bytes; i++) {
			value = value << 8;
			value += _ba[i + _offset] & 0xff;
		}
		
	    return value;
	}
	
	public static long getLong(byte[] buf) {
		return getLong(buf, 0);
	}

	/**
	 * Like getInt over eight bytes; 0xffL widens each byte to long before shifting, so shifts of
	 * 32 or more keep their bits.
	 */
	public static long getLong(byte[] _ba, int _offset) {
		return ((_ba[_offset + 0] & 0xffL) << 56) |
			   ((_ba[_offset + 1] & 0xffL) << 48) |
			   ((_ba[_offset + 2] & 0xffL) << 40) |
			   ((_ba[_offset + 3] & 0xffL) << 32) |
			   ((_ba[_offset + 4] & 0xffL) << 24) |
			   ((_ba[_offset + 5] & 0xffL) << 16) |
			   ((_ba[_offset + 6] & 0xffL) << 8)  |
			   ((_ba[_offset + 7] & 0xffL) << 0);
	}
	
	/**
	 * @param data
	 * @param startOffset
	 * @param endOffset
	 * @param subdata
	 * @return -1 if result not found
	 */
	public static int indexOf(byte[] data, int startOffset, int endOffset, byte[] subdata) {
		// endOffset is the last index a match may touch, and it is turned into the last start
		// position: with endOffset 9 and a 3-byte pattern, starts up to 7 are tried. The first
		// match is returned.
		int rt = -1;
		if(data == null)return rt;
		
		endOffset = endOffset - subdata.length + 1;
		for(int i = startOffset; i <= endOffset; i++) {
			if(ByteUtil.equals(data, i, subdata, 0, subdata.length))return i;
		}
		
		return rt;
	}
	
	public static int indexOf(byte[] _ba, int startOffset, byte[] subdata) {
		// Searches up to the last byte of the array.
		return ByteUtil.indexOf(_ba, startOffset, _ba.length - 1, subdata);
	}
	
	public static int indexOf(byte[] _ba, byte[] _ba2) {
		return indexOf(_ba, 0, _ba2);
	}

	public static String newString(byte[] bytes, int offset, int length,
			String encoding) {
		try {
			// An unknown encoding name falls back to the platform default charset instead of
			// failing.
			return new String(bytes, offset, length, encoding);
		} catch (UnsupportedEncodingException e) {
			return new String(bytes, offset, length);// use default encoding
		}
	}

	public static String newString(byte[] bytes, String encoding) {
		return newString(bytes, 0, bytes.length, encoding);
	}
	
	/**
	 * Returns the serialized bytes, or null after logging if serialization throws IOException.
	 */
	public static byte[] object2Bytes(Object _obj) {
		ByteArrayOutputStream baos;
		try {
			baos = new ByteArrayOutputStream();
			ObjectOutputStream oos = new ObjectOutputStream(baos);
			oos.writeObject(_obj);
	
			baos.flush();
			return baos.toByteArray();
		} catch (IOException e) {
			FLog.assertException(e);
			return null;
		}
	}
	
	public static byte[] readBytes(InputStream stream, int size) throws IOException {
		return readBytes(stream, size, false);
	}
	
	/**
	 * 讀取stream
	 * 
	 * @param stream
	 * @param size
	 * @param _bErrDisConnect socket斷開時不會發生Exception，而是會收到-1  使用此參數是說明無論socket狀態，都一定要收完
	 * @return
	 * @throws IOException
	 */
	public static byte[] readBytes(InputStream stream, int size, boolean _bErrDisConnect) throws IOException {
		// Without _bErrDisConnect, reading starts only if all remaining bytes were available at
		// the single check. Otherwise null is returned and nothing is consumed. With the flag, the
		// loop keeps reading until the array is full.
		int s = 0;// 收到幾個byte
		byte[] datas = new byte[size];
		
		int available = stream.available();
		while(_bErrDisConnect || (size - s <= available)) {
			int ts = size - s; // 還需要ts個Bytes
			int read = stream.read(datas, s, ts);
			// A negative count means end of stream, which is reported as a disconnect.
			if(read < 0)throw new IOException("Connection Disconnect");
			else if(read <= 0)continue;
			else {
				s += read;
				if(s == size)return datas;
			}
		}
		
		datas = null;
		
		return datas;
	}
	
	public static Object readObject(InputStream _is) throws IOException {
		return readObject(_is, true);
	}
	
	/**
	 * The length is read in the mode that does not wait, and the payload in the mode chosen by
	 * _bErrDisConnect. When either part is not complete, reset goes back to the mark so the whole
	 * frame can be read again later. This needs a stream that supports mark, and the mark is
	 * requested for 10000 bytes.
	 */
	public static Object readObject(InputStream _is, boolean _bErrDisConnect) throws IOException {
		_is.mark(10000);
		byte[] lenBytes = readBytes(_is, 4);
		if(lenBytes == null) {
			_is.reset();
			return null;
		}
		int len = ByteUtil.getInt(lenBytes);
		byte[] dataBytes = readBytes(_is, len, _bErrDisConnect);
		if(dataBytes == null) {
			_is.reset();
			return null;
		} else {
			return ByteUtil.bytes2Object(dataBytes);
		}
	}
	
	/**
	 * 傳入InputStream並將其讀完
	 * @param _is
	 * @return
	 * @throws IOException
	 */
	public static byte[] readStream(InputStream _is) throws IOException {
		// Copies the stream in 8192-byte chunks until end of stream, then closes it, so the
		// caller's stream cannot be used afterwards.
		final int BUFFER_SIZE = 8192;
		byte[] buffer = new byte[BUFFER_SIZE];
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		
		while(true) {
			int read = _is.read(buffer);
			if(read < 0)break;
			else {
				os.write(buffer, 0, read);
			}
		}
		
		byte[] rt=os.toByteArray();
		_is.close();
		os.close();
		
		return rt;
	}
	
	/**
	 * Only a value of 0 or 1 and a non-negative offset are accepted; otherwise the logger is
	 * called and nothing changes. Setting ORs the bit's mask in, and clearing ANDs with its
	 * complement, e.g. offset 3 clears with 0xef.
	 */
	static void setBit(byte[] _ba, int _offset, int _nVal) {
		if(_nVal != 0 && _nVal != 1) {
			FLogger.getLogger(ByteUtil.class).assertFalse("setBit nValue 需為 0 或 1");
			return;
		} else if(_offset < 0) {
			FLogger.getLogger(ByteUtil.class).assertFalse("setBit nBitOffset 需 >= 0");
			return;
		}
		
		int arrayOft = _offset / 8;
		int nV = _ba[arrayOft] & 0xff;
		int bitOft = _offset % 8;
		if(_nVal == 1) {
			switch(bitOft) {
			case 0:_ba[arrayOft] = (byte)(nV | 0x80);break;
			case 1:_ba[arrayOft] = (byte)(nV | 0x40);break;
			case 2:_ba[arrayOft] = (byte)(nV | 0x20);break;
			case 3:_ba[arrayOft] = (byte)(nV | 0x10);break;
			case 4:_ba[arrayOft] = (byte)(nV | 0x08);break;
			case 5:_ba[arrayOft] = (byte)(nV | 0x04);break;
			case 6:_ba[arrayOft] = (byte)(nV | 0x02);break;
			case 7:_ba[arrayOft] = (byte)(nV | 0x01);break;
			}
		} else {
			switch(bitOft) {
			case 0:_ba[arrayOft] = (byte)(nV & 0x7f);break;
			case 1:_ba[arrayOft] = (byte)(nV & 0xbf);break;
			case 2:_ba[arrayOft] = (byte)(nV & 0xdf);break;
			case 3:_ba[arrayOft] = (byte)(nV & 0xef);break;
			case 4:_ba[arrayOft] = (byte)(nV & 0xf7);break;
			case 5:_ba[arrayOft] = (byte)(nV & 0xfb);break;
			case 6:_ba[arrayOft] = (byte)(nV & 0xfd);break;
			case 7:_ba[arrayOft] = (byte)(nV & 0xfe);break;
			}
		}
	}
	
	/**
	 * Writes the low _bits bits of _nVal starting at bit _offset. nMax is 2^_bits - 1, which is 7
	 * for 3 bits, and negative or larger values are refused through the logger. Example: with 3
	 * bits and value 5, bits 29 to 31 of the big-endian int are 1, 0, 1, and they are written in
	 * that order.
	 */
	public static void setBits(byte[] _ba, int _offset, int _bits, int _nVal) {
		if(_nVal < 0) {
			FLogger.getLogger(ByteUtil.class).assertFalse("setBits nValue不能為負值");
			return;
		}
		
		int nMax = 1;
		for(int i = 1; i < _bits; i++)nMax = (nMax << 1) + 1; 
		if(_nVal > nMax) {
			FLogger.getLogger(ByteUtil.class).assertFalse("setBits nValue超過最大值，最大值=" + nMax + "  nValue=" + _nVal);
			return;
		}
		
		byte[] baSrc = ByteUtil.getBytes(_nVal);
		int nOffset = 32 - _bits;
		for(int i = 0; i < _bits; i++) {
			ByteUtil.setBit(_ba	, _offset + i,ByteUtil.getBit(baSrc, nOffset + i));
		}
	}
	
	/**
	 * @param ba
	 * @param start
	 * @return ba[start] ~ ba[last]
	 */
	public static byte[] sub(byte[] ba, int start) {
		return sub(ba, start, ba.length);
	}
	
	/**
	 * @param ba
	 * @param start
	 * @param end
	 * @return ba[start] ~ ba[end-1]
	 */
	public static byte[] sub(byte[] ba, int start, int end) {
		// end is clipped to the array length; start is not adjusted, so it must be between 0 and
		// end.
		byte[] subData;
		if(end > ba.length)end = ba.length;
		
		subData = new byte[end - start];
		ByteUtil.copy(ba, start, subData, 0, subData.length);
		
		return subData;
	}
	
	/**
	 * Two lowercase hex digits per byte, zero-padded and unseparated, the form fromByteString
	 * reads back.
	 */
	public static String toByteString(byte[] _ba) {
		String s_hex, rt;
		GenStringUtil gsu = new GenStringUtil();
		for(byte b : _ba) {
			s_hex = Integer.toHexString(b & 0xff);
			if(s_hex.length() == 1)s_hex = "0" + s_hex;
			gsu.print(s_hex);
		}
		rt = gsu.toString();
		return rt; 
	}

	/**
	 * @param binary
	 *            binary data
	 * @return hex string
	 */
	public static String toHex(byte[] binary) {
		// A null or empty input gives an empty string.
		String hex = "";
		try{
			if (binary != null && binary.length >= 1) {
				hex = toHexString(binary);
			}
		}catch (NumberFormatException e) {
			FLog.assertException(e);
			return "";
		}
		return hex;
	}
	
	public static String toHexString(byte[] buffer) {
		return toHexString(buffer, false);
	}


	/**
	 * Same digits as toByteString; with space true, one space goes before every byte after the
	 * first.
	 */
	public static String toHexString(byte[] buffer, boolean space) {
		int len = buffer.length;
		GenStringUtil build = new GenStringUtil();
		String sp = "";
		for (int i = 0; i < len; i++) {
			int j = buffer[i] & 0xff;

			build.print(sp);
			
			if(j<16) {
				build.print("0"+Integer.toHexString(j));
			}
			else {
				build.print(Integer.toHexString(j));
			}
			
			if(space)sp = " ";
		}
		
		return build.toString();
	}
	
	/**
	 * 寫入物件到stream
	 * @param _os
	 * @param _obj
	 * @throws IOException
	 */
	public static void writeObject(OutputStream _os, Object _obj) throws IOException {
		// Writes the frame readObject expects: the payload length as four big-endian bytes, then
		// the serialized bytes. A failed serialization becomes an IOException before anything is
		// written.
		byte[] baObj = ByteUtil.object2Bytes(_obj);
		if(baObj == null)throw new IOException("object serialization failed");
		_os.write(ByteUtil.getBytes(baObj.length));
		_os.write(baObj);
	}
}
