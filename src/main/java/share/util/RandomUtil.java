/*
 * Produces random byte arrays from one shared Random seeded with the load time.
 */
package share.util;

import java.util.Random;

/**
 * Random generate for byte arrays
 *
 */
public class RandomUtil {
	static Random sm_random = new Random(System.currentTimeMillis());	// Single Random instance 
	public static byte[] newBytes(final int nSize){
		byte[] buf = new byte[nSize];
		sm_random.nextBytes(buf);
		return buf;
	}
	
	public static byte[] newRandomSizeBytes(final int maxSize){
		// Size lies in [0, maxSize); maxSize must be positive or nextInt throws.
		return newBytes(sm_random.nextInt(maxSize));
	}
}
