// Stand-in card images (part of the stand-in card): the bytes of ITSO products, value record data
// groups and log records, laid out as the card model parses them.
package com.ixmeto.cardsim;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

/**
 * Builds product (IPE) data. Every IPE starts with its 2-byte header: length in 4-byte words up to
 * the instance ID, a 6-bit bitmap and a 4-bit format revision. Types 2, 16, 22, 23 and 24 end with
 * the common tail: the IIN (3 bytes) when bitmap bit 0 is set, padding to 4 bytes, the instance ID
 * (8) and the seal (8), then any value record data groups (VRDGs).
 */
public final class IpeBytes {
    private IpeBytes() {
    }

    /** A growing byte array with big-endian writers. */
    static final class Buf {
        private final ByteArrayOutputStream out = new ByteArrayOutputStream();

        Buf u8(int v) {
            out.write(v);
            return this;
        }

        Buf u16(int v) {
            return u8(v >> 8).u8(v);
        }

        Buf u24(int v) {
            return u8(v >> 16).u16(v);
        }

        Buf u32(int v) {
            return u16(v >> 16).u16(v);
        }

        Buf raw(byte[] b) {
            out.write(b, 0, b.length);
            return this;
        }

        Buf text(String s, int length) {
            return raw(Arrays.copyOf(s.getBytes(), length));
        }

        /** A location block: ID, length, body. */
        Buf loc1(int id, byte[] body) {
            return u8(id).u8(body.length).raw(body);
        }

        Buf pad4() {
            while (out.size() % 4 != 0) {
                out.write(0);
            }
            return this;
        }

        int size() {
            return out.size();
        }

        byte[] bytes() {
            return out.toByteArray();
        }
    }

    static byte[] header(int lengthWords, int bitmap, int formatRevision) {
        return new byte[] {(byte) (lengthWords << 2 | (bitmap >> 4 & 3)), (byte) ((bitmap & 0xF) << 4 | formatRevision)};
    }

    /** Writes the header over the first 2 bytes. */
    static byte[] withHeader(byte[] data, int lengthWords, int bitmap, int formatRevision) {
        System.arraycopy(header(lengthWords, bitmap, formatRevision), 0, data, 0, 2);
        return data;
    }

    /** Instance ID: key ID / iteration, ISAM ID (4), ISAM sequence number (3); then the seal. */
    static Buf idAndSeal(Buf b, int isamId, int seq) {
        return b.u8(0x21).u32(isamId).u24(seq).raw(new byte[] {1, 2, 3, 4, 5, 6, 7, 8});
    }

    /** Ends a type 2/16/22/23/24 IPE: optional IIN, padding, instance ID and seal. */
    static Buf tail(Buf b, int bitmap, int revision, int iin) {
        if ((bitmap & 1) != 0) {
            b.u24(iin);
        }
        b.pad4();
        int words = b.size() / 4;
        idAndSeal(b, 0x1000AB01, words);
        byte[] data = withHeader(b.bytes(), words, bitmap, revision);
        return new Buf().raw(data);
    }

    /** A value record slot (15 bytes): type and sequence number, DTS, ISAM ID, action, then body. */
    static byte[] valueRecord(int txnType, int txnSeq, byte[] body5) {
        return new Buf().u8(txnType << 4 | txnSeq >> 8 & 0xF).u8(txnSeq).u24(14400 * 10).u32(0x1000AB01).u8(txnSeq)
                .raw(Arrays.copyOf(body5, 5)).bytes();
    }

    /**
     * Appends a VRDG holding the given value records and, when not null, the extension.
     */
    static Buf vrdg(Buf b, byte[][] records, byte[] extension) {
        int start = b.size();
        int bitmap = (extension != null ? 1 : 0);
        for (int i = 0; i < records.length; i++) {
            bitmap |= 2 << i;
        }
        Buf g = new Buf().raw(b.bytes()).u16(0);
        for (byte[] record : records) {
            g.raw(record);
        }
        if (extension != null) {
            g.raw(extension);
            while ((g.size() - (start + 2 + 15 * records.length)) % 4 != 0) {
                g.u8(0);
            }
        }
        g.pad4();
        int words = (g.size() - start) / 4;
        byte[] data = g.bytes();
        data[start] = (byte) (words << 2 | (bitmap >> 4 & 3));
        data[start + 1] = (byte) ((bitmap & 0xF) << 4 | 1);
        return idAndSeal(new Buf().raw(data), 0x1000AB02, words);
    }

