package com.ixmeto.rtd.enabler.types.card;

import com.ixmeto.rtd.enabler.common.ByteUtils;

import java.util.Arrays;

/**
 * A card's answer to an APDU: the data, then the two status word bytes.
 */
public class APDUResponse {
    public static final SWBytes RESP_OK = new SWBytes((byte) 0x90, (byte) 0x00);

    public final byte[] bytes;
    public final SWBytes swBytes;

    /** Splits the raw answer into the data and its last two bytes, the status word. */
    public APDUResponse(byte[] raw) {
        this(Arrays.copyOf(raw, Math.max(0, raw.length - 2)),
                raw.length < 2 ? new SWBytes((byte) 0, (byte) 0) : new SWBytes(raw[raw.length - 2], raw[raw.length - 1]));
    }

    public APDUResponse(byte[] bytes, SWBytes swBytes) {
        this.bytes = bytes;
        this.swBytes = swBytes;
    }

    /** The status word SW1 SW2. */
    public static class SWBytes {
        public final byte sw1;
        public final byte sw2;

        public SWBytes(byte sw1, byte sw2) {
            this.sw1 = sw1;
            this.sw2 = sw2;
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof SWBytes && ((SWBytes) o).sw1 == sw1 && ((SWBytes) o).sw2 == sw2;
        }

        @Override
        public int hashCode() {
            return (sw1 << 8) | (sw2 & 0xFF);
        }

        @Override
        public String toString() {
            return ByteUtils.byteToString(sw1) + ByteUtils.byteToString(sw2);
        }
    }
}
