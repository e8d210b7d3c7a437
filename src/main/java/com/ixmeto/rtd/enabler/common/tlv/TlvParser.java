package com.ixmeto.rtd.enabler.common.tlv;

import java.util.List;

/**
 * Parses tag / length / value records from a byte array.
 */
public interface TlvParser {
    List<TlvRecord> parse(byte[] data, int offset);
}
