// Stand-in card images (part of the stand-in card): the logical ITSO layout of a card (shell,
// directory with its sector chain table, products and logs in sectors) before it is written to a
// card of one kind.
package com.ixmeto.cardsim;

import java.util.Arrays;
import java.util.function.IntUnaryOperator;

/**
 * Sector 0 holds the shell, the last two sectors the two directory copies, sectors 1 to
 * numSectors - 3 the data. Directory entry i's product starts in sector i + 1 and continues
 * through the sector chain table (SCT): the value for sector s is the next sector, numSectors - 1
 * at the end of a valid product, or s itself for an unused sector.
 */
public class ItsoImage {
    private final String isrn;
    private final int numSectors;
    private final int logEntries;
    private final IntUnaryOperator sectorSize;
    private final byte[][] entries;
    private final byte[][] sectors;
    private final int[] sct;

    /**
     * @param isrn the 18 ISRN digits
     * @param sectorSize the data size of each sector
     */
    public ItsoImage(String isrn, int numSectors, int numEntries, int logEntries, IntUnaryOperator sectorSize) {
        this.isrn = isrn;
        this.numSectors = numSectors;
        this.logEntries = logEntries;
        this.sectorSize = sectorSize;
        this.entries = new byte[numEntries][5];
        this.sectors = new byte[numSectors][];
        this.sct = new int[numSectors - 3];
        for (int i = 0; i < sct.length; i++) {
            sct[i] = i + 1;
        }
    }

    /** A product entry: TYP, PTYP (4 bits), owner OID (14 bits), expiry in days (14 bits). */
    public static byte[] entry(int typ, int ptyp, int oid, int expiryDays) {
        long bits = ((long) typ << 32) | ((long) ptyp << 28) | ((long) oid << 14) | expiryDays;
        return new byte[] {(byte) (bits >> 32), (byte) (bits >> 24), (byte) (bits >> 16), (byte) (bits >> 8), (byte) bits};
    }

    /** A log entry: TYP 34, normal-mode flag and the index just past the newest record. */
    public static byte[] logEntry(boolean normalMode, int recordOffset) {
        return new byte[] {34, (byte) ((normalMode ? 0x80 : 0) | recordOffset), 0, 0, 0};
    }

    /** Places a product in sector entryIndex + 1, then in the continuation sectors. */
    public ItsoImage product(int entryIndex, byte[] entry, byte[] data, int... continuation) {
        entries[entryIndex] = entry.clone();
        int[] chain = new int[continuation.length + 1];
        chain[0] = entryIndex + 1;
        System.arraycopy(continuation, 0, chain, 1, continuation.length);
        int offset = 0;
        for (int i = 0; i < chain.length; i++) {
            int size = sectorSize.applyAsInt(chain[i]);
            sectors[chain[i]] = Arrays.copyOfRange(data, offset, Math.min(offset + size, data.length));
            offset += size;
            sct[chain[i] - 1] = i + 1 < chain.length ? chain[i + 1] : numSectors - 1;
        }
        if (offset < data.length) {
            throw new IllegalArgumentException("Product of " + data.length + " bytes does not fit its sectors");
        }
        return this;
    }

    /** Places a log's sectors; the last sector of the chain points to itself. */
    public ItsoImage log(int entryIndex, byte[] entry, int[] chain, byte[]... contents) {
        entries[entryIndex] = entry.clone();
        for (int i = 0; i < chain.length; i++) {
            sectors[chain[i]] = contents[i];
            if (chain[i] <= sct.length) {
                sct[chain[i] - 1] = i + 1 < chain.length ? chain[i + 1] : chain[i];
            }
        }
        return this;
    }

    public byte[] sector(int sector) {
        return sectors[sector] == null ? new byte[0] : sectors[sector];
    }

    public int getNumSectors() {
        return numSectors;
    }

    private int sctBits() {
        int bits = 0;
        while ((1 << bits) < numSectors) {
            bits++;
        }
        return bits;
    }

    private int sctLength() {
        return (sct.length * sctBits() + 7) / 8;
    }

    /** The shell: header, ISRN in BCD, FVC, KSC, KVC, expiry, sector size and counts, CRC. */
    public byte[] shell() {
        IpeBytes.Buf b = new IpeBytes.Buf().u16(0);
        for (int i = 0; i < 18; i += 2) {
            b.u8((isrn.charAt(i) - '0') << 4 | (isrn.charAt(i + 1) - '0'));
        }
        b.u8(1).u8(2).u8(3).u16(11000).u8(sectorSize.applyAsInt(1)).u8(numSectors).u8(entries.length).u8(sctLength())
                .u16(0).u16(0);
        return IpeBytes.withHeader(b.bytes(), 6, 0x01, 1);
    }

    /** A directory copy with the given sequence number; entries left out are written as zeros. */
    public byte[] directory(int sequence, int... leftOut) {
        IpeBytes.Buf b = new IpeBytes.Buf().u16(0);
        for (int i = 0; i < entries.length; i++) {
            final int index = i;
            b.raw(Arrays.stream(leftOut).anyMatch(x -> x == index) ? new byte[5] : entries[i]);
        }
        int bits = sctBits();
        byte[] packed = new byte[sctLength()];
        for (int i = 0; i < sct.length; i++) {
            for (int bit = 0; bit < bits; bit++) {
                if ((sct[i] >> (bits - 1 - bit) & 1) != 0) {
                    int position = i * bits + bit;
                    packed[position / 8] |= (byte) (0x80 >> (position % 8));
                }
            }
        }
        b.raw(packed).u8(sequence).u8(0x21).u32(0x1000AB00).raw(new byte[] {8, 7, 6, 5, 4, 3, 2, 1});
        return IpeBytes.withHeader(b.bytes(), (b.size() + 3) / 4, logEntries == 0 ? 0 : logEntries == 1 ? 0x02 : 0x04, 1);
    }
}
