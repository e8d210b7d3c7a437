package com.ixmeto.rtd.enabler.types.itso.vrdg;

import com.ixmeto.rtd.enabler.common.CalendarUtils;
import com.ixmeto.rtd.enabler.types.itso.ITSOCodeResolver;
import com.ixmeto.rtd.enabler.types.itso.LOC1;

import java.io.Serializable;
import java.text.NumberFormat;
import java.util.Arrays;
import java.util.Calendar;

/**
 * VGX field body: a 2-byte cap strategy, four 11-byte caps, then four pairs of a variable-length
 * LOC1 and a 3-byte timestamp.
 */
public class VGX2 extends VGX implements Serializable
{
    /**
     * An int representing the cap strategy.
     */
    private final int capStrategyCode;

    /**
     * An array of Cap objects.
     */
    private final VGX2Cap[] caps = new VGX2Cap[4];

    /**
     * The locations held by this field.
     */
    private final LOC1[] locations = new LOC1[4];

    /**
     * These are the time stamps corresponding with the locations above
     */
    private final Calendar[] timeStamps = new Calendar[4];

    /**
     * Creates an object of this class based off the data fed in.
     *
     * @param offset An offset into the VRDG where the VGX starts.
     * @param data The array of data holding the VRDG.
     * @throws IndexOutOfBoundsException If the array runs out of bounds when trying to process,
     * or if you try to pass in a negative offset.
     */
    protected VGX2(int offset, byte[] data) throws IndexOutOfBoundsException
    {
        super(offset, data);

        //Start making the caps array
        int idx = offset+super.getConsumed();
        // Big-endian 16-bit. The left idx++ runs first, so it reads the high byte.
        this.capStrategyCode = ((data[idx++] & 0xFF) << 8) | (data[idx++] & 0xFF);

        for(int i=0; i<this.caps.length; i++)
        {
            this.caps[i] = new VGX2Cap(idx, data);
            // This must match the 11 bytes VGX2Cap reads, or the locations that follow start out
            // of line.
            idx+=11;
        }

        //read locations and time stamps into the array
        for(int i=0; i<this.locations.length; i++)
        {
            this.locations[i] = new LOC1(idx, data);
            // LOC1 size varies, so the timestamp offset depends on this parsed length. Each pair
            // must stay in the order location, then timestamp.
            idx+=this.locations[i].getFullLOC1().length;

            this.timeStamps[i] = CalendarUtils.byteArrayToDTS(data,idx);
            // Each timestamp slot is taken as 3 bytes before the next location.
            idx+=3;
        }

        // Total span is header + 2 + 44 + the four LOC1 lengths + 12. A 2-byte header and four
        // 5-byte LOC1s give 80.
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
    public VGX2Cap[] getCaps()
    {
        return this.caps.clone();
    }

    /**
     * Accessor for the locations
     *
     * @return the locations
     */
    public LOC1[] getLocations()
    {
        return this.locations.clone();
    }

    /**
     * Accessor for the time stamps.
     *
     * @return a clone of the array of time stamps as Calendar objects.
     */
    public Calendar[] getTimeStamps()
    {
        // Shallow copy: the Calendar objects are shared, so a caller mutating one changes this
        // field's timestamp.
        return this.timeStamps.clone();
    }

    /**
     * Creates a String representation of this object.
     *
     * @return this VGX2 object in String form.
     */
    @Override
    public String toString()
    {
        StringBuilder str = new StringBuilder("VGX2 [");
        str.append(super.toString());
        str.append(", capStrategyCode=");
        str.append(this.capStrategyCode);
        str.append(", caps=");
        str.append(Arrays.toString(this.caps));
        str.append(", locations=");
        str.append(Arrays.toString(this.locations));
        str.append(", timeStamps=[");
        // Every entry but the last gets a trailing separator. The last is appended after the loop,
        // which relies on the array never being empty.
        for(int i=0; i<this.timeStamps.length -1; i++)
        {
            str.append(CalendarUtils.getRTDSFormattedDateWithTime(this.timeStamps[i]));
            str.append(", ");
        }

        str.append(CalendarUtils.getRTDSFormattedDateWithTime(this.timeStamps[this.timeStamps.length -1]));
        str.append("]");

        return str.toString();
    }

    /**
     * A single 11-byte cap entry of a VGX2 field.
     */
    public static class VGX2Cap implements Serializable
    {
        /**
         * This represents the accumulator rule code.
         */
        private byte accumulatorRule = 0;

        /**
         * This represents the last fare paid.
         */
        private int lastFarePaid = 0;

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
         * @param offset An offset into the VGX2 field.
         * @param data The array of data holding the VRDG.
         * @throws IndexOutOfBoundsException If the array runs out of bounds when trying to process,
         * or if you try to pass in a negative offset.
         */
        protected VGX2Cap(int offset, byte[] data) throws IndexOutOfBoundsException
        {
            // high nibble of the 1st byte is the rule
            this.accumulatorRule = (byte) ((data[offset] & 0xF0) >>> 4);

            // low nibble of the 1st byte starts the 20-bit fare
            this.lastFarePaid = (data[offset] & 0xF) << 12;

            // whole 2nd byte
            this.lastFarePaid |= (data[offset+1]&0xFF) << 4;

            // high nibble of the 3rd byte ends the fare, low nibble is the txn type
            this.lastFarePaid |= (data[offset+2]&0xF0) >>> 4;
            // The low nibble indexes the enum by declaration order. A nibble at or past its
            // constant count throws ArrayIndexOutOfBoundsException.
            this.lastFarePaidTxnType = ITSOCodeResolver.EventTypeCode.values()[(data[offset+2] & 0xF)];

            // Setup 2 bytes
            this.uncappedAccumulator = ((data[offset+3]&0xFF)<< 8) | (data[offset+4]&0xFF);

            //setup 2 bytes
            this.dayCapAccumulator = ((data[offset+5]&0xFF)<< 8) | (data[offset+6]&0xFF);

            //setup 2 bytes
            this.multiDayCapAccumulator = ((data[offset+7]&0xFF)<< 8) | (data[offset+8]&0xFF);

            //setup 2 bytes
            this.dayCount = ((data[offset+9]&0xFF)<< 8) | (data[offset+10]&0xFF);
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
         * Accessor for the last fare paid
         *
         * @return last fare paid
         */
        public int getLastFarePaid()
        {
            // A 20-bit value, 0..1048575, spread over three bytes. For example, 0x3A 0xBC 0xD5
            // gives rule 3, fare 0xABCD (43981) and txn type index 5.
            return this.lastFarePaid;
        }

        /**
         * Accessor for the transaction type which paid the last fare.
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
            // Counters are unsigned 16-bit big-endian, 0..65535.
            return uncappedAccumulator;
        }

        /**
         * Accessor for day cap accumulator.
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
         * @return this VGX2Cap object in String form.
         */
        @Override
        public String toString()
        {
            // The fare is shown as hundredths of the default locale's currency unit, so 43981
            // displays as 439.81 in that locale's format.
            return "VGX2Cap ["+
                    "accumulatorRule="+this.accumulatorRule+", "+
                    "lastFarePaid="+NumberFormat.getCurrencyInstance().format(this.lastFarePaid/100.00)+", "+
                    "lastFarePaidTxnType="+this.lastFarePaidTxnType+", "+
                    "uncappedAccumulator="+this.uncappedAccumulator+", "+
                    "dayCapAccumulator="+this.dayCapAccumulator+", "+
                    "multiDayCapAccumulator="+this.multiDayCapAccumulator+", "+
                    "dayCount="+this.dayCount+
                    "]";
        }
    }
}
