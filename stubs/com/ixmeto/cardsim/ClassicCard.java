// Stand-in for a MIFARE Classic 1K or 4K card (a device): it holds the card's blocks and answers
// sector authentication with key A and block reads.
package com.ixmeto.cardsim;

import android.os.Bundle;

import java.io.IOException;
import java.util.Arrays;

/**
 * Sectors 0-31 hold 4 blocks, sectors 32-39 (4K only) 16; the last block of a sector is its
 * trailer. A block can be read once its sector has been authenticated with the sector's key A.
 */
public class ClassicCard extends StandInCard {
    private final byte[][] blocks;
    private final byte[][] keysA;
    private int authenticatedSector = -1;

    /** @param sectors 16 for a 1K card, 40 for a 4K card */
    public ClassicCard(byte[] uid, int sectors) {
        super(uid);
        blocks = new byte[sectors == 16 ? 64 : 256][16];
        keysA = new byte[sectors][6];
        // Block 0: the UID, its check byte, SAK and ATQA, as the manufacturer writes it
        System.arraycopy(uid, 0, blocks[0], 0, 4);
        blocks[0][4] = (byte) (uid[0] ^ uid[1] ^ uid[2] ^ uid[3]);
        blocks[0][5] = (byte) (sectors == 16 ? 0x08 : 0x18);
    }

    public static int firstBlock(int sector) {
        return sector < 32 ? sector * 4 : 128 + (sector - 32) * 16;
    }

    public static int dataBlocks(int sector) {
        return (sector < 32 ? 4 : 16) - 1;
    }

    /** Writes data over the data blocks of a sector from its first byte on. */
    public void writeSector(int sector, byte[] data) {
        for (int i = 0; i < data.length; i++) {
            int block = firstBlock(sector) + i / 16;
            if (i / 16 >= dataBlocks(sector)) {
                throw new IllegalArgumentException(data.length + " bytes do not fit sector " + sector);
            }
            blocks[block][i % 16] = data[i];
        }
    }

    private static int sectorOf(int block) {
        return block < 128 ? block / 4 : 32 + (block - 128) / 16;
    }

    @Override
    protected int[] techList() {
        return new int[] {1, 8};
    }

    @Override
    protected Bundle[] techExtras() {
        return new Bundle[] {nfcA(blocks.length == 64 ? 0x08 : 0x18, 0x04), null};
    }

    @Override
    protected byte[] answer(byte[] command) throws IOException {
        int block = command.length > 1 ? command[1] & 0xFF : -1;
        if (block < 0 || block >= blocks.length) {
            throw new IOException("Transceive failed");
        }
        switch (command[0]) {
            case 0x60:
                // 60 block uid(4) key(6)
                authenticatedSector = -1;
                if (command.length == 12 && Arrays.equals(Arrays.copyOfRange(command, 6, 12), keysA[sectorOf(block)])) {
                    authenticatedSector = sectorOf(block);
                    return new byte[0];
                }
                throw new IOException("Transceive failed");
            case 0x30:
                if (sectorOf(block) != authenticatedSector) {
                    throw new IOException("Transceive failed");
                }
                return blocks[block].clone();
            default:
                throw new IOException("Transceive failed");
        }
    }
}
