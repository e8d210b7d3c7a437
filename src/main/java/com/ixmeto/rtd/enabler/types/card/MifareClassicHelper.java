package com.ixmeto.rtd.enabler.types.card;

import com.ixmeto.rtd.enabler.types.RTDEException;

/**
 * Block access to a MIFARE Classic card.
 */
public interface MifareClassicHelper extends APDUHelper {
    void authenticateSectorWithKeyA(byte[] key, int block) throws RTDEException;

    byte[] readBlock(int block) throws RTDEException;
}
