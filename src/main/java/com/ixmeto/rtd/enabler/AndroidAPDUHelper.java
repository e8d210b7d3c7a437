package com.ixmeto.rtd.enabler;

import android.nfc.TagLostException;
import android.nfc.tech.IsoDep;

import com.ixmeto.rtd.enabler.common.ByteUtils;
import com.ixmeto.rtd.enabler.types.Outcome;
import com.ixmeto.rtd.enabler.types.RTDEException;
import com.ixmeto.rtd.enabler.types.card.APDUHelper;
import com.ixmeto.rtd.enabler.types.card.APDUResponse;

import java.io.IOException;
import java.util.Arrays;

/**
 * APDUHelper that sends APDUs over an IsoDep tag.
 */
class AndroidAPDUHelper extends TagWrapper<IsoDep> implements APDUHelper {

    private Thread presenceThread = null;

    public AndroidAPDUHelper(IsoDep isoDep) {
        super(isoDep);
    }

    /**
     * Sending this command starts the presence check suppression; any other command stops it.
     */
    private final byte[] presenceApdu = {
            (byte)0x90, // CLA
            (byte)0x0A, // INS
            (byte)0x00, // P1
            (byte)0x00, // P2
            (byte)0x01, // Lc
            (byte)0x01, // DATA
            (byte)0x00  // Le
    };

    /**
     * Does nothing on devices that report the "com.nxp.mifare" feature. Otherwise it interrupts
     * any earlier thread and starts one that sends up to 100 empty transceives at 100 ms
     * intervals, so suppression lasts about 10 seconds at most.
     */
    private void startSuppressPresence() {
        // skipped on devices reporting NXP MIFARE support
        if (!AndroidConfigManager.appContext.getPackageManager().hasSystemFeature("com.nxp.mifare")) {
            logger.fine("StartSupressPresenceCheck");
            if (presenceThread != null) {
                presenceThread.interrupt();
            }
            presenceThread = new Thread() {
                @Override
                public void run() {
                    for (int i = 0; i < 100; i++) {
                        if (isInterrupted()) {
                            break;
                        }
                        try {
                            try {
                                logger.finest("Firing Empty Transceive: " + i);
                                // Failures of the empty transceive are swallowed so one failed
                                // keep-alive does not end the loop. It holds sendAPDU's lock, so
                                // it never overlaps an APDU, and is skipped once one has stopped it.
                                synchronized (AndroidAPDUHelper.this) {
                                    if (!isInterrupted()) {
                                        getTagTechnology().transceive(new byte[0]);
                                    }
                                }
                            }
                            catch (Exception e) {
                                // failures of the empty transceive are ignored
                            }
                            // An interrupt during this sleep raises InterruptedException, which
                            // ends the loop.
                            Thread.sleep(100);
                        }
                        catch (InterruptedException e) {
                            // do nothing as the thread was interrupted
                            break;
                        }
                    }
                }
            };
            presenceThread.start();
        }
    }

    private void stopSuppressPresence() {
        if (presenceThread != null) {
            logger.finest("StopSupressPresenceCheck");
            presenceThread.interrupt();
            presenceThread = null;
        }
    }

    @Override
    public synchronized APDUResponse sendAPDU(byte[] apdu) throws RTDEException {
        try {
            // Only an exact byte-for-byte match starts suppression. A null APDU compares unequal,
            // so it still stops suppression before the check below rejects it.
            if (Arrays.equals(apdu, presenceApdu)) {
                startSuppressPresence();
            }
            else {
                stopSuppressPresence();
            }

            // IllegalArgumentException is unchecked and is not converted into an RTDEException by
            // the catch clauses below.
            if (apdu == null || apdu.length == 0) {
                throw new IllegalArgumentException("APDU cannot be null or 0-length");
            }

            logger.finest("NFC->CM: " + ByteUtils.byteArrayToString(apdu));
            APDUResponse response = new APDUResponse(getTagTechnology().transceive(apdu));

            logger.finest("NFC<-CM: " + ByteUtils.byteArrayToString(response.bytes) + "," +
                          response.swBytes);
            return response;

        } catch (TagLostException tle) {
            throw new RTDEException(new Outcome(null, Outcome.Code.ERROR_CM_NOT_PRESENT), "Card removed while sending APDUs", tle);
        } catch (IOException ioe) {
            throw new RTDEException(new Outcome(null, Outcome.Code.ERROR_CM_IO), "Exception while sending APDUs", ioe);
        }
    }
}
