/*
 * Decodes one IPE record from a raw byte array and exposes its fields through getters and a
 * summary string. The constructor moves a single cursor through the array. It reads the fixed
 * fields first, then a paid amount whose width depends on the header's format revision, then
 * optional blocks chosen by header bitmap bits, and finally hands the cursor to the inherited tail
 * reader. The presence checks drive both parsing and toString, so each optional field is read and
 * printed under the same condition. The newest value record comes from the inherited lookup and is
 * cast to VRType23.
 */
package com.ixmeto.rtd.enabler.types.itso.ipe;

import static com.ixmeto.rtd.enabler.common.ByteUtils.b2s;
import static com.ixmeto.rtd.enabler.common.ByteUtils.byteArrayToString;
import static com.ixmeto.rtd.enabler.common.ByteUtils.isBitSet;
import static com.ixmeto.rtd.enabler.common.CalendarUtils.createITSODate;
import static com.ixmeto.rtd.enabler.common.CalendarUtils.getRTDSFormattedDateWithTime;

import com.ixmeto.rtd.enabler.common.CalendarUtils;
import com.ixmeto.rtd.enabler.types.itso.Amount;
import com.ixmeto.rtd.enabler.types.itso.IPEDirEntry;
import com.ixmeto.rtd.enabler.types.itso.ITSOCodeResolver.AccomodationClassCode;
import com.ixmeto.rtd.enabler.types.itso.LOC1;
import com.ixmeto.rtd.enabler.types.itso.vrdg.VRType23;
import com.ixmeto.rtd.enabler.types.itso.vrdg.ValueRecord;

import java.util.Calendar;

public class Type23 extends IPE {
	
private short removeDate;
private int productRetailer;
private short flags;
private byte passbackTime;
private Calendar issueDate;
private byte validityCode;
private short expiryTime;
private AccomodationClassCode classCode;
private short numAdults;
private short numChildren;
private short numConcession;
private Amount amountPaid;
private String photocardNumber;
private short promotionCode;
private int cpicc;

/**
 *  given the start of the data block method can process the fields using the header data
 * @throws IndexOutOfBoundsException 
 */
Type23(IPEDirEntry dirDetails, byte[] data) throws IndexOutOfBoundsException {
	super(dirDetails, data, 0);

	// Bytes 0 and 1 are not read here. Every later read advances this cursor, so field order in
	// the constructor must match byte order in the data.
	int pos=2;
	
	removeDate = b2s(data[pos++]);
	// Big-endian unsigned 16-bit value, e.g. bytes 0x01,0x2C give 300.
	productRetailer = (data[pos++] & 0xff) << 8 | (data[pos++] & 0xff);
	flags = b2s(data[pos++]);
	// Only the low 6 bits are kept, so the value ranges from 0 to 63.
	passbackTime = (byte)(data[pos++] & 0x3f);
	// Combines the low 6 bits of one byte with the next byte into a 14-bit value for
	// createITSODate. For example, 0x41,0x00 gives 0x100 = 256.
	issueDate = createITSODate((data[pos++] & 0x3f) << 8 | (data[pos++] & 0xff));
	// One byte is shared by two fields. The top 5 bits become validityCode, and the low 3 bits
	// become the high part of an 11-bit expiryTime. For example, b = 0xAB with next byte 0x20
	// gives validityCode 21 and expiryTime (3 << 8) | 0x20 = 800.
	byte b = data[pos++];
	validityCode = (byte) ((b & 248) >>> 3);
	expiryTime = (short) (((b & 7) << 8) | (data[pos++] & 0xff));
	
	// The low 3 bits index the enum's constants directly, so a value at or above the constant
	// count throws ArrayIndexOutOfBoundsException.
	classCode = AccomodationClassCode.values()[data[pos++] & 7];
	numAdults = b2s(data[pos++]);
	numChildren = b2s(data[pos++]);
	numConcession = b2s(data[pos++]);
	
	byte currencyCode = (byte) (data[pos++] & 0xf);
	int amountValue = 0;
	byte dataFormatVersion = getHeader().getFormatRevision();
	// Revision 2 stores the amount in 4 bytes and other revisions use 2. Every later offset
	// therefore shifts by two bytes between revisions.
	if (dataFormatVersion == 2){
		amountValue =  (data[pos++] << 24 |
				(data[pos++] & 0xff) << 16 |
				(data[pos++] & 0xff) << 8 |
				data[pos++] & 0xff);
	}
	else
		amountValue = (data[pos++] << 8 | (data[pos++] & 0xff));
	
	b = data[pos++];
	// The low nibble of b and the next byte form a 12-bit value, and the high nibble of b is
	// passed separately. For example, 0x31,0x02 gives 3 and 0x102 = 258.
	short amountExp = (short) ((b & 0xf) << 8 | (data[pos++] & 0xff));
	amountPaid = new Amount((byte) ((b & 0xf0) >>> 4), amountExp, currencyCode, amountValue);
	// The photocard number spans 4 bytes, and the cursor is advanced by hand because
	// byteArrayToString does not move it.
	photocardNumber = byteArrayToString(data, pos, 4);
	pos += 4;
	promotionCode = b2s(data[pos++]);
	cpicc = (data[pos++] & 0xff) << 8 | (data[pos++] & 0xff);
	
	// When bit 3 is clear, mode, maxTransfers, timeLimit and valRideJourney keep their defaults of
	// 0 or null.
	if (getAreAdditionalFieldsPresent()) {
		mode = (byte) (data[pos++] & 0xf);
		maxTransfers = b2s(data[pos++]);
		timeLimit = b2s(data[pos++]);
		
		amountValue = (data[pos++] << 8 | (data[pos++] & 0xff));
		currencyCode = (byte) (data[pos++] & 0xf);
		valRideJourney = new Amount((byte) 0, currencyCode, (short) amountValue);
	}
	
	// In revision 2, route code, origin and destination are all tied to the destination bit, so
	// the three are read together or not at all.
	if (isRouteCodePresent()) {
		routeCode = byteArrayToString(data, pos, 5);
		pos += 5;
	}

	if(isOriginPresent()){
		// LOC1 entries can differ in length, so the cursor advances by the decoded entry's full
		// length rather than by a constant.
		origin = new LOC1(pos, data);
		pos += origin.getFullLOC1().length;
	}
	
	if(isDestinationPresent()){
		destination = new LOC1(pos, data);
		pos += destination.getFullLOC1().length;
	}

	
	// The remaining bytes are parsed from pos by the inherited reader. Any change to the optional
	// blocks above must leave pos exactly past the last one read.
	readCommonTail(data, pos);
}

/**
 * Throws ClassCastException if the newest record held by the base class is not a VRType23.
 */
public VRType23 getNewestVRType23(){
	return (VRType23)super.getNewestVR();
}

/* (non-Javadoc)
 * @see com.ixmeto.rtd.enabler.types.itso.ipe.IPE#getNewestVR()
 */
@Override
public ValueRecord getNewestVR(){	
	// This stays non-recursive only because getNewestVRType23 calls super.getNewestVR rather than
	// this one.
	return getNewestVRType23();
}
	/**
	 * @return whether the destination is present
	 */
	public boolean isDestinationPresent() {
		return isBitSet(getHeader().getBitMap(), 1);
	}

