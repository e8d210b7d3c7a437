package com.ixmeto.rtd.enabler.types.itso;

import com.ixmeto.rtd.enabler.common.ByteUtils;
import com.ixmeto.rtd.enabler.common.CalendarUtils;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Calendar;

/**
 * <p>
 * ITSOShell class represents ISR instance
 */
public class ITSOShell implements Serializable {
    /**
     * Set only through setBlocked and false until then; isBlocked reports it.
     */
    private boolean blocked; // Marks this shell as blocked

    protected String iinDigits = ""; // BCD digits of the IIN

    protected String oidDigits = ""; // BCD digits of the OID

    protected String issnDigits = ""; // BCD digits of the ISSN

    protected String isrnCheckDigits = ""; // BCD check digit of the ISRN

    protected short fvc = 0; // Format version control field

    protected short ksc = 0; // Key Set Control field

    protected short kvc = 0; // Key version control field

    protected Calendar expiryDate = CalendarUtils.createITSOBaseDate(); // Application expiry date

    protected short sectorSize = 0; // Member sector size

    protected short numSectors = 0; // Number of Member sectors

    protected short numDirEntries = 0; // Number of directory entries

    protected short sctLength = 0; // SCT Length

    /**
     * Stays null unless bit 1 of the header bitmap is set; then holds the 10 bytes from offset 20
     * of the shell.
     */
    private byte[] mcrn = null; // MCRN
    // (Optional)

    protected byte[] crc = null; // CRC

    protected Header header;

    /**
     * Bytes from startIndex up to the end index worked out from the header length; null when the
     * no-argument constructor is used.
     */
    protected byte[] fullShell; // For getter to return the whole shell (for print)


    /**
     * Leaves header, fullShell, mcrn and crc null and the digit strings empty, for subclasses that
     * set the fields themselves.
     */
    protected ITSOShell() {
    }


