/*
 * Decodes one IPE record from its raw bytes in the constructor, at fixed offsets, and exposes the
 * results through getters and toString. The low nibble of byte 7 decides whether bytes 8 to 19
 * hold fare bytes or three 4-byte LOCE locations. A header bitmap bit decides whether a sequence
 * number byte comes next, and that shifts the instance ID, seal, photocard number and expiry
 * offset that follow it. toString picks the fare or location section by checking whether fareBytes
 * is null.
 */
package com.ixmeto.rtd.enabler.types.itso.ipe;

import com.ixmeto.rtd.enabler.common.ByteUtils;
import com.ixmeto.rtd.enabler.common.CalendarUtils;
import com.ixmeto.rtd.enabler.types.itso.Amount;
import com.ixmeto.rtd.enabler.types.itso.IPEDirEntry;
import com.ixmeto.rtd.enabler.types.itso.IPEInstanceID;
import com.ixmeto.rtd.enabler.types.itso.ITSOCodeResolver;
import com.ixmeto.rtd.enabler.types.itso.LOCE;

import java.util.Arrays;
import java.util.Calendar;

public class Type27 extends IPE {
    private boolean isEuro = false;
    private boolean isChild = false;
    private boolean offPeakOnly = false;
    private boolean weekdayOnly = false;
    private boolean firstClass = false;
    private boolean ownerDefinedExpiry = false;
    private boolean fareValue = false;
    private short seqNum = 0;

    private Calendar issueDate;
    private byte passbackTime;
    private Amount amountPaid;
    private String fareBytes;
    private LOCE geoValidityOrigin;
    private LOCE geoValidityDest;
    private LOCE geoValidityVia;
    private ITSOCodeResolver.EventTypeCode event1;
    private ITSOCodeResolver.EventTypeCode event2;
    private Calendar lastUseDTS;
    private String photocardNumber;
    private short expiryDateOffset;

    /**
     * Constructs a new Type27 IPE and decodes the data.
     *
     * @param dirEntry the directory entry of the IPE
     * @param data   the raw bytes of the data
     * @throws IndexOutOfBoundsException if the data is too short
     */
    Type27(final IPEDirEntry dirEntry, final byte[] data) throws IndexOutOfBoundsException {
        super(dirEntry, data, 0);

        // The date is 14 bits: all of byte 2 and the top six bits of byte 3, shifted right by two.
        // For example, 0x01 and 0x04 give 0x0104 >>> 2 = 65.
        short dateVal = (short) (((data[2] & 0xFF) << 8 | data[3] & 0xFC) >>> 2);
        issueDate = CalendarUtils.createITSODate(dateVal);
        // Bits 1 and 0 are the two bits of byte 3 that the date mask left out.
        isEuro = ByteUtils.isBitSet(data[3], 1);
        isChild = ByteUtils.isBitSet(data[3], 0);
        // Byte 4 is split in two: the high nibble is the passback time and the low nibble is the
        // first Amount argument, while bytes 5 and 6 form a big-endian value.
        passbackTime = (byte) ((data[4] & 0xF0) >>> 4);
        int valueTemp = (data[5] & 0xFF) << 8 | (data[6] & 0xFF);
        amountPaid = new Amount((byte) (data[4] & 0x0F), valueTemp);
        // Only the top nibble of byte 7 holds these four flags, because the low nibble is the
        // location type tested below.
        byte tempBitmap = (byte) ((data[7] & 0xF0) >>> 4);
        offPeakOnly = ByteUtils.isBitSet(tempBitmap, 0);
        weekdayOnly = ByteUtils.isBitSet(tempBitmap, 1);
        firstClass = ByteUtils.isBitSet(tempBitmap, 2);
        ownerDefinedExpiry = ByteUtils.isBitSet(tempBitmap, 3);
        // A zero location type means fare bytes follow instead of geographic validity
        if ((data[7] & 0x0F) == 0x00) {
            fareValue = ByteUtils.isBitSet(data[8], 7);
            // Bit 7 is cleared in the caller's own array, so the fare flag does not show up in
            // fareBytes.
            data[8] = (byte) (data[8] & 0x7F);
            // Twelve bytes from offset 8 cover bytes 8 to 19, the same span as the three 4-byte
            // LOCE fields in the other branch.
            fareBytes = ByteUtils.byteArrayToString(data, 8, 12);
        } else {
            // A nibble from 1 to 15 gives a locId from 201 to 215, and it is passed to LOCE cast
            // to byte.
            int locId = 200 + (byte) (data[7] & 0x0F);
            geoValidityOrigin = new LOCE(8, data, (byte) locId, 4);
            geoValidityDest = new LOCE(12, data, (byte) locId, 4);
            geoValidityVia = new LOCE(16, data, (byte) locId, 4);
        }
        // Each nibble of byte 20 indexes the enum's values(), so a nibble of the enum's size or
        // more throws ArrayIndexOutOfBoundsException.
        event1 = ITSOCodeResolver.EventTypeCode.values()[(data[20] & 0xf0) >>> 4];
        event2 = ITSOCodeResolver.EventTypeCode.values()[data[20] & 0x0f];
        lastUseDTS = CalendarUtils.byteArrayToDTS(data, 21);

        // Offset 24 is where the fields after the last-use timestamp begin.
        int i = 24;
        // When header bit 7 is set, byte 24 is the sequence number and every later field moves one
        // byte along.
        if (isSeqNumPresent()) {
            i++;
            seqNum = ByteUtils.b2s(data[i - 1]);
        }
        // The instance ID starts on a 4-byte boundary
        while (i % 4 != 0) i++;
        instanceID = new IPEInstanceID(i, data);
        i += 16;
        // The seal is the last 8 of the 16 bytes counted from the instance ID start. With i at 24,
        // the seal is bytes 32 to 39, the photocard number is 40 to 42 and the expiry offset is
        // 43.
        seal = Arrays.copyOfRange(data, i - 8, i);
        photocardNumber = ByteUtils.byteArrayToString(data, i, 3);
        // The data must be at least i + 4 bytes long, so 44 or 48 bytes; shorter data throws
        // IndexOutOfBoundsException.
        expiryDateOffset= ByteUtils.b2s(data[i+3]);
    }

