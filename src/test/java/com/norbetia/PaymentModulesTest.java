/*
 * Calls the payment native modules of a running app and checks how each settles. JsPromise records
 * every resolve value and every "code: message" rejection in order, so a test can assert both the
 * result and that it arrived once. The card module talks to a local GatewayServer chosen by a
 * system property, and the test inspects the last request it received. The PayPal flows complete
 * when a return link arrives as a new intent, Google Pay uses a sheet function set on
 * GooglePayLauncher, and device data is compared with a direct DataCollector call. tearDown resets
 * those static settings after every test.
 */
package com.norbetia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;

import android.content.Intent;
import android.net.Uri;
import com.braintreepayments.api.datacollector.DataCollector;
import com.braintreepayments.api.datacollector.DataCollectorRequest;
import com.braintreepayments.api.datacollector.DataCollectorResult;
import com.braintreepayments.api.googlepay.GooglePayLauncher;
import com.braintreepayments.api.paypal.PayPalClient;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeMap;
import com.garlario.gateway.GatewayServer;
import com.garlario.mobilesdk.payment.PPOEnvironment;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The payment modules as JavaScript calls them, on the billing stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class PaymentModulesTest {

    /** A promise as JavaScript hands one in: it keeps how it settled. */
    static final class JsPromise implements Promise {
        /**
         * Holds values in settle order. Its size shows whether a promise settled more than once.
         */
        final List<Object> settled = new ArrayList<>();

        @Override public void resolve(Object value) {
            settled.add(value);
        }

        /**
         * The throwable and userInfo are dropped, so a rejection is compared as "code: message"
         * text, e.g. "PAY_PAL_ISSUE: PayPal payment declined".
         */
        @Override public void reject(String code, String message, Throwable throwable, WritableMap userInfo) {
            settled.add(code + ": " + message);
        }
    }

    /**
     * Takes key, value pairs: ("clientToken", "tok", "orderTotal", "9.99") gives two string
     * entries. An odd count throws ArrayIndexOutOfBoundsException when reading i + 1.
     */
    private static WritableNativeMap params(String... keysAndValues) {
        WritableNativeMap map = new WritableNativeMap();
        for (int i = 0; i < keysAndValues.length; i += 2) map.putString(keysAndValues[i], keysAndValues[i + 1]);
        // Every map also gets hasUserLocationConsent set to false.
        map.putBoolean("hasUserLocationConsent", false);
        return map;
    }

    @After
    public void tearDown() {
        // These settings are static or process-wide, so clearing them keeps one test's payer,
        // sheet or gateway out of the next.
        GooglePayLauncher.setSheet(null);
        PayPalClient.setPayerEmail(null);
        System.clearProperty(PPOEnvironment.GATEWAY_URL_PROPERTY);
    }

    @Test
    public void pay360GuestThenStoredCardPaymentReachJavaScript() throws Exception {
        GatewayServer gateway = new GatewayServer();
        // The gateway URL is set before the app and its modules are built.
        System.setProperty(PPOEnvironment.GATEWAY_URL_PROPERTY, gateway.getUrl());
        AppRun app = new AppRun();
        Pay360Module pay360 = app.module("Pay360");
        // The finally block stops the gateway even when an assertion fails.
        try {
            pay360.payGuest("jwt", "5300001", false, "4111111111111111", 12.5, "C-7", "A Person", "123", "1229",
                    "a@b.uk", "07700900000", "1 High St", null, null, "York", "YO1 1AA", "GBR", "T-1");
            // A decline still arrives under ON_PAYMENT_SUCCESS, with success false and the
            // gateway's DECLINED error.
            Map<String, Object> declined = app.awaitEvent("ON_PAYMENT_SUCCESS");
            assertEquals(false, declined.get("success"));
            assertEquals(GatewayServer.DECLINED, declined.get("error"));
            // The gateway is sent the credentials, transaction, card, billing address and customer.
            assertEquals("/acceptor/rest/transactions/5300001/payment", gateway.lastPath());
            assertEquals("Bearer jwt", gateway.lastAuthorization());
            JSONObject body = gateway.lastBody();
            JSONObject transaction = body.getJSONObject("transaction");
            // The amount is passed as the double 12.5 and compared with zero tolerance.
            assertEquals(12.5, transaction.getDouble("amount"), 0);
            assertEquals("GBP", transaction.getString("currency"));
            assertEquals("T-1", transaction.getString("merchantRef"));
            JSONObject card = body.getJSONObject("paymentMethod").getJSONObject("card");
            assertEquals("4111111111111111", card.getString("pan"));
            assertEquals("123", card.getString("cv2"));
            // A guest payment sends the full pan and cv2, and no token.
            assertFalse(card.has("token"));
            JSONObject address = body.getJSONObject("paymentMethod").getJSONObject("billingAddress");
            assertEquals("GBR", address.getString("countryCode"));
            // The null arguments after the first address line leave line2 out of the body entirely
            // rather than sending it as null.
            assertFalse(address.has("line2"));
            assertEquals("C-7", body.getJSONObject("customer").getString("merchantRef"));
            assertEquals("a@b.uk", body.getJSONObject("customer").getString("email"));

            // The same guest call is repeated once the gateway approves.
            gateway.setApproving(true);
            pay360.payGuest("jwt", "5300001", false, "4111111111111111", 12.5, "C-7", "A Person", "123", "1229",
                    "a@b.uk", "07700900000", "1 High St", null, null, "York", "YO1 1AA", "GBR", "T-1");
            Map<String, Object> paid = app.awaitEvent("ON_PAYMENT_SUCCESS");
            assertEquals(true, paid.get("success"));
            // The amount is reported with two decimals: 12.5 becomes "12.50", and 3.0 later
            // becomes "3.00".
            assertEquals("12.50", paid.get("amount"));
            assertEquals("C-7", paid.get("merchantRef"));
            // The last four digits of the pan 4111111111111111 give "1111".
            assertEquals("1111", paid.get("lastFour"));
            assertEquals(true, paid.get("saveCard"));

            // Pays again with the card token returned by the approved payment. The body then
            // carries that token and no pan.
            pay360.payCardToken("jwt", "5300001", false, (String) paid.get("cardToken"), "1111", "123", "A Person",
                    "1229", "", 3.0, null, null, null, null, null, null, null, "GBR", "T-2");
            Map<String, Object> byToken = app.awaitEvent("ON_PAYMENT_SUCCESS");
            assertEquals(true, byToken.get("success"));
            assertEquals(true, byToken.get("isCardTokenPayment"));
            assertEquals("3.00", byToken.get("amount"));
            JSONObject stored = gateway.lastBody().getJSONObject("paymentMethod").getJSONObject("card");
            assertEquals(paid.get("cardToken"), stored.getString("token"));
            assertFalse(stored.has("pan"));
        } finally {
            gateway.stop();
        }
    }

    @Test
    public void payPalPaysWhenTheAppIsReturnedTo() throws Exception {
        AppRun app = new AppRun();
        PayPalModule payPal = app.module("PayPal");
        JsPromise declined = new JsPromise();
        // No payer email is set, so the flow is declined. It completes when the return link
        // reaches the activity as a new intent.
        payPal.pay(params("clientToken", "tok", "orderTotal", "9.99"), declined);
        app.controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("tc-se-prod://paypal/return")));
        // The settlement is read right after newIntent with no waiting, so the promise has settled
        // by the time newIntent returns.
        assertEquals("PAY_PAL_ISSUE: PayPal payment declined", declined.settled.get(0));

        PayPalClient.setPayerEmail("payer@example.com");
        JsPromise paid = new JsPromise();
        payPal.pay(params("clientToken", "tok", "orderTotal", "9.99"), paid);
        app.controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("tc-se-prod://paypal/return")));
        assertEquals("payer@example.com", ((Map<?, ?>) paid.settled.get(0)).get("email"));
        // The promise settles exactly once, not once per intent seen.
        assertEquals(1, paid.settled.size());
    }

    @Test
    public void payPalFollowsTheActivityAndTheClientToken() throws Exception {
        AppRun app = new AppRun();
        PayPalModule payPal = app.module("PayPal");
        // The activity is destroyed before pay, so pay is rejected with INITIALIZATION_FAILED.
        app.controller.pause().stop().destroy();
        JsPromise noActivity = new JsPromise();
        payPal.pay(params("clientToken", "tok", "orderTotal", "9.99"), noActivity);
        assertEquals("PAY_PAL_ISSUE: INITIALIZATION_FAILED", noActivity.settled.get(0));

        // The activity is destroyed while the payer is at PayPal; the return link starts a new one.
        PayPalClient.setPayerEmail("payer@example.com");
        ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class).setup();
        JsPromise paid = new JsPromise();
        payPal.pay(params("clientToken", "tok", "orderTotal", "9.99"), paid);
        first.pause().stop().destroy();
        ActivityController<MainActivity> returned = Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("tc-se-prod://paypal/return"))).setup();
        // The promise has already settled with a nonce, although the activity that started the
        // payment is gone.
        Object nonce = ((Map<?, ?>) paid.settled.get(0)).get("nonce");

        // A later payment with a fresh client token is made under that token.
        JsPromise paidAgain = new JsPromise();
        payPal.pay(params("clientToken", "tok-2", "orderTotal", "9.99"), paidAgain);
        // The return reaches the relaunched activity as a new intent. The nonce differs from the
        // earlier payment made under the first token.
        returned.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("tc-se-prod://paypal/return")));
        assertNotEquals(nonce, ((Map<?, ?>) paidAgain.settled.get(0)).get("nonce"));
    }

    @Test
    public void googlePayReadinessAndPayment() {
        AppRun app = new AppRun();
        GooglePayModule googlePay = app.module("GooglePayModule");
        JsPromise notReady = new JsPromise();
        // With no sheet set, the availability check rejects with NOT_SUPPORTED.
        googlePay.isGooglePayAvailable("tok", notReady);
        assertEquals("GOOGLE_PAY_ISSUE: NOT_SUPPORTED", notReady.settled.get(0));

        // The sheet ignores its environment and request and returns one fixed reply: a token, a
        // billing address and an email.
        GooglePayLauncher.setSheet((environment, request) ->
                "{\"paymentMethodData\":{\"tokenizationData\":{\"token\":\"gp-token\"},\"info\":{\"billingAddress\":"
                        + "{\"name\":\"A Person\",\"address1\":\"1 High St\",\"locality\":\"York\",\"postalCode\":\"YO1 1AA\","
                        + "\"administrativeArea\":\"\",\"countryCode\":\"GB\"}}},\"email\":\"a@b.uk\"}");
        JsPromise ready = new JsPromise();
        googlePay.isGooglePayAvailable("tok", ready);
        assertEquals(true, ready.settled.get(0));

        JsPromise paid = new JsPromise();
        googlePay.pay(params("clientToken", "tok", "orderTotal", "9.99", "merchantId", "test"), paid);
        Map<?, ?> result = (Map<?, ?>) paid.settled.get(0);
        // The nonce is the reply's tokenizationData token. fullName comes from the billing address
        // name, and the country code passes through unchanged.
        assertEquals("gp-token", result.get("nonce"));
        assertEquals("A Person", ((Map<?, ?>) result.get("userInfo")).get("fullName"));
        assertEquals("GB", ((Map<?, ?>) result.get("billingAddress")).get("countryCode"));
    }

    @Test
    public void deviceDataIsCollectedForAToken() {
        AppRun app = new AppRun();
        BraintreeDeviceModule device = app.module("BraintreeDeviceModule");
        JsPromise data = new JsPromise();
        device.getDeviceData("tok", false, data);
        List<String> collected = new ArrayList<>();
        // A direct collection with the same token and the same false flag must give the same
        // device data string. Comparing the whole list also shows the module settled once.
        new DataCollector(app.activity, "tok").collectDeviceData(app.activity, new DataCollectorRequest(false),
                result -> collected.add(((DataCollectorResult.Success) result).getDeviceData()));
        assertEquals(collected, data.settled);
        JsPromise missing = new JsPromise();
        // A null token is rejected with MISSING_REQUIRED_PARAMETER.
        device.getDeviceData(null, false, missing);
        assertEquals("DATA_COLLECTOR_ISSUE: MISSING_REQUIRED_PARAMETER", missing.settled.get(0));
    }
}
