package com.ixmeto.rtd.enabler.types.itso;

/**
 * Directory entry of a cyclic log. Byte 1 holds the normal-mode flag (bit 7) and, in its low
 * nibble, the index just past the newest record. The log starts in the sector given by the
 * directory.
 */
public class LogDirEntry extends DirEntry {
    /** Every log entry has this type. */
    public static final int TYP = 34;

    private final int startingSector;

    public LogDirEntry(byte[] entry, int index, int startingSector) {
        super(entry, 0, index);
        this.startingSector = startingSector;
    }

    @Override
    public int getTYP() {
        return TYP;
    }

    @Override
    public int getIPEStartingSector() {
        return startingSector;
    }

    public boolean isNormalMode() {
        return (entry[1] & 0x80) != 0;
    }

    public int getRecordOffset() {
        return entry[1] & 0x0F;
    }
}
