/*
 * Talks to a DESFire card through APDUs. readCardData sends a fixed batch: select application,
 * select ITSO, read MID. It then parses the ITSO reply as the shell, reads the directory from the
 * last sector the shell reports, and cuts the MID from the third reply. The sendAPDU override
 * joins continuation frames for file reads and the MID read, and resends aborted commands.
 * generateStartMessage needs readCardData to have run first, since it appends the stored shell and
 * MID before asking the card for a challenge.
 */
package com.ixmeto.rtd.enabler.types.card.itso;

import com.ixmeto.rtd.enabler.common.APDUUtils;
import com.ixmeto.rtd.enabler.common.ByteUtils;
import com.ixmeto.rtd.enabler.types.Outcome;
import com.ixmeto.rtd.enabler.types.RTDEException;
import com.ixmeto.rtd.enabler.types.card.APDUHelper;
import com.ixmeto.rtd.enabler.types.card.APDUResponse;
import com.ixmeto.rtd.enabler.types.itso.Directory;
import com.ixmeto.rtd.enabler.types.itso.ITSOShell;

import java.util.Arrays;
import java.util.logging.Logger;

/**
 * Wrapper class for CMD7 (DESFire) cards
 *
 */
public final class ITSOCardCMD7 extends ITSOCard {

    private final Logger LOG = Logger.getLogger(ITSOCardCMD7.class.getName());
    /**
     * Sent as fixed commands; sendAPDU recognises readMIDApdu only when this exact array instance
     * is passed, because arrays compare by reference.
     */
    private final byte[] selectApplicationApdu = {(byte) 0x90, (byte) 0x5A, 0x00, 0x00, 0x03, 0x16, 0x02, (byte) 0xA0, 0x00};
    private final byte[] selectITSOApdu = {(byte) 0x90, (byte) 0xBD, 0x00, 0x00, 0x07, 0x0f, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00};
    private final byte[] readMIDApdu = {(byte) 0x90, (byte) 0x60, 0x00, 0x00, 0x00};
    private final byte[] additionalFramesApdu = {(byte) 0x90, (byte) 0xAF, 0x00, 0x00, 0x00};
    private final byte[] challengeApdu = {(byte) 0x90, (byte) 0x0A, 0x00, 0x00, 0x01, 0x01, 0x00};
    /**
     * Status words that are compared with response.swBytes, both here and by callers, because they
     * are public.
     */
    public static final APDUResponse.SWBytes DESFIRE_ADDITIONAL_FRAMES = new APDUResponse.SWBytes((byte) 0x91, (byte) 0xAF);
    public static final APDUResponse.SWBytes DESFIRE_OK = new APDUResponse.SWBytes((byte) 0x91, (byte) 0x00);
    public static final APDUResponse.SWBytes DESFIRE_APP_NOT_FOUND = new APDUResponse.SWBytes((byte) 0x91, (byte) 0xA0);
    public static final APDUResponse.SWBytes DESFIRE_COMMAND_ABORTED = new APDUResponse.SWBytes((byte) 0x91, (byte) 0xCA);
    public static final APDUResponse.SWBytes DESFIRE_NO_CHANGES = new APDUResponse.SWBytes((byte) 0x91, (byte) 0x0C);

    private ITSOShell shell = null;
    /**
     * Null until readCardData succeeds, after which it is "00" followed by 14 characters of the
     * MID reply.
     */
    private String mid = null;
    private Directory directory = null;

    public ITSOCardCMD7(final APDUHelper helper, final String TID) throws RTDEException {
        super(helper, TID);
        LOG.info("Checking if card is CMD7 (DESFire)...");
        refreshCard();
        LOG.info("Card is CMD7.");
    }

    @Override
    public final ITSOCardType getCardType() {
        return ITSOCardType.CMD7;
    }

    @Override
    public final String getVersion() {
        return mid;
    }

    @Override
    public final ITSOShell getShellHeader() {
        return this.shell;
    }

    @Override
    public final Directory getDirFile() {
        return this.directory;
    }

    @Override
    public final byte[] readSector(final int sector) throws RTDEException {
        // Maps sector numbers to file IDs in reverse within 16 values: sector 0 gives 0x0F, sector
        // 1 gives 0x0E and sector 15 gives 0x00, while sector 16 wraps back to 0x0F.
        final byte fileID = (byte) ((sector & 0x0F) ^ 0x0F);
        // It uses the 0xBD instruction byte, as selectITSOApdu does, so sendAPDU gathers every
        // continuation frame before the status is checked.
        final byte[] apdu = APDUUtils.constructAPDU((byte) 0x90, (byte) 0xBD, (byte) 0x00, (byte) 0x00,
                new byte[]{
                        fileID, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00
                }, (byte) 0x00);
        LOG.finer("Reading sector " + sector + " (FID " + fileID + ")");
        final APDUResponse response = sendAPDU(apdu);
        LOG.finer("Read sector " + sector);
        // The status checked is the final status left after frame joining, and only DESFIRE_OK
        // passes.
        if (!validateResponse(response)) {
            throw new RTDEException(new Outcome(null, Outcome.Code.ERROR_CM_APDU_SW), "Failed to read sector " + sector + ", SW: " + response.swBytes);
        }
        return response.bytes;
    }

