/*
 * Runs a guest card payment against a gateway URL that points at a closed loopback port, and
 * checks that the delegate hears exactly one failure, delivered on the main thread. The outcome is
 * posted to the main looper, so outcome pumps that looper until the delegate records something.
 * The URL is passed through a system property, which tearDown clears.
 */
package com.garlario.mobilesdk.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Looper;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowPausedLooper;

/** A payment whose gateway cannot be reached, and what the delegate hears. */
@RunWith(RobolectricTestRunner.class)
public class PPOPaymentTest {

    private Activity activity;
    private final List<Object[]> outcomes = new ArrayList<>();
    /**
     * Both callbacks assert that they run on the main thread, then store the payment type together
     * with the response or the error text.
     */
    private final PPOPaymentDelegate delegate = new PPOPaymentDelegate() {
        @Override
        public void cardPaymentProceedWithSuccess(PPOPaymentType type, PPOPaymentResponse response) {
            assertTrue(Looper.getMainLooper().isCurrentThread());
            outcomes.add(new Object[] {type, response});
        }

        @Override
        public void cardPaymentProceedWithFailure(PPOPaymentType type, String errorInfo) {
            assertTrue(Looper.getMainLooper().isCurrentThread());
            outcomes.add(new Object[] {type, errorInfo});
        }
    };

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        System.clearProperty(PPOEnvironment.GATEWAY_URL_PROPERTY);
    }

    /**
     * Builds a complete payment with testing-environment credentials; only the card differs
     * between calls.
     */
    private PPOPayment payment(PPOCard card) {
        return new PPOPayment(activity, delegate)
                .setCredentials(new PPOCredentials("jwt-1", "5300001", PPOEnvironment.PPOEnvironmentTesting))
                .setTransaction(new PPOTransaction().setCurrency("GBP").setAmount(12.5)
                        .setTransactionDescription("Ticket Purchase").setMerchantRef("T-1")
                        .setIsRecurring("false").setIsDeferred("false"))
                .setCard(card)
                .setBillingAddress(new PPOBillingAddress().setLine1("1 High St").setCity("York")
                        .setPostcode("YO1 1AA").setCountryCode("GBR"))
                .setCustomer(new PPOCustomer().setEmail("a@b.uk").setMerchantRef("C-7"));
    }

    // Waits for the worker to post the outcome to the main looper, then runs it there.
    private Object[] outcome(PPOPaymentType expectedType) {
        // The paused main looper runs nothing by itself: poll waits up to 100 ms for a posted
        // message, and idle runs whatever has arrived.
        ShadowPausedLooper main = Shadow.extract(Looper.getMainLooper());
        // The 10-second deadline makes a missing callback fail at the count check instead of
        // hanging the run.
        long deadline = System.currentTimeMillis() + 10_000;
        while (outcomes.isEmpty() && System.currentTimeMillis() < deadline) {
            main.poll(100);
            main.idle();
        }
        assertEquals(1, outcomes.size());
        Object[] outcome = outcomes.remove(0);
        assertEquals(expectedType, outcome[0]);
        return outcome;
    }

    @Test
    public void unreachableGatewayEndsInOneFailure() throws Exception {
        // Port 0 asks for a free port. The socket closes at the end of the try block, before the
        // payment runs, so a connection to that port is refused.
        try (ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            System.setProperty(PPOEnvironment.GATEWAY_URL_PROPERTY, "http://127.0.0.1:" + closed.getLocalPort());
        }
        payment(new PPOCard().setPan("4111111111111111")).processGuestPayment();

        // Only the substring Connect is checked in the error text.
        assertTrue(((String) outcome(PPOPaymentType.PPOPaymentTypeGuest)[1]).contains("Connect"));
    }
}
