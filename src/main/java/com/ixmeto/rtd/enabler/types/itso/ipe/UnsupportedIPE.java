package com.ixmeto.rtd.enabler.types.itso.ipe;

import com.ixmeto.rtd.enabler.common.ByteUtils;
import com.ixmeto.rtd.enabler.types.itso.IPEDirEntry;
import com.ixmeto.rtd.enabler.types.itso.IPEInstanceID;

import java.util.ArrayList;
import java.util.List;

/**
 * UnsupportedIPE object.
 */
public class UnsupportedIPE extends IPE {

	private final List<byte[]> sectors; // sectors

	public UnsupportedIPE(final IPEDirEntry dirEntry, final List<byte[]> sectors) {
		// The header comes from the first sector alone. An empty list throws
		// IndexOutOfBoundsException.
		super(dirEntry, sectors.get(0), 0);
		this.sectors = sectors;

		int offset = 0;
		// Compute sectors data as a byte array
		byte[] data = ByteUtils.concat(4 * getHeader().getLength(), 16, sectors);
		// Instance ID
		instanceID = new IPEInstanceID(offset, data);
		// Seal 64b (8 bytes)
		seal = new byte[8];
		System.arraycopy(data, offset + 8, seal, 0, seal.length);
	}

	/**
	 * Return data in Hex format.
	 *
	 * @return data in Hex format
	 */
	public String getData() {
		return ByteUtils.byteArrayToString(ByteUtils.concat(0, sectors));
	}

	/**
	 * Get Unsupported IPE sectors.
	 *
	 * @return Unsupported IPE sectors
	 */
	public List<byte[]> getSectors() {
		// The list is copied, but the byte arrays are shared with this object.
		return new ArrayList<byte[]>(sectors);
	}

	@Override
	public String toString() {
		StringBuilder s = new StringBuilder();
		s.append("Unsupported Type ").append(getDirEntry().getTYP()).append(" IPE [");
		s.append("dirEntry=").append(getDirEntry()).append(", sectors=[");
		for (final byte[] sector : sectors) {
			s.append(ByteUtils.byteArrayToString(sector)).append(",");
		}
		// The list cannot be empty after construction, so this always removes the trailing comma.
		s.setLength(s.length() - 1);
		s.append("]]");

		return s.toString();
	}
}
