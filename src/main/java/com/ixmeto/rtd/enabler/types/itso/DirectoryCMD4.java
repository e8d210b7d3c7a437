package com.ixmeto.rtd.enabler.types.itso;

/**
 * The directory of a CMD4 (MIFARE Ultralight) card: a single 5-byte product entry, with no
 * header, SCT, sequence number, instance ID or seal.
 */
public class DirectoryCMD4 extends Directory {

    public DirectoryCMD4(byte[] data, int offset) throws IndexOutOfBoundsException {
        super();
        boolean empty = true;
        for (int i = 0; i < DirEntry.LENGTH; i++) {
            if (data[offset + i] != 0) {
                empty = false;
            }
        }
        dirEntries.add(empty ? null : new IPEDirEntry(data, offset, 0));
    }
}