	/**
	 * @return whether the origin is present
	 */
	public boolean isOriginPresent() {
		// In revision 2, origin presence mirrors the destination bit (bit 1). Other revisions use
		// bit 2 for the origin.
		return ((getHeader().getFormatRevision() == 2) ? isDestinationPresent() : isBitSet(getHeader().getBitMap(), 2));
	}

	/**
	 * @return whether the routeCode is present
	 */
	public boolean isRouteCodePresent() {
		// Route codes exist only in revision 2, and only when the destination bit is set.
		return ((getHeader().getFormatRevision() == 2) ? isDestinationPresent() : false);
	}

	/**
	 * @return the areAdditionalFieldsPresent
	 */
	public boolean getAreAdditionalFieldsPresent() {
		return isBitSet(getHeader().getBitMap(), 3);
	}

	/**
	 * These fields are filled only by the optional blocks of the constructor. When their block is
	 * absent they stay 0 or null.
	 */
	private byte mode;
	private short maxTransfers;
	private short timeLimit;
	private LOC1 origin;
	private LOC1 destination;
	private String routeCode;
	private Amount valRideJourney;
	
	/**
	 * @return the removeDate
	 */
	public short getRemoveDate() {
		return removeDate;
	}

	/**
	 * @return the productRetailer
	 */
	public int getProductRetailer() {
		return productRetailer;
	}

	/**
	 * @return the flags
	 */
	public short getFlags() {
		return flags;
	}

	public boolean isUsed(){
		return isBitSet(flags, 1);
	}
	
	/**
	 * @return the print ticket flag
	 */
	public boolean getPrintTicket() {
		return isBitSet(flags, 5);
	}

	/**
	 * @return the print receipt flag
	 */
	public boolean getPrintReceipt() {
		return isBitSet(flags, 6);
	}

	/**
	 * @return the passbackTime
	 */
	public byte getPassbackTime() {
		return passbackTime;
	}

	/**
	 * @return the issueDate
	 */
	public Calendar getIssueDate() {
		return issueDate;
	}

	/**
	 * @return the validityCode
	 */
	public byte getValidityCode() {
		return validityCode;
	}

	/**
	 * @return the expiryTime
	 */
	public short getExpiryTime() {
		return expiryTime;
	}

	/**
	 * @return the classCode
	 */
	public AccomodationClassCode getClassCode() {
		return classCode;
	}

