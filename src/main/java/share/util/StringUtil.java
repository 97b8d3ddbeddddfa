/*
 * Static string helpers with no shared state. encode and toLine write a space-separated line whose
 * fields are escaped, and fromLine and decode read it back, null included. The numeric parsers
 * either fall back to a minimum constant or throw on bad input. Splitting helpers cut text by
 * delimiters, quotes, prefix and suffix pairs, line breaks or fixed widths, and groupLines packs
 * lines under a length limit. Most of the normalising and template methods go through
 * replaceString, which substitutes literal text left to right, so the order of their calls decides
 * which text is matched first.
 */
package share.util;

import com.google.common.base.CharMatcher;
import com.google.common.base.Splitter;
import com.google.common.base.Strings;
import com.google.common.collect.Lists;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.math.NumberUtils;

public class StringUtil {

	/**
	 * Accepts only the ASCII digits and the letters A to F in either case; it is the per-character
	 * test used by isHexDigitString.
	 */
	static boolean _isHexChar(char c) {
		return ((c >= '0') && (c <= '9')) || ((c >= 'A') && (c <= 'F')) || ((c >= 'a') && (c <= 'f'));
	}

	/**
	 * Reverses encode one backslash escape at a time. The character after a backslash is consumed
	 * by the i++ below, so "a\\sb" becomes "a b". A "\N" anywhere returns null at once, which is
	 * how encode's "\NULL" reads back as null. Any other escaped letter is dropped together with
	 * its backslash.
	 */
	public static String decode(String value) {
		StringBuffer out = new StringBuffer();
		int len = value.length();
		for (int i = 0; i < len; i++) {
			char c = value.charAt(i);
			if (c == '\\') {
				switch (value.charAt(i + 1)) {
					case 'N':
						return null;
					case '\\':
						out.append('\\');
						break;
					case 'n':
						out.append('\n');
						break;
					case 'r':
						out.append('\r');
						break;
					case 's':
						out.append(' ');
						break;
				}
				i++;
			} else {
				out.append(c);
			}
		}
		return out.toString();
	}

	/**
	 * Escapes space, CR, LF and backslash so the result holds no raw space; toLine can then use a
	 * single space as the field separator. A null value becomes "\NULL" so decode can tell it
	 * apart from an empty string.
	 */
	public static String encode(String value) {
		String retVal;
		if (value == null) {
			retVal = "\\NULL";
		} else {
			int len = value.length();
			StringBuffer out = new StringBuffer();
			for (int i = 0; i < len; i++) {
				char c = value.charAt(i);
				switch (c) {
					case ' ':
						out.append("\\s");
						break;
					case '\n':
						out.append("\\n");
						break;
					case '\r':
						out.append("\\r");
						break;
					case '\\':
						out.append("\\\\");
						break;
					default:
						out.append(c);
						break;
				}
			}
			retVal = out.toString();
		}
		return retVal;
	}

	/**
	 * Puts a backslash before each double quote, so a"b becomes a\"b.
	 */
	public static String escapeQuote(String value) {
		if (value != null) {
			int idx = 0;
			while (true) {
				idx = value.indexOf("\"", idx);
				if (idx < 0)
					break;
				value = value.substring(0, idx) + "\\" + value.substring(idx);
				// Steps past both the inserted backslash and the quote itself, so the same quote
				// is not found again and escaped twice.
				idx += (1 + 1);
			}
		}
		return value;
	}

	/**
	 * The match is case-sensitive, unlike isStringIn, which ignores case.
	 */
	public static boolean existsIn(String content, String[] arr) {
		boolean exists = false;
		for (String s : arr) {
			if (content.equals(s)) {
				exists = true;
				break;
			}
		}
		return exists;
	}

	/**
	 * Never throws on bad or null text; it returns the MIN_VALUE constant instead, so callers must
	 * compare against that value to detect failure. The float, int and long variants follow the
	 * same rule.
	 */
	public static double fastParseDouble(String str) {
		return NumberUtils.toDouble(str, Double.MIN_VALUE);
	}

	public static float fastParseFloat(String str) {
		return NumberUtils.toFloat(str, Float.MIN_VALUE);
	}

	public static int fastParseInt(String str) {
		return NumberUtils.toInt(str, Integer.MIN_VALUE);
	}

