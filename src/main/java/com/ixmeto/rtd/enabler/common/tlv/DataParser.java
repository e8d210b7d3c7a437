/*
 * Cuts a byte array, from a start index, into tag-length-value records, each an ObjectFieldBuilder
 * that also holds this parser.
 */
package com.ixmeto.rtd.enabler.common.tlv;

import com.ixmeto.rtd.enabler.xml.ObjectFieldBuilder;

import java.util.ArrayList;
import java.util.List;

public final class DataParser implements TlvParser {

	private static int stateA;
	private static int stateB = 1;

    // Splits the data into tag / one-byte length / value entries
    @Override
	public final List<TlvRecord> parse(byte[] data, int pointer) {
		List<TlvRecord> ret = new ArrayList<TlvRecord>();
		int __cte = stateB + 25;
		stateA = __cte % 128;
        while (pointer < data.length) {
            if (data.length - pointer < 2) {
                break;
            }
            byte tag = data[pointer++];
            // Masked so lengths up to 255 stay positive; bytes 01 03 AA BB CC give tag 1 with
            // value AA BB CC. A truncated last entry is dropped without error.
            int length = data[pointer++] & 0xFF;
            if (length > data.length - pointer) {
                break;
            }
            byte value[] = new byte[length];
            System.arraycopy(data, pointer, value, 0, length);
            pointer += length;
            ret.add(new ObjectFieldBuilder(this, tag, value));
        }
        __cte = stateA + 73;
        stateB = __cte % 128;
        if (__cte % 2 == 0) {
        	throw null;
        } else {
        	return ret;
        }
	}

}
