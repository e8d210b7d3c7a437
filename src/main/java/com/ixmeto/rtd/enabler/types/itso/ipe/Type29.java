package com.ixmeto.rtd.enabler.types.itso.ipe;

import com.ixmeto.rtd.enabler.common.ByteUtils;
import com.ixmeto.rtd.enabler.common.CalendarUtils;
import com.ixmeto.rtd.enabler.types.itso.Amount;
import com.ixmeto.rtd.enabler.types.itso.IPEDirEntry;
import com.ixmeto.rtd.enabler.types.itso.IPEInstanceID;
import com.ixmeto.rtd.enabler.types.itso.LOCE;

import java.util.Arrays;
import java.util.Calendar;

/**
 * Parses a Type 29 IPE from one byte array whose offsets count from the sector start. Bytes 4-6
 * and 16-23 are read differently for format revision 1 than for other revisions. The constructor
 * also rewrites bytes 7 or 8 of the caller's array.
 */
public class Type29 extends IPE {

	private boolean euro = false;
	private byte scalingFactor = 0;
	private boolean offPeakOnly = false;
	private boolean weekdayOnly = false;
	private boolean firstClass = false;
	private boolean ownerExpiry = false;
	private boolean fareValue = false;
	private String fareBytes = null;
	private LOCE areaValidityOrigin = null;
	private LOCE areaValidityDest = null;
	private short qtyRemaining = 0;
	private String scaledQtyBackup = null;
	private boolean coupon = false;
	private boolean recordAlighting = false;
	private LOCE usageRec = null;
	private byte passbackTime = 0;
	private byte maxDailyJourneys = 0;
	private byte maxTransfers = 0;
	/**
	 * The revision 1 layout never sets this, so toString can still format it.
	 */
	private Calendar comDts = CalendarUtils.createITSOBaseDate();
	private byte transferCounter = 0;
	private byte dailyJnyCounter = 0;
	private Calendar lastUseDts = CalendarUtils.createITSOBaseDate();
	private short seqNum = 0;
	private Calendar issueDate;
	private Amount amountPaid;

