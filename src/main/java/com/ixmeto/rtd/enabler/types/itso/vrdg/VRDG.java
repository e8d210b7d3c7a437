package com.ixmeto.rtd.enabler.types.itso.vrdg;

import com.ixmeto.rtd.enabler.common.ByteUtils;
import com.ixmeto.rtd.enabler.types.itso.IPEInstanceID;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Parses a 2-byte header, fixed 15-byte VR slots and an optional extension. An 8-byte instance ID
 * and an 8-byte seal follow, starting on a 4-byte boundary.
 */
public class VRDG implements Serializable {
	/**
	 * VRDG Length:<p>
	 * This field contains the length of the VRDG.
	 */
	private byte vrdgLength = 0;
	
	/**
	 * VRDG bitmap:<p>
	 * Bits 1..5 flag the VR types supported by the IPE Instance, bit 0 flags
	 * the presence of a VRDG extension following the VRs.
	 */
	private byte vrdgBitMap = 0;

	private byte formatRev = 0;

	private List<ValueRecord> valueRecords = new ArrayList<ValueRecord>();

	/**
	 * Represents the index of the most recent {@link ValueRecord}
	 * into the container List.
	 */
	private int newestIndex = 0;
	
	/**
	 * The VRDG Extension, or null if not present.
	 */
	private VGX vgExtension = null;

	/**
	 * IPE Identifier:<p>
	 * The IPE Identifier identifies the IPE Instance (see {@link IPEInstanceID}).
	 */
	private IPEInstanceID instanceID = null;

	/**
	 * Seal:<p>
	 * The 8-byte Seal protecting the VRDG.
	 */
	private byte[] seal = null;
	
	/**
	 * The IPE type, which selects the type of the Value Records.
	 */
	private int ipeType = -1;
	
	/**
	 * Extension reference 3 is only valid for IPE type 24, because its reservation count is read
	 * through a cast to VRType24.
	 */
	public VRDG(int ipeType, int offset, byte[] buffer) 
			throws IndexOutOfBoundsException {
		this.ipeType = ipeType;
		int index = offset;
		// Example: bytes 0x29 0x3E give length 10, bitmap 0x13 (two VRs plus the extension flag)
		// and format revision 14.
		vrdgLength = (byte) ((buffer[index] & 0xFC) >>> 2);
		vrdgBitMap = (byte) (((buffer[index] & 0x03) << 4) | ((buffer[index + 1] & 0xF0) >>> 4));
		formatRev = (byte) (buffer[index + 1] & 0x0F); 
		index += 2;
		ValueRecord vr = null;
		
		// Retrieve the Value Records
		while(valueRecords.size() < getNumSupportedVRs()) {
			switch (this.ipeType) {
				case 24 :
					vr = new VRType24(index, buffer);
					break;
						
				case 23 : 
					vr = new VRType23(index, buffer);
					break;
						
				case 22 : 
					vr = new VRType22(index, buffer);
					break;				
	
				case 2  : 
					vr = new VRType2(index, buffer);
			}
			
			// Every VR slot is 15 bytes, whatever its type.
			index += 15;
			valueRecords.add(vr);
		}
		
		// Determine the most recent Vr
		for(int i = 0; i < valueRecords.size(); i++) {
			// Equal numbers, and numbers exactly 10 apart, keep the current newest, so ties
			// resolve to the lowest index.
			if(isLater(valueRecords.get(newestIndex).getTXNSeqNum(), 
					valueRecords.get(i).getTXNSeqNum())) {
				newestIndex = i;
			}
		}

		if(isVRDGExtensionPresent()) {
			// A plain VGX is parsed only for its reference number. The chosen subclass then parses
			// again from the same index.
			switch(new VGX(index, buffer).getVGXRefNum()) {
			
			case 3 :
				// The reservation count comes from the newest VR, which is a type 24 VR
				vgExtension = new VGX3(((VRType24) valueRecords.get(newestIndex)).getNumReservations(), 
						index, buffer);
				break;
				
			case 2 : 
				vgExtension = new VGX2(index, buffer);
				break;
						
			case 1 : 
				vgExtension = new VGX1(index, buffer);
				break;
				
			default :
				vgExtension = new VGX(index, buffer);
			}
		
			// Round the extension length up to a 32-bit boundary
			int bytesRead = vgExtension.getConsumed();
			// Example: a 13-byte extension advances index by 16.
			while((bytesRead % 4) != 0) {
				bytesRead++;
			}
			
			index += bytesRead;
		}
		// This rounds the absolute buffer position, not the distance from offset. Example: at
		// offset 0, a header plus one VR ends at 17, which becomes 20.
		while((index % 4) != 0) {
			index++;
		}
		// Retrieve the InstanceID and the seal
		instanceID = new IPEInstanceID(index, buffer);
		index += 8;
		// copyOfRange zero-fills past the end of the buffer instead of throwing, unless index
		// itself lies beyond it.
		seal = Arrays.copyOfRange(buffer, index, index + 8);
	}

