/*
 * Drives card changes through TransactionController against a local DownloadServer, with a card
 * presented over shadowed NFC. setUp starts the server, points the configuration at its URL and
 * only then takes the controller, and tearDown stops the server. present() enables NFC, starts
 * detection and dispatches the card's tag, which makes it the detected card. Each call reports
 * through a Result, which polls while idling the main looper. Each Result is awaited before the
 * next call, because a second call made while one is still running throws IllegalStateException.
 */
package com.ixmeto.rtd.enabler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.os.Looper;

import com.ixmeto.cardsim.CardImages;
import com.ixmeto.cardsim.ShadowStandInIsoDep;
import com.ixmeto.cardsim.ShadowStandInTech;
import com.ixmeto.cardsim.StandInCard;
import com.ixmeto.isas.DownloadServer;
import com.ixmeto.rtd.enabler.callback.IDetectCardCallback;
import com.ixmeto.rtd.enabler.callback.ITransactionControllerCallback;
import com.ixmeto.rtd.enabler.types.Outcome;
import com.ixmeto.rtd.enabler.types.card.CardInformation;
import com.ixmeto.rtd.enabler.types.request.ActivateStoredUseRequest;
import com.ixmeto.rtd.enabler.types.request.AddSTRRequest;
import com.ixmeto.rtd.enabler.types.request.AddStoredUseRequest;
import com.ixmeto.rtd.enabler.types.request.DeductSTRRequest;
import com.ixmeto.rtd.enabler.types.request.DeductStoredUseRequest;
import com.ixmeto.rtd.enabler.types.request.DeleteProductRequest;
import com.ixmeto.rtd.enabler.types.request.LoadProductRequest;
import com.ixmeto.rtd.enabler.types.request.RequestHelper;
import com.ixmeto.rtd.enabler.types.request.UpdatePassExpiryDateRequest;
import com.ixmeto.rtd.enabler.types.response.DownloadStatusResponse;
import com.ixmeto.rtd.enabler.types.response.ResponseMessage;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Card changes through TransactionController, the stand-in download server and a card. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowStandInTech.class, ShadowStandInIsoDep.class})
public class TransactionControllerTest {

    // Most requests name the card that present() taps, so in DOWNLOAD_SPECIFIC mode they can be
    // carried out on it.
    private static final String ISRN = CardImages.CMD2_ISRN;

    // The Robolectric application shared by configure() and present().
    private final Application app = RuntimeEnvironment.getApplication();
    private DownloadServer server;
    private ITransactionController controller;

