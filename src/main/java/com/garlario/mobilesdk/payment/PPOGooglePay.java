/*
 * Builds Google Pay API 2.0 payment requests that tokenize cards for the pay360 gateway, launches
 * the payment sheet, and converts a returned PaymentData into a PPOGooglePayPayment. The
 * constructor stores the merchant settings, creates the PaymentsClient and fills the three-letter
 * country map, and pay() relies on all three. pay() converts the transaction amount to cents and
 * maps the billing country. It then asks getPaymentDataRequest for the JSON, which assembles the
 * card method, transaction and merchant pieces, and passes it to AutoResolveHelper.
 * buildGooglePayPayment is static and turns a returned PaymentData into the payment object.
 */
package com.garlario.mobilesdk.payment;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.wallet.AutoResolveHelper;
import com.google.android.gms.wallet.PaymentData;
import com.google.android.gms.wallet.PaymentDataRequest;
import com.google.android.gms.wallet.PaymentsClient;
import com.google.android.gms.wallet.Wallet;
import com.google.android.gms.wallet.WalletConstants;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Optional;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings({"WeakerAccess","unused"})
public class PPOGooglePay {


    // Request code used to track the payment data activity result.
    public static final int LOAD_PAYMENT_DATA_REQUEST_CODE = 53;

    // The constructor and pay() both cast this to Activity, so it must be an Activity or the
    // constructor throws ClassCastException.
    private Context context;
    private PaymentsClient paymentsClient;
    // Sent as gatewayMerchantId in the tokenization parameters, so the installation id identifies
    // the merchant to the gateway.
    private String merchantId;
    private String merchantName;
    private List<String> shippingSupportedCountries;
    // Built once from the constructor list and placed, by reference, into every card payment
    // method this instance builds.
    private JSONArray allowedNetworks;
    // Filled by initCountryCodeMapping; pay() reads it to turn three-letter billing country codes
    // into two-letter ones.
    private HashMap<String, Locale> localeMap;

    // Changing this to ENVIRONMENT_PRODUCTION will make the API return chargeable card information
    public static final int PAYMENTS_ENVIRONMENT = WalletConstants.ENVIRONMENT_TEST;


    /**
     * Creates a new instance of the helper class
     *
     * @param pay360InstallationId The gateway installation ID
     * @param merchantDisplayName The name of the merchant to be displayed as part of the purchase flow
     * @param allowedCardNetworks An array of strings denoting the accepetd card networks. Valid values are AMEX, DISCOVER, INTERAC, JCB, MASTERCARD, VISA
     */
    public PPOGooglePay(String pay360InstallationId, String merchantDisplayName, List<String> allowedCardNetworks, List<String> shippingSupportedCountries, Context context) {
        this.context = context;
        this.merchantId = pay360InstallationId;
        this.merchantName = merchantDisplayName;
        this.allowedNetworks = new JSONArray(allowedCardNetworks);
        this.shippingSupportedCountries = shippingSupportedCountries;
        // Created once, in the environment set by PAYMENTS_ENVIRONMENT, and reused by every pay()
        // call.
        this.paymentsClient = createPaymentsClient((Activity) this.context);
        // The map must exist before pay() runs, because pay() dereferences it directly.
        initCountryCodeMapping();
    }

    // Asks Google Pay to produce a token for the pay360 gateway under this merchant's id;
    // buildGooglePayPayment later reads that token from tokenizationData.
    private JSONObject getGatewayTokenizationSpecification() throws JSONException {
        return new JSONObject() {{
            put("type", "PAYMENT_GATEWAY");
            put("parameters", new JSONObject() {{
                put("gateway", "pay360");
                put("gatewayMerchantId", merchantId);
            }});
        }};
    }


    // Only PAN_ONLY is offered, so cards are requested as stored card numbers, not as device
    // tokens.
    private static JSONArray getAllowedCardAuthMethods() {
        return new JSONArray()
                .put("PAN_ONLY");
    }

    private JSONArray getAllowedCardNetworks() {
        return allowedNetworks;
    }

