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
 * Type 28 IPE
 * 
 */
public class Type28 extends IPE {

    private Calendar issueDate;
    private boolean euro = false;
    /**
     * Holds 0 to 15, taken from the high nibble of byte 4.
     */
    private byte passbackTime = 0;
    private Amount amountPaid;
    private boolean offPeakOnly = false;
    private boolean weekdayOnly = false;
    private boolean firstClass = false;
    private boolean ownerDefinedExpiry = false;
    private boolean fareValue = false;
    /**
     * Only one of fareBytes or the two area validity LOCEs is set. The other stays null, and
     * toString picks its branch by fareBytes.
     */
    private String fareBytes = null;
    private LOCE areaValidityOrigin = null;
    private LOCE areaValidityDest = null;
    private Calendar lastUseDTS;
    private byte expiryTick1 = 0;
    private byte expiryTick2 = 0;
    private byte expiryTick3 = 0;
    private byte expiryTick4 = 0;
    private byte expiryTick5 = 0;
    private byte expiryTick6 = 0;
    private boolean validOnDayOfIssue = false;
    private boolean validOnDayOfExpiry = false;
    /**
     * Stays 0 when the header says no sequence number is present.
     */
    private short seqNum = 0;

    /**
     * Type 28 IPE Constructor
     * 
     * @param entry
     *            the directory entry
     * @param ipeBytes
     *            the IPE bytes
     * @throws IndexOutOfBoundsException
     *             if the bytes passed are exhausted
     */
    Type28(IPEDirEntry entry, byte[] ipeBytes) throws IndexOutOfBoundsException {
        super(entry, ipeBytes, 0);

        // Type 28
        // 2-3 Date of issue, second byte two LSBs are ignored
        int issueValue = (((ipeBytes[2] & 0xFF) << 8) | (ipeBytes[3] & 0xFC)) >>> 2;
        // Byte 2 and the top six bits of byte 3 form a 14-bit value. For example, bytes 0x12 0x37
        // give (0x1200 | 0x34) >>> 2 = 1165.
        this.issueDate = CalendarUtils.createITSODate(issueValue);

        // 3 Currency
        // Bit Description
        // 7-2 Ignored
        // 1 Currency (0 - pounds and pence; 1 - Euros cents)
        // 0 Ignored
        this.euro = ByteUtils.isBitSet(ipeBytes[3], 1);

        // 4 Bit Description
        // 7-4 Passback time
        // 3-0 Used with bytes 5-6 for the amount paid
        this.passbackTime = (byte) ((ipeBytes[4] & 0xF0) >>> 4);

        // 4-6 Amount paid
        int fullAmount = ((ipeBytes[5] & 0xFF) << 8) | (ipeBytes[6] & 0xFF);
        this.amountPaid = new Amount((byte) (ipeBytes[4] & 0x0F), fullAmount);

        // 7 Expiry information byte
        // Bit Description
        // 4 Off-peak only flag
        // 5 Weekday only flag
        // 6 First class flag
        // 7 Owner defined expiry time flag
        // 3-0 Zero when fare bytes follow, otherwise the fares index
        int expiryByte = (ipeBytes[7] & 0xF0) >>> 4;
        // The high nibble of byte 7 is shifted down, so bit 4 of the byte is tested as bit 0 here.
        // For example, byte 7 = 0x90 sets offPeakOnly and ownerDefinedExpiry.
        this.offPeakOnly = ByteUtils.isBitSet((byte) expiryByte, 0);
        this.weekdayOnly = ByteUtils.isBitSet((byte) expiryByte, 1);
        this.firstClass = ByteUtils.isBitSet((byte) expiryByte, 2);
        this.ownerDefinedExpiry = ByteUtils.isBitSet((byte) expiryByte, 3);
        byte lastHalfByte = (byte) (ipeBytes[7] & 0x0F);

        // A zero low nibble selects fare bytes. Any value from 1 to 15 selects a fares index with
        // area validity.
        if (lastHalfByte == 0) {
            // 8 Bit 7 is the fare value flag, cleared before the fare
            // bytes are read from byte 8 onwards
            this.fareValue = ByteUtils.isBitSet(ipeBytes[8], 7);
            // This writes to the caller's array. Byte 8 loses its flag bit, so later readers of
            // the same array see it cleared.
            ipeBytes[8] &= ~0x80;
            // Covers bytes 8 to 15 with the flag bit already removed.
            this.fareBytes = ByteUtils.byteArrayToString(ipeBytes, 8, 8);
        }
        else {
            // 3-0 Fares index, offset by 200; area validity origin and
            // destination start at bytes 8 and 12
            ipeBytes[7] = (byte) (ipeBytes[7] & ~0xF0);
            // Byte 7's high nibble has already been cleared in the caller's array. The index 201
            // to 215 does not fit a signed byte, so 201 is held as -55 when passed to LOCE.
            byte faresIndex = (byte) ((byte) (ipeBytes[7] & 0xF) + 200);
            this.areaValidityOrigin = new LOCE(8, ipeBytes, faresIndex, 4);
            this.areaValidityDest = new LOCE(12, ipeBytes, faresIndex, 4);
        }

        // 21 Last fare usage DTS
        this.lastUseDTS = CalendarUtils.byteArrayToDTS(ipeBytes, 21);

        // With a sequence number present, the offset goes 24 → 25 and is then rounded up to 28.
        // Without one it stays at 24.
        int instanceOffset = 24;

        // 24 Sequence number, when present
        if (isSeqNumPresent()) {
            this.seqNum = ByteUtils.b2s(ipeBytes[24]);
            instanceOffset++;
        }
        // The instance ID is aligned to a four byte boundary
        while (instanceOffset % 4 != 0) {
            instanceOffset++;
        }
        // The instance ID starts at the aligned offset. The seal begins 8 bytes later and the
        // expiry bytes 16 bytes later.
        this.instanceID = new IPEInstanceID(instanceOffset, ipeBytes);

        this.seal = Arrays.copyOfRange(ipeBytes, instanceOffset + 8, instanceOffset + 16);

        // The array must hold at least instanceOffset + 20 bytes: 44 without a sequence number, 48
        // with one. Otherwise the read throws an IndexOutOfBoundsException subclass.
        byte byteA = ipeBytes[instanceOffset + 16];
        byte byteB = ipeBytes[instanceOffset + 17];
        byte byteC = ipeBytes[instanceOffset + 18];
        byte byteD = ipeBytes[instanceOffset + 19];

        // Six 5-bit expiry ticks packed across the four bytes, followed by
        // the two validity flags in the two lowest bits of the last byte
        this.expiryTick1 = (byte) ((byteA & 0xF8) >>> 3);

        // Bit layout across bytes A to D, high to low: tick1 31-27, tick2 26-22, tick3 21-17,
        // tick4 16-12, tick5 11-7, tick6 6-2, issue flag 1, expiry flag 0. Each tick is 0 to 31.
        // Here the low 3 bits of A are joined to the top 2 bits of B.
        this.expiryTick2 = (byte) (((byteA & 0x07) << 2) | ((byteB & 0xC0) >>> 6));

        this.expiryTick3 = (byte) ((byteB & 0x3E) >>> 1);

        // Bit 0 of byte B becomes the tick's high bit, above the top nibble of C.
        this.expiryTick4 = (byte) (((byteC & 0xF0) >>> 4) | ((byteB & 0x01) << 4));

        // The low nibble of C supplies the upper four bits, and bit 7 of D the lowest.
        this.expiryTick5 = (byte) (((byteC & 0x0F) << 1) | ((byteD & 0x80) >>> 7));

        this.expiryTick6 = (byte) ((byteD & 0x7C) >>> 2);

        this.validOnDayOfIssue = ByteUtils.isBitSet(byteD, 1);
        this.validOnDayOfExpiry = ByteUtils.isBitSet(byteD, 0);

    }

