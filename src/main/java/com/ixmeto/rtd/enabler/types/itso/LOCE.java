package com.ixmeto.rtd.enabler.types.itso;

import com.ixmeto.rtd.enabler.common.ByteUtils;

import java.io.Serializable;

/**
 * A location: its location ID and its body bytes, kept as read.
 */
public class LOCE implements Serializable {
    private final short locId;
    private final byte[] value;

    /**
     * @throws IndexOutOfBoundsException if the body runs past the end of data
     */
    public LOCE(int offset, byte[] data, byte locId, int length) throws IndexOutOfBoundsException {
        // Location IDs 200 to 215 arrive as negative bytes, so the ID is read unsigned.
        this.locId = ByteUtils.b2s(locId);
        this.value = new byte[length];
        System.arraycopy(data, offset, value, 0, length);
    }

    @Override
    public String toString() {
        return "LOCE [locId=" + locId + ", value=0x" + ByteUtils.byteArrayToString(value) + "]";
    }
}
