package com.ixmeto.rtd.enabler.types.itso.vrdg;

import com.ixmeto.rtd.enabler.common.ByteUtils;
import com.ixmeto.rtd.enabler.common.CalendarUtils;

import java.io.Serializable;
import java.util.Calendar;

/**
 * Value record type 22 (Data Group 22) - Stored Passes
 *
 */
public class VRType22 extends ValueRecord implements Serializable
{

    /**
     * The fields read bytes 10 to 14 after the common header, so the array must hold at least
     * offset + 15 bytes.
     */
    private byte remainingPasses = 0;
    private byte flags = 0;
    /**
     * Both dates start at the ITSO base date and the constructor adds a day count to each. A
     * stored count of 0 leaves the base date unchanged.
     */
    private Calendar storedPassesExpiry = CalendarUtils.createITSOBaseDate();
    private Calendar currentPassExpiry = CalendarUtils.createITSOBaseDate();

    /**
     * Constructor to setup elements of this data group from a byte array
     * @param offset Offset to allow for processing subsequent records encoded into
     * the same byte array.
     * @param theVR Value Record byte array
     * @throws IndexOutOfBoundsException
     */
    protected VRType22(int offset, byte[] theVR) throws IndexOutOfBoundsException
    {
        super(offset, theVR);
        // The top 6 bits of byte 10, giving 0 to 63.
        this.remainingPasses = (byte) ((theVR[offset + 10] & 0xfc) >>> 2);
        // This is a 6-bit field: the low 2 bits of byte 10 become bits 5 and 4, and the high
        // nibble of byte 11 fills bits 3 to 0.
        this.flags = (byte) ((theVR[offset + 10] & 0x03) << 4 | (theVR[offset + 11] & 0xf0) >>> 4);
        // This is a 14-bit day count made of the low nibble of byte 11, all of byte 12 and the top
        // 2 bits of byte 13. For example, 0x01 0x00 0x40 gives 1024 + 0 + 1 = 1025 days after the
        // base date. Calendar.add rolls over months and years.
        this.storedPassesExpiry.add(Calendar.DAY_OF_MONTH,
                (theVR[offset + 11] & 0x0f) << 10 | (theVR[offset + 12] & 0xff) << 2 | (theVR[offset + 13] & 0xc0) >>> 6);
        // @formatter:off
        this.currentPassExpiry.add(Calendar.DAY_OF_MONTH, (theVR[offset + 13] & 0x3f) << 8 | theVR[offset + 14] & 0xff);
        // @formatter:on
    }

    /**
     * Gets the number of remaining passes
     * @return Remaining passes 0 to 63
     */
    public byte getNumRemainingPasses()
    {
        return this.remainingPasses;
    }

    /**
     * Gets the value flags
     * @return Bit flags for value: 0 to 63
     */
    public byte getValueFlags()
    {
        return this.flags;
    }

    /**
     * Gets recurrence scheduler state, on/off
     * @return #TRUE Recurrence Scheduler is on
     * #FALSE Recurrence Scheduler is not on
     */
    public boolean isAutoRenewEnabled()
    {
        return ByteUtils.isBitSet(this.flags, 0);
    }

    /**
     * Gets if stored pass data recurrence scheduler state, on/off
     * @return #TRUE Stored pass data Recurrence Scheduler is on
     * #FALSE Stored pass data Recurrence Scheduler is not on
     */
    public boolean isStoredPassesEnabled()
    {
        return ByteUtils.isBitSet(this.flags, 1);
    }

    /**
     * Gets the stored passes expiry date
     * @return Expiry date of the stored passes.
     */
    public Calendar getExpiryDateSP()
    {
        // This returns the held Calendar itself, so a caller that changes it also changes this
        // record.
        return this.storedPassesExpiry;
    }

    /**
     * Gets the current pass expiry date
     * @return Expiry date of the pass.
     */
    public Calendar getCurrentPassExpiry()
    {
        // This returns the held Calendar itself, so a caller that changes it also changes this
        // record.
        return this.currentPassExpiry;
    }

    /**
     * Outputs VRType22 details in a human-readable form
     * @see com.ixmeto.rtd.enabler.types.itso.vrdg.ValueRecord
     */
    // @formatter:off
    public String toString()
    	{
    	return "VRType22 [RemainingPasses=" + this.remainingPasses + 
    			", isAutoRenewEnabled=" + this.isAutoRenewEnabled() + 
    			", isStoredPassesEnabled=" + this.isStoredPassesEnabled() +
    			", StoredPassesExpiryDate=" + CalendarUtils.getRTDSFormattedDateWithTime(this.storedPassesExpiry) + 
    			", CurrentPassExpiryDate=" + CalendarUtils.getRTDSFormattedDateWithTime(this.currentPassExpiry) + 
    			super.toString() + "]"; 							
    	}
	// @formatter:on
}
