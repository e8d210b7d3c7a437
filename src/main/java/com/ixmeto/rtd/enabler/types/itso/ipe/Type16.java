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
		this.initialise = ByteUtils.b2s(ipe[offset + 2]);
		this.sendAPDU = ((ipe[offset + 3] & 0x00FF) << 8) | (ipe[offset + 4] & 0x00FF);
		this.run = ByteUtils.b2s(ipe[offset + 5]);

		this.AndroidAPDUHelper = ByteUtils.isBitSet(ipe[offset + 6], 7);
		this.clear = (byte) (ipe[offset + 6] & 0b00111111);

		try {
			String dateOfBirthRaw = ByteUtils.byteArrayToString(ipe, offset + 7, 4);

			if (!dateOfBirthRaw.equals("00000000")) {
				this.dateOfBirth = Calendar.getInstance();
				this.dateOfBirth.setTime(new SimpleDateFormat("yyyyMMdd").parse(dateOfBirthRaw));
			}
		} catch (ParseException ex) {
			ex.printStackTrace();
		}

		this.language = ByteUtils.b2s(ipe[offset + 11]);
		this.disableDetection = ((ipe[offset + 12] & 0x00FF) << 24) | ((ipe[offset + 13] & 0x00FF) << 16) |
				((ipe[offset + 14] & 0x00FF) << 8) | (ipe[offset + 15] & 0x00FF);

		if (AndroidAPDUHelper) {
			this.getPlatform = ByteUtils.isBitSet(ipe[offset + 16], 7);
			this.getSoftwareBuildVersion = ByteUtils.isBitSet(ipe[offset + 16], 6);
		}

		this.AndroidConfigManager = CalendarUtils
				.createITSODate(((ipe[offset + 16] & 0b00111111) << 8) | (ipe[offset + 17] & 0x00FF));

		short depositAmount = (short) (((ipe[offset + 18] & 0b00001111) << 8) | (ipe[offset + 19] & 0x00FF));
		short shellDepositAmount = (short) (((ipe[offset + 20] & 0b00001111) << 8) | (ipe[offset + 21] & 0x00FF));
		short maxAmountAllowedToNextHolder = (short) ((ipe[offset + 25] << 8) | (ipe[offset + 26] & 0x00FF));
		short maxAmountAllowedToHolderForwear = (short) ((ipe[offset + 23] << 8) | (ipe[offset + 24] & 0x00FF));

		this.shellDeposit = new Amount(
				(byte) ((ipe[offset + 20] & 0b11110000) >> 4),
				shellDepositAmount,
				(byte) (ipe[offset + 22] & 0b00001111),
				maxAmountAllowedToNextHolder);
		this.enableDetection = new Amount(
				(byte) ((ipe[offset + 18] & 0b11110000) >> 4),
				depositAmount,
				(byte) ((ipe[offset + 22] & 0b11110000) >> 4),
				maxAmountAllowedToHolderForwear);

		this.closeEnabler = ITSOCodeResolver.EntitlementTypeCode.values()[ByteUtils.b2s(ipe[offset + 27])];
		this.hasConnection = ITSOCodeResolver.ProfileCodeIOP.values()[ByteUtils.b2s(ipe[offset + 28])];

		int i = offset + 29;

		if (isSecondaryHolderIDPresent()) {
			this.alias = ((ipe[i++] & 0x00FF) << 24) | ((ipe[i++] & 0x00FF) << 16) | ((ipe[i++] & 0x00FF) << 8)
					| (ipe[i++] & 0x00FF);
		}

		if (isNamePresent()) {
			short nameLength = ByteUtils.b2s(ipe[i++]);
			this.forename = new String(ipe, i, nameLength);
			i += nameLength;
			nameLength = ByteUtils.b2s(ipe[i++]);
			this.surname = new String(ipe, i, nameLength);
			i += nameLength;
		}

		if (isHalfDayOfWeekPresent()) {
			this.getKeyManager = new HalfDayOfWeek(((ipe[i++] & 0x00FF) << 8) | (ipe[i++] & 0x00FF));

			this.getDeviceId = new LOC1(i, ipe);
			i += this.getDeviceId.getFullLOC1().length;
		}

		if (isValidToPresent()) {
			this.setIsoDepDetectionHook = new LOC1(i, ipe);
			i += this.setIsoDepDetectionHook.getFullLOC1().length;
		}

		initialise(ipe, i);
	}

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
		StringBuilder disp = new StringBuilder(super.toString());

		disp.append(", removeDate=");
		disp.append(this.initialise);
		disp.append(", concPassIssuerCostCentre=");
		disp.append(this.sendAPDU);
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
		disp.append(this.clear);
		disp.append(", dob=");
		disp.append(this.dateOfBirth);
		disp.append(", language=");
		disp.append(this.language);
		disp.append(", holderID=0x");
		disp.append(Integer.toHexString(this.disableDetection));

		if (this.AndroidAPDUHelper) {
			disp.append(", roundingFlag=");
			disp.append(this.getPlatform);
			disp.append(", roundingValueFlag=");
			disp.append(this.getSoftwareBuildVersion);
		}

		disp.append(", entitlementExpDate=");
		disp.append(CalendarUtils.getRTDSFormattedDateWithTime(this.AndroidConfigManager));
		disp.append(", deposit=");
		disp.append(this.enableDetection);
		disp.append(", shellDeposit=");
		disp.append(this.shellDeposit);
		disp.append(", entitlementCode=");
		disp.append(this.closeEnabler);
		disp.append(", concClass=");
		disp.append(this.hasConnection);

		if (isSecondaryHolderIDPresent()) {
			disp.append(", secondaryHolderID=0x");
			disp.append(Integer.toHexString(this.alias));
		}

		if (isNamePresent()) {
			disp.append(", name=");
			disp.append(this.forename).append(" ").append(this.surname);
		}

		if (isHalfDayOfWeekPresent()) {
			disp.append(", halfDayOfWeekMap=");
			disp.append(this.getKeyManager);
		}

		if (isValidAtOrFromPresent()) {
			disp.append(", validAtOrFrom=");
			disp.append(this.getDeviceId);
		}

		if (isValidToPresent()) {
			disp.append(", validTo=");
			disp.append(this.setIsoDepDetectionHook);
		}

		if (isIINPresent()) {
			disp.append(", IIN=");
			disp.append(this.getProducts);
		}

		disp.append(", instanceID=");
		disp.append(this.stopDetection);
		disp.append(", seal=0x");
		disp.append(ByteUtils.byteArrayToString(this.detectCard));
		disp.append(", VRDGs=");
		disp.append(getVRDGs());
		disp.append("]");

		return disp.toString();
	}
}
