package com.ixmeto.rtd.enabler.types.itso.vrdg;

import com.ixmeto.rtd.enabler.types.itso.ITSOCodeResolver;
import com.ixmeto.rtd.enabler.types.itso.LOC1;

import java.io.Serializable;
import java.util.Arrays;

/**
 * VGX field body: a 2-byte cap strategy, four 9-byte caps, then one variable-length LOC1.
 */
public class VGX1 extends VGX implements Serializable
{
    /**
     * An int representing the cap strategy.
     */
    private final int capStrategyCode;

    /**
     * An array of Cap objects.
     */
    private final VGX1Cap[] caps = new VGX1Cap[4];

    /**
     * The location held by this field.
     */
    private final LOC1 location;

    /**
     * Creates an object of this class based off the data fed in.
     *
     * @param offset An offset into the VRDG where the VGX starts.
     * @param data The array of data holding the VRDG.
     * @throws IndexOutOfBoundsException If the array runs out of bounds when trying to process,
     * or if you try to pass in a negative offset.
     */
    protected VGX1(int offset, byte[] data) throws IndexOutOfBoundsException
    {
        // Reads the 2- or 3-byte header; the body starts right after it.
        super(offset, data);

        //Start making the caps array
        int idx = offset+super.getConsumed();
        // Big-endian 16-bit, 0..65535. Java evaluates the left operand first, so the first idx++
        // reads the high byte.
        this.capStrategyCode = ((data[idx++] & 0xFF) << 8) | (data[idx++] & 0xFF);

        for(int i=0; i<this.caps.length; i++)
        {
            this.caps[i] = new VGX1Cap(idx,data);
            // This must match the 9 bytes VGX1Cap reads. Otherwise every later cap and the
            // location start out of line.
            idx+=9;
        }

        // The location's size is not fixed, so the cursor advance comes from the parsed LOC1
        // itself.
        this.location = new LOC1(idx,data);

        // account for how big the last data field is
        idx+=this.location.getFullLOC1().length;
        // Total span is header + 2 + 36 + LOC1 length. With a form 0 header that is 2 + 2 + 36 + L
        // = 40 + L.
        super.consumed = idx-offset;
    }

    /**
     * Accessor for the cap strategy code
     *
     * @return cap strategy code
     */
    public int getCapStrategyCode()
    {
        return capStrategyCode;
    }

    /**
     * Accessor for the caps.
     *
     * @return a clone of the array of caps.
     */
    public VGX1Cap[] getCaps()
    {
        // Shallow copy: callers cannot reorder this array, but they share the cap objects.
        return this.caps.clone();
    }

    /**
     * Accessor for the object wrapping the location info for this field.
     *
     * @return the location for this field.
     */
    public LOC1 getLocation()
    {
        return this.location;
    }

    /**
     * Creates a String representation of this object.
     *
     * @return this VGX1 object in String form.
     */
    @Override
    public String toString()
    {
        return "VGX1 ["+super.toString()+", "+
                "capStrategyCode="+this.capStrategyCode+", "+
                "caps="+Arrays.toString(this.caps)+", "+
                "location="+this.location+
                "]";
    }

    /**
     * A single 9-byte cap entry of a VGX1 field.
     */
    public static class VGX1Cap implements Serializable
    {
        /**
         * This represents the accumulator rule code.
         */
        private byte accumulatorRule = 0;

        /**
         * The transaction type which paid the last fare.
         */
        private ITSOCodeResolver.EventTypeCode lastFarePaidTxnType;

        /**
         * The uncapped accumulator value.
         */
        private int uncappedAccumulator = 0;

        /**
         * The day cap accumulator value.
         */
        private int dayCapAccumulator= 0;

        /**
         * The multi day cap accumulator value.
         */
        private int multiDayCapAccumulator = 0;

        /**
         * The day count.
         */
        private int dayCount = 0;

        /**
         * A constructor which will make object based on the data within the byte array feed in starting at the offset.
         *
         * @param offset An offset into the VGX1 field.
         * @param data The array of data holding the VRDG.
         * @throws IndexOutOfBoundsException If the array runs out of bounds when trying to process,
         * or if you try to pass in a negative offset.
         */
        protected VGX1Cap(int offset, byte[] data) throws IndexOutOfBoundsException
        {
            // first byte: high nibble is the rule, low nibble the txn type
            this.accumulatorRule = (byte) ((data[offset] & 0xF0) >>> 4);
            // The low nibble indexes the enum by declaration order. A nibble at or past its
            // constant count throws ArrayIndexOutOfBoundsException.
            this.lastFarePaidTxnType = ITSOCodeResolver.EventTypeCode.values()[(data[offset] & 0xF)];

            // Setup 2 bytes
            this.uncappedAccumulator = ((data[offset+1]&0xFF)<< 8) | (data[offset+2]&0xFF);

            //setup 2 bytes
            this.dayCapAccumulator = ((data[offset+3]&0xFF)<< 8) | (data[offset+4]&0xFF);

            //setup 2 bytes
            this.multiDayCapAccumulator = ((data[offset+5]&0xFF)<< 8) | (data[offset+6]&0xFF);

            //setup 2 bytes
            this.dayCount = ((data[offset+7]&0xFF)<< 8) | (data[offset+8]&0xFF);
        }

        /**
         * Accessor for the accumulator rule.
         *
         * @return accumulator rule
         */
        public byte getAccumulatorRule()
        {
            return accumulatorRule;
        }

        /**
         * Accessor for the transaction type which paid the last fare
         *
         * @return last fare paid txn type
         */
        public ITSOCodeResolver.EventTypeCode getLastFarePaidTxnType()
        {
            return lastFarePaidTxnType;
        }

        /**
         * Accessor for uncapped accumulator.
         *
         * @return uncapped accumulator
         */
        public int getUncappedAccumulator()
        {
            // All four counters are unsigned 16-bit big-endian, 0..65535. The 0xFF masks stop any
            // byte from sign-extending.
            return uncappedAccumulator;
        }

        /**
         * Accessor for day cap accumulator
         *
         * @return day cap accumulator
         */
        public int getDayCapAccumulator()
        {
            return dayCapAccumulator;
        }

        /**
         * Accessor for multi day cap accumulator
         *
         * @return multi day cap accumulator
         */
        public int getMultiDayCapAccumulator()
        {
            return multiDayCapAccumulator;
        }

        /**
         * Accessor for day count
         *
         * @return the day count
         */
        public int getDayCount()
        {
            return dayCount;
        }

        /**
         * Creates a String representation of this object.
         *
         * @return this VGX1Cap object in String form.
         */
        @Override
        public String toString()
        {
            return "VGX1Cap ["+
                    "accumulatorRule="+this.accumulatorRule+", "+
                    "lastFarePaidTxnType="+this.lastFarePaidTxnType+", "+
                    "uncappedAccumulator="+this.uncappedAccumulator+", "+
                    "dayCapAccumulator="+this.dayCapAccumulator+", "+
                    "multiDayCapAccumulator="+this.multiDayCapAccumulator+", "+
                    "dayCount="+this.dayCount+
                    "]";
        }
    }
}
