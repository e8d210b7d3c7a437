/*
 * Decodes one fixed-layout entitlement record from a byte array starting at offset, filling the
 * fields inherited from EntitlementIPE and the holder details held here. Fixed fields occupy
 * offset+2 to offset+28, then a running cursor walks the optional blocks in a set order: secondary
 * holder ID, name, half-day-of-week with its validAtOrFrom location, and validTo. Header bitmap
 * bits decide which of those blocks are present. The cursor's final position is handed to
 * readCommonTail, so a change in any block's length shifts everything after it. toString writes
 * the decoded fields after the base class's text.
 */
package com.ixmeto.rtd.enabler.types.itso.ipe;

import com.ixmeto.rtd.enabler.common.ByteUtils;
import com.ixmeto.rtd.enabler.common.CalendarUtils;
import com.ixmeto.rtd.enabler.types.itso.Amount;
import com.ixmeto.rtd.enabler.types.itso.HalfDayOfWeek;
import com.ixmeto.rtd.enabler.types.itso.IPEDirEntry;
import com.ixmeto.rtd.enabler.types.itso.ITSOCodeResolver;
import com.ixmeto.rtd.enabler.types.itso.LOC1;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class Type16 extends EntitlementIPE {
	private short language = 0;
	private Calendar dateOfBirth;

	private Amount shellDeposit;

	private String forename;
	private String surname;

	public Type16(IPEDirEntry ipeDirEntry, byte[] ipe, int offset) throws IndexOutOfBoundsException {
		super(ipeDirEntry, ipe, offset);
		this.removeDate = ByteUtils.b2s(ipe[offset + 2]);
		// Bytes 3 and 4 form a big-endian 16-bit value; masking with 0xFF stops sign extension, so
		// 0x80,0x01 gives 0x8001 (32769), not a negative number.
		this.cpicc = ((ipe[offset + 3] & 0x00FF) << 8) | (ipe[offset + 4] & 0x00FF);
		this.idFlags = ByteUtils.b2s(ipe[offset + 5]);

		// Byte 6 is shared: bit 7 turns on the rounding flags and the low six bits hold the
		// passback time, giving a range of 0 to 63.
		this.roundingFlagsEnabled = ByteUtils.isBitSet(ipe[offset + 6], 7);
		this.passbackTime = (byte) (ipe[offset + 6] & 0b00111111);

		try {
			// The four bytes are turned into text and parsed as yyyyMMdd; the text "00000000"
			// means no date and leaves dateOfBirth null.
			String dateOfBirthRaw = ByteUtils.byteArrayToString(ipe, offset + 7, 4);

			if (!dateOfBirthRaw.equals("00000000")) {
				this.dateOfBirth = Calendar.getInstance();
				this.dateOfBirth.setTime(new SimpleDateFormat("yyyyMMdd").parse(dateOfBirthRaw));
			}
		} catch (ParseException ex) {
			this.dateOfBirth = null;
			ex.printStackTrace();
		}

		this.language = ByteUtils.b2s(ipe[offset + 11]);
		this.holderID = ((ipe[offset + 12] & 0x00FF) << 24) | ((ipe[offset + 13] & 0x00FF) << 16) |
				((ipe[offset + 14] & 0x00FF) << 8) | (ipe[offset + 15] & 0x00FF);

		// Byte 16's top two bits carry the rounding flags, which are read only when byte 6 enabled
		// them.
		if (roundingFlagsEnabled) {
			this.roundingFlag = ByteUtils.isBitSet(ipe[offset + 16], 7);
			this.roundingValueFlag = ByteUtils.isBitSet(ipe[offset + 16], 6);
		}

		// The low six bits of byte 16 and all of byte 17 form a 14-bit date value for
		// createITSODate.
		this.entitlementExpDate = CalendarUtils
				.createITSODate(((ipe[offset + 16] & 0b00111111) << 8) | (ipe[offset + 17] & 0x00FF));

		// Each amount is 12 bits, made from the low nibble of one byte and the next byte; for
		// example 0x1F,0xFF yields 4095. The high nibble of bytes 18 and 20 becomes each Amount's
		// first argument.
		short depositAmount = (short) (((ipe[offset + 18] & 0b00001111) << 8) | (ipe[offset + 19] & 0x00FF));
		short shellDepositAmount = (short) (((ipe[offset + 20] & 0b00001111) << 8) | (ipe[offset + 21] & 0x00FF));
		short maxAmountAllowedToNextHolder = (short) ((ipe[offset + 25] << 8) | (ipe[offset + 26] & 0x00FF));
		short maxAmountAllowedToHolderForwear = (short) ((ipe[offset + 23] << 8) | (ipe[offset + 24] & 0x00FF));

		// Byte 22 is split: its low nibble goes to the shell deposit and its high nibble to the
		// deposit.
		this.shellDeposit = new Amount(
				(byte) ((ipe[offset + 20] & 0b11110000) >> 4),
				shellDepositAmount,
				(byte) (ipe[offset + 22] & 0b00001111),
				maxAmountAllowedToNextHolder);
		this.deposit = new Amount(
				(byte) ((ipe[offset + 18] & 0b11110000) >> 4),
				depositAmount,
				(byte) ((ipe[offset + 22] & 0b11110000) >> 4),
				maxAmountAllowedToHolderForwear);

		// The raw byte is used directly as the enum ordinal.
		this.entitlementCode = ITSOCodeResolver.EntitlementTypeCode.values()[ByteUtils.b2s(ipe[offset + 27])];
		this.concClass = ITSOCodeResolver.ProfileCodeIOP.values()[ByteUtils.b2s(ipe[offset + 28])];

		// From here the position depends on which optional blocks are present, so each block moves
		// i past itself.
		int i = offset + 29;

		if (isSecondaryHolderIDPresent()) {
			this.secondaryHolderID = ((ipe[i++] & 0x00FF) << 24) | ((ipe[i++] & 0x00FF) << 16) | ((ipe[i++] & 0x00FF) << 8)
					| (ipe[i++] & 0x00FF);
		}

		if (isNamePresent()) {
			// Each name is one length byte followed by that many bytes, forename first; the String
			// constructor decodes them with the platform default charset.
			short nameLength = ByteUtils.b2s(ipe[i++]);
			this.forename = new String(ipe, i, nameLength);
			i += nameLength;
			nameLength = ByteUtils.b2s(ipe[i++]);
			this.surname = new String(ipe, i, nameLength);
			i += nameLength;
		}

		if (isHalfDayOfWeekPresent()) {
			// The two-byte bitmap is always followed by a LOC1, and getFullLOC1's length tells how
			// far to move the cursor.
			this.halfDayOfWeek = new HalfDayOfWeek(((ipe[i++] & 0x00FF) << 8) | (ipe[i++] & 0x00FF));

			this.validAtOrFrom = new LOC1(i, ipe);
			i += this.validAtOrFrom.getFullLOC1().length;
		}

		if (isValidToPresent()) {
			this.validTo = new LOC1(i, ipe);
			i += this.validTo.getFullLOC1().length;
		}

		readCommonTail(ipe, i);
	}

	/**
	 * The presence tests read bits 2, 3 and 4 of the header bitmap, and the constructor depends on
	 * them to know the layout.
	 */
	public boolean isNamePresent() {
		return ByteUtils.isBitSet(super.getHeader().getBitMap(), 2);
	}
	@Override
	public boolean isHalfDayOfWeekPresent() {
		return ByteUtils.isBitSet(super.getHeader().getBitMap(), 3);
	}
	public boolean isValidToPresent() {
		return ByteUtils.isBitSet(super.getHeader().getBitMap(), 4);
	}

	public Calendar getDateOfBirth() {
		return this.dateOfBirth;
	}
	public short getLanguage() {
		return this.language;
	}
	public Amount getShellDeposit() {
		return this.shellDeposit;
	}
	public String getForename() { return this.forename; }
	public String getSurname() { return this.surname; }

	@Override
	public String toString() {
		// Optional entries are shown under the same presence tests that control parsing, so fields
		// that were never read are left out.
		StringBuilder disp = new StringBuilder(super.toString());

		disp.append(", removeDate=");
		disp.append(this.removeDate);
		disp.append(", concPassIssuerCostCentre=");
		disp.append(this.cpicc);
		disp.append(", isPersonalised=");
		disp.append(isPersonalised());
		disp.append(", gender=");
		disp.append(getGender());
		disp.append(", isURIPresent=");
		disp.append(isURIPresent());
		disp.append(", isCompanionAllowed=");
		disp.append(isCompanionAllowed());
		disp.append(", printTicket=");
		disp.append(getPrintTicket());
		disp.append(", isDepositRefundable=");
		disp.append(isDepositRefundable());
		disp.append(", isShellDepRefundable=");
		disp.append(isShellDepRefundable());
		disp.append(", passbackTime=");
		disp.append(this.passbackTime);
		disp.append(", dob=");
		disp.append(this.dateOfBirth);
		disp.append(", language=");
		disp.append(this.language);
		disp.append(", holderID=0x");
		disp.append(Integer.toHexString(this.holderID));

		if (this.roundingFlagsEnabled) {
			disp.append(", roundingFlag=");
			disp.append(this.roundingFlag);
			disp.append(", roundingValueFlag=");
			disp.append(this.roundingValueFlag);
		}

		disp.append(", entitlementExpDate=");
		disp.append(CalendarUtils.getRTDSFormattedDateWithTime(this.entitlementExpDate));
		disp.append(", deposit=");
		disp.append(this.deposit);
		disp.append(", shellDeposit=");
		disp.append(this.shellDeposit);
		disp.append(", entitlementCode=");
		disp.append(this.entitlementCode);
		disp.append(", concClass=");
		disp.append(this.concClass);

		if (isSecondaryHolderIDPresent()) {
			disp.append(", secondaryHolderID=0x");
			disp.append(Integer.toHexString(this.secondaryHolderID));
		}

		if (isNamePresent()) {
			disp.append(", name=");
			disp.append(this.forename).append(" ").append(this.surname);
		}

		if (isHalfDayOfWeekPresent()) {
			disp.append(", halfDayOfWeekMap=");
			disp.append(this.halfDayOfWeek);
		}

		if (isValidAtOrFromPresent()) {
			disp.append(", validAtOrFrom=");
			disp.append(this.validAtOrFrom);
		}

		if (isValidToPresent()) {
			disp.append(", validTo=");
			disp.append(this.validTo);
		}

		if (isIINPresent()) {
			disp.append(", IIN=");
			disp.append(this.iin);
		}

		disp.append(", instanceID=");
		disp.append(this.instanceID);
		disp.append(", seal=0x");
		disp.append(ByteUtils.byteArrayToString(this.seal));
		disp.append(", VRDGs=");
		disp.append(getVRDGs());
		disp.append("]");

		return disp.toString();
	}
}
