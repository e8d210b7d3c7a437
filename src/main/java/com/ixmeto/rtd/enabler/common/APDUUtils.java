/*
 * Builds command byte arrays laid out as four header bytes, a length byte and the data, with an
 * optional trailing expected-length byte.
 */
package com.ixmeto.rtd.enabler.common;

import java.util.Arrays;

public class APDUUtils {
    private APDUUtils() {
    }

    public static byte[] constructAPDU(byte cos, byte ins, byte p0, byte p1, byte[] data) {
        byte[] apdu;

        if (data == null) {
            // header followed by a zero length byte
            apdu = new byte[5];
        } else {
            apdu = new byte[data.length + 5];
        }

        apdu[0] = cos;
        apdu[1] = ins;
        apdu[2] = p0;
        apdu[3] = p1;

        if (data != null) {
            // The length is cast to one byte, so 300 data bytes are recorded as 44; with null data
            // this byte stays at the array's default of 0.
            apdu[4] = (byte) data.length;
            System.arraycopy(data, 0, apdu, 5, data.length);
        }

        return apdu;
    }

    public static byte[] constructAPDU(byte cos,
                                       byte ins,
                                       byte p0,
                                       byte p1,
                                       byte[] data,
                                       byte le) {
        byte[] apdu = constructAPDU(cos, ins, p0, p1, data);
        // The array grows by one byte and le goes last, so null data gives 6 bytes: header, 0, le.
        byte[] returnApdu = Arrays.copyOf(apdu, apdu.length + 1);
        returnApdu[returnApdu.length - 1] = le;
        return returnApdu;
    }
}
