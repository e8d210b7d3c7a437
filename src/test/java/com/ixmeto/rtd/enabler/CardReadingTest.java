/*
 * Builds an ITSOCard reader for each card model from CardImages and checks the decoded
 * directories, products and error outcomes. The static helpers get the Android tag technology for
 * an image's tag, connect it and wrap it in the matching reader helper. The shadows in the Config
 * annotation answer the tag calls from the image. setUp installs a fresh CardDetector first, so no
 * detector from another test is in place. Some tests edit an image or a byte array before reading,
 * to reach a corner case such as a looping sector chain or a high extension reference.
 */
package com.ixmeto.rtd.enabler;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.nfc.tech.IsoDep;
import android.nfc.tech.MifareClassic;
import android.nfc.tech.MifareUltralight;

import com.ixmeto.cardsim.CardImages;
import com.ixmeto.cardsim.IpeBytes;
import com.ixmeto.cardsim.Iso7816Card;
import com.ixmeto.cardsim.ItsoImage;
import com.ixmeto.cardsim.ShadowStandInIsoDep;
import com.ixmeto.cardsim.ShadowStandInTech;
import com.ixmeto.cardsim.StandInCard;
import com.ixmeto.rtd.enabler.types.Outcome;
import com.ixmeto.rtd.enabler.types.RTDEException;
import com.ixmeto.rtd.enabler.types.card.APDUHelper;
import com.ixmeto.rtd.enabler.types.card.itso.ITSOCard;
import com.ixmeto.rtd.enabler.types.card.itso.ITSOCardCMD1;
import com.ixmeto.rtd.enabler.types.card.itso.ITSOCardCMD2;
import com.ixmeto.rtd.enabler.types.card.itso.ITSOCardCMD3;
import com.ixmeto.rtd.enabler.types.card.itso.ITSOCardCMD4;
import com.ixmeto.rtd.enabler.types.card.itso.ITSOCardCMD7;
import com.ixmeto.rtd.enabler.types.itso.CyclicLog;
import com.ixmeto.rtd.enabler.types.itso.Directory;
import com.ixmeto.rtd.enabler.types.itso.ITSOShell;
import com.ixmeto.rtd.enabler.types.itso.ITSOCodeResolver;
import com.ixmeto.rtd.enabler.types.itso.IPEDirEntry;
import com.ixmeto.rtd.enabler.types.itso.Product;
import com.ixmeto.rtd.enabler.types.itso.ipe.CorruptIPE;
import com.ixmeto.rtd.enabler.types.itso.ipe.IPE;
import com.ixmeto.rtd.enabler.types.itso.ipe.Type16;
import com.ixmeto.rtd.enabler.types.itso.ipe.Type2;
import com.ixmeto.rtd.enabler.types.itso.ipe.Type22;
import com.ixmeto.rtd.enabler.types.itso.ipe.Type23;
import com.ixmeto.rtd.enabler.types.itso.ipe.Type24;
import com.ixmeto.rtd.enabler.types.itso.ipe.Type27;
import com.ixmeto.rtd.enabler.types.itso.ipe.Type28;
import com.ixmeto.rtd.enabler.types.itso.ipe.Type29;
import com.ixmeto.rtd.enabler.types.itso.ipe.UnsupportedIPE;
import com.ixmeto.rtd.enabler.types.itso.vrdg.VGX1;
import com.ixmeto.rtd.enabler.types.itso.vrdg.VGX2;
import com.ixmeto.rtd.enabler.types.itso.vrdg.VGX3;
import com.ixmeto.rtd.enabler.types.itso.vrdg.VRType2;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Reads a stand-in card of each kind through the card classes and the Android tag technologies.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowStandInTech.class, ShadowStandInIsoDep.class})
public class CardReadingTest {

    // The tech is connected before wrapping so that the helper can send APDUs at once. These
    // helpers are static and package-visible, so other tests in the package, such as CardXmlTest,
    // can reuse them.
    static AndroidAPDUHelper isoDep(StandInCard card) throws IOException {
        IsoDep tech = IsoDep.get(card.tag());
        tech.connect();
        return new AndroidAPDUHelper(tech);
    }

    static MifareClassicTag classic(StandInCard card) throws IOException {
        MifareClassic tech = MifareClassic.get(card.tag());
        tech.connect();
        return new MifareClassicTag(tech);
    }

