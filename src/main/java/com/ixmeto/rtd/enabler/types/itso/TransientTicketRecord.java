package com.ixmeto.rtd.enabler.types.itso;

import com.ixmeto.rtd.enabler.common.ByteUtils;
import com.ixmeto.rtd.enabler.common.CalendarUtils;
import com.ixmeto.rtd.enabler.types.itso.ITSOCodeResolver.EventTypeCode;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Calendar;

/**
 * <p>
 * The <code>TransientTicketRecord</code> class holds information relating to ticket transaction data written to a
 * transient ticket.
 */
public class TransientTicketRecord implements Serializable {
	private LogDirEntry logDirEntry;
	private Header header;
	private short bitMap2 = 0;

	private ITSOCodeResolver.EventTypeCode transactionType;
	private Calendar dateTimeStamp;
	private boolean companionTravelling;

	private boolean returnTicket;

	private boolean noFareCharged;
	private Amount amountPaid;
	private LOCE destinationTT;
	private byte ipePointer;
	private LOCE originLocation;
	private LOCE routingCode;
	private int iin;
	private byte ipeId1;
	private byte ipeId2;
	private byte ipeId3;
	private byte ipeId4;
	private byte cipeFlags;

	private byte[] entryTTIPEIsamId = null;
	private int entrySeqNum;
	private Calendar entryDts;
	private int entryOid;
	private short entryIinIndex;
	private byte[] userDefined = null;
	private IPEInstanceID ipeInstanceId = null;
	private byte[] seal = null;