    /**
     * Provide Google Pay API with a payment amount, currency, and amount status.
     *
     * @return information about the requested payment
     * @throws JSONException
     */
    private static JSONObject getTransactionInfo(String totalPrice, String countryCode, String currencyCode) throws JSONException {

        JSONObject transactionInfo = new JSONObject();
        transactionInfo.put("totalPrice", totalPrice);
        // With FINAL and COMPLETE_IMMEDIATE_PURCHASE, the sheet shows the amount as final and
        // completes the purchase directly.
        transactionInfo.put("totalPriceStatus", "FINAL");
        transactionInfo.put("countryCode", countryCode);
        transactionInfo.put("currencyCode", currencyCode);
        transactionInfo.put("checkoutOption", "COMPLETE_IMMEDIATE_PURCHASE");

        return transactionInfo;
    }

    /**
     * The card payment method with the allowed auth methods, card networks and a full billing address.
     */
    private JSONObject getBaseCardPaymentMethod() throws JSONException {
        JSONObject cardPaymentMethod = new JSONObject();
        cardPaymentMethod.put("type", "CARD");

        JSONObject parameters = new JSONObject();
        parameters.put("allowedAuthMethods", getAllowedCardAuthMethods());
        parameters.put("allowedCardNetworks", getAllowedCardNetworks());
        // buildGooglePayPayment depends on this setting: it returns null when the returned billing
        // address has no name.
        parameters.put("billingAddressRequired", true);

        JSONObject billingAddressFormatParameter = new JSONObject();
        billingAddressFormatParameter.put("format", "FULL");
        parameters.put("billingAddressParameters", billingAddressFormatParameter);

        cardPaymentMethod.put("parameters", parameters);

        return cardPaymentMethod;
    }

    private JSONObject getCardPaymentMethod() throws JSONException {
        JSONObject cardPaymentMethod = getBaseCardPaymentMethod();
        // Google Pay needs the tokenization spec inside each allowedPaymentMethods entry, so it is
        // attached to the base card method here.
        cardPaymentMethod.put("tokenizationSpecification", getGatewayTokenizationSpecification());

        return cardPaymentMethod;
    }

    /**
     * @param amountCents value in cents to be charged to the card
     * @return the request, or empty if it could not be built
     */
    public Optional<JSONObject> getPaymentDataRequest(long amountCents, String countryCode, String currencyCode) {
        // For example, 1999 cents becomes "19.99" for totalPrice.
        final String price = centsToString(amountCents);

        try {
            JSONObject paymentDataRequest = getBaseRequest();
            paymentDataRequest.put(
                    "allowedPaymentMethods", new JSONArray().put(getCardPaymentMethod()));
            paymentDataRequest.put("transactionInfo", getTransactionInfo(price, countryCode, currencyCode));
            paymentDataRequest.put("merchantInfo", getMerchantInfo());

            // A shipping address is required, limited to shippingSupportedCountries and without a
            // phone number.
            paymentDataRequest.put("shippingAddressRequired", true);

            JSONObject shippingParameters = new JSONObject();
            shippingParameters.put("phoneNumberRequired", false);
            shippingParameters.put("allowedCountryCodes", new JSONArray(shippingSupportedCountries));
            paymentDataRequest.put("shippingAddressParameters", shippingParameters);

            return Optional.of(paymentDataRequest);

        } catch (JSONException e) {
            // Any JSON failure gives an empty Optional instead of a partly built request.
            return Optional.empty();
        }
    }

