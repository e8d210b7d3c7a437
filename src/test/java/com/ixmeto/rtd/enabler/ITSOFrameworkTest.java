/*
 * Checks that the framework returned by ProxiedITSOFramework detects simulated ITSO cards and
 * reads and searches their products, with its callbacks posted to the main looper. setUp installs
 * an empty CardDetector subclass as the singleton, and each test queues cards on it with
 * addDetection. Both callback objects append to one shared events list. next() idles the main
 * looper so the posted callbacks run, then takes the oldest event, so assertions must follow the
 * order in which callbacks arrive.
 */
package com.ixmeto.rtd.enabler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.ixmeto.cardsim.CardImages;
import com.ixmeto.cardsim.ShadowStandInIsoDep;
import com.ixmeto.cardsim.ShadowStandInTech;
import com.ixmeto.cardsim.StandInCard;
import com.ixmeto.rtd.enabler.callback.IDetectCardCallback;
import com.ixmeto.rtd.enabler.callback.IITSOFrameworkCallback;
import com.ixmeto.rtd.enabler.types.Outcome;
import com.ixmeto.rtd.enabler.types.card.CardInformation;
import com.ixmeto.rtd.enabler.types.card.itso.ITSOCardCMD1;
import com.ixmeto.rtd.enabler.types.itso.CyclicLog;
import com.ixmeto.rtd.enabler.types.itso.DirEntry;
import com.ixmeto.rtd.enabler.types.itso.Product;
import com.ixmeto.rtd.enabler.types.itso.ipe.Type22;
import com.ixmeto.rtd.enabler.types.itso.ipe.Type29;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Detection and product reading through the framework the SDK hands out, with its callbacks
 * posted to the main thread.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowStandInTech.class, ShadowStandInIsoDep.class})
public class ITSOFrameworkTest {
    // The same reader name is given to every card built here and to every detectCard call.
    private static final String READER = "AndroidExternalReader";

    // Holds, in arrival order, a CardInformation, a "removed " string, an Outcome.Code or a
    // product list; next() consumes it from the front.
    private final List<Object> events = new ArrayList<Object>();
    // JUnit builds a new test instance for each test, so every test gets a fresh framework and an
    // empty event list.
    private final IITSOFramework framework = new ProxiedITSOFramework();
    private CardDetector detector;

    // Each method records a different kind of object, so a test can tell a detection, a removal
    // and an error apart by comparing the event it takes.
    private final IDetectCardCallback detection = new IDetectCardCallback() {
        @Override
        public void onCardDetected(CardInformation cardInformation) {
            events.add(cardInformation);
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

    // Errors are reduced to their code, so tests compare a product error and a detection error in
    // the same way.
    private final IITSOFrameworkCallback products = new IITSOFrameworkCallback() {
        @Override
        public void onProductsRead(List<Product> read) {
            events.add(read);
        }

        @Override
        public void onError(Outcome outcome) {
            events.add(outcome.getCode());
        }
    };

    @Before
    public void setUp() {
        // The detector is installed as the singleton before each test, so the cards a test adds
        // with addDetection are the ones the framework finds.
        detector = new CardDetector() {
        };
        CardDetector.setInstance(detector);
    }

    // Without the idle, posted callbacks would not have run yet. If no event arrived, remove(0)
    // throws IndexOutOfBoundsException and the test fails.
    private Object next() {
        shadowOf(Looper.getMainLooper()).idle();
        return events.remove(0);
    }

    // A ClassCastException here means the next event was an error code or a card rather than a
    // product list.
    @SuppressWarnings("unchecked")
    private List<Product> nextProducts() {
        return (List<Product>) next();
    }

    @Test
    public void detectsCardAndReadsAndSearchesItsProducts() throws Exception {
        // The card is queued before detectCard is called with waiting off, so detection finds it
        // straight away.
        detector.addDetection(new ITSOCardCMD1(CardReadingTest.classic(CardImages.cmd1()), READER));

        framework.detectCard(detection, false, READER);
        CardInformation card = (CardInformation) next();
        assertEquals(CardImages.CMD1_ISRN, card.getRTDId());

        // Passing every directory entry reads all five products. The fifth is the cyclic log.
        framework.getProducts(products, card.getDirectory().getDirEntries().toArray(new DirEntry[0]));
        List<Product> all = nextProducts();
        assertEquals(5, all.size());
        assertTrue(all.get(4) instanceof CyclicLog);

        framework.searchProducts(products, new int[] {102}, null, null);
        assertTrue(nextProducts().get(0) instanceof Type22);
        framework.searchProducts(products, null, new int[] {4}, new int[] {29, 34});
        List<Product> found = nextProducts();
        assertEquals(1, found.size());
        assertTrue(found.get(0) instanceof Type29);
    }

    @Test
    public void waitsForACardAndReportsItsRemoval() throws Exception {
        // With no card detected, both getProducts and a non-waiting detectCard report
        // ERROR_CM_NOT_PRESENT.
        framework.getProducts(products);
        assertEquals(Outcome.Code.ERROR_CM_NOT_PRESENT, next());
        framework.detectCard(detection, false, READER);
        assertEquals(Outcome.Code.ERROR_CM_NOT_PRESENT, next());

        // With waiting on, nothing is posted until a card arrives. The idle followed by the empty
        // check shows that.
        framework.detectCard(detection, true, READER);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(events.isEmpty());

        StandInCard tapped = CardImages.cmd1();
        ITSOCardCMD1 card = new ITSOCardCMD1(CardReadingTest.classic(tapped), READER);
        // Adding the card is what fires the waiting detection, so next() gets the card's
        // information.
        detector.addDetection(card);
        assertEquals(CardImages.CMD1_ISRN, ((CardInformation) next()).getRTDId());
        framework.searchProducts(products, null, null, new int[] {2});
        assertEquals(1, nextProducts().size());

        // Once the card has left the field, the next read posts a removal event first and then the
        // not-present error.
        tapped.leaveFieldAfter(0);
        framework.getProducts(products);
        assertEquals("removed " + CardImages.CMD1_ISRN, next());
        assertEquals(Outcome.Code.ERROR_CM_NOT_PRESENT, next());
    }
}