    static UltralightTag ultralight(StandInCard card) throws IOException {
        MifareUltralight tech = MifareUltralight.get(card.tag());
        tech.connect();
        return new UltralightTag(tech);
    }

    @Before
    public void setUp() {
        // Replaces the shared CardDetector with an empty anonymous subclass before each test.
        CardDetector.setInstance(new CardDetector() {
        });
    }

    @Test
    public void readsCmd1() throws Exception {
        // readProduct takes a directory index. On this image, indices 0 to 4 hold a Type2, a
        // Type16, a Type22, a Type29 and a cyclic log.
        ITSOCard card = new ITSOCardCMD1(classic(CardImages.cmd1()), "reader");

        assertEquals(CardImages.CMD1_ISRN, card.getRTDId());
        assertEquals("0000000022110104", card.getVersion());
        assertEquals(5, card.getDirFile().getDirSeqNum());
        assertEquals(IPEDirEntry.ProductState.VALID, ((IPEDirEntry) card.getDirFile().getDirEntry(3)).getProductState());

        Type2 type2 = (Type2) card.readProduct(0);
        assertEquals(1000, type2.getThreshold());
        assertEquals(2500, ((VRType2) type2.getNewestVR()).getValue());
        assertTrue(type2.getVRDGs().get(0).getVRDGExtension() instanceof VGX1);

        Type16 type16 = (Type16) card.readProduct(1);
        assertEquals("Smith", type16.getSurname());
        assertEquals(ITSOCodeResolver.EntitlementTypeCode.CODE_42, type16.getEntitlementCode());
        assertEquals(633597, type16.getIIN());

        Type22 type22 = (Type22) card.readProduct(2);
        assertEquals(0x0A0B, type22.getProductRetailer());
        assertTrue(type22.getVRDGs().get(0).getVRDGExtension() instanceof VGX2);
        assertEquals(21, type22.getNewestVR().getTXNSeqNum());

        assertEquals(8091, ((Type29) card.readProduct(3)).getQtyRemaining());

        CyclicLog log = (CyclicLog) card.readProduct(4);
        assertEquals(3, log.getTransientTicketRecords().size());
        // The log has three record slots and the third is empty, so it reads as null rather than
        // as a record.
        assertNull(log.getTransientTicketRecords().get(2));
        assertEquals(ITSOCodeResolver.EventTypeCode.CODE_2, log.getCurrentRecord().getTTTransactionType());
        assertEquals(180, log.getCurrentRecord().getAmountPaid().getSalesTax());
    }

    @Test
    public void readsCmd2() throws Exception {
        ITSOCardCMD2 card = new ITSOCardCMD2(isoDep(CardImages.cmd2()), "reader");

        assertEquals(CardImages.CMD2_ISRN, card.getRTDId());
        assertEquals(5, card.getDirFile().getDirSeqNum());
        assertEquals(1, card.getParamEF().getStorageEFShortFID());
        assertEquals(0x0C0D, ((Type22) card.readProduct(0)).getProductRetailer());
        assertEquals(450, ((Type28) card.readProduct(1)).getAmountPaid().getAmount());
        // starts in the last data sector and goes on in sector 3
        Type2 type2 = (Type2) card.readProduct(4);
        assertEquals(2000, type2.getThreshold());
        assertEquals(800, ((VRType2) type2.getNewestVR()).getValue());
    }

    @Test
    public void readsCmd2ShellAndParameterEFOutsideTheFciAndSectorsByPath() throws Exception {
        // cmd2(true) builds the variant named in the test, with the shell and parameter EF outside
        // the FCI and sectors selected by path; the same ids must still be read.
        ITSOCardCMD2 card = new ITSOCardCMD2(isoDep(CardImages.cmd2(true)), "reader");

        assertTrue(card.getParamEF().isSelectByPath());
        assertEquals(CardImages.CMD2_ISRN, card.getRTDId());
        assertEquals(5, card.getDirFile().getDirSeqNum());
        assertEquals(2000, ((Type2) card.readProduct(4)).getThreshold());
    }

    @Test
    public void cmd2SelectsASectorAgainAfterSelectingTheApplication() throws Exception {
        ITSOCardCMD2 card = new ITSOCardCMD2(isoDep(CardImages.cmd2()), "reader");
        // Reads sector 6 once, then selects the application with generateStartMessage. The second
        // read must select the sector again and return the same bytes, and refreshCardData must
        // still find the directory.
        byte[] directory = card.readSector(6);

        card.generateStartMessage(1);
        assertArrayEquals(directory, card.readSector(6));
        card.refreshCardData();
        assertEquals(5, card.getDirFile().getDirSeqNum());
    }