	/**
	 * Parses a signed decimal int and throws NumberFormatException on anything else, with no
	 * leading plus sign or spaces allowed. For "123" the first digit gives result = -1 and limit =
	 * -MAX_VALUE. The loop then gives -12 and -123, and the final negation returns 123. A leading
	 * '-' sets limit to MIN_VALUE, so "-2147483648" fits even though its positive form would not.
	 */
	public static int fastParseInt2(String s) {
		if (s == null) {
			throw new NumberFormatException("Null string");
		}

		boolean negative = false;
		int result = 0;
		int offset = 0;
		int length = s.length();
		int radix = 10;
		int limit;
		int multmin;
		int digit;

		char firstChar = s.charAt(offset);
		if (firstChar == '-') {
			negative = true;
			limit = Integer.MIN_VALUE;
			if (length == 1) {
				throw new NumberFormatException("Missing digits:  " + s);
			}
			offset++;
		} else {
			digit = firstChar - '0';
			if (digit < 0 || digit > 9) {
				throw new NumberFormatException("Malformed:  " + s);
			} else {
				result -= digit;
				limit = -Integer.MAX_VALUE;
			}
			offset++;
		}

		// multmin is the smallest value that can still be multiplied by 10 without passing limit.
		// It is checked before the multiply so that the multiplication itself cannot wrap.
		multmin = limit / radix;

		while (offset < length) {
			// Accumulating negatively avoids surprises near MAX_VALUE
			digit = s.charAt(offset++) - '0';
			if (digit < 0 || digit > 9) {
				throw new NumberFormatException("Malformed:  " + s);
			}
			if (result < multmin) {
				throw new NumberFormatException("Over/underflow:  " + s);
			}
			result *= radix;
			// Checked after the multiply: subtracting the digit must not go below limit. With the
			// negative limit chosen above, this stops at one past MAX_VALUE for unsigned input.
			if (result < limit + digit) {
				throw new NumberFormatException("Over/underflow:  " + s);
			}
			result -= digit;
		}
		// result holds the negated value, so positive input is flipped back here and negative
		// input is returned as it is.
		return negative ? result : -result;
	}

	public static long fastParseLong(String str) {
		return NumberUtils.toLong(str, Long.MIN_VALUE);
	}

	/**
	 * Same algorithm as fastParseInt2, using long limits.
	 */
	public static long fastParseLong2(final String str) {
		if (str == null) {
			throw new NumberFormatException("Null string");
		}

		boolean negative = false;
		long result = 0;
		int offset = 0;
		int length = str.length();
		int radix = 10;
		long limit;
		long multmin;
		int digit;

		char firstChar = str.charAt(offset);
		if (firstChar == '-') {
			negative = true;
			limit = Long.MIN_VALUE;
			if (length == 1) {
				throw new NumberFormatException("Missing digits:  " + str);
			}
			offset++;
		} else {
			digit = firstChar - '0';
			if (digit < 0 || digit > 9) {
				throw new NumberFormatException("Malformed:  " + str);
			} else {
				result -= digit;
				limit = -Long.MAX_VALUE;
			}
			offset++;
		}

		multmin = limit / radix;

		while (offset < length) {
			// Accumulating negatively avoids surprises near MAX_VALUE
			digit = str.charAt(offset++) - '0';
			if (digit < 0 || digit > 9) {
				throw new NumberFormatException("Malformed:  " + str);
			}
			if (result < multmin) {
				throw new NumberFormatException("Over/underflow:  " + str);
			}
			result *= radix;
			if (result < limit + digit) {
				throw new NumberFormatException("Over/underflow:  " + str);
			}
			result -= digit;
		}
		return negative ? result : -result;

	}

	/**
	 * Splits on single spaces with limit -1, so empty fields, including trailing ones, are kept.
	 * Each field is then decoded, so "a\\sb \\NULL" gives ["a b", null].
	 */
	public static String[] fromLine(String value) {
		String[] array = value.split(" ", -1);
		ArrayList al = new ArrayList();
		for (int i = 0; i < array.length; i++) {
			String x = decode(array[i]);
			al.add(x);
		}
		return (String[]) al.toArray(new String[al.size()]);
	}

	/**
	 * Returns each char as its own one-character string, in order.
	 */
	public static String[] getAllChar(String content) {
		ArrayList al = new ArrayList();
		int len = content.length();
		for (int i = 0; i < len; i++) {
			al.add("" + content.charAt(i));
		}
		return (String[]) al.toArray(new String[al.size()]);
	}

	/**
	 * With distinct set, only the first occurrence of each character is kept, in first-seen order,
	 * using a linear search per character. Lowercasing happens before that check, so 'A' and 'a'
	 * count as one.
	 */
	public static String[] getAllChar(String content, boolean distinct, boolean lowercase) {
		ArrayList al = new ArrayList();
		int len = content.length();
		for (int i = 0; i < len; i++) {
			String tmp = "" + content.charAt(i);
			if (lowercase) {
				tmp = tmp.toLowerCase();
			}
			if (distinct) {
				if (al.indexOf(tmp) < 0) {
					al.add(tmp);
				}
			} else {
				al.add(tmp);
			}
		}

		return (String[]) al.toArray(new String[al.size()]);
	}

	/**
	 * Each character of this literal, ASCII whitespace and punctuation followed by their
	 * full-width and ideographic forms, counts as one symbol for isSymbol and trimSymbols.
	 */
	public static String[] getAllSymbol() {
		return getAllChar(" \t\r\n,.?/';:<>{}[]|\\~`!@#$%^&*()-_=+＜＞，。？／”’：；｛｝〔〕｜＼＋＝﹍－）（＊＆︿％＄＃＠！～‵「」『』　");
	}

	/**
	 * If the JVM lacks Big5, the platform default charset is used instead of throwing.
	 */
	public static byte[] getBig5Bytes(String content) {
		byte[] retVal;
		try {
			retVal = content.getBytes("Big5");
		} catch (UnsupportedEncodingException ex) {
			retVal = content.getBytes();
		}
		return retVal;
	}

