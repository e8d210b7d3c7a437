/*
 * Drives NFCModule as JavaScript would, against a local DownloadServer that each test starts and
 * whose URL is put into the ConfigManager download URL property. Card taps are dispatched through
 * the shadow NfcAdapter, and each outcome is awaited as an event through AppRun. The main test
 * walks through the following in order: a card that refuses a deduct, a card whose deduct reaches
 * the server, pending requests, an unsupported card, and stopping. The other tests check the build
 * info and stopping after the activity is gone.
 */
package com.norbetia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.nfc.NfcAdapter;
import android.os.Looper;
import com.facebook.react.bridge.Callback;
import com.ixmeto.cardsim.CardImages;
import com.ixmeto.isas.DownloadServer;
import com.ixmeto.rtd.enabler.ConfigManager;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** NFCModule as JavaScript calls it: cards read, a stored use deducted, pending requests. */
@RunWith(RobolectricTestRunner.class)
public class NFCModuleTest {
    private DownloadServer server;

    @Before
    public void setUp() throws Exception {
        server = DownloadServer.start();
        // Set in setUp and cleared in tearDown, so no later test inherits this server's URL.
        System.setProperty(ConfigManager.DOWNLOAD_URL_PROPERTY, server.url());
    }

    @After
    public void tearDown() {
        System.clearProperty(ConfigManager.DOWNLOAD_URL_PROPERTY);
        server.stop();
    }

    @Test
    public void getInfoGivesPlatformAndBuild() {
        AppRun app = new AppRun();
        List<Object> info = new ArrayList<>();
        // The error callback records a marker string instead of dropping its arguments, so a
        // failure shows up in the list comparison.
        Callback error = args -> info.add("error " + Arrays.toString(args));
        Callback success = args -> info.addAll(Arrays.asList(args));
        ((NFCModule) app.module("NFCModule")).getInfo(error, success);
        // The success callback's arguments arrive in order: the platform, then the build.
        assertEquals(Arrays.asList("Android", "1.9.3.199"), info);
    }

    @Test
    public void tappedCardsReachJavaScriptAndChangesRunOnTheLastOne() throws Exception {
        AppRun app = new AppRun();
        NFCModule nfc = app.module("NFCModule");
        NfcAdapter adapter = NfcAdapter.getDefaultAdapter(app.activity);
        // stopNFC is later called with the same "js" first argument.
        nfc.startNFC("js", 1);

        // A card without a carnet: the SDK refuses the deduct, and nothing reaches the server.
        shadowOf(adapter).dispatchTagDiscovered(CardImages.cmd2().tag());
        assertEquals(CardImages.CMD2_ISRN, app.awaitEvent("ON_CARD_READ").get("cardId"));
        nfc.deductStoredUse("p1");
        assertEquals("DENIED_PARAMETER_VALIDATION", app.awaitEvent("ON_DEDUCT_STORED_USE").get("code"));

        // A second tap replaces the first card. Later calls act on this card, which is why the
        // same deduct now succeeds.
        shadowOf(adapter).dispatchTagDiscovered(CardImages.cmd7().tag());
        Map<String, Object> read = app.awaitEvent("ON_CARD_READ");
        assertEquals(CardImages.CMD7_ISRN, read.get("cardId"));
        assertTrue(((String) read.get("cardXml")).contains("<product"));

        nfc.deductStoredUse("p1");
        assertEquals("SUCCESS", app.awaitEvent("ON_DEDUCT_STORED_USE").get("code"));
        // The carnet's fares type of ticket, and its instance: ISAM id and ISAM sequence number.
        assertEquals(List.of("DeductStoredUse 222222 1000AB01000011"), server.requestsFor(CardImages.CMD7_ISRN));
        // After the deduct has already been sent, performing pending requests reports
        // NO_TRANSACTION.
        nfc.performPendingRequests();
        assertEquals("NO_TRANSACTION", app.awaitEvent("ON_PENDING_REQUESTS").get("code"));

        // A card the module cannot handle produces ON_CARD_ERROR instead of ON_CARD_READ.
        shadowOf(adapter).dispatchTagDiscovered(CardImages.desfireWithoutItso().tag());
        assertEquals("ERROR_CM_UNSUPPORTED", app.awaitEvent("ON_CARD_ERROR").get("error"));

        // Once stopped, reader mode stays armed for the app, and a tapped card reaches nobody.
        nfc.stopNFC("js");
        assertTrue(shadowOf(adapter).isInReaderMode());
        // Events are cleared, and the looper is idled after the tap, so any event queued by it
        // would be visible in the empty-list check.
        app.events.clear();
        shadowOf(adapter).dispatchTagDiscovered(CardImages.cmd1().tag());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Collections.emptyList(), app.events);
    }

    @Test
    public void stopNFCWithNoActivityStillStops() throws Exception {
        AppRun app = new AppRun();
        NFCModule nfc = app.module("NFCModule");
        nfc.startNFC("js", 1);
        shadowOf(NfcAdapter.getDefaultAdapter(app.activity)).dispatchTagDiscovered(CardImages.cmd7().tag());
        app.awaitEvent("ON_CARD_READ");
        // The activity is destroyed before stopNFC is called, so stopping must work with no
        // activity.
        app.controller.pause().stop().destroy();
        nfc.stopNFC("js");
        // The card read before is let go.
        nfc.deductStoredUse("p1");
        assertEquals("DENIED_PARAMETER_VALIDATION", app.awaitEvent("ON_DEDUCT_STORED_USE").get("code"));
    }
}
