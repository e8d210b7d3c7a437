/*
 * Decodes a Type22 record from a byte array into typed fields, building on the header, directory
 * entry and value-record handling of IPE. The constructor reads fixed offsets from byte 2 to byte
 * 21, then an amount whose prefix width depends on the header format revision. It then reads
 * optional fields gated by header bitmap bits, in an order that also depends on the revision, and
 * passes the final offset to readCommonTail. All fields are set once, in the constructor. The
 * presence and flag predicates re-read the header bitmap and the flags word, and toString uses
 * them to decide what to print.
 */
package com.ixmeto.rtd.enabler.types.itso.ipe;

import com.ixmeto.rtd.enabler.common.ByteUtils;
import com.ixmeto.rtd.enabler.common.CalendarUtils;
import com.ixmeto.rtd.enabler.types.itso.Amount;
import com.ixmeto.rtd.enabler.types.itso.DayOfWeek;
import com.ixmeto.rtd.enabler.types.itso.IPEDirEntry;
import com.ixmeto.rtd.enabler.types.itso.ITSOCodeResolver;
import com.ixmeto.rtd.enabler.types.itso.LOC1;
import com.ixmeto.rtd.enabler.types.itso.vrdg.VRType22;
import com.ixmeto.rtd.enabler.types.itso.vrdg.ValueRecord;

import java.util.Calendar;

public class Type22 extends IPE {

	/**
	 * Delegates to getNewestVR_2, so callers get the same object typed as VRType22; the cast fails
	 * with ClassCastException if the superclass returns another ValueRecord subtype.
	 */
	@Override
	public ValueRecord getNewestVR() {
		return getNewestVR_2();
	}


