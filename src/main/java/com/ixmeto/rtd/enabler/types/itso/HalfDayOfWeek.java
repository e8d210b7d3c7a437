/*
 * Wraps an int bitmask and answers sixteen yes/no queries, one per half day, each by passing a
 * fixed index to ByteUtils.isBitSet. Monday's first half uses index 15, and each later half day
 * uses the next lower index, through Sunday's second half at 2. The two special-day halves take
 * the lowest indices, 1 and 0.
 */
package com.ixmeto.rtd.enabler.types.itso;

import com.ixmeto.rtd.enabler.common.ByteUtils;

import java.io.Serializable;

/**
 * Half days of the week, one bit per half day.
 *
 */
public class HalfDayOfWeek implements Serializable {

    /**
     * Only indices 0 to 15 are ever tested, so any higher bits of this value have no effect on the
     * getters.
     */
    private final int bits;

    /**
     * The value is stored as given, with no masking or range check, and never changes afterwards.
     */
    public HalfDayOfWeek(final int bits) {
        this.bits = bits;
    }

    /**
     * Each day uses two adjacent indices, the first half one above the second, so Monday spans 15
     * and 14.
     */
    public boolean isMondayFirst() {
        return ByteUtils.isBitSet(bits, 15);
    }

    public boolean isMondaySecond() {
        return ByteUtils.isBitSet(bits, 14);
    }

    public boolean isTuesdayFirst() {
        return ByteUtils.isBitSet(bits, 13);
    }

    public boolean isTuesdaySecond() {
        return ByteUtils.isBitSet(bits, 12);
    }

    public boolean isWednesdayFirst() {
        return ByteUtils.isBitSet(bits, 11);
    }

    public boolean isWednesdaySecond() {
        return ByteUtils.isBitSet(bits, 10);
    }

    public boolean isThursdayFirst() {
        return ByteUtils.isBitSet(bits, 9);
    }

    public boolean isThursdaySecond() {
        return ByteUtils.isBitSet(bits, 8);
    }

    public boolean isFridayFirst() {
        return ByteUtils.isBitSet(bits, 7);
    }

    public boolean isFridaySecond() {
        return ByteUtils.isBitSet(bits, 6);
    }

    public boolean isSaturdayFirst() {
        return ByteUtils.isBitSet(bits, 5);
    }

    public boolean isSaturdaySecond() {
        return ByteUtils.isBitSet(bits, 4);
    }

    public boolean isSundayFirst() {
        return ByteUtils.isBitSet(bits, 3);
    }

    public boolean isSundaySecond() {
        return ByteUtils.isBitSet(bits, 2);
    }

    /**
     * Special days follow Sunday, at indices 1 and 0.
     */
    public boolean isSpecialDaysFirst() {
        return ByteUtils.isBitSet(bits, 1);
    }

    public boolean isSpecialDaysSecond() {
        return ByteUtils.isBitSet(bits, 0);
    }
}
