package com.ixmeto.rtd.enabler.types.request;

import com.ixmeto.rtd.enabler.ConfigManager;

/**
 * Helper methods for generating request parameters
 * 
 */
public class RequestHelper {

	/**
	 * Generates request identifier
	 * @return new request ID
	 */
	public static String generateRequestId() {
		// Device ID, then epoch milliseconds, e.g. "dev1_1234"; two calls in the same millisecond
		// give equal IDs.
		return ConfigManager.getInstance().getDeviceId() + "_" + Long.toString(System.currentTimeMillis());
	}
}
