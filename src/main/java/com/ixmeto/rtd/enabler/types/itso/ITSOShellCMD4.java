package com.ixmeto.rtd.enabler.types.itso;

import java.util.Arrays;

/**
 * The 3-byte shell of a CMD4 (MIFARE Ultralight) card. Its six BCD digits are the IIN of the
 * ISRN; the card holds no OID, ISSN or check digit, so those digits are zero. The card has one
 * directory entry and one sector of 44 bytes.
 */
public class ITSOShellCMD4 extends ITSOShell {

    public ITSOShellCMD4(byte[] shell) throws IndexOutOfBoundsException {
        super();
        for (int i = 0; i < 3; i++) {
            iinDigits += (shell[i] & 0xF0) >>> 4;
            iinDigits += shell[i] & 0x0F;
        }
        oidDigits = "0000";
        issnDigits = "0000000";
        isrnCheckDigits = "0";
        // A compact shell header with no optional fields
        header = new Header(new byte[2], 0);
        fullShell = Arrays.copyOf(shell, 3);
        sectorSize = 44;
        numSectors = 1;
        numDirEntries = 1;
    }
}