	/**
	 * Returns the text before the first '@', or the whole string when it has none.
	 */
	public static String getEmailPrefix(String content) {
		int idx = content.indexOf("@");
		return (idx >= 0) ? content.substring(0, idx) : content;
	}

	public static String getHexString(byte b) {
		// Masking with 0xFF maps a negative byte into 0 to 255, and values under 16 get a leading
		// zero. For example -1 gives "ff" and 10 gives "0a".
		int i = b & 0xFF;
		return (i < 0x10) ? "0" + Integer.toHexString(i) : Integer.toHexString(i);
	}

	public static String getHexString(byte[] values) {
		StringBuffer retVal = new StringBuffer();
		for (byte b : values) {
			retVal.append(getHexString(b));
		}
		return retVal.toString();
	}

	/**
	 * Falls back to the platform default charset if UTF-8 were unsupported, like getBig5Bytes.
	 */
	public static byte[] getUTF8Bytes(String content) {
		byte[] retVal;
		try {
			retVal = content.getBytes("UTF-8");
		} catch (UnsupportedEncodingException ex) {
			retVal = content.getBytes();
		}
		return retVal;
	}

	public static String getUTF8String(byte[] data) {
		String retVal;
		try {
			retVal = new String(data, "UTF-8");
		} catch (UnsupportedEncodingException ex) {
			retVal = new String(data);
		}
		return retVal;
	}

	/**
	 * Packs lines into groups joined by CRLF, so that no group exceeds limit characters; the extra
	 * 2 in each total counts the CRLF. With limit 10, ["abc","defg","hijklmnopqrs"] gives
	 * ["abc\r\ndefg","hijklmnopq","rs"]. "defg" fits because 3 + 4 + 2 = 9. The long line forces a
	 * flush and is then cut into 10-wide pieces, and its last piece "rs" opens a new group.
	 */
	public static String[] groupLines(String[] arr, int limit) {
		ArrayList al = new ArrayList();
		GenStringUtil result = new GenStringUtil();
		int ttl = 0;
		int len = arr.length;
		for (int i = 0; i < len; i++) {
			String str = arr[i];
			int strLen = str.length();
			// ttl counts the characters already in the current group; the first line of a group
			// gets no separator.
			if (ttl + strLen + (ttl == 0 ? 0 : 2) <= limit) {
				if (ttl == 0) {
					ttl += strLen;
					result.print(str);
				} else {
					ttl += (strLen + 2);
					result.print("\r\n" + str);
				}
			} else {
				// A line longer than limit on its own: every full-width piece becomes a group, and
				// the remainder starts the next group so later lines can join it.
				if (ttl == 0) {
					String[] parts = splitString(str, limit);
					for (int j = 0; j < parts.length - 1; j++) {
						String part = parts[j];
						al.add(part);
					}
					String part = parts[parts.length - 1];
					result.print(part);
					ttl = part.length();
				} else {
					al.add(result.toString());
					result = new GenStringUtil();
					ttl = 0;
					// retry this line in the new group
					i--;
				}
			}
		}
		// Flushes the last group; ttl is 0 only when nothing is pending.
		if (ttl > 0) {
			al.add(result.toString());
		}
		return (String[]) al.toArray(new String[al.size()]);
	}

	/**
	 * Keeps the elements of arr1 that appear in arr2, ignoring case, in arr1's order; duplicates
	 * in arr1 are kept.
	 */
	public static String[] interset(String[] arr1, String[] arr2) {
		ArrayList al = new ArrayList();
		for (String a : arr1) {
			if (isStringIn(a, arr2)) {
				al.add(a);
			}
		}
		return (String[]) al.toArray(new String[al.size()]);
	}

	public static boolean isDigit(char value) {
		return ('0' <= value) && (value <= '9');
	}

	/**
	 * Returns false as soon as any character is not hex; otherwise true, which includes the empty
	 * string.
	 */
	public static boolean isHexDigitString(String str) {
		boolean retVal = false;
		int len = str.length();
		while (true) {
			for (int i = 0; i < len; i++) {
				if (!_isHexChar(str.charAt(i))) {
					return retVal;
				}
			}
			retVal = true;
			break;
		}
		return retVal;
	}

	/**
	 * True when the value has at least two characters and starts and ends with the same quote
	 * kind, single or double. For example 'ab' and "ab" are true, while 'ab" is false.
	 */
	public static boolean isQuoteString(String value) {
		boolean retVal = false;
		int len = value.length();
		if ((len != 0) && (len != 1)) {
			if ((value.charAt(0) != '\'') || (value.charAt(len - 1) != '\'')) {
				if (value.charAt(0) != '"') {
					return retVal;
				}
				len--;
				if (value.charAt(len) != '"') {
					return retVal;
				}
			}
			retVal = true;
		}
		return retVal;
	}

	/**
	 * Compares the sets of distinct lowercase characters: rate is the shared count times 100 over
	 * the larger set size, using integer division. For "Abc" and "abd", 2 of 3 are shared, so rate
	 * = 66, and similarRate 60 passes while 70 fails. Two empty strings are never similar.
	 */
	public static boolean isSimilarContent(String c1, String c2, int similarRate) {
		boolean similar = false;
		String[] x1 = getAllChar(c1, true, true);
		String[] x2 = getAllChar(c2, true, true);
		int ttl = 0;
		if (x1.length < x2.length) {
			ttl = x2.length;
		} else {
			ttl = x1.length;
		}

		String[] interset = interset(x1, x2);
		if (ttl != 0) {
			int rate = (interset.length * 100) / ttl;
			similar = (rate >= similarRate);
		}
		return similar;
	}