	/**
	 * Constructs the TT_record object using the provided buffer.
	 * 
	 * @param buffer
	 *            The buffer with all the field values.
	 */
	public TransientTicketRecord(final LogDirEntry ldr, final byte[] buffer) {
		logDirEntry = ldr;
		int start = 0;
		// The header takes the first 2 bytes, and the bitmap starts at offset 2.
		header = new Header(buffer, start);
		start = start + Header.HEADER_LEN;

		// bitMap2 is 12 bits: the whole first byte followed by the high nibble of the second. For
		// example, bytes 0xAB 0xCD give 0xABC.
		bitMap2 = (short) (((buffer[start + 0] & 0xFF) << 4) | ((buffer[start + 1] & 0xF0) >>> 4));

		// The low nibble of that same byte is an index into EventTypeCode.values(), so reordering
		// the enum changes how stored records decode.
		int transactionTypeIndex = buffer[start + 1] & 0xF;
		EventTypeCode[] eventTypeCodes = EventTypeCode.values();
		if (transactionTypeIndex >= eventTypeCodes.length) {
			throw new IllegalArgumentException("Unknown transaction type: " + transactionTypeIndex);
		}
		transactionType = eventTypeCodes[transactionTypeIndex];

		// Together these skip the second bitmap byte, so the date-time stamp starts at offset 4
		// and takes 3 bytes.
		start++;
		dateTimeStamp = CalendarUtils.byteArrayToDTS(buffer, ++start);

		start = start + 3;

		// Each optional block is present only when its bitmap bit is set, and it advances start.
		// The blocks must stay in this order, because every offset depends on the blocks before
		// it.
		if (isAmountPaidPresent()) {

			byte chargePeriod = buffer[start];
			int amountPaidVAT = ((buffer[start + 1] & 0xFF) << 8) | buffer[start + 2] & 0xFF;

			companionTravelling = ByteUtils.isBitSet(buffer[start + 3], 7);
			returnTicket = ByteUtils.isBitSet(buffer[start + 3], 6);
			noFareCharged = ByteUtils.isBitSet(buffer[start + 3], 4);
			// The amount is 12 bits, taken from the low nibble of the flag byte and the whole next
			// byte. For example, 0x1F 0x40 gives 0xF40 = 3904.
			short amountValue = (short) (((buffer[start + 3] & 0x0F) << 8) | (buffer[start + 4] & 0xFF));

			// create Amount
			amountPaid = new Amount((byte) ((chargePeriod & 0xF0) >>> 4), amountValue, (byte) (chargePeriod & 0x0F),
					amountPaidVAT);

			start += 5;
		}

		if (isDestinationPresent()) {
			// A location is one location ID byte followed by a 6-byte value, so start moves 7 bytes.
			byte locId = buffer[start];
			destinationTT = new LOCE(start + 1, buffer,
					locId, 6);
			start = start + 7;
		}

		if (isIpeIdPresent()) {
			// Only the low 5 bits hold the pointer.
			ipePointer = (byte) (buffer[start] & 0x1F);
			start += 1;
		}

		if (isOriginPresent()) {
			byte locId = buffer[start];

			originLocation = new LOCE(start + 1, buffer,
					locId, 6);
			start = start + 7;
		}

		if (isRouteCodePresent()) {
			byte locId = buffer[start];
			routingCode = new LOCE(start + 1, buffer,
					locId, 6);
			start = start + 7;
		}

		if (isIINPresent()) {
			// get IIN
			iin = ((buffer[start] & 0xFF) << 16) | ((buffer[start + 1] & 0xFF) << 8) | (buffer[start + 2] & 0xFF);
			start = start + 3;
		}

		// These three bytes hold 24 bits, split as four 5-bit IPE IDs followed by 4 flag bits
		// (5+5+5+5+4).
		if (isCIPEPresent()) {
			byte ipeIDData1 = buffer[start];
			ipeId1 = (byte) ((ipeIDData1 & 0xF8) >>> 3);
			byte ipeIDData2 = buffer[start + 1];
			ipeId2 = (byte) (((ipeIDData1 & 0x07) << 2) | ((ipeIDData2 & 0xC0) >>> 6));
			byte ipeIDData3 = buffer[start + 2];
			ipeId3 = (byte) ((ipeIDData2 & 0x3E) >>> 1);
			ipeId4 = (byte) (((ipeIDData2 & 0x01) << 4) | ((ipeIDData3 & 0xF0) >>> 4));
			cipeFlags = (byte) (ipeIDData3 & 0xF);
			start = start + 3;
		}

		if (isEntryPresent()) {
			// The entry block is 10 bytes: a 4-byte ISAM ID, a 3-byte sequence number and a 3-byte
			// DTS.
			entryTTIPEIsamId = Arrays.copyOfRange(buffer, start, start + 4);
			entrySeqNum = ((buffer[start + 4] & 0xFF) << 16) | ((buffer[start + 5] & 0xFF) << 8)
					| (buffer[start + 6] & 0xFF);
			entryDts = CalendarUtils.byteArrayToDTS(buffer, start + 7);
			start += 10;
		}

		if (isEntryOIDPresent()) {
			// The operator ID is 2 bytes, big-endian and unsigned, followed by a 1-byte IIN index.
			entryOid = ((buffer[start] & 0xFF) << 8) | (buffer[start + 1] & 0xFF);
			entryIinIndex = ByteUtils.b2s(buffer[start + 2]);
			start = start + 3;
		}

		if (isUserDefinedElementPresent()) {
			// The header length counts 4-byte words, so the user-defined element runs to the end
			// of the record body.
			int userDefinedEnd = header.getLength() * 4;
			// This is the only explicit bounds check. Anywhere else, a buffer that is too short
			// throws ArrayIndexOutOfBoundsException while indexing.
			if (userDefinedEnd < start || userDefinedEnd > buffer.length) {
				throw new IllegalArgumentException("Invalid user defined element length: " + userDefinedEnd);
			}
			userDefined = Arrays.copyOfRange(buffer, start, userDefinedEnd);
			start = userDefinedEnd; // jump to end
		}

		// align to a 4-byte boundary
		while (start % 4 != 0)
			start++;

		// The IPE instance ID takes 8 bytes and the seal the next 8. If the buffer ends early,
		// Arrays.copyOfRange pads the seal with zeros.
		ipeInstanceId = new IPEInstanceID(start, buffer);
		seal = Arrays.copyOfRange(buffer, start + 8, start + 16);
	}

	/** @return the logDirEntry */
	public LogDirEntry getLogDirEntry() {
		return logDirEntry;
	}

	/** @return the header */
	public Header getHeader() {
		return header;
	}

	/** @return the bitMap2 */
	public short getTTBitMap2() {
		return bitMap2;
	}

	/** @return whether the amount paid is present */
	public boolean isAmountPaidPresent() {
		// Bits 4 and 6 of bitMap2 have no accessor and never move the parse position.
		return ByteUtils.isBitSet(bitMap2, 0);
	}

	/** @return whether the destination is present */
	public boolean isDestinationPresent() {
		return ByteUtils.isBitSet(bitMap2, 1);
	}