    /**
     * Constructs an instance of ITSOShell using the given parameters
     *
     * @param instance   byte[] data representing the instance i.e. Shell
     * @param startIndex start index for the instance to be created
     */
    public ITSOShell(byte[] instance, int startIndex) throws IndexOutOfBoundsException {
        // Every read below indexes from startIndex; a shell shorter than its fixed 20 bytes raises
        // ArrayIndexOutOfBoundsException and no object is built.
        header = new Header(instance, startIndex);

        // Each nibble of bytes 2 to 10 holds one BCD digit of the ISRN

        // Byte 2
        iinDigits += (instance[(startIndex + 2)] & 0xF0) >>> 4;
        // Each nibble is appended as its decimal value. Bytes 2 to 4 give six IIN digits, bytes 5
        // and 6 give four OID digits, and bytes 7 to 9 plus the high nibble of byte 10 give seven
        // ISSN digits.
        iinDigits += instance[(startIndex + 2)] & 0x0F;

        // Byte 3
        iinDigits += (instance[(startIndex + 3)] & 0xF0) >>> 4;
        iinDigits += instance[(startIndex + 3)] & 0x0F;

        // Byte 4
        iinDigits += (instance[(startIndex + 4)] & 0xF0) >>> 4;
        iinDigits += instance[(startIndex + 4)] & 0x0F;

        // Byte 5
        oidDigits += (instance[(startIndex + 5)] & 0xF0) >>> 4;
        oidDigits += instance[(startIndex + 5)] & 0x0F;

        // Byte 6
        oidDigits += (instance[(startIndex + 6)] & 0xF0) >>> 4;
        oidDigits += instance[(startIndex + 6)] & 0x0F;

        // Byte 7
        issnDigits += (instance[(startIndex + 7)] & 0xF0) >>> 4;
        issnDigits += instance[(startIndex + 7)] & 0x0F;

        // Byte 8
        issnDigits += (instance[(startIndex + 8)] & 0xF0) >>> 4;
        issnDigits += instance[(startIndex + 8)] & 0x0F;

        // Byte 9
        issnDigits += (instance[(startIndex + 9)] & 0xF0) >>> 4;
        issnDigits += instance[(startIndex + 9)] & 0x0F;

        // Byte 10
        issnDigits += (instance[(startIndex + 10)] & 0xF0) >>> 4;
        // The low nibble of byte 10 is the single check digit, making 6 + 4 + 7 + 1 = 18 digits in
        // all.
        isrnCheckDigits += instance[(startIndex + 10)] & 0x0F;

        // Byte 11
        fvc = ByteUtils.b2s(instance[(startIndex + 11)]);

        // Byte 12
        ksc = ByteUtils.b2s(instance[(startIndex + 12)]);

        // Byte 13
        kvc = ByteUtils.b2s(instance[(startIndex + 13)]);

        // Bytes 14 & 15

        short b14 = (short) (instance[(startIndex + 14)] << 8 & 0x3F00); // Extract the days from Bytes 14 and 15

        // Masking with 0xFF drops the sign extension a byte gets when widened to int.
        short b15 = (short) (instance[(startIndex + 15)] & 0xFF);

        // Only the low 6 bits of byte 14 count, so the result is 0 to 16383 days, which always
        // fits a short. For example, bytes 0x41 0x02 give 0x0102, which is 258 days.
        short daysAdded = (short) (b14 | b15); // Calculate total days to add to base date

        // Adds to the base date set by the field initialiser, which runs before this body.
        expiryDate.add(Calendar.DAY_OF_MONTH, daysAdded);

        // Byte 16
        sectorSize = ByteUtils.b2s(instance[(startIndex + 16)]);

        // Byte 17
        numSectors = ByteUtils.b2s(instance[(startIndex + 17)]);

        // Byte 18
        numDirEntries = ByteUtils.b2s(instance[(startIndex + 18)]);

        // Byte 19
        sctLength = ByteUtils.b2s(instance[(startIndex + 19)]);

        // Byte 20+ Optional fields

        short optionalOffset = 20;

        // MCRN block, present when bit 1 of the header bitmap is set
        if (ByteUtils.isBitSet(header.getBitMap(), 1)) {

            mcrn = new byte[0x0A]; // Initialise an array 10 bytes

            for (int k = 0; k < 0x0A; k++) {
                mcrn[k] = instance[startIndex + optionalOffset++];
            }
        }

        // Header length times 4 is the shell's size from startIndex. For example, length 12 at
        // startIndex 0 gives 48, so the CRC is read from indices 46 and 47.
        int shellEndIdx = startIndex + (header.getLength() << 2);

        // Reading the CRC first keeps shellEndIdx within the array, so the copy below never pads
        // with zeros.
        crc = new byte[] { instance[(shellEndIdx - 2)], instance[(shellEndIdx - 1)] };

        this.fullShell = Arrays.copyOfRange(instance, startIndex, shellEndIdx); // This field is there to catch
        // previous bytes block for printing
    }

    final void setBlocked(boolean blocked) {
        this.blocked = blocked;
    }


    /**
     * Gets the full Shell in raw byte[]
     *
     * @return Shell in byte[]
     */
    public byte[] getFullShell() {
        // Returns a copy so callers cannot change the stored bytes.
        return fullShell.clone();
    }


    /**
     * Gets the full Shell in String
     *
     * @return Shell in String
     */
    public String getFullShellString() {
        return ByteUtils.byteArrayToString(this.fullShell);
    }


    /**
     * Checks if applicable for Body Comparison
     *
     * @return true the shell is full shell, false if not full shell
     */
    public boolean isFullShell() {

        // Bit 0 of the header bitmap marks a full shell; when it is clear, toString labels the
        // shell Compact.
        return ByteUtils.isBitSet(header.getBitMap(), 0);
    }

    public boolean isMCRNPresent() {
        return ByteUtils.isBitSet(header.getBitMap(), 1);
    }

    /**
     * Gets the MCRN in String if present
     *
     * @return MCRN in String
     */
    public String getMCRN() {

        // mcrn is null unless isMCRNPresent is true.
        return ByteUtils.byteArrayToString(mcrn);
    }


    /**
     * Checks whether this shell is blocked
     *
     * @return blocked
     */
    public boolean isBlocked() {
        return blocked;
    }


    /**
     * Retrieves the internal header object.
     *
     * @return the internal header object.
     */
    public Header getHeader() {
        return header;
    }


    /**
     * Gets the IIN
     *
     * @return iinDigits
     */
    public int getIIN() {
        // Leading zeros are lost in the int, so "000123" returns 123. getISRN keeps all the
        // digits.
        return Integer.parseInt(iinDigits);
    }


