package com.garlario.mobilesdk.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Looper;
import com.garlario.gateway.GatewayServer;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowPausedLooper;

/** Guest and stored-card payments through the gateway stand-in, and what the delegate hears. */
@RunWith(RobolectricTestRunner.class)
public class PPOPaymentTest {

    private GatewayServer gateway;
    private Activity activity;
    private final List<Object[]> outcomes = new ArrayList<>();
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
    public void setUp() throws Exception {
        gateway = new GatewayServer();
        System.setProperty(PPOEnvironment.GATEWAY_URL_PROPERTY, gateway.getUrl());
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        gateway.stop();
        System.clearProperty(PPOEnvironment.GATEWAY_URL_PROPERTY);
    }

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
        ShadowPausedLooper main = Shadow.extract(Looper.getMainLooper());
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
    public void guestPaymentSendsTheSetPartsAndFailsWhenDeclined() throws Exception {
        payment(new PPOCard().setPan("4111111111111111").setCv2("123").setExpiryDate("1229")
                .setCardHolderName("A Person")).processGuestPayment();

        assertEquals(GatewayServer.DECLINED, outcome(PPOPaymentType.PPOPaymentTypeGuest)[1]);
        assertEquals("/acceptor/rest/transactions/5300001/payment", gateway.lastPath());
        assertEquals("Bearer jwt-1", gateway.lastAuthorization());
        JSONObject body = gateway.lastBody();
        JSONObject transaction = body.getJSONObject("transaction");
        assertEquals(12.5, transaction.getDouble("amount"), 0);
        assertEquals("GBP", transaction.getString("currency"));
        assertEquals("T-1", transaction.getString("merchantRef"));
        assertEquals("false", transaction.getString("isDeferred"));
        JSONObject card = body.getJSONObject("paymentMethod").getJSONObject("card");
        assertEquals("4111111111111111", card.getString("pan"));
        assertEquals("123", card.getString("cv2"));
        assertFalse(card.has("token"));
        JSONObject address = body.getJSONObject("paymentMethod").getJSONObject("billingAddress");
        assertEquals("GBR", address.getString("countryCode"));
        assertFalse(address.has("line2"));
        assertEquals("C-7", body.getJSONObject("customer").getString("merchantRef"));
        assertEquals("a@b.uk", body.getJSONObject("customer").getString("email"));
    }

    @Test
    public void approvedGuestPaymentStoresTheCardForATokenPayment() throws Exception {
        gateway.setApproving(true);
        payment(new PPOCard().setPan("4111111111111111").setCv2("123").setExpiryDate("1229"))
                .processGuestPayment();

        PPOPaymentResponse guest = (PPOPaymentResponse) outcome(PPOPaymentType.PPOPaymentTypeGuest)[1];
        assertEquals("SUCCESS", guest.getProcessing().getStatus());
        assertNotNull(guest.getTransaction().getTransactionId());
        assertEquals("12.50", guest.getTransaction().getAmount());
        assertFalse(guest.getTransaction().getTransactionTime().isEmpty());
        assertEquals("C-7", guest.getCustomer().getMerchantRef());
        assertEquals("Visa", guest.getPaymentMethod().getCard().getCardScheme());
        assertEquals("1111", guest.getPaymentMethod().getCard().getLastFour());
        assertEquals("1229", guest.getPaymentMethod().getCard().getExpiryDate());
        String token = guest.getPaymentMethod().getStoredMethod().getToken();
        assertFalse(token.isEmpty());

        payment(new PPOCard().setToken(token).setCv2("123").setLastFour("1111")).processTokenPayment();

        PPOPaymentResponse stored = (PPOPaymentResponse) outcome(PPOPaymentType.PPOPaymentTypeToken)[1];
        assertEquals("SUCCESS", stored.getProcessing().getStatus());
        assertEquals("1111", stored.getPaymentMethod().getCard().getLastFour());
        JSONObject card = gateway.lastBody().getJSONObject("paymentMethod").getJSONObject("card");
        assertEquals(token, card.getString("token"));
        assertFalse(card.has("pan"));
    }

    @Test
    public void unreachableGatewayEndsInOneFailure() throws Exception {
        try (ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            System.setProperty(PPOEnvironment.GATEWAY_URL_PROPERTY, "http://127.0.0.1:" + closed.getLocalPort());
        }
        payment(new PPOCard().setPan("4111111111111111")).processGuestPayment();

        assertTrue(((String) outcome(PPOPaymentType.PPOPaymentTypeGuest)[1]).contains("Connect"));
    }
}
