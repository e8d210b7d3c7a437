/*
 * Decodes one multi modal ticket and warrant product from a raw byte buffer into typed fields. The
 * constructor walks the buffer with a running offset: a fixed block at bytes 2 to 29 holds
 * bit-packed flags, counts and small numbers, then four LOC1 locations begin at byte 30 and every
 * later field sits where the previous variable-length item ended. The counts read from bytes 11 to
 * 13 decide how many repeated records follow, and each nested class parses one record from a given
 * offset. Most nested classes report how many bytes they used so the loop can move on. Passenger
 * details are read only when header bitmap bit 1 is set, and readCommonTail must run last at the
 * final offset.
 */
package com.ixmeto.rtd.enabler.types.itso.ipe;

import com.ixmeto.rtd.enabler.common.ByteUtils;
import com.ixmeto.rtd.enabler.common.CalendarUtils;
import com.ixmeto.rtd.enabler.types.itso.Amount;
import com.ixmeto.rtd.enabler.types.itso.DayOfWeek;
import com.ixmeto.rtd.enabler.types.itso.IPEDirEntry;
import com.ixmeto.rtd.enabler.types.itso.ITSOCodeResolver;
import com.ixmeto.rtd.enabler.types.itso.LOC1;
import com.ixmeto.rtd.enabler.types.itso.vrdg.VRType24;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Calendar;

/**
 * Multi Modal Ticket &amp; Warrant Product
 * @see IPE
 */
public class Type24 extends IPE {

	private short removeDate;
	private int productRetailer;
	/**
	 * A 12-bit value: all of byte 5 forms the upper eight bits and the high nibble of byte 6 the
	 * lower four. The flag getters below test bit positions 0 to 9 of it through
	 * ByteUtils.isBitSet.
	 */
	private int flags;
	private byte productTypeEncoding;
	private String ticketNum;
	/**
	 * Packed counts with limited ranges: associated IPEs, discounts, supplements and transfer
	 * types are 2-bit fields (0 to 3), and interchanges, restriction time bands, vehicle
	 * restrictions and routing points are 3-bit fields (0 to 7).
	 */
	private byte numAssociatedIPEs;
	private byte numDiscounts;
	private byte numSupplements;
	private byte numTransferTypes;
	private byte numInterchanges;
	private byte numRestrictionTimeBands;
	private byte numVehicleSpecificRestrictions;
	private byte numRoutingPoints;
	private ITSOCodeResolver.AccomodationClassCode classCode;
	private byte autoRenewTimeAfterExpiry;
	private short numJourneysSold;
	private short outPeriodValidity;
	private short rtnPeriodValidity;
	private String operatorSpecificity;
	private String faresTypeOfTicket;
	private short numAdults;
	private short numChildren;
	private short numConcession;
	private String idDocRef;
	private LOC1 origin;
	private LOC1 destination;
	private LOC1 altOrigin;
	private LOC1 altDestination;
	private String routeCode;
	private Calendar outPortionValidFrom;
	private Calendar rtnPortionValidFrom;
	private String restrictionCode;
	private DayOfWeek daysTravelPermitted;
	private DayOfWeek daysRestrictionApplies;
	private Amount amountPaid;
	private LOC1 vendorLocation;

	/**
	 * Each array is created with its count, so after a successful parse it is never null, though
	 * it may be empty; paxDetails stays null unless header bitmap bit 1 is set.
	 */
	private short[] associatedIPEs;
	private Discount[] discounts;
	private String[] supplements;
	private Interchange[] interchanges;
	private Transfer[] transfers;
	private Restriction[] restrictions;
	private VehicleRestriction[] vehicleRestrictions;
	private RoutingPoint[] routingPoints;
	private PaxDetails paxDetails;
	
	@Override
	public VRType24 getNewestVR() {
		return (VRType24)super.getNewestVR();
	}
	
