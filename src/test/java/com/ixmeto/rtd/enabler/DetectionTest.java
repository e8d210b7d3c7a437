/*
 * Drives card detection as the SDK starts it. setUp sets the configuration, enables NFC, starts
 * reader-mode detection on an activity and registers callback, which logs into events either an
 * RTD id, a removed string or an error code. tap hands a card image's tag to the shadow adapter,
 * drains the main looper, then returns and clears what was logged. The tests cover reader-mode
 * extras, foreground dispatch, the card class chosen for each image, removal and read errors, a
 * detector swap racing a presence check, and when the IsoDep hook runs. tearDown clears that
 * static hook.
 */
package com.ixmeto.rtd.enabler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.nfc.tech.IsoDep;
import android.os.Looper;

import com.ixmeto.cardsim.CardImages;
import com.ixmeto.cardsim.ShadowStandInIsoDep;
import com.ixmeto.cardsim.ShadowStandInTech;
import com.ixmeto.cardsim.StandInCard;
import com.ixmeto.rtd.enabler.callback.IDetectCardCallback;
import com.ixmeto.rtd.enabler.types.Outcome;
import com.ixmeto.rtd.enabler.types.RTDEException;
import com.ixmeto.rtd.enabler.types.card.APDUHelper;
import com.ixmeto.rtd.enabler.types.card.APDUResponse;
import com.ixmeto.rtd.enabler.types.card.CardInformation;
import com.ixmeto.rtd.enabler.types.card.itso.ITSOCardCMD1;
import com.ixmeto.rtd.enabler.types.card.itso.ITSOCardCMD2;
import com.ixmeto.rtd.enabler.types.card.itso.ITSOCardCMD3;
import com.ixmeto.rtd.enabler.types.card.itso.ITSOCardCMD4;
import com.ixmeto.rtd.enabler.types.card.itso.ITSOCardCMD7;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Card detection as the SDK starts it: reader mode, tags from the NFC adapter, the callbacks. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowStandInTech.class, ShadowStandInIsoDep.class})
public class DetectionTest {

    private final List<Object> events = new ArrayList<Object>();
    private Activity activity;
    private NfcAdapter adapter;

    private final IDetectCardCallback callback = new IDetectCardCallback() {
        @Override
        public void onCardDetected(CardInformation cardInformation) {
            events.add(cardInformation.getRTDId());
        }

        @Override
        public void onCardRemoved(CardInformation cardInformation) {
            events.add("removed " + cardInformation.getRTDId());
        }

        @Override
        public void onCardDetectionError(Outcome.Code code) {
            events.add(code);
        }
    };

    @Before
    public void setUp() {
        AndroidConfigManager.initialise(RuntimeEnvironment.getApplication(), new HashMap<String, String>(), false);
        // Set before the adapter is fetched, since getDefaultAdapter checks for this feature.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        adapter = NfcAdapter.getDefaultAdapter(activity);
        AndroidConfigManager.startDetection(activity);
        // The tests observe detection started with these arguments; the hook test calls
        // getConnected with the same true and AndroidExternalReader.
        ConfigManager.getInstance().getITSOFrameworkInstance().detectCard(callback, true, "AndroidExternalReader");
    }

    @After
    public void tearDown() {
        AndroidConfigManager.setIsoDepDetectionHook(null);
    }

    /** Taps the card on the phone and returns what the callback got. */
    private List<Object> tap(StandInCard card) {
        shadowOf(adapter).dispatchTagDiscovered(card.tag());
        // Callbacks reach events only once the main looper runs them, so the looper is drained
        // before copying.
        shadowOf(Looper.getMainLooper()).idle();
        List<Object> got = new ArrayList<Object>(events);
        // Clearing after the copy leaves events empty for the next tap, so each tap returns only
        // its own events.
        events.clear();
        return got;
    }

    @Test
    public void startAndStopDetectionTurnReaderModeOnAndOff() {
        assertTrue(shadowOf(adapter).isInReaderMode());
        // Reader mode carries a presence check delay of 1000 ms in its extras.
        assertEquals(1000, shadowOf(adapter).getReaderModeExtras().getInt(NfcAdapter.EXTRA_READER_PRESENCE_CHECK_DELAY));
        AndroidConfigManager.stopDetection(activity);
        assertFalse(shadowOf(adapter).isInReaderMode());
    }

    @Test
    public void foregroundDetectionHandsTheTagOnThroughAMutableIntent() throws Exception {
        new NfcForegroundDetector().enableDetection(activity);
        PendingIntent dispatch = shadowOf(adapter).getIntent();
        // The intent must be mutable because the tag is added to it when it is sent, as the send
        // below does with EXTRA_TAG.
        assertTrue((shadowOf(dispatch).getFlags() & PendingIntent.FLAG_MUTABLE) != 0);
        dispatch.send(activity, 0, new Intent().putExtra(NfcAdapter.EXTRA_TAG, CardImages.cmd2().tag()));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(CardImages.CMD2_ISRN, events.get(0));
        new NfcForegroundDetector().disableDetection(activity);
    }

