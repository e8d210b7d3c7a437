/*
 * Decodes a parameter file's TLV records into authentication, verify, storage, directory,
 * anti-tear and DF-selection settings, and keeps the raw bytes alongside them. The index
 * constructor parses the bytes with DataParser and passes the records to the list constructor,
 * which walks them once and overwrites field defaults. Unknown tags are ignored. The DF accessors
 * choose the file ID or the path according to which of tags C6 and C7 was seen last.
 */
package com.ixmeto.rtd.enabler.types.itso;

import com.ixmeto.rtd.enabler.common.ByteUtils;
import com.ixmeto.rtd.enabler.common.tlv.DataParser;
import com.ixmeto.rtd.enabler.common.tlv.TlvRecord;

import java.io.Serializable;
import java.util.List;

public class ParameterEF implements Serializable {

	/**
	 * Each field keeps its default when its tag is absent, so storageEFShortFid stays 1 and
	 * dirSize stays 0x60 (96).
	 */
	private short authAlgType = 0x0000;
	private short authP1 = 0x0000;
	private short extAuthP2 = 0x0000;
	private short intAuthP2 = 0x0000;
	private short verifyP1 = 0x0000;
	private short verifyP2 = 0x0000;
	private short storageEFShortFid = 0x0001;
	private short dirSize = 0x0060;
	private short antiTearMech = 0x0000;
	/**
	 * Holds the tag byte of the last C6 or C7 record seen, or 0 if neither appeared; isSelectByFID
	 * and isSelectByPath compare it against those constants.
	 */
	private byte selectMethod = 0x00;
	private byte[] itsoDfFileId = null;
	private byte[] itsoDfPath = null;

	private byte[] fullParamEF;

	public static final byte MUTUAL_AUTHENTICATION_ALGORITHM_SUPPORT = (byte) 0xC1;
	public static final byte VERIFY_COMMAND_PARAMETER = (byte) 0xC2;
	public static final byte STORAGE_EF_SHORT_FILE_ID = (byte) 0xC3;
	public static final byte DIRECTORY_SIZE = (byte) 0xC4;
	public static final byte ANTI_TEAR_MECHANISM = (byte) 0xC5;
	public static final byte ITSO_DF_FILE_ID = (byte) 0xC6;
	public static final byte ITSO_DF_PATH = (byte) 0xC7;

	public static final byte DES_8K_8C = (byte) 0x01;
	public static final byte TDES_16K_8C = (byte) 0x02;
	public static final byte SM_MAC_TDES_16K_8C = (byte) 0x03;

	public static final byte SOFTWARE_ANTI_TEAR_REQ = 0x01;

	public ParameterEF(byte[] aParameterEF, List<TlvRecord> defFile) {

		// Each case assigns without checking, so a tag repeated later in the list overrides values
		// taken from an earlier one.
		for (TlvRecord tag : defFile) {

			switch (tag.getTag()) {
			case MUTUAL_AUTHENTICATION_ALGORITHM_SUPPORT:
				tag.assertLength(4);
				// Casting byte to short sign-extends, so a data byte of 0x81 is stored as -127,
				// not 129.
				this.authAlgType = (short) tag.getData()[0];
				this.authP1 = (short) tag.getData()[1];
				this.extAuthP2 = (short) tag.getData()[2];
				this.intAuthP2 = (short) tag.getData()[3];
				break;
			case VERIFY_COMMAND_PARAMETER:
				tag.assertLength(2);
				this.verifyP1 = (short) tag.getData()[0];
				this.verifyP2 = (short) tag.getData()[1];
				break;
			case STORAGE_EF_SHORT_FILE_ID:
				this.storageEFShortFid = (short) tag.asByte();
				break;
			case DIRECTORY_SIZE:
				this.dirSize = (short) tag.asByte();
				break;
			case ANTI_TEAR_MECHANISM:
				this.antiTearMech = (short) tag.asByte();
				break;
			case ITSO_DF_FILE_ID:
				// If both C6 and C7 appear, selectMethod follows the later record, but both arrays
				// remain set.
				this.selectMethod = tag.getTag();
				this.itsoDfFileId = tag.getData();
				break;
			case ITSO_DF_PATH:
				this.selectMethod = tag.getTag();
				this.itsoDfPath = tag.getData();
				break;
			default:
				break;
			}
		}

		// The caller's array reference is stored as given; getFullParamEF clones it on each read.
		this.fullParamEF = aParameterEF;
	}

