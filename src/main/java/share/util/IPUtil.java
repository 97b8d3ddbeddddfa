/*
 * Converts dotted IPv4 text to four bytes and byte arrays back to dotted text.
 */
package share.util;

public class IPUtil {
	public static byte[] fromString(String sIP){
		byte[] ret = null;
		try{
			String[] parts = sIP.split("\\.");
			// Values above 127 wrap to negative bytes (200 becomes -56); parts past the fourth are
			// ignored; non-numbers or fewer than four parts give null.
			ret = new byte[] { (byte) Integer.parseInt(parts[0]), (byte) Integer.parseInt(parts[1]), (byte) Integer.parseInt(parts[2]), (byte) Integer.parseInt(parts[3]) };
		}
		catch(NumberFormatException | ArrayIndexOutOfBoundsException e){
			// invalid address, returns null
		}
		return ret;
	}
	
	public static String toString(final byte[] byIP){
		String sDivOp = "";
		GenStringUtil gBuf = new GenStringUtil();
		for(int i=0;i<byIP.length;i++){
			// Masking with 0xFF undoes the sign, so -56 prints as 200.
			gBuf.print(sDivOp + (byIP[i]&0xFF));
			sDivOp = ".";
		}
		return gBuf.toString();
	}
}
