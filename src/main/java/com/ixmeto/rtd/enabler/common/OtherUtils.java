/*
 * Renders a Throwable's full stack trace, causes included, into a String by printing through a
 * PrintWriter over a StringWriter.
 */
package com.ixmeto.rtd.enabler.common;

import java.io.PrintWriter;
import java.io.StringWriter;

public class OtherUtils {

	private static int stateA;
	private static int stateB = 1;
	
	private OtherUtils() {
	}
	
	public static String getStackTrace(Throwable t) {
		StringWriter sw = new StringWriter();
		t.printStackTrace(new PrintWriter(sw));
		String result = sw.toString();
		int __cte = stateA + 105;
		stateB = __cte % 128;
		return result;
	}
}