	/**
	 * Here str is a list separated by commas or semicolons, ASCII or full-width, or by the
	 * ideographic comma; see stringIn.
	 */
	public static boolean isStringIn(String value, String str) {
		return stringIn(value, str);
	}

	public static boolean isStringIn(String target, String[] arr) {
		return stringIn(target, arr);
	}

	/**
	 * True as soon as one element of arr1 is found in arr2, ignoring case.
	 */
	public static boolean isStringInterset(String[] arr1, String[] arr2) {
		boolean yes = false;
		for (String a : arr1) {
			if (isStringIn(a, arr2)) {
				yes = true;
				break;
			}
		}
		return yes;
	}

	/**
	 * Only a single symbol character matches, because str is compared with each one-character
	 * entry of getAllSymbol.
	 */
	public static boolean isSymbol(String str) {
		return isStringIn(str, getAllSymbol());
	}

	/**
	 * Joins the elements with keyword between them, so ["a","b","c"] with "," gives "a,b,c"; an
	 * empty array gives "".
	 */
	public static String merge(String[] arr, String keyword) {
		GenStringUtil result = new GenStringUtil();
		String link = "";
		for (String a : arr) {
			result.print(link + a);
			link = keyword;
		}
		return result.toString();
	}

	/**
	 * Returns the text between the first prefix and the next suffix after it, or null when either
	 * is missing. For example "x[ab]y[cd]" with "[" and "]" gives "ab".
	 */
	public static String midString(String content, String prefix, String suffix) {
		String retVal = null;
		int idx = content.indexOf(prefix);
		if (idx >= 0) {
			int end = content.indexOf(suffix, idx + prefix.length());
			if (end >= 0) {
				retVal = content.substring(idx + prefix.length(), end);
			}
		}
		return retVal;
	}

	/**
	 * 將命令物件用命令以及連線參數解析出來。
	 * 
	 * @param command 命令連線參數
	 * @return Map 命令物件
	 */
	public static Map<String, String> parseCommand(String command) {
		// Reads query-style text such as "a=1&b=2". A pair is kept only when it splits into
		// exactly two parts, so "flag", "a=" (the trailing empty part is dropped by split) and
		// "a=b=c" are all skipped. A later duplicate key overwrites an earlier one.
		Map<String, String> commandObj = new HashMap<String, String>();
		if (!Strings.isNullOrEmpty(command)) {
			String[] paraAry = command.split("&");
			for (String param : paraAry) {
				String[] paramAry = param.split("=");
				if (paramAry.length == 2) {
					commandObj.put(paramAry[0], paramAry[1]);
				}
			}
		}
		return commandObj;
	}

	/**
	 * Trims the text and removes thousands separators before parsing, so " 1,234.5 " gives 1234.5;
	 * bad text still throws NumberFormatException.
	 */
	public static double parseDouble(String content) {
		return Double.parseDouble(replaceString(content.trim(), ",", ""));
	}

	public static int parseInt(String content) {
		return Integer.parseInt(replaceString(content.trim(), ",", ""));
	}

	/**
	 * Parses a delimited list of int numbers.
	 * 
	 * @param src          String
	 * @param delimiterIn1Java_Format String
	 * @return int[]
	 */
	public static int[] parseIntList(String src, CharSequence delimiterIn1Java_Format) {
		// Each character of the delimiter is a separator of its own, and empty pieces are dropped,
		// so "1,,2;3" with ",;" gives [1,2,3]; a non-numeric piece throws.
		List<String> arr = split(src, delimiterIn1Java_Format, true);
		int[] retVal = new int[arr.size()];
		Iterator<String> iter = arr.iterator();
		int idx = 0;
		while (iter.hasNext()) {
			retVal[idx] = Integer.parseInt(iter.next());
			idx++;
		}
		return retVal;
	}

	public static long parseLong(String content) {
		return Long.parseLong(replaceString(content.trim(), ",", ""));
	}

	/**
	 * Returns the capture groups 1 to n of a whole-string match; group 0 is left out. content must
	 * match exp as a whole, because group() throws IllegalStateException after a failed matches().
	 * A group that took no part in the match yields null.
	 */
	public static String[] regExp(String content, String exp) {
		Pattern p = Pattern.compile(exp);
		Matcher m = p.matcher(content);
		m.matches();
		int sz = m.groupCount();
		ArrayList al = new ArrayList();
		for (int i = 1; i <= sz; i++) {
			String r = m.group(i);
			al.add(r);
		}
		return (String[]) al.toArray(new String[al.size()]);
	}