    /** VGX extension 1: cap strategy, four 9-byte caps, a location. */
    static byte[] vgx1(int capStrategy) {
        Buf b = new Buf().u8(0).u8(1).u16(capStrategy);
        for (int i = 0; i < 4; i++) {
            b.u8(0x12).u16(100 * i).u16(200).u16(300).u16(i);
        }
        return lengthed(b.loc1(3, new byte[] {0x11, 0x22}));
    }

    /** VGX extension 2: cap strategy, four 11-byte caps, four locations with time stamps. */
    static byte[] vgx2(int capStrategy) {
        Buf b = new Buf().u8(0).u8(2).u16(capStrategy);
        for (int i = 0; i < 4; i++) {
            b.u8(0x10).u8(0x20).u8(0x33).u16(1).u16(2).u16(3).u16(4);
        }
        for (int i = 0; i < 4; i++) {
            b.loc1(1, new byte[] {(byte) i}).u24(1440 * (i + 1));
        }
        return lengthed(b);
    }

    /** VGX extension 3: last validation DTS and location, booking reference, reservations. */
    static byte[] vgx3(String bookingRef, int reservations) {
        Buf b = new Buf().u8(0).u8(3).u24(60).loc1(2, new byte[] {0x05}).text(bookingRef, 8);
        for (int i = 0; i < reservations; i++) {
            b.u24(1440).text("1A23BC", 6).loc1(1, new byte[] {1}).loc1(1, new byte[] {2}).text("C ", 2).text("12A", 3)
                    .text("WNDW", 4).u8(0x92).u8(0x80);
        }
        return lengthed(b);
    }

    private static byte[] lengthed(Buf b) {
        byte[] data = b.bytes();
        data[0] = (byte) (data.length << 2 | (data[0] & 3));
        return data;
    }

    /** Type 2, stored value, with one VRDG of two type 2 value records and extension 1. */
    public static byte[] type2(int threshold, int balance) {
        Buf b = new Buf().u16(0).u8(10).u16(0x0102).u8(0x60).u16(threshold).u16(500).u16(5000).u16(100).u16(250)
                .u16(40 << 2).u8(0).u8(0x01).u8(0x10).u8(0);
        b = tail(b, 0, 1, 0);
        byte[] older = valueRecord(1, 7, new byte[] {(byte) (balance >> 8), (byte) (balance - 100), 0, 0, 0});
        byte[] newer = valueRecord(2, 8, new byte[] {(byte) (balance >> 8), (byte) balance, 0, 0, 0});
        return vrdg(b, new byte[][] {older, newer}, vgx1(0x0A0B)).bytes();
    }

    /** Type 16, entitlement, with secondary holder ID and name. */
    public static byte[] type16(String forename, String surname, int entitlementCode) {
        Buf b = new Buf().u16(0).u8(20).u16(0x0304).u8(0x0D).u8(0x85).u32(0x19800115).u8(1).u32(0x00C0FFEE)
                .u8(0x80 | 0x01).u8(0x2C).u16(0x1064).u16(0x2032).u8(0x11).u16(10).u16(20)
                .u8(entitlementCode).u8(200).u32(0x0BADCAFE)
                .u8(forename.length()).text(forename, forename.length()).u8(surname.length()).text(surname, surname.length());
        return tail(b, 0x07, 1, 633597).bytes();
    }

    /** Type 22, period pass, with CPICC and a valid-at-or-from location; optionally a VRDG with extension 2. */
    public static byte[] type22(int productRetailer, boolean valueRecords) {
        Buf b = new Buf().u16(0).u8(30).u16(productRetailer).u16(0x0321).u8(5).u16((3000 << 2) | 1).u8(0x20).u8(0x83)
                .u8(0x41).u24(1440 * 9000).u8(7).u8(0x7F).u8(1).u8(2).u8(0).u8(2).u16(1250).u16(0x2123);
        b.u16(0x4455).loc1(1, new byte[] {0x12, 0x34});
        b = tail(b, 0x13, 1, 633597);
        if (valueRecords) {
            byte[] first = valueRecord(3, 20, new byte[] {(byte) 0x80, 0x10, 0, 0, 0});
            byte[] second = valueRecord(3, 21, new byte[] {(byte) 0x7C, 0x10, 0, 0, 0});
            b = vrdg(b, new byte[][] {first, second}, vgx2(0x0C0D));
        }
        return b.bytes();
    }