	/**
	 * @return the valueRecords
	 */
	public List<ValueRecord> getValueRecords() {
		return Collections.unmodifiableList(valueRecords);
	}

	/**
	 * @return the most recent VR
	 */
	public ValueRecord getNewestVR() {
		// Null when the bitmap flags no VR types.
		if(valueRecords.size() == 0) {
			return null;
		}
		return valueRecords.get(newestIndex);
		}


	/**
	 * @return the ipeType
	 */
	public int getIPEType() {
		return ipeType;
	}

	/**
	 * @return the vrdgLength
	 */
	public byte getVRDGLength() {
		return vrdgLength;
	}

	/**
	 * @return the vrdgBitMap
	 */
	public byte getVRDGBitMap() {
		return vrdgBitMap;
	}
	
	/**
	 * @see ByteUtils#isBitSet(byte, int)
	 * 
	 * @return true if the VRDG extension is present, false otherwise
	 */
	public boolean isVRDGExtensionPresent() {
		return ByteUtils.isBitSet(vrdgBitMap, 0);
	}

	/**
	 * @return the vgExtension
	 */
	public VGX getVRDGExtension() {
		return vgExtension;
	}

	/**
	 * @return the number of VR types flagged in bits 1..5 of the VRDG bitmap
	 */
	public int getNumSupportedVRs() {
		// 0x3E masks off bit 0, the extension flag, so the count is 0..5.
		int bitCount = Integer.bitCount(vrdgBitMap & (byte) 0x3E);
		return bitCount;
	}

	/**
	 * @return the instanceID
	 */
	public IPEInstanceID getInstanceID() {
		return instanceID;
	}

	/**
	 * @return the seal
	 */
	public byte[] getSeal() {
		return seal.clone();
	}
	
	@Override
	public String toString() {
		String text = "VRDG [" + "length=" + vrdgLength 
				+ ", formatRev=" + formatRev
				+ ", valueRecords=" + valueRecords;
		if(isVRDGExtensionPresent()) {
			 text += ", vgExtension=" + vgExtension;
		}
		
		return text + 
				", instanceID=" + instanceID 
				+ ", seal=0x" 
				+ ByteUtils.byteArrayToString(seal)
				+ "]";
	}
	
	/**
	 * Compares two transaction sequence numbers, allowing for wrap-around.
	 * 
	 * @return true if {@code candidate} is more recent than {@code current}
	 */
	private static boolean isLater(int current, int candidate) {
		// Ahead by 1..9 counts as later, e.g. 5 then 12. Behind by more than 10 is taken as a
		// wrap, e.g. 250 then 3.
		if((candidate > current) && ((candidate - current) < 10)) {
			return true;
		}
		if((candidate < current) && ((current - candidate) > 10)) {
			return true;
		}
		return false;
		}
	}