	/**
	 * Maps the full-width Latin letters to ASCII, one replaceString pass per letter.
	 */
	public static String replaceAlphabet(String content) {
		content = replaceString(content, "Ａ", "A");
		content = replaceString(content, "Ｂ", "B");
		content = replaceString(content, "Ｃ", "C");
		content = replaceString(content, "Ｄ", "D");
		content = replaceString(content, "Ｅ", "E");
		content = replaceString(content, "Ｆ", "F");
		content = replaceString(content, "Ｇ", "G");
		content = replaceString(content, "Ｈ", "H");
		content = replaceString(content, "Ｉ", "I");
		content = replaceString(content, "Ｊ", "J");
		content = replaceString(content, "Ｋ", "K");
		content = replaceString(content, "Ｌ", "L");
		content = replaceString(content, "Ｍ", "M");
		content = replaceString(content, "Ｎ", "N");
		content = replaceString(content, "Ｏ", "O");
		content = replaceString(content, "Ｐ", "P");
		content = replaceString(content, "Ｑ", "Q");
		content = replaceString(content, "Ｒ", "R");
		content = replaceString(content, "Ｓ", "S");
		content = replaceString(content, "Ｔ", "T");
		content = replaceString(content, "Ｕ", "U");
		content = replaceString(content, "Ｖ", "V");
		content = replaceString(content, "Ｗ", "W");
		content = replaceString(content, "Ｘ", "X");
		content = replaceString(content, "Ｙ", "Y");
		content = replaceString(content, "Ｚ", "Z");
		content = replaceString(content, "ａ", "a");
		content = replaceString(content, "ｂ", "b");
		content = replaceString(content, "ｃ", "c");
		content = replaceString(content, "ｄ", "d");
		content = replaceString(content, "ｅ", "e");
		content = replaceString(content, "ｆ", "f");
		content = replaceString(content, "ｇ", "g");
		content = replaceString(content, "ｈ", "h");
		content = replaceString(content, "ｉ", "i");
		content = replaceString(content, "ｊ", "j");
		content = replaceString(content, "ｋ", "k");
		content = replaceString(content, "ｌ", "l");
		content = replaceString(content, "ｍ", "m");
		content = replaceString(content, "ｎ", "n");
		content = replaceString(content, "ｏ", "o");
		content = replaceString(content, "ｐ", "p");
		content = replaceString(content, "ｑ", "q");
		content = replaceString(content, "ｒ", "r");
		content = replaceString(content, "ｓ", "s");
		content = replaceString(content, "ｔ", "t");
		content = replaceString(content, "ｕ", "u");
		content = replaceString(content, "ｖ", "v");
		content = replaceString(content, "ｗ", "w");
		content = replaceString(content, "ｘ", "x");
		content = replaceString(content, "ｙ", "y");
		content = replaceString(content, "ｚ", "z");
		return content;
	}

	/**
	 * Full-width digits are handled first through replaceDigit, with whitespace kept; then
	 * full-width and CJK punctuation is mapped to ASCII. Both kinds of corner bracket map to
	 * square brackets.
	 */
	public static String replaceBig2Small(String src) {
		String result = replaceDigit(src, false);
		result = replaceString(result, "＜", "<");
		result = replaceString(result, "＞", ">");
		result = replaceString(result, "｛", "{");
		result = replaceString(result, "｝", "}");
		result = replaceString(result, "〔", "[");
		result = replaceString(result, "〕", "]");
		result = replaceString(result, "（", "(");
		result = replaceString(result, "）", ")");
		result = replaceString(result, "！", "!");
		result = replaceString(result, "？", "?");
		result = replaceString(result, "＊", "*");
		result = replaceString(result, "＆", "&");
		result = replaceString(result, "％", "%");
		result = replaceString(result, "＄", "$");
		result = replaceString(result, "＃", "#");
		result = replaceString(result, "＠", "@");
		result = replaceString(result, "＋", "+");
		result = replaceString(result, "＝", "=");
		result = replaceString(result, "－", "-");
		result = replaceString(result, "：", ":");
		result = replaceString(result, "；", ";");
		result = replaceString(result, "／", "/");
		result = replaceString(result, "＼", "\\");
		result = replaceString(result, "｜", "|");
		result = replaceString(result, "，", ",");
		result = replaceString(result, "”", "\"");
		result = replaceString(result, "　", " ");
		result = replaceString(result, "‵", "`");
		result = replaceString(result, "。", ".");
		result = replaceString(result, "－", "-");
		result = replaceString(result, "﹍", "_");
		result = replaceString(result, "’", "'");
		result = replaceString(result, "︿", "^");
		result = replaceString(result, "～", "~");
		result = replaceString(result, "『", "[");
		result = replaceString(result, "』", "]");
		result = replaceString(result, "「", "[");
		result = replaceString(result, "」", "]");
		return result;
	}

	/**
	 * Replaces each Chinese numeral character, plain or formal, with a single digit. Only
	 * characters are swapped, so positional words are not read as values.
	 */
	public static String replaceChineseDigit(String c) {
		c = replaceString(c, "零", "0");
		c = replaceString(c, "一", "1");
		c = replaceString(c, "二", "2");
		c = replaceString(c, "三", "3");
		c = replaceString(c, "四", "4");
		c = replaceString(c, "五", "5");
		c = replaceString(c, "六", "6");
		c = replaceString(c, "七", "7");
		c = replaceString(c, "八", "8");
		c = replaceString(c, "九", "9");
		c = replaceString(c, "壹", "1");
		c = replaceString(c, "貳", "2");
		c = replaceString(c, "參", "3");
		c = replaceString(c, "肆", "4");
		c = replaceString(c, "伍", "5");
		c = replaceString(c, "陸", "6");
		c = replaceString(c, "柒", "7");
		c = replaceString(c, "捌", "8");
		c = replaceString(c, "玖", "9");
		return c;
	}

