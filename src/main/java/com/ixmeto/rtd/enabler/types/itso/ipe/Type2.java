/*
 * Decodes a fixed-layout value record that must start at index 0 of the array, reading bytes 2 to
 * 21 into fields and passing index 22 to readCommonTail for the rest. Getters expose the raw
 * fields and two print flags taken from the flags byte. getNewestVR is narrowed to VRType2, and
 * toString shows money fields as currency.
 */
package com.ixmeto.rtd.enabler.types.itso.ipe;

import com.ixmeto.rtd.enabler.common.ByteUtils;
import com.ixmeto.rtd.enabler.common.CalendarUtils;
import com.ixmeto.rtd.enabler.types.itso.Amount;
import com.ixmeto.rtd.enabler.types.itso.IPEDirEntry;
import com.ixmeto.rtd.enabler.types.itso.vrdg.VRType2;
import com.ixmeto.rtd.enabler.types.itso.vrdg.ValueRecord;

import java.text.NumberFormat;
import java.util.Calendar;

public class Type2 extends IPE {
	private short removeDate;
	private int productRetailer;

	private short flags = 0;

	private int threshold;
	private int topUpAmount;
	private int maxValue2;
	private int maxNegativeAmount = 0;

	private Calendar startDateAutoTopUp;
	private Amount deposit;

	/**
	 * This constructor is package-private, and it always parses from index 0.
	 */
	Type2(IPEDirEntry ipeDirEntry, byte ipe[]) throws IndexOutOfBoundsException {
		super(ipeDirEntry, ipe, 0);

		this.removeDate = ByteUtils.b2s(ipe[2]);
		this.productRetailer = ((ipe[3] & 0x00FF) << 8) | (ipe[4] & 0x00FF);

		this.flags = ByteUtils.b2s(ipe[5]);

		// Each of these is an unsigned big-endian 16-bit value in the range 0 to 65535.
		this.threshold = ((ipe[6] & 0x00FF) << 8) | (ipe[7] & 0x00FF);
		this.topUpAmount = ((ipe[8] & 0x00FF) << 8) | (ipe[9] & 0x00FF);

		this.maxValue2 = ((ipe[10] & 0x00FF) << 8) | (ipe[11] & 0x00FF);
		this.maxNegativeAmount = ((ipe[12] & 0x00FF) << 8) | (ipe[13] & 0x00FF);

		// This 16-bit value becomes the last argument of the deposit Amount.
		short depositValue = (short) ((ipe[14] << 8) | (ipe[15] & 0x00FF));

		// Shifting right by two keeps the top 14 of the 16 bits, so bytes 0x00,0x04 give 1.
		this.startDateAutoTopUp = CalendarUtils
				.createITSODate((((ipe[16] & 0x00FF) << 8) | (ipe[17] & 0x00FF)) >>> 2);

		// Byte 18 is skipped. The low nibble of byte 19, and the low nibble of byte 20 joined with
		// byte 21 as a 12-bit amount, fill the Amount, along with byte 20's high nibble.
		this.deposit = new Amount(
				(byte) (ipe[19] & 0b00001111),
				(short) (((ipe[20] & 0b00001111) << 8) | (ipe[21] & 0x00FF)),
				(byte) ((ipe[20] & 0b11110000) >>> 4),
				depositValue);

		readCommonTail(ipe, 22);
	}

	public short getRemoveDate() {
		return this.removeDate;
	}
	public int getProductRetailer() {
		return this.productRetailer;
	}
	public short getFlags() {
		return this.flags;
	}
	/**
	 * Bits 5 and 6 of the flags byte control ticket and receipt printing.
	 */
	public boolean getPrintTicket() {
		return ByteUtils.isBitSet(this.flags, 5);
	}
	public boolean getPrintReceipt() {
		return ByteUtils.isBitSet(this.flags, 6);
	}

	public int getThreshold() {
		return this.threshold;
	}
	public int getTopUpAmount() {
		return this.topUpAmount;
	}
	public int getMaxValue2() {
		return this.maxValue2;
	}
	public int getMaxNegativeAmount() {
		return this.maxNegativeAmount;
	}

	public Amount getDeposit() {
		return this.deposit;
	}
	public Calendar getStartDateAutoTopUp() {
		return this.startDateAutoTopUp;
	}

	/**
	 * Routing through getNewestVR_2 makes both methods return the same object; the cast throws
	 * ClassCastException if the newest record is not a VRType2.
	 */
	@Override
	public ValueRecord getNewestVR() {
		return getNewestVR_2();
	}

	public VRType2 getNewestVR_2() {
		return (VRType2) super.getNewestVR();
	}

	@Override
	public String toString() {
		StringBuilder disp = new StringBuilder(super.toString());

		disp.append(", removeDate=");
		disp.append(this.removeDate);
		disp.append(", productRetailer=");
		disp.append(this.productRetailer);
		disp.append(", printTicket=");
		disp.append(getPrintTicket());
		disp.append(", printReceipt=");
		disp.append(getPrintReceipt());
		disp.append(", threshold=");
		disp.append(this.threshold);
		disp.append(", topUpAmount=");
		// Amounts are stored in hundredths and formatted with the default locale's currency, so
		// 1250 shows as 12.50 in that currency.
		disp.append(NumberFormat.getCurrencyInstance().format((double) this.topUpAmount / 100));
		disp.append(", maxValue2=");
		disp.append(NumberFormat.getCurrencyInstance().format((double) this.maxValue2 / 100));
		disp.append(", maxNegativeAmount=");
		disp.append(NumberFormat.getCurrencyInstance().format((double) this.maxNegativeAmount / 100));
		disp.append(", deposit=");
		disp.append(this.deposit);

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