	/**
	 * Any IndexOutOfBoundsException, including the array variant, means the buffer is shorter than
	 * the counts and LOC1 lengths require; no partial object escapes because the exception leaves
	 * the constructor.
	 */
	Type24(IPEDirEntry dirEntry, byte[] data) throws IndexOutOfBoundsException {
		super(dirEntry, data, 0);
		
		removeDate = ByteUtils.b2s(data[2]);
		
		// Big-endian 16-bit value; masking with 0xFF stops sign extension, so bytes 0x01 and 0xF4
		// give 500 rather than a negative number.
		productRetailer = ((data[3]&0xFF)<<8)|(data[4]&0xFF);
		
		// Example: byte 5 = 0xA3 and byte 6 = 0x5C give (0xA3 << 4) | 0x5 = 0xA35.
		flags = ((data[5]&0xFF)<<4)|((data[6]&0xF0)>>>4); // flag bits
		
		// The low nibble of the same byte 6 whose high nibble ended the flags; 0x5C gives 12.
		productTypeEncoding = (byte)(data[6]&0xF);
		
		ticketNum = ByteUtils.byteArrayToString(data,7, 4);
		
		// Byte 11 holds four 2-bit counts, highest bits first: 0xB4 (1011 0100) gives associated
		// IPEs 2, discounts 3, supplements 1 and transfer types 0.
		numAssociatedIPEs = (byte) ((data[11]&0xC0)>>>6);
		
		numDiscounts = (byte) ((data[11]&0x30)>>>4);
		
		numSupplements = (byte) ((data[11]&0xC)>>>2);
		
		numTransferTypes = (byte) (data[11]&0x3);
		
		// Byte 12 holds two 3-bit counts and the top two bits of the vehicle restriction count.
		numInterchanges = (byte) ((data[12]&0xE0)>>>5);
		
		numRestrictionTimeBands = (byte) ((data[12]&0x1C)>>>2);
		
		// This count straddles two bytes: the low two bits of byte 12 become its high bits and the
		// top bit of byte 13 its low bit, so binary 10 followed by 1 gives 5.
		numVehicleSpecificRestrictions = (byte) ((((data[12]&0x3)<<1)|((data[13]&0x80)>>>7)));
		
		numRoutingPoints = (byte) ((data[13]&0x70)>>>4);
		
		// The 3-bit value from byte 13 is used directly as an enum ordinal, so it must be below
		// the number of AccomodationClassCode constants or the lookup throws.
		classCode = ITSOCodeResolver.AccomodationClassCode.values()[(data[13]&0xE)>>>1];
		
		// A 6-bit value (0 to 63): the lowest bit of byte 13 on top of the top five bits of byte
		// 14.
		autoRenewTimeAfterExpiry = (byte) (((data[13]&0x1)<<5)|((data[14]&0xF8)>>>3));
		
		// Three 9-bit values (0 to 511) follow back to back: byte 14 low bits 111 with byte 15 =
		// 0xFC give (7 << 6) | 63 = 511.
		numJourneysSold = (short) (((data[14]&0x7)<<6)|((data[15]&0xFC)>>>2));
		
		outPeriodValidity = (short) (((data[15]&0x3)<<7)|((data[16]&0xFE)>>>1));
		
		rtnPeriodValidity = (short) (((data[16]&0x1)<<8)|(data[17]&0xFF));
		
		operatorSpecificity = ByteUtils.byteArrayToString(data,18, 2);
		
		faresTypeOfTicket = ByteUtils.byteArrayToString(data,20, 3);
		
		numAdults = ByteUtils.b2s(data[23]);
		
		numChildren = ByteUtils.b2s(data[24]);
		
		numConcession = ByteUtils.b2s(data[25]);
		
		idDocRef = ByteUtils.byteArrayToString(data,26, 4);
		
		// The four locations are adjacent, and each starts where the previous one ends according
		// to getFullLOC1().length; a longer or shorter LOC1 shifts every field after it.
		origin = new LOC1(30, data);
		destination = new LOC1(30+origin.getFullLOC1().length, data);
		altOrigin = new LOC1(30+origin.getFullLOC1().length+destination.getFullLOC1().length, data);
		altDestination = new LOC1(30+origin.getFullLOC1().length+destination.getFullLOC1().length+altOrigin.getFullLOC1().length, data);
		// From here on the offset is the only cursor, and each step must advance it by exactly the
		// bytes it consumed.
		int offset = 30+origin.getFullLOC1().length+destination.getFullLOC1().length+altOrigin.getFullLOC1().length+altDestination.getFullLOC1().length;
		routeCode = ByteUtils.byteArrayToString(data, offset, 5);
		offset+=5;
		
		// Each date-time value takes three bytes, matching the increments after each call.
		outPortionValidFrom = CalendarUtils.byteArrayToDTS(data, offset);
		offset+=3;
		
		rtnPortionValidFrom = CalendarUtils.byteArrayToDTS(data, offset);
		offset+=3;
		
		restrictionCode = ByteUtils.byteArrayToString(data,offset, 2);
		offset+=2;
		
		// One byte each for the permitted-days and restriction-days masks, passed to DayOfWeek as
		// a short.
		short daysTravel = ByteUtils.b2s(data[offset]);
		daysTravelPermitted = new DayOfWeek(daysTravel);
		offset++;
		
		short daysRestriction = ByteUtils.b2s(data[offset]);
		daysRestrictionApplies = new DayOfWeek(daysRestriction);
		offset++;
		
		// One byte splits into two nibbles: the low nibble goes to Amount as its first argument
		// and the high nibble as its second. A 4-byte big-endian value follows, so 00 00 01 2C
		// gives 300, and a set top bit yields a negative int.
		byte amountCurrencyCode = data[offset++];
		int amountValue = (data[offset++] & 0xFF)<<24;
		amountValue |= (data[offset++] & 0xFF)<<16;
		amountValue |= (data[offset++] & 0xFF)<<8;
		amountValue |= (data[offset++] & 0xFF);
		amountPaid = new Amount((byte)(amountCurrencyCode & 0xF), (byte)((amountCurrencyCode & 0xF0)>>>4), amountValue);
		
		vendorLocation = new LOC1(offset, data);
		offset += vendorLocation.getFullLOC1().length;
		
		// The repeated groups follow in this fixed order: associated IPEs, discounts, supplements,
		// interchanges, transfers, restrictions, vehicle restrictions, routing points. In the
		// buffer, transfers come after interchanges even though their count is decoded earlier.
		associatedIPEs = new short[numAssociatedIPEs];
		for(int i=0;i<numAssociatedIPEs;i++){
			associatedIPEs[i]=(ByteUtils.b2s(data[offset++]));
		}
		
		discounts = new Discount[numDiscounts];
		for(int i=0;i<numDiscounts;i++){
			// A fixed advance of 11 works because Discount reads exactly 5 + 4 + 2 bytes.
			discounts[i] = new Discount(offset, data);
			offset+=11;
		}
		
		supplements = new String[numSupplements];
		for(int i=0;i<numSupplements;i++){
			// Uses the platform default charset, and trim strips leading and trailing characters
			// at or below space, so padded entries shrink.
			supplements[i] = new String(data, offset, 3);
			supplements[i] = supplements[i].trim();
			offset+=3;
		}
		
		interchanges = new Interchange[numInterchanges];
		for(int i=0;i<numInterchanges;i++){
			interchanges[i] = new Interchange(offset, data);
			// Interchanges contain two LOC1 values, so their size varies and the measured length
			// is used.
			offset+=interchanges[i].length;
		}
		
		transfers = new Transfer[numTransferTypes];
		for(int i=0;i<numTransferTypes;i++){
			transfers[i] = new Transfer(offset, data);
			// A fixed 3 matches the three bytes the Transfer constructor reads; Transfer records
			// no length of its own.
			offset+=3;
		}
		
		restrictions = new Restriction[numRestrictionTimeBands];
		for(int i=0;i<numRestrictionTimeBands;i++){
			restrictions[i] = new Restriction(offset, data);
			offset+=restrictions[i].length;
		}
		
		vehicleRestrictions = new VehicleRestriction[numVehicleSpecificRestrictions];
		for(int i=0;i<numVehicleSpecificRestrictions;i++){
			vehicleRestrictions[i] = new VehicleRestriction(offset, data);
			offset+=vehicleRestrictions[i].length;
		}
		
		routingPoints = new RoutingPoint[numRoutingPoints];
		for(int i=0;i<numRoutingPoints;i++){
			routingPoints[i] = new RoutingPoint(offset, data);
			offset+=routingPoints[i].length;
		}
		
		// The block is 21 bytes: a 20-byte name plus one byte carrying the gender bits.
		if(isPaxDetailPresent()) {
			paxDetails = new PaxDetails(offset, data);
			offset+=21;
		}

		// Must come last because where the common tail starts depends on every variable-length
		// item parsed above.
		readCommonTail(data,offset);
		
	}