	/**
	 * Replaces $-placeholders with parts of date through DateUtil.getDateString, using the
	 * placeholder without '$' as its pattern. The longer tokens come first in the array so that
	 * "$MM" and "$dd" are replaced before "$M" and "$d" could eat their prefixes. "$roc_yyyy" is
	 * the four-digit year minus 1911.
	 */
	public static String replaceDateVar(Date date, String content) {
		String[] x = new String[] { "$yyyy", "$MM", "$dd", "$M", "$d", "$hh", "$mm", "$ss", "$roc_yyyy" };
		for (String _x : x) {
			_x = _x.substring(1);
			if (!_x.equals("roc_yyyy")) {
				content = replaceString(content, "$" + _x, DateUtil.getDateString(date, _x));
			} else {
				content = replaceString(content, "$" + _x,
						"" + (Integer.parseInt(DateUtil.getDateString(date, "yyyy")) - 1911));
			}
		}
		return content;
	}

	public static String replaceDateVar(Date date, String content, String var, String val) {
		String[] vars = new String[] { var };
		String[] vals = new String[] { val };
		return replaceDateVar(date, content, vars, vals);
	}

	/**
	 * Date placeholders are filled first, then the caller's own $-variables via replaceVar.
	 */
	public static String replaceDateVar(Date date, String content, String[] var, String[] val) {
		return replaceVar(replaceDateVar(date, content), var, val);
	}

	/**
	 * Maps full-width digits to ASCII; removePadding also deletes every space, tab, CR and LF.
	 */
	public static String replaceDigit(String content, boolean removePadding) {
		String retVal = replaceString(content, "０", "0");
		retVal = replaceString(retVal, "１", "1");
		retVal = replaceString(retVal, "２", "2");
		retVal = replaceString(retVal, "３", "3");
		retVal = replaceString(retVal, "４", "4");
		retVal = replaceString(retVal, "５", "5");
		retVal = replaceString(retVal, "６", "6");
		retVal = replaceString(retVal, "７", "7");
		retVal = replaceString(retVal, "８", "8");
		retVal = replaceString(retVal, "９", "9");
		if (removePadding) {
			retVal = replaceString(retVal, " ", "");
			retVal = replaceString(retVal, "\r", "");
			retVal = replaceString(retVal, "\n", "");
			retVal = replaceString(retVal, "\t", "");
		}
		return retVal;
	}

	public static String replaceSameGBString(String content) {
		content = replaceString(content, "\u8012", "\u4f86");
		return content;
	}

	/**
	 * Replaces literal text, not a regex, scanning left to right. After each hit the search
	 * resumes just past the inserted text, so a replacement that contains the search string is not
	 * scanned again. For example "a" to "aa" in "aa" gives "aaaa".
	 */
	public static String replaceString(String content, String searchString, String replaceString) {
		String str = content;
		int idx = 0;
		while (true) {
			idx = str.indexOf(searchString, idx);
			if (idx < 0) {
				break;
			}
			str = str.substring(0, idx) + replaceString + str.substring(idx + searchString.length());
			idx += replaceString.length();
		}
		return str;
	}

	/**
	 * A variable named x is written as "$x" in content.
	 */
	public static String replaceVar(String content, String var, String val) {
		return replaceString(content, "$" + var, val);
	}

	/**
	 * varList alternates names and values: ["x","1","y","2"] replaces $x with 1 and then $y with
	 * 2.
	 */
	public static String replaceVar(String content, String[] varList) {
		int len = varList.length;
		for (int i = 0; i < len;) {
			content = replaceVar(content, varList[i], varList[i + 1]);
			i += 2;
		}
		return content;
	}

	/**
	 * Pairs names and values by index, applied in array order. Earlier replacements can create
	 * text that later names then match.
	 */
	public static String replaceVar(String content, String[] varName, String[] varValue) {
		int len = varName.length;
		for (int i = 0; i < len; i++) {
			content = replaceVar(content, varName[i], varValue[i]);
		}
		return content;
	}

	public static String reverse(String value) {
		GenStringUtil gsu = new GenStringUtil();
		for (int i = value.length() - 1; i >= 0; i--) {
			gsu.print("" + value.charAt(i));
		}
		return gsu.toString();
	}

	/**
	 * Returns a new array in reverse order; the input array is left unchanged.
	 */
	public static String[] reverse(String[] value) {
		int len = value.length;
		String[] result = new String[len];
		for (int i = 0; i < len; i++) {
			result[i] = value[len - i - 1];
		}
		return result;
	}