    public Calendar getIssueDate() {
        return issueDate;
    }

    public boolean isEuro() {
        return isEuro;
    }

    public boolean isChild() {
        return isChild;
    }

    public byte getPassbackTime() {
        return passbackTime;
    }

    public Amount getAmountPaid() {
        return amountPaid;
    }

    public boolean isOffPeakOnly() {
        return offPeakOnly;
    }

    public boolean isWeekdayOnly() {
        return weekdayOnly;
    }

    public boolean isFirstClass() {
        return firstClass;
    }

    public boolean isOwnerDefinedExpiryTime() {
        return ownerDefinedExpiry;
    }

    public boolean isFareValue() {
        return fareValue;
    }

    public String getFareBytes() {
        return fareBytes;
    }

    public ITSOCodeResolver.EventTypeCode getEvent1() {
        return event1;
    }

    public ITSOCodeResolver.EventTypeCode getEvent2() {
        return event2;
    }

    public LOCE getGeoValidityOrigin() {
        return geoValidityOrigin;
    }

    public LOCE getGeoValidityDest() {
        return geoValidityDest;
    }

    public LOCE getGeoValidityVia() {
        return geoValidityVia;
    }

    public Calendar getLastUseDTS() {
        return lastUseDTS;
    }

    public String getPhotocardNumber() {
        return photocardNumber;
    }

    public short getExpiryDateOffset() {
        return expiryDateOffset;
    }

    /**
     * Checks the header bitmap for the presence of a sequence number.
     *
     * @return true if bit 7 of the header bitmap is set
     */
    public boolean isSeqNumPresent() {
        // This reads the header held by the superclass, so it gives the same answer the
        // constructor used to place the sequence number.
        return ByteUtils.isBitSet(super.getHeader().getBitMap(), 7);
    }

    public short getSeqNum() {
        return seqNum;
    }


    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(super.toString());
        sb.append(", issueDate=").append(CalendarUtils.getRTDSFormattedDateWithTime(issueDate));
        sb.append(", isEuro=").append(isEuro);
        sb.append(", isChild=").append(isChild);
        sb.append(", passbackTime=").append(passbackTime);
        sb.append(", amountPaid=").append(amountPaid);
        sb.append(", offPeakOnly=").append(offPeakOnly);
        sb.append(", weekdayOnly=").append(weekdayOnly);
        sb.append(", firstClass=").append(firstClass);
        sb.append(", ownerExpiry=").append(ownerDefinedExpiry);
        // fareBytes is set only in the zero-location-type branch, so null means the LOCE fields
        // were decoded.
        if (fareBytes != null) {
            sb.append(", isFareValue=").append(fareValue);
            sb.append(", fareBytes=0x").append(fareBytes);
        } else {
            sb.append(", geoValidityOrigin=").append(geoValidityOrigin);
            sb.append(", geoValidityDest=").append(geoValidityDest);
            sb.append(", geoValidityVia=").append(geoValidityVia);
        }
        sb.append(", event1=").append(event1);
        sb.append(", event2=").append(event2);
        sb.append(", lastUseDTS=").append(CalendarUtils.getRTDSFormattedDateWithTime(lastUseDTS));
        sb.append(", photocardNumber=0x").append(photocardNumber);
        sb.append(", expiryDateOffset=").append(expiryDateOffset);

        // When no sequence number is present, seqNum keeps its default of 0, so it is printed only
        // when present.
        if (isSeqNumPresent()) {
            sb.append(", seqNum=").append(seqNum);
        }
        sb.append(", instanceID=").append(instanceID);
        sb.append(", seal=0x").append(ByteUtils.byteArrayToString(seal));

        sb.append("]");
        return sb.toString();
    }

}