    public static PPOGooglePayPayment buildGooglePayPayment(PaymentData paymentData) {

        String payData = paymentData.toJson();
        // With no JSON string there is nothing to parse, so null is returned.
        if (payData == null) return null;

        try {

            JSONObject paymentMethodData = new JSONObject(payData).getJSONObject("paymentMethodData");

            String paymentMethodToken = paymentMethodData
                    .getJSONObject("tokenizationData")
                    .getString("token");

            JSONObject info = paymentMethodData.getJSONObject("info");
            // A billing address with a name is required
            info.getJSONObject("billingAddress").getString("name");
            String network = info.getString("cardNetwork");
            String displayName = paymentMethodData.getString("description");
            // The description and type fields become the display name and details, and apiVersion
            // is fixed at "2.0" to match the request's version 2.0.
            String details = paymentMethodData.getString("type");

            PPOGooglePayPayment payment = new PPOGooglePayPayment();

            payment.setToken(paymentMethodToken)
                    .setDisplayName(displayName)
                    .setNetwork(network)
                    .setDetails(details)
                    .setApiVersion("2.0");

            return payment;

        } catch (JSONException e) {
            // Any missing key or malformed JSON gives null, so callers must check for null before
            // serialising the payment.
            return null;
        }
    }

    public void pay(PPOPayment payment) throws IllegalArgumentException {

        Double amount = payment.getTransaction().getAmount();
        // Rounding to the nearest cent absorbs floating-point error, so 19.99 becomes 1999 rather
        // than 1998.
        long amountInCents = Math.round(amount.doubleValue() * CENTS_IN_A_UNIT.longValue());

        String currency = payment.getTransaction().getCurrency();
        String countryCode = null;

        // Convert the three-letter country code to the two-letter one
        try {
            // The lookup is case-sensitive and keyed by upper-case codes: "GBR" gives the Locale
            // for "GB", while "gbr", an unknown code or a null code gets a null entry and throws
            // here.
            countryCode = localeMap.get(payment.getBillingAddress().getCountryCode()).getCountry();
        }
        catch (Exception e){
            // Every failure in the mapping, including the null dereference from an unmapped code,
            // is reported as this one exception.
            throw new IllegalArgumentException("Invalid country code.");
        }


        JSONObject paymentDataReq = getPaymentDataRequest(amountInCents, countryCode, currency).get();

        PaymentDataRequest request =
                PaymentDataRequest.fromJson(paymentDataReq.toString());

        // The sheet opens only when the JSON parses; AutoResolveHelper delivers its result to the
        // Activity's onActivityResult under LOAD_PAYMENT_DATA_REQUEST_CODE.
        if (request != null) {
            AutoResolveHelper.resolveTask(paymentsClient.loadPaymentData(request), (Activity) context, LOAD_PAYMENT_DATA_REQUEST_CODE);
        }
    }

    private JSONObject getMerchantInfo() throws JSONException {
        return new JSONObject().put("merchantName", merchantName);
    }

    // The same factor scales amounts to cents in pay() and scales them back in centsToString.
    public static final BigDecimal CENTS_IN_A_UNIT = new BigDecimal(100d);


    private PaymentsClient createPaymentsClient(Activity activity) {
        Wallet.WalletOptions walletOptions =
                new Wallet.WalletOptions.Builder().setEnvironment(PAYMENTS_ENVIRONMENT).build();
        return Wallet.getPaymentsClient(activity, walletOptions);
    }


    private JSONObject getBaseRequest() throws JSONException {
        // Every request declares Google Pay API version 2.0 through these two fields.
        return new JSONObject()
                .put("apiVersion", 2)
                .put("apiVersionMinor", 0);
    }

    public String centsToString(long cents) {
        // Dividing a whole number of cents by 100 at scale 2 is always exact, so the HALF_EVEN
        // rounding never changes the value: 5 gives "0.05", 100 gives "1.00" and -150 gives
        // "-1.50".
        return new BigDecimal(cents)
                .divide(CENTS_IN_A_UNIT, 2, RoundingMode.HALF_EVEN)
                .setScale(2, RoundingMode.HALF_EVEN)
                .toString();
    }

    // Maps upper-case three-letter ISO country codes to their locales
    private void initCountryCodeMapping() {
        final String[] isoCountries = Locale.getISOCountries();
        localeMap = new HashMap<>(isoCountries.length);
        // Each two-letter code from Locale.getISOCountries gets one entry, keyed by its
        // three-letter code.
        for (final String iso : isoCountries) {
            final Locale locale = new Locale("", iso);
            localeMap.put(locale.getISO3Country().toUpperCase(), locale);
        }
    }
}