    /**
     * Get the issue date
     * 
     * @return issueDate
     */
    public Calendar getIssueDate() {
        return this.issueDate;
    }

    /**
     * Get Euro
     * 
     * @return euro boolean
     */
    public boolean isEuro() {
        return this.euro;
    }

    /**
     * Get passback time
     * 
     * @return passback time
     */
    public byte getPassbackTime() {
        return this.passbackTime;
    }

    /**
     * Get the amount paid
     * 
     * @return amountPaid
     */
    public Amount getAmountPaid() {
        return this.amountPaid;
    }

    /**
     * Is Off Peak Only
     * 
     * @return offPeakOnly
     */
    public boolean isOffPeakOnly() {
        return this.offPeakOnly;
    }

    /**
     * Is Weekday Only
     * 
     * @return weekdayOnly
     */
    public boolean isWeekdayOnly() {
        return this.weekdayOnly;
    }

    /**
     * Is First Class
     * 
     * @return firstClass
     */
    public boolean isFirstClass() {
        return this.firstClass;
    }

    /**
     * Is Owner defined expiry time
     * 
     * @return ownerDefinedExpiry
     */
    public boolean isOwnerDefinedExpiryTime() {
        return this.ownerDefinedExpiry;
    }

    /**
     * Is fare value
     * 
     * @return fareValue
     */
    public boolean isFareValue() {
        return this.fareValue;
    }

