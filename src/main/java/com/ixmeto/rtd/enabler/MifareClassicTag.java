/*
 * Adapts an Android MifareClassic tag to the card helper interface, offering raw APDU exchange,
 * sector authentication with Key A, and block reads. Each method turns a lost tag into an
 * ERROR_CM_NOT_PRESENT outcome and any other I/O failure into ERROR_CM_IO. Callers therefore only
 * handle RTDEException, whose outcome code tells removal apart from a communication fault.
 */
package com.ixmeto.rtd.enabler;

import android.nfc.TagLostException;
import android.nfc.tech.MifareClassic;

import com.ixmeto.rtd.enabler.common.ByteUtils;
import com.ixmeto.rtd.enabler.types.Outcome;
import com.ixmeto.rtd.enabler.types.RTDEException;
import com.ixmeto.rtd.enabler.types.card.APDUResponse;
import com.ixmeto.rtd.enabler.types.card.MifareClassicHelper;

import java.io.IOException;

final class MifareClassicTag extends TagWrapper<MifareClassic> implements
        MifareClassicHelper {

 /**
      * @param tag The NFC Tag to wrap
      */
    public MifareClassicTag(MifareClassic tag) {
        super(tag);
    }
    
    @Override
    public final APDUResponse sendAPDU(byte[] apdu) throws RTDEException {
        try {
            // This IllegalArgumentException is not an IOException, so it is not caught below and
            // reaches the caller unwrapped.
            if(apdu == null || apdu.length == 0) {
                throw new IllegalArgumentException("APDU cannot be null or 0-length");
            }
            logger.finest("NFC->CM: " + ByteUtils.byteArrayToString(apdu));
            APDUResponse response = new APDUResponse(getTagTechnology().transceive(apdu));
            logger.finest("NFC<-CM: " + ByteUtils.byteArrayToString(response.bytes) + "," + response.swBytes);
            return response;
        } catch(TagLostException e) {
            throw new RTDEException(new Outcome(null, Outcome.Code.ERROR_CM_NOT_PRESENT), "Card removed while sending APDUs", e);
        } catch(IOException e) {
            throw new RTDEException(new Outcome(null, Outcome.Code.ERROR_CM_IO), "Exception while sending APDUs", e);
        }
    }

	@Override
	public final void authenticateSectorWithKeyA(byte[] key, int block) throws RTDEException {
		// The Android API works per sector, so the block is mapped to its sector first; in the 1K
		// layout of four blocks per sector, block 5 gives sector 1.
		int sectorIndex = getTagTechnology().blockToSector(block);
		try {
			// A rejected key is returned as false rather than thrown, and is reported as
			// ERROR_CM_UNSUPPORTED.
			if (!getTagTechnology().authenticateSectorWithKeyA(sectorIndex, key)) {
				throw new RTDEException(new Outcome(null, Outcome.Code.ERROR_CM_UNSUPPORTED),
				        "Failed to authenticate sector " + sectorIndex);
			}
	    } catch(TagLostException e) {
	        throw new RTDEException(new Outcome(null, Outcome.Code.ERROR_CM_NOT_PRESENT), "Card removed while trying to authenticate sector "
	                + sectorIndex, e);
	    } catch(IOException e) {
	        throw new RTDEException(new Outcome(null, Outcome.Code.ERROR_CM_IO), "IO Exception while trying to authenticate sector " + sectorIndex, e);
	    }
	}

	@Override
	public final byte[] readBlock(int block) throws RTDEException {
	    try {
	      // Android only allows a block to be read after its sector has been authenticated, so
	      // authenticateSectorWithKeyA for a block of the same sector must come first.
	      return getTagTechnology().readBlock(block);
	    } catch(TagLostException e) {
	        throw new RTDEException(new Outcome(null, Outcome.Code.ERROR_CM_NOT_PRESENT), "Mifare 4K card removed while trying to read block " + block, e);
	    } catch(IOException e) {
	        throw new RTDEException(new Outcome(null, Outcome.Code.ERROR_CM_IO), "IO Exception while trying to read block " + block, e);
	    }
	}
}