    @Test
    public void aTappedCardBecomesTheRightCardAndReachesTheCallback() throws Exception {
        // Each row holds a card image, the expected RTD id (or null where it is not checked) and
        // the exact reader class expected.
        Object[][] cards = {
            {CardImages.cmd1(), CardImages.CMD1_ISRN, ITSOCardCMD1.class},
            {CardImages.cmd2(), CardImages.CMD2_ISRN, ITSOCardCMD2.class},
            {CardImages.cmd3(), CardImages.CMD3_ISRN, ITSOCardCMD3.class},
            {CardImages.cmd4(), null, ITSOCardCMD4.class},
            {CardImages.cmd7(), CardImages.CMD7_ISRN, ITSOCardCMD7.class},
        };
        String previous = null;
        for (Object[] card : cards) {
            List<Object> got = tap((StandInCard) card[0]);
            // The card before it on the reader is closed first.
            int at = previous == null ? 0 : 1;
            if (previous != null) {
                assertEquals("removed " + previous, got.get(0));
            }
            assertEquals(at + 1, got.size());
            // Comparing the class with == accepts only that exact class, not a subclass.
            assertTrue(CardDetector.getInstance().getDetected().getClass() == card[2]);
            if (card[1] != null) {
                assertEquals(card[1], got.get(at));
            }
            // The id this card reported, even when unchecked, is what the next tap's removal event
            // must name.
            previous = (String) got.get(at);
        }
    }

    @Test
    public void aCardTakenAwayIsReportedRemoved() {
        StandInCard card = CardImages.cmd2();
        assertEquals(CardImages.CMD2_ISRN, tap(card).get(0));
        // With the card gone at once, calling detectCard again finds it absent and reports the
        // removal of the card held before.
        card.leaveFieldAfter(0);
        ConfigManager.getInstance().getITSOFrameworkInstance().detectCard(callback, true, "AndroidExternalReader");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("removed " + CardImages.CMD2_ISRN, events.get(0));
        events.clear();

        // A card taken away while it is being read is a detection error.
        StandInCard leaving = CardImages.cmd2();
        leaving.leaveFieldAfter(3);
        assertEquals(Outcome.Code.ERROR_CM_NOT_PRESENT, tap(leaving).get(0));
    }

    @Test
    public void aCardFoundGoneWhileTheDetectorIsReplacedHoldsNeitherThread() throws Exception {
        // The latch opens once isConnected is running, so the detector is replaced while that
        // presence check is still in its 300 ms sleep.
        final CountDownLatch checking = new CountDownLatch(1);
        final CardDetector detector = new CardDetector() {
        };
        CardDetector.setInstance(detector);
        detector.setDetected(new CardReaderBase(new APDUHelper() {
            public APDUResponse sendAPDU(byte[] apdu) { return null; }
            public boolean isConnected() {
                checking.countDown();
                try {
                    Thread.sleep(300);
                } catch (InterruptedException e) {
                }
                // Returning false makes the detected card look gone to getDetected.
                return false;
            }
            public void invalidate() { }
            public void close() { }
        }, CardType.ITSO, "r") {
            public boolean isSupportedByRTD() { return true; }
            protected void readCard() { }
        });
        Thread gone = new Thread(() -> {
            try {
                // getDetected may throw for the missing card; the catch ignores it because only
                // whether the thread ends matters here.
                detector.getDetected();
            } catch (RTDEException e) {
            }
        });
        gone.start();
        checking.await();
        Thread replacing = new Thread(() -> CardDetector.setInstance(null));
        replacing.start();
        gone.join(5000);
        replacing.join(5000);
        // Both threads must finish within their 5-second joins; a thread still alive means one is
        // blocked on the other.
        assertFalse(gone.isAlive() || replacing.isAlive());
    }

    @Test
    public void theIsoDepHookRunsBeforeTheCardTypeIsDetermined() {
        final List<Object> seen = new ArrayList<Object>();
        AndroidConfigManager.setIsoDepDetectionHook(new IsoDepDetectionHook() {
            @Override
            public void performPreDetection(IsoDep card) {
                // At hook time the IsoDep is already connected and no card is registered yet, so
                // seen ends up holding true, then 0.
                seen.add(card.isConnected());
                seen.add(CardDetector.getInstance().getConnected(true, "AndroidExternalReader").size());
            }
        });
        assertEquals(CardImages.CMD7_ISRN, tap(CardImages.cmd7()).get(0));
        assertEquals(2, seen.size());
        assertEquals(true, seen.get(0));
        assertEquals(0, seen.get(1));
    }
}