	public ParameterEF(byte[] parameterEF, int index) {
      this(parameterEF, new DataParser().parse(parameterEF, index));
	}

	public byte[] getFullParamEF() {
		// Throws NullPointerException if the object was built from null bytes.
		return fullParamEF.clone();
	}

	public short getAuthAlgType() {
		return authAlgType;
	}

	public short getAuthP1() {
		return authP1;
	}

	public short getExtAuthP2() {
		return extAuthP2;
	}

	public short getIntAuthP2() {
		return intAuthP2;
	}

	public short getVerifyP1() {
		return verifyP1;
	}

	public short getVerifyP2() {
		return verifyP2;
	}

	public short getStorageEFShortFID() {
		return storageEFShortFid;
	}

	public short getDirSize() {
		return dirSize;
	}

	public short getAntiTearMech() {
		return antiTearMech;
	}

	public short getSelectMethod() {
		return ByteUtils.b2s(selectMethod);
	}

	public byte[] getITSODFFID() {
		// Throws NullPointerException when no C6 record was seen; the same holds for getITSODFPath
		// without C7.
		return itsoDfFileId.clone();
	}

	public byte[] getITSODFPath() {
		return itsoDfPath.clone();
	}

	public byte[] getITSODF() {
		// When neither tag was seen, isSelectByFID is false, so the path getter is used.
		return isSelectByFID() ? getITSODFFID() : getITSODFPath();
	}

	public String getITSODFString() {
		StringBuilder itsoDFSring = new StringBuilder();

		itsoDFSring.append("0x");

		// Returns null when the selected array is absent; otherwise "0x" followed by two lowercase
		// hex digits per byte, e.g. {0x3F, 0x00} gives "0x3f00". With no select tag, the path
		// branch is taken.
		if (isSelectByFID()) {
			if (itsoDfFileId == null)
				return null;
			
			for (byte b : itsoDfFileId) {
				itsoDFSring.append(String.format("%02x", b));
			}
		} else {
			if (itsoDfPath == null)
				return null;
			
			for (byte b : itsoDfPath) {
				itsoDFSring.append(String.format("%02x", b));
			}
		}

		return itsoDFSring.toString().trim();
	}

	public boolean isSelectByFID() {
		return (ITSO_DF_FILE_ID == selectMethod);
	}

	public boolean isSelectByPath() {
		return (ITSO_DF_PATH == selectMethod);
	}

	@Override
	public String toString() {
		StringBuilder sb;
		sb = new StringBuilder();
		sb.append("ParameterEF [authAlg=");
		sb.append(authAlgType);
		sb.append(", authP1=");
		sb.append(authP1);
		sb.append(", extAuthP2=");
		sb.append(extAuthP2);
		sb.append(", intAuthP2=");
		sb.append(intAuthP2);
		sb.append(", verifyP1=");
		sb.append(verifyP1);
		sb.append(", verifyP2=");
		sb.append(verifyP2);
		sb.append(", storageEFShortFID=");
		sb.append(storageEFShortFid);
		sb.append(", dirSize=");
		sb.append(dirSize);
		sb.append(", antiTearMech=");
		sb.append(antiTearMech);
		sb.append(", selectMethod=");
		if (isSelectByFID()) {
			sb.append("by FID, ");
		} else if (isSelectByPath()) {
			sb.append("by Path, ");
		} else {
			sb.append("Unknown, ");
		}
		// Both arrays are printed whenever they are non-null, whatever the select method.
		if(itsoDfFileId!= null)
		{
			sb.append("itsoDFFID=0x");
			sb.append(ByteUtils.byteArrayToString(itsoDfFileId));
			sb.append(", ");
		}
		if (itsoDfPath != null) {
			sb.append("itsoDFPath=0x");
			sb.append(ByteUtils.byteArrayToString(itsoDfPath));
			sb.append(", ");
		}
		if (fullParamEF != null) {
			sb.append("fullParamEF=0x");
			sb.append(ByteUtils.byteArrayToString(fullParamEF));
		}
		sb.append("]");
		return sb.toString();
	}
}