	/**
	 * Bit 1 of the header bitmap decides both whether the constructor reads PaxDetails and whether
	 * toString prints it.
	 */
	public boolean isPaxDetailPresent() {
		return ByteUtils.isBitSet(super.getHeader().getBitMap(), 1);
	}

	public boolean getAreOptionalFieldsPresent() {
		return ByteUtils.isBitSet(super.getHeader().getBitMap(), 2);
	}
	
	public boolean isNumReservationsPresent() {
		return ByteUtils.isBitSet(super.getHeader().getBitMap(), 3);
	}
	
	/**
	 * Returns true if this instance contains a follow-on product.
	 */
	public boolean getContainsFollowOn() {
		// Bit positions in these flag getters refer to the 12-bit flags value assembled from bytes
		// 5 and 6.
		return ByteUtils.isBitSet(flags, 0);
	}	
	
	/**
	 * Return true if this instance contains a duplicate
	 */
	public boolean getContainsDuplicate() {
		return ByteUtils.isBitSet(flags, 1);
	}
	
	/**
	 * Return true if this instance contains a replacement
	 */
	public boolean getContainsReplacement() {
		return ByteUtils.isBitSet(flags, 2);
	}	
	
	/**
	 * Return true if this instance contains a unfuflilled warrant
	 */
	public boolean getContainsUnfufilledWarrant() {
		return ByteUtils.isBitSet(flags, 3);
	}
	
