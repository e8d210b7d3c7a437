// Stand-in card images (part of the stand-in card): ready-made ITSO cards of each kind, each
// holding several products, for the tests and for a run of the app.
package com.ixmeto.cardsim;

import java.util.Arrays;

/**
 * One ITSO card of each kind (CMD1 MIFARE Classic 1K, CMD2 ISO 7816 microcontroller, CMD3 MIFARE
 * Classic 4K, CMD4 MIFARE Ultralight, CMD7 DESFire), plus a DESFire card without the ITSO
 * application. Each call makes a new card in the field: hand {@code card.tag()} to the NFC adapter
 * or to the technology classes.
 */
public final class CardImages {
    public static final String CMD1_ISRN = "633597000100000011";
    public static final String CMD2_ISRN = "633597000200000022";
    public static final String CMD3_ISRN = "633597000300000033";
    public static final String CMD4_IIN = "633597";
    public static final String CMD7_ISRN = "633597000700000077";

    /** Logical sector to physical sector of a CMD3 card. */
    private static final int[] CMD3_SECTORS = {
            0x10, 0x01, 0x11, 0x12, 0x13, 0x14, 0x15, 0x16, 0x17, 0x18, 0x20, 0x21, 0x22, 0x23, 0x02, 0x03, 0x04, 0x05, 0x06,
            0x07, 0x08, 0x09, 0x0a, 0x0b, 0x0c, 0x0d, 0x0e, 0x0f, 0x19, 0x1a, 0x1b, 0x1c, 0x1d, 0x1e, 0x1f, 0x24, 0x25, 0x26,
            0x27, 0x00
    };

    private CardImages() {
    }

    private static byte[] uid(int n) {
        return new byte[] {0x04, (byte) n, 0x11, 0x22, 0x33, 0x44, (byte) (0x80 + n)};
    }

    /**
     * CMD1: type 2 (value records, extension 1) over sectors 1, 6, 7; type 16 over 2, 8; type 22
     * (value records, extension 2) over 3, 9, 10, 11; type 29 in 4; a log over 5, 12, 13 with two
     * records. Directory copies: sector 14 (sequence 4), sector 15 (sequence 5, active).
     */
    public static ClassicCard cmd1() {
        ItsoImage image = new ItsoImage(CMD1_ISRN, 16, 5, 1, s -> 48)
                .product(0, ItsoImage.entry(2, 1, 101, 11000), IpeBytes.type2(1000, 2500), 6, 7)
                .product(1, ItsoImage.entry(16, 2, 101, 11000), IpeBytes.type16("Ann", "Smith", 42), 8)
                .product(2, ItsoImage.entry(22, 3, 102, 11000), IpeBytes.type22(0x0A0B, true), 9, 10, 11)
                .product(3, ItsoImage.entry(29, 4, 103, 11000), IpeBytes.type29(100))
                .log(4, ItsoImage.logEntry(true, 2), new int[] {5, 12, 13},
                        IpeBytes.logRecord(1, 13000000, 250), IpeBytes.logRecord(2, 13000060, 180), new byte[48]);
        ClassicCard card = new ClassicCard(uid(1), 16);
        byte[] sector0 = new byte[48];
        System.arraycopy(card.getUid(), 0, sector0, 0, 4);
        System.arraycopy(image.shell(), 0, sector0, 16, 24);
        card.writeSector(0, sector0);
        for (int s = 1; s <= 13; s++) {
            card.writeSector(s, image.sector(s));
        }
        card.writeSector(14, image.directory(4, 3));
        card.writeSector(15, image.directory(5));
        return card;
    }

    /**
     * CMD2, 8 sectors of 80 bytes: type 22 in sector 1, type 28 in 2, type 2 (value records,
     * extension 1) starting in the last data sector, 5, and going on in 3. Directory copies: sector
     * 6 (sequence 4, without the type 2 entry), sector 7 (sequence 5, active). The FCI carries the
     * shell and the parameter EF, which names the ITSO DF by file ID.
     */
    public static Iso7816Card cmd2() {
        return cmd2(false);
    }

    /**
     * The same CMD2 card; with byPath its FCI carries neither shell nor parameter EF, and the
     * parameter EF names the ITSO DF by path.
     */
    public static Iso7816Card cmd2(boolean byPath) {
        ItsoImage image = new ItsoImage(CMD2_ISRN, 8, 5, 0, s -> 80)
                .product(0, ItsoImage.entry(22, 1, 201, 11000), IpeBytes.type22(0x0C0D, false))
                .product(1, ItsoImage.entry(28, 2, 201, 11000), IpeBytes.type28(450))
                .product(4, ItsoImage.entry(2, 3, 202, 11000), IpeBytes.type2(2000, 800), 3);
        byte[] aid = {(byte) 0xA0, 0x00, 0x00, 0x02, 0x16, 0x49, 0x54, 0x53, 0x4F, 0x2D, 0x31};
        byte[] paramEF = {(byte) 0xC3, 0x01, 0x01, (byte) (byPath ? 0xC7 : 0xC6), 0x02, 0x1F, 0x00};
        Iso7816Card card = new Iso7816Card(uid(byPath ? 5 : 2), aid, new byte[] {0x1F, 0x00}, paramEF, 0x01, !byPath);
        card.writeSector(0, image.shell());
        for (int s = 1; s <= 5; s++) {
            card.writeSector(s, image.sector(s));
        }
        card.writeSector(6, image.directory(4, 4));
        card.writeSector(7, image.directory(5));
        return card;
    }