	/**
	 * @return the numAdults
	 */
	public short getNumAdults() {
		return numAdults;
	}

	/**
	 * @return the numChildren
	 */
	public short getNumChildren() {
		return numChildren;
	}

	/**
	 * @return the numConcession
	 */
	public short getNumConcession() {
		return numConcession;
	}

	/**
	 * @return the amountPaid
	 */
	public Amount getAmountPaid() {
		return amountPaid;
	}

	/**
	 * @return the photocardNumber
	 */
	public String getPhotocardNumber() {
		return photocardNumber;
	}

	/**
	 * @return the promotionCode
	 */
	public short getPromotionCode() {
		return promotionCode;
	}

	/**
	 * @return the cpicc
	 */
	public int getCPICC() {
		return cpicc;
	}

	/**
	 * @return the mode
	 */
	public byte getMode() {
		return mode;
	}

	/**
	 * @return the maxTransfers
	 */
	public short getMaxTransfers() {
		return maxTransfers;
	}

	/**
	 * @return the timeLimit
	 */
	public short getTimeLimit() {
		return timeLimit;
	}

	/**
	 * @return the valRideJourney
	 */
	public Amount getValRideJourney() {
		return valRideJourney;
	}

	/**
	 * @return the routeCode
	 */
	public String getRouteCode() {
		return routeCode;
	}

	/**
	 * @return the origin
	 */
	public LOC1 getOrigin() {
		return origin;
	}

	/**
	 * @return the destination
	 */
	public LOC1 getDestination() {
		return destination;
	}

	/* (non-Javadoc)
	 * @see com.ixmeto.rtd.enabler.types.itso.ipe.IPE#toString()
	 */
	@Override
	public String toString() {
		StringBuilder toRet = new StringBuilder(super.toString());
		toRet.append(", removeDate=");
		toRet.append(removeDate);
		toRet.append(", productRetailer=");
		toRet.append(productRetailer);
		toRet.append(", isUsed=");
		toRet.append(isUsed());
		toRet.append(", printTicket=");
		toRet.append(getPrintTicket());
		toRet.append(", printReceipt=");
		toRet.append(getPrintReceipt());
		toRet.append(", passbackTime=");
		toRet.append(passbackTime);
		toRet.append(", issueDate=");
		toRet.append(getRTDSFormattedDateWithTime(issueDate));
		toRet.append(", validityCode=0x");
		toRet.append(Integer.toHexString(validityCode));
		toRet.append(", expiryTime=");
		toRet.append(expiryTime);
		// The directory entry's expiry date supplies the day, and expiryTime supplies the clock
		// time as minutes since midnight. For example, 800 sets 13:20.
		Calendar expiryDateWithTime = CalendarUtils.createITSOBaseDate();
		expiryDateWithTime.clear();
		expiryDateWithTime.setTime(super.getDirEntry().getExpiryDate().getTime());
		expiryDateWithTime.set(Calendar.HOUR_OF_DAY, expiryTime / 60);
		expiryDateWithTime.set(Calendar.MINUTE, expiryTime % 60);
		toRet.append(", ExpiryDateWithTime=");
		toRet.append(getRTDSFormattedDateWithTime(expiryDateWithTime));
		toRet.append(", classCode=");
		toRet.append(classCode);
		toRet.append(", adults=");
		toRet.append(numAdults);
		toRet.append(", children=");
		toRet.append(numChildren);
		toRet.append(", concession=");
		toRet.append(numConcession);
		toRet.append(", amountPaid=");
		toRet.append(amountPaid);
		toRet.append(", photocardNumber=0x");
		toRet.append(photocardNumber);
		toRet.append(", promotionCode=0x");
		toRet.append(Integer.toHexString(promotionCode));
		toRet.append(", concPassIssuerCostCentre=");
		toRet.append(cpicc);
		// These additional fields are printed even when absent, so they then show 0 or null.
		toRet.append(", mode=");
		toRet.append(mode);
		toRet.append(", maxTransfers=");
		toRet.append(maxTransfers);
		toRet.append(", timeLimit=");
		toRet.append(timeLimit);
		toRet.append(", valRideJourney=");
		toRet.append(valRideJourney);
		// These checks are the ones used by the constructor, so a field is printed only if it was
		// parsed.
		if(isRouteCodePresent()){
			toRet.append(", routeCode=0x");
			toRet.append(routeCode);
		}
		if(isOriginPresent()){
			toRet.append(", origin=");
			toRet.append(origin);
		}
		if(isDestinationPresent()){
			toRet.append(", destination=");
			toRet.append(destination);
		}
		if(isIINPresent())
			toRet.append(", IIN=").append(this.iin);
		toRet.append(", instanceID=").append(this.instanceID);
		toRet.append(", seal=0x").append(byteArrayToString(this.seal));
		toRet.append(", VRDGs=").append(getVRDGs());
		toRet.append("]");
		return toRet.toString();
	}

	
}
