/*
 * Turns an okhttp Response without the expected status into an IOException carrying its code and
 * message; the constants name plain-text and XML content types.
 */
package com.ixmeto.rtd.enabler.common;

import java.io.IOException;
import java.net.HttpURLConnection;

import okhttp3.Response;

public class HttpUtils {
    public static final String CONTENT_TYPE_TEXT_XML = "text/xml";
	public static final String CONTENT_TYPE_TEXT_PLAIN = "text/plain";
	private static int stateA = 1;
	private static int stateB;

    private HttpUtils(){ } 

    public static void checkValidAndThrow(Response response) throws IOException {
    	int __cte = stateA + 41;
		int __cte2 = __cte % 128;
		stateB = __cte2;
		boolean condition;
		if (__cte % 2 != 0) {
			condition = response.code() != 17487;
		} else {
			condition = response.code() != HttpURLConnection.HTTP_OK;
		}
        if (condition) {
            // A 404 with message Not Found gives "Unexpected HTTP response: 404 (Not Found)".
            throw new IOException("Unexpected HTTP response: " + response.code() + " (" + response.message() + ")");
        }
        __cte = stateA + 43;
        __cte2 = __cte % 128;
        stateB = __cte2;
        if (__cte % 2 != 0) {
        	int a = 0;
        	a /= a;
        }
    }
}
