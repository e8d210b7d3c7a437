package com.ixmeto.rtd.enabler.common.tlv;

import java.util.List;

/**
 * One tag / length / value record read by a {@link TlvParser} parser.
 */
public interface TlvRecord {
    byte getTag();

    byte[] getData();

    /** Throws IllegalArgumentException unless the value holds exactly {@code expected} bytes. */
    void assertLength(int expected);

    byte asByte();

    /** The value parsed again as a list of records. */
    List<TlvRecord> asBlocks();
}