	/**
	 * Return true if this instance contains a carnet
	 */
	public boolean getContainsCarnet() {
		return ByteUtils.isBitSet(flags, 4);
	}

	/**
	 * Return true if this instance is a test ticket
	 */
	public boolean isTestTicket() {
		return ByteUtils.isBitSet(flags, 5);
	}

	/**
	 * Returns true if this instance contains passeneger details
	 */
	public boolean getContainsPassengerDetails() {
		return ByteUtils.isBitSet(flags, 6);
	}
	
	/**
	 * Returns true if a reservation is mandatory
	 */
	public boolean isReservationMandatory() {
		return ByteUtils.isBitSet(flags, 7);
	}
	
	/**
	 * Returns true if a companion is permitted
	 */
	public boolean isCompanionPermitted() {
		return ByteUtils.isBitSet(flags, 8);
	}	
	
	/**
	 * Returns true if the auto-renewability of the IPE is enabled
	 */
	public boolean isAutoRenewEnabled() {
		return ByteUtils.isBitSet(flags, 9);
	}
	
	public short getRemoveDate() {
		return removeDate;
	}

	public int getProductRetailer() {
		return productRetailer;
	}

	/**
	 * Returns the raw packed bits; the boolean getters above decode positions 0 to 9.
	 */
	public int getFlags() {
		return flags;
	}

	public byte getProductTypeEncoding() {
		return productTypeEncoding;
	}

	public String getTicketNum() {
		return ticketNum;
	}

	public byte getNumAssociatedIPEs() {
		return numAssociatedIPEs;
	}

	public byte getNumDiscounts() {
		return numDiscounts;
	}

	public byte getNumSupplements() {
		return numSupplements;
	}

	public byte getNumTransferTypes() {
		return numTransferTypes;
	}

	public byte getNumInterchanges() {
		return numInterchanges;
	}

	public byte getNumRestrictionTimeBands() {
		return numRestrictionTimeBands;
	}

	public byte getNumVehicleSpecificRestrictions() {
		return numVehicleSpecificRestrictions;
	}

	public byte getNumRoutingPoints() {
		return numRoutingPoints;
	}

	public byte getAutoRenewTimeAfterExpiry() {
		return autoRenewTimeAfterExpiry;
	}

	public short getNumJourneysSold() {
		return numJourneysSold;
	}

	public short getOutPeriodValidity() {
		return outPeriodValidity;
	}

	public short getRtnPeriodValidity() {
		return rtnPeriodValidity;
	}

	public String getOperatorSpecificity() {
		return operatorSpecificity;
	}

	public String getFaresTypeOfTicket() {
		return faresTypeOfTicket;
	}

	public short getNumAdults() {
		return numAdults;
	}

	public short getNumChildren() {
		return numChildren;
	}

	public short getNumConcession() {
		return numConcession;
	}

	public String getIdDocRef() {
		return idDocRef;
	}

	public LOC1 getOrigin() {
		return origin;
	}

	public LOC1 getDestination() {
		return destination;
	}

	public LOC1 getAltOrigin() {
		return altOrigin;
	}

