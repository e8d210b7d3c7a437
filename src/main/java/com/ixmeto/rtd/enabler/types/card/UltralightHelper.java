package com.ixmeto.rtd.enabler.types.card;

import com.ixmeto.rtd.enabler.types.RTDEException;

/**
 * Page access to a MIFARE Ultralight card.
 */
public interface UltralightHelper extends APDUHelper {
    /** Reads four pages (16 bytes) from the given page on. */
    byte[] readPages(int first) throws RTDEException;
}