	/**
	 * Creates a {@link Type22} record based on a {@link IPEDirEntry} and a
	 * {@code byte[]}
	 * 
	 * @param directoryEntry
	 * @param ipeBytes
	 * @throws IndexOutOfBoundsException
	 */
	Type22(IPEDirEntry directoryEntry, byte[] ipeBytes)
			throws IndexOutOfBoundsException {
		// Offset 0 is passed to the superclass; the fields below are read directly from byte 2
		// onward of the same array.
		super(directoryEntry, ipeBytes, 0);
		removeDate = ByteUtils.b2s(ipeBytes[2]);
		// Big-endian 16 bits from bytes 3 and 4, each masked so a negative byte does not
		// sign-extend: 0x12, 0x80 gives 0x1280 = 4736.
		productRetailer = (ipeBytes[3] & 0xFF) << 8 | ipeBytes[4] & 0xFF;
		flags = (ipeBytes[5] & 0xFF) << 8 | ipeBytes[6] & 0xFF;
		// Only the low six bits are kept, so the value ranges from 0 to 63.
		passbackTime = (byte)(ipeBytes[7] & 0x3F);
		// The top 14 bits of bytes 8 and 9 form the date: 0x01, 0x07 gives (0x0100 | 0x04) >>> 2 =
		// 65. The low two bits of byte 9 belong to expiryTime.
		issueDate = CalendarUtils.createITSODate(((ipeBytes[8] & 0xFF) << 8 | ipeBytes[9] & 0xFC) >>> 2);
		// expiry time in minutes, packed across the low 2 bits of byte 9, byte 10 and the top bit of byte 11
		expiryTime = (short)(((3 & ipeBytes[9]) << 9) | ((ipeBytes[10] & 0xFF) << 1) | ((ipeBytes[11] & 0x80) >>> 7));
		// Low six bits of byte 11; the top bit was consumed by expiryTime.
		autoRenewQuantity = (byte)(ipeBytes[11] & 0x3F);
		// The top three bits select an enum constant by ordinal (0 to 7); the ordinal must be
		// below the number of declared constants or values() indexing throws.
		classCode = ITSOCodeResolver.AccomodationClassCode.values()[(ipeBytes[12] & 0xE0) >>> 5];
		validityCode = (byte)(ipeBytes[12] & 0x1F);
		// The date-time occupies bytes 13 to 15, since the next field is read at byte 16.
		validityStartDTS = CalendarUtils.byteArrayToDTS(ipeBytes, 13);
		promotionCode = ByteUtils.b2s(ipeBytes[16]);
		validOnDayCode = (new DayOfWeek((short) ipeBytes[17]));
		adults = ByteUtils.b2s(ipeBytes[18]);
		children = ByteUtils.b2s(ipeBytes[19]);
		concession = ByteUtils.b2s(ipeBytes[20]);
		// Only the low nibble of byte 21 is used, as the currency exponent.
		byte amountPaidCurrencyExponent = (byte)(0x0F & ipeBytes[21]);
		int amountPaidPrefix;
		// Offset of the amount value when the prefix is 2 bytes (22 and 23); the revision 2 branch
		// moves it to 26.
		int byteAdvance = 24;
		// format revision 2 carries a 4 byte amount prefix, older revisions 2 bytes
		if (super.getHeader().getFormatRevision() == 2) {
			amountPaidPrefix = (ipeBytes[22] << 24) | ((0xFF & ipeBytes[23]) << 16) | ((0xFF & ipeBytes[24]) << 8) | (0xFF & ipeBytes[25]);
			byteAdvance = 26;
		} else {
			amountPaidPrefix = ipeBytes[22] << 8 | (0xFF & ipeBytes[23]);
		}

		// The amount value is 12 bits, from the low nibble of this byte plus the next byte; the
		// high nibble is passed separately. For 0x3A, 0x10 the value is 0xA10 = 2576 and the high
		// nibble is 3.
		short amountPaidValue = (short)(((0x0F & ipeBytes[byteAdvance]) << 8) | (0xFF & ipeBytes[byteAdvance + 1]));
		amountPaid = new Amount((byte)((0xF0 & ipeBytes[byteAdvance]) >>> 4),
				                  amountPaidValue,
		                          amountPaidCurrencyExponent,
				                  amountPaidPrefix);
		// byteAdvance now points past the amount. Every optional field below moves it only when
		// its bitmap bit is set, so a wrong bit shifts every later field.
		byteAdvance += 2;
		if (isCPICCPresent()) {
			cpicc = ((0xFF & ipeBytes[byteAdvance]) << 8) | (0xFF & ipeBytes[byteAdvance + 1]);
			byteAdvance += 2;
		}
		//Route Codes and journey
		if (super.getHeader().getFormatRevision() == 2) {
			if (isPassDurationPresent()) {
				passDuration = ByteUtils.b2s(ipeBytes[byteAdvance]);
				byteAdvance++;
			}
			if (isRouteCodePresent()) {
				// Five bytes, rendered as a string by ByteUtils.
				routeCode = ByteUtils.byteArrayToString(ipeBytes, byteAdvance, 5);
				byteAdvance += 5;
			}
			if (isValidAtOrFromPresent()) {
				validAtOrFrom = new LOC1(byteAdvance, ipeBytes);
				// A LOC1 has variable length, so the offset advances by the length of its full
				// encoding, not by a constant.
				byteAdvance += validAtOrFrom.getFullLOC1().length;
			}
			if (isValidToPresent()) {
				validTo = new LOC1(byteAdvance, ipeBytes);
				byteAdvance += validTo.getFullLOC1().length;
			}
		} else {
			if (isValidAtOrFromPresent()) {
				validAtOrFrom = new LOC1(byteAdvance, ipeBytes);
				byteAdvance += validAtOrFrom.getFullLOC1().length;
			}
			if (isValidToPresent()) {
				validTo = new LOC1(byteAdvance, ipeBytes);
				byteAdvance += validTo.getFullLOC1().length;
			}
			if (isPassDurationPresent()) {
				passDuration = ByteUtils.b2s(ipeBytes[byteAdvance]);
				byteAdvance++;
			}
		}
		// Whatever follows the last optional field is read from this offset by the shared tail
		// logic.
		readCommonTail(ipeBytes, byteAdvance);
	}

	/**
	 * Casts the superclass result to VRType22.
	 */
	public VRType22 getNewestVR_2() {
		return (VRType22) super.getNewestVR();
	}


	@Override
	public boolean isIINPresent() {
		return ByteUtils.isBitSet(super.getHeader().getBitMap(), 0);
	}

	public boolean isValidAtOrFromPresent() {
		return ByteUtils.isBitSet(super.getHeader().getBitMap(), 1);
	}