	public LOC1 getAltDestination() {
		return altDestination;
	}

	public Calendar getOutPortionValidFrom() {
		return outPortionValidFrom;
	}

	public Calendar getRtnPortionValidFrom() {
		return rtnPortionValidFrom;
	}

	public String getRestrictionCode() {
		return restrictionCode;
	}

	public DayOfWeek getDaysTravelPermitted() {
		return daysTravelPermitted;
	}

	public DayOfWeek getDaysRestrictionApplies() {
		return daysRestrictionApplies;
	}

	public LOC1 getVendorLocation() {
		return vendorLocation;
	}

	public ITSOCodeResolver.AccomodationClassCode getClassCode() {
		return classCode;
	}

	public Amount getAmountPaid() {
		return amountPaid;
	}

	public String getRouteCode() {
		return routeCode;
	}

	public short[] getAssociatedIPEs() {
		// Returns a new array so callers cannot resize or reorder the stored one; object arrays
		// share their elements, because clone copies only references.
		return associatedIPEs.clone();
	}

	public Discount[] getDiscounts() {
		return discounts.clone();
	}

	public String[] getSupplements() {
		return supplements.clone();
	}

	public Interchange[] getInterchanges() {
		return interchanges.clone();
	}

	public Transfer[] getTransfers() {
		return transfers.clone();
	}

	public Restriction[] getRestrictions() {
		return restrictions.clone();
	}

	public VehicleRestriction[] getVehicleRestrictions() {
		return vehicleRestrictions.clone();
	}

	public RoutingPoint[] getRoutingPoints() {
		return routingPoints.clone();
	}

	public PaxDetails getPaxDetails() {
		return paxDetails;
	}

	/**
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		// Appends this type's fields to the superclass text and closes with a bracket. Flags are
		// printed through their getters, and the arrays through Arrays.toString, which prints an
		// empty array as [].
		final StringBuilder builder = new StringBuilder(super.toString());
		builder.append(", removeDate=").append(removeDate);
		builder.append(", productRetailer=").append(productRetailer);
		builder.append(", containsFollowOn=").append(getContainsFollowOn());
		builder.append(", containsDuplicate=").append(getContainsDuplicate());
		builder.append(", containsReplacement=").append(getContainsReplacement());
		builder.append(", containsUnfufilledWarrant=").append(getContainsUnfufilledWarrant());
		builder.append(", containsCarnet=").append(getContainsCarnet());
		builder.append(", isTestTicket=").append(isTestTicket());
		builder.append(", containsPassengerDetails=").append(getContainsPassengerDetails());
		builder.append(", isReservationMandatory=").append(isReservationMandatory());
		builder.append(", isCompanionPermitted=").append(isCompanionPermitted());
		builder.append(", isAutoRenewEnabled=").append(isAutoRenewEnabled());
		
		builder.append(", productTypeEncoding=").append(productTypeEncoding);
		builder.append(", ticketNum=").append(ticketNum);
		builder.append(", classCode=").append(classCode);
		builder.append(", AutoRenewAfterExpTime=").append(autoRenewTimeAfterExpiry);
		builder.append(", numJourneysSold=").append(numJourneysSold);
		builder.append(", outPeriodValidity=").append(outPeriodValidity);
		builder.append(", rtnPeriodValidity=").append(rtnPeriodValidity);
		builder.append(", operatorSpecificity=").append(operatorSpecificity);
		builder.append(", faresTypeOfTicket=").append(faresTypeOfTicket);
		builder.append(", adults=").append(numAdults);
		builder.append(", children=").append(numChildren);
		builder.append(", concession=").append(numConcession);
		builder.append(", idDocRef=0x").append(idDocRef);
		
		builder.append(", origin=").append(origin);
		builder.append(", destination=").append(destination);
		builder.append(", altOrigin=").append(altOrigin);
		builder.append(", altDestination=").append(altDestination);
		builder.append(", routeCode=0x").append(routeCode);
		builder.append(", outPortionValidFrom=").append(CalendarUtils.getRTDSFormattedDateWithTime(outPortionValidFrom));
		builder.append(", rtnPortionValidFrom=").append(CalendarUtils.getRTDSFormattedDateWithTime(rtnPortionValidFrom));
		builder.append(", rstrnCode=0x").append(restrictionCode);
		builder.append(", daysCanTravel=").append(daysTravelPermitted);
		builder.append(", daysRstrnApplies=").append(daysRestrictionApplies);
		builder.append(", amountPaid=").append(amountPaid);
		builder.append(", vendorLocation=").append(vendorLocation);
		
		builder.append(", associatedIPEs=").append(Arrays.toString(associatedIPEs));
		builder.append(", discounts=").append(Arrays.toString(discounts));
		builder.append(", supplements=").append(Arrays.toString(supplements));
		builder.append(", interchanges=").append(Arrays.toString(interchanges));
		builder.append(", transfers=").append(Arrays.toString(transfers));
		builder.append(", restrictions=").append(Arrays.toString(restrictions));
		builder.append(", vehicleRstrns=").append(Arrays.toString(vehicleRestrictions));
		builder.append(", routingPoints=").append(Arrays.toString(routingPoints));

		// The guard matches the constructor's condition, so a paxDetails left null is never
		// printed.
		if(isPaxDetailPresent()) {
			builder.append(", paxDetails=").append(paxDetails);
		}
		
		// iin, instanceID and seal are inherited fields; IIN is shown only when isIINPresent
		// reports it.
		if(isIINPresent())
			builder.append(", IIN=").append(iin);
				
		builder.append(", instanceID=").append(instanceID)
		.append(", seal=0x").append(ByteUtils.byteArrayToString(seal))
		.append(", VRDGs=").append(getVRDGs())
		.append("]");
		
		return builder.toString();
	}

	/**
	 * Holds one LOC1 and one byte whose top two bits are the via/not-via value (0 to 3); the lower
	 * six bits of that byte are skipped.
	 */
	public static class RoutingPoint implements Serializable{
		
