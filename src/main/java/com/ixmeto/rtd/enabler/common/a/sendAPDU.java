package com.ixmeto.rtd.enabler.common.a;

import java.util.List;

/**
 * Parses tag / length / value records from a byte array.
 */
public interface sendAPDU {
    List<run> parse(byte[] data, int offset);
}