    /**
     * Get fare bytes
     * 
     * @return the fare bytes
     */
    public String getFareBytes() {
        return this.fareBytes;
    }

    /**
     * Get area validity
     * 
     * @return areaValidityOrigin
     */
    public LOCE getAreaValidityOrigin() {
        return this.areaValidityOrigin;
    }

    /**
     * Get destination area validity
     * 
     * @return areaValidityDest
     */
    public LOCE getAreaValidityDest() {
        return this.areaValidityDest;
    }

    /**
     * Get last used date and time stamp
     * 
     * @return lastUseDTS
     */
    public Calendar getLastUseDTS() {
        return this.lastUseDTS;
    }

    /**
     * Get expiry tick 1
     * 
     * @return expiryTick1
     */
    public byte getexpiryTick1() {
        return this.expiryTick1;
    }

    /**
     * Get expiry tick 2
     * 
     * @return expiryTick2
     */
    public byte getexpiryTick2() {
        return this.expiryTick2;
    }

    /**
     * Get expiry tick 3
     * 
     * @return expiryTick3
     */
    public byte getexpiryTick3() {
        return this.expiryTick3;
    }

    /**
     * Get expiry tick 4
     * 
     * @return expiryTick4
     */
    public byte getexpiryTick4() {
        return this.expiryTick4;
    }

    /**
     * Get expiry tick 5
     * 
     * @return expiryTick5
     */
    public byte getexpiryTick5() {
        return this.expiryTick5;
    }

    /**
     * Get expiry tick 6
     * 
     * @return expiryTick6
     */
    public byte getexpiryTick6() {
        return this.expiryTick6;
    }

    /**
     * Is valid on day of issue
     * 
     * @return validOnDayOfIssue
     */
    public boolean isValidOnDayOfIssue() {
        return this.validOnDayOfIssue;
    }

    /**
     * Is valid on day of expiry
     * 
     * @return validOnDayOfExpiry
     */
    public boolean isValidOnDayOfExpiry() {
        return this.validOnDayOfExpiry;
    }

    /**
     * Get instance ID
     * 
     * @return the instance ID
     */
    public IPEInstanceID getInstanceID() {
        return this.instanceID;
    }

    /**
     * Is sequence number present
     * 
     * @return true - if the sequence number is present
     */
    public boolean isSeqNumPresent() {
        // The constructor calls this after super, so the header is already parsed when the
        // sequence number offset is decided.
        return ByteUtils.isBitSet(super.getHeader().getBitMap(), 7);
    }

    /**
     * Get the sequence number
     * 
     * @return seqNum
     */
    public short getSeqNum() {
        return this.seqNum;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(super.toString());
        sb.append(", issueDate=").append(CalendarUtils.getRTDSFormattedDateWithTime(issueDate));
        sb.append(", isEuro=").append(this.euro);
        sb.append(", passbackTime=").append(this.passbackTime);
        sb.append(", amountPaid=").append(this.amountPaid);
        sb.append(", offPeakOnly=").append(this.offPeakOnly);
        sb.append(", weekdayOnly=").append(this.weekdayOnly);
        sb.append(", firstClass=").append(this.firstClass);
        sb.append(", ownerExpiry=").append(this.ownerDefinedExpiry);

        // A non-null fareBytes means byte 7's low nibble was zero when parsed.
        if (this.fareBytes != null) {
            sb.append(", isFareValue=").append(this.fareValue);
            sb.append(", fareBytes=0x").append(this.fareBytes);

        }
        else {
            sb.append(", areaValidityOrigin=").append(this.areaValidityOrigin);
            sb.append(", areaValidityDest=").append(this.areaValidityDest);
        }

        sb.append(", lastUseDTS=").append(CalendarUtils.getRTDSFormattedDateWithTime(this.lastUseDTS));

        sb.append(", expiryTick1=").append(this.expiryTick1);
        sb.append(", expiryTick2=").append(this.expiryTick2);
        sb.append(", expiryTick3=").append(this.expiryTick3);
        sb.append(", expiryTick4=").append(this.expiryTick4);
        sb.append(", expiryTick5=").append(this.expiryTick5);
        sb.append(", expiryTick6=").append(this.expiryTick6);

        sb.append(", validOnDayOfIssue=").append(this.validOnDayOfIssue);
        sb.append(", validOnDayOfExpiry=").append(this.validOnDayOfExpiry);

        if (isSeqNumPresent()) {
            sb.append(", seqNum=").append(seqNum);
        }

        sb.append(", instanceID=").append(this.instanceID);
        // The seal is the 8 bytes copied after the instance ID.
        sb.append(", seal=0x").append(ByteUtils.byteArrayToString(this.seal));
        sb.append("]");
        return sb.toString();
    }
}
