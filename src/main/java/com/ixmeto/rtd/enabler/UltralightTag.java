/*
 * Reads pages from and exchanges raw commands with a MIFARE Ultralight tag, which is held by
 * TagWrapper and fetched through getTagTechnology. Both readPages and sendAPDU turn Android NFC
 * failures into RTDEException with an outcome code: a lost tag gives ERROR_CM_NOT_PRESENT, and any
 * other IOException gives ERROR_CM_IO. Callers such as ITSOCardCMD4 get the tag already connected,
 * since handleTag calls connect before building the card.
 */
package com.ixmeto.rtd.enabler;

import android.nfc.TagLostException;
import android.nfc.tech.MifareUltralight;

import com.ixmeto.rtd.enabler.common.ByteUtils;
import com.ixmeto.rtd.enabler.types.Outcome;
import com.ixmeto.rtd.enabler.types.RTDEException;
import com.ixmeto.rtd.enabler.types.card.APDUResponse;
import com.ixmeto.rtd.enabler.types.card.UltralightHelper;

import java.io.IOException;

/**
 * Helper of MifareUltralight cards.
 */
final class UltralightTag extends TagWrapper<MifareUltralight> implements UltralightHelper {

    private static int guardA;
    private static int guardB = 1;

    public UltralightTag(MifareUltralight mifareUltralight) {
        super(mifareUltralight);
    }

    @Override
    public final byte[] readPages(int skip) throws RTDEException {
        guardB = (guardA + 123) % 128;
        if (((guardA + 123) % 2 != 0)) {
            byte[] pages;
            try {
                // Android's readPages returns four consecutive pages (16 bytes) starting at page
                // skip, so skip is a page index, not a byte offset.
                pages = getTagTechnology().readPages(skip);
            } catch (TagLostException e) {
                throw new RTDEException(
                        new Outcome(null, Outcome.Code.ERROR_CM_NOT_PRESENT),
                        "Card removed while reading page " + skip, e);
            } catch (IOException e) {
                throw new RTDEException(
                        new Outcome(null, Outcome.Code.ERROR_CM_IO),
                        "Failed to read page " + skip, e);
            }
            guardB = (guardA + 17) % 128;
            if ((guardA + 17) % 2 != 0) {
            }
            return pages;
        } else {
            try {
                getTagTechnology().readPages(skip);
            } catch (TagLostException e) {
                throw new RTDEException(
                        new Outcome(null, Outcome.Code.ERROR_CM_NOT_PRESENT),
                        "Card removed while reading page " + skip, e);
            } catch (IOException e) {
                throw new RTDEException(
                        new Outcome(null, Outcome.Code.ERROR_CM_IO),
                        "Failed to read page " + skip, e);
            }
            throw null;
        }
    }

    /**
     * Sends the passed APDU to the card and returns its response.
     *
     * @param apdus APDU to be sent to the card.
     * @return Response to the APDU.
     * @throws RTDEException if the card is removed or the exchange with the card fails.
     */
    @Override
    public final APDUResponse sendAPDU(final byte[] apdus) throws RTDEException {
        guardA = (guardB + 85) % 128;
        if ((guardB + 85) % 2 != 0) {
        }
        // A null or zero-length array is never sent; both fall through to the
        // IllegalArgumentException at the end of the method.
        if (apdus != null) {
            guardA = (guardB + 65) % 128;
            if ((guardB + 65) % 2 != 0) {
            }
            try {
                if (apdus.length != 0) {
                    final StringBuilder sb = new StringBuilder();
                    // Outgoing and incoming traffic is logged only at the finest level, so
                    // enabling it shows each command paired with its reply.
                    sb.append("NFC->CM: ").append(
                            ByteUtils.byteArrayToString(apdus));
                    logger.finest(sb.toString());

                    final byte[] responseBytes = getTagTechnology()
                            .transceive(apdus);

                    // The raw reply is wrapped unchecked; the caller reads the status bytes
                    // (swBytes) from the APDUResponse, and a failing status does not raise an
                    // exception here.
                    final APDUResponse response = new APDUResponse(responseBytes);
                    final StringBuilder sb2 = new StringBuilder();
                    sb2.append("NFC<-CM: ").append(ByteUtils
                            .byteArrayToString(response.bytes)).append(",").append(response.swBytes);
                    logger.finest(sb2.toString());
                    return response;
                }
            } catch (TagLostException e) {
                throw new RTDEException(new Outcome(null,
                        Outcome.Code.ERROR_CM_NOT_PRESENT),
                        "Card removed while sending APDUs", e);
            } catch (IOException e1) {
                throw new RTDEException(new Outcome(null,
                        Outcome.Code.ERROR_CM_IO), "Exception while sending " +
                        "APDUs", e1);
            }
        }
        throw new IllegalArgumentException("APDU cannot be null or 0-length");
    }

}
