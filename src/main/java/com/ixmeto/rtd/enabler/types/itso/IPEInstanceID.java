/*
 * Builds on InstanceID's parsing by copying bytes offset + 5 up to offset + 8 (three bytes) and
 * turning them into a string with ByteUtils. toString prints that string after a 0x prefix.
 */
package com.ixmeto.rtd.enabler.types.itso;

import com.ixmeto.rtd.enabler.common.ByteUtils;

import java.io.Serializable;
import java.util.Arrays;

/**
 * IPE instance ID.
 *
 */
public class IPEInstanceID extends InstanceID implements Serializable {
    /**
     * PARSED_LENGTH is the exclusive end of the copy, relative to offset.
     */
    public static final int PARSED_LENGTH = 8;

    private String isamSeqNum;

    public IPEInstanceID(final int offset, final byte[] dataBytes) throws IndexOutOfBoundsException {
        super(offset, dataBytes);

        // If the array ends before offset + 8, Arrays.copyOfRange pads the copy with zero bytes.
        isamSeqNum = ByteUtils.byteArrayToString(Arrays.copyOfRange(dataBytes, offset
                + 5, offset + PARSED_LENGTH));
    }

    public String getISAMSeqNum() {
        return isamSeqNum;
    }

    @Override
    public String toString() {
        // @formatter:off
        return "IPEInstanceID [Key ID=" + getKID() + ", Iteration Number=" + getIterationNum()
                + ", ISAM ID=0x" + getISAMID() + ", ISAM Sequence Number=0x" + isamSeqNum + "]";
        // @formatter:on
    }

}
