package com.ixmeto.rtd.enabler.types.card;

import com.ixmeto.rtd.enabler.types.RTDEException;

/**
 * Sends APDUs to a connected card.
 */
public interface APDUHelper {
    /** SELECT of the master file, sent once after connecting to an IsoDep card. */
    byte[] TEST_COMMAND = {0x00, (byte) 0xA4, 0x00, 0x00, 0x02, 0x3F, 0x00};

    APDUResponse sendAPDU(byte[] apdu) throws RTDEException;

    boolean isConnected();

    void invalidate();

    void close();
}
