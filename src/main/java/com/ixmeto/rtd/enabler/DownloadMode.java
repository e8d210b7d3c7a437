package com.ixmeto.rtd.enabler;

/**
 * How a card change is carried out. DOWNLOAD_ANY leaves the request pending at the download server,
 * to be done at a later presentation of the card; DOWNLOAD_SPECIFIC does it now, in a card session
 * on this device.
 */
public enum DownloadMode {
	DOWNLOAD_ANY,
	DOWNLOAD_SPECIFIC
}
