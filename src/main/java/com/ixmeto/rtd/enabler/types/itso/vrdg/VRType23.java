package com.ixmeto.rtd.enabler.types.itso.vrdg;

import com.ixmeto.rtd.enabler.common.ByteUtils;

import java.io.Serializable;

/**
 * Value record type 23 (Data Group 23) - Rides
 *
 */
public class VRType23 extends ValueRecord implements Serializable
{
    /**
     * The fields are all final and set once from bytes 10 to 12, so the array must hold at least
     * offset + 13 bytes.
     */
    private final short remainingRides;
    private final short transfers;
    private final short flags;

    /**
     * Constructor to setup elements of this data group from a byte array
     * @param offset Offset to allow for processing subsequent records encoded into
     * the same byte array.
     * @param theVR Value Record byte array
     * @throws IndexOutOfBoundsException
     */
    protected VRType23(int offset, byte[] theVR) throws IndexOutOfBoundsException
    {
        super(offset, theVR);
        // Each count is one whole byte, read at offset + 10 and offset + 11. The range given for
        // the getters is 0 to 255.
        this.remainingRides = ByteUtils.b2s(theVR[offset + 10]);
        this.transfers = ByteUtils.b2s(theVR[offset + 11]);
        // All 8 flag bits are kept, although only two of them are read below.
        this.flags = ByteUtils.b2s(theVR[offset + 12]);
    }

    /**
     * Gets the number of remaining rides
     * @return Remaining rides 1 to 255, 0: no rides remaining
     */
    public short getCountRemainingRides()
    {
        return this.remainingRides;
    }

    /**
     * Gets the number of remaining transfers
     * @return Transfers 1 to 255, 0: no transfers remaining
     */
    public short getCountTransfers()
    {
        return this.transfers;
    }

    /**
     * Gets the value flags 0 to 255
     * @return Flags Bitmap of flags for value
     */
    public short getValueFlags()
    {
        return this.flags;
    }

    /**
     * Gets recurrence scheduler state, on/off
     * @return True: Recurrence Scheduler is on
     * False: Recurrence Scheduler is not on
     */
    public boolean isAutoRenewEnabled()
    {
        return ByteUtils.isBitSet(this.flags, 0);
    }

    /**
     * Gets current of control and abort used information state
     * @return True: Used information record on current or control
     * and Abort used information record on current or control been used
     * False: Used information record on current or control not already
     * used and Abort used information record on current or control
     * not already used
     */
    public boolean isUsed()
    {
        return ByteUtils.isBitSet(this.flags, 1);
    }

    /**
     * Outputs VRType23 details in a human-readable form
     * @see com.ixmeto.rtd.enabler.types.itso.vrdg.ValueRecord
     */
    // @formatter:off
    public String toString()
    	{
    	return "VRType23 [RemainingRides=" + this.remainingRides + 
    			", Transfers=" + this.transfers + 
    			", isAutoRenewEnabled=" + this.isAutoRenewEnabled() + 
    			", isUsed=" + this.isUsed() + 
    			super.toString() + "]";
    	}
	// @formatter:on
}