	/**
	 * @param str      String
	 * @param token    String
	 * @param ignoreCR boolean
	 * @return List<String>
	 */
	public static List<String> split(String str, CharSequence token, boolean ignoreCR) {
		// Each character of token is a separator by itself, through CharMatcher.anyOf. ignoreCR
		// only controls whether empty pieces are dropped: "1,,2" on "," gives ["1","2"] when it is
		// set and ["1","","2"] when it is not.
		Splitter splitter = Splitter.on(CharMatcher.anyOf(token));
		splitter = ignoreCR ? splitter.omitEmptyStrings() : splitter;
		return Lists.newArrayList(splitter.split(str));
	}

	/**
	 * Collects every prefix...suffix section from idx onward, without overlap; each search
	 * restarts after the last suffix. "<a><b>" with "<" and ">" gives ["a","b"], or ["<a>","<b>"]
	 * with containPrefixAndSuffix. The scan stops at the first prefix that has no suffix after it.
	 */
	public static String[] split(String content, int idx, String prefix, String suffix, boolean containPrefixAndSuffix) {
		ArrayList al = new ArrayList();
		String item = "";
		while (true) {
			idx = content.indexOf(prefix, idx);
			if (idx < 0)
				break;
			int end = content.indexOf(suffix, idx + prefix.length());
			if (end >= 0) {
				if (containPrefixAndSuffix) {
					item = content.substring(idx, end + suffix.length());
				} else {
					item = content.substring(idx + prefix.length(), end);
				}
				al.add(item);
				idx = end + suffix.length();
			} else {
				break;
			}
		}
		return (String[]) al.toArray(new String[al.size()]);
	}

	public static String[] split(String content, String prefix, String suffix, boolean containPrefixAndSuffix) {
		return split(content, 0, prefix, suffix, containPrefixAndSuffix);
	}

	/**
	 * Cuts content into unquoted text and quoted sections, alternating. For "a'b'c" it gives
	 * ["a","'b'","c"].
	 */
	public static String[] splitByQuote(String content) {
		ArrayList al = new ArrayList();
		while (true) {
			int idx = content.indexOf("'");
			int idx2 = content.indexOf("\"");
			if ((idx >= 0) || (idx2 >= 0)) {
				// Picks whichever quote kind occurs first; idx2 ends up as the position of the
				// opening quote.
				if (idx >= 0) {
					if (idx2 < 0) {
						idx2 = idx;
					} else {
						if (idx < idx2) {
							idx2 = idx;
						}
					}
				}
				// The closing quote must match the opening kind, so "x' can't close. An unclosed
				// quote sends the whole remainder out as one piece.
				int end = content.indexOf(content.charAt(idx2), idx2 + 1);
				if (end > 0) {
					al.add(content.substring(0, idx2));
					al.add(content.substring(idx2, end + 1));
					content = content.substring(end + 1);
				} else {
					al.add(content);
					break;
				}
			} else {
				// The text after the last quoted section is always added, even when it is empty.
				al.add(content);
				break;
			}
		}
		return (String[]) al.toArray(new String[0]);
	}

	public static String[] splitBySpace(String content) {
		// Splits on runs of whitespace; leading whitespace yields an empty first element, and
		// trailing whitespace yields none.
		return content.split("(\\s)+");
	}

	/**
	 * Splits on commas while keeping quoted segments whole, quotes included. Text after the last
	 * comma of an unquoted piece, empty when the piece ends with a comma, is held in tmp, so it
	 * is prefixed onto the next quoted piece.
	 */
	public static String[] splitCSV(String content) {
		// For a,"b,c",d, splitByQuote gives ["a,", "\"b,c\"", ",d"]. Then "a," yields "a" and an
		// empty tmp, the quoted piece is added whole, and ",d" loses its leading comma and yields
		// "d", so the result is [a, "b,c", d].
		String[] x = splitByQuote(content);
		ArrayList al = new ArrayList();
		String tmp = "";
		for (int i = 0; i < x.length; i++) {
			if (isQuoteString(x[i])) {
				al.add(tmp + x[i]);
				tmp = "";
			} else {
				String v = tmp + x[i];
				// A lone comma between two quoted pieces only separates them, so it adds no empty
				// field.
				if (v.equals(",")) {
					tmp = "";
				} else {
					if (v.startsWith(",")) {
						v = v.substring(1);
					}
					String[] y = v.split(",", -1);
					if (y.length == 1) {
						al.add(y[0]);
					} else if (y.length > 1) {
						for (int j = 0; j < (y.length - 1); j++) {
							al.add(y[j]);
						}
						tmp = y[y.length - 1];
					}
				}
			}
		}
		// Text still held in tmp, with no quoted piece after it, becomes the last field.
		if (!tmp.equals("")) {
			al.add(tmp);
		}
		return (String[]) al.toArray(new String[0]);
	}

	/**
	 * Cuts the array into chunks of limit items, rounding up: 7 items with limit 3 give chunks of
	 * 3, 3 and 1.
	 */
	public static String[][] splitGroupLines(String[] contents, int limit) {
		ArrayList al = new ArrayList();
		int len = contents.length;
		int times = len / limit;
		if ((len % limit) > 0) {
			times++;
		}
		for (int i = 0; i < times; i++) {
			ArrayList _al = new ArrayList();
			for (int j = 0; j < limit; j++) {
				int idx = (i * limit) + j;
				if (idx >= len)
					break;
				_al.add(contents[idx]);
			}
			al.add(_al.toArray(new String[_al.size()]));
		}
		return (String[][]) al.toArray(new String[al.size()][]);
	}