    // The controller is taken only after configure(). onlyOneCallRunsAtATime repeats this order
    // when it points the configuration at another server.
    @Before
    public void setUp() throws Exception {
        server = DownloadServer.start();
        configure(server.url());
        controller = TransactionController.getInstance();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    // Each call builds a fresh map holding only the download URL and the device id, so
    // reconfiguring replaces the earlier server address.
    private void configure(String downloadUrl) {
        Map<String, String> config = new HashMap<String, String>();
        config.put("DOWNLOAD_URL", downloadUrl);
        config.put("DEVICE_ID", "rsp-demo-operator");
        AndroidConfigManager.initialise(app, config, false);
    }

    /** Taps the card on the phone with detection on, so that it becomes the detected card. */
    private void present(StandInCard card) {
        // Without the NFC system feature the platform provides no NfcAdapter, so getDefaultAdapter
        // below depends on this line.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AndroidConfigManager.startDetection(activity);
        // The waiting detection's callbacks do nothing. What matters is that detection is armed
        // before the tag is dispatched.
        ConfigManager.getInstance().getITSOFrameworkInstance().detectCard(new IDetectCardCallback() {
            @Override
            public void onCardDetected(CardInformation cardInformation) {
            }

            @Override
            public void onCardRemoved(CardInformation cardInformation) {
            }

            @Override
            public void onCardDetectionError(Outcome.Code code) {
            }
        }, true, "AndroidExternalReader");
        // Delivers the card's tag to the shadowed adapter as if the card had been tapped, so it
        // becomes the detected card.
        shadowOf(NfcAdapter.getDefaultAdapter(activity)).dispatchTagDiscovered(card.tag());
    }

    /** What the controller reports, and whether it came on the main thread. */
    private static final class Result implements ITransactionControllerCallback {
        Outcome outcome;
        ResponseMessage response;
        boolean onMainThread;

        @Override
        public void onComplete(Outcome outcome) {
            this.outcome = outcome;
            onMainThread = Looper.myLooper() == Looper.getMainLooper();
        }

        @Override
        public void onQueryComplete(ResponseMessage response) {
            this.response = response;
            onMainThread = Looper.myLooper() == Looper.getMainLooper();
        }

        /**
         * Polls every 5 ms for up to 20 seconds. Each pass idles the main looper so callbacks
         * posted to it can run, and the loop ends once either callback has stored its value.
         */
        Result await() throws InterruptedException {
            long end = System.currentTimeMillis() + 20000;
            while (outcome == null && response == null) {
                if (System.currentTimeMillis() > end) {
                    fail("No callback");
                }
                Thread.sleep(5);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertTrue(onMainThread);
            return this;
        }

        /**
         * If only onQueryComplete arrived, outcome is null and this throws NullPointerException,
         * so use it only for calls that finish with onComplete.
         */
        Outcome.Code code() throws InterruptedException {
            return await().outcome.getCode();
        }
    }

    @Test
    public void eachCardChangeIsCarriedOutOnTheCardAtOnce() throws Exception {
        // The card is presented first, so each DOWNLOAD_SPECIFIC change below can report SUCCESS.
        present(CardImages.cmd2());
        Calendar expiry = Calendar.getInstance();
        expiry.set(2027, Calendar.MARCH, 31);
        // Eight results, one per change kind. Each is awaited before the next call is made.
        Result[] results = new Result[8];
        for (int i = 0; i < results.length; i++) {
            results[i] = new Result();
        }
        controller.loadProduct(new LoadProductRequest(ISRN, CardType.ITSO, "ADULT_SEASON"), DownloadMode.DOWNLOAD_SPECIFIC, results[0]);
        assertEquals(Outcome.Code.SUCCESS, results[0].code());
        controller.addStrValue(new AddSTRRequest(ISRN, CardType.ITSO, "STR", 500), DownloadMode.DOWNLOAD_SPECIFIC, results[1]);
        assertEquals(Outcome.Code.SUCCESS, results[1].code());
        controller.deductStrValue(new DeductSTRRequest(ISRN, CardType.ITSO, "STR", 200), DownloadMode.DOWNLOAD_SPECIFIC, results[2]);
        assertEquals(Outcome.Code.SUCCESS, results[2].code());
        controller.addStoredUse(new AddStoredUseRequest(ISRN, CardType.ITSO, "ID7", "CARNET", 10), DownloadMode.DOWNLOAD_SPECIFIC, results[3]);
        assertEquals(Outcome.Code.SUCCESS, results[3].code());
        controller.deductStoredUse(new DeductStoredUseRequest(ISRN, CardType.ITSO, "ID7", "CARNET", 1), DownloadMode.DOWNLOAD_SPECIFIC, results[4]);
        assertEquals(Outcome.Code.SUCCESS, results[4].code());
        controller.activateStoredUse(new ActivateStoredUseRequest(ISRN, CardType.ITSO, "ID7", "CARNET"), DownloadMode.DOWNLOAD_SPECIFIC, results[5]);
        assertEquals(Outcome.Code.SUCCESS, results[5].code());
        controller.deleteProduct(new DeleteProductRequest(ISRN, CardType.ITSO, "0A0B0C0D", "000102"), DownloadMode.DOWNLOAD_SPECIFIC, results[6]);
        assertEquals(Outcome.Code.SUCCESS, results[6].code());
        controller.updatePassExpiryDate(new UpdatePassExpiryDateRequest(ISRN, CardType.ITSO, "0A0B0C0D", "000102", expiry), DownloadMode.DOWNLOAD_SPECIFIC, results[7]);
        assertEquals(Outcome.Code.SUCCESS, results[7].code());

        // The server's download status of the card lists each of them as carried out.
        Result status = new Result();
        // A DOWNLOAD_CM query by card id gives the card's download status. The counts follow the
        // calls above: one load, two STR calls (add and deduct), three stored-use calls (add,
        // deduct, activate) and one delete.
        controller.queryStatus(ISRN, QueryMode.DOWNLOAD_CM, status);
        DownloadStatusResponse download = status.await().response.getDownloadStatusResponses().get(0);
        assertEquals(1, download.getLoadProductResponses().size());
        assertEquals(2, download.getSTRResponses().size());
        assertEquals(3, download.getStoredUseResponses().size());
        assertEquals(1, download.getDeleteProductResponses().size());
        assertEquals("2027-03-31", new java.text.SimpleDateFormat("yyyy-MM-dd").format(
                download.getUpdatePassExpiryDateResponse().getExpiryDateCurrent().getTime()));
        assertEquals(ResponseMessage.RequestOutcome.COMPLETE, download.getSTRResponses().get(1).getOutcome());
        assertEquals(ResponseMessage.LastDownloadOutcome.SUCCESS, download.getLoadProductResponse().getLastDownloadOutcome());
    }

    @Test
    public void aRequestLeftPendingIsCarriedOutWhenTheCardIsPresented() throws Exception {
        LoadProductRequest load = new LoadProductRequest(CardImages.CMD7_ISRN, CardType.ITSO, "ADULT_SEASON");
        AddStoredUseRequest add = new AddStoredUseRequest(CardImages.CMD7_ISRN, CardType.ITSO, "ID7", "CARNET", 10);
        Result accepted = new Result();
        // No card has been presented in this test, so a DOWNLOAD_ANY request is left on the server
        // and reported as PENDING.
        controller.loadProduct(load, DownloadMode.DOWNLOAD_ANY, accepted);
        assertEquals(Outcome.Code.PENDING, accepted.code());
        Result acceptedToo = new Result();
        controller.addStoredUse(add, DownloadMode.DOWNLOAD_ANY, acceptedToo);
        assertEquals(Outcome.Code.PENDING, acceptedToo.code());

        Result pending = new Result();
        // A REQUEST_CM query lists the card's pending requests. The first entry is the load, which
        // was sent first.
        controller.queryStatus(CardImages.CMD7_ISRN, QueryMode.REQUEST_CM, pending);
        assertEquals(load.getRequestId(),
                pending.await().response.getPendingRequests().get(0).getLoadProductResponse().getRequestId());

        // Without a card nothing can be carried out.
        Result noCard = new Result();
        controller.performPendingRequests(noCard);
        assertEquals(Outcome.Code.ERROR_CM_NOT_PRESENT, noCard.code());

        // A pending key carries out only the request it names.
        present(CardImages.cmd7());
        Result named = new Result();
        // Given a request id and card type, only the add is carried out: it becomes COMPLETE while
        // the load stays PENDING.
        controller.performPendingRequests(add.getRequestId(), CardType.ITSO, named);
        assertEquals(Outcome.Code.SUCCESS, named.code());
        assertEquals(ResponseMessage.RequestOutcome.COMPLETE, state(add.getRequestId()));
        assertEquals(ResponseMessage.RequestOutcome.PENDING, state(load.getRequestId()));

        Result rest = new Result();
        // Given only the card id, the remaining pending request, the load, is carried out.
        controller.performPendingRequests(CardImages.CMD7_ISRN, rest);
        assertEquals(Outcome.Code.SUCCESS, rest.code());
        assertEquals(ResponseMessage.RequestOutcome.COMPLETE, state(load.getRequestId()));

        Result nothingLeft = new Result();
        // Naming the load again after it has completed leaves nothing to do, which is reported as
        // NO_TRANSACTION.
        controller.performPendingRequests(CardImages.CMD7_ISRN, load.getRequestId(), CardType.ITSO, nothingLeft);
        assertEquals(Outcome.Code.NO_TRANSACTION, nothingLeft.code());
    }

    // Looks up one request by its id in REQUEST mode and returns the outcome in the first status
    // response.
    private ResponseMessage.RequestOutcome state(String requestId) throws InterruptedException {
        Result status = new Result();
        controller.queryStatus(requestId, QueryMode.REQUEST, status);
        return status.await().response.getStatusResponses().get(0).getOutcome();
    }

    @Test
    public void aPendingRequestCanBeCancelledOnce() throws Exception {
        AddStoredUseRequest request = new AddStoredUseRequest(ISRN, CardType.ITSO, "ID7", "CARNET", 10);
        Result accepted = new Result();
        // In DOWNLOAD_ANY mode the request stays pending, and only a pending request can be
        // cancelled.
        controller.addStoredUse(request, DownloadMode.DOWNLOAD_ANY, accepted);
        assertEquals(Outcome.Code.PENDING, accepted.code());

        Result cancelled = new Result();
        controller.cancelRequest(request.getRequestId(), cancelled);
        assertEquals(Outcome.Code.SUCCESS, cancelled.code());
        assertEquals(ResponseMessage.RequestOutcome.CANCELLED, state(request.getRequestId()));

        Result twice = new Result();
        // Once cancelled, the id no longer names a request that can be cancelled, so the second
        // attempt is denied.
        controller.cancelRequest(request.getRequestId(), twice);
        assertEquals(Outcome.Code.DENIED_REQUEST_ID_INVALID, twice.code());
        Result noId = new Result();
        // A null id fails parameter validation instead of being looked up.
        controller.queryStatus(null, QueryMode.REQUEST, noId);
        assertEquals(Outcome.Code.DENIED_PARAMETER_VALIDATION, noId.code());
    }

    @Test
    public void requestsMadeInOneMillisecondGetTheirOwnIds() {
        // Cancel and status lookups name a request by its id alone.
        assertEquals(3, new HashSet<String>(Arrays.asList(RequestHelper.generateRequestId(),
                RequestHelper.generateRequestId(), RequestHelper.generateRequestId())).size());
    }

    @Test
    public void aRequestTheServerRefusesIsReportedAsDenied() throws Exception {
        Result refused = new Result();
        // The server refuses this card id, so the denial carries state REQUEST.
        controller.loadProduct(new LoadProductRequest("1234", CardType.ITSO, "ADULT_SEASON"), DownloadMode.DOWNLOAD_SPECIFIC, refused);
        assertEquals(Outcome.Code.DENIED_ISRN_INVALID, refused.code());
        assertEquals(Outcome.State.REQUEST, refused.outcome.getState());

        Result invalid = new Result();
        // A null product name fails validation, which gives state START. The state therefore shows
        // which stage denied the call.
        controller.loadProduct(new LoadProductRequest(ISRN, CardType.ITSO, null), DownloadMode.DOWNLOAD_SPECIFIC, invalid);
        assertEquals(Outcome.Code.DENIED_PARAMETER_VALIDATION, invalid.code());
        assertEquals(Outcome.State.START, invalid.outcome.getState());
    }

    @Test
    public void onlyOneCallRunsAtATime() throws Exception {
        // A server that takes the connection and never answers keeps the first call running.
        try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            configure("http://127.0.0.1:" + silent.getLocalPort() + "/isas/download");
            controller = TransactionController.getInstance();
            Result first = new Result();
            // This cancel connects and then waits for an answer that never comes, so it is still
            // running when the next call is made.
            controller.cancelRequest("rsp-demo-operator_1", first);
            try {
                // A second call while the first runs throws IllegalStateException at once, before
                // any callback.
                controller.loadProduct(new LoadProductRequest(ISRN, CardType.ITSO, "ADULT_SEASON"), DownloadMode.DOWNLOAD_ANY, new Result());
                fail();
            } catch (IllegalStateException expected) {
            }
            // Closing the socket ends the waiting call, which then reports ERROR_RTD_NETWORK
            // through its Result.
            silent.close();
            assertEquals(Outcome.Code.ERROR_RTD_NETWORK, first.code());
        }
        // Once it has ended, the next call runs.
        configure(server.url());
        Result next = new Result();
        // The server does not know this id, so getting DENIED_REQUEST_ID_INVALID shows that the
        // call ran and got the server's answer.
        TransactionController.getInstance().cancelRequest("rsp-demo-operator_1", next);
        assertEquals(Outcome.Code.DENIED_REQUEST_ID_INVALID, next.code());
    }
}
