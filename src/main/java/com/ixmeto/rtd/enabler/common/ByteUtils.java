/*
 * Converts between bytes and uppercase hex text, tests single bits and joins byte arrays after
 * skipping leading bytes, with an optional cap on the result length. Hex decoding uses okio's
 * ByteString, and encoding uses the local digit table.
 */
package com.ixmeto.rtd.enabler.common;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.List;

import okio.ByteString;

public class ByteUtils {
    private ByteUtils() {
    }

    public static short b2s(byte b) {
        // The 0xFF mask maps a signed byte to the range 0 to 255, so (byte) -16 gives 240.
        return (short) (b & 0xFF);
    }

    private static final char[] HEX_DIGITS =
            {'0', '1', '2', '3', '4', '5', '6', '7',
                    '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'
            };

    public static String byteArrayToString(byte[] bytes) {
        // A null array gives null, and an empty array gives an empty string.
        if (bytes == null) return null;


        final char[] hexify = new char[bytes.length * 2];
        byte current;
        int index = 0;
        int middleIndex = 0;
        int bytesLength = bytes.length;

        while (index < bytesLength) {
            current = bytes[index];
            // The mask after the arithmetic shift drops sign bits, so byte -16 gives table indexes
            // 15 and 0, which is "F0".
            hexify[middleIndex++] = HEX_DIGITS[(current >> 4) & 0x0F];
            hexify[middleIndex++] = HEX_DIGITS[current & 0x0F];
            index++;
        }

        return new String(hexify);
    }

    public static String byteToString(byte data) {
        char[] chars = new char[2];
        int value = b2s(data);

        // b2s has already limited value to 0 to 255, so the unsigned shift alone yields 0 to 15.
        chars[0] = HEX_DIGITS[value >>> 4];
        chars[1] = HEX_DIGITS[value & 0xF];

        return new String(chars);
    }


    public static String byteArrayToString(byte[] bytes, int startIndex, int length) {
        // Arrays.copyOfRange pads with zero bytes past the end, so asking for 2 bytes from a
        // 1-byte array gives "XX00" with the real byte first.
        return byteArrayToString(Arrays.copyOfRange(bytes, startIndex, startIndex + length));
    }

    public static byte[] stringToByteArray(String arrayString) {
        return ByteString.decodeHex(arrayString).toByteArray();
    }

    public static boolean isBitSet(int value, int bitId) {
        // bitId counts from 0 at the least significant bit; isBitSet(5, 2) is true because 5 is
        // 101 in binary.
        int mask = (1 << bitId);
        return ((value & mask) == mask);
    }

    public static byte[] concat(int skip, byte[]... byteArrays) {
        return concat(skip, Arrays.asList(byteArrays));
    }

    public static byte[] concat(int skip, List<byte[]> byteArrays) {
        return concat(skip, null, byteArrays);
    }

    public static byte[] concat(int skip, Integer maxLen, byte[]... byteArrays) {
        return concat(skip, maxLen, Arrays.asList(byteArrays));
    }

    /**
     * Skips the first skip bytes across all arrays, then copies the rest, capped at maxLen.
     * Example: arrays of 3 and 4 bytes with skip 5 skip the first array, start the second
     * at offset 2, and return its last 2 bytes.
     */
    public static byte[] concat(int skip, Integer maxLen, List<byte[]> byteArrays) {
        if (maxLen != null && maxLen < 0) {
            throw new IllegalArgumentException("length cannot be less than 0, length was " + maxLen);
        }

        // A zero cap returns an empty array before any input array is read.
        if (maxLen != null && maxLen == 0) return new byte[0];
        final ByteArrayOutputStream baos = new ByteArrayOutputStream(maxLen == null ? 100 : maxLen);

        int written = 0;
        for (byte[] data : byteArrays) {
            written += data.length;
            // written is the running total of input bytes; arrays that lie wholly inside the
            // skipped region are passed over.
            if (written <= skip) continue;

            int offset = 0;
            // Only the first array that contributes starts part way in; for arrays of 3 and 4
            // bytes with skip 1, the offset is 3 - (3 - 1) = 1.
            if (baos.size() == 0) {
                offset = data.length - (written - skip);
            }

            int lastWrite = data.length - offset;
            // The cap trims the current array, so maxLen 2 against 4 remaining bytes writes only
            // 2.
            if (maxLen != null && lastWrite > maxLen) {
                lastWrite = maxLen;
            }

            baos.write(data, offset, lastWrite);
            if (maxLen != null) {
                maxLen -= lastWrite;
                // maxLen now holds the bytes still allowed, and the loop stops once it reaches 0.
                if (maxLen <= 0) break;
            }
        }

        return baos.toByteArray();
    }
}
