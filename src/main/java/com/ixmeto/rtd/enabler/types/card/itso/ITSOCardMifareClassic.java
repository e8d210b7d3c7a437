/*
 * Base for Mifare Classic card types. It reads sectors block by block through a
 * MifareClassicHelper and leaves out each sector trailer. Key A authentication runs only when the
 * requested sector differs from the last one, tracked in lastSector. readCardData reads sector 0
 * and builds an 8-byte MID from its first four bytes, reversed behind four zero bytes. It then
 * parses the shell from what follows the first 16-byte block.
 */
package com.ixmeto.rtd.enabler.types.card.itso;

import com.ixmeto.rtd.enabler.common.ByteUtils;
import com.ixmeto.rtd.enabler.types.Outcome;
import com.ixmeto.rtd.enabler.types.RTDEException;
import com.ixmeto.rtd.enabler.types.card.MifareClassicHelper;
import com.ixmeto.rtd.enabler.types.itso.ITSOShell;

import java.util.Arrays;

/**
 * Base class for Mifare Classic cards
 *
 */
abstract class ITSOCardMifareClassic extends ITSOCard {

    private final MifareClassicHelper helper;
    private ITSOShell shell;
    private String mid = "";
    // For Mifare Classic, define Key A
    private static final byte[] keyA = {
            (byte) 0x00, (byte) 0x00, (byte) 0x00,
            (byte) 0x00, (byte) 0x00, (byte) 0x00
    };
    /**
     * Starts at -1, which matches no sector, so the first read always authenticates.
     */
    private int lastSector = -1;

    public ITSOCardMifareClassic(final MifareClassicHelper helper, final String TID) throws RTDEException {
        super(helper, TID);
        this.helper = helper;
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
    public void readCardData() throws RTDEException {
        super.readCardData();
        final byte[] firstSectors = readSector(0);
        // Bytes 3, 2, 1, 0 are placed in reverse order after four zero bytes.
        mid = ByteUtils.byteArrayToString(new byte[]{
                0, 0, 0, 0, firstSectors[3], firstSectors[2], firstSectors[1], firstSectors[0]
        });
        // Sector 0 yields three blocks, or 48 bytes, so dropping the first block leaves 32 bytes
        // for the shell.
        final byte[] shellBytes = Arrays.copyOfRange(firstSectors, 16, firstSectors.length);
        try {
            this.shell = new ITSOShell(shellBytes, 0);
        } catch (final IndexOutOfBoundsException ex) {
            throw new RTDEException(new Outcome(null, Outcome.Code.ERROR_CM_UNSUPPORTED), "Failed to parse shell for Mifare 4K", ex);
        }
    }

    @Override
    public byte[] readSector(final int sector) throws RTDEException {
        // For example, sector 5 gives 3 blocks and 48 bytes, while sector 35 gives 15 blocks and
        // 240 bytes.
        final int bytesInBlock = 16;
        // The sector trailer block is not read
        final int blocks = blocksInSector(sector) - 1;
        byte[][] blockRead;
        final byte[] rtn = new byte[blocks * bytesInBlock];
        // Consecutive reads of the same sector reuse the earlier authentication. The key array is
        // cloned so the static copy cannot be changed through the helper.
        if (lastSector != sector) {
            helper.authenticateSectorWithKeyA(keyA.clone(), firstBlockOfSector(sector));
            lastSector = sector;
        }
        blockRead = new byte[blocks][];
        for (int i = 0; i < blocks; i++) {
            blockRead[i] = helper.readBlock(firstBlockOfSector(sector) + i);
            System.arraycopy(blockRead[i], 0, rtn, (i * bytesInBlock), bytesInBlock);
        }
        return rtn;
    }

    private static int blocksInSector(final int sector) {
        // Sectors 0 to 31 have 4 blocks; sector 32 and above have 16.
        return (sector < 32) ? 4 : 16;
    }

    /**
     * Gets the first block of a sector
     *
     * @param sector the sector
     * @return the number of the first block in the sector
     */
    protected static int firstBlockOfSector(final int sector) {
        // Sectors above 32 on a Mifare 4K card hold more blocks
        final int extraSectors = (sector > 32) ? (sector - 32) : 0;
        // Sector 32 starts at block 128, and sector 33 has one extra sector, giving 16 + 32 * 4 =
        // 144. That is just after sector 32's 16 blocks.
        final int mifare4KOffset = extraSectors * blocksInSector(32);
        return mifare4KOffset + (sector - extraSectors) * blocksInSector(0);
    }
}
