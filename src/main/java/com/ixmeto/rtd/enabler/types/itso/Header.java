/*
 * Decodes a two-byte header into three fields: a 6-bit length, a 6-bit bit map split across both
 * bytes, and a 4-bit format revision.
 */
package com.ixmeto.rtd.enabler.types.itso;

import java.io.Serializable;

public class Header implements Serializable {

    public static final int HEADER_LEN = 2;
    private byte length = 0;
    private byte bitMap = 0;
    private byte formatRevision = 0;

    /**
     * Reads only dataBytes[offset] and dataBytes[offset + 1]; an offset too near the end throws.
     */
    public Header(final byte[] dataBytes, final int offset) throws IndexOutOfBoundsException {
        byte firstHdrByte = dataBytes[offset];

        length = (byte) ((firstHdrByte & 0xfc) >>> 2);

        byte secondHdrByte = dataBytes[offset + 1];

        // Example: for bytes 0x2D and 0x93, the bit map is (9) | (1 << 4) = 25, the length is 11
        // and the revision is 3.
        bitMap = (byte) (((secondHdrByte & 0xf0) >>> 4) | (((firstHdrByte & (3)) << 4)));

        formatRevision =
                (byte) (secondHdrByte & 0xf);
    }

    public byte getLength() {
        return length;
    }

    public byte getBitMap() {
        return bitMap;
    }

    public byte getFormatRevision() {
        return formatRevision;
    }

    @Override
    public String toString() {
        return "Header [length=" + length + ", bitMap=" + bitMap
                + ", formatRevision=" + formatRevision + "]";
    }
}