		private LOC1 routingLocation = null;
		private String viaNotVia;
		/**
		 * Read directly by the enclosing constructor to advance its cursor; it equals the LOC1
		 * length plus one.
		 */
		private int length;
		RoutingPoint(int offset, byte[] data) throws IndexOutOfBoundsException {
			int start = offset;
			
			routingLocation = new LOC1(offset, data);
			offset+=routingLocation.getFullLOC1().length;
			viaNotVia = ByteUtils.byteToString((byte)((data[offset] & 0xC0)>>6));
			offset++;
			length = offset - start;
		}
		
		public LOC1 getRoutingLocation() {
			return routingLocation;
		}
		public String getViaNotVia() {
			return viaNotVia;
		}
		/**
		 * @see java.lang.Object#toString()
		 */
		@Override
		public String toString() {
			return new StringBuilder("RoutingPoint [routingLocation=").append(routingLocation).append(", viaNotVia=")
					.append(viaNotVia).append("]").toString();
		}		
	}
	
	/**
	 * Holds a LOC1, a 6-byte service ID, then two bytes packing an 11-bit departure time and a
	 * flag, so length is the LOC1 length plus 8.
	 */
	public static class VehicleRestriction implements Serializable{

		private LOC1 departureLocation = null;
		private String serviceID = null;
    	private short vehicleDepartureTime;
    	private boolean isRestriction = false;
    	private int length;
    	VehicleRestriction(int offset, byte[] data) throws IndexOutOfBoundsException {
    		int start = offset;
    		
    		departureLocation = new LOC1(offset, data);
    		offset+=departureLocation.getFullLOC1().length;
    		
    		serviceID =  ByteUtils.byteArrayToString(data, offset, 6);
    		offset+=6;
    		
    		// Java evaluates the left operand first, so data[offset++] reads the first byte and
    		// data[offset] the second: 0x12 and 0xA0 give (0x12 << 3) | 5 = 149.
    		vehicleDepartureTime = (short) ((data[offset++] & 0xFF)<< 3 | (data[offset] & 0xE0)>>>5);
    		
    		// Reads the same second byte again for bit 4, then steps past it.
    		isRestriction = ByteUtils.isBitSet(data[offset++], 4);
    		
    		length = offset - start;
    	}
		public LOC1 getDepartureLocation() {
			return departureLocation;
		}
		public String getServiceID() {
			return serviceID;
		}
		public short getVehicleDepartureTime() {
			return vehicleDepartureTime;
		}
		public boolean isRestriction() {
			return isRestriction;
		}
		/**
		 * @see java.lang.Object#toString()
		 */
		@Override
		public String toString() {
			return new StringBuilder("VehicleRestriction [departureLocation=")
					.append(departureLocation)
					.append(", serviceID=0x")
					.append(serviceID)
					.append(", vehicleDepartureTime=")
					.append(vehicleDepartureTime)
					.append(", isRestriction=")
					.append(isRestriction)
					.append("]")
					.toString();
		}

	}
	
