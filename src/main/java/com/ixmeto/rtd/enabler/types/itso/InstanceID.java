package com.ixmeto.rtd.enabler.types.itso;

import com.ixmeto.rtd.enabler.common.ByteUtils;

import java.io.Serializable;
import java.util.Arrays;

/**
 * <p>
 * InstanceID class represents 'instance' header on ITSO Instances
 */
public class InstanceID implements Serializable {
    /**
     * One byte for key ID and iteration number, plus four bytes of ISAM ID.
     */
    public static final int PARSED_LENGTH = 5;

    private final byte keyId; // High nibble of the first byte, Key ID

    private final byte iterationNum; // Low nibble of the first byte, iteration number

    /**
     * Built from bytes startIndex+1 to startIndex+4. If the array ends early, copyOfRange pads
     * with zero bytes instead of throwing.
     */
    private final String isamId; // 32 Bits, ISAM ID as hex string


    /**
     * Constructs an instance of InstanceID using the given parameters
     *
     * @param startIndex start index for the instance to be created
     * @param shell      the shell where to extract from
     */
    public InstanceID(int startIndex, byte[] shell) throws IndexOutOfBoundsException {
        // First Byte
        this.keyId = (byte) ((shell[startIndex] & 0xf0) >>> 4);
        // Masking before the shift keeps sign extension out, so both values are 0 to 15. For
        // example, byte 0xA3 gives key ID 10 and iteration 3.
        this.iterationNum = (byte) (shell[startIndex] & 0x0f);

        // Second, third, forth, and fifth bytes
        this.isamId = ByteUtils.byteArrayToString(Arrays.copyOfRange(shell, startIndex + 1, startIndex + PARSED_LENGTH));

    }


    /**
     * Gets the key ID
     *
     * @return the key ID
     */
    public byte getKID() {
        return this.keyId;
    }


    /**
     * Gets iteration number
     *
     * @return iterationNum
     */
    public byte getIterationNum() {
        return iterationNum;
    }


    /**
     * Gets ISAM ID
     *
     * @return isamId
     */
    public String getISAMID() {
        return isamId;
    }


    /**
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        return "InstanceID [Key ID=" + keyId
                + ", Iteration Number=" + iterationNum
                + ", ISAM ID=0x" + isamId + "]";
    }

}