	/** @return whether the IPE pointer is present */
	public boolean isIpeIdPresent() {
		return ByteUtils.isBitSet(bitMap2, 2);
	}

	/** @return whether the origin is present */
	public boolean isOriginPresent() {
		return ByteUtils.isBitSet(bitMap2, 3);
	}

	/** @return whether the route code is present */
	public boolean isRouteCodePresent() {
		return ByteUtils.isBitSet(bitMap2, 5);
	}

	/** @return whether the IIN is present */
	public boolean isIINPresent() {
		return ByteUtils.isBitSet(bitMap2, 7);
	}

	/** @return whether the CIPE fields are present */
	public boolean isCIPEPresent() {
		return ByteUtils.isBitSet(bitMap2, 8);
	}

	/** @return whether the entry ISAM ID, sequence number and DTS are present */
	public boolean isEntryPresent() {
		return ByteUtils.isBitSet(bitMap2, 9);
	}

	/** @return whether the entry operator ID is present */
	public boolean isEntryOIDPresent() {
		return ByteUtils.isBitSet(bitMap2, 10);
	}

	/** @return whether the user defined element is present */
	public boolean isUserDefinedElementPresent() {
		return ByteUtils.isBitSet(bitMap2, 11);
	}

	/** @return the TTTransactionType */
	public EventTypeCode getTTTransactionType() {
		return transactionType;
	}

	/** @return the dateTimeStamp */
	public Calendar getDateTimeStamp() {
		return dateTimeStamp;
	}

	/** @return the amountPaid */
	public Amount getAmountPaid() {
		return amountPaid;
	}

	/**
	 * Indicates a companion is travelling with the passenger.
	 * @return True if a companion has travelled.
	 */
	public boolean isCompanionTravelling() {
		return companionTravelling;
	}

	/**
	 * @return the returnTicket
	 */
	public boolean isReturnTicket() {
		return returnTicket;
	}

	/** @return the noFareCharged */
	public boolean isNoFareCharged() {
		return noFareCharged;
	}

	/** @return the destinationTT */
	public LOCE getDestinationTT() {
		return destinationTT;
	}

	/** @return the IPE pointer */
	public byte getIPEPointer() {
		return ipePointer;
	}

	/** @return the origin */
	public LOCE getOriginLocation() {
		return originLocation;
	}

	/** @return the routeCode */
	public LOCE getRoutingCode() {
		return routingCode;
	}

	/** @return the IIN */
	public int getIIN() {
		return iin;
	}

	/** @return the IPEID1 */
	public byte getIPEID1() {
		return ipeId1;
	}

	/** @return the IPEID2 */
	public byte getIPEID2() {
		return ipeId2;
	}

	/** @return the IPEID3 */
	public byte getIPEID3() {
		return ipeId3;
	}

	/** @return the IPEID4 */
	public byte getIPEID4() {
		return ipeId4;
	}

	/** @return the CIPE flags */
	public byte getCIPEFlags() {
		return cipeFlags;
	}

	/**
	 * If true, the system has detected that this transaction may be invalid.
	 * @return the invalidTravelDetected, or null when the flag is not set
	 */
	public Boolean isInvalidTravelDetected() {
		// This returns Boolean.TRUE or null, never Boolean.FALSE.
		if (!ByteUtils.isBitSet(cipeFlags, 0)) {
			return null;
		}
		return Boolean.valueOf(ByteUtils.isBitSet(cipeFlags, 0));
	}

	/**
	 * @return the cMInspected when Invalid Travel Detected is set, otherwise null.
	 */
	public Boolean isCMInspected() {
		// The CM-inspected bit is reported only when bit 0 (invalid travel) is set. Otherwise the
		// result is null.
		if (!ByteUtils.isBitSet(cipeFlags, 0)) {
			return null;
		}
		return Boolean.valueOf(ByteUtils.isBitSet(cipeFlags, 1));
	}

	/** @return the entryTTIPEIsamId */
	public byte[] getEntryTTIPEIsamID() {
		// This returns a copy, so callers cannot change the stored ID. It is null when the entry
		// block was absent.
		if (entryTTIPEIsamId != null) {
			return entryTTIPEIsamId.clone();
		}
		return null;
	}

	/**
	 * @return the entryTTIPEIsamSeqNum
	 */
	public int getEntryTTIPEIsamSeqNum() {
		return entrySeqNum;
	}

