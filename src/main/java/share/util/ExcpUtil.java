package share.util;

import java.io.PrintWriter;
import java.io.StringWriter;

public class ExcpUtil {
	/**
	 * The text printStackTrace writes: the throwable, its frames and its causes.
	 */
	public static String getStackTrace(Throwable t) {
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);
		t.printStackTrace(pw);
		pw.flush();
		return sw.toString();
	}
}
