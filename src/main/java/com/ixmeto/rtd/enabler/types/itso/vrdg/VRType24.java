package com.ixmeto.rtd.enabler.types.itso.vrdg;

import com.ixmeto.rtd.enabler.common.ByteUtils;

import java.io.Serializable;

/**
 * Value record type 24 (Data Group 24) - Seat Reservation
 *
 */
public class VRType24 extends ValueRecord implements Serializable
{

    /**
     * This type reads bytes 10 to 12 after the common header, so the array must hold at least
     * offset + 13 bytes.
     */
    private short journeysRemaining = 0;
    private short transfersRemaining = 0;
    private boolean journeyPartUsed = false;
    private byte numReservations = 0;

    /**
     * Constructor to setup elements of this data group from a byte array
     * @param offset Offset to allow for processing subsequent records encoded into
     * the same byte array.
     * @param theVR Value Record byte array
     * @throws IndexOutOfBoundsException
     */
    protected VRType24(int offset, byte[] theVR) throws IndexOutOfBoundsException
    {
        super(offset, theVR);
        this.journeysRemaining = ByteUtils.b2s(theVR[offset + 10]);
        // This is an 11-bit field made of all of byte 11 followed by the top 3 bits of byte 12.
        // For example, 0x02 0xA3 gives (2 << 3) | 5 = 21. The maximum, 2047, fits in a short.
        this.transfersRemaining = (short) ((theVR[offset + 11] & 0xff) << 3 | (theVR[offset + 12] & 0xe0) >>> 5);
        this.journeyPartUsed = ByteUtils.isBitSet(theVR[offset + 12], 4);
        // The low nibble of byte 12, giving 0 to 15. In the example above, 0xA3 gives 3
        // reservations.
        this.numReservations = (byte) (theVR[offset + 12] & 0x0f);
    }

    /**
     * Gets the number of journeys remaining
     * @return Journeys Remaining 0 to 255
     */
    public short getJourneysRemaining()
    {
        return this.journeysRemaining;
    }

    /**
     * Gets the number of transfers remaining
     * @return Transfers Remaining 0 to 2047
     */
    public int getTransfersRemaining()
    {
        // The short field is widened to int. The value is never negative, because the field holds
        // at most 11 bits.
        return this.transfersRemaining;
    }

    /**
     * Gets if the journey part is used
     * @return True if the journey part has been used, false otherwise
     */
    public boolean isJourneyPartUsed()
    {
        return this.journeyPartUsed;
    }

    /**
     * Gets the number of reservations
     * @return Number of reservations (0 - 15)
     */
    public byte getNumReservations()
    {
        return this.numReservations;
    }

    /**
     * Outputs VRType24 details in a human-readable form
     * @see com.ixmeto.rtd.enabler.types.itso.vrdg.ValueRecord
     */
    // @formatter:off
    public String toString()
    	{
    	return "VRType24 [journeysRemaining=" + this.journeysRemaining + 
    			", transfersRemaining=" + this.transfersRemaining + 
    			", journeyPartUsed=" + this.journeyPartUsed + 
    			", numReservations=" + this.numReservations + 
    			super.toString() + "]"; 							
    	}
	// @formatter:on
}