    @Test
    public void readsAShellPastTheStartOfItsBuffer() {
        byte[] shell = new ItsoImage(CardImages.CMD2_ISRN, 8, 5, 0, s -> 80).shell();
        // The shell is copied to offset 16 of a larger buffer, so ITSOShell must read from the
        // given offset. Starting at 0 would return 16 zero bytes followed by a cut-off shell.
        byte[] buffer = new byte[16 + shell.length];
        System.arraycopy(shell, 0, buffer, 16, shell.length);

        assertArrayEquals(shell, new ITSOShell(buffer, 16).getFullShell());
    }

    @Test
    public void sectorChainInACycleEnds() throws Exception {
        Iso7816Card image = CardImages.cmd2();
        byte[] directory = new ITSOCardCMD2(isoDep(image), "reader").readSector(7);
        // 3-bit SCT values from byte 27: sector 1 goes on in sector 2, and sector 2 in sector 1
        directory[27] = 0x47;
        // The edited directory is written back into the image, and a fresh card object reads it.
        image.writeSector(7, directory);
        // The read runs on its own thread, so a chain that never ends fails at the 20-second get
        // with a timeout instead of hanging the test run.
        FutureTask<Product> read = new FutureTask<>(() -> new ITSOCardCMD2(isoDep(image), "reader").readProduct(0));
        new Thread(read).start();

        assertEquals(0x0C0D, ((Type22) read.get(20, TimeUnit.SECONDS)).getProductRetailer());
    }

    @Test
    public void directoryBeforeTheSequenceWrapsIsNotNewer() {
        ItsoImage image = new ItsoImage(CardImages.CMD2_ISRN, 8, 5, 0, s -> 80);
        ITSOShell shell = new ITSOShell(image.shell(), 0);
        Directory wrapped = new Directory(shell, image.directory(0), 0, false);

        // The directory built with 0xFF must not count as newer than the one built with 0; a plain
        // numeric comparison would call 0xFF newer and fail this check.
        assertFalse(new Directory(shell, image.directory(0xFF), 0, false).isNewerThan(wrapped));
    }

    @Test
    public void readsCmd3() throws Exception {
        ITSOCard card = new ITSOCardCMD3(classic(CardImages.cmd3()), "reader");

        assertEquals(CardImages.CMD3_ISRN, card.getRTDId());
        assertEquals(3, card.getDirFile().getDirSeqNum());
        assertEquals(2, ((Type23) card.readProduct(0)).getNumAdults());
        Type24 type24 = (Type24) card.readProduct(1);
        VGX3 vgx3 = (VGX3) type24.getVRDGs().get(0).getVRDGExtension();
        assertEquals("BOOKREF1", vgx3.getBookingRef());
        assertEquals("12A", vgx3.getReservations()[0].getSeatNum());
        assertEquals(7, type24.getTransfers()[0].getNumTransfers());
        // Products the reader cannot decode still come back as objects. UnsupportedIPE and
        // CorruptIPE keep their directory entries, here with TYP 9 and 23, instead of throwing.
        assertEquals(9, ((UnsupportedIPE) card.readProduct(2)).getDirEntry().getTYP());
        assertEquals(23, ((CorruptIPE) card.readProduct(3)).getDirEntry().getTYP());
    }

    @Test
    public void readsCmd4() throws Exception {
        ITSOCard card = new ITSOCardCMD4(ultralight(CardImages.cmd4()), "reader");

        // The RTD id of this card is expected to be its IIN followed by twelve zero digits.
        assertEquals(CardImages.CMD4_IIN + "000000000000", card.getRTDId());
        Type27 type27 = (Type27) card.readProduct(0);
        assertEquals(33000, type27.getAmountPaid().getAmount());
        assertEquals("123456", type27.getPhotocardNumber());
    }