	/**
	 * Splits on LF and drops a CR just before it, so both CRLF and LF endings work. The text after
	 * the last LF is always added, which means "a\n" gives ["a",""].
	 */
	public static String[] splitLines(String content) {
		ArrayList al = new ArrayList();
		int i = 0;
		while (true) {
			int idx = content.indexOf("\n", i);
			if (idx < 0)
				break;
			if ((idx > 0) && (content.charAt(idx - 1) == '\r')) {
				al.add(content.substring(i, idx - 1));
			} else {
				al.add(content.substring(i, idx));
			}
			i = idx + 1;
		}
		al.add(content.substring(i));
		return (String[]) al.toArray(new String[al.size()]);
	}

	/**
	 * Cuts into len-wide pieces, and the last one may be shorter: "abcdefg" with 3 gives
	 * ["abc","def","g"]. An empty string gives an empty array.
	 */
	public static String[] splitString(String content, int len) {
		int cLen = content.length() / len;
		if ((content.length() % len) != 0) {
			cLen++;
		}
		String[] retVal = new String[cLen];
		for (int i = 0; i < retVal.length; i++) {
			if (i != (retVal.length - 1)) {
				retVal[i] = content.substring(i * len, (i + 1) * len);
			} else {
				retVal[i] = content.substring(i * len);
			}
		}
		return retVal;
	}

	/**
	 * First cuts pages of rows*cols characters, then cuts each page into rows cols wide.
	 */
	public static String[][] splitString(String content, int rows, int cols) {
		int len = cols * rows;
		String[] data = splitString(content, len);
		String[][] result = new String[data.length][];
		for (int i = 0; i < result.length; i++) {
			result[i] = splitString(data[i], cols);
		}
		return result;
	}

	/**
	 * Both strings are lowercased before the prefix test.
	 */
	static boolean startsWithIgnoreCase(String str, String key) {
		return str.toLowerCase().startsWith(key.toLowerCase());
	}

	/**
	 * Two nulls count as equal; a null never equals a non-null value.
	 */
	public static boolean stringEquals(String s1, String s2) {
		boolean retVal = false;
		if ((s1 == null) && (s2 == null)) {
			retVal = true;
		} else if ((s1 != null) && (s2 != null)) {
			retVal = s1.equals(s2);
		}
		return retVal;
	}

	/**
	 * Splits str on ASCII or full-width commas and semicolons and on the ideographic comma, trims
	 * each item, and compares it with target ignoring case. For example "a, B；c" contains "b".
	 */
	public static boolean stringIn(String target, String str) {
		boolean flag = false;
		String[] x = str.split("[,;、，；]");
		for (String _x : x) {
			if (_x.trim().equalsIgnoreCase(target)) {
				flag = true;
				break;
			}
		}
		return flag;
	}

	/**
	 * Matches any element ignoring case.
	 */
	public static boolean stringIn(String target, String[] arr) {
		boolean flag = false;
		for (String s : arr) {
			if (s.equalsIgnoreCase(target)) {
				flag = true;
				break;
			}
		}
		return flag;
	}

	/**
	 * Encodes each element and joins them with single spaces; since encode escapes spaces,
	 * fromLine can split this back into the same elements.
	 */
	public static String toLine(String[] arr) {
		StringBuffer retVal = new StringBuffer();
		boolean first = true;
		for (String x : arr) {
			if (!first) {
				retVal.append(" ");
			}
			first = false;
			retVal.append(encode(x));
		}
		return retVal.toString();
	}

	/**
	 * Removes one pair of double quotes only when the trimmed value starts and ends with them, so
	 * "  \"ab\" " gives "ab". The inner text is not trimmed again.
	 */
	public static String trimQuote(String value) {
		String result = value.trim();
		if (!result.equals("")
				&& (result.charAt(0) == '"')
				&& (result.charAt(result.length() - 1) == '"')) {
			result = result.substring(1, result.length() - 1);
		}
		return result;
	}

	/**
	 * Same as trimQuote, but with a caller-chosen delimiter character.
	 */
	public static String trimSurround(String value, char keyword) {
		String result = value.trim();
		if (!result.equals("")
				&& (result.charAt(0) == keyword)
				&& (result.charAt(result.length() - 1) == keyword)) {
			result = result.substring(1, result.length() - 1);
		}
		return result;
	}

	/**
	 * Deletes every character listed by getAllSymbol, one full pass per symbol.
	 */
	public static String trimSymbols(String content) {
		String[] symbols = getAllSymbol();
		for (String symbol : symbols) {
			content = replaceString(content, symbol, "");
		}
		return content;
	}

	/**
	 * Symbols that occur in keep are left in place; all the others are deleted.
	 */
	public static String trimSymbols(String content, String keep) {
		String[] symbols = getAllSymbol();
		for (String symbol : symbols) {
			if (keep.indexOf(symbol) < 0) {
				content = replaceString(content, symbol, "");
			}
		}
		return content;
	}

	public static String xml2String(String value) {
		while (value.indexOf("&") >= 0) {

		}
		return value;
	}
}
