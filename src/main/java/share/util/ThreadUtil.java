/*
 * Small thread helpers: print a labelled stack trace to stderr, and sleep ignoring interruption.
 */
package share.util;

public class ThreadUtil {
	public static void printStackTrace(String msg) {
		try {
			throw new Exception(msg);
		} catch (Exception e) {
			e.printStackTrace(System.err);
		}
	}
	public static void sleep(int millisecond) {
		try {
			Thread.sleep(millisecond);
		} catch (InterruptedException e) {}
	}
}