	/**
	 * Holds a 2-byte operator string, a LOC1, then four packed bytes: a 2-bit flag, two 11-bit
	 * times and two booleans, so length is 2 + LOC1 length + 4.
	 */
	public static class Restriction implements Serializable{

		
		private String operatorApplicability;
		private LOC1 locationApplicability;
        private byte timeBandFlag;
        private short startTime;
        private short endTime;
        private boolean onArrive = false;
        private boolean isValidInTimeBand = false;
        private int length;
		Restriction(int offset, byte[] data) throws IndexOutOfBoundsException {
			int start = offset;
			
			operatorApplicability = ByteUtils.byteArrayToString(data, offset, 2);
			offset+=2;
			
			locationApplicability = new LOC1(offset, data);
			offset+=locationApplicability.getFullLOC1().length;
			
			// Reads without advancing so the next line can take the remaining six bits of the same
			// byte.
			timeBandFlag = (byte) ((data[offset] & 0xC0)>>>6);
			// Start time joins the low six bits of the first byte with the top five of the second:
			// 0x41 and 0x28 give (1 << 5) | 5 = 37, with a time band flag of 1.
			startTime = (short) ((data[offset++] & 0x3F)<<5 | (data[offset] & 0xF8)>>>3);
			// End time joins the low three bits of the second byte with all of the third; 0x28
			// contributes 0, so the third byte alone is the result.
			endTime = (short) ((data[offset++] & 0x7)<<8 | (data[offset++] & 0xFF));
			
			// Both booleans come from the top two bits of the fourth byte, and the cursor moves
			// only after the second read.
			onArrive = (data[offset] & 0x80)==0x80;
			isValidInTimeBand = (data[offset++] & 0x40)==0x40;
			length = offset-start;
		}
		public String getOperatorApplicability() {
			return operatorApplicability;
		}
		public LOC1 getLocationApplicability() {
			return locationApplicability;
		}
		public byte getTimeBandFlag() {
			return timeBandFlag;
		}
		public short getStartTime() {
			return startTime;
		}
		public short getEndTime() {
			return endTime;
		}
		public boolean isOnArrive() {
			return onArrive;
		}
		public boolean isValidInTimeBand() {
			return isValidInTimeBand;
		}
		/**
		 * @see java.lang.Object#toString()
		 */
		@Override
		public String toString() {
			return new StringBuilder("Restriction [operatorApplicability=")
				.append(operatorApplicability)
				.append(", locationApplicability=")
				.append(locationApplicability)
				.append(", timeBandFlag=")
				.append(timeBandFlag)
				.append(", startTime=")
				.append(startTime)
				.append(", endTime=")
				.append(endTime)
				.append(", onArrive=")
				.append(onArrive)
				.append(", isValidInTimeBand=")
				.append(isValidInTimeBand)
				.append("]")
				.toString();
		}
	}
	
	/**
	 * Always occupies three bytes; the caller's fixed advance of 3 depends on this.
	 */
	public static class Transfer implements Serializable{
	
		private short entitlementType;
		private short numTransfers;
		private byte extendedValidityPeriod;
		Transfer(int offset, byte[] data) throws IndexOutOfBoundsException {
			
			entitlementType = ByteUtils.b2s(data[offset++]);
			// A 10-bit count (0 to 1023): all of the second byte plus the top two bits of the
			// third, which is left unconsumed for the next line.
			numTransfers = (short) (((data[offset++] & 0xFF)<<2)|((data[offset] & 0xC0)>>>6));
			// The low six bits of that third byte, range 0 to 63.
			extendedValidityPeriod = (byte) (data[offset] & 0x3F);
		}
		
		public short getEntitlementType() {
			return entitlementType;
		}
		public int getNumTransfers() {
			return numTransfers;
		}
		public byte getExtendedValidityPeriod() {
			return extendedValidityPeriod;
		}
		/**
		 * @see java.lang.Object#toString()
		 */
		@Override
		public String toString() {
			return new StringBuilder("Transfer [entitlementType=")
				.append(entitlementType)
				.append(", numTransfers=")
				.append(numTransfers)
				.append(", extendedValidityPeriod=")
				.append(extendedValidityPeriod)
				.append("]")
				.toString();
		}
	}
	
