package com.ixmeto.rtd.enabler.types.itso;

import com.ixmeto.rtd.enabler.common.ByteUtils;

import java.io.Serializable;
import java.util.Arrays;

/**
 * One 5-byte directory entry: a product (IPE) or a log. The index is the entry's position in the
 * directory.
 */
public abstract class DirEntry implements Serializable {
    /** Each directory entry is 5 bytes long. */
    public static final int LENGTH = 5;

    /** A copy: the directory reuses the array it passes for every entry. */
    protected final byte[] entry;
    private final int index;

    protected DirEntry(byte[] entry, int offset, int index) {
        this.entry = Arrays.copyOfRange(entry, offset, offset + LENGTH);
        this.index = index;
    }

    public int getIndex() {
        return index;
    }

    /** The entry's type: the IPE type, or 34 for a log. */
    public abstract int getTYP();

    /** The sector the product or log starts in. */
    public abstract int getIPEStartingSector();

    @Override
    public String toString() {
        return getClass().getSimpleName() + " [index=" + index + ", TYP=" + getTYP() + ", startingSector="
                + getIPEStartingSector() + ", entry=0x" + ByteUtils.byteArrayToString(entry) + "]";
    }
}
