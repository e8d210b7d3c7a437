// Stand-in for a MIFARE Ultralight card (a device): it holds 16 pages of 4 bytes and answers page
// reads.
package com.ixmeto.cardsim;

import android.os.Bundle;

import java.io.IOException;

/**
 * Pages 0-2 hold the UID and lock bytes, page 3 the one-time bits, pages 4-15 data. A read returns
 * four pages, rolling over from page 15 to page 0.
 */
public class UltralightCard extends StandInCard {
    private final byte[] pages = new byte[64];

    public UltralightCard(byte[] uid) {
        super(uid);
        System.arraycopy(uid, 0, pages, 0, 3);
        System.arraycopy(uid, 3, pages, 4, 4);
    }

    /** Writes data from the first byte of a page on. */
    public void writePages(int page, byte[] data) {
        System.arraycopy(data, 0, pages, page * 4, data.length);
    }

    @Override
    protected int[] techList() {
        return new int[] {1, 9};
    }

    @Override
    protected Bundle[] techExtras() {
        return new Bundle[] {nfcA(0x00, 0x44), new Bundle()};
    }

    @Override
    protected byte[] answer(byte[] command) throws IOException {
        if (command.length != 2 || command[0] != 0x30 || (command[1] & 0xFF) >= 16) {
            throw new IOException("Transceive failed");
        }
        byte[] result = new byte[16];
        for (int i = 0; i < 16; i++) {
            result[i] = pages[((command[1] & 0xFF) * 4 + i) % pages.length];
        }
        return result;
    }
}