	/**
	 * Holds two consecutive LOC1 values and one byte whose top six bits give the permitted time (0
	 * to 63), so length is both LOC1 lengths plus one.
	 */
	public static class Interchange implements Serializable{
	
		private LOC1 exit = null;
		private LOC1 entry = null;
    	private byte permittedTime;
    	private int length;
		Interchange(int offset, byte[] data) throws IndexOutOfBoundsException {
			int start = offset;
			
			exit = new LOC1(offset, data);
			offset+=exit.getFullLOC1().length;
			
			entry = new LOC1(offset, data);
			offset+=entry.getFullLOC1().length;
			
			permittedTime = (byte) ((data[offset++]&0xFC)>>>2);
			length = offset - start;
		}
		public LOC1 getInterchangeExit() {
			return exit;
		}
		public LOC1 getInterchangeEntry() {
			return entry;
		}
		public byte getPermittedInterchangeTime() {
			return permittedTime;
		}
		/**
		 * @see java.lang.Object#toString()
		 */
		@Override
		public String toString() {
			return new StringBuilder("Interchange [exit=")
				.append(exit)
				.append(", entry=")
				.append(entry)
				.append(", permittedTime=")
				.append(permittedTime)
				.append("]")
				.toString();
		}
	}
	
	/**
	 * Occupies exactly 11 bytes: a 5-byte code, a 4-byte big-endian amount, and two bytes packing
	 * a percentage and a code type.
	 */
	public static class Discount implements Serializable{
		private String discountCode;
		private int discountAmount;
		private short discountPercentage;
		private String discountCodeType;
		Discount(int offset, byte[] data) throws IndexOutOfBoundsException {
			
			discountCode = ByteUtils.byteArrayToString(data, offset, 5);
			offset+=5;
			discountAmount = (data[offset++] & 0xFF)<<24;
			discountAmount |= (data[offset++] & 0xFF)<<16;
			discountAmount |= (data[offset++] & 0xFF)<<8;
			discountAmount |= (data[offset++] & 0xFF);
			// A 10-bit percentage from byte 9 and the top two bits of byte 10: 0x19 and 0x40 give
			// (25 << 2) | 1 = 101.
			discountPercentage = (short) ((data[offset++]& 0xFF)<<2 | (data[offset]&0xC0)>>6); 
			// Bits 5 to 1 of byte 10 give a value from 0 to 31; the lowest bit is not read.
			discountCodeType = ByteUtils.byteToString((byte) ((data[offset]&0x3E)>>>1));
		}
		public String getDiscountCode() {
			return discountCode;
		}
		public int getDiscountAmount() {
			return discountAmount;
		}
		public short getDiscountPercentage() {
			return discountPercentage;
		}
		public String getDiscountCodeType() {
			return discountCodeType;
		}
		/**
		 * @see java.lang.Object#toString()
		 */
		@Override
		public String toString() {
			return new StringBuilder("Discount [discountCode=0x")
			.append(discountCode)
			.append(", discountAmount=")
			.append(discountAmount)
			.append(", discountPercentage=")
			.append(discountPercentage)
			.append(", discountCodeType=")
			.append(discountCodeType)
			.append("]")
			.toString();
		}
		
	}
	
	/**
	 * The private constructor is still callable from Type24, since an enclosing class may use a
	 * nested class's private members.
	 */
	public static class PaxDetails implements Serializable{
		private String name = "";
		private ITSOCodeResolver.Gender gender;
		
		private PaxDetails(int offset, byte[] data) throws IndexOutOfBoundsException
		{
			// Decodes 20 bytes with the platform default charset and trims the padding.
			name = new String(data, offset, 20);
			name = name.trim();
			// The top two bits of the 21st byte serve as an ordinal into Gender.values(), so the
			// enum needs a constant for every value that occurs.
			gender = ITSOCodeResolver.Gender.values()[(data[offset + 20] & 0xC0) >>> 6];
		}

		public String getName() {
			return name;
		}

		public ITSOCodeResolver.Gender getGender() {
			return gender;
		}

		@Override
		public String toString() {
			return new StringBuilder("PaxDetails [name=").append(name)
					.append(", gender=").append(gender).append("]")
					.toString();
		}
	}
}
