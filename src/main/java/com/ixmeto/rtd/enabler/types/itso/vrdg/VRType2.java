package com.ixmeto.rtd.enabler.types.itso.vrdg;

import com.ixmeto.rtd.enabler.common.ByteUtils;

import java.io.Serializable;
import java.text.NumberFormat;

/**
 * Value record type 2 (Data Group 2) - Generalised stored value
 *
 */
public class VRType2 extends ValueRecord implements Serializable
{

    /**
     * The record is read at fixed positions from offset: bytes 0 to 9 are the common header read
     * by ValueRecord, and this type reads bytes 10 to 14. The array must therefore hold at least
     * offset + 15 bytes, or the constructor throws IndexOutOfBoundsException.
     */
    private int value = 0;
    private byte valCurrencyCode = 0;
    private byte journeyLegCount = 0;
    private short cumulativeFare = 0;
    private byte flags = 0;

    /**
     * Constructor to setup elements of this data group from a byte array
     * @param offset Offset to allow for processing subsequent records encoded into
     * the same byte array.
     * @param theVR Value Record byte array
     * @throws IndexOutOfBoundsException
     */
    protected VRType2(int offset, byte[] theVR) throws IndexOutOfBoundsException
    {
        super(offset, theVR);
        // Bytes 10 and 11 form a big-endian unsigned 16-bit value, held in an int so that it stays
        // 0 to 65535. For example, 0x04 0xE2 gives 1250.
        this.value = ((theVR[offset + 10] & 0xff) << 8 | theVR[offset + 11] & 0xff);
        // Byte 12 holds two 4-bit fields: the high nibble is the currency code and the low nibble
        // is the leg count.
        this.valCurrencyCode = (byte) ((theVR[offset + 12] & 0xf0) >>> 4);
        this.journeyLegCount = (byte) (theVR[offset + 12] & 0x0f);
        // This is a 13-bit field made of all of byte 13 followed by the top 5 bits of byte 14. For
        // example, 0x01 0x28 gives (1 << 5) | 5 = 37. The maximum, 8191, fits in a short.
        this.cumulativeFare = (short) ((theVR[offset + 13] & 0xff) << 5 | (theVR[offset + 14] & 0xff) >>> 3);
        // The low 3 bits of byte 14, which the fare above does not use.
        this.flags = (byte) (theVR[offset + 14] & 0x07);
    }

    /**
     * Gets the value
     * @return Value: 0 to 65535
     */
    public int getValue()
    {
        return this.value;
    }

    /**
     * Gets the currency code
     * @return Value Currency Code
     */
    public byte getValueCurrencyCode()
    {
        return this.valCurrencyCode;
    }

    /**
     * Get journey leg count
     * @return Journey Leg Count 0 to 15
     */
    public byte getJourneyLegCount()
    {
        return this.journeyLegCount;
    }

    /**
     * Get cumulative fare
     * @return Cumulative Fare 0 to 8191
     */
    public short getCumulativeFare()
    {
        return this.cumulativeFare;
    }
    
    /**
     * Get value flags
     * @return Bit flags for value: 0 to 7
     */
    public byte getValueFlags()
    {
        return this.flags;
    }

    /**
     * Gets if Auto Top Up is enabled
     * @return True if auto top up is enabled, false otherwise
     */
    public boolean isAutoTopUpEnabled()
    {
        return ByteUtils.isBitSet(this.flags, 0);
    }

    /**
     * Gets if Priority IPE is enabled
     * @return True if Priority IPE enabled, false otherwise
     */
    public boolean isPriorityIPE()
    {
        return ByteUtils.isBitSet(this.flags, 1);
    }
    
    /**
     * Gets if Internal Auto Top Up is enabled
     * @return True if ITAV enabled, false otherwise
     */
    public boolean isInternalAutoTopUpEnabled()
    {
        return ByteUtils.isBitSet(this.flags, 2);
    }

    /**
     * Output VRType2 details in a human-readable form
     * @see com.ixmeto.rtd.enabler.types.itso.vrdg.ValueRecord
     */
    // @formatter:off
    public String toString()
    {
        // The value is divided by 100 and formatted with the default locale's currency. For
        // example, 1250 prints as 12.50 in that currency. valCurrencyCode is not used here and is
        // printed as a separate number.
        return "VRType2 [value=" + NumberFormat.getCurrencyInstance().format((double)this.value/100) +
                ", valCurrencyCode=" + this.valCurrencyCode +
                ", journeyLegCount=" + this.journeyLegCount +
                ", cumulativeFare=" + this.cumulativeFare +
                ", isAutoTopUpEnabled=" + this.isAutoTopUpEnabled() +
                ", isPriorityIPE=" + this.isPriorityIPE() +
                ", isInternalTopUpEnabled=" + this.isInternalAutoTopUpEnabled() +
                super.toString() +
                "]";
    }
    // @formatter:on

}