    /**
     * CMD3, 40 logical sectors: type 23 (value records) over sectors 1, 14; type 24 (value records,
     * extension 3) over 2, 10; a product of unsupported type 9 in 3; a corrupt type 23 in 4.
     * Directory copies in logical sector 38: first (sequence 3, active), second (sequence 2).
     */
    public static ClassicCard cmd3() {
        ItsoImage image = new ItsoImage(CMD3_ISRN, 40, 13, 0,
                s -> ClassicCard.dataBlocks(CMD3_SECTORS[s]) * 16)
                .product(0, ItsoImage.entry(23, 1, 301, 11000), IpeBytes.type23(2, false), 14)
                .product(1, ItsoImage.entry(24, 2, 301, 11000), IpeBytes.type24("BOOKREF1"), 10)
                .product(2, ItsoImage.entry(9, 3, 302, 11000), IpeBytes.unsupported(9))
                .product(3, ItsoImage.entry(23, 4, 302, 11000), IpeBytes.type23(1, true));
        ClassicCard card = new ClassicCard(uid(3), 40);
        byte[] sector0 = new byte[48];
        System.arraycopy(card.getUid(), 0, sector0, 0, 4);
        System.arraycopy(image.shell(), 0, sector0, 16, 24);
        card.writeSector(CMD3_SECTORS[0], sector0);
        for (int s = 1; s <= 37; s++) {
            card.writeSector(CMD3_SECTORS[s], image.sector(s));
        }
        byte[] directories = new byte[240];
        byte[] first = image.directory(3);
        byte[] second = image.directory(2, 1);
        System.arraycopy(first, 0, directories, 0, first.length);
        System.arraycopy(second, 0, directories, 128, second.length);
        card.writeSector(CMD3_SECTORS[38], directories);
        return card;
    }

    /**
     * CMD4: the 3-byte shell (IIN in BCD) and the one directory entry in pages 6-7, a type 27 in
     * pages 10-13, 4-5, 8-9, 14-15 and 3.
     */
    public static UltralightCard cmd4() {
        byte[] product = IpeBytes.type27(33000);
        UltralightCard card = new UltralightCard(uid(4));
        byte[] pages6 = new byte[8];
        pages6[0] = 0x63;
        pages6[1] = 0x35;
        pages6[2] = (byte) 0x97;
        System.arraycopy(ItsoImage.entry(27, 1, 401, 11000), 0, pages6, 3, 5);
        card.writePages(6, pages6);
        card.writePages(10, Arrays.copyOfRange(product, 0, 16));
        card.writePages(4, Arrays.copyOfRange(product, 16, 24));
        card.writePages(8, Arrays.copyOfRange(product, 24, 32));
        card.writePages(14, Arrays.copyOfRange(product, 32, 40));
        card.writePages(3, Arrays.copyOfRange(product, 40, 44));
        return card;
    }

    /**
     * CMD7, files of 64 bytes: type 28 in sector 1, type 16 in 2, type 29 in 3, type 24 (a carnet)
     * over 4, 5, 6; a log of two records in sector 14 (file 01); the directory in sector 15 (file
     * 00); the shell in file 0F.
     */
    public static DesfireCard cmd7() {
        byte[] log = new byte[96];
        byte[] older = IpeBytes.logRecord(3, 13100000, 90);
        byte[] newer = IpeBytes.logRecord(4, 13100100, 120);
        System.arraycopy(newer, 0, log, 0, newer.length);
        System.arraycopy(older, 0, log, 48, older.length);
        ItsoImage image = new ItsoImage(CMD7_ISRN, 16, 5, 1, s -> 64)
                .product(0, ItsoImage.entry(28, 1, 701, 11000), IpeBytes.type28(40000))
                .product(1, ItsoImage.entry(16, 2, 701, 11000), IpeBytes.type16("Bo", "Li", 7))
                .product(2, ItsoImage.entry(29, 3, 702, 11000), IpeBytes.type29(20))
                .product(3, ItsoImage.entry(24, 4, 702, 11000), IpeBytes.type24("BOOKREF7"), 5, 6)
                .log(4, ItsoImage.logEntry(true, 1), new int[] {14}, log);
        DesfireCard card = new DesfireCard(uid(7), new byte[] {0x16, 0x02, (byte) 0xA0});
        card.writeFile(0x0F, image.shell());
        for (int s = 1; s <= 14; s++) {
            card.writeFile(s ^ 0x0F, image.sector(s));
        }
        card.writeFile(0x00, image.directory(1));
        return card;
    }

    /** A DESFire card without the ITSO application. */
    public static DesfireCard desfireWithoutItso() {
        return new DesfireCard(uid(8), null);
    }
}