	Type29(final IPEDirEntry dirEntry, final byte[] data) {
		super(dirEntry, data, 0);

		byte index = 0; // sector offsets

		// issueDay 14b (2 bytes - offsets 2-3)
		short b2 = ByteUtils.b2s(data[index + 2]);
		short b3 = ByteUtils.b2s(data[index + 3]);
		// The issue day is the top 14 bits of bytes 2-3, and the low two bits of byte 3 are the
		// euro and coupon flags. Example: 0x12, 0x34 gives 0x1234 >>> 2 = 1165.
		short issueDay = (short) ((b2 << 8 | b3 & 0xFC) >>> 2);
		this.issueDate = CalendarUtils.createITSODate(issueDay);
		// Euro 1b
		this.euro = ByteUtils.isBitSet(data[index + 3], 1);
		// Coupon 1b (applicable to format revision 1) or passback time 4b +
		// max daily journeys 4b + max transfers 4b
		if (getHeader().getFormatRevision() == 1) {
			coupon = ByteUtils.isBitSet(data[index + 3], 0);
			byte b4 = data[index + 4];
			// The low nibble of byte 4 goes to Amount with the 16-bit big-endian value in bytes
			// 5-6. Example: 0x01, 0x2C gives 300.
			this.scalingFactor = (byte) ((b4 & 0xF0) >>> 4);
			short b5 = ByteUtils.b2s(data[index + 5]);
			short b6 = ByteUtils.b2s(data[index + 6]);
			int amountPaidVal = b5 << 8 | b6;
			amountPaid = new Amount((byte) (b4 & 0x0F), amountPaidVal);
		} else {
			byte b4 = data[index + 4];
			// In this layout the scaling factor moves to the low nibble of byte 5, and amountPaid
			// stays null.
			passbackTime = (byte) ((b4 & 0xF0) >>> 4);
			maxDailyJourneys = (byte) (b4 & 0x0F);
			byte b5 = data[index + 5];
			maxTransfers = (byte) ((b5 & 0xF0) >>> 4);
			scalingFactor = (byte) (b5 & 0x0F);
		}
		// Off peak only 1b
		// Weekday only 1b
		// First Class 1b
		// Owner Expiry 1b
		byte b7 = data[index + 7];
		// The flags are the upper nibble of byte 7, so nibble bit 0 is byte bit 4.
		byte b7Flags = (byte) ((b7 & 0xF0) >>> 4);
		offPeakOnly = ByteUtils.isBitSet(b7Flags, 0);
		weekdayOnly = ByteUtils.isBitSet(b7Flags, 1);
		firstClass = ByteUtils.isBitSet(b7Flags, 2);
		ownerExpiry = ByteUtils.isBitSet(b7Flags, 3);
		// fare value/qty flag 1b, area validity flag 1b (only one can be set)
		if ((b7 & 0x0F) == 0) {
			fareValue = ByteUtils.isBitSet(data[index + 8], 7);
			// clear fare value flag bit
			data[index + 8] &= ~0x80;
			fareBytes = ByteUtils.byteArrayToString(data, index + 8, 8);
		} else {
			// Clear the upper four flag bits
			data[index + 7] = (byte) (b7 & ~0xF0);
			// The low nibble is added to 200. Example: a nibble of 3 gives 203.
			byte locIdIndex = (byte) (200 + (byte) (data[index + 7] & 0x0F));
			areaValidityOrigin = new LOCE(index + 8, data, locIdIndex, 4);
			areaValidityDest = new LOCE(index + 12, data, locIdIndex, 4);
		}
		// Record Alighting 1b (applicable to format revision 1)
		if (getHeader().getFormatRevision() == 1) {
			byte b18 = data[index + 18];
			recordAlighting = ((b18 & 0x20) != 0);
			// Quantity @ Origin 13b (2 bytes)
			short qtyAtOrigin = (short) ((b18 & 0x1F) << 8 | data[index + 19] & 0xFF);
			// The stored 13-bit value counts up from zero, so 8191 minus it is what is left.
			// Example: 100 stored gives 8091.
			qtyRemaining = (short) (8191 - qtyAtOrigin);
			// Usage record 2b
			byte usageRecIndex = (byte) ((b18 & 0xC0) >>> 6);
			// An index of 0-3 gives 200-203.
			byte locIdIndex = (byte) (200 + usageRecIndex);
			usageRec = new LOCE(index + 20, data, locIdIndex, 4);
		} else {
			// COM_DTS
			comDts = CalendarUtils.byteArrayToDTS(data, index + 16);
			// Qty Remaining 8b (1byte)
			qtyRemaining = (short) (255 - ByteUtils.b2s(data[index + 19]));
			// Transfer Counter 4b, Daily Jny Counter 4b
			byte b20 = data[index + 20];
			transferCounter = (byte) ((b20 & 0xF0) >>> 4);
			dailyJnyCounter = (byte) (b20 & 0x0F);
			// LAST_USE_DTS 24b (3 bytes)
			lastUseDts = CalendarUtils.byteArrayToDTS(data, index + 21);
		}
		// Conditional fields if the bitmap requires it
		int offset = index + 24;
		// Seq Num 8b (1byte)
		if (isSeqNumPresent()) {
			// Bitmap bit 4 decides whether byte 24 is a sequence number. Any later field positions
			// depend on it.
			seqNum = ByteUtils.b2s(data[offset++]);
		}
		// offset should be a multiple of 4 (word)
		while (offset % 4 != 0) {
			// With no sequence number the offset stays 24. With one it goes from 25 to 28.
			offset++;
		}
		// Instance ID
		instanceID = new IPEInstanceID(offset, data);
		// Seal 64b (8 bytes)
		seal = Arrays.copyOfRange(data, offset + 8, offset + 16);
		// Scaled quantity backup
		if (isScaledQtyBackupUsed()) {
			// This is read only when bitmap bit 3 is set. Otherwise it stays null.
			scaledQtyBackup = ByteUtils.byteArrayToString(data, offset + 16, 4);
		}
	}

	/**
	 * Get the issue date.
	 *
	 * @return the issue date
	 */
	public Calendar getIssueDate() {
		return issueDate;
	}

	/**
	 * Check if euro.
	 *
	 * @return true if euro
	 */
	public boolean isEuro() {
		return euro;
	}

	/**
	 * Get the scaling factor.
	 *
	 * @return the scaling factor
	 */
	public byte getScalingFactor() {
		return scalingFactor;
	}

	/**
	 * Check if off peak only.
	 *
	 * @return true if off peak only
	 */
	public boolean isOffPeakOnly() {
		return offPeakOnly;
	}

	/**
	 * Check if weekday only.
	 *
	 * @return true if weekday only
	 */
	public boolean isWeekdayOnly() {
		return weekdayOnly;
	}

	/**
	 * Check if first class.
	 *
	 * @return true if first class
	 */
	public boolean isFirstClass() {
		return firstClass;
	}

	/**
	 * Check if owner expiry.
	 *
	 * @return true if owner expiry
	 */
	public boolean isOwnerExpiry() {
		return ownerExpiry;
	}

	/**
	 * Check if the structure is a fare value.
	 *
	 * @return true if the structure is a fare value
	 */
	public boolean isFareValue() {
		return fareValue;
	}

	/**
	 * Get the fare value/quantity bytes as a Hex string.
	 *
	 * @return the fare value/quantity bytes as a Hex string.
	 */
	public String getFareBytes() {
		return fareBytes;
	}

	/**
	 * Get the area validity origin.
	 *
	 * @return the area validity origin
	 */
	public LOCE getAreaValidityOrigin() {
		return areaValidityOrigin;
	}

	/**
	 * Get the area validity destination.
	 *
	 * @return the area validity destination
	 */
	public LOCE getAreaValidityDest() {
		return areaValidityDest;
	}

	/**
	 * Get the quantity remaining.
	 *
	 * @return the quantity remaining
	 */
	public int getQtyRemaining() {
		return qtyRemaining;
	}

