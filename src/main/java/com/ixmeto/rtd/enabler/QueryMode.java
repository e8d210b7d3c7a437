package com.ixmeto.rtd.enabler;

/**
 * What a status query asks about: the request's status or its download, looked up by request id
 * (REQUEST, DOWNLOAD_REQUEST) or by card id (REQUEST_CM, DOWNLOAD_CM).
 */
public enum QueryMode {
	REQUEST,
	DOWNLOAD_REQUEST,
	REQUEST_CM,
	DOWNLOAD_CM
}
