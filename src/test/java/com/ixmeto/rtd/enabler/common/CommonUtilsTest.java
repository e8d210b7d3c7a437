package com.ixmeto.rtd.enabler.common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Calendar;
import java.util.TimeZone;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The byte, APDU and ITSO date rules that reading a card rests on. */
@RunWith(RobolectricTestRunner.class)
public class CommonUtilsTest {

    @Test
    public void itsoDatesCountFromTheFirstOfJanuary1997() throws Exception {
        assertTrue(CalendarUtils.isITSOBaseDate(CalendarUtils.createITSODate(0)));
        assertEquals("1997-02-01", CalendarUtils.getRTDSFormattedDate(CalendarUtils.createITSODate(31)));
        // 00 05 A0 is 1440 minutes: one day after the base date, at midnight.
        Calendar dts = CalendarUtils.byteArrayToDTS(new byte[] {0x7F, 0x00, 0x05, (byte) 0xA0}, 1);
        assertEquals("1997-01-02T00:00:00", CalendarUtils.getRTDSFormattedDateWithTime(dts));
        // A date in summer time still reads as the plain minute count on the clock, in a time zone
        // that has summer time whatever the machine's own.
        Calendar base = Calendar.getInstance(TimeZone.getTimeZone("Europe/London"));
        base.clear();
        base.set(1997, Calendar.JANUARY, 1);
        Calendar summer = CalendarUtils.addMinutesIgnoreDST(base, 180 * 1440 + 90);
        assertEquals(1, summer.get(Calendar.HOUR_OF_DAY));
        assertEquals(30, summer.get(Calendar.MINUTE));
        assertEquals(CalendarUtils.parseRTDDateWithTime("2024-03-05T14:07:09").getTimeInMillis(),
                CalendarUtils.parseRTDDateWithTime(CalendarUtils.getRTDSFormattedDateWithTime(
                        CalendarUtils.parseRTDDateWithTime("2024-03-05T14:07:09"))).getTimeInMillis());
    }

    @Test
    public void concatSkipsTheComparedBytesAndStopsAtTheCap() {
        byte[] a = {1, 2, 3};
        byte[] b = {4, 5, 6, 7};
        assertArrayEquals(new byte[] {6, 7}, ByteUtils.concat(5, a, b));
        assertArrayEquals(new byte[] {2, 3, 4}, ByteUtils.concat(1, 3, a, b));
        assertArrayEquals(new byte[0], ByteUtils.concat(0, 0, a, b));
        assertArrayEquals(new byte[] {0x0A, (byte) 0xFF}, ByteUtils.stringToByteArray("0aff"));
        assertEquals("0AFF", ByteUtils.byteArrayToString(new byte[] {0x0A, (byte) 0xFF}));
    }

    @Test
    public void apduCarriesLengthThenDataThenLe() {
        assertArrayEquals(new byte[] {(byte) 0x90, 0x0A, 0, 0, 1, 1, 0},
                APDUUtils.constructAPDU((byte) 0x90, (byte) 0x0A, (byte) 0, (byte) 0, new byte[] {1}, (byte) 0));
        assertArrayEquals(new byte[] {0, (byte) 0xB0, 0, 0, 0},
                APDUUtils.constructAPDU((byte) 0, (byte) 0xB0, (byte) 0, (byte) 0, null));
    }
}