	/**
	 * In revision 2 this shares bit 1 with valid-at-or-from and route code; other revisions use
	 * bit 2.
	 */
	public boolean isValidToPresent() {
		return super.getHeader().getFormatRevision() == 2
				? ByteUtils.isBitSet(super.getHeader().getBitMap(), 1)
				: ByteUtils.isBitSet(super.getHeader().getBitMap(), 2);
	}

	public boolean isRouteCodePresent() {
		boolean returnVal;
		// A route code is never present outside format revision 2, whatever the bitmap holds.
		if (super.getHeader().getFormatRevision() != 2) {
			returnVal = false;
		} else {
			returnVal = ByteUtils.isBitSet(super.getHeader().getBitMap(), 1);

		}
		return returnVal;
	}

	public boolean isPassDurationPresent() {
		return ByteUtils.isBitSet(super.getHeader().getBitMap(), 3);
	}

	public boolean isCPICCPresent() {
		return ByteUtils.isBitSet(super.getHeader().getBitMap(), 4);
	}

	public short getRemoveDate() {
		return removeDate;
	}

	public int getProductRetailer() {
		return productRetailer;
	}

	public int getFlags() {
		return flags;
	}

	// flags
	public boolean isTransferable() {
		// Each flag predicate tests one bit of the 16-bit word built from bytes 5 and 6. Bits 1 to
		// 4 and 7 are not exposed here.
		return ByteUtils.isBitSet(flags, 0);
	}

	public boolean getPrintTicket() {
		return ByteUtils.isBitSet(flags, 5);
	}

	public boolean getPrintReceipt() {
		return ByteUtils.isBitSet(flags, 6);
	}

	public boolean isValidOffPeakOnly() {
		return ByteUtils.isBitSet(flags, 8);
	}

	public boolean isValidAMWeekdays() {
		return ByteUtils.isBitSet(flags, 9);
	}

	public boolean isValidPMWeekdays() {
		return ByteUtils.isBitSet(flags, 10);
	}

	public boolean isValidAMSaturdays() {
		return ByteUtils.isBitSet(flags, 11);
	}

	public boolean isValidPMSaturdays() {
		return ByteUtils.isBitSet(flags, 12);
	}

	public boolean isValidAMSundays() {
		return ByteUtils.isBitSet(flags, 13);
	}

	public boolean isValidPMSundays() {
		boolean returnVal = ByteUtils.isBitSet(flags, 14);
		return returnVal;
	}

	public boolean isValidPublicHols () {
		return ByteUtils.isBitSet(flags, 15);
	}

	// end flags

	public byte getPassbackTime() {
		return passbackTime;
	}

	public Calendar getIssueDate() {
		return issueDate;
	}

	/**
	 * The stored short is widened to int; it holds minutes, at most 11 bits.
	 */
	public int getExpiryTime() {
		return expiryTime;
	}

	public byte getAutoRenewQuantity() {
		return autoRenewQuantity;
	}

	public ITSOCodeResolver.AccomodationClassCode getClassCode() {
		return classCode;
	}

	public byte getValidityCode() {
		return validityCode;
	}

	public Calendar getValidityStartDTS() {
		return validityStartDTS;
	}

	public short getPromotionCode() {
		return promotionCode;
	}

	public DayOfWeek getValidOnDayCode() {
		return validOnDayCode;
	}

	public short getNumAdults() {
		return adults;
	}

	public short getNumChildren() {
		return children;
	}

	public short getNumConcession() {
		return concession;
	}

	public Amount getAmountPaid() {
		return amountPaid;
	}

	public int getCPICC() {
		return cpicc;
	}

	public LOC1 getValidAtOrFrom() {
		return validAtOrFrom;
	}

	public LOC1 getValidTo() {
		return validTo;
	}

	public short getPassDuration() {
		return passDuration;
	}

	public String getRouteCode() {
		return routeCode;
	}


