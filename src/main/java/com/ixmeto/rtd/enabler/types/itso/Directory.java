package com.ixmeto.rtd.enabler.types.itso;

import com.ixmeto.rtd.enabler.common.ByteUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class Directory implements Serializable {
	private Header header;
	protected List<DirEntry> dirEntries = new ArrayList<>();
	private byte[] sct = null;
	private byte[] originalSct = null;
	private short dirSeqNum = 0x00;
	private InstanceID instanceID;
	private byte[] seal;

	protected Directory() {

	}

	/**
	 * Layout read in order from offset: 2-byte header, 5 bytes per directory entry, the SCT,
	 * 1-byte sequence number, 5-byte instance ID, then an 8-byte seal. Throws
	 * IndexOutOfBoundsException if data is too short.
	 */
	public Directory(ITSOShell shell, byte[] data, int offset, boolean initializePurse) throws IndexOutOfBoundsException {
		short SCTSize = shell.getSCTLength();
		short numEntries = shell.getNumDirEntries();
		// The header must be parsed first because getNumLogEntries reads its bitmap to split the
		// entries.
		header = new Header(data, offset);
		offset += Header.HEADER_LEN;
		// each directory entry is 5 bytes long
		byte[] entry = new byte[DirEntry.LENGTH];
		boolean empty;

		// The last getNumLogEntries() slots hold log entries and every slot before them is a
		// product entry.
		for (int i = 0; i < (numEntries - getNumLogEntries()); ++i) {
			empty = true;
			for (int j = 0; j < DirEntry.LENGTH; ++j) {
				entry[j] = data[offset++];
				if (entry[j] != 0) {
					empty = false;
				}
			}

			if (!empty) {
				dirEntries.add(new IPEDirEntry(entry, 0, i));
			} else {
				// An all-zero entry is kept as null so list positions stay equal to entry indexes.
				dirEntries.add(null);
			}
		}

		for (int i = numEntries - getNumLogEntries(); i < numEntries; i++) {
			empty = true;
			for (int j = 0; j < DirEntry.LENGTH; ++j) {
				entry[j] = data[offset++];
				if (entry[j] != 0) {
					empty = false;
				}
			}

			if (!empty) {
				// if its the default logging entry then set the AID to the default
				// otherwise just try to set it to the index + 1
				if (initializePurse) {
					dirEntries.add(new LogDirEntry(entry, i, 14));
				} else {
					dirEntries.add(new LogDirEntry(entry, i, i + 1));
				}
			} else {
				dirEntries.add(null);
			}
		}

		originalSct = new byte[SCTSize];
		System.arraycopy(data, offset, originalSct, 0, SCTSize);
		// The unpacked SCT holds numSectors - 3 values, one per product entry index.
		sct = unpackSct(shell.getNumSectors(), originalSct);

		offset += SCTSize;

		dirSeqNum = ByteUtils.b2s(data[offset++]);
		instanceID = new InstanceID(offset, data);
		// the instance ID occupies 5 bytes
		offset += InstanceID.PARSED_LENGTH;

		seal = Arrays.copyOfRange(data, offset, offset + 8);
		// Now set the Products State
		for (int i = 0; i < ((numEntries - getNumLogEntries())); ++i) {
			if (getDirEntry(i) != null) {
				IPEDirEntry ref = (IPEDirEntry) getDirEntry(i);

				// first check to see if we have an SCT

				if (sct.length > 0) {
					// if so get the sct parameter from the corresponding index
					byte cur = sct[i];

					// SCT values are 1-based, so sct[last - 1] is the entry for sector last. The
					// walk stops at a terminator (numSectors - 1 or numSectors - 2), when an
					// entry points to itself, or after one step per SCT entry (a cycle).
					int last = cur;
					int steps = 0;
					// follow the chain to the last block as long as we haven't found a FF/FE and
                    // we don't have a circular chain
					while (cur > 0 && cur < (shell.getNumSectors() - 2) && steps++ < sct.length && (last != (cur = sct[last - 1]))) {
						last = cur;
					}
					// determine the state based on the last cur value
					if (last == (shell.getNumSectors() - 1)) {
						ref.setProductState(IPEDirEntry.ProductState.VALID);
					} else if (last == (shell.getNumSectors() - 2)) {
						ref.setProductState(IPEDirEntry.ProductState.BLOCKED);
					} else {
						ref.setProductState(IPEDirEntry.ProductState.UNUSED);
					}
				} else {
					// no SCT, so the product is treated as unused
					ref.setProductState(IPEDirEntry.ProductState.UNUSED);
				}
			}
		}
	}

	public void setShellBlocked(ITSOShell shell) {
		shell.setBlocked(this.isShellBlocked());
	}

	/**
	 * @return the header
	 */
	public Header getHeader() {
		return header;
	}

	public boolean isShellBlocked() {
		return ByteUtils.isBitSet(header.getBitMap(), 0);
	}

	/**
	 * Returns how many log entries are in the directory
	 * 
	 * @return 0 = none, 1 = single, 2 = dual
	 */
	public byte getNumLogEntries() {
		// Bit 1 wins if both bits are set, so the result is 1.
		if (ByteUtils.isBitSet(header.getBitMap(), 1)) {
			return 1;
		} else {
			if (ByteUtils.isBitSet(header.getBitMap(), 2)) {
				return 2;
			}
		}
		return 0;
	}

	/**
	 * @return the dirEntries
	 */
	public List<DirEntry> getDirEntries() {
		// Nulls are dropped here, so positions in this list do not match getDirEntry indexes.
		List<DirEntry> copyList = new ArrayList<>(dirEntries);

		for (Iterator<DirEntry> iterator = copyList.iterator(); iterator.hasNext();) {
			if (iterator.next() == null) {
				iterator.remove();
			}
		}

		return copyList;
	}

	public DirEntry getDirEntry(int index) {
		return dirEntries.get(index);
	}

	/**
	 * @return the sct
	 */
	public byte[] getSct() {
		if (sct == null) {
			return null;
		}

		return sct.clone();
	}

	public byte[] getOriginalSCT() {
		if (originalSct == null) {
			return null;
		}

		return originalSct.clone();
	}

	/**
	 * @return the directory sequence number
	 */
	public short getDirSeqNum() {
		return dirSeqNum;
	}

	/**
	 * @return the KID
	 */
	public byte getKID() {
		return instanceID.getKID();
	}

	/**
	 * @return the ins
	 */
	public byte getIns() {
		return instanceID.getIterationNum();
	}

	/**
	 * @return the isamID
	 */
	public String getIsamID() {
		return instanceID.getISAMID();
	}

	/**
	 * @return the instanceID
	 */
	public InstanceID getInstanceID() {
		return instanceID;
	}

	/**
	 * @return the seal
	 */
	public byte[] getSeal() {
		if (seal == null) {
			return null;
		}
		return seal.clone();
	}

	private static byte[] unpackSct(short numSectors, byte[] sct) {
		int bitsPerValue = 0;

		// Calculates how many bits per SCT value are required for the specified
        // number of sectors

		for (int i = 0; (i < (numSectors * 2)); bitsPerValue++, i = 1 << bitsPerValue) {
			if (i >= numSectors) {
				break;
			}
		}

		int bits = 8;
		int offset = 0;

		byte[] result = new byte[numSectors - 3];

		// Values are packed most significant bit first and may straddle bytes. With 4 bits, byte
		// 0xAB yields 0xA then 0xB.
		for (int i = 0; i < result.length; i++) {
			if ((bits - bitsPerValue) > 0) {
				result[i] = (byte) ((sct[offset] & 0xFF) << (8 - bits));
				result[i] = (byte) ((result[i] & 0xFF) >>> (8 - bitsPerValue));
				bits -= bitsPerValue;
			} else {
				int current = offset;
				result[i] = sct[offset++];

				switch (bits) {
					case 1 :
						result[i] = (byte) (result[i] & 0x01);
						break;
					case 2 :
						result[i] = (byte) (result[i] & 0x03);
						break;
					case 3 :
						result[i] = (byte) (result[i] & 0x07);
						break;
					case 4 :
						result[i] = (byte) (result[i] & 0x0F);
						break;
					case 5 :
						result[i] = (byte) (result[i] & 0x1F);
						break;
					case 6 :
						result[i] = (byte) (result[i] & 0x3F);
						break;
					case 7 :
						result[i] = (byte) (result[i] & 0x7F);
						break;
					case 8 :
						break;
				}
				result[i] = (byte) (result[i] << (bitsPerValue - bits));
				bits = (8 - (bitsPerValue - bits));
				result[i] = (byte) (result[i] + ((sct[offset] & 0xFF) >>> bits));

				offset = current + 1;
			}
		}

		return result;
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("Directory [");
		builder.append("header=").append(header).append(", ");

		if (dirEntries != null) {
			builder.append("dirEntries=").append(getDirEntries()).append(", ");
		}

		if (sct != null) {
			builder.append("sct=[");
			for (int i = 0; i < (sct.length - 1); ++i) {
				// Printed 1-based to match the sector numbers used as SCT values.
				builder.append(i + 1).append(":").append(sct[i]).append(", ");
			}
			builder.append(sct.length).append(":").append(sct[sct.length - 1]).append("], ");
		}

		builder.append("dirSeqNum=").append(dirSeqNum).append(", ");
		if (instanceID != null) {
			builder.append("instanceID=").append(instanceID).append(", ");
		}

		if (seal != null) {
			builder.append("seal=0x").append(ByteUtils.byteArrayToString(seal)).append(", ");
		}
		builder.append("isShellBlocked=").append(isShellBlocked()).append("]");
		return builder.toString();
	}

	public boolean isNewerThan(Directory o) {
		// Sequence 0 after 0xFF counts as newer (wrap-around), and 0xFF before 0 as older. An
		// equal sequence number also counts as newer.
		if (o.dirSeqNum == 0xFF) {
			if (dirSeqNum == 0) {
				return true;
			}
		}
		if (dirSeqNum == 0xFF && o.dirSeqNum == 0) {
			return false;
		}

		if (o.dirSeqNum <= dirSeqNum) {
			return true;
		} else {
			return false;
		}
	}

}