    @Override
    public final APDUResponse sendAPDU(final byte[] command) throws RTDEException {
        APDUResponse response = super.sendAPDU(command);
        // Reading a file or the MID may return additional frames
        if (command[1] == ((byte) 0xBD) || command.equals(readMIDApdu)) {
            // Each continuation frame's bytes are appended, and the last frame's status replaces
            // the status. For example, a 4-byte reply followed by a 3-byte frame ends as 7 bytes.
            while (response.swBytes.equals(DESFIRE_ADDITIONAL_FRAMES)) {
                final APDUResponse frame = super.sendAPDU(additionalFramesApdu);
                final byte[] newArray = Arrays.copyOf(response.bytes, response.bytes.length + frame.bytes.length);
                System.arraycopy(frame.bytes, 0, newArray, response.bytes.length,
                        frame.bytes.length);
                response = new APDUResponse(newArray, frame.swBytes);
            }
        }
        // The recursive call goes through this override, so frames are joined again and the
        // command repeats for as long as the status stays DESFIRE_COMMAND_ABORTED.
        if (response.swBytes.equals(DESFIRE_COMMAND_ABORTED)) {
            LOG.finer("Last APDU aborted a transaction, resending");
            response = sendAPDU(command);
        }
        return response;
    }

    @Override
    public final void readCardData() throws RTDEException {
        super.readCardData();
        // The order matters: the application is selected before the ITSO select and the MID read,
        // and replies 0, 1 and 2 are indexed below in that order.
        final APDUResponse[] responses = sendAPDUs(selectApplicationApdu, selectITSOApdu, readMIDApdu);
        if (validateResponses(responses)) {
            try {
                this.shell = new ITSOShell(responses[1].bytes, 0);
            } catch (final IndexOutOfBoundsException ex) {
                throw new RTDEException(new Outcome(null, Outcome.Code.ERROR_CM_UNSUPPORTED), "Failed to parse shell for DESFire", ex);
            }
            try {
                // The directory lives in the last sector the shell reports. A shell reporting 16
                // sectors leads to sector 15, which readSector turns into file ID 0x00.
                this.directory = new Directory(this.shell, readSector(this.shell.getNumSectors() - 1), 0, true);
                directory.setShellBlocked(this.getShellHeader());
            } catch (final IndexOutOfBoundsException ex) {
                throw new RTDEException(new Outcome(null, Outcome.Code.ERROR_CM_UNSUPPORTED), "Failed to parse directory file for DESFire", ex);
            }
            try {
                final String byteString = ByteUtils.byteArrayToString(responses[2].bytes);
                // Characters 28 to 41 are taken, 14 in all, and prefixed to make 16. A shorter
                // string throws StringIndexOutOfBoundsException, which the catch below handles.
                this.mid = "00" + byteString.substring(28, 42);
            } catch (final IndexOutOfBoundsException ex) {
                throw new RTDEException(new Outcome(null, Outcome.Code.ERROR_CM_UNSUPPORTED), "Failed to parse MID for DESFire", ex);
            }
        } else {
            // All three statuses are reported, because the batch check does not say which reply
            // failed.
            throw new RTDEException(new Outcome(null, Outcome.Code.ERROR_CM_APDU_SW), "Failed to select ITSO and read shell and MID for DESFire card, SWs: "
                    + responses[0].swBytes + ", " + responses[1].swBytes + ", " + responses[2].swBytes);
        }
    }

    @Override
    public final boolean validateResponse(final APDUResponse response) {
        // Any other status counts as failure, including DESFIRE_NO_CHANGES and
        // DESFIRE_APP_NOT_FOUND.
        return DESFIRE_OK.equals(response.swBytes);
    }

    @Override
    public final String generateStartMessage(final int accept, final String cm, final String cs) throws RTDEException {
        // Builds the parent's text, then the shell, a comma, the MID, a comma and the challenge
        // bytes, with no trailing comma.
        final StringBuilder startBuilder = new StringBuilder(super.generateStartMessage(accept, cm, cs));
        startBuilder.append(ByteUtils.byteArrayToString(this.getShellHeader().getFullShell())).append(",");
        startBuilder.append(this.getVersion()).append(",");

        // challengeApdu neither uses 0xBD nor is readMIDApdu, so sendAPDU leaves its
        // DESFIRE_ADDITIONAL_FRAMES status in place, and that status is the success condition
        // checked next.
        final APDUResponse[] responses = sendAPDUs(selectApplicationApdu, challengeApdu);
        if (validateResponse(responses[0]) && responses[1].swBytes.equals(DESFIRE_ADDITIONAL_FRAMES)) {
            startBuilder.append(ByteUtils.byteArrayToString(responses[1].bytes));
        } else {
            throw new RTDEException(new Outcome(null, Outcome.Code.ERROR_CM_APDU_SW), "failed to get Challenge response from DESFire card, SWs: "
                    + responses[0].swBytes + ", " + responses[1].swBytes);
        }
        return startBuilder.toString();
    }
}