    /**
     * Type 23, carnet, with origin and destination; a destination whose length runs past the data
     * makes it corrupt.
     */
    public static byte[] type23(int adults, boolean corrupt) {
        Buf b = new Buf().u16(0).u8(40).u16(0x0506).u8(0x21).u8(3).u16(9000).u8(0x1D).u8(0x20).u8(0x02).u8(adults).u8(1)
                .u8(0).u8(0x02).u16(1500).u8(0x3A).u8(0x05).u32(0x12345678).u8(9).u16(77);
        b.loc1(1, new byte[] {0x01, 0x02, 0x03});
        if (corrupt) {
            return withHeader(b.u8(1).u8(0xF0).u8(0x04).bytes(), 12, 0x06, 1);
        }
        b.loc1(1, new byte[] {0x04, 0x05, 0x06});
        b = tail(b, 0x06, 1, 0);
        return vrdg(b, new byte[][] {valueRecord(4, 3, new byte[] {9, 0, 2, 0, 0})}, null).bytes();
    }

    /** Type 24, reserved ticket and carnet, with one transfer (7 transfers) and a VRDG with extension 3. */
    public static byte[] type24(String bookingRef) {
        Buf b = new Buf().u16(0).u8(50).u16(0x0708).u16(0xA53C).u32(0x00001234).u8(0x01).u8(0x00).u8(0x06).u8(0x08)
                .u16(0x0400).u8(0x01).u16(0x1111).u24(0x222222).u8(1).u8(0).u8(0).u32(0xABCDEF01);
        for (int i = 0; i < 4; i++) {
            b.loc1(1, new byte[] {(byte) (0x10 + i)});
        }
        b.raw(new byte[] {1, 2, 3, 4, 5}).u24(1440 * 9000).u24(1440 * 9001).u16(0x0C0C).u8(0x1F).u8(0x60).u8(0x21).u32(3500)
                .loc1(2, new byte[] {0x7F}).u24(0x2A01C5);
        b = tail(b, 0, 1, 0);
        byte[] record = valueRecord(5, 1, new byte[] {2, 0, 0x01, 0, 0});
        return vrdg(b, new byte[][] {record}, vgx3(bookingRef, 1)).bytes();
    }

    /** Type 27, single ticket of 44 bytes, with three 4-byte locations. */
    public static byte[] type27(int amountPaid) {
        Buf b = new Buf().u16(0).u16((9000 << 2) | 0x01).u8(0x52).u16(amountPaid).u8(0x51)
                .u32(0x01020304).u32(0x05060708).u32(0x090A0B0C).u8(0x34).u24(1440 * 9000);
        idAndSeal(b, 0x1000AB03, 1).u24(0x123456).u8(7);
        return withHeader(b.bytes(), 6, 0, 1);
    }

    /** Type 28, return ticket of 44 bytes, with fare bytes and expiry ticks. */
    public static byte[] type28(int amountPaid) {
        Buf b = new Buf().u16(0).u16((9001 << 2) | 0x02).u8(0x21).u16(amountPaid).u8(0x30)
                .raw(new byte[] {(byte) 0x81, 2, 3, 4, 5, 6, 7, 8}).raw(new byte[5]).u24(1440 * 9001);
        idAndSeal(b, 0x1000AB04, 2).u32(0x08421085 << 2 | 0x3);
        return withHeader(b.bytes(), 6, 0, 1);
    }

    /** Type 29, stored journeys (format revision 1), with area validity and a scaled quantity backup. */
    public static byte[] type29(int quantityUsed) {
        Buf b = new Buf().u16(0).u16((9002 << 2) | 0x01).u8(0x31).u16(300).u8(0x13).u32(0x0A0B0C0D).u32(0x0E0F1011)
                .raw(new byte[2]).u16(0x40 << 8 | quantityUsed).u32(0x55667788);
        idAndSeal(b, 0x1000AB05, 3).u32(0x00000042);
        return withHeader(b.bytes(), 6, 0x08, 1);
    }

    /** A product of a type the card model has no parser for, 4 words then instance ID and seal. */
    public static byte[] unsupported(int typ) {
        Buf b = new Buf().u16(0).u8(typ).u8(0xEE).u32(0xDEADBEEF).u32(0x01020304).u16(0x0506).u16(0);
        idAndSeal(b, 0x1000AB06, 4);
        return withHeader(b.bytes(), 4, 0, 1);
    }

    /**
     * A log record (transient ticket): transaction type, DTS, amount paid, destination and origin,
     * instance ID and seal.
     */
    public static byte[] logRecord(int transactionType, int minutes, int amount) {
        Buf b = new Buf().u16(0).u8(0x00).u8(0xB0 | transactionType).u24(minutes)
                .u8(0x21).u16(amount * 2).u8(0x80 | amount >> 8 & 0xF).u8(amount)
                .u8(201).raw(new byte[] {1, 2, 3, 4, 5, 6})
                .u8(202).raw(new byte[] {6, 5, 4, 3, 2, 1});
        b.pad4();
        int words = b.size() / 4;
        idAndSeal(b, 0x1000AB07, minutes);
        return withHeader(b.bytes(), words, 0, 1);
    }
}
