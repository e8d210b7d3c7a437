package com.ixmeto.rtd.enabler.types.itso;

import com.ixmeto.rtd.enabler.common.ByteUtils;

import java.io.Serializable;
import java.util.Arrays;

/**
 * <p>
 * Represents the LOC block #1 as specified in the ITSO specs.
 */
public class LOC1 implements Serializable {
    private final LOCE loce;

    private final byte[] fullLoc1;


    /**
     * Constructs an instance of LOC1 using the given parameters
     *
     * @param itsoBytes full instance of one interworking organisation block
     * @param startIdx  start index for the LOC1 block to be created
     */
    public LOC1(int startIdx, byte[] itsoBytes) throws IndexOutOfBoundsException {
        byte locId = itsoBytes[startIdx];
        startIdx += 1;
        short length = ByteUtils.b2s(itsoBytes[startIdx]);
        startIdx += 1;
        // LOCE receives the index of the first body byte, plus the ID and length read above.
        loce = new LOCE(startIdx, itsoBytes, locId, length);
        // startIdx has already moved past the ID and length bytes, so -2 starts the copy at the
        // LOC ID. For example, start 10 and length 6 copy indices 10 to 17.
        fullLoc1 = Arrays.copyOfRange(itsoBytes, startIdx - 2, startIdx + length);
    }

    /**
     * Gets the LOCE
     *
     * @return LOCE
     */
    public LOCE getLOCE() {
        return loce;
    }

    /**
     * Gets the Full LOC1 in byte[]
     *
     * @return Full LOC1 in byte[]
     */
    public byte[] getFullLOC1() {
        return fullLoc1.clone();
    }

    /**
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        // Index 1 of the copy is the raw length byte.
        return "LOC1 [Length=" + fullLoc1[1] + ", LOCE=" + loce
                + ", Full LOC1=0x" + ByteUtils.byteArrayToString(fullLoc1) + "]";

    }

}