    /**
     * Gets the OID
     *
     * @return oidDigits
     */
    public int getOID() {
        return Integer.parseInt(oidDigits);
    }


    /**
     * Gets the ISSN
     *
     * @return issnDigits
     */
    public int getISSN() {
        return Integer.parseInt(issnDigits);
    }


    /**
     * Gets the ISRN Check Digit
     *
     * @return isrnCheckDigits
     */
    public byte getIsrnCheck() {
        return Byte.parseByte(isrnCheckDigits);
    }


    /**
     * Gets the ISR Number
     *
     * @return full ISRN (IIN + OID + ISSN + ISRN Check Digit)
     */
    public String getISRN() {
        return iinDigits + oidDigits + issnDigits + isrnCheckDigits;
    }


    /**
     * Gets the formatted ISR Number
     *
     * @return full ISRN (IIN + OID + ISSN + ISRN Check Digit) with space as separator
     */
    public String getFormattedISRN() {
        String isrn = getISRN();
        // Splits the 18 digits 6/4/4/4, so the last group holds the final three ISSN digits plus
        // the check digit. Fewer than 18 characters throws StringIndexOutOfBoundsException.
        return (isrn.substring(0, 6) + " " + isrn.substring(6, 10) + " " + isrn.substring(10, 14) + " "
                + isrn.substring(14, 18));
    }


    /**
     * Gets the Format Version Control
     *
     * @return fvc
     */
    public short getFVC() {
        return fvc;
    }


    /**
     * Gets the Key Set Control
     *
     * @return ksc
     */
    public short getKSC() {
        return ksc;
    }


    /**
     * Gets the Key Version Control
     *
     * @return kvc
     */
    public short getKVC() {
        return kvc;
    }


    /**
     * Gets the Expiry Date
     *
     * @return expiryDate
     */
    public Calendar getExpiryDate() {
        // Returns the held Calendar, not a copy, so changes made by the caller alter this shell's
        // expiry.
        return expiryDate;
    }


    /**
     * Gets the Member Sector Size
     *
     * @return sectorSize
     */
    public int getSectorSize() {
        return sectorSize;
    }


    /**
     * Gets the Number of Member Sectors
     *
     * @return numSectors
     */
    public short getNumSectors() {
        return numSectors;
    }


    /**
     * Gets the Number of Directory Entries
     *
     * @return numDirEntries
     */
    public short getNumDirEntries() {
        return numDirEntries;
    }


    /**
     * Gets the SCT Length
     *
     * @return sctLength
     */
    public short getSCTLength() {
        return sctLength;
    }


    /**
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();

        // Check if it's a full or compact shell
        if (isFullShell()) {
            // The prefix is joined to the class name, giving FullITSOShell or CompactITSOShell.
            builder.append("Full");
        } else {
            builder.append("Compact");
        }
        builder.append("ITSOShell [header=");
        builder.append(header);
        builder.append(", ISRN=");
        builder.append(getFormattedISRN());
        builder.append(", FVC=");
        builder.append(fvc);
        builder.append(", KSC=");
        builder.append(ksc);
        builder.append(", KVC=");
        builder.append(kvc);
        builder.append(", ");
        if (expiryDate != null) {
            builder.append("expiry=");
            builder.append(CalendarUtils.getRTDSFormattedDateWithTime(expiryDate));
            builder.append(", ");
        }
        builder.append("memSectorSize=");
        builder.append(sectorSize);
        builder.append(", numSectors=");
        builder.append(numSectors);
        builder.append(", numDirEntries=");
        builder.append(numDirEntries);
        builder.append(", sctLength=");
        builder.append(sctLength);
        builder.append(", ");
        // mcrn is null when the MCRN bit is clear, so the field is left out.
        if (mcrn != null) {
            builder.append("MCRN=0x");
            builder.append(ByteUtils.byteArrayToString(mcrn));
            builder.append(", ");
        }
        if (crc != null) {
            builder.append("CRC=0x");
            builder.append(ByteUtils.byteArrayToString(crc));
            builder.append(", ");
        }
        if (fullShell != null) {
            builder.append("fullShell=0x");
            builder.append(ByteUtils.byteArrayToString(fullShell));
        }
        builder.append("]");
        return builder.toString();
    }

}
