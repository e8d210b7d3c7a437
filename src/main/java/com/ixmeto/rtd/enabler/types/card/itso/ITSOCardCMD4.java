/*
 * Reads a CMD4 card through an UltralightHelper, which is kept in its own typed field because the
 * parent only holds it as a general helper. The constructor calls refreshCard from the parent,
 * then logs that the card is CMD4. readCardData reads from page 6 and splits those bytes into the
 * shell header (bytes 0 to 2) and the directory (bytes 3 to 7), stored for the getters. readSector
 * ignores its argument and always builds the same 44-byte image from pages 10, 3, 8 and 14.
 */
package com.ixmeto.rtd.enabler.types.card.itso;

import com.ixmeto.rtd.enabler.common.ByteUtils;
import com.ixmeto.rtd.enabler.types.Outcome;
import com.ixmeto.rtd.enabler.types.RTDEException;
import com.ixmeto.rtd.enabler.types.card.UltralightHelper;
import com.ixmeto.rtd.enabler.types.itso.Directory;
import com.ixmeto.rtd.enabler.types.itso.DirectoryCMD4;
import com.ixmeto.rtd.enabler.types.itso.ITSOShell;
import com.ixmeto.rtd.enabler.types.itso.ITSOShellCMD4;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.logging.Logger;

/**
 * Wrapper class for CMD4 card and UL card
 */
public final class ITSOCardCMD4 extends ITSOCard {

    private final UltralightHelper helper;
    private static final Logger LOG = Logger.getLogger(ITSOCardCMD4.class.getName());
    /**
     * Both stay null until readCardData has parsed them.
     */
    private ITSOShell shell = null;
    private Directory directory = null;

    public ITSOCardCMD4(final UltralightHelper helper, final String TID) throws RTDEException {
        super(helper, TID);
        this.helper = helper;
        LOG.info("Checking if card is CMD4 (Mifare Ultra Light)...");
        refreshCard();
        LOG.info("Card is CMD4.");
    }

    @Override
    public final String getVersion() {
        // The version is the string form of the inherited filler bytes, not anything read from
        // this card's own pages.
        return ByteUtils.byteArrayToString(filler);
    }

    @Override
    public final ITSOCardType getCardType() {
        return ITSOCardType.CMD4;
    }

    @Override
    public final ITSOShell getShellHeader() {
        return shell;
    }

    @Override
    public final Directory getDirFile() {
        return directory;
    }

    @Override
    public final void readCardData() throws RTDEException {
        super.readCardData();
        // An IndexOutOfBoundsException thrown while slicing or parsing either part is reported as
        // ERROR_CM_UNSUPPORTED instead of escaping.
        final byte[] earlyParts = helper.readPages(6);
        try {
            this.shell = new ITSOShellCMD4(Arrays.copyOfRange(earlyParts, 0, 3));
        } catch (final IndexOutOfBoundsException ex) {
            throw new RTDEException(new Outcome(null, Outcome.Code.ERROR_CM_UNSUPPORTED), "Failed to parse shell for Mifare Ultralight", ex);
        }
        try {
            this.directory = new DirectoryCMD4(Arrays.copyOfRange(earlyParts, 3, 8), 0);
        } catch (final IndexOutOfBoundsException ex) {
            throw new RTDEException(new Outcome(null, Outcome.Code.ERROR_CM_UNSUPPORTED), "Failed to parse directory for Mifare Ultralight", ex);
        }
    }

    @Override
    public final int getSectorSize(final int sector) {
        // Fixed for every sector, and equal to 16 + 8 + 8 + 8 + 4 bytes, the total readSector
        // writes.
        return 44;
    }

    @Override
    public final byte[] readSector(final int sector) throws RTDEException {
        final ByteArrayOutputStream baos = new ByteArrayOutputStream(44);
        // Page 3 is read once and split: its bytes 4 to 11 fill offsets 16 to 23, and its bytes 0
        // to 3 fill the last four offsets, 40 to 43.
        final byte[] protectedpart = helper.readPages(3);
        // Each read must return at least as many bytes as are sliced from it, or write throws
        // IndexOutOfBoundsException.
        baos.write(helper.readPages(10), 0, 16);
        baos.write(protectedpart, 4, 8);
        baos.write(helper.readPages(8), 0, 8);
        baos.write(helper.readPages(14), 0, 8);
        baos.write(protectedpart, 0, 4);
        return baos.toByteArray();
    }
}
