package com.ixmeto.rtd.enabler.types.request;

import com.ixmeto.rtd.enabler.ConfigManager;

/**
 * Helper methods for generating request parameters
 * 
 */
public class RequestHelper {

	/** The milliseconds of the last request ID given. */
	private static long lastMillis;

	/**
	 * Generates request identifier
	 * @return new request ID
	 */
	public static synchronized String generateRequestId() {
		// Device ID, then epoch milliseconds, e.g. "dev1_1234"; a call in the same millisecond as
		// the last one takes the next millisecond, so no two IDs are equal.
		lastMillis = Math.max(System.currentTimeMillis(), lastMillis + 1);
		return ConfigManager.getInstance().getDeviceId() + "_" + Long.toString(lastMillis);
	}
}