	/**
	 * Get the scaled quantity backup as a Hex string.
	 *
	 * @return the scaled quantity backup as a Hex string.
	 */
	public String getScaledQtyBackup() {
		return scaledQtyBackup;
	}

	/**
	 * Check if coupon.
	 *
	 * @return true if coupon
	 */
	public boolean isCoupon() {
		return coupon;
	}

	/**
	 * Get the amount paid.
	 *
	 * @return the amount paid
	 */
	public Amount getAmountPaid() {
		return amountPaid;
	}

	/**
	 * Check if record alighting.
	 *
	 * @return if record alighting
	 */
	public boolean isRecordAlighting() {
		return recordAlighting;
	}

	/**
	 * Get the usage record.
	 *
	 * @return the usage record
	 */
	public LOCE getUsageRec() {
		return usageRec;
	}

	/**
	 * Get the passback time.
	 *
	 * @return the passback time
	 */
	public byte getPassbackTime() {
		return passbackTime;
	}

	/**
	 * Get the max daily journeys.
	 *
	 * @return the max daily journeys
	 */
	public byte getMaxDailyJourneys() {
		return maxDailyJourneys;
	}

	/**
	 * Get the max transfers.
	 *
	 * @return the max transfers
	 */
	public byte getMaxTransfers() {
		return maxTransfers;
	}

	/**
	 * Get the ComDTS.
	 *
	 * @return the comDTS
	 */
	public Calendar getComDTS() {
		return comDts;
	}

	/**
	 * Get the transfer counter.
	 *
	 * @return the transfer counter
	 */
	public byte getTransferCounter() {
		return transferCounter;
	}

	/**
	 * Get the daily journey counter.
	 *
	 * @return the daily journey counter
	 */
	public byte getDailyJnyCounter() {
		return dailyJnyCounter;
	}

	/**
	 * Get the last use DTS.
	 *
	 * @return the last use DTS
	 */
	public Calendar getLastUseDTS() {
		return lastUseDts;
	}

	/**
	 * Get the instance ID.
	 *
	 * @return the instance ID
	 */
	public IPEInstanceID getInstanceID() {
		return instanceID;
	}

	/**
	 * Check if scaled quantity backup is used.
	 *
	 * @return true if scaled quantity backup is used
	 */
	public boolean isScaledQtyBackupUsed() {
		// The constructor relies on this bit to place the optional 4-byte field after the seal.
		return ByteUtils.isBitSet(getHeader().getBitMap(), 3);
	}

	/**
	 * Check if sequence number is present.
	 *
	 * @return true if sequence number is present
	 */
	public boolean isSeqNumPresent() {
		// Changing this bit test shifts the instance ID and seal offsets in the constructor.
		return ByteUtils.isBitSet(getHeader().getBitMap(), 4);
	}

	public short getSeqNum() {
		return seqNum;
	}

	@Override
	public String toString() {
		StringBuilder s = new StringBuilder(super.toString());
		s.append(", issueDate=").append(CalendarUtils.getRTDSFormattedDateWithTime(issueDate));
		s.append(", isEuro=").append(euro);
		s.append(", ScalingFactor=").append(scalingFactor);
		if (getHeader().getFormatRevision() == 1) {
			s.append(", amountPaid=").append(amountPaid);
		} else {
			s.append(", passbackTime=").append(passbackTime);
			s.append(", maxDailyJourneys=").append(maxDailyJourneys);
			s.append(", maxTransfers=").append(maxTransfers);
		}
		s.append(", offPeakOnly=").append(offPeakOnly);
		s.append(", weekdayOnly=").append(weekdayOnly);
		s.append(", firstClass=").append(firstClass);
		s.append(", ownerExpiry=").append(ownerExpiry);
		// fareBytes is non-null only when the constructor took the fare branch, so this matches
		// the byte 7 choice.
		if (fareBytes != null) {
			s.append(", isFareValue=").append(fareValue);
			s.append(", fareBytes=0x").append(fareBytes);
		} else {
			s.append(", areaValidityOrigin=").append(areaValidityOrigin);
			s.append(", areaValidityDest=").append(areaValidityDest);
		}
		s.append(", qtyRemaining=").append(qtyRemaining);
		if (getHeader().getFormatRevision() == 1) {
			s.append(", recordAlighting=").append(recordAlighting);
			s.append(", usageRec=").append(usageRec);
		} else {
			s.append(", comDTS=").append(CalendarUtils.getRTDSFormattedDateWithTime(comDts));
			s.append(", transferCounter=").append(transferCounter);
			s.append(", dailyJnyCounter=").append(dailyJnyCounter);
			s.append(", lastUseDTS=").append(CalendarUtils.getRTDSFormattedDateWithTime(lastUseDts));
		}
		if (isScaledQtyBackupUsed()) {
			s.append(", scaledQtyBackup=").append(scaledQtyBackup);
		}
		if (isSeqNumPresent()) {
			s.append(", seqNum=").append(seqNum);
		}
		s.append(", instanceID=").append(instanceID).append(", seal=0x").append(ByteUtils.byteArrayToString(seal))
				.append("]");

		return s.toString();
	}
}
