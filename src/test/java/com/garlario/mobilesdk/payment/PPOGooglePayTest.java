/*
 * Checks both halves of PPOGooglePay under Robolectric. pay turns the merchant settings and a
 * payment into a request JSON, hands it to the sheet set through PaymentsClient.setSheet, and
 * leaves the host activity with the request code and a cancelled result. buildGooglePayPayment
 * maps a sheet result into payment JSON. The sheet hook is static, so tearDown resets it to keep
 * one test's sheet out of the next.
 */
package com.garlario.mobilesdk.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import com.google.android.gms.wallet.PaymentData;
import com.google.android.gms.wallet.PaymentsClient;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The Google Pay request for the gateway, opening the sheet, and turning its result into a payment. */
@RunWith(RobolectricTestRunner.class)
public class PPOGooglePayTest {

    /**
     * Records the last onActivityResult. The starting values -1 and RESULT_FIRST_USER differ from
     * the codes the test expects, so a result that never arrives fails the assertions.
     */
    public static class SheetHost extends Activity {
        int requestCode = -1;
        int resultCode = RESULT_FIRST_USER;

        @Override
        protected void onActivityResult(int requestCode, int resultCode, Intent data) {
            this.requestCode = requestCode;
            this.resultCode = resultCode;
        }
    }

    /**
     * Lenient JSON with unquoted keys and single quotes, which org.json accepts; the second test
     * strips the billing name from a copy of it.
     */
    private static final String RESULT = "{apiVersion:2, apiVersionMinor:0, paymentMethodData:{"
            + "type:'CARD', description:'Visa 1111', info:{cardNetwork:'VISA', cardDetails:'1111',"
            + " billingAddress:{name:'A Person', countryCode:'GB'}},"
            + " tokenizationData:{type:'PAYMENT_GATEWAY', token:'tok-1'}}}";

    private SheetHost activity;
    private PPOGooglePay googlePay;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(SheetHost.class).setup().get();
        // The argument order follows the request assertions: gateway merchant id, merchant name,
        // allowed card networks, allowed shipping country codes, then the host activity.
        googlePay = new PPOGooglePay("5300001", "Rail Shop", Arrays.asList("VISA", "MASTERCARD"),
                Arrays.asList("GB"), activity);
    }

    @After
    public void tearDown() {
        PaymentsClient.setSheet(null);
    }

    @Test
    public void payOpensTheSheetWithTheGatewayRequestForTheAmountAndTwoLetterCountry() throws Exception {
        List<String> opened = new ArrayList<>();
        // The sheet records the request JSON and returns null; after that the host activity is
        // expected to hold RESULT_CANCELED.
        PaymentsClient.setSheet(request -> {
            opened.add(request.toJson());
            return null;
        });
        // The billing country is given as the three letters GBR, and the request is expected to
        // carry GB.
        PPOPayment payment = new PPOPayment(activity, null)
                .setTransaction(new PPOTransaction().setAmount(19.99).setCurrency("GBP"))
                .setBillingAddress(new PPOBillingAddress().setCountryCode("GBR"));

        googlePay.pay(payment);
        // Drains the main looper so that anything pay queued on it has run before the checks read
        // opened and the activity fields.
        shadowOf(Looper.getMainLooper()).idle();

        JSONObject request = new JSONObject(opened.get(0));
        JSONObject info = request.getJSONObject("transactionInfo");
        assertEquals("19.99", info.getString("totalPrice"));
        assertEquals("GB", info.getString("countryCode"));
        assertEquals("GBP", info.getString("currencyCode"));
        JSONObject card = request.getJSONArray("allowedPaymentMethods").getJSONObject(0);
        JSONObject gateway = card.getJSONObject("tokenizationSpecification").getJSONObject("parameters");
        assertEquals("pay360", gateway.getString("gateway"));
        assertEquals("5300001", gateway.getString("gatewayMerchantId"));
        assertEquals("[\"VISA\",\"MASTERCARD\"]",
                card.getJSONObject("parameters").getJSONArray("allowedCardNetworks").toString());
        assertEquals("Rail Shop", request.getJSONObject("merchantInfo").getString("merchantName"));
        assertEquals("[\"GB\"]", request.getJSONObject("shippingAddressParameters")
                .getJSONArray("allowedCountryCodes").toString());
        assertEquals(PPOGooglePay.LOAD_PAYMENT_DATA_REQUEST_CODE, activity.requestCode);
        assertEquals(Activity.RESULT_CANCELED, activity.resultCode);

        // With XXX as the country, pay must throw IllegalArgumentException before it calls the
        // sheet, so opened still holds exactly one request.
        payment.getBillingAddress().setCountryCode("XXX");
        assertThrows(IllegalArgumentException.class, () -> googlePay.pay(payment));
        assertEquals(1, opened.size());
    }

    @Test
    public void sheetResultBecomesAGatewayPaymentOrNullWithoutABillingName() throws Exception {
        // The mapping traced by the asserts: the token becomes paymentData.token, description
        // becomes displayName, cardNetwork becomes network, the method type becomes details, and
        // apiVersion 2 with minor 0 becomes 2.0.
        JSONObject json = PPOGooglePay.buildGooglePayPayment(PaymentData.fromJson(RESULT))
                .jsonObjectRepresentation();

        assertEquals("tok-1", json.getJSONObject("paymentData").getString("token"));
        JSONObject method = json.getJSONObject("paymentMethod");
        assertEquals("Visa 1111", method.getString("displayName"));
        assertEquals("VISA", method.getString("network"));
        assertEquals("CARD", method.getString("details"));
        assertEquals("2.0", json.getString("apiVersion"));

        JSONObject noName = new JSONObject(RESULT);
        noName.getJSONObject("paymentMethodData").getJSONObject("info")
                .getJSONObject("billingAddress").remove("name");
        // A result without a billing name gives null rather than an exception.
        assertNull(PPOGooglePay.buildGooglePayPayment(PaymentData.fromJson(noName.toString())));
    }
}