	@Override
	public String toString() {
		StringBuilder bldr = new StringBuilder(super.toString());
		bldr.append(", removeDate=").append(removeDate).append(", productRetailer=");
		bldr.append(productRetailer).append(", isTransferable=");
		bldr.append(isTransferable()).append(", printTicket=").append(getPrintTicket());
		bldr.append(", printReceipt=").append(getPrintReceipt());
		bldr.append(", isValidOffPeakOnly=").append(isValidOffPeakOnly());
		bldr.append(", isValidAMWeekdays=").append(isValidAMWeekdays());
		bldr.append(", isValidPMWeekdays=").append(isValidPMWeekdays());
		bldr.append(", isValidAMSaturdays=").append(isValidAMSaturdays());
		bldr.append(", isValidPMSaturdays=").append(isValidPMSaturdays());
		bldr.append(", isValidAMSundays=").append(isValidAMSundays());
		bldr.append(", isValidPMSundays=").append(isValidPMSundays());
		bldr.append(", isValidPublicHols=").append(isValidPublicHols());
		bldr.append(", passbackTime=").append(passbackTime).append(", issueDate=");
		bldr.append(CalendarUtils.getRTDSFormattedDateWithTime(issueDate)).append(", expiryTime=");
		bldr.append(expiryTime);
		// The calendar starts from the directory entry's expiry date; the time of day is then
		// overwritten from expiryTime.
		Calendar cal = CalendarUtils.createITSOBaseDate();
		cal.clear();
		cal.setTime(super.getDirEntry().getExpiryDate().getTime());
		// Minutes are split into hours and minutes: an expiryTime of 1050 gives 17:30.
		cal.set(Calendar.HOUR_OF_DAY, expiryTime / 60);
		cal.set(Calendar.MINUTE, expiryTime % 60);
		bldr.append(", ExpiryDateWithTime=").append(CalendarUtils.getRTDSFormattedDateWithTime(cal));
		bldr.append(", autoRenewQuantity=").append(autoRenewQuantity).append(", classCode=");
		bldr.append(classCode).append(", validityCode=0x").append(Integer.toHexString(validityCode));
		bldr.append(", validityStartDTS=").append(CalendarUtils.getRTDSFormattedDateWithTime(validityStartDTS));
		bldr.append(", promotionCode=0x").append(Integer.toHexString(promotionCode)).append(", validOnDayCode=");
		bldr.append(validOnDayCode).append(", adults=").append(adults).append(", children=");
		bldr.append(children).append(", concession=").append(concession);
		bldr.append(", amountPaid=").append(amountPaid);
		// Optional fields are printed only when their bitmap bits are set, matching what the
		// constructor read.
		if (isCPICCPresent()) {
			bldr.append(", concPassIssuerCostCentre=").append(cpicc);
		}
		if (isValidAtOrFromPresent()) {
			bldr.append(", validAtOrFrom=").append(validAtOrFrom);
		}
		if (isValidToPresent()) {
			bldr.append(", validTo=").append(validTo);
		}
		if (isPassDurationPresent()) {
			bldr.append(", passDuration=").append(passDuration);
		}
		if (isRouteCodePresent()) {
			// The route code string is printed with a 0x prefix.
			bldr.append(", routeCode=0x").append(routeCode);
		}
		if (isIINPresent()) {
			bldr.append(", IIN=").append(super.getIIN());
		}
		bldr.append(", instanceID=").append(super.getInstanceID()).append(", seal=0x");
		bldr.append(ByteUtils.byteArrayToString(super.getSeal())).append(", VRDGs=").append(getVRDGs()).append("]");
		return bldr.toString();
	}

	/**
	 * Raw value of byte 2, widened to short by ByteUtils.b2s.
	 */
	private short removeDate;

	private int productRetailer;

	private int flags;

	private byte passbackTime;

	private Calendar issueDate;

	/**
	 * Minutes within the expiry day, combined with the directory entry's expiry date in toString.
	 */
	private short expiryTime;

	private byte autoRenewQuantity;

	private ITSOCodeResolver.AccomodationClassCode classCode;

	private byte validityCode;

	private Calendar validityStartDTS;

	private short promotionCode;

	private DayOfWeek validOnDayCode;

	private short adults;

	private short children;

	private short concession;

	private Amount amountPaid;

	/**
	 * Set only when bitmap bit 4 is set; otherwise it stays 0.
	 */
	private int cpicc;

	/**
	 * Stays null unless the format revision is 2 and bit 1 is set.
	 */
	private String routeCode;

	/**
	 * Stays null when its bitmap bit is clear, as does validTo.
	 */
	private LOC1 validAtOrFrom;

	private LOC1 validTo;

	/**
	 * Stays 0 when bitmap bit 3 is clear.
	 */
	private short passDuration;
	
}