    @Test
    public void readsCmd7() throws Exception {
        ITSOCard card = new ITSOCardCMD7(isoDep(CardImages.cmd7()), "reader");

        assertEquals(CardImages.CMD7_ISRN, card.getRTDId());
        assertEquals("00" + "04071122334487", card.getVersion());
        assertEquals(40000, ((Type28) card.readProduct(0)).getAmountPaid().getAmount());
        assertEquals("Li", ((Type16) card.readProduct(1)).getSurname());
        assertEquals(8171, ((Type29) card.readProduct(2)).getQtyRemaining());
        // Index 3 is skipped here; readProduct(4) still finds the cyclic log, which holds two
        // records.
        CyclicLog log = (CyclicLog) card.readProduct(4);
        assertEquals(2, log.getTransientTicketRecords().size());
        assertEquals(ITSOCodeResolver.EventTypeCode.CODE_4, log.getCurrentRecord().getTTTransactionType());
    }

    @Test
    public void anApduRightAfterThePresenceApduStopsTheKeepAliveCleanly() throws Exception {
        final List<Throwable> crashes = new CopyOnWriteArrayList<Throwable>();
        // The default handler catches exceptions on any thread, so an exception on a thread other
        // than the test's own is collected instead of lost.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        AndroidAPDUHelper helper = isoDep(CardImages.cmd7());
        // Alternating the two commands 200 times means each TEST_COMMAND is followed at once by
        // another command, many times over.
        for (int i = 0; i < 200; i++) {
            helper.sendAPDU(new byte[] {(byte) 0x90, 0x0A, 0x00, 0x00, 0x01, 0x01, 0x00});
            helper.sendAPDU(APDUHelper.TEST_COMMAND);
        }
        // The pause lets other threads finish before the handler is reset. Comparing with []
        // prints any caught exceptions in the failure message.
        Thread.sleep(300);
        Thread.setDefaultUncaughtExceptionHandler(null);
        assertEquals("[]", crashes.toString());
    }

    @Test
    public void extensionOfAReferencePastTheParsedOnesKeepsItsReference() {
        byte[] data = IpeBytes.type2(1000, 2500);
        // byte 73: the reference of the VRDG's extension
        data[73] = (byte) 0x81;
        // (byte) 0x81 is -127 as a Java byte. The expected value 0x81, which is 129, shows that
        // the reference is read unsigned and kept even though it lies past the parsed references.
        IPE ipe = IPE.getInstance(new IPEDirEntry(ItsoImage.entry(2, 1, 101, 11000), 0, 0), List.of(data));

        assertEquals(0x81, ipe.getVRDGs().get(0).getVRDGExtension().getVGXRefNum());
    }

    @Test
    public void badStatusWordAndLostCardEndInTheirOutcomes() throws Exception {
        AndroidAPDUHelper noItso = isoDep(CardImages.desfireWithoutItso());
        // Two cases end in a status-word error rather than another kind of exception: the image
        // without the application, and the CMD7 image read with the CMD2 class.
        assertCode(Outcome.Code.ERROR_CM_APDU_SW, () -> new ITSOCardCMD7(noItso, "r"));
        AndroidAPDUHelper desfire = isoDep(CardImages.cmd7());
        assertCode(Outcome.Code.ERROR_CM_APDU_SW, () -> new ITSOCardCMD2(desfire, "r"));

        StandInCard classic = CardImages.cmd1();
        MifareClassicTag tag = classic(classic);
        // leaveFieldAfter lets the card answer a few more operations and then drop out, so the
        // reading inside the constructor meets a missing card.
        classic.leaveFieldAfter(6);
        assertCode(Outcome.Code.ERROR_CM_NOT_PRESENT, () -> new ITSOCardCMD1(tag, "r"));

        StandInCard ultralight = CardImages.cmd4();
        UltralightTag pages = ultralight(ultralight);
        ultralight.leaveFieldAfter(1);
        // Here the failure may come from the constructor or from readProduct; either must report
        // ERROR_CM_NOT_PRESENT.
        assertCode(Outcome.Code.ERROR_CM_NOT_PRESENT, () -> new ITSOCardCMD4(pages, "r").readProduct(0));
    }

    // A lambda for this interface may throw the checked RTDEException, which Runnable or Supplier
    // would not allow.
    interface CardRead {
        Object read() throws RTDEException;
    }

    static void assertCode(Outcome.Code code, CardRead read) {
        try {
            read.read();
            // fail throws an AssertionError, which the catch below does not take, so a read that
            // succeeds fails the test. A different code fails at the assertEquals.
            fail("expected " + code);
        } catch (RTDEException e) {
            assertEquals(code, e.getOutcome().getCode());
        }
    }
}
