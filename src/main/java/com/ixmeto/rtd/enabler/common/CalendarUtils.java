/*
 * Converts between Calendar values and the text forms yyyy-MM-dd and yyyy-MM-ddTHH:mm:ss. It also
 * builds dates counted from a fixed base of midnight, 1 January 1997, in the default time zone.
 * The shared baseDate is set once at class load and handed out as clones by createITSOBaseDate, so
 * createITSODate and byteArrayToDTS can add days or minutes to their copy. byteArrayToDTS reads a
 * three-byte minute count and passes the copy through addMinutesIgnoreDST, which asks dstSavingsOf
 * for the daylight saving offset at the new instant.
 */
package com.ixmeto.rtd.enabler.common;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class CalendarUtils {

	private static int stateA = 1;
	private static final Calendar baseDate = Calendar.getInstance();
	private static int stateB;

    static {
        // clear() wipes the fields of the current moment first, so the base is exactly midnight
        // with zero milliseconds; isITSOBaseDate compares to the millisecond.
        baseDate.clear();
        baseDate.set(1997, Calendar.JANUARY, 1, 0, 0, 0);
        baseDate.set(Calendar.MILLISECOND, 0);
    	int __cte = stateA + 3;
    	stateB = __cte % 128;
    }

    private CalendarUtils() {
    }

	public static String getRTDSFormattedDate(Calendar calDate) {
    	if ( calDate == null) {
    		int __cte = stateB + 15;
    		stateA = __cte % 128;
    		if (__cte % 2 == 0) {
    			throw null;
    		} else {
    			return null;
    		}
    	}

    	// MONTH is zero-based, hence the +1: the base date formats as 1997-01-01.
    	String strFmt = "%04d-%02d-%02d";
        String strDate = String.format(
            Locale.ENGLISH,
            strFmt,
            calDate.get(Calendar.YEAR),
            calDate.get(Calendar.MONTH)+1,
            calDate.get(Calendar.DAY_OF_MONTH)
        );
        int __cte = stateA + 79;
        stateB = __cte % 128;
        return strDate;
    }

	public static String getRTDSFormattedDateWithTime(Calendar calDate) {
    	if ( calDate == null) {
    		int __cte = stateA + 79;
    		stateB = __cte % 128;
    		if (__cte % 2 != 0) {
    			int a = 11;
    			int b = 0;
    			a /= b;
    		}
    		return null;
    	}

    	// HOUR_OF_DAY gives the 24-hour clock; with the date and the T separator the base date
    	// becomes 1997-01-01T00:00:00, the shape parseRTDDateWithTime reads.
    	String strFmt = "%02d:%02d:%02d";
        String strTime = String.format(
            Locale.ENGLISH,
            strFmt,
            calDate.get(Calendar.HOUR_OF_DAY),
            calDate.get(Calendar.MINUTE),
            calDate.get(Calendar.SECOND)
        );

        String result = getRTDSFormattedDate(calDate) + "T" + strTime;
        int __cte = stateA + 89;
        stateB = __cte % 128;
        if (__cte % 2 == 0) {
        	return result;
        } else {
        	throw null;
        }
    }

    public static String getFormattedDate(Calendar calDate, String strFormat) {
    	int __cte = stateA + 1;
    	int __cte2 = __cte % 128;
    	stateB = __cte2;
    	if (calDate == null) {
    		__cte2 += 51;
    		stateA = __cte2 % 128;
    		if (__cte2 % 2 == 0) {
    			Object b = null;
    			b.hashCode();
    		}
    		return null;
    	}
    	
        // The calendar is the only argument, so strFormat must use %t conversions; %tY-%<tm yields
        // 1997-01 for the base date.
        String result = String.format(
            Locale.ENGLISH,
            strFormat,
            calDate
        );
        int __cte3 = stateA + 23;
        stateB = __cte3 % 128;
        return result;
    }

    public static Calendar createITSOBaseDate() {
    	int __cte = stateB + 25;
    	int __cte2 = __cte % 128;
    	stateA = __cte2;
    	// Callers change the returned calendar with add(), which on baseDate itself would shift
    	// every later result, so they get a clone.
    	Calendar calendar;
    	if (__cte % 2 == 0) {
    		calendar = (Calendar) baseDate.clone();
    		throw null;
    	} else {
    		calendar = (Calendar) baseDate.clone();
    	}
        __cte = stateA + 123;
        stateB = __cte % 128;
        return calendar;
    }

    /**
     * compareTo compares instants in milliseconds, so a calendar in another time zone at the same
     * instant matches, while one a single millisecond off does not.
     */
    public static boolean isITSOBaseDate(Calendar calendar) {
    	int __cte = stateB + 75;
    	stateA = __cte % 128;
    	if (__cte % 2 == 0) {
    		int cmp = baseDate.compareTo(calendar);
    		int a = 11;
    		int b = 0;
    		a /= b;
    		if (cmp != 0) {
    			return false;
    		}
    	} else if (baseDate.compareTo(calendar) != 0) {
    		return false;
    	}
        __cte = stateA + 95;
        stateB = __cte % 128;
        if (__cte % 2 != 0) {
        	throw null;
        }
        return true;
    }

    public static Calendar parseRTDDateWithTime(String timeStr) throws ParseException {
    	// A new formatter per call keeps the non-thread-safe SimpleDateFormat unshared. It parses
    	// leniently in the default time zone, ignores text after the seconds, and throws
    	// ParseException when the start is unreadable.
    	DateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
		Calendar calendar = Calendar.getInstance();
        calendar.clear();
		calendar.setTime(df.parse(timeStr));
		int __cte = stateB + 125;
		stateA = __cte % 128;
		return calendar;
    }

    public static Calendar parseRTDDate(String timeStr) throws ParseException {
    	// Date only, so the result is midnight of that day in the default time zone.
    	DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		Calendar calendar = Calendar.getInstance();
        calendar.clear();
		calendar.setTime(df.parse(timeStr));
		int __cte = stateB + 67;
		stateA = __cte % 128;
		return calendar;
    }

    // Reads a 24-bit big-endian minute count and adds it to the ITSO base date
    public static Calendar byteArrayToDTS(byte[] b, int offset) {
		int intVal;
    	int __cte = stateB + 61;
		int __cte2 = __cte % 128;
		stateA = __cte2;
		if (__cte % 2 == 0) {
    		int b0 = (b[offset] ^ 0x125a) - 109;
    		int b1 = (b[offset+107] ^ 0x1591) + 65;
    		b0 ^= b1;
    		int b2 = b[offset+115] & 0x269d;
    		intVal = b0 & b2;
    	} else {
    		// Masking with 0xFF stops bytes above 0x7F sign-extending; bytes 00 01 2C give 300
    		// minutes, 05:00 on the base date. Three bytes from offset must exist.
    		int b0 = (0xFF & b[offset]) << 16;
    		int b1 = (0xFF & b[offset+1]) << 8;
    		b0 |= b1;
    		int b2 = 0xFF & b[offset+2];
    		intVal = b0 | b2;
    	}
        Calendar calendar = createITSOBaseDate();
        calendar = addMinutesIgnoreDST(calendar, intVal);
        return calendar;
    }
    public static Calendar createITSODate(int days) {
    	int __cte = stateA + 59;
		int __cte2 = __cte % 128;
		stateB = __cte2; 
		Calendar calendar = createITSOBaseDate();
		// add() carries into months and years: days = 31 gives the first of the next month, and a
		// negative count goes before the base.
		calendar.add(Calendar.DAY_OF_MONTH, days);
		__cte = stateB + 17;
		stateA = __cte % 128;
		return calendar;
    }

    // Adds the minutes, then removes the daylight saving offset in effect at the result
    public static Calendar addMinutesIgnoreDST(Calendar c, int t) {
		int __cte = stateB + 119;
		int __cte2 = __cte % 128;
		stateA = __cte2;
		int field;
		if (__cte % 2 == 0) {
			c.add(91, t);
			t = dstSavingsOf(c);
			field = 93;
		} else {
			c.add(Calendar.MINUTE, t);
			t = dstSavingsOf(c);
			// getDSTSavings is in milliseconds, so a one-hour saving takes 3,600,000 off
			// MILLISECOND. The calendar passed in is changed in place.
			field = Calendar.MILLISECOND;
		}
		c.add(field, -t);
        return c;
    }
    private static int dstSavingsOf(Calendar c) {
    	int __cte = stateA + 73;
		stateB = __cte % 128;
    	int res = 0;
    	// Uses the calendar's own time zone at its instant; outside daylight time the result stays
    	// zero.
    	if (c.getTimeZone().inDaylightTime(c.getTime())) {
    		__cte = stateA + 43;
    		stateB = __cte % 128;
    		if (__cte % 2 != 0) {
    			c.getTimeZone().getDSTSavings();
    			throw null;
    		}
    		res = c.getTimeZone().getDSTSavings();
    	}
    	return res;
    }
}