	/** @return the entryTTIPEisamDTS */
	public Calendar getEntryDTS() {
		return entryDts;
	}

	/** @return the entry operator ID */
	public int getEntryOID() {
		return entryOid;
	}

	/** @return the entry IIN index */
	public short getEntryIINIndex() {
		return entryIinIndex;
	}

	/** @return the userDefined */
	public byte[] getUserDefined() {
		if (userDefined != null) {
			return userDefined.clone();
		}
		return null;
	}

	/** @return the ipeInstanceId */
	public IPEInstanceID getIPEInstanceID() {
		return ipeInstanceId;
	}

	/** @return the seal */
	public byte[] getSeal() {
		// The constructor always sets seal, so this never returns null for a constructed record.
		return seal.clone();
	}

	/**
	 * 
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("TransientTicketRecord [");
		sb.append("header=");
		sb.append(header);
		sb.append(", ");
		sb.append("ttBitMap2=");
		sb.append(Integer.toBinaryString(bitMap2));
		sb.append(", ");
		sb.append("ttTransactionType=");
		sb.append(transactionType);
		sb.append(", ");

		if (dateTimeStamp != null) {
			sb.append("dts=");
			sb.append(CalendarUtils.getRTDSFormattedDateWithTime(dateTimeStamp));
			sb.append(", ");
		}
		// Absent fields keep their default values, so each one is printed only when its presence
		// bit is set.
		if (isAmountPaidPresent()) {
			sb.append("amountPaid=");
			sb.append(amountPaid);
			sb.append(", ");
			sb.append("companionTravelled=");
			sb.append(companionTravelling);
			sb.append(", ");
			sb.append("returnTicket=");
			sb.append(returnTicket);
			sb.append(", ");
			sb.append("noFareCharged=");
			sb.append(noFareCharged);
			sb.append(", ");
			sb.append("amountPaidVAT=");
			sb.append(amountPaid.getAmount());
			sb.append(", ");
		}
		if (isDestinationPresent()) {
			sb.append("destinationTT=");
			sb.append(destinationTT);
			sb.append(", ");
		}
		if (isIpeIdPresent()) {
			sb.append("ipePointer=");
			sb.append(ipePointer);
			sb.append(", ");
		}
		if (isOriginPresent()) {
			sb.append("originLocation=");
			sb.append(originLocation);
			sb.append(", ");
		}
		if (isRouteCodePresent()) {
			sb.append("routeCode=");
			sb.append(routingCode);
			sb.append(", ");
		}
		if (isIINPresent()) {
			sb.append("iin=");
			sb.append(iin);
			sb.append(", ");
		}
		if (isCIPEPresent()) {
			sb.append("ipeID1=");
			sb.append(ipeId1);
			sb.append(", ");
			sb.append("ipeID2=");
			sb.append(ipeId2);
			sb.append(", ");
			sb.append("ipeID3=");
			sb.append(ipeId3);
			sb.append(", ");
			sb.append("ipeID4=");
			sb.append(ipeId4);
			sb.append(", ");
			sb.append("InvalidTravelDetected=");
			sb.append(isInvalidTravelDetected());
			sb.append(", ");
			sb.append("CMInspected=");
			sb.append(isCMInspected());
			sb.append(", ");
		}
		if (isEntryPresent()) {
			sb.append("entryTTIPEIsamID=");
			sb.append(ByteUtils.byteArrayToString(entryTTIPEIsamId));
			sb.append(", ");
			sb.append("entryTTIPEIsamSeqNum=");
			sb.append(entrySeqNum);
			sb.append(", ");
			sb.append("entryDTS=");
			sb.append(CalendarUtils.getRTDSFormattedDateWithTime(entryDts));
			sb.append(", ");
		}
		if (isEntryOIDPresent()) {
			sb.append("entryOID=");
			sb.append(entryOid);
			sb.append(", ");
			sb.append("entryIINIndex=");
			sb.append(entryIinIndex);
			sb.append(", ");
		}
		if (isUserDefinedElementPresent()) {
			sb.append("userDefined=");
			sb.append(ByteUtils.byteArrayToString(userDefined));
		} else {
			sb.append("instanceID=");
			sb.append(ipeInstanceId);
			sb.append(", ");
			sb.append("seal=");
			sb.append(ByteUtils.byteArrayToString(seal));
		}
		sb.append("]");
		return sb.toString();
	}
}
